/* Stand-in for the workflow engine (not in this repository): ComponentProvider, written from its implementers. */
package com.gallarel.api.integration;

import com.gallarel.api.MFException;

public interface ComponentProvider {
	void execute(ComponentContext context) throws MFException;
}
