/*
 * Tests the file list with icons inside a ScrollList built with WINFILES. show builds and shows
 * the frame on the event thread, and it keeps the ScrollList and its WinIconMultiList in fields
 * that the tests read. close disposes the frame after each test.
 */
package org.velreto.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** The file list with icons that the save dialog shows. */
@Timeout(60)
class WinIconMultiListTest {

	@TempDir
	Path dir;
	Frame frame;
	ScrollList list;
	WinIconMultiList files;

	void show() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			frame = new Frame();
			list = new ScrollList(ScrollList.WINFILES);
			// The ScrollList's first child is cast to WinIconMultiList so that its icons array can
			// be checked.
			files = (WinIconMultiList) list.getComponent(0);
			frame.add(list);
			frame.pack();
			frame.setVisible(true);
		});
	}

	@AfterEach
	void close() throws Exception {
		SwingUtilities.invokeAndWait(frame::dispose);
	}

	@Test
	void listsTheRootAndNamesWithoutAFile() throws Exception {
		show();
		// Takes the first name under the temp directory's root, such as tmp for a directory under
		// /tmp, and lists it under File.separator to cover the root-level case.
		String top = dir.getRoot().relativize(dir).getName(0).toString();
		SwingUtilities.invokeAndWait(() -> list.setList(File.separator, new String[] { top }));
		assertEquals(top, list.getItem(0));
		assertNotNull(files.icons[0]);
		// Only a.txt is created. gone.txt has no file, yet after painting it must still be item 1.
		Files.writeString(dir.resolve("a.txt"), "");
		SwingUtilities.invokeAndWait(() -> {
			list.setList(dir.toString(), new String[] { "a.txt", "gone.txt" });
			files.paint(new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB).getGraphics());
		});
		assertEquals("gone.txt", list.getItem(1));
	}

	@Test
	void listSetWhileHiddenKeepsItsFolder() throws Exception {
		show();
		Files.writeString(dir.resolve("a.txt"), "");
		SwingUtilities.invokeAndWait(() -> {
			// The list is set while hidden, then shown and painted. a.txt must keep its folder and
			// get an icon.
			files.setVisible(false);
			list.setList(dir.toString(), new String[] { "a.txt" });
			files.setVisible(true);
			files.paint(new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB).getGraphics());
		});
		assertEquals("a.txt", list.getItem(0));
		assertNotNull(files.icons[0]);
	}
}
