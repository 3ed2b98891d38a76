/*
 * A modal AWT dialog for browsing the file system and zip, jar, jxe and jax archives, and for
 * picking a file, a directory or a name to save under. The dialog keeps its location in the
 * process-wide "user.dir" property through GestaltEnv: newSelected, listDirectory and
 * path2ZipState rewrite it as the user moves, and termDLOG restores the value saved at
 * construction. The drop-down holds the current name at index 0, then its ancestors, then
 * "Desktop". Inside an archive, zipStart and currZipPath track the depth and the entry prefix for
 * listZip and zip2files. A caller constructs the dialog, may call setStartDir, setMultiple or
 * setFilenameFilter, calls show(), which blocks while the modal dialog is open, and then reads
 * getFile, getDirectory, isDirectory or isZip.
 */
package org.velreto.common;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.TextField;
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

import org.velreto.imaging.PictureFrame;
import org.velreto.javanuts.Sorter;
import org.velreto.logging.Logger;
import org.velreto.logging.LoggerInterface;
import org.velreto.psuedoGestalt.GestaltEnv;
import org.velreto.psuedoGestalt.GestaltReflection;
import org.velreto.strings.StringParser;
import org.velreto.widgets.AWTButton;
import org.velreto.widgets.ButtonInterface;
import org.velreto.widgets.DialogInterface;
import org.velreto.widgets.IconButton;
import org.velreto.widgets.Imaging;
import org.velreto.widgets.ScrollList;

/**
 * A lightweight Java Filesystem browser, similar to the Macintosh, interface.
 * The user may select files and directories from the GUI. Files and directories
 * are displayed in a scrollable list. Several buttons are present to aid in
 * running the GUI as well as selection and navigation of files. A text
 * selection field is provided such that a user can enter a selection manually
 * via the keyboard. The selected file can be made accessible via a simple
 * method invocation on this class.
 */

public class SFDlog extends Dialog implements ActionListener, ItemListener,
        FileUIInterface, DialogInterface, FilenameFilter, Serializable {
    /*
     * Allow the Dialog to run without running setUserDir()
     */
    public static boolean userprop = true;
    /**
     * The selected file
     */
    private String selFile;
    /**
     * The selected directory path
     */
    private String selPath;
    /**
     * The selected files (multiple selection)
     */
    private String[] selFiles;
    /**
     * The current file list
     */
    private String[] files;
    /**
     * The current directory
     */
    private String currentDir;
    /**
     * The current volume
     */
    private String currentVol;
    /**
     * The file separator for the local platform
     */
    private String fileSeparator;
    /*
     * We are expecting to see a string that looks such like: /foo/bar/zip.zip/path-to-entry
     * We extract /foo/bar to zipDir (required for finding zip within filesystem)
     * Path within zip is kept here: /path-to-entry
     */
    /**
     * Save the current path when called
     */
    private String saveCurrPath;
    /**
     * Zip directory name stored here so not to be converted back to file system path
     */
    private String zipDir;
    /**
     * The index of the selected tree entry
     */
    private int selected;
    /**
     * The starting of a zip section
     */
    private int zipStart = -1;
    /**
     * The Zip File being browsed
     */
    private File zipFile;
    /**
     * Path inside the archive being listed, bounded by fileSeparator on both sides once set: "/"
     * at the archive root, "/x/y/" two folders down.
     */
    private String currZipPath;
    /**
     * Operating system identifiers
     */
    private static boolean MacOS = false;
    /**
     * These OS flags are static. Any instance's commonInit may set them to true, nothing here sets
     * them back to false, and every instance reads them.
     */
    private static boolean WinOS = false;
    private static boolean MacOSX = false;
    /**
     * Do we have multiple selection turned on
     */
    private boolean multi = false;
    /**
     * Do we have all files selected
     */
    private boolean allFiles = false;
    /**
     * Do zip files look like Directories
     */
    private boolean zipDirs = false;
    /**
     * Navigation direction: true is forward, false is backward
     */
    private boolean direction = false;
    /**
     * An indication a directory was selected
     */
    private boolean directory = false;
    /**
     * An indication a zip was selected
     */
    private boolean zip = false;
    /**
     * Save exceptions
     */
    private Vector errsOn = new Vector();
    /**
     * Save user's file name filter
     */
    private FilenameFilter userFilter = null;
    /*
     * An indication that user is going to Save to, rather than reading in.
     */
    private boolean saveopt = false;
    static final long serialVersionUID = -5666242909654259889L;
    /**
     * One logger is shared by all instances and is also used during serialization.
     */
    static final LoggerInterface logger = Logger
            .getInstance("root.org.utils.gui");
    /*
     * The dialog's list of files.
     */
    private transient ScrollList fileList;
    /*
     * The background color of the buttons.
     */
    private transient Color buttonGray;
    /*
     * The drop down box listing all the root volumes on this system.
     */
    private transient Choice rootDirs;
    /**
     * Images for the icon buttons
     */
    static transient Imaging imaging = new Imaging();
    /**
     * Moves up one level by choosing drop-down index 1. processPath sets its label to the current
     * volume name.
     */
    transient ButtonInterface up1;
    /**
     * Jumps to the "Desktop" pseudo-root, where user.dir is emptied and the root is listed.
     */
    transient ButtonInterface desktop;
    /**
     * Created only when saveopt is false. Its label carries the current choice as Select "name",
     * and actionPerformed parses the name back out of it.
     */
    private transient Button select;
    private transient Button save;
    private transient Button eject;
    private transient Button open;
    private transient Button cancel;
    /**
     * Created only in save mode. Its text becomes selFile when Save is pressed.
     */
    private transient TextField saveTo;
    transient Image zlib = null;

    /**
     * The title starts as "Select Directory" and becomes "Select File" when all is true, which
     * also makes listings include plain files. The owner frame is moved to the screen origin.
     */
    public SFDlog(Frame parent, boolean all) {
        super(parent, "Select Directory", true);
        if (logger.isInfoEnabled()) {
            logger.info("SFDlog: " + all);
        }
        saveopt = false;
        if (all)
            setTitle("Select File");
        parent.setLocation(0, 0);
        allFiles = all;
        commonInit(saveopt);
    }

    /**
     * zipDirs is set after commonInit. No listing happens until show(), so the setting still
     * applies when accept first runs.
     */
    public SFDlog(Frame parent, boolean all, boolean zipCust) {
        super(parent, "Select Directory", true);
        if (logger.isInfoEnabled()) {
            logger.info("SFDlog: " + all + " " + zipCust);
        }
        saveopt = false;
        if (all)
            setTitle("Select File");
        parent.setLocation(0, 0);
        allFiles = all;
        commonInit(saveopt);
        if (zipCust)
            zipDirs = true;
    }

    /**
     * URLCust is only logged. Unlike the two shorter constructors, this one keeps the title
     * "Select Directory" even when all is true.
     */
    public SFDlog(Frame parent, boolean all, boolean zipCust, boolean URLCust) {
        super(parent, "Select Directory", true);
        if (logger.isInfoEnabled()) {
            logger.info("SFDlog: " + all + " " + zipCust + " " + URLCust);
        }
        saveopt = false;
        parent.setLocation(0, 0);
        allFiles = all;
        commonInit(saveopt);
        if (zipCust)
            zipDirs = true;
    }

    /**
     * The title starts empty. The saveopt field is stored before commonInit, because later
     * handlers test the field rather than the argument.
     */
    public SFDlog(boolean saveopt, Frame parent, boolean all, boolean zipCust,
                  boolean URLCust) {
        super(parent, "", true);
        if (logger.isInfoEnabled()) {
            logger.info("SFDlog: " + saveopt + " " + all + " " + zipCust + " " + URLCust);
        }
        // Keeping the field lets readObject rebuild the same layout, either with the text field or
        // with the select button.
        this.saveopt = saveopt;
        parent.setLocation(0, 0);
        allFiles = all;
        commonInit(saveopt);
        if (zipCust)
            zipDirs = true;
    }

    /**
     * Detects the platform, fixes the starting directory, builds the widgets and centres the
     * dialog. It does not list any files.
     */
    public void commonInit(boolean saveopt) {
        fileSeparator = GestaltEnv.fileSep();
        if (GestaltEnv.isMac())
        {
            MacOS = true;
        }
        else if (GestaltEnv.isWindows())
        {
            WinOS = true;
        } else if (System.getProperty("os.name").equals("Mac OS X")) {
            MacOSX = true;
        }
        // user.dir is forced to start with the separator and written back, so the path splicing in
        // listDirectory always starts from an absolute-looking form.
        String userdir = GestaltEnv.currDir();
        if (!userdir.startsWith(fileSeparator)) {
            userdir = fileSeparator + userdir;
            GestaltEnv.setSysProp("user.dir", userdir);
        }
        currentDir = userdir;
        currentVol = userdir;
        // Derives the volume as the first path component. On Mac the leading separator is removed
        // first, so "/Vol/a" becomes "Vol/a" and then "Vol". Elsewhere indexOf finds the leading
        // separator at 0, so "/home/u" yields an empty string until processPath sets the volume.
        if (MacOS)
        {
            currentVol = currentVol.substring(1);
        }
        if (currentVol.lastIndexOf(fileSeparator) != -1)
            currentVol = currentVol.substring(0, currentVol.indexOf(fileSeparator));
        // Remembered so that termDLOG can put user.dir back when the dialog closes.
        saveCurrPath = currentDir;
        setLayout(new GridBagLayout());
        commonAWTInit(saveopt);
        pack();
        centerWindow(getSize());
    }

    /**
     * Fixed margins between the dialog border and its grid.
     */
    public Insets getInsets() {
        return new Insets(15, 20, 15, 20);
    }

    /**
     * Grid layout: the drop-down is in row 0 across five columns, the file list fills rows 1 to 5,
     * and row 6 holds either the save text field or the select button. Column 5 stacks the
     * navigation and action buttons. readObject also calls this method to rebuild the transient
     * widgets.
     */
    public void commonAWTInit(boolean saveopt) {
        if (!MacOSX)
            setBackground(Color.lightGray);
        buttonGray = new Color(255, 255, 255);
        GridBagConstraints dlogC = new GridBagConstraints();
        dlogC.insets = new Insets(10, 15, 10, 15);
        dlogC.fill = GridBagConstraints.BOTH;
        dlogC.gridwidth = 5;
        dlogC.gridy = 0;
        dlogC.gridx = 0;
        dlogC.anchor = GridBagConstraints.CENTER;
        rootDirs = new Choice();
        rootDirs.setBackground(buttonGray);
        add(rootDirs, dlogC);
        dlogC.fill = GridBagConstraints.BOTH;
        dlogC.anchor = GridBagConstraints.WEST;
        dlogC.gridy = 1;
        dlogC.gridheight = 5;
        // Mac builds pass 32 to the ScrollList constructor. The other two branches pass 16, so
        // only Mac differs.
        if ((MacOS) || (MacOSX))
            fileList = new ScrollList(32);
        else if (WinOS)
            fileList = new ScrollList(16);
        else
            fileList = new ScrollList(16);
        fileList.setBackground(Color.white);
        add(fileList, dlogC);
        fileList.setName("fileList");
        dlogC.gridheight = 1;
        dlogC.gridy = 6;
        if (saveopt) {
            saveTo = new TextField();
            saveTo.setBackground(Color.white);
            saveTo.addActionListener(this);
            add(saveTo, dlogC);
        } else {
            dlogC.fill = GridBagConstraints.NONE;
            dlogC.anchor = GridBagConstraints.CENTER;
            select = new AWTButton();
            select.setBackground(buttonGray);
            select.addActionListener(this);
            add(select, dlogC);
            dlogC.fill = GridBagConstraints.BOTH;
            dlogC.anchor = GridBagConstraints.WEST;
        }
        dlogC.gridheight = 1;
        if (MacOSX) {
            // On Mac OS X both icon buttons are created by reflection. If that throws, the stack
            // trace is printed and up1 and desktop stay unset.
            try {
                up1 = (ButtonInterface) GestaltReflection.newInstance(
                        "MacOSXIconButton",
                        new Object[]{new File(File.separator + currentVol)});
                int kDeskTopIcon = 1684370283;
                // The up button label is the first component of user.dir. For example,
                // "/Volumes/Disk/x" is stripped to "Volumes/Disk/x", which gives "Volumes".
                String currpath = System.getProperty("user.dir");
                String volname;
                if (currpath.startsWith(File.separator)) {
                    currpath = currpath.substring(1);
                }
                if (currpath.indexOf(File.separator) == -1) {
                    volname = currpath;
                } else {
                    volname = currpath.substring(0, currpath.indexOf(File.separator));
                }
                up1.setLabel(volname);
                desktop = (ButtonInterface) GestaltReflection.newInstance(
                        "MacOSXFinderIconButton", new Object[]{new Integer(kDeskTopIcon)},
                        new Class[]{int.class}, true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // Other platforms use IconButtons built from the root and from a fixed Windows desktop
            // path.
            up1 = new IconButton(new File("/"));
            desktop = new IconButton(new File("/C:/WINDOWS/Desktop"));
        }
        eject = new AWTButton("Eject");
        eject.setBackground(buttonGray);
        cancel = new AWTButton("Cancel");
        cancel.setBackground(buttonGray);
        open = new AWTButton("Open");
        open.setBackground(buttonGray);
        dlogC.gridwidth = 1;
        // The button column gets its own insets and single-cell width, so these buttons stack
        // rather than spread.
        dlogC.insets = new Insets(10, 0, 25, 0);
        dlogC.gridx = 5;
        dlogC.gridy = 0;
        add((Component) up1, dlogC);
        // A running row counter. The Mac-only eject button pushes desktop, cancel, open and save
        // down one row only on Mac.
        int ypos = 1;
        if ((MacOS) || (MacOSX)) {
            dlogC.gridy = ypos++;
            add(eject, dlogC);
        }
        dlogC.gridy = ypos++;
        add((Component) desktop, dlogC);
        dlogC.gridy = ypos++;
        add(cancel, dlogC);
        dlogC.gridy = ypos++;
        add(open, dlogC);
        if (saveopt) {
            save = new AWTButton("Save");
            save.setBackground(buttonGray);
            save.addActionListener(this);
            dlogC.gridy = ypos++;
            add(save, dlogC);
        }
        // Listeners are attached after every component exists, so no event can reach a field that
        // is still null.
        rootDirs.addItemListener(this);
        fileList.addActionListener(this);
        fileList.addItemListener(this);
        up1.addActionListener(this);
        eject.addActionListener(this);
        desktop.addActionListener(this);
        cancel.addActionListener(this);
        open.addActionListener(this);
    }

    /**
     * Places the dialog so that it is centred on the screen. For a 1024x768 screen and a 400x300
     * dialog this gives (312, 234). A dialog larger than the screen gets negative coordinates.
     */
    public void centerWindow(Dimension size) {
        int sHeight;
        int sWidth;
        int aHeight;
        int aWidth;
        Dimension sSize;
        sSize = getToolkit().getScreenSize();
        sHeight = sSize.height;
        sWidth = sSize.width;
        aHeight = size.height;
        aWidth = size.width;
        setLocation((sWidth - aWidth) / 2, (sHeight - aHeight) / 2);
    }

    /**
     * Enable multiple selection in the file list.
     */
    public void setMultiple(boolean multi) {
        // The flag is kept locally because actionPerformed and getDirectory test multi, while
        // getMultiple asks the list.
        this.multi = multi;
        fileList.setMultiple(multi);
    }

    public boolean getMultiple() {
        return (fileList.getMultiple());
    }

    /**
     * Static, so it affects every instance. While it is false, show() displays an alert and
     * returns without opening the dialog.
     */
    public static void setUserdir(boolean set) {
        userprop = set;
    }


    public void itemStateChanged(ItemEvent e) {
        // A drop-down choice is backward navigation to an ancestor. Its index is stored in
        // selected, which makePath or makeZipPath uses to rebuild the absolute path.
        if (e.getSource() == rootDirs) {
            String newSelection = rootDirs.getSelectedItem();
            setBackward();
            selected = rootDirs.getSelectedIndex();
            // In an archive, zipStart equals the drop-down index of the archive name. An index at
            // or beyond it means the archive itself or a directory outside it, so archive state is
            // cleared and the choice is handled as a file system path.
            if (selected >= zipStart)
                zipStart = -1;
            if (!saveopt) {
                select.setLabel("Select \"" + newSelection + "\"");
                select.invalidate();
            }
            newSelected(newSelection);
        } else {
            // A change of list selection only relabels the select button. Navigation waits for a
            // list action or the Open button.
            int i = fileList.getSelectedIndex();
            if (i < 0)
                return;
            // files is kept parallel to the list rows, because processList sorts this same array
            // before filling the list.
            String newSelection = files[i];
            if (!saveopt) {
                select.setLabel("Select \"" + newSelection + "\"");
                select.invalidate();
            }
        }
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == eject) {
            try {
                // Ejects the current volume through a reflective native call. Any failure is
                // printed and the dialog stays as it is.
                GestaltReflection.invoke("macnative.jnidirect..files.Volumes",
                        "eject",
                        new Object[]{currentVol});
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (e.getSource() == open) {
            // Open descends into the highlighted entry without the directory check that the list
            // action performs.
            int i = fileList.getSelectedIndex();
            if ((i < 0) || (files.length == 0))
                return;
            setForward();
            String newSelection = files[i];
            newSelected(newSelection);
        } else if (e.getSource() == desktop) {
            newSelected("Desktop");
        } else if (e.getSource() == up1) {
            /* Can't go up 1 more level from volume - eg /CDROM would be back to root */
            if (rootDirs.getItemCount() == 1)
                return;
            setBackward();
            // Index 0 is the current directory, so index 1 is its immediate parent.
            String newSelection = rootDirs.getItem(1);
            selected = 1;
            if (selected >= zipStart)
                zipStart = -1;
            newSelected(newSelection);
        } else if (e.getSource() == select) {
            if (!multi) {
                // Recovers the name from the label Select "foo". Cutting at the last quote gives
                // Select "foo, and taking what follows the remaining last quote gives foo.
                selFile = select.getLabel();
                selFile = selFile.substring(0, selFile.lastIndexOf("\""));
                selFile = selFile.substring(selFile.lastIndexOf("\"") + 1);
                // Decides whether the choice is a directory or an archive by testing the name
                // against the current user.dir.
                if (new File(GestaltEnv.currDir(), selFile).isDirectory())
                    directory = true;
                else {
                    directory = false;
                    if ((selFile.endsWith(".zip")) || (selFile.endsWith(".jar")) ||
                            (selFile.endsWith(".jxe")) || (selFile.endsWith(".jax")))
                        zip = true;
                }
            } else
                selFiles = fileList.getSelectedItems();
            // termDLOG must run after selFile or selFiles is set, because it reads user.dir into
            // selPath and then restores the saved directory.
            termDLOG();
        } else if (e.getSource() == cancel) {
            // A null selFile makes getDirectory return null when multiple selection is off, which
            // is how the caller sees a cancel.
            selFile = null;
            termDLOG();
        } else if (e.getSource() == save) {
            selFile = saveTo.getText();
            termDLOG();
        } else if (e.getSource() == fileList) {
            File tmpF;
            /*
             * A note about setForward() / setBackward()
             * End result is passing absolute path to newSelected()
             * setForward() means the selection is appended to the
             * current directory.
             * setBackward() says the path needs to be rebuilt from
             * the drop down list.
             */
            int i = fileList.getSelectedIndex();
            // The list was activated, so the entry is entered only if it can be treated as a
            // folder. Otherwise an alert is shown and nothing moves.
            if ((i < 0) || (files.length == 0))
                return;
            String newSelection = files[i];
            if (inAZip()) {
                // zip entry names always use '/'; a folder may have no entry of its own
                String tmpZipPath = currZipPath.substring(1).replace(fileSeparator, "/")
                        + newSelection;
                ZipEntry ze;
                try (ZipFile theZip = new ZipFile(zipFile)) {
                    ze = theZip.getEntry(tmpZipPath);
                } catch (IOException iox) {
                    // A read failure is treated as a folder, and the following zip2files listing
                    // logs the error.
                    ze = null; // listed as before, zip2files reports it
                }
                if (ze != null && !ze.isDirectory()) {
                    notDirectory(newSelection);
                    return;
                }
            } else {
                // Outside an archive the entry must be a directory or a top-level volume. When
                // zipDirs is set, an archive name is also accepted, and it then opens as a folder.
                tmpF = new File(GestaltEnv.currDir(), newSelection);
                tmpF = new File(tmpF.getAbsolutePath());
                if (!tmpF.isDirectory() && !isVolume(tmpF) &&
                        (!zipDirs || !isZipSelect(tmpF.getAbsolutePath()))) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("not directory absolute path is " + tmpF.getAbsolutePath());
                    }
                    notDirectory(newSelection);
                    return;
                }
            }
            setForward();
            newSelected(newSelection);
        }
    }

    /**
     * True when the absolute path, after its leading character, has no separator. "/CDROM" gives
     * "CDROM" and so is a volume, while "/a/b" gives "a/b" and is not.
     */
    private boolean isVolume(File f) {
        if (f.getAbsolutePath().substring(1).lastIndexOf(fileSeparator) < 0)
            return true;
        else
            return false;
    }

    /**
     * The direction flag tells newSelected and inAZip whether to append to the current path
     * (forward) or rebuild it from the drop-down (backward).
     */
    private void setForward() {
        direction = true;
    }

    private void setBackward() {
        direction = false;
    }

    private boolean isForward() {
        return (direction);
    }

    private boolean isBackward() {
        return (!direction);
    }

    /**
     * A new entry has been selected from the drop down tree. As there was
     * selection made, navigation down the tree takes place now, and the file
     * list is updated.
     */
    public void newSelected(String newSelection) {
        // cPath is user.dir before this step. The branches below decide how the new selection is
        // resolved against it.
        String cPath;
        cPath = GestaltEnv.currDir();
        /*
         * Selecting the Desktop resets the current directory to the root.
         */
        if (newSelection == "Desktop") {
            // Choosing "Desktop" empties user.dir and lists the root, where listDirectory shows
            // volumes or desktop items.
            GestaltEnv.setSysProp("user.dir", "");
            newSelection = fileSeparator;
        } else {
            // Choosing an archive name enters it at its root. zipDir holds only the name, which is
            // resolved against user.dir.
            if (isZipSelect(newSelection)) {
                currZipPath = fileSeparator;
                zipDir = newSelection;
                listZip(newSelection);
                return;
            }
            // Already inside an archive: going backward trims the entry path through makeZipPath,
            // and going forward appends the chosen folder to currZipPath.
            if ((zipStart > -1) | (isBackward() & (selected < zipStart))) {
                if (isBackward())
                    currZipPath = makeZipPath();
                else
                    currZipPath = currZipPath + newSelection + fileSeparator;
                listZip(zipDir);
                return;
            }
            // From the empty Desktop state the choice becomes a top-level path, so selecting
            // "home" sets user.dir to "/home".
            if (cPath == "") {
                GestaltEnv.setSysProp("user.dir",
                        fileSeparator + newSelection);
            } else if (cPath.equals(fileSeparator + fileSeparator)) {
                Frame f = new Frame("");
                Alert dblFileSep = new Alert(f, "SFDlog error encountered double separator\n" +
                        "Continuing...");
                dblFileSep.setVisible(true);
                f = null;
                GestaltEnv.setSysProp("user.dir", fileSeparator);
            }
            // Below the root, forward appends to cPath and backward rebuilds from the drop-down.
            // At the root or the Desktop, the bare name is passed on and listDirectory resolves it
            // against user.dir.
            if ((!cPath.equals(fileSeparator)) &&
                    (cPath != "")) {
                String newPath = new String();
                if (isForward())
                    newPath = cPath + fileSeparator;
                else
                    newPath = makePath();
                try {
                    // setProperty rejects some arguments with IllegalArgumentException. In that
                    // case an alert is shown and the listing is left unchanged.
                    GestaltEnv.setSysProp("user.dir", newPath +
                            newSelection);
                }
                catch (IllegalArgumentException e) {
                    Frame f = new Frame("");
                    Alert badArg = new Alert(f, "SFDlog: Set system property\n" +
                            "Illegal argument exception\n" + e + "\n" +
                            "On: " + newPath + newSelection);
                    badArg.setVisible(true);
                    f = null;
                    return;
                }
                newSelection = newPath + newSelection;
            }
        }
        // Relisting and then laying out again lets the drop-down and list take their new contents
        // and sizes.
        listDirectory(newSelection);
        doLayout();
        invalidate();
        validate();
    }

    /**
     * Builds the entry path for a backward move within an archive and lowers zipStart to match.
     * With zipStart 2 and "x" chosen at index 1, the loop adds only "x", zipStart drops to 0, and
     * "/x/" is returned. The following listZip then raises zipStart to 1.
     */
    private String makeZipPath() {
        String retStr = new String();
        for (int i = zipStart - 1; i >= selected; i--)
            retStr = retStr + fileSeparator + rootDirs.getItem(i);
        zipStart -= (selected + 1);
        return (retStr + fileSeparator);
    }

    /**
     * Turns a full path that runs into an archive into archive state and lists it.
     * "/home/u/a.zip/x/y" sets user.dir to "/home/u", zipDir to "a.zip" and currZipPath to
     * "/x/y/".
     */
    public void path2ZipState(String path) {
        zipStart = -1;
        String zipsuffix = "";
        // Suffixes are tried in this order, and the first one found anywhere in the path wins. All
        // four are four characters long, which the +4 offsets below rely on.
        if (path.lastIndexOf(".zip") != -1)
            zipsuffix = ".zip";
        else if (path.lastIndexOf(".jar") != -1)
            zipsuffix = ".jar";
        else if (path.lastIndexOf(".jxe") != -1)
            zipsuffix = ".jxe";
        else if (path.lastIndexOf(".jax") != -1)
            zipsuffix = ".jax";
        zipDir = path.substring(0, path.lastIndexOf(zipsuffix)) + zipsuffix;
        GestaltEnv.setSysProp("user.dir", new File(zipDir).getParent());
        zipDir = zipDir.substring(zipDir.lastIndexOf(fileSeparator) + 1);
        if (path.endsWith(fileSeparator)) {
            if (path.length() > (zipDir.length() + 1))
                currZipPath = path.substring(path.lastIndexOf(zipsuffix) + 4);
            else
                currZipPath = fileSeparator;
        } else {
            if (path.length() > zipDir.length())
                currZipPath = path.substring(path.lastIndexOf(zipsuffix) + 4);
            else
                currZipPath = fileSeparator;
        }
        // A bare archive path leaves an empty remainder, which becomes "/". Any other remainder
        // gets a trailing separator so that zip2files can use it as a prefix.
        if (!currZipPath.endsWith(fileSeparator))
            currZipPath = currZipPath + fileSeparator;
        listZip(zipDir);
    }

    /**
     * True when any archive suffix appears anywhere in the path, so a path into an archive counts
     * as well as the archive name.
     */
    private boolean isZip(String path) {
        if ((path.lastIndexOf(".zip") == -1) &&
                (path.lastIndexOf(".jar") == -1) &&
                (path.lastIndexOf(".jax") == -1) &&
                (path.lastIndexOf(".jxe") == -1))
            return (false);
        else
            return (true);
    }

    /**
     * Sets the start directory used to list the initial set of files.
     */
    public void setStartDir(String start) {
        File tmpFile;
        if (start == null)
            return;
        // "." and ".." are resolved against the current user.dir.
        if (start.equals("."))
            start = System.getProperty("user.dir");
        else if (start.equals("..")) {
            start = new File(System.getProperty("user.dir")).getParent();
        }
        // Archive paths are stored unchanged. show() later passes them to path2ZipState.
        if (isZip(start)) {
            currentDir = start;
            return;
        }
        if (!start.startsWith(fileSeparator))
            start = fileSeparator + start;
        tmpFile = new File(start);
        if (tmpFile.exists()) {
            // A directory becomes the start only when plain files are listed. Otherwise its parent
            // is used, so that the directory itself appears as a choice. A path that does not
            // exist leaves currentDir unchanged.
            if ((tmpFile.isDirectory()) && allFiles) {
                currentDir = start;
                if (!currentDir.endsWith(fileSeparator))
                    currentDir = currentDir + fileSeparator;
            } else if ((tmpFile.getParent() != null) && (!tmpFile.getParent().equals("")))
                currentDir = tmpFile.getParent();
        }
    }

    public void show() {
        // The lock is on the class because user.dir is shared by the whole process and several
        // dialogs could change it.
        synchronized (SFDlog.class) {
            String directory = currentDir;
            if (!userprop) {
                Frame f = new Frame("");
                Alert xusrdir = new Alert(f, "SFDlog can't change current directory\n" +
                        "Try again later.");
                xusrdir.setVisible(true);
                f = null;
                return;
            }
            if (isZip(currentDir))
                path2ZipState(currentDir);
            else {
                zipStart = -1;
                // A trailing separator is removed before user.dir is set, so "/home/u/" becomes
                // "/home/u".
                if (directory.endsWith(fileSeparator)) {
                    directory = directory.substring(0, directory.lastIndexOf(fileSeparator));
                }
                GestaltEnv.setSysProp("user.dir", directory);
                listDirectory(directory);
            }
        }
        // For a modal dialog this call blocks until termDLOG hides the dialog.
        super.show();
    }

    /**
     * Rebuilds the parent path of drop-down entry selected from the entries above it, skipping the
     * final "Desktop". For drop-down c, b, a, Desktop: selected 1 gives "/a/", and selected 2
     * gives "/".
     */
    private String makePath() {
        String retStr = new String();
        for (int i = rootDirs.getItemCount() - 2; i > selected; i--)
            retStr = retStr + fileSeparator + rootDirs.getItem(i);
        return (retStr + fileSeparator);
    }

    /**
     * Each listing raises zipStart by one, so its value follows how deep the user is inside the
     * archive.
     */
    public void listZip(String theZip) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        zipStart++;
        files = zip2files(theZip);
        fileList.removeAll();
        // Both widgets are cleared before processZipPath refills the drop-down, so stale entries
        // never mix with new ones.
        rootDirs.removeAll();
        processZipPath();
        if ((files != null) && (files.length != 0))
            processList(theZip + currZipPath, files);
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Lists the distinct first components under currZipPath, resolving the archive against
     * user.dir. It returns null when the archive is missing, holds nothing under the prefix, or
     * fails to read, in which case the failure is logged.
     */
    public String[] zip2files(String fName) {
        String name = new String();
        String subname = new String();
        String[] retFiles = null;
        Vector zipFiles = new Vector();
        Hashtable tempHash = new Hashtable();
        boolean dir;
        String comparePath;
        // Entry names use "/" and have no leading slash, so "/x/y/" becomes "x/y/". At the root
        // the prefix is empty and matches every entry.
        if (currZipPath.length() > 1)
            comparePath = currZipPath.substring(1).replace(fileSeparator, "/");
        else
            comparePath = "";
        try {
            File tmpfile = new File(System.getProperty("user.dir"), fName);
            if (!tmpfile.exists()) {
                System.out.println("SFDlog: file " + fName + " does not exist");
                return (null);
            }
            ZipFile theZip = new ZipFile(tmpfile);
            Enumeration zipLister = theZip.entries();
            while (zipLister.hasMoreElements()) {
                dir = true;
                ZipEntry thisEntry = (ZipEntry) zipLister.nextElement();
                name = thisEntry.getName();
                if ((name.startsWith(comparePath)) &&
                        (!(name.equals(comparePath)))) {
                    // With prefix "x/y/", the entry "x/y/z/w.txt" yields the folder "z", the entry
                    // "x/y/z/" also yields "z", and "x/y/r.txt" yields the file "r.txt".
                    subname = name.substring(comparePath.length());
                    if (subname.indexOf("/") > -1) // entry names always use '/'
                        subname = subname.substring(0, subname.indexOf("/"));
                    else
                        dir = false;

                    // The user filter is applied only to files, and it is called with a null
                    // directory. Files are kept only when allFiles is set.
                    boolean uAccept = true;
                    if (!dir && (userFilter != null)) {
                        uAccept = userFilter.accept(null, subname);
                    }
                    if (uAccept && ((allFiles) || dir) &&
                            (!tempHash.containsKey(subname))) {
                        tempHash.put(subname, name);
                        zipFiles.addElement(subname);
                    }
                }
            }
            if (zipFiles.size() > 0) {
                retFiles = new String[zipFiles.size()];
                for (int i = 0; i < zipFiles.size(); i++)
                    retFiles[i] = (String) zipFiles.elementAt(i);
            }
            theZip.close();
        }
        catch (IOException iox) {
            logger.error("I/OException file name " + fName, iox);
        }
        tempHash = null;
        return (retFiles);
    }

    /**
     * Returns target with prefix removed, or null when target does not start with prefix.
     */
    public String prefixTrunc(String target, String prefix) {
        if (target.startsWith(prefix))
            return (target.substring(prefix.length()));
        return (null);
    }

    /**
     * List the files in the provided directory in the scrolling list
     */
    synchronized void listDirectory(String directory) {
        File dir = null;
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // A name without a leading separator is taken as a volume. currentVol is set to it before
        // the separator is added.
        if (!directory.substring(0, 1).equals(fileSeparator)) {
            currentVol = directory;
            directory = fileSeparator + directory;
        }
        String tPath = GestaltEnv.currDir();
        if (!tPath.startsWith(fileSeparator))
            tPath = fileSeparator + tPath;
        // Splices the directory into user.dir. With user.dir "/home/u", "/u" becomes "/home/u" by
        // cutting at its last occurrence. With user.dir "/home", "/u" is appended to give
        // "/home/u". A full path equal to user.dir is found at index 0 and stays as it is.
        if (tPath.lastIndexOf(directory) >= 0)
            directory = tPath.substring(0, tPath.lastIndexOf(directory)) +
                    directory;
        else
            directory = tPath + directory;
        if (directory.equals(fileSeparator))
            dir = new File(directory);
        else
            dir = new File(directory + fileSeparator);
        errsOn.removeAllElements();
        String[] savefiles = files;
        // The listing is filtered through accept.
        files = dir.list(this);
        // A null listing means the path could not be listed. The previous entries are kept and
        // user.dir is moved to the parent of the attempted path.
        if (files == null) {
            setCursor(Cursor.getDefaultCursor());
            files = savefiles;
            GestaltEnv.setSysProp("user.dir",
                    directory.substring(0, directory.lastIndexOf(fileSeparator)));
            return;
        }
        if (dir.getAbsolutePath().equals(fileSeparator)) {
            // At the Mac root, the entries of the Desktop folder under user.dir are added after
            // the root entries.
            if (MacOS) {
                Vector rootV = new Vector();
                rootV.addElement(files);
                int runSize = files.length;
                File desktop = new File(System.getProperty("user.dir") +
                        File.separator +
                        "Desktop");
                if (desktop != null) {
                    if (desktop.exists()) {
                        String[] dfiles = desktop.list(this);
                        rootV.addElement(dfiles);
                        runSize += dfiles.length;
                    }
                }
                files = new String[runSize];
                int filecnt = 0;
                for (int i = 0; i < rootV.size(); i++) {
                    String[] tmpStrA = (String[]) rootV.elementAt(i);
                    for (int j = 0; j < tmpStrA.length; j++)
                        files[filecnt++] = tmpStrA[j];
                }
            } else if (WinOS) {
                File[] vols = new File[0];
                try {
                    vols = (File[]) GestaltReflection.invoke("java.io.File", "listRoots",
                            new Object[0]);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                File deskdir = new File("C:\\WINDOWS\\DESKTOP");
                String[] desktop = deskdir.list();
                // the desktop folder may not exist
                if (desktop == null)
                    desktop = new String[0];
                files = new String[vols.length + desktop.length];
                for (int i = 0; i < vols.length; i++)
                    files[i] = vols[i].getPath();
                System.arraycopy(desktop, 0, files, vols.length,
                        desktop.length);
            }
        }
        // t is the last path component. It is empty at the root, where the drop-down shows
        // "Desktop" instead.
        String t = new
                String(directory.substring(directory.lastIndexOf(fileSeparator) + 1));
        fileList.removeAll(); // an empty folder lists nothing
        if (files.length != 0)
            processList(directory, files);
        else if (!t.equals("") && !saveopt) {
            select.setLabel("Select \"" + t + "\"");
            select.invalidate();
        }
        rootDirs.removeAll();
        if (!t.equals(""))
        {
            rootDirs.addItem(t);
            setTitle(t);
        } else {
            rootDirs.addItem("Desktop");
        }

        // processPath appends the ancestors after t, which keeps index 0 as the current directory.
        processPath(dir);
        setCursor(Cursor.getDefaultCursor());
        if (errsOn.size() > 0) {
            String AlertStr = new String("SFDlog: File Exceptions on:\n");
            // errsOn is read in pairs, with element i followed by element i+1 on each line of the
            // alert.
            for (int i = 0; i < errsOn.size(); i += 2)
                AlertStr = AlertStr.concat("        " + (String) errsOn.elementAt(i) + errsOn.elementAt(i + 1) + "\n");
            Frame f = new Frame("");
            Alert fex = new Alert(f, AlertStr);
            fex.setVisible(true);
            f = null;
        }
        rootDirs.invalidate();
    }

    /**
     * Sorts the array in place, and that array is the field files, so list rows and files indices
     * stay aligned. On Mac, "%2f" and "%25" in names are rewritten as "/" and "%". The first row
     * is then selected and shown on the select button.
     */
    private void processList(String directory, String[] files) {
        if (files.length == 0)
            return;
        Sorter.sort(files);
        fileList.removeAll();
        if (MacOS) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].lastIndexOf("%2f") > -1) {
                    files[i] = tokenSwap(files[i], "%2f", "/", false);
                }
                if (files[i].lastIndexOf("%25") > -1) {
                    files[i] = tokenSwap(files[i], "%25", "%", false);
                }
            }
        }
        fileList.setList(directory, files);
        fileList.select(0);
        if (!saveopt) {
            select.setLabel("Select \"" +
                    fileList.getItem(0) + "\"");
            select.invalidate();
        }
    }

    /**
     * Rejoins the tokens that StringParser splits on from, with to between them, and prefixes to
     * when leading is set. It returns null when the parser yields no tokens.
     */
    private static String tokenSwap(String in, String from, String to,
                                    boolean leading) {
        StringBuffer fOut = new StringBuffer();
        StringParser pTrans = new StringParser(in, from);
        int num = pTrans.countTokens();
        if (num == 0)
            return (null);
        if (leading)
            fOut.append(to);
        fOut.append(pTrans.nextToken());
        if (--num > 0)
            for (int i = 0; i < num; i++)
                fOut.append(to + pTrans.nextToken());
        return (new String(fOut));
    }

    /**
     * Process the current zip path and add nav buttons
     * to dialog
     */
    private void processZipPath() {
        // Fills the drop-down for the archive view. For /home/u/a.zip with currZipPath "/x/y/", it
        // becomes y, x, a.zip, u, home, Desktop, so the archive name sits at index zipStart.
        zipFile = new File(GestaltEnv.currDir(), zipDir);
        zipFile = new File(zipFile.getAbsolutePath());
        processPath(zipFile);
        rootDirs.insert(zipDir, 0);
        StringTokenizer root = new StringTokenizer(currZipPath, fileSeparator);
        int rootCnt = root.countTokens();
        if ((rootCnt == 0))
            return;
        for (int i = 0; i < rootCnt; i++)
            rootDirs.insert(root.nextToken(), 0);

        rootDirs.select(0);
    }

    /**
     * Process the current file path and add nav buttons
     * to dialog
     * @param dir the directory whose parents are added to the drop down list
     */
    private void processPath(File dir) {
        String dirparent;
        if (dir.getAbsolutePath().equals(fileSeparator))
            return;
        dirparent = dir.getParent();
        if ((dirparent == null) || (dirparent.equals("")))
            dirparent = fileSeparator;
        else if (dirparent.endsWith(fileSeparator))
            dirparent = dirparent.substring(0, dirparent.lastIndexOf(fileSeparator));
        // Only a top-level directory, one whose parent is the root, updates currentVol, which then
        // labels the up button.
        if (dirparent.equals(fileSeparator))
            currentVol = dir.getName();
        while (!dirparent.equals(fileSeparator) && !dirparent.equals("")) {
            rootDirs.add(dirparent.substring(dirparent.lastIndexOf(fileSeparator) +
                    1));
            dir = new File(dirparent);
            dirparent = dir.getParent();
            if (dirparent == null)
                dirparent = fileSeparator;
            else if (dirparent.endsWith(fileSeparator))
                dirparent = dirparent.substring(0, dirparent.lastIndexOf(fileSeparator));
        }
        if ((currentVol != null) && (!(currentVol.equals(""))))
            up1.setLabel(currentVol);
        rootDirs.add("Desktop");
    }

    /**
     * A file has been selected and the file is made available
     * set the value of the private file member and terminate the
     * java.awt.Dialog container.
     */
    public void termDLOG() {
        // user.dir is read into selPath before it is restored. Reversing the order would report
        // the starting directory.
        selPath = GestaltEnv.currDir();
        GestaltEnv.setSysProp("user.dir", saveCurrPath);
        // Hiding the modal dialog lets the blocked show() return to the caller.
        setVisible(false);
    }

    /**
     * Return the selected directory (if the selected item was a directory)
     *
     * @return   String   The selected directory
     */
    public String getDirectory() {
        String directory = null;
        String zippath = currZipPath;
        // Returns null after a cancel, or when nothing was selected in multiple mode.
        if ((!multi) && (selFile == null)) {
            return (null);
        } else if (multi && selFiles == null)
            return (null);
        if ((currZipPath != null) && (currZipPath.endsWith(fileSeparator)))
            zippath = currZipPath.substring(0, currZipPath.lastIndexOf(fileSeparator));
        // Inside an archive the result is selPath, the archive name and the entry path, for
        // example "/home/u" + "/" + "a.zip" + "/x". In directory mode selFile is appended to
        // selPath. When files are listed, only selPath is returned.
        if (inAZip())
            directory = selPath + fileSeparator + zipDir + zippath;
        else if (!allFiles)
            directory = selPath + fileSeparator + selFile;
        else
            directory = selPath;
        return (directory);
    }

    /*FileUIInterface*/

    /**
     * Return the selected file to a parent container
     */
    public String getFile() {
        return (selFile);
    }

    /*FileUIInterface*/

    /**
     * Return the selected file to a parent container (multiple selection)
     * Always returns null (not implemented)
     */
    public File[] getFiles() {
        return (null);
    }

    /**
     * Return the directory selection (directory versus Zip)
     *
     * @return   boolean   Yes is was a directory
     */
    public boolean isDirectory() {
        return (directory);
    }

    /**
     * Return the zip selection (directory versus Zip)
     *
     * @return   boolean   Yes is was a zip
     */
    public boolean isZip() {
        return (zip);
    }

    /**
     * Is this path within a zip file (based upon extension)
     *
     * @param path the path to check
     */
    public boolean isZipPath(String path) {
        // An extension at index 0 does not count. It must follow at least one character.
        if ((path.indexOf(".zip") > 0) ||
                (path.indexOf(".jar") > 0) ||
                (path.indexOf(".jxe") > 0) ||
                (path.indexOf(".jax") > 0))
            return (true);
        return (false);
    }

    /**
     * Is there a zip in the selection process?
     *
     * @return   boolean   The return value
     */
    public boolean inAZip() {
        // Uses the same test as newSelected to decide whether navigation is currently inside an
        // archive.
        if ((zipStart > -1) || (isBackward() & (selected < zipStart)))
            return (true);
        return (false);
    }

    /**
     * Set the filename filter, set it to null to filter nothing
     */
    public void setFilenameFilter(FilenameFilter filter) {
        // Relists currentDir straight away so that the new filter takes effect in the open view.
        userFilter = filter;
        listDirectory(currentDir);
    }


    /**
     * Directories always pass. At the root, other files never pass. Archive names pass when
     * zipDirs is set. After that the user filter decides, and without one only allFiles lets a
     * file through.
     */
    public boolean accept(File dir, String name) {
        File tmpF = new File(dir, name);
        if (tmpF.isDirectory())
            return (true);
        if ((!allFiles) && (!zipDirs))
            return (false);
        if (dir.getAbsolutePath().equals(fileSeparator))
            return (false);
        if (zipDirs & isZipSelect(name))
            return (true);
        if (userFilter != null)
            return (userFilter.accept(dir, name));
        else if (!allFiles)
            return (false);
        return (true);
    }

    public void notDirectory(String s) {
        Frame f = new Frame("");
        Alert notDir = new Alert(f, "Selected entry " + s + "\n" +
                "is not a directory");
        notDir.setVisible(true);
        f = null;
    }

    /**
     * Default check for zip types
     */
    public boolean isZipSelect(String filename) {
        // Tests the name endings used for archives that can be entered from the list. The second
        // pair of endings is checked without a leading dot.
        if ((filename.endsWith(".zip")) || (filename.endsWith(".jar")) ||
                (filename.endsWith("jxe")) || (filename.endsWith("jax")))
            return (true);
        return (false);
    }

    public ScrollList getScrollList() {
        return (fileList);
    };

    /**
     * Temporarily sets the two icon buttons to null during default serialization, then restores
     * them from a stack in reverse push order.
     */
    private void writeObject(ObjectOutputStream out)
            throws IOException {
        logger.error("SFDlog: writeObject");
        Stack stack = new Stack();
        stack.push(up1);
        up1 = null;
        stack.push(desktop);
        desktop = null;
        out.defaultWriteObject();
        desktop = (ButtonInterface) stack.pop();
        up1 = (ButtonInterface) stack.pop();
    }

    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        if (logger.isDebugEnabled())
            logger.debug("SFDlog: readObject");
        // After the fields are read, the transient widgets do not exist, so the layout is rebuilt
        // from the restored saveopt and packed.
        in.defaultReadObject();
        removeAll();
        imaging = new Imaging();
        setLayout(new GridBagLayout());
        commonAWTInit(saveopt);
        pack();
        if (logger.isDebugEnabled())
            logger.debug("SFDlog: readObject out");
    }

    /*
     * Need the mac stripes painted...
     */
    public void paint(Graphics g) {
        if (logger.isDebugEnabled())
            logger.debug("SFDlog: paint");
        if (logger.isDebugEnabled())
            logger.debug("SFDlog: painting file list frame");
        // Other platforms paint the components first and then draw a frame around the list. Mac OS
        // X paints stripes underneath, then the frame, then the components.
        if (!MacOSX) {
            super.paint(g);
            PictureFrame.frame(g, fileList);
        } else {
            Color xFrame1 = new Color(239, 239, 239);
            Color xFrame2 = new Color(231, 231, 231);
            int h = getSize().height;
            int w = getSize().width;
            // Each 4-pixel band draws three lines in the colours 1, 2, 1 and leaves the fourth row
            // as it is. A height of 10 gives bands at rows 0 to 2 and 4 to 6.
            for (int i = 0; i < (h / 4); i++) {
                int y = i * 4;
                g.setColor(xFrame1);
                g.drawLine(0, y, w, y);
                y++;
                g.setColor(xFrame2);
                g.drawLine(0, y, w, y);
                y++;
                g.setColor(xFrame1);
                g.drawLine(0, y, w, y);
            }
            PictureFrame.frame(g, fileList);
            super.paint(g);
        }
    }

    public static void main(String[] args) {
        Frame f = new Frame("");
        boolean all = false;
        boolean zip = false;
        // args[0] sets all-files mode, and args[1] is read only when exactly two arguments are
        // given. Any text other than "true", in any letter case, parses as false.
        if (args.length > 0)
            all = (new Boolean(args[0])).booleanValue();
        if (args.length == 2)
            zip = (new Boolean(args[1])).booleanValue();
        SFDlog fileDlog = new SFDlog(f, all, zip);
        fileDlog.show();
    }

}
