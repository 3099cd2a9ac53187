package com.gallarel.form.render;

import static com.gallarel.servlet.TestDatabase.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;

import org.junit.BeforeClass;
import org.junit.Test;

import com.gallarel.servlet.RunningProgram;

/**
 * A form of a date field, a hidden item and a rich text bound to an entity, made and published through the console's
 * actions: its HTML5 page stores what it posts and opens the stored record with its values as they were, a rich text's
 * markup without its event handlers.
 */
public class Html5FieldValuesTest {
	private static final String RUN = "hf" + Long.toString(System.currentTimeMillis(), 36);
	private static final String FORM = "<mform id='%1$s' name='%1$s'><formVariables><formVariable id='v' name='v' type='DataObject'"
			+ " entity='%1$s.Rec' initType='autoLoad' initValue='#{param.uuid}'/></formVariables><view><form id='form0'>"
			+ "<inputHidden id='uuid' value='#{v.uuid}'/><inputHidden id='hid' value='#{v.hid}'/><richText id='rich' value='#{v.rich}'/>"
			+ "<inputDate id='whenAt' value='#{v.whenAt}' datePattern='yyyy-MM-dd hh:mm:ss'/><input id='whenText' value='#{v.whenAt}'/>"
			+ "<input id='amt' value='#{v.amt}'/><button id='button001' value='Save'"
			+ " actionStr='#{FormAction.doAction}'><action id='save'><operations><operation name='save' service='DataService'"
			+ " method='saveOrUpdate' type='javabean'><input><part name='data' initType='DataObject' toType='Object' value='#{v}'/>"
			+ "</input></operation></operations><transitions><transition target='%1$s' targetType='form' condition='*'/></transitions>"
			+ "</action></button></form></view></mform>";

	@BeforeClass
	public static void publishForm() throws Exception {
		RunningProgram.logOn();
		String module = RunningProgram.addModule(RUN, "");
		RunningProgram.request("/catalog/html5Catalog_addComponentH5.action", "type=16&comType=1&mid=Rec&name=Rec&parentId=" + module
				+ "&isPublic=1&state=1&tableName=" + RUN + "_REC&keyStrategy=uuid.hex&cacheType=none");
		String rows = "{\"mid\":\"uuid\",\"colName\":\"C_UUID\",\"type\":1,\"length\":64,\"isKey\":true,\"isCol\":true},"
				+ "{\"mid\":\"hid\",\"colName\":\"C_HID\",\"type\":1,\"length\":100,\"isCol\":true},"
				+ "{\"mid\":\"rich\",\"colName\":\"C_RICH\",\"type\":1,\"length\":100,\"isCol\":true},"
				+ "{\"mid\":\"whenAt\",\"colName\":\"C_WHEN\",\"type\":7,\"isCol\":true},"
				+ "{\"mid\":\"amt\",\"colName\":\"C_AMT\",\"type\":9,\"length\":12,\"isCol\":true}";
		RunningProgram.request("/entity/entityProperty_synPropsContent.action", "gridListId=g&entityType=1&isSynTable=true&entity=" + RUN
				+ ".Rec&entityUuid=" + value("select M_UUID from MF_TMPL_ENTITY where M_ENTITY = '" + RUN + ".Rec'") + "&g_data_rows="
				+ URLEncoder.encode(rows, "UTF-8"));
		RunningProgram.request("/catalog/html5Catalog_addComponentH5.action", "type=15&comType=1&mid=DataService&name=DataService"
				+ "&parentId=" + module + "&isPublic=1&serviceName=DataService&serviceLocation=DataService");
		RunningProgram.request("/catalog/html5Catalog_addComponentH5.action", "type=14&mid=" + RUN + "&name=" + RUN + "&parentId=" + module
				+ "&isPublic=1");
		String node = value("select M_UUID from MF_TMPL_CATALOG where M_MID = '" + RUN + "' and M_PARENT_UUID = '" + module + "'");
		RunningProgram.request("/form/formInfo_addFormVersion.action", "nodeUuid=" + node + "&mid=" + RUN + "&name=" + RUN + "&type=14");
		String form = value("select M_UUID from MF_TMPL_FORM where M_NODE_UUID = '" + node + "'");
		RunningProgram.request("/form/formInfo_saveModelInSourceView.action", "formUuid=" + form + "&modelXmlContent="
				+ URLEncoder.encode(String.format(FORM, RUN), "UTF-8"));
		RunningProgram.request("/form/formInfo_updateFormState.action", "uuid=" + form + "&state=1");
	}

	/** Saves a record of that hidden value through the HTML5 page with the other fields given: its key. */
	private static String save(String hid, String fields) throws Exception {
		saveAnswer(hid, fields);
		return value("select C_UUID from " + RUN + "_REC where C_HID = '" + hid.replace("\"", "\\\"") + "'");
	}

	/** Posts the HTML5 page with that hidden value and the other fields given: the page that answers. */
	private static String saveAnswer(String hid, String fields) throws Exception {
		String page = RunningProgram.request("/" + RUN + ".rform?mHtml5Flag=true", null);
		String ftid = page.replaceAll("(?s).*id=\"matrix_form_tid\" name=\"matrix_form_tid\" value=\"([^\"]*)\".*", "$1");
		return RunningProgram.request("/" + RUN + ".rform?mHtml5Flag=true", "form0=form0&mHtml5Flag=true&matrix_form_tid=" + ftid + "&hid="
				+ URLEncoder.encode(hid, "UTF-8") + fields + "&matrix_command_id=button001&button001=Save");
	}

	/** The rich text's edits reach the record: the page posts them in its hidden text area. */
	@Test
	public void richTextPostedWithTheFormIsStored() throws Exception {
		String uuid = save("rich1", "&rich_hid=" + URLEncoder.encode("Minutes of the day", "UTF-8"));
		assertEquals("Minutes of the day", value("select C_RICH from " + RUN + "_REC where C_UUID = '" + uuid + "'"));
	}

	/** A stored rich text opens in its editor with its markup, but without the event handlers that were pasted into it. */
	@Test
	public void storedRichTextOpensWithItsMarkupAndWithoutItsHandlers() throws Exception {
		String uuid = save("rich2", "&rich_hid=" + URLEncoder.encode("Minutes <b>agreed</b><img src=\"chart.png\" onclick=\"zoom()\">", "UTF-8"));
		String page = RunningProgram.request("/" + RUN + ".rform?mHtml5Flag=true&uuid=" + uuid, null);
		assertTrue(page, page.contains(">Minutes <b>agreed</b><img src=\"chart.png\"></div>"));
	}

	/** A record with a date in the afternoon opens on the HTML5 page, its date field showing the hour it holds. */
	@Test
	public void storedAfternoonDateOpensWithItsHour() throws Exception {
		String uuid = save("date1", "&whenAt=" + URLEncoder.encode("2024-01-02 14:30:00", "UTF-8"));
		String page = RunningProgram.request("/" + RUN + ".rform?mHtml5Flag=true&uuid=" + uuid, null);
		assertTrue(page, page.contains("id='whenAt' name='whenAt' value='2024-01-02 14:30:00"));
	}

	/** A date typed into a text field without its seconds is not stored silently: the page says that it cannot be read. */
	@Test
	public void dateTypedWithoutSecondsIsRefusedWithAMessage() throws Exception {
		String page = saveAnswer("date2", "&whenText=" + URLEncoder.encode("2024-01-02 14:30", "UTF-8"));
		assertTrue(page, page.contains("Unable to parse the date: 2024-01-02 14:30"));
	}

	/** An amount that is no number is not stored as an empty amount: the record waits with a message. */
	@Test
	public void amountThatIsNoNumberIsNotStoredEmpty() throws Exception {
		String page = saveAnswer("amount1", "&amt=12%2C5");
		assertNull(value("select C_UUID from " + RUN + "_REC where C_HID = 'amount1'"));
		assertTrue(page, page.contains("Character , is neither a decimal digit number"));
	}

	/** A hidden item's value holding a quote goes back into the page as it is stored, so a save keeps it. */
	@Test
	public void hiddenValueWithAQuoteGoesBackIntoThePageAsStored() throws Exception {
		String uuid = save("say \"hi\"", "");
		String page = RunningProgram.request("/" + RUN + ".rform?mHtml5Flag=true&uuid=" + uuid, null);
		assertTrue(page, page.contains("<input id=\"hid\" type=\"hidden\" name=\"hid\" value=\"say &quot;hi&quot;\""));
	}
}
