/*
 * Runs an AWT window as a command console, with an output area above a two-row entry field and its
 * input and output streams supplied by a ConsoleImpl. The constructor builds the menus, lays out
 * and centres the window and shows it, then has the implementation install its output and start.
 * Typed lines reach the implementation's CmdIn through keyUp and doLine, and commands set from
 * code go through setCommand to imp.exec; both can be echoed first. Menu commands arrive in
 * actionPerformed, which can also swap the output widget between an AWTTextArea and a ScrollText
 * and then point the output device at the new one.
 */
package org.velreto.cmdIO;

import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.PrintJob;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.event.DocumentListener;

import org.velreto.CommandLine;
import org.velreto.cmdIO.impl.ConsoleImpl;
import org.velreto.common.Configuration;
import org.velreto.logging.Logger;
import org.velreto.logging.LoggerInterface;
import org.velreto.psuedoGestalt.GestaltClasses;
import org.velreto.psuedoGestalt.GestaltInvoker;
import org.velreto.psuedoGestalt.Runner;
import org.velreto.widgets.AWTMenu;
import org.velreto.widgets.AWTMenuBar;
import org.velreto.widgets.AWTMenuItem;
import org.velreto.widgets.AWTTextArea;
import org.velreto.widgets.Colors;
import org.velreto.widgets.ConsoleInterface;
import org.velreto.widgets.MenuBarInterface;
import org.velreto.widgets.MenuItemInterface;
import org.velreto.widgets.ScrollText;
import org.velreto.widgets.TextInterface;
import org.renvatec.Wrapper;

/**
 * AWT console.
 *
 **/
public class CmdConsole extends Frame
    implements ActionListener, ConsoleInterface {

    /**
     * When true, typed lines and commands from setCommand are printed to the output before they
     * are passed on.
     */
    public boolean echo = true;
    public boolean loginreqd = false;

    Wrapper current = null;
    /**
     * actionPerformed replaces this widget on Display and Text, then points the CmdOut device and
     * Configuration's device out at the new one.
     */
    TextInterface theText = new AWTTextArea(24,80);
    TextArea entry = new TextArea("",2,80, TextArea.SCROLLBARS_NONE);
    /**
     * Transient, so readObject builds a new one after deserialization.
     */
    transient ConsoleImpl imp;
    /**
     * Labels of the size items at the top of the Font menu; actionPerformed uses their count to
     * find where the font names start.
     */
    String[] fontSizes = new String[] {"9", "10", "12", "14", "18", "24" };
    Cursor saveCursor = null;
    Color lgray = Colors.ITEM_GRAY;
    Color lblue = Colors.LBLUE;
    JFileChooser saveas = null;

    String server;

    /**
     * Read once, when the class loads, from the os.name property.
     */
    public static final boolean MacOSX = System.getProperty("os.name").equals("Mac OS X");

    /**
     * Key values that keyUp compares: carriage return, line feed and Ctrl-D.
     */
    static final int CR = 13;
    static final int LF = 10;
    static final int CTRL_D = 4;

    /**
     * The Windows menu holds Display or Text at position 1, never both; text starts outside the
     * menu, and actionPerformed swaps the two.
     */
    MenuItem display = new MenuItem("Display", new MenuShortcut(java.awt.event.KeyEvent.VK_D));
    MenuItem text = new MenuItem("Text", new MenuShortcut(java.awt.event.KeyEvent.VK_T));
    MenuItem swing = new MenuItem("Swing", new MenuShortcut(java.awt.event.KeyEvent.VK_L));

    MenuBarInterface mbi = null;

    static final LoggerInterface logger = Logger.getInstance("root.org.cmd");

    public CmdConsole(String title, String server, boolean loginreqd) {
        this.server = server;
        this.loginreqd = loginreqd;
        imp = new ConsoleImpl(this);
        // This console's input stream becomes the program-wide input that Configuration holds.
        Configuration.setIn(imp.getIn());

        theText.setFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 10));

        MenuBar menubar = new MenuBar();
        mbi = new AWTMenuBar(menubar);
        Menu file = new Menu("File");
        Menu edit = new Menu("Edit");
        Menu options = new Menu("Options");
        Menu font = new Menu("Font");
        Menu clsPath = new Menu("Classpath");
        Menu windows = new AWTMenu("Windows");

        MenuItem newcmdline = new MenuItem("New");
        file.add(newcmdline);
        newcmdline.addActionListener(this);

        file.addSeparator();
        MenuItem saveas = new MenuItem("Save as...");
        file.add(saveas);

        file.addSeparator();
        MenuItem print = new MenuItem("Print...", new MenuShortcut(java.awt.event.KeyEvent.VK_P));
        print.addActionListener(this);
        file.add(print);
        MenuItem quit = new MenuItem("Quit", new MenuShortcut(java.awt.event.KeyEvent.VK_Q));
        quit.addActionListener(this);
        file.addSeparator();
        file.add(quit);

        MenuItem all = new MenuItem("Select All", new MenuShortcut(java.awt.event.KeyEvent.VK_A));
        all.addActionListener(this);
        edit.add(all);

        // *** Options ***
         Menu servers = new Menu("Servers");
         options.add(servers);
         servers.addActionListener(this);

         // The RMI entry starts out checked.
         CheckboxMenuItem rmiitem = new CheckboxMenuItem("rmi:localhost", true);
         servers.add(rmiitem);
         rmiitem.addActionListener(this);

         if (MacOSX) {
            CheckboxMenuItem aeitem = new CheckboxMenuItem("AppleEvent:localhost");
            servers.add(aeitem);
            aeitem.addActionListener(this);
         }

         CheckboxMenuItem srvsel = new CheckboxMenuItem("Other...");
         srvsel.addActionListener(this);
         servers.add(srvsel);

        MenuItem clsEdit = new MenuItem("Edit Classpath", new MenuShortcut(java.awt.event.KeyEvent.VK_E));
        clsEdit.addActionListener(this);
        clsEdit.setActionCommand("edit");
        clsPath.add(clsEdit);

        java.awt.Font currfont = theText.getFont();
        // The current size as text, so 10 becomes "10" and the matching size item can be checked
        // from the start.
        String fsize = new Integer(currfont.getSize()).toString();
        String fname = currfont.getName();
        for (int i=0; i < fontSizes.length; i++) {
            CheckboxMenuItem size = new CheckboxMenuItem(fontSizes[i]);
            if (fontSizes[i].equals(fsize)) size.setState(true);
            font.add(size);
            // A CheckboxMenuItem reports toggles as item events, so each one is turned into an
            // ActionEvent that carries the item's command, by default its label, and sent to
            // actionPerformed.
            size.addItemListener(e -> actionPerformed(new ActionEvent(size, ActionEvent.ACTION_PERFORMED, size.getActionCommand())));
        }
        // The separator sits at index fontSizes.length, which is why the font-name scan in
        // actionPerformed starts one past it.
        font.addSeparator();
        GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        String[] fonts = graphicsEnvironment.getAvailableFontFamilyNames();
        for (int i = 0; i < fonts.length; i++) {
            CheckboxMenuItem fontitem = new CheckboxMenuItem(fonts[i]);
            if (fonts[i].equals(fname)) fontitem.setState(true);
            font.add(fontitem);
            fontitem.addItemListener(e -> actionPerformed(new ActionEvent(fontitem, ActionEvent.ACTION_PERFORMED, fontitem.getActionCommand())));
        }

        MenuItem back = new MenuItem("Back", new MenuShortcut(java.awt.event.KeyEvent.VK_B));
        back.addActionListener(this);
        windows.add(back);
        windows.add(display);
        windows.add(swing);
        display.addActionListener(this);
        text.addActionListener(this);
        swing.addActionListener(this);

        // This order sets the menu indexes: Font is 3 and Windows is 5, the positions
        // actionPerformed fetches with getMenu.
        menubar.add(file);
        menubar.add(edit);
        menubar.add(options);
        menubar.add(font);
        menubar.add(clsPath);
        menubar.add(windows);
        setMenuBar(menubar);

        theText.setBackground(lgray);
        theText.setEditable(false);
        // Kept so setInteract can put back the normal cursor after the wait cursor.
        saveCursor = theText.getCursor();

        entry.setBackground(lblue);

        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        // The output area spans rows 0 to 9 with weight 0.8 and the entry gets 0.2, so on resize
        // most of the extra height goes to the output.
        c.weighty = 0.8;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridheight = 10;

        c.gridx = 0;
        c.gridy = 0;
        add((Component)theText, c);

        setResizable(true);
        c.gridheight = GridBagConstraints.REMAINDER;
        c.gridy = 11;
        c.weighty = 0.2;
        add(entry, c);

        // pack runs before positionWindow, so getSize returns the laid-out size that the centring
        // uses.
        pack();
        setTitle(title);
        theText.setText("ready\n");
        entry.requestFocus();

        positionWindow();

        setVisible(true);
        // The implementation installs its output and starts only after the window is built and
        // shown.
        imp.setOut();
        imp.start();
    }

    /**
     * highlight the item or exception trigger
     *
     */
    public void highlight(Vector<?> highlights) {
        System.err.println("CmdConsole: highlight unimplemented");
    }

    /**
     * activate this console.
     */
    public void activate() {
        // Besides the implementation, the program-wide output device is pointed back at this
        // console's text.
        imp.activate();
        Configuration.setDeviceOut(theText);
        setVisible(true);
    }

    /**
     * deactivate this console.
     */
    public void deactivate() {
        imp.deactivate();
        setVisible(false);
    }

    public void inactivate() {}
    public void reactivate() {}


    /**
     * return the implementation handled internally
     */
    public ConsoleImpl getImpl() {
        return imp;
    }

    public void callback(String[] args) {
    }

    public void quiesce(boolean state) {
        theText.quiesce(state);
    }

    public void addDocumentListener(DocumentListener dl) {
       theText.addDocumentListener(dl);
    }

    public void positionWindow() {
        Dimension sSize = getToolkit().getScreenSize();
        int sHeight = sSize.height;
        int sWidth = sSize.width;

        Dimension aSize = getSize();
        int aHeight = aSize.height;
        int aWidth = aSize.width;

        // Centres the window: with a 1920 by 1080 screen and a 600 by 400 window, the top-left
        // corner goes to 660, 340.
        setLocation((sWidth - aWidth) /2, (sHeight - aHeight) /2);

    }

    /**
    * Actions passed from the MenuItems.
    * File:   new, print, quit
    * Font:   font size and font name selection
    * Windows: Display/Text(area) switch, Swing console,
    *          back sends window to back
    *
    */
    public void actionPerformed(ActionEvent evt) {
        // Commands are matched by exact text, so labels and action commands must equal these
        // strings.
        String action = evt.getActionCommand();
        if (action.equals("Quit"))
            GestaltClasses.exit();
        else if(action.equals("New")) {
            // create new cmd console
            CommandLine.getInstance().newConsole("org.velreto.cmdIO.CmdConsole", "RMI://localhost");
        }
        else if(action.equals("edit"))
            new org.velreto.common.ClassEdit(this).setVisible(true);
        else if(action.equals("Back"))
            toBack();
        else if(action.equals("Save As..."))
            ;
        else if(action.equals("Display")) {
            MenuBar ours = getMenuBar();
            // Windows is menu 5; its item 1 changes from Display to Text, so the menu offers the
            // way back.
            Menu windows = ours.getMenu(5);
            windows.remove(1);
            windows.insert(text, 1);

            // setText and setEcho are synchronized on this same object, so they cannot run while
            // the widget is being swapped.
            synchronized(this) {
                // The old constraints are reused and the new widget goes in at index 0, so it
                // takes the same cells above the entry.
                GridBagConstraints place = ((GridBagLayout)getLayout()).getConstraints((Component)theText);
                remove((Component)theText);
                invalidate();
                // The right side is evaluated before the assignment, so theText.getText() reads
                // the outgoing widget and its text carries over.
                theText = new ScrollText(theText.getText(), 24,80);
                add((Component)theText, place, 0);
                // The entry field is widened to match the new output widget before the window is
                // packed again.
                entry.setSize(((Component)theText).getSize().width, entry.getSize().height);
                pack();
                validate();
                ((CmdOut)imp.getOut()).setDevice(theText);
                Configuration.setDeviceOut(theText);
                entry.requestFocus();
            }
        }
        else if(action.equals("Text")) {
            MenuBar ours = getMenuBar();
            Menu windows = ours.getMenu(5);
            windows.remove(1);
            windows.insert(display, 1);

            synchronized(this) {
                GridBagConstraints place = ((GridBagLayout)getLayout()).getConstraints((Component)theText);
                remove((Component)theText);
                invalidate();
                // The same swap in the other direction, and the grey, read-only look from the
                // constructor is set again.
                theText = new AWTTextArea(theText.getText(), 24,80);
                theText.setBackground(lgray);
                theText.setEditable(false);
                add((Component)theText, place, 0);
                pack();
                validate();
                ((CmdOut)imp.getOut()).setDevice(theText);
                Configuration.setDeviceOut(theText);
                entry.requestFocus();
            }
        }
        else if(action.equals("Swing")) {
            setVisible(false);
            // Hides this window and shows the program's console in its place, with a copy of this
            // console's text.
            ConsoleInterface console = CommandLine.getConsole();

            console.setText(theText.getText());
            console.setVisible(true);
        }
        else if(action.equals("Select All")) {
            theText.requestFocus();
            // Editing is switched on only for the selection and then off again; focus then goes
            // back to the entry field.
            theText.setEditable(true);
            theText.selectAll();
            theText.setEditable(false);
            entry.requestFocus();
        }
        else if (action.equals("Print...")) {
            // getPrintJob returns null when the user cancels the print dialog, and the else branch
            // logs that case.
            PrintJob pjob = getToolkit().getPrintJob(this, getTitle(), null);
            Graphics pg;

            if (pjob != null) {
                pg = pjob.getGraphics();
                if (pg != null) {
                    // The frame and its child components are painted onto the page graphics, which
                    // are disposed before the job ends.
                    printAll(pg);
                    pg.dispose();
                }
                else logger.error("CmdConsole: Print job graphics is null");
                // The job is ended even when it gave no page graphics.
                pjob.end();
            }
            else logger.error("CmdConsole: Print job is null");
        }
        else { // must be a font thing
            // Any command not matched above arrives here; Font is menu 3.
            Menu font = getMenuBar().getMenu(3);

            boolean isSize = true;
            boolean wasSize = false;
            boolean wasFont = false;
            Integer fsize = new Integer(0);

            String fname = theText.getFont().getName();
            // A command that parses as an integer is taken as a size, and anything else as a font
            // name.
            try {fsize = new Integer(action);}
            catch (NumberFormatException nfe) {isSize =false;}

            if (isSize) {
                // Choosing "14" sets wasSize, unchecks the other size items and keeps the current
                // font name.
                for (int i=0; i < (fontSizes.length); i++) {
                    if (font.getItem(i).getLabel().equals(action)) wasSize = true;
                    else ((CheckboxMenuItem)font.getItem(i)).setState(false);
                }
            }
            else {
                fsize = new Integer(theText.getFont().getSize());
                // The scan starts at fontSizes.length + 1 to skip the separator; the current size
                // is kept, so choosing "Serif" at size 10 gives Serif 10.
                for (int i=fontSizes.length + 1; i < font.getItemCount(); i++) {
                    if (font.getItem(i).getLabel().equals(action)) {
                        fname = action;
                        wasFont = true;
                    }
                    else ((CheckboxMenuItem)font.getItem(i)).setState(false);
                }
            }
            // A command that matched neither list leaves theText's font as it is, but the entry
            // field's font is set either way.
            if (wasSize || wasFont) theText.setFont(new Font(fname, java.awt.Font.PLAIN, fsize.intValue()));
            entry.setFont(new Font(fname, java.awt.Font.PLAIN, fsize.intValue()));
        }
    }

    /**
     * Synchronized on the frame, like setText and the widget swaps in actionPerformed.
     */
    synchronized public void setEcho(boolean echo) {
        this.echo = echo;
    }

    /**
    *
    * returns true if a login is required.
    */
    public boolean isLoginRequired() {
        return loginreqd;
    }

    public void setInteract(boolean editable) {
        if (!editable) {
            // While input is disabled, the frame, the entry field and the output all show the wait
            // cursor.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            entry.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            theText.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
        else {
            setCursor(saveCursor);
            entry.setCursor(saveCursor);
            theText.setCursor(saveCursor);
        }
        entry.setEditable(editable);
    }

    public void eraseInput() {
        entry.setText("");
    }

    public void setCommand(String cmd) {
        // Null and empty commands are dropped with no echo and no execution.
        if (cmd == null) return;
        if (cmd.length() == 0) return;

        if (echo) {
            Thread t = Thread.currentThread();
            // A thread whose name starts with "Runner" is cast to Runner and echoes to its own
            // output stream; any other thread echoes to this console's output.
            if (t.getName().startsWith("Runner"))((Runner)t).getOut().println(cmd);
            else getOut().println(cmd);
        }

        imp.exec(cmd);
    }

    synchronized public void setText(String text) {
        theText.setText(text);
    }

    public InputStream getIn() {
        return imp.getIn();
    }

    public PrintStream getOut() {
        return imp.getOut();
    }

    /**
     * return the menubar wrapper
     *
     */
    public MenuBarInterface getMenuBarInterface() {
        return mbi;
    }

    /**
     * new menu item
     *
     */
    public MenuItemInterface newMenuItem(String label) {
        return new AWTMenuItem(label);
    }

    /**
     * new menu item; the index is not used
     *
     */
    public MenuItemInterface newMenuItem(String label, int index) {
        return new AWTMenuItem(label);
    }


    /**
     * The result changes after a Display or Text swap, so callers should not keep it.
     */
    public TextInterface getDeviceOut() {
        return theText;
    }

    public String getServer() {
        return server;
    }


    /**
     * on key code 28 runs a platform tool under Mac OS or Mac OS X
     */
    synchronized public boolean keyDown(Event e, int key) {
        // Returning true consumes the key; any other key, or any other system, returns false.
        if (e.key == 28) {
            if (System.getProperty("os.name").equals("Mac OS")) {
                // The tool runs through a new GestaltInvoker with the standard input and output
                // streams, not this console's streams.
                GestaltInvoker invoker = new GestaltInvoker();
                Runner cmdrun = GestaltClasses.getRunner("org.jxe.tools.mrj.mrj", new String[]{"threads"}, 1, invoker, System.in, System.out);
                invoker.exec(cmdrun);
                return true;
            }
            else if (System.getProperty("os.name").equals("Mac OS X")) {
                GestaltInvoker invoker = new GestaltInvoker();
                Runner cmdrun = GestaltClasses.getRunner("scrawl", new String[]{}, 1, invoker, System.in, System.out);
                invoker.exec(cmdrun);
               	return true;
            }

        }

        return false;
    }

    /**
     * Enter sends the entry line, Ctrl-D also ends the input
     */
    public boolean keyUp(Event e, int key) {

        // Returning false leaves the event open to further handling.
        if ((e.key == LF) || (e.key == CR)) doLine();
        else if (e.key == CTRL_D) {
            // Ctrl-D first sends any pending text as a line, then passes null to CmdIn to mark the
            // end of input.
            if (entry.getText().length() > 0) doLine();
            ((CmdIn)imp.getIn()).putInput(null);
        }
        return false;
    }

    void doLine() {
        // Locking on entry makes reading, echoing, queuing and clearing one step with respect to
        // other threads calling doLine.
        synchronized (entry) {
            String text = entry.getText();
            if (echo) {
                Thread t = Thread.currentThread();
                // The echo uses print, not println, so no line break is added to the text.
                if (t.getName().startsWith("Runner")) ((Runner) t).getOut().print(text);
                else getOut().print(text);
            }

            ((CmdIn)imp.getIn()).putInput(entry.getText());
            // Cleared after queuing so the next line starts from an empty field.
            entry.setText("");
        }
    }

    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException  {
        // After the default fields are restored, a new ConsoleImpl is built for this frame because
        // imp is transient.
        ois.defaultReadObject();
        imp = new ConsoleImpl(this);
    }
}
