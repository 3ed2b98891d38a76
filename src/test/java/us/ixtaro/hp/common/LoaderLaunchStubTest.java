/*
 * Tests that a class from a jar added at run time runs by its simple name through Lines.run. It
 * also tests that an alias from an added properties file runs the same class. The test compiles a
 * one-class source, packs the class file into a jar, adds the jar, and then adds the properties.
 */
package us.ixtaro.hp.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.velreto.Lines;

// a dropped jar's command runs by its short name; a dropped alias runs it too
class LoaderLaunchStubTest {

	@Test
	@Timeout(value = 60, unit = TimeUnit.SECONDS)
	void droppedJarAndAlias(@TempDir Path dir) throws Exception {
		Path src = Files.createDirectories(dir.resolve("dropped")).resolve("DroppedHello.java");
		Files.writeString(src, "package dropped; public class DroppedHello { public static void main(String[] a)"
				+ " { System.out.println(\"hello from the jar\"); } }");
		// With null streams, the compiler uses the console streams. The class file is written
		// beside the source, in dropped.
		ToolProvider.getSystemJavaCompiler().run(null, null, null, src.toString());
		Path jar = dir.resolve("hello.jar");
		try (JarOutputStream jos = new JarOutputStream(Files.newOutputStream(jar))) {
			// The entry name follows the package path, so the class loads as dropped.DroppedHello.
			jos.putNextEntry(new JarEntry("dropped/DroppedHello.class"));
			jos.write(Files.readAllBytes(dir.resolve("dropped/DroppedHello.class")));
		}
		LoaderLaunchStub.addJar(jar);
		assertEquals("hello from the jar\n", Lines.run("DroppedHello"));

		// writeString returns the path it wrote, and that path is passed on. alias.hi maps the
		// name hi to DroppedHello.
		LoaderLaunchStub.addProperties(Files.writeString(dir.resolve("hp.properties"), "alias.hi=DroppedHello\n"));
		assertEquals("hello from the jar\n", Lines.run("hi"));
	}
}
