/*
 * Records a handler class name in the system properties under the plugin's name, then builds the
 * path of the plugin's launcher file and a launch argument array.
 */
package org.velreto.plugins;

public class DefaultPluginHandler implements PluginHandler {

	private final String name;
	private final static String fs = System.getProperty("file.separator");
	
	public DefaultPluginHandler(String name) {
		this.name = name;
	}
	
	public void launch() {
		try {
		  System.getProperties().put(name,"org.velreto.plugins.DefaultLaunchHandler");
		  // For a plugin named "demo", the two appends produce
		  // <user.dir>/plugins/demo/Contents/Resources/Java/launcher.xml, using the platform file
		  // separator.
		  StringBuffer xmlfilename = new StringBuffer(System.getProperty("user.dir")).append(fs).append("plugins").append(fs).append(name);
		  xmlfilename.append(fs).append("Contents").append(fs).append("Resources").append(fs).append("Java").append(fs).append("launcher.xml");
		  String[] launchArgs = new String[] { "-launchfile", xmlfilename.toString(), "launch" };
		}
        catch (Throwable tossed) {
          tossed.printStackTrace();
        }
	}
}
