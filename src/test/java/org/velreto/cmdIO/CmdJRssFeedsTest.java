/*
 * Serves a feed file from the test resources on a local HTTP server. The rss.feeds property lists
 * that feed beside a URL on a port with nothing listening, and a CmdJRssFeeds pane shows both.
 * Clicking the live feed swaps in a split pane whose right side lists the headlines. Clicking a
 * headline shows its article in the viewer, and Back returns to the feed list. Clicking the dead
 * feed writes a refused connection to System.err and leaves the list in place.
 */
package org.velreto.cmdIO;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.sun.net.httpserver.HttpServer;

/** The RSS Feeds tab against a feed served on this machine. */
@Timeout(60)
class CmdJRssFeedsTest {

	/**
	 * Reads the whole document, which holds the text the pane shows.
	 */
	static String text(JEditorPane p) throws Exception {
		Document d = p.getDocument();
		return d.getText(0, d.getLength());
	}

	/** Presses, releases and clicks the mouse on the first place the pane shows what. */
	static void click(JEditorPane p, String what) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			try {
				// The point one character past the start of the match is used, so the three mouse
				// events land inside the shown text.
				Rectangle r = p.modelToView(text(p).indexOf(what) + 1);
				for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED})
					p.dispatchEvent(new MouseEvent(p, id, System.currentTimeMillis(), 0,
							r.x, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
			} catch (Exception ex) {
				throw new IllegalStateException(ex);
			}
		});
	}

	static void await(BooleanSupplier done) throws Exception {
		// Up to 200 polls of 50 ms, about ten seconds.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(done.getAsBoolean());
	}

	@Test
	void listsFeedHeadlinesArticleAndBack() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		byte[] xml = getClass().getResourceAsStream("/feed.xml").readAllBytes();
		// Each request gets status 200 with the exact body length, then the bytes; close ends the
		// exchange.
		server.createContext("/feed.xml", x -> {
			x.sendResponseHeaders(200, xml.length);
			x.getResponseBody().write(xml);
			x.close();
		});
		server.start();
		int dead;
		// The port is found free and closed straight away, so connecting to it is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			dead = s.getLocalPort();
		}
		String feed = "http://127.0.0.1:" + server.getAddress().getPort() + "/feed.xml";
		System.setProperty("rss.feeds", feed + ",http://127.0.0.1:" + dead + "/feed.xml");
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		// System.err is replaced by a stream with auto-flush on, so the refused-connection message
		// can be read from err.
		System.setErr(new PrintStream(err, true));
		JFrame f = new JFrame();
		try {
			CmdJRssFeeds feeds = new CmdJRssFeeds();
			JScrollPane pane = new JScrollPane(feeds);
			SwingUtilities.invokeAndWait(() -> {
				f.add(pane);
				f.setSize(800, 500);
				f.setVisible(true);
			});
			await(() -> {
				try {
					return text(feeds).contains(feed);
				} catch (Exception ex) {
					return false;
				}
			});
			click(feeds, feed);
			// Clicking a feed replaces the scroll pane's view with a JSplitPane that holds the
			// headline list on its right.
			await(() -> pane.getViewport().getView() instanceof JSplitPane);
			JSplitPane split = (JSplitPane) pane.getViewport().getView();
			CmdJRSSFeed list = (CmdJRSSFeed) split.getRightComponent();
			await(() -> {
				try {
					return text(list).contains("Third headline");
				} catch (Exception ex) {
					return false;
				}
			});
			assertTrue(text(list).contains("First headline") && text(list).contains("Second headline"));
			click(list, "Second headline");
			await(() -> {
				try {
					return text(list.viewer).contains("Text of the second article.");
				} catch (Exception ex) {
					return false;
				}
			});
			click(list, "Back");
			await(() -> pane.getViewport().getView() == feeds);

			// Matching ":" plus the dead port picks only the second URL in the list.
			click(feeds, ":" + dead);
			await(() -> err.toString().contains("Connection refused"));
			// The empty invokeAndWait lets queued events finish before the check that the feed
			// list is still the view.
			SwingUtilities.invokeAndWait(() -> {});
			assertSame(feeds, pane.getViewport().getView());
		} finally {
			f.dispose();
			server.stop(0);
		}
	}
}
