// Stand-in for the Bukkit server API (see the README): only what the plug-in calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** A YAML file's top-level keys; a missing file or key reads as 0 or false. */
public class FileConfiguration {
	private Map<String, Object> values = Map.of();

	public FileConfiguration(File file) {
		if (file.exists()) {
			try (Reader reader = Files.newBufferedReader(file.toPath())) {
				Map<String, Object> loaded = new Yaml().load(reader);
				values = loaded == null ? values : loaded;
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	/**
	 * Top-level keys only; Bukkit follows dotted paths and jar defaults.
	 */
	public int getInt(String path) { return values.get(path) instanceof Number n ? n.intValue() : 0; }
	public boolean getBoolean(String path) { return Boolean.TRUE.equals(values.get(path)); }
}
