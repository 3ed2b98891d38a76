/*
 * Sends command lines through the shared LocalSend instance, mostly via Lines.run, and compares
 * what they print. The cases cover class-name commands, pipes, sequences, redirection, variables,
 * aliases, comments, unknown commands, background runs, nested requests and invoke requests. All
 * tests share one server, its symbol table and the JVM's system properties. Tests without an order
 * annotation run before stop, whose Integer.MAX_VALUE order keeps the server up for all the
 * others.
 */
package org.renvatec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.velreto.CommandProcess;
import org.velreto.Lines;
import org.velreto.common.SymbolTable;

/**
 * Command lines sent through LocalSend as the console sends them.
 */
@Timeout(60)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LocalSendTest {

	/**
	 * The expected line count of the encodings command, which these tests take to print one line
	 * per available charset.
	 */
	static final int CHARSETS = Charset.availableCharsets().size();

	@TempDir
	Path dir;

	Path twoLines() throws Exception {
		// Each call rewrites the same file, so a test can call it repeatedly and get the same path
		// and content. The wc expectation of 12 characters is 7 + 5, the two lines without their
		// newlines.
		return Files.writeString(dir.resolve("f.txt"), "one two\nthree\n");
	}

	@Test
	void commandsByClassName() throws Exception {
		assertEquals("wc: chars - 12\nwc: words - 3\nwc: lines - 2\n",
				Lines.run("org.velreto.cmds.wc " + twoLines()));
	}

	@Test
	void pipe() throws Exception {
		// The pipe feeds the encodings output into wc, so the count is CHARSETS. With ';' the two
		// commands run one after the other, and only the trailing wc output is checked.
		assertEquals("wc: lines - " + CHARSETS + "\n",
				Lines.run("org.velreto.cmds.encodings | org.velreto.cmds.wc -l"));
		assertTrue(Lines.run("org.velreto.cmds.encodings ; org.velreto.cmds.wc -l " + twoLines()).endsWith("\nwc: lines - 2\n"));
	}

	@Test
	void redirection() throws Exception {
		Path f = dir.resolve("out.txt");
		// Output sent to a file prints nothing on the console, and reading the file back through <
		// gives the same count. A trailing > with no file name still prints to the console.
		assertEquals("", Lines.run("org.velreto.cmds.encodings > " + f));
		assertEquals(CHARSETS, Files.readAllLines(f).size());
		assertEquals("wc: lines - " + CHARSETS + "\n", Lines.run("org.velreto.cmds.wc -l < " + f));
		assertEquals("wc: lines - 2\n", Lines.run("org.velreto.cmds.wc -l " + twoLines() + " >"));
	}

	@Test
	void variables() throws Exception {
		// A number assigned to a variable reads back as a double, so 5 prints as 5.0.
		Lines.run("x = 5");
		assertEquals("5.0\n", Lines.run("x"));
		// Backquotes capture a command's output as an indexed value. Element 0 is the first
		// charset name, because availableCharsets is sorted by name.
		Lines.run("y = `org.velreto.cmds.encodings`");
		assertEquals(Charset.availableCharsets().firstKey() + "\n", Lines.run("y[0]"));
		Lines.run("c = `org.velreto.cmds.showc java.lang.Runnable`"); // a line printed in parts is one value
		assertEquals("public abstract interface java.lang.Runnable {\n", Lines.run("c[1]"));
		Lines.run("f = \"" + twoLines() + "\"");
		assertEquals("wc: lines - 2\n", Lines.run("org.velreto.cmds.wc -l $f"));
		assertEquals(twoLines() + ":2:three\n", Lines.run("org.velreto.cmds.grep e$ " + twoLines()));
		// An unclosed ${ is not expanded, so it stays literal text in the value.
		Lines.run("v = ${w");
		assertEquals("${w\n", Lines.run("v"));
		// A backquoted command with no assignment still runs; the check shows it stored nothing
		// under a null name.
		Lines.run("`org.velreto.cmds.encodings`");
		assertNull(SymbolTable.get(null));
	}

	@Test
	void aliasAndComment() throws Exception {
		System.setProperty("alias.count", "org.velreto.cmds.wc -l");
		assertEquals("wc: lines - 2\n", Lines.run("count " + twoLines()));
		assertEquals("wc: lines - 2\n", Lines.run("count -l " + twoLines()));
		System.setProperty("alias.hits", "org.velreto.cmds.grep $1 " + twoLines());
		assertEquals(twoLines() + ":2:three\n", Lines.run("hits thr"));
		// Text after # is dropped as a comment, so wc sees only the file argument.
		assertEquals("wc: lines - 2\n", Lines.run("org.velreto.cmds.wc -l " + twoLines() + " # the lines"));
	}

	@Test
	void noSuchCommand() throws Exception {
		// An unknown first word prints only its not-found message, even when a pipe, a quoted
		// argument or a ';' follows it.
		assertEquals("nosuchcmd not found\n", Lines.run("nosuchcmd"));
		assertEquals("nosuch1 not found\n", Lines.run("nosuch1 " + twoLines() + " | org.velreto.cmds.wc -l"));
		assertEquals("nosuch2 not found\n", Lines.run("nosuch2 \"a b\";"));
	}

	@Test
	void backgroundAndWait() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream out = new PrintStream(bytes, true);

		// Slow blocks on this latch. With & the process returns and waitFor ends with nothing
		// printed yet; done appears only after the latch opens, polled for up to 10 s.
		Slow.go = new CountDownLatch(1);
		CommandProcess process = LocalSend.getInstance().getProcess("org.renvatec.Slow &", true, out);
		assertTrue(process.getPid() > 0);
		process.waitFor();
		assertEquals("", bytes.toString());
		Slow.go.countDown();
		for (int i = 0; i < 100 && bytes.size() == 0; i++)
			Thread.sleep(100);
		assertEquals("done\n", bytes.toString());

		bytes.reset();
		Slow.go = new CountDownLatch(1);
		// Without &, the process is still incomplete 300 ms later, and waitFor returns only after
		// Slow has printed.
		process = LocalSend.getInstance().getProcess("org.renvatec.Slow", true, out);
		Thread.sleep(300);
		assertFalse(process.isComplete());
		Slow.go.countDown();
		process.waitFor();
		assertEquals("done\n", bytes.toString());
	}

	@Test
	void requestFromACommand() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Nested runs in the background and sends its own ping request while this request is being
		// served, then prints answered.
		LocalSend.getInstance().getProcess("org.renvatec.Nested &", true, new PrintStream(bytes, true)).waitFor();
		for (int i = 0; i < 100 && bytes.size() == 0; i++)
			Thread.sleep(100);
		assertEquals("answered\n", bytes.toString());
	}

	@Test
	void invokeRequest() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// An invoke request as a list: the class, 1 and NULL, the method name, the parameter type
		// and a count, then the values.
		Vector<Object> request = new Vector<Object>();
		request.add("invoke");
		request.add("org.velreto.cmds.wc");
		request.add(1);
		request.add("NULL");
		request.add("main");
		request.add("[java.lang.String");
		request.add(2);
		request.add("-l");
		request.add(twoLines().toString());
		LocalSend.getInstance().getProcess(request, true, new PrintStream(bytes, true)).waitFor();
		assertEquals("wc: lines - 2\n", bytes.toString());

		// Here the count 2 puts a and b into the String[] parameter and c into the String one,
		// which Kept records as "[a, b] c".
		request = new Vector<Object>(List.of("invoke", "org.renvatec.Kept", 1, "NULL", "keep", "[java.lang.String", 2, "a", "b", "c"));
		LocalSend.getInstance().getProcess(request, true, new PrintStream(bytes, true)).waitFor();
		assertEquals("[a, b] c", Kept.given);
	}

	@Test
	@Order(Integer.MAX_VALUE) // the server ends
	void stop() throws Exception {
		// stop ends the local server; join waits up to 5 s for its thread before the check that it
		// is no longer alive.
		Lines.run("stop");
		LocalServer.getInstance().join(5000);
		assertFalse(LocalServer.getInstance().isAlive());
	}
}

