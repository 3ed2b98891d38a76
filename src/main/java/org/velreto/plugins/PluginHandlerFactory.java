/*
 * Static lookup by name that returns null for any name.
 */
package org.velreto.plugins;

public class PluginHandlerFactory {

	public static PluginHandler getHandler(String name) {
		return null;
	}
}
