/*
 * Exercises Search, built from a path, an optional RunnerContext, a name and a load flag. It
 * searches the build's compiled classes folder and jars made from those class files. find returns
 * a resource path for a simple name, a list of class names for a wildcard pattern, or null when
 * nothing matches. With a context, a jar hit is loaded through that context.
 */
package org.velreto.files;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.velreto.psuedoGestalt.context.RunnerContext;

/** The class-path search by simple name, in a directory and in a jar. */
@Timeout(60)
class SearchTest {

    /**
     * target/classes under the working directory, so the tests need a built project and a run from
     * its root.
     */
    static final Path classes = Paths.get(System.getProperty("user.dir"), "target", "classes");

    /**
     * Wraps the constructor; the path may be a Path or a String.
     */
    static Search search(Object path, RunnerContext context, String name, boolean load) {
        return new Search(path.toString(), context, name, load, new Vector<String>(), false);
    }

    @Test
    void directoryHitsNeedMainWhenLoading() {
        // With load true, wc is found but PatternMatcher is not, while without load PatternMatcher
        // is found; a package name such as cmds is no hit.
        assertEquals("org/velreto/cmds/wc.class", search(classes, null, "wc", true).find());
        assertNull(search(classes, null, "PatternMatcher", true).find());
        assertEquals("org/velreto/strings/PatternMatcher.class", search(classes, null, "PatternMatcher", false).find());
        assertNull(search(classes, null, "nosuchcmd", false).find());
        assertNull(search(classes, null, "cmds", false).find());
    }

    @Test
    void wildcardNames() {
        // ? stands for one character and * for any run, matched against fully qualified names, so
        // both patterns yield only org.velreto.cmds.wc.
        assertEquals(List.of("org.velreto.cmds.wc"), search(classes, null, "org.velreto.cmds.w?", false).find());
        assertEquals(List.of("org.velreto.cmds.wc"), search(classes, null, "*.?c", false).find());
    }

    @Test
    void resourceInAnUnderscoredFolder() {
        // A missing resource under a folder whose name has an underscore yields null.
        assertNull(new RunnerContext("resources").getResourceAsStream("no_such/file.properties"));
    }

    /**
     * Copies the named class files from target/classes into cmds.jar, each under its own path.
     */
    static Path jar(Path dir, String... entries) throws Exception {
        Path jar = dir.resolve("cmds.jar");
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(jar))) {
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.write(Files.readAllBytes(classes.resolve(entry)));
            }
        }
        return jar;
    }

    @Test
    void pooledSearcherServesLaterSearches(@TempDir Path dir) throws Exception {
        Path jar = jar(dir, "org/velreto/cmds/wc.class", "org/velreto/cmds/ps.class");
        // Registering where wc lives makes the search use that jar even though the search path is
        // the temp folder; ps, in the same jar, is then found without an entry of its own.
        PackageLocations.put("org.velreto.cmds.wc", jar.toString());
        assertEquals(jar.toString(), search(dir, null, "org.velreto.cmds.wc", false).find());
        assertEquals(jar.toString(), search(dir, null, "org.velreto.cmds.ps", false).find());
        assertEquals(List.of("org.velreto.cmds.wc", "org.velreto.cmds.ps"), search(dir, null, "org.velreto.cmds.*", false).find());
        // A simple name still returns the entry path inside the jar.
        assertEquals("org/velreto/cmds/wc.class", search(dir, null, "wc", false).find());
    }

    @Test
    void jarHitIsReadByTheContext(@TempDir Path dir) throws Exception {
        Path jar = jar(dir, "org/velreto/strings/PatternMatcher.class", "org/velreto/cmds/wc.class");
        RunnerContext context = new RunnerContext("jar");
        // With load true and a context, a jar hit records the jar as the search path, the context
        // loads the class by its simple name, and the class's loader is that context.
        Search s = search(jar, context, "wc", true);
        assertEquals("org/velreto/cmds/wc.class", s.find());
        assertEquals(jar.toString(), s.getPath());
        Class<?> c = context.loadClass("wc");
        assertEquals("org.velreto.cmds.wc", c.getName());
        assertEquals(context, c.getClassLoader());
    }
}
