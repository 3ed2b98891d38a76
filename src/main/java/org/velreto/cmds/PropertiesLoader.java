package org.velreto.cmds;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

// TODO write clear command
// TODO - add env var with name of properties file to use by default

public class PropertiesLoader {
	
	public PropertiesLoader() { }

	public static void main(String[] args) {
		
		Properties props;
		FileInputStream propsIn;
		
		if (args.length == 0) {
			// print error message and escape to break execution
			System.out.println("PropertiesLoader: missing filename to load");
			return;
		}
		
		File f = new File(args[0]);
		
		if (!f.exists()) {
			// print error message and escape to break execution
			System.out.println("PropertiesLoader: properties file "+args[0]+" does not exist");
			return;
		}
		
		// load properties and install them as the system properties
		try {
			props = new Properties(System.getProperties());
			propsIn = new FileInputStream(f);
			props.load(propsIn);
			propsIn.close();
			System.setProperties(props);

		} catch (IOException ioex) {
			ioex.printStackTrace();
		}
	}

}
