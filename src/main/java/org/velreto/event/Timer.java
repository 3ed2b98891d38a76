/*
 * Thread that sleeps for the given pause and then posts a TimerPopEvent onto the AWT system event
 * queue. The event carries the target, the posting time and the time measured since start.
 */
package org.velreto.event;

import java.awt.Toolkit;

/**
 *	a Timer thread that generates a TimerPopEvent to the system event queue
 * 
 */
public class Timer extends Thread {
   
   private long started;

   private long pause;

   private Object target;

   public TimerPopEvent expired;

   public Timer(Object target, long pause) {
      this.pause = pause;
      this.target = target;
      setName("Timer Event");
   }

   /**
    * The start time is recorded before the thread launches, so the elapsed value includes thread
    * startup delay.
    */
   public void start() {
      started = System.currentTimeMillis();
      super.start();
   }


   public void run() {
      try {
	 // An interrupt ends the sleep early, and the event is still posted with a shorter elapsed
	 // time.
	 sleep(pause);
      } catch (InterruptedException ex) {}
     long evttime = System.currentTimeMillis();
      long elapsed = evttime - started;

      expired = new TimerPopEvent(target,evttime,elapsed);
      Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(expired);
      stop();
   }
   

}
