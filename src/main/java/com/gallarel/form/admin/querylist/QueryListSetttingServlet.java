package com.gallarel.form.admin.querylist;

import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.model.component.composite.DataGrid;
import com.gallarel.form.model.component.composite.DataRow;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.form.FormModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 查询列表字段自定义
 * 
 */
public class QueryListSetttingServlet extends HttpServlet implements Servlet {

	/**
	 * The doGet method of the servlet. <br>
	 *
	 * This method is called when a form has its tag value method equals to get.
	 * 
	 * @param request the request send by the client to the server
	 * @param response the response send by the server to the client
	 * @throws ServletException if an error occurred
	 * @throws IOException if an error occurred
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		service(request, response);
	}

	/**
	 * The doPost method of the servlet.
	 * 
	 * This method is called when a form has its tag value method equals to post.
	 * 
	 * @param request the request send by the client to the server
	 * @param response the response send by the server to the client
	 * @throws ServletException if an error occurred
	 * @throws IOException if an error occurred
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		service(request, response);
	}

	/**
	 * This overrides HttpServlet.service, so every HTTP method arrives here directly. doGet and
	 * doPost only forward direct calls to it.
	 */
	protected void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		response.setHeader("Content-type", "text/html;charset=UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html");
		
		FormStore formStore = (FormStore) MFormContext.getService("matrixFormStore");
		String cmd = request.getParameter("command");
		String formId = request.getParameter("formId");
		String formTid = formStore.getLatestFTIDByFDID(formId);
		String userId = MFormContext.getUser().getUserId();

		// Any command other than "save", including none at all, renders the settings page.
		if (!"save".equals(cmd)) {
			FormModel model = null;
			FormContentHelper helper = new FormContentHelper();
			try {
				// A parse failure is only printed. The model stays null and the page shows no
				// columns.
				model = helper.parseDocument(formStore.getFormModelByFTID(formTid), true);
			} catch (Exception e) {
				e.printStackTrace();
			}

			List dataCells = new ArrayList();
			if (model != null) {
				DataGrid dataGrid = FacesUtils.getFirstDataGrid(model);
				List childs = dataGrid.getChildren();
				
				// If the grid has several DataRow children, the cells of the last one are used.
				for (Iterator iter = childs.iterator(); iter.hasNext();) {
					MUIComponent component = (MUIComponent) iter.next();
					if (component instanceof DataRow) {
						dataCells = component.getChildren();
					}
				}
			}

			List result = new ArrayList();
			// Column id to title, kept in grid order.
			LinkedHashMap fullCols = new LinkedHashMap();
			
			for (Iterator iter = dataCells.iterator(); iter.hasNext();) {
				DataCell dataCell = (DataCell) iter.next();
				fullCols.put(dataCell.getId(), dataCell.getTitle());
			}
			result.add(fullCols);
			
			// Move the user's saved columns, in saved order, out of the full column list
			LinkedHashMap setedCols = new LinkedHashMap();
			String setedColsStr = formStore.getQueryListCustomize(formId, userId);
			if (setedColsStr == null) {
				setedColsStr = "";
			}
			// The saved setting is a comma-separated list of column ids. Ids no longer in the grid
			// are skipped. A repeated id is ignored because its first match removes it from
			// fullCols. For example, grid c1,c2,c3 with saved "c3,c1" gives chosen {c3,c1} and
			// available {c2}.
			String[] colIds = setedColsStr.split(",");
			for (int i = 0; i < colIds.length; i++) {
				Object val = fullCols.get(colIds[i]);

				if (val != null) {
					String colId = colIds[i];
					setedCols.put(colId, val);
					fullCols.remove(colId);
				}
			}

			List chosenColList = new ArrayList();
			chosenColList.add(setedCols);
			// Each map is wrapped in a one-element list, so the JSP receives an array holding a
			// single object. jsonObjectone carries the chosen columns, and jsonObject carries the
			// rest.
			JSONArray jsonArray1 = JSONArray.fromObject(chosenColList);
			JSONObject jsonObject1 = new JSONObject();
			jsonObject1.put("returntwojson", jsonArray1);
			request.setAttribute("jsonObjectone", jsonObject1.toString());

			List otherColList = new ArrayList();
			otherColList.add(fullCols);
			JSONArray jsonArray = JSONArray.fromObject(otherColList);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("returnjson", jsonArray);
			request.setAttribute("jsonObject", jsonObject.toString());

			request.setAttribute("type", 1);
			request.setAttribute("formId", formId);
			request.getRequestDispatcher("/form/admin/querylist/QueryListSetting.jsp").forward(
					request, response);
		} else {
			String setedCols = request.getParameter("setedCols");
			// Delete then save replaces the user's previous setting for this form instead of
			// adding another. This branch writes no response body.
			formStore.deleteQueryListCustomize(formId, userId);
			formStore.saveQueryListCustomize(formId, userId, setedCols);
		}
	}
}
