/*
 * Calls psHelper.pruneActiveRequest every 150 seconds and never returns. An exception from the
 * prune or from the sleep is logged, and the loop goes on.
 */
package com.welnomex.publish;

import com.welnomex.common.log.Log;

public class TimeOutChecker implements Runnable {

	private static final String COPYRIGHT = "(c) 2002 Example Software Inc.\nAll Rights Reserved\n";
	 //static variable 	
 	static Log log = new Log(TimeOutChecker.class);
 			
 	public void run() {
 		log.debugMessage("Method run entry");
 		
 		while(true){
 			try{
 				psHelper.pruneActiveRequest();
 			}catch(Exception e){
 				log.error("ERROR",e);
 			}
 			try{
 				Thread.sleep(150000);//sleep for 150 Seconds 
 			}catch(Exception e){
 				log.error("ERROR",e);
 			}
 		}
 			
 	}//end run method	 	

}
