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

public class TrapJobTest {
   private final List lines = new Vector();

   private PsGateway startTrap(String probeId, String trapId, String extraKey, String extraValue) {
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
      p.setProperty("trap.probeId", probeId.substring(0, probeId.indexOf('.')));
      p.setProperty("trap.condition.metric", "2");
      p.setProperty("trap.condition.threshold", "100");
      p.setProperty("trap.condition.request", "/checkout");
      p.setProperty("trap.action.0.type", "L");
      if (extraKey != null)
         p.setProperty(extraKey, extraValue);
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
         rlr.setWallClock(startMicros + (i - 1) * residentMillis * 1000);
         rlr.setExecutionContext(new ExecutionContext(probeId, thread));
         gateway.sendRequestRecord(rlr);
      }
   }

   private void waitForLines(int n) throws InterruptedException {
      for (int i = 0; i < 50 && lines.size() < n; i++)
         Thread.sleep(100);
   }

   @Test
   public void slowRequestFiresThresholdTrap() throws Exception {
      PsGateway gateway = startTrap("pa.4711", "T100", null, null);
      assertEquals(1, gateway.getTrapManager().getActiveTraps().size());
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
      PsGateway gateway = startTrap("pb.4711", "T200", "trap.deactivateCount", "2");
      for (int i = 0; i < 3; i++)
         request(gateway, "pb.4711", 8, 1000000 * (i + 1), 500);
      waitForLines(2);
      Thread.sleep(300);
      assertEquals(2, lines.size());
   }
}
