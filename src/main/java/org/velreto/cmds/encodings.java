/*
 * Prints every character set available to this JVM, one per line, using each Charset's toString,
 * in the map's order sorted by canonical name.
 */
package org.velreto.cmds;

import java.nio.charset.Charset;
import java.util.SortedMap;

public class encodings {

	/**
	 * @param args
	 */
	public static void main(String[] args) {
        SortedMap<String, Charset> map = Charset.availableCharsets();
        Object[] encodings = map.values().toArray();
        // print for each toString instance
        for( int i=0; i < encodings.length; i++ ) {
        	System.out.println(encodings[i]);
        }
	}

}
