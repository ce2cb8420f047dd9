package com.ibm.tivoli.itcam.dc.level3;

import com.ibm.tivoli.itcam.dc.jmqi.JMQIMQMDHelper;
import com.welnomex.command.http.SessionsExample;
import com.welnomex.probe.heap.HeapExample;

import java.lang.management.ManagementFactory;
import java.util.Map;

import javax.management.Attribute;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Example: does the application server's part for the data-collector pieces of probe and
 * prints what each one computed from the example's own input (D1 and D2 here, D3 in
 * SessionsExample, D4 in HeapExample). It sits in this package because the controller's
 * constructor is package-private.
 */
public class DataCollectorExample
{
    // an MQ message descriptor as the MQ interface hands it to the collector
    public static class MessageDescriptor
    {
        private String mMsgId;
        private String mCorrelId;
        private String mPutDate;
        private String mPutTime;

        public MessageDescriptor(String msgId, String correlId, String putDate, String putTime)
        {
            mMsgId = msgId;
            mCorrelId = correlId;
            mPutDate = putDate;
            mPutTime = putTime;
        }

        public byte[] getMsgId() { return mMsgId.getBytes(); }
        public byte[] getCorrelId() { return mCorrelId.getBytes(); }
        public String getPutDate() { return mPutDate; }
        public String getPutTime() { return mPutTime; }
    }

    // an MQ completion code holder: the value is its field x
    public static class Pint
    {
        public int x;

        public Pint(int x)
        {
            this.x = x;
        }
    }

    public static void main(String[] args) throws Exception
    {
        // D1: the controller as an MBean of the platform MBeanServer
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        ObjectName name = new ObjectName("com.welnomex.dc:type=EntryExitController");
        server.registerMBean(new EntryExitController(), name);
        server.setAttribute(name, new Attribute("MaxPendingMethodEntries", new Integer(500)));
        server.setAttribute(name, new Attribute("UnusedPendingKeepPercent", new Integer(30)));
        server.setAttribute(name, new Attribute("MaxThreadDepth", new Integer(42)));
        server.setAttribute(name, new Attribute("MinMethodResponseTime", new Long(250)));
        MBeanAttributeInfo[] attributes = server.getMBeanInfo(name).getAttributes();
        System.out.println("D1 " + name);
        for (int i = 0; i < attributes.length; i++)
            System.out.println("  " + attributes[i].getName() + (attributes[i].isWritable() ? " (writable) = " : " = ")
                + server.getAttribute(name, attributes[i].getName()));
        server.unregisterMBean(name);

        // D2: the context of two message descriptors, and a completion code
        MessageDescriptor[] mds = new MessageDescriptor[] {
            new MessageDescriptor("ORDER-0001", "REPLY-0001", "20261217", "10153099"),
            new MessageDescriptor("ORDER-0002", "REPLY-0001", "20261217", "10154512") };
        System.out.println("D2");
        for (int i = 0; i < mds.length; i++)
        {
            Map context = JMQIMQMDHelper.getInstance().retrieveJMQIContext(mds[i]);
            System.out.println("  MsgId=" + new String((byte[]) context.get("MsgId"))
                + " CorrelId=" + new String((byte[]) context.get("CorrelId"))
                + " PutDate=" + context.get("PutDate") + " PutTime=" + context.get("PutTime"));
        }
        System.out.println("  completion code " + JMQIMQMDHelper.getInstance().getPintValue(new Pint(2)));

        SessionsExample.run();
        HeapExample.run();
    }
}
