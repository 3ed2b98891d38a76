package org.renvatec;

import java.util.Arrays;

/** A method for LocalSendTest's invoke requests that keeps what it is given. */
public class Kept {
	static String given;

	public static void keep(String[] words, String word) {
		// Static so the test can read it after the request; the last call wins. E.g. {"a","b"},
		// "c" gives "[a, b] c".
		given = Arrays.toString(words) + " " + word;
	}
}
