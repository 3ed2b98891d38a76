/*
 * Runs commands by their short names through Lines.run, which returns their output as a string,
 * and compares that output with exact text. Each test makes its files in a fresh temp folder. The
 * tests cover word count, grep, digests, aliases and shell variables, thread listings and the
 * styling of a thread header line, in-process Java through dojava, and external programs with
 * redirection.
 */
package org.velreto.cmds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.HexFormat;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleConstants;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.velreto.Lines;

/**
 * The text, file, JVM and program commands, each by its short name through
 * the engine.
 */
@Timeout(120)
class LineCommandsTest {

	@TempDir
	Path dir;

	/**
	 * wc reports 13 characters for this file: its 16 characters less the three line ends, with 4
	 * words and 3 lines.
	 */
	Path threeLines() throws Exception {
		return Files.writeString(dir.resolve("f.txt"), "bat one\nfoo\nbit\n");
	}

	/**
	 * The expected dig output: the file's digest in upper-case hex, followed by a line end.
	 */
	String digest(String alg, Path f) throws Exception {
		return HexFormat.of().withUpperCase()
				.formatHex(MessageDigest.getInstance(alg).digest(Files.readAllBytes(f))) + "\n";
	}

	@Test
	void textAndFiles() throws Exception {
		Path f = threeLines();
		assertEquals("wc: chars - 13\nwc: words - 4\nwc: lines - 3\n", Lines.run("wc " + f));
		assertEquals("wc: Unknown switch: x\n", Lines.run("wc -x " + f));
		assertEquals(f + ":1:bat one\n" + f + ":3:bit\n", Lines.run("grep b.t " + f));
		assertTrue(Lines.run("encodings | grep UTF").contains(":UTF-8\n"));
		assertEquals(digest("MD5", f), Lines.run("dig " + f));
		assertEquals(digest("SHA-256", f), Lines.run("dig -a SHA-256 " + f));
		// no digest for a file that can't be read
		assertFalse(Lines.run("dig " + dir.resolve("none")).contains("D41D8CD98F00B204E9800998ECF8427E"));
		// A tab separates words just as a space does, so a, b and c make 3.
		Path tabs = Files.writeString(dir.resolve("t.txt"), "a\tb c\n");
		assertEquals("wc: words - 3\n", Lines.run("wc -w " + tabs));
		Path utf = Files.writeString(dir.resolve("u.txt"), "caf\u00e9\n");
		// Input redirected from a file is named System.in in grep's output, and the é written as
		// UTF-8 must come through unchanged.
		assertEquals("System.in:1:caf\u00e9\n", Lines.run("grep caf < " + utf));
	}

	@Test
	void shellState() throws Exception {
		Path f = threeLines();
		Path props = Files.writeString(dir.resolve("a.properties"), "alias.count=wc -l\n");
		// Loading the file defines the alias count as wc -l, so count f runs wc -l f.
		Lines.run("PropertiesLoader " + props);
		assertEquals("wc: lines - 3\n", Lines.run("count " + f));
		// The backquoted command's output is assigned to n, and running n alone prints that value.
		Lines.run("n = `wc -l " + f + "`");
		assertEquals("wc: lines - 3\n", Lines.run("n"));
	}

	@Test
	void jvm() throws Exception {
		assertTrue(Lines.run("ps").contains("org.velreto.cmds.ps\tstate: RUNNABLE"));
		Object monitor = new Object();
		ReentrantLock lock = new ReentrantLock();
		CountDownLatch held = new CountDownLatch(1);
		// Holds a ReentrantLock and an object monitor while sleeping, so ps has lock info of each
		// kind to show; the latch makes sure both are held before ps runs.
		Thread holder = new Thread(() -> {
			lock.lock();
			synchronized (monitor) {
				held.countDown();
				try {
					Thread.sleep(60000);
				} catch (InterruptedException ex) {
				}
			}
		});
		holder.start();
		held.await();
		try {
			String out = Lines.run("ps");
			assertTrue(out.contains("\t\tlock info: java.lang.Object@"), out);
			assertTrue(out.contains("\t\tlock info: java.util.concurrent.locks.ReentrantLock$NonfairSync@"), out);
		} finally {
			// Interrupting ends the holder's 60 s sleep.
			holder.interrupt();
		}
		// a thread header line styled on its own
		String line = "tid: 1\tname: main\tstate: RUNNABLE\n";
		DefaultStyledDocument doc = new DefaultStyledDocument();
		doc.insertString(0, line, null);
		// The style call must finish within 10 s, and the state word must come out red.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> new ps().style(line, doc, 0));
		assertEquals(Color.red, StyleConstants.getForeground(doc.getCharacterElement(line.indexOf("RUNNABLE")).getAttributes()));
		File tmp = new File(System.getProperty("java.io.tmpdir"));
		// Names already in the temp folder before the run, so that only class files dojava created
		// are deleted afterwards.
		String[] before = tmp.list();
		try {
			// dojava compiles and runs the statement: 6*7 prints 42, followed by its done line.
			assertEquals("42\ndojava: done\n", Lines.run("dojava System.out.println(6*7);"));
		} finally {
			for (File c : tmp.listFiles((d, n) -> n.startsWith("Dojava") && n.endsWith(".class")))
				if (!java.util.Arrays.asList(before).contains(c.getName()))
					c.delete();
		}
	}

	@Test
	void programs() throws Exception {
		assertEquals("hi\n", Lines.run("exec echo hi"));
		Path listing = dir.resolve("ls.txt");
		threeLines();
		// With standard output redirected to a file, nothing is returned, and the listing lands in
		// the file.
		assertEquals("", Lines.run("exec ls " + dir + " > " + listing));
		assertTrue(Files.readString(listing).contains("f.txt\n"));
		// each line of input reaches the program once
		Path script = Files.writeString(dir.resolve("s.rexx"), "say sourceline() 6*7\n");
		assertEquals("1 42\n", Lines.run("rexx " + script));
		assertEquals("1 42\n", Lines.run("rexx < " + script));
	}
}
