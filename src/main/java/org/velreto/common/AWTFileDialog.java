package org.velreto.common;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;

public class AWTFileDialog extends FileDialog implements FileUIInterface {

	/**
	 * Creates a file dialog window with the specified 
	 * parent frame. 
	 * @param	parent the owner of the dialog 
	 */
	public AWTFileDialog(Frame parent) {
		super(parent);
	} // ctor AWTFileDialog(Frame)
	
	/**
	 * Creates a file dialog window with the specified parent frame
	 * and title.   
	 * @param parent the owner of the dialog 
	 * @param title the title of the dialog 
	 */
	public AWTFileDialog(Frame parent, String title) {
		super(parent, title);
	} // ctor AWTFileDialog(Frame, String)

	/**
	 * Creates a file dialog window with the specified title
	 * for loading or saving a file. 
	 * <p>
	 * The mode can be either LOAD or SAVE. 
	 * @param parent the owner of the dialog 
	 * @param title the title of the dialog  
	 * @param mode the mode of the dialog 
	 */
	public AWTFileDialog(Frame parent, String title, int mode) {
		super(parent,title,mode);
	} // ctor AWTFileDialog(Frame, String, int)

	public void setMultiple(boolean multiple) {
		throw new IllegalArgumentException("AWTFileDialog: set multiple unsupported");
	}

	public void setStartDir(String dir){}

	public File[] getFiles(){return null;}

	public boolean getMultiple(){return false;}
} // class AWTFileDialog
