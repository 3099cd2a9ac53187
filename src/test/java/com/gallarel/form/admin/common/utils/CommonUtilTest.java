/*
 * Parses a scope item from JSON shaped like the one the page sends and checks that each field
 * arrives through its setter, including an empty desc.
 */
package com.gallarel.form.admin.common.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.gallarel.form.admin.security.model.FormSecurityScopeItem;

public class CommonUtilTest {

	/** The scope item that FormSecScopeItemAction.addSecScopeItem reads from the page's JSON keeps its fields. */
	@Test
	public void jsonToObjFillsEveryPrivateFieldThroughItsSetter() {
		FormSecurityScopeItem item = CommonUtil.jsonToObj(
				"{\"scopeUuid\":\"s1\",\"type\":1,\"userId\":\"admin\",\"userName\":\"Administrator\",\"desc\":\"\"}",
				FormSecurityScopeItem.class);
		assertEquals("s1", item.getScopeUuid());
		assertEquals(1, item.getType());
		assertEquals("admin", item.getUserId());
		assertEquals("Administrator", item.getUserName());
		// The empty string given for desc comes back as null.
		assertEquals(null, item.getDesc());
	}
}
