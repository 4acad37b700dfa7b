package com.lanvebex.com.sys;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketException;
import java.nio.file.Files;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Hashtable;

/**
 * This class provides a set of methods for running system-related functions through the use of a signed jar file.
 * <br><b>Role</b>: Retrieve system elements thanks to a signed jar file.
 * <br><br>See <a href="CATSysThrowableHolder.html">CATSysThrowableHolder</a>
 * @see CATSysThrowableHolder
 */

public class CATSysSignedCalls {

	private static String get_env_basename = "CATSysNative_getenv_";

	/**
	 * Caches the result of initStartCNEXT: 0 means not run yet, -1 failed, 1 succeeded. Any
	 * non-zero value is returned at once without running the helper again, so a failure is never
	 * retried.
	 */
	private static int initStartCNEXT_rc = 0;
	private static String CNEXT_full_command_line = null;
	private static String getenv_path = null;
    	/**
    	 * Maps an executable name to the temp path where its bundled copy was written; an empty
    	 * value marks a name already searched.
    	 */
    	private static Hashtable  path_jar_exe = new Hashtable();

	private static int debugLevel = 0;

	/**
	 * Sets the debug level.
	 * 	<p>Error messages are printed from level 0 on; higher levels (3 to 5) add trace messages.</p>
	 */
	public static void setDebugLevel(int level) {
		debugLevel = level;
	}

	/**
	 * Privileged version of Socket.
	 * <br><b>Role</b>: Returns a new socket thanks to a signed jar file.
	 * @param final_host The host to connect to.
	 * @param final_port The port to connect to.
 	 * @return The new socket.
     * @exception SocketException If an error occurs.
	 */
	public static java.net.Socket getSocket(final String final_host,
					     final int final_port)
	       throws SocketException {
		if (debugLevel >= 3)
			System.out.println("--> CATSysSignedCalls.getSocket(" + final_host + ", " + final_port + ")");
		CATSysThrowableHolder holder = new CATSysThrowableHolder();
		// Runs inside doPrivileged so the permission check uses this class's permissions, not the
		// caller's. run cannot throw checked exceptions, so the SocketException is passed out
		// through the holder and rethrown below. Any other exception is logged and gives a null
		// socket.
		Socket socket = (Socket) (AccessController.doPrivileged(
									 new
									 PrivilegedAction() {
									     public
									     Object
									     run() {
										 try {
										     return new
														Socket(final_host,
															final_port);
										 }
										 catch (SocketException e) {
										     holder._e = e;
										     return null;
										 }
										 catch (Exception e) {
										     if (debugLevel >=
												    0) {
											 System.out.println("ERROR: CATSysSignedCalls.getSocket(): " + e.getMessage());
											 e.printStackTrace();
										     }
										     return
											 null;
										 }
									     }
									 }));
		if (holder._e != null) {
			if (debugLevel >= 3)
				System.out.println("<-- CATSysSignedCalls.getSocket() throws SocketException" );
			throw (SocketException) holder._e;
		} if (debugLevel >= 3)
			System.out.println("<-- CATSysSignedCalls.getSocket() " );

		return socket;
	}

	/**
	 * Privileged version of Runtime.exec.
	 * <br><b>Role</b>: Executes the specified string command in a separate process thanks to a signed jar file.
	 *	On failure, finds the matching executable in the jar and runs it as a separate process.
	 * 
	 * @param command a specified system command.
 	 * @return A new Process object for managing the subprocess.
	 * @see java.lang.Runtime
	 * 
	 */
	public static Process exec(final String command) {
		if (debugLevel >= 3)
			System.out.println("--> CATSysSignedCalls.exec(" + command + ")");
		CATSysThrowableHolder holder = new CATSysThrowableHolder();
		// An IOException is kept in the holder and triggers the jar fallback below; any other
		// exception is logged and null is returned.
		Process process = (Process) (AccessController.doPrivileged(new
									      PrivilegedAction() {
									     public
									     Object
									     run() {
										 try {
										     return Runtime.getRuntime().exec(command);
										 }
										 catch (IOException e) {
										     holder._e = e;
										     return null;
										 }
										 catch (Exception e) {
										     if ( debugLevel >= 0) {
											 System.out.println("ERROR: CATSysSignedCalls.exec(): " +
													    e.getMessage());
											 e.printStackTrace();
										     }
										     return
											 null;
										 }
									     }
									 }));
		// on failure, fall back to an executable bundled in the jar
		if (holder._e != null) {
			// Takes the first token of the command as the executable. If the command starts with a
			// quote, the token runs up to the closing quote; with no closing quote, null is
			// returned. With no quote, the token runs up to the first blank. A quote anywhere but
			// first also gives null. Example: "C:\bin\tool.exe" -x gives C:\bin\tool.exe.
			int pos_left = command.indexOf ("\"");
			String test_right = null;
			if ( pos_left == 0 ) {
				int pos_right = command.indexOf ("\"", pos_left+1);
				if ( pos_right == -1 ) return null; 
				else test_right = command.substring(pos_left+1,pos_right);
			}	
			else if ( pos_left == -1 )  {
				int pos_blank = command.indexOf (" ");
				if ( pos_blank == -1  ) test_right = command;
				else test_right = command.substring(0,pos_blank);
			}	
			else return null; 

			String exe_alone = test_right;
			// A forward slash is searched first; if one is found, backslashes are not looked at.
			// Example: /usr/bin/ls gives ls and C:\bin\tool.exe gives tool.exe.
			int bck_slash = test_right.lastIndexOf("/");
			if ( bck_slash >= 0 ) 
				exe_alone = test_right.substring(bck_slash+1);
			else {
				bck_slash = test_right.lastIndexOf("\\");
				if ( bck_slash >= 0 ) 
					exe_alone = test_right.substring(bck_slash+1);
			}
        		if (debugLevel >= 5)
            			System.out.println("CATSysSignedCalls.exec() found path exe : " +  exe_alone);

           	 	try {
                		// Only the bare name is passed on, so the arguments of the original
                		// command are not given to the bundled executable.
                		process = execFromJar (exe_alone);
            		}
			catch (Exception e) {
				    if ( debugLevel >= 0) {
					 System.out.println("ERROR: CATSysSignedCalls.execFromJar(): " +  e.getMessage());
					 e.printStackTrace();
				    }
				return null;
			}
	        }
		if (debugLevel >= 3)
			System.out.println("<-- CATSysSignedCalls.exec()" );

		return process;
	}

	private static
	Process
	execFromJar(String exe_alone)
	       throws IOException {
		// Cache of bare name to extracted path. An empty string means searched and not found, or a
		// search in progress, so the jar is searched at most once per name.
		String exe_name = (String) path_jar_exe.get(exe_alone);
		if (exe_name == null ) {
			// if not already found searches; marked as searched first, as initExe may call back here for it
			path_jar_exe.put  (exe_alone,"");
			exe_name = initExe(exe_alone,0);
			// A failed search is stored as empty so later calls skip the search.
			if ( exe_name == null ) exe_name = "";
			// stores anyway  the path not to search againg in the JAR
			path_jar_exe.put  (exe_alone,exe_name);
       		}
		else if (debugLevel >= 5)
            			System.out.println("CATSysSignedCalls.execFromJar() found already stored path for " +  exe_alone + " is " +  exe_name);

		final String final_command = exe_name;

 		CATSysThrowableHolder holder = new CATSysThrowableHolder();
		Process process = (Process) (AccessController.doPrivileged(new
									      PrivilegedAction() {
									     public Object run() {
										 try {
										     return Runtime.getRuntime().exec(final_command);
										 }
										catch (IOException e) {
										     holder._e = e;
										     return null;
                               						}
          								catch (Exception e) {
										if ( debugLevel >= 0) {
											System.out.println("ERROR: CATSysSignedCalls.execFromJar(): " + e.getMessage());
											 e.printStackTrace();
										     }
										     return null;
										 }
									     }
							}));
		// didnt work anyway
		if (holder._e != null) {
			// Rethrown to exec, which logs it and returns null.
			throw (IOException) holder._e;
		}
		return process;
	}

	/**
	 * Privileged version of System.getProperty.
	 * <br><b>Role</b>: Gets the system property indicated by the specified key thanks to a signed jar file.
	 * @param final_key The name of the system property.
	 * @return The string value of the system property.
 	 * @see java.lang.System
	 */
	public static String getProperty(final String final_key) {
		if (debugLevel >= 4)
			System.out.println("--> CATSysSignedCalls.getProperty(" + final_key + ")");
		String value = (String) (AccessController.doPrivileged(new PrivilegedAction() {
				public Object run() {
					return System.getProperty(final_key);
				}
			}));
		if (debugLevel >= 4)
			System.out.println("CATSysSignedCalls.getProperty() returns " + value);
		if (debugLevel >= 4)
			System.out.println("<-- CATSysSignedCalls.getProperty()" );

		return value;
	}

	/**
	 * Privileged version of System.getenv.
	 * <br><b>Role</b>: Gets the environment variable indicated by the specified key thanks to a signed jar file.
	 * @param varname The name of the environment variable.
	 * @return The string value of the environment variable or null if the variable is not defined.
	 * @see java.lang.System
	 */
	public static String getenv(String varname) {
		if (debugLevel >= 4)
			System.out.println("--> CATSysSignedCalls.getenv(" + varname + ")");
		if (getenv_path == null ) {
			// getenv_path is extracted once and reused. It uses key 1, so initExe calls getOSName,
			// not getOSType; getOSType itself calls getenv, so key 0 here would recurse back into
			// this method.
			getenv_path = initExe(get_env_basename,1);
        	}
     		if (getenv_path == null ) {
       			return null ;
		}

		// Runtime.exec(String) splits on whitespace, so a name containing a blank is passed as two
		// arguments.
		String command =  getenv_path + " " ;
		command = command + varname;
		Process process = exec (command);
		if ( process == null ) return null;

		DataInputStream stdoutput_pipe = new DataInputStream (process.getInputStream());
		try {
			// Output is read only after the process exits, taking the bytes available then.
			process.waitFor ();
		}
		catch (InterruptedException e) {
             		if ( debugLevel >= 0) {
				System.out.println("CATSysSignedCalls.getenv() error  InterruptedException");
				e.printStackTrace();
			}
			return null;
		}
		// A non-zero exit is reported as an undefined variable.
		if ( process.exitValue() != 0 ) {
			return null;
		}
		String value = null;
		try {
			byte []	content =  new byte [stdoutput_pipe.available()];
		 	stdoutput_pipe.readFully (content);
		        // Uses the platform default charset; the output is returned as printed, without
		        // trimming.
		        value = new String(content);
		}
		catch (IOException e) {
             			if ( debugLevel >= 0) {
				System.out.println("CATSysSignedCalls.getenv() error  InterruptedException");
				e.printStackTrace();
				}
				return null;
			}

		if (debugLevel >= 4)
			System.out.println("CATSysSignedCalls.getenv() returns " + value);
		if (debugLevel >= 4)
			System.out.println("<-- CATSysSignedCalls.getenv()");

		return value;
	}

	/**
	 * Extracts the bundled executable basename plus an OS suffix from /code/bin/ to a new temp
	 * directory and returns its path, or null. A non-zero key uses getOSName, zero uses getOSType.
	 * Example: CATSysNative_getenv_ with SUN gives /code/bin/CATSysNative_getenv_SUN.
	 */
	private static String  initExe (String basename,int key)  {
 		StringBuffer buf =  new StringBuffer( );
			
 		try {
			String os_name = null;
			// plain OS name
			if ( key != 0 )  os_name = getOSName();
			// OS type, distinguishing 64-bit Windows
			else os_name = getOSType();

			if ( os_name == null ) {
          				if (debugLevel >= 0)
					System.out.println ("Error  CATSysSignedCalls: cannot determine client OS type");
				    return null ;
			}
			buf.append(basename);
			buf.append (os_name);

			String exe_alonestr = buf.toString();
			buf.setLength(0);
			buf.append("/code/bin/");
			buf.append(exe_alonestr);
			String resourcename = buf.toString();

   			// The name without extension is tried first. If only the .exe resource exists, the
   			// extracted file also gets .exe so Windows can run it.
   			InputStream is_exe = CATSysSignedCalls.class.getResourceAsStream(resourcename);
    	 		if (is_exe == null) {
				if (debugLevel >= 5)
					System.out.println ("CATSysSignedCalls: Unable to find" + resourcename + " in the main JAR. Retrying with .exe extension ...");
				buf.append(".exe");
				resourcename = buf.toString( );
				is_exe = CATSysSignedCalls.class.getResourceAsStream(resourcename);
			if (is_exe == null) {
             			if (debugLevel >= 0) 
				   System.out.println ("Error  CATSysSignedCalls: Unable to find" + resourcename + " in the main JAR" );
				return null;
			}
			// buf still holds the resource path, so it is rebuilt from the bare name.
			buf.setLength(0);
                	buf.append( exe_alonestr );
			buf.append(".exe");
			exe_alonestr = buf.toString( );
			}
			final InputStream final_is_exe= is_exe;
  			String temp_dir = getProperty("java.io.tmpdir");
        		if (debugLevel >= 5)
		    		System.out.println("Writing in : " + temp_dir);
  			// Each call creates a new temp directory, which is why callers cache the returned
  			// path.
  			final String f_str = tempPath(temp_dir, exe_alonestr);

			// Write errors are logged only from level 5, and the path is still returned.
			AccessController.doPrivileged(new PrivilegedAction() {
				public Object run() {
					try {
              					FileOutputStream outstream = new FileOutputStream (f_str);
						int c;
						c = final_is_exe.read();
						while (c >= 0) {
							outstream.write(c);
							c = final_is_exe.read();
						}
						final_is_exe.close();
						outstream.close();
					}
					catch (IOException e) {
                				if (debugLevel >= 5) {
							System.out.println("ERROR: CATSysSignedCalls.initExe(): " + e.getMessage());
							e.printStackTrace ();
						}
					}
					return null;
				}});

                	if (getOSName() != "WINDOWS") {
				buf.setLength(0);
				buf.append("chmod +x ");
				buf.append ( f_str );
                    		String command = buf.toString( );
				exec(command).waitFor();
            		}
			return f_str;
	  	}
		catch (Exception e) {
                	if (debugLevel >= 5) {
				System.out.println("ERROR: CATSysSignedCalls.initExe(): " + e.getMessage());
				e.printStackTrace ();
			}
			return null ;
		}
	}

	// path of exe_alonestr in a new folder of temp_dir that only this user can use; both are deleted at exit
	private static String tempPath (final String temp_dir, final String exe_alonestr) throws PrivilegedActionException {
		// Uses PrivilegedExceptionAction so an IOException from createTempDirectory reaches the
		// caller wrapped in PrivilegedActionException. The directory is registered for
		// deleteOnExit before the file, and deleteOnExit deletes in reverse order, so the file
		// goes first and the directory is empty when its turn comes.
		return (String) AccessController.doPrivileged(new PrivilegedExceptionAction() {
			public Object run() throws IOException {
				File dir = Files.createTempDirectory(new File(temp_dir).toPath(), "CATSys").toFile();
				dir.deleteOnExit();
				File exe = new File(dir, exe_alonestr);
				exe.deleteOnExit();
				return exe.getPath();
			}});
	}

	/**
	 * <br><b>Role</b>: Returns the operating system type thanks to a signed jar file.
	 * @return The string value of the operating system type.
	 */
	public static String getOSName() {
 		// Maps os.name to a short tag; for example Windows 10 gives WINDOWS and SunOS gives SUN.
 		// Names matching no tag, such as Linux, give null.
 		String os_name = CATSysSignedCalls.getProperty("os.name");
		if (os_name == null) return null;
		else if (os_name.startsWith("Windows"))
          		os_name = "WINDOWS";
     		else if (os_name.indexOf("Solaris") != -1 || os_name.indexOf("SunOS") != -1) 
          		os_name = "SUN";
       		else if (os_name.indexOf("AIX") != -1)  
      	    		os_name = "AIX";
     		else if (os_name.indexOf("IRIX") != -1 || os_name.indexOf("Irix") != -1)  
      			os_name = "IRIX";
      		else if (os_name.indexOf("HP-UX") != -1) 
			os_name = "HP";
		else  {
          		if (debugLevel >= 0) 
              			System.out.println("CATSysSignedCalls.getOSName failed for " +  os_name);
	  		return null;
		}
		return os_name;
	}

	/**
	 * <br><b>Role</b>: Returns the operating system name thanks to a signed jar file.
	 * @return The string value of the operating system name.
	 */
	public static String getOSType() {
 		String os_name = CATSysSignedCalls.getProperty("os.name");
		if (os_name == null) return null;
		else if (os_name.startsWith("Windows")) {
			// Per the comment above initExe, this variable is what tells 64-bit Windows apart.
			String windows64_key = CATSysSignedCalls.getenv("ProgramFiles(x86)");
			if ( ( windows64_key == null ) && (windows64_key != "" ) )  os_name = "WINDOWS";
			else os_name = "WINDOWS64";
		}
     		else if (os_name.indexOf("Solaris") != -1 || os_name.indexOf("SunOS") != -1) 
          		os_name = "SUN";
       		else if (os_name.indexOf("AIX") != -1)  
      	    		os_name = "AIX";
     		else if (os_name.indexOf("IRIX") != -1 || os_name.indexOf("Irix") != -1)  
      			os_name = "IRIX";
      		else if (os_name.indexOf("HP-UX") != -1) 
			os_name = "HP";
		else  {
          		if (debugLevel >= 0) 
              			System.out.println("CATSysSignedCalls.getOSType failed for " +  os_name);
	  		return null;
		}
		return os_name;
	}

	/**
	 * Privileged version of File.
	 * <br><b>Role</b>: Gets the file indicated by the specified full pathname thanks to a signed jar file.
	 * @param final_filename The full pathname.
	 * @return the indicated file.
	 * @see java.io.File
	 */
	public static File
	getFile(final String final_filename) {
		if (debugLevel >= 4)
			System.out.println("--> CATSysSignedCalls.getFile(" + final_filename + ")");
		if (final_filename == null || final_filename.length() == 0)
			return null;
		File f_return = (File) (AccessController.doPrivileged(
					   new PrivilegedAction() {
					public Object run() {
					    return new
					    File(final_filename);
					}
				    }));
		if (debugLevel >= 4)
			System.out.println("<-- CATSysSignedCalls.getFile()" );

		return f_return;
	}

	/**
	 * Privileged version of FileInputStream.
	 * <br><b>Role</b>: Creates a <code>FileInputStream</code> to read data from the specified file object thanks to a signed jar file.
	 * @param final_file a specified file object.
 	 * @return the indicated file input stream.
	 */
	public static FileInputStream
	newFileInputStream(final File final_file) {
		if (debugLevel >= 4)
			System.out.println("--> CATSysSignedCalls.newFileInputStream()");
		if (final_file == null)
			return null;
		FileInputStream fi = (FileInputStream) (AccessController.doPrivileged(
							   new PrivilegedAction() {
							public Object run() {
								try {
									return new
									FileInputStream (final_file);
								}
								catch (Exception e) {
									if (debugLevel >= 0) {
										System.out.println("ERROR: CATSysSignedCalls.newFileInputStream(): " +
												   e.getMessage());
										e.printStackTrace();
									}
									return
									    null;
								}
							}
						    }));
		if (debugLevel >= 4)
			System.out.println("<-- CATSysSignedCalls.newFileInputStream()" );

		return fi;
	}

	/**
	 * Privileged version of StartCNEXT.
	 * <br><b>Role</b>: Creates a new session of CATIA thanks to a signed jar file.
	 * Starts the specified CATIA session on Microsoft Windows based platforms.
	 * @param file The file to open, appended to the command line if not empty.
	 * @param init The registry entry to look up, "CATIA.Part" if null.
 	 * @return one value among:
	 * <br><b>-1</b> : failure
	 * <br><b>other values</b> : OK 
	 * @see CATSysSignedCalls
	 *
	 */
	public static int
	StartCNEXT(final String  file,final String init) {
		if (debugLevel >= 3)
			System.out.println("--> CATSysSignedCalls.StartCNEXT(" + file + ", " + init + ")" );

		String os_type =  CATSysSignedCalls.getOSName ();

		// Only Windows is handled; every other system returns -1.
		if ( ( os_type == null ) || ( os_type != "WINDOWS" ) ) {
			if (debugLevel >= 0) 
				System.out.println ("CATSysSignedCalls.StartCNEXT() os_type  null or not WINDOWS");
			return -1;
		}

		if ( CATSysSignedCalls.initStartCNEXT(init) == -1) {
             		if (debugLevel >= 0) 
				System.out.println ("CATSysSignedCalls.initStartCNEXT()  init failed \n");
			return -1;
		} 

		if ( ( CNEXT_full_command_line != null ) && ( CNEXT_full_command_line != "" ) ) {
			String command = CNEXT_full_command_line;

			// CNEXT_full_command_line ends with -run " and the exe name, leaving a quote open;
			// this closes it so the file is inside the same quotes. Example: ...CATStart.exe"
			// -run "CNEXT.exe plus " doc.CATPart" plus the quote gives -run "CNEXT.exe
			// doc.CATPart".
			if ((file != null) && (file != "")) {
				command = command + " ";
				command = command + file;
				command = command + "\"";
			}
			else  command = command + "\"";

             		if (debugLevel >= 5) 
				System.out.println ("CATSysSignedCalls.StartCNEXT()  execs  " + command);
			// The Process is not checked, so 0 is returned even if the launch failed.
			exec(command);
		}
		else {
			if (debugLevel >= 0) 
				System.out.println ("CATSysSignedCalls.StartCNEXT() nothing found in the registry");
	    		return -1;
		}

        	if (debugLevel >= 3)
	    	   System.out.println("<-- CATSysSignedCalls.StartCNEXT()");
		return 0;
	}

	/**
	 * Extracts the findreg helper once, runs it with a registry entry, and builds
	 * CNEXT_full_command_line from the quoted path it prints.
	 */
	private static int initStartCNEXT(String init)  {

		// The extracted file is always named with .exe, whichever resource was found.
		String exe_name =   "CATSysNative_findreg_" + "WINDOWS" + ".exe";
		String  findreg_alone =   "CATSysNative_findreg_"  + "WINDOWS" ;
		if ( initStartCNEXT_rc != 0) return initStartCNEXT_rc;

		StringBuffer buf =  new StringBuffer( );
		buf.append("/code/bin/");
		buf.append(findreg_alone);
		String resourcename = buf.toString();

   		InputStream is_exe = CATSysSignedCalls.class.getResourceAsStream(resourcename);
    		if (is_exe == null) {
		    if (debugLevel >= 5)
			System.out.println ("CATSysSignedCalls: Unable to find" + resourcename + " in the main JAR. Retrying with .exe extension ...");
			buf.append(".exe");
			resourcename = buf.toString( );
			is_exe = CATSysSignedCalls.class.getResourceAsStream(resourcename);
			if (is_exe == null) {
             			if (debugLevel >= 0) 
				   System.out.println ("Error  CATSysSignedCalls: Unable to find" + resourcename + " in the main JAR" );
					   initStartCNEXT_rc =-1;  
				return -1;
			}

		}

		final InputStream final_is_exe= is_exe;
  		final String temp_dir = getProperty("java.io.tmpdir");

  		final String f_str;
		try {
			f_str = tempPath(temp_dir, exe_name);
		}
		catch (PrivilegedActionException e) {
			if (debugLevel >= 0) 
				System.out.println("ERROR: CATSysSignedCalls.initStartCNEXT() : " + e.getException().getMessage());
			initStartCNEXT_rc = -1;  
			return initStartCNEXT_rc;
		}
   		if (debugLevel >= 0) 
		    System.out.println("Writing in : " + f_str);
		AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				try {
              				FileOutputStream outstream = new FileOutputStream (f_str);
					int c;
					c = final_is_exe.read();
					while (c >= 0) {
						outstream.write(c);
						c = final_is_exe.read();
					}
					final_is_exe.close();
					outstream.close();
				}
				catch (IOException e) {
                			if (debugLevel >= 0) {
						System.out.println("ERROR: CATSysSignedCalls.initStartCNEXT() : " + e.getMessage());
						e.printStackTrace();
					}
					// A write failure is recorded here and checked right after the action.
					initStartCNEXT_rc = -1;  
				}
					return null;
			}});

		if ( initStartCNEXT_rc == -1 )   return  initStartCNEXT_rc;

		String command = f_str + " ";
		if ( init != null )  command = command + init; 
		else command = command + "CATIA.Part"; 
		Process process = exec ( command );
		if ( process == null ) {
			initStartCNEXT_rc = -1;  
			return initStartCNEXT_rc;
		}

		DataInputStream stdoutput_pipe = new DataInputStream (process.getInputStream());
		try {
			process.waitFor ();
		}
		catch (InterruptedException e) {
             		if ( debugLevel >= 0) {
				System.out.println("CATSysSignedCalls.initStartCNEXT() error  InterruptedException");
				e.printStackTrace();
			}
			initStartCNEXT_rc = -1;  
			return initStartCNEXT_rc ;
		}
		if ( process.exitValue() != 0 ) {
			if ( debugLevel >= 0)
				System.out.println ("CATSysSignedCalls.initStartCNEXT () CATSysNative_findreg_WINDOWS.exe failed");
			 initStartCNEXT_rc = -1;  
			return initStartCNEXT_rc ;
		}
		String value = null;
		try {
			byte []	content =  new byte [stdoutput_pipe.available()];
		 	stdoutput_pipe.readFully (content);
		        value = new String(content);
		}
		catch (IOException e) {
             			if ( debugLevel >= 0) {
				System.out.println("CATSysSignedCalls.initStartCNEXT() error  InterruptedException");
				e.printStackTrace();
				}
		return 1;
		}

		if (debugLevel >= 0)
			System.out.println("CATSysSignedCalls.initStartCNEXT for  : " + command + " returns "  + value);

	    	int pos_env = value.indexOf ("-env");
		int pos_direnv = value.indexOf ("-direnv");
		int pos_run = value.indexOf ("CNEXT");
	    	int pos_left = value.indexOf ("\"");
		String test_right = null;
		if ( pos_left == -1 ) {
			if ( debugLevel >= 0) 
				System.out.println("CATSysSignedCalls.initStartCNEXT no quote1 found in " + value);
	 		initStartCNEXT_rc = -1;   
			return initStartCNEXT_rc;
		}	
	    	int pos_right = value.indexOf ("\"",pos_left+1);
		if ( pos_right == -1 ) {
			if ( debugLevel >= 0) 
				System.out.println("CATSysSignedCalls.initStartCNEXT no quote2 found in " + value);
	 		initStartCNEXT_rc = -1;   
			return initStartCNEXT_rc;
		}	

		// Example output: "C:\App\bin\CNEXT.exe" -env "E1" gives exe_alone CNEXT.exe and
		// path_alone C:\App\bin\. CATStart.exe is taken from that same directory.
		test_right = value.substring(pos_left+1,pos_right);
		if ( debugLevel >= 5) 
			System.out.println("CATSysSignedCalls.initStartCNEXT test_right " + test_right);
                
		int bck_slash = test_right.lastIndexOf("\\");
		if ( bck_slash == -1 ) {
			if ( debugLevel >= 0) 
				System.out.println("CATSysSignedCalls.initStartCNEXT no  backslash in " + test_right);
	 		initStartCNEXT_rc = -1;   
			return initStartCNEXT_rc;
		}	
		String exe_alone = test_right.substring(bck_slash+1,test_right.length());
		if ( debugLevel >= 5) 
			System.out.println("CATSysSignedCalls.initStartCNEXT exe_alone " + exe_alone);
		String path_alone = test_right.substring(0,bck_slash+1);
		if ( debugLevel >= 5) 
			System.out.println("CATSysSignedCalls.initStartCNEXT path_alone " + path_alone);
		String env_arg = null;
		String catstart_exe = "CATStart.exe";
		String full_catstart_exe  =  path_alone + catstart_exe  + "\" ";
		String CNEXT_command_line = "\"" + full_catstart_exe;  
		if ( pos_env != -1 ) {
			// Copies from -env through the second quote after it, for example -env "E1".
			int pos_quote = value.indexOf ("\"",pos_env);
			int pos_quote2 = value.indexOf ("\"",pos_quote+1);
			env_arg = value.substring (pos_env,pos_quote2+1);
		        if (debugLevel >= 5) 
		    		System.out.println("CATSysSignedCalls.initStartCNEXT env_arg " + env_arg);
			CNEXT_command_line = CNEXT_command_line + " " + env_arg;  
		}
		if ( pos_direnv != -1 ) {
			int pos_quote = value.indexOf ("\"",pos_direnv);
			int pos_quote2 = value.indexOf ("\"",pos_quote+1);
			String direnv_arg = value.substring (pos_direnv,pos_quote2+1);
		        if (debugLevel >= 0) 
		    		System.out.println("CATSysSignedCalls.initStartCNEXT env_arg " + direnv_arg);
			CNEXT_command_line = CNEXT_command_line + " " + direnv_arg;  
		}
		CNEXT_command_line = CNEXT_command_line + " -run \"";
		CNEXT_full_command_line = CNEXT_command_line + exe_alone; 
			
		if ( debugLevel >= 5) 
			System.out.println("CNEXT_full_command_line is " + CNEXT_full_command_line );                

		// The first successful run returns 0 and later calls return the cached 1. StartCNEXT only
		// tests for -1, so both count as success.
		initStartCNEXT_rc = 1;   
		return 0;

	}

	
};
