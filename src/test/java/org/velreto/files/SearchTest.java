package org.velreto.files;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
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

    static final Path classes = Paths.get(System.getProperty("user.dir"), "target", "classes");

    static Search search(Object path, RunnerContext context, String name, boolean load) {
        return new Search(path.toString(), context, name, load, new Vector<String>(), false);
    }

    @Test
    void directoryHitsNeedMainWhenLoading() {
        assertEquals("org/velreto/cmds/wc.class", search(classes, null, "wc", true).find());
        assertNull(search(classes, null, "PatternMatcher", true).find());
        assertEquals("org/velreto/strings/PatternMatcher.class", search(classes, null, "PatternMatcher", false).find());
        assertNull(search(classes, null, "nosuchcmd", false).find());
        assertNull(search(classes, null, "cmds", false).find());
    }

    @Test
    void jarHitIsReadByTheContext(@TempDir Path dir) throws Exception {
        Path jar = dir.resolve("cmds.jar");
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(jar))) {
            for (String entry : new String[] { "org/velreto/strings/PatternMatcher.class", "org/velreto/cmds/wc.class" }) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.write(Files.readAllBytes(classes.resolve(entry)));
            }
        }
        RunnerContext context = new RunnerContext("jar");
        Search s = search(jar, context, "wc", true);
        assertEquals("org/velreto/cmds/wc.class", s.find());
        assertEquals(jar.toString(), s.getPath());
        Class<?> c = context.loadClass("wc");
        assertEquals("org.velreto.cmds.wc", c.getName());
        assertEquals(context, c.getClassLoader());
    }
}
