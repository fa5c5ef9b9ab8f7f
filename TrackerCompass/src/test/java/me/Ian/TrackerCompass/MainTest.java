/*
 * Drives the plug-in end to end through StandInServer: each test feeds it action lines such as
 * "join Ann", "Ann /tc Bob", "tick 20" or "Ann left" and compares what was printed, lines of the
 * form "[WHO] KIND: TEXT". A new temp folder and server are made before every test, so players,
 * targets, cooldowns and config start afresh each time. The helpers run, configure, count and spy
 * produce and reshape that printed text. configure edits the config.yml the plug-in saved on load
 * and then reloads it, so it needs start to have run first.
 */
package me.Ian.TrackerCompass;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Each job through the stand-in server, which loads the plug-in from target/classes by its plugin.yml. */
class MainTest {
	/**
	 * JUnit gives each test a new empty directory, used as the server folder, so the plug-in's
	 * data folder starts without a config.
	 */
	@TempDir
	Path folder;
	private Path config;
	private URL classes;
	/**
	 * Collects all server output; run resets it first so each call returns only the lines of its
	 * own actions.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private StandInServer server;

	@BeforeEach
	void start() throws Exception {
		// Where the plug-in keeps its config under the server folder; the first test shows it is
		// written there by the load in this method.
		config = folder.resolve("plugins/TrackerCompass/config.yml");
		// A path relative to the working directory, so the tests need the compiled classes in the
		// module's target folder.
		classes = Path.of("target/classes").toUri().toURL();
		// Autoflush is on, so each printed line is in out before run reads it.
		server = new StandInServer(folder.toFile(), new PrintStream(out, true));
		server.load(classes);
	}

	/** Performs the action lines and gives what they printed, which holds no exception. */
	private String run(String... lines) {
		out.reset();
		for (String line : lines) {
			server.perform(line);
		}
		String printed = out.toString();
		// Any printed text naming an Exception fails the test, with the whole output as the
		// failure message.
		assertFalse(printed.contains("Exception"), printed);
		return printed;
	}

	/** Changes the config file, then Ann reloads it. */
	private void configure(String from, String to) throws IOException {
		// A plain text replace: a from that is not in the file leaves the config as it was, and
		// the reload then applies the old values.
		Files.writeString(config, Files.readString(config).replace(from, to));
		run("Ann /tc reload");
	}

	private static int count(String text, String part) {
		// The limit -1 keeps trailing empty pieces, so pieces minus one is the number of matches;
		// part is a regex, so callers escape [ and |. Example: "a\nb\n" split on "\n" gives "a",
		// "b" and "", a count of 2.
		return text.split(part, -1).length - 1;
	}

	private static String spy(String printed) {
		// (?s) lets .* cross line ends, so the whole output shrinks to the bracketed name on the
		// spy line; without such a line nothing matches and the output comes back unchanged.
		return printed.replaceAll("(?s).*\\[(\\w+)\\] chat: You are now a spy!.*", "$1");
	}

	@Test
	void startSavesConfigWhenAbsentAndUpdatesEveryCompassUpdateTicks() throws Exception {
		// The saved config must equal the bundled default byte for byte.
		assertEquals(Files.readString(Path.of("src/main/resources/config.yml")), Files.readString(config));
		run("join Ann", "join Bob", "Ann /tc Bob", "tick", "Bob tp 5 64 5", "tick 19");
		// After 1 + 19 = 20 ticks the block under Bob's new spot is still AIR; the next check, one
		// tick later, finds a LODESTONE there.
		assertEquals("[world] block: AIR\n", run("block 5 0 5 world"));
		assertEquals("[world] block: LODESTONE\n", run("tick", "block 5 0 5 world"));

		// A config that already exists, even one holding a single key, is kept as it is by a
		// second load rather than replaced by the default.
		Files.writeString(config, "compass-update: 5\n");
		new StandInServer(folder.toFile(), new PrintStream(out, true)).load(classes);
		assertEquals("compass-update: 5\n", Files.readString(config));
	}

	@Test
	void helpPageForEachForm() {
		run("join Ann");
		for (String command : new String[] {"/trackercompass", "/tc", "/tc help"}) {
			String printed = run("Ann " + command);
			assertTrue(printed.startsWith("[Ann] chat: TrackerCompass Plugin Help\n"), printed);
			// Eleven line ends: the help page is eleven chat lines for each of the three forms.
			assertEquals(11, count(printed, "\n"));
		}
	}

	@Test
	void consoleIsRefused() {
		// The console gets the refusal for /tc Bob, /rt and /dc, and a message of its own for /gc.
		assertEquals("[console] chat: You can't do this!\n".repeat(3) + "[console] chat: Console cannot get a compass!\n",
				run("console /tc Bob", "console /rt", "console /dc", "console /gc"));
	}

	@Test
	void chooseRunnerBroadcastsAndAnUnknownNameKeepsTheRunner() {
		// Lowercase bob still selects Bob, and the choice is broadcast to each player and the
		// console.
		assertEquals("[Ann] chat: The compass now points to: Bob\n[Bob] chat: The compass now points to: Bob\n"
				+ "[console] chat: The compass now points to: Bob\n", run("join Ann", "join Bob", "Ann /tc bob"));
		assertEquals("[Ann] chat: Could not find player Nobody. Make sure that the spelling is right and try again\n",
				run("Ann /tc Nobody"));
		run("Ann /gc", "Bob tp 50 64 50", "tick");
		// The unknown name left Bob as target, so Ann's compass follows his move to 50 64 50, with
		// y set to 0.
		assertTrue(run("Ann inv").contains("lodestone world 50 0 50"));
	}

	@Test
	void reloadAppliesChangedCooldownAndAbilitiesSwitch() throws IOException {
		run("join Ann", "join Bob", "Ann /tc Bob", "Ann /gc");
		configure("compass-cooldown: 30", "compass-cooldown: 0");
		// With the cooldown reloaded as 0, two right clicks in a row both show the distance.
		assertEquals(2, count(run("Ann right", "Ann right"), "actionbar: Distance"));
		// Written directly instead of through configure, so the reload's own reply can be checked.
		Files.writeString(config, Files.readString(config).replace("compass-abilities: true", "compass-abilities: false"));
		assertEquals("[Ann] chat: TrackerCompass: Config has been reloaded\n", run("Ann /tc reload"));
		assertTrue(run("Ann left").startsWith("[Ann] chat: Compass abilities are not turned on for this server!\n"));
	}

	@Test
	void spyIsAHunterAnnouncedToAllAndRefusedWithTooFewPlayers() {
		run("join Ann", "join Bob", "Ann /tc Bob");
		// With only Ann and Bob online, Bob is the runner and Ann the only hunter, too few for a
		// spy.
		assertEquals("[Ann] chat: You do not have enough hunters for you to add a spy!\n", run("Ann /tc spy"));
		run("join Cid");
		// Repeated 20 times so that several picks are covered; the runner must never be the one
		// picked.
		for (int i = 0; i < 20; i++) {
			String printed = run("Ann /tc spy");
			String spy = spy(printed);
			assertNotEquals("Bob", spy);
			// Each of the three players hears the horn, the two not picked get the selection
			// notice, and the spy gets three chat lines of its own.
			assertEquals(3, count(printed, "sound: EVENT_RAID_HORN"));
			assertEquals(2, count(printed, "chat: TrackerCompass: Spy has been selected"));
			assertEquals(3, count(printed, "\\[" + spy + "\\] chat"));
		}
	}

	@Test
	void withoutTargetClicksAndCommandsAreRefused() {
		run("join Ann", "join Bob", "join Cid", "Ann /tc Bob", "Ann /gc", "Ann /rt");
		// Ann cleared the target with /rt first, so left click, /gc, a second /rt and /tc spy each
		// get their no-target reply.
		assertEquals("""
				[Ann] chat: Your compass isn't currently tracking anybody
				[Ann] chat: You cannot give yourself a compass if there is no target!
				[Ann] chat: Type /tc <player> to set the compass target, then repeat this command.
				[Ann] chat: Your compass isn't currently tracking anybody
				[Ann] chat: You must choose a speedrunner first before adding a spy!
				""", run("Ann left", "Ann /gc", "Ann /rt", "Ann /tc spy"));
	}

	@Test
	void removeTargetClearsTargetAndSpy() {
		run("join Ann", "join Bob", "join Cid", "Ann /tc Bob", "Ann /tc spy");
		assertEquals("[Ann] chat: The target has been removed!\n[Bob] chat: The target has been removed!\n"
				+ "[Cid] chat: The target has been removed!\n", run("Ann /removetarget"));
		run("Ann /tc Bob");
		// Only one level-up sound shows the spy was cleared too: the runner hears it, and a spy
		// would have heard it as well.
		assertEquals(1, count(run("Bob advancement minecraft:end/kill_dragon"), "ENTITY_PLAYER_LEVELUP"));
	}

	@Test
	void giveCompassIntoTheInventoryOrAtTheFeetWhenFull() {
		run("join Ann", "join Bob", "Ann /tc Bob", "tick");
		assertEquals("[Ann] chat: Sam, the Lord and Savior, has given you a Tracker Compass\n", run("Ann /givecompass"));
		// Slot 0 holds the compass with its lore, its lodestone at 0 0 0, below where Bob stands.
		assertEquals("[Ann] inv: 0 COMPASS Tracker Compass [(Left Click) Show Speedrunner's Dimension / "
				+ "(Right Click) Shows Speedrunner's Distance / Note: All abilities are have a cooldown / (Cooldown: 30]"
				+ " lodestone world 0 0 0\n", run("Ann inv"));
		// After fill there is no empty slot, so /gc drops the compass at Ann's position, 0 64 0.
		assertEquals("[world] item: COMPASS at 0 64 0\n"
				+ "[Ann] chat: Your inventory is full, so the compass has been dropped in front of you\n", run("Ann fill", "Ann /gc"));
	}

	@Test
	void deleteCompassRemovesTheFirstTrackerCompass() {
		run("join Ann", "join Bob", "Ann /tc Bob", "Ann /gc", "Ann /gc");
		assertEquals("[Ann] chat: Successfully removed tracker compass from your inventory!\n", run("Ann /deletecompass"));
		// With two compasses, /deletecompass empties slot 0 and the other one stays in slot 1.
		assertTrue(run("Ann inv").startsWith("[Ann] inv: 1 COMPASS"));
		// fill puts stone in slot 0, yet /dc still finds the compass in slot 1; the second /dc
		// finds none.
		assertEquals("[Ann] chat: Successfully removed tracker compass from your inventory!\n"
				+ "[Ann] chat: You don't have a compass in your inventory!\n", run("Ann fill", "Ann /dc", "Ann /dc"));
	}

	@Test
	void tabCompletesOptionsAndNamesStartingWithTheText() {
		run("join Ann", "join Bob");
		// The trailing space makes one empty argument, which every option starts with; fixed words
		// come first, then names in join order.
		assertEquals("[Ann] tab: help reload spy Ann Bob\n", run("Ann tab /trackercompass "));
		// R offers reload because both sides are lowercased before comparing.
		assertEquals("[Ann] tab: reload\n", run("Ann tab /tc R"));
		assertEquals("[Ann] tab: Bob\n", run("Ann tab /tc b"));
		// Text after the name makes a second argument, which gets no completions.
		assertEquals("[Ann] tab: \n", run("Ann tab /tc Bob "));
	}

	@Test
	void trackingMovesTheLodestoneAndResetsTheOldSpotAfterTheNextUpdate() {
		run("join Ann", "join Bob", "Ann /tc Bob", "Ann /gc", "tick", "Bob tp 50 64 50", "tick 20");
		assertTrue(run("Ann inv").contains("lodestone world 50 0 50"));
		// After 21 ticks the new spot 50 0 50 and the old spot 0 0 0 both read LODESTONE.
		assertEquals("[world] block: LODESTONE\n[world] block: LODESTONE\n", run("block 0 0 0 world", "block 50 0 50 world"));
		// One tick later the old spot is reset to BEDROCK while the new lodestone stays.
		assertEquals("[world] block: BEDROCK\n[world] block: LODESTONE\n", run("tick", "block 0 0 0 world", "block 50 0 50 world"));
	}

	@Test
	void trackingIntoAnotherWorldAndAfterTheRunnerDies() {
		run("join Ann", "join Bob", "Ann /tc Bob", "Ann /gc", "tick", "Bob tp 50 64 50 world_nether", "tick 21");
		// Once Bob is in the nether, inv shows the compass without a lodestone, printed as none.
		assertTrue(run("Ann inv").contains("lodestone none"));
		// The nether block under Bob becomes a lodestone, the overworld spot is reset to bedrock,
		// and the same coordinates in the nether that were never set stay AIR.
		assertEquals("[world] block: BEDROCK\n[world_nether] block: LODESTONE\n[world_nether] block: AIR\n",
				run("block 0 0 0 world", "block 50 0 50 world_nether", "block 0 0 0 world_nether"));
		// Checked by run only for the absence of exceptions: tracking in the nether and then after
		// Bob dies.
		run("Bob tp 80 64 80 world_nether", "tick 20", "Bob die", "tick 21");
	}

	@Test
	void leftClickShowsTheDimensionOnceACooldown() {
		run("join Ann", "join Bob", "join Cid", "join Dan", "Ann /tc Bob", "Ann /gc", "Cid /gc", "Dan /gc");
		// Ann, Cid and Dan each have their own cooldown, so each can left click once here.
		assertEquals("[Ann] title: Bob is in the Overworld | \n", run("Ann left"));
		String cooldown = run("Ann right");
		// 29 or 30, since a little time may pass between the left and the right click.
		assertTrue(cooldown.matches("\\[Ann\\] chat: Cooldown: Compass abilities will be ready in (29|30) second\\(s\\)\n"), cooldown);
		assertEquals("[Cid] title: Bob is in the Nether | \n", run("Bob tp 0 64 0 world_nether", "Cid left"));
		assertEquals("[Dan] title: Bob is in the End | \n", run("Bob tp 0 64 0 world_the_end", "Dan left"));
	}

	@Test
	void rightClickShowsTheDistanceInRangeAndTheSameWorld() throws IOException {
		run("join Ann", "join Bob", "Ann /tc Bob", "Ann /gc");
		configure("compass-cooldown: 30", "compass-cooldown: 0");
		// From Ann at 0 64 0 to 1 65 1 is the square root of 3, about 1.73, shown with one decimal
		// as 1.7.
		assertEquals("[Ann] actionbar: Distance: 1.7\n", run("Bob tp 1 65 1", "Ann right"));
		assertEquals("[Ann] actionbar: Distance: > 1000\n", run("Bob tp 1001 64 0", "Ann right"));
		// A runner in another world also gives > 1000 rather than a distance.
		assertEquals("[Ann] actionbar: Distance: > 1000\n", run("Bob tp 0 64 0 world_nether", "Ann right"));
	}

	@Test
	void trackerCompassesAreKeptOnDeathAndGivenBackOnRespawn() {
		run("join Ann", "join Bob", "Ann /tc Bob", "Ann /gc", "Ann fill");
		String printed = run("Ann die");
		// The inventory holds 35 stone and the compass: all 35 stone are dropped, the compass is
		// not, and inv then prints nothing.
		assertEquals(35, count(printed, "item: STONE"));
		assertFalse(printed.contains("COMPASS"));
		assertEquals("", run("Ann inv"));
		printed = run("Ann respawn", "Ann inv");
		assertTrue(printed.startsWith("[Ann] inv: 0 COMPASS Tracker Compass"));
		// On respawn only the compass comes back, in slot 0, as one inventory line.
		assertEquals(1, count(printed, "\n"));
	}

	@Test
	void trackerCompassIsNotDroppedWhileATargetIsSet() {
		run("join Ann", "join Bob", "Ann /tc Bob", "Ann /gc");
		// While a target is set the drop is cancelled, so nothing is printed.
		assertEquals("", run("Ann drop"));
		// After /rt the compass can be dropped; chat lines are stripped so only the world's output
		// is compared.
		assertEquals("[world] item: COMPASS at 0 64 0\n", run("Ann /rt", "Ann drop").replaceAll("\\[\\w+\\] chat: .*\n", ""));
		// With stone in the main hand the stone is dropped, so only tracker compasses are held
		// back.
		assertEquals("[world] item: STONE at 0 64 0\n", run("Ann /tc Bob", "Ann fill", "Ann drop").replaceAll("\\[\\w+\\] chat: .*\n", ""));
	}

	@Test
	void huntersWinWhenTheRunnerDiesOrQuits() {
		run("join Ann", "join Bob", "Ann /tc Bob");
		// A hunter's death does not end the game.
		assertFalse(run("Ann die").contains("Hunters Win"));
		// The runner's death clears the target, so the /gc after it is refused.
		assertEquals("""
				[Ann] sound: ENTITY_PLAYER_LEVELUP
				[Ann] title: Hunters Win! | Bob has been killed!
				[Bob] sound: ENTITY_WITHER_AMBIENT
				[Bob] title: Hunters Win! | Bob has been killed!
				[Ann] chat: You cannot give yourself a compass if there is no target!
				""", run("Bob die", "Ann /gc").replaceAll("\\[Ann\\] chat: Type.*\n", ""));
		run("Ann /tc Bob");
		// On quit, titles come before sounds and every player, Bob included, hears the level-up
		// sound.
		assertEquals("""
				[Ann] title: Hunters Win! | Bob has quit the game!
				[Ann] sound: ENTITY_PLAYER_LEVELUP
				[Bob] title: Hunters Win! | Bob has quit the game!
				[Bob] sound: ENTITY_PLAYER_LEVELUP
				[Ann] chat: You cannot give yourself a compass if there is no target!
				""", run("Bob quit", "Ann /gc").replaceAll("\\[Ann\\] chat: Type.*\n", ""));
	}

	@Test
	void speedrunnerWinsWhenTheRunnerKillsTheDragon() {
		run("join Ann", "join Bob", "join Cid", "Ann /tc Bob");
		String spy = spy(run("Ann /tc spy"));
		// The other of Ann and Cid is the plain hunter, as Bob is the runner.
		String hunter = spy.equals("Ann") ? "Cid" : "Ann";
		// A dragon kill by a hunter or another advancement by Bob prints nothing.
		assertEquals("", run("Ann advancement minecraft:end/kill_dragon", "Bob advancement minecraft:story/mine_stone"));
		String printed = run("Bob advancement minecraft:end/kill_dragon");
		// One winning title for each of the three players.
		assertEquals(3, count(printed, "title: Speedrunner Wins! \\| Bob has killed the Ender Dragon!"));
		assertTrue(printed.contains("[Bob] sound: ENTITY_PLAYER_LEVELUP"));
		assertTrue(printed.contains("[" + spy + "] sound: ENTITY_PLAYER_LEVELUP"));
		assertTrue(printed.contains("[" + hunter + "] sound: ENTITY_WITHER_AMBIENT"));
		// The win clears the target.
		assertTrue(run("Ann /gc").contains("no target"));
	}
}
