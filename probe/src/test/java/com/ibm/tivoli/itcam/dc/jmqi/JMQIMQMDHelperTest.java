/*
 * Tests JMQIMQMDHelper's reflective reads against small test classes. It builds a descriptor with
 * known bytes in the message and correlation id ranges and known put date and time text, then
 * checks that retrieveJMQIContext returns exactly those four entries and an empty map for a
 * non-descriptor. It also checks getPintValue on a class holding 2033 and on a plain Object.
 */
package com.ibm.tivoli.itcam.dc.jmqi;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class JMQIMQMDHelperTest
{
    // an MQ message descriptor over its version 1 layout: MsgId at 48, CorrelId at 72, PutDate at 300, PutTime at 308
    public static class Mqmd
    {
        private final byte[] md;
        Mqmd(byte[] md) { this.md = md; }
        public byte[] getMsgId() { return Arrays.copyOfRange(md, 48, 72); }
        public byte[] getCorrelId() { return Arrays.copyOfRange(md, 72, 96); }
        public String getPutDate() { return new String(md, 300, 8); }
        public String getPutTime() { return new String(md, 308, 8); }
    }

    static class Pint { int x = 2033; }

    @Test
    public void descriptorContextAndPintValue()
    {
        // At 324 bytes the array is long enough for every range Mqmd reads; the last one, PutTime,
        // ends at 316.
        byte[] md = new byte[324];
        // MsgId gets bytes 0 to 23 and CorrelId gets 100 to 123, so a swapped or shifted range
        // fails the array checks.
        for (int i = 0; i < 24; i++)
        {
            md[48 + i] = (byte) i;
            md[72 + i] = (byte) (100 + i);
        }
        System.arraycopy("20261217".getBytes(), 0, md, 300, 8);
        System.arraycopy("10153099".getBytes(), 0, md, 308, 8);

        Map context = JMQIMQMDHelper.getInstance().retrieveJMQIContext(new Mqmd(md));
        // There are exactly four keys: MsgId, CorrelId, PutDate and PutTime.
        assertEquals(4, context.size());
        assertEquals("20261217", context.get("PutDate"));
        assertEquals("10153099", context.get("PutTime"));
        assertArrayEquals(Arrays.copyOfRange(md, 48, 72), (byte[]) context.get("MsgId"));
        assertArrayEquals(Arrays.copyOfRange(md, 72, 96), (byte[]) context.get("CorrelId"));
        // the getters are bound to the first descriptor's class: anything else gives an empty map
        assertTrue(JMQIMQMDHelper.getInstance().retrieveJMQIContext("not a descriptor").isEmpty());

        // Pint's field x holds 2033, while a plain Object gives 0 rather than an exception.
        assertEquals(2033, JMQIMQMDHelper.getInstance().getPintValue(new Pint()));
        assertEquals(0, JMQIMQMDHelper.getInstance().getPintValue(new Object()));
    }
}
