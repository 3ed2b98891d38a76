/*
 * Contract for executable commands, with setters for the output stream and parameters, a lookup of
 * instances by id, and exec overloads that take an optional document and argument array.
 */
package org.velreto.exec;

import java.io.PrintStream;

public interface ExecutableInterface {

   public void setOut(PrintStream out);

   public void setParm(String parm);
   
   public void setParm(String key, String value);

   public void setSysParm(String key);

   public void setSysParm(String key, String value);
   
   public ExecutableInterface getInstance(String id);

   public void exec();
   
   public void exec(String[] args);
   
   public void exec(String doc, String[] args);
   
   public void exec(String doc);

}
