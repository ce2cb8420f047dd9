/*
 * Builds a single snapshot of probe statistics across the active servers. update maps each server
 * id to its visitor's probe stats and stamps the record with the time taken at entry. The method
 * is synchronized so that concurrent calls do not overwrite the shared time field halfway through.
 */
package com.welnomex.publish;

import com.welnomex.common.log.Log;
import com.welnomex.model.ProbeStatsRecord;

import java.util.ArrayList;
import java.util.HashMap;

public class AVMProbeStatsService
{
    private static final String COPYRIGHT =
	"(c) 2002-2003 Sample Software Ltd.\n" +
	"All Rights Reserved\n";

     static transient Log log = new Log(AVMProbeStatsService.class);

     private long time;

     protected  synchronized ProbeStatsRecord update() 
     {
         log.debugMessage("Method update entry");
         String probeId = null;
         BasePsVisitor psVisitor = null;
         final ArrayList probeList = BasePsVisitor.getActiveServers();
         final int size = probeList.size();
         final HashMap probeStatsMap = new HashMap();
         time = System.currentTimeMillis();


         for (int i=0;i<size;i++) 
         {
           probeId = (String)probeList.get(i);

           psVisitor = BasePsVisitor.getInstanceForServer(probeId);
           // A server with no visitor, or whose stats call throws, is left out of the map instead
           // of failing the whole snapshot.
           try {
                 if (psVisitor != null) {
                   probeStatsMap.put(probeId,psVisitor.getProbeStats());
                 }
           } catch(Exception e) {
             // No Operation
           } 
         }
         log.debugMessage("Method update exit");
         return new ProbeStatsRecord(probeStatsMap,time);
     }
}
