package com.welnomex.kernel.rfs;

import com.welnomex.common.log.Log;
import com.welnomex.kernel.core.KernelRMIImpl;
import com.welnomex.kernel.nodeauth.LoginStubImpl;
import com.welnomex.kernel.rmi.CynExpThreadPool;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.util.Properties;

/**
 * Manages a socket to accept RFS calls and hands each connection
 * to a thread that services the request.
 */

public class RFSServer extends Thread {

  public static final String COPYRIGHT = ""
  + "Licensed Materials - Property of Example\n"
  + "5724-L62\n\n"
  + "(C) Copyright Example Corp. 2004 All Rights Reserved.\n\n"
  + "US Government Users Restricted Rights - Use, duplication or\n"
  + "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n"
  + "@(#)59  1.1.1.1  kernel.core/src/java/com/welnomex/kernel/rfs/RFSServer.java, am_kernel.core, claret, 20060328161511 5/12/05 15:40:08\n";
	
	private CynExpThreadPool  pool_ = null;
	
  static Log log_ = new Log(RFSServer.class);
  /**
   * The object marshalled/exported using the export stub
   * that can be queried by clients
   */
  private MarshalledObject mObject_;
  private KernelRMIImpl kernel_;
  private int port_;
  private boolean           shutDown_ = false;
  private Properties props_ = null;
  private boolean useThreadPool_ = true;
  private ServerSocket svrSocket_ = null;
  
  /**
   * The LoginStubImpl used by this Kernel server.
   */
  private LoginStubImpl loginStub_ = null;
  
  public RFSServer(KernelRMIImpl kernel, int port, Properties props)
    throws IOException {
    super("RFSSERVER");
    props_ = props;
    port_ = port;
  	kernel_ = kernel;

	if (props_ != null){
		String str = props_.getProperty("RFSServer.useThreadPool");
		if (str != null && str.equalsIgnoreCase("NO")){
			useThreadPool_ = false;
			log_.info("CYNK0091I", "## Not using ThreadPool for RFSServer");	
		}
	}
    if (useThreadPool_){
		pool_ = new CynExpThreadPool("RFSServerPool", 10, log_, props_);
		try {
			pool_.setThreadPoolParams("10,5,5,5,60000,600000"); 
			pool_.setThreadPoolParams(props_); // overwriting by new setting passed from props 
		} catch (Exception e) {
			e.printStackTrace();
		}
		pool_.startTaskTimerThread(true);
	}
	initializeExportStub();
  }

  public void run() {
  ServerSocket svrSocket = null;
  Socket connection = null;
    try {
			InetAddress inet = null;
			String ip = props_.getProperty("welnomex.socket.bindIp");		
			try{
				if (ip != null)
					inet = InetAddress.getByName(ip);
			}catch(Exception e){
				inet = null;
			}	
			svrSocket = new ServerSocket(port_, 0, inet);
			svrSocket_ = svrSocket;
		
      log_.info("CYNK0082I",String.valueOf(port_));
      while (!isInterrupted() && !shutDown_) {
        try {
        	
          connection = svrSocket.accept();
          
          RFSTask task = new RFSTask(mObject_, connection);
          
          if (useThreadPool_){
          	pool_.addTask(task);
          }else{
          	final RFSTask tsk = task;
          	
          	Thread thr = new Thread(){
          		public void run(){
          			tsk.start();
          		}
          	};
          	
          	thr.start();
          }
          	
        }
        catch (Throwable e) {
          // Any error while accepting or dispatching an RFSTask is
          // logged here and the server keeps running until shutDown.
          log_.error("CYNK0081E",e);
        }
      }
    }
    catch (Exception e) {
      log_.error("CYNK0081E",e);
    }finally {
			// close the server socket, so its port is free again, and
			// unregister the LoginStub if one was started on initialize
			if (svrSocket != null) {
				try {
					svrSocket.close();
				} catch (IOException e) {
				}
			}
			if (loginStub_ != null) {
				try {
					loginStub_.unregister();
				} catch (Throwable th) {
	
				}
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
      if (svrSocket_ != null) svrSocket_.close();
      if (pool_ != null){
	      pool_.stop();
      }
    }
    catch (Exception exc) {
      exc.printStackTrace();
    }
  }
  
  /**
   * Initializes the export stub for this kernel server.
   *
   * @exception RemoteException Encapsulates error occured when 
   *    initialization of this object fails.
   * @exception IOException  Encapsulates error occured when 
   *    initialization of this object fails.
   *     
   */
  private void initializeExportStub() throws RemoteException,
                                             IOException {
    //read kernel security flag from kernel properties   
	String str = props_.getProperty("security.enabled");
	boolean securityEnabled = false;
	
	if (str != null && str.equalsIgnoreCase("true")){
		securityEnabled = true;		
	}else{
		log_.info("CYNK0091I", "## Kernel security is NOT enabled");
	}
		if(securityEnabled){
			try{
				int rmiPort= Integer.parseInt(kernel_.getRMIPort());				
				
				loginStub_ = new LoginStubImpl(kernel_, rmiPort, kernel_);
				loginStub_.register();		
				mObject_ = new MarshalledObject(loginStub_);
				
				log_.info("CYNK0091I", "## Kernel security is enabled");
			}catch(Throwable th){
			log_.info("CYNK0091I", "## Error occured when creating LoginStub");
			log_.error("CYNK0001E",th);			
			loginStub_ = null;
			throw new RemoteException("Exception when creating KernelloginStub", th);
			}
		}else{
			mObject_ = new MarshalledObject(kernel_);		
		}
  }
}
