/*
 * Sets up, once, a department, a group, an outside unit, an archive record and a subject code
 * item, all tagged with the run's id. It also sets up a module holding a document entity, a data
 * service and a form whose model is read from a resource. The tests request the chooser pages and
 * check that they list those rows. They also check that the form's user fields start empty, then
 * post a save with chooser values and read the stored row back.
 */
package com.gallarel.office;

import static com.gallarel.servlet.TestDatabase.execute;
import static com.gallarel.servlet.TestDatabase.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.util.Scanner;

import org.junit.BeforeClass;
import org.junit.Test;

import com.gallarel.servlet.RunningProgram;

/**
 * The choosers that a document form's office components open as dialogs (MutiDeps, SelectCarbonCopy,
 * MutiSubject, RelatedDocumentsForm, the selection action's users and departments) list what they offer,
 * and a document form made in the console holding those components (registered in the settings'
 * ExComponents) opens them and stores what they hand back.
 */
public class ChooserDialogsTest {
	private static final String RUN = Long.toString(System.currentTimeMillis(), 36);
	/**
	 * The form's mid, set during setup and used by the tests to request its pages.
	 */
	private static String form;

	@BeforeClass
	public static void prepare() throws Exception {
		RunningProgram.logOn();
		execute("INSERT INTO MF_ORG_DEP (SEQUENCE_ID, DEP_ID, PARENT_ID, DEP_NAME, DEP_INDEX, IS_DELETED) VALUES ('chd" + RUN
				+ "', 'chd" + RUN + "', 'root', 'Dep " + RUN + "', 1, 0)");
		execute("INSERT INTO mo_mec_group (C_UUID, C_NAME) VALUES ('chm" + RUN + "', 'Group " + RUN + "')");
		execute("INSERT INTO mo_out_unit (C_UUID, C_NAME) VALUES ('cho" + RUN + "', 'Unit " + RUN + "')");
		execute("INSERT INTO mo_archive_ins_info (C_UUID, C_ARCHIVE_NAME, C_ARCHIVE_TYPE, C_DELETE_FLAG, C_ORDER) VALUES ('cha"
				+ RUN + "', 'Archive " + RUN + "', 3, 0, 0)");
		// The subjectItems code is created only when missing, since an earlier run may have made
		// it; the item is then added under whichever uuid that code has.
		if (value("select M_UUID from m_code where M_ID = 'subjectItems'") == null) {
			RunningProgram.request("/code/code_addCode.action", "type=2&parentNodeId=root&isEnable=1&id=subjectItems&name=subjectItems");
		}
		RunningProgram.request("/code/code_addBasicItem.action", "isEnable=1&id=chs" + RUN + "&name=Subject" + RUN + "&parentUUID="
				+ value("select M_UUID from m_code where M_ID = 'subjectItems'"));

		String module = RunningProgram.addModule("ch" + RUN, "");
		// Type 16 creates the entity Doc on table CH_<run>, with uuid.hex keys and no cache.
		RunningProgram.request("/catalog/html5Catalog_addComponentH5.action", "type=16&comType=1&mid=Doc&name=Doc&parentId="
				+ module + "&isPublic=1&state=1&tableName=CH_" + RUN + "&keyStrategy=uuid.hex&cacheType=none");
		StringBuilder rows = new StringBuilder();
		for (String property : new String[] { "uuid", "title", "deps", "depsId", "copyTo", "subject", "related", "relatedUrl", "owner", "ownerId",
				"readers", "readersId", "dept", "deptId" }) {
			// Each property becomes a JSON row for a text column of length 255, named C_ plus the
			// property in upper case, with commas only between rows; only uuid is the key. For
			// example, title gives a row with mid title, colName C_TITLE and isKey false.
			rows.append(rows.length() == 0 ? "" : ",").append("{\"mid\":\"").append(property).append("\",\"colName\":\"C_")
					.append(property.toUpperCase()).append("\",\"type\":1,\"length\":255,\"isCol\":true,\"isKey\":")
					.append(property.equals("uuid")).append("}");
		}
		// The entity's uuid is read back from MF_TMPL_ENTITY so that the properties are saved to
		// it and its table is synchronised.
		RunningProgram.request("/entity/entityProperty_synPropsContent.action", "gridListId=g&entityType=1&isSynTable=true&entityUuid="
				+ value("select M_UUID from MF_TMPL_ENTITY where M_ENTITY = 'ch" + RUN + ".Doc'") + "&entity=ch" + RUN
				+ ".Doc&g_data_rows=" + URLEncoder.encode(rows.toString(), "UTF-8"));
		RunningProgram.request("/catalog/html5Catalog_addComponentH5.action", "type=15&comType=1&mid=DataService&name=DataService"
				+ "&parentId=" + module + "&isPublic=1&serviceName=DataService&serviceLocation=DataService");
		form = "chdoc" + RUN;
		RunningProgram.request("/catalog/html5Catalog_addComponentH5.action", "type=14&mid=" + form + "&name=" + form + "&parentId="
				+ module + "&isPublic=1");
		String node = value("select M_UUID from MF_TMPL_CATALOG where M_MID = '" + form + "'");
		RunningProgram.request("/form/formInfo_addFormVersion.action", "nodeUuid=" + node + "&mid=" + form + "&name=" + form + "&type=14");
		String uuid = value("select M_UUID from MF_TMPL_FORM where M_NODE_UUID = '" + node + "'");
		// The resource is read whole, because the \A delimiter makes the entire stream one token.
		// Its first and second format arguments are filled with the form's mid and the ch<run>
		// prefix of the entity before it is URL-encoded.
		RunningProgram.request("/form/formInfo_saveModelInSourceView.action", "formUuid=" + uuid + "&modelXmlContent="
				+ URLEncoder.encode(String.format(new Scanner(ChooserDialogsTest.class
				.getResourceAsStream("chooser-document-form.xml"), "UTF-8").useDelimiter("\\A").next(), form, "ch" + RUN), "UTF-8"));
		RunningProgram.request("/form/formInfo_updateFormState.action", "uuid=" + uuid + "&state=1");
	}

	@Test
	public void choosersListTheDepartmentsReceiversSubjectsAndDocumentsToChoose() throws Exception {
		// Each chooser page holds, in its script data, the rows made during setup, found by the
		// run's suffix; with isSingle=true the documents chooser also sets single selection.
		assertTrue(RunningProgram.request("/MutiDeps.rform", null).contains("depName:'Dep " + RUN + "'"));
		String copies = RunningProgram.request("/SelectCarbonCopy.rform", null);
		assertTrue(copies, copies.contains("depName:'Dep " + RUN + "'") && copies.contains("cName:'Group " + RUN + "'")
				&& copies.contains("cName:'Unit " + RUN + "'"));
		assertTrue(RunningProgram.request("/MutiSubject.rform", null).contains("name:'Subject" + RUN + "'"));
		String documents = RunningProgram.request("/RelatedDocumentsForm.rform?isSingle=true", null);
		assertTrue(documents, documents.contains("archiveName:'Archive " + RUN + "'") && documents.contains("selectionType:\"single\""));
	}

	@Test
	public void userFieldsWhoseDefaultIsOffHoldNoUser() throws Exception {
		// a default of the current user that the form's settings leave off fills in no name and no id (not "null", which a save stores)
		for (String page : new String[] { RunningProgram.request("/" + form + ".rform", null),
				RunningProgram.request("/" + form + ".mform?mHtml5Flag=true", null) }) {
			// The fields must be present so that the missing values below prove something, rather
			// than coming from a missing field.
			assertTrue(page, page.contains("name='approverId'") && page.contains("name='signersId'"));
			assertTrue(page, !page.contains("'approverId').value=") && !page.contains("'signersId').value=")
					&& !page.contains("value:\"null\"") && !page.contains("value=\"null\""));
		}
	}

	@Test
	public void documentFormOpensTheChoosersAndStoresWhatTheyHandBack() throws Exception {
		// The page wires each chooser field pair to its opener: the department and user helpers
		// get the name field and the id field, and the other choosers open their own pages.
		String page = RunningProgram.request("/" + form + ".rform", null);
		assertTrue(page, page.contains("mSelectDeps('deps','depsId')") && page.contains("/SelectCarbonCopy.rform")
				&& page.contains("/MutiSubject.rform") && page.contains("/RelatedDocumentsForm.rform?isSingle=true")
				&& page.contains("mSelectUser('owner','ownerId')") && page.contains("mSelectUsers('readers','readersId')")
				&& page.contains("mSelectDep('dept','deptId')") && page.contains("ID:'MSelectUserDialog'"));
		// a new document's id fields hold nothing (not "null", which a save would store) until a chooser hands ids back
		assertTrue(page, page.contains("name='depsId'  value=\"\"") && page.contains("name='readersId'  value=\"\"")
				&& page.contains("name='relatedUrl'  value=\"\""));
		// The helper functions that the page calls must be defined in office.js.
		String office = RunningProgram.request("/resource/js/office.js", null);
		assertTrue(office.contains("function mSelectUser(") && office.contains("function mSelectUsers(") && office.contains("function mSelectDep(")
				&& office.contains("function readRelativeArchive("));
		// Splitting on 'userId': yields one more piece than the number of users listed, so the
		// expected count is the length minus one; three users give four pieces and (3).
		String users = RunningProgram.request("/select/user_queryUserInfoList.action", null);
		// the count shown is that of the users listed, which leave the administrator out
		assertTrue(users, users.contains("Matrix.closeWindow(data)") && users.contains("(" + (users.split("'userId':").length - 1) + ")</p>"));
		// The regex keeps only the value of the matrix_form_tid input, which the post sends back.
		String ftid = page.replaceAll("(?s).*id=\"matrix_form_tid\" name=\"matrix_form_tid\" value=\"([^\"]*)\".*", "$1");
		// Posts the names and ids that the choosers would hand back, then presses Save through
		// matrix_command_id; each + in the values decodes to a space.
		RunningProgram.request("/" + form + ".rform", "form0=form0&matrix_form_tid=" + ftid + "&title=Doc" + RUN + "&deps=Dep+"
				+ RUN + "&depsId=chd" + RUN + "&copyTo=Unit+" + RUN + "&subject=Subject" + RUN + "&related=Archive+" + RUN
				+ "&relatedUrl=ReadArchivePage.rform&owner=Ann&ownerId=u1" + RUN + "&readers=Ann,Ben&readersId=u1" + RUN + ",u2" + RUN
				+ "&dept=Dep+" + RUN + "&deptId=chd" + RUN + "&matrix_command_id=button001&button001=Save");
		// The new row is found by its unique title, to get the uuid that the save generated.
		String uuid = value("select C_UUID from CH_" + RUN + " where C_TITLE = 'Doc" + RUN + "'");
		// concat_ws joins the stored columns with spaces, so each field is compared in order with
		// its posted value; Dep+<run> was stored as Dep <run>.
		assertEquals("chd" + RUN + " Unit " + RUN + " Subject" + RUN + " Archive " + RUN + " ReadArchivePage.rform Ann u1" + RUN + " Ann,Ben u1"
				+ RUN + ",u2" + RUN + " Dep " + RUN + " chd" + RUN, value("select concat_ws(' ', C_DEPSID, C_COPYTO, C_SUBJECT, C_RELATED, C_RELATEDURL,"
				+ " C_OWNER, C_OWNERID, C_READERS, C_READERSID, C_DEPT, C_DEPTID) from CH_" + RUN + " where C_UUID = '" + uuid + "'"));
		// the record's page holds the related archive's page as stored, which a later save posts back unchanged
		String record = RunningProgram.request("/" + form + ".rform?uuid=" + uuid, null);
		// The subject comes back as its component's script value, and relatedUrl as its input's
		// value.
		assertTrue(record, record.contains("value:\"Subject" + RUN + "\"") && record.contains("name='relatedUrl'  value=\"ReadArchivePage.rform\""));
	}
}
