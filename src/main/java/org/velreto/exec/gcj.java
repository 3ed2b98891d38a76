/*
 * Runs gcj from prefix/bin/gcj, where the prefix is the gcj.prefix property or, by default, the
 * gcc directory under the user's home, giving for example <home>/gcc/bin/gcj.
 */
package org.velreto.exec;

import java.io.File;

public class gcj {

   public static void main(String[] args) {
      String gcjpre = System.getProperty("gcj.prefix",new StringBuffer(System.getProperty("user.home")).append(File.separator).append("gcc").toString());
      StringBuffer gcjpath = new StringBuffer(gcjpre).append("/bin/gcj");
      ExecutableInterface compiler = new RuntimeExecutable(gcjpath.toString());
      compiler.exec(args);
   }
}
