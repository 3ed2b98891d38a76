/*
 * Shows a properties resource as an HTML page and holds edits to it, with one cached instance per
 * resource name. Building an instance loads the properties (the live JVM system properties for
 * "/system.properties", otherwise from Resources) and writes a temporary HTML file with one table
 * row per key. Callers show that page through getPage, pick cells that accepts approves, record
 * the selected id and value, and apply changes with setProperty. The static close writes every
 * changed instance back through Resources; system properties are never stored.
 */
package org.velreto.cmdIO;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

import org.velreto.common.Configuration;
import org.renvatec.files.Resources;

public class PropertyEditor {

    private static Hashtable<String, PropertyEditor> instances = new Hashtable<String, PropertyEditor>();

    /**
     * Resource name; it is also the key into instances and the name passed to Resources when
     * storing.
     */
    String filename = null;
    String contents = null;
    File propshtml = null;
    /**
     * Selection state held for callers; nothing in this class reads activeid or value.
     */
    int activeid = -1;
    String value = null;
    boolean updated = false;
    /**
     * For "/system.properties" this is the JVM's own object, so setProperty changes system
     * properties directly.
     */
    Properties props = null;

    private PropertyEditor() {}
    private PropertyEditor(String filename, String contents) {
	this();
	this.filename = filename;
	this.contents = contents;
	// Cell ids count up from 0, two per key: the first key's name cell gets 0 and its value cell
	// 1, the second key's 2 and 3, so name ids are even and value ids odd.
	int idcnt = 0;

	if(filename.equals("/system.properties"))
	    props = System.getProperties();
	else
	    props = Resources.getInstance().resload(filename);

	// createTempFile needs a prefix of at least three characters, which the "props" part
	// guarantees: "/conf/app.properties" gives "appprops". If creation fails the constructor
	// returns early and leaves propshtml null.
	try {
	    // temp file prefix: the resource's file name without extension, and "props"
	    propshtml = File.createTempFile(new File(filename).getName().replaceAll("\\..*", "") + "props", ".html");
	} catch(IOException ioex) { ioex.printStackTrace(); return; }
	// The page is temporary and is removed when the JVM exits.
	propshtml.deleteOnExit();

	StringBuffer propsdoc = new StringBuffer();
	propsdoc.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">\n");
	propsdoc.append("<HTML>\n");
	propsdoc.append("\t<HEAD>\n");
	propsdoc.append("\t\t<TITLE>").append(filename).append(" properties</TITLE>\n");
	propsdoc.append("<style type=\"text/css\">\n");
	propsdoc.append("<!--\n");
	propsdoc.append("body, table {font-family: arial,sans-serif; font-size: x-small;}\n");
	propsdoc.append("th {background: #336699; color: #FFFFFF; text-align: left;}\n");
	propsdoc.append("-->\n");
	propsdoc.append("</style>\n");
	propsdoc.append("\t</HEAD>\n");
	propsdoc.append("\t<BODY bgcolor=\"#FFFFFF\" topmargin=\"6\" leftmargin=\"6\">\n");
	propsdoc.append("\t\t<p><a href=\"file:///").append(contents).append("\"><b>Contents</b></a></p>\n");
	propsdoc.append("\t\t<hr size=\"1\" noshade>\n");
	propsdoc.append("Properties file: ").append(filename).append("<br>\n");
	propsdoc.append("\t\t<br>\n");
	propsdoc.append("\t\t<TABLE cellspacing=\"0\" cellpadding=\"4\" border=\"1\" bordercolor=\"#224466\" width=\"100%\">\n");
	propsdoc.append("\t\t<THEAD>\n");
	propsdoc.append("\t\t<TR><TD>Name</TD><TD>Value</TD></TR>\n");
	propsdoc.append("\t\t</THEAD>\n");
	// propertyNames also lists keys that exist only in the default properties, so those keys
	// appear in the table as well.
	Enumeration<?> keys = props.propertyNames();
	while(keys.hasMoreElements()) {
	    String key = (String)keys.nextElement();
	    propsdoc.append("\t\t<TR><TD title=\"Name\" id=").append(idcnt++).append(">").append(key).append("</TD>");
	    propsdoc.append("<TD title=\"Value\" align=\"left\" id=").append(idcnt++).append(">");
	    propsdoc.append("<font color=\"#0000bb\">");
	    propsdoc.append(props.getProperty(key));
	    propsdoc.append("</font></TD></TR>\n");
	}
	propsdoc.append("\t\t</table><br>\n");
	propsdoc.append("\t</BODY>\n");
	propsdoc.append("</HTML>");
	// An I/O failure is only printed, so the page file may be left empty or incomplete.
	try {
	    FileWriter writer = new FileWriter(propshtml);
	    writer.write(propsdoc.toString(), 0, propsdoc.length());
	    writer.flush();
	    writer.close();
	} catch(IOException ioex) { ioex.printStackTrace(); }
    }

    /**
     * Keyed by filename only: contents is used only when the instance is first built, and later
     * calls get the cached page whatever contents they pass.
     */
    public static PropertyEditor getInstance(String filename, String contents) {
	PropertyEditor instance = instances.get(filename);
	if(instance == null) {
	    instance = new PropertyEditor(filename, contents);
	    instances.put(filename, instance);
	}
	return instance;
    }

    public void setActiveID(int id) { activeid = id; }

    public int getActiveID() { return activeid; }

    public void setValue(String value) { this.value = value; }

    public String getValue() { return value; }

    public boolean getUpdated() {
	// System properties always report false, so close never stores them.
	if(filename.equals("/system.properties"))
	    return false;
	return updated;
    }

    public void setProperty(String name, String value) {
	updated = true;
	props.setProperty(name, value);
	// Re-registers this object under its filename, replacing any newer instance made by the static
	// getPage, so close stores the properties of the object that was edited.
	instances.put(filename, this);
    }

    /**
     * Visits every cached instance and stores those that report an update; a store failure is
     * printed to the configured system output and the loop goes on. Instances stay cached and keep
     * their updated flag.
     */
    public static void close() {
	Enumeration<String> keys = instances.keys();
	while(keys.hasMoreElements()) {
	    PropertyEditor instance = instances.get(keys.nextElement());
	    if(instance.getUpdated())
		try {
		    Resources.getInstance().store(instance.props, instance.filename);
		} catch(java.io.IOException ioex) { ioex.printStackTrace(Configuration.getSysOut()); }
	}
    }

    public boolean accepts(Element e) {
	// Only TD cells are accepted, which includes the name and value cells and the header row,
	// since the header is also written with TD tags.
	if(e.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.TD)
	    return true;
	return false;
    }

    public URL getPage() {
	StringBuffer fileurl = new StringBuffer("file:///");
	fileurl.append(propshtml.getPath());
	try { return new URL(fileurl.toString()); }
	catch(java.net.MalformedURLException e) { return null; }
    }

    public static URL getPage(String filename, String contents) {
	StringBuffer fileurl = new StringBuffer("file:///");
	// The contents argument then becomes the link target on the rebuilt page.
	instances.remove(filename); // made anew: the page shows the values as they are now
	PropertyEditor instance = getInstance(filename, contents);
	fileurl.append(instance.propshtml.getPath());
	try { return new URL(fileurl.toString()); }
	catch(java.net.MalformedURLException e) { return null; }
    }
}
