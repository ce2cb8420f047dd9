/*
 * Flattens an AlertLogEntry into a map keyed by field name, adds the action code and a detail
 * object, and enqueues the map through one QueuedProducer shared by all instances. The producer is
 * created on the first enqueue, so getQueuedProducer returns null until then. Communication
 * failures are logged as warnings and the map is dropped, so callers never see the exception.
 */
package com.welnomex.publish.trap;

import com.welnomex.archiveagent.ArchiveAgentExceptionCommunication;
import com.welnomex.common.log.Log;
import com.welnomex.publish.QueuedProducer;

import java.util.HashMap;

/**
 * Sends alert log entries, as maps of their values, to the archive agent's "trap" queue.
 */
public class ArchiveQueueHandle {
   private static Log cLog = new Log(ArchiveQueueHandle.class);
   /**
    * Shared by all instances; created by getProducer under the class lock.
    */
   private static QueuedProducer cProducer = null;

   /**
    * Unlike getProducer, this never creates the producer.
    */
   public static synchronized QueuedProducer getQueuedProducer() {
      return cProducer;
   }

   private static synchronized QueuedProducer getProducer() {
      if (cProducer == null)
         cProducer = new QueuedProducer("trap");
      return cProducer;
   }

   public void enqueueAlertLog(AlertLogEntry entry, Object detail, short actionCode) {
      HashMap map = new HashMap();
      map.put("trapName", entry.trapName);
      map.put("trapDate", entry.trapDate);
      map.put("appServer", entry.appServer);
      // Primitive fields are boxed because the map holds objects; null string fields go in as null
      // values.
      map.put("platformType", new Byte(entry.platformType));
      map.put("probeId", entry.probeId);
      map.put("groupId", entry.groupId);
      map.put("trapInstanceId", entry.trapInstanceId);
      map.put("trapDefnId", entry.trapDefnId);
      map.put("request", entry.request);
      map.put("method", entry.method);
      map.put("sqlMatch", entry.sqlMatch);
      map.put("resource", entry.resource);
      map.put("trapCondition", entry.trapCondition);
      map.put("offendingContent", entry.offendingContent);
      map.put("offendingValue", new Double(entry.offendingValue));
      map.put("threshold", new Double(entry.threshold));
      map.put("maxMin", entry.maxMin);
      map.put("numberOfHits", new Integer(entry.numberOfHits));
      map.put("severity", new Integer(entry.severity));
      map.put("executionContext", entry.executionContext);
      map.put("suppressed", Boolean.valueOf(entry.suppressed));
      map.put("actionCode", new Short(actionCode));
      map.put("detail", detail);
      try {
         getProducer().enqueue(map);
      } catch (ArchiveAgentExceptionCommunication e) {
         // The map is lost on failure and is not retried.
         cLog.warn("WARN", e);
      }
   }
}
