/*
 * Shows a list of RSS feed keywords as an HTML page in a read-only editor pane and opens a feed
 * when one is clicked. The constructor renders the keywords through the "page" template of a
 * StringTemplate group, writes the result to a temporary file and loads it with setPage. On a
 * mouse release, where maps the pointer to the text under it. The enclosing viewport's view is
 * then replaced by a split pane that shows a CmdJRSSFeed for that keyword. getFeed steps an index
 * through feedsV for keyboard paging and stops at both ends.
 */
package org.velreto.cmdIO;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.html.HTMLDocument;

import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.StringTemplateGroup;
import org.antlr.stringtemplate.language.DefaultTemplateLexer;
import org.velreto.common.Configuration;

import us.ixtaro.quartz.RSS;

/**
 * CmdJRssFeeds -- displays RSS Feeds offered and allows user to peruse them
 * <p>
 */
public class CmdJRssFeeds
    extends JEditorPane implements MouseListener {
  static final long serialVersionUID = 5L;

  File contents = null;
  /**
   * Captured after the page is loaded; where reads element text from it, so it must be set before
   * any mouse event is handled.
   */
  HTMLDocument htmldoc;
  Element list = null;
  int idcnt = 0;
  /**
   * Position in feedsV that getFeed moves up or down; it stays within 0 to size minus 1.
   */
  int feedidx = 0;
  Vector<String> feedsV = new Vector<String>();

  /**
   * CmdJRssFeeds -- displays a list of feeds to pick
   */
  CmdJRssFeeds() {
    // Builds the page from the keywords that RSS.getFeeds returns.
    this(RSS.getFeeds()); // obtain list of feed keywords
    return ;
  }

  /**
   * CmdJRssFeeds -- displays the given list of feeds to pick
   * @param items array of RSS feeds
   */
  CmdJRssFeeds(String[] items) {
    super();
    setEditable(false);
    pageWithItems(items);
    // Read only after pageWithItems, so the cast sees the document that setPage installed for the
    // HTML page.
    htmldoc = (HTMLDocument) getDocument();
    addMouseListener(this);
  }

  /**
   * Display a page of stuff in this jeditorpane
   * @param items array of strings - RSS feed names
   */
  void pageWithItems(String[] items) {
    StringTemplateGroup stgRSS;
    File rss;
    try {
      // The rendered page goes to a temporary file so that setPage can load it through a file URL;
      // the file is removed when the JVM exits.
      rss = File.createTempFile("rss", ".html");
      rss.deleteOnExit();
      stgRSS = null;
    }
    catch (IOException ioex) {
      ioex.printStackTrace();
      return ;
    }

    try {
      BufferedReader rdr = new BufferedReader(new InputStreamReader(Configuration.
          getResourceAsStream("Templates/hp/cmdjrssfeeds.stg")));
      stgRSS = new StringTemplateGroup(rdr, DefaultTemplateLexer.class);
    }
    catch (FileNotFoundException fnf) {
      fnf.printStackTrace();
    }
    StringTemplate pageT = stgRSS.getInstanceOf("page");

    // The "page" template gets a fixed header and the keyword list; the template decides how each
    // keyword is marked up.
    List<String> feeds = Arrays.asList(items);
    String header = "Feed";
    pageT.setAttribute("header", header);
    pageT.setAttribute("list", feeds); // save keywords

    try {
      FileWriter writer = new FileWriter(rss);
      String rssdoc = pageT.toString();
      writer.write(rssdoc, 0, rssdoc.length());
      writer.flush();
      writer.close();
    }
    catch (IOException ioex) {
      ioex.printStackTrace();
    }

    try {
      setPage(new URL("file:///" + rss.getPath()));
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private String where(int x, int y) {
    Position.Bias[] biasRet = new Position.Bias[1];
    // Maps the click point to a document offset. A Backward bias means the point belongs to the
    // preceding character, so the offset moves back one. Offset 0 is left as is so it never
    // becomes -1.
    int offset = getUI().viewToModel(this, new Point(x, y), biasRet);
    if ( (offset > 0) && (biasRet[0] == Position.Bias.Backward)) {
      offset -= 1;
    }
    Element e = htmldoc.getCharacterElement(offset);
    if (e != null) {
      try {
        // Returns the whole text of the leaf element at that offset, so a click anywhere on a
        // keyword yields the full keyword.
        return (htmldoc.getText(e.getStartOffset(),
                                e.getEndOffset() - e.getStartOffset()));
      }
      catch (BadLocationException ble) {
        ble.printStackTrace();
      }
    }
    return (null);
  }

  /**
   * getFeed -- get a feed page viewed with a keyboard
   * @param keydir - KeyEvent.VK_UP or KeyEvent.VK_DOWN
   * @return string - feed name of current feed page
   */
  public String getFeed(int keydir) {
    if (feedsV.size() == 0) {
      return ("");
    }
    // VK_UP moves back and any other key moves forward. For example, with 3 feeds and feedidx 2,
    // moving forward returns element 2 again and the index does not change.
    if (keydir == KeyEvent.VK_UP) {
      if (feedidx == 0) {
        return (feedsV.elementAt(0));
      }
      return (feedsV.elementAt(--feedidx));
    }
    else {
      if (feedidx == feedsV.size() - 1) {
        return (feedsV.elementAt(feedsV.size() - 1));
      }
      return (feedsV.elementAt(++feedidx));
    }
  }

  public void mouseClicked(MouseEvent e) {
    return;
  }

  public void mouseEntered(MouseEvent e) {

  }

  public void mouseExited(MouseEvent e) {
  }

  public void mousePressed(MouseEvent e) {
  }

  public void mouseReleased(MouseEvent e) {
    // Only single clicks open a feed. A click that maps to no element is ignored.
    if (e.getClickCount() == 1) {
      String choice = where(e.getX(), e.getY()); // let's see what it is
      if (choice == null) {
        return;
      }
      final CmdJRssFeeds feeds = this;
      final String f = choice;
      // Building and swapping the feed view is deferred to the event thread, after this listener
      // has returned.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          JEditorPane content = new JEditorPane();
          JScrollPane scroller = new JScrollPane(content);
          // The feed gets the keyword, the empty content pane, the viewport that holds this list,
          // and this list itself.
          CmdJRSSFeed feed = new CmdJRSSFeed(f,
              content,
              (JViewport) getParent(),
              feeds);
          if (feed.htmldoc == null) {
            return; // nothing fetched: the feeds list stays
          }
          // The scrolled content pane goes on the left and the feed component on the right. The
          // split pane then replaces this list as the viewport's view.
          JSplitPane feedview = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                                               scroller,
                                               feed);
          feedview.setOneTouchExpandable(true);
          ( (JViewport) getParent()).setView(feedview);
          // The component tree changed, so layout and painting are refreshed.
          revalidate();
          repaint();
        }
      });
    }
  }

  // KeyListener methods
  public void keyTyped(KeyEvent kevt) {
    // These key handlers do nothing.
    return;
  }

  public void keyPressed(KeyEvent kevt) {
    return;
  }

  public void keyReleased(KeyEvent kevt) {
    return;
  }

}
