package com.gallarel.office;

import static org.junit.Assert.assertTrue;

import com.gallarel.servlet.RunningProgram;
import com.gallarel.servlet.TestDatabase;

import org.junit.Test;

/**
 * The page of a business data list in a browser: the functions of the program's own scripts that it calls
 * (its paginator's, and the window that opens a record) are in the scripts that it loads.
 */
public class BusinessDataListPageTest {

	@Test
	public void theListLoadsTheScriptsOfTheFunctionsItCalls() throws Exception {
		RunningProgram.logOn();
		// the list of OfficeFaultsTest: form l<id> and its query set in the template catalog t<id>
		new OfficeFaultsTest().aBusinessDataListShowsTheRecordsOfRunningAndFinishedFlowsInBothModes();
		String form = TestDatabase.value("select max(M_FORM_ID) from mf_tmpl_query where M_CATALOG_ID = concat('t', substring(M_FORM_ID, 2))");
		String list = RunningProgram.request("/BizDataListServlet/matrix.rform?formId=" + form + "&mIsQueryMode=true", null);
		assertTrue(list, list.contains("Matrix.fillDataPaginator(") && list.contains("openCtpWindow("));
		assertTrue(list.contains("/resource/html5/js/matrix_runtime.js") && list.contains("/resource/js/office.js"));
		assertTrue(RunningProgram.request("/resource/html5/js/matrix_runtime.js", null).contains("Matrix.fillDataPaginator = function"));
		assertTrue(RunningProgram.request("/resource/js/office.js", null).contains("function openCtpWindow("));
	}
}
