/*
 * Runs the external objdump command with the command-line arguments unchanged.
 */
package org.velreto.exec;

public class objdump {
   public static void main(String[] args) {
      ExecutableInterface dumper = new RuntimeExecutable("objdump");
      dumper.exec(args);
   }
}
