/*
 * Finds where a named class lives by building a path list and passing it to Search, then prints
 * the result; it also colours its own output lines in a styled document. The path list joins the
 * current class path, the current directory, jar files under the user's wekafiles/packages
 * directory, the boot class path and the extension directories, separated by the platform path
 * separator. Options are read in a fixed order: -e, then -c with a context name, then -v, and last
 * the class name. style() collects text fragments until a newline. It then colours the "whereis:"
 * label, the searched name, and either the found path or the "not found" text.
 */
import java.awt.Color;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.velreto.files.FileUtils;
import org.velreto.files.Search;
import org.velreto.psuedoGestalt.GestaltClasses;
import org.velreto.psuedoGestalt.GestaltEnv;
import org.velreto.psuedoGestalt.context.RunnerContext;
import org.velreto.widgets.impl.StyledInterface;


public class whereis implements StyledInterface {

    public static final String fsep = System.getProperty("file.separator");
    public static final String sep = System.getProperty("path.separator");

    /**
     * linebuf holds the fragments of a line that is not finished yet, and start holds the document
     * offset of the first fragment, so a line that arrives in pieces is styled as one.
     */
    private StringBuffer linebuf = new StringBuffer();
    private int start = 0;
	
	private static final StyleContext sc = new StyleContext();
 		
	private final static Style name = sc.addStyle("name", null);
	private final static Style commandName = sc.addStyle("commandName", null);
	private final static Style path = sc.addStyle("path", null);
	private final static Style notFound = sc.addStyle("notFound", null);
 
	private final static Color loc = new Color(0,97,157);
	
	static {

		name.addAttribute(StyleConstants.Foreground, Color.blue);
		commandName.addAttribute(StyleConstants.Foreground, Color.orange);
		path.addAttribute(StyleConstants.Foreground,loc);
		notFound.addAttribute(StyleConstants.Foreground,Color.red);
		
		
	}

    
    /**
     * <p/>
     * PURPOSE: retrieve specified class, exactly or inexactly from class path
     * CALLS: currDir (psuedoGestalt)
     * currCPath (psuedoGestalt)
     * getExtDirs (files)
     * Search (files)
     */

    public static void main(String[] args) {
        String contextname = null;
        boolean exact = false;
        boolean verbose = false;
        RunnerContext context = null;
       int index = 0;
        
        // At least one argument is required, and each option moves index forward by the number of
        // arguments it uses. Because the check uses startsWith, any word beginning with -e turns
        // on exact matching.
        if(args[index].startsWith("-e")) {
        	exact = true;
        	index++;
        }
        
        if(args[index].equals("-c")) {
        	index++;
            contextname = args[index];
        	index++;
        }

        if(args[index].equals("-v")) {
        	verbose = true;
        	index++;
        }
        
        String classname = args[index];
        
        // Cuts the name at the first ".class", so "Foo.class" becomes "Foo".
        if(classname.endsWith(".class")) {
        	classname = classname.substring(0, classname.indexOf(".class"));
        }
        
        // Without -c, the context is guessed from the class name. If neither gives a name, context
        // stays null when it is passed to Search.
        if(contextname == null)
        	contextname = GestaltClasses.sniff(classname);
        
        if(contextname != null)
        	context = GestaltClasses.getContext(contextname);
        
    	System.out.println("whereis: looking for " + classname + " in context " + contextname);
        
        StringBuffer paths = 
        		new StringBuffer(GestaltEnv.currCPath())
        		.append(sep).append(GestaltEnv.currDir());
        
        Path packages = Paths.get(System.getProperty("user.home"), "wekafiles", "packages");
        
        getWekaPackageJars(packages, paths);
        
        // This property may be absent, as on newer JVMs, so it is appended only when it is set.
        String boot = System.getProperty("sun.boot.class.path");
        if(boot != null) 
        	paths.append(sep).append(boot);
        String ext = FileUtils.getExtDirs();
        if(ext != null)
        	paths.append(sep).append(ext);
        
        String cpath = paths.toString();

        Search s = new Search(cpath, 
        		context,
        		classname,
        		false,
                new Vector<String>(), 
                false, 
                exact,
                verbose);
        
        Object result = s.find();
        
        String where = s.getPath();
        
        // The type of the result decides the output. A list prints every name with the same
        // getPath() value. A String is itself the location. Any other result is reported under the
        // name from getFound().
        if(result == null) {
            System.out.println("whereis: "  + classname + " not found");
        } else if (result instanceof ArrayList) {
            @SuppressWarnings("unchecked")
			ArrayList<String> listResult = (ArrayList<String>)result;
        	System.out.println("whereis: " + "ArrayList result");
        	for(String name:  listResult) {
                System.out.println("whereis: " + name +  " found at " + where);
        	}
        } else if(result instanceof String) {
        	System.out.println("whereis: " + classname + " found at " + result);
        } else   {
	        String realname = (String)s.getFound();
	        System.out.println("whereis: " +  realname +  " found at " + where);
        } 
    }

    /**
     * Only .jar files directly inside each package directory are added, not jars in deeper
     * folders. If the packages directory is missing, the IOException is printed and any jars
     * already appended stay in paths.
     */
    private static void getWekaPackageJars(Path packages, StringBuffer paths) {
    	// add the jars of all installed weka packages
        try {
			DirectoryStream<Path> pkgsStream = Files.newDirectoryStream(packages);
			for(Path pkgsPath : pkgsStream) {
				if(Files.isDirectory(pkgsPath)) {
					DirectoryStream<Path> pkgStream = Files.newDirectoryStream(pkgsPath);
					for(Path pkgPath : pkgStream) {
						if(pkgPath.toString().endsWith(".jar")) {
							paths.append(sep).append(pkgPath);
						}
					}
				}
			}
		} catch (IOException ioex) {
			ioex.printStackTrace();
		}
	}

	@Override
	public String getStyleName() {
		return null;
	} 

	@Override
	public boolean style(String text, DefaultStyledDocument doc, int start) {
		
		// A fragment without a newline is buffered, and its offset is recorded only when the
		// buffer is empty.
		if (!text.endsWith("\n")) {
			if (linebuf.length() == 0) {
				this.start = start;
			}
			linebuf.append(text);
		} else {

			// A completed line is styled from the first fragment's offset. For example, "whereis:
			// Fo" at offset 10 followed by "o not found\n" gives the text "whereis: Foo not
			// found\n" starting at 10.
			if (linebuf.length() != 0) {
				start = this.start;
				text = linebuf.append(text).toString();
				linebuf.setLength(0);
			}
			
            // style the label whereis 
            doc.setCharacterAttributes(
                  start, "whereis:".length(), 
                  commandName, false);
                      
            
            // look for looking for
           	int idx = text.indexOf("looking for");
       		
            // The name runs from after "looking for " up to "in context". In "whereis: looking for
            // Foo in context x", idx is 9, the name starts at 21 and its length is 25-21=4, which
            // covers "Foo" and the space after it.
            if(idx > -1) {
            	// yes looking for 
            	int context = text.indexOf("in context");
            	// style the name
            	doc.setCharacterAttributes(
                      start + idx + "looking for".length() + 1,
                      context - (idx+"looking for".length()+1), 
                      name, false); 
            }

            // look for found
           	idx = text.indexOf("found at");

           	// The name spans from offset 9, just after "whereis: ", up to "found at". The path
           	// runs from after "found at " to the end of the text, newline included.
           	if(idx > -1) {
                // style the name
           		int pathstart =  "whereis: ".length();
                doc.setCharacterAttributes(
            		  start + pathstart, idx - pathstart,
                        name, false);        
                // style the path
                doc.setCharacterAttributes(
                      start + idx + "found at".length() + 1,
                      (text.length() - (idx + "found at".length() + 1)), 
                      path, false);
                  
           	}
           	
           	// look for not found
           	idx = text.indexOf("not found");

           	// Same name span, but here the red style covers everything from "not found" to the end
           	// of the line.
           	if(idx > -1) {
                // style the name
           		int pathstart =  "whereis: ".length();
                doc.setCharacterAttributes(
            		  start + pathstart, idx - pathstart,
                        name, false);        
                // style not found
                doc.setCharacterAttributes(
                      start + idx,
                      (text.length() - idx), 
                       notFound, false);
                  
           	}
           	
 
		}
		return true;
}
}
