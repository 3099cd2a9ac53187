package com.gallarel.office;

import static com.gallarel.servlet.TestDatabase.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gallarel.servlet.RunningProgram;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * A multi-file upload with its file input (propertyE true) on a form's HTML5 page stores its files, through
 * FileInputServlet, under the record that the page was opened for (mFlowBizId), by which the page lists them again.
 */
public class Html5MultiFileUploadTest {

	@Test
	public void theFilesOfAnUploadAreStoredUnderThePagesRecordAndListedAgain() throws Exception {
		RunningProgram.logOn();
		String run = "hu" + Long.toString(System.currentTimeMillis(), 36), form = run + "f", module = RunningProgram.addModule(run, "");
		RunningProgram.request("/catalog/html5Catalog_addComponentH5.action", "type=14&mid=" + form + "&name=" + form + "&parentId=" + module + "&isPublic=1");
		String node = value("select M_UUID from MF_TMPL_CATALOG where M_MID = '" + form + "'");
		RunningProgram.request("/form/formInfo_addFormVersion.action", "nodeUuid=" + node + "&mid=" + form + "&name=" + form + "&type=14");
		String version = value("select M_UUID from MF_TMPL_FORM where M_NODE_UUID = '" + node + "'");
		RunningProgram.request("/form/formInfo_saveModelInSourceView.action", "formUuid=" + version + "&modelXmlContent=" + URLEncoder.encode("<mform id='"
				+ form + "' name='" + form + "'><view><form id='form0'><CustomComponent id='files' customType='multiFile' propertyE='true'/></form></view>"
				+ "</mform>", "UTF-8"));
		RunningProgram.request("/form/formInfo_updateFormState.action", "uuid=" + version + "&state=1");

		String page = "/" + form + ".mform?mHtml5Flag=true&mFlowBizId=d" + run;
		Matcher upload = Pattern.compile("uploadUrl: '([^']*)'").matcher(RunningProgram.request(page, null));
		assertTrue(upload.find());
		RunningProgram.upload("/" + upload.group(1), "PK".getBytes("UTF-8"));
		assertEquals("module.zip", value("select C_FILE_NAME from mo_file_manage where C_M_BIZ_ID = 'd" + run + "'"));
		assertTrue(RunningProgram.request(page, null).contains("caption:'module.zip'"));
	}
}
