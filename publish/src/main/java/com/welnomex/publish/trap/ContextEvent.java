/*
 * Wraps one probe record on the bus with its execution context, an optional display name and a
 * component. The id and the entry, exit or error kind come from the context object: a
 * RequestLevelRecord gives its request type and enter/exit value, and a MethodRecord gives its
 * method id and method type. Any other object gives id -1 and kind 0, so all flags are false. The
 * trap conditions use these flags to pair entries with exits.
 */
package com.welnomex.publish.trap;

import com.welnomex.eventbus.SystemEvent;
import com.welnomex.model.ExecutionContext;
import com.welnomex.model.MethodRecord;
import com.welnomex.model.RequestLevelRecord;

/**
 * A probe event on the bus; id and entry/exit/error flags come from the context object.
 */
public class ContextEvent extends SystemEvent {
   private ExecutionContext mExecCtx;
   private Object mContextObject;
   private String mName;
   private String mComponent;

   public ContextEvent(String topic, ExecutionContext execCtx) {
      super(topic);
      mExecCtx = execCtx;
   }

   public ExecutionContext getExecutionContext() {
      return mExecCtx;
   }

   public Object getContextObject() {
      return mContextObject;
   }

   public void setContextObject(Object obj) {
      mContextObject = obj;
   }

   public String getName() {
      return mName;
   }

   public void setName(String name) {
      mName = name;
   }

   public String getComponent() {
      return mComponent;
   }

   public void setComponent(String component) {
      mComponent = component;
   }

   public boolean isRequest() {
      return mContextObject instanceof RequestLevelRecord;
   }

   public RequestLevelRecord getRequestRecord() {
      return isRequest() ? (RequestLevelRecord) mContextObject : null;
   }

   public int getId() {
      if (isRequest())
         return getRequestRecord().getRequestType();
      if (mContextObject instanceof MethodRecord)
         return ((MethodRecord) mContextObject).getMethodID();
      return -1;
   }

   private int getKind() {
      if (isRequest())
         return getRequestRecord().getEnterExit();
      if (mContextObject instanceof MethodRecord)
         return ((MethodRecord) mContextObject).getMethodType();
      return 0;
   }

   /**
    * Kind 1 marks an entry and kind 2 an exit, for both record types.
    */
   public boolean isEntry() {
      return getKind() == 1;
   }

   public boolean isExit() {
      return getKind() == 2;
   }

   /**
    * Kind 3 counts as an error only for request records, so a method record of type 3 is neither
    * entry, exit nor error.
    */
   public boolean isError() {
      return isRequest() && getKind() == 3;
   }
}
