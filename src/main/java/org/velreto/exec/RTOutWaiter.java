/*
 * Starts an RTOutThread on each of a process's output and error streams and lets callers block in
 * rtwait until both threads have called postComplete.
 */
package org.velreto.exec;

import java.io.PrintStream;

class RTOutWaiter {
   int incomplete = 2;

   RTOutWaiter(Process proc, PrintStream out) {
      new RTOutThread(this,proc.getInputStream(),"RTOutThread", out).start();
      new RTOutThread(this,proc.getErrorStream(),"RTErrThread", out).start();
   }

   synchronized void postComplete() {
      incomplete--;
      if (incomplete == 0) {
	 notifyAll();
      }
   }

   public synchronized void rtwait() throws InterruptedException {
      if (incomplete > 0) 
	 super.wait();
   }
}
