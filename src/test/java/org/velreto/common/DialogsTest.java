/*
 * Works the file dialogs JSFDlog and SFDlog and the class-path editor ClassEdit as a user would.
 * The tests call actionPerformed with the list, or a button read by reflection, as the event
 * source, then poll until the window shows the expected list. They cover entering a folder and a
 * jar and returning the choice, a file inside a jar that is no folder, and a folder deleted after
 * it was listed. They also check that ClassEdit sets java.class.path in the order typed.
 */
package org.velreto.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.velreto.Lines;
import org.velreto.widgets.JScrollList;
import org.velreto.widgets.ScrollList;

/** The file dialog and the class-path editor, worked as a user works them. */
@Timeout(60)
class DialogsTest {

	@TempDir
	Path dir;

	/**
	 * Polls up to 100 times at 100 ms, about ten seconds.
	 */
	static void await(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(done.getAsBoolean());
	}

	/**
	 * True when each name matches the item at its index and reading the item after the last name
	 * throws, which marks the end of the list; one more item makes it false.
	 */
	static boolean lists(JSFDlog dlog, String... names) {
		JScrollList list = dlog.getScrollList();
		try {
			for (int i = 0; i < names.length; i++)
				if (!names[i].equals(list.getItem(i)))
					return false;
			list.getItem(names.length);
			return false;
		} catch (RuntimeException end) {
			return true;
		}
	}

	/**
	 * Sends the action on the event thread and waits for it, so the dialog has handled it by the
	 * time this returns.
	 */
	static void press(JSFDlog dlog, Object source) throws Exception {
		SwingUtilities.invokeAndWait(() -> dlog.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, "")));
	}

	/**
	 * Reads a declared field, such as a button, from the dialog's own class, whatever its access.
	 */
	static Object field(Object dlog, String name) throws Exception {
		java.lang.reflect.Field f = dlog.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(dlog);
	}

	/**
	 * Also false when the list has no item at i, since getItem then throws.
	 */
	static boolean shows(ScrollList list, int i, String name) {
		try {
			return name.equals(list.getItem(i));
		} catch (RuntimeException none) {
			return false;
		}
	}

	/** Selects the line of the list and double-clicks it, or presses the button, without waiting for a warning. */
	static void click(ActionListener dlog, Object source, Runnable select) {
		// The test thread does not wait here, so it can go on to find and close any warning the
		// action opens.
		SwingUtilities.invokeLater(() -> {
			select.run();
			dlog.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, ""));
		});
	}

	/** Waits for the warning that the entry is no folder, and closes it. */
	static void warnsNotAFolder(String name) throws Exception {
		Alert alert = null;
		// Looks over all windows up to 100 times, 100 ms apart, for a showing Alert.
		for (int i = 0; i < 100 && alert == null; i++, Thread.sleep(100))
			for (Window w : Window.getWindows())
				if (w instanceof Alert && w.isShowing())
					alert = (Alert) w;
		assertTrue(alert != null && alert.label.getText().contains(name + "\nis not a directory"));
		SwingUtilities.invokeAndWait(alert::done);
	}

	@Test
	void fileDialogGoesIntoAFolderAndAJarAndReturnsTheChoice() throws Exception {
		Path sub = Files.createDirectories(dir.resolve("sub"));
		// The jar holds a folder entry pk/ and a class inside it; neither entry has any data.
		try (ZipOutputStream jar = new ZipOutputStream(Files.newOutputStream(sub.resolve("lib.jar")))) {
			jar.putNextEntry(new ZipEntry("pk/"));
			jar.putNextEntry(new ZipEntry("pk/A.class"));
		}
		JSFDlog dlog = new JSFDlog(new Frame(""), false, true);
		dlog.setStartDir(sub.toString());
		SwingUtilities.invokeLater(dlog::show);
		// The list first shows sub alone, the content of its parent temp folder.
		await(() -> dlog.isShowing() && lists(dlog, "sub"));

		press(dlog, dlog.getScrollList()); // a double click on "sub"
		await(() -> lists(dlog, "lib.jar"));
		press(dlog, field(dlog, "select"));
		await(() -> !dlog.isShowing());
		// The choice comes back split: the file name, and the jar's full path as the directory.
		assertEquals("lib.jar", dlog.getFile());
		assertEquals(sub.resolve("lib.jar").toString(), dlog.getDirectory());

		// shown again at the chosen jar, as the class-path editor does: its entries
		dlog.setStartDir(dlog.getDirectory());
		SwingUtilities.invokeLater(dlog::show);
		// The jar is listed like a folder, showing its one top entry, pk.
		await(() -> dlog.isShowing() && lists(dlog, "pk"));
		press(dlog, field(dlog, "cancel"));
		await(() -> !dlog.isShowing());
	}

	@Test
	void classPathEditorSetsTheEntriesInOrderForShowClasspath() throws Exception {
		Path classes = Files.createDirectories(dir.resolve("classes"));
		Path jar = Files.write(dir.resolve("x.jar"), new byte[0]);
		Path text = Files.writeString(dir.resolve("notes.txt"), "x");
		// A new editor starts with every entry of the current class path, one per line.
		ClassEdit edit = new ClassEdit(new Frame(""));
		assertTrue(Arrays.asList(edit.getCPath().split("\n")).containsAll(
				Arrays.asList(System.getProperty("java.class.path").split(File.pathSeparator))));
		edit.theText.setText(classes + "\n" + jar + "\n");
		// OK with the folder and jar typed in sets java.class.path to those two, joined by the
		// path separator in the order typed.
		SwingUtilities.invokeAndWait(() -> edit.actionPerformed(new ActionEvent(edit.OK, ActionEvent.ACTION_PERFORMED, "OK")));
		assertEquals(classes + File.pathSeparator + jar, System.getProperty("java.class.path"));
		assertTrue(Lines.run("show classpath").contains(jar.toString()));
		// A plain text file is not a class-path entry.
		assertFalse(ClassEdit.isClassPath(text.toString()));
		((Component) edit).setVisible(false);
	}

	@Test
	void inAJarAFileIsNoFolderAndAFolderOpens() throws Exception {
		Path jar = dir.resolve("lib.jar");
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(jar))) {
			out.putNextEntry(new ZipEntry("pk/A.class")); // a folder with no entry of its own
			out.putNextEntry(new ZipEntry("readme.txt"));
		}
		JSFDlog dlog = new JSFDlog(new Frame(""), true, true);
		dlog.setStartDir(jar.toString());
		SwingUtilities.invokeLater(dlog::show);
		// pk shows even without an entry of its own, derived from pk/A.class, and readme.txt is
		// listed after it.
		await(() -> dlog.isShowing() && lists(dlog, "pk", "readme.txt"));
		JScrollList list = dlog.getScrollList();
		// Opening readme.txt brings the not-a-directory warning, which must be closed before the
		// next click.
		click(dlog, list, () -> list.select(1));
		warnsNotAFolder("readme.txt");
		// Opening pk then lists its class.
		click(dlog, list, () -> list.select(0));
		await(() -> lists(dlog, "A.class"));
		press(dlog, field(dlog, "cancel"));
	}

	@Test
	void aFolderThatCannotBeListedLeavesTheListingAtWork() throws Exception {
		Path sub = Files.createDirectories(dir.resolve("sub"));
		Files.createDirectories(sub.resolve("gone"));
		Files.createDirectories(sub.resolve("other").resolve("in"));
		JSFDlog dlog = new JSFDlog(new Frame(""), true, true);
		dlog.setStartDir(sub.toString());
		SwingUtilities.invokeLater(dlog::show);
		await(() -> dlog.isShowing() && lists(dlog, "gone", "other"));
		Files.delete(sub.resolve("gone")); // so its listing fails
		JScrollList list = dlog.getScrollList();
		SwingUtilities.invokeAndWait(() -> list.select(0));
		// Open on the deleted folder, so the listing fails.
		press(dlog, field(dlog, "open"));
		SwingUtilities.invokeAndWait(() -> {}); // the listing tried
		// The list must still answer: opening other then lists its child, in.
		click(dlog, list, () -> list.select(1));
		await(() -> lists(dlog, "in"));
		press(dlog, field(dlog, "cancel"));
	}

	@Test
	void awtDialogAFolderThatCannotBeListedLeavesTheListingAtWork() throws Exception {
		Path sub = Files.createDirectories(dir.resolve("sub"));
		Files.createDirectories(sub.resolve("gone"));
		Files.createDirectories(sub.resolve("other").resolve("in"));
		// user.dir is restored afterwards, in case the dialog changes it.
		String launched = System.getProperty("user.dir");
		try {
			SFDlog dlog = new SFDlog(new Frame(""), true);
			dlog.setStartDir(sub.toString());
			SwingUtilities.invokeLater(dlog::show);
			ScrollList list = dlog.getScrollList();
			// Waits for other at index 1, after gone at index 0.
			await(() -> dlog.isShowing() && shows(list, 1, "other"));
			Files.delete(sub.resolve("gone")); // so its listing fails
			Object open = field(dlog, "open");
			// Selecting and opening gone run in one event-thread task, so the failing listing has
			// run before the next click.
			SwingUtilities.invokeAndWait(() -> {
				list.select(0);
				dlog.actionPerformed(new ActionEvent(open, ActionEvent.ACTION_PERFORMED, ""));
			});
			click(dlog, list, () -> list.select(1));
			await(() -> shows(list, 0, "in"));
			SwingUtilities.invokeAndWait(() -> dlog.setVisible(false));
		} finally {
			System.setProperty("user.dir", launched);
		}
	}
}
