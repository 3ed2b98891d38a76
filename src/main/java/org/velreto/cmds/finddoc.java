/*
 * Finds the active window among this application's frames and the windows they own, requires it to
 * be a JFrame, and prints every text component under its content pane with its editable flag.
 * Having no active window gives null, which fails the JFrame check and throws
 * IllegalStateException.
 */
package org.velreto.cmds;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JFrame;
import javax.swing.text.JTextComponent;

/**
 * Prints the text components found in the active window, with whether each
 * one is editable.
 */
public class finddoc
{

    public static void main(String[] args)
    {
        JFrame frame = null;

        // get current window
        Window[] windows = Frame.getFrames();
        Window current = getSelectedWindow(windows);
        if (!(current instanceof JFrame))
            throw new IllegalStateException("current window isn't a JFrame");

        frame = (JFrame) current;

        printText(frame.getContentPane());

    }

    private static void printText(Container c)
    {
        // Text components are still searched further, since they are containers too.
        if (c instanceof JTextComponent)
            System.out.println(c + " editable "
                    + ((JTextComponent) c).isEditable());
        // recurse
        for (Component component : c.getComponents())
        {
            if (component instanceof Container)
                printText((Container) component);
        }

    }

    /**
     * Searches depth first: for each window that is not active its owned windows are searched, and
     * the first active window found ends the search; null when none is active.
     */
    private static Window getSelectedWindow(Window[] windows)
    {
        Window result = null;

        for (Window window : windows)
        {
            if (window.isActive())
            {
                result = window;
            }
            else
            {
                Window[] owned = window.getOwnedWindows();
                if (owned != null)
                {
                    result = getSelectedWindow(owned);
                }
            }
            if (result != null)
                break;
        }

        return result;
    }

}
