/*
 * Turns GPS invoke, receive, put and get events into SamObjects and enqueues them on SamProxy,
 * each event method setting its own requestType code from 1 to 8 on top of the fields
 * constructSamObject copies from the RequestLevelRecord. Release and corruption of a tracked
 * connection are passed by passport to SamCache. getGpsConnectMethodList cuts a multi-connect
 * method list down to the section for one visa. A single instance is created lazily with a second
 * null check under the class lock.
 */
package com.welnomex.publish.sam;

import com.welnomex.common.log.Log;
import com.welnomex.model.RequestLevelRecord;
import com.welnomex.publish.Configurator;

import java.util.ArrayList;

public class SamGateway
{
	private static final String COPYRIGHT = "(c) 2002-2003 Example Vendor Ltd.\nAll Rights Reserved\n";
	private static Log cLog = new Log(SamGateway.class);
	private static volatile SamGateway instance = null;
	private String componentID = null;

	private SamGateway()
	{
		// Read from Configurator once, when the single instance is built.
		componentID = Configurator.getInstance().getComponentId();
	}

	/**
	 * Synchronized on the SamGateway class so that only one
	 * SamGateway is created.
	 */
	private synchronized static void createInstance()
	{
		if ( instance == null )
			instance = new SamGateway();
	}

	public static SamGateway getInstance()
	{
		if ( instance == null )
			createInstance();

		return instance;
	}


	public void sendGPSInvokeStart(long threadStartTimeMillis,RequestLevelRecord rlr)
	{
		SamObject so = constructSamObject(threadStartTimeMillis,rlr);
		so.requestType = 1; 

		cLog.debug("DEBUG", "In SamGateway.sendGPSInvokeStart() " + so);	

		SamProxy.getInstance().enqueue(so);	

	}





	public void sendGPSInvokeEnd(long threadStartTimeMillis,RequestLevelRecord rlr)
	{
		SamObject so = constructSamObject(threadStartTimeMillis,rlr);
		so.requestType = 2; 

		cLog.debug("DEBUG", "In SamGateway.sendGPSInvokeEnd() " + so);	

		SamProxy.getInstance().enqueue(so);	
		
	}

	
	public void sendGPSReceiveStart(long threadStartTimeMillis,RequestLevelRecord rlr)
	{
		SamObject so = constructSamObject(threadStartTimeMillis,rlr);
		so.requestType = 3; 

		cLog.debug("DEBUG", "In SamGateway.sendGPSReceiveStart() " + so);	

		SamProxy.getInstance().enqueue(so);	
	}



	public void sendGPSReceiveEnd(long threadStartTimeMillis,RequestLevelRecord rlr)
	{
		SamObject so = constructSamObject(threadStartTimeMillis,rlr);
		so.requestType = 4; 

		cLog.debug("DEBUG", "In SamGateway.sendGPSReceiveEnd() " + so);	

		SamProxy.getInstance().enqueue(so);	
	}

	public void sendGPSPutStart(long threadStartTimeMillis,RequestLevelRecord rlr)
	{
		SamObject so = constructSamObject(threadStartTimeMillis,rlr);
		so.requestType = 5; 

		cLog.debug("DEBUG", "In SamGateway.sendGPSPutStart() " + so);	

		SamProxy.getInstance().enqueue(so);	

	}




	
	public void sendGPSPutEnd(long threadStartTimeMillis,RequestLevelRecord rlr)
	{
		SamObject so = constructSamObject(threadStartTimeMillis,rlr);
		so.requestType = 6; 

		cLog.debug("DEBUG", "In SamGateway.sendGPSPutEnd() " + so);	

		SamProxy.getInstance().enqueue(so);	

	}




	public void sendGPSGetStart(long threadStartTimeMillis,RequestLevelRecord rlr)
	{
		SamObject so = constructSamObject(threadStartTimeMillis,rlr);
		so.requestType = 7; 
		// Get events also carry the destructive-get flag, which the other event methods leave
		// unset.
		so.destructiveGet = rlr.isDestructiveGet();		

		cLog.debug("DEBUG", "In SamGateway.sendGPSGetStart() " + so);	

		SamProxy.getInstance().enqueue(so);	

	}




	
	
	public void sendGPSGetEnd(long threadStartTimeMillis,RequestLevelRecord rlr)
	{
		SamObject so = constructSamObject(threadStartTimeMillis,rlr);
		so.requestType = 8; 
		so.destructiveGet = rlr.isDestructiveGet();
	
		cLog.debug("DEBUG", "In SamGateway.sendGPSGetEnd() " + so);	

		SamProxy.getInstance().enqueue(so);	

	}


	public void releaseGpsTrackedConnection(String passport, boolean archive)
	{
		// SamCache releases the first cached request whose tokens contain the passport, using
		// archive as the sampled flag.
		SamCache.getInstance().releaseRequest(passport, archive);
	}

	public void gpsTrackedConnectionCorrupted(String passport)
	{
		SamCache.getInstance().gpsTrackedConnectionCorrupted(passport);
	}

	public boolean checkForSampling(String passport)
	{
		// Answers true whatever the passport.
		return true;
	}


	public ArrayList getMethodTrace(String passport, String visa)
	{
		// Returns a new empty list whatever the arguments.
		return new ArrayList();
	}


	
	
	public static ArrayList getGpsConnectMethodList(String visa, ArrayList methodList)
	{
		// Find connect() call for the visa and then return the
		// unique method list for the visa

		if ( methodList == null || methodList.size() == 0 )
			return null;

		RequestLevelRecord rlr = null;

		// The first element must be a RequestLevelRecord; a multi-server type other than 2, or no
		// multiple connect calls, returns the list unchanged.
		rlr = (RequestLevelRecord) methodList.get(0);

		if ( rlr.getMultiServerRequestType() != 2 )
			return methodList;

		if ( !rlr.hasMultipleConnectCalls() ) // Single Connect call
			return methodList;

		Object o = null;;
		int size = methodList.size();
		int startIndex = -1;
		int endIndex = -1;
		for ( int loop = 1; loop < size; loop ++ )
		{
			o = methodList.get(loop);

			if ( o instanceof RequestLevelRecord )
			{
				rlr = (RequestLevelRecord) o;

				// Among type-10 records, an entry (enterExit 1) whose application name equals the
				// visa sets the start, and the next type-10 non-entry after a start sets the end
				// and stops the scan; a later matching entry before any exit moves the start.
				if ( rlr.getRequestType() == 10 )
				{
					if ( rlr.getEnterExit() == 1 )
					{
						if ( rlr.getApplicationName().equals(visa) )
						{
							startIndex = loop;
						}
					}
					else
					{
						if ( startIndex != -1 )
						{
							endIndex = loop;
							break;
						}
					}
				}
			}
		}

		// No matching entry gives null; with no exit after the start the slice runs to the last
		// record.
		if ( startIndex == -1 )
			return null;

		if ( endIndex == -1 )
			endIndex = size - 1;

		// The end is inclusive: a start at 3 and exit at 7 copy indexes 3 to 7, five records, into
		// a new list.
		return new ArrayList(methodList.subList(startIndex, (endIndex + 1)));
	}


	public SamObject constructSamObject(long threadStartTimeMillis, RequestLevelRecord rlr) {
	   
		SamObject so = new SamObject();
		
		int threadID = rlr.getThreadID();		
	    
		// A zero thread ID uses the message ID for IMS records and leaves threadID unset
		// otherwise, whereas SamCache.requestCompleted uses an empty string there.
		if(threadID==0){
			if ( rlr.isIMSRecord() ) { 
					so.threadID = rlr.getMessageId();
			}
		}
		else{
	       so.threadID = Integer.toString(rlr.getThreadID()); 
		}

	    so.serverID = rlr.getOctigateID();
	    // The request name travels as the token.
	    so.token = rlr.getRequestName();
	    so.threadStartTimeMillis = threadStartTimeMillis;
	    so.timeMillis = rlr.getTimeMillis();
		
		// queue name for GPS put and get records
		int requestType = rlr.getRequestType();
		// The queue name is copied only for request types 26 and 27.
		if(requestType == 26 || requestType == 27) {
			so.queueName = rlr.getQueueName();
		}
		
		return so;
	}
}
