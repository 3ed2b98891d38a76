/*
 * Contract for objects that start a plugin through launch().
 */
package org.velreto.plugins;

public interface PluginHandler {
	public void launch();
}
