package org.velreto.exec;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

/**
 * A Thread class that copies data off an input stream to an output stream. 
 * Neither stream is closed by this class.
 *
 */
class RTOutThread extends Thread {

   RTOutWaiter waiter;

   InputStream is;

   PrintStream out;

   RTOutThread(RTOutWaiter waiter, InputStream is, String name, 
      PrintStream out) {
      this.waiter = waiter;
      this.is = is;
      this.out = out;
      setName(name);
   }

   public void run() {
      byte[] buffer = new byte[256];
      try {
	 int outlen = is.read(buffer,0,buffer.length);
	 while (outlen > -1) {
	    out.write(buffer,0,outlen);
	    outlen = is.read(buffer,0,buffer.length);
	 }
      } catch (IOException ioex) {
	 ioex.printStackTrace();
      }
      waiter.postComplete();
   }
}
