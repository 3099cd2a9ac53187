package com.gallarel.flow.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gallarel.template.object.process.WorkflowProcess;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

public class ProcessValidationHelperTest {

	@Test
	public void unnamedProcessWithoutStartActivityIsReportedAsJson() {
		WorkflowProcess process = new WorkflowProcess("p1", "");
		String json = new ProcessValidationHelper().validate(process);
		JSONArray validations = JSONObject.fromObject(json).getJSONArray("validations");
		assertEquals("流程名称不能为空", validations.getJSONObject(0).getString("desc"));
		assertEquals("流程:编码p1,名称:", validations.getJSONObject(0).getString("location"));
		assertTrue(json.contains("流程必须包含一个启动环节"));
	}
}
