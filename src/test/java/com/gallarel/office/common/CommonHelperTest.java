/*
 * Runs the condition that CommonHelper.generateCriteria2 builds for a user as the WHERE clause of
 * a query on a temporary table in a local MariaDB test database. It then checks exactly which rows
 * that condition keeps.
 */
package com.gallarel.office.common;

import static org.junit.Assert.assertEquals;

import com.gallarel.api.identity.BasicMFRole;
import com.gallarel.api.identity.BasicMFUser;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CommonHelperTest {

	/** The visibility condition of news and notices picks the rows granted to the user, its departments, roles and positions. */
	@Test
	public void criteriaSelectRowsGrantedToUserDepartmentRoleAndPosition() throws Exception {
		BasicMFRole position = new BasicMFRole();
		position.setLimitDepId("d2");
		position.setRoleId("r2");
		BasicMFUser user = new BasicMFUser();
		// The apostrophe in the id checks that the condition quotes it, since row 1 stores the
		// same id as 'u''1'.
		user.setUserId("u'1");
		user.setTotalDepIds(Arrays.asList("d1"));
		user.setTotalRoleIds(Arrays.asList("r1"));
		user.setPositions(Arrays.asList(position));
		String criteria = CommonHelper.generateCriteria2(user);

		Connection db = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/test", "root", "");
		try {
			Statement st = db.createStatement();
			st.execute("CREATE TEMPORARY TABLE p9_scope (id INT, c_user_code VARCHAR(20), c_dept_code VARCHAR(20), "
					+ "c_role_code VARCHAR(20), c_type INT)");
			// Rows 1 to 4 each match through one c_type: 1 by user, 2 by department, 3 by role, 4
			// by the position's department and role together. Rows 5 to 7 are expected to be left
			// out.
			st.execute("INSERT INTO p9_scope VALUES (1,'u''1',NULL,NULL,1),(2,NULL,'d1',NULL,2),(3,NULL,NULL,'r1',3),"
					+ "(4,NULL,'d2','r2',4),(5,NULL,'d2',NULL,2),(6,NULL,'d1',NULL,3),(7,'u2',NULL,NULL,1)");
			ResultSet rs = st.executeQuery("SELECT id FROM p9_scope WHERE " + criteria + " ORDER BY id");
			List<Integer> ids = new ArrayList<Integer>();
			while (rs.next()) {
				ids.add(rs.getInt(1));
			}
			assertEquals(Arrays.asList(1, 2, 3, 4), ids);
		} finally {
			db.close();
		}
	}
}
