/*
 * Queues SAM request objects and forwards them to a GPS gateway on a background thread.
 * Construction creates a queue, registers it with PSQueueManager and starts a DequeueThread that
 * blocks on that queue and passes each element to sendToSam. sendToSam dispatches on the element's
 * requestType to one gateway method. The gateway is created at startup; if that fails it stays
 * null, and getPermanentTokens, sendRequestCompleted and sendToSam each try to create it again
 * before use. Those first two call the gateway directly on the caller's thread and do not use the
 * queue.
 */
package com.welnomex.publish.sam;

import com.welnomex.common.log.Log;
import com.welnomex.model.RequestRecord;
import com.welnomex.publish.Configurator;
import com.welnomex.publish.IQueue;
import com.welnomex.publish.PSQueueManager;
import com.welnomex.sam.gps.GpsUnavailableException;
import com.welnomex.sam.gps.PsGpsGateway;

public class SamProxy {
	private static final String COPYRIGHT = "(c) 2002-2003 Bluefin Labs\nAll Rights Reserved\n";
	private static Log cLog = new Log(SamProxy.class);
	private IQueue samQueue;
	private Thread mDequeueThread;
	/**
	 * Volatile so that the unlocked null check in getInstance sees an instance fully published by
	 * createInstance.
	 */
	private static volatile SamProxy instance = null;
	/**
	 * Field initializers run before the constructor body, so componentId is already set when
	 * initialize() builds the gateway.
	 */
	private String componentId = Configurator.getInstance().getComponentId();
	private volatile PsGpsGateway gpsGateway;

	/**
	 * Each call creates and registers another queue and starts another dequeue thread, separate
	 * from the shared instance.
	 */
	public SamProxy() {

		initialize();
	}

	/**
	 * Synchronized and re-checks null, so concurrent first callers of getInstance build only one
	 * SamProxy.
	 */
	private static synchronized void createInstance() {

		if (instance == null) {
			instance = new SamProxy();
		}
	}

	public static SamProxy getInstance() {
		if (instance == null) {
			createInstance();
		}
		return instance;
	}

	/**
	 * A gateway failure here is only logged, which leaves gpsGateway null; later calls try to
	 * create it again.
	 */
	private void initialize() {
		samQueue = PSQueueManager.getInstance().createNewQueue("SAM Queue",
				2);
		PSQueueManager.getInstance().addQueue(samQueue);
		mDequeueThread = new DequeueThread(this, samQueue);
		mDequeueThread.start();
		try {
			gpsGateway = getGpsGateway();
		} catch (GpsUnavailableException ex) {
			cLog.error("ERROR",
					"Could not initialize PsGpsGateway" + ex);
		}
	}

	/**
	 * Builds a new gateway on every call, and callers cache the result in gpsGateway.
	 */
	public PsGpsGateway getGpsGateway() throws GpsUnavailableException{
		return new PsGpsGateway(componentId);
	}

	/**
	 * tokens must not be null, because its length is read for the log. Returns null when the
	 * gateway cannot be created or the call throws GpsUnavailableException.
	 */
	public String[] getPermanentTokens(String[] tokens) {
		cLog.debug("DEBUG", "Retrieving pemanent tokens from GPS, size of tokens are : " + tokens.length);

		try {
			if(gpsGateway == null){
				gpsGateway = getGpsGateway();
			}
			return gpsGateway.getPermanentTokens(tokens);
		} catch (GpsUnavailableException gue) {
			cLog.error("ERROR", gue);
		}
		return null;
	}

    /**
     * Enqueue the SAM request to be consumed by the SAM Dequeue Thread
     * @param obj
     */
	public void enqueue(Object obj) {
		// A logging failure is swallowed, so the element is still queued.
		try {
			cLog.debug("DEBUG", "enqueue element to be sent to GPS");
		} catch (Throwable te) {
			//Catch any unhandled throwables
		}
		samQueue.enqueue(obj);
	}

	/**
	 * The synchronous counterpart of request type 9; failures are only logged.
	 */
	public void sendRequestCompleted(String octigateID, String threadID, long threadStartTimeMillis, boolean sampled) {
		try {
			if(gpsGateway == null){
				gpsGateway = getGpsGateway();
			}
			gpsGateway.processThreadEnd(octigateID, threadID, threadStartTimeMillis, sampled);
		} catch (GpsUnavailableException gue) {
			cLog.error("ERROR", gue);
		}
	}

	/**
	 * Send a request record for Push Based events
	 * @param requestRecord
	 */
	public void sendPushRequestRecord(RequestRecord requestRecord){
		SamObject samObject = new SamObject();
		samObject.requestRecord = requestRecord;
		// Type 10 selects pushRequestRecord in sendToSam.
		samObject.requestType = 10;
		enqueue(samObject);
	}

	/**
	 * Runs on the dequeue thread. If no gateway can be created, the element is dropped and not
	 * queued again.
	 */
	private void sendToSam(Object obj) {
		//If the gpsGateway was null when we started instance or it temporarily
		// was unavailable
		if (gpsGateway == null) {
			try {
				gpsGateway = getGpsGateway();
			} catch (GpsUnavailableException ex2) {
				cLog.error("ERROR",
						"Could not get PsGpsGatway: " + ex2);
				return;
			}
		}
		// A non-SamObject element throws ClassCastException here, and DequeueThread's Throwable
		// catch absorbs it.
		SamObject samObject = (SamObject) obj;
		try {
			cLog.debug("DEBUG", "Sending to GPS : " + samObject);

			// Types 1 to 4 pass server, thread and token; 5 to 8 add queueName; 7 and 8 also add
			// destructiveGet; any type outside 1 to 10 is ignored.
			switch (samObject.requestType) {
				case 1:
					gpsGateway.gpsInvokeStart(samObject.serverID,
							samObject.threadID,
							samObject.token,
							samObject.timeMillis,
							samObject.threadStartTimeMillis);
					break;
				case 2 :
					gpsGateway.gpsInvokeEnd(samObject.serverID,
							samObject.threadID,
							samObject.token,
							samObject.timeMillis,
							samObject.threadStartTimeMillis);
					break;
				case 3 :
					gpsGateway.gpsReceiveStart(samObject.serverID,
							samObject.threadID,
							samObject.token,
							samObject.timeMillis,
							samObject.threadStartTimeMillis);
					break;
				case 4 :
					gpsGateway.gpsReceiveEnd(samObject.serverID,
							samObject.threadID,
							samObject.token,
							samObject.timeMillis,
							samObject.threadStartTimeMillis);
					break;
				case 5 :
					gpsGateway.gpsPutStart(samObject.serverID,
							samObject.threadID,
							samObject.queueName,
							samObject.token,
							samObject.timeMillis,
							samObject.threadStartTimeMillis);
					break;
				case 6 :
					gpsGateway.gpsPutEnd(samObject.serverID,
							samObject.threadID,
							samObject.queueName,
							samObject.token,
							samObject.timeMillis,
							samObject.threadStartTimeMillis);
					break;
				case 7 :
					gpsGateway.gpsGetStart(samObject.serverID,
							samObject.threadID,
							samObject.queueName,
							samObject.token,
							samObject.timeMillis,
							samObject.destructiveGet,
							samObject.threadStartTimeMillis);
					break;
				case 8 :
					gpsGateway.gpsGetEnd(samObject.serverID,
							samObject.threadID,
							samObject.queueName,
							samObject.token,
							samObject.timeMillis,
							samObject.destructiveGet,
							samObject.threadStartTimeMillis);
					break;
				case 9 :
					gpsGateway.processThreadEnd(samObject.serverID,
							samObject.threadID,
							samObject.threadStartTimeMillis, samObject.sampled);
					break;
				case 10 :
					gpsGateway.pushRequestRecord(samObject.requestRecord);
					break;
				default :
					break;
			}
		} catch (GpsUnavailableException ex) {
			cLog.error("ERROR",
					"Exception while invoking GPS " + ex);
		}
	}
	/**
	 * The single consumer for its queue; it runs until stopThread is called.
	 */
	static class DequeueThread extends Thread {

		private final SamProxy samProxy;
		IQueue mQueue;
		volatile boolean mFinished;

		DequeueThread(SamProxy samProxy, IQueue samQueue) {

			this.samProxy = samProxy;
			mFinished = false;
			mQueue = samQueue;
		}
		
		//Read values from the queue and pass them on to GPS.
		public void run() {
			setName("SAM DequeueThread ");
			// Every exception from dequeue or sendToSam is caught inside the loop, so one bad
			// element does not end the thread.
			while (!mFinished) {
				try {
					final Object obj = mQueue.dequeue();
					try {
						cLog.debug("DEBUG", "Dequeued element " + obj
								+ " to be sent to GPS");

					} catch (Throwable te) {
						//Catch any unhandled throwables
					}
					samProxy.sendToSam(obj);
				} catch (InterruptedException interrupt) {
					/* Interrupted - normal flow of execution. */
				} catch (Throwable unexpected) {
					/* Ignore and keep dequeuing. */
				}
			}
		}

		/**
		 * The flag is set before the interrupt, so a dequeue that was blocked and then interrupted
		 * returns to a loop test that ends the thread.
		 */
		public void stopThread() {
			mFinished = true;
			interrupt();
		}
	}

}
