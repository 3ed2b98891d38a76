package us.ixtaro.osx.eio;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The Folder Manager calls of com.apple.eio.FileManager, for the folders the
 * application keeps its files in. A folder type is a four-character code
 * ('asup', 'logs'); it is looked up in the user domain's Library and the
 * folder is not created.
 */
public class FileManager {

	// Folder Manager domain
	public static final short kUserDomain = -32763;

	public static String findFolder(short domain, int type) throws FileNotFoundException {
		// Only the user domain is answered.
		if (domain != kUserDomain)
			throw new FileNotFoundException("FileManager: unknown domain " + domain);
		String name;
		if (type == OSTypeToInt("asup")) {
			name = "Application Support";
		} else if (type == OSTypeToInt("logs")) {
			name = "Logs";
		} else {
			throw new FileNotFoundException("FileManager: unknown folder type " + type);
		}
		// The folder is looked up under the user's home Library and never created; a missing one
		// is a FileNotFoundException.
		File folder = new File(System.getProperty("user.home") + "/Library", name);
		if (!folder.isDirectory())
			throw new FileNotFoundException(folder.getPath());
		return folder.getPath();
	}

	/**
	 * Packs the first four chars, one low byte each, first char highest. Shorter codes are padded
	 * with zero bytes: "ab" gives 0x61620000.
	 */
	public static int OSTypeToInt(String type) {
		int result = 0;
		for (int i = 0; i < 4; i++) {
			result <<= 8;
			if (i < type.length())
				result |= type.charAt(i) & 0xff;
		}
		return result;
	}
}
