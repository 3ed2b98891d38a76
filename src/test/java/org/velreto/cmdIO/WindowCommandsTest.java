/*
 * Starts the whole program through CommandLine.main and types commands into its console's entry
 * field by dispatching key events on the event thread. The kb command is checked three ways: its
 * key listener appears on the entry, it echoes a typed key, and it leaves on the character \003.
 * finddoc is checked to report each text component of the window exactly once while a second
 * console is open.
 */
package org.velreto.cmdIO;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.velreto.CommandLine;

/** kb and finddoc, typed into the console window. */
@Timeout(120)
class WindowCommandsTest {

	/**
	 * Key events carry no modifiers; typed keys are sent as KEY_TYPED with VK_UNDEFINED as the key
	 * code, as AWT requires for that event type.
	 */
	static void key(Component to, int id, int code, char c) throws Exception {
		SwingUtilities.invokeAndWait(() -> to.dispatchEvent(
				new KeyEvent(to, id, System.currentTimeMillis(), 0, code, c)));
	}

	/**
	 * Polls up to 300 times at 100 ms, about 30 s, and fails with the console text as the message.
	 */
	static void await(CmdJConsole console, BooleanSupplier done) throws Exception {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(done.getAsBoolean(), console.theText.getText());
	}

	/**
	 * kb counts as running while a listener of class org.velreto.cmds.kb is attached to the entry.
	 */
	static boolean listening(Component entry) {
		return Arrays.stream(entry.getKeyListeners()).anyMatch(l -> l.getClass().getName().equals("org.velreto.cmds.kb"));
	}

	static void type(Component entry, String line) throws Exception {
		for (char c : line.toCharArray())
			key(entry, KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, c);
		key(entry, KeyEvent.KEY_PRESSED, KeyEvent.VK_ENTER, '\n');
		key(entry, KeyEvent.KEY_RELEASED, KeyEvent.VK_ENTER, '\n');
	}

	/**
	 * Counts the text components in the tree, the container itself included, recursing through
	 * every child container.
	 */
	static int texts(Container c) {
		int n = c instanceof JTextComponent ? 1 : 0;
		for (Component part : c.getComponents())
			if (part instanceof Container)
				n += texts((Container) part);
		return n;
	}

	@Test
	void kbAndFinddoc() throws Exception {
		CommandLine.main(new String[0]);
		CmdJConsole console = (CmdJConsole) CommandLine.getConsole();
		// The entry is a scroll pane, so key events go to the component in its viewport.
		Component entry = ((JScrollPane) console.entry).getViewport().getView();
		type(entry, "kb");
		await(console, () -> listening(entry));
		key(entry, KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, 'a');
		await(console, () -> console.theText.getText().contains("a , 97 VK_A\n"));
		key(entry, KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, '\003');
		await(console, () -> !listening(entry));

		// each text component of the window once, with a second console open: the first is brought forward and clicked
		int n = texts(console.getContentPane());
		CommandLine.getInstance().newConsole("org.velreto.cmdIO.CmdJConsole", "RMI://localhost");
		SwingUtilities.invokeAndWait(console::toFront);
		Thread.sleep(500);
		Point p = entry.getLocationOnScreen();
		// A real mouse click through Robot makes the window active as a user would; this needs a
		// display.
		Robot r = new Robot();
		r.mouseMove(p.x + 5, p.y + 5);
		r.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		r.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		await(console, console::isActive);
		type(entry, "finddoc");
		// Each report contains " editable ", so splitting gives one more piece than there are
		// reports (n = 3 gives 4 pieces); after the wait and 500 ms more, exactly n reports must
		// be there, with none repeated.
		await(console, () -> console.theText.getText().split(" editable ", -1).length > n);
		Thread.sleep(500);
		assertEquals(n + 1, console.theText.getText().split(" editable ", -1).length);
	}
}
