package org.velreto;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Commands typed by their short names, found on the class path. */
@Timeout(120)
class ShortNamesTest {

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
