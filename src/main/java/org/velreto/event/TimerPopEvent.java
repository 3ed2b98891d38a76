package org.velreto.event;

import java.awt.AWTEvent;

/**
 * TimerPopEvent in illustration of creating an AWTEvent outside of the
 * actual realm of SunAWT
 *
 **/
public class TimerPopEvent extends AWTEvent {
   
   public static final int ID = 301999;

   public static final long TIMER_EVENT_MASK = (long) 1<<16;	
   public static final long TIMERPOP_EVENT = ID;	

   public long elapsed;

   public long when;
   
   /**
    * create a new TimerPopEvent
    * @param target the source of the event
    * @param time the System.currentTimeMillis when this gets created
    * @param elapsed the number of ms that elapsed between Timer.start and Timer.run
    **/
   public TimerPopEvent(Object target, long time, long elapsed) {
      super(target,ID);
      this.elapsed = elapsed;
      this.when = time;


   }

   public boolean isConsumed() {
      return super.isConsumed();
   }

}
