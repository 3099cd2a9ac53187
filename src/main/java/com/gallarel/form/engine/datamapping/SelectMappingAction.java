/*
 * Looks up one row of a named entity by a single column value and writes its mBizId to the HTTP
 * response as a small JSON string. The entity and column names come from request parameters.
 * isJavaName checks them before they are spliced into the query text. The lookup value is passed
 * as a bound parameter.
 */
package com.gallarel.form.engine.datamapping;

import com.gallarel.client.common.action.BaseAction;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.office.chinese.util.ChineseUtill;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class SelectMappingAction extends BaseAction {

	/**
	 *[ 匹配查询绑定的目标数据 Workflow , Form]
	 */
	public void getRelateForm() {
		String subEntityId = request.getParameter("subEntityId");// 绑定的目标表
		String targeId = request.getParameter("targeId");// 可监听的变量id(目标列)
		PrintWriter out=null;
		try {
			out = response.getWriter();
			String propertyValue = request.getParameter("vvalue");// 输入值（过滤列）
			propertyValue = ChineseUtill.toChinese(propertyValue);// 中文处理
			// Names that are not dotted Java identifiers get a false result. For example
			// "com.x.Order" passes, while "Order where 1" fails on its spaces.
			if (!isJavaName(subEntityId) || !isJavaName(targeId)) {
				out.write("{\"result\":\"false\"}");
				out.close();
				return;
			}
			StringBuilder sb = new StringBuilder();
			sb.append("from ").append(subEntityId).append(" where ").append(targeId).append("=?");
			DataService dataService = (DataService) MFormContext.getService("DataService");
			List lookList = dataService.queryList(sb.toString(), new Object[] { propertyValue });
			// Only the first matching row is used; a null or empty result reports false.
			if (null != lookList && lookList.size() != 0) {
				DataObject obj2 = (DataObject) lookList.get(0);
				String mFlowBizId = obj2.getString("mBizId");
				out.write("{\"result\":\"true\",\"mFlowBizId\":\"" + mFlowBizId + "\"}");
			} else {
				out.write("{\"result\":\"false\"}");
			}
		} catch (IOException e) {
			if (out != null) {
				out.write("{\"result\":\"false\"}");
			}
			e.printStackTrace();
		}
		if (out != null) {
			out.close();
		}
	}

	/**
	 * Returns true only for a non-empty string whose dot-separated parts are each a Java
	 * identifier. The -1 split limit keeps empty trailing parts, so "a." and "a..b" are rejected.
	 */
	private static boolean isJavaName(String name) {
		if (name == null || name.length() == 0) {
			return false;
		}
		for (String part : name.split("\\.", -1)) {
			if (part.length() == 0 || !Character.isJavaIdentifierStart(part.charAt(0))) {
				return false;
			}
			for (int i = 1; i < part.length(); i++) {
				if (!Character.isJavaIdentifierPart(part.charAt(i))) {
					return false;
				}
			}
		}
		return true;
	}
}
