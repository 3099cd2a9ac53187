/* Stand-in for the workflow engine (not in this repository): the organisation store for a MySQL or MariaDB
 * database (RDBMSType.MYSQL). It is the program's AbstractOrganizationStore, whose role page query is
 * Oracle's (rownum); here the page is taken with LIMIT and OFFSET, and a department with those under it (Oracle's
 * connect by) is read by a recursive query. */
package com.gallarel.engine.foundation.organization;

import com.gallarel.api.identity.BasicMFRole;
import com.gallarel.api.util.Page;
import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.engine.foundation.domain.BasicPage;
import com.gallarel.form.model.foudation.AbstractOrganizationStore;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MySQLOrganizationStore extends AbstractOrganizationStore {

	/** The roles whose id and name hold the given parts, ordered by orderFilter; start is the 1-based number of the page's first row. */
	public Page queryRoleInfosPage(String id, String name, String orderFilter, int start, int count, Connection conn)
			throws MFFoundationException {
		List<String> likes = new ArrayList<String>();
		StringBuilder where = new StringBuilder();
		if (id != null && id.trim().length() != 0) {
			where.append(" WHERE ").append(ROLEID).append(" LIKE ?");
			likes.add("%" + id + "%");
		}
		if (name != null && name.trim().length() != 0) {
			where.append(where.length() == 0 ? " WHERE " : " AND ").append(ROLENAME).append(" LIKE ?");
			likes.add("%" + name + "%");
		}
		String from = " FROM " + getSchema() + ROLETABLE + where;
		try (PreparedStatement stmt = conn.prepareStatement("SELECT " + ROLEID + ", " + ROLENAME + from
				+ (orderFilter == null ? "" : orderFilter) + " LIMIT ? OFFSET ?");
				PreparedStatement stmtSize = conn.prepareStatement("SELECT COUNT(*)" + from)) {
			for (int i = 0; i < likes.size(); i++) {
				stmt.setString(i + 1, likes.get(i));
				stmtSize.setString(i + 1, likes.get(i));
			}
			stmt.setInt(likes.size() + 1, count);
			stmt.setInt(likes.size() + 2, Math.max(start - 1, 0));
			List roles = new ArrayList();
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				BasicMFRole role = new BasicMFRole();
				role.setRoleId(ROLEIDTYPE != null && ROLEIDTYPE.getValue() == 2 ? String.valueOf(rs.getInt(1)) : rs.getString(1));
				role.setRoleName(rs.getString(2));
				roles.add(role);
			}
			return new BasicPage(roles, start, count, getEntityTotalSize(stmtSize.executeQuery()));
		} catch (SQLException e) {
			throw new MFFoundationException("Unable to search roles by key id#" + id + ",name#" + name, e);
		}
	}

	/** The ids of the given departments and of every department under them (the users of a department are theirs). */
	protected void generateWherePartOfFullDep(StringBuffer wherePart, List fullDepIds) {
		wherePart.append(" WITH RECURSIVE full_dep AS (SELECT ").append(DEPID).append(" FROM ").append(getSchema() + DEPTABLE).append(" WHERE ")
				.append(DEPID).append(" IN (");
		for (int i = 0; i < fullDepIds.size(); i++) {
			wherePart.append(i > 0 ? ", ?" : "?");
		}
		wherePart.append(") UNION SELECT c.").append(DEPID).append(" FROM ").append(getSchema() + DEPTABLE).append(" c JOIN full_dep d ON c.")
				.append(DEPPARENTID).append(" = d.").append(DEPID).append(") SELECT ").append(DEPID).append(" FROM full_dep ");
	}
}
