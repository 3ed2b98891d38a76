/*
 * Runs a JavaScript file through JSS and a Ruby file through rbs while standard output goes to a
 * buffer. It then checks that both scripts printed 42, in that order.
 */
package us.ixtaro.scripting;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

// the scripts dropped on the application: .js through JSS, .rb through rbs
class ScriptsTest {

	@Test
	@Timeout(value = 120, unit = TimeUnit.SECONDS)
	void jsAndRubyScriptsPrint(@TempDir Path dir) throws Exception {
		Path js = Files.writeString(dir.resolve("a.js"), "var x = 6 * 7;\nprint('js ' + x);\n");
		Path rb = Files.writeString(dir.resolve("a.rb"), "x = 6 * 7\nputs \"rb #{x}\"\n");
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Both scripts print to System.out, so it is swapped for an autoflushing buffer stream.
		// The finally block restores it even if a run throws.
		System.setOut(new PrintStream(buf, true));
		try {
			// JSS gets the test's class loader along with the script path.
			JSS.mainWithLoader(new String[] { js.toString() }, getClass().getClassLoader());
			rbs.main(new String[] { rb.toString() });
		} finally {
			System.setOut(out);
		}
		assertEquals("js 42\nrb 42\n", buf.toString());
	}
}
