/*
 * Runs Attr as a console command through Lines.run and checks three outputs: the -l list of views,
 * one attribute of a file, and the message for a path that doesn't exist.
 */
package us.ixtaro.osx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.velreto.Lines;

// Attr through the engine, as the console runs it
class AttrTest {

	@Test
	@Timeout(value = 60, unit = TimeUnit.SECONDS)
	void listsViewsAndPrintsAttributes(@TempDir Path dir) throws Exception {
		Path f = Files.writeString(dir.resolve("f.txt"), "hello\n");
		String list = Lines.run("Attr -l");
		assertTrue(list.contains("View: basic\n") && list.contains("\tsize\n"), list);
		// f holds six bytes, "hello" and a newline, so basic:size prints 6.
		assertEquals("basic:size = 6\n", Lines.run("Attr basic:size " + f));
		Path none = dir.resolve("none");
		assertEquals("Attr: " + none + " doesn't exist\n", Lines.run("Attr basic:size " + none));
	}
}
