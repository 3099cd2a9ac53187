// Stand-in part of the platform's DAS service: the mapping documents of the platform's own entities,
// which the program names in its queries but whose definition files this repository lacks: the
// organization (foundation.org.*, on the organization tables MF_ORG_USER, MF_ORG_DEP, MF_ORG_ROLE,
// MF_USER_IN_ORG, MF_USER_HAS_ROLE), the opinions given on the tasks of flows (foundation.flow.Comment, on
// MF_FLOW_COMMENT, whose columns an opinion list orders by) and the user messages of the client
// (MF_MESSAGE). Queries name them in full, so their short names stay free for the model classes (e.g.
// Department).
package com.gallarel.dasservice;

class PlatformEntities {

	private static String property(String name, String column, String type) {
		return "<property name=\"" + name + "\" column=\"" + column + "\" type=\"" + type + "\"/>";
	}

	private static String entity(String name, String table, String id, String properties) {
		return "<hibernate-mapping auto-import=\"false\"><class entity-name=\"" + name + "\" table=\"" + table + "\">" + id + properties
				+ "</class></hibernate-mapping>";
	}

	private static String id(String name, String column, String generator) {
		return "<id name=\"" + name + "\" column=\"" + column + "\" type=\"string\" length=\"64\"><generator class=\""
				+ generator + "\"/></id>";
	}

	static final String[] MAPPINGS = {
			entity("foundation.org.User", "MF_ORG_USER", id("userId", "USER_ID", "assigned"),
					property("userNo", "USER_NO", "string") + property("userName", "USER_NAME", "string")
							+ property("logonName", "LOGON_NAME", "string") + property("password", "PASSWORD", "string")
							+ property("orgId", "ORG_ID", "string") + property("email", "EMAIL", "string")
							+ property("mobile", "MOBILE", "string") + property("flag", "FLAG", "string")
							+ property("isDeleted", "IS_DELETED", "integer") + property("isInvalidation", "IS_INVALIDATION", "integer")),
			entity("foundation.org.Department", "MF_ORG_DEP", id("sequenceId", "SEQUENCE_ID", "uuid.hex"),
					property("depId", "DEP_ID", "string") + property("parentId", "PARENT_ID", "string")
							+ property("depDesc", "DEP_DESC", "text") + property("depName", "DEP_NAME", "text")
							+ property("depIndex", "DEP_INDEX", "integer") + property("isDeleted", "IS_DELETED", "integer")
							+ property("depType", "DEP_TYPE", "integer") + property("containerType", "CONTAINER_TYPE", "integer")),
			entity("foundation.org.Role", "MF_ORG_ROLE", id("roleId", "ROLE_ID", "uuid.hex"),
					property("roleName", "ROLE_NAME", "string") + property("parentId", "PARENT_ID", "string")
							+ property("isRoleType", "ROLE_TYPE", "integer") + property("roleIndex", "ROLE_INDEX", "integer")),
			entity("foundation.org.UserInOrg", "MF_USER_IN_ORG",
					"<composite-id><key-property name=\"userId\" column=\"USER_ID\" type=\"string\"/>"
							+ "<key-property name=\"depId\" column=\"DEP_ID\" type=\"string\"/></composite-id>",
					property("uuid", "C_UUID", "string") + property("userIndex", "USER_INDEX", "integer")
							+ property("createDate", "C_CREATE_DATE", "timestamp")),
			entity("foundation.org.UserHasRole", "MF_USER_HAS_ROLE",
					"<composite-id><key-property name=\"userId\" column=\"USER_ID\" type=\"string\"/>"
							+ "<key-property name=\"roleId\" column=\"ROLE_ID\" type=\"string\"/></composite-id>", ""),
			entity("foundation.flow.Comment", "MF_FLOW_COMMENT", id("uuid", "UUID", "uuid.hex"),
					property("piid", "PIID", "string") + property("aiid", "AIID", "string") + property("adid", "ADID", "string")
							+ property("taskId", "TASK_ID", "string") + property("activityName", "ACTIVITY_NAME", "string")
							+ property("userId", "USER_ID", "string") + property("userName", "USER_NAME", "string")
							+ property("depName", "DEP_NAME", "string") + property("subjectValue", "SUBJECT_VALUE", "string")
							+ property("contentValue", "CONTENT_VALUE", "text") + property("type", "TYPE", "integer")
							+ property("isSubmit", "IS_SUBMIT", "integer") + property("createdDate", "CREATED_DATE", "timestamp")
							+ property("lastupdateDate", "LASTUPDATE_DATE", "timestamp")),
			entity("com.gallarel.client.foundation.message.model.Message", "MF_MESSAGE", id("uuid", "M_UUID", "uuid.hex"),
					property("userId", "M_USER_ID", "string") + property("userName", "M_USER_NAME", "string")
							+ property("subjectValue", "M_SUBJECT", "string") + property("contentValue", "M_CONTENT", "text")
							+ property("urlValue", "M_URL", "string") + property("piid", "M_PIID", "string")
							+ property("taskId", "M_TASK_ID", "string") + property("msgType", "M_TYPE", "integer")
							+ property("isReaded", "M_IS_READED", "integer") + property("isRemind", "M_IS_REMIND", "integer")
							+ property("createdDate", "M_CREATED_DATE", "timestamp")),
			entity("SysInfo", "MF_SYS_INFO", id("uuid", "M_UUID", "assigned"), property("skin", "M_SKIN", "string")) };
}
