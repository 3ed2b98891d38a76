package org.velreto.common;

import java.io.File;
import java.io.FilenameFilter;

public interface FileUIInterface {

	/**
	 * Sets the filter for this file dialog box. The filter is a filename filter.
	 * When the file dialog box is displayed, the box shows only the files in
	 * the specified directory that are accepted by the specified filter. The
	 * actual use of the filter depends on the particular implementation of this
	 * file dialog box.
	 * @param f the file filter
	 */
	public void setFilenameFilter(FilenameFilter f);

	/**
	 * Shows the file dialog window. This method does not return a
	 * pathname itself. The caller uses <code>getFile</code>
	 * to determine the filename (if one existed) selected by the user and <code>getDirectory</code>
	 * to determine the selected directory.
	 */
	public void show();

	/**
	 * If <code>b</code> is <code>true</code>, makes the file dialog visible; if
	 * <code>b</code> is <code>false</code>, hides the file dialog.
	 * @param b if <code>true</code>, show the file dialog window; otherwise hide the file dialog window.
	 */
	public void setVisible(boolean b);

	/**
	 * Get filename.
	 * @return this dialog's file property.
	 */
	public String getFile();

	/**
	 * Get filenames.
	 * @return all files selected by the dialog.
	 */
	public File[] getFiles();

	/**
	 * Gets the directory of this file dialog box. This is the path to the
	 * directory where files are loaded and saved.
	 * @return the directory of this file dialog box.
	 */
	public String getDirectory();

	/**
	 * Sets the default directory for the file dialog box. This is a way to
	 * suggest a default directory for the file dialog box.
	 * @param dir the default directory to be suggested by the file dialog box.
	 */
	public void setStartDir(String dir);

	/**
	 * Disposes of the file dialog window.
	 */
	public void dispose();

	/**
	 * Set whether or not multiple files can be selected.
	 * @param multiple <code>true</code> indicates that multiple files can be selected. A
	 * false value indicates that multiple files should not be selected.
	 */
	public void setMultiple(boolean multiple);

	/**
	 * Get whether or not multiple files can be selected.
	 * @return <code>true</code> indicates that multiple files can be selected. A
	 * false value indicates that multiple files should not be selected.
	 */
	public boolean getMultiple();

} // interface FileUIInterface
