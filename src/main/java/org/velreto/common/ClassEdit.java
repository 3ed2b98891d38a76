/*
 * Presents a non-modal AWT dialog for editing the Java class path as one entry per line, and
 * writes the result to the java.class.path system property. On construction the text is filled
 * from the current class path plus the boot path and extension-directory entries, keeping only
 * entries that pass isClassPath. Select appends a directory picked through JSFDlog. OK checks each
 * line and joins them with the platform path separator, and Cancel only hides the dialog.
 * Deserializing re-applies the stored text through the same check.
 */
package org.velreto.common;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.StringTokenizer;
import java.util.Vector;

import org.velreto.files.FileUtils;
import org.velreto.psuedoGestalt.GestaltEnv;
import org.velreto.psuedoGestalt.GestaltReflection;
import org.trz.file.FFSFileUtils;

public class ClassEdit extends Dialog implements ActionListener, Serializable{

    /**
     * Holds one class path entry per line; verifyPath and text2Path both split it on newlines.
     */
    TextArea theText;
    Button OK, Cancel, select;
    Panel p = new Panel();
    private Color buttonGray = new Color(255,255,255);
    public String currentPath;
    Frame sfDlogParent = new Frame("");
    /**
     * Created on first use by selectPath and reused afterwards, so the last chosen directory
     * becomes the next start directory.
     */
    JSFDlog getPath;
    /**
     * Only controls the trace messages printed in readObject.
     */
    boolean verbose = false;

    public static void main(String args[]) {
        Frame f = new Frame("");
        ClassEdit editor = new ClassEdit(f);
        editor.setVisible(true);
    }
// constructor
    public ClassEdit(Frame f) {
        // false makes the dialog non-modal, so callers are not blocked while it is open.
        super(f, "", false);
        // common must run first because it creates theText, which the next line fills.
        common();
        theText.setText(setPathText());
		setTitle("Edit Classpath");
    }// end constructor

//=========================================================================

    private String setPathText() {
       int ipt = 0;
       String tStr = new String();

       String ps = GestaltEnv.pathSep();
       String curr = GestaltEnv.currCPath();
       StringBuffer paths = new StringBuffer(curr);

       StringBuffer cPaths = new StringBuffer();

       // make sure the sun.boot.class.path is here (it can be missing from cp)
       ipt = paths.length();
       String boot = System.getProperty("sun.boot.class.path");
       if (boot != null && curr.indexOf(boot) == -1) {
          // The separator is inserted at the same index after the entry, so it lands in front of
          // it: current path a, separator : and boot path b give a:b.
          paths.insert(ipt, boot).insert(ipt, ps);
       }

       // make sure each file in ext dirs is here
       curr = paths.toString();
       ipt = curr.length();
       String[] exts = FileUtils.listExtDirs();
       if (exts != null) {
           for (int i = 0; i < exts.length; i++) {
               if (curr.indexOf(exts[i]) == -1) {
                  // ipt stays at the first length, so each further missing entry is placed before
                  // earlier additions; curr is not refreshed inside the loop.
                  paths.insert(ipt, exts[i]).insert(ipt, ps);
               }
           }
       }

       StringTokenizer defC = new StringTokenizer(paths.toString(), ps);

       int num_defC = defC.countTokens();

       // now construct text
       ipt = cPaths.length();
       for(int i = 0; i < num_defC; i++){
          String pathfile = defC.nextToken();
          // Each entry is expanded to a full path before the check, and the expanded form is what
          // the text area shows.
          tStr = FFSFileUtils.getFullPath(pathfile);

          if(isClassPath(tStr)){
	        cPaths.append(tStr).append("\n");
          }
        }
        // trim trailing "\n"
       if (cPaths.length() > 0)
          cPaths.setLength(cPaths.length() - 1);
       return cPaths.toString();
    } // method setPathText end

//=========================================================================

    private boolean verifyPath(){
       StringTokenizer c = new StringTokenizer(theText.getText(), "\n");

       int num_c = c.countTokens();

       // Stops at the first invalid entry, showing an alert and selecting that entry so the user
       // can correct it.
       for(int i = 0; i < num_c; i++){
          String tStr = c.nextToken();
          if(!isClassPath(tStr)){
             Frame f = new Frame("");
             Alert badPath = new Alert(f, tStr + "\nis an invalid class path");
             badPath.setVisible(true);
             badPath = null;
             // Uses the last occurrence, so if the same text appears twice the later copy is
             // highlighted.
             int idx = theText.getText().lastIndexOf(tStr);
             theText.select(idx,idx + tStr.length());
             theText.requestFocus();
             return false;
          }
       }
       return true;
	}

  private String text2Path(){
     String tStr = new String();
		String cPaths = "";

     StringTokenizer t = new StringTokenizer(theText.getText(),"\n");

     int num_t = t.countTokens();
     for(int i = 0; i < num_t; i++){
        tStr = t.nextToken();
        // StringTokenizer skips blank lines, so no doubled separators appear; lines a and b with
        // separator : give a:b.
        cPaths = (i == 0) ? tStr : cPaths + GestaltEnv.pathSep() + tStr;
     }

     return cPaths;
  }

  public static boolean isClassPath(String cPath){

		// Called for its side effect of possibly registering a zip. property for a path inside an
		// archive; its return value is ignored here.
		checkTRZPath(cPath);
      try{

         // File is created and queried through GestaltReflection; any exception on the way is
         // caught below and yields false.
         Object tFile = GestaltReflection.newInstance("extended",
                             "java.io.File", new Object[]{cPath} );

         boolean dir = ((Boolean)GestaltReflection.invoke(tFile,"isDirectory",new Object[0])).booleanValue();
         boolean file = ((Boolean)GestaltReflection.invoke(tFile,"isFile",new Object[0])).booleanValue();

         // A path that is neither a directory nor a file, such as one that does not exist, is
         // rejected.
         if(! dir)
            if(! file)
               return false;
         // Plain files pass only with a .zip, .jar, .jxe or .jax suffix, checked
         // case-insensitively, so lib.JAR passes and notes.txt fails.
         if(file && ! dir)
         	if(!((cPath.toLowerCase().endsWith(".zip")) || (cPath.toLowerCase().endsWith(".jar")) ||
         	(cPath.toLowerCase().endsWith(".jxe")) || (cPath.toLowerCase().endsWith(".jax"))))
         		return false;
      } catch (Exception ex){
         ex.printStackTrace();
         return false;
      }
      return true;
	}

	public static String checkTRZPath(String cPath) {

		String setpath = null;

		// With separator /, the path /a/b.jar/c gives zip./a/b.jar. The four checks run without
		// else, so when several suffixes match, the later check's key wins.
		if(cPath.indexOf(".zip" + File.separator) > -1)
			setpath = "zip." + cPath.substring(0, cPath.indexOf(".zip")) + ".zip";
		if(cPath.indexOf(".jar" + File.separator) > -1)
			setpath = "zip." + cPath.substring(0, cPath.indexOf(".jar")) + ".jar";
		if(cPath.indexOf(".jxe" + File.separator) > -1)
			setpath = "zip." + cPath.substring(0, cPath.indexOf(".jxe")) + ".jxe";
		if(cPath.indexOf(".jax" + File.separator) > -1)
			setpath = "zip." + cPath.substring(0, cPath.indexOf(".jax")) + ".jax";

		// An existing property is left unchanged; only an unset key is set to true. The key is
		// returned, or null when no archive segment is found.
		if(setpath != null && System.getProperty(setpath) == null)
			GestaltEnv.addSysProp(setpath, "true");

		return setpath;
	}


  //=========================================================================

  public String getCPath(){
     return theText.getText();
  }

  //=========================================================================

  public void common(){

     setBackground(Color.lightGray);
     add(p);
     p.setLayout(new GridBagLayout());
     GridBagConstraints c = new GridBagConstraints();

     // The text area spans a 10 by 10 block of grid cells at the origin and fills it in both
     // directions.
     theText = new TextArea(10,80);
     theText.setBackground(Color.white);
     c.fill= GridBagConstraints.BOTH;
     c.gridwidth=10;
     c.gridheight=10;
     c.gridy=0;
     c.gridx=0;
     theText.setFont(new Font("SansSerif", Font.PLAIN, 11));
     p.add(theText, c);
     c.fill= GridBagConstraints.HORIZONTAL;
     // The three buttons share row 12 and a width of 2; only gridx changes, placing them at
     // columns 1, 4 and 7.
     c.gridy=12;
     c.gridwidth=2;

     select = new Button("Select");
     select.setName("Select");
     select.setBackground(buttonGray);
     select.addActionListener(this);
     c.gridx=1;
     p.add(select,c);

     OK = new Button("OK");
     OK.setName("OK");
     OK.setBackground(buttonGray);
     OK.addActionListener(this);
     c.gridx=4;
     p.add(OK,c);

     Cancel = new Button("Cancel");
     Cancel.setName("Cancel");
     Cancel.setBackground(buttonGray);
     Cancel.addActionListener(this);
     c.gridx=7;
     p.add(Cancel,c);

     // pack must come before centerWindow, which reads the packed size.
     pack();
     centerWindow();
  }

  //=========================================================================

  public void centerWindow(){
     Dimension sSize = getToolkit().getScreenSize();
     int sHeight=sSize.height;
     int sWidth=sSize.width;
     Dimension aSize = getSize();
     int aHeight=aSize.height;
     int aWidth=aSize.width;
     // A 1920 by 1080 screen and a 600 by 400 dialog give location 660, 340.
     this.setLocation( (sWidth - aWidth)/2, (sHeight - aHeight)/2);
  }// method centerWindow end

  //=========================================================================

  public synchronized String selectPath(){
  // returns a directory selection; may return null

     String path = null;

     if(getPath == null)
	  	   getPath = new JSFDlog(sfDlogParent, false, true);
	  getPath.pack();

	  getPath.show();

     // A null file means nothing was chosen and null is returned; otherwise only the directory
     // part is returned and kept as the next start directory.
     if (getPath.getFile() != null) {
         path = getPath.getDirectory();
         getPath.setStartDir(path);
     }

     return path;
  }

  //=========================================================================

  public void actionPerformed(ActionEvent evt){

     // AWT buttons without an explicit action command report their label, so these strings must
     // match the labels set in common.
     if(evt.getActionCommand().equals("OK")){

        // write path to property
        setClasspath();

        // The property is written only when every line is valid, but the dialog is hidden either
        // way.
        setVisible(false);
     }
     else if(evt.getActionCommand().equals("Cancel")){
        setVisible(false);
     }
     else if(evt.getActionCommand().equals("Select")){

        try{
           // All three buttons stay disabled while the chooser is open and are enabled again after
           // the text is updated.
           enableAWT(false);
           theText.requestFocus();
           String userPath = selectPath();
           // A path already present anywhere in the text, even as a substring, is not appended; a
           // newline is added first when the text does not end with one.
           if(userPath != null && theText.getText().indexOf(userPath) < 0)
              theText.append((theText.getText().endsWith("\n") ? "" : "\n") + userPath + "\n");
           enableAWT(true);
        }
			catch(Throwable tossed){tossed.printStackTrace();}

     }
     else
        System.out.println("Action didn't match source " + evt.getSource());

  }

  //=========================================================================

  private void enableAWT(boolean enabled){
     OK.setEnabled(enabled);
     Cancel.setEnabled(enabled);
     select.setEnabled(enabled);
  }

//======================================================================

   // reflectively sets the private componentOrientation, ownedWindowList
   // and weakThis fields of this window.
   public synchronized void xspostin(){
      Window w = this;
      // The three private fields are set inside one try, so a failure on an earlier field skips
      // the later ones, and each caught exception is only printed.
      AccessController.doPrivileged(
	   	 new PrivilegedAction() {
   			 Class compcl = Component.class,
     	              cl = Window.class;
    		         Field pf = null;
     			      public Object run()
     	               {
  			    	   try{
  			              //set private Component.componentOrientation =
							    	   //                        ComponentOrientation.UNKNOWN;
  			              pf = compcl.getDeclaredField("componentOrientation");
  			              pf.setAccessible(true);
  	 		           pf.set(w, ComponentOrientation.UNKNOWN);

			              //set private Window.ownedWindowList;
         			     pf = cl.getDeclaredField("ownedWindowList");
			              pf.setAccessible(true);
        			      pf.set(w, new Vector());

 			              //set private Window.weakThis;
        			      pf = cl.getDeclaredField("weakThis");
			              pf.setAccessible(true);
        			      pf.set(w, new WeakReference(w));
  			           }
  			           catch(NoSuchFieldException e){
  				            e.printStackTrace();
  			          }catch(IllegalAccessException e){
  				  	         e.printStackTrace();
  			          }catch(IllegalArgumentException e){
  				            e.printStackTrace();
  			          }catch(ClassCastException e){
  			            	e.printStackTrace();
  			          }

  			          return null;
  			     } // run method
        } // PrivilegedAction class
        ); // doPrivileged
   }

   private void readObject(ObjectInputStream in)  throws IOException, ClassNotFoundException {

      if(verbose)
         System.out.println("ClassEdit: readObject");

      // defaultReadObject restores the non-transient fields, including theText, before
      // setClasspath reads it.
      in.defaultReadObject();

      // Deserializing changes java.class.path whenever the stored text is valid; an invalid line
      // instead raises an alert and leaves the property unchanged.
      setClasspath();

      if(verbose)
         System.out.println("ClassEdit:: readObject out");
   }

   //update environment vars with current UI settings
   public void setClasspath(){

      //write path to property
      if(verifyPath())
         GestaltEnv.setSysProp("java.class.path", text2Path() );

   } // method setClasspath() end


   }// class ClassEdit end
