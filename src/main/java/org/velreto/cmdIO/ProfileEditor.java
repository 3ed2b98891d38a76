/*
 * Builds a temporary HTML page once per run and hands out file URLs that point to it. The page is
 * titled from the given filename and holds one link to the given contents path. The constructor is
 * private. getInstance creates the single shared instance on its first call, and later calls
 * return that instance without using their arguments. Both getPage forms build their URL from the
 * temp file path that the constructor set.
 */
package org.velreto.cmdIO;

import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.net.URLStreamHandler;

public class ProfileEditor extends URLStreamHandler {

    private static ProfileEditor instance = null;
    String filename = null;
    String contents = null;
    File propshtml = null;

    private ProfileEditor(String filename, String contents) {
	super();
	this.filename = filename;
	this.contents = contents;

	try {
	    propshtml = File.createTempFile("profile", ".html");
	} catch(IOException ioex) { ioex.printStackTrace(); return; }
	// The page is removed when the JVM exits, so each run writes a fresh one.
	propshtml.deleteOnExit();

	StringBuffer propsdoc = new StringBuffer("<HTML>\n");
	propsdoc.append("\t<HEAD>\n\t\t<TITLE>").append(filename).append(" properties</TITLE>\n\t</HEAD>\n");
	propsdoc.append("\t<BODY>\n");
	propsdoc.append("\t\t<p><a href=\"file:///").append(contents).append("\"><b>Contents</b></a></p>\n");
	propsdoc.append("\t</BODY>\n");
	propsdoc.append("</HTML>");
	try {
	    FileWriter writer = new FileWriter(propshtml);
	    writer.write(propsdoc.toString(), 0, propsdoc.length());
	    writer.flush();
	    writer.close();
	} catch(IOException ioex) { ioex.printStackTrace(); }
    }

    /**
     * Only the first call's filename and contents ever reach the page.
     */
    public static ProfileEditor getInstance(String filename, String contents) {
	if(instance == null)
	    instance = new ProfileEditor(filename, contents);
	return instance;
    }

    public URL getPage() {
	StringBuffer fileurl = new StringBuffer("file:///");
	fileurl.append(propshtml.getPath());
	try { return new URL(fileurl.toString()); }
	catch(java.net.MalformedURLException e) { return null; }
    }

    public static URL getPage(String filename, String contents) {
	StringBuffer fileurl = new StringBuffer("file:///");
	// Creates the shared instance if no earlier call has done so.
	ProfileEditor instance = getInstance(filename, contents);
	fileurl.append(instance.propshtml.getPath());
	try { return new URL(fileurl.toString()); }
	catch(java.net.MalformedURLException e) { return null; }
    }

    public void mouseReleased(MouseEvent evt) {
	System.out.println("ProfileEditor: mouseReleased " + evt);
    }

    protected java.net.URLConnection openConnection(java.net.URL url) {
	return null;
    }
}
