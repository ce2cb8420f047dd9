package com.welnomex.publish.smf;

import com.welnomex.publish.IPmiServerInfo;
import com.welnomex.publish.WasName;

import java.util.ArrayList;

/**
 * Server info of a platform-0 probe, with its own newest-first list of SMF collections.
 */
public class SmfServerInfo extends IPmiServerInfo {
	private ArrayList mSmfCollectionArchive = new ArrayList();

	public SmfServerInfo(WasName wasName) {
		super(wasName);
	}

	public ArrayList getSmfCollectionArchive() {
		return mSmfCollectionArchive;
	}
}
