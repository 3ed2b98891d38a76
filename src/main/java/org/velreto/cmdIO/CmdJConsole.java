/*
 * A Swing console window: command output goes to a "Terminal" tab split beside a
 * scheduled-commands pane, alongside Resources, RSS Feeds and History tabs, with a two-line entry
 * area underneath. Keys typed in the entry are handled here: Enter echoes the line, records it in
 * history and pushes it into the ConsoleImpl input stream; Up/Down recall history; control chords
 * trigger end-of-data, thread dumps, a ps runner or a repeat find. The constructor builds the
 * tabs, sizes the frame to the screen, starts the ConsoleImpl and routes log4j "org.quartz" output
 * into the scheduled pane. Menu commands arrive at actionPerformed and are dispatched by their
 * command string; font items are found by their position in the Font menu. theText can be swapped
 * for another display class, so every swap re-points the output stream's device and
 * Configuration's device output.
 */
package org.velreto.cmdIO;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;

import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.velreto.CommandLine;
import org.velreto.cmdIO.impl.ConsoleImpl;
import org.velreto.common.Configuration;
import org.velreto.common.SFDlog;
import org.velreto.exec.Jstack;
import org.velreto.logging.Logger;
import org.velreto.logging.LoggerInterface;
import org.velreto.psuedoGestalt.GestaltClasses;
import org.velreto.psuedoGestalt.GestaltInvoker;
import org.velreto.psuedoGestalt.Runner;
import org.velreto.widgets.AWTTextArea;
import org.velreto.widgets.CheckboxMenuItemInterface;
import org.velreto.widgets.CloseableJFrame;
import org.velreto.widgets.ColorHighlighter;
import org.velreto.widgets.Colors;
import org.velreto.widgets.ConsoleInterface;
import org.velreto.widgets.FindDlog;
import org.velreto.widgets.FrameInterface;
import org.velreto.widgets.MenuBarInterface;
import org.velreto.widgets.MenuInterface;
import org.velreto.widgets.MenuItemInterface;
import org.velreto.widgets.ScrollText;
import org.velreto.widgets.SwingCheckboxMenuItem;
import org.velreto.widgets.SwingMenu;
import org.velreto.widgets.SwingMenuBar;
import org.velreto.widgets.SwingMenuItem;
import org.velreto.widgets.SwingTextArea;
import org.velreto.widgets.TextInterface;
import org.renvatec.Wrapper;

import us.ixtaro.osx.LogOut;

/**
 * The frame is its own ActionListener for every menu item and its own KeyListener for the entry
 * area.
 */
public class CmdJConsole extends CloseableJFrame implements AWTEventListener,
        FrameInterface, ConsoleInterface, ActionListener, KeyListener {
    static final long serialVersionUID = -646534904929121759L;
    /**
     * When true, submitted lines and setCommand commands are printed to the output before being
     * queued or run.
     */
    public boolean echo = true;
    public boolean loginreqd = false;
    private static boolean isMac = false;
    /**
     * Shown by the "javacWrap" action, which casts it to Component, so by then it must hold a
     * Component.
     */
    Wrapper current = null;
    JTabbedPane tabs = new JTabbedPane();
    /**
     * The output area; the Display and Text actions replace it, and search() casts it to
     * JScrollPane.
     */
    TextInterface theText = null;
    TextInterface historyText = null;
    TextInterface schedText = null;
    TextInterface entry = null;
    JScrollPane htmldocs;
    JScrollPane rsspane;
    CmdJHistory htmlhist = null;
    transient ConsoleImpl imp;
    transient ConsoleImpl schedImp;
    /**
     * Labels of the first Font menu entries; font handling assumes they sit at indices 0 to
     * length-1 with a separator at index length.
     */
    String[] fontSizes = { "9", "10", "12", "14", "18", "24" };
    Cursor saveCursor = null;
    java.awt.Color lgray = Colors.ITEM_GRAY;
    java.awt.Color lblue = Colors.LBLUE;
    /**
     * Created on the first "Save Text..." and reused afterwards.
     */
    SFDlog saveas = null;
    String server;
    /**
     * The previous event, compared in actionPerformed so an event delivered twice (by an
     * AcceleratedAction and by the direct listener on the same item) is handled once.
     */
    ActionEvent lastAction = null;
    /**
     * CR, LF and CTRL_D are compared against key chars in keyTyped and against key codes in
     * keyReleased.
     */
    static final int CR = 13;
    static final int LF = 10;
    static final int CTRL_D = 4;
    /**
     * Yellow painter that search() uses to mark the current match.
     */
    protected Highlighter.HighlightPainter painter;
    /**
     * Start index of the last search match, or -1 when nothing matched.
     */
    int offset = 0;
    /**
     * Text of the last successful find, reused by the modified-g repeat; reset to null after a
     * miss.
     */
    String find_text = null;
    boolean dir_forward = false;
    /**
     * Kept as a field so the Display action can put this same item back into the Windows menu.
     */
    MenuItemInterface text = new SwingMenuItem("Text");

    /**
     * Carries a keyboard accelerator on a menu action and forwards its events to the given
     * listener.
     */
    class AcceleratedAction extends AbstractAction {
        ActionListener l = null;
        static final long serialVersionUID = -2182830329664552883L;
        
        public AcceleratedAction(String title, KeyStroke ks, ActionListener l) {
            super(title);
            putValue(ACCELERATOR_KEY, ks);
            this.l = l;
        }

        public void actionPerformed(ActionEvent evt) {
            l.actionPerformed(evt);
        }
    }

    /**
     * Builds a test console; the constructor already makes the window visible.
     */
    public static void main(String[] args) {
        try {
            CmdJConsole tester = new CmdJConsole("test", "test", false);
            tester.setVisible(true);
        }
        catch (Throwable tossed) {
            tossed.printStackTrace(Configuration.getSysOut());
        }
    }
    
    static final LoggerInterface logger = Logger.getInstance("root.org.cmd");
    /**
     * Diagnostic stream chosen once by the static initializer below.
     */
    static PrintStream syslog = null; 

    static {
        // On Mac OS X diagnostics go to the LogOut instance and isMac also changes the window
        // sizing; elsewhere they go to System.out.
        if (System.getProperty("os.name").equals("Mac OS X")) {
            isMac = true;
            syslog = LogOut.getInstance();
        }
        else syslog = System.out;
    }
    
    /**
     * Order matters: the ConsoleImpl and its input stream exist before the UI, and the ConsoleImpl
     * is started only after the window is built, shown and positioned.
     */
    public CmdJConsole(String title, String server, boolean loginreqd) {
        syslog.println("CmdJConsole");
        theText = new SwingTextArea(24, 80);
        historyText = new SwingTextArea(24, 80);
        schedText = new SwingTextArea(24, 80);
        ((SwingTextArea) schedText).setMinimumSize(new Dimension(1, 1));
        entry = new SwingTextArea("area", "", 2, 80);
        this.server = server;
        this.loginreqd = loginreqd;

        setTitle(title);
        // The console's input stream is published to Configuration before anything else can read
        // from it.
        imp = new ConsoleImpl(this);
        Configuration.setIn(imp.getIn());
        theText.setFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 12));
        historyText.setFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 12));
        theText.setBackground(java.awt.Color.white);
        historyText.setBackground(java.awt.Color.white);
        schedText.setBackground(java.awt.Color.white);
        theText.setEditable(false);
        historyText.setEditable(false);
        schedText.setEditable(false);
        // Default cursor captured here and restored by setInteract(true).
        saveCursor = theText.getCursor();
        ((Component) entry).addKeyListener(this);
        ((SwingTextArea) entry).setBackground(lblue);

        // Tabs take grid rows 0 to 18 with weighty 0.8 and the entry rows 20 to 21 with 0.05, so
        // nearly all extra height goes to the tabs.
        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 0.8;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridheight = 19;
        c.gridx = 0;
        c.gridy = 0;

        JSplitPane outview = 
                new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, 
                (JComponent)theText, (JComponent)schedText);
        tabs.add("Terminal", outview);
        outview.setOneTouchExpandable(true);

        CmdJHTML html = null;
        // A failure building the Resources or RSS panel aborts construction with
        // IllegalStateException; a failure building the history panel is only printed and
        // construction continues.
        try {
            html = new CmdJHTML();
        }
        catch (Throwable tossed) {
            tossed.printStackTrace(Configuration.getSysOut());
            throw new IllegalStateException("CmdJConsole failed to construct CmdJHTML");
        }
        htmldocs = new JScrollPane(html);
        tabs.add("Resources", htmldocs);
        
        syslog.println("pre-rss");
        CmdJRssFeeds feeds = null;
        try {
            feeds = new CmdJRssFeeds();
        }
        catch (Throwable tossed) {
            syslog.println(tossed);
            tossed.printStackTrace(Configuration.getSysOut());
            throw new IllegalStateException("CmdJConsole failed to construct CmdJRssFeeds");
        }
        rsspane = new JScrollPane(feeds);
        tabs.add("RSS Feeds", rsspane);
        
        try {
            htmlhist = new CmdJHistory(this, (SwingTextArea) historyText);
        }
        catch (Throwable tossed) {
            tossed.printStackTrace(syslog);
        }
        
        // The history area starts as a copy of the output area's text.
        historyText.setText(theText.getText());
        // The history panel listens to the document of the output area as it is at this moment.
        addDocumentListener(htmlhist);
        JSplitPane view = 
                new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, 
                (SwingTextArea)historyText, new JScrollPane(htmlhist));
        tabs.add("History", view);
        getContentPane().add(tabs, c);
        setResizable(true);
        
        // Reuses the same constraints object for the entry row below the tabs.
        c.gridheight = 2;
        c.gridy = 20;
        c.weighty = .05;
        getContentPane().add((JComponent) entry, c);
        painter = new ColorHighlighter.ColorHighlightPainter(Color.yellow);
        
        addMenu();
        
        // Example: a 1440x900 screen with insets top 22, bottom 4, left 0 and right 0 on a Mac
        // gives 1440 x (900 - 22 - 4 - 75) = 1440x799; elsewhere the same insets give 1440x874.
        Dimension sz = getToolkit().getScreenSize();
        Insets insets = getToolkit().getScreenInsets(getGraphicsConfiguration());
        Dimension d = null;
        // A bottom inset of exactly 4 on a Mac is taken as the dock case, which reserves DOCK_PAD
        // extra pixels.
        if (isMac && insets.bottom == 4) { // leave room for the dock
            final int DOCK_PAD = 75;
            d = new Dimension(sz.width - (insets.left + insets.right),
                    sz.height - (insets.top + insets.bottom + DOCK_PAD));
        }
        else {
             d = new Dimension(sz.width - (insets.left + insets.right),
                    sz.height - (insets.top + insets.bottom));
        }
        setPreferredSize(d);
        setMaximumSize(d);
        // Each text area prefers half the window in each direction, for example 720x399 for a
        // 1440x799 window.
        Dimension panes_sz = new Dimension(d.width/2, d.height/2);
        ((SwingTextArea) theText).setMinimumSize(new Dimension(1, 1));
        ((SwingTextArea) theText).setPreferredSize(panes_sz);
        ((SwingTextArea) theText).setMaximumSize(d);
        ((SwingTextArea) historyText).setMinimumSize(new Dimension(1, 1));
        ((SwingTextArea) historyText).setPreferredSize(panes_sz);
        ((SwingTextArea) historyText).setMaximumSize(d);
        ((SwingTextArea) schedText).setMinimumSize(new Dimension(1, 1));
        ((SwingTextArea) schedText).setPreferredSize(panes_sz);
        ((SwingTextArea) schedText).setMaximumSize(d);
        // pack() must come first because a proportional divider location has no effect until the
        // split pane has a real size.
        pack();
        outview.setDividerLocation(.50);
        setVisible(true);
        // Both areas start with the same text, keeping the history copy in step with the output.
        theText.setText("ready\n");
        historyText.setText("ready\n");
        entry.requestFocus();
        positionWindow();
        // Output routing and processing start only after the UI exists, so early output has a
        // place to land.
        imp.setOut();
        imp.start();

        // now get Quartz logging into the scheduled commands window
        org.apache.log4j.Logger quartz = org.apache.log4j.Logger.getLogger("org.quartz");
        // Drops appenders attached directly to the quartz logger so its messages are not also
        // written through them.
        quartz.removeAllAppenders();
        // Each record shows priority, timestamp, thread and category, then the message followed by
        // a blank line.
        PatternLayout layout = new PatternLayout("[%p] %d{dd MMM hh:mm:ss.SSS aa} %t [%c]%n%m%n%n");
        try {
            // The same stream is published through Configuration; on IOException the trace is
            // printed and quartz is left with no appender of its own.
            CmdOut schedOut = new CmdOut(schedText, System.out);
            Configuration.setSchedOut(schedOut);
            WriterAppender appender = new WriterAppender(layout, schedOut);
            quartz.addAppender(appender);
            quartz.setLevel(Level.INFO);
        }
        catch (IOException ioex) {
            ioex.printStackTrace();
        }
    }
    
    /**
     * Required by AWTEventListener; dispatched events are ignored.
     */
    public void eventDispatched(AWTEvent ae) {
    	;
    }
    
    /**
     * The cast holds only while theText is still a SwingTextArea, that is, before any Display or
     * Text swap.
     */
    public void highlight(Vector v) {
    	((SwingTextArea)theText).highlight(v);
    }

    /**
     * Builds the menu bar on first use if none has been set yet.
     */
    public MenuBarInterface getMenuBarInterface() {
        if(super.getMenuBarInterface() == null)
            addMenu();

        return super.getMenuBarInterface();
    }          

    /**
     * Publishes this console's output area as the device output and shows the frame later on the
     * event dispatch thread.
     */
    public void activate() {
        imp.activate();
        Configuration.setDeviceOut(theText);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                setVisible(true);
            }
        });
    }

    public void deactivate() {
        imp.deactivate();
        setVisible(false);
    }

    public ConsoleImpl getImpl() {
        return imp;
    }

    public void callback(String[] args) {
    }

    /**
     * Menus are added in the order File, Edit, Options, Font, Classpath, Windows; actionPerformed
     * reaches Font by index 3 and Windows by index 5, so reordering them breaks those lookups.
     */
    private void addMenu() {
        SwingMenuBar menubar = new SwingMenuBar();
        MenuInterface file = new SwingMenu("File");
        MenuInterface edit = new SwingMenu("Edit");
        MenuInterface options = new SwingMenu("Options");
        MenuInterface font = new SwingMenu("Font");
        MenuInterface clsPath = new SwingMenu("Classpath");
        MenuInterface windows = new SwingMenu("Windows");
        // The shortcut uses the platform menu key (Command on Mac, Ctrl elsewhere); the item also
        // gets this as a direct listener, which is why duplicate events are filtered.
        MenuItemInterface newcmdline = new SwingMenuItem(new AcceleratedAction("New",
                KeyStroke.getKeyStroke(KeyEvent.VK_N, 
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), this));
        file.add(newcmdline);
        newcmdline.addActionListener(this);

        file.addSeparator();

        MenuItemInterface openit = new SwingMenuItem(new AcceleratedAction("Open...",
                KeyStroke.getKeyStroke(KeyEvent.VK_O,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), this));
        file.add(openit);
        openit.addActionListener(this);

        file.addSeparator();

        MenuItemInterface saveas = new SwingMenuItem(new AcceleratedAction("Save as...",
                KeyStroke.getKeyStroke(KeyEvent.VK_S,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), this));
        saveas.addActionListener(this);
        file.add(saveas);

        MenuItemInterface savetext = new SwingMenuItem("Save Text...");
        file.add(savetext);
        savetext.addActionListener(this);

        file.addSeparator();

        MenuItemInterface print = new SwingMenuItem("Print...");
        print.addActionListener(this);
        file.add(print);

        MenuItemInterface quit = new SwingMenuItem("Quit");
        quit.addActionListener(this);

        file.addSeparator();
        file.add(quit);

        // edit menu
        MenuItemInterface all = new SwingMenuItem("Select All");
        edit.add(all);
        all.addActionListener(this);

        MenuItemInterface find = new SwingMenuItem(new AcceleratedAction("Find...",
                KeyStroke.getKeyStroke(KeyEvent.VK_F,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), this));
        edit.add(find);
        find.addActionListener(this);

        // Sends the command "edit" rather than its label, matching the "edit" branch in
        // actionPerformed.
        MenuItemInterface clsEdit = new SwingMenuItem("Edit Classpath");
        clsEdit.addActionListener(this);
        clsEdit.setActionCommand("edit");

        clsPath.add(clsEdit);

        Font currfont = theText.getFont();
        // The current size as text, for example "12", so the matching size item starts checked.
        String fsize = (new Integer(currfont.getSize())).toString();
        String fname = currfont.getName();

        // One checkbox per size at indices 0 to 5; only the current size starts checked.
        for (int i = 0; i < fontSizes.length; i++) {
            CheckboxMenuItemInterface size = 
                    new SwingCheckboxMenuItem(fontSizes[i]);
            if (fontSizes[i].equals(fsize))
                size.setState(true);
            font.add(size);
            size.addActionListener(this);
        }
        
        // This separator lands at index fontSizes.length, which is 6.
        font.addSeparator();
        GraphicsEnvironment graphicsEnvironment;
        graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        // Every installed font family follows the separator; the current family starts checked.
        String[] fonts = graphicsEnvironment.getAvailableFontFamilyNames();
        for (int i = 0; i < fonts.length; i++) {
        	CheckboxMenuItemInterface fontitem = 
                    new SwingCheckboxMenuItem(fonts[i]);
            if (fonts[i].equals(fname))
                fontitem.setState(true);
            font.add(fontitem);
            fontitem.addActionListener(this);
        }

        MenuItemInterface back = new SwingMenuItem("Back");
        back.addActionListener(this);
        windows.add(back);

        back.addActionListener(this);
        // The "Text" item is wired here but enters the Windows menu only when the Display action
        // inserts it.
        text.addActionListener(this);

        menubar.add((JMenu)file);
        menubar.add((JMenu)edit);
        menubar.add((JMenu)options);
        menubar.add((JMenu)font);
        menubar.add((JMenu)clsPath);
        menubar.add((JMenu)windows);

        setMenuBarInterface(menubar);
    }

    public void quiesce(boolean state) {
        theText.quiesce(state);
    }

    /**
     * Places the frame at the top-left of the usable screen area, past any menu bar or taskbar
     * insets.
     */
    private void positionWindow() {
        Insets screenInsets = Toolkit.getDefaultToolkit().getScreenInsets(
                getGraphicsConfiguration());

        this.setLocation(screenInsets.left, screenInsets.top);

    }

    /**
     * Attaches to whatever output component theText holds at call time.
     */
    public void addDocumentListener(DocumentListener dl) {
        theText.addDocumentListener(dl);
    }

    /**
     * Dispatches on the command string; anything not matched earlier falls through to the font
     * handling at the end.
     */
    public void actionPerformed(ActionEvent evt) {
        String action = evt.getActionCommand();
        
        // Compares the event object itself, so only a repeat delivery of the very same event is
        // dropped.
        if (evt.equals(lastAction)) // ignore the same event delivered twice
            return;        
        lastAction = evt;

        if (action.equals("Quit")) {
            GestaltClasses.exit();
        } else if (action.equals("New")) {
            CommandLine.getInstance().newConsole(
                "org.velreto.cmdIO.CmdJConsole",
                "RMI://localhost");
        } else if (action.equals("Save Text...")) {
            // Returns quietly when no file is chosen; with no directory the bare file name is
            // used, relative to the working directory.
            if (saveas == null)
                saveas = new SFDlog(true, new Frame(), true, false, false);
            saveas.show();
            if (saveas.getFile() == null)
                return;
            String path = null;
            if (saveas.getDirectory() == null)
                path = saveas.getFile();
            else
                path = saveas.getDirectory() + File.separator
                    + saveas.getFile();
            try {
                // Writes the whole output text; an IOException is logged, not rethrown.
                FileWriter saver = new FileWriter(path);
                String output = theText.getText();
                saver.write(output, 0, output.length());
                saver.flush();
                saver.close();
            } catch (IOException ioex) {
            	logger.error("CmdJConsole: save failed", ioex);
            }
            return;
        } else if (action.equals("Display")) {
            MenuBarInterface ours = getMenuBarInterface();
            MenuInterface windows = (ours.getMenuInterface(5));
            windows.remove(1);
            windows.insertItemInterface(text, 1);

            // Locking on this keeps the synchronized setText and setEcho from running while the
            // output component is half swapped.
            synchronized (this) {
                java.awt.Container view = ((java.awt.Component) theText).getParent();
                view.remove((java.awt.Component) theText);
                invalidate();
                theText = new ScrollText(theText.getText(), 24, 80);
                // The new component goes back into the same parent container the old one was
                // removed from.
                view.add((java.awt.Component) theText, 0);

                pack();
                validate();
                ((CmdOut) imp.getOut()).setDevice(theText);
                Configuration.setDeviceOut(theText);
                entry.requestFocus();
            }
        } else if (action.equals("Text")) {
            MenuBarInterface ours = getMenuBarInterface();
            MenuInterface windows = (ours.getMenuInterface(5));
            windows.remove(1);
            MenuItemInterface display = newMenuItem("Display");
            display.addActionListener(this);
            windows.insertItemInterface(display, 1);

            synchronized (this) {
                java.awt.Container view = ((java.awt.Component) theText).getParent();
                view.remove((java.awt.Component) theText);
                invalidate();
                theText = new AWTTextArea(theText.getText(), 24, 80);
                theText.setBackground(lgray);
                theText.setEditable(false);
                view.add((java.awt.Component) theText, 0);

                pack();

                validate();
                ((CmdOut) imp.getOut()).setDevice(theText);
                Configuration.setDeviceOut(theText);
                entry.requestFocus();
            }
        } else if (action.equals("Select All")) {
            theText.requestFocus();
            theText.selectAll();
        } else if (action.equals("edit")) {
            new org.velreto.common.ClassEdit(this).setVisible(true);
        } else if (action.equals("Print...")) {
            // Renders the whole frame onto one AWT print page; a cancelled dialog gives a null
            // job, which is only logged.
            PrintJob pjob = this.getToolkit().getPrintJob(this, this.getTitle(),
                    null);
            if (pjob != null) {
                Graphics pg = pjob.getGraphics();
                if (pg != null) {
                    this.printAll(pg);
                    pg.dispose();
                } else {
                    logger.error("CmdJConsole: Print job graphics is null");
                }
                pjob.end();
            } else {
            	logger.error("CmdJConsole: Print job is null");
            }
        } else if (action.equals("Find...")) {
            // Results are read after setVisible returns; text and direction are kept for the
            // modified-g repeat in keyTyped.
            FindDlog find = new FindDlog(new JFrame());
            find.setVisible(true);
            if (find.isSelection()) {
                find_text = find.getFind();
                dir_forward = find.isForward();
                offset = search(find.getFind(), find.isForward());
                if (offset != -1) {
                    theText.setScroll(offset);
                } else {
                	logger.error(find_text + " not found");
                	find_text = null;
                }
                entry.requestFocus(); // sets up for regetting focus
            }
            find.dispose();
        } else if (action.equals("javacWrap")) {
            ((Component) current).setVisible(true);
        } else if (consoleNamed(action) != null) { // Windows: bring that console forward
            consoleNamed(action).toFront();
        } else { // font size & name setting
            MenuInterface font = getMenuBarInterface().getMenuInterface(3);
            boolean isSize = true;
            boolean wasSize = false;
            boolean wasFont = false;
            Integer fsize = new Integer(0);
            String fname = theText.getFont().getName();
            try {
                fsize = new Integer(action);
            } catch (NumberFormatException nfe) {
                isSize = false;
            }

            if (isSize) {
                for (int i = 0; i < fontSizes.length; i++) {
                    if (font.getItemInterface(i).getLabel().equals(action)) {
                        wasSize = true;
                    } else {
                        if (((SwingCheckboxMenuItem) font.getItemInterface(i)).getState())
                            ((SwingCheckboxMenuItem) font.getItemInterface(i))
                                    .setSelected(false);
                    }
                }
            } else {
                fsize = new Integer(theText.getFont().getSize());
                // item 6 is the separator between sizes and font names
                for (int i = fontSizes.length + 1; i < font.getItemCount(); i++) {
                    if (font.getItemInterface(i).getLabel().equals(action)) {
                        fname = action;
                        wasFont = true;
                    } else {
                        if (((SwingCheckboxMenuItem) font.getItemInterface(i)).getState())
                            ((SwingCheckboxMenuItem) font.getItemInterface(i))
                                    .setSelected(false);
                    }
                }
            }

            // The output font changes only when a label actually matched.
            if (wasSize || wasFont) {
                theText.setFont(new java.awt.Font(fname, java.awt.Font.PLAIN, fsize.intValue()));
            }

            entry.setFont(new java.awt.Font(fname, java.awt.Font.PLAIN, fsize.intValue()));
        }
    }
    
    /**
     * Scans every frame in the application, this one included, and returns the first displayable
     * console whose title matches exactly, or null.
     */
    private static Frame consoleNamed(String title) {
        for (Frame f : Frame.getFrames())
            if (f instanceof ConsoleInterface && f.isDisplayable() && f.getTitle().equals(title))
                return f;
        return null;
    }

    /**
     * Case-insensitive search in the text component inside theText; it selects and highlights the
     * match and returns its start index, or -1 on a miss. Example with content "abc abc" and caret
     * 4, searching backward for "abc": 4 is not less than 3, so no wrap; the loop keeps 0, stops
     * at 4 because 4 < 4 fails, and returns 0.
     */
    private int search(String text, boolean forward) {
            Position.Bias[] bias = new Position.Bias[1];
        	JScrollPane sp = (JScrollPane)theText;
        	JTextComponent txtcomp = (JTextComponent)sp.getViewport().getView();        
            Highlighter highlighter = txtcomp.getHighlighter();
            // Null or empty text returns -1 before anything changes.
            if (text == null || text.equals(""))
                    return -1;   
            int current = txtcomp.getCaretPosition();
            // Forward starts one past the caret so a repeat moves off the current match, and wraps
            // to 0 at the end of the document; for "abc abc" with caret 0 the search starts at 1
            // and matches at 4.
            if (forward) {
                if (current == txtcomp.getDocument().getLength())
                        current = 0;
                else
                        ++current;
            }
            else {
                // Backward wraps to the document end when the caret is closer to the start than
                // the length of the search text.
                if (current < text.length()) { // wrap if you are at start of text
                    current = txtcomp.getDocument().getLength();
                }
            }
            
            if (current > 0 && bias[0] == Position.Bias.Backward) {
                --current;
            }
            String content = null;
            try {
                Document d = txtcomp.getDocument();
                // Both content and pattern are lowercased so indexOf matches regardless of case.
                content = d.getText(0, d.getLength()).toLowerCase();
            } catch (BadLocationException e) {
                return -1;
            }
            text = text.toLowerCase(); //for case insensitive search
            int lastIndex = -1; 
            int nextIndex = 0;
            int endIndex = 0; 
         
            if (forward) {
                lastIndex = content.indexOf(text, current);
                if (lastIndex > -1) {
                        endIndex = lastIndex + text.length(); 
                        txtcomp.select(lastIndex, endIndex);
                        // Clears earlier highlights so only the current match is painted.
                        highlighter.removeAllHighlights();
                        try {
                            highlighter.addHighlight(lastIndex, endIndex, painter);
                            txtcomp.setCaretPosition(endIndex); // selected, the caret at its start
                            txtcomp.moveCaretPosition(lastIndex);
                        }
                        catch (javax.swing.text.BadLocationException ble) {
                            // forget about it
                        }
                }
            } else {      
                // Walks forward through every match that starts before the start point and keeps
                // the last one, which is the nearest match behind it.
                while ((nextIndex = content.indexOf(text, nextIndex)) != -1
                     && nextIndex < current) {
                    lastIndex = nextIndex++;
                }
                if (lastIndex > -1) {
                    endIndex = lastIndex + text.length();
                    txtcomp.select(lastIndex, endIndex);
                    highlighter.removeAllHighlights();
                    try {
                            highlighter.addHighlight(lastIndex, endIndex, painter);
                            txtcomp.setCaretPosition(endIndex); // selected, the caret at its start
                            txtcomp.moveCaretPosition(lastIndex);
                    }
                    catch (javax.swing.text.BadLocationException ble) {
                        // forget about it
                    }
                }
            }
            return lastIndex;           
    }
      
    public MenuItemInterface newMenuItem(String label) {
    	return new SwingMenuItem(label);
    }
    
    public MenuItemInterface newMenuItem(String label, int mnemonic) {
    	return new SwingMenuItem(label, mnemonic);
    }
       
    /**
     * Synchronized on the frame, like setText and the display swaps.
     */
    public synchronized void setEcho(boolean echo) {
        this.echo = echo;
    }

    public boolean isLoginRequired() {
        return loginreqd;
    }

    /**
     * false shows the wait cursor on the frame, entry and output and locks the entry; true
     * restores the cursor saved at construction and unlocks it.
     */
    public void setInteract(boolean editable) {
        if (!editable) {
            this
                    .setCursor(Cursor
                            .getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
            entry
                    .setCursor(Cursor
                            .getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
            theText
                    .setCursor(Cursor
                            .getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
        } else {
            this.setCursor(saveCursor);
            entry.setCursor(saveCursor);
            theText.setCursor(saveCursor);
        }
        entry.setEditable(editable);
    }

    /**
     * Listeners added through the frame are attached to the entry area, so they receive the keys
     * typed there.
     */
    public void addKeyListener(KeyListener l) {
        ((java.awt.Component) entry).addKeyListener(l);
    }

    public void removeKeyListener(KeyListener l) {
        ((java.awt.Component) entry).removeKeyListener(l);
    }

    public void eraseInput() {
        entry.setText("");
    }

    /**
     * Null or empty commands are ignored. On a thread whose name starts with "Runner" the echo
     * goes to that Runner's own output, and the cast assumes such a thread is a Runner.
     */
    public void setCommand(String cmd) {
        if (cmd != null && cmd.length() != 0) {
            if (echo) {
                Thread t = Thread.currentThread();
                if ((t.getName()).startsWith("Runner"))
                    ((Runner) t).getOut().println(cmd);
                else
                    getOut().println(cmd);
            }
            imp.exec(cmd);
        } else {
            return;
        }
    }

    public synchronized void setText(String text) {
        theText.setText(text);
    }

    public InputStream getIn() {
        return imp.getIn();
    }

    public PrintStream getOut() {
        return imp.getOut();
    }

    /**
     * Returns the current output component, which changes after a Display or Text swap.
     */
    public TextInterface getDeviceOut() {
        return theText;
    }
        
    public String getServer() {
        return server;
    }

    public void keyTyped(KeyEvent kevt) {
        // Ctrl-D arrives as char 4 and signals end of data on the console's input stream.
        byte keychar = (byte) kevt.getKeyChar();
        if (keychar == CTRL_D) {
            ((CmdIn) imp.getIn()).eod();
        } else if (kevt.getModifiers() != 0 && (kevt.getKeyChar() == 'g' || kevt.getKeyChar() == 7)) { // modified 'g' (Ctrl-G types 7) repeats the last find
            // With no saved find text, search() returns -1 at once and the miss is logged.
            offset = search(find_text, dir_forward);
            if (offset != -1) {
                theText.setScroll(offset);
            } else {
            	logger.error(find_text + " not found");
            	find_text = null;
            }
            entry.requestFocus(); // sets up for regetting focus           
        }
    }

    public void keyPressed(KeyEvent kevt) {
        ;
    }

    /**
     * Branch order matters: char 28 without Shift dumps threads synchronously, while char 28 with
     * Shift, or Ctrl-Shift-'|', falls to the Runner branch.
     */
    public void keyReleased(KeyEvent kevt) {
        int key = kevt.getKeyCode();
        if ((kevt.getKeyChar() == 28 || kevt.isControlDown() && kevt.getKeyChar() == '\\') && !kevt.isShiftDown()) { // thread dump in this thread (Ctrl-\ types 28)
            String name = ManagementFactory.getRuntimeMXBean().getName(); // PID@host
            // Takes the text before '@' as the process id; a name without '@' makes substring
            // throw.
            String pid = name.substring(0, name.indexOf("@"));
            // Runs on the calling thread, so key handling waits until the dump finishes.
            Jstack.main(new String[]{pid});
        }
        else if (kevt.getKeyChar() == 28 || kevt.isControlDown() && kevt.isShiftDown() && kevt.getKeyChar() == '|') { // thread dump in a runner
            String name = ManagementFactory.getRuntimeMXBean().getName(); // PID@host
            String pid = name.substring(0, name.indexOf("@"));
            // Runs the dump on a separate Runner thread writing to the system output, so the UI
            // keeps responding.
            new Runner(1, Jstack.class, new String[] {pid}, new GestaltInvoker(), System.in, Configuration.getSysOut()).start();
        }
        else if (key == KeyEvent.VK_BACK_SPACE && kevt.getModifiers() == KeyEvent.CTRL_MASK) { // ctrl-backspace runs ps
            GestaltClasses.getRunner("org.velreto.cmds.ps", new String[]{}).start();
        } else if (key == LF || key == CR) {
            doLine();
        } 
        else if (key == CTRL_D || key == KeyEvent.VK_D && 
                                       kevt.getModifiers() == KeyEvent.CTRL_MASK) {
            if (entry.getText().length() > 0) {
                doLine();
            }
        }
        else if (key == KeyEvent.VK_UP) {
            // Replaces the entry with the previous (Up) or next (Down) command from the history
            // panel.
            entry.setText(htmlhist.getCommand(KeyEvent.VK_UP));
        }
        else if (key == KeyEvent.VK_DOWN) {
            entry.setText(htmlhist.getCommand(KeyEvent.VK_DOWN));
        }
    }
    
    /**
     * Locks on the entry so two submits cannot interleave. Every newline is stripped and exactly
     * one appended, so the multi-line area's "ls\n" or "l\ns" both become "ls\n"; the line is
     * echoed, recorded, queued on the input stream, then the entry is cleared.
     */
    void doLine() {
        synchronized (entry) {
             String text = entry.getText();
             text = text.replace("\n", "") + "\n";
             if (echo) {
                 Thread t = Thread.currentThread();
                 if ((t.getName()).startsWith("Runner"))
                     ((Runner) t).getOut().print(text);
                 else
                     getOut().print(text);
             }
             htmlhist.add(text);
             ((CmdIn) imp.getIn()).putInput(text);
             entry.setText("");
         }
    }
 
    /**
     * The transient console implementation is rebuilt after deserialization, bound to the restored
     * frame.
     */
    private void readObject(ObjectInputStream ois) throws
                IOException, ClassNotFoundException {
        ois.defaultReadObject();
        imp = new ConsoleImpl(this);
    }
}
