// Stand-in part of the platform's process services: rows of the workflow engine's tables (WF_*) read
// by JDBC, each row a map from its column names in lower camel case (PROCESS_NAME: processName), but for
// the engine's names of its ids, description and ex-attributes, which its lists map (TASK_IID: taskId).
package com.gallarel.commonservice.process;

import com.gallarel.app.api.Page;
import com.gallarel.app.api.model.PageVO;
import com.gallarel.extention.DBHelper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WorkflowRows {
	private static final Map<String, String> NAMES = new HashMap<String, String>();
	static {
		String[] names = { "TASK_IID", "taskId", "PROCESS_INS_ID", "piid", "PROCESS_TMPL_ID", "ptid", "PROCESS_TID", "ptid",
				"PROCESS_DEF_ID", "pdid", "PROCESS_DID", "pdid", "ACTIVITY_INS_ID", "aiid", "ACTIVITY_DEF_ID", "adid", "ACTIVITY_DID",
				"adid", "ACTIVITY_TMPL_ID", "atid", "ACTIVITY_TID", "atid", "DESCRIPTION", "desc" };
		for (int i = 0; i < names.length; i += 2) {
			NAMES.put(names[i], names[i + 1]);
		}
	}

	/** "select * from table where (condition) and column = value ... order": null parts are left out. */
	public static List query(String table, String condition, String order, String[] columns, Object[] values,
			int startRow, int rowCount) {
		StringBuilder sql = new StringBuilder("SELECT * FROM ").append(table).append(" WHERE 1=1");
		if (condition != null && condition.trim().length() > 0) {
			sql.append(" AND (").append(condition).append(")");
		}
		for (int i = 0; columns != null && i < columns.length; i++) {
			sql.append(" AND ").append(columns[i]).append(" = ?");
		}
		if (order != null && order.trim().length() > 0) {
			sql.append(' ').append(order);
		}
		if (rowCount > 0) {
			sql.append(" LIMIT ").append(rowCount).append(" OFFSET ").append(Math.max(startRow, 0));
		}
		List rows = new ArrayList();
		try {
			PreparedStatement st = DBHelper.getConnection().prepareStatement(sql.toString());
			try {
				for (int i = 0; values != null && i < values.length; i++) {
					st.setObject(i + 1, values[i]);
				}
				ResultSet rs = st.executeQuery();
				ResultSetMetaData md = rs.getMetaData();
				while (rs.next()) {
					Map<String, Object> row = new LinkedHashMap<String, Object>();
					for (int c = 1; c <= md.getColumnCount(); c++) {
						row.put(name(md.getColumnLabel(c).toUpperCase()), rs.getObject(c));
					}
					rows.add(row);
				}
				rs.close();
			} finally {
				st.close();
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		return rows;
	}

	/** One page, with the size of the whole result. */
	public static Page page(String table, String condition, String order, String[] columns, Object[] values,
			int startRow, int rowCount) {
		List page = query(table, condition, order, columns, values, startRow, rowCount);
		int total = query(table, condition, null, columns, values, 0, 0).size();
		return new PageVO(page, startRow, rowCount, total);
	}

	static String name(String column) {
		if (column.startsWith("EXATTRIBUTE")) {
			return "exAttribute" + column.substring("EXATTRIBUTE".length());
		}
		return NAMES.containsKey(column) ? NAMES.get(column) : camel(column);
	}

	static String camel(String column) {
		StringBuilder b = new StringBuilder();
		boolean up = false;
		for (char ch : column.toLowerCase().toCharArray()) {
			if (ch == '_') {
				up = b.length() > 0;
			} else {
				b.append(up ? Character.toUpperCase(ch) : ch);
				up = false;
			}
		}
		return b.toString();
	}
}
