/*
 * Writes objects with CustomObjectOutputStream and reads them back with a plain ObjectInputStream
 * to check what survives the trip. A menu bar must keep its menu label, its item labels and order,
 * and a checkbox's state. In a mixed array, the plain Object, wc and ScrollText come back as their
 * own classes, the TextDescriptor comes back as null, and an item prepared by
 * oldGetSerializableObject comes back as a working SwingCheckboxMenuItem.
 */
package org.renvatec.serial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;

import javax.swing.JMenu;

import org.junit.jupiter.api.Test;
import org.velreto.cmds.wc;
import org.velreto.widgets.MenuInterface;
import org.velreto.widgets.MenuItemInterface;
import org.velreto.widgets.ScrollText;
import org.velreto.widgets.SwingCheckboxMenuItem;
import org.velreto.widgets.SwingMenu;
import org.velreto.widgets.SwingMenuBar;
import org.velreto.widgets.SwingMenuItem;
import org.velreto.widgets.TextDescriptor;

class CustomObjectOutputStreamTest {

	/**
	 * The output stream is closed before its bytes are taken, so everything written has reached
	 * the byte array.
	 */
	static Object roundTrip(Object obj) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (CustomObjectOutputStream out = new CustomObjectOutputStream(bytes)) {
			out.writeObject(obj);
		}
		return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
	}

	@Test
	void menuBarReadsBackWithItsLabelsAndCheckState() throws Exception {
		SwingMenuBar bar = new SwingMenuBar();
		SwingMenu menu = new SwingMenu("Options");
		menu.add((MenuItemInterface) new SwingMenuItem("Echo"));
		menu.add((MenuItemInterface) new SwingMenuItem("Verbose"));
		menu.add((MenuItemInterface) new SwingCheckboxMenuItem("Interact", true));
		bar.add((MenuInterface) menu);

		// The items read back through the JMenu API in the order they were added. The cast in the
		// last check shows the checkbox item keeps its own class.
		SwingMenuBar back = (SwingMenuBar) roundTrip(bar);
		JMenu m = back.getMenu(0);
		assertEquals("Options", m.getText());
		assertEquals("Echo", m.getItem(0).getText());
		assertEquals("Verbose", m.getItem(1).getText());
		assertEquals("Interact", m.getItem(2).getText());
		assertTrue(((SwingCheckboxMenuItem) m.getItem(2)).getState());
	}

	@Test
	void partsThatCannotBeWrittenAreRebuiltOrDropped() throws Exception {
		Object[] parts = {
			CustomObjectOutputStream.oldGetSerializableObject(new SwingCheckboxMenuItem("Interact", true)),
			new Object(), new wc(), new TextDescriptor(5, null, null), new ScrollText() };

		// The array keeps its length and positions, so a dropped part shows up as a null at its
		// own index.
		Object[] back = (Object[]) roundTrip(parts);
		SwingCheckboxMenuItem item = (SwingCheckboxMenuItem) back[0];
		assertEquals("Interact", item.getText());
		assertTrue(item.getState());
		assertEquals(Object.class, back[1].getClass());
		assertTrue(back[2] instanceof wc);
		assertNull(back[3]);
		assertTrue(back[4] instanceof ScrollText);
	}
}
