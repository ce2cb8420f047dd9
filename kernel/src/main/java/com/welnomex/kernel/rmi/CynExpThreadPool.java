/*
 * Runs CynExpTasks on a set of daemon worker threads that take them from one shared queue in
 * arrival order. Each running task is recorded with its start time. The optional timer thread
 * checks every second and cancels any task running longer than the timeout. stop wakes all waiting
 * workers so they exit, and ends the timer loop.
 */
package com.welnomex.kernel.rmi;

import com.welnomex.common.log.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;

/**
 * The kernel's worker pool: workers take tasks in arrival order; a timer
 * cancels tasks that run longer than the task timeout.
 */
public class CynExpThreadPool {

  private String name_;
  private Log log_;
  private LinkedList tasks_ = new LinkedList();
  private HashMap running_ = new HashMap();
  private int workers_ = 0;
  private long taskTimeout_ = 600000;
  private boolean stopped_ = false;

  public CynExpThreadPool(String name, int size, Log log, Properties props) {
    name_ = name;
    log_ = log;
    grow(size);
  }

  public void setThreadPoolParams(String params) {
    // The first field is the minimum pool size; with two or more fields, the last is the timeout
    // in milliseconds, so "5,30000" gives at least 5 workers and a 30000 ms timeout. A size below
    // the current count adds nothing.
    String[] p = params.split(",");
    grow(Integer.parseInt(p[0].trim()));
    if (p.length > 1) {
      taskTimeout_ = Long.parseLong(p[p.length - 1].trim());
    }
  }

  public void setThreadPoolParams(Properties props) {
    String params = props == null ? null : props.getProperty(name_ + ".params");
    if (params != null) {
      setThreadPoolParams(params);
    }
  }

  public void startTaskTimerThread(boolean daemon) {
    Thread timer = new Thread(name_ + "Timer") {
      public void run() {
        while (!isStopped()) {
          try {
            Thread.sleep(1000);
          } catch (InterruptedException e) {
            return;
          }
          long now = System.currentTimeMillis();
          synchronized (running_) {
            for (Iterator it = running_.entrySet().iterator(); it.hasNext();) {
              Map.Entry e = (Map.Entry) it.next();
              // Cancelling closes the task's socket; the entry is removed so the same task is
              // cancelled only once.
              if (now - ((Long) e.getValue()).longValue() > taskTimeout_) {
                ((CynExpTask) e.getKey()).cancel();
                it.remove();
              }
            }
          }
        }
      }
    };
    timer.setDaemon(daemon);
    timer.start();
  }

  public void addTask(CynExpTask task) {
    synchronized (tasks_) {
      tasks_.addLast(task);
      tasks_.notify();
    }
  }

  public void stop() {
    synchronized (tasks_) {
      stopped_ = true;
      tasks_.notifyAll();
    }
  }

  private boolean isStopped() {
    synchronized (tasks_) {
      return stopped_;
    }
  }

  private synchronized void grow(int size) {
    while (workers_ < size) {
      Thread worker = new Thread(name_ + "-" + workers_++) {
        public void run() {
          work();
        }
      };
      worker.setDaemon(true);
      worker.start();
    }
  }

  private void work() {
    while (true) {
      CynExpTask task;
      synchronized (tasks_) {
        while (tasks_.isEmpty() && !stopped_) {
          try {
            tasks_.wait();
          } catch (InterruptedException e) {
            return;
          }
        }
        // A stopped pool ends its workers even if tasks are still queued.
        if (stopped_) {
          return;
        }
        task = (CynExpTask) tasks_.removeFirst();
      }
      synchronized (running_) {
        // The task is recorded before start so the timer can cancel it mid-run; since Throwable is
        // caught, the entry is always removed afterwards.
        running_.put(task, new Long(System.currentTimeMillis()));
      }
      try {
        task.start();
      } catch (Throwable t) {
        log_.error("CYNK0001E", t);
      }
      synchronized (running_) {
        running_.remove(task);
      }
    }
  }
}
