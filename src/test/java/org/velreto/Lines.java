package org.velreto;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.renvatec.LocalSend;

/**
 * Test support: runs a command line through LocalSend as the console does and
 * returns what it printed.
 */
public class Lines {

	public static String run(String line) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream out = new PrintStream(bytes, true);
		CommandProcess process = LocalSend.getInstance().getProcess(line, true, out);
		// Polls for up to 300 × 100 ms = 30 s, then throws instead of returning partial output.
		for (int i = 0; i < 300 && !process.isComplete(); i++)
			Thread.sleep(100);
		if (!process.isComplete())
			throw new IllegalStateException("still running after 30s: " + line);
		// Only what was written to this process's stream is returned, not System.out.
		return bytes.toString();
	}
}
