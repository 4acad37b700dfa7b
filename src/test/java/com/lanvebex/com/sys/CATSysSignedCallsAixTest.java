package com.lanvebex.com.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The calls that run the bundled Unix helper, with AIX's own JVM defaults. */
public class CATSysSignedCallsAixTest {

	/**
	 * A class rule, so the folder already exists when onAix points the temp dir at it.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void onAix() {
		// Set for the whole test JVM, so every call below takes the AIX branch.
		System.setProperty("os.name", "AIX");
		// no separator at its end, as on most Unix hosts
		System.setProperty("java.io.tmpdir", tmp.getRoot().getPath());
	}

	/** Each helper is extracted into a new folder of the temp dir that only its owner can use. */
	private static void assertHelpersInPrivateFolders() throws IOException {
		File[] dirs = tmp.getRoot().listFiles();
		// At least one helper must have been extracted, or the loop would check nothing.
		assertTrue(dirs.length > 0);
		for (File dir : dirs) {
			assertEquals(PosixFilePermissions.fromString("rwx------"), Files.getPosixFilePermissions(dir.toPath()));
			assertTrue(new File(dir, "CATSysNative_getenv_AIX").canExecute());
		}
	}

	/**
	 * The two spaces in the expected value show that inner spacing comes back unchanged.
	 */
	@Test
	public void readsAnEnvironmentVariable() throws Exception {
		// set by Surefire for the test JVM
		assertEquals("spaced  value", CATSysSignedCalls.getenv("CATSYS_TEST_VALUE"));
		assertNull(CATSysSignedCalls.getenv("CATSYS_TEST_NOT_SET"));
		assertHelpersInPrivateFolders();
	}

	@Test
	public void execFallsBackToTheBundledExecutable() throws Exception {
		// Quoted or bare, a name without its OS suffix still starts the bundled helper, which
		// exits with 1 for these arguments.
		Process process = CATSysSignedCalls.exec("\"CATSysNative_getenv_\" X");
		assertNotNull(process);
		assertEquals(1, process.waitFor());
		process = CATSysSignedCalls.exec("CATSysNative_getenv_ X");
		assertNotNull(process);
		assertEquals(1, process.waitFor());
		assertHelpersInPrivateFolders();
	}
}
