package org.velreto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** Commands typed by their short names, found on the class path. */
@Timeout(120)
class ShortNamesTest {

	@TempDir
	Path dir;

	@Test
	void shortNames() throws Exception {
		Path f = Files.writeString(dir.resolve("f.txt"), "one two\nthree\n");
		assertEquals("wc: chars - 12\nwc: words - 3\nwc: lines - 2\n", Lines.run("wc " + f));
		assertTrue(Lines.run("encodings").contains("\nUTF-8\n"));
		assertTrue(Lines.run("ps").contains("\tname: main\t"));
		assertTrue(Lines.run("show").startsWith("Nothing to show\n"));
	}

	@Test
	void whereis() throws Exception {
		assertTrue(Lines.run("whereis wc").endsWith("whereis: wc found at org/velreto/cmds/wc.class\n"));
		assertTrue(Lines.run("whereis nosuchcmd").endsWith("whereis: nosuchcmd not found\n"));
	}

	@Test
	void showc() throws Exception {
		assertTrue(Lines.run("showc org.velreto.cmds.wc").contains("\n   public static void   main(java.lang.String[]);\n"));
		String string = Lines.run("showc -s java.lang.String");
		assertTrue(string.contains("public final class java.lang.String extends java.lang.Object"));
		assertTrue(string.contains("\n   public int   length();\n"));
		assertTrue(string.contains("   getClass();\n"));
	}

	@Test
	void show() throws Exception {
		assertTrue(Lines.run("show classpath").contains("\n     " + Paths.get("target", "classes").toAbsolutePath() + "\n"));
		assertTrue(Lines.run("show properties").contains("\njava.specification.version=17\n"));
	}
}
