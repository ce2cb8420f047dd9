package com.welnomex.kernel.rmi;

import com.welnomex.kernel.nodeauth.AMSecureSocketFactory;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;

/**
 * Kernel specific RMIClientSocketFactory used to create the client
 * sockets for RMI remote calls made to the kernel RMI objects.
 */
public class CynClientSocketFactory implements RMIClientSocketFactory, Serializable {

	private final int hashCode_;
	
	/**
	 * The time out to be set on the client sockets.
	 */	
	private int timeOut_ = 0;
	
	/**
	 * Property to pick up flag to decide 
	 * to use ssl connections to kernel
	 */
	 public static final String USE_SSL_PROP = "comm.use.ssl.mgmt";
		
	/**
	 * Flag indicating whether to use SSL connections
	 */
	private boolean useSSL_ = false; 
	
	/**
	 * Alias of the component using this socket factory
	 */
	private String component_ = "KERNEL";
	
	private static String msgHeader_ = "Kernel.AMCSF";

	private boolean connectWithSSL_ = false;
  
	boolean reuseAddrInited = false;
	boolean reuseAddrEnabled = false;
  
	public CynClientSocketFactory(int code, int timeOut) {
		hashCode_ = code;
		timeOut_ = timeOut;
		String useSSL = System.getProperty(USE_SSL_PROP);
		if (useSSL != null && useSSL.equalsIgnoreCase("true")) {
			useSSL_ = true;
			connectWithSSL_ = true;
			System.out.println("## Setting connectWithSSL_ on Kernel clients");
		}
    }
	
	/**
	 * Creates an SSL socket when SSL is enabled, a <code>CynSocket</code>
	 * when a time out is set, and a plain <code>Socket</code> otherwise.
	 *  
	 */
	public Socket createSocket(String host, int port) throws IOException {
		if (connectWithSSL_) {
			try {
				//use AM-Factory
				Socket sock = AMSecureSocketFactory.getInstance().getClientSocketFactory().createSocket(host, port);
		
				if (timeOut_ > 0) {
					sock.setSoTimeout(timeOut_);
				}
				return sock;
			}catch(Throwable exc){
				throw new IOException(msgHeader_ + ":: Error when creating SSL Clinet socket for component: "
					+ component_ + " Exception: " + exc.getMessage());					
			}			
		}else{
			if (timeOut_ > 0) {
				CynSocket soc = null;
				if(getReuseAddrEnabled()){
					soc = new CynSocket();
					try {
						soc.setReuseAddress(true);
					} catch (Throwable th) {
					}
					soc._connect(host, port);
				} else
					soc = new CynSocket(host, port);
		
				soc.setCynSoTimeout(timeOut_);
				return soc;
			}
		}
		return new Socket(host, port);
	}

	public int hashCode(){
		return hashCode_;
	}
	
	public boolean equals(Object obj){
		if (obj instanceof CynClientSocketFactory){
			CynClientSocketFactory other = (CynClientSocketFactory) obj;
			
			if (hashCode_ == other.hashCode_){
				return true;
			}
		}
		return false;
	}
	
	public void setTimeOut(int timeout){
		timeOut_ = timeout;
	}	
	
	private boolean getReuseAddrEnabled(){
		if(!reuseAddrInited)
			initReuseAddr();
		return reuseAddrEnabled;
	}
  
	// address reuse is not used on 1.3 JVMs
	private void initReuseAddr(){
		reuseAddrEnabled = !(System.getProperty("java.version").startsWith("1.3"));
		reuseAddrInited=true;
	}
}
