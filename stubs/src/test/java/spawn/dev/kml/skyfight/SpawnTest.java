/*
 * Drives one shared StandInServer loaded from the built plugin jar and compares its printed
 * output; players joined in one test stay for the rest, so each test uses new names and far-apart
 * places.
 */
package spawn.dev.kml.skyfight;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInServer;

public class SpawnTest {
	static StandInServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = new StandInServer(new File("../target/skyfight-1.0.jar"));
	}

	static String run(String... lines) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		for (String line : lines) {
			server.line(line);
		}
		return out.toString();
	}

	@Test
	public void sethubOnlyByAnOp() {
		assertEquals("Ann: The hub is set!\nAl: Error: Missing Permissions!\n",
				run("Ann join op", "Ann move 100 70 100 0 0", "Ann /sethub", "Al join", "Al move 100 70 150 0 0", "Al /sethub"));
	}

	@Test
	public void hubAtOnceWhenNobodyIsNearOrForAnOp() {
		run("Bea join op", "Bea move -200.7 70 -200.2 90.9 10", "Bea /sethub", "Bea move -201 70 -200 0 0", "Bo join", "Bo move -200 70 -250 0 0");
		assertEquals("Bo: You are at the hub!\nBo is at -201.0 70.0 -201.0, yaw 90.0, pitch 10.0\nBea: You are at the hub!\nBea is at -201.0 70.0 -201.0, yaw 90.0, pitch 10.0\n",
				run("Bo /hub", "Bea /hub"));
	}

	@Test
	public void hubAfterTenSecondsWhenAPlayerIsNear() {
		run("Cy join op", "Cy move 300 70 300 45 5", "Cy /sethub", "Cal join", "Cal move 320 70 300 0 0");
		assertEquals("Cal: You are at the hub!\nCal: You have to wait 10 seconds!\n", run("Cal /hub", "wait 9"));
		assertEquals("Cal is at 300.5 70.0 300.5, yaw 45.0, pitch 5.0\n", run("wait 1"));
	}

	@Test
	public void movingToAnotherBlockEndsTheWait() {
		run("Dee join op", "Dee move 400 70 400 0 0", "Dee /sethub", "Dan join", "Dan move 420.2 70 400.2 0 0", "Dan /hub");
		assertEquals("Dan is at 400.5 70.0 400.5, yaw 0.0, pitch 0.0\n", run("Dan move 420.8 70 400.8 30 0", "wait 10"));
		run("Dan move 420 70 400 0 0", "Dan /hub", "Dan /hub");
		assertEquals("Dan: Teleportation ended!\n", run("Dan move 421 70 400 0 0", "wait 10"));
	}
}
