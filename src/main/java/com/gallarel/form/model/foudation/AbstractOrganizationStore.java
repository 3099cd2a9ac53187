/*
 * Answers identity questions about users, departments and roles, and their links and hierarchy,
 * over JDBC. The tables it reads are named by a mapping file, org_mapping.xml, which also gives
 * their column names, id types and default values and is read when an instance is built. Query
 * methods build SQL text from those configured names and bind ids with setInt or setString
 * according to the configured IDType. They run on the caller's Connection and turn rows into user,
 * role, department or owner objects, id lists or id-to-name maps. Statements and result sets are
 * closed in finally blocks while the connection stays open for the caller. Composite lookups reuse
 * the simpler ones on the same connection, and the hierarchy and paging queries use CONNECT BY and
 * ROWNUM syntax.
 */
package com.gallarel.form.model.foudation;

import com.gallarel.api.identity.BasicMFDep;
import com.gallarel.api.identity.BasicMFRole;
import com.gallarel.api.identity.BasicMFUser;
import com.gallarel.api.identity.IdentityStore;
import com.gallarel.api.identity.MFUser;
import com.gallarel.api.util.Page;
import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.engine.foundation.config.MFSystemProperties;
import com.gallarel.engine.foundation.config.OrganizationTable;
import com.gallarel.engine.foundation.domain.BasicMFPotentialOwner;
import com.gallarel.engine.foundation.domain.BasicPage;
import com.gallarel.engine.foundation.organization.IDType;
import com.gallarel.engine.foundation.organization.LDAPServerConfig;
import com.gallarel.engine.util.CommonUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AbstractOrganizationStore implements IdentityStore {
	/**
	 * Logger for call tracing and failures; generated SQL text goes to the separate sqlLog at
	 * debug level, so statements can be traced without the rest of the logic output.
	 */
	private static final Log log = LogFactory.getLog("MatrixLogic");

	private static final Log sqlLog = LogFactory.getLog("MatrixSQL");

	/**
	 * Name of the user table. This and the other upper-case string fields hold table or column
	 * names from the mapping file and are spliced verbatim into SQL text, so each must be a valid
	 * identifier for the target database. Several optional columns, such as the org id, email,
	 * mobile and index columns, are left out of the SQL when null or blank.
	 */
	protected String USERTABLE;

	protected String USERROLETABLE;

	protected String USERDEPTABLE;

	protected String ROLETABLE;

	protected String DEPTABLE;

	/**
	 * Key column of the user table, used both in WHERE clauses and as the first selected column of
	 * every user query.
	 */
	protected String USERID;

	/**
	 * When its value is 2, user ids are bound with setInt after Integer.valueOf and read back with
	 * getInt, then String.valueOf; a null type or any other value treats them as strings. With
	 * value 2, a non-numeric id throws NumberFormatException, which the SQLException catch blocks
	 * do not convert.
	 */
	protected IDType USERIDTYPE;

	/**
	 * Column matched by lookupUser; the logon name is always bound as a string, whatever
	 * USERIDTYPE says.
	 */
	protected String USERLOGONNAME;

	protected String USERPASSWORD;

	protected String USERNAME;

	protected String USERRTX;

	protected String USEREMAIL;

	protected String USERMOBILE;

	protected String USERROLEUSERID;

	protected String USERROLEROLEID;

	/**
	 * Optional sort column for user-role rows; when set, getUserIdsWithRole returns ids in
	 * ascending order of it.
	 */
	protected String USERROLEINDEX;

	/**
	 * Optional column on the user-role table that restricts a role assignment to one department;
	 * when it is absent, role holders are matched by role id alone.
	 */
	protected String USERROLELIMITDEPID;

	/**
	 * Value of the limit column that marks an assignment without a department restriction.
	 * getUserIdsWithRole splices it into the SQL as a quoted literal. getRoleInfosOfUser marks
	 * rows equal to it as unlimited, and marks all rows that way when it is null or empty.
	 */
	protected String USERROLELIMITDEPIDDEFAULT;

	protected String USERDEPUSERID;

	protected String USERDEPDEPID;

	/**
	 * Optional sort column for user-department rows, applied ascending in getSubUserInfosOfDep and
	 * getUserIdsInDep.
	 */
	protected String USERDEPINDEX;

	protected String USERLEVEL;

	protected String USERISABSENT;

	/**
	 * Optional column holding a user's organization id, read with DEPIDTYPE; when null or blank,
	 * getOrgIdOfUser returns null and user lookups leave it out.
	 */
	protected String USERORGID;

	protected String ROLEID;

	/**
	 * Same int-or-string rule as USERIDTYPE, applied to role ids in parameters and result columns.
	 */
	protected IDType ROLEIDTYPE;

	protected String ROLENAME;

	protected boolean ROLEISTREEFLAG;

	/**
	 * Column linking a role or catalog to its parent catalog; both catalog child queries throw
	 * MFFoundationException when it is null or blank.
	 */
	protected String ROLEPARENTID;

	protected String ROLEPARENTIDDEFAULT;

	/**
	 * Column that separates role catalogs from roles: rows whose value equals ROLETYPEDEFAULT are
	 * returned as catalogs, all other non-null values as roles.
	 */
	protected String ROLETYPEVALUE;

	protected String ROLETYPEDEFAULT;

	/**
	 * When its value is 1, ROLETYPEDEFAULT is wrapped in single quotes in the SQL; otherwise it is
	 * inlined unquoted.
	 */
	protected IDType ROLETYPETYPE;

	/**
	 * Optional sort column; when set, the sub-catalog and sub-role lists come back in ascending
	 * order of it.
	 */
	protected String ROLEINDEX;

	protected String DEPID;

	/**
	 * Int-or-string rule for department ids, also applied to the user org id column and the
	 * user-role limit column.
	 */
	protected IDType DEPIDTYPE;

	protected String DEPNAME;
	
	/**
	 * When true, department ids carry their ancestry as prefixes, and getUserIdsInDep matches a
	 * department and its descendants with LIKE 'id%' instead of a CONNECT BY subquery.
	 */
	protected boolean DEPIDISBYRULE;

	/**
	 * Column linking a department to its parent; used for child lookups, the ancestor walk and the
	 * CONNECT BY condition.
	 */
	protected String DEPPARENTID;

	/**
	 * Optional sort column; when set, getSubDepInfosOfDep lists child departments in ascending
	 * order of it.
	 */
	protected String DEPINDEX;

	/**
	 * Parent id value marking a top-level department; the ancestor walk adds it to the result but
	 * does not climb past it.
	 */
	protected String DEPPARENTIDDEFAULT;

	protected boolean isLdapUser;

	protected boolean isLdapRole;

	protected boolean isLdapDep;

	protected boolean isLdapUserRole;

	protected boolean isLdapUserDep;

	protected LDAPServerConfig ldapConfig;

	protected boolean isLdapEnable;

	/**
	 * Every instance loads the mapping during construction, so the table and column fields are set
	 * before any query method can run. Because init is public and overridable, an override in a
	 * subclass runs before that subclass's own field initializers.
	 */
	public AbstractOrganizationStore() {
		init();
	}

	/**
	 * Reads org_mapping.xml through OrganizationTable and copies each table name, column name, id
	 * type, default value and LDAP flag into the fields. No name is checked here, so a missing
	 * required name surfaces only when a query built from it is executed. Calling it again reloads
	 * the mapping into the same instance.
	 */
	public void init() {
		OrganizationTable organizationTable = new OrganizationTable(
				"org_mapping.xml");
		this.ldapConfig = organizationTable.getLdapServerConfig();
		this.isLdapEnable = organizationTable.isLdapEnable();
		this.USERTABLE = organizationTable.getUserTableName();
		this.isLdapUser = organizationTable.isUserLdap();
		this.USERROLETABLE = organizationTable.getUserRoleTableName();
		this.USERDEPTABLE = organizationTable.getUserDepTableName();
		this.ROLETABLE = organizationTable.getRoleTableName();
		this.DEPTABLE = organizationTable.getDepTableName();

		this.isLdapRole = organizationTable.isRoleLdap();
		this.isLdapDep = organizationTable.isDepLdap();
		this.isLdapUserRole = organizationTable.isUserRoleLdap();
		this.isLdapUserDep = organizationTable.isUserDepLdap();

		this.USERID = organizationTable.getUserIdColName();
		this.USERORGID = organizationTable.getUserOrgIdColName();
		this.USERIDTYPE = organizationTable.getUserIdType();
		this.USERLOGONNAME = organizationTable.getUserLogonNameColName();
		this.USERPASSWORD = organizationTable.getUserPasswordColName();
		this.USERNAME = organizationTable.getUserNameColName();
		this.USEREMAIL = organizationTable.getUserEmailColName();
		this.USERMOBILE = organizationTable.getUserMobileColName();
		this.USERRTX = organizationTable.getUserRTXNumberColName();

		this.USERROLEUSERID = organizationTable.getUserRoleUserIdColName();
		this.USERROLEROLEID = organizationTable.getUserRoleRoleIdColName();
		this.USERROLEINDEX = organizationTable.getUserRoleIndexColName();
		this.USERROLELIMITDEPID = organizationTable
				.getUserRoleLimitDepIdColName();
		this.USERROLELIMITDEPIDDEFAULT = organizationTable
				.getUserRoleLimitDepIdDefault();

		this.USERDEPUSERID = organizationTable.getUserDepUserIdColName();
		this.USERDEPDEPID = organizationTable.getUserDepDepIdColName();
		this.USERDEPINDEX = organizationTable.getUserDepIndexColName();

		this.ROLEID = organizationTable.getRoleIdColName();
		this.ROLEIDTYPE = organizationTable.getRoleIdType();
		this.ROLENAME = organizationTable.getRoleNameColName();
		this.ROLEISTREEFLAG = organizationTable.getRoleIsTreeFlag();
		this.ROLEPARENTID = organizationTable.getRoleParentIdColName();
		this.ROLEPARENTIDDEFAULT = organizationTable.getRoleParentIdDefault();
		this.ROLETYPEVALUE = organizationTable.getRoleTypeValueColName();
		this.ROLETYPEDEFAULT = organizationTable.getRoleTypeValueDefault();
		this.ROLETYPETYPE = organizationTable.getRoleTypeValueType();
		this.ROLEINDEX = organizationTable.getRoleIndexColName();

		this.DEPID = organizationTable.getDepIdColName();
		this.DEPIDTYPE = organizationTable.getDepIdType();
		this.DEPIDISBYRULE = organizationTable.getDepIdByRuleFlag();
		this.DEPNAME = organizationTable.getDepNameColName();
		this.DEPPARENTID = organizationTable.getDepParentIdColName();
		this.DEPINDEX = organizationTable.getDepIndexColName();
		this.DEPPARENTIDDEFAULT = organizationTable.getDepParentIdDefault();
	}

	/**
	 * Returns the configured org schema followed by a dot, so that with schema ORG the user table
	 * is addressed as ORG.USERS. Returns an empty string when no schema is set, leaving table
	 * names unqualified. The property is fetched on every call rather than cached.
	 */
	protected String getSchema() {
		String str = MFSystemProperties.getInstance().getOrgSchema();
		if (str == null || str.trim().length() <= 0) {
			return "";
		}
		return str + ".";
	}

	/**
	 * Loads one BasicMFUser per matching row for a set of user ids, using one OR-joined equality
	 * per id because the set size varies. Ids with no row are simply absent from the result, and
	 * an empty set returns an empty list without touching the database.
	 */
	public List lookupUsersByIdSet(Set userIds, Connection conn) throws MFFoundationException {
		if (userIds.size() == 0) {
			return new ArrayList();
		}
		if (log.isDebugEnabled()) {
			log.debug("get user of #" + userIds);
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			StringBuffer sql = new StringBuffer();
			// This column order fixes the result positions read below: id and name always take 1
			// and 2, then org id, email, mobile and RTX follow only when configured. With org id
			// and mobile configured but not email, mobile lands in position 4.
			sql.append(" SELECT ");
			sql.append(this.USERID);
			sql.append(" , ");
			sql.append(this.USERNAME);

			if ((this.USERORGID != null) && (this.USERORGID.trim().length() > 0)) {
				sql.append(", ");
				sql.append(this.USERORGID);
			}

			if ((this.USEREMAIL != null) && (this.USEREMAIL.trim().length() > 0)) {
				sql.append(", ");
				sql.append(this.USEREMAIL);
			}

			if ((this.USERMOBILE != null) && (this.USERMOBILE.trim().length() > 0)) {
				sql.append(", ");
				sql.append(this.USERMOBILE);
			}
			if ((this.USERRTX != null) && (this.USERRTX.trim().length() > 0)) {
				sql.append(", ");
				sql.append(this.USERRTX);
			}

			sql.append(" FROM ");
			sql.append(getSchema() + this.USERTABLE);
			sql.append(" WHERE ");
			StringBuffer wherePart = new StringBuffer();
			// Builds USERID = ? OR USERID = ? and so on, with exactly one placeholder per set
			// element; three ids give three placeholders, bound in iterator order below.
			for (int i = 0; i < userIds.size(); i++) {
				if (wherePart.length() > 0) {
					wherePart.append(" OR ");
				}
				wherePart.append(this.USERID);
				wherePart.append(" = ?");
			}
			sql.append(wherePart.toString());
			stmt = conn.prepareStatement(sql.toString());
			if (sqlLog.isDebugEnabled()) {
				sqlLog.debug(sql.toString());
			}
			int i = 1;
			// Binding follows the set's iterator order. Every placeholder compares the same
			// column, so the order affects neither the match nor the count.
			for (Iterator iter = userIds.iterator(); iter.hasNext();) {
				String userId = (String) iter.next();
				if ((this.USERIDTYPE != null) && (this.USERIDTYPE.getValue() == 2))
					stmt.setInt(i, Integer.valueOf(userId).intValue());
				else {
					stmt.setString(i, userId);
				}
				i++;
			}
			rs = stmt.executeQuery();
			List userList = new ArrayList();
			BasicMFUser user = null;

			while (rs.next()) {
				user = new BasicMFUser();
				// j advances once per column read, mirroring the SELECT order, so the
				// configured-or-blank checks must repeat here in the same sequence as when the SQL
				// was built.
				int j = 0;
				if ((this.USERIDTYPE != null) && (this.USERIDTYPE.getValue() == 2))
					user.setUserId(String.valueOf(rs.getInt(++j)));
				else {
					user.setUserId(rs.getString(++j));
				}
				user.setUserName(rs.getString(++j));

				if ((this.USERORGID != null) && (this.USERORGID.trim().length() > 0)) {
					// The org id column is typed with DEPIDTYPE, not USERIDTYPE, so it follows the
					// department id rules.
					if ((this.DEPIDTYPE != null) && (this.DEPIDTYPE.getValue() == 2)) {
						int orgId = rs.getInt(++j);
						user.setOrgId(String.valueOf(orgId));
					} else {
						String orgId = rs.getString(++j);
						user.setOrgId(orgId);
					}

				}

				if ((this.USEREMAIL != null) && (this.USEREMAIL.trim().length() > 0)) {
					String email = rs.getString(++j);
					user.setEmail(email);
				}

				if ((this.USERMOBILE != null) && (this.USERMOBILE.trim().length() > 0)) {
					String mobile = rs.getString(++j);
					user.setMobileNumber(mobile);
				}
				if ((this.USERRTX != null) && (this.USERRTX.trim().length() > 0)) {
					String rtxNumber = rs.getString(++j);
					user.setRTXNumber(rtxNumber);
				}
				userList.add(user);
			}
			return userList;
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal("Unable to get users of userIds", e);
			throw new MFFoundationException("Unable to get users of userIds");
		} finally {
			// Closes the result set, then the statement; a failure while closing is printed and
			// swallowed, and the caller's Connection is not closed here.
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null without querying when no org id column is configured. Otherwise it reads that
	 * column for the user: with no matching row the result is null, and with several rows the last
	 * one read wins.
	 */
	public String getOrgIdOfUser(String userId, Connection conn) throws MFFoundationException {
		if (log.isDebugEnabled()) {
			log.debug("get org id of user#" + userId);
		}
		if (CommonUtil.isNullOrEmpty(this.USERORGID)) {
			return null;
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append(" SELECT ");

			sql.append(this.USERORGID);

			sql.append(" FROM ");
			sql.append(getSchema() + this.USERTABLE);
			sql.append(" WHERE ");
			sql.append(this.USERID);
			sql.append("=? ");
			stmt = conn.prepareStatement(sql.toString());
			if ((this.USERIDTYPE != null) && (this.USERIDTYPE.getValue() == 2))
				stmt.setInt(1, Integer.valueOf(userId).intValue());
			else {
				stmt.setString(1, userId);
			}
			rs = stmt.executeQuery();
			String orgId = null;
			while (rs.next()) {
				if ((this.DEPIDTYPE != null) && (this.DEPIDTYPE.getValue() == 2)) {
					int value = rs.getInt(1);
					orgId = String.valueOf(value);
				} else {
					orgId = rs.getString(1);
				}
			}
			return orgId;
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal("Unable to get org id of userId", e);
			throw new MFFoundationException("Unable to get org id of userId");
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fetches id and name for each id, then rebuilds the list in the caller's order from an
	 * id-keyed map. The result has one entry per input element, duplicates included, and null
	 * where no row matched. For input [u2, u1, u9] with only u1 and u2 in the table, the result is
	 * [owner u2, owner u1, null].
	 */
	public List getPotentialOwnerInfosByIdList(List userIds, Connection conn) throws MFFoundationException {
		if (userIds.size() == 0) {
			return new ArrayList();
		}
		if (log.isDebugEnabled()) {
			log.debug("get recipient info of #id list" + userIds);
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append(" SELECT ");
			sql.append(this.USERID);
			sql.append(" , ");
			sql.append(this.USERNAME);
			sql.append(" FROM ");
			sql.append(getSchema() + this.USERTABLE);
			sql.append(" WHERE ");
			StringBuffer wherePart = new StringBuffer();
			for (int i = 0; i < userIds.size(); i++) {
				if (wherePart.length() > 0) {
					wherePart.append(" OR ");
				}
				wherePart.append(this.USERID);
				wherePart.append(" = ?");
			}
			sql.append(wherePart.toString());
			stmt = conn.prepareStatement(sql.toString());
			if (sqlLog.isDebugEnabled()) {
				sqlLog.debug(sql.toString());
			}
			int i = 1;
			for (Iterator iter = userIds.iterator(); iter.hasNext();) {
				String userId = (String) iter.next();
				if ((this.USERIDTYPE != null) && (this.USERIDTYPE.getValue() == 2))
					stmt.setInt(i, Integer.valueOf(userId).intValue());
				else {
					stmt.setString(i, userId);
				}
				i++;
			}
			rs = stmt.executeQuery();

			// Keys are the ids as read back from the database. For numeric ids the key is
			// String.valueOf of the int, so an input matches only when it is written in that same
			// form.
			HashMap recipients = new HashMap();
			while (rs.next()) {
				String id = null;
				if ((this.USERIDTYPE != null) && (this.USERIDTYPE.getValue() == 2))
					id = String.valueOf(rs.getInt(1));
				else {
					id = rs.getString(1);
				}
				String name = rs.getString(2);

				BasicMFPotentialOwner recipient = new BasicMFPotentialOwner();
				recipient.setId(id);
				recipient.setName(name);
				recipients.put(id, recipient);
			}
			ArrayList sortRecipients = new ArrayList();
			for (Iterator sortIter = userIds.iterator(); sortIter.hasNext();) {
				String userId = (String) sortIter.next();
				BasicMFPotentialOwner recipient = (BasicMFPotentialOwner) recipients.get(userId);
				sortRecipients.add(recipient);
			}
			return sortRecipients;
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal("Unable to get users of userIds", e);
			throw new MFFoundationException("Unable to get users of userIds");
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns a user-id-to-name map. MFALLUSER entries are dropped before querying, and duplicates
	 * collapse in the HashSet. If only MFALLUSER was passed, the set is empty, no WHERE clause is
	 * added, and the map covers every user in the table.
	 */
	public HashMap getUserIdNameMapping(List userIds, Connection conn) throws MFFoundationException {
		if (userIds.size() == 0) {
			return new HashMap();
		}
		if (log.isDebugEnabled()) {
			log.debug("get user id and name mapping of #" + userIds);
		}
		Set userIdSet = new HashSet();
		for (Iterator iter = userIds.iterator(); iter.hasNext();) {
			String userId = (String) iter.next();
			if (!("MFALLUSER".equals(userId))) {
				userIdSet.add(userId);
			}
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append(" SELECT ");
			sql.append(this.USERID);
			sql.append(" , ");
			sql.append(this.USERNAME);
			sql.append(" FROM ");
			sql.append(getSchema() + this.USERTABLE);
			// WHERE is added only when at least one placeholder follows it.
			if (userIdSet.size() > 0) {
				sql.append(" WHERE ");
			}
			StringBuffer wherePart = new StringBuffer();
			for (int i = 0; i < userIdSet.size(); i++) {
				if (wherePart.length() > 0) {
					wherePart.append(" OR ");
				}
				wherePart.append(this.USERID);
				wherePart.append(" = ?");
			}
			sql.append(wherePart.toString());
			stmt = conn.prepareStatement(sql.toString());
			if (sqlLog.isDebugEnabled()) {
				sqlLog.debug(sql.toString());
			}
			int i = 1;
			for (Iterator idIter = userIdSet.iterator(); idIter.hasNext();) {
				String userId = (String) idIter.next();
				if ((this.USERIDTYPE != null) && (this.USERIDTYPE.getValue() == 2))
					stmt.setInt(i, Integer.valueOf(userId).intValue());
				else {
					stmt.setString(i, userId);
				}
				i++;
			}
			rs = stmt.executeQuery();

			HashMap mapping = new HashMap();
			while (rs.next()) {
				String id = null;
				if ((this.USERIDTYPE != null) && (this.USERIDTYPE.getValue() == 2))
					id = String.valueOf(rs.getInt(1));
				else {
					id = rs.getString(1);
				}
				String name = rs.getString(2);
				mapping.put(id, name);
			}

			return mapping;
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal("Unable to get users of userIds", e);
			throw new MFFoundationException("Unable to get users of userIds");
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns a department-id-to-name map, or an empty map without querying when the list is empty
	 * or no department table is configured. Ids with no matching row are absent from the map.
	 */
	public HashMap getDepIdNameMapping(List depIds, Connection conn) throws MFFoundationException {
		if ((depIds.size() == 0) || (this.DEPTABLE == null) || (this.DEPTABLE.trim().length() == 0)) {
			return new HashMap();
		}
		if (log.isDebugEnabled()) {
			log.debug("get dep id and name mapping of #" + depIds);
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append(" SELECT ");
			sql.append(this.DEPID);
			sql.append(" , ");
			sql.append(this.DEPNAME);
			sql.append(" FROM ");
			sql.append(getSchema() + this.DEPTABLE);
			if (depIds.size() > 0) {
				sql.append(" WHERE ");
			}
			StringBuffer wherePart = new StringBuffer();
			for (int i = 0; i < depIds.size(); i++) {
				if (wherePart.length() > 0) {
					wherePart.append(" OR ");
				}
				wherePart.append(this.DEPID);
				wherePart.append(" = ?");
			}
			sql.append(wherePart.toString());
			stmt = conn.prepareStatement(sql.toString());
			if (sqlLog.isDebugEnabled()) {
				sqlLog.debug(sql.toString());
			}
			int i = 1;
			// Each list element, duplicates included, gets its own placeholder and binding, so the
			// number of bound parameters always equals depIds.size().
			for (Iterator iter = depIds.iterator(); iter.hasNext();) {
				String depId = (String) iter.next();
				if ((this.DEPIDTYPE != null) && (this.DEPIDTYPE.getValue() == 2))
					stmt.setInt(i, Integer.valueOf(depId).intValue());
				else {
					stmt.setString(i, depId);
				}
				i++;
			}
			rs = stmt.executeQuery();

			HashMap mapping = new HashMap();
			while (rs.next()) {
				String id = null;
				if ((this.DEPIDTYPE != null) && (this.DEPIDTYPE.getValue() == 2))
					id = String.valueOf(rs.getInt(1));
				else {
					id = rs.getString(1);
				}
				String name = rs.getString(2);
				mapping.put(id, name);
			}

			return mapping;
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal("Unable to get deps of depIds", e);
			throw new MFFoundationException("Unable to get deps of depIds");
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Role counterpart of getDepIdNameMapping. An empty list or an unconfigured role table gives
	 * an empty map; otherwise it maps the ids of the roles found to their names, with ROLEIDTYPE
	 * governing both binding and reading.
	 */
	public HashMap getRoleIdNameMapping(List roleIds, Connection conn) throws MFFoundationException {
		if ((roleIds.size() == 0) || (this.ROLETABLE == null) || (this.ROLETABLE.trim().length() == 0)) {
			return new HashMap();
		}
		if (log.isDebugEnabled()) {
			log.debug("get role id and name mapping of #" + roleIds);
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append(" SELECT ");
			sql.append(this.ROLEID);
			sql.append(" , ");
			sql.append(this.ROLENAME);
			sql.append(" FROM ");
			sql.append(getSchema() + this.ROLETABLE);
			if (roleIds.size() > 0) {
				sql.append(" WHERE ");
			}
			StringBuffer wherePart = new StringBuffer();
			for (int i = 0; i < roleIds.size(); i++) {
				if (wherePart.length() > 0) {
					wherePart.append(" OR ");
				}
				wherePart.append(this.ROLEID);
				wherePart.append(" = ?");
			}
			sql.append(wherePart.toString());
			stmt = conn.prepareStatement(sql.toString());
			if (sqlLog.isDebugEnabled()) {
				sqlLog.debug(sql.toString());
			}
			int i = 1;
			for (Iterator iter = roleIds.iterator(); iter.hasNext();) {
				String depId = (String) iter.next();
				if ((this.ROLEIDTYPE != null) && (this.ROLEIDTYPE.getValue() == 2))
					stmt.setInt(i, Integer.valueOf(depId).intValue());
				else {
					stmt.setString(i, depId);
				}
				i++;
			}
			rs = stmt.executeQuery();

			HashMap mapping = new HashMap();
			while (rs.next()) {
				String id = null;
				if ((this.ROLEIDTYPE != null) && (this.ROLEIDTYPE.getValue() == 2))
					id = String.valueOf(rs.getInt(1));
				else {
					id = rs.getString(1);
				}
				String name = rs.getString(2);
				mapping.put(id, name);
			}

			return mapping;
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal("Unable to get roles of roleIds", e);
			throw new MFFoundationException("Unable to get roles of roleIds");
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns the direct children of a department, in ascending DEPINDEX order when that column is
	 * configured and in database order otherwise. Each child's parent id is set from the argument
	 * rather than read back, since the WHERE clause already fixes it.
	 */
	public List getSubDepInfosOfDep(String depId, Connection conn) throws MFFoundationException {
		if (log.isDebugEnabled()) {
			log.debug("get all sub dep infos by current depId id#" + depId);
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;

		List subDeps = new ArrayList();
		try {
			StringBuffer sql = new StringBuffer();
			sql.append(" SELECT ");
			sql.append(this.DEPID);
			sql.append(", ");
			sql.append(this.DEPNAME);
			sql.append(" FROM ");
			sql.append(getSchema() + this.DEPTABLE);
			sql.append(" WHERE ");
			sql.append(this.DEPPARENTID);
			sql.append(" = ?");
			if ((this.DEPINDEX != null) && (this.DEPINDEX.trim().length() > 0)) {
				sql.append(" ORDER BY ");
				sql.append(this.DEPINDEX);
				sql.append(" ASC ");
			}
			if (sqlLog.isDebugEnabled()) {
				sqlLog.debug(sql.toString());
			}

			stmt = conn.prepareStatement(sql.toString());
			if ((this.DEPIDTYPE != null) && (this.DEPIDTYPE.getValue() == 2))
				stmt.setInt(1, Integer.valueOf(depId).intValue());
			else {
				stmt.setString(1, depId);
			}
			rs = stmt.executeQuery();
			BasicMFDep dep = null;
			while (rs.next()) {
				dep = new BasicMFDep();
				int i = 0;
				if ((this.DEPIDTYPE != null) && (this.DEPIDTYPE.getValue() == 2))
					dep.setDepId(String.valueOf(rs.getInt(++i)));
				else {
					dep.setDepId(rs.getString(++i));
				}
				dep.setDepName(rs.getString(++i));
				dep.setParentId(depId);
				subDeps.add(dep);
			}
			return subDeps;
		} catch (SQLException e) {
			log.fatal("Unable to get user of #" + this.USERID, e);
			throw new MFFoundationException("Unable to get user of #" + this.USERID);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the given department ids followed by the ancestors found by the recursive walk; the
	 * input list is copied, not changed. An empty input returns an empty list without querying.
	 * orgId acts as a ceiling: it is added when reached, but the walk goes no higher.
	 */
	public List getTotalDepIds(List depIds, String orgId, Connection conn) throws MFFoundationException {
		List totalDepIds = new ArrayList();
		totalDepIds.addAll(depIds);
		if (depIds.size() > 0) {
			getParentDepIdOfDep(depIds, totalDepIds, orgId, conn);
		}
		return totalDepIds;
	}

	/**
	 * Level-by-level ancestor walk. One query fetches the parents of every id in depIds and
	 * appends new ones to totalDepIds. Parents that are not null, DEPPARENTIDDEFAULT or orgId
	 * become the next level. With D3 under D2 under D1 under root default 0 and no orgId, the
	 * levels add D2, then D1, then 0 and stop, giving [D3, D2, D1, 0].
	 */
	private void getParentDepIdOfDep(List depIds, List totalDepIds, String orgId, Connection conn)
			throws MFFoundationException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append(" SELECT ");
			sql.append(this.DEPPARENTID);
			sql.append(" FROM ");
			sql.append(getSchema() + this.DEPTABLE);
			sql.append(" WHERE ");
			// Joins one equality per id with OR, appending OR after every element except the last.
			for (int i = 0; i < depIds.size(); i++) {
				sql.append(this.DEPID);
				sql.append(" = ?");
				if (i < depIds.size() - 1) {
					sql.append(" OR ");
				}
			}
			if (sqlLog.isDebugEnabled()) {
				sqlLog.debug(sql.toString());
			}

			stmt = conn.prepareStatement(sql.toString());
			for (int i = 0; i < depIds.size(); i++) {
				String depId = (String) depIds.get(i);
				if ((this.DEPIDTYPE != null) && (this.DEPIDTYPE.getValue() == 2))
					stmt.setInt(i + 1, Integer.valueOf(depId).intValue());
				else {
					stmt.setString(i + 1, depId);
				}
			}
			rs = stmt.executeQuery();
			String parentDepId = null;
			List nextDepIds = new ArrayList();
			while (rs.next()) {
				int i = 0;
				if ((this.DEPIDTYPE != null) && (this.DEPIDTYPE.getValue() == 2))
					parentDepId = String.valueOf(rs.getInt(++i));
				else {
					parentDepId = rs.getString(++i);
				}
				// A parent may already be present from another branch or from the input; the
				// contains check keeps it from being added twice.
				if ((parentDepId != null) && !totalDepIds.contains(parentDepId)) {
					totalDepIds.add(parentDepId);
				}
				// nextDepIds is deduplicated within this level, so siblings that share a parent
				// trigger only one lookup of that parent at the next level.
				if ((parentDepId != null) && (!parentDepId.equals(this.DEPPARENTIDDEFAULT))
						&& (!parentDepId.equals(orgId)) && (!nextDepIds.contains(parentDepId))) {
					nextDepIds.add(parentDepId);
				}
			}
			if (nextDepIds.size() > 0) {
				getParentDepIdOfDep(nextDepIds, totalDepIds, orgId, conn);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal("Unable to get parent dep ids of #" + depIds, e);
			throw new MFFoundationException("Unable to get parent dep ids of #" + depIds);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Single-step version of the walk: returns the parent id column of the row for depId. Returns
	 * null when no row matches, and the last row's value if several match.
	 */
	public String getParentDepIdOfDep(String depId, Connection conn) throws MFFoundationException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append(" SELECT ");
			sql.append(this.DEPPARENTID);
			sql.append(" FROM ");
			sql.append(getSchema() + this.DEPTABLE);
			sql.append(" WHERE ");
			sql.append(this.DEPID);
			sql.append(" = ?");
			if (sqlLog.isDebugEnabled()) {
				sqlLog.debug(sql.toString());
			}

			stmt = conn.prepareStatement(sql.toString());
			if ((this.DEPIDTYPE != null) && (this.DEPIDTYPE.getValue() == 2))
				stmt.setInt(1, Integer.valueOf(depId).intValue());
			else {
				stmt.setString(1, depId);
			}
			rs = stmt.executeQuery();
			String parentDepId = null;
			while (rs.next()) {
				int i = 0;
				if ((this.DEPIDTYPE != null) && (this.DEPIDTYPE.getValue() == 2))
					parentDepId = String.valueOf(rs.getInt(++i));
				else {
					parentDepId = rs.getString(++i);
				}
			}
			return parentDepId;
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal("Unable to get parent dep id of #" + depId, e);
			throw new MFFoundationException("Unable to get parent dep id of #" + depId);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the child catalogs of a role catalog, that is, rows whose parent column equals the
	 * argument and whose type column equals ROLETYPEDEFAULT. Without a configured parent column
	 * there is no hierarchy to follow, so it throws MFFoundationException before building any SQL.
	 */
	public List getSubRoleCatalogInfosOfRoleCatalog(String roleCatalogId, Connection conn)
			throws MFFoundationException {
		if (log.isDebugEnabled()) {
			log.debug("get all sub role catalog infos by current role catalog id#" + roleCatalogId);
		}
		if ((this.ROLEPARENTID == null) || (this.ROLEPARENTID.trim().length() == 0)) {
			log.error("invalid role parent id column configration");
			throw new MFFoundationException("invalid role parent id column configration");
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;

		List subRoleCatalogs = new ArrayList();
		try {
			StringBuffer sql = new StringBuffer();
			sql.append(" SELECT ");
			sql.append(this.ROLEID);
			sql.append(" , ");
			sql.append(this.ROLENAME);

			sql.append(" FROM ");
			sql.append(getSchema() + this.ROLETABLE);
			sql.append(" WHERE ");
			sql.append(this.ROLEPARENTID);
			sql.append(" = ?");
			// The type value is inlined rather than bound. With ROLETYPETYPE value 1 and default
			// C, the clause reads TYPECOL='C'; otherwise it reads TYPECOL=C.
			sql.append(" AND ");
			sql.append(this.ROLETYPEVALUE);
			sql.append("=");
			if ((this.ROLETYPETYPE != null) && (this.ROLETYPETYPE.getValue() == 1)) {
				sql.append("'");
			}
			sql.append(this.ROLETYPEDEFAULT);
			if ((this.ROLETYPETYPE != null) && (this.ROLETYPETYPE.getValue() == 1)) {
				sql.append("' ");
			}

			if ((this.ROLEINDEX != null) && (this.ROLEINDEX.trim().length() > 0)) {
				sql.append(" ORDER BY ");
				sql.append(this.ROLEINDEX);
				sql.append(" ASC ");
			}
			if (sqlLog.isDebugEnabled()) {
				sqlLog.debug(sql.toString());
			}

			stmt = conn.prepareStatement(sql.toString());
			if ((this.ROLEIDTYPE != null) && (this.ROLEIDTYPE.getValue() == 2))
				stmt.setInt(1, Integer.valueOf(roleCatalogId).intValue());
			else {
				stmt.setString(1, roleCatalogId);
			}
			rs = stmt.executeQuery();
			BasicMFRole role = null;
			while (rs.next()) {
				role = new BasicMFRole();
				int i = 0;
				if ((this.ROLEIDTYPE != null) && (this.ROLEIDTYPE.getValue() == 2))
					role.setRoleId(String.valueOf(rs.getInt(++i)));
				else {
					role.setRoleId(rs.getString(++i));
				}
				role.setRoleName(rs.getString(++i));
				subRoleCatalogs.add(role);
			}
			return subRoleCatalogs;
		} catch (SQLException e) {
			log.fatal("Unable to get all sub role catalog infos by current role catalog id#" + roleCatalogId, e);
			throw new MFFoundationException("Unable to get all sub role catalog infos by current role catalog id#"
					+ roleCatalogId);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Mirror of getSubRoleCatalogInfosOfRoleCatalog with <> in place of =, so it returns the roles
	 * under a catalog rather than its sub-catalogs. Together the two split a catalog's children
	 * into disjoint sets, except rows whose type column is NULL, which neither comparison matches
	 * in SQL.
	 */
	public List getSubRoleInfosOfRoleCatalog(String roleCatalogId, Connection conn) throws MFFoundationException {
		if (log.isDebugEnabled()) {
			log.debug("get all sub role infos by current role catalog id#" + roleCatalogId);
		}
		if ((this.ROLEPARENTID == null) || (this.ROLEPARENTID.trim().length() == 0)) {
			log.error("invalid role parent id column configration");
			throw new MFFoundationException("invalid role parent id column configration");
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;

		List subRoleCatalogs = new ArrayList();
		try {
			StringBuffer sql = new StringBuffer();
			sql.append(" SELECT ");
			sql.append(this.ROLEID);
			sql.append(" , ");
			sql.append(this.ROLENAME);

			sql.append(" FROM ");
			sql.append(getSchema() + this.ROLETABLE);
			sql.append(" WHERE ");
			sql.append(this.ROLEPARENTID);
			sql.append(" = ?");
			sql.append(" AND ");
			sql.append(this.ROLETYPEVALUE);
			sql.append("<>");
			if ((this.ROLETYPETYPE != null) && (this.ROLETYPETYPE.getValue() == 1)) {
				sql.append("'");
			}
			sql.append(this.ROLETYPEDEFAULT);
			if ((this.ROLETYPETYPE != null) && (this.ROLETYPETYPE.getValue() == 1)) {
				sql.append("' ");
			}

			if ((this.ROLEINDEX != null) && (this.ROLEINDEX.trim().length() > 0)) {
				sql.append(" ORDER BY ");
				sql.append(this.ROLEINDEX);
				sql.append(" ASC ");
			}
			if (sqlLog.isDebugEnabled()) {
				sqlLog.debug(sql.toString());
			}

			stmt = conn.prepareStatement(sql.toString());
			if ((this.ROLEIDTYPE != null) && (this.ROLEIDTYPE.getValue() == 2))
				stmt.setInt(1, Integer.valueOf(roleCatalogId).intValue());
			else {
				stmt.setString(1, roleCatalogId);
			}
			rs = stmt.executeQuery();
			BasicMFRole role = null;
			while (rs.next()) {
				role = new BasicMFRole();
				int i = 0;
				if ((this.ROLEIDTYPE != null) && (this.ROLEIDTYPE.getValue() == 2))
					role.setRoleId(String.valueOf(rs.getInt(++i)));
				else {
					role.setRoleId(rs.getString(++i));
				}
				role.setRoleName(rs.getString(++i));
				subRoleCatalogs.add(role);
			}
			return subRoleCatalogs;
		} catch (SQLException e) {
			log.fatal("Unable to get all sub role catalog infos by current role catalog id#" + roleCatalogId, e);
			throw new MFFoundationException("Unable to get all sub role catalog infos by current role catalog id#"
					+ roleCatalogId);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns every row of the role table, catalogs included, as id-and-name roles ordered by the
	 * role id column; for string ids that order follows the database's string collation.
	 */
	public List getAllRoleInfos(Connection conn) throws MFFoundationException {
		if (log.isDebugEnabled()) {
			log.debug("get all roles been called");
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append(" SELECT ");
			sql.append(this.ROLEID);
			sql.append(" , ");
			sql.append(this.ROLENAME);
			sql.append(" FROM ");
			sql.append(getSchema() + this.ROLETABLE);
			sql.append(" ORDER BY ");
			sql.append(this.ROLEID);
			stmt = conn.prepareStatement(sql.toString());
			if (sqlLog.isDebugEnabled()) {
				sqlLog.debug(sql.toString());
			}
			rs = stmt.executeQuery();

			List roleList = new ArrayList();
			BasicMFRole role = null;
			while (rs.next()) {
				role = new BasicMFRole();
				int j = 0;
				if ((this.ROLEIDTYPE != null) && (this.ROLEIDTYPE.getValue() == 2))
					role.setRoleId(String.valueOf(rs.getInt(++j)));
				else {
					role.setRoleId(rs.getString(++j));
				}
				role.setRoleName(rs.getString(++j));
				roleList.add(role);
			}
			return roleList;
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal("Unable to get all roles", e);
			throw new MFFoundationException("Unable to get all roles");
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the ids of users assigned a role, in ascending USERROLEINDEX order when configured.
	 * The limit column decides the filter: a given limitDepId keeps assignments limited to that
	 * department, no limitDepId keeps those equal to the configured default, and with no limit
	 * column every assignment counts. A blank titleId returns an empty list without querying.
	 */
	public List getUserIdsWithRole(String titleId, String limitDepId, Connection conn) throws MFFoundationException {
		if (log.isDebugEnabled()) {
			log.debug("get use ids of title #" + titleId + ", limitDepId #" + limitDepId);
		}
		List userIds = new ArrayList();
		if ((titleId == null) || (titleId.trim().length() == 0)) {
			return userIds;
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT ");
			sql.append(this.USERROLEUSERID);
			sql.append(" FROM ");
			sql.append(getSchema() + this.USERROLETABLE);
			sql.append(" WHERE ");
			sql.append(this.USERROLEROLEID);
			sql.append(" = ?");
			// A limitDepId given while no limit column is configured is ignored, leaving only the
			// role filter and a single placeholder.
			if ((limitDepId != null) && (limitDepId.trim().length() > 0)) {
				if ((this.USERROLELIMITDEPID != null) && (this.USERROLELIMITDEPID.trim().length() > 0)) {
					sql.append(" AND ");
					sql.append(this.USERROLELIMITDEPID);
					sql.append(" = ? ");
				}
			} else if ((this.USERROLELIMITDEPID != null) && (this.USERROLELIMITDEPID.trim().length() > 0)) {
				// The default is spliced in as a quoted literal, so a default of 0 yields AND (
				// LIMITCOL = '0' ) and needs no extra binding.
				sql.append(" AND (");
				sql.append(this.USERROLELIMITDEPID);
				sql.append(" = '");

				sql.append(this.USERROLELIMITDEPIDDEFAULT);

				sql.append("' ) ");
			}

			if ((this.USERROLEINDEX != null) && (this.USERROLEINDEX.trim().length() > 0)) {
				sql.append(" ORDER BY ");
				sql.append(this.USERROLEINDEX);
				sql.append(" ASC ");
			}
			stmt = conn.prepareStatement(sql.toString());
			if (sqlLog.isDebugEnabled()) {
				sqlLog.debug(sql.toString());
			}

			if ((this.ROLEIDTYPE != null) && (this.ROLEIDTYPE.getValue() == 2))
				stmt.setInt(1, Integer.valueOf(titleId).intValue());
			else {
				stmt.setString(1, titleId);
			}

			// Parameter 2 is bound only under the same condition that added its placeholder, which
			// keeps bound parameters and placeholders in step.
			if ((limitDepId != null) && (limitDepId.trim().length() > 0)) {
				if ((this.USERROLELIMITDEPID != null) && (this.USERROLELIMITDEPID.trim().length() > 0)) {
					if ((this.DEPIDTYPE != null) && (this.DEPIDTYPE.getValue() == 2))
						stmt.setInt(2, Integer.valueOf(limitDepId).intValue());
					else {
						stmt.setString(2, limitDepId);
					}
				}
			}
			rs = stmt.executeQuery();

			while (rs.next()) {
				String userId = null;
				// The user id column of the user-role table is read with USERIDTYPE, so that
				// column is expected to share the user table's id type.
				if ((this.USERIDTYPE != null) && (this.USERIDTYPE.getValue() == 2))
					userId = String.valueOf(rs.getInt(1));
				else {
					userId = rs.getString(1);
				}
				userIds.add(userId);
			}
			log.debug("the result of users of role is:" + userIds);
			return userIds;
		} catch (SQLException e) {
			if (log.isDebugEnabled()) {
				e.printStackTrace();
			}
			log.fatal("get use ids of role #" + titleId + ", limitDepId #" + limitDepId, e);
			throw new MFFoundationException("get use ids of role #" + titleId + ", limitDepId #" + limitDepId);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads a user by logon name, including the stored password; the logon name is always bound as
	 * a string. A missing user raises MFFoundationException with the logon name in its message,
	 * and that exception passes the SQLException catch unchanged. If several rows share the logon
	 * name, each builds a fresh user and the last one is returned.
	 */
	public MFUser lookupUser(String logonName, Connection conn) throws MFFoundationException {
		log.debug("get user been called, logonName#" + logonName);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append(" SELECT  ");
			sql.append(this.USERID);
			sql.append(", ");
			sql.append(this.USERNAME);
			sql.append(", ");
			sql.append(this.USERPASSWORD);

			if ((this.USERORGID != null) && (this.USERORGID.trim().length() > 0)) {
				sql.append(", ");
				sql.append(this.USERORGID);
			}

			if ((this.USEREMAIL != null) && (this.USEREMAIL.trim().length() > 0)) {
				sql.append(", ");
				sql.append(this.USEREMAIL);
			}

			if ((this.USERMOBILE != null) && (this.USERMOBILE.trim().length() > 0)) {
				sql.append(", ");
				sql.append(this.USERMOBILE);
			}

			if ((this.USERRTX != null) && (this.USERRTX.trim().length() > 0)) {
				sql.append(", ");
				sql.append(this.USERRTX);
			}

			sql.append(" FROM ");
			sql.append(getSchema() + this.USERTABLE);
			sql.append(" WHERE ");
			sql.append(this.USERLOGONNAME);
			sql.append(" = ? ");
			stmt = conn.prepareStatement(sql.toString());
			if (sqlLog.isDebugEnabled()) {
				sqlLog.debug(sql.toString());
			}

			stmt.setString(1, logonName);
			rs = stmt.executeQuery();
			BasicMFUser user = null;
			while (rs.next()) {
				user = new BasicMFUser();
				// i walks the result columns in SELECT order: id, name and password at 1 to 3,
				// then each configured optional column in the order appended above.
				int i = 0;
				String userId = null;
				if ((this.USERIDTYPE != null) && (this.USERIDTYPE.getValue() == 2))
					userId = String.valueOf(rs.getInt(++i));
				else {
					userId = rs.getString(++i);
				}
				String name = rs.getString(++i);
				String password = rs.getString(++i);

				if ((this.USERORGID != null) && (this.USERORGID.trim().length() > 0)) {
					String orgId = null;
					if ((this.DEPIDTYPE != null) && (this.DEPIDTYPE.getValue() == 2))
						orgId = String.valueOf(rs.getInt(++i));
					else {
						orgId = rs.getString(++i);
					}
					user.setOrgId(orgId);
				}

				if ((this.USEREMAIL != null) && (this.USEREMAIL.trim().length() > 0)) {
					String email = rs.getString(++i);
					user.setEmail(email);
				}

				if ((this.USERMOBILE != null) && (this.USERMOBILE.trim().length() > 0)) {
					String mobile = rs.getString(++i);
					user.setMobileNumber(mobile);
				}

				if ((this.USERRTX != null) && (this.USERRTX.trim().length() > 0)) {
					String rtxNumber = rs.getString(++i);
					user.setRTXNumber(rtxNumber);
				}

				user.setUserId(userId);
				user.setUserName(name);
				user.setPassword(password);
			}
			if (user == null) {
				log.info("current user doesn't exist!");
				throw new MFFoundationException("the user doesn't exist, user logon name#" + logonName);
			}
			return user;
		} catch (SQLException e) {
			if (log.isDebugEnabled()) {
				e.printStackTrace();
			}
			log.fatal("Unable to get user", e);
			throw new MFFoundationException("Unable to get user");
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns one BasicMFRole per user-role row of the user, carrying the role id and, when a
	 * limit column is configured, its limit department and an unlimited flag. With default 0, a
	 * row limited to 0 is unlimited, while a row limited to D5 keeps limit D5 and stays limited.
	 * Without a limit column, or with an empty default, every role is unlimited.
	 */
	public List getRoleInfosOfUser(String userId, Connection conn) throws MFFoundationException {
		if (log.isDebugEnabled()) {
			log.debug("get role ids of user " + userId);
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append(" SELECT ");
			sql.append(this.USERROLEROLEID);
			// The limit column is added whenever it is non-null, so position 2 holds it under the
			// same condition that the loop below reads it.
			if (this.USERROLELIMITDEPID != null) {
				sql.append(",");
				sql.append(this.USERROLELIMITDEPID);
			}
			sql.append(" FROM ");
			sql.append(getSchema() + this.USERROLETABLE);
			sql.append(" WHERE ");
			sql.append(this.USERROLEUSERID);
			sql.append(" = ? ");
			stmt = conn.prepareStatement(sql.toString());
			if (sqlLog.isDebugEnabled()) {
				sqlLog.debug(sql.toString());
			}

			if ((this.USERIDTYPE != null) && (this.USERIDTYPE.getValue() == 2))
				stmt.setInt(1, Integer.parseInt(userId));
			else {
				stmt.setString(1, userId);
			}
			rs = stmt.executeQuery();
			List titles = new ArrayList();
			StringBuffer str = new StringBuffer();
			while (rs.next()) {
				BasicMFRole role = new BasicMFRole();

				String title = rs.getString(1);

				if ((this.ROLEIDTYPE != null) && (this.ROLEIDTYPE.getValue() == 2))
					title = String.valueOf(rs.getInt(1));
				else {
					title = rs.getString(1);
				}

				role.setRoleId(title);

				if (this.USERROLELIMITDEPID != null) {
					String limitedDepId = null;
					if ((this.DEPIDTYPE != null) && (this.DEPIDTYPE.getValue() == 2))
						limitedDepId = String.valueOf(rs.getInt(2));
					else {
						limitedDepId = rs.getString(2);
					}
					role.setLimitDepId(limitedDepId);
					if ((CommonUtil.isNullOrEmpty(this.USERROLELIMITDEPIDDEFAULT))
							|| (this.USERROLELIMITDEPIDDEFAULT.equals(limitedDepId))) {
						role.setUnLimitedFlag(true);
					}
				} else {
					role.setUnLimitedFlag(true);
				}

				str.append("title:" + title + ",limitedDepId:" + role.getLimitDepId() + ";");
				titles.add(role);
			}
			if (titles.size() == 0)
				log.debug("the role ids of user is:[]");
			else {
				log.debug("the role ids of user is:" + titles);
			}
			return titles;
		} catch (SQLException e) {
			log.fatal("Unable to get titles of user " + userId, e);
			throw new MFFoundationException("Unable to get titles of user " + userId);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the department ids linked to a user in the user-department table, in database order
	 * with duplicates kept; the user id is bound with USERIDTYPE and each department id read with
	 * DEPIDTYPE.
	 */
	public List getDepIdsOfUser(String userId, Connection conn) throws MFFoundationException {
		if (log.isDebugEnabled()) {
			log.debug("get organizations of user " + userId);
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append(" SELECT ");
			sql.append(this.USERDEPDEPID);
			sql.append(" FROM ");
			sql.append(getSchema() + this.USERDEPTABLE);
			sql.append(" WHERE ");
			sql.append(this.USERDEPUSERID);
			sql.append(" = ? ");
			sqlLog.debug("the sql of getDepIds of user is:" + sql);
			stmt = conn.prepareStatement(sql.toString());
			if (sqlLog.isDebugEnabled()) {
				sqlLog.debug(sql.toString());
			}

			if ((this.USERIDTYPE != null) && (this.USERIDTYPE.getValue() == 2))
				stmt.setInt(1, Integer.valueOf(userId).intValue());
			else {
				stmt.setString(1, userId);
			}
			rs = stmt.executeQuery();
			List depIds = new ArrayList();
			while (rs.next()) {
				String depId = null;

				if ((this.DEPIDTYPE != null) && (this.DEPIDTYPE.getValue() == 2))
					depId = String.valueOf(rs.getInt(1));
				else {
					depId = rs.getString(1);
				}
				depIds.add(depId);
			}
			log.debug("the dep ids is:" + depIds);
			return depIds;
		} catch (SQLException e) {
			log.fatal("Unable to get organizations of user " + userId, e);
			throw new MFFoundationException("Unable to get organizations of user " + userId);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns id-and-name users linked directly to a department; sub-departments are not included.
	 * When no department id column is configured, it returns an empty list without querying.
	 */
	public List getSubUserInfosOfDep(String depId, Connection conn) throws MFFoundationException {
		if (log.isDebugEnabled()) {
			log.debug("get user of dep :" + depId);
		}
		List users = new ArrayList();
		if ((this.DEPID == null) || (this.DEPID.trim().length() == 0)) {
			return users;
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			StringBuffer sql = new StringBuffer();

			// When the department link lives in the user table itself (names compared ignoring
			// case), that table's department column is queried directly; otherwise user table A is
			// joined to link table B on user id.
			if (this.USERDEPTABLE.equalsIgnoreCase(this.USERTABLE)) {
				sql.append(" SELECT ");
				sql.append(this.USERID);
				sql.append(",");
				sql.append(this.USERNAME);
				sql.append(" FROM ");
				sql.append(getSchema() + this.USERTABLE);
				sql.append(" WHERE ");
				sql.append(this.USERDEPDEPID);
				sql.append(" = ?");
				if ((this.USERDEPINDEX != null) && (this.USERDEPINDEX.trim().length() > 0)) {
					sql.append(" ORDER BY ");
					sql.append(this.USERDEPINDEX);
					sql.append(" ASC ");
				}
			} else {
				sql.append("SELECT A.");
				sql.append(this.USERID);
				sql.append(",");
				sql.append(this.USERNAME);
				sql.append(" FROM ");
				sql.append(getSchema() + this.USERTABLE);
				sql.append(" A, ");
				sql.append(getSchema() + this.USERDEPTABLE);
				sql.append(" B  WHERE A.");
				sql.append(this.USERID);
				sql.append(" = B.");
				sql.append(this.USERDEPUSERID);
				sql.append("  AND B.");
				sql.append(this.USERDEPDEPID);
				sql.append(" = ?");
				if ((this.USERDEPINDEX != null) && (this.USERDEPINDEX.trim().length() > 0)) {
					sql.append(" ORDER BY ");
					sql.append(this.USERDEPINDEX);
					sql.append(" ASC ");
				}
			}

			stmt = conn.prepareStatement(sql.toString());
			if (sqlLog.isDebugEnabled()) {
				sqlLog.debug(sql.toString());
			}

			if ((this.DEPIDTYPE != null) && (this.DEPIDTYPE.getValue() == 2))
				stmt.setInt(1, Integer.valueOf(depId).intValue());
			else {
				stmt.setString(1, depId);
			}

			rs = stmt.executeQuery();

			while (rs.next()) {
				String userId = null;
				if ((this.USERIDTYPE != null) && (this.USERIDTYPE.getValue() == 2))
					userId = String.valueOf(rs.getInt(1));
				else {
					userId = rs.getString(1);
				}
				String userName = rs.getString(2);
				BasicMFUser user = new BasicMFUser();
				user.setUserId(userId);
				user.setUserName(userName);
				users.add(user);
			}

			return users;
		} catch (SQLException e) {
			log.fatal("get users of dep :" + depId, e);
			throw new MFFoundationException("get user of dep :" + depId);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the distinct ids of users in a department and all of its descendants; a null or
	 * blank depId returns an empty list. DEPIDISBYRULE chooses how descendants are found: by id
	 * prefix, or by a hierarchical subquery.
	 */
	public List getUserIdsInDep(String depId, Connection conn) throws MFFoundationException {
		if (log.isDebugEnabled()) {
			log.debug("get user of dep:" + depId);
		}
		List userIds = new ArrayList();
		if ((depId == null) || (depId.trim().length() == 0)) {
			return userIds;
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT ");
			sql.append(this.USERDEPUSERID);
			sql.append(" FROM ");
			sql.append(getSchema() + this.USERDEPTABLE);
			sql.append(" WHERE ");
			
			// Prefix mode: for department 0102 the pattern 0102% matches 0102 itself and
			// descendants such as 010203, since child ids are built by extending the parent's id.
			if(DEPIDISBYRULE){
				sql.append(this.USERDEPDEPID);
				sql.append(" LIKE ? ");
			}else{
				sql.append(this.USERDEPDEPID);
				sql.append(" IN ");
				sql.append("(");
				// Hierarchy mode: the one-element list makes generateWherePartOfFullDep write
				// exactly one placeholder, which becomes parameter 1 bound below; the CONNECT BY
				// subquery yields depId and every department beneath it.
				List fullDepIds = new ArrayList();
				fullDepIds.add(depId);
				generateWherePartOfFullDep(sql, fullDepIds);
				sql.append(" ) ");
			}

			
			if ((this.USERDEPINDEX != null) && (this.USERDEPINDEX.trim().length() > 0)) {
				sql.append(" ORDER BY ");
				sql.append(this.USERDEPINDEX);
				sql.append(" ASC ");
			}
			stmt = conn.prepareStatement(sql.toString());
			if (sqlLog.isDebugEnabled()) {
				sqlLog.debug(sql.toString());
			}

			if(!DEPIDISBYRULE){
				if ((this.DEPIDTYPE != null) && (this.DEPIDTYPE.getValue() == 2))
					stmt.setInt(1, Integer.parseInt(depId));
				else {
					stmt.setString(1, depId);
				}
			} else {
				// dep ids built by rule: match every dep id starting with the given one
				stmt.setString(1, depId + "%");
			}
			
			
			
			rs = stmt.executeQuery();

			while (rs.next()) {
				String userId = null;
				if ((this.USERIDTYPE != null) && (this.USERIDTYPE.getValue() == 2))
					userId = String.valueOf(rs.getInt(1));
				else {
					userId = rs.getString(1);
				}
				// A user linked to several departments in the subtree appears once, in order of
				// first occurrence.
				if (!userIds.contains(userId)) {
					userIds.add(userId);
				}
			}

			log.debug(" the userIds of users in dep:" + depId + " is:" + userIds);
			return userIds;
		} catch (SQLException e) {
			if (log.isDebugEnabled()) {
				e.printStackTrace();
			}
			log.fatal("unable to get user of dep:" + depId, e);
			throw new MFFoundationException("unable to get user of dep:" + depId);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Merges two sources. First come users of the department subtree who also hold the role under
	 * the default limit. Then users whose assignment is limited to exactly depId are appended if
	 * not yet present. With subtree users [u1, u2], default-limit holders [u2, u3] and holders
	 * limited to depId [u4, u2], the result is [u2, u4].
	 */
	public List getUserIdsInDepAndRole(String depId, String roleId, Connection conn) throws MFFoundationException {
		if (log.isDebugEnabled()) {
			log.debug("get user ids of organization #" + depId + ", and titles #" + roleId);
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List userIds = new ArrayList();
		try {
			List idsOfDep = getUserIdsInDep(depId, conn);
			List idsOfRole = getUserIdsWithRole(roleId, null, conn);
			for (Iterator iter = idsOfDep.iterator(); iter.hasNext();) {
				String id = (String) iter.next();
				if (idsOfRole.contains(id)) {
					userIds.add(id);
				}
			}

			// The second pass runs only with a configured limit column; without one,
			// getUserIdsWithRole ignores limitDepId and would return the same holders again.
			if ((depId != null) && (this.USERROLELIMITDEPID != null) && (this.USERROLELIMITDEPID.trim().length() > 0)) {
				List idsOfPosition = getUserIdsWithRole(roleId, depId, conn);
				for (Iterator posIter = idsOfPosition.iterator(); posIter.hasNext();) {
					Object posId = posIter.next();
					if (!userIds.contains(posId)) {
						userIds.add(posId);
					}
				}
			}

			log.debug("the result of users in dep and role is:" + userIds);
			return userIds;
		} catch (Exception e) {
			if (log.isDebugEnabled()) {
				e.printStackTrace();
			}
			log.fatal("unable to get user ids of department #" + depId + ", and titles #" + roleId, e);
			throw new MFFoundationException("unable to get user ids of department #" + depId + ", and titles #"
					+ roleId);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Searches roles whose id and/or name contain the given fragments, combining both with AND
	 * when both are non-blank and returning every role when both are blank. orderFilter is
	 * appended verbatim after the WHERE part, so it must be a complete clause with its own leading
	 * space, such as ORDER BY ROLENAME.
	 */
	public List queryRoleInfos(String id, String name, String orderFilter, Connection conn)
			throws MFFoundationException {
		if (log.isDebugEnabled()) {
			log.debug("search roles by key id#" + id + ",name#" + name);
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append(" SELECT ");
			sql.append(this.ROLEID);
			sql.append(" , ");
			sql.append(this.ROLENAME);
			sql.append(" FROM ");
			sql.append(getSchema() + this.ROLETABLE);

			if (((id != null) && (id.trim().length() != 0)) || ((name != null) && (name.trim().length() != 0))) {
				sql.append(" WHERE ");
			}
			if ((id != null) && (id.trim().length() != 0)) {
				sql.append(this.ROLEID);
				sql.append(" LIKE ? ");
			}

			if ((name != null) && (name.trim().length() != 0)) {
				if ((id != null) && (id.trim().length() != 0)) {
					sql.append(" AND ");
				}
				sql.append(this.ROLENAME);
				sql.append(" LIKE ? ");
			}
			if ((orderFilter != null) && (orderFilter.trim().length() > 0)) {
				sql.append(orderFilter);
			}
			stmt = conn.prepareStatement(sql.toString());
			if (sqlLog.isDebugEnabled()) {
				sqlLog.debug(sql.toString());
			}
			// Parameters are bound in the same id-then-name order in which the LIKE clauses were
			// appended, each wrapped as %value%; a blank value adds no clause and uses no index.
			int paramIndex = 1;
			if ((id != null) && (id.trim().length() != 0)) {
				stmt.setString(paramIndex++, "%" + id + "%");
			}
			if ((name != null) && (name.trim().length() != 0)) {
				stmt.setString(paramIndex++, "%" + name + "%");
			}
			rs = stmt.executeQuery();

			List roleList = new ArrayList();
			BasicMFRole role = null;
			while (rs.next()) {
				role = new BasicMFRole();
				int j = 0;
				if ((this.ROLEIDTYPE != null) && (this.ROLEIDTYPE.getValue() == 2))
					role.setRoleId(String.valueOf(rs.getInt(++j)));
				else {
					role.setRoleId(rs.getString(++j));
				}
				role.setRoleName(rs.getString(++j));
				roleList.add(role);
			}
			return roleList;
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal("Unable to get users of userIds", e);
			throw new MFFoundationException("Unable to get users of userIds");
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Appends a hierarchical subquery selecting a set of start departments and all their
	 * descendants, where CONNECT BY PRIOR DEPID = PARENTID steps from each parent to its children.
	 * One placeholder is written per list element, so two ids give IN ( ? , ? ). The ids are not
	 * written into the SQL, and the caller must bind them in list order.
	 */
	protected void generateWherePartOfFullDep(StringBuffer wherePart, List fullDepIds) {
		wherePart.append(" SELECT ");
		wherePart.append(this.DEPID);
		wherePart.append(" FROM ");
		wherePart.append(getSchema() + this.DEPTABLE);
		wherePart.append(" connect by prior ");
		wherePart.append(this.DEPID);
		wherePart.append(" = ");
		wherePart.append(this.DEPPARENTID);
		wherePart.append(" Start with ");
		wherePart.append(this.DEPID);
		wherePart.append(" IN (");
		int k = 0;
		for (Iterator fullDepIdIter = fullDepIds.iterator(); fullDepIdIter.hasNext();) {
			String fullDepId = (String) fullDepIdIter.next();
			if (k > 0) {
				wherePart.append(",");
			}
			wherePart.append(" ? ");
			k++;
		}
		wherePart.append(" ) ");
	}

	/**
	 * Paged variant of queryRoleInfos that returns one page of matching roles plus the total match
	 * count in a BasicPage. The filtered, ordered query is wrapped twice so ROWNUM is assigned
	 * after ordering. The middle level caps rows at start + count - 1 and the outer level drops
	 * rows before start. With start 11 and count 10 the bounds are 20 and 11, giving rows 11 to
	 * 20.
	 */
	public Page queryRoleInfosPage(String id, String name, String orderFilter, int start, int count, Connection conn)
			throws MFFoundationException {
		if (log.isDebugEnabled()) {
			log.debug("search roles by key id#" + id + ",name#" + name);
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ResultSet rsSize = null;
		PreparedStatement stmtSize = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append(" SELECT ");
			sql.append(this.ROLEID);
			sql.append(" , ");
			sql.append(this.ROLENAME);
			sql.append(" FROM ");

			// 把记录添加上rownum
			sql.append("(");
			sql.append("SELECT a.");
			sql.append(this.ROLEID);
			sql.append(" , ");
			sql.append("a.");
			sql.append(this.ROLENAME);
			sql.append(", rownum rnum ");
			sql.append(" FROM (");

			sql.append(" SELECT ");
			sql.append(this.ROLEID);
			sql.append(" , ");
			sql.append(this.ROLENAME);
			sql.append(" FROM ");
			sql.append(getSchema() + this.ROLETABLE);

			// The WHERE text is kept apart so the count query below can reuse it, giving a total
			// under the same id and name filters but without ORDER BY or row limits.
			StringBuffer wherePart = new StringBuffer();
			if (((id != null) && (id.trim().length() != 0)) || ((name != null) && (name.trim().length() != 0))) {
				wherePart.append(" WHERE ");
			}

			if ((id != null) && (id.trim().length() != 0)) {
				wherePart.append(this.ROLEID);
				wherePart.append(" LIKE ? ");
			}

			if ((name != null) && (name.trim().length() != 0)) {
				if ((id != null) && (id.trim().length() != 0)) {
					wherePart.append(" AND ");
				}
				wherePart.append(this.ROLENAME);
				wherePart.append(" LIKE ? ");
			}
			sql.append(wherePart.toString());
			if ((orderFilter != null) && (orderFilter.trim().length() > 0)) {
				sql.append(orderFilter);
			}

			// 最外面把rownum加上
			sql.append("   ) a where rownum <= ?  ) where  rnum>= ?  ");
			stmt = conn.prepareStatement(sql.toString());

			if (sqlLog.isDebugEnabled()) {
				sqlLog.debug(sql.toString());
			}

			int paramIndex = 1;
			if ((id != null) && (id.trim().length() != 0)) {
				stmt.setString(paramIndex++, "%" + id + "%");
			}
			if ((name != null) && (name.trim().length() != 0)) {
				stmt.setString(paramIndex++, "%" + name + "%");
			}
			// start is the 1-based number of the page's first row, count the page size
			stmt.setInt(paramIndex++, start + count - 1);
			stmt.setInt(paramIndex++, start);

			rs = stmt.executeQuery();

			List roleList = new ArrayList();
			BasicMFRole role = null;
			while (rs.next()) {
				role = new BasicMFRole();
				int j = 0;
				if ((this.ROLEIDTYPE != null) && (this.ROLEIDTYPE.getValue() == 2))
					role.setRoleId(String.valueOf(rs.getInt(++j)));
				else {
					role.setRoleId(rs.getString(++j));
				}
				role.setRoleName(rs.getString(++j));
				roleList.add(role);
			}

			// 查询记录总条数的sql
			StringBuffer sqlSize = new StringBuffer();
			sqlSize.append(" SELECT COUNT(*) FROM ");
			sqlSize.append(getSchema() + this.ROLETABLE);
			if (wherePart != null) {
				sqlSize.append(wherePart.toString());
			}

			stmtSize = conn.prepareStatement(sqlSize.toString());
			if (sqlLog.isDebugEnabled()) {
				sqlLog.debug(sqlSize.toString());
			}

			// The count statement repeats the id and name bindings in the same order, because its
			// WHERE text has the same placeholders.
			int sizeParamIndex = 1;
			if ((id != null) && (id.trim().length() != 0)) {
				stmtSize.setString(sizeParamIndex++, "%" + id + "%");
			}
			if ((name != null) && (name.trim().length() != 0)) {
				stmtSize.setString(sizeParamIndex++, "%" + name + "%");
			}

			rsSize = stmtSize.executeQuery();
			int totalSize = getEntityTotalSize(rsSize);
			BasicPage page = new BasicPage(roleList, start, count, totalSize);

			return page;
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal("Unable to search roles by key id#" + id + ",name#" + name, e);
			throw new MFFoundationException("Unable to search roles by key id#" + id + ",name#" + name);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
				if (rsSize != null)
					rsSize.close();
				if (stmtSize != null)
					stmtSize.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Moves to the first row and returns its first column as an int; meant for a single-row
	 * COUNT(*) result such as the one built in queryRoleInfosPage.
	 */
	public int getEntityTotalSize(ResultSet rsSize) throws SQLException {
		rsSize.next();
		return rsSize.getInt(1);
	}

	/**
	 * User ids of the department itself, without its sub-departments.
	 */
	public List getUserIdsInCurrentDep(String depId, Connection conn) throws MFFoundationException {
		List userIds = new ArrayList();
		if ((depId == null) || (depId.trim().length() == 0)) {
			return userIds;
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Matches only the exact department id, unlike getUserIdsInDep, which also covers
			// descendants.
			String sql = "SELECT " + this.USERDEPUSERID + " FROM " + getSchema() + this.USERDEPTABLE + " WHERE "
					+ this.USERDEPDEPID + " = ?";
			stmt = conn.prepareStatement(sql);
			if (sqlLog.isDebugEnabled()) {
				sqlLog.debug(sql);
			}
			if ((this.DEPIDTYPE != null) && (this.DEPIDTYPE.getValue() == 2))
				stmt.setInt(1, Integer.parseInt(depId));
			else
				stmt.setString(1, depId);
			rs = stmt.executeQuery();
			while (rs.next()) {
				String userId = ((this.USERIDTYPE != null) && (this.USERIDTYPE.getValue() == 2)) ? String
						.valueOf(rs.getInt(1)) : rs.getString(1);
				// Duplicate link rows for the same user yield a single id, kept in first-seen
				// order.
				if (!userIds.contains(userId)) {
					userIds.add(userId);
				}
			}
			return userIds;
		} catch (SQLException e) {
			log.fatal("unable to get user of current dep:" + depId, e);
			throw new MFFoundationException("unable to get user of current dep:" + depId);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * User ids of the department itself (without sub-departments) that hold the role.
	 */
	public List getUserIdsInCurrentDepAndRole(String depId, String roleId, Connection conn)
			throws MFFoundationException {
		// Role holders are fetched with a null limitDepId, so only assignments with the default
		// limit count, or all assignments when no limit column is configured; the result keeps the
		// order of the department's user list.
		List userIds = new ArrayList();
		List idsOfRole = getUserIdsWithRole(roleId, null, conn);
		for (Iterator iter = getUserIdsInCurrentDep(depId, conn).iterator(); iter.hasNext();) {
			Object id = iter.next();
			if (idsOfRole.contains(id)) {
				userIds.add(id);
			}
		}
		return userIds;
	}

	/**
	 * Users whose id or name contains the filter; all users for an empty filter.
	 */
	public List queryUsers(String filterString, Connection conn) throws MFFoundationException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			StringBuffer sql = new StringBuffer("SELECT " + this.USERID + " FROM " + getSchema() + this.USERTABLE);
			// The filter is trimmed and matched as a substring against either the id or the name;
			// with a null or blank filter, no WHERE clause is added and every user id is
			// collected.
			boolean filtered = filterString != null && filterString.trim().length() > 0;
			if (filtered) {
				sql.append(" WHERE " + this.USERID + " LIKE ? OR " + this.USERNAME + " LIKE ?");
			}
			stmt = conn.prepareStatement(sql.toString());
			if (sqlLog.isDebugEnabled()) {
				sqlLog.debug(sql.toString());
			}
			if (filtered) {
				stmt.setString(1, "%" + filterString.trim() + "%");
				stmt.setString(2, "%" + filterString.trim() + "%");
			}
			rs = stmt.executeQuery();
			// Ids are gathered into a set and passed to lookupUsersByIdSet for the full user
			// details, so the returned order is not tied to this query's order. If nothing
			// matched, that call returns an empty list without a second query.
			Set userIds = new HashSet();
			while (rs.next()) {
				userIds.add(((this.USERIDTYPE != null) && (this.USERIDTYPE.getValue() == 2)) ? String.valueOf(rs
						.getInt(1)) : rs.getString(1));
			}
			return lookupUsersByIdSet(userIds, conn);
		} catch (SQLException e) {
			log.fatal("unable to query users by:" + filterString, e);
			throw new MFFoundationException("unable to query users by:" + filterString);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
