package com.lanvebex.com.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The jobs that run the bundled Unix helper, under the AIX stand-in host. */
public class CATSysSignedCallsAixTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static File helper;

	@BeforeClass
	public static void onAix() {
		System.setProperty("os.name", "AIX");
		System.setProperty("java.io.tmpdir", tmp.getRoot().getPath() + "/");
		helper = new File(tmp.getRoot(), "CATSysNative_getenv_AIX");
	}

	@Test
	public void readsAnEnvironmentVariable() {
		// set by Surefire for the test JVM
		assertEquals("spaced  value", CATSysSignedCalls.getenv("CATSYS_TEST_VALUE"));
		assertNull(CATSysSignedCalls.getenv("CATSYS_TEST_NOT_SET"));
	}

	@Test
	public void execFallsBackToTheBundledExecutable() throws Exception {
		helper.delete();
		Process process = CATSysSignedCalls.exec("\"CATSysNative_getenv_\" X");
		assertNotNull(process);
		assertTrue(helper.canExecute());
		assertEquals(1, process.waitFor());
		process = CATSysSignedCalls.exec("CATSysNative_getenv_ X");
		assertNotNull(process);
		assertEquals(1, process.waitFor());
	}
}
