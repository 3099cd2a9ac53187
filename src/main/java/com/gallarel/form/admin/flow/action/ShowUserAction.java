/*
 * Prototype-scoped controller that serves the user picker. loadDataGridData puts a user-list
 * string, for one department or for everyone, into the request attribute list and returns the
 * userInfo result. queryUserByCondition filters users by name or id and writes a script to the
 * response that hands the array to a grid component. Lists come from QueryUserService, except that
 * the unfiltered query goes to DataService directly. Field values are escaped for quoted script
 * literals before they are written.
 */
package com.gallarel.form.admin.flow.action;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.admin.flow.service.QueryUserService;
import com.gallarel.form.api.MFormContext;

import commonj.sdo.DataObject;

import java.io.PrintWriter;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class ShowUserAction extends BaseAction {
	
	@Resource
	private QueryUserService userService;
	
	public String loadDataGridData() {
		try {
			request.getParameter("dataGridId");
			
			String sequenceId = request.getParameter("parentId");
			
			String str = getUserDataList(sequenceId);
			// A null or blank result becomes the empty string, so the page always receives a
			// non-null attribute.
			if (str != null && str.trim().length() > 0) {
				request.setAttribute("list", str);
			} else {
				request.setAttribute("list", "");
			}
			
			return "userInfo";
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	/**
	 * @description 根据参与方所在部门节点Uuid获得部门下的所有人员的信息
	 * @param sequenceId
	 * @return
	 */
	private String getUserDataList(String sequenceId){
		String str = "";
		// A null, empty or whitespace-only parentId falls back to the full user list rather than
		// an empty department.
		if(sequenceId != null && sequenceId.trim().length() > 0){
			str = userService.getUserDataListBySeqId(sequenceId);
			
		}else{
			str = userService.getAllUserDataList();
			
		}
		return str;
	}
	/**
	 * 根据选择的条件查询用户信息
	 * @return
	 */
	public String queryUserByCondition() {
		try {
			PrintWriter out = response.getWriter();
			String conditionType = request.getParameter("comboBox001");
			String dataGridId = request.getParameter("dataGridId");
			String condition = request.getParameter("QueryField002");

			DataService ds = (DataService) MFormContext
					.getService("DataService");

			List<DataObject> dataList = null;

			// Both the type from comboBox001 and the text from QueryField002 must be non-blank;
			// otherwise every user is listed, deleted or not.
			if (conditionType != null && conditionType.trim().length() > 0
					&& condition != null && condition.trim().length() > 0) {
				dataList = userService.getUserInfoByCondition(conditionType,
						condition);
			} else {
				dataList = ds.queryList("from foundation.org.User", null);
			}

			StringBuffer str = new StringBuffer();
			str.append("[");
			if (dataList != null && dataList.size() > 0) {
				for (DataObject data : dataList) {
					str.append("{'userId':'" + escapeJs(data.getString("userId")) + "',");
					str.append("'userName':'" + escapeJs(data.getString("userName")) + "',");
					String userNo = data.getString("userNo");
					// escapeJs(null) returns null, which would print as null, so a missing user
					// number becomes empty instead.
					if (userNo == null || userNo.length() == 0) {
						userNo = "";
					}
					str.append(
							"'userNo':'" + escapeJs(userNo) + "',");
					str.append("'type':'"  +"1" + "'}");
					// Every element not equal to the list's last one gets a trailing comma, e.g.
					// three users give [{...},{...},{...}].
					if (!data.equals(dataList.get(dataList.size() - 1))) {
						str.append(",");
					}
				}
			}
			str.append("]");
			StringBuffer resultSB = new StringBuffer();
			// The call is wrapped in the ====[ and ]==== markers, e.g.
			// ====[Matrix.getMatrixComponentById('grid1').setData([...]);]====, and the grid id is
			// escaped like the field values.
			resultSB.append(writeAjaxStart());
			resultSB.append("Matrix.getMatrixComponentById('" + escapeJs(dataGridId)
					+ "').setData(");
			resultSB.append(str.toString());
			resultSB.append(");");
			resultSB.append(writeAjaxEnd());
			out.write(resultSB.toString());
		} catch (Exception e) {
			e.printStackTrace();

		}
		// Returns null in every case; the output is the script written to the response.
		return null;
	}
	private static String escapeJs(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '<': sb.append("\\u003C"); break;
			case '>': sb.append("\\u003E"); break;
			case '\u2028': sb.append("\\u2028"); break;
			case '\u2029': sb.append("\\u2029"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Must pair with writeAjaxStart, because the client reads the text between the two markers.
	 */
	protected String writeAjaxEnd() {
		return "]====";
	}

	protected String writeAjaxStart() {
		return "====[";
	}
}
