/*
 * Shows a multi-line list of file names with each file's system icon drawn to the left of its
 * line. Icons come from the file view of a JFileChooser's UI and are built lazily: while the list
 * is hidden, newList only stores the names, and drawListImage computes the icons on the first
 * visible paint. setGeneric loads two shared images once for all instances, and getResources names
 * the image paths it uses.
 */
package org.velreto.widgets;

import java.awt.Graphics;
import java.awt.Image;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileView;

import org.velreto.logging.Logger;
import org.velreto.logging.LoggerInterface;
import org.velreto.psuedoGestalt.ResourceContainer;

public class WinIconMultiList extends MultiLineList implements ResourceContainer {
  
  /**
   * Shared by all instances; setGeneric loads the document and folder images only while they are
   * still null.
   */
  static Image blankDoc = null;
  static Image blankAppl = null;
  static Image blankDir = null; 
  static Image blankBat = null;
  static Image blankZip = null;
  
  String[] list = null;
  String directory = null;
  Icon[] icons = null;
  JFileChooser chooser = new JFileChooser();
  FileView fileView = chooser.getUI().getFileView(chooser);
  
  final static LoggerInterface logger = Logger.getInstance("root.org.utils");

  File[] roots = File.listRoots();

  public WinIconMultiList() {
  	this(0);
  }

  public WinIconMultiList(int options) {            
    super();
    // The 6-pixel gap between lines also sets the icon spacing in drawListImage.
    setMarginHeight (6);
    // leave room on the left for the icons
    this.margin_width += 21;
  }
  
  public void setGeneric() {
    if (blankDoc == null) {
     WinIconMultiList.blankDoc = 
      Imaging.loadImageResource("/org/velreto/widgets/images/document.gif",this);
    }
    if (blankDir == null) {
     WinIconMultiList.blankDir = 
      Imaging.loadImageResource("/org/velreto/widgets/images/folder.gif",this);
    }
  }
  
  public static String[] getResources() {
  	return new String[] {
  		"/org/velreto/widgets/images/document.gif",
  		"/org/velreto/widgets/images/folder.gif"
  	};
  }
  
  private void newList() {
    if(list == null) icons = new Icon[0];
    else this.newList(directory, list);
  }
  
  protected void newList(String directory, String[] list) {
    // While hidden, names and directory are only stored and icons is reset to null, so the next
    // visible paint rebuilds them.
    if (!isVisible()) {
  	  this.list = list;
  	  this.directory = directory;
  	  icons = null;
  	  return;
    }
    icons = new Icon[list.length];
    for(int i = 0; i < list.length; i++) {
      // For a null or separator directory, an entry that is itself a file system root is resolved
      // alone with a null parent, and any other entry under the separator; the changed directory
      // is also what the superclass receives.
      if((directory == null) || directory.equals(File.separator)) {
      	if (isRoot(list[i])) {
      		directory = null;
      	} else {
          directory = File.separator;
      	}
      }
      File f = new File(directory, list[i]);
      // Only existing files get an icon; a failure from the file view leaves that entry null, so
      // it is drawn without one.
      if(f.exists()) {
        try {
          icons[i] = fileView.getIcon(f);
        } catch(Throwable t) { /*ignore*/ }
      }
    }
    super.newList(directory, list);
  }
  
  private boolean isRoot(String file) {
  	for (int i=0;i<roots.length;++i) {
  		if (roots[i].getPath().equals(file)) return true;
  	}
  	
  	return false;
  }
  
  protected void drawListImage(Graphics g) {
  	
  	if (!isVisible()) return;
  	
    if(icons == null) { this.newList(); }
    // Each icon starts one line height above its text baseline and moves down by line height plus
    // margin, keeping it level with its text line.
    int y = line_ascent;
    super.drawListImage(g);
    for(int i = 0; i < lines.length; i++) {
      if(icons[i] != null) icons[i].paintIcon(this, g, 5, y-line_height);
      y += line_height + margin_height;
    }
    setSize();
  }
  
  public void paint(Graphics g) { drawListImage(g); }
}
