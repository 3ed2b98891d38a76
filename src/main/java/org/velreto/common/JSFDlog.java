package org.velreto.common;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.velreto.javanuts.Sorter;
import org.velreto.logging.Logger;
import org.velreto.logging.LoggerInterface;
import org.velreto.psuedoGestalt.GestaltEnv;
import org.velreto.psuedoGestalt.GestaltReflection;
import org.velreto.widgets.ButtonInterface;
import org.velreto.widgets.ChoiceInterface;
import org.velreto.widgets.DialogInterface;
import org.velreto.widgets.IconButton;
import org.velreto.widgets.Imaging;
import org.velreto.widgets.JScrollList;
import org.velreto.widgets.PictureBorder;
import org.velreto.widgets.SwingButton;
import org.velreto.widgets.SwingChoice;

/**
 * <p>A file select dialog.</p>
 * <p>Uses the <code>FilenameFilter</code> interface for filtering.</p>
 *
 * @see     java.io.FilenameFilter
 */
public class JSFDlog extends JDialog implements ActionListener,
                                                ItemListener,
                                                FileUIInterface,
                                                DialogInterface,
                                                FilenameFilter,
                                                Serializable {

  public static boolean userprop  = true;

  private String selFile;
  private String selPath;
  private String[] selFiles;

  private String[] files;
  private String currentDir, currentVol, fileSeparator,
                  zipDir;
  private int zipStart = -1;
  private File zipFile;
  private String currPath, currZipPath;
  private static boolean WinOS = false,
                         MacOSX = false;
  private boolean multi, allFiles, zipDirs,
                  direction, directory, zip;
  private FilenameFilter userFilter;
  private boolean saveopt;

  final static long serialVersionUID = -5666242909654259889L;
  final static LoggerInterface
             logger = Logger.getInstance("root.org.utils.gui");

  private transient JScrollList fileList;
  private transient ChoiceInterface rootDirs;
  transient static Imaging imaging = new Imaging();
  transient ButtonInterface up1, desktop;
  private transient JButton select, save, eject, open, cancel;
  private transient JTextField saveTo;

  transient Image zlib = null;

  /**
   * <p>Create the File Dialog with support for directory or file selection.</p>
   *
   * @param  parent the <em>Dialog</em> or from one cast down to a <em>Frame</em>
   *                upon which the dialog will be displayed / modal.
   * @param  all <code>true</code> Allow all files to be selectable.
   */
  public JSFDlog(Frame parent, boolean all) {
    super(parent, "Select Directory", true);
    if (logger.isInfoEnabled()) {
      logger.info("JSFDlog: " + all);
    }
    saveopt     = false;
    if (all) {
      setTitle("Select File");
    }
    parent.setLocation(0, 0);
    allFiles    = all;
    commonInit(saveopt);
  }

  /**
   * <p>Create the File Dialog with support for directory or file selection,
   *     zip listing / processing is determined by the boolean 'zipCust'</p>
   *
   * @param  parent the <em>Dialog</em> or from one cast down to a <em>Frame</em>
   *                upon which the dialog will be displayed / modal.
   * @param  all <code>true</code> Allow all files to be selectable.
   * @param  zipCust <code>true</code> Allow zip and jar file listings.
   */
  public JSFDlog(Frame parent, boolean all, boolean zipCust) {
    super(parent, "Select Directory", true);
    if (logger.isInfoEnabled()) {
      logger.info("JSFDlog: " + all + " " + zipCust);
    }
    saveopt     = false;
    if (all) {
      setTitle("Select File");
    }
    parent.setLocation(0, 0);
    allFiles    = all;
    commonInit(saveopt);
    if (zipCust) {
      zipDirs = true;
    }
  }

  /**
   * <p>Create the File Dialog with support for directory or file selection,
   *     zip listing / processing is determined by the boolean 'zipCust'.</p>
   *
   * @param  parent the <em>Dialog</em> or from one cast down to a <em>Frame</em>
   *                upon which the dialog will be displayed / modal.
   * @param  all <code>true</code> Allow all files to be selectable.
   * @param  zipCust <code>true</code> Allow zip and jar file listings.
   * @param  URLCust <code>true</code> Allow URL selection.
   */
  public JSFDlog(Frame parent, boolean all, boolean zipCust, boolean URLCust) {
    super(parent, "Select Directory", true);
    if (logger.isInfoEnabled()) {
      logger.info("JSFDlog: " + all + " " + zipCust + " " + URLCust);
    }
    saveopt     = false;
    parent.setLocation(0, 0);
    allFiles    = all;
    commonInit(saveopt);
    // This constructor never changes the title, so the title stays "Select Directory" even when
    // all is true.
    if (zipCust) {
      zipDirs = true;
    }
  }

  /**
   * <p>Create the File Dialog with support for directory or file selection,
   *     zip listing / processing is determined by the boolean 'zipCust'.</p>
   *
   * @param  saveopt <code>true</code> Save To...
   * @param  parent the <em>Dialog</em> or from one cast down to a <em>Frame</em>
   *                upon which the dialog will be displayed / modal.
   * @param  all <code>true</code> Allow all files to be selectable.
   * @param  zipCust <code>true</code> Allow zip and jar file listings.
   * @param  URLCust <code>true</code> Allow URL selection.
   */
  public JSFDlog(boolean saveopt,
                 Frame parent,
                 boolean all,
                 boolean zipCust,
                 boolean URLCust) {
    super(parent, "", true);
    if (logger.isInfoEnabled()) {
      logger.info("JSFDlog: " + saveopt + " " + all + " " +
                                      zipCust + " " + URLCust);
    }
    this.saveopt    = saveopt;
    parent.setLocation(0, 0);
    allFiles        = all;
    commonInit(saveopt);
    if (zipCust) {
      zipDirs = true;
    }
  }

  /**
   * <p>common initialization for Constructors.</p>
   */
  public void commonInit(boolean saveopt) {
    fileSeparator = GestaltEnv.fileSep();
    if (GestaltEnv.isWindows()) {
      WinOS = true;
    } else if (System.getProperty("os.name").equals("Mac OS X")) {
      MacOSX = true;
    }
    currPath         = GestaltEnv.currDir();
    // Path handling throughout assumes that currPath starts with the separator.
    if (!currPath.startsWith(fileSeparator)) {
      currPath = fileSeparator + currPath;
    }
    currentVol       = currentDir = currPath;
    if (currentVol.lastIndexOf(fileSeparator) != -1) {
      currentVol = currentVol.substring(0,
                                        currentVol.indexOf(fileSeparator));
    }
    getContentPane().setLayout(new GridBagLayout());
    commonAWTInit(saveopt);
    pack();
    centerWindow(getSize());
  }

  @Override
  public Insets getInsets() {
    // A fixed margin is used around the whole dialog content.
    return new Insets(15, 20, 15, 20);
  }

  public void commonAWTInit(boolean saveopt) {
    GridBagConstraints dlogC = new GridBagConstraints();
    dlogC.insets    = new Insets(10, 15, 10, 15);
    dlogC.fill      = GridBagConstraints.HORIZONTAL;
    // The choice and list span columns 0 to 4, leaving column 5 for the buttons.
    dlogC.gridwidth = 5;
    dlogC.gridy     = 0;
    dlogC.gridx     = 0;
    dlogC.anchor    = GridBagConstraints.CENTER;
    rootDirs = new SwingChoice();
    getContentPane().add((Component)rootDirs, dlogC);
    dlogC.fill        = GridBagConstraints.BOTH;
    dlogC.anchor      = GridBagConstraints.WEST;
    dlogC.gridy       = 1;
    dlogC.gridheight  = 5;
    if (WinOS) {
      fileList  = new JScrollList(16);
    } else {
      fileList  = new JScrollList(16);
    }
    fileList.setBackground(Color.white);
    fileList.setBorder(new PictureBorder());
    getContentPane().add(fileList, dlogC);
    fileList.setName("fileList");
    dlogC.gridheight  = 1;
    dlogC.gridy       = 6;
    // A save dialog has a name field in row 6 where other dialogs have the Select button.
    if (saveopt) {
      saveTo = new JTextField();
      saveTo.setBackground(Color.white);
      saveTo.addActionListener(this);
      getContentPane().add(saveTo, dlogC);
    } else {
      dlogC.fill      = GridBagConstraints.NONE;
      dlogC.anchor    = GridBagConstraints.CENTER;
      select = new SwingButton();
      select.addActionListener(this);
      getContentPane().add(select, dlogC);
      // Change back to defaults
      dlogC.fill      = GridBagConstraints.BOTH;
      dlogC.anchor    = GridBagConstraints.WEST;
    }

    dlogC.gridheight  = 1;

    if (MacOSX) {
      try {
        up1 = new IconButton(new File("/"));
        // Get the volume name
        String currpath =  System.getProperty("user.dir");
        if (currpath.startsWith(File.separator)) {
          currpath = currpath.substring(1);
        }
        String volname;
        if (currpath.indexOf(File.separator) ==  -1) {
          volname = currpath;
        } else {
          volname = currpath.substring(0, currpath.indexOf(File.separator));
        }
        up1.setLabel(volname);
        // try to load the desktop
        desktop =
          new IconButton(new File(
                      "/Users/" + System.getProperty("user.name") + "/Desktop")
                        );
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    } else {
      up1     = new IconButton(new File("C:\\"));
      desktop = new IconButton(new File("/C:/WINDOWS/Desktop"));
    }
    eject   = new SwingButton("Eject");
    cancel  = new SwingButton("Cancel");
    open    = new SwingButton("Open");

    // Buttons go in column 5, one row each. Eject takes a row only on Mac OS X, so the later
    // buttons shift down.
    dlogC.gridwidth  = 1;
    dlogC.insets = new Insets(10,0,25,0);
    dlogC.gridx     = 5;
    dlogC.gridy     = 0;
    getContentPane().add((Component)up1, dlogC);
    int ypos        = 1;
    if (MacOSX) {
      dlogC.gridy = ypos++;
      getContentPane().add(eject, dlogC);
    }
    dlogC.gridy     = ypos++;
    getContentPane().add((Component)desktop, dlogC);
    dlogC.gridy     = ypos++;
    getContentPane().add(cancel, dlogC);
    dlogC.gridy     = ypos++;
    getContentPane().add(open, dlogC);
    if (saveopt) {
      save = new SwingButton("Save");
      save.addActionListener(this);
      dlogC.gridy     = ypos++;
      getContentPane().add(save, dlogC);
    }
    rootDirs.addItemListener(this);
    fileList.addActionListener(this);
    fileList.addItemListener(this);
    up1.addActionListener(this);
    eject.addActionListener(this);
    desktop.addActionListener(this);
    cancel.addActionListener(this);
    open.addActionListener(this);
  }

  /** <p>Centers the window on the screen.</p>
      @param size size of the window.
   */
  public void centerWindow(Dimension size) {
    Dimension sSize  = getToolkit().getScreenSize();
    int sHeight = sSize.height;
    int sWidth  = sSize.width;
    int aHeight = size.height;
    int aWidth  = size.width;
    // For a 1920x1080 screen and a 600x400 window, the location is (660, 340).
    setLocation((sWidth -aWidth)/2, (sHeight-aHeight)/2);
  }

  /** <p>Sets whether the selector accepts multiple selections.</p>
      @param multi Whether multi-selection is enabled.
      @see #getMultiple
   */
  @Override
  public void setMultiple(boolean multi) {
    this.multi = multi;
    fileList.setMultiple(multi);
  }

  @Override
  public boolean getMultiple() {
    return fileList.getMultiple();
  }

  public static void setUserdir(boolean set) {
    userprop        = set;
  }

  /**
   * <p>Handles event sources <code>rootDirs</code>,
   * <code>up1</code> and <code>fileList</code>.</p>
   *
   * <p>Invokes newSelected later on the event dispatch thread.</p>
   */
  @Override
  @SuppressWarnings("synthetic-access")
  public void itemStateChanged(ItemEvent e) {
  try {
    // Changing a selection also delivers a DESELECTED event, which needs no handling.
    if (e.getStateChange() == ItemEvent.DESELECTED) {
      return;
    }
    if ((e.getSource() == rootDirs) ||
        (e.getSource() == up1)) {
        // The choice is disabled while listDirectory and listZip empty and refill it, so the item
        // events fired by that rebuilding are ignored here and do not start another listing.
        if (!rootDirs.isEnabled()) {
          return;
        }
        /* Moving back up the path; once the selection reaches the
           zip file level the zip listing is left. */
        final String newSelection = (String)rootDirs.getSelectedItem();
        setBackward();
        int selected = rootDirs.getSelectedIndex();
        // Selecting the zip file entry itself, or any entry above it, leaves the zip listing.
        if (selected >= zipStart) {
          zipStart = -1;
        }
        if (!saveopt) {
          select.setText("Select \"" + newSelection + "\"");
          select.invalidate();
        }
        // newSelected runs after this event returns, so the choice is not emptied and refilled
        // from inside its own listener.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
              newSelected(newSelection);
            }
        });
        return;
      } // source is rootDirs && up1
      /* double-click is associated with action event*/
      int i = fileList.getSelectedIndex();
      // A single click only updates the Select button text; opening happens on the list's action
      // event.
      if (i >= 0) {
        final String newSelection = files[i];
        if (!saveopt) {
          select.setText("Select \"" + newSelection + "\"");
        }
      }
    } catch (Throwable tossed) {
      tossed.printStackTrace();
    }
  }

  /**
   * <p>Handles event sources <code>fileList</code>,
   * <code>open</code>, <code>save</code> <code>cancel</code>
   * <code>select</code>, <code>desktop</code>, <code>up1</code>
   * and <code>eject</code>.</p>
   *
   * <p>Invokes newSelected later on the event dispatch thread.</p>
   */
  @Override
  @SuppressWarnings("synthetic-access")
  public void actionPerformed(ActionEvent e) {
  try {
    if (e.getSource() == eject) {
      try {
        GestaltReflection.invoke(
                              "macnative.jnidirect.files.Volumes", "eject",
                              new Object[] { currentVol } );
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      return;
    } /* end if eject source */

    // Differentiate between File and SubDir
    if (e.getSource() == open) {
      int i = fileList.getSelectedIndex();
      // The list can still hold a selection when there are no files, so both are checked before
      // indexing files.
      if (i < 0 || files.length == 0) {
        return;
      }
      setForward();
      final String newSelection = files[i];
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          newSelected(newSelection);
        }
      });
      return;
    } /* end if open file source */

    if (e.getSource() == desktop) {
      newSelected("Desktop");
      return;
    } /*end if desktop selected*/

    // Selecting entry 1 (the parent) fires itemStateChanged, which does the actual move up.
    if (e.getSource() == up1) {
      // With a single entry there is no parent to move to.
      if (rootDirs.getItemCount() == 1) {
        return;
      }
      ((JComboBox)rootDirs).setSelectedItem(rootDirs.getItem(1));
      return;
    } /* end if up one level clicked */

    if (e.getSource() == select) {
      setForward();
      if (multi == false) {
        selFile = select.getText();
        // Keep only the name between the quotes of the button text
        selFile = selFile.substring(0, selFile.lastIndexOf("\""));
        selFile = selFile.substring(selFile.lastIndexOf("\"") + 1);
        // Only a single selection records whether it is a directory or a zip file by suffix.
        // Multiple selections take the list's selected items unchanged.
        if (new File(currPath, selFile).isDirectory()) {
          directory = true;
        } else {
          directory = false;
          _aZip: {
            if ((selFile.endsWith(".zip"))) {
              zip = true;
            } else if ((selFile.endsWith(".jar"))) {
              zip = true;
            } else if ((selFile.endsWith(".jxe"))) {
              zip = true;
            } else if ((selFile.endsWith(".jax"))) {
              zip = true;
            }
          } // end block
        }
      } else {
        selFiles = fileList.getSelectedItems();
      }

      termDLOG();
      return;
    } /* end if select fileName was pressed */

    if (e.getSource() == cancel ) {
      selFile   = null;
      termDLOG();
      return;
    } /* end if cancel was pressed */

    if (e.getSource() == save ) {
      selFile   = saveTo.getText();
      termDLOG();
      return;
    } /* end if save was pressed */

    /* At this point, it is one of the filenames selected from the
       fileList JScroll */
    if (e.getSource() == fileList) {
      int i = fileList.getSelectedIndex();
      if (i < 0 || files.length == 0) {
        return;
      }
      final String newSelection = files[i];
      if (!inAZip()) {
        if (!currPath.startsWith(fileSeparator)) {
          // Paranoia
          currPath = fileSeparator+currPath;
        }
        File tmpF = new File(currPath, newSelection);
        tmpF = new File(tmpF.getAbsolutePath());
        // Only directories, volumes and (when enabled) zip files can be opened
        if (!tmpF.isDirectory() && !isVolume(tmpF)) {
          if (!(zipDirs && isZipSelect(tmpF.getAbsolutePath()))) {
            if (logger.isDebugEnabled()) {
              logger.debug("not directory absolute path is " +
                            tmpF.getAbsolutePath());
            }
            notDirectory(newSelection);
            return;
          }
        }
      } else {
        // We are currently in a ZipFile; its entry names always use '/'
        String tmpZipPath = currZipPath.substring(1).replace(fileSeparator, "/") + newSelection;
        ZipEntry ze;
        try (ZipFile theZip = new ZipFile(zipFile)) {
          ze = theZip.getEntry(tmpZipPath);
        }
        // A folder may have no entry of its own, only entries below it
        if (ze != null && !ze.isDirectory()) {
          notDirectory(newSelection);
          return;
        }
      }
      setForward();
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          newSelected(newSelection);
        }
      });
      return;
    } /* end if select one of our files */
    } catch(Throwable tossed) {
      tossed.printStackTrace();
    }
  }

  private boolean isVolume(File f) {
    // A path with no separator after the leading one is a volume
    if (f.getAbsolutePath().substring(1).lastIndexOf(fileSeparator) < 0) {
      return true;
    }
    return false;
  }
  
  private void setForward() {
    direction = true;
  }

  private void setBackward() {
    direction = false;
  }

  private boolean isForward() {
    return direction;
  }

  private boolean isBackward() {
    return !direction;
  }

  /** <p>Handles the event if an item in
      the list is selected.</p>
      @param newSelection String selected in the list
   */
  public void newSelected(String newSelection) {
    String cPath = currPath;
    // This is a reference comparison, so it only matches a string that is the same object as the
    // "Desktop" literal. The desktop button passes that literal directly.
    if (newSelection == "Desktop") {
      // Special case: desktop
      currPath = "";
      newSelection = fileSeparator;
    } else {
      // Expecting a directory
      _rootDirs:
      {
        if (isZipSelect(newSelection)) {
          // Reset zip relative directory
          currZipPath = fileSeparator;
          // Set new current Zip
          zipDir = newSelection;
          listZip(newSelection);
          return;
        }
        _zip:
        {
          // This is the same test as inAZip(): either a zip listing is active, or the selection
          // moved backward to an entry below the zip file level.
          if (((zipStart) > -1 | ((isBackward()) &
               (rootDirs.getSelectedIndex() < zipStart)))) {
           if (isBackward()) {
             currZipPath = makeZipPath();
           } else {
             currZipPath = currZipPath + newSelection + fileSeparator;
           }
           listZip(zipDir);
           return;
          }
        } // single point exit block
        // The following sets the path for subdirectories
        if (cPath.equals( fileSeparator + fileSeparator)) {
          Frame f = new Frame("");
          Alert dblFileSep =
            new Alert(f, "JSFDlog error encountered double separator\nContinuing...");
          dblFileSep.setVisible(true);
          f = null;
        }
        if (!cPath.equals(fileSeparator)) {
          StringBuffer newPath = new StringBuffer(makePath());
          currPath = new StringBuffer(newPath.toString()).append(newSelection).toString();
          newSelection = newPath.append(newSelection).toString();
        }
      } // Single point exit block
    } // end else Expecting a directory
    listDirectory(newSelection);
  }

  /**
   * Builds the path inside the zip file from the entries between the
   * zip file level and the selected entry of the path choice, and
   * moves <code>zipStart</code> back accordingly.
   */
  private String makeZipPath() {
    String retStr = new String();
    // Choice entries run from the deepest name at index 0 up to the zip file at zipStart. With
    // items [b, a, x.zip] and zipStart 2, selecting "a" (index 1) gives "/a/" and zipStart 0;
    // listZip then raises zipStart to 1, the index of x.zip in the rebuilt [a, x.zip].
    for ( int i = zipStart - 1 ; i >= rootDirs.getSelectedIndex() ; i-- ) {
      retStr = retStr + fileSeparator + (String)rootDirs.getItem(i);
    }
    zipStart = zipStart -(rootDirs.getSelectedIndex() + 1);
    return retStr + fileSeparator;
  }

/**
 * <p>Sets up the zip listing state from a path containing a zip file
 * and lists that zip file.</p>
 * @param path path containing a zip file name
 */
  public void path2ZipState(String path) {
    // listZip increments zipStart, so resetting it to -1 here makes the zip file sit at index 0
    // after listing.
    zipStart = -1;
    String zipfile = "";
    String zipsuffix = "";
    if ((path.lastIndexOf(".zip") != -1)) {
      zipsuffix = ".zip";
    } else if ((path.lastIndexOf(".jar") != -1)) {
      zipsuffix = ".jar";
    } else if ((path.lastIndexOf(".jxe") != -1)) {
      zipsuffix = ".jxe";
    } else if ((path.lastIndexOf(".jax") != -1)) {
      zipsuffix = ".jax";
    }
    zipfile = path.substring(0, path.lastIndexOf(zipsuffix)) + zipsuffix;
    zipDir = zipfile;
    currPath = new File(zipDir).getParent();
    zipDir   = zipDir.substring(zipDir.lastIndexOf(fileSeparator)+1);
    if (path.endsWith(fileSeparator)) {
      if (path.length() > (zipDir.length() + 1)) {
        // The 4 is the suffix length; every accepted suffix has four characters. For example,
        // "/home/u/lib.jar/org/x" gives currPath "/home/u", zipDir "lib.jar" and currZipPath
        // "/org/x/".
        currZipPath = path.substring(path.lastIndexOf(zipsuffix) + 4);
      } else {
        currZipPath = fileSeparator;
      }
    } else {
      if (path.length() > zipDir.length()) {
        currZipPath = path.substring(path.lastIndexOf(zipsuffix) + 4);
      } else {
        currZipPath = fileSeparator;
      }
    }
    if (currZipPath.endsWith(fileSeparator) == false) {
      currZipPath = currZipPath + fileSeparator;
    }

    listZip(zipDir);
  }

  /**
   * This matches a zip suffix anywhere in the path, not only at the end.
   */
  private boolean isZip(String path) {
    if ((path.lastIndexOf(".zip") == -1) &&
        (path.lastIndexOf(".jar") == -1) &&
        (path.lastIndexOf(".jax") == -1) &&
        (path.lastIndexOf(".jxe") == -1) ) {
      return false;
    }
    return true;
  }

  /**
  * Sets the beginning directory for displaying a file list.
  * @param start the directory to start in.
  */
  @Override
  public void setStartDir(String start) {
    if (start == null) {
      return;
    } else if (start.equals(".")) {
      start = System.getProperty("user.dir");
    } else if (start.equals("..")) {
      start = (new File(System.getProperty("user.dir"))).getParent();
    }
    // Any path that contains a zip suffix is kept as is and listed as a zip in show().
    if (isZip(start)) {
      currentDir = start;
      currPath = start;
      return;
    }
    if (!start.startsWith(fileSeparator)) {
      start = fileSeparator+start;
    }
    File tmpFile = new File(start);
    if (tmpFile.exists()) {
      // A directory becomes the start only when all files are selectable; otherwise the listing
      // starts in its parent.
      if (tmpFile.isDirectory() && allFiles) {
        currentDir = start;
        if (!currentDir.endsWith(fileSeparator)) {
          currPath = currentDir += fileSeparator;
        }
      } else if ((tmpFile.getParent() != null) &&
                      (!tmpFile.getParent().equals(""))) {
        currPath = currentDir = tmpFile.getParent();
      }
    }
  }

  /**
   * <p>This is official call to display this file selector Dialog.</p>
   */
  @Override
  public void show() {
  // userprop is static, so the check and the listing run under the class lock. The modal show
  // below runs outside the lock and returns once termDLOG hides the dialog.
  synchronized(JSFDlog.class) {
    String directory = currentDir;
    if (!userprop) {
      Frame f = new Frame("");
      Alert xusrdir = new Alert(f, "JSFDlog can't change current directory\nTry again later.");
      xusrdir.setVisible(true);
      f = null;
      return;
    }
    // A start path inside a zip is resolved here rather than in setStartDir, which stores it
    // unchanged.
    if (isZip(currentDir)) {
      path2ZipState(currentDir);
    } else {
      zipStart = -1;
      // The trailing separator is dropped so that listDirectory splits off the directory's own
      // name correctly.
      if (directory.endsWith(fileSeparator)) {
        directory = directory.substring(0, directory.lastIndexOf(fileSeparator));
      }
      currPath = directory;
      listDirectory(directory);
    }
  } // synch
    super.show();
  }

/**
 * <p>Return the path name built from the path choice entries, up
 * to but not including the <I>selected</I> element when moving
 * backward.</p>
 *
 * @return path of the chosen items forming a <em>File</em> path
 */
  private String makePath() {
    int startidx;
    int selected = rootDirs.getSelectedIndex();
    // Moving forward includes the selected entry because it is the directory being entered from;
    // moving backward excludes it because newSelected appends the selected name itself. With items
    // [c, b, Desktop], forward from index 0 gives "/b/c/" and backward to "b" (index 1) gives "/".
    int endidx = isForward() ? (selected-1) : selected;;
    if (rootDirs.getItemCount() < 2) {
      startidx = 0;
    } else {
      // The last entry is always "Desktop", added by processPath, so it is never part of the path.
      startidx = rootDirs.getItemCount() - 2;
    }
    String item;
    StringBuffer retStr = new StringBuffer();
    for ( int i = startidx ; i > endidx ; i-- ) {
      item = (String)rootDirs.getItem(i);
      retStr.append(fileSeparator).append(item);
    }
    retStr.append(fileSeparator);
    return retStr.toString();
  }

  public void listZip(String theZip) {
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    // zipStart tracks the index of the zip file entry in the choice. Each forward step inside the
    // zip adds one name in front of it.
    zipStart++;
    files = zip2files(theZip);
    fileList.removeAll();
    rootDirs.setEnabled(false);
    rootDirs.removeAll();
    processZipPath();
    rootDirs.select(0);
    rootDirs.setEnabled(true);
    if (files != null && files.length != 0) {
      processList(theZip + currZipPath, files);
    }
    setCursor(Cursor.getDefaultCursor());
  }

  // Lists the entries of the zip file directly below currZipPath
  public String[] zip2files(String fName) {
    String name = new String();
    String subname = new String();
    String[] retFiles = null;
    Vector<String> zipFiles = new Vector<String>();
    Hashtable<String, String> tempHash = new Hashtable<String, String>();
    String comparePath;
    if (currZipPath.length() > 1) {
      comparePath = currZipPath.substring(1).replace(fileSeparator, "/");
    } else {
      comparePath = "";
    }
    try {
      File tmpfile = new File(currPath, fName);
      if (!tmpfile.exists()) {
        return null;
      }
      ZipFile theZip = new ZipFile(tmpfile);

      Enumeration<?> zipLister = theZip.entries();
      while (zipLister.hasMoreElements()) {
        boolean dir = true;
        ZipEntry thisEntry = (ZipEntry)zipLister.nextElement();
        name = thisEntry.getName();

        // An entry is listed only if it lies below comparePath and is not the folder entry itself.
        // With comparePath "a/", the entries "a/x.txt", "a/d/1" and "a/d/2" yield "x.txt" and a
        // single "d".
        if (!((name.startsWith(comparePath)) &&
              !(name.equals(comparePath)))) {
          // Not a match or actually it is the same Path
          continue;
        } else {
          subname = name.substring(comparePath.length());
          // Keep only the first path component; entry names always use '/'
          if ((subname.indexOf("/") > -1)) {
            subname = subname.substring(0, subname.indexOf("/"));
          } else {
            dir = false;
          }
          boolean uAccept = true;
          if (!dir) {
            if (userFilter != null) {
              // There is no real directory inside a zip, so the user filter receives a null
              // directory.
              uAccept = userFilter.accept(null, subname);
            }
          }
          // A folder appears once for every entry under it, so tempHash keeps only its first
          // occurrence. Plain files need allFiles and the user filter; folders always pass.
          if (!(uAccept && (allFiles || dir)) || tempHash.containsKey(subname) ) {
            // If it is already there skip this one
          } else  {
            tempHash.put(subname, name);
            zipFiles.addElement(subname);
          }
        }
      }
      if (zipFiles.size() > 0) {
        retFiles = new String[zipFiles.size()];
        for (int i = 0; i < zipFiles.size(); i++) {
          // place into the string array
          retFiles[i] = zipFiles.elementAt(i);
        }
      }
      theZip.close();
    } catch (IOException iox) {
      logger.error("I/OException file name " + fName, iox);
    }
    tempHash  = null;
    return retFiles;
  }

  /* Returns the target without the prefix, or null if it does not start with it */
  public String prefixTrunc( String target, String prefix ) {
    if  ( target.startsWith( prefix )) {
      return target.substring( prefix.length() );
    }
    return null;
  }

  /**
   * <p>Process this directory.</p>
   *
   * @param  directory Directory to process.
   */
  void listDirectory(String directory) {
    File dir = null;

    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    if ((currPath.equals(fileSeparator))) {
      currPath = directory;
    }
    if (!directory.startsWith(fileSeparator)) {
      // A relative name is taken as the current volume
      currentVol = directory;
      directory = fileSeparator + directory;
    }
    // Combine the current path with the directory
    StringBuffer tPath = new StringBuffer(currPath);
    if (tPath.indexOf(fileSeparator) != 0) {
      tPath = tPath.insert(0, fileSeparator);
    }
    // Moving back to a directory already on the current path cuts the path at its last occurrence.
    // For example, currPath "/a/b/c" and directory "/b" give "/a/b".
    if (tPath.lastIndexOf(directory) > 0) {
      directory = tPath.substring(0, tPath.lastIndexOf(directory)) + directory;
    } else if (tPath.toString().equals(directory)) {
      // Path is already the directory
    } else {
      directory = tPath.append(directory).toString();
    }
    if ((directory.equals(fileSeparator))) {
      dir = new File(directory);
    } else {
      dir = new File(directory + fileSeparator);
    }
    String [] savefiles = files;
    files = dir.list(this);
    // list returns null when the path is not a readable directory. The previous listing is kept,
    // and currPath drops its last component.
    if (files == null) {
      setCursor(Cursor.getDefaultCursor());
      files = savefiles;
      currPath = directory.substring(0, directory.lastIndexOf(fileSeparator));
      return;
    }
    if ((dir.getAbsolutePath().equals(fileSeparator ) && WinOS)) {
      // On Windows the root lists the drives followed by the desktop entries
      File [] vols = new File[0];
      try {
        vols = File.listRoots();
      } catch(Exception ex) {
        ex.printStackTrace();
      }
      File deskdir = new File("C:\\WINDOWS\\DESKTOP");
      String [] desktop = deskdir.list();
      // the desktop folder may not exist
      if (desktop == null) {
        desktop = new String[0];
      }
      String [] ultaFiles = new String[vols.length + desktop.length];
      for (int i=0 ; i < vols.length ; i++) {
        ultaFiles[i] = vols[i].getPath();
      }
      System.arraycopy(desktop, 0, ultaFiles, vols.length, desktop.length);
      files = ultaFiles;
    }
    String t = new String(directory.substring( directory.lastIndexOf(fileSeparator) + 1 ) );
    fileList.removeAll();
    if (files.length != 0) {
      processList(directory, files);
    } else if (!t.equals("") && !saveopt) {
      select.setText("Select \"" + t + "\"");
      select.invalidate();
    }
    rootDirs.removeAll();

    try {
      rootDirs.setEnabled(false);
      if (!t.equals("")) {
        rootDirs.addItem(t);
        setTitle(t);
      }
      processPath(dir);
      rootDirs.setEnabled(true);
      setCursor(Cursor.getDefaultCursor());
    } catch (Throwable tossed) {
      tossed.printStackTrace();
    }
  } // end listDirectory

  private void processList(String directory, String[] files) {
    // An empty array leaves the list and the Select button unchanged.
    if (files.length == 0) {
      return;
    }
    // The list is sorted in place, so the caller's array order changes.
    Sorter.sort(files);

    fileList.removeAll();
    fileList.setList(directory, files);
    // Select the first component
    fileList.select(0);
    if (!saveopt) {
      select.setText("Select \"" + fileList.getItem(0) + "\"");
      select.invalidate();
    }
  }

  private void processZipPath() {
    zipFile = new File(currPath, zipDir);
    processPath(zipFile);
    rootDirs.insert(zipDir, 0);
    // Each inserted token lands at index 0, so the deepest name ends up first. For example,
    // currZipPath "/a/b/" gives [b, a, zip file, parents…].
    StringTokenizer root = new StringTokenizer(currZipPath, fileSeparator);
    int rootCnt = root.countTokens();
    if (rootCnt == 0) {
      return;  // Zip is current root
    }
    for (int i=0 ; i < rootCnt ; i++) {
      rootDirs.insert(root.nextToken(), 0);
    }
    // The deepest zip folder is selected as the current entry.
    rootDirs.select(0);
  }

  private void processPath(File dir) {
    String dirparent;
    if (dir.getAbsolutePath().equals(fileSeparator)) {
      // We have reached root
      currPath = fileSeparator;
      return;
    }
    dirparent = dir.getParent();
    if ((dirparent == null) || (dirparent.equals(""))) {
      dirparent = fileSeparator;
    } else {
      if (dirparent.endsWith(fileSeparator)) {
        dirparent = dirparent.substring(0, dirparent.lastIndexOf(fileSeparator));
      }
    }
    // A directory directly under the root is taken as the current volume, and its name labels the
    // up button.
    if (dirparent.equals(fileSeparator)) {
      currentVol = dir.getName();
    }

    // This adds parent names from the nearest to the outermost; the root itself is never added.
    // "Desktop" always goes last.
    while (!dirparent.equals(fileSeparator) &&
           !dirparent.equals("")) {

      rootDirs.addItem(dirparent.substring(dirparent.lastIndexOf(fileSeparator)+1));
      dir = new File(dirparent);
      dirparent = dir.getParent();
      if (dirparent == null) {
        dirparent = fileSeparator;
        continue;
      }
      if (dirparent.endsWith(fileSeparator)) {
        dirparent = dirparent.substring(0, dirparent.lastIndexOf(fileSeparator));
      }
    }
    if ((currentVol != null) &&
       (!currentVol.equals("")) ) {
      up1.setLabel(currentVol);
    }
    rootDirs.addItem("Desktop");
    invalidate();
    validate();
  }

  public void termDLOG() {
    setForward();
    // The direction is set forward so makePath includes the selected, current directory. The
    // trailing separator is then removed.
    selPath    = makePath();
    if (selPath.endsWith(File.separator)) {
      selPath = selPath.substring(0, selPath.lastIndexOf(File.separator));
    }
    setVisible(false);
  }

  /**
   * <p>Get the directory of the selection.</p>
   *
   * @return the directory, or <code>null</code> if nothing was selected
   */
  @Override
  public String getDirectory() {
    String directory = null, zippath = currZipPath;

    // A null file (or file set) means the dialog was cancelled or nothing was chosen.
    if ((multi == false) && (selFile == null)) {
      return null;
    }
    if ((multi == true) && (selFiles == null)) {
      return null;
    }
    if ((currZipPath != null) && currZipPath.endsWith(fileSeparator)) {
      zippath = currZipPath.substring(0, currZipPath.lastIndexOf(fileSeparator));
    }
    // Inside a zip the result is the zip's parent path plus the zip name plus the path within it.
    // For directory selection the chosen name is appended; with all files it is just the
    // directory.
    if (inAZip()) {
      directory = selPath+fileSeparator+zipDir+zippath;
    } else if (allFiles == false) {
      directory = selPath+fileSeparator+selFile;
    } else {
      directory = selPath;
    }
    return directory;
  }

  /**
   * <p>Get the file name.</p>
   *
   * @return file name or path name
   */
  @Override
  public String getFile() {
    return selFile;
  }

  /**
   * <p>Get the file names.  This method will always return
   * <code>null</code> in this release.</p>
   *
   * @return always <code>null</code>
   */
  @Override
  public File[] getFiles() {
    return null;
  }

  /**
   * <p>Is it a directory?</p>
   *
   * @return <code>true</code> if the File is a directory.
   */
  public boolean isDirectory() {
    return directory;
  }

  /**
   * <p>Is it a ZIP file.</p>
   *
   * @return <code>true</code> if the File is a ZIP file.
   */
  public boolean isZip() {
    return zip;
  }

  /**
   * <p>Is the File a ZIP file or in a Zip listing.</p>
   *
   * @param path String with the file name.
   * @return <code>true</code> if the File is a part of ZIP path.
   */
  public boolean isZipPath(String path) {
    // Unlike isZipSelect, this matches a suffix anywhere after the first character, so paths
    // inside a zip count too.
    if ((path.indexOf(".zip") <= 0) &&
        (path.indexOf(".jar") <= 0) &&
        (path.indexOf(".jxe") <= 0) &&
        (path.indexOf(".jax") <= 0)) {
      return false;
    }
    return true;
  }

  /**
   * <p>Is the user in a Zip file listing?</p>
   *
   * @return <code>true</code> if the current
   *         listing are zip/jar file entries.
   */
  public boolean inAZip() {
    if ((zipStart > -1) | ((isBackward()) &
        (rootDirs.getSelectedIndex() < zipStart))) {
      return true;
    }
    return false;
  }

  /**
   * <p>Add a filter. The filter's <code>accept</code> method will
   * be called with each filename in the directory. Only those names
   * for which the method returns true, will be available in the
   * file list display. Default is no user filter set.</p>
   *
   * @param  filter User defined <code>FilenameFilter</code>
   * @see    java.io.FilenameFilter
   */
  @Override
  public void setFilenameFilter(FilenameFilter filter) {
    userFilter = filter;
    // The current directory is listed again so the new filter takes effect immediately.
    listDirectory(currentDir);
  }

  /**
   * <p>Implements java.io.FilenameFilter.accept() and is a
   * filter to ignore the filenames as needed</p>
   *
   * @param  dir Directory currently being processed.
   * @param  name File name
   * @return true or false depending on filename validity
   */
  @Override
  public boolean accept(File dir, String name) {
    File tmpF = new File(dir, name);

    if (tmpF.isDirectory()) {
      return true;  // Allow all directories
    }
    // Files are listed only when all files or zip files are allowed.
    if (!allFiles && !zipDirs) {
      return false;
    }
    // Plain files directly in the root directory are never listed; directories always are.
    if (dir.getAbsolutePath().equals(fileSeparator)) {
      // Files in the root directory are not listed
      return false;
    }
    if (zipDirs & isZipSelect(name)) {
      return true;  // Accept zip.
    }
    // If it is not implicitly a directory, apply the filter.
    if (userFilter != null) {
      return userFilter.accept(dir, name);
    }
    if (allFiles) {
      return true;
    }
    return false;
  }

  /**
   * <p>A Frame to warn the user we are not a directory.</p>
   *
   * @param s name of <em>File</em> which is not a directory.
   */
  public void notDirectory(String s) {
    Frame f = new Frame("");
    Alert notDir =
      new Alert(f, "Selected entry " + s + "\nis not a directory");
    notDir.setVisible(true);
    f = null;
  }

  /**
   * <p>Test if the file specified is a <em>zip</em> compress file.</p>
   *
   * <p>
   * Extensions tested <EM>.zip .jar .jxe and .jax</EM><BR>
   * </p>
   *
   * @param filename file name to test
   * @return true is <em>filename</em> ends with appropriate file suffix.
   */
  public boolean isZipSelect(String filename) {
    if (filename.endsWith(".zip") ||
        filename.endsWith(".jar") ||
        filename.endsWith(".jxe") ||
        filename.endsWith(".jax") ) {
      return true;
    }
    return false;
  }

  /**
   * <p>Return the scroll list.</p>
   *
   * @return Scroll list component
   * @see   org.velreto.widgets.JScrollList
   */
  public JScrollList getScrollList() {
    return fileList;
  }

  private void writeObject(ObjectOutputStream out) throws IOException {
    logger.error("JSFDlog: writeObject");
    Stack<Object> stack = new Stack<Object>();
    // Detach the buttons while the default state is written
    stack.push(up1);
    up1 = null;
    stack.push(desktop);
    desktop = null;
    out.defaultWriteObject();
    // The stack returns the buttons in reverse order of pushing: desktop first, then up1.
    desktop = (ButtonInterface)stack.pop();
    up1     = (ButtonInterface)stack.pop();
  }

  private void readObject(ObjectInputStream in)
                     throws IOException, ClassNotFoundException {

    if (logger.isDebugEnabled()) {
      logger.debug("JSFDlog: readObject");
    }
    // The transient widgets are not restored by default reading, so the component tree is rebuilt
    // from the saved saveopt.
    in.defaultReadObject();
    removeAll();
    // imaging is static and transient, so it is recreated here.
    imaging = new Imaging();
    getContentPane().setLayout(new GridBagLayout());
    commonAWTInit(saveopt);
    pack();
    if (logger.isDebugEnabled()) {
      logger.debug("JSFDlog: readObject out");
    }
  }

  public static void main(String[] args) {
    Frame f = new Frame("");

    boolean all=false, zip=false;
    if (args.length > 0) {
      // The first argument sets all-files selection, and the second (given only when there are
      // exactly two) sets zip listing.
      all = (Boolean.valueOf( args[0] )).booleanValue();
    }
    if (args.length == 2) {
      zip = (Boolean.valueOf( args[1] )).booleanValue();
    }
    JSFDlog fileDlog = new JSFDlog(f, all, zip);
    fileDlog.show();
  }
}
