package com.lanvebex.com.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The Windows branches, followed on this host: the bundled Windows helpers are extracted but cannot run here. */
public class CATSysSignedCallsWindowsTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void onWindows() throws Exception {
		// the JDK reads os.name when it starts its first process
		CATSysSignedCalls.exec("true").waitFor();
		// Set only after a process has run, so the JDK keeps starting processes the Linux way.
		System.setProperty("os.name", "Windows 10");
		System.setProperty("java.io.tmpdir", tmp.getRoot().getPath());
	}

	@Test
	public void getenvIsNullWhenItsHelperCannotRun() {
		// The extracted Windows helper cannot run on this host, so the value is null.
		assertNull(CATSysSignedCalls.getenv("PATH"));
		assertEquals("WINDOWS", CATSysSignedCalls.getOSType());
	}

	@Test
	public void startCNEXTFailsWhenItsHelperCannotRun() {
		assertEquals(-1, CATSysSignedCalls.StartCNEXT("part.CATPart", null));
	}
}
