package org.velreto.cmds;

import java.util.Enumeration;

import javax.swing.UIDefaults;
import javax.swing.UIManager;

/**
 * Reports UIManager default properties available on current platform
 *
 */
// TODO add args to specify look & feels
// TODO how to be sure output will always go to StdOut?

public class UIProperties {

	public UIProperties(){ }

	public static void main(String[] args) throws Exception{

		// only a single LookAndFeel at a time for each process

		UIManager.LookAndFeelInfo[] looks = UIManager.getInstalledLookAndFeels();

		// each look and feel has its own default properties
		for(UIManager.LookAndFeelInfo info:looks){

			UIManager.setLookAndFeel(info.getClassName());
			UIDefaults defaults = UIManager.getDefaults();

			// use StringBuilder to buffer content to StdOut
			StringBuilder buffer = new StringBuilder();
			Enumeration<Object> newKeys = defaults.keys();

			// output info in 50 name/value pairs at a time
			while (newKeys.hasMoreElements()) {

				for (int i=0; i<50 && newKeys.hasMoreElements(); i++) {

					Object obj = newKeys.nextElement();
					buffer.append(obj.toString()).append("=");

					Object value = UIManager.get(obj);
					if (value == null) {
						buffer.append("\n");
					} else {
						buffer.append(value.toString()).append("\n");
					}
				}

				System.out.print(buffer.toString());
				buffer.setLength(0);
			}

			if (buffer.length() > 0) {
				System.out.print(buffer.toString());
			}
		}
	}
}
