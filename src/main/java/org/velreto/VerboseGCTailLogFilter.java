/*
 * Parses JVM verbose GC lines handed to handled, keeping running statistics in static fields:
 * number of collections, memory change, fastest and slowest pause, shortest and longest gap
 * between collections, and the longest burst of collections under two seconds apart. The first
 * line containing "->" calls init, which starts a daemon thread that logs these figures every ten
 * minutes while info logging is enabled.
 */
package org.velreto;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Connection;

import org.velreto.logging.Logger;
import org.velreto.logging.LoggerInterface;

public class VerboseGCTailLogFilter implements TailLoggerFilter  {
	static Connection conn = null;
	static BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
	static LoggerInterface logger = Logger.getInstance("root.org.cmd.log");
	GCStatsDaemon daemon = null;
	boolean connected = false;
	boolean inited= false;

	long wall_clock_in = System.currentTimeMillis();



	public static int num_of_gcs = 0;
	public static long gap_min = 0;
	public static long gap_max = 0;
	public static float gc_min = 0;
	public static float gc_max = 0;
	long last = System.currentTimeMillis();
	public static long interval_max = 0;
	public static long interval_max_num = 0;
	long currintv_start = System.currentTimeMillis();
	int currintv_num = 0;

	public static int tot_freed = 0;

	public static long tot_elapsed = 0;

	




	/**
	 * Creating GCStatsDaemon also starts it, because its constructor calls start().
	 */
	public void init() {
		inited= true;
		daemon = new GCStatsDaemon();
	}
	
	public void exit() {

	}
	public int handled(String next) {
		int handled = 0;
		// Lines that are not GC records return 0, and GC lines without "->" are consumed but not
		// counted.
		if (!next.startsWith("[GC"))
			return 0;
		if (next.indexOf("->") == -1)
			return CONSUMED;
		if (!inited) {
			init();
		}
		handled = CONSUMED;
		num_of_gcs++;
		long curr = System.currentTimeMillis();
		// Measured from this filter's construction to the latest collection.
		tot_elapsed = curr-wall_clock_in;
		// expected form: "[GC <before>K-><after>K(<total>K), <secs> secs]", maybe with "(<cause>)" after "[GC"
		next = next.substring(next.lastIndexOf(" ", next.indexOf("->")) +1);
		 int memin = new Integer(next.substring(0,next.indexOf("K")));
		next = next.substring(next.indexOf("K")+3);
		 int memot = new Integer(next.substring(0,next.indexOf("K")));
		tot_freed = tot_freed+(memot-memin);
		next = next.substring(next.indexOf(", ") +2);
		float duration = new Float(next.substring(0,next.indexOf(" ")));
		// The check on the first collection seeds the minimum, since it starts at 0.
		if (num_of_gcs == 1 || duration < gc_min ) {
			gc_min = duration;
		}
		if (duration > gc_max) { 
			gc_max = duration;
		}
		long elapsed = (curr - last);
		if (num_of_gcs == 1 || elapsed < gap_min)
			gap_min = elapsed;
		if (elapsed > gap_max) {
			gap_max = elapsed;
		}
		// A gap under 2000 ms extends the current burst, and both burst maxima are updated; a
		// longer gap starts a new burst with this collection as its first.
		if (elapsed < 2000) { 
			currintv_num++;
			if(curr-currintv_start> interval_max)
				interval_max = curr-currintv_start;
			if (currintv_num > interval_max_num)
				interval_max_num = currintv_num;
		} else {
			currintv_num = 1;
			currintv_start = curr;
		}
		last = curr;
		return handled;
	}



	class GCStatsDaemon extends Thread {


		GCStatsDaemon() {
			super();
			setName("[GCStatsDaemon]");
			setDaemon(true);
			System.out.println("GCStatsDaemon");
			start();
		}


		public void run() {
			synchronized(this) {
				try {
					this.sleep(1000);
				} catch (InterruptedException iex) { iex.printStackTrace(); }	
			}
			System.out.println("GCStatsDaemon: logger info enabled is "+logger.isInfoEnabled());
			// The loop ends once info logging is found disabled at this check.
			while(logger.isInfoEnabled()) {
				logger.info("VerboseGCTailLogFilter: GCStatsDaemon *****************************");
				logger.info("tot# "+num_of_gcs+ " total freed "+Math.abs(tot_freed)+" total elapsed "+tot_elapsed);
				logger.info("max gap dur "+gc_max+ " min gap dur "+gc_min);
				logger.info("gc max bytes "+Math.abs(gap_max)+ " gc min bytes "+Math.abs(gap_min));
				logger.info("max interval "+Math.abs(interval_max)+ " max interval num "+interval_max_num);
				logger.info("*******************************************************************");
				synchronized(this) {
					try {
						this.sleep(1000*60*10);
					} catch (InterruptedException iex) { iex.printStackTrace(); }	
				}
				
			}
		}
	}



}
