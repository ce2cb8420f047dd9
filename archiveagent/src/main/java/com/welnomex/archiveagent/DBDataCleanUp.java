/*
 * Process-wide scheduler for periodic DeleteData jobs on one daemon Timer. The timer's thread does
 * not keep the JVM alive. Each scheduled job is remembered against its TimerTask wrapper so that
 * cancel can find and stop it. Both methods are synchronized on the single instance.
 */
package com.welnomex.archiveagent;

import com.welnomex.archiveagent.common.DeleteData;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class DBDataCleanUp
{
	private static DBDataCleanUp _instance = null;

	private Timer _timer = new Timer(true);
	private HashMap _tasks = new HashMap();

	public static synchronized DBDataCleanUp getInstance()
	{
		if(_instance == null)
			_instance = new DBDataCleanUp();
		return _instance;
	}

	/**
	 * Records the delay and period on the task before scheduling. Timer.schedule uses fixed-delay
	 * repetition and rejects a negative delay or a non-positive period with
	 * IllegalArgumentException.
	 */
	public synchronized void schedule(final DeleteData task, long delayMs, long periodMs)
	{
		TimerTask tt = new TimerTask()
		{
			public void run()
			{
				task.run();
			}
		};
		task.setDelay(delayMs);
		task.setPeriod(periodMs);
		_tasks.put(task, tt);
		_timer.schedule(tt, delayMs, periodMs);
	}

	public synchronized void cancel(DeleteData task)
	{
		// Null, or a task that was never scheduled, is ignored. A removed task is never run again
		// after cancel returns, though a run already in progress finishes.
		if(task == null)
			return;
		TimerTask tt = (TimerTask)_tasks.remove(task);
		if(tt != null)
			tt.cancel();
	}
}
