package com.gallarel.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gallarel.api.identity.BasicMFRole;
import com.gallarel.office.archive.processor.QueryArchiveLibraryProcessor;
import com.gallarel.office.archive.service.ArchiveService;
import com.gallarel.office.discuss.service.DiscussService;
import com.gallarel.servlet.RunningProgram;
import com.gallarel.servlet.TestDatabase;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Office jobs that failed by use: the edit page of a document template, a template of class 1 and its export, and
 * the page of a discussion with the replies made on it; the rights that the criteria of the template comments, the
 * document columns, the archives and the discussion boards find for a user with a department, a role and a position.
 */
public class OfficeTemplateAndDiscussionFaultsTest {

	private final String id = UUID.randomUUID().toString().substring(0, 8);

	@BeforeClass
	public static void logOn() throws Exception {
		RunningProgram.logOn();
	}

	@Test
	public void theEditPageOfATemplateShowsTheValuesThatItsSaveKeeps() throws Exception {
		// a template that is not public is open to the security scopes that its page shows and sends again, its form's
		// and its own, and its colour
		assertEquals("true", RunningProgram.request("/template/compositeTemplate_saveOrUpdate.action", "mBizId=t" + id + "&isFormTemplate=1&input001=T"
				+ id + "&tempType=1&radioGroup002=1&radioGroup101=1&tempId=c" + id + "&tempCls=2&radioGroup006=0&popupSelectDialog002Val=f" + id
				+ "&securityIds=admin:1&formSecurityIds=admin:1&cColor=red"));
		String page = RunningProgram.request("/document/flowTempList_toCompositePage.action?isFormTemplate=1&tempCls=2&mBizId=t" + id, null);
		assertTrue(page, page.contains("name=\"input001\" value=\"T" + id + "\"") && page.contains("name=\"tempId\" value=\"c" + id + "\"")
				&& page.contains("name=\"popupSelectDialog002Val\" value=\"f" + id + "\"") && page.contains("name=\"securityIds\" value=\"admin:1\"")
				&& page.contains("name=\"formSecurityIds\" value=\"admin:1\"") && page.contains("name=\"cColor\" value=\"red\""));
		// saved again open to everyone and with no form scope, it keeps no scope of the first save
		assertEquals("true", RunningProgram.request("/template/compositeTemplate_saveOrUpdate.action", "mBizId=t" + id + "&isFormTemplate=1&input001=T"
				+ id + "&tempType=1&radioGroup002=1&radioGroup101=1&tempId=c" + id + "&tempCls=2&radioGroup006=1&popupSelectDialog002Val=f" + id));
		assertEquals("1", TestDatabase.value("select count(*) from mo_flow_security where C_M_BIZ_ID = 't" + id + "'"));
		assertEquals("0", TestDatabase.value("select count(*) from mo_relateform_security where R_TEMPLATE_UUID = 't" + id + "'"));
	}

	@Test
	public void aTemplateOfClassOneIsMadeInAFolderOfItsOwnAndExportedWithItsForm() throws Exception {
		// its form lies in the folder 'Regular templates' (402881e64f866d3e014f86f959b3004f), whatever its own folder
		RunningProgram.request("/document/flowTempList_h5AddData.action", "name=F" + id + "&desc=d&color=red&parentId=root&templateType=1&custom=0");
		String folder = TestDatabase.value("select C_TEMPLATE_ID from mo_flow_type where C_TEMPLATE_NAME = 'F" + id + "'");
		RunningProgram.request("/document/flowTempList_h5AddTemplateData.action", "name=T" + id + "&desc=d&parentId=" + folder
				+ "&type=1&tempCls=1&color=red&custom=1&customId=f" + id + "&subItems=1");
		String list = RunningProgram.request("/document/flowTempList_h5LoadData.action?templateType=1&root=" + folder, null);
		assertTrue(list, list.contains("\"formMid\":\"f" + id + "\""));
		String template = TestDatabase.value("select C_UUID from mo_doc_template where C_FORM_UUID = 'f" + id + "'");
		byte[] zip = RunningProgram.upload("/ImpAndExpTempServlet?flag=export&templateId=" + template + "&nodeId=" + folder, null);
		assertTrue(new String(zip, "ISO-8859-1").contains("_f" + id + ".xml"));
	}

	@Test
	public void aDiscussionShowsItsContentAndTheRepliesMadeOnIt() throws Exception {
		TestDatabase.execute("insert into mo_discuss_board_bo (C_UUID, C_NAME, C_DESC_TYPE) values ('b" + id + "', 'Board', 0)");
		TestDatabase.execute("insert into mo_discuss_info_bo (C_UUID, C_COLUMN, C_TITLE, C_REPLY_COUNTS, C_IS_ACCEPT_INFO, C_CONTENT) values ('d"
				+ id + "', 'b" + id + "', 'Lunch " + id + "', 0, 0, 'At noon')");
		String page = null;
		for (String reply : new String[] { "First", "Second" }) {
			page = RunningProgram.request("/DiscussReplyServlet", "type=1&uuid=d" + id + "&replyId=" + reply + id + "&isQuot=0&title=Re"
					+ "&topicContent=" + reply + "+reply&isAnonymous1=0");
		}
		assertTrue(page, page.contains("Lunch " + id) && page.contains("At noon") && page.contains("First reply") && page.contains("Second reply"));
	}

	@Test
	public void theCriteriaOfTheRightsFindThoseOfTheUsersDepartmentRoleAndPosition() throws Exception {
		BasicMFRole position = new BasicMFRole();
		position.setLimitDepId("d2");
		position.setRoleId("r2");
		List deps = Arrays.asList("d1"), roles = Arrays.asList("r1"), positions = Arrays.asList(position);
		String rights = "(select 1 id, 'u' userId, null depId, null roleId, 1 type union all select 2, null, 'd1', null, 2 union all"
				+ " select 3, null, null, 'r1', 3 union all select 4, null, 'd1', 'r1', 4 union all select 5, null, 'd2', 'r2', 4"
				+ " union all select 6, null, 'd2', 'r1', 4) t where ";
		// the template comments' criteria also take a right of type 4 for the user's department with its role
		assertEquals("1,2,3,4,5", TestDatabase.value("select group_concat(id order by id) from " + rights
				+ TemplateCommentQueryProcessor.generateCriteria2("u", deps, roles, positions)));
		String[] criteria = { DocQueryProcessor.generateCriteria2("u", deps, roles, positions), QueryArchiveLibraryProcessor.generateCriteria2("u",
				deps, roles, positions), ArchiveService.generateCriteria2("u", deps, roles, positions),
				DiscussService.generateCriteria2("u", deps, roles, positions) };
		for (String criterion : criteria) {
			assertEquals(criterion, "1,2,3,5", TestDatabase.value("select group_concat(id order by id) from " + rights + criterion));
		}
	}
}
