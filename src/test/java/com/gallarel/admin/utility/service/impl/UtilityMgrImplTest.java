/*
 * JUnit tests of the tree JSON that UtilityMgrImpl builds. Each test feeds it an identity service
 * made as a dynamic proxy that answers a few method names with fixed lists and everything else
 * with null or an empty list. The returned string is parsed with json-lib to check node order, ids
 * and the HTML placed in titles.
 */
package com.gallarel.admin.utility.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gallarel.api.identity.BasicMFRole;
import com.gallarel.api.identity.BasicMFUser;
import com.gallarel.api.identity.MFIdentityService;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

public class UtilityMgrImplTest {

	private static BasicMFRole role(String id, String name) {
		BasicMFRole r = new BasicMFRole();
		r.setRoleId(id);
		r.setRoleName(name);
		return r;
	}

	@Test
	public void roleTreeListsCatalogsFirstAndGivesRolesACheckboxWhenSeveralMayBePicked() {
		// The proxy dispatches by method name only, so every overload of a name gets the same
		// answer, and methods it does not name return null.
		MFIdentityService identity = (MFIdentityService) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { MFIdentityService.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						if (m.getName().equals("getSubRoleInfosOfRoleCatalog")) {
							return Arrays.asList(role("r1", "Clerk"));
						}
						if (m.getName().equals("getSubRoleCatalogInfosOfRoleCatalog")) {
							return Arrays.asList(role("c1", "Office"));
						}
						return null;
					}
				});
		// Catalog nodes are expected first and without a checkbox; role nodes follow, with an
		// input named roleId and an icon path under the context path /app.
		JSONArray tree = JSONArray.fromObject(new UtilityMgrImpl().getRoleTreeJsonStr("root", true, "/app", identity));
		assertEquals("RoleCatalog_##_c1", tree.getJSONObject(0).getString("objectId"));
		assertTrue(tree.getJSONObject(0).getBoolean("isFolder"));
		assertFalse(tree.getJSONObject(0).getString("title").contains("checkbox"));
		assertEquals("Role_##_r1", tree.getJSONObject(1).getString("objectId"));
		String title = tree.getJSONObject(1).getString("title");
		assertTrue(title, title.contains("name=\"roleId\" value=\"r1\""));
		assertTrue(title, title.contains("/app/images/role.gif") && title.endsWith("Clerk"));
	}

	@Test
	public void departmentRootWithUsersAndNoSubDepartmentsListsTheUsers() {
		final BasicMFUser user = new BasicMFUser();
		user.setUserId("u1");
		user.setUserName("Ann");
		MFIdentityService identity = (MFIdentityService) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { MFIdentityService.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						if (m.getName().equals("getDepIdAndNameMap")) {
							// Only the root department is known, under the name Company.
							return Collections.singletonMap("root", "Company");
						}
						// the root department holds one user and no departments
						return m.getName().equals("getSubUserInfosOfDep") ? Arrays.asList(user) : Collections.emptyList();
					}
				});
		String tree = new UtilityMgrImpl().getDepAndOrg(false, "/app", identity, 1);
		// The JSON sits between the **<<** and **>>** markers; 6 is the length of the opening
		// marker, so the substring starts just after it.
		tree = tree.substring(tree.indexOf("**<<**") + 6, tree.indexOf("**>>**"));
		JSONArray children = JSONObject.fromObject(tree).getJSONArray("items").getJSONObject(0).getJSONArray("children");
		assertEquals(1, children.size());
		assertEquals("u1", children.getJSONObject(0).getString("entityId"));
	}
}
