/*
 * Polls daily SMF statistics for every SMF provider found through the lookup agent and archives
 * them through the archive agent's SmfDailyService. start() registers a callback for the interval
 * property and schedules a DailyIncrementalTimerTask on a daemon Timer. The period is
 * getSleepTime() minutes, and the first run is placed on a multiple of that interval counted from
 * the previous midnight. Each run polls every provider, then checkToReschedule may move the next
 * run to midnight. The shared resetData flag, set by the date calculations, marks the midnight
 * poll: those records are flagged and each probe's data is reset after polling. A change to the
 * interval property calls reschedule.
 */
package com.welnomex.publish.smf;

import com.welnomex.archiveagent.ArchiveAgentService;
import com.welnomex.archiveagent.pmi.smf.SmfDailyService;
import com.welnomex.common.log.Log;
import com.welnomex.kernel.common.LookupAgent;
import com.welnomex.kernel.common.LookupAgentFactory;
import com.welnomex.kernel.common.ServiceAttribute;
import com.welnomex.kernel.common.ServiceProxy;
import com.welnomex.model.SmfDailyRecord;
import com.welnomex.pmi.SRCollection;
import com.welnomex.pmi.smf.SmfAgentFactory;
import com.welnomex.publish.Configurator;
import com.welnomex.publish.IConfigCB;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class SMFDailyTask {
	/*
	 * This class periodically polls the daily SMF statistics of the probes
	 * and archives the data.
	 */
	public static final String COPYRIGHT = "Licensed Materials - Property of Northwind Software\n5724-L62\n\n(C) Copyright Northwind Software 2004 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Northwind Software.\n\n@(#)09  1.2  ppe.publish/src/java/com/welnomex/publish/smf/SMFDailyTask.java, am_ppe.publish, claret, 20060328161511 3/17/05 16:47:15\n";
	private static Log _log = new Log(SMFDailyTask.class);
	private static SMFDailyTask instance = null;

	private TimerTask timerTask = null;

	private ArchiveAgentService AAService;
	SmfDailyService smfDailyService = null;

	private Timer timer = null;
	private String psID;
	/**
	 * Stops start from scheduling twice, and makes reschedule and checkToReschedule do nothing
	 * after stop.
	 */
	private boolean timerRunning = false;

	/**
	 * Written by the scheduling methods and read by pollSmfInfo on the timer thread. Because
	 * checkToReschedule runs after a poll, a value it sets applies to the next run.
	 */
	private boolean resetData = false;
	private int count = 0;
	private static IConfigCB configCB;

	private SMFDailyTask() {
		psID = Configurator.getInstance().getComponentId();

		// A daemon Timer, so its thread does not keep the JVM alive.
		timer = new Timer(true);

	}

	private static synchronized void createInstance() {
		if (instance == null) {
			instance = new SMFDailyTask();
		}
	}
	public static SMFDailyTask getInstance() {
		if (instance == null) {
			createInstance();
		}
		return instance;
	}

	public synchronized void start() {
		if (timerRunning)
			return;

		timerRunning = true;
		try {
			// If registering the listener fails, the error is ignored so that polling is still
			// scheduled.
			registerPropListener();
		} catch (Exception e) {
		}
		scheduleDailyTimer();

	}
	
	public synchronized boolean isTimerScheduled() {
		return timerRunning;
	}
	
	/**
	 * Both calls lock the same monitor, which is reentrant, so no other synchronized method runs
	 * between stop and start.
	 */
	public synchronized void restart(){
		stop();
		start();
	}

	/**
	 * Only the task is cancelled, not the Timer, so a later start can schedule on the same Timer.
	 */
	public synchronized void stop() {

		timerRunning = false;

		try {
			unRegisterPropListener();
		} catch (Exception e) {
		}
		if (timerTask != null) {
			timerTask.cancel();
		}
	}
	/**
	 * class:SMFDailyTask 
	 * Method:scheduleDailyTimer
	 * Params:
	 * Purpose:Schedule the daily SMF timer at the configured interval
	 */
	private synchronized void scheduleDailyTimer() {
		// The period is minutes times 60 times 1000 computed in long, so large intervals do not
		// overflow int. An IllegalStateException means the Timer is cancelled or its thread has
		// died. The code then replaces both the Timer and the task and schedules once more, and
		// that second attempt is not caught.
		_log.warn("INFO", "Scheduling Timer for SmfDailyTask");
		try {
			timerTask = new DailyIncrementalTimerTask(this);
			timer.scheduleAtFixedRate(
				timerTask,
				getInitialScheduleTimeForDailyStats(),
				getSleepTime() * 60L * 1000L);

		} catch (IllegalStateException ill) {
			try {
				_log.warn(
					"WARN",
					"IllegalStateException while trying to schedule SMFInfo Daily timer ");
			} catch (Throwable t) {
			}
			try {
				timer.cancel();
			} catch (Throwable t) {
			}
			timerTask = new DailyIncrementalTimerTask(this);
			timer = new Timer(true);

			timer.scheduleAtFixedRate(
				timerTask,
				getInitialScheduleTimeForDailyStats(),
				getSleepTime() * 60L * 1000L);

		}

	}

	/**
	 * Used after an interval change: it cancels the current task and schedules a new one, aligned
	 * with the new interval. Any failure on the fallback path is logged by the outer catch.
	 */
	private synchronized void reschedule() {
		if (timerRunning == false)
			return;
		_log.warn("INFO", "reschedule:ReScheduling Timer for SmfDailyTask");
		try {
			if (timerTask != null) {
				timerTask.cancel();
			}
		} catch (Exception e) {
			_log.warn(
				"WARN",
				"Exception while stopping SMf Daily task (to reschedule).");
		}
		try {
			try {

				timerTask = new DailyIncrementalTimerTask(this);
				timer.scheduleAtFixedRate(
					timerTask,
					getInitialScheduleTimeForDailyStats(),
					getSleepTime() * 60L * 1000L);

			} catch (IllegalStateException ill) {
				try {
					_log.warn(
						"WARN",
						"IllegalStateException while trying to schedule SMFInfo Daily timer ");
				} catch (Throwable t) {
				}
				try {
					timer.cancel();
				} catch (Throwable t) {
				}
				timerTask = new DailyIncrementalTimerTask(this);
				timer = new Timer(true);

				timer.scheduleAtFixedRate(
					timerTask,
					getInitialScheduleTimeForDailyStats(),
					getSleepTime() * 60L * 1000L);

			}

		} catch (Exception e) {
			_log.error(
				"ERROR",
				"Exception while rescheduling SMFDaily task.");
		}

	}

	/**
	 * Receives the scheduled time of the run that just finished. When getResetTimerDate returns a
	 * date, the current task is replaced by one that starts at that midnight and keeps the same
	 * period.
	 */
	private synchronized void checkToReschedule(long currentExecutionTime) {
		if (timerRunning == false) {
			return;
		}
		Date rescheduleDate = getResetTimerDate(currentExecutionTime);

		if (rescheduleDate == null) {
			return;
		}
		_log.warn("INFO", "ReScheduling Timer for SmfDailyTask");
		try {
			if (timerTask != null) {
				timerTask.cancel();
			}
		} catch (Exception e) {
			_log.warn("WARN", "Exception while stopping SMf Daily task.");
		}
		try {

			timerTask = new DailyIncrementalTimerTask(this);
			timer.scheduleAtFixedRate(
				timerTask,
				rescheduleDate,
				getSleepTime() * 60L * 1000L);

		} catch (IllegalStateException ill) {
			try {
				_log.warn(
					"WARN",
					"IllegalStateException while trying to schedule SMFInfo Daily timer ");
			} catch (Throwable t) {
			}
			try {
				timer.cancel();
			} catch (Throwable t) {
			}
			timerTask = new DailyIncrementalTimerTask(this);
			timer = new Timer(true);

			timer.scheduleAtFixedRate(
				timerTask,
				rescheduleDate,
				getSleepTime() * 60L * 1000L);

		}

	}

	/**
	 * This method gives the date when the cycle of our intended polling 
	 * will be aligned with incremental polling done by GenericProbe 
	 */
	private Date getInitialScheduleTimeForDailyStats() {
		// The interval must be non-zero, or the division below throws ArithmeticException.
		int time = getSleepTime();
		long firstRun = 0;
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 24);
		cal.set(Calendar.MINUTE, 00);
		cal.set(Calendar.SECOND, 00);
		cal.set(Calendar.MILLISECOND, 0);
		long currentTime = System.currentTimeMillis();
		long nextDailyStatTime = cal.getTime().getTime();
		long previousDailyStatTime = nextDailyStatTime - (1000 * 60 * 60 * 24);
		// Example: interval 60 and now 13:25 gives delta 805 minutes, 13 full runs, and a first
		// run at 00:00 plus 14 times 60 minutes, which is 14:00. At 23:58 with interval 7, 206
		// times 7 is 1442 minutes, past midnight, so the run is clamped to midnight.
		long delta = (currentTime - previousDailyStatTime) / (1000 * 60);
		long numOfrunsPossible = delta / time;
		firstRun =
			previousDailyStatTime
				+ ((numOfrunsPossible + 1) * time * 60 * 1000);
		// When the next aligned slot would reach or pass the coming midnight, the first run is
		// midnight itself, and that run is the midnight poll.
		resetData = false;
		if (firstRun >= nextDailyStatTime) {
			resetData = true;
			firstRun = nextDailyStatTime;
		}
		return new Date(firstRun);

	}

	/**
	 * This method has been added for the boundary condition where we have midnight
	 * incremental polling coming near to our daily stat polling. This method is called to get 
	 * the date next time when we want to reset the timer (so that it get align with Archive Agent's 
	 * daily polling. 
	 */
	private Date getResetTimerDate(long currentExecutionTime) {
		// resetData is cleared at the start, so any case that does not set it leaves it false.
		int time = getSleepTime();
		resetData = false;
		long firstRun = 0;
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 24);
		cal.set(Calendar.MINUTE, 00);
		cal.set(Calendar.SECOND, 00);
		cal.set(Calendar.MILLISECOND, 0);
		long nextDailyStatTime = cal.getTime().getTime();
		if (nextDailyStatTime == currentExecutionTime) {
			return null;
		}

		// Example with interval 60: a run at 23:00 is exactly one interval before midnight, so the
		// normal schedule already lands on midnight and only the flag is set. A run at 23:20
		// leaves a 40-minute gap, so a reschedule to midnight is returned. A run at 22:00 returns
		// null with the flag false. This product is int arithmetic.
		if (nextDailyStatTime - currentExecutionTime == time * 60 * 1000) {
			resetData = true;
			return null;
		}
		if (nextDailyStatTime - currentExecutionTime < time * 60 * 1000) {
			firstRun = nextDailyStatTime;
			resetData = true;
			return new Date(firstRun);
		}
		return null;
	}
	public int getSleepTime() {
		return Configurator.getInstance().getPropertyInt(
			Configurator.DAILY_STATS_ARCHIVE_INTERVAL_PROP,
			Configurator.DAILY_STATS_ARCHIVE_INTERVAL_DEFAULT);
	}
	/**
	 * A cached service is reused while ping succeeds. A failed ping clears the cache and falls
	 * through to a new lookup. When the proxy or the service is null, the field stays null, which
	 * is what pollSmfInfo checks.
	 */
	private SmfDailyService getAASmfDailyService() throws Exception {
		try {
			if (smfDailyService != null) {
				smfDailyService.ping();

				return smfDailyService;
			}
		} catch (Exception e) {
			smfDailyService = null;
		}
		LookupAgent lookupAgent =
			LookupAgentFactory.getInstance().getLookupAgent();
		String serviceName = "PPEPROBE";
		ServiceAttribute serviceAttribute =
			new ServiceAttribute("ARCHIVEAGENT", null);
		ServiceProxy serviceProxy = lookupAgent.lookup(serviceAttribute);
		if (serviceProxy == null) {
			_log.warn("WARN", "serviceProxy is null for ARCHIVEAGENT");
			return null;
		}

		ArchiveAgentService AAService =
			(ArchiveAgentService) serviceProxy.getService();
		if (AAService != null) {
			smfDailyService = AAService.getSmfDailyService();

			return smfDailyService;
		} else {
			_log.warn("WARN", "ArchiveAgentService is null for ARCHIVEAGENT");
			return null;
		}

	}
	/**
	 * Returns an empty list on any failure, so that run polls nothing.
	 */
	private ArrayList getGenericProbeIDList(String incrementalKey) {
		ArrayList probeIDList = new ArrayList();
		try {
			LookupAgent lookupAgent =
				LookupAgentFactory
					.getInstance()
					.getLookupAgent();

			probeIDList =
				lookupAgent.getAllSMFProviders(psID, incrementalKey);

		} catch (Exception e) {
			_log.warn("WARN", "unable to get GenericProbeIDList");
			_log.warn("WARN", e);
		}
		return probeIDList;

	}

	private void doSMFDailyIncrementalPoll(long currentExecutionTime) {
		SimpleDateFormat dateFormater =
			new SimpleDateFormat("yyyy.MM.dd hh:mm a");
		// The key is the run's scheduled time formatted to the minute, in 12-hour form with an
		// AM/PM marker. It is not the actual start time.
		String key = dateFormater.format(new Date(currentExecutionTime));
		ArrayList list = getGenericProbeIDList(key);
		getDailySMFData(list);

	}

	private void getDailySMFData(ArrayList probeIds) {
		_log.warn(
			"INFO",
			new StringBuffer()
				.append(" size of probesID list is ")
				.append(probeIds.size())
				.toString());
		if (probeIds == null) {
			return;
		}
		// Probes are polled one at a time. pollSmfInfo catches its own errors, so one failing
		// probe does not stop the rest.
		for (int i = 0; i < probeIds.size(); i++) {
			String probeID = (String) probeIds.get(i);
			pollSmfInfo(probeID);
		}
	}
	private void pollSmfInfo(String probeID) {
		SRCollection collection = null;
		try {

			collection =
				SmfAgentFactory.getInstance().getDailyCollection(probeID);

			if (collection == null) {
				_log.warn(
					"WARN",
					new StringBuffer()
						.append("Received null SMF Info for daily poll on ")
						.append(probeID)
						.toString());

			} else {
				getAASmfDailyService();
				if (smfDailyService == null) {
					try {
						_log.error(
							"ERROR",
							"got null for SmfDailyService ");
					} catch (Throwable t) {
					}
				} else {
					long ejbVolume = 0;
					long servletVolume = 0;
					long transactionVolume = 0;
					/*
					 * Volumes are read from ejbmethodvolume, servletvolume
					 * and the serversection global and local transaction counts.
					 */

					try {
						// The volumes are parsed in order. If one fails, those already parsed are
						// kept, the rest stay 0, and the record is still archived.
						ejbVolume =
							Long
								.parseLong(
									collection
										.findData("ejbmethodvolume")
										.getString());
						servletVolume =
							Long
								.parseLong(
									collection
										.findData("servletvolume")
										.getString());
						SRCollection ss =
							collection.findCollection("serversection");

						// The transaction volume is the global count plus the local count.
						transactionVolume =
							Long
								.parseLong(
									ss
										.findData(
											"serversection.numglobaltransaction")
										.getString())
								+ Long
									.parseLong(
										ss
											.findData(
												"serversection.numlocaltransaction")
											.getString());

					} catch (Exception e) {
						try {
							_log.error(
								"ERROR",
								"Exception while trying to parse SMF data");
							_log.error("ERROR", e);
						} catch (Throwable t) {
						}
					}
					SmfDailyRecord record = new SmfDailyRecord();
					record.setEjbVolume(ejbVolume);
					record.setTransactionVolume(transactionVolume);
					record.setServletVolume(servletVolume);
					// Removes everything from the last dot onward, so an id such as a.b.1 becomes
					// a.b. An id without a dot makes substring throw, the outer catch logs it, and
					// no record is stored.
					String genericProbeID =
						probeID.substring(0, probeID.lastIndexOf("."));

					record.setProbeID(genericProbeID);
					record.setDate(collection.getDate());
					record.setXmlString(collection.toXml());
					record.setProbeStartTime(collection.getProbeStartTime());
					if (resetData) {
						record.setMidNightPolling(true);
					}
					smfDailyService.putData(record);
				}
			}
		} catch (Exception e) {
			try {
				_log.error(
					"ERROR",
					new StringBuffer()
						.append("Error while trying to get daily SMFRecords for probe ")
						.append(probeID)
						.toString());
				_log.error("ERROR", e);

			} catch (Throwable t) {
			}

		}
		// The reset runs whenever resetData is true, even if the collection was null or archiving
		// failed. It has its own try, so its errors are logged per probe.
		try {
			if (resetData) {
				resetSMFData(probeID);
			}

		} catch (Exception excep) {

			try {
				_log.error(
					"ERROR",
					new StringBuffer()
						.append("Exception while trying to resetSMFData for probe ")
						.append(probeID)
						.toString());

				_log.error("ERROR", excep);
			} catch (Throwable t) {
			}
		}

	}
	private void resetSMFData(String probeID) throws Exception {

		SmfAgentFactory.getInstance().resetData(probeID);
	}
	/**
	 * scheduledExecutionTime gives the planned slot time, not the actual start, so the
	 * exact-equality checks in getResetTimerDate compare slot times.
	 */
	static class DailyIncrementalTimerTask extends TimerTask {
		private final SMFDailyTask smfDailyTask;

		DailyIncrementalTimerTask(SMFDailyTask smfDailyTask) {
			this.smfDailyTask = smfDailyTask;
		}

		public void run() {

			try {

				smfDailyTask.doSMFDailyIncrementalPoll(scheduledExecutionTime());
			} catch (Exception e) {
				try {
					_log.error(
						"ERROR",
						"Error while trying to get daily incremental SMFRecords ");
					_log.error("ERROR", e);
				} catch (Throwable t) {
				}
			}

			// This is a separate try, so the reschedule check still runs after a poll that failed.
			try {
				smfDailyTask.checkToReschedule(scheduledExecutionTime());
			} catch (Exception e) {
				try {
					_log.error(
						"ERROR",
						"Error while trying to re-schedule daily SMF incremental polling ");
					_log.error("ERROR", e);
				} catch (Throwable t) {
				}
			}

		}
	}
	private void registerPropListener() {
		// The callback is kept in the static configCB so that unRegisterPropListener can pass the
		// same object back.
		class SmfDailyConfigCB implements IConfigCB {
			public void updateProperty(String propName, String propValue) {
				updateSmfDailyProperty(propName, propValue);
			}
		}
		;

		configCB = new SmfDailyConfigCB();
		Configurator.getInstance().registerConfigCB(
			"DAILY_STATS_ARCHIVE_INTERVAL",
			configCB);
	}

	private void unRegisterPropListener() {
		if (configCB != null) {
			Configurator.getInstance().unRegisterConfigCB(
				"DAILY_STATS_ARCHIVE_INTERVAL",
				configCB);
		}
	}

	/**
	 * The property name and value are ignored; reschedule reads the new interval again through
	 * getSleepTime.
	 */
	private void updateSmfDailyProperty(String propName, String propValue) {
		try {
			reschedule();
		} catch (Exception e) {
			try {
				_log.error(
					"ERROR",
					"Exception while rescheduling SMFDaily task.");
			} catch (Exception ex) {
			}
		}
	}
}
