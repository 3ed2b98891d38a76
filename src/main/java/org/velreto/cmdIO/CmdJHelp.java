/*
 * Writes a generated HTML help page to a temporary file and shows it read-only in a Swing editor
 * pane, with a link listener that is given the contents path. Before each page load, setPage runs
 * any existing local file through a separate HTML parser. That parser's callback prints the
 * attributes of each script tag to standard output, and the URL is then handed to the normal
 * editor-pane loading.
 */
package org.velreto.cmdIO;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.util.Enumeration;

import javax.swing.JEditorPane;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

public class CmdJHelp extends JEditorPane {

  /**
   * One callback instance is shared by every parse, so its script flag carries over between pages.
   */
  private BrowserParserCallback bpc = new BrowserParserCallback();
  ParserDelegator pd = null;
 
  CmdJHelp(String contents) {
    // The temporary file path gets a file scheme prefix so it can be loaded as a URL.
    String helppath = new StringBuffer("file:///").append(getHelp(contents)).toString();
		setEditable(false);
		addHyperlinkListener(new CmdJLinkFollower(this,contents));
		try {
			setPage(new URL(helppath));
		} catch (Exception e) { 
    	e.printStackTrace();
    }
	}
  
  private String getHelp(String contents) {
    File help = null;
    try {
  	  help = File.createTempFile("help",".html");
    }catch(IOException ioex) {
      ioex.printStackTrace();
      return null;
    }
    // Each help file is deleted when the JVM exits normally, so repeated panes do not leave
    // temporary pages behind.
    help.deleteOnExit();
    StringBuffer helpdoc = new StringBuffer("<HTML>\n");
    helpdoc.append("\t<HEAD>\n\t\t<TITLE>Console log</TITLE>\n\t</HEAD>\n");
    helpdoc.append("\t<BODY>\n");
    // The contents path becomes the first link on the page, using the same file scheme prefix as
    // the page itself.
    helpdoc.append("\t\t<p><a href=\"file:///").append(contents).append("\"><b>Contents</b></a></p>\n"); 
    helpdoc.append("\t\t<H1>Don't Panic</H1>\n");
    helpdoc.append("\t\t<p></p>\n");
    helpdoc.append("\t\t<p>A little Douglas Adams humor, sorry</p>\n");
    helpdoc.append("\t\t<p>I really don't have any content here yet. ");
    helpdoc.append("For useful stuff to help there is my <a href=\"http://www.author.example/~owner\"><b>web page</b></a></p>\n");
    helpdoc.append("Who can you get for help? Please consider my <a href=\"http://www.author.example/~owner/resume.html\"><b>resume</b></a>.");
    helpdoc.append("Seriously, I'm currently out of work now and could use the employment, so if you know anyone hiring in the Twin Cities area, pass it on.\n");
    helpdoc.append("\t</BODY>\n");
		helpdoc.append("	</HTML>");
  
    try {
      FileWriter writer = new FileWriter(help);
      writer.write(helpdoc.toString(),0,helpdoc.length());
      writer.flush();
      writer.close();
    } catch(IOException ioex) {
      ioex.printStackTrace();
      return null;   
    }
    return help.getPath();
  }      
  public void setPage(URL url) throws IOException {
    // URLs whose path is not an existing local file skip the pre-parse and go straight to the
    // superclass load.
    if(new File(url.getFile()).exists()) { 
      Reader reader = new FileReader(url.getFile());
      pd = new ParserDelegator();
      // The third parameter makes the parser ignore the charset
      // declared in the document.
      pd.parse(reader,bpc,true);
    }
    super.setPage(url);
  } 
  public class BrowserParserCallback extends HTMLEditorKit.ParserCallback {
    boolean script = false;
    public void handleStartTag(HTML.Tag tag,MutableAttributeSet attrs,int position) {
      // The flag is cleared on every start tag, so it stays true only until the next tag opens
      // after a script tag.
      script = false;
      if(tag.toString().equals("script")) {
        script = true;
        Enumeration<?> names = attrs.getAttributeNames();
        while(names.hasMoreElements()) {
          Object name = names.nextElement();
          System.out.println(name + " " + attrs.getAttribute(name));
        }
      } else if(tag.toString().equals("applet")) {
        // Applet attributes are walked through but their values are not read.
        Enumeration<?> names = attrs.getAttributeNames();
        while(names.hasMoreElements()) {
          names.nextElement();
        }
      }
    }
    public void handleComment(char[] data,int pos) {
    }
    public void handleEndTag(HTML.Tag t,int position) {
      
    }
    public void handleError(String err,int position) {

    }
  }
}
