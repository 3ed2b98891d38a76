package org.velreto.cmds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;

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

	Path threeLines() throws Exception {
		return Files.writeString(dir.resolve("f.txt"), "bat one\nfoo\nbit\n");
	}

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
	}

	@Test
	void shellState() throws Exception {
		Path f = threeLines();
		Path props = Files.writeString(dir.resolve("a.properties"), "alias.count=wc -l\n");
		Lines.run("PropertiesLoader " + props);
		assertEquals("wc: lines - 3\n", Lines.run("count " + f));
		Lines.run("n = `wc -l " + f + "`");
		assertEquals("wc: lines - 3\n", Lines.run("n"));
	}

	@Test
	void jvm() throws Exception {
		assertTrue(Lines.run("ps").contains("org.velreto.cmds.ps\tstate: RUNNABLE"));
		File tmp = new File(System.getProperty("java.io.tmpdir"));
		String[] before = tmp.list();
		try {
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
		assertEquals("", Lines.run("exec ls " + dir + " > " + listing));
		assertTrue(Files.readString(listing).contains("f.txt\n"));
		// each line of input reaches the program once
		Path script = Files.writeString(dir.resolve("s.rexx"), "say sourceline() 6*7\n");
		assertEquals("1 42\n", Lines.run("rexx " + script));
		assertEquals("1 42\n", Lines.run("rexx < " + script));
	}
}
