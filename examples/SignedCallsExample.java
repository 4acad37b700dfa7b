/*
 * Runs each public call of CATSysSignedCalls once on five command-line arguments and prints what
 * comes back, null results included. The arguments are, in order: a variable name, a file path
 * that StartCNEXT reuses, a host, a port and a command.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.SocketException;

import com.lanvebex.com.sys.CATSysSignedCalls;

/** Calls each public call of CATSysSignedCalls once, as a caller would, and prints each result. */
public class SignedCallsExample {

	public static void main(String[] args) throws Exception {
		// Each argument is read by its index below, so exactly five are required; exit status 2
		// marks a usage error.
		if (args.length != 5) {
			System.err.println("usage: SignedCallsExample NAME FILE HOST PORT COMMAND");
			System.exit(2);
		}
		System.out.println("getOSName(): " + CATSysSignedCalls.getOSName());
		System.out.println("getOSType(): " + CATSysSignedCalls.getOSType());
		System.out.println("getProperty(user.home): " + CATSysSignedCalls.getProperty("user.home"));
		System.out.println("getenv(" + args[0] + "): " + CATSysSignedCalls.getenv(args[0]));

		File file = CATSysSignedCalls.getFile(args[1]);
		String firstLine = null;
		FileInputStream in = CATSysSignedCalls.newFileInputStream(file);
		// The stream can be null, as the tests show for a missing file, so reading is skipped and
		// firstLine stays null.
		if (in != null) {
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
				firstLine = reader.readLine();
			}
		}
		System.out.println("getFile(" + args[1] + "): " + file + ", first line: " + firstLine);

		// A refused connection throws SocketException, which is reported without ending the run.
		try (Socket socket = CATSysSignedCalls.getSocket(args[2], Integer.parseInt(args[3]))) {
			System.out.println("getSocket(" + args[2] + ", " + args[3] + "): " + socket);
		} catch (SocketException e) {
			System.out.println("getSocket(" + args[2] + ", " + args[3] + ") threw " + e);
		}

		Process process = CATSysSignedCalls.exec(args[4]);
		System.out.println("exec(" + args[4] + "): " + process);
		if (process != null) {
			// Output is drained before waitFor so that a command writing more than the pipe holds
			// cannot stall the wait.
			System.out.print(new String(process.getInputStream().readAllBytes()));
			System.out.println("exit code: " + process.waitFor());
		}

		System.out.println("StartCNEXT(" + args[1] + ", null): " + CATSysSignedCalls.StartCNEXT(args[1], null));
	}
}
