/*
 * Starts CommandLine once with the console property set to awt, so getConsole gives the AWT
 * CmdConsole used by the first two tests. Later tests set the property to area or pane and call
 * newConsole, which makes a Swing console with that kind of text view. Menu choices are made by
 * calling the console's actionPerformed on the event thread, with the item label as the command.
 * The tests cover running a typed line, File New, a font size and Select All, grep's styled
 * output, highlighting in each view kind, and switching the Terminal between Display and Text.
 */
package org.velreto.cmdIO;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.StyleConstants;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyledDocument;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.velreto.CommandLine;
import org.velreto.widgets.AWTTextArea;
import org.velreto.widgets.ScrollText;
import org.velreto.widgets.SwingTextArea;

/** The AWT console (-Dconsole=awt), and the Swing console's styled pane and its Display and Text views. */
@Timeout(120)
class ConsoleViewsTest {

	/**
	 * One temp folder shared by every test.
	 */
	@TempDir
	static Path dir;

	@BeforeAll
	static void open() {
		// Set before main so that the console main opens is the AWT one.
		System.setProperty("console", "awt");
		CommandLine.main(new String[0]);
	}

	static void await(BooleanSupplier done) throws Exception {
		// Polls up to 300 times at 100 ms, about 30 seconds.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(done.getAsBoolean());
	}

	static void menu(java.awt.event.ActionListener console, String item) throws Exception {
		// The label goes in as the action command, and the test relies on actionPerformed picking
		// the action from it.
		SwingUtilities.invokeAndWait(() -> console.actionPerformed(new ActionEvent(console, ActionEvent.ACTION_PERFORMED, item)));
	}

	static long awtConsoles() {
		// Counts only CmdConsole frames that are still displayable, so disposed consoles are left
		// out.
		return Arrays.stream(Frame.getFrames()).filter(f -> f instanceof CmdConsole && f.isDisplayable()).count();
	}

	@Test
	void awtConsoleRunsTypedLinesAndItsNewOpensAnother() throws Exception {
		CmdConsole console = (CmdConsole) CommandLine.getConsole();
		Path f = Files.writeString(dir.resolve("three.txt"), "a b\nc\nd\n");
		SwingUtilities.invokeAndWait(() -> {
			// The AWT entry gets the line with its trailing newline, and then a released Enter
			// key, which makes the console run it.
			console.entry.setText("wc " + f + "\n");
			console.entry.dispatchEvent(new KeyEvent(console.entry, KeyEvent.KEY_RELEASED,
					System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
		});
		await(() -> console.theText.getText().contains("wc: lines - 3"));

		long before = awtConsoles();
		menu(console, "New");
		assertEquals(before + 1, awtConsoles());
	}

	@Test
	void awtFontItemAndSelectAllAct() throws Exception {
		CmdConsole console = (CmdConsole) CommandLine.getConsole();
		// The menu at index 3, item 4, is the 18 size. It gets an ItemEvent with SELECTED, and
		// Select All, the first item of menu 1, gets an ActionEvent with its own command.
		CheckboxMenuItem size = (CheckboxMenuItem) console.getMenuBar().getMenu(3).getItem(4); // 18
		MenuItem all = console.getMenuBar().getMenu(1).getItem(0);
		SwingUtilities.invokeAndWait(() -> {
			size.dispatchEvent(new ItemEvent(size, ItemEvent.ITEM_STATE_CHANGED, size, ItemEvent.SELECTED)); // as a click does
			all.dispatchEvent(new ActionEvent(all, ActionEvent.ACTION_PERFORMED, all.getActionCommand()));
		});
		assertEquals(18, console.theText.getFont().getSize());
		assertEquals(console.theText.getText(), ((TextArea) console.theText).getSelectedText());
	}

	/** A Swing console made by File > New, with the text view that console names. */
	static CmdJConsole swingConsole(String view) {
		// The property is set before newConsole, and the console made reads its view kind from it.
		System.setProperty("console", view);
		return (CmdJConsole) CommandLine.getInstance().newConsole("org.velreto.cmdIO.CmdJConsole", "RMI://localhost");
	}

	@Test
	void paneShowsGrepsFileNameAndLineNumberInTheirStyles() throws Exception {
		CmdJConsole console = swingConsole("pane");
		Path f = Files.writeString(dir.resolve("words.txt"), "alpha beta\ngamma delta\nalpha omega\n");
		// Reuses the Swing typing helper, aimed at this console's entry.
		CmdJConsoleTest.type(((JScrollPane) console.entry).getViewport().getView(), "grep alpha " + f);
		await(() -> console.theText.getText().contains(f + ":3:alpha omega"));
		SwingUtilities.invokeAndWait(() -> {});
		StyledDocument doc = ((JTextPane) ((JScrollPane) console.theText).getViewport().getView()).getStyledDocument();
		// In "path:3:alpha omega", at is where the file name starts, which must be orange. The
		// character after the name and its colon starts the line number, which must be blue.
		int at = console.theText.getText().indexOf(f + ":3:");
		assertEquals(Color.orange, StyleConstants.getForeground(doc.getCharacterElement(at).getAttributes()));
		assertEquals(Color.blue, StyleConstants.getForeground(doc.getCharacterElement(at + f.toString().length() + 1).getAttributes()));
	}

	@Test
	void namedViewsHighlightAndGiveTheirKeymap() throws Exception {
		for (String view : new String[] { "area", "pane" }) {
			// Each view kind starts with "one two one". After highlighting "one" and painting at
			// 200 by 40, both occurrences must carry a highlight, making two.
			SwingTextArea t = new SwingTextArea(view, "one two one", 2, 80);
			assertNotNull(t.getKeymap());
			JTextComponent c = (JTextComponent) t.getViewport().getView();
			SwingUtilities.invokeAndWait(() -> {
				t.highlight(new Vector<>(List.of("one")));
				c.setSize(200, 40);
				c.paint(new BufferedImage(200, 40, BufferedImage.TYPE_INT_RGB).getGraphics());
			});
			assertEquals(2, c.getHighlighter().getHighlights().length);
		}
	}

	@Test
	void displayShowsTheTerminalInScrollTextAndTextBringsItBack() throws Exception {
		CmdJConsole console = swingConsole("area");
		// Waits for the ready text the new console prints before taking its text.
		await(() -> console.theText.getText().contains("ready"));
		String text = console.theText.getText();
		// The Terminal's parent is a split pane, and the current text view must stay its left
		// component through each switch.
		JSplitPane terminal = (JSplitPane) ((java.awt.Component) console.theText).getParent();

		// Display swaps in a ScrollText that starts with the earlier text; Text swaps back to an
		// AWTTextArea with that text, and item 1 of menu 5 reads Display again.
		menu(console, "Display");
		assertTrue(console.theText instanceof ScrollText);
		assertEquals(terminal.getLeftComponent(), console.theText);
		assertTrue(console.theText.getText().startsWith(text));

		menu(console, "Text");
		assertTrue(console.theText instanceof AWTTextArea);
		assertEquals(terminal.getLeftComponent(), console.theText);
		assertTrue(console.theText.getText().startsWith(text));
		assertEquals("Display", console.getMenuBarInterface().getMenuInterface(5).getItemInterface(1).getLabel());
	}
}
