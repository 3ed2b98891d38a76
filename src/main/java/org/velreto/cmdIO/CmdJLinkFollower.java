/*
 * Routes link activations in an HTML pane. Links to five property files open an editable
 * PropertyEditor page, /profile opens an editable ProfileEditor page, /taskpath runs an
 * HTMLTaskList, and any other link loads its URL. An editable pane fires no link events, so a
 * mouse listener resolves clicks itself through follow, which builds the same activation event.
 * Before each activation, save writes back values changed on the property page being left.
 */
package org.velreto.cmdIO;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class CmdJLinkFollower implements HyperlinkListener {
  
  private JEditorPane pane;
  String contents = null;
  String editing = null; // the properties page shown: saved when left
  
  public CmdJLinkFollower(JEditorPane pane,String contents) {
    this.pane = pane;
    this.contents = contents;
    // an editable page fires no link events: a click on a link follows it
    pane.addMouseListener(new MouseAdapter() {
      boolean editable = false; // when pressed: a link it fires opens an editable page
      public void mousePressed(MouseEvent evt) {
        editable = pane.isEditable();
      }
      public void mouseClicked(MouseEvent evt) {
        // On a read-only page the pane's own link handling calls hyperlinkUpdate, so only clicks
        // that began on an editable page are resolved here.
        if (editable)
          follow(evt.getPoint());
      }
    });
  }
  public void hyperlinkUpdate(HyperlinkEvent evt) {
  	pane.setEditable(false);   
  	if(evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
		  try {
				save();
				URL url = evt.getURL();
        String path = url.getFile();
				if (!path.equals("/command.properties") &&
          !path.equals("/load.properties") &&
          !path.equals("/compiler.properties") &&
          !path.equals("/system.properties") &&
          !path.equals("/log4j.properties")) {
  				// /taskpath returns early, so the pane loads no page here.
  				if (url.getFile().equals("/taskpath")) {
            new HTMLTaskList(contents, pane).execute();
        		return;
				  } else if (url.getFile().equals("/profile")) {
				    url = ProfileEditor.getPage(path,contents);
				    System.out.println(new StringBuilder("CmdJLinkFollower: profile url ").append(url));
						pane.setEditable(true);
				  }
        } else { 
  				// editing is set only for the five property pages, so save acts only after leaving
  				// one of them.
  				url = PropertyEditor.getPage(path,contents);
						pane.setEditable(true);
						editing = path;
        }
        if(url != null)
  				pane.setPage(url);
		  } catch(Exception e) { 
        e.printStackTrace();
      }
  	}
	}   
	void follow(Point p) {
	  HTMLDocument doc = (HTMLDocument)pane.getDocument();
	  Element e = doc.getCharacterElement(pane.viewToModel2D(p));
	  // Anchor attributes sit under the A tag key of the character element; clicks on text without
	  // an href do nothing.
	  AttributeSet a = (AttributeSet)e.getAttributes().getAttribute(HTML.Tag.A);
	  if (a == null || a.getAttribute(HTML.Attribute.HREF) == null)
	    return;
	  String href = a.getAttribute(HTML.Attribute.HREF).toString();
	  try {
	    hyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, new URL(doc.getBase(), href), href, e));
	  } catch(MalformedURLException mue) {
	    mue.printStackTrace();
	  }
	}
	/** puts the values edited in the properties page shown into its file;
	 * command.properties' into the program's properties too */
	void save() throws BadLocationException {
	  PropertyEditor editor = editing == null ? null : getEditor(editing);
	  if (editor == null)
	    return;
	  HTMLDocument doc = (HTMLDocument)pane.getDocument();
	  ElementIterator cells = new ElementIterator(doc);
	  String name = null;
	  // Each accepted cell titled Name sets the current property name, and later accepted cells
	  // are its value. For example, a Name cell "x" followed by a cell "5", while x is stored as
	  // "4", calls setProperty("x","5").
	  for (Element e = cells.next(); e != null; e = cells.next()) {
	    if (!editor.accepts(e))
	      continue;
	    String text = doc.getText(e.getStartOffset(), e.getEndOffset() - e.getStartOffset()).trim();
	    if ("Name".equals(e.getAttributes().getAttribute(HTML.Attribute.TITLE)))
	      name = text;
	    else if (name != null && !text.equals(editor.props.getProperty(name, "").trim())) {
	      editor.setProperty(name, text);
	      if (editing.equals("/command.properties"))
	        System.setProperty(name, text);
	    }
	  }
	  editing = null;
	  PropertyEditor.close();
	}
	public PropertyEditor getEditor(String file) {
	// Prefix matching maps a path to its file's full name; paths matching no prefix give null, and
	// save then does nothing.
	if (file.startsWith("/command")) {
	  return PropertyEditor.getInstance("/command.properties",contents);
	} else if (file.startsWith("/compiler")) {
	  return PropertyEditor.getInstance("/compiler.properties",contents);
	} else if (file.startsWith("/load")) {
	  return PropertyEditor.getInstance("/load.properties",contents);
	} else if (file.startsWith("/log4")) {
	  return PropertyEditor.getInstance("/log4j.properties",contents);
	} else if (file.startsWith("/system")) {
	  return PropertyEditor.getInstance("/system.properties",contents);
	} else
	  return null;
	}
  
  public ProfileEditor getProfile() {
  	return ProfileEditor.getInstance("/profile",contents);
  }
}
