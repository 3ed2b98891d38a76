/*
 * Shows a read-only HTML list of entered console commands, newest at the top, and lets the user
 * recall them. history() renders a page template into a temporary file and loads it. After that,
 * add() stores each command in the commands vector and also inserts it as an LI in the page's
 * first ul. getCommand steps through the vector for up and down keys. A single click on an item is
 * mapped back through where() to its command and handed to the console.
 */
package org.velreto.cmdIO;

import java.awt.Point;
import java.awt.Rectangle;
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
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.StringTemplateGroup;
import org.antlr.stringtemplate.language.DefaultTemplateLexer;
import org.velreto.common.Configuration;
import org.velreto.widgets.ConsoleInterface;
import org.velreto.widgets.SwingTextArea;

public class CmdJHistory extends JEditorPane implements MouseListener,DocumentListener {

  static final long serialVersionUID = 2942857494162567009L;
  String histpath = null;
  ConsoleInterface console;
  /**
   * Commands in entry order; each command's index is also the id of its list item, since add
   * increments idcnt with every addElement and both start at zero.
   */
  Vector<String> commands = new Vector<String>();
  HTMLDocument htmldoc;
  Element list = null;
  int idcnt = 0;
  /**
   * Cursor for getCommand; add sets it to the vector size, one past the last command.
   */
  int cmdidx = 0;
  SwingTextArea textClone;
  
  CmdJHistory(ConsoleInterface console,SwingTextArea textClone) { 
    this.console = console;
  	this.textClone = textClone;
    setEditable(false);
  	history();
    // Read only after history() has loaded the HTML page, so the cast to HTMLDocument holds.
    htmldoc = (HTMLDocument)getDocument();
    addMouseListener(this);
  }
  private void history() {
		File hist = null;
    StringTemplateGroup stgHistory = null;
    try {
    	hist = File.createTempFile("hist",".html");
    	hist.deleteOnExit();
      stgHistory = null;
    }catch(IOException ioex) {
      ioex.printStackTrace();
      return;
    }
  
    try {
      BufferedReader rdr = new BufferedReader(
        new InputStreamReader(Configuration.getResourceAsStream("Templates/hp/cmdjhistory.stg")));
      stgHistory = new StringTemplateGroup(rdr,DefaultTemplateLexer.class);
    }catch(FileNotFoundException fnf) {
      fnf.printStackTrace();
    }
    // The page template's markup must contain a ul for add to insert into.
    StringTemplate pageT = stgHistory.getInstanceOf("page");
  
    try {
      FileWriter writer = new FileWriter(hist);
      String histdoc = pageT.toString();
      writer.write(histdoc,0,histdoc.length());
      writer.flush();
      writer.close();
    }catch(IOException ioex) {
      ioex.printStackTrace();
    }
  
		try {
			setPage(new URL(new StringBuffer("file:///").append(hist.getPath()).toString()));
		} catch(Exception e) { 
      e.printStackTrace();
    }
  }
  int where(int x,int y) {
    Position.Bias[] bias = new Position.Bias[1];
    // With backward bias the offset belongs to the preceding character, so it is stepped back one.
    int offset = getUI().viewToModel(this,new Point(x,y),bias);
    // What happens if it's a position between two links?
    if(offset > 0 && bias[0] == Position.Bias.Backward) 
  	  offset--;
  
		Element e;
		// Walks up from the character element to its nearest LI ancestor, or null if there is
		// none.
		for(e = htmldoc.getCharacterElement(offset); e != null &&
			(e.getAttributes().getAttribute(StyleConstants.NameAttribute) 
        != HTML.Tag.LI); e = e.getParentElement());
  
    if(e != null) {
			try {
			  Rectangle bounds = getUI().modelToView(this,e.getStartOffset(),
			  Position.Bias.Forward);
			  bounds = bounds.union(getUI().modelToView(this,e.getEndOffset(),
				Position.Bias.Backward));
			  // Clicks outside the box spanned by the item's first and last positions count as
			  // misses.
			  if(!bounds.contains(x,y)) 
				  return -1;
  
        Object cmdloc = e.getAttributes().getAttribute(HTML.Attribute.ID);
        if(cmdloc == null) 
          return -1;
  
        try {
          // The id written by add is the item's index in commands.
          return Integer.parseInt((String)cmdloc);
        }catch(NumberFormatException nfe) {
					nfe.printStackTrace();
          return -1;
        }
		  }catch(BadLocationException ble) {
				ble.printStackTrace();
        return -1;
			}
    }
    return -1;
  }
  /**
   * Depth-first search returning the first element named ul, or null.
   */
  private Element getULElement(Element e) {
    if(e.getName().equals("ul")) 
      return e;
    int count = e.getElementCount();
    for(int i = 0;i < count;i++) {
      Element current = getULElement(e.getElement(i));
      if(current != null) 
        return current;
    }
    return null;
  }
  /**
   * With three commands, just after add cmdidx is 3: up returns index 2, up again 1, then down 2.
   * Down at index 2 keeps returning the last command, and up at 0 keeps returning the first.
   */
  public String getCommand(int keydir) {
    if(commands.size() == 0)  
      return "";
    if(keydir == KeyEvent.VK_UP) {
      if(cmdidx == 0) 
	      return commands.elementAt(0);  
      return commands.elementAt(--cmdidx);
    }
    if(cmdidx >= (commands.size() - 1)) 
    	return commands.elementAt(commands.size()-1);
    return commands.elementAt(++cmdidx);
  }
  void add(String command) {
    if(list == null) 
      list = getULElement(htmldoc.getDefaultRootElement());
    // Only one trailing newline is removed.
    if(command.endsWith("\n")) 
      command = command.substring(0,command.length() - 1);
    commands.addElement(command);
    cmdidx=commands.size();
    // Escape markup so the command is shown as plain text
    String shown = command.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;");
    StringBuffer newcmd = new StringBuffer("<LI id=").append(idcnt++)
                                         .append(">").append(shown)
                                         .append("</LI>\n");
    try {
      // Inserting at the start of the ul puts the newest command at the top.
      htmldoc.insertAfterStart(list,newcmd.toString());
    } catch (IOException ioex) {
      ioex.printStackTrace();
    } catch (BadLocationException ble) {
      ble.printStackTrace();
    }
  }
  public void mouseClicked(MouseEvent evt) {

  }
  public void mouseEntered(MouseEvent evt) {

  }
  public void mouseExited(MouseEvent evt) {

  }
  public void mousePressed(MouseEvent evt) {

  }
  public void mouseReleased(MouseEvent evt) {
    // Only single clicks recall a command; -1 from where means no item was hit.
    if(evt.getClickCount() == 1) {
      int eid = where(evt.getX(),evt.getY());
      if(eid != -1) 
        console.setCommand(commands.elementAt(eid));
    }
  }
	/**
	 * Each change replaces the clone's whole text with the document's full text.
	 */
	public void changedUpdate(DocumentEvent e) {
		Document d = e.getDocument();
    try
    {
 			textClone.setText(d.getText(0,d.getLength()));
    }
    catch(BadLocationException blex)
    {
			blex.printStackTrace();
    }
		
	}
	public void insertUpdate(DocumentEvent e) {
		Document d = e.getDocument();
    try
    {
 			textClone.setText(d.getText(0,d.getLength()));
    }
    catch(BadLocationException blex)
    {
			blex.printStackTrace();
    }
	}
	public void removeUpdate(DocumentEvent e) {
		Document d = e.getDocument();
    try
    {
 			textClone.setText(d.getText(0,d.getLength()));
    }
    catch(BadLocationException blex)
    {
			blex.printStackTrace();
    }
	}
}
