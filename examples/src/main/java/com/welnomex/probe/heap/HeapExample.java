/*
 * Builds a made-up heap walk, folds it into counted reference groups, sums one class into a
 * HeapSummary and throws the heap exceptions. walked fills a TempHeapReferenceObject with fixed
 * request and allocation data plus the class, method, line and holder that vary. group wraps each
 * entry in a HeapReferenceImpl and merges it into an earlier equal one, found through a HashMap.
 * summary reads the counts back through the HeapReference interface. run calls them in that order,
 * then repeats group with a smaller cap and calls collect twice.
 */
package com.welnomex.probe.heap;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Example, part D4: groups the references a heap walk found, sums up a class, and throws the heap
 * errors as a collector's heap calls declare them. It sits in this package because the walk's
 * fields and the value constructors are package-private or protected.
 */
public class HeapExample
{
    // one reference the walk found: an object of className, allocated in allocatingMethodName, held by referenceClassName
    private static ObjectReferenceFinder.TempHeapReferenceObject walked(String className, String allocatingMethodName,
        int allocatingLineNumber, String referenceClassName)
    {
        // Only the four parameters vary; every other field is the same for all walked entries, and
        // each entry counts as one object.
        ObjectReferenceFinder.TempHeapReferenceObject thro = new ObjectReferenceFinder.TempHeapReferenceObject();
        thro.className = className;
        thro.allocatingRequestType = 2;
        thro.allocatingRequestName = "/shop/checkout";
        thro.allocatingApplicationName = "shop";
        thro.allocatingClassName = "com.shop.Cart";
        thro.allocatingMethodName = allocatingMethodName;
        thro.allocatingLineNumber = allocatingLineNumber;
        thro.currentNumOfObjects = 1;
        thro.referenceObjectClassName = referenceClassName;
        thro.referenceType = 1;
        return thro;
    }

    // equal references (all but the count) are one group whose count grows; more groups than max is an error
    static ArrayList group(ArrayList walk, int max) throws MaxHeapExceeded
    {
        // Maps each first-seen reference to itself, so a later equal one (by HeapReferenceImpl's
        // equals and hashCode) finds it; result keeps the first-seen order.
        HashMap groups = new HashMap();
        ArrayList result = new ArrayList();
        for (Iterator it = walk.iterator(); it.hasNext();)
        {
            HeapReferenceImpl reference = new HeapReferenceImpl((ObjectReferenceFinder.TempHeapReferenceObject) it.next());
            HeapReferenceImpl group = (HeapReferenceImpl) groups.get(reference);
            if (group != null)
                group.incrementNumberOfObjects();
            else
            {
                // The check comes before the add, so max groups are allowed and the next new one
                // throws; a max of 0 throws on the first reference.
                if (result.size() == max)
                    throw new MaxHeapExceeded("more than " + max + " reference groups");
                groups.put(reference, reference);
                result.add(reference);
            }
        }
        return result;
    }

    static HeapSummary summary(String className, ArrayList groups, int bytesPerObject, int freed)
    {
        // Adds up the counts of every group of the class, however many groups it spans.
        int allocations = 0;
        for (Iterator it = groups.iterator(); it.hasNext();)
        {
            HeapReference reference = (HeapReference) it.next();
            if (reference.getClassName().equals(className))
                allocations += reference.getCurrentNumOfObjects();
        }
        // Example from run: the walk has four com.shop.Order entries; if grouping keeps their
        // counts, allocations is 4, freed 1, live 3 and bytes 3 × 48 = 144. The long cast keeps
        // the product from overflowing int.
        int live = allocations - freed;
        return new HeapSummaryImpl(className, allocations, (long) live * bytesPerObject, live, freed, live);
    }

    static void collect(boolean collecting, int instrumentedClasses) throws RemoteException
    {
        // The collecting check comes first, so a call that fails both conditions reports that
        // nothing is being collected.
        if (!collecting)
            throw new NoHeapCollectionException();
        if (instrumentedClasses == 0)
            throw new NoHeapInstrumentationException();
    }

    public static void run() throws Exception
    {
        ArrayList walk = new ArrayList();
        walk.add(walked("com.shop.Order", "add", 12, "com.shop.Cart"));
        walk.add(walked("com.shop.Order", "add", 12, "com.shop.Cart"));
        walk.add(walked("com.shop.Order", "add", 12, "com.shop.Invoice"));
        walk.add(walked("com.shop.Item", "addItem", 30, "com.shop.Order"));
        walk.add(walked("com.shop.Order", "add", 12, "com.shop.Cart"));
        // A cap of 10 leaves room for every group in this walk.
        ArrayList groups = group(walk, 10);
        System.out.println("D4 " + walk.size() + " references walked, " + groups.size() + " groups");
        for (Iterator it = groups.iterator(); it.hasNext();)
        {
            HeapReference reference = (HeapReference) it.next();
            System.out.println("  " + reference.getClassName() + " from " + reference.getAllocatingClassName() + "."
                + reference.getAllocatingMethodName() + ":" + reference.getAllocatingLineNumber() + " held by "
                + reference.getReferenceObjectClassName() + ": " + reference.getCurrentNumOfObjects());
        }
        HeapSummary summary = summary("com.shop.Order", groups, 48, 1);
        System.out.println("  summary " + summary.getClassName() + ": allocations " + summary.getNumAllocations()
            + ", freed " + summary.getNumObjectsFreed() + ", live " + summary.getNumberOfLiveObjects()
            + ", current " + summary.getCurrentNumOfObjects() + ", bytes " + summary.getHeapBytesUsed());
        try
        {
            // The walk has three distinct combinations of class, method, line and holder, so with
            // a cap of 2 the third one throws, provided equality covers those fields.
            group(walk, 2);
        }
        catch (MaxHeapExceeded e)
        {
            System.out.println("  MaxHeapExceeded: " + e.getMessage());
        }
        for (int i = 0; i < 2; i++)
        {
            try
            {
                // With i = 0 the collecting check fails; with i = 1 it passes, but there are no
                // instrumented classes.
                collect(i == 1, 0);
            }
            catch (RemoteException e)
            {
                System.out.println("  " + e.getClass().getName() + ": " + e.getMessage());
            }
        }
    }
}
