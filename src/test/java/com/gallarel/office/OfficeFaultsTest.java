package com.gallarel.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gallarel.engine.proxy.SpringAdapter;
import com.gallarel.form.api.MFormContext;
import com.gallarel.servlet.RunningProgram;
import com.gallarel.servlet.TestDatabase;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Office jobs that failed by use: a second picture for one business item, the performance statistics over a
 * process's instances (node times, the chart of one process) and the performance tree's items a user is granted.
 */
public class OfficeFaultsTest {

	private final String id = UUID.randomUUID().toString().substring(0, 8);

	@BeforeClass
	public static void logOn() throws Exception {
		RunningProgram.logOn();
	}

	@Test
	public void twoPicturesOfOneItemAreBothStored() throws Exception {
		MFormContext.setApplicationContext(SpringAdapter.getContext());
		for (String name : new String[] { "a.png", "b.png" }) {
			Map<String, Object> page = upload(name);
			assertTrue(name + ": " + page.get("err_msg"), page.get("file") instanceof byte[]);
		}
		assertEquals("2", TestDatabase.value("select count(*) from mo_image_file where C_M_BIZ_ID='m" + id + "'"));
	}

	@Test
	public void theNodeTimesOfAProcessAreListed() throws Exception {
		instance("3", "2031-05-06 10:00:00");
		String list = RunningProgram.request("/performance/penetrationQuery_countNode.action?templetId=p" + id
				+ "&startTime=2031-05-06%2000:00:00&endTime=2031-05-07%2000:00:00", null);
		assertTrue(list, list.contains("{'name':'Check','title':'Request " + id + "','time':'1小时'}"));
	}

	@Test
	public void theChartOfAProcessWithNoInstanceWaitingCountsItsInstances() throws Exception {
		instance("3", "2031-05-06 10:00:00");
		String chart = RunningProgram.request("/performance/statistics_chartFlow.action?flowType=1&type=1&statisType=1&userId=u" + id
				+ "&templetId=p" + id + "&startTime=2031-05-06&endTime=2031-05-06", null);
		assertTrue(chart, chart.contains("x = ['p" + id + "']") && chart.contains("['1'], ['1'], ['null'], ['0']"));
	}

	@Test
	public void theTreeShowsTheStatisticsTheUserIsGranted() throws Exception {
		String node = "insert into mo_performance_query (C_UUID, C_PARENT_ID, C_NAME, C_TYPE, C_INDEX) values ";
		TestDatabase.execute(node + "('g" + id + "', 'f" + id + "', 'Granted " + id + "', 2, 0), ('n" + id + "', 'f" + id + "', 'Other " + id + "', 2, 1)");
		TestDatabase.execute("insert into mo_performance (C_UUID, C_CATALOGUE_ID, C_TYPE, C_SCOPE_VAL) values ('b" + id + "', 'g" + id + "', '1', 'admin:1')");
		String items = RunningProgram.request("/performance/performanceTree_loadDataGridData.action", "actionType=loadchildren&data="
				+ URLEncoder.encode("{\"currentNode\":{\"entityId\":\"f" + id + "\",\"id\":\"f" + id + "\",\"type\":1}}", "UTF-8"));
		assertTrue(items, items.contains("Granted " + id));
		assertFalse(items, items.contains("Other " + id));
	}

	/** An instance of process p<id> started at 09:00 by u<id> of the root department, with one activity of an hour. */
	private void instance(String status, String activityDone) throws Exception {
		String piid = "i" + UUID.randomUUID();
		TestDatabase.execute("insert into wf_ins_process (PROCESS_INS_ID, PROCESS_DEF_ID, PROCESS_NAME, STATUS, STARTED_DATE) values ('"
				+ piid + "', 'p" + id + "', 'p" + id + "', 7, '2031-05-06 09:00:00')");
		TestDatabase.execute("insert into wf_ins_activity (ACTIVITY_INS_ID, PROCESS_INS_ID, ACTIVITY_NAME, RECEIVED_DATE, COMPLETED_DATE) values ('a"
				+ piid + "', '" + piid + "', 'Check', '2031-05-06 09:00:00', '" + activityDone + "')");
		TestDatabase.execute("insert into mo_flow_biz_info (C_UUID, C_PIID, C_TITLE, C_TYPE, C_STATUS, C_STARTER_ID, C_STARTER_DEP_ID) values ('b"
				+ piid + "', '" + piid + "', 'Request " + id + "', '1', '" + status + "', 'u" + id + "', 'root')");
	}

	/**
	 * A picture of three bytes for business item m<id> uploaded through the upload action, as Struts hands
	 * it the file and the request (the test class path's xwork bundles an old commons-io that a multipart
	 * request trips on); the request's attributes that the page shows.
	 */
	private Map<String, Object> upload(String name) throws Exception {
		File picture = File.createTempFile("picture", ".png");
		Files.write(picture.toPath(), "abc".getBytes("UTF-8"));
		final Map<String, Object> attributes = new HashMap<String, Object>();
		FileAction action = new FileAction();
		action.setImgFile(picture);
		action.setImgFileFileName(name);
		action.setRequest((HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpServletRequest.class },
				(proxy, method, args) -> {
					if (method.getName().equals("setAttribute")) {
						attributes.put((String) args[0], args[1]);
					}
					return method.getName().equals("getParameter") ? "m" + id : null;
				}));
		assertEquals("upload_image", action.uploadImage());
		return attributes;
	}
}
