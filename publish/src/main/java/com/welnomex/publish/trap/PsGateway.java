/*
 * Turns a probe's records and resource samples into ContextEvents and publishes them on the event
 * bus for that probe's space. Method and request records go out under METHOD, GC records and
 * availability under their trap constants, and resource samples under the sample's own name. Class
 * load events only fill a map from method id to full name, which sendMethodRecord reads to name
 * its event, so a method seen before its class load is published with a null name.
 * setInstanceForServer registers gateways per probe in a static map; the constructor does not
 * register itself.
 */
package com.welnomex.publish.trap;

import com.welnomex.eventbus.EventBus;
import com.welnomex.eventbus.EventBusFactory;
import com.welnomex.model.ExecutionContext;
import com.welnomex.model.MethodRecord;
import com.welnomex.model.RequestLevelRecord;
import com.welnomex.pmi.SRData;
import com.welnomex.publish.GCRecord;
import com.welnomex.publish.MethodDetail;
import com.welnomex.publish.MethodDetailRepository;

import java.util.HashMap;

/**
 * One per probe: turns the visitor's records and the PMI samples into events on the probe's bus,
 * where the trap instances listen.
 */
public class PsGateway {
   /**
    * Maps probe id to gateway; guarded by the class lock.
    */
   private static HashMap cGateways = new HashMap();

   private String mProbeId;
   private EventBus mBus;
   private TrapManager mTrapManager;
   /**
    * Maps method id to full method name; guarded by this gateway's lock.
    */
   private HashMap mMethodNames = new HashMap();

   public PsGateway(String probeId) {
      mProbeId = probeId;
      mBus = EventBusFactory.getInstance().getEventBusForSpace(probeId);
      // The bus and the trap manager are fetched once, at construction, for this probe id.
      mTrapManager = TrapManager.getInstanceForServer(probeId);
   }

   public static synchronized PsGateway getInstanceForServer(String probeId) {
      return (PsGateway) cGateways.get(probeId);
   }

   public static synchronized void setInstanceForServer(String probeId, PsGateway gateway) {
      cGateways.put(probeId, gateway);
   }

   public void loadConfiguredTraps() {
      KernelAdaptor.loadConfiguredTraps(mProbeId);
   }

   public TrapManager getTrapManager() {
      return mTrapManager;
   }

   /**
    * Publishes without holding the gateway's lock.
    */
   private void publish(String topic, ExecutionContext ctx, Object obj, String name, String component) {
      ContextEvent event = new ContextEvent(topic, ctx);
      event.setContextObject(obj);
      event.setName(name);
      event.setComponent(component);
      mBus.publishEvent(event);
   }

   public void sendAvailabilityNotification(boolean available) {
      // The flag travels as the context object; ServerResourceCondition compares it with its
      // availability resource.
      publish(TrapConstants.AVAILABILITY_RESOURCE, null, Boolean.valueOf(available), null, null);
   }

   public synchronized void sendClassLoadEvent(int methodId, MethodDetail detail) {
      mMethodNames.put(new Integer(methodId), MethodDetailRepository.GetFullName(detail));
   }

   public void sendGcRecord(GCRecord gc) {
      publish(TrapConstants.GC_EVENT_TOPIC, null, gc, null, null);
   }

   public void sendMethodRecord(MethodRecord mr) {
      String name;
      synchronized (this) {
         // Only the name lookup is locked, so publishing never blocks class load registration.
         name = (String) mMethodNames.get(new Integer(mr.getMethodID()));
      }
      publish("METHOD", mr.getExecutionContext(), mr, name, null);
   }

   public void sendRequestRecord(RequestLevelRecord rlr) {
      publish("METHOD", rlr.getExecutionContext(), rlr, rlr.getRequestName(), null);
   }

   /**
    * Errors go out as ordinary METHOD events; conditions tell them apart through the record's
    * kind.
    */
   public void sendRequestErrorEvent(RequestLevelRecord rlr) {
      sendRequestRecord(rlr);
   }

   public void sendServerResource(SRData data) {
      // The topic is the sample's name, which resource conditions compare with their resource.
      publish(data.getName(), null, data, null, null);
   }

   public void sendComponentResource(SRData data, String component) {
      // Same as sendServerResource, but tags the component so that conditions keep separate
      // windows for it.
      publish(data.getName(), null, data, null, component);
   }
}
