/*
 * Stand-in for us.ixtaro.osx.LogOut, HalfPipe's native macOS system log stream:
 * each line printed goes to the system log through the host's logger(1);
 * where that can't be started, to the original standard error.
 */
package us.ixtaro.osx;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class LogOut {

	private static PrintStream instance = null;

	public static synchronized PrintStream getInstance() {
		if (instance == null) {
			try {
				Process logger = new ProcessBuilder("logger", "-t", "HalfPipe").start();
				instance = new PrintStream(logger.getOutputStream(), true);
			} catch (IOException ioex) {
				instance = new PrintStream(new FileOutputStream(FileDescriptor.err), true);
			}
		}
		return instance;
	}
}
