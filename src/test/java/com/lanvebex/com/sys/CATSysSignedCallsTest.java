/*
 * Checks CATSysSignedCalls on the Linux host JVM against real sockets, processes and temporary
 * files. Tests that change shared state (os.name, System.out, the debug level) restore it in
 * finally blocks, because other tests in the same JVM read that state. Failure results are checked
 * alongside successes: null returns, a thrown SocketException and the ERROR line printed to
 * System.out.
 */
package com.lanvebex.com.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The calls that run on Linux, the JVM's own host. */
public class CATSysSignedCallsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void namesTheClientOS() {
		String saved = System.getProperty("os.name");
		try {
			// Each pair is an os.name value and the name that getOSName and getOSType must both
			// return; the first entry also serves as the assertion message, so a failure names its
			// case.
			String[][] cases = { { "SunOS", "SUN" }, { "Solaris", "SUN" }, { "AIX", "AIX" }, { "IRIX", "IRIX" }, { "HP-UX", "HP" } };
			for (String[] c : cases) {
				System.setProperty("os.name", c[0]);
				assertEquals(c[0], c[1], CATSysSignedCalls.getOSName());
				assertEquals(c[0], c[1], CATSysSignedCalls.getOSType());
			}
			System.setProperty("os.name", "Windows 10");
			assertEquals("WINDOWS", CATSysSignedCalls.getOSName());
			System.setProperty("os.name", "Linux");
			// Linux, this host's own OS, maps to null in both calls.
			assertNull(CATSysSignedCalls.getOSName());
			assertNull(CATSysSignedCalls.getOSType());
		} finally {
			System.setProperty("os.name", saved);
		}
	}

	@Test
	public void opensASocket() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
				Socket socket = CATSysSignedCalls.getSocket("127.0.0.1", server.getLocalPort());
				Socket accepted = server.accept()) {
			// The accepted socket's remote port equals the client's local port, so the returned
			// socket is the one that connected.
			assertEquals(socket.getLocalPort(), accepted.getPort());
		}
		int closedPort;
		// Binding a server and then closing it gives a port that is very likely unused, so
		// connecting to it is refused.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			closedPort = server.getLocalPort();
		}
		try {
			CATSysSignedCalls.getSocket("127.0.0.1", closedPort);
			fail("a refused connection throws");
		} catch (SocketException expected) {
		}
		PrintStream saved = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			System.setOut(new PrintStream(printed, true));
			// 70000 is above the port limit of 65535; the call returns null and prints an error
			// instead of throwing, so stdout is captured to check it.
			assertNull(CATSysSignedCalls.getSocket("127.0.0.1", 70000));
		} finally {
			System.setOut(saved);
		}
		// error messages from debug level 0 on
		assertTrue(printed.toString(), printed.toString().startsWith("ERROR: CATSysSignedCalls.getSocket(): "));
	}

	@Test
	public void runsACommand() throws Exception {
		Process process = CATSysSignedCalls.exec("echo a b");
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		assertEquals("a b", out.readLine());
		// An unknown program yields null rather than an exception.
		assertNull(CATSysSignedCalls.exec("catsys-no-such-command x"));
	}

	@Test
	public void opensAFile() throws Exception {
		File written = tmp.newFile("part.txt");
		Files.write(written.toPath(), "first line\nsecond\n".getBytes(StandardCharsets.UTF_8));
		File file = CATSysSignedCalls.getFile(written.getPath());
		try (FileInputStream in = CATSysSignedCalls.newFileInputStream(file)) {
			assertEquals("first line", new BufferedReader(new InputStreamReader(in)).readLine());
		}
		assertNull(CATSysSignedCalls.getFile(null));
		assertNull(CATSysSignedCalls.getFile(""));
		assertNull(CATSysSignedCalls.newFileInputStream(CATSysSignedCalls.getFile(written.getPath() + ".missing")));
	}

	@Test
	public void startsCATIAOnlyOnWindows() {
		assertEquals(-1, CATSysSignedCalls.StartCNEXT("part.CATPart", null));
	}

	@Test
	public void tracesFromLevelThree() throws Exception {
		PrintStream saved = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try (ServerSocket server = new ServerSocket(0, 2, InetAddress.getByName("127.0.0.1"))) {
			System.setOut(new PrintStream(printed, true));
			CATSysSignedCalls.setDebugLevel(2);
			CATSysSignedCalls.getSocket("127.0.0.1", server.getLocalPort()).close();
			// At level 2 a successful call prints nothing; at level 3 it adds entry and exit trace
			// lines.
			assertEquals("", printed.toString());
			CATSysSignedCalls.setDebugLevel(3);
			CATSysSignedCalls.getSocket("127.0.0.1", server.getLocalPort()).close();
		} finally {
			// Level 0 is restored because opensASocket expects error output only.
			CATSysSignedCalls.setDebugLevel(0);
			System.setOut(saved);
		}
		String trace = printed.toString();
		assertTrue(trace, trace.contains("--> CATSysSignedCalls.getSocket(127.0.0.1, "));
		assertTrue(trace, trace.contains("<-- CATSysSignedCalls.getSocket()"));
		assertFalse(trace, trace.contains("ERROR"));
	}
}
