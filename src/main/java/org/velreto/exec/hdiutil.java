/*
 * Runs the external hdiutil command with the command-line arguments unchanged.
 */
package org.velreto.exec;

public class hdiutil {
   public static void main(String[] args) {
      ExecutableInterface dmg = new RuntimeExecutable("hdiutil");
      dmg.exec(args);
   }
}
