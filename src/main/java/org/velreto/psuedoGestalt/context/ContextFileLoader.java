package org.velreto.psuedoGestalt.context;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.velreto.files.FileUtils;
import org.velreto.logging.Logger;
import org.velreto.logging.LoggerInterface;
import org.velreto.psuedoGestalt.GestaltLoader;

/**
 * Loads class bytes and resources for the context named lname, from either the current zip entry
 * or a .class file under filePath.
 */
public class ContextFileLoader
{
  String lname;
  private String filePath = new String();
  private ZipEntry zipE;

  //Wrapper for the default handler
  ContextResourceHandler handler = null;

  private static LoggerInterface logger = Logger.getInstance("root.org.utils.load");

  public ContextFileLoader(String lname )
  {
    this.lname = lname;
  }

  /**
   * Builds a new loader on every call; nothing is cached or shared.
   */
  public static ContextFileLoader getInstance(String contextName)
  {
    return new ContextFileLoader(contextName);
  }

  /**
   * register a custom resource handler
   */
  void registerResourceHandler(ContextResourceHandler handler)
  {
    this.handler = handler;
  }

  byte [] check(String className)
  {
    return classFromFile(className);
  }

  /**
   * Returns the proper package/classname for a file or Zip entry
   * that is one of the path's in the context
   */
  String zip2pkg(String className)
  {
    if(zipE != null )
    {
      if( zipE.getName().endsWith(className) ||
          zipE.getName().endsWith(className + ".class"))
      {
        return ContextUtils.pkg(zipE.getName());
      }
    }
    // Returns the string "NULL", not null, when no entry matches, so callers must compare strings.
    return "NULL";
  }

  /**
   * Returns the path of the Zip entry or file that holds the class
   * in one of the path's in the context
   */
  String getName(String className)
  {
    File target = null;
    String pkg = null;

    /*
      This is accounting for the fact the class names will likely have
      ".class" appened to them.
    */
    String cname = className;
    if( cname.endsWith(".class") )
    {
      cname = cname.substring(0,cname.lastIndexOf(".class"));
    }

    if(zipE != null)
    {
      pkg = ContextUtils.pkg(zipE.getName(), "/");
    }

    // zipE is tested before pkg.endsWith, so pkg is never dereferenced while still null.
    if( (filePath.endsWith(".zip") ||
         filePath.endsWith(".jar") ||
         filePath.endsWith(".jax") ||
         filePath.endsWith(".jxe") ) &&
        zipE != null &&
        pkg.endsWith(cname))
    {
      return zipE.getName();
    }
    else
    {
      if(filePath.endsWith(".class"))
      {
        /*
          remove the filename from the filepath
        */
        target = new File(filePath.substring(0,filePath.lastIndexOf(File.separator)) + File.separator + className + ".class");
      }
      else
    	/*
          no filename was included in the filepath, just a
          directory name
        */
      {
        // The path is joined without a separator, so a directory path must already end with one:
        // "lib/" and "Foo" give "lib/Foo.class".
        target = new File(filePath + className + ".class");
      }
      return target.getPath();
    }
  }

  /**
   * Returns the byte[] equiv of the class based on one of the
   * contexts paths.  This can be a Zip entry, or a standard
   * .class file on disk.
   */
  byte [] classFromFile(String className)
  {
    String pkg = null;
    byte [] result = null;

    /*
      This is accounting for the fact the class names will likely have
      ".class" appened to them.
    */
    String cname = className;
    if( cname.endsWith(".class") )
    {
      cname = cname.substring(0,cname.lastIndexOf(".class"));
    }

    if(zipE != null)
    {
      pkg = ContextUtils.pkg(zipE.getName(), "/");
    }

    try
    {
      /*
        Checking for contained ZipEntry
      */
      if( (filePath.endsWith(".zip") ||
           filePath.endsWith(".jar") ||
           filePath.endsWith(".jax") ||
           filePath.endsWith(".jxe") ) &&
          zipE != null &&
          pkg.endsWith(cname))
      {
        DataInputStream fi = null;
        ZipFile z = null;
        z = new ZipFile(filePath);
        fi = new DataInputStream( z.getInputStream( zipE) );
        // The buffer takes the entry's declared size; a size of -1 or a short stream throws, which
        // the catch below turns into null.
        result = new byte[(int) zipE.getSize()];
        fi.readFully(result);

        // The entry is used for one read only; later calls fall through to the file lookup until
        // setZipEntry is called again.
        zipE = null;

        if(z != null)
        {
          z.close();
        }
      }

      /**
			 * Checking for contained File
       */
      if(result == null)
      {
        File target = null;
        // A path ending in .class is replaced by its sibling: "/a/b/X.class" with className "Y"
        // gives "/a/b/Y.class".
        if(filePath.endsWith(".class"))
        {
          /*
            remove the filename from the filepath
          */
          target = new File(filePath.substring(0,filePath.lastIndexOf(File.separator)) + File.separator + className + ".class");
        }
        else
        {
          /*
            no filename was included in the filepath, just a
            directory name
          */
          target = new File(filePath + className + ".class");
        }
        if(target.exists())
        {
          try (FileInputStream fi = new FileInputStream(target.getPath()))
          {
            // The buffer is sized from available() at open time, and a single read fills it.
            result = new byte[fi.available()];
            fi.read(result);
          }
        }
      }
      return result;
    }
    catch (Exception e)
    {
        // Any failure also drops the current entry, so it is not retried, and the caller sees
        // null.
        zipE = null;
        return null;
    }
  }

  /**
   * looks to see if a registered handler is available
   * to solve the lookup.  If not looks in the ZipFile
   * instance
   */
  public synchronized InputStream getResourceAsStream(String name)
  {
    // The registered handler is asked first, but only for names it reports as handled.
    if(handler != null)
    {
      if(handler.isHandled(name))
      {
        return handler.getResourceAsStream(name);
      }
    }
    return getZipResource(name);
  }


  protected synchronized InputStream getZipResource(String name)
  {
    // When the file name holds an underscore, the part before it names
    // the system property "properties.<part>"; if that property is set,
    // its value replaces the file name.
    if (name.indexOf(File.separator)>-1 &&
        name.lastIndexOf("_")>name.lastIndexOf(File.separator))
    {
      // With properties.app set to "x.props", "conf/app_en.properties" becomes "conf/x.props".
      String prefix = name.substring(0, name.lastIndexOf(File.separator) + 1);
      String prop = name.substring(name.lastIndexOf(File.separator) + 1);
      prop = System.getProperty("properties." + prop.substring(0, prop.indexOf("_")));
      if (prop != null)
      {
        name = prefix + prop;
      }
    }

    // A null result from the context lookup means the resource is not found.
    if(FileUtils.newPath(GestaltLoader.getInstance().getContext(lname), name, false, new Vector<String>(), true, false) != null)
    {
      try
      {
        // Zip entry names carry no leading slash, so all leading slashes are removed before the
        // lookup.
        while(name.charAt(0) == '/')
        {
          name = name.substring(1);
        }

        if (isDebugEnabled())
        {
          debug("ContextFileLoader: context " + lname + " getZipResource path " + this.filePath + " for " + name);
        }
        if (!FileUtils.isZip(this.filePath))
        {
          // For a non-zip path the stream is opened on filePath itself, and name is not used.
          return new FileInputStream(this.filePath);     // found in a class path directory
        }
        ZipFile file = new ZipFile(this.filePath);
        ZipEntry entry = file.getEntry(name);
        if(entry != null)
        {
          // The entry is copied into memory so the zip can be closed before the stream is
          // returned.
          byte[] b = new byte[(int) entry.getSize()];
          DataInputStream dis = new DataInputStream(file.getInputStream(entry));
          dis.readFully(b);
          ByteArrayInputStream bis = new ByteArrayInputStream(b);
          file.close();
          return bis;
        }
        file.close();
      }
      catch (IOException ioe)
      {
        ioe.printStackTrace();
        return null;
      }
      return null;
    }
    return null;
  }

  public void setFilePath(String path)
  {
    this.filePath = path;
  }

  public String getFilePath()
  {
    return this.filePath;
  }

  public void setZipFile(String zf)
  {
    if (isDebugEnabled())
    {
      debug("ContextFileLoader: setZipFile file is " + zf);
    }
    this.filePath = zf;
  }

  public void setZipEntry(ZipEntry ze)
  {
    if (isDebugEnabled())
    {
      debug("ContextFileLoader: setZipEntry entry is " + ze.getName());
    }
    this.zipE = ze;
  }

	/**
	 * The logger is looked up again if it is ever null.
	 */
	private boolean isDebugEnabled() { if (logger == null) logger = Logger.getInstance("root.org.utils.load"); return logger.isDebugEnabled(); }
	private void debug(String s) { if (logger == null) logger = Logger.getInstance("root.org.utils.load"); logger.debug(s); }
	private void debug(String s, Throwable tossed) { if (logger == null) logger = Logger.getInstance("root.org.utils.load"); logger.debug(s, tossed); }

	private boolean isInfoEnabled() { if (logger == null) logger = Logger.getInstance("root.org.utils.load"); return logger.isInfoEnabled(); }
	private void info(String s) { if (logger == null) logger = Logger.getInstance("root.org.utils.load"); logger.info(s); }

  private void error(String s) { if (logger == null) logger = Logger.getInstance("root.org.utils.load"); logger.error(s); }
  private void error(String s, Throwable tossed) { if (logger == null) logger = Logger.getInstance("root.org.utils.load"); logger.error(s, tossed); }

}
