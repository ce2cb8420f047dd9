package com.welnomex.common.audit;

import org.apache.log4j.Logger;

import com.welnomex.common.log.Log;

/** Audit lines on the log4j logger AUDIT, as the key followed by its arguments. */
public class Audit {

    private static Logger cLogger = Logger.getLogger("AUDIT");

    public void add(String key, Object[] args) {
        cLogger.info(Log.text(key, args));
    }
}
