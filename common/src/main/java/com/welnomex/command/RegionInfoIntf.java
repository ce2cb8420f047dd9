/*
 * Marker type for the serializable region summaries returned by getRegionSummary.
 */
package com.welnomex.command;

import java.io.Serializable;

public interface RegionInfoIntf extends Serializable {
}
