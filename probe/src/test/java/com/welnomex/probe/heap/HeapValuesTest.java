/*
 * Checks HeapReferenceImpl's equality, hashing and serialization. The reference helper builds
 * records that differ only in count and reference class. A record placed in a HashSet is still
 * found after its count changes, and a record with yet another count is found too, so the count
 * takes no part in equals or hashCode while the reference class does. The test also checks
 * construction from a TempHeapReferenceObject and an object-stream round trip of both impl
 * classes.
 */
package com.welnomex.probe.heap;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;

import org.junit.Test;

public class HeapValuesTest
{
    static HeapReferenceImpl reference(int count, String referenceClass)
    {
        return new HeapReferenceImpl("C", (short) 2, "/buy", "shop", "Cart", "add", 12, count,
            referenceClass, (short) 4, null, null, null, null, 7, (short) 1);
    }

    @Test
    public void referenceIsAKeyWhoseCountMayChange() throws Exception
    {
        HeapReferenceImpl a = reference(5, "Order");
        HashSet keys = new HashSet();
        keys.add(a);
        a.incrementNumberOfObjects();
        assertEquals(6, a.getCurrentNumOfObjects());
        // This record's count of 9 differs from a's 6, yet it is still found.
        assertTrue(keys.contains(reference(9, "Order")));
        // Changing only the reference class to "Invoice" is enough to miss.
        assertFalse(keys.contains(reference(5, "Invoice")));
        // null reference-side names read as "" and equal ""
        assertEquals("", a.getReferenceObjectAllocatingMethodName());
        assertEquals(reference(1, null), reference(1, ""));

        ObjectReferenceFinder.TempHeapReferenceObject walked = new ObjectReferenceFinder.TempHeapReferenceObject();
        walked.className = "C";
        walked.allocatingRequestType = 2;
        walked.allocatingRequestName = "/buy";
        walked.allocatingApplicationName = "shop";
        walked.allocatingClassName = "Cart";
        walked.allocatingMethodName = "add";
        walked.allocatingLineNumber = 12;
        walked.referenceObjectClassName = "Order";
        walked.referenceObjectAllocatingRequestType = 4;
        walked.referenceObjectAllocatingLineNumber = 7;
        walked.referenceType = 1;
        // walked leaves the reference-side names null and the count 0, yet it equals a, whose
        // count is 6.
        assertEquals(a, new HeapReferenceImpl(walked));

        // results travel through remote heap calls
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(a);
        out.writeObject(new HeapSummaryImpl("C", 1, 2L, 3, 4, 5));
        out.close();
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        HeapReference copy = (HeapReference) in.readObject();
        assertEquals(a, copy);
        // The incremented count, 6, survives serialization even though equality ignores it.
        assertEquals(6, copy.getCurrentNumOfObjects());
        assertEquals(2L, ((HeapSummary) in.readObject()).getHeapBytesUsed());
    }
}
