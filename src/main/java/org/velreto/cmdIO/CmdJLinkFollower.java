package org.velreto.cmdIO;

import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class CmdJLinkFollower implements HyperlinkListener {
  
  private JEditorPane pane;
  String contents = null;
  
  public CmdJLinkFollower(JEditorPane pane,String contents) {
    this.pane = pane;
    this.contents = contents;
  }
  public void hyperlinkUpdate(HyperlinkEvent evt) {
  	pane.setEditable(false);   
  	if(evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
		  try {
				URL url = evt.getURL();
        String path = url.getFile();
				if (!path.equals("/command.properties") &&
          !path.equals("/load.properties") &&
          !path.equals("/compiler.properties") &&
          !path.equals("/system.properties") &&
          !path.equals("/log4j.properties")) {
  				if (url.getFile().equals("/taskpath")) {
            new HTMLTaskList(contents, pane).execute();
        		return;
				  } else if (url.getFile().equals("/profile")) {
				    url = ProfileEditor.getPage(path,contents);
				    System.out.println(new StringBuilder("CmdJLinkFollower: profile url ").append(url));
						pane.setEditable(true);
				  }
        } else { 
  				url = PropertyEditor.getPage(path,contents);
						pane.setEditable(true);
        }
        if(url != null)
  				pane.setPage(url);
		  } catch(Exception e) { 
        e.printStackTrace();
      }
  	}
	}   
	public PropertyEditor getEditor(String file) {
	if (file.startsWith("/command")) {
	  return PropertyEditor.getInstance("/command.properties",contents);
	} else if (file.startsWith("/compiler")) {
	  return PropertyEditor.getInstance("/compiler.properties",contents);
	} else if (file.startsWith("/load")) {
	  return PropertyEditor.getInstance("/load.properties",contents);
	} else if (file.startsWith("/log4")) {
	  return PropertyEditor.getInstance("/log4j.properties",contents);
	} else
	  return null;
	}
  
  public ProfileEditor getProfile() {
  	return ProfileEditor.getInstance("/profile",contents);
  }
}
