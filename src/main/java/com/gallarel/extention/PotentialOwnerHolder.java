package com.gallarel.extention;

import com.gallarel.api.security.PotentialOwners;

/**
 * Keeps the potential owners that an expression set for the next task, one slot per thread.
 */
public class PotentialOwnerHolder {
	private static final ThreadLocal<PotentialOwners> OWNERS = new ThreadLocal<PotentialOwners>();

	public static void setPotentialOwners(PotentialOwners owners) {
		OWNERS.set(owners);
	}

	public static PotentialOwners getPotentialOwners() {
		return OWNERS.get();
	}
}
