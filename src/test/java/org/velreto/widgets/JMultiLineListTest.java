/*
 * Tests the scrolling Swing list in a shown frame. Each test builds a JScrollList through shown,
 * changes its contents on the event thread, and checks its items or selection. close disposes the
 * frame after every test.
 */
package org.velreto.widgets;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The Swing list of lines, shown in its JScrollList. */
@Timeout(60)
class JMultiLineListTest {

	/**
	 * Set on the event thread by shown and disposed by close after each test.
	 */
	JFrame frame;

	/**
	 * Builds the list, then adds and shows it inside invokeAndWait, so the list is laid out and
	 * visible before the test goes on. options goes straight to the JScrollList constructor.
	 */
	JScrollList shown(int options) throws Exception {
		JScrollList l = new JScrollList(options);
		SwingUtilities.invokeAndWait(() -> {
			frame = new JFrame();
			frame.add(l);
			frame.pack();
			frame.setVisible(true);
		});
		return l;
	}

	@AfterEach
	void close() throws Exception {
		SwingUtilities.invokeAndWait(frame::dispose);
	}

	@Test
	void bufferedListTakesItsFirstAndNextContents() throws Exception {
		JScrollList l = shown(JScrollList.OFFSCREEN);
		// Contents are set twice, so the second list must replace the first: item 0 is then
		// "three", not "one".
		SwingUtilities.invokeAndWait(() -> l.setList(null, new String[] { "one", "two" }));
		SwingUtilities.invokeAndWait(() -> l.setList(null, new String[] { "three" }));
		assertEquals("three", l.getItem(0));
	}

	@Test
	void shiftClickOverSelectedRowsSelectsEachOnce() throws Exception {
		JScrollList l = shown(JScrollList.NONE);
		l.setMultiple(true);
		AtomicInteger clicks = new AtomicInteger();
		l.addItemListener(e -> clicks.incrementAndGet());
		SwingUtilities.invokeAndWait(() -> l.setList(null, new String[] { "a", "b", "c", "d", "e", "f" }));
		// The viewport's view is the JMultiLineList that takes the mouse events.
		JMultiLineList list = (JMultiLineList) l.getViewport().getView();
		// Each pair is a row and its modifier keys: a plain click on row 2, a shift-click on row
		// 4, then a shift-click back on row 0.
		int[][] rowAndKeys = { { 2, 0 }, { 4, InputEvent.SHIFT_MASK }, { 0, InputEvent.SHIFT_MASK } };
		for (int[] click : rowAndKeys) {
			int before = clicks.get();
			// The click's y is the row times the item height, plus 2, so it falls inside that row.
			// With a 16-pixel item height, row 4 gives y 66.
			SwingUtilities.invokeAndWait(() -> list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_RELEASED,
					System.currentTimeMillis(), click[1] | InputEvent.BUTTON1_MASK, 5,
					click[0] * list.getItemHeight() + 2, 1, false)));
			// Item events can come after the dispatch, so this polls up to 50 times at 100 ms,
			// about 5 seconds, for the count to rise.
			for (int i = 0; i < 50 && clicks.get() == before; i++)
				Thread.sleep(100);
			assertTrue(clicks.get() > before);
		}
		// Rows 0 to 4 are each expected once, so shift-clicking back over rows already selected
		// must not list them twice.
		assertArrayEquals(new String[] { "a", "b", "c", "d", "e" }, l.getSelectedItems());
	}
}
