// Stand-in for the Bukkit server API (see the README): only what the plug-in calls.
package org.bukkit;

public class NamespacedKey {
	private final String namespace, key;

	/**
	 * Nothing is checked here; Bukkit rejects invalid namespace or key characters.
	 */
	public NamespacedKey(String namespace, String key) {
		this.namespace = namespace;
		this.key = key;
	}

	public String getNamespace() { return namespace; }
	public String getKey() { return key; }
}
