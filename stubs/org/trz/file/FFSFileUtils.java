/*
 * Stand-in for org.trz.file.FFSFileUtils, the file utilities that replaced
 * org.velreto.files.FileUtils.getFullPath: a path made full (absolute, with
 * "." and ".." resolved) against the working directory.
 */
package org.trz.file;

import java.io.File;

public class FFSFileUtils {

	public static String getFullPath(String path) {
		return new File(path).getAbsoluteFile().toPath().normalize().toString();
	}
}
