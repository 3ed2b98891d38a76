/*
 * Runs the Weka commands through Lines.run with user.home set to a temp folder, made once for the
 * class. That folder holds a wekafiles packages folder with one package and an empty jar. The
 * package listing is checked exactly, and the filter and classifier listings are checked for a
 * family header followed by its members. The Classifier command is checked for J48's description,
 * options and capabilities.
 */
package org.velreto.weka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.velreto.Lines;

/** The Weka commands by their short names, with a user home (and Weka home) made for the run. */
@Timeout(60)
class WekaCommandsTest {

	@TempDir
	static Path home;
	static Path pkg;

	@BeforeAll
	static void wekaHome() throws Exception {
		// Set before any command runs, so Packages looks under this folder.
		System.setProperty("user.home", home.toString());
		pkg = Files.createDirectories(home.resolve("wekafiles/packages/fooPkg"));
		try (OutputStream out = Files.newOutputStream(pkg.resolve("foo.jar"))) {
			// An empty but valid jar; closing the JarOutputStream writes its end record.
			new JarOutputStream(out).close();
		}
	}

	@Test
	void packages() throws Exception {
		// One line per jar: the package folder, a space and the jar name.
		assertEquals(pkg + " foo.jar\n", Lines.run("Packages"));
	}

	@Test
	void filters() throws Exception {
		String out = Lines.run("Filters");
		int attribute = out.indexOf("Family: unsupervised.attribute\n");
		assertTrue(attribute >= 0 && out.indexOf("\tNormalize\n") > attribute, out);
		// Only filter class names may appear: no images, no BeanInfo classes and no
		// StreamableFilter.
		assertFalse(out.contains(".gif") || out.contains("BeanInfo") || out.contains("StreamableFilter"), out);
	}

	@Test
	void classifiers() throws Exception {
		String out = Lines.run("Classifiers");
		int trees = out.indexOf("Family: trees\n");
		assertTrue(trees >= 0, out);
		// The trees family ends at the next Family header, or at the end of the output, and J48
		// must be listed within it.
		int next = out.indexOf("Family:", trees + 1);
		assertTrue(out.substring(trees, next < 0 ? out.length() : next).contains("\tJ48\n"), out);
	}

	@Test
	void classifier() throws Exception {
		// With and without the family name, the same description, option synopses and capabilities
		// must be printed.
		for (String line : new String[] { "Classifier J48", "Classifier J48 trees" }) {
			String out = Lines.run(line);
			assertTrue(out.contains("Class for generating a pruned or unpruned C4.5 decision tree."), out);
			assertTrue(out.contains("Synopsis: -C <pruning confidence>\n")
					&& out.contains("Synopsis: -M <minimum number of instances>\n"), out);
			assertTrue(out.contains("\nCapabilities: [Nominal attributes,"), out);
		}
		// With no name, the command prints only a usage error.
		assertEquals("Classifier: missing argument(s)\n", Lines.run("Classifier"));
	}
}
