/*
 * Builds an OsascriptRTExecutable while java.home points at a temp folder whose bin holds an
 * executable shell script named osascript that echoes its arguments. It then runs the executable
 * with one argument and checks the output.
 */
package org.velreto.exec;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** OsascriptRTExecutable running a stand-in osascript that echoes its arguments. */
@Timeout(60)
class OsascriptRTExecutableTest {

	@Test
	void execOfOneArgumentRuns(@TempDir Path dir) throws Exception {
		Path osascript = Files.writeString(Files.createDirectory(dir.resolve("bin")).resolve("osascript"),
				"#!/bin/sh\necho \"$@\"\n");
		osascript.toFile().setExecutable(true);
		String home = System.getProperty("java.home");
		// java.home is put back right after construction, even if that fails, so the executable
		// must have fixed its path by then.
		System.setProperty("java.home", dir.toString());
		OsascriptRTExecutable exec;
		try {
			exec = new OsascriptRTExecutable();
		} finally {
			System.setProperty("java.home", home);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		exec.setOut(new PrintStream(bytes, true));
		exec.exec("a.scpt");
		// echo prints its arguments and a line end, so the one argument a.scpt gives "a.scpt\n".
		assertEquals("a.scpt\n", bytes.toString());
	}
}
