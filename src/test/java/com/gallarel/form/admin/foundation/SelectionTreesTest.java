/*
 * Checks what the console offers to pick from. Codes added through actions must appear in the code
 * tree, and a code the database refuses must leave no row. Removing a tree node must delete its
 * entity even when the id ends in a backslash. Roles come as a tree and page by page, and a
 * template's statistic models are listed. Some tests go through HTTP on the running program;
 * others call services directly after setting the Spring context on MFormContext. RUN ends each id
 * so that runs do not collide.
 */
package com.gallarel.form.admin.foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.gallarel.servlet.TestDatabase.execute;
import static com.gallarel.servlet.TestDatabase.value;

import com.gallarel.admin.utility.service.impl.UtilityMgrImpl;
import com.gallarel.api.identity.MFRole;
import com.gallarel.api.util.Page;
import com.gallarel.engine.proxy.SpringAdapter;
import com.gallarel.engine.service.IdentityServiceImpl;
import com.gallarel.form.admin.code.foundation.CodeDao;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.composite.DynamicTreeNode;
import com.gallarel.form.model.component.composite.MatrixTreeNode;
import com.gallarel.form.model.component.composite.Tree;
import com.gallarel.form.render.util.TreeHandler;
import com.gallarel.form.util.DataObjectHelper;
import com.gallarel.servlet.RunningProgram;

import commonj.sdo.DataObject;

import java.net.URLEncoder;

import javax.el.ExpressionFactory;
import javax.el.StandardELContext;

import net.sf.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What the console offers to pick from: codes, roles (as a tree and page by page) and the statistics
 * models of a template; and the entity of a form tree's node that is removed.
 */
public class SelectionTreesTest {
	private static final String RUN = Long.toString(System.currentTimeMillis(), 36);

	@BeforeClass
	public static void logOn() throws Exception {
		RunningProgram.logOn();
	}

	@Test
	public void codeTreeOpensANodeInTheLoggedOnPhase() throws Exception {
		// Adds an enabled code under root, whose id must then appear among the root's children in
		// the code tree.
		RunningProgram.request("/code/code_addCode.action", "parentNodeId=root&type=2&isEnable=1&id=cd" + RUN + "&name=cd" + RUN);
		String children = RunningProgram.request("/foundation/commonCode_loadCodesTree.action?actionType=loadchildren&data="
				+ URLEncoder.encode("{\"currentNode\":{\"entityId\":\"root\",\"type\":1}}", "UTF-8"), null);
		assertTrue(children, children.contains("\"id\":\"cd" + RUN + "\""));
	}

	@Test
	public void codeTreeKeepsAQuoteInACodesName() throws Exception {
		// The code's name holds a double quote, URL-encoded. The tree's JSON must carry the quote
		// so that the item's text reads back equal.
		RunningProgram.request("/code/code_addCode.action", "parentNodeId=root&type=2&isEnable=1&id=cq" + RUN + "&name="
				+ URLEncoder.encode("12\" pipe " + RUN, "UTF-8"));
		String children = RunningProgram.request("/foundation/commonCode_loadCodesTree.action?actionType=loadchildren&data="
				+ URLEncoder.encode("{\"currentNode\":{\"entityId\":\"root\",\"type\":1}}", "UTF-8"), null);
		String text = null;
		// The **<<** and **>>** markers are removed before parsing. The loop keeps the text of the
		// item with the matching id and leaves null when none matches, which fails the assertion.
		for (Object item : JSONObject.fromObject(children.replace("**<<**", "").replace("**>>**", "")).getJSONArray("items")) {
			text = ("cq" + RUN).equals(((JSONObject) item).getString("id")) ? ((JSONObject) item).getString("text") : text;
		}
		assertEquals("12\" pipe " + RUN, text);
	}

	@Test
	public void aCodeThatTheDatabaseRefusesFailsItsAdding() throws Exception {
		// The application context is set on MFormContext before the MCode data object is built and
		// the DAO is taken from Spring.
		MFormContext.setApplicationContext(SpringAdapter.getContext());
		DataObject code = DataObjectHelper.getDataObjectOfEntity("com.gallarel.form.model.MCode");
		code.setString("parentUUID", "root");
		code.setString("id", "cl" + RUN);
		// %1001s pads "long" with leading spaces to 1001 characters. The add must then throw, and
		// no row with this id may remain.
		code.setString("desc", String.format("%1001s", "long"));
		try {
			((CodeDao) SpringAdapter.getContext().getBean("codeDao1")).addCode(code);
			fail("a description longer than its column was passed over as stored");
		} catch (RuntimeException e) {
			assertEquals("0", value("SELECT count(*) FROM m_code WHERE M_ID = 'cl" + RUN + "'"));
		}
	}

	@Test
	public void aTreeNodeWhoseIdEndsInABackslashIsRemovedWithItsEntity() throws Exception {
		// Four backslashes in the Java literal become two in the SQL, which the database string
		// reads as one. The stored uuid thus ends in one backslash, like the node's entity id
		// below.
		execute("INSERT INTO m_code (M_UUID, M_NAME) VALUES ('cb" + RUN + "\\\\', 'Slash " + RUN + "')");
		MFormContext.setApplicationContext(SpringAdapter.getContext());
		ExpressionFactory factory = ExpressionFactory.newInstance();
		DynamicTreeNode codes = new DynamicTreeNode();
		codes.setId("codes");
		codes.setEntityType("com.gallarel.form.model.MCode");
		// The dynamic node maps each code to its entity id through #{code.uuid}. Removing a matrix
		// node with id codes and that entity id must delete the row.
		codes.setValueExpression("entityId", factory.createValueExpression(new StandardELContext(factory), "#{code.uuid}", Object.class));
		Tree tree = new Tree();
		tree.getChildren().add(codes);
		MatrixTreeNode node = new MatrixTreeNode();
		node.setId("codes");
		node.setEntityId("cb" + RUN + "\\");
		new TreeHandler().removeTreeNode(tree, node);
		assertEquals("0", value("SELECT count(*) FROM m_code WHERE M_NAME = 'Slash " + RUN + "'"));
	}

	@Test
	public void roleTreeListsTheSeededRoles() throws Exception {
		String tree = RunningProgram.request("/html5/select_getRoleTree.action?root=0", null);
		assertTrue(tree, tree.contains("\"id\":\"rolemgr\"") && tree.contains("\"id\":\"SysAdmin\""));
	}

	@Test
	public void rolesComePageByPage() throws Exception {
		for (String r : new String[] { "a", "b", "c" }) {
			execute("INSERT INTO MF_ORG_ROLE (ROLE_ID, ROLE_NAME, PARENT_ID, ROLE_TYPE) VALUES ('pg" + RUN + r + "', 'Paged " + RUN + "', 'rolemgr', 1)");
		}
		try {
			// The arguments 2 and 1 give the second page of one role each. In descending ROLE_ID
			// order the roles run c, b, a, so that page holds b, while the total stays 3.
			Page page = new UtilityMgrImpl().queryRoles(null, "Paged " + RUN, " ORDER BY ROLE_ID DESC", 2, 1, new IdentityServiceImpl());
			assertEquals(3, page.getTotalSize());
			assertEquals(1, page.getDataList().size());
			assertEquals("pg" + RUN + "b", ((MFRole) page.getDataList().get(0)).getRoleId());
		} finally {
			// The roles are deleted in finally, so a failed check leaves none behind.
			execute("DELETE FROM MF_ORG_ROLE WHERE ROLE_NAME = 'Paged " + RUN + "'");
		}
	}

	@Test
	public void templateWithADashboardIsListed() throws Exception {
		// Two models, of types 1 and 2, are made for one template. The list must name the first
		// and carry type 2 as a string.
		for (int type = 1; type <= 2; type++) {
			assertEquals("true", RunningProgram.request("/statistic/statistic_createStatisticModel.action",
					"description=d&formId=x&templateId=st" + RUN + "&type=" + type + "&name=st" + RUN + "-" + type));
		}
		String list = RunningProgram.request("/statistic/statistic_getStatisticList.action?templateId=st" + RUN, null);
		assertTrue(list, list.contains("\"name\":\"st" + RUN + "-1\"") && list.contains("\"type\":\"2\""));
	}
}
