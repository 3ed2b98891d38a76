/*
 * Static map from names to ShellInstance entries that is shared across the program. put replaces
 * any entry already stored under the name and returns the previous one, or null if there was none.
 */
package org.velreto.common;

import java.util.HashMap;

public class SymbolTable {
   
   private static final HashMap<String,ShellInstance> table = new HashMap<String,ShellInstance>();


   public static Object put(String str, ShellInstance inst) {
      return table.put(str,inst);
   }

   public static ShellInstance get(String str) {
      return table.get(str);
   }

   public static boolean containsKey(java.lang.String str) {
      return table.containsKey(str);
   } 

}
