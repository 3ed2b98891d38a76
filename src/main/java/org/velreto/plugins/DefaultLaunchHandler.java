/*
 * Launch handler that registers its class name as a system property under the plugin name and
 * builds that plugin's launcher.xml path; any Throwable is printed, not rethrown.
 */
package org.velreto.plugins;

public class DefaultLaunchHandler implements PluginHandler {

	private final String name;
	private final String fs;
	
	public DefaultLaunchHandler(String name) {
		this.name = name;
		this.fs = System.getProperty("file.separator");
	}
	
	public void launch() {
		try {
		  System.getProperties().put(name,"org.velreto.plugins.DefaultLaunchHandler");
		  // For name "Foo" with "/" as separator this gives
		  // <user.dir>/plugins/Foo/Contents/Resources/Java/launcher.xml.
		  StringBuffer xmlfilename = new StringBuffer(System.getProperty("user.dir")).append(fs).append("plugins").append(fs).append(name);
		  xmlfilename.append(fs).append("Contents").append(fs).append("Resources").append(fs).append("Java").append(fs).append("launcher.xml");
		}
        catch (Throwable tossed) {
          tossed.printStackTrace();
        }
	}
}
