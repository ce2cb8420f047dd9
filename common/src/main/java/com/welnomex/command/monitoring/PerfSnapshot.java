/*
 * Empty serializable class returned by getPerfSnapshot.
 */
package com.welnomex.command.monitoring;

import java.io.Serializable;

public class PerfSnapshot implements Serializable {
}
