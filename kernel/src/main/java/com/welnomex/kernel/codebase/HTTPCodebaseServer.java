/*
 * Accepts TCP connections on a configured port and builds a CodeBaseTask from each one and the
 * library path. Each task goes to a CynExpThreadPool, or to a new thread when the
 * CBSServer.useThreadPool property is NO. The constructor fixes the mode and builds the pool, run
 * binds the socket and loops on accept, and shutDown sets the stop flag, closes the socket and
 * stops the pool. For shutDown to work, run must store its socket in server_ before it starts
 * looping.
 */
package com.welnomex.kernel.codebase;

import com.welnomex.common.log.Log;
import com.welnomex.kernel.rmi.CynExpThreadPool;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

/**
 * Serves classes over HTTP from the library path, handing each
 * connection to a thread pool or to a thread of its own.
 */

public class HTTPCodebaseServer extends Thread {

  public static final String COPYRIGHT = ""
  + "Licensed Materials - Property of Example\n"
  + "5724-L62\n\n"
  + "(C) Copyright Example Corp. 2004 All Rights Reserved.\n\n"
  + "US Government Users Restricted Rights - Use, duplication or\n"
  + "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n"
  + "@(#)33  1.1.1.1  kernel.core/src/java/com/welnomex/kernel/codebase/HTTPCodebaseServer.java, am_kernel.core, claret, 20060328161511 5/12/05 15:42:19\n";
    	
  private CynExpThreadPool  pool_ = null;
  Log log_;

  private boolean           shutDown_ = false;
  private Properties props_ = null;
  private boolean useThreadPool_ = true;
  private int port_;
  private String libPath_;
  private ServerSocket server_ = null;
  
  
  public HTTPCodebaseServer(int port, String libPath, Properties props) {
    super("CBSERVER");
    this.log_ = new Log(this.getClass());
    
    props_ = props;
    port_ = port;
    libPath_ = libPath; 
    
    if (props_ != null){
		String str = props_.getProperty("CBSServer.useThreadPool");
		// Any other value, in any case, or a missing property or properties object, keeps the pool
		// on.
		if (str != null && str.equalsIgnoreCase("NO")){
			useThreadPool_ = false;
			log_.info("CYNK0091I", "## Not using ThreadPool for CBSServer");				
		}
	}
	
    // pool_ stays null when the pool is off, so getThreadPool then returns null and shutDown must
    // check for it.
    if (useThreadPool_){
		pool_ = new CynExpThreadPool("HTTPCodebaseServerPool",10, log_, props_);
		pool_.startTaskTimerThread(true);
		
	}
  }

  public void run() {
  
	  
    try {
		InetAddress inet = null;
		String ip = props_.getProperty("welnomex.socket.bindIp");		
		// A bind address that cannot be resolved is dropped rather than treated as fatal: inet
		// stays null, so the socket listens on all local addresses, and backlog 0 asks for the
		// default queue length.
		try{
			if (ip != null)
				inet = InetAddress.getByName(ip);
		}catch(Exception e){
			inet = null;
		}	
		ServerSocket server = new ServerSocket(port_, 0, inet);
		server_ = server;
      
      log_.info("CYNK0078I",String.valueOf(port_));
      while (!isInterrupted()&&!shutDown_) {
        try {
          
          Socket connection = server.accept();
         
          CodeBaseTask task = new CodeBaseTask(connection,libPath_);
          //without a thread pool, each connection is served on its own thread
          if (useThreadPool_){
	          pool_.addTask(task);
          }else{
          	final CodeBaseTask tsk = task;
          	
          	Thread thr = new Thread(){
          		public void run(){
          			tsk.start();
          		}
          	};
          	
          	thr.start();
          }
        }
        catch (Exception e) {
          // A failed connection is logged and the loop goes on. When shutDown closes the socket,
          // accept fails here and the loop then ends on the flag.
          log_.error("CYNK0079E",e);
        }
      }
    }
    catch (Exception e) {
      log_.error("CYNK0079E",e);
    }
    finally {
      try {
        if (server_ != null) server_.close();
      }
      catch (Exception e) {
      }
    }
  }
  
  public CynExpThreadPool getThreadPool(){
  	return pool_;
  }

  public void shutDown() {
    try {
      shutDown_ = true;
      // closing the socket ends a blocked accept, so run leaves its loop
      if (server_ != null) server_.close();
      if (pool_ != null){
	      pool_.stop();
      }
	  
    }
    catch (Exception exc) {
      exc.printStackTrace();
    }
  }
}
