/* Stand-in for the workflow engine (not in this repository): PotentialOwners, written from its callers. */
package com.gallarel.api.security;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The users that a caller names for the tasks of the next activity. */
public class PotentialOwners implements Serializable {
	private final List users = new ArrayList();

	public void addUser(String userId) {
		if (userId != null && !users.contains(userId)) {
			users.add(userId);
		}
	}

	public List getUsers() {
		return users;
	}

	public int size() {
		return users.size();
	}
}
