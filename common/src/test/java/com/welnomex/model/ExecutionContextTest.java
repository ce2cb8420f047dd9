/*
 * Checks that execution contexts built from a numeric string and from an int compare as equal map
 * keys.
 */
package com.welnomex.model;

import static org.junit.Assert.*;

import java.util.HashMap;

import org.junit.Test;

public class ExecutionContextTest
{
    @Test
    public void intAndStringThreadIdsMakeOneKey()
    {
        HashMap map = new HashMap();
        // "5" and the int 5 must give contexts with equal equals and hashCode results; otherwise
        // the HashMap lookup on the next line returns null.
        map.put(new ExecutionContext("probe1", "5"), "trace");
        assertEquals("trace", map.get(new ExecutionContext("probe1", 5)));
        assertNull(map.get(new ExecutionContext("probe2", 5)));
        assertNull(map.get(new ExecutionContext("probe1", 6)));
        assertEquals(5, new ExecutionContext("probe1", "5").getThreadId());
        // A thread ID that is not a number yields 0 from getThreadId. The text form is the probe
        // ID, a colon, then the thread ID.
        assertEquals(0, new ExecutionContext("probe1", "MSG42").getThreadId());
        assertEquals("probe1:5", new ExecutionContext("probe1", 5).toString());
    }
}
