/*
 * Resolves a system property for a context and a dotted name. It tries a wildcard key, then an
 * exact key, then each package prefix of the name.
 */
package org.velreto.psuedoGestalt.context;

import java.util.StringTokenizer;

import org.velreto.logging.Logger;
import org.velreto.logging.LoggerInterface;

public class PropertyParser
{
  private static final LoggerInterface logger = org.velreto.logging.Logger.getInstance("root.org.utils.load");

  public static String parseProp(String contextName, String name)
  {
    if(logger != null && logger.isDebugEnabled())
        logger.debug("RunnerContext: context " + contextName + " checking for load property for " + name);

    // A "*." key wins over every context-specific setting.
    String wildcard = System.getProperty("*." + name);
    if (wildcard != null)
    {
      return (wildcard);
    }
    String exact = System.getProperty(contextName + "." + name);
    if (exact != null)
    {
      return (exact);
    }

    String curr, currname = null;
    StringTokenizer t = new StringTokenizer(name, ".");
    int pkgnum = t.countTokens();
    String token;
    String prop = null;

    // For context "app" and name "a.b.C", this checks "app.a.", "app.a.b." and "app.a.b.C.",
    // keeping the last one set, so the longest matching prefix wins.
    for (int i = 0; i < pkgnum; i++)
    {
      token = t.nextToken();
      if (currname == null)
      {
        currname = token + ".";
      }
      else
      {
        currname = currname + token + ".";
      }

      curr = System.getProperty(contextName + "." + currname);
      if (curr != null)
      {
        prop = curr;
      }
    }
    // The result is null when no prefix key is set.
    return prop;
  }
}
