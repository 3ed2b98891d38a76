/*
 * Drives the Swing console that CommandLine.main opens by sending synthetic key, mouse and menu
 * events on the Swing event thread, then polls the Terminal text for the result. All tests share
 * one console and its entry component, set up once before any test runs. Text from earlier tests
 * stays in the Terminal, so checks look for new content or count occurrences. Helpers find shown
 * windows and components by type and label, click menu items, double-click list lines and read
 * files. The tests cover running lines, history, find, saving, fonts, a second console, control
 * keys and Quit.
 */
package org.velreto.cmdIO;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.html.HTML;
import javax.swing.text.StyleConstants;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.velreto.CommandLine;
import org.velreto.common.Alert;
import org.velreto.common.Configuration;
import org.velreto.common.SFDlog;
import org.velreto.javanuts.MultiLineLabel;
import org.velreto.widgets.FindDlog;
import org.velreto.widgets.IconButton;
import org.velreto.widgets.MultiLineList;
import org.velreto.widgets.ScrollList;

/** The console as CommandLine opens it, worked through its entry line. */
@Timeout(120)
class CmdJConsoleTest {

	/**
	 * A static TempDir gives one folder that every test in the class shares.
	 */
	@TempDir
	static Path dir;
	/**
	 * Set once in open and used by every test, because CommandLine.main opens one console for the
	 * whole run.
	 */
	static CmdJConsole console;
	static Component entry;

	@BeforeAll
	static void open() throws Exception {
		CommandLine.main(new String[0]);
		console = (CmdJConsole) CommandLine.getConsole();
		// The entry is a JScrollPane, and key events go to the component in its viewport, which is
		// the one that takes typed input.
		entry = ((JScrollPane) console.entry).getViewport().getView();
	}

	/**
	 * Sends to the shared entry with no modifiers.
	 */
	static void key(int id, int code, char c) throws Exception {
		key(entry, id, code, c, 0);
	}

	static void key(Component to, int id, int code, char c, int mods) throws Exception {
		// invokeAndWait returns only after the event thread has handled the event, so successive
		// keys arrive in order and their effects are in place on return.
		SwingUtilities.invokeAndWait(() -> to.dispatchEvent(
				new KeyEvent(to, id, System.currentTimeMillis(), mods, code, c)));
	}

	/** Types the line into the entry and presses Enter. */
	static void type(String line) throws Exception {
		type(entry, line);
	}

	/**
	 * KeyEvent requires VK_UNDEFINED as the key code of a KEY_TYPED event. After the characters,
	 * Enter is pressed and then released, with the newline character on both events.
	 */
	static void type(Component to, String line) throws Exception {
		for (char c : line.toCharArray())
			key(to, KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, c, 0);
		key(to, KeyEvent.KEY_PRESSED, KeyEvent.VK_ENTER, '\n', 0);
		key(to, KeyEvent.KEY_RELEASED, KeyEvent.VK_ENTER, '\n', 0);
	}

	static void await(BooleanSupplier done) throws Exception {
		// Polls up to 300 times at 100 ms, about 30 seconds. On timeout the assertion message is
		// the Terminal text, so the failure shows what was printed.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(done.getAsBoolean(), console.theText.getText());
	}

	static int count(String text, String part) {
		// Pattern.quote keeps regex characters in part literal, and limit -1 keeps trailing empty
		// pieces, so pieces minus one counts occurrences: "aXbX" split on "X" gives a, b and an
		// empty piece, so the count is 2.
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	void typedLineShowsItsOutputInTerminal() throws Exception {
		// The file has three lines, so wc must report 3. The second line checks that an unknown
		// command prints a not-found message in the same Terminal.
		Path f = Files.writeString(dir.resolve("three.txt"), "a b\nc\nd\n");
		type("wc " + f);
		await(() -> console.theText.getText().contains("wc: lines - 3"));
		type("nosuchcmd");
		await(() -> console.theText.getText().contains("nosuchcmd not found"));
	}

	@Test
	void historyListsRecallsAndRerunsLines() throws Exception {
		type("encodings");
		await(() -> console.theText.getText().contains("UTF-8"));
		String wc = "wc " + Files.writeString(dir.resolve("one.txt"), "one\n");
		type(wc);
		await(() -> console.theText.getText().contains("wc: lines - 1"));
		// Both lines must appear in the HTML history pane once they have run.
		String hist = console.htmlhist.getText();
		assertTrue(hist.contains("encodings") && hist.contains(wc), hist);

		// Up pressed and released in the entry must recall the most recent line, the wc one;
		// eraseInput then clears the entry for the steps that follow.
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED);
		key(KeyEvent.KEY_RELEASED, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED);
		assertEquals(wc, console.entry.getText());
		SwingUtilities.invokeAndWait(console::eraseInput);

		// a click on the History entry of "encodings" runs it again
		int before = count(console.theText.getText(), "UTF-16BE");
		SwingUtilities.invokeAndWait(() -> console.tabs.setSelectedIndex(3));
		CmdJHistory h = console.htmlhist;
		Rectangle[] at = new Rectangle[1];
		SwingUtilities.invokeAndWait(() -> {
			ElementIterator it = new ElementIterator(h.getDocument());
			// The walk looks for the LI element whose trimmed text is exactly encodings and takes
			// the view rectangle two characters into it, inside the item text; if several items
			// match, the last one found is used.
			for (Element e = it.first(); e != null; e = it.next()) {
				try {
					if (e.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.LI
							&& h.getDocument().getText(e.getStartOffset(), e.getEndOffset() - e.getStartOffset()).trim().equals("encodings"))
						at[0] = h.modelToView(e.getStartOffset() + 2);
				} catch (Exception ex) {
					throw new IllegalStateException(ex);
				}
			}
			// Only a MOUSE_RELEASED is sent, at the vertical middle of that character, and the
			// test relies on that release alone starting the rerun.
			h.dispatchEvent(new MouseEvent(h, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
					at[0].x, at[0].y + at[0].height / 2, 1, false));
		});
		await(() -> count(console.theText.getText(), "UTF-16BE") > before);
	}

	/** Chooses a menu item of the console as a user does; what it opens is not waited for. */
	static void choose(CmdJConsole c, String menu, String item) throws Exception {
		// The first empty invokeAndWait lets events already queued finish. The click is queued
		// with invokeLater, so a modal dialog it opens does not hold this thread. The second empty
		// invokeAndWait returns once the queue has moved past the click.
		SwingUtilities.invokeAndWait(() -> {});
		SwingUtilities.invokeLater(() -> {
			for (Component m : c.getJMenuBar().getComponents())
				if (((JMenu) m).getText().equals(menu))
					for (Component i : ((JMenu) m).getMenuComponents())
						if (i instanceof JMenuItem && ((JMenuItem) i).getText().equals(item))
							((JMenuItem) i).doClick(0);
		});
		SwingUtilities.invokeAndWait(() -> {});
	}

	static <T extends Window> T window(Class<T> type) throws Exception {
		// Up to 100 passes, 100 ms apart, give a window about 10 seconds to show; the first shown
		// window of the type is returned.
		for (int i = 0; i < 100; i++, Thread.sleep(100))
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing())
					return type.cast(w);
		throw new AssertionError(type + " not shown");
	}

	/** The component of the type in c, with the text when one is given. */
	static <T> T part(Container c, Class<T> type, String text) {
		// The search is depth first, testing each child before that child's own children. Swing
		// buttons match on getText, AWT Buttons on getLabel and other components on toString. A
		// null text matches the first component of the type, and null is returned when nothing
		// matches.
		for (Component p : c.getComponents()) {
			if (type.isInstance(p) && (text == null || text.equals(p instanceof AbstractButton ? ((AbstractButton) p).getText()
					: p instanceof java.awt.Button ? ((java.awt.Button) p).getLabel() : p.toString())))
				return type.cast(p);
			T in = p instanceof Container ? part((Container) p, type, text) : null;
			if (in != null)
				return in;
		}
		return null;
	}

	static void press(Component b) throws Exception {
		// Queued with invokeLater so that this thread is not held when the press opens or closes a
		// modal dialog. java.awt.Button has no doClick, so it gets an ACTION_PERFORMED event
		// carrying its label as the command.
		SwingUtilities.invokeLater(() -> {
			if (b instanceof AbstractButton)
				((AbstractButton) b).doClick(0);
			else
				b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, ((java.awt.Button) b).getLabel()));
		});
	}

	static JTextComponent terminal() {
		// Here theText is a JScrollPane; the text component that holds the selection and
		// highlights is its viewport's view.
		return (JTextComponent) ((JScrollPane) console.theText).getViewport().getView();
	}

	static void find(String word, boolean forward) throws Exception {
		// The final empty invokeAndWait after the dialog closes lets the selection and highlights
		// settle before the caller checks them.
		choose(console, "Edit", "Find...");
		FindDlog d = window(FindDlog.class);
		SwingUtilities.invokeAndWait(() -> {
			part(d, JTextField.class, null).setText(word);
			part(d, JRadioButton.class, forward ? "Forward" : "Backward").setSelected(true);
		});
		press(part(d, JButton.class, "Find"));
		await(() -> !d.isShowing());
		SwingUtilities.invokeAndWait(() -> {});
	}

	@Test
	void findSelectsAndHighlightsEitherWayAndAgain() throws Exception {
		SwingUtilities.invokeAndWait(() -> console.setText("one apple, two Apple\n"));
		JTextComponent t = terminal();
		// A word absent from the text must leave no selection. APPLE must then select from offset
		// 4, the lowercase "apple", so the match ignores case, and it must add a highlight drawn
		// with the console's painter.
		find("plum", true);
		assertEquals(null, t.getSelectedText());
		find("APPLE", true);
		assertEquals(4, t.getSelectionStart());
		assertTrue(Arrays.stream(t.getHighlighter().getHighlights()).anyMatch(h -> h.getPainter() == console.painter));
		// Ctrl-G sent to the entry finds the next match, the capitalised Apple at offset 15 in
		// "one apple, two Apple".
		key(entry, KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, (char) 7, InputEvent.CTRL_DOWN_MASK); // Ctrl-G
		assertEquals("Apple", t.getSelectedText());
		// Searching backward from the second match finds the first again, at 4.
		find("apple", false);
		assertEquals(4, t.getSelectionStart());
		choose(console, "Edit", "Select All");
		assertEquals(t.getText(), t.getSelectedText());
	}

	@Test
	void caretMovesWithoutSelecting() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			console.setText("one two three\n");
			// Setting the caret position alone must leave no selection.
			console.theText.setCaretPosition(4);
		});
		assertEquals(null, terminal().getSelectedText());
		assertEquals(4, terminal().getCaretPosition());
	}

	@Test
	void saveTextGoesIntoAFolderAndBackAndWritesTerminal() throws Exception {
		// sub holds one file, so the save dialog can open a folder, find a file in it and then go
		// back up.
		Files.writeString(Files.createDirectories(dir.resolve("sub")).resolve("a.txt"), "");
		String launched = System.getProperty("user.dir");
		// user.dir points at the temp folder, where the dialog is expected to open, as the title
		// checked after going up shows; finally restores the launch value.
		System.setProperty("user.dir", dir.toString());
		try {
			choose(console, "File", "Save Text...");
			SFDlog d = window(SFDlog.class);
			Component list = d.getScrollList().getComponent(0);
			open(list, "sub");
			// Opening sub makes it the dialog's title, with a.txt as its first item.
			await(() -> d.getTitle().equals("sub") && d.getScrollList().getItem(0).equals("a.txt"));
			// Opening a file as a folder raises an Alert saying it is not a directory; its OK
			// label is padded with spaces and must be matched exactly.
			open(list, "a.txt");
			Alert a = window(Alert.class);
			assertTrue(part(a, MultiLineLabel.class, null).getText().contains("a.txt\nis not a directory"));
			press(part(a, java.awt.Button.class, "    OK    "));
			await(() -> !a.isShowing());
			// The first IconButton found in the dialog is taken as the up-one-folder button.
			press(part(d, IconButton.class, null)); // up one folder
			await(() -> d.getTitle().equals(dir.getFileName().toString()));
			SwingUtilities.invokeAndWait(() -> part(d, TextField.class, null).setText("out.txt"));
			press(part(d, java.awt.Button.class, "Save"));
			// The file must appear and then hold exactly the Terminal's text. read gives an empty
			// string while the file can't be read, so the wait keeps polling.
			await(() -> Files.exists(dir.resolve("out.txt")));
			await(() -> read(dir.resolve("out.txt")).equals(console.theText.getText()));
		} finally {
			System.setProperty("user.dir", launched);
		}
	}

	/** Double-clicks the list's line of that name. */
	static void open(Component list, String name) throws Exception {
		// The list passed in is a child of the ScrollList, which gives item names by index.
		ScrollList l = (ScrollList) list.getParent();
		int i = 0;
		while (!l.getItem(i).equals(name))
			i++;
		// The row's y is its index times the item height plus 2 pixels, inside that row: index 3
		// with height 16 gives 50. A press and then a click with click count 2 are sent at x 5.
		int y = i * ((MultiLineList) list).getItemHeight() + 2;
		SwingUtilities.invokeLater(() -> {
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_CLICKED })
				list.dispatchEvent(new MouseEvent(list, id, System.currentTimeMillis(), 0, 5, y, 2, false));
		});
	}

	static String read(Path p) {
		try {
			return Files.readString(p);
		} catch (java.io.IOException e) {
			// A missing or unreadable file gives an empty string instead of an exception, so read
			// can be used inside await.
			return "";
		}
	}

	@Test
	void fontSizeAndFamilyChangeTerminalAndEntry() throws Exception {
		// Size 18 and then family Serif must both reach the Terminal and the entry.
		choose(console, "Font", "18");
		choose(console, "Font", "Serif");
		for (java.awt.Font f : new java.awt.Font[] { terminal().getFont(), entry.getFont() }) {
			assertEquals("Serif", f.getName());
			assertEquals(18, f.getSize());
		}
		// After these choices, of the first six check items in the menu at index 3, only the item
		// at index 4 may be ticked; each item's text is the failure message.
		JMenu font = (JMenu) console.getJMenuBar().getComponent(3);
		for (int i = 0; i < 6; i++)
			assertEquals(i == 4, ((JCheckBoxMenuItem) font.getMenuComponent(i)).getState(), font.getItem(i).getText());
	}

	@Test
	void newConsoleRunsItsOwnLinesAndWindowsBringsTheOtherForward() throws Exception {
		// File > New opens a second console. The loop waits about 10 seconds for a shown
		// CmdJConsole frame other than the first.
		choose(console, "File", "New");
		CmdJConsole second = null;
		for (int i = 0; i < 100 && second == null; i++, Thread.sleep(100))
			for (java.awt.Frame f : java.awt.Frame.getFrames())
				if (f instanceof CmdJConsole && f != console && f.isShowing())
					second = (CmdJConsole) f;
		// Copied to an effectively final local so the lambdas below can use it.
		CmdJConsole other = second;
		try {
			Path f = Files.writeString(dir.resolve("second.txt"), "x\ny\n");
			Component otherEntry = ((JScrollPane) other.entry).getViewport().getView();
			type(otherEntry, "wc " + f);
			await(() -> other.theText.getText().contains("wc: lines - 2"));
			assertTrue(!console.theText.getText().contains("second.txt"));
			// what a command of the second console reads is typed there, and the first console's lines stay its own
			type(otherEntry, "wc");
			type(otherEntry, "p q r");
			type(otherEntry, "s");
			key(otherEntry, KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, (char) 4, InputEvent.CTRL_DOWN_MASK); // Ctrl-D
			await(() -> other.theText.getText().contains("wc: words - 4\nwc: lines - 2"));
			// The same file run from the first console must show its result in the first console's
			// own Terminal.
			type("wc " + f);
			await(() -> console.theText.getText().contains("wc: lines - 2"));
			// the consoles lie on each other: the Terminal's colour at a point shows which is in front
			SwingUtilities.invokeAndWait(() -> {
				console.tabs.setSelectedIndex(0);
				console.theText.setBackground(Color.red);
				other.theText.setBackground(Color.blue);
			});
			// A 30 by 30 square near the bottom-right of the first Terminal's viewport is sampled
			// on screen. Both consoles cover that spot, so red there means the first console is in
			// front and blue means the second.
			Component v = ((JScrollPane) console.theText).getViewport();
			Point p = v.getLocationOnScreen();
			Rectangle at = new Rectangle(p.x + v.getWidth() - 40, p.y + v.getHeight() - 40, 30, 30);
			Robot r = new Robot();
			choose(console, "Windows", other.getTitle());
			// Choosing the other console's title in the Windows menu must bring that console
			// forward.
			await(() -> mostly(r.createScreenCapture(at), Color.blue));
			choose(other, "Windows", console.getTitle());
			await(() -> mostly(r.createScreenCapture(at), Color.red));
		} finally {
			// The second console is disposed and the first Terminal's background set back to
			// white.
			SwingUtilities.invokeAndWait(() -> {
				other.dispose();
				console.theText.setBackground(Color.white);
			});
		}
	}

	static boolean mostly(java.awt.image.BufferedImage im, Color c) {
		int n = 0;
		for (int x = 0; x < im.getWidth(); x++)
			for (int y = 0; y < im.getHeight(); y++)
				n += im.getRGB(x, y) == c.getRGB() ? 1 : 0;
		// More than half the pixels must match the colour exactly: for 30 by 30, over 450 of 900.
		return n > im.getWidth() * im.getHeight() / 2;
	}

	@Test
	void keysListThreadsDumpThemAndEndInput() throws Exception {
		// Releasing Ctrl-Backspace in the entry lists threads, whose output names the ps command
		// class. Ctrl-\ then dumps the threads, and the dump's JNI global refs line shows it ran.
		key(entry, KeyEvent.KEY_RELEASED, KeyEvent.VK_BACK_SPACE, KeyEvent.CHAR_UNDEFINED, InputEvent.CTRL_DOWN_MASK);
		await(() -> console.theText.getText().contains("org.velreto.cmds.ps"));
		key(entry, KeyEvent.KEY_RELEASED, KeyEvent.VK_BACK_SLASH, (char) 28, InputEvent.CTRL_DOWN_MASK);
		await(() -> console.theText.getText().contains("JNI global refs"));
		// wc with no argument reads the typed line of five words until Ctrl-D. After that the
		// entry runs lines again, as the not-found message for the next line shows.
		type("wc");
		type("v w x y z");
		key(entry, KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, (char) 4, InputEvent.CTRL_DOWN_MASK); // Ctrl-D
		await(() -> console.theText.getText().contains("wc: words - 5"));
		type("nosuchcmd2");
		await(() -> console.theText.getText().contains("nosuchcmd2 not found"));
	}

	@Test
	void quitRunsTheExitListenersAndEnds() throws Exception {
		// exit stays -1 until checkExit records a status, so ran becomes true only if the listener
		// runs before System.exit is reached.
		AtomicInteger exit = new AtomicInteger(-1);
		boolean[] ran = { false };
		Configuration.addExitListener(() -> ran[0] = exit.get() == -1);
		// The security manager allows everything except exit: it records the status and throws, so
		// Quit does not end the JVM running the tests. finally removes it.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(java.security.Permission p) {
			}

			public void checkExit(int status) {
				exit.set(status);
				throw new SecurityException("ended");
			}
		});
		try {
			choose(console, "File", "Quit");
			// Quit must ask to exit with status 0, after the listener has run.
			await(() -> exit.get() == 0);
			assertTrue(ran[0]);
		} finally {
			System.setSecurityManager(null);
		}
	}
}
