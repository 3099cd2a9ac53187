/* Stand-in for the workflow engine (not in this repository): OrganizationTable, written from its callers. */
package com.gallarel.engine.foundation.config;

import com.gallarel.engine.foundation.organization.IDType;
import com.gallarel.engine.foundation.organization.LDAPServerConfig;

/**
 * Where the organisation lives: tables and columns of users, departments, roles and their links.
 * The stand-in maps them onto the MF_ORG_* tables that the program's own SQL names; no LDAP.
 */
public class OrganizationTable {
	private final String mappingFile;

	public OrganizationTable(String mappingFile) {
		this.mappingFile = mappingFile;
	}

	public String getMappingFile() {
		return mappingFile;
	}

	public LDAPServerConfig getLdapServerConfig() {
		return null;
	}

	public boolean isLdapEnable() {
		return false;
	}

	public boolean isUserLdap() {
		return false;
	}

	public boolean isRoleLdap() {
		return false;
	}

	public boolean isDepLdap() {
		return false;
	}

	public boolean isUserRoleLdap() {
		return false;
	}

	public boolean isUserDepLdap() {
		return false;
	}

	public String getUserTableName() {
		return "MF_ORG_USER";
	}

	public String getUserRoleTableName() {
		return "MF_USER_HAS_ROLE";
	}

	public String getUserDepTableName() {
		return "MF_USER_IN_ORG";
	}

	public String getRoleTableName() {
		return "MF_ORG_ROLE";
	}

	public String getDepTableName() {
		return "MF_ORG_DEP";
	}

	public String getUserIdColName() {
		return "USER_ID";
	}

	public String getUserOrgIdColName() {
		return "ORG_ID";
	}

	public IDType getUserIdType() {
		return IDType.STRING;
	}

	public String getUserLogonNameColName() {
		return "LOGON_NAME";
	}

	public String getUserPasswordColName() {
		return "PASSWORD";
	}

	public String getUserNameColName() {
		return "USER_NAME";
	}

	public String getUserEmailColName() {
		return "EMAIL";
	}

	public String getUserMobileColName() {
		return "MOBILE";
	}

	public String getUserRTXNumberColName() {
		return null;
	}

	public String getUserRoleUserIdColName() {
		return "USER_ID";
	}

	public String getUserRoleRoleIdColName() {
		return "ROLE_ID";
	}

	public String getUserRoleIndexColName() {
		return null;
	}

	public String getUserRoleLimitDepIdColName() {
		return null;
	}

	public String getUserRoleLimitDepIdDefault() {
		return null;
	}

	public String getUserDepUserIdColName() {
		return "USER_ID";
	}

	public String getUserDepDepIdColName() {
		return "DEP_ID";
	}

	public String getUserDepIndexColName() {
		return "USER_INDEX";
	}

	public String getRoleIdColName() {
		return "ROLE_ID";
	}

	public IDType getRoleIdType() {
		return IDType.STRING;
	}

	public String getRoleNameColName() {
		return "ROLE_NAME";
	}

	public boolean getRoleIsTreeFlag() {
		return true;
	}

	public String getRoleParentIdColName() {
		return "PARENT_ID";
	}

	public String getRoleParentIdDefault() {
		return "root";
	}

	public String getRoleTypeValueColName() {
		return "ROLE_TYPE";
	}

	/** ROLE_TYPE of a role catalog; a plain role has 1. */
	public String getRoleTypeValueDefault() {
		return "0";
	}

	public IDType getRoleTypeValueType() {
		return IDType.INTEGER;
	}

	public String getRoleIndexColName() {
		return "ROLE_INDEX";
	}

	public String getDepIdColName() {
		return "SEQUENCE_ID";
	}

	public IDType getDepIdType() {
		return IDType.STRING;
	}

	public boolean getDepIdByRuleFlag() {
		return false;
	}

	public String getDepNameColName() {
		return "DEP_NAME";
	}

	public String getDepParentIdColName() {
		return "PARENT_ID";
	}

	public String getDepIndexColName() {
		return "DEP_INDEX";
	}

	public String getDepParentIdDefault() {
		return "root";
	}
}
