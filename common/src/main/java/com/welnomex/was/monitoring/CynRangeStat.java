/*
 * Wraps a single current double value for serialization; it reads 0.0 until setCurrent is called.
 */
package com.welnomex.was.monitoring;

import java.io.Serializable;

public class CynRangeStat implements Serializable {

    private double mCurrent;

    public double getCurrent() {
        return mCurrent;
    }

    public void setCurrent(double current) {
        mCurrent = current;
    }
}
