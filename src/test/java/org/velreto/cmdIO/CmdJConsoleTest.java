package org.velreto.cmdIO;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.html.HTML;
import javax.swing.text.StyleConstants;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.velreto.CommandLine;

/** The console as CommandLine opens it, worked through its entry line. */
@Timeout(120)
class CmdJConsoleTest {

	@TempDir
	static Path dir;
	static CmdJConsole console;
	static Component entry;

	@BeforeAll
	static void open() throws Exception {
		CommandLine.main(new String[0]);
		console = (CmdJConsole) CommandLine.getConsole();
		entry = ((JScrollPane) console.entry).getViewport().getView();
	}

	static void key(int id, int code, char c) throws Exception {
		SwingUtilities.invokeAndWait(() -> entry.dispatchEvent(
				new KeyEvent(entry, id, System.currentTimeMillis(), 0, code, c)));
	}

	/** Types the line into the entry and presses Enter. */
	static void type(String line) throws Exception {
		for (char c : line.toCharArray())
			key(KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, c);
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_ENTER, '\n');
		key(KeyEvent.KEY_RELEASED, KeyEvent.VK_ENTER, '\n');
	}

	static void await(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(done.getAsBoolean(), console.theText.getText());
	}

	static int count(String text, String part) {
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	void typedLineShowsItsOutputInTerminal() throws Exception {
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
		String hist = console.htmlhist.getText();
		assertTrue(hist.contains("encodings") && hist.contains(wc), hist);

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
			for (Element e = it.first(); e != null; e = it.next()) {
				try {
					if (e.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.LI
							&& h.getDocument().getText(e.getStartOffset(), e.getEndOffset() - e.getStartOffset()).trim().equals("encodings"))
						at[0] = h.modelToView(e.getStartOffset() + 2);
				} catch (Exception ex) {
					throw new IllegalStateException(ex);
				}
			}
			h.dispatchEvent(new MouseEvent(h, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
					at[0].x, at[0].y + at[0].height / 2, 1, false));
		});
		await(() -> count(console.theText.getText(), "UTF-16BE") > before);
	}
}
