package com.welnomex.publish;

import com.welnomex.archiveagent.ArchiveAgentExceptionCommunication;
import com.welnomex.archiveagent.ArchiveAgentExceptionInvalidQueueType;
import com.welnomex.archiveagent.ArchiveAgentService;
import com.welnomex.archiveagent.Producer;
import com.welnomex.common.log.Log;
import com.welnomex.kernel.common.KernelException;
import com.welnomex.kernel.common.LookupAgent;
import com.welnomex.kernel.common.LookupAgentFactory;
import com.welnomex.kernel.common.ServiceAttribute;
import com.welnomex.kernel.common.ServiceProxy;

/**
 * QueuedProducer implements the same interface as Producer: it maintains an
 * in-memory queue of buffered samples and has a dequeue thread. When samples
 * arrive, they are enqueued. The dequeue thread dequeues each sample and forwards
 * it to the underlying Producer obtained from the Archive Agent (AA).
 *
 * If no underlying Producer is available or the forwarding fails, the dequeue
 * thread waits for a configured interval, looks up the AA again and creates
 * a new underlying Producer.
 */
public class QueuedProducer implements Producer
{
	/**
	 * Copyright notice
	 */
	private static final String COPYRIGHT = "(c) 2002 Example Software Inc.\nAll Rights Reserved\n";

    /**
	 * The Logger
	 */
	private static Log cLog = new Log(QueuedProducer.class);
	
	/**
	 * The queue buffering samples for the underlying producer
	 */
	private IQueue mQueue;

	/**
	 * Underlying producer: one producer per queue instance
	 */
	private Producer mSinkProducer;
	
	/**
	 * Underlying producer type, e.g. "method"
	 */
	private String mQueueType;
	
	/**
	 * The maximum queue length
	 */
	private int mMaxQueueLength;
	
	/**
	 * The number of samples sent to the aa 
	 */
	private int mNumSent = 0;
	
	/**
	 * The number of samples dumped after the <mMaxQueueLength> value is reached
	 */
	private int mNumDumped = 0;

	/**
	 * The DequeueProducerThread instance for this instance
	 */
	private  DequeueProducerThread mDequeueThread;

	/**
	 * The ArchiveAgentService instance associated with this Producer
	 */
	private ArchiveAgentService mAaService;

	/**
	 * The WasName instance associated with this Producer
	 */
	private WasName mWasName;
	
	/**
	 * Utility reference for the lookup agent
	 */
	private static LookupAgent cLookupAgent;
	
	/**
	 * Name given to this producer's queue. The dequeue thread also logs it when interrupted.
	 */
	private String queueinfo = null;

	/**
	 * Creates a new QueueProducer.
	 *
	 * @param queueType The type of producer to use to populate this queue.
	 */
	public QueuedProducer(String queueType)
	{
		this(null, queueType); // Indicates The QueuedProducer is independent of a probe ID
	}
	
	/**
	 * Creates a new QueueProducer.
	 *
	 * @see Producer#enqueue
	 * @param wasName The associated WasName instance with the Producer created by this QueuedProducer.
	 * @param queueType The type of producer to use to populate this queue.
	 */
	public QueuedProducer(WasName wasName, String queueType)
	{
		//Set the passed in WasName
		mWasName = wasName;
		
		//Create the producer
		mSinkProducer = createProducer(queueType);
		
		//Set the Queue type
		mQueueType = queueType;
		
		// Example name: "AA Queue::Probe P1::method". mWasName is set before createProducer runs
		// above because createProducer reads it to build the AA component ID.
		if (wasName != null)
			queueinfo = "AA Queue::Probe "+mWasName.getOctigateId()+"::"+queueType;
		else
			queueinfo = "AA Queue::(Probe Independent)::"+queueType;
		
		//Create and add the queue to the Queue Manager
		mQueue = PSQueueManager.getInstance().createNewQueue(queueinfo, 2);
		PSQueueManager.getInstance().addQueue(mQueue);

		// Once the queue holds this many samples, new ones are dropped and counted in mNumDumped.
		// 10000 is the default passed in.
		mMaxQueueLength = Configurator.getInstance().getPropertyInt(Configurator.AA_QUEUE_MAX_LENGTH_PROP, Configurator.AA_QUEUE_MAX_LENGTH_DEFAULT);
		
		//Create and start the dequeue thread
		mDequeueThread = new DequeueProducerThread(this);
		// The thread is built only after mQueue exists, because its constructor reads the queue
		// name. It starts last, so run sees the queue, sink and limit already set.
		mDequeueThread.start();
	}


	/**
	 * Same cleanup as close, in the order thread, sink, queue. Each step has its own catch, so one
	 * failure does not skip the rest.
	 */
	public void finalize()
	{
		try
		{
			if (mDequeueThread != null)
			{
				mDequeueThread.stopThread();
				mDequeueThread = null;
			}
		}
		catch (Throwable stopExc)
		{
			stopExc.printStackTrace(System.err);
		}

		try
		{
			if (mSinkProducer != null)
			{
				mSinkProducer.close();
				mSinkProducer = null;
			}
		}
		catch (Throwable exc)
		{
			exc.printStackTrace(System.err);
		}

		PSQueueManager.getInstance().removeQueue(mQueue);
		mQueue = null;
	}

	private short mCnt = 0;
	
	final static short WARN_COUNT = 100;
	
	/**
	 * Logs the first WARN_COUNT warnings, then every WARN_COUNT-th one.
	 */
	public void warnModulo(String warnStr)
	{
		// The first 100 calls log (mCnt 0 to 99), then every 100th call logs (mCnt 100, 200, ...).
		// At Short.MAX_VALUE the count goes back to 100, so the next call logs again.
		if (mCnt < WARN_COUNT || mCnt % WARN_COUNT == 0)
		{
			cLog.warn(warnStr);
		}
		// restart the count instead of overflowing into negative values
		mCnt = (mCnt == Short.MAX_VALUE) ? WARN_COUNT : (short) (mCnt + 1);
	}
	/**
	 * Enqueues a sample
	 *
	 * @param upack The object to be enqueued
	 */
	public void enqueue(Object upack) throws ArchiveAgentExceptionCommunication
	{
		// At the limit the sample is dropped, not blocked or thrown. With the default of 10000, a
		// sample arriving while 10000 are pending only raises mNumDumped.
		if (mQueue.getSize() < getMaxQueueLength())
		{
			mQueue.enqueue(upack);
		}
		else 
		{
			warnModulo("AA_BUFFER_EXCEEDED");
			mNumDumped++;
		}
	}

	/**
	 * Disconnects from AA
	 */
	public void close()
	{
		// take this producer off the queue of queues
		PSQueueManager.getInstance().removeQueue(mQueue);

		try
		{
			// The thread is told to stop before its sink is closed. Each step is caught
			// separately, so a failure in one still lets the next run.
			if (mDequeueThread != null)
			{
				mDequeueThread.stopThread();
				mDequeueThread = null;
			}
		}
		catch (Throwable stopExc)
		{
			stopExc.printStackTrace(System.err);
		}

		try
		{
			if (mSinkProducer != null)
			{
				mSinkProducer.close();
				mSinkProducer = null;
			}
		}
		catch (Throwable closeExc)
		{
			closeExc.printStackTrace(System.err);
		}
		
		mQueue = null;
	}

	/**
	 * Created once, lazily, and shared by all instances. On a KernelException it stays null, so
	 * the next call tries again.
	 */
	static synchronized LookupAgent getLookupAgent()
	{
		if (null == cLookupAgent)
		{

			try
			{
				cLog.debugMessage(" Creating LookupAgent");
				cLookupAgent = LookupAgentFactory.getInstance().getLookupAgent();
			}
			catch (KernelException kernelExc)
			{
				cLog.error("ERROR",kernelExc);
				return null;
			}
		}
		return cLookupAgent;
	}

	/**
	 * Returns null when there is no lookup agent, no ARCHIVEAGENT proxy, or a KernelException.
	 * Callers treat null as the AA being unavailable.
	 */
	ArchiveAgentService lookupAaService()
	{
		ArchiveAgentService service = null;
		
		try
		{
			LookupAgent lookupAgent = getLookupAgent();
			if (null == lookupAgent)
			{
				//unable to get lookupagent.
				try
				{
					cLog.error("ERROR","LookUpAgent is null");
				}
				catch (Exception exc)
				{
					//unable to log.
				}
				return null;
			}
			
			ServiceAttribute serviceAttribute = new ServiceAttribute("ARCHIVEAGENT", null);
			
			//Lookup the matching proxy for this target agent
			ServiceProxy proxy = null;
			
			proxy = lookupAgent.lookup(serviceAttribute);
			if (proxy == null)
			{
				//Couldn't lookup the AA
				return null;
			}

			service = (ArchiveAgentService) proxy.getService();

		}
		catch (KernelException kernelExc)
		{
			cLog.error("ERROR",kernelExc);
			return null;
		}
		return service;
	}
	
	
	/**
	 *	 Create producer
	 *
	 */

	protected Producer createProducer(String queueType)
	{
		return createProducer(queueType, false);
	}
	/**
	 *	 Create producer
	 *
	 */

	protected Producer createProducer(String queueType, boolean aaLookup)
	{
		// A cached service that fails its ping is discarded, so a new lookup follows.
		if (mAaService != null)
		{
			try
			{
				mAaService.ping();
			}
			catch (Throwable exc)
			{
				mAaService = null;
			}
		}
		// aaLookup set to true forces a new lookup even when the cached service still answers.
		if (mAaService == null || aaLookup == true)
		{
			
			try
			{
				mAaService = lookupAaService();
				if (mAaService != null)
				{
					if (mWasName != null)
					{
						String wasname = mWasName.getOctigateId();
						String ws = "[ProbeDetails (AdminServer,Node,AppServer)=" +
							mWasName.getAdminServerName() + "," + mWasName.getNodeName() + "," + 
							mWasName.getAppServerName() +  "]"; 
						// Example component ID: "PS1###P1[ProbeDetails
						// (AdminServer,Node,AppServer)=adm,node1,srv1]".
						mAaService.setComponentID(Configurator.getInstance().getComponentId()+"###"+wasname+ws);
					}
					else
					{
						mAaService.setComponentID(Configurator.getInstance().getComponentId());
					}
					cLog.debugMessage("Setting AA Service "+mAaService
						+" to PS ID " + Configurator.getInstance().getComponentId());
				}
			}
			catch (NullPointerException nullExc)
			{
				// A NullPointerException is only logged. The method still goes on to use whatever
				// mAaService then holds.
				cLog.error("ERROR", nullExc);
			}
			catch (Throwable exc)
			{
				cLog.error("ERROR", exc);
				return null;
			}

		}
		if (mAaService != null)
		{
			//Create a new <code>Producer</code>
			try
			{
				Producer producerInstance = mAaService.getProducer(queueType);
				
				//Return the <code>Producer</code>
				cLog.debugMessage("AaGateway.createProducer() : Created producer " + producerInstance + " for queue type " + queueType);
				return producerInstance;
			} 
			catch(ArchiveAgentExceptionInvalidQueueType invalidQueue)
			{
				cLog.error("ERROR", invalidQueue);
				return null;
			}
			catch (ArchiveAgentExceptionCommunication aaComm)
			{
				// Both the cached service and the sink are cleared, so the next createProducer
				// call looks the AA up again.
				cLog.error("ERROR", aaComm);
				mAaService = null;
				mSinkProducer = null;
				return null;	
			}
			catch (Throwable err)
			{
				cLog.error("ERROR", err);
				return null;
			}
		}
		
		//Uh-oh. Couldn't do anything.
		cLog.debugMessage("AaGateway.createProducer() : Unable to create producer for queue type " + queueType);
		
		return null;
	}

	/**
	 * GETTERS AND SETTERS
	 */
	
	Producer getSinkProducer()
	{
		return mSinkProducer;
	}
	
	void setSinkProducer(Producer sink)
	{
		mSinkProducer = sink;
	}
	
	IQueue getQueue()
	{
		return mQueue;
	}
	
	String getQueueType()
	{
		return mQueueType;
	}
	
	void setQueueType(String queueType)
	{
		mQueueType = queueType;
	}
	
	int getMaxQueueLength()
	{
		return mMaxQueueLength;
	}
	

	void setMaxQueueLength(int maxQueueLength)
	{
		this.mMaxQueueLength = maxQueueLength;
	}

	WasName getWasName()
	{
		return mWasName;
	}
	
	void setWasName(WasName wasName)
	{
		mWasName = wasName;
	}

	public ArchiveAgentService getAaService()
	{
		return mAaService;
	}

	/**
	 * Return the number of samples sent
	 */
	public int getNumSent()
	{
		return mNumSent;
	}
	
	/** 
	 * Return the number of samples dumped 
	 */
	public int getNumDumped()
	{
		return mNumDumped;
	}

	/**
	 * Only sets a flag. The dequeue thread does the reset after its next successful send.
	 */
	public void resetProducerSink()
	{
		if (this.mDequeueThread != null)
			this.mDequeueThread.resetProducer();
		
	}

	static class DequeueProducerThread extends Thread
	{

		QueuedProducer mQueuedProducer;
		/**
		 * volatile so the value set by stopThread from another thread is seen by the run loop.
		 */
		volatile boolean mFinished;
		volatile boolean resetAA = false; //Flag to indicate if Archive Agent needs re-setting


		/**
		 *	Constructor: creates the dequeue thread
		 *
		 *	@param	queuedProducer	(QueuedProducer)	The QueuedProducer whose queue this
		 *	thread forwards to the underlying producer
		 */
		public DequeueProducerThread(QueuedProducer queuedProducer)
		{
			mFinished = false;
			this.resetAA=false;
			mQueuedProducer = queuedProducer;

			this.setName("DequeueProducerThread:: Queue " +
			mQueuedProducer.getQueue().getName());


		}

		/**
		 * The sink is cleared first, so if the sleep is interrupted the loop finds no sink and
		 * calls this again.
		 */
		void recoverProducer()
		throws InterruptedException
		{

			//Indicate that the sinkProducer is currently invalid
			mQueuedProducer.setSinkProducer(null);

			//Wait for the configured recheck interval before looking up the AA again
			long recheckTime = Configurator.getInstance().getPropertyLong(AaGateway.RECHECK_TIME_PROP, AaGateway.DEFAULT_RECHECK_TIME);
			
			// The default is 15000 ms. While no AA is reachable, the loop retries once per
			// interval.
			Thread.sleep(recheckTime);

			//Get the look-up agent and get a new producer. May still be null
			Producer sinkProducer = mQueuedProducer.createProducer(mQueuedProducer.getQueueType());
			mQueuedProducer.setSinkProducer(sinkProducer);
			// close() may have run during the lookup and closed the sink it found before this one
			if (mFinished && sinkProducer != null)
				sinkProducer.close();
			
		}
		
		void resetProducer ()
		{
			//The sink producer is reset after the next sample is sent
			this.resetAA = true;
		}
		void resetAASink ()
		{
			this.resetAA = false;

			Producer prod = mQueuedProducer.getSinkProducer();
			if (prod != null)
			{
				prod.close();
			}
			mQueuedProducer.setSinkProducer(null);
			
			// true forces a new AA lookup even if the current service still answers its ping.
			Producer sinkProducer = mQueuedProducer.createProducer(mQueuedProducer.getQueueType(),true);
			mQueuedProducer.setSinkProducer(sinkProducer);
			if (mFinished && sinkProducer != null)
				sinkProducer.close();
		}

		/**
		 *	If the Gateway is asked to stop, then gracefully shutdown
		 *  the thread by setting mFinished to true
		 */
		public void stopThread() {
			mFinished = true;

			// interrupt the thread in case it is inside a sleep
			this.interrupt();
		}

		/**
		 *	This method is called when the thread is 'started', and this is
		 *	the thread's execution code!
		 */
		public void run()
		{

			Producer sink = null;
			Object nextUpack = null;

			// Every Throwable is caught inside the loop, so only stopThread ends it.
			while (mFinished == false)
			{
				try
				{

					//Get the Producer instance -- this should be maintained by
					//the QueuedProducer
					sink = mQueuedProducer.getSinkProducer();

					//If a valid sinkProducer exists, then just transfer objects from the queue to the AA
					if (sink != null)
					{

						nextUpack = mQueuedProducer.getQueue().dequeue();

						//Never enqueue the null object into the AA
						cLog.debugMessage("DequeueThread dequeueing " + nextUpack);
						// A null from the queue is neither forwarded nor counted.
						if (nextUpack != null)
						{
							sink.enqueue(nextUpack);
							
							//Increment the number of outputs sent
							mQueuedProducer.mNumSent++;
							// mNumSent is counted only after sink.enqueue returns. A pending reset
							// runs only after a sample has been sent.
							if (this.resetAA)
								resetAASink();
							
						}
					}
					else
					{
						//Uh-oh. Underlying producer got set to null. Try to get a new AA and produceer.
						recoverProducer();
						
					}
				}
				catch (ArchiveAgentExceptionCommunication commException)
				{
					//Log the failure and try to get a new producer
					try
					{
						cLog.error("ERROR",commException);
					}
					catch (Throwable tx) 
					{
						//unable to log.
					}
					
					try
					{
						// only sink.enqueue throws this, so the sample in hand was not sent: queue it again
						if (nextUpack != null)
							mQueuedProducer.getQueue().enqueue(nextUpack);
						recoverProducer();
					}
					catch ( InterruptedException intExc )
					{
						//Interrupted while waiting to recover; the loop checks mFinished
					}
					catch (Throwable t) {}
				}
				catch (InterruptedException exc)
				{
					try { 
						cLog.warn("WARN","QueuedProducer interrupted for " + mQueuedProducer.queueinfo);
					}catch (Throwable tx) {}
				}
				catch (Throwable t)
				{
					//Log any other error and keep running
					try { cLog.error("ERROR",t); }catch (Throwable tx) {}

					

				}

			} // while not finished
		}

	}

}
