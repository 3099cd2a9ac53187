/* Stand-in for the workflow engine (not in this repository): MFPotentialOwner, written from its callers. */
package com.gallarel.api.identity;

public interface MFPotentialOwner {
	String getId();
	String getName();
	int getType();
}
