package com.gallarel.form.render;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gallarel.servlet.RunningProgram;
import com.gallarel.servlet.TestDatabase;

import java.net.URLEncoder;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tool bars, menus and dialogs of a published form on its run-time pages, classic (<form>.rform) and HTML5
 * (<form>.mform): the scripts that their renderers write for what a designer types into them.
 */
public class MenusAndToolBarsTest {
	private static final String RUN = Long.toString(System.currentTimeMillis(), 36);
	private static String module;

	@BeforeClass
	public static void logOn() throws Exception {
		RunningProgram.logOn();
		module = RunningProgram.addModule("mt" + RUN, "");
	}

	/** A tool bar button whose click script quotes a text keeps that script whole inside the eval of its click function. */
	@Test
	public void toolBarItemClickScriptWithQuotesIsWrittenWhole() throws Exception {
		String page = publish("mttool", "<toolBar id='toolBar001'><toolBarItem id='toolBarItem001' value='Check' buttonType='button'"
				+ " onclick='alert(\"checked\")'/></toolBar>");
		String script = "eval(\"alert(\\\"checked\\\");\")";
		assertTrue(RunningProgram.request("/" + page + ".rform", null).contains(script));
		assertTrue(RunningProgram.request("/" + page + ".mform?mHtml5Flag=true", null).contains(script));
	}

	/**
	 * A menu of an item, a hidden field and an item with a quoted title and no click script, then one with neither title
	 * nor script: the classic page lists the items with one comma between them and the quote escaped; the HTML5 page
	 * writes all three.
	 */
	@Test
	public void menuWithAnotherChildAndItemsWithoutTitleOrScriptIsWritten() throws Exception {
		String page = publish("mtmenu", "<toolBar id='toolBar001'><toolBarMenu id='toolBarMenu001' value='More' menu='menu001'/>"
				+ "</toolBar><menus id='menus001'><menu id='menu001'><menuItem id='menuItem001' title='One' onClick='alert(1)'/>"
				+ "<inputHidden id='hidden001' value='h'/><menuItem id='menuItem002' title='Say \"two\"'/>"
				+ "<menuItem id='menuItem003' customIcon='/resource/x.png'/></menu></menus>");
		String classic = RunningProgram.request("/" + page + ".rform", null);
		assertTrue(classic, classic.contains("data: [ {title:\"One\",click:\"alert(1)\"},{title:\"Say \\\"two\\\"\"},{"));
		String html5 = RunningProgram.request("/" + page + ".mform?mHtml5Flag=true", null);
		assertTrue(html5, html5.contains("var menu001= {'menuItem001'") && html5.contains("'menuItem003':{"));
	}

	/** A dialog whose header is hidden and whose footer is shown leaves its footer's contents shown. */
	@Test
	public void dialogWithHiddenHeaderKeepsItsShownFooter() throws Exception {
		String page = publish("mtdialog", "<dialogs id='dialogs001'><dialog id='dialog001' title='Pick' showHeader='false'"
				+ " showFooter='true'><FooterControl id='FooterControl001'><label id='label001' value='Foot'/></FooterControl>"
				+ "</dialog></dialogs>");
		String classic = RunningProgram.request("/" + page + ".rform", null);
		assertTrue(classic, classic.contains("id='FooterControl001_div'"));
		assertFalse(classic, classic.contains("document.getElementById('FooterControl001_div').style.display='none'"));
	}

	/** The form of that name, holding the given components in its form0, published; its name. */
	private static String publish(String name, String components) throws Exception {
		String mid = name + RUN;
		RunningProgram.request("/catalog/html5Catalog_addComponentH5.action",
				"type=14&mid=" + mid + "&name=" + mid + "&parentId=" + module + "&isPublic=1");
		String node = TestDatabase.value("select M_UUID from MF_TMPL_CATALOG where M_MID = '" + mid + "' and M_PARENT_UUID = '" + module + "'");
		RunningProgram.request("/form/formInfo_addFormVersion.action", "nodeUuid=" + node + "&mid=" + mid + "&name=" + mid + "&type=14");
		String form = TestDatabase.value("select M_UUID from MF_TMPL_FORM where M_NODE_UUID = '" + node + "'");
		RunningProgram.request("/form/formInfo_saveModelInSourceView.action", "formUuid=" + form + "&modelXmlContent=" + URLEncoder.encode(
				"<mform id='" + mid + "' name='" + mid + "'><view><form id='form0'>" + components + "</form></view></mform>", "UTF-8"));
		RunningProgram.request("/form/formInfo_updateFormState.action", "uuid=" + form + "&state=1");
		return mid;
	}
}
