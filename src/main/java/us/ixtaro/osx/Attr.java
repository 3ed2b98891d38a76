/*
 * Command-line tool that prints file attributes through FileHelper, paired with a StyledInterface
 * that colours those printed lines in a Swing document. Run with no arguments or -l, main lists
 * every view and its attributes. Given view:attribute and a path, or view, attribute and path as
 * three arguments, it prints one value. style() recognises the "View: " prefix main writes.
 */
package us.ixtaro.osx;

import java.awt.Color;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.velreto.widgets.impl.StyledInterface;

import us.ixtaro.osx.eio.FileHelper;

public class Attr implements StyledInterface {

    /**
     * One StyleContext holds the three styles, whose colours are set once in the static block
     * below.
     */
    private final static StyleContext sc = new StyleContext();
    private final static Style viewLabel = sc.addStyle("viewLabel", null);
    private final static Style viewName = sc.addStyle("viewName", null);
    private final static Style attrText = sc.addStyle("attrText", null);
    static {
        viewLabel.addAttribute(StyleConstants.Foreground, Color.blue);
        viewName.addAttribute(StyleConstants.Foreground, new Color(0x9933));
        attrText.addAttribute(StyleConstants.Foreground, Color.darkGray);
    }

    public static void main(String[] args) {

        String pathName = null;
        String view = null;
        String attr = null;

        if (args.length == 0 || args[0].equals("-l")) {
            // list views
            for (String v: FileHelper.getViews()) {
                System.out.println("View: " + v);
                // list attributes
                for (String a: FileHelper.listAttributes(v)) {
                    System.out.println("\t" + a);
                }
            }
            return;
        } else if (args.length == 2) {
            if (args[0].indexOf(":") != -1) {
                // For example "posix:permissions" gives view "posix" and attribute "permissions";
                // only the first two pieces are used.
                String[] sa = args[0].split(":");
                view = sa[0];
                attr = sa[1];
                pathName = args[1];
            } else {
                System.out.println("Attr: Invalid view:attribute");
                return;
            }
        } else if (args.length == 3) {
            view = args[0];
            attr = args[1];
            pathName = args[2];
        }
        Path path = Paths.get(pathName);
        if (!Files.exists(path)) {
            System.out.println("Attr: " + path + " doesn't exist");
            return;
        }
        try {
            // Output takes the form view:attr = value.
            System.out.println(view + ":" + attr + " = " + FileHelper.getAttribute(path, attr, view));
        } catch (IOException ioex) {
            ioex.printStackTrace();
        } 
    }

	@Override
	public String getStyleName() {
		return null;
	}

	@Override
	public boolean style(String text, DefaultStyledDocument doc, int position) {
		if (text.startsWith("View:")) {
			// The five characters of "View:" get the label colour, and the name starts at position
			// + 6 to skip the space main prints after the colon; for "View: basic" that colours 11
			// - 6 = 5 characters.
			doc.setCharacterAttributes(position, 5, viewLabel, false);
			doc.setCharacterAttributes(position + 6, text.length() - 6, viewName, false);
		} else {
	        // Any other line, such as a tab-indented attribute name, is coloured whole in dark
	        // grey.
	        doc.setCharacterAttributes(position, text.length(), attrText, false);
		}
		// Every line counts as styled, whichever branch ran.
		return true;
	}

}
