/*
 * Builds a Swing pane that downloads one RSS feed with Apache HttpClient, parses it with ROME, and
 * renders the entry titles through a StringTemplate "page" template into a temporary HTML file,
 * which the pane then loads. getTitles fills the shared entries map from headline to feed entry,
 * and mouseReleased reads that map after where() has resolved the clicked text. On the event
 * thread, a click either joins the entry's content values or fetches the linked page and keeps its
 * paragraphs via Textify. browseArticle writes the result into another temp file shown in the
 * separate viewer pane, while activating the page's hyperlink swaps the parent viewport back to
 * the feeds list.
 */
package org.velreto.cmdIO;

import com.rometools.rome.feed.synd.SyndContent;
import com.rometools.rome.feed.synd.SyndEntry;
import com.rometools.rome.feed.synd.SyndFeed;
import com.rometools.rome.io.FeedException;
import com.rometools.rome.io.SyndFeedInput;
import com.rometools.rome.io.XmlReader;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JEditorPane;
import javax.swing.JSplitPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.StringTemplateGroup;
import org.antlr.stringtemplate.language.DefaultTemplateLexer;
import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.core5.http.ClassicHttpRequest;
import org.velreto.common.Configuration;

/**
 * CmdJRSSFeed -- display one RSS Feed
 * <p>
 */
public class CmdJRSSFeed
    extends JEditorPane implements MouseListener {
  static final long serialVersionUID = 10L;

  /**
   * Receives the article pages written by browseArticle; this pane itself only ever shows the
   * title list.
   */
  final JEditorPane viewer;
  HTMLDocument htmldoc;
  final JViewport viewport;
  /**
   * Keyed by the cleaned headline exactly as it appears in the list, so the text under a click can
   * be looked up directly; two entries with the same headline leave only the later one reachable.
   */
  HashMap<String, SyndEntry> entries = new HashMap<>();
  /**
   * Static, so the prefixes rss_0, rss_1, and so on keep counting across every feed pane.
   */
  static int ctr; // numbers the article temp files

  /**
   * CmdJRSSFeed -- display an RSS Feed.  The feed item titles are shown; clicking
   * on a title shows the article in the viewer.  The hyperlink in the page
   * switches the view back to the feeds list.
   *
   * @param feed_url address of the RSS Feed
   * @param viewer the display area for the articles of the RSS Feed
   * @param viewport of the parent CmdJRssFeeds object - where the RSS Feed has to be put as an object
   * @param feeds allows us to jump back to the feeds list
   */
  public CmdJRSSFeed(String feed_url, JEditorPane viewer, JViewport viewport, CmdJRssFeeds feeds) {
    super();
    this.viewport = viewport;
    this.viewer = viewer;
    this.viewer.setBackground(Color.white);
    setEditable(false);
    viewer.setEditable(false);
    // The back link's target is never loaded; activating any link in this pane only puts the feeds
    // component back into the viewport.
    addHyperlinkListener(new HyperlinkListener() {
      public void hyperlinkUpdate(HyperlinkEvent e) {
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
          try {
            viewport.setView(feeds);
          }
          catch (Exception ex) {
          }
        }
      }
    });

    StringTemplateGroup stgRSS;
    File rss;
    try {
      // If the temp file cannot be created the constructor returns early, so no page is loaded,
      // htmldoc stays null and no mouse listener is attached.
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
    // Besides returning the headlines in feed order, getTitles fills entries; a null result means
    // an unexpected failure while fetching, and the pane is left without a page.
    List<String> titles = getTitles(feed_url);
    if (titles == null) {
      return;
    }
    pageT.setAttribute("back", "file:///no_such"); // we can jump back to beginning CmdJRssFeeds
    pageT.setAttribute("header", feed_url);
    pageT.setAttribute("list", titles);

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
      // htmldoc is read only after setPage because setPage installs a new document for the loaded
      // file, and where() queries that document.
      setPage(new URL("file:///" + rss.getPath()));
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    htmldoc = (HTMLDocument) getDocument();
    // Attached last so that clicks are only handled once htmldoc has been assigned.
    addMouseListener(this);
  }

  /**
   * The URL is percent-decoded and spaces become '+', so "a%20b" turns into "a+b"; a FeedException
   * yields an empty list, while any other error inside the request yields null.
   */
  private List<String> getTitles(String url) {
    List<String> titles = new ArrayList<String>();

    try {
      try (CloseableHttpClient hclient = HttpClientBuilder.create().build()) {
        url= URLDecoder.decode(url,"UTF-8");
        url= url.replace(' ','+');
        ClassicHttpRequest request = new HttpGet(url);
        try {
          try (CloseableHttpResponse  response = hclient.execute(request)) {
            try (InputStream content = response.getEntity().getContent()) {
              SyndFeedInput input = new SyndFeedInput();
               SyndFeed feed = input.build(new XmlReader(content));
                for (SyndEntry e : feed.getEntries()) {
                  String headline = e.getTitle();
                  // The three alternatives cover the named entity, the numeric entity and the URL
                  // escape for an apostrophe, so "It&#39;s" becomes "It's" both in the list and as
                  // the map key.
                  Pattern p = Pattern.compile("(&apos;)|(&#39;)|(%27)");
                  Matcher m = p.matcher(headline);
                  headline = m.replaceAll("'");
                  titles.add(headline);
                  entries.put(headline, e);
                }
            }
          }
        }
        catch (FeedException fex) {
          fex.printStackTrace();
        }
        catch (UnsupportedEncodingException uex) {}
        catch (Throwable ex) {
          ex.printStackTrace();
          titles = null;
        }

      }
    }
       catch (IOException ioex) {
      ioex.printStackTrace();
    }

    return (titles);
  }

  /**
   * Maps a pixel to a model offset and returns the whole character element there, which is the
   * full run of text sharing its attributes, so clicking anywhere on a title yields that entire
   * title.
   */
  private String where(int x, int y) {
    Position.Bias[] biasRet = new Position.Bias[1];
    int offset = getUI().viewToModel(this, new Point(x, y), biasRet);
    // A backward bias means the point lies after the character before offset, for example on the
    // right half of a title's last letter, so the offset steps back to stay inside that title.
    if ( (offset > 0) && (biasRet[0] == Position.Bias.Backward)) {
      offset -= 1;
    }
    Element e = htmldoc.getCharacterElement(offset);
    if (e != null) {
      try {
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
   * Each call creates a fresh temp file and fills the "page" template from rss_article.stg with
   * the title and text, which is inserted as markup, before loading it into viewer.
   */
  public void browseArticle(String choice, String text) {
    StringTemplateGroup stgArticle;
    File rss_article;
    try {
      rss_article = File.createTempFile("rss_" + ctr, ".html");
      ctr++;
      rss_article.deleteOnExit();
      stgArticle = null;
    }
    catch (IOException ioex) {
      ioex.printStackTrace();
      return;
    }

    try {
      BufferedReader rdr = new BufferedReader(new InputStreamReader(Configuration.
          getResourceAsStream("Templates/hp/rss_article.stg")));
      stgArticle = new StringTemplateGroup(rdr, DefaultTemplateLexer.class);
    }
    catch (FileNotFoundException fnf) {
      fnf.printStackTrace();
    }
    StringTemplate pageA = stgArticle.getInstanceOf("page");
    pageA.setAttribute("article", choice);
    pageA.setAttribute("text", text);

    try {
      FileWriter writer = new FileWriter(rss_article);
      String rss_out = pageA.toString();
      writer.write(rss_out, 0, rss_out.length());
      writer.flush();
      writer.close();
    }
    catch (IOException ioex) {
      ioex.printStackTrace();
    }

    try {
      viewer.setPage(new URL("file:///" + rss_article.getPath()));
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void mouseClicked(MouseEvent e) {}

  public void mouseEntered(MouseEvent e) {}

  public void mouseExited(MouseEvent e) {}

  public void mousePressed(MouseEvent e) {}

  /**
   * Only single clicks are acted on; the "Back" link text is skipped because the hyperlink
   * listener already handles it, and the lookup is deferred with invokeLater until the current
   * event has finished.
   */
  public void mouseReleased(MouseEvent e) {
    if (e.getClickCount() == 1) {
      final String choice = where(e.getX(), e.getY()); // let's see what it is
      if (choice == null) {
        return;
      }
      if (choice.equals("Back")) {
        return;
      }
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          // Clicked text that is not a headline, such as the header, matches no entry and is
          // ignored.
          SyndEntry e = entries.get(choice);
          if (e == null) {
            return;
          }
          List<SyndContent> contents = e.getContents();
          StringBuilder sb = new StringBuilder();
          // Non-null content values are joined, each preceded by a space; the parent split pane's
          // divider is then moved to the middle so both the list and the article are visible.
          if (contents.size() > 0) {
            for (SyndContent content: contents) {
              String s = content.getValue();
              if (s != null) {
                sb.append(' ').append(s);
              }
            }
            browseArticle(choice, sb.toString());
            ( (JSplitPane) getParent()).setDividerLocation(.5);
            revalidate();
            repaint();
          }
          else {
            // no content in the feed entry; fetch the linked page and keep its paragraphs
            try {
              BufferedReader rdr = null;
              try {
                try (CloseableHttpClient hclient = HttpClientBuilder.create().build()) {
                  // The link gets the same decoding and space-to-plus rewrite as the feed URL in
                  // getTitles.
                  String url= URLDecoder.decode(e.getLink(),"UTF-8");
                  url= url.replace(' ','+');
                  ClassicHttpRequest request = new HttpGet(url);
                  Textify textpage = new Textify();
                    try (CloseableHttpResponse  response = hclient.execute(request)) {
                      try (InputStream content = response.getEntity().getContent()) {
                         Reader r = new InputStreamReader(content);
                         rdr = new BufferedReader(r);
                         ParserDelegator parser = new ParserDelegator();
                         // The third argument tells the parser to ignore charset declarations in
                         // the page; Textify collects the paragraphs, and in this branch the
                         // divider is not moved.
                         parser.parse(rdr, textpage, true);
                         String page_text = textpage.toString();
                         browseArticle(choice, page_text);
                         return;
                      }
                    }
                  }
                }
                catch (IOException ioex) {
                }
                finally {
                  // The reader wraps the response stream, and it is closed here even when the
                  // parse or request fails.
                  if (rdr != null) {
                    rdr.close();
                  }
                }
            }
            catch (Exception ex) {
              ex.printStackTrace();
            }
          }
        }
      });
    }
  }

  /**
   * Keeps only text inside P elements and re-emits nested tag names without their attributes, so
   * "<p>Hi <b>there</b></p><div>x</div>" yields "<P>Hi <b>there</b></P>". Tags such as br reach
   * handleSimpleTag, which is not overridden, so they are dropped.
   */
  public class Textify
      extends HTMLEditorKit.ParserCallback {
    boolean lastStartTagP = false;
    boolean inP = false;
    StringBuilder page_text = new StringBuilder();

    public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
      if (t.equals(HTML.Tag.P)) {
        page_text.append("<P>");
        lastStartTagP = true;
        inP = true;
      }
      else {
        lastStartTagP = false;
        if (inP) {
          page_text.append("<").append(t.toString()).append(">");
        }
      }
    }

    public void handleText(char[] text, int pos) {
      if (inP) {
        page_text.append(text);
      }
    }

    /**
     * Closing a P stops collection until the next P opens, so text between paragraphs is
     * discarded.
     */
    public void handleEndTag(HTML.Tag t, int position) {
      if (t.equals(HTML.Tag.P)) {
        inP = false;
        lastStartTagP = false;
        page_text.append("</P>");
      }
      else if (inP) {
        page_text.append("</").append(t.toString()).append(">");
      }
    }

    public String toString() {
      return this.page_text.toString();
    }
  }

}
