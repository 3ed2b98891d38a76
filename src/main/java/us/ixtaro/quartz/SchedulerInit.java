package us.ixtaro.quartz;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;

/**
 * Starts the HalfPipe scheduler; the lines of initial_sched.cmds schedule its jobs.
 */
public class SchedulerInit {

	public void run(Scheduler scheduler) throws SchedulerException {
		scheduler.start();
	}
}
