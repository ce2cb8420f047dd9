/*
 * Decides, event by event, whether one server resource crosses its threshold, computing the value
 * from the event's context object. PMI samples are used directly, as a rolling average, or as a
 * percent of the last total memory seen. GC exit records give heap percent, object counts, a rate
 * or a collection time, and request records give error rate, request rate or response time.
 * Rolling averages keep the newest N samples, and rates and times sum the entries of the last 60
 * seconds. On a hit, the value and component are stored for the getters, so those reflect the
 * latest hit. The method is synchronized because windows, pending starts and GC state persist
 * across events.
 */
package com.welnomex.publish.trap;

import com.welnomex.eventbus.SystemEvent;
import com.welnomex.pmi.SRData;
import com.welnomex.publish.Configurator;
import com.welnomex.publish.GCRecord;
import com.welnomex.model.RequestLevelRecord;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * A threshold on one server resource, read from PMI samples, GC records, availability notices
 * or request events. Averages and per-minute figures are kept per component.
 */
public class ServerResourceCondition implements TrapCondition, TrapConstants {
   private String mResource;
   private double mThreshold;
   private char mUpperLower;
   private ConditionDesc mDescriptor;
   /**
    * Maps component to a LinkedList window, holding Doubles from average or {time, amount} pairs
    * from sumLastMinute.
    */
   private HashMap mWindows = new HashMap();
   /**
    * Maps execution context to the wall clock of its top-level request entry; the entry is removed
    * at the matching exit.
    */
   private HashMap mStarts = new HashMap();
   /**
    * Last jvmRuntimeModule.totalMemory sample; heap percent from PMI is skipped until this is
    * positive.
    */
   private double mTotalMemory;
   /**
    * Wall clock of the last GC entry record; 0 until one is seen.
    */
   private long mGcStart;
   private double mValue;
   private String mContent;

   public ServerResourceCondition(String resource, double threshold, char upperLower) {
      mResource = resource;
      mThreshold = threshold;
      mUpperLower = upperLower;
   }

   public synchronized boolean satisfiesCondition(SystemEvent event) {
      if (!(event instanceof ContextEvent) || mResource == null)
         return false;
      ContextEvent ce = (ContextEvent) event;
      String topic = ce.getTopic();
      String comp = ce.getComponent();
      Object obj = ce.getContextObject();
      double value;

      // Availability resources fire on the availability topic when the flag matches the wanted
      // state, without checking the threshold; the value is 1 for unavailability and 0 for
      // availability.
      if (mResource.equals(AVAILABILITY_RESOURCE) || mResource.equals(UNAVAILABILITY_RESOURCE)) {
         if (!AVAILABILITY_RESOURCE.equals(topic) || !(obj instanceof Boolean)
               || ((Boolean) obj).booleanValue() != mResource.equals(AVAILABILITY_RESOURCE))
            return false;
         return setSatisfied(mResource.equals(UNAVAILABILITY_RESOURCE) ? 1 : 0, comp);
      }

      if (obj instanceof SRData) {
         double sample = ((SRData) obj).getValue();
         // Total memory is remembered from every PMI sample on that topic, whatever this
         // condition's resource, so later heap used samples can be turned into a percent; e.g. 256
         // used with a total of 1,024 gives 25.
         if (topic.equals("jvmRuntimeModule.totalMemory"))
            mTotalMemory = sample;
         // Only these four resource and topic pairs are averaged; otherwise a resource equal to
         // the topic takes the raw sample, and any other sample is ignored.
         if (mResource.equals(AVG_PLATFORM_CPU_USAGE) && topic.equals("cpu.usage.platform")
               || mResource.equals(AVG_JVM_CPU_USAGE) && topic.equals("cpu.usage.jvm")
               || mResource.equals(AVG_WAITERS_FORMULA) && topic.equals("connectionPoolModule.concurrentWaiters")
               || mResource.equals(AVG_PCT_USED_FORMULA) && topic.equals("connectionPoolModule.percentUsed"))
            value = average(comp, sample);
         else if (mResource.equals(PMI_PCT_HEAP_USED_FORMULA) && topic.equals(PMI_HEAP_USED_TOPIC) && mTotalMemory > 0)
            value = sample / mTotalMemory * 100;
         else if (mResource.equals(topic))
            value = sample;
         else
            return false;
      } else if (obj instanceof GCRecord && mResource.startsWith("garbage.")) {
         GCRecord gc = (GCRecord) obj;
         // An entry record only remembers its time; only exit records, of kind 2, are evaluated.
         if (gc.getEnterExit() == 1) {
            mGcStart = gc.getWallClock();
            return false;
         }
         if (gc.getEnterExit() != 2)
            return false;
         // A total space of 0 gives 0 percent instead of a division by zero; e.g. 300 used of
         // 1,200 gives 25. Collection time is the time since the last GC entry divided by 1000,
         // summed over the last minute, or 0 if no entry was seen.
         double pctUsed = gc.getTotalObjectSpace() > 0 ? (double) gc.getUsedObjectSpace() / gc.getTotalObjectSpace() * 100 : 0;
         if (mResource.equals(GC_PCT_HEAP_USED_FORMULA))
            value = pctUsed;
         else if (mResource.equals(GC_AVG_PCT_HEAP_USED_FORMULA))
            value = average(comp, pctUsed);
         else if (mResource.equals(GC_RATE_FORMULA))
            value = sumLastMinute(comp, 1);
         else if (mResource.equals(GC_COLLECTION_TIME_FORMULA))
            value = sumLastMinute(comp, mGcStart > 0 ? (gc.getWallClock() - mGcStart) / 1000.0 : 0);
         else if (mResource.equals(GC_USED_OBJECTS_FORMULA))
            value = gc.getUsedObjects();
         else if (mResource.equals(GC_USED_OBJECT_SPACE_FORMULA))
            value = gc.getUsedObjectSpace();
         else if (mResource.equals(GC_TOTAL_OBJECT_SPACE_FORMULA))
            value = gc.getTotalObjectSpace();
         else
            return false;
      } else if (obj instanceof RequestLevelRecord && mResource.startsWith("request.")) {
         RequestLevelRecord rlr = (RequestLevelRecord) obj;
         // The rate and response time resources use only stack depth 1 records, so nested requests
         // are ignored; errors count at any depth.
         boolean topLevel = rlr.getStackDepth() == 1;
         boolean responseTime = mResource.equals(REQUEST_RESPONSE_TIME_FORMULA) || mResource.equals(AVG_REQUEST_RESPONSE_TIME_FORMULA);
         if (mResource.equals(ERROR_RATE_FORMULA) && ce.isError())
            value = sumLastMinute(comp, 1);
         else if (mResource.equals(REQUEST_RATE_FORMULA) && topLevel && ce.isExit())
            value = sumLastMinute(comp, 1);
         else if (responseTime && topLevel && ce.isEntry()) {
            // Starts are keyed by execution context, so a second top-level entry on the same
            // context replaces the first.
            mStarts.put(ce.getExecutionContext(), new Long(rlr.getWallClockInMicroSecond()));
            return false;
         } else if (responseTime && topLevel && ce.isExit() && mStarts.containsKey(ce.getExecutionContext())) {
            long start = ((Long) mStarts.remove(ce.getExecutionContext())).longValue();
            // The difference is divided by 1000; e.g. an entry at 2,000,000 and an exit at
            // 2,350,000 give 350.
            double residentMs = (rlr.getWallClockInMicroSecond() - start) / 1000.0;
            value = mResource.equals(REQUEST_RESPONSE_TIME_FORMULA) ? residentMs : average(comp, residentMs);
         } else
            return false;
      } else
         return false;

      // The lower boundary fires strictly below the threshold and any other bound strictly above
      // it; a value equal to the threshold never fires.
      if ((mUpperLower == LOWER_BOUNDARY) ? value < mThreshold : value > mThreshold)
         return setSatisfied(value, comp);
      return false;
   }

   private boolean setSatisfied(double value, String comp) {
      mValue = value;
      mContent = comp;
      return true;
   }

   private LinkedList getWindow(String comp) {
      LinkedList window = (LinkedList) mWindows.get(comp);
      if (window == null) {
         window = new LinkedList();
         mWindows.put(comp, window);
      }
      return window;
   }

   /**
    * Appends the sample, then trims the oldest until the window holds at most the configured
    * count, so the mean covers the newest samples; e.g. with a limit of 3 and samples 10, 20, 30
    * and 40, the result is 30.
    */
   private double average(String comp, double sample) {
      LinkedList window = getWindow(comp);
      window.addLast(new Double(sample));
      int max = Configurator.getInstance().getPropertyInt(NUM_AVG_VALUES_PROP, NUM_AVG_VALUES_DEFAULT);
      while (window.size() > max)
         window.removeFirst();
      double sum = 0;
      for (int i = 0; i < window.size(); i++)
         sum += ((Double) window.get(i)).doubleValue();
      return sum / window.size();
   }

   /**
    * Each call adds a {now, amount} pair and drops pairs older than 60 seconds before summing, so
    * a rate is the number of events in the last minute. The new pair is never dropped, so the loop
    * always stops with the window non-empty.
    */
   private double sumLastMinute(String comp, double amount) {
      LinkedList window = getWindow(comp);
      long now = System.currentTimeMillis();
      window.addLast(new double[] {now, amount});
      while (((double[]) window.getFirst())[0] < now - 60000l)
         window.removeFirst();
      double sum = 0;
      for (int i = 0; i < window.size(); i++)
         sum += ((double[]) window.get(i))[1];
      return sum;
   }

   public String getDescription() {
      return "Server Resource";
   }

   public ConditionDesc getDescriptor() {
      return mDescriptor;
   }

   /**
    * Package-private; set by code in this package, and null until then.
    */
   void setDescriptor(ConditionDesc desc) {
      mDescriptor = desc;
   }

   public String getSatisfyingContent() {
      return mContent;
   }

   public double getSatisfyingValue() {
      return mValue;
   }
}
