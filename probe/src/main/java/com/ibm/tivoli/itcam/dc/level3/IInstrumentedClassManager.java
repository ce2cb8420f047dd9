package com.ibm.tivoli.itcam.dc.level3;

/**
 * Gives access to information about instrumented classes, looked up by the
 * integer identifier of an instrumented method.
 */
public interface IInstrumentedClassManager {

    public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n"
            + "\n"
            + "5724-L62\n"
            + "\n"
            + "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n"
            + "\n"
            + "US Government Users Restricted Rights - Use, duplication or\n"
            + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n"; //$NON-NLS-1$

    /**
     * Traditional 'identifier line'
     */
    public static final String ID = "@(#)92 1.2.1.1 itcam.dc/ppe.probe/java/com/ibm/tivoli/itcam/dc/level3/IInstrumentedClassManager.java, itcam.dc-ppe.probe, itcam_wr_7101, 20100827_FP1IF1 4/27/09 16:07:24"; //$NON-NLS-1$

    /**
     * Fixed point APAR number each change relates to, or "none"
     */
    public static final String MAINT = "@(#) 154586,PK43084,195794"; //$NON-NLS-1$

    /**
     * Get the IInstrumentedClass information associated with the given
     * method ID.
     * 
     * @param methodId
     *            unique identifier for a IInstrumentedMethod to access the
     *            IInstrumentedClass of
     * @return the IInstrumentedClass for the IInstrumentedMethod with the
     *         corresponding specified ID
     */
    public IInstrumentedClass getInstrumentedClassForMethodId(int methodId);

}// end interface IInstrumentedClassManager
