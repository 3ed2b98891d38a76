/*
 * Prints the URL that the resource named by args[0] resolves to through class-loader delegation,
 * or null.
 */
package org.velreto.cmds;

import java.net.URL;
import java.net.URLClassLoader;

public class Locator {
	
	public Locator() { }

	public static void main(String[] args) { 
		ClassLoader cl = new URLClassLoader(new URL[0]);
		System.out.println(cl.getResource(args[0]));
	}
}
