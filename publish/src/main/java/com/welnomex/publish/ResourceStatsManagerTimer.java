/*
 * A single daemon thread that, once started, asks the BasePsVisitor of each active server to
 * compute its resource stats, then sleeps for sleeptime. getInstance builds the one instance
 * lazily. The start method clears the stop flag before starting the thread. The stop method sets
 * the flag and interrupts the sleep so the loop can end early.
 */
package com.welnomex.publish;

import com.welnomex.common.log.Log;

import java.util.ArrayList;

public class ResourceStatsManagerTimer extends Thread {

	private static final String COPYRIGHT = "(c) 2002-2003 Example Software Inc.\nAll Rights Reserved\n";

	/**
	 * Milliseconds between passes: 60 seconds.
	 */
	private long sleeptime = 60000;
	
	/**
	 * Starts true, so the loop does nothing unless startResourceStatsManagerTimer clears it before
	 * the thread starts.
	 */
	private volatile boolean stopThread = true;
	
	static Log log = 
		new Log(ResourceStatsManagerTimer.class);

	private static ResourceStatsManagerTimer instance = null;
		
	private ResourceStatsManagerTimer() { //singleton
   		setName("ResourceStatsManagerTimer");
   		setPriority(9);
		setDaemon(true);
	}

  	/**
  	 * An unsynchronized check, then a synchronized create that checks again, so at most one
  	 * instance is built.
  	 */
  	public static ResourceStatsManagerTimer getInstance() {
	 	if(instance == null) {
  	    	createResourceStatsManagerTimer();
  	   	}
	   	return instance;
	}
  
	private static synchronized void createResourceStatsManagerTimer() {
	 	if(instance == null) {
   	     	instance = new ResourceStatsManagerTimer();
  	   	}
	}

	public void startResourceStatsManagerTimer() {
		try{
			log.info("INFO", "Starting ResourceStatsManagerTimer");
		}catch(Exception t){}

 	 	stopThread = false;
		// Thread.start may run only once: a second call throws IllegalThreadStateException.
		super.start();
	}

	public void stopResourceStatsManagerTimer() {
		try{
			log.info("INFO", "Stopping ResourceStatsManagerTimer");
		}catch(Exception t){}	 	
	 	stopThread = true;
	 	interrupt();
	}
	
	public void run() {

		while (!stopThread) {

			try {

				BasePsVisitor psVisitor = null;
				// Fetched fresh on each pass, so servers that become active later are included.
				ArrayList probeList = BasePsVisitor.getActiveServers();
				int size = probeList.size();
				for(int j=0; j<size; j++) {
					// Failures are logged per server, so one failing server does not skip the
					// rest.
					try {
						String probeId = (String) probeList.get(j);
    					psVisitor = BasePsVisitor.getInstanceForServer(probeId);
    					if(null != psVisitor) {
    						psVisitor.computeResoureStats();
    					}
    				} catch(Exception e) {
    					log.error("ERROR", e);
    				}
				}		

				try {
					// An interrupt from stopResourceStatsManagerTimer ends the sleep. The
					// exception is ignored, and the while condition then sees stopThread.
					Thread.sleep(sleeptime);
				} catch (Exception e) {
				}

			} catch (Exception t) {
				try {
					log.error("ERROR", "Exception in ResourceStatsManagerTimer" + t.getMessage());
					log.error("ERROR", t);
				} catch (Exception logException) {
				}
			}
		} // while()

	} // run()
}
