package ramUsage.Main;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.StandInServer;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class MainTest
{
	@TempDir
	File folder;
	Player op = new Player("Op", true);
	Player guest = new Player("Guest", false);

	@BeforeEach
	void noTicksRecorded()
	{
		// TICK_COUNT is static, so ticks recorded by an earlier test would otherwise carry over.
		Main.TICK_COUNT = 0;
	}

	Main enable() throws Exception
	{
		// Each call builds a new server that becomes StandInServer.current, so tick() drives only
		// the latest plug-in; op and guest keep their messages across enables.
		return (Main) new StandInServer(folder, 20, op, guest).enable();
	}

	void tick(int ticks)
	{
		for (int i = 0; i < ticks; i++) {
			StandInServer.current.tick();
		}
	}

	// writes the defaults on the first enable, and edits them as an admin would for the next
	Path editDefaults(String from, String to) throws Exception
	{
		enable();
		Path config = folder.toPath().resolve("plugins/RamUsage/config.yml");
		Files.writeString(config, Files.readString(config).replace(from, to));
		return config;
	}

	@Test
	void firstEnableWritesDefaultsAndNextEnableReadsEdits() throws Exception
	{
		// Unquoting '1' makes YAML read the key as a number; the edited label still shows, so keys
		// are matched by text.
		Path config = editDefaults("'1': '&3 TPS", "1: '&3 Ticks per second");
		assertTrue(Files.readString(config).contains("Every: 300"));
		Files.writeString(config, Files.readString(config).replace("Every: 300", "Every: 2"));
		enable();
		// Every: 2 means a 40-tick period: the report runs at tick 0, so 40 ticks give 12 lines
		// and tick 40 gives 12 more.
		tick(40);
		assertEquals("\u00a73 Ticks per second: 20", op.received.get(4));
		assertEquals(12, op.received.size());
		tick(1);
		assertEquals(24, op.received.size());
		Files.delete(config);
		enable();
		assertTrue(Files.readString(config).contains("Every: 300"));
	}

	@Test
	void disabledSendsNothing() throws Exception
	{
		editDefaults("enabled: true", "enabled: false");
		enable();
		// 12000 ticks are 600 seconds, twice the default 300-second period.
		tick(20 * 600);
		assertEquals(List.of(), op.received);
	}

	@Test
	void reportReachesOperatorsEveryPeriod() throws Exception
	{
		enable();
		tick(1);
		List<String> report = op.received;
		assertEquals(12, report.size());
		assertEquals(List.of("\u00a74=================================", "",
				"\u00a7a\u00a7l(!) \u00a7aMonitor Report \u00a77\u00bb \u00a78(\u00a77Factions\u00a78)'", "", "\u00a73 TPS: 20"),
				report.subList(0, 5));
		assertTrue(report.get(5).matches("\u00a74 Used Memory: \\d+\\.0 MB"), report.get(5));
		assertTrue(report.get(6).matches("Max Memory: \\d+\\.0 MB"), report.get(6));
		assertTrue(report.get(7).matches("Server uses \\d+(\\.\\d+)?% of Memory!"), report.get(7));
		assertEquals(List.of("(!) PLAYERS: 2/20", "Server runs since: 1s ", "", "\u00a74================================="),
				report.subList(8, 12));
		assertEquals(List.of(), guest.received);
		// report is op.received itself; ticks 1 to 5999 send nothing and tick 6000, 300 seconds
		// later, starts the second report.
		tick(20 * 300 - 1);
		assertEquals(12, report.size());
		tick(1);
		assertEquals(report.subList(0, 4), report.subList(12, 16));
		assertEquals(24, report.size());
	}

	@Test
	void uptimeCountsSecondsOfTicks() throws Exception
	{
		Main main = enable();
		tick(20 * 61);
		assertEquals("1m 1s ", main.getFormattedTimeString());
	}

	@Test
	void tpsIsNominalUntilTheTick100BackIsRecordedThenMeasured() throws Exception
	{
		new StandInServer(folder, 20).enable();
		for (int i = 0; i < 101; i++) {
			if (i == 100) {
				assertEquals(20.0, Main.getTPS());
			}
			// Ticks at least 2 ms apart cap a measured rate at 500; the lower bound allows for
			// slow sleeps.
			Thread.sleep(2);
			StandInServer.current.tick();
		}
		double tps = Main.getTPS();
		assertTrue(tps > 25 && tps <= 500, "measured " + tps);
		long elapsed = Main.getElapsed(Main.TICK_COUNT - 1);
		assertTrue(elapsed >= 0 && elapsed < 1000, "elapsed " + elapsed);
	}
}
