/*
 * Registers an EntryExitController on the platform MBean server and works with it only through the
 * server. It checks that there are six attributes, four writable and two read-only, that writes
 * reach the static engine state in EntryExitConsumerImpl and EntryExitThreadContext, and that
 * reads return the written values. The finally block unregisters the fixed name, because
 * registering the same name again in this JVM would fail while it is still registered.
 */
package com.ibm.tivoli.itcam.dc.level3;

import static org.junit.Assert.*;

import java.lang.management.ManagementFactory;
import java.util.HashMap;

import javax.management.Attribute;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Test;

public class EntryExitControllerTest
{
    @Test
    public void attributesReadAndWrittenThroughThePlatformMBeanServer() throws Exception
    {
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        ObjectName name = new ObjectName("com.welnomex.dc:type=EntryExitController");
        server.registerMBean(new EntryExitController(), name);
        try
        {
            // Maps each attribute name to its writable flag, so the checks below cover both the
            // names and their access.
            HashMap writable = new HashMap();
            MBeanAttributeInfo[] attributes = server.getMBeanInfo(name).getAttributes();
            for (int i = 0; i < attributes.length; i++)
                writable.put(attributes[i].getName(), Boolean.valueOf(attributes[i].isWritable()));
            assertEquals(6, writable.size());
            assertEquals(Boolean.TRUE, writable.get("MaxPendingMethodEntries"));
            assertEquals(Boolean.TRUE, writable.get("UnusedPendingKeepPercent"));
            assertEquals(Boolean.TRUE, writable.get("MaxThreadDepth"));
            assertEquals(Boolean.TRUE, writable.get("MinMethodResponseTime"));
            assertEquals(Boolean.FALSE, writable.get("TotalPendingMethodEntries"));
            assertEquals(Boolean.FALSE, writable.get("TotalUsedMethodEntries"));

            // Each value is boxed to the attribute's declared type: Integer for the counts and
            // depth, Long for the response time.
            server.setAttribute(name, new Attribute("MaxThreadDepth", Integer.valueOf(42)));
            server.setAttribute(name, new Attribute("MinMethodResponseTime", Long.valueOf(250)));
            server.setAttribute(name, new Attribute("MaxPendingMethodEntries", Integer.valueOf(500)));
            server.setAttribute(name, new Attribute("UnusedPendingKeepPercent", Integer.valueOf(30)));
            assertEquals(Integer.valueOf(42), server.getAttribute(name, "MaxThreadDepth"));
            // MaxThreadDepth is checked at the consumer singleton as well as through the server,
            // so the write demonstrably reaches the engine.
            assertEquals(42, EntryExitConsumerImpl.getInstance().getMaxThreadDepth());
            assertEquals(Long.valueOf(250), server.getAttribute(name, "MinMethodResponseTime"));
            // MaxPendingMethodEntries lands in the static EntryExitThreadContext.maxPending field,
            // which setMaxPendingMethodEntries assigns directly.
            assertEquals(500, EntryExitThreadContext.maxPending);
            assertEquals(Integer.valueOf(500), server.getAttribute(name, "MaxPendingMethodEntries"));
            assertEquals(Integer.valueOf(30), server.getAttribute(name, "UnusedPendingKeepPercent"));
            // totalPendingMethodEntries is a static int that nothing in this test changes, so the
            // read-only attribute reads as its default, 0.
            assertEquals(Integer.valueOf(0), server.getAttribute(name, "TotalPendingMethodEntries"));
        }
        finally
        {
            server.unregisterMBean(name);
        }
    }
}
