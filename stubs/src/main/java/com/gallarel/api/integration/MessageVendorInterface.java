/* Stand-in for the workflow engine (not in this repository): MessageVendorInterface, written from its implementers. */
package com.gallarel.api.integration;

public interface MessageVendorInterface {
	void send(String[] userIds, String subject, String content) throws Exception;
}
