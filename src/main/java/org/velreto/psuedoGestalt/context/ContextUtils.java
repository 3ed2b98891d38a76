package org.velreto.psuedoGestalt.context;

import java.io.File;

import org.velreto.strings.StringUtils;

public class ContextUtils
{
  /**
   * converts a package name into a path
   */
  public static String pkg2Path(String path)
  {
    return StringUtils.tokenSwap(path, ".", File.separator, false);
  }

  /**
   * converts a package name into a unix path
   */
  public static String pkg2Unix(String path)
  {
    return StringUtils.tokenSwap(path, ".", "/", false);
  }


  /**
   * Returns the proper package/classname for a file or Zip entry
   * that is one of the path's in the context
   */
  public static String pkg(String name)
  {
    String out = name;

    if (out.startsWith(File.separator))
    {
      out = out.substring(1);
    }
    if (out.endsWith(".class"))
    {
      out = out.substring(0, out.lastIndexOf(".class"));
    }
    if (out.indexOf(File.separator) != -1)
    {
      return out.replace(File.separator.charAt(0), '.');
    }
    else
    {
      return out;
    }
  }

  /**
   * Returns the proper package/classname for a file or Zip entry
   * that is one of the path's in the context
   */
  public static String pkg(String name, String sep)
  {
    String out = name;

    if (out.startsWith(sep))
    {
      out = out.substring(1);
    }
    if (out.endsWith(".class"))
    {
      out = out.substring(0, out.lastIndexOf(".class"));
    }
    if (out.indexOf(sep) != -1)
    {
      return out.replace(sep.charAt(0), '.');
    }
    else
    {
      return out;
    }
  }
}
