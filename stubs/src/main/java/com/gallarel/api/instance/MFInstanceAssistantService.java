/* Stand-in for the workflow engine (not in this repository): MFInstanceAssistantService, written from its callers. */
package com.gallarel.api.instance;

public interface MFInstanceAssistantService {
}
