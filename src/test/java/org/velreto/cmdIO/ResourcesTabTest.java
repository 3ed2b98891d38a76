/*
 * Drives a CmdJHTML pane by firing hyperlink activations at its first listener, as a click would,
 * and checks what follows. A properties page opened from a file becomes editable, and an edited
 * value is written back to the file and to the system properties when the pane leaves for its
 * contents page. The live system properties page behaves the same way. Further tests cover a page
 * lookup by a short resource name, a resource read from a folder whose name has a space, and the
 * Java task page that HTMLTaskList writes for this JVM.
 */
package org.velreto.cmdIO;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.html.HTML;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.velreto.common.Configuration;
import org.velreto.monitor.SysctlInfo;

/** The Resources tab: its links through CmdJLinkFollower, the task list's Java part. */
@Timeout(120)
class ResourcesTabTest {

	/**
	 * Builds an ACTIVATED event for the URL and delivers it on the event thread, waiting until the
	 * listener returns; only listener index 0 is called, so this throws if the pane has none.
	 */
	static void click(CmdJHTML pane, String url) throws Exception {
		HyperlinkEvent evt = new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, new URL(url));
		SwingUtilities.invokeAndWait(() -> pane.getHyperlinkListeners()[0].hyperlinkUpdate(evt));
	}

	/**
	 * The whole text of the document, which the polling loops use to see whether a page has
	 * finished loading.
	 */
	static String text(Document doc) throws Exception {
		return doc.getText(0, doc.getLength());
	}

	@Test
	void propertyEditedInItsPageIsSavedOnLeaving(@TempDir Path dir) throws Exception {
		Files.writeString(dir.resolve("command.properties"), "alias.hi=echo hi\n");
		CmdJHTML pane = new CmdJHTML();
		// The old context loader is kept so the finally block can put it back on the event thread.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		// A null parent leaves only the boot loader above it, so command.properties can only be
		// found in the temp folder.
		URLClassLoader resources = new URLClassLoader(new URL[] {dir.toUri().toURL()}, null);
		// The loader is set on the event thread, because click delivers the link there and not on
		// the test thread.
		SwingUtilities.invokeAndWait(() -> Thread.currentThread().setContextClassLoader(resources));
		try {
			click(pane, "file:///command.properties");
			// Polls up to 50 times at 100 ms, about five seconds, since the page may still be
			// loading after the click returns.
			for (int i = 0; i < 50 && !text(pane.getDocument()).contains("echo hi"); i++)
				Thread.sleep(100);
			assertTrue(pane.isEditable());
			SwingUtilities.invokeAndWait(() -> {
				// Walks the document's elements to the first one whose title attribute is Value,
				// the property's value cell; the replace at its start overwrites 7 characters, the
				// length of "echo hi", with "echo ho".
				ElementIterator cells = new ElementIterator(pane.getDocument());
				Element e = cells.next();
				while (!"Value".equals(e.getAttributes().getAttribute(HTML.Attribute.TITLE)))
					e = cells.next();
				try {
					((AbstractDocument) pane.getDocument()).replace(e.getStartOffset(), 7, "echo ho", null);
				} catch (Exception ex) {
					// Checked exceptions cannot leave the Runnable, so they are rethrown
					// unchecked, and invokeAndWait reports them as an InvocationTargetException.
					throw new IllegalStateException(ex);
				}
			});
			// Leaving for the contents page is what saves the edit; the page is then reopened, and
			// the test waits for the new value before leaving again.
			click(pane, "file:///" + pane.contentsPath);
			click(pane, "file:///command.properties");
			for (int i = 0; i < 50 && !text(pane.getDocument()).contains("echo ho"); i++)
				Thread.sleep(100);
			click(pane, "file:///" + pane.contentsPath);
		} finally {
			SwingUtilities.invokeAndWait(() -> Thread.currentThread().setContextClassLoader(loader));
		}
		String saved = Files.readString(dir.resolve("command.properties"));
		assertTrue(saved.contains("alias.hi=echo ho"), saved);
		// The saved value must also reach the system properties under the same key.
		assertEquals("echo ho", System.getProperty("alias.hi"));
		// Back on the contents page, the pane is no longer editable.
		assertTrue(!pane.isEditable());
	}

	@Test
	void systemPropertyEditedInItsPageIsSetOnLeaving() throws Exception {
		// Gives the system properties page a known value to find.
		System.setProperty("tab.colour", "red");
		// A copy of every property taken before the edit; after it, only tab.colour may differ.
		Properties before = (Properties) System.getProperties().clone();
		CmdJHTML pane = new CmdJHTML();
		click(pane, "file:///system.properties");
		for (int i = 0; i < 50 && !text(pane.getDocument()).contains("tab.colour"); i++)
			Thread.sleep(100);
		SwingUtilities.invokeAndWait(() -> {
			try {
				Document doc = pane.getDocument();
				ElementIterator cells = new ElementIterator(doc);
				Element e = cells.next();
				// Besides the Value title, the cell's text must be red, which picks the right row
				// among all the system properties; replace then overwrites those 3 characters with
				// blue.
				while (!"Value".equals(e.getAttributes().getAttribute(HTML.Attribute.TITLE))
						|| !doc.getText(e.getStartOffset(), e.getEndOffset() - e.getStartOffset()).trim().equals("red"))
					e = cells.next();
				((AbstractDocument) doc).replace(e.getStartOffset(), 3, "blue", null);
			} catch (Exception ex) {
				throw new IllegalStateException(ex);
			}
		});
		click(pane, "file:///" + pane.contentsPath);
		before.setProperty("tab.colour", "blue"); // and the others, line.separator too, stay as they were
		// Every key present before must still hold its value, so leaving the page changed no other
		// property.
		before.forEach((k, v) -> assertEquals(v, System.getProperty((String) k), (String) k));
	}

	@Test
	void pageOfAShortResourceName() {
		// getPage must return a page for a resource name that has a leading slash and no folder.
		assertNotNull(PropertyEditor.getPage("/db.properties", "contents.html"));
	}

	@Test
	void templateInAFolderWithASpace(@TempDir Path dir) throws Exception {
		// The loader's root is the "hp resources" folder, so Templates/page.stg resolves inside a
		// folder whose name holds a space.
		Path folder = Files.createDirectories(dir.resolve("hp resources").resolve("Templates"));
		Files.writeString(folder.resolve("page.stg"), "group page;");
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		// This time the loader is set on the test thread, because
		// Configuration.getResourceAsStream is called here directly.
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] {folder.getParent().toUri().toURL()}, null));
		try {
			assertEquals("group page;", new String(Configuration.getResourceAsStream("Templates/page.stg").readAllBytes()));
		} finally {
			Thread.currentThread().setContextClassLoader(loader);
		}
	}

	@Test
	void javaTaskPageOfOwnJVM(@TempDir Path dir) throws Exception {
		// doInBackground is called directly on the test thread; where the native process list is
		// missing it throws UnsatisfiedLinkError, which is ignored, and the test goes on to
		// javaPage.
		HTMLTaskList tasks = new HTMLTaskList("contents.html", new JEditorPane());
		try {
			tasks.doInBackground();
		} catch (UnsatisfiedLinkError macOnly) {
			// CocoaMonitor's native process list
		}
		// Describes this test JVM by its own pid, so the page is built from a live process.
		SysctlInfo own = new SysctlInfo();
		own.setProcessID((int) ProcessHandle.current().pid());
		own.setName("test");
		// javaPage is looked up as a declared method and made accessible, so it can be called
		// whatever its access.
		Method javaPage = HTMLTaskList.class.getDeclaredMethod("javaPage", String.class, String.class,
				SysctlInfo.class, File.class);
		javaPage.setAccessible(true);
		File page = dir.resolve("javatask.html").toFile();
		javaPage.invoke(tasks, "tasks.html", "contents.html", own, page);
		String html = Files.readString(page.toPath());
		// Each check matches one section of the page: the main thread's row, a JVM option, a G1
		// collector row with a count, a heap row and the compiler summary; the option and
		// collector checks need the JVM to run with that flag and with G1.
		assertTrue(html.contains("<td>main</td><td>RUNNABLE</td>"), html); // threads
		assertTrue(html.contains("-Djdk.attach.allowAttachSelf=true"), html); // options
		assertTrue(html.matches("(?s).*<tr><td>G1 Young Generation</td><td>\\d+</td>.*"), html); // collectors
		assertTrue(html.matches("(?s).*<td>1</td><td>\\d+</td><td>\\d+</td><td>.*"), html); // heap
		assertTrue(html.matches("(?s).*Compiled [1-9]\\d*, failed \\d+, invalidated \\d+, [\\d.]+ s.*"), html);
	}
}
