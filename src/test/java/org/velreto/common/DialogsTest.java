package org.velreto.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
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

/** The file dialog and the class-path editor, worked as a user works them. */
@Timeout(60)
class DialogsTest {

	@TempDir
	Path dir;

	static void await(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(done.getAsBoolean());
	}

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

	static void press(JSFDlog dlog, Object source) throws Exception {
		SwingUtilities.invokeAndWait(() -> dlog.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, "")));
	}

	static Object field(JSFDlog dlog, String name) throws Exception {
		java.lang.reflect.Field f = JSFDlog.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(dlog);
	}

	@Test
	void fileDialogGoesIntoAFolderAndAJarAndReturnsTheChoice() throws Exception {
		Path sub = Files.createDirectories(dir.resolve("sub"));
		try (ZipOutputStream jar = new ZipOutputStream(Files.newOutputStream(sub.resolve("lib.jar")))) {
			jar.putNextEntry(new ZipEntry("pk/"));
			jar.putNextEntry(new ZipEntry("pk/A.class"));
		}
		JSFDlog dlog = new JSFDlog(new Frame(""), false, true);
		dlog.setStartDir(sub.toString());
		SwingUtilities.invokeLater(dlog::show);
		await(() -> dlog.isShowing() && lists(dlog, "sub"));

		press(dlog, dlog.getScrollList()); // a double click on "sub"
		await(() -> lists(dlog, "lib.jar"));
		press(dlog, field(dlog, "select"));
		await(() -> !dlog.isShowing());
		assertEquals("lib.jar", dlog.getFile());
		assertEquals(sub.resolve("lib.jar").toString(), dlog.getDirectory());

		// shown again at the chosen jar, as the class-path editor does: its entries
		dlog.setStartDir(dlog.getDirectory());
		SwingUtilities.invokeLater(dlog::show);
		await(() -> dlog.isShowing() && lists(dlog, "pk"));
		press(dlog, field(dlog, "cancel"));
		await(() -> !dlog.isShowing());
	}

	@Test
	void classPathEditorSetsTheEntriesInOrderForShowClasspath() throws Exception {
		Path classes = Files.createDirectories(dir.resolve("classes"));
		Path jar = Files.write(dir.resolve("x.jar"), new byte[0]);
		Path text = Files.writeString(dir.resolve("notes.txt"), "x");
		ClassEdit edit = new ClassEdit(new Frame(""));
		assertTrue(Arrays.asList(edit.getCPath().split("\n")).containsAll(
				Arrays.asList(System.getProperty("java.class.path").split(File.pathSeparator))));
		edit.theText.setText(classes + "\n" + jar + "\n");
		SwingUtilities.invokeAndWait(() -> edit.actionPerformed(new ActionEvent(edit.OK, ActionEvent.ACTION_PERFORMED, "OK")));
		assertEquals(classes + File.pathSeparator + jar, System.getProperty("java.class.path"));
		assertTrue(Lines.run("show classpath").contains(jar.toString()));
		assertFalse(ClassEdit.isClassPath(text.toString()));
		((Component) edit).setVisible(false);
	}
}
