/*
 * Runs traps end to end. Each test registers a trap config for a new PsGateway through
 * KernelAdaptor, sends request records through the gateway, and counts the lines the logging
 * action writes to the TRAPS logger. Each test uses its own probe and trap id.
 */
package com.welnomex.publish.trap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welnomex.kernel.common.TrapConfig;
import com.welnomex.model.ExecutionContext;
import com.welnomex.model.RequestLevelRecord;

import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class TrapTest {
   /**
    * Uses a Vector because the appender may add lines from another thread while the test polls the
    * size.
    */
   private final List lines = new Vector();

   private PsGateway startTrap(String probeId, String trapId, String[] extra) {
      Logger traps = Logger.getLogger("TRAPS");
      traps.setLevel(Level.INFO);
      traps.addAppender(new AppenderSkeleton() {
         protected void append(LoggingEvent e) { lines.add(String.valueOf(e.getMessage())); }
         public void close() { }
         public boolean requiresLayout() { return false; }
      });
      PsGateway gateway = new PsGateway(probeId);
      PsGateway.setInstanceForServer(probeId, gateway);
      Properties p = new Properties();
      p.setProperty("trap.name", "Slow" + trapId);
      // Uses the probe id up to the dot, for example "pa" for "pa.4711".
      p.setProperty("trap.probeId", probeId.substring(0, probeId.indexOf('.')));
      // By default the trap uses metric 2 with a threshold of 100 on requests named "/checkout"
      // and a single action of type "L". The extra array holds key and value pairs that override
      // or add keys.
      p.setProperty("trap.condition.metric", "2");
      p.setProperty("trap.condition.threshold", "100");
      p.setProperty("trap.condition.request", "/checkout");
      p.setProperty("trap.action.0.type", "L");
      for (int i = 0; i < extra.length; i += 2)
         p.setProperty(extra[i], extra[i + 1]);
      KernelAdaptor.updatedTrapConfig(new TrapConfig(trapId, p));
      return gateway;
   }

   private void request(PsGateway gateway, String probeId, int thread, long startMicros, long residentMillis) {
      for (int i = 1; i <= 2; i++) {
         RequestLevelRecord rlr = new RequestLevelRecord();
         rlr.setRequestType(1);
         rlr.setEnterExit((short) i);
         rlr.setStackDepth((byte) 1);
         rlr.setRequestName("/checkout");
         // The entry record is at startMicros and the exit record is residentMillis later, in
         // microseconds. For example, 500 ms puts the exit 500000 after the entry.
         rlr.setWallClock(startMicros + (i - 1) * residentMillis * 1000);
         rlr.setExecutionContext(new ExecutionContext(probeId, thread));
         gateway.sendRequestRecord(rlr);
      }
   }

   /**
    * Polls up to 50 times at 100 ms, about 5 seconds, and returns without failing; the assertions
    * that follow decide the result.
    */
   private void waitForLines(int n) throws InterruptedException {
      for (int i = 0; i < 50 && lines.size() < n; i++)
         Thread.sleep(100);
   }

   @Test
   public void slowRequestFiresThresholdTrap() throws Exception {
      PsGateway gateway = startTrap("pa.4711", "T100", new String[0]);
      assertEquals(1, gateway.getTrapManager().getActiveTraps().size());
      // The 50 ms request stays under the threshold of 100 and the 500 ms request exceeds it, so
      // exactly one line is expected. The extra 200 ms sleep gives time for a second line to
      // appear if one were written.
      request(gateway, "pa.4711", 7, 1000000, 50);
      request(gateway, "pa.4711", 7, 2000000, 500);
      waitForLines(1);
      Thread.sleep(200);
      assertEquals(1, lines.size());
      String line = (String) lines.get(0);
      assertTrue(line, line.indexOf("Resource = RESIDENT_TIME") >= 0);
      assertTrue(line, line.indexOf("OffendingValue = 500.0") >= 0);
      assertTrue(line, line.indexOf("Number Of Hits = 1") >= 0);
   }

   @Test
   public void deactivateCountLimitsActions() throws Exception {
      // With a deactivate count of 2, three slow requests must produce only two action lines.
      PsGateway gateway = startTrap("pb.4711", "T200", new String[] { "trap.deactivateCount", "2" });
      for (int i = 0; i < 3; i++)
         request(gateway, "pb.4711", 8, 1000000 * (i + 1), 500);
      waitForLines(2);
      Thread.sleep(300);
      assertEquals(2, lines.size());
   }

   @Test
   public void durationCountsFromAnEarlierActivationDate() throws Exception {
      // The activation was 59 seconds ago and the duration is 60000, so the active trap list must
      // become empty within the 5-second poll.
      PsGateway gateway = startTrap("pc.4711", "T300", new String[] { "trap.duration", "60000",
         "trap.activationDate", String.valueOf(System.currentTimeMillis() - 59000) });
      assertEquals(1, gateway.getTrapManager().getActiveTraps().size());
      for (int i = 0; i < 50 && gateway.getTrapManager().getActiveTraps().size() > 0; i++)
         Thread.sleep(100);
      assertEquals(0, gateway.getTrapManager().getActiveTraps().size());
   }

   @Test
   public void inflightTrapTimesTheOuterCallOfANestedRequest() throws Exception {
      PsGateway gateway = startTrap("pd.4711", "T400", new String[] { "trap.condition.schedule", "I",
         "trap.condition.threshold", "1000" });
      // Each pair is an enter/exit flag and a stack depth: outer entry, nested entry, nested exit,
      // then the outer exit after a 1.2 s pause. With schedule "I" and a threshold of 1000,
      // exactly one inflight line is expected.
      short[][] steps = { { 1, 1 }, { 1, 2 }, { 2, 2 }, { 2, 1 } };
      for (int i = 0; i < steps.length; i++) {
         if (i == 3)
            Thread.sleep(1200);
         RequestLevelRecord rlr = new RequestLevelRecord();
         rlr.setRequestType(1);
         rlr.setEnterExit(steps[i][0]);
         rlr.setStackDepth((byte) steps[i][1]);
         rlr.setRequestName("/checkout");
         rlr.setExecutionContext(new ExecutionContext("pd.4711", 9));
         gateway.sendRequestRecord(rlr);
      }
      waitForLines(1);
      Thread.sleep(200);
      assertEquals(1, lines.size());
      assertTrue((String) lines.get(0), ((String) lines.get(0)).indexOf("Resource = RESIDENT_TIME_INFLIGHT") >= 0);
   }
}
