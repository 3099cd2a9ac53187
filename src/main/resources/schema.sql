-- The tables that the start and the stand-ins read and write (MariaDB); run at every start.
-- The workflow engine stand-in: organisation, instances, tasks, calendar, substitutes, messages.
-- Organisation tables as the program's own SQL names them (MF_ORG_*, MF_USER_IN_ORG, MF_USER_HAS_ROLE);
-- the engine reads them through com.gallarel.engine.foundation.config.OrganizationTable.
CREATE TABLE IF NOT EXISTS MF_ORG_USER (
  USER_ID VARCHAR(64) NOT NULL PRIMARY KEY,
  USER_NO VARCHAR(64),
  USER_NAME VARCHAR(128),
  LOGON_NAME VARCHAR(64) UNIQUE,
  PASSWORD VARCHAR(128),
  ORG_ID VARCHAR(64),
  EMAIL VARCHAR(128),
  MOBILE VARCHAR(32),
  FLAG VARCHAR(8) DEFAULT '0',
  IS_DELETED INT DEFAULT 0,
  IS_INVALIDATION INT DEFAULT 0
);
-- the program's HQL reads foundation.org.User.isInvalidation (DataValidateService)
ALTER TABLE MF_ORG_USER ADD COLUMN IF NOT EXISTS IS_INVALIDATION INT DEFAULT 0;
CREATE TABLE IF NOT EXISTS MF_ORG_DEP (
  SEQUENCE_ID VARCHAR(64) NOT NULL PRIMARY KEY,
  DEP_ID VARCHAR(64),
  PARENT_ID VARCHAR(255),
  DEP_DESC LONGTEXT,
  DEP_NAME LONGTEXT,
  DEP_INDEX INT DEFAULT 0,
  IS_DELETED INT DEFAULT 0,
  DEP_TYPE INT,
  CONTAINER_TYPE INT,
  ORG_TYPE INT
);
-- the grid's sub-organisation filters read MF_ORG_DEP.ORG_TYPE (DataGridRenderHelper: 1 and 2)
ALTER TABLE MF_ORG_DEP ADD COLUMN IF NOT EXISTS ORG_TYPE INT;
CREATE TABLE IF NOT EXISTS MF_ORG_ROLE (
  ROLE_ID VARCHAR(64) NOT NULL PRIMARY KEY,
  ROLE_NAME VARCHAR(255),
  PARENT_ID VARCHAR(64) DEFAULT 'root',
  ROLE_TYPE INT DEFAULT 1,
  ROLE_INDEX INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS MF_USER_IN_ORG (
  C_UUID VARCHAR(64),
  USER_ID VARCHAR(64) NOT NULL,
  DEP_ID VARCHAR(64) NOT NULL,
  USER_INDEX INT DEFAULT 0,
  C_CREATE_DATE DATETIME,
  PRIMARY KEY (USER_ID, DEP_ID)
);
CREATE TABLE IF NOT EXISTS MF_USER_HAS_ROLE (
  USER_ID VARCHAR(64) NOT NULL,
  ROLE_ID VARCHAR(64) NOT NULL,
  PRIMARY KEY (USER_ID, ROLE_ID)
);
CREATE TABLE IF NOT EXISTS WF_INS_PROCESS (
  PROCESS_INS_ID VARCHAR(64) NOT NULL PRIMARY KEY,
  PROCESS_TMPL_ID VARCHAR(64),
  PROCESS_DEF_ID VARCHAR(64),
  PACKAGE_TMPL_ID VARCHAR(64),
  PROCESS_NAME VARCHAR(255),
  STATUS INT,
  PRIORITY INT DEFAULT 0,
  STARTER VARCHAR(64),
  CREATOR VARCHAR(64),
  PARENT_PROCESS_INS_ID VARCHAR(64),
  PARENT_PROCESS_NAME VARCHAR(255),
  PARENT_ACTIVITY_INS_ID VARCHAR(64),
  DESCRIPTION VARCHAR(2000),
  CREATED_DATE DATETIME(3),
  STARTED_DATE DATETIME(3),
  COMPLETED_DATE DATETIME(3),
  EXPIRED_DATE DATETIME(3),
  LAST_MODIFIED_DATE DATETIME(3),
  EXATTRIBUTEA VARCHAR(255), EXATTRIBUTEB VARCHAR(255), EXATTRIBUTEC VARCHAR(255), EXATTRIBUTED VARCHAR(255),
  EXATTRIBUTEE VARCHAR(255), EXATTRIBUTEF VARCHAR(255), EXATTRIBUTEG VARCHAR(255), EXATTRIBUTEH VARCHAR(255),
  PROCESS_DATA LONGBLOB
);
CREATE TABLE IF NOT EXISTS WF_INS_ACTIVITY (
  ACTIVITY_INS_ID VARCHAR(64) NOT NULL PRIMARY KEY,
  PROCESS_INS_ID VARCHAR(64),
  ACTIVITY_DEF_ID VARCHAR(64),
  ACTIVITY_TMPL_ID VARCHAR(160),
  PROCESS_TMPL_ID VARCHAR(64),
  PROCESS_DEF_ID VARCHAR(64),
  ACTIVITY_NAME VARCHAR(255),
  PROCESS_NAME VARCHAR(255),
  ACTIVITY_TYPE INT,
  STATUS INT,
  PRIORITY INT DEFAULT 0,
  STARTER VARCHAR(64),
  FROM_ACT_INS_ID VARCHAR(64),
  FROM_TRANSITION_DID VARCHAR(64),
  IS_PARALLEL_ITEM INT DEFAULT 0,
  PARALLEL_ID VARCHAR(64),
  WORK_DURATION BIGINT,
  DESCRIPTION VARCHAR(2000),
  ERROR_REASON VARCHAR(2000),
  EXECUTOR VARCHAR(64),
  RECEIVED_DATE DATETIME(3),
  COMPLETED_DATE DATETIME(3),
  EXPIRED_DATE DATETIME(3),
  LAST_MODIFIED_DATE DATETIME(3),
  EXATTRIBUTEA VARCHAR(255), EXATTRIBUTEB VARCHAR(255), EXATTRIBUTEC VARCHAR(255), EXATTRIBUTED VARCHAR(255),
  EXATTRIBUTEE VARCHAR(255), EXATTRIBUTEF VARCHAR(255), EXATTRIBUTEG VARCHAR(255), EXATTRIBUTEH VARCHAR(255),
  KEY IDX_WF_INS_ACTIVITY_PI (PROCESS_INS_ID)
);
-- the user who completed the activity (FlowTriggerHelper reads it)
ALTER TABLE WF_INS_ACTIVITY ADD COLUMN IF NOT EXISTS EXECUTOR VARCHAR(64);
-- an activity starts when it is received; STARTED_DATE is the process's alone (the statistics join both tables and name it bare)
ALTER TABLE WF_INS_ACTIVITY DROP COLUMN IF EXISTS STARTED_DATE;
CREATE TABLE IF NOT EXISTS WF_INS_TASK (
  TASK_IID VARCHAR(64) NOT NULL PRIMARY KEY,
  ACTIVITY_INS_ID VARCHAR(64),
  PROCESS_INS_ID VARCHAR(64),
  ACTIVITY_DEF_ID VARCHAR(64),
  ACTIVITY_TMPL_ID VARCHAR(160),
  PROCESS_TMPL_ID VARCHAR(64),
  PROCESS_DEF_ID VARCHAR(64),
  ACTIVITY_NAME VARCHAR(255),
  PROCESS_NAME VARCHAR(255),
  USER_ID VARCHAR(64),
  OWNER VARCHAR(64),
  STARTER_ID VARCHAR(64),
  STATUS INT,
  ASSIGN_TYPE INT DEFAULT 1,
  PRIORITY INT DEFAULT 0,
  DESCRIPTION VARCHAR(2000),
  RECEIVED_DATE DATETIME(3),
  STARTED_DATE DATETIME(3),
  COMPLETED_DATE DATETIME(3),
  EXPIRED_DATE DATETIME(3),
  LAST_MODIFIED_DATE DATETIME(3),
  EXATTRIBUTEA VARCHAR(255), EXATTRIBUTEB VARCHAR(255), EXATTRIBUTEC VARCHAR(255), EXATTRIBUTED VARCHAR(255),
  EXATTRIBUTEE VARCHAR(255), EXATTRIBUTEF VARCHAR(255), EXATTRIBUTEG VARCHAR(255), EXATTRIBUTEH VARCHAR(255),
  FROM_USER_ID VARCHAR(64), EXE_URL VARCHAR(1024), AUTH_ITEM_ID VARCHAR(64), IS_GO_BACK INT DEFAULT 0,
  TARGET_USER_ID VARCHAR(64), COMPLETE_TYPE INT,
  KEY IDX_WF_INS_TASK_USER (USER_ID, STATUS),
  KEY IDX_WF_INS_TASK_AI (ACTIVITY_INS_ID)
);
-- columns that the office task lists map their properties to (BizTaskProcessor: targetUserId, completeType)
ALTER TABLE WF_INS_TASK ADD COLUMN IF NOT EXISTS TARGET_USER_ID VARCHAR(64);
ALTER TABLE WF_INS_TASK ADD COLUMN IF NOT EXISTS COMPLETE_TYPE INT;
CREATE TABLE IF NOT EXISTS WF_CALENDAR (
  CALENDAR_ID VARCHAR(64) NOT NULL PRIMARY KEY,
  NAME VARCHAR(255),
  DESCRIPTION VARCHAR(2000)
);
-- WF_CALENDAR may already stand (the console's Hibernate mapping names it without DESCRIPTION); the
-- program's SQL names the calendar's name NAME (BusinessCalendarDao): an older CALENDAR_NAME column stays unused
ALTER TABLE WF_CALENDAR ADD COLUMN IF NOT EXISTS DESCRIPTION VARCHAR(2000);
ALTER TABLE WF_CALENDAR ADD COLUMN IF NOT EXISTS NAME VARCHAR(255);
CREATE TABLE IF NOT EXISTS WF_BUSINESS_DAY_OF_WEEK (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  CALENDAR_ID VARCHAR(64),
  DAY_OF_WEEK INT,
  FROM_TIME VARCHAR(16),
  TO_TIME VARCHAR(16)
);
CREATE TABLE IF NOT EXISTS WF_BUSYCALENDARDATE (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  CALENDAR_ID VARCHAR(64),
  BUSYDATE VARCHAR(16),
  FROM_TIME VARCHAR(16),
  TO_TIME VARCHAR(16)
);
-- special working days as yyyyMMdd in BUSYDATE (RsspTask reads it); an older CAL_DATE column stays unused
ALTER TABLE WF_BUSYCALENDARDATE ADD COLUMN IF NOT EXISTS BUSYDATE VARCHAR(16);
CREATE TABLE IF NOT EXISTS WF_HOLIDAY_RANGE (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  CALENDAR_ID VARCHAR(64),
  FROM_DATE VARCHAR(16),
  TO_DATE VARCHAR(16)
);
CREATE TABLE IF NOT EXISTS WF_SUBSTITUTE (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  USER_ID VARCHAR(64),
  SUBSTITUTOR_ID VARCHAR(64),
  SUBSTITUTOR_NAME VARCHAR(128),
  PROCESS_DEF_ID VARCHAR(64),
  PROCESS_NAME VARCHAR(255),
  ACTIVITY_DEF_ID VARCHAR(64),
  ACTIVITY_NAME VARCHAR(255),
  SUBSTITUTE_TYPE INT DEFAULT 1,
  SCOPE_TYPE INT DEFAULT 1,
  VALID_FROM DATETIME(3),
  VALID_TO DATETIME(3)
);
-- Seed organisation so that the console's log-on has a first user (log-on name admin, password admin:
-- change it after the first log-on). The log-on compares the password as stored.
INSERT IGNORE INTO MF_ORG_DEP (SEQUENCE_ID, DEP_ID, DEP_NAME, PARENT_ID, DEP_INDEX, IS_DELETED) VALUES ('root', 'root', 'Organisation', NULL, 0, 0);
INSERT IGNORE INTO MF_ORG_ROLE (ROLE_ID, ROLE_NAME, PARENT_ID, ROLE_TYPE) VALUES ('SysAdmin', 'System administrator', 'rolemgr', 1);
INSERT IGNORE INTO MF_ORG_ROLE (ROLE_ID, ROLE_NAME, PARENT_ID, ROLE_TYPE) VALUES ('SubSysAdmin', 'Administrator', 'rolemgr', 1);
INSERT IGNORE INTO MF_ORG_ROLE (ROLE_ID, ROLE_NAME, PARENT_ID, ROLE_TYPE) VALUES ('designer', 'Form designer', 'rolemgr', 1);
-- the role catalog at the top of the role trees is rolemgr (SelectAction.getRoleTree); roles seeded under 'root' move there
UPDATE MF_ORG_ROLE SET PARENT_ID = 'rolemgr' WHERE PARENT_ID = 'root';
INSERT IGNORE INTO MF_ORG_USER (USER_ID, USER_NO, USER_NAME, LOGON_NAME, PASSWORD, ORG_ID) VALUES ('admin', 'admin', 'Administrator', 'admin', 'admin', 'root');
INSERT IGNORE INTO MF_USER_HAS_ROLE (USER_ID, ROLE_ID) VALUES ('admin', 'SysAdmin');
-- the console lists substitutes by their last change (SubstituteAction: order by LAST_MODIFIED_DATE)
ALTER TABLE WF_SUBSTITUTE ADD COLUMN IF NOT EXISTS LAST_MODIFIED_DATE DATETIME(3);
-- Process package storage (com.gallarel.template.storage.db.PackageTemplateStore).
-- A package is kept whole as XML in WF_TMPL_PACKAGE.PACKAGE_XML, and processes, activities and data
-- fields get a row each, with the columns the program's own SQL reads.
CREATE TABLE IF NOT EXISTS WF_TMPL_PACKAGE (
  PACKAGE_TID VARCHAR(64) NOT NULL PRIMARY KEY,
  PACKAGE_DID VARCHAR(64),
  PACKAGE_NAME VARCHAR(255),
  RH_VERSION VARCHAR(32),
  RH_AUTHOR VARCHAR(128),
  PUBLICATION_STATUS INT,
  RH_PUB_STATUS VARCHAR(32),
  IS_TEMPLATE INT DEFAULT 0,
  PH_CREATED DATETIME(3),
  PKG_STATUS INT,
  PKG_SUBMIT_TIME DATETIME(3),
  PKG_SUBMIT_USER_ID VARCHAR(64),
  PKG_SUBMIT_USER_NAME VARCHAR(128),
  PKG_OWNER VARCHAR(64),
  UPLOAD_USER_ID VARCHAR(64),
  UPLOAD_TIME DATETIME(3),
  PACKAGE_XML LONGTEXT,
  KEY IDX_WF_TMPL_PACKAGE_DID (PACKAGE_DID)
);
CREATE TABLE IF NOT EXISTS WF_TMPL_PROCESS (
  PROCESS_TID VARCHAR(64) NOT NULL PRIMARY KEY,
  PROCESS_DID VARCHAR(64),
  PROCESS_NAME VARCHAR(255),
  PROCESS_DESCRIPTION VARCHAR(2000),
  PACKAGE_TID VARCHAR(64),
  PACKAGE_DID VARCHAR(64),
  IS_TEMPLATE INT DEFAULT 0,
  PUBLICATION_STATUS INT,
  PUBLISH_DATE DATETIME(3),
  START_ACTIVITY_DID VARCHAR(64),
  START_ACTIVITY_TID VARCHAR(160),
  VALID_FROM DATETIME(3),
  VALID_TO DATETIME(3),
  KEY IDX_WF_TMPL_PROCESS_DID (PROCESS_DID),
  KEY IDX_WF_TMPL_PROCESS_PKG (PACKAGE_TID)
);
CREATE TABLE IF NOT EXISTS WF_TMPL_ACTIVITY (
  ACTIVITY_TID VARCHAR(160) NOT NULL PRIMARY KEY,
  ACTIVITY_DID VARCHAR(64),
  ACTIVITY_NAME VARCHAR(255),
  ACTIVITY_TYPE INT,
  PROCESS_TID VARCHAR(64),
  PACKAGE_TID VARCHAR(64),
  AUTH_ITEM_ID VARCHAR(64),
  AUTH_ITEM_NAME VARCHAR(255),
  KEY IDX_WF_TMPL_ACTIVITY_PROC (PROCESS_TID)
);
CREATE TABLE IF NOT EXISTS WF_TMPL_DATA_FIELD (
  PROCESS_TID VARCHAR(64) NOT NULL,
  DF_DID VARCHAR(64) NOT NULL,
  MEMBER_NAME VARCHAR(255),
  DESCRIPTION VARCHAR(1000),
  BASIC_TYPE VARCHAR(32),
  PRIMARY KEY (PROCESS_TID, DF_DID)
);
-- The statistics tables that AbstractStatisticsStore reads by JDBC and StatisticDao writes
-- through Hibernate (statistic.hbm.xml maps the same columns).
CREATE TABLE IF NOT EXISTS MS_STATISTICS_TYPE (
  ID VARCHAR(64) NOT NULL PRIMARY KEY, M_BIZ_ID VARCHAR(64), TEMPLATE_ID VARCHAR(255), TYPE INT, TYPE_INDEX INT);
CREATE TABLE IF NOT EXISTS MS_STATISTICS_DIAGRAM (
  ID VARCHAR(64) NOT NULL PRIMARY KEY, NAME VARCHAR(255), ALIAS VARCHAR(255), DESCRIPTION TEXT, IS_PUBLISHED INT,
  LAST_MODIFIED_DATE DATETIME, IS_REFRESH INT, DURATION_TIME INT, EXPRESSIONS TEXT, EXPRESSIONS_ID TEXT,
  DYNAMIC_CONDITITON TEXT, DYNAMIC_CONDITITON_ID TEXT, TYPE INT, COLOR_STYLE INT, AUTHORITY VARCHAR(255),
  AUTH_ID TEXT, IS_ENABLE INT, TEMPLATE_ID VARCHAR(255), MAIN_TABLE VARCHAR(255));
CREATE TABLE IF NOT EXISTS MS_MEASURE (
  ID VARCHAR(64) NOT NULL PRIMARY KEY, NAME VARCHAR(255), ENTITY_PRO_ID VARCHAR(255), ENTITY_PRO_TYPE INT,
  TABLE_NAME VARCHAR(255), COMPUTE_WAY INT, RESULT_COMPUTE_FORMULA TEXT, RESULT_FORMAT VARCHAR(255),
  RESULT_UNIT VARCHAR(255), TEMPLATE_ID VARCHAR(255));
CREATE TABLE IF NOT EXISTS MS_DIAGRAM_MEASURE (
  ID VARCHAR(64) NOT NULL PRIMARY KEY, DIAGRAM_ID VARCHAR(64), MEASURE_ID VARCHAR(64), MEASURE_INDEX INT);
CREATE TABLE IF NOT EXISTS MS_DIMENSION (
  ID VARCHAR(64) NOT NULL PRIMARY KEY, NAME VARCHAR(255), DESCRIPTION TEXT, IS_RESTRAIN_CONDITION INT,
  DIAGRAM_ID VARCHAR(64));
CREATE TABLE IF NOT EXISTS MS_DIMENSION_ITEM (
  ID VARCHAR(64) NOT NULL PRIMARY KEY, NAME VARCHAR(255), SETUP_MODE INT, TABLE_NAME VARCHAR(255),
  ENTITY_PRO_ID VARCHAR(255), ENTITY_PRO_TYPE INT, NUMBER_INTERVAL DOUBLE, DATE_INTERVAL INT, DAY_COUNT INT,
  IS_STATISTICS_ITEM INT, DIMENSION_ID VARCHAR(64), ITEM_INDEX INT);
CREATE TABLE IF NOT EXISTS MS_DIMENSION_SUBITEM (
  ID VARCHAR(64) NOT NULL PRIMARY KEY, NAME VARCHAR(255), DESCRIPTION TEXT, DIMENSION_ITEM_ID VARCHAR(64),
  SUBITEM_CONDITION TEXT, SUBITEM_CONDITION_ID TEXT, CREATED_DATE DATETIME, SUBITEM_INDEX INT);
-- Fields of service items (MServiceItemHelperInterface): by category, item type and version, with the table and column holding each field's values.
CREATE TABLE IF NOT EXISTS MF_SERVICE_ITEM_FIELD (
  CATEGORY_ID VARCHAR(64) NOT NULL,
  ITEM_TYPE INT NOT NULL,
  VERSION INT NOT NULL DEFAULT 0,
  FIELD_ID VARCHAR(64) NOT NULL,
  FIELD_NAME VARCHAR(255),
  TABLE_NAME VARCHAR(64),
  COLUMN_NAME VARCHAR(64),
  PRIMARY KEY (CATEGORY_ID, ITEM_TYPE, VERSION, FIELD_ID)
);
-- User messages (client MessageHelper; entity com.gallarel.client.foundation.message.model.Message). Hibernate also creates it (hbm2ddl update).
CREATE TABLE IF NOT EXISTS MF_MESSAGE (
  M_UUID VARCHAR(64) NOT NULL PRIMARY KEY,
  M_USER_ID VARCHAR(64),
  M_USER_NAME VARCHAR(128),
  M_SUBJECT VARCHAR(512),
  M_CONTENT LONGTEXT,
  M_URL VARCHAR(1024),
  M_PIID VARCHAR(64),
  M_TASK_ID VARCHAR(64),
  M_TYPE INT,
  M_IS_READED INT,
  M_IS_REMIND INT,
  M_CREATED_DATE DATETIME
);
-- System settings (entity SysInfo: the console's skin, SysInfoServiceImpl); one row, 'mbpm'.
CREATE TABLE IF NOT EXISTS MF_SYS_INFO (
  M_UUID VARCHAR(64) NOT NULL PRIMARY KEY,
  M_SKIN VARCHAR(255)
);
INSERT IGNORE INTO MF_SYS_INFO (M_UUID, M_SKIN) VALUES ('mbpm', NULL);
-- The admin console's catalog tree (com.gallarel.form.admin.catalog.model.CatalogInfo, mapped in
-- admin.hbm.xml, Hibernate also creates it). The catalog tree (Html5CatalogAction.manageTree2 and
-- the other tree actions) starts from the node whose uuid is 'root' (catalogService.getCatalogByUuid("root")),
-- under it the trees add the common services folder, the type 1 node of mid 'commonservice'
-- (CatalogServiceImpl.getSubCatalogListByParentUuid), which has no parent row: it is appended, not listed.
-- ProcessInstanceAction.treeShow reads its rows (select *) by position: 0 uuid, 1 mid, 2 name, 4 type.
CREATE TABLE IF NOT EXISTS mf_tmpl_catalog (
  M_UUID VARCHAR(64) NOT NULL PRIMARY KEY,
  M_MID VARCHAR(255),
  M_NAME LONGTEXT,
  M_PARENT_UUID VARCHAR(255),
  M_TYPE INT,
  M_COM_TYPE LONGTEXT,
  M_TENANT_ID VARCHAR(255),
  M_SUB_ITEMS LONGTEXT,
  M_CREATED_USER LONGTEXT,
  M_CREATED_DATE DATETIME,
  M_IS_PUBLIC INT,
  M_PHASE INT,
  M_INDEX INT,
  M_DESC LONGTEXT,
  M_TMPL_SCENE_UUID VARCHAR(255),
  M_LAST_MODIFY_USER LONGTEXT,
  M_LAST_MODIFY_DATE DATETIME
);
INSERT IGNORE INTO mf_tmpl_catalog (M_UUID, M_MID, M_TYPE, M_NAME, M_PARENT_UUID, M_TENANT_ID, M_IS_PUBLIC, M_PHASE, M_INDEX) VALUES ('root', 'root', 0, 'Catalogs', NULL, 'default', 1, 0, 0);
INSERT IGNORE INTO mf_tmpl_catalog (M_UUID, M_MID, M_TYPE, M_NAME, M_PARENT_UUID, M_TENANT_ID, M_IS_PUBLIC, M_PHASE, M_INDEX) VALUES ('commonservice', 'commonservice', 1, 'Common services', NULL, 'default', 1, 0, 0);
-- The code console stamps the code root (CodeServiceImpl.updateLastUpdateDate), databases whose m_code
-- was made before this file named the column lack it.
ALTER TABLE IF EXISTS m_code ADD COLUMN IF NOT EXISTS M_LAST_UPDATE_TIME BIGINT;
-- A user's columns of a form's query list (QueryListSetttingServlet through FormStoreImpl.getQueryListCustomize,
-- createQueryListCustomize, deleteQueryListCustomize).
CREATE TABLE IF NOT EXISTS MF_FORM_CUSTOMIZE (
  UUID VARCHAR(64) NOT NULL PRIMARY KEY,
  FORM_DID VARCHAR(255),
  USER_ID VARCHAR(64),
  COLS_INFO LONGTEXT,
  LAST_UPDATE_DATE DATETIME
);
-- The office flow's business record (entity office.flow.MoFlowBizInfo). The engine's task query over it
-- (office.flow.QueryBizHelper: the flow service's ready/completed tasks), FlowBizConcurrentHelper, the
-- statistics and FormRuntimeHelper read it by SQL; columns as that SQL names them.
CREATE TABLE IF NOT EXISTS MO_FLOW_BIZ_INFO (
	C_UUID VARCHAR(64) NOT NULL PRIMARY KEY,
	C_PLATE_ID VARCHAR(64),
	C_FTID VARCHAR(64),
	C_EMERGENCY_DEGREE VARCHAR(32),
	C_TITLE VARCHAR(512),
	C_STARTER_ID VARCHAR(64),
	C_STARTER_DEP_ID VARCHAR(64),
	C_PUB_DEP_ID VARCHAR(64),
	C_START_TIME DATETIME,
	C_STATUS INT,
	C_TYPE INT,
	C_SUB_TYPE INT,
	C_PIID VARCHAR(64),
	C_COMPLETE_FLAG VARCHAR(32),
	C_DEADLINE_TYPE INT,
	C_DEADLINE_VALUE VARCHAR(64),
	C_WORK_DURATION BIGINT,
	C_OVER_DURATION BIGINT,
	C_IS_TRACK INT,
	PROCESS_EXPIRE_TIME DATETIME,
	C_RED_TIME DATETIME,
	C_COMPLETED_TIME DATETIME,
	C_CUR_OP_ID VARCHAR(64),
	C_CUR_OP_TIME BIGINT
);
-- Tokens of the data and flow services (FlowServiceServlet/WsFlowServiceImpl getToken, validateToken;
-- DataServiceTaskJob deletes expired rows). Column order = WsFlowServiceImpl's "insert into mf_session values (?,?,?,?)".
CREATE TABLE IF NOT EXISTS mf_session (
	SESSION_ID VARCHAR(64) NOT NULL PRIMARY KEY,
	USER_INFO TEXT,
	CREATE_TIME BIGINT,
	EXPIRATION_TIME BIGINT
);
-- The documents' flows as the document lists read them (DocQueryBizHelper: the engine's task query over it, as bo;
-- entity office.document.common.VProcessDocInfo): a flow record and its document instance (office.document.common.
-- DocInstanceBO, kept under the flow record's id), their columns as that query names them, the document numbers also
-- as DocDocumentDataProcessor's conditions name them. The tables it reads are made here, where the start has not yet;
-- the instance also keeps the codes of the serial numbers that gave its numbers (FlowService.generateDocNumber).
CREATE TABLE IF NOT EXISTS mo_doc_instance (C_UUID VARCHAR(64) NOT NULL PRIMARY KEY, C_M_BIZ_ID VARCHAR(255), C_TYPE INT,
	C_TITLE VARCHAR(255), C_M_STATUS INT);
ALTER TABLE mo_doc_instance ADD COLUMN IF NOT EXISTS C_SECRET_DEGREE VARCHAR(255), ADD COLUMN IF NOT EXISTS C_DOC_NUMBER VARCHAR(255),
	ADD COLUMN IF NOT EXISTS C_INTERNAL_NUMBER VARCHAR(255), ADD COLUMN IF NOT EXISTS C_TEXT_NUMBER VARCHAR(255),
	ADD COLUMN IF NOT EXISTS C_DOC_NUMBER_Type VARCHAR(255), ADD COLUMN IF NOT EXISTS C_INTERNAL_Type VARCHAR(255);
ALTER TABLE MO_FLOW_BIZ_INFO ADD COLUMN IF NOT EXISTS C_EXPIRED_TIME DATETIME;
CREATE OR REPLACE VIEW V_PROCESS_DOC_INFO AS SELECT b.C_UUID, b.C_PLATE_ID, b.C_EMERGENCY_DEGREE, b.C_TITLE, b.C_STARTER_ID,
	b.C_STARTER_DEP_ID, b.C_START_TIME, b.C_STATUS, b.C_TYPE, b.C_SUB_TYPE, b.C_PIID, b.C_COMPLETE_FLAG, b.C_DEADLINE_TYPE,
	b.C_DEADLINE_VALUE, b.C_EXPIRED_TIME, b.C_IS_TRACK, b.PROCESS_EXPIRE_TIME, b.C_RED_TIME, b.C_COMPLETED_TIME,
	d.C_SECRET_DEGREE, d.C_DOC_NUMBER, d.C_INTERNAL_NUMBER, d.C_TEXT_NUMBER, d.C_DOC_NUMBER DOCNUMBER,
	d.C_INTERNAL_NUMBER INTERNALNUMBER FROM MO_FLOW_BIZ_INFO b LEFT JOIN mo_doc_instance d ON d.C_UUID = b.C_UUID;
-- At the start: the office document templates, whose form ids FormStore.getBasicFormIds reads at the
-- start (columns as the program's SQL names them), and the flow types it joins.
CREATE TABLE IF NOT EXISTS mo_doc_template (
  C_UUID VARCHAR(64) NOT NULL PRIMARY KEY,
  C_PARENT_UUID VARCHAR(64),
  C_TEMPLATE_NAME VARCHAR(255),
  C_TEMPLATE_CLASS INT,
  C_FLOW_UUID VARCHAR(64),
  C_FORM_UUID VARCHAR(64),
  C_DOC_NUM_TEMP VARCHAR(255),
  C_INTERNAL_NUM_TEMP VARCHAR(255),
  C_ISCUSTOM INT,
  C_ISFORMTEMPLATE INT,
  C_WORD_TYPE INT,
  C_DATE_TYPE VARCHAR(64),
  C_DATE_VALUE DECIMAL(19,2)
);
CREATE TABLE IF NOT EXISTS mo_flow_type (
  C_TEMPLATE_ID VARCHAR(64) NOT NULL PRIMARY KEY,
  C_PARENT_ID VARCHAR(64),
  C_TEMPLATE_NAME VARCHAR(255),
  C_TYPE INT,
  C_ORDER INT
);
-- Databases made by an earlier schema.sql keyed the table on a C_UUID that nothing writes.
ALTER TABLE mo_flow_type DROP COLUMN IF EXISTS C_UUID;
ALTER TABLE mo_flow_type ADD COLUMN IF NOT EXISTS C_TEMPLATE_NAME VARCHAR(255), ADD COLUMN IF NOT EXISTS C_TYPE INT, ADD COLUMN IF NOT EXISTS C_ORDER INT;
CREATE UNIQUE INDEX IF NOT EXISTS MO_FLOW_TYPE_ID ON mo_flow_type (C_TEMPLATE_ID);
-- The roots of the template tree that FlowTempListAction lists (documents 'root', flows 'flowRoot', business
-- tables 'yewudibiao'); the folders and templates are added under them.
INSERT IGNORE INTO mo_flow_type (C_TEMPLATE_ID, C_PARENT_ID, C_TEMPLATE_NAME, C_TYPE, C_ORDER) VALUES ('root', NULL, 'Documents', 1, 0);
INSERT IGNORE INTO mo_flow_type (C_TEMPLATE_ID, C_PARENT_ID, C_TEMPLATE_NAME, C_TYPE, C_ORDER) VALUES ('flowRoot', NULL, 'Flows', 2, 1);
INSERT IGNORE INTO mo_flow_type (C_TEMPLATE_ID, C_PARENT_ID, C_TEMPLATE_NAME, C_TYPE, C_ORDER) VALUES ('yewudibiao', NULL, 'Business tables', 3, 2);
-- A folder added under a root (FlowTempListAction.h5AddData) is also a catalog node under the root's node, as under 'root';
-- those nodes lie under the catalog root, where the full names of the components in a folder begin (CatalogServiceImpl.getAllPath).
INSERT IGNORE INTO mf_tmpl_catalog (M_UUID, M_MID, M_TYPE, M_NAME, M_PARENT_UUID, M_TENANT_ID, M_IS_PUBLIC, M_PHASE, M_INDEX) VALUES ('flowRoot', 'flowRoot', 2, 'Flows', 'root', 'default', 1, 0, 1), ('yewudibiao', 'yewudibiao', 2, 'Business tables', 'root', 'default', 1, 0, 2);
-- Databases made by an earlier schema.sql left those nodes without a parent.
UPDATE mf_tmpl_catalog SET M_PARENT_UUID = 'root' WHERE M_UUID IN ('flowRoot', 'yewudibiao') AND M_PARENT_UUID IS NULL;
-- The folder of the documents whose catalog node holds the forms and flows of every template of class 1 (documents),
-- whatever its folder (TemplServiceImpl.addTemplateData and CompositeTemplateAction.saveOrUpdate name it by its uuid):
-- a folder as h5AddData makes one, with its own code, which begins the full names of those forms; a template in it is
-- exported with them (ImpAndExpTempServlet, nodeId the folder).
INSERT IGNORE INTO mo_flow_type (C_TEMPLATE_ID, C_PARENT_ID, C_TEMPLATE_NAME, C_TYPE, C_ORDER) VALUES ('402881e64f866d3e014f86f959b3004f', 'root', 'Regular templates', 1, 0);
INSERT IGNORE INTO mf_tmpl_catalog (M_UUID, M_MID, M_TYPE, M_NAME, M_PARENT_UUID, M_TENANT_ID, M_IS_PUBLIC, M_PHASE, M_INDEX) VALUES ('402881e64f866d3e014f86f959b3004f', 'changguimoban', 2, 'Regular templates', 'root', 'default', 1, 0, 3);
-- Tables of the engine that the program's own SQL reads and writes and that no stand-in creates,
-- with the columns that SQL names: process rules and their items (the console's rule stores), the
-- process catalogue tree and its grants (ProcessDao, ProcessTmplDao), the flow messages
-- (cleaned by the office code), the statistics diagrams by alias, and the form ids of a process.
CREATE TABLE IF NOT EXISTS WF_TMPL_RULE (
  M_ID VARCHAR(64) NOT NULL PRIMARY KEY,
  M_NAME VARCHAR(255),
  M_DESC VARCHAR(1000),
  M_PROCESS_ID VARCHAR(64),
  M_TYPE INT,
  M_VALUE LONGTEXT
);
CREATE TABLE IF NOT EXISTS WF_TMPL_RULE_ITEM (
  M_ITEM_ID VARCHAR(64) NOT NULL PRIMARY KEY,
  M_LOGIC_TYPE VARCHAR(32),
  M_CONDITION LONGTEXT,
  M_RESULT LONGTEXT,
  M_INDEX INT,
  M_RULE_ID VARCHAR(64)
);
CREATE TABLE IF NOT EXISTS WF_TMPL_PROCESS_TREE (
  M_ID VARCHAR(64) NOT NULL PRIMARY KEY,
  M_NAME VARCHAR(255),
  M_DESC VARCHAR(1000),
  M_TYPE INT,
  M_INDEX INT,
  M_PROCESS_ID VARCHAR(64),
  M_PARENT_ID VARCHAR(64),
  M_IS_PUBLIC INT
);
CREATE TABLE IF NOT EXISTS WF_TMPL_PROCESS_TREE_AUTH (
  M_TREE_ID VARCHAR(64) NOT NULL,
  M_TARGET_ID VARCHAR(64) NOT NULL,
  M_TARGET_TYPE INT NOT NULL,
  PRIMARY KEY (M_TREE_ID, M_TARGET_ID, M_TARGET_TYPE)
);
CREATE TABLE IF NOT EXISTS wf_ins_message_info (
  ref_id VARCHAR(64),
  c_type INT,
  created_date DATETIME
);
CREATE TABLE IF NOT EXISTS WF_STATS_DIAGRAM (
  ID VARCHAR(64) NOT NULL PRIMARY KEY,
  ALIAS VARCHAR(255),
  NAME VARCHAR(255),
  DESCRIPTION VARCHAR(1000),
  ISPUBLISHED INT,
  ISREFRESH INT,
  DURATION_TIME INT
);
CREATE TABLE IF NOT EXISTS WF_INS_FLOW_FORM_TID (
  PROCESS_INS_ID VARCHAR(64) NOT NULL,
  FORM_DID VARCHAR(64) NOT NULL,
  FORM_TID VARCHAR(64),
  PRIMARY KEY (PROCESS_INS_ID, FORM_DID)
);
-- At the start: the tables of the entities that FormStartUpServlet.init loads from its .ds files
-- (src/main/resources/com/gallarel/form/model/*.ds); Hibernate also creates them (hbm2ddl update).
-- Code tables (entity com.gallarel.form.model.MCode); CodeAction reads "select * from m_code" rows by
-- index (0: M_UUID, 2: M_NAME), and the code console and caches start from the row 'root'.
CREATE TABLE IF NOT EXISTS m_code (
  M_UUID VARCHAR(64) NOT NULL PRIMARY KEY,
  M_ID VARCHAR(64),
  M_NAME VARCHAR(255),
  M_TYPE INT,
  M_PARENT_UUID VARCHAR(64),
  M_DESC VARCHAR(1000),
  M_TENANT_ID VARCHAR(64),
  M_IS_ENABLE INT,
  M_ORDER INT,
  M_LAST_UPDATE_TIME BIGINT
);
INSERT IGNORE INTO m_code (M_UUID, M_ID, M_NAME, M_TYPE, M_PARENT_UUID, M_TENANT_ID, M_IS_ENABLE, M_ORDER) VALUES ('root', 'root', 'Codes', 1, NULL, 'default', 1, 0);
-- Code tables of type 3 read from an entity (com.gallarel.form.model.MCustomCode).
CREATE TABLE IF NOT EXISTS M_CUSTOM_CODE (
  M_UUID VARCHAR(64) NOT NULL PRIMARY KEY,
  M_CODE_UUID VARCHAR(64),
  M_ENTITY VARCHAR(255),
  M_ITEM_VALUE VARCHAR(255),
  M_ITEM_LABLE VARCHAR(255),
  M_FILTER VARCHAR(2000),
  M_ORDER VARCHAR(255),
  M_IS_ENABLE INT
);
-- Serial numbers (com.gallarel.form.model.MNumberDef, MNumberIns): columns of FormStoreImpl's SQL.
CREATE TABLE IF NOT EXISTS MF_NUMBER_DEF (
  M_UUID VARCHAR(64) NOT NULL PRIMARY KEY,
  M_ID VARCHAR(64),
  M_NAME VARCHAR(255),
  M_DESC VARCHAR(1000),
  M_PREFIX VARCHAR(64),
  M_POSTFIX VARCHAR(64),
  M_RULE VARCHAR(16),
  M_SEPERATOR VARCHAR(16),
  M_RESET_RULE INT,
  M_START_NUMBER INT,
  M_STEP INT,
  M_LENGTH INT,
  M_STATE INT,
  M_TYPE INT,
  IS_STATIC_LENGTH INT,
  M_TENANTID VARCHAR(64)
);
CREATE TABLE IF NOT EXISTS MF_NUMBER_INS (
  M_UUID VARCHAR(64) NOT NULL PRIMARY KEY,
  M_ID VARCHAR(64),
  M_RULE VARCHAR(16),
  M_VALUE VARCHAR(255),
  M_NUMBER INT,
  M_TENANTID VARCHAR(64)
);
-- The entity definitions of the console (com.gallarel.form.admin.entity.model.EntityInfo, EntityContent in
-- admin.hbm.xml, Hibernate also creates them): FormStartUpServlet loads at the start every entity of state 1,
-- its Hibernate mapping (content type 1, .ds) and its SDO type (content type 2, .xsd). A content of resource
-- type 2 is a file: FormStoreImpl.getEntityModel drops the 14 characters 'classpath:src/' of its location and
-- reads the rest from the class path.
CREATE TABLE IF NOT EXISTS mf_tmpl_entity (
  M_UUID VARCHAR(64) NOT NULL PRIMARY KEY,
  M_ENTITY LONGTEXT,
  M_TYPE INT,
  M_ID VARCHAR(255),
  M_TABLE_NAME LONGTEXT,
  M_KEY_STRATEGY LONGTEXT,
  M_CACHE_TYPE LONGTEXT,
  M_NAME LONGTEXT,
  M_DESC LONGTEXT,
  M_TENANT_ID VARCHAR(255),
  M_STATE INT,
  M_CREATED_USER LONGTEXT,
  M_CREATED_DATE DATETIME,
  M_PHASE INT,
  M_DSNAME LONGTEXT,
  M_STORE_TYPE INT,
  M_SEQUENCE_NAME LONGTEXT,
  M_LAST_MODIFIED_DATE DATETIME,
  M_LAST_MODIFIED_USER LONGTEXT
);
CREATE TABLE IF NOT EXISTS mf_tmpl_entity_content (
  M_UUID VARCHAR(64) NOT NULL PRIMARY KEY,
  M_CONTENT LONGBLOB,
  M_ENTITY_UUID VARCHAR(255),
  M_TYPE INT,
  M_RESOURCE_TYPE INT,
  M_FILE_LOCATION LONGTEXT
);
-- The office modules' entities (office.*, comprehensive.*), as an administrator would define them in the
-- console: their mappings and types are the files under office/ and comprehensive/ on the class path;
-- the table of each is made from its mapping at the start (Hibernate's schema update, as the console's
-- table sync does). Entities of type 3 are query objects: a type, no table.
-- office entities: begin
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.archive.document.ArchiveInsInfo', 'office.archive.document.ArchiveInsInfo', 1, 'ArchiveInsInfo', 'ArchiveInsInfo', 'mo_archive_ins_info', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.archive.document.ArchiveInsInfo.ds', 'office.archive.document.ArchiveInsInfo', 1, 2, 'classpath:src/office/archive/document/ArchiveInsInfo.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.archive.document.ArchiveInsInfo.xsd', 'office.archive.document.ArchiveInsInfo', 2, 2, 'classpath:src/office/archive/document/ArchiveInsInfo.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.archive.document.ArchiveDoc', 'office.archive.document.ArchiveDoc', 1, 'ArchiveDoc', 'ArchiveDoc', 'mo_archive_doc', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.archive.document.ArchiveDoc.ds', 'office.archive.document.ArchiveDoc', 1, 2, 'classpath:src/office/archive/document/ArchiveDoc.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.archive.document.ArchiveDoc.xsd', 'office.archive.document.ArchiveDoc', 2, 2, 'classpath:src/office/archive/document/ArchiveDoc.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.archive.document.ArchiveFile', 'office.archive.document.ArchiveFile', 1, 'ArchiveFile', 'ArchiveFile', 'mo_archive_file', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.archive.document.ArchiveFile.ds', 'office.archive.document.ArchiveFile', 1, 2, 'classpath:src/office/archive/document/ArchiveFile.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.archive.document.ArchiveFile.xsd', 'office.archive.document.ArchiveFile', 2, 2, 'classpath:src/office/archive/document/ArchiveFile.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.archive.document.ArchiveComment', 'office.archive.document.ArchiveComment', 1, 'ArchiveComment', 'ArchiveComment', 'mo_archive_comment', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.archive.document.ArchiveComment.ds', 'office.archive.document.ArchiveComment', 1, 2, 'classpath:src/office/archive/document/ArchiveComment.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.archive.document.ArchiveComment.xsd', 'office.archive.document.ArchiveComment', 2, 2, 'classpath:src/office/archive/document/ArchiveComment.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.archive.document.ArchiveRecoInfo', 'office.archive.document.ArchiveRecoInfo', 1, 'ArchiveRecoInfo', 'ArchiveRecoInfo', 'mo_archive_reco_info', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.archive.document.ArchiveRecoInfo.ds', 'office.archive.document.ArchiveRecoInfo', 1, 2, 'classpath:src/office/archive/document/ArchiveRecoInfo.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.archive.document.ArchiveRecoInfo.xsd', 'office.archive.document.ArchiveRecoInfo', 2, 2, 'classpath:src/office/archive/document/ArchiveRecoInfo.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.archive.document.ArchiveSubscibe', 'office.archive.document.ArchiveSubscibe', 1, 'ArchiveSubscibe', 'ArchiveSubscibe', 'mo_archive_subscibe', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.archive.document.ArchiveSubscibe.ds', 'office.archive.document.ArchiveSubscibe', 1, 2, 'classpath:src/office/archive/document/ArchiveSubscibe.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.archive.document.ArchiveSubscibe.xsd', 'office.archive.document.ArchiveSubscibe', 2, 2, 'classpath:src/office/archive/document/ArchiveSubscibe.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.archive.document.RecentRead', 'office.archive.document.RecentRead', 1, 'RecentRead', 'RecentRead', 'mo_recent_read', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.archive.document.RecentRead.ds', 'office.archive.document.RecentRead', 1, 2, 'classpath:src/office/archive/document/RecentRead.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.archive.document.RecentRead.xsd', 'office.archive.document.RecentRead', 2, 2, 'classpath:src/office/archive/document/RecentRead.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.archive.document.RecycleBin', 'office.archive.document.RecycleBin', 1, 'RecycleBin', 'RecycleBin', 'mo_recycle_bin', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.archive.document.RecycleBin.ds', 'office.archive.document.RecycleBin', 1, 2, 'classpath:src/office/archive/document/RecycleBin.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.archive.document.RecycleBin.xsd', 'office.archive.document.RecycleBin', 2, 2, 'classpath:src/office/archive/document/RecycleBin.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.archive.document.SelfCollectFile', 'office.archive.document.SelfCollectFile', 1, 'SelfCollectFile', 'SelfCollectFile', 'mo_self_collect_file', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.archive.document.SelfCollectFile.ds', 'office.archive.document.SelfCollectFile', 1, 2, 'classpath:src/office/archive/document/SelfCollectFile.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.archive.document.SelfCollectFile.xsd', 'office.archive.document.SelfCollectFile', 2, 2, 'classpath:src/office/archive/document/SelfCollectFile.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.archive.document.ArciveType', 'office.archive.document.ArciveType', 1, 'ArciveType', 'ArciveType', 'mo_arcive_type', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.archive.document.ArciveType.ds', 'office.archive.document.ArciveType', 1, 2, 'classpath:src/office/archive/document/ArciveType.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.archive.document.ArciveType.xsd', 'office.archive.document.ArciveType', 2, 2, 'classpath:src/office/archive/document/ArciveType.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.archive.document.DocPower', 'office.archive.document.DocPower', 1, 'DocPower', 'DocPower', 'mo_doc_power', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.archive.document.DocPower.ds', 'office.archive.document.DocPower', 1, 2, 'classpath:src/office/archive/document/DocPower.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.archive.document.DocPower.xsd', 'office.archive.document.DocPower', 2, 2, 'classpath:src/office/archive/document/DocPower.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.archive.document.documentDetail', 'office.archive.document.documentDetail', 1, 'documentDetail', 'documentDetail', 'mo_archive_security', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.archive.document.documentDetail.ds', 'office.archive.document.documentDetail', 1, 2, 'classpath:src/office/archive/document/documentDetail.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.archive.document.documentDetail.xsd', 'office.archive.document.documentDetail', 2, 2, 'classpath:src/office/archive/document/documentDetail.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.archive.document.ShareAuthBO', 'office.archive.document.ShareAuthBO', 1, 'ShareAuthBO', 'ShareAuthBO', 'mo_share_auth_bo', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.archive.document.ShareAuthBO.ds', 'office.archive.document.ShareAuthBO', 1, 2, 'classpath:src/office/archive/document/ShareAuthBO.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.archive.document.ShareAuthBO.xsd', 'office.archive.document.ShareAuthBO', 2, 2, 'classpath:src/office/archive/document/ShareAuthBO.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.archive.document.OperateArcLog', 'office.archive.document.OperateArcLog', 1, 'OperateArcLog', 'OperateArcLog', 'mo_operate_arc_log', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.archive.document.OperateArcLog.ds', 'office.archive.document.OperateArcLog', 1, 2, 'classpath:src/office/archive/document/OperateArcLog.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.archive.document.OperateArcLog.xsd', 'office.archive.document.OperateArcLog', 2, 2, 'classpath:src/office/archive/document/OperateArcLog.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.common.oplog.AudInfo', 'office.common.oplog.AudInfo', 1, 'AudInfo', 'AudInfo', 'mo_audi_info', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.common.oplog.AudInfo.ds', 'office.common.oplog.AudInfo', 1, 2, 'classpath:src/office/common/oplog/AudInfo.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.common.oplog.AudInfo.xsd', 'office.common.oplog.AudInfo', 2, 2, 'classpath:src/office/common/oplog/AudInfo.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.document.common.DocTemplateBO', 'office.document.common.DocTemplateBO', 1, 'DocTemplateBO', 'DocTemplateBO', 'mo_doc_template', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.document.common.DocTemplateBO.ds', 'office.document.common.DocTemplateBO', 1, 2, 'classpath:src/office/document/common/DocTemplateBO.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.document.common.DocTemplateBO.xsd', 'office.document.common.DocTemplateBO', 2, 2, 'classpath:src/office/document/common/DocTemplateBO.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.document.common.FlowType', 'office.document.common.FlowType', 1, 'FlowType', 'FlowType', 'mo_flow_type', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.document.common.FlowType.ds', 'office.document.common.FlowType', 1, 2, 'classpath:src/office/document/common/FlowType.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.document.common.FlowType.xsd', 'office.document.common.FlowType', 2, 2, 'classpath:src/office/document/common/FlowType.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.document.common.FlowSecurity', 'office.document.common.FlowSecurity', 1, 'FlowSecurity', 'FlowSecurity', 'mo_flow_security', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.document.common.FlowSecurity.ds', 'office.document.common.FlowSecurity', 1, 2, 'classpath:src/office/document/common/FlowSecurity.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.document.common.FlowSecurity.xsd', 'office.document.common.FlowSecurity', 2, 2, 'classpath:src/office/document/common/FlowSecurity.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.document.common.RelateFormSec', 'office.document.common.RelateFormSec', 1, 'RelateFormSec', 'RelateFormSec', 'mo_relateform_security', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.document.common.RelateFormSec.ds', 'office.document.common.RelateFormSec', 1, 2, 'classpath:src/office/document/common/RelateFormSec.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.document.common.RelateFormSec.xsd', 'office.document.common.RelateFormSec', 2, 2, 'classpath:src/office/document/common/RelateFormSec.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.flow.FormRelation', 'office.flow.FormRelation', 1, 'FormRelation', 'FormRelation', 'mo_form_relation', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.flow.FormRelation.ds', 'office.flow.FormRelation', 1, 2, 'classpath:src/office/flow/FormRelation.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.flow.FormRelation.xsd', 'office.flow.FormRelation', 2, 2, 'classpath:src/office/flow/FormRelation.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.document.common.ProcessDoc', 'office.document.common.ProcessDoc', 1, 'ProcessDoc', 'ProcessDoc', 'mo_doc', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.document.common.ProcessDoc.ds', 'office.document.common.ProcessDoc', 1, 2, 'classpath:src/office/document/common/ProcessDoc.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.document.common.ProcessDoc.xsd', 'office.document.common.ProcessDoc', 2, 2, 'classpath:src/office/document/common/ProcessDoc.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.document.common.DocInstanceBO', 'office.document.common.DocInstanceBO', 1, 'DocInstanceBO', 'DocInstanceBO', 'mo_doc_instance', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.document.common.DocInstanceBO.ds', 'office.document.common.DocInstanceBO', 1, 2, 'classpath:src/office/document/common/DocInstanceBO.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.document.common.DocInstanceBO.xsd', 'office.document.common.DocInstanceBO', 2, 2, 'classpath:src/office/document/common/DocInstanceBO.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.document.common.VProcessDocInfo', 'office.document.common.VProcessDocInfo', 1, 'VProcessDocInfo', 'VProcessDocInfo', 'V_PROCESS_DOC_INFO', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.document.common.VProcessDocInfo.ds', 'office.document.common.VProcessDocInfo', 1, 2, 'classpath:src/office/document/common/VProcessDocInfo.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.document.common.VProcessDocInfo.xsd', 'office.document.common.VProcessDocInfo', 2, 2, 'classpath:src/office/document/common/VProcessDocInfo.xsd');
-- an earlier start added it on the table of the flow records
UPDATE mf_tmpl_entity SET M_TABLE_NAME = 'V_PROCESS_DOC_INFO' WHERE M_UUID = 'office.document.common.VProcessDocInfo';
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.document.support.CommentsTemplates', 'office.document.support.CommentsTemplates', 1, 'CommentsTemplates', 'CommentsTemplates', 'mo_comments_templates', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.document.support.CommentsTemplates.ds', 'office.document.support.CommentsTemplates', 1, 2, 'classpath:src/office/document/support/CommentsTemplates.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.document.support.CommentsTemplates.xsd', 'office.document.support.CommentsTemplates', 2, 2, 'classpath:src/office/document/support/CommentsTemplates.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.document.support.ProcessAuthorizationGroup', 'office.document.support.ProcessAuthorizationGroup', 1, 'ProcessAuthorizationGroup', 'ProcessAuthorizationGroup', 'mo_process_auth_group', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.document.support.ProcessAuthorizationGroup.ds', 'office.document.support.ProcessAuthorizationGroup', 1, 2, 'classpath:src/office/document/support/ProcessAuthorizationGroup.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.document.support.ProcessAuthorizationGroup.xsd', 'office.document.support.ProcessAuthorizationGroup', 2, 2, 'classpath:src/office/document/support/ProcessAuthorizationGroup.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.document.support.ProcessOperation', 'office.document.support.ProcessOperation', 1, 'ProcessOperation', 'ProcessOperation', 'mo_process_operation', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.document.support.ProcessOperation.ds', 'office.document.support.ProcessOperation', 1, 2, 'classpath:src/office/document/support/ProcessOperation.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.document.support.ProcessOperation.xsd', 'office.document.support.ProcessOperation', 2, 2, 'classpath:src/office/document/support/ProcessOperation.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.document.support.mecGroup', 'office.document.support.mecGroup', 1, 'mecGroup', 'mecGroup', 'mo_mec_group', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.document.support.mecGroup.ds', 'office.document.support.mecGroup', 1, 2, 'classpath:src/office/document/support/mecGroup.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.document.support.mecGroup.xsd', 'office.document.support.mecGroup', 2, 2, 'classpath:src/office/document/support/mecGroup.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.document.support.outUnit', 'office.document.support.outUnit', 1, 'outUnit', 'outUnit', 'mo_out_unit', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.document.support.outUnit.ds', 'office.document.support.outUnit', 1, 2, 'classpath:src/office/document/support/outUnit.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.document.support.outUnit.xsd', 'office.document.support.outUnit', 2, 2, 'classpath:src/office/document/support/outUnit.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.document.support.template', 'office.document.support.template', 1, 'template', 'template', 'mo_word_template', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.document.support.template.ds', 'office.document.support.template', 1, 2, 'classpath:src/office/document/support/template.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.document.support.template.xsd', 'office.document.support.template', 2, 2, 'classpath:src/office/document/support/template.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.document.support.QueryCopy', 'office.document.support.QueryCopy', 3, 'QueryCopy', 'QueryCopy', NULL, NULL, 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.document.support.QueryCopy.xsd', 'office.document.support.QueryCopy', 2, 2, 'classpath:src/office/document/support/QueryCopy.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.common.selectother.CatalogBO', 'office.common.selectother.CatalogBO', 1, 'CatalogBO', 'CatalogBO', 'mf_tmpl_catalog', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.common.selectother.CatalogBO.ds', 'office.common.selectother.CatalogBO', 1, 2, 'classpath:src/office/common/selectother/CatalogBO.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.common.selectother.CatalogBO.xsd', 'office.common.selectother.CatalogBO', 2, 2, 'classpath:src/office/common/selectother/CatalogBO.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.info.news.News', 'office.info.news.News', 1, 'News', 'News', 'mo_news', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.info.news.News.ds', 'office.info.news.News', 1, 2, 'classpath:src/office/info/news/News.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.info.news.News.xsd', 'office.info.news.News', 2, 2, 'classpath:src/office/info/news/News.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.info.news.newsTemplate', 'office.info.news.newsTemplate', 1, 'newsTemplate', 'newsTemplate', 'mo_news_template', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.info.news.newsTemplate.ds', 'office.info.news.newsTemplate', 1, 2, 'classpath:src/office/info/news/newsTemplate.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.info.news.newsTemplate.xsd', 'office.info.news.newsTemplate', 2, 2, 'classpath:src/office/info/news/newsTemplate.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.info.news.NewsTemp', 'office.info.news.NewsTemp', 1, 'NewsTemp', 'NewsTemp', 'mo_news_temp', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.info.news.NewsTemp.ds', 'office.info.news.NewsTemp', 1, 2, 'classpath:src/office/info/news/NewsTemp.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.info.news.NewsTemp.xsd', 'office.info.news.NewsTemp', 2, 2, 'classpath:src/office/info/news/NewsTemp.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.info.news.newsImage', 'office.info.news.newsImage', 1, 'newsImage', 'newsImage', 'mo_news_image', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.info.news.newsImage.ds', 'office.info.news.newsImage', 1, 2, 'classpath:src/office/info/news/newsImage.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.info.news.newsImage.xsd', 'office.info.news.newsImage', 2, 2, 'classpath:src/office/info/news/newsImage.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.info.news.ImageFile', 'office.info.news.ImageFile', 1, 'ImageFile', 'ImageFile', 'mo_image_file', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.info.news.ImageFile.ds', 'office.info.news.ImageFile', 1, 2, 'classpath:src/office/info/news/ImageFile.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.info.news.ImageFile.xsd', 'office.info.news.ImageFile', 2, 2, 'classpath:src/office/info/news/ImageFile.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.info.news.NewsQueryInfo', 'office.info.news.NewsQueryInfo', 3, 'NewsQueryInfo', 'NewsQueryInfo', NULL, NULL, 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.info.news.NewsQueryInfo.mb', 'office.info.news.NewsQueryInfo', 3, 2, 'classpath:src/office/info/news/NewsQueryInfo_mybatis.xml');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.info.news.NewsQueryInfo.xsd', 'office.info.news.NewsQueryInfo', 2, 2, 'classpath:src/office/info/news/NewsQueryInfo.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.info.notice.notice', 'office.info.notice.notice', 1, 'notice', 'notice', 'mo_notice', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.info.notice.notice.ds', 'office.info.notice.notice', 1, 2, 'classpath:src/office/info/notice/notice.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.info.notice.notice.xsd', 'office.info.notice.notice', 2, 2, 'classpath:src/office/info/notice/notice.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.info.notice.noticeColumn', 'office.info.notice.noticeColumn', 1, 'noticeColumn', 'noticeColumn', 'mo_column', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.info.notice.noticeColumn.ds', 'office.info.notice.noticeColumn', 1, 2, 'classpath:src/office/info/notice/noticeColumn.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.info.notice.noticeColumn.xsd', 'office.info.notice.noticeColumn', 2, 2, 'classpath:src/office/info/notice/noticeColumn.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.info.notice.NoticeFile', 'office.info.notice.NoticeFile', 1, 'NoticeFile', 'NoticeFile', 'mo_notice_file', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.info.notice.NoticeFile.ds', 'office.info.notice.NoticeFile', 1, 2, 'classpath:src/office/info/notice/NoticeFile.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.info.notice.NoticeFile.xsd', 'office.info.notice.NoticeFile', 2, 2, 'classpath:src/office/info/notice/NoticeFile.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.info.notice.ReadInfoBO', 'office.info.notice.ReadInfoBO', 1, 'ReadInfoBO', 'ReadInfoBO', 'mo_read_info', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.info.notice.ReadInfoBO.ds', 'office.info.notice.ReadInfoBO', 1, 2, 'classpath:src/office/info/notice/ReadInfoBO.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.info.notice.ReadInfoBO.xsd', 'office.info.notice.ReadInfoBO', 2, 2, 'classpath:src/office/info/notice/ReadInfoBO.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.info.notice.template', 'office.info.notice.template', 1, 'template', 'template', 'mo_notice_template', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.info.notice.template.ds', 'office.info.notice.template', 1, 2, 'classpath:src/office/info/notice/template.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.info.notice.template.xsd', 'office.info.notice.template', 2, 2, 'classpath:src/office/info/notice/template.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.info.notice.noticeQueryInfo', 'office.info.notice.noticeQueryInfo', 3, 'noticeQueryInfo', 'noticeQueryInfo', NULL, NULL, 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.info.notice.noticeQueryInfo.mb', 'office.info.notice.noticeQueryInfo', 3, 2, 'classpath:src/office/info/notice/noticeQueryInfo_mybatis.xml');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.info.notice.noticeQueryInfo.xsd', 'office.info.notice.noticeQueryInfo', 2, 2, 'classpath:src/office/info/notice/noticeQueryInfo.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.flow.TrackInfoBO', 'office.flow.TrackInfoBO', 1, 'TrackInfoBO', 'TrackInfoBO', 'mo_track_info', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.flow.TrackInfoBO.ds', 'office.flow.TrackInfoBO', 1, 2, 'classpath:src/office/flow/TrackInfoBO.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.flow.TrackInfoBO.xsd', 'office.flow.TrackInfoBO', 2, 2, 'classpath:src/office/flow/TrackInfoBO.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.flow.MoFlowBizInfo', 'office.flow.MoFlowBizInfo', 1, 'MoFlowBizInfo', 'MoFlowBizInfo', 'MO_FLOW_BIZ_INFO', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.flow.MoFlowBizInfo.ds', 'office.flow.MoFlowBizInfo', 1, 2, 'classpath:src/office/flow/MoFlowBizInfo.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.flow.MoFlowBizInfo.xsd', 'office.flow.MoFlowBizInfo', 2, 2, 'classpath:src/office/flow/MoFlowBizInfo.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.meeting.meetingmodule.MeetingAppBO', 'office.meeting.meetingmodule.MeetingAppBO', 1, 'MeetingAppBO', 'MeetingAppBO', 'mo_meeting_app_bo', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.meeting.meetingmodule.MeetingAppBO.ds', 'office.meeting.meetingmodule.MeetingAppBO', 1, 2, 'classpath:src/office/meeting/meetingmodule/MeetingAppBO.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.meeting.meetingmodule.MeetingAppBO.xsd', 'office.meeting.meetingmodule.MeetingAppBO', 2, 2, 'classpath:src/office/meeting/meetingmodule/MeetingAppBO.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.meeting.meetingmodule.MeetRoomInfoBo', 'office.meeting.meetingmodule.MeetRoomInfoBo', 1, 'MeetRoomInfoBo', 'MeetRoomInfoBo', 'mo_meet_room_info_bo', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.meeting.meetingmodule.MeetRoomInfoBo.ds', 'office.meeting.meetingmodule.MeetRoomInfoBo', 1, 2, 'classpath:src/office/meeting/meetingmodule/MeetRoomInfoBo.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.meeting.meetingmodule.MeetRoomInfoBo.xsd', 'office.meeting.meetingmodule.MeetRoomInfoBo', 2, 2, 'classpath:src/office/meeting/meetingmodule/MeetRoomInfoBo.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.meeting.meetingmodule.MeetingRoomAppBO', 'office.meeting.meetingmodule.MeetingRoomAppBO', 1, 'MeetingRoomAppBO', 'MeetingRoomAppBO', 'mo_meet_room_app_bo', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.meeting.meetingmodule.MeetingRoomAppBO.ds', 'office.meeting.meetingmodule.MeetingRoomAppBO', 1, 2, 'classpath:src/office/meeting/meetingmodule/MeetingRoomAppBO.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.meeting.meetingmodule.MeetingRoomAppBO.xsd', 'office.meeting.meetingmodule.MeetingRoomAppBO', 2, 2, 'classpath:src/office/meeting/meetingmodule/MeetingRoomAppBO.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.meeting.meetingmodule.MeetReceiptBO', 'office.meeting.meetingmodule.MeetReceiptBO', 1, 'MeetReceiptBO', 'MeetReceiptBO', 'm_meet_receipt_bo', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.meeting.meetingmodule.MeetReceiptBO.ds', 'office.meeting.meetingmodule.MeetReceiptBO', 1, 2, 'classpath:src/office/meeting/meetingmodule/MeetReceiptBO.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.meeting.meetingmodule.MeetReceiptBO.xsd', 'office.meeting.meetingmodule.MeetReceiptBO', 2, 2, 'classpath:src/office/meeting/meetingmodule/MeetReceiptBO.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.meeting.meetingmodule.MeetingSecurityBO', 'office.meeting.meetingmodule.MeetingSecurityBO', 1, 'MeetingSecurityBO', 'MeetingSecurityBO', 'mo_meeting_security', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.meeting.meetingmodule.MeetingSecurityBO.ds', 'office.meeting.meetingmodule.MeetingSecurityBO', 1, 2, 'classpath:src/office/meeting/meetingmodule/MeetingSecurityBO.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.meeting.meetingmodule.MeetingSecurityBO.xsd', 'office.meeting.meetingmodule.MeetingSecurityBO', 2, 2, 'classpath:src/office/meeting/meetingmodule/MeetingSecurityBO.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('comprehensive.carmanage.carmodule.CarAppBO', 'comprehensive.carmanage.carmodule.CarAppBO', 1, 'CarAppBO', 'CarAppBO', 'mo_car_app_bo', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('comprehensive.carmanage.carmodule.CarAppBO.ds', 'comprehensive.carmanage.carmodule.CarAppBO', 1, 2, 'classpath:src/comprehensive/carmanage/carmodule/CarAppBO.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('comprehensive.carmanage.carmodule.CarAppBO.xsd', 'comprehensive.carmanage.carmodule.CarAppBO', 2, 2, 'classpath:src/comprehensive/carmanage/carmodule/CarAppBO.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('comprehensive.carmanage.carmodule.CarInfoBO', 'comprehensive.carmanage.carmodule.CarInfoBO', 1, 'CarInfoBO', 'CarInfoBO', 'mo_car_info_bo', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('comprehensive.carmanage.carmodule.CarInfoBO.ds', 'comprehensive.carmanage.carmodule.CarInfoBO', 1, 2, 'classpath:src/comprehensive/carmanage/carmodule/CarInfoBO.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('comprehensive.carmanage.carmodule.CarInfoBO.xsd', 'comprehensive.carmanage.carmodule.CarInfoBO', 2, 2, 'classpath:src/comprehensive/carmanage/carmodule/CarInfoBO.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('comprehensive.carmanage.carmodule.CarMaintainBO', 'comprehensive.carmanage.carmodule.CarMaintainBO', 1, 'CarMaintainBO', 'CarMaintainBO', 'mo_car_maintain_bo', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('comprehensive.carmanage.carmodule.CarMaintainBO.ds', 'comprehensive.carmanage.carmodule.CarMaintainBO', 1, 2, 'classpath:src/comprehensive/carmanage/carmodule/CarMaintainBO.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('comprehensive.carmanage.carmodule.CarMaintainBO.xsd', 'comprehensive.carmanage.carmodule.CarMaintainBO', 2, 2, 'classpath:src/comprehensive/carmanage/carmodule/CarMaintainBO.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('comprehensive.carmanage.carmodule.DriverInfoBO', 'comprehensive.carmanage.carmodule.DriverInfoBO', 1, 'DriverInfoBO', 'DriverInfoBO', 'mo_driver_info_bo', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('comprehensive.carmanage.carmodule.DriverInfoBO.ds', 'comprehensive.carmanage.carmodule.DriverInfoBO', 1, 2, 'classpath:src/comprehensive/carmanage/carmodule/DriverInfoBO.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('comprehensive.carmanage.carmodule.DriverInfoBO.xsd', 'comprehensive.carmanage.carmodule.DriverInfoBO', 2, 2, 'classpath:src/comprehensive/carmanage/carmodule/DriverInfoBO.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('comprehensive.carmanage.carmodule.CarSecurity', 'comprehensive.carmanage.carmodule.CarSecurity', 1, 'CarSecurity', 'CarSecurity', 'mo_car_security', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('comprehensive.carmanage.carmodule.CarSecurity.ds', 'comprehensive.carmanage.carmodule.CarSecurity', 1, 2, 'classpath:src/comprehensive/carmanage/carmodule/CarSecurity.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('comprehensive.carmanage.carmodule.CarSecurity.xsd', 'comprehensive.carmanage.carmodule.CarSecurity', 2, 2, 'classpath:src/comprehensive/carmanage/carmodule/CarSecurity.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('comprehensive.carmanage.carmodule.OccupyObject', 'comprehensive.carmanage.carmodule.OccupyObject', 3, 'OccupyObject', 'OccupyObject', NULL, NULL, 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('comprehensive.carmanage.carmodule.OccupyObject.xsd', 'comprehensive.carmanage.carmodule.OccupyObject', 2, 2, 'classpath:src/comprehensive/carmanage/carmodule/OccupyObject.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('comprehensive.carmanage.carmodule.CarUseSum', 'comprehensive.carmanage.carmodule.CarUseSum', 3, 'CarUseSum', 'CarUseSum', NULL, NULL, 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('comprehensive.carmanage.carmodule.CarUseSum.xsd', 'comprehensive.carmanage.carmodule.CarUseSum', 2, 2, 'classpath:src/comprehensive/carmanage/carmodule/CarUseSum.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('comprehensive.discuss.discussmodule.DiscussBoardBO', 'comprehensive.discuss.discussmodule.DiscussBoardBO', 1, 'DiscussBoardBO', 'DiscussBoardBO', 'mo_discuss_board_bo', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('comprehensive.discuss.discussmodule.DiscussBoardBO.ds', 'comprehensive.discuss.discussmodule.DiscussBoardBO', 1, 2, 'classpath:src/comprehensive/discuss/discussmodule/DiscussBoardBO.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('comprehensive.discuss.discussmodule.DiscussBoardBO.xsd', 'comprehensive.discuss.discussmodule.DiscussBoardBO', 2, 2, 'classpath:src/comprehensive/discuss/discussmodule/DiscussBoardBO.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('comprehensive.discuss.discussmodule.DiscussInfoBO', 'comprehensive.discuss.discussmodule.DiscussInfoBO', 1, 'DiscussInfoBO', 'DiscussInfoBO', 'mo_discuss_info_bo', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('comprehensive.discuss.discussmodule.DiscussInfoBO.ds', 'comprehensive.discuss.discussmodule.DiscussInfoBO', 1, 2, 'classpath:src/comprehensive/discuss/discussmodule/DiscussInfoBO.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('comprehensive.discuss.discussmodule.DiscussInfoBO.xsd', 'comprehensive.discuss.discussmodule.DiscussInfoBO', 2, 2, 'classpath:src/comprehensive/discuss/discussmodule/DiscussInfoBO.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('comprehensive.discuss.discussmodule.ReplyDiscussBO', 'comprehensive.discuss.discussmodule.ReplyDiscussBO', 1, 'ReplyDiscussBO', 'ReplyDiscussBO', 'mo_reply_discuss_bo', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('comprehensive.discuss.discussmodule.ReplyDiscussBO.ds', 'comprehensive.discuss.discussmodule.ReplyDiscussBO', 1, 2, 'classpath:src/comprehensive/discuss/discussmodule/ReplyDiscussBO.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('comprehensive.discuss.discussmodule.ReplyDiscussBO.xsd', 'comprehensive.discuss.discussmodule.ReplyDiscussBO', 2, 2, 'classpath:src/comprehensive/discuss/discussmodule/ReplyDiscussBO.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('comprehensive.discuss.discussmodule.DiscussFileBO', 'comprehensive.discuss.discussmodule.DiscussFileBO', 1, 'DiscussFileBO', 'DiscussFileBO', 'mo_discuss_file_bo', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('comprehensive.discuss.discussmodule.DiscussFileBO.ds', 'comprehensive.discuss.discussmodule.DiscussFileBO', 1, 2, 'classpath:src/comprehensive/discuss/discussmodule/DiscussFileBO.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('comprehensive.discuss.discussmodule.DiscussFileBO.xsd', 'comprehensive.discuss.discussmodule.DiscussFileBO', 2, 2, 'classpath:src/comprehensive/discuss/discussmodule/DiscussFileBO.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('comprehensive.discuss.discussmodule.test2BO', 'comprehensive.discuss.discussmodule.test2BO', 3, 'test2BO', 'test2BO', NULL, NULL, 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('comprehensive.discuss.discussmodule.test2BO.xsd', 'comprehensive.discuss.discussmodule.test2BO', 2, 2, 'classpath:src/comprehensive/discuss/discussmodule/test2BO.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('comprehensive.officesupplies.suppliesmodule.AuthorityBO', 'comprehensive.officesupplies.suppliesmodule.AuthorityBO', 1, 'AuthorityBO', 'AuthorityBO', 'mo_authority_bo', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('comprehensive.officesupplies.suppliesmodule.AuthorityBO.ds', 'comprehensive.officesupplies.suppliesmodule.AuthorityBO', 1, 2, 'classpath:src/comprehensive/officesupplies/suppliesmodule/AuthorityBO.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('comprehensive.officesupplies.suppliesmodule.AuthorityBO.xsd', 'comprehensive.officesupplies.suppliesmodule.AuthorityBO', 2, 2, 'classpath:src/comprehensive/officesupplies/suppliesmodule/AuthorityBO.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('comprehensive.survery.surverymodule.SurveryColumnBo', 'comprehensive.survery.surverymodule.SurveryColumnBo', 1, 'SurveryColumnBo', 'SurveryColumnBo', 'mo_survery_column_bo', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('comprehensive.survery.surverymodule.SurveryColumnBo.ds', 'comprehensive.survery.surverymodule.SurveryColumnBo', 1, 2, 'classpath:src/comprehensive/survery/surverymodule/SurveryColumnBo.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('comprehensive.survery.surverymodule.SurveryColumnBo.xsd', 'comprehensive.survery.surverymodule.SurveryColumnBo', 2, 2, 'classpath:src/comprehensive/survery/surverymodule/SurveryColumnBo.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('comprehensive.survery.surverymodule.SurveryInfoBo', 'comprehensive.survery.surverymodule.SurveryInfoBo', 1, 'SurveryInfoBo', 'SurveryInfoBo', 'MO_SURVERY_INFO_BO', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('comprehensive.survery.surverymodule.SurveryInfoBo.ds', 'comprehensive.survery.surverymodule.SurveryInfoBo', 1, 2, 'classpath:src/comprehensive/survery/surverymodule/SurveryInfoBo.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('comprehensive.survery.surverymodule.SurveryInfoBo.xsd', 'comprehensive.survery.surverymodule.SurveryInfoBo', 2, 2, 'classpath:src/comprehensive/survery/surverymodule/SurveryInfoBo.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('comprehensive.survery.surverymodule.SueverySubjectInfoBo', 'comprehensive.survery.surverymodule.SueverySubjectInfoBo', 1, 'SueverySubjectInfoBo', 'SueverySubjectInfoBo', 'mo_suevery_subject_info_bo', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('comprehensive.survery.surverymodule.SueverySubjectInfoBo.ds', 'comprehensive.survery.surverymodule.SueverySubjectInfoBo', 1, 2, 'classpath:src/comprehensive/survery/surverymodule/SueverySubjectInfoBo.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('comprehensive.survery.surverymodule.SueverySubjectInfoBo.xsd', 'comprehensive.survery.surverymodule.SueverySubjectInfoBo', 2, 2, 'classpath:src/comprehensive/survery/surverymodule/SueverySubjectInfoBo.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('comprehensive.survery.surverymodule.SujectSelectInfoBO', 'comprehensive.survery.surverymodule.SujectSelectInfoBO', 1, 'SujectSelectInfoBO', 'SujectSelectInfoBO', 'mo_suject_select_info_bo', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('comprehensive.survery.surverymodule.SujectSelectInfoBO.ds', 'comprehensive.survery.surverymodule.SujectSelectInfoBO', 1, 2, 'classpath:src/comprehensive/survery/surverymodule/SujectSelectInfoBO.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('comprehensive.survery.surverymodule.SujectSelectInfoBO.xsd', 'comprehensive.survery.surverymodule.SujectSelectInfoBO', 2, 2, 'classpath:src/comprehensive/survery/surverymodule/SujectSelectInfoBO.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('comprehensive.survery.surverymodule.InvestigationResultBO', 'comprehensive.survery.surverymodule.InvestigationResultBO', 1, 'InvestigationResultBO', 'InvestigationResultBO', 'MO_INVESTIGATION_RESULT_BO', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('comprehensive.survery.surverymodule.InvestigationResultBO.ds', 'comprehensive.survery.surverymodule.InvestigationResultBO', 1, 2, 'classpath:src/comprehensive/survery/surverymodule/InvestigationResultBO.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('comprehensive.survery.surverymodule.InvestigationResultBO.xsd', 'comprehensive.survery.surverymodule.InvestigationResultBO', 2, 2, 'classpath:src/comprehensive/survery/surverymodule/InvestigationResultBO.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('comprehensive.survery.surverymodule.SurveyRealTimeQuery', 'comprehensive.survery.surverymodule.SurveyRealTimeQuery', 3, 'SurveyRealTimeQuery', 'SurveyRealTimeQuery', NULL, NULL, 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('comprehensive.survery.surverymodule.SurveyRealTimeQuery.xsd', 'comprehensive.survery.surverymodule.SurveyRealTimeQuery', 2, 2, 'classpath:src/comprehensive/survery/surverymodule/SurveyRealTimeQuery.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('comprehensive.performance.PerformanceQueryBo', 'comprehensive.performance.PerformanceQueryBo', 1, 'PerformanceQueryBo', 'PerformanceQueryBo', 'mo_performance_query', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('comprehensive.performance.PerformanceQueryBo.ds', 'comprehensive.performance.PerformanceQueryBo', 1, 2, 'classpath:src/comprehensive/performance/PerformanceQueryBo.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('comprehensive.performance.PerformanceQueryBo.xsd', 'comprehensive.performance.PerformanceQueryBo', 2, 2, 'classpath:src/comprehensive/performance/PerformanceQueryBo.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('comprehensive.performance.PerformanceCatalogueBo', 'comprehensive.performance.PerformanceCatalogueBo', 1, 'PerformanceCatalogueBo', 'PerformanceCatalogueBo', 'mo_performance_catalogue', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('comprehensive.performance.PerformanceCatalogueBo.ds', 'comprehensive.performance.PerformanceCatalogueBo', 1, 2, 'classpath:src/comprehensive/performance/PerformanceCatalogueBo.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('comprehensive.performance.PerformanceCatalogueBo.xsd', 'comprehensive.performance.PerformanceCatalogueBo', 2, 2, 'classpath:src/comprehensive/performance/PerformanceCatalogueBo.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('comprehensive.performance.PerformanceBO', 'comprehensive.performance.PerformanceBO', 1, 'PerformanceBO', 'PerformanceBO', 'mo_performance', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('comprehensive.performance.PerformanceBO.ds', 'comprehensive.performance.PerformanceBO', 1, 2, 'classpath:src/comprehensive/performance/PerformanceBO.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('comprehensive.performance.PerformanceBO.xsd', 'comprehensive.performance.PerformanceBO', 2, 2, 'classpath:src/comprehensive/performance/PerformanceBO.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('comprehensive.contactsmodule.QueryUserInfo', 'comprehensive.contactsmodule.QueryUserInfo', 3, 'QueryUserInfo', 'QueryUserInfo', NULL, NULL, 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('comprehensive.contactsmodule.QueryUserInfo.mb', 'comprehensive.contactsmodule.QueryUserInfo', 3, 2, 'classpath:src/comprehensive/contactsmodule/QueryUserInfo_mybatis.xml');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('comprehensive.contactsmodule.QueryUserInfo.xsd', 'comprehensive.contactsmodule.QueryUserInfo', 2, 2, 'classpath:src/comprehensive/contactsmodule/QueryUserInfo.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.common.attach.FileBO', 'office.common.attach.FileBO', 1, 'FileBO', 'FileBO', 'MO_FILE', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.common.attach.FileBO.ds', 'office.common.attach.FileBO', 1, 2, 'classpath:src/office/common/attach/FileBO.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.common.attach.FileBO.xsd', 'office.common.attach.FileBO', 2, 2, 'classpath:src/office/common/attach/FileBO.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.common.filemanage.FileManageBo', 'office.common.filemanage.FileManageBo', 1, 'FileManageBo', 'FileManageBo', 'mo_file_manage', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.common.filemanage.FileManageBo.ds', 'office.common.filemanage.FileManageBo', 1, 2, 'classpath:src/office/common/filemanage/FileManageBo.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.common.filemanage.FileManageBo.xsd', 'office.common.filemanage.FileManageBo', 2, 2, 'classpath:src/office/common/filemanage/FileManageBo.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.common.oplog.DataAuditInfo', 'office.common.oplog.DataAuditInfo', 1, 'DataAuditInfo', 'DataAuditInfo', 'mo_data_audit_info', 'uuid.hex', 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.common.oplog.DataAuditInfo.ds', 'office.common.oplog.DataAuditInfo', 1, 2, 'classpath:src/office/common/oplog/DataAuditInfo.ds');
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.common.oplog.DataAuditInfo.xsd', 'office.common.oplog.DataAuditInfo', 2, 2, 'classpath:src/office/common/oplog/DataAuditInfo.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.common.selorg.FormControl', 'office.common.selorg.FormControl', 3, 'FormControl', 'FormControl', NULL, NULL, 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.common.selorg.FormControl.xsd', 'office.common.selorg.FormControl', 2, 2, 'classpath:src/office/common/selorg/FormControl.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.common.selorg.QueryUser', 'office.common.selorg.QueryUser', 3, 'QueryUser', 'QueryUser', NULL, NULL, 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.common.selorg.QueryUser.xsd', 'office.common.selorg.QueryUser', 2, 2, 'classpath:src/office/common/selorg/QueryUser.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.common.selorg.SelectDeps', 'office.common.selorg.SelectDeps', 3, 'SelectDeps', 'SelectDeps', NULL, NULL, 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.common.selorg.SelectDeps.xsd', 'office.common.selorg.SelectDeps', 2, 2, 'classpath:src/office/common/selorg/SelectDeps.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.flow.ActivityQuery', 'office.flow.ActivityQuery', 3, 'ActivityQuery', 'ActivityQuery', NULL, NULL, 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.flow.ActivityQuery.xsd', 'office.flow.ActivityQuery', 2, 2, 'classpath:src/office/flow/ActivityQuery.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.flow.CoordinationTask', 'office.flow.CoordinationTask', 3, 'CoordinationTask', 'CoordinationTask', NULL, NULL, 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.flow.CoordinationTask.xsd', 'office.flow.CoordinationTask', 2, 2, 'classpath:src/office/flow/CoordinationTask.xsd');
INSERT IGNORE INTO mf_tmpl_entity (M_UUID, M_ENTITY, M_TYPE, M_ID, M_NAME, M_TABLE_NAME, M_KEY_STRATEGY, M_TENANT_ID, M_STATE, M_STORE_TYPE) VALUES ('office.flow.DocTask', 'office.flow.DocTask', 3, 'DocTask', 'DocTask', NULL, NULL, 'default', 1, 1);
INSERT IGNORE INTO mf_tmpl_entity_content (M_UUID, M_ENTITY_UUID, M_TYPE, M_RESOURCE_TYPE, M_FILE_LOCATION) VALUES ('office.flow.DocTask.xsd', 'office.flow.DocTask', 2, 2, 'classpath:src/office/flow/DocTask.xsd');
-- office entities: end
-- They are published, as the console's entities are (phase 3, which the console reads); rows added earlier get it too.
UPDATE mf_tmpl_entity SET M_PHASE = 3 WHERE M_PHASE IS NULL AND (M_UUID LIKE 'office.%' OR M_UUID LIKE 'comprehensive.%');
-- The forms that the office code opens by name (FlowFrame, ViewForm, its dialogs ...), as an administrator
-- would make and publish them in the console: each a published version (phase 3, state 1) stored as a file
-- (store type 2) whose model is the file on the class path that its location names, under office/form/.
CREATE TABLE IF NOT EXISTS mf_tmpl_form (
  M_UUID VARCHAR(64) NOT NULL PRIMARY KEY,
  M_ID VARCHAR(255), M_CREATED_USER LONGTEXT, M_CREATED_DATE DATETIME, M_STATE INT, M_NAME LONGTEXT, M_VERSION INT,
  M_OPERATOR LONGTEXT, M_NODE_UUID VARCHAR(255), M_TENANT_ID VARCHAR(255), M_PUBLISHED_USER LONGTEXT,
  M_FTID VARCHAR(255), M_DESC LONGTEXT, M_TYPE INT, M_PHASE INT, M_PUBLISHED_DATE DATETIME, M_OPERATOR_NAME LONGTEXT,
  M_STORE_TYPE INT, M_LAST_MODIFIED_USER LONGTEXT, M_LAST_MODIFIED_DATE DATETIME, M_RESOURCE_TYPE INT,
  M_FILE_LOCATION LONGTEXT, M_BUSINESS_EABLE INT
);
-- The logic services that the forms' buttons call, as an administrator lists them in the console (type 1 a Spring
-- bean, type 2 the class that the location names).
CREATE TABLE IF NOT EXISTS mf_tmpl_logic (
  M_UUID VARCHAR(64) NOT NULL PRIMARY KEY,
  M_LOCATION LONGTEXT, M_NAME LONGTEXT, M_ID VARCHAR(255), M_DESC LONGTEXT, M_TYPE INT, M_TENANT_ID VARCHAR(255),
  M_SERVICE_NAME LONGTEXT, M_CREATED_USER LONGTEXT, M_CREATED_DATE DATETIME, M_PHASE INT, M_RESOURCE_TYPE INT,
  M_LAST_MODIFIED_USER LONGTEXT, M_LAST_MODIFIED_DATE DATETIME
);
INSERT IGNORE INTO mf_tmpl_logic (M_UUID, M_ID, M_NAME, M_TYPE, M_LOCATION, M_TENANT_ID, M_PHASE, M_RESOURCE_TYPE) VALUES ('office.logic.FlowService', 'FlowService', 'FlowService', 2, 'com.gallarel.office.FlowService', 'default', 3, 0);
INSERT IGNORE INTO mf_tmpl_logic (M_UUID, M_ID, M_NAME, M_TYPE, M_LOCATION, M_TENANT_ID, M_PHASE, M_RESOURCE_TYPE) VALUES ('office.logic.ApplicationSetService', 'ApplicationSetService', 'ApplicationSetService', 2, 'com.gallarel.office.custom.datalist.service.ApplicationSetService', 'default', 3, 0);
INSERT IGNORE INTO mf_tmpl_logic (M_UUID, M_ID, M_NAME, M_TYPE, M_LOCATION, M_TENANT_ID, M_PHASE, M_RESOURCE_TYPE) VALUES ('office.logic.InvestigationManagerService', 'InvestigationManagerService', 'InvestigationManagerService', 2, 'com.gallarel.office.investigation.service.InvestigationManagerService', 'default', 3, 0);
INSERT IGNORE INTO mf_tmpl_logic (M_UUID, M_ID, M_NAME, M_TYPE, M_LOCATION, M_SERVICE_NAME, M_TENANT_ID, M_PHASE, M_RESOURCE_TYPE) VALUES ('office.logic.DataService', 'DataService', 'DataService', 1, 'com.gallarel.commonservice.data.DataService', 'DataService', 'default', 3, 0);
-- A service's location is its class, whose methods the designer lists; an earlier start gave it the bean's name
UPDATE mf_tmpl_logic SET M_LOCATION = 'com.gallarel.commonservice.data.DataService' WHERE M_UUID = 'office.logic.DataService';
INSERT IGNORE INTO mf_tmpl_logic (M_UUID, M_ID, M_NAME, M_TYPE, M_LOCATION, M_TENANT_ID, M_PHASE, M_RESOURCE_TYPE) VALUES ('office.logic.MeetingService', 'MeetingService', 'MeetingService', 2, 'com.gallarel.office.meeting.service.MeetingService', 'default', 3, 0);
INSERT IGNORE INTO mf_tmpl_logic (M_UUID, M_ID, M_NAME, M_TYPE, M_LOCATION, M_TENANT_ID, M_PHASE, M_RESOURCE_TYPE) VALUES ('office.logic.ArchiveService', 'ArchiveService', 'ArchiveService', 2, 'com.gallarel.office.archive.service.ArchiveService', 'default', 3, 0);
-- The frames that the document, list and survey jobs open (FlowFrame, ViewForm, CreateSynProcess, AppSetCommonPage,
-- InvesFlowFrame with the survey's EditSurveryInfo and EditSurverySubject).
INSERT IGNORE INTO mf_tmpl_form (M_UUID, M_ID, M_NAME, M_FTID, M_VERSION, M_STATE, M_PHASE, M_TYPE, M_STORE_TYPE, M_TENANT_ID, M_FILE_LOCATION) VALUES ('office.form.FlowFrame', 'FlowFrame', 'FlowFrame', 'office.form.FlowFrame', 1, 1, 3, 14, 2, 'default', 'classpath:src/office/form/FlowFrame.xml');
INSERT IGNORE INTO mf_tmpl_form (M_UUID, M_ID, M_NAME, M_FTID, M_VERSION, M_STATE, M_PHASE, M_TYPE, M_STORE_TYPE, M_TENANT_ID, M_FILE_LOCATION) VALUES ('office.form.ViewForm', 'ViewForm', 'ViewForm', 'office.form.ViewForm', 1, 1, 3, 14, 2, 'default', 'classpath:src/office/form/ViewForm.xml');
INSERT IGNORE INTO mf_tmpl_form (M_UUID, M_ID, M_NAME, M_FTID, M_VERSION, M_STATE, M_PHASE, M_TYPE, M_STORE_TYPE, M_TENANT_ID, M_FILE_LOCATION) VALUES ('office.form.CreateSynProcess', 'CreateSynProcess', 'CreateSynProcess', 'office.form.CreateSynProcess', 1, 1, 3, 14, 2, 'default', 'classpath:src/office/form/CreateSynProcess.xml');
INSERT IGNORE INTO mf_tmpl_form (M_UUID, M_ID, M_NAME, M_FTID, M_VERSION, M_STATE, M_PHASE, M_TYPE, M_STORE_TYPE, M_TENANT_ID, M_FILE_LOCATION) VALUES ('office.form.CreateProcess', 'CreateProcess', 'CreateProcess', 'office.form.CreateProcess', 1, 1, 3, 14, 2, 'default', 'classpath:src/office/form/CreateProcess.xml');
INSERT IGNORE INTO mf_tmpl_form (M_UUID, M_ID, M_NAME, M_FTID, M_VERSION, M_STATE, M_PHASE, M_TYPE, M_STORE_TYPE, M_TENANT_ID, M_FILE_LOCATION) VALUES ('office.form.AppSetCommonPage', 'AppSetCommonPage', 'AppSetCommonPage', 'office.form.AppSetCommonPage', 1, 1, 3, 14, 2, 'default', 'classpath:src/office/form/AppSetCommonPage.xml');
INSERT IGNORE INTO mf_tmpl_form (M_UUID, M_ID, M_NAME, M_FTID, M_VERSION, M_STATE, M_PHASE, M_TYPE, M_STORE_TYPE, M_TENANT_ID, M_FILE_LOCATION) VALUES ('office.form.InvesFlowFrame', 'InvesFlowFrame', 'InvesFlowFrame', 'office.form.InvesFlowFrame', 1, 1, 3, 14, 2, 'default', 'classpath:src/office/form/InvesFlowFrame.xml');
INSERT IGNORE INTO mf_tmpl_form (M_UUID, M_ID, M_NAME, M_FTID, M_VERSION, M_STATE, M_PHASE, M_TYPE, M_STORE_TYPE, M_TENANT_ID, M_FILE_LOCATION) VALUES ('office.form.EditSurveryInfo', 'EditSurveryInfo', 'EditSurveryInfo', 'office.form.EditSurveryInfo', 1, 1, 3, 14, 2, 'default', 'classpath:src/office/form/EditSurveryInfo.xml');
INSERT IGNORE INTO mf_tmpl_form (M_UUID, M_ID, M_NAME, M_FTID, M_VERSION, M_STATE, M_PHASE, M_TYPE, M_STORE_TYPE, M_TENANT_ID, M_FILE_LOCATION) VALUES ('office.form.EditSurverySubject', 'EditSurverySubject', 'EditSurverySubject', 'office.form.EditSurverySubject', 1, 1, 3, 14, 2, 'default', 'classpath:src/office/form/EditSurverySubject.xml');
-- The forms that links and messages open.
INSERT IGNORE INTO mf_tmpl_form (M_UUID, M_ID, M_NAME, M_FTID, M_VERSION, M_STATE, M_PHASE, M_TYPE, M_STORE_TYPE, M_TENANT_ID, M_FILE_LOCATION) VALUES ('office.form.AuditRoomForm', 'AuditRoomForm', 'AuditRoomForm', 'office.form.AuditRoomForm', 1, 1, 3, 14, 2, 'default', 'classpath:src/office/form/AuditRoomForm.xml');
INSERT IGNORE INTO mf_tmpl_form (M_UUID, M_ID, M_NAME, M_FTID, M_VERSION, M_STATE, M_PHASE, M_TYPE, M_STORE_TYPE, M_TENANT_ID, M_FILE_LOCATION) VALUES ('office.form.LookMeeting', 'LookMeeting', 'LookMeeting', 'office.form.LookMeeting', 1, 1, 3, 14, 2, 'default', 'classpath:src/office/form/LookMeeting.xml');
INSERT IGNORE INTO mf_tmpl_form (M_UUID, M_ID, M_NAME, M_FTID, M_VERSION, M_STATE, M_PHASE, M_TYPE, M_STORE_TYPE, M_TENANT_ID, M_FILE_LOCATION) VALUES ('office.form.ReadArchivePage', 'ReadArchivePage', 'ReadArchivePage', 'office.form.ReadArchivePage', 1, 1, 3, 14, 2, 'default', 'classpath:src/office/form/ReadArchivePage.xml');
INSERT IGNORE INTO mf_tmpl_form (M_UUID, M_ID, M_NAME, M_FTID, M_VERSION, M_STATE, M_PHASE, M_TYPE, M_STORE_TYPE, M_TENANT_ID, M_FILE_LOCATION) VALUES ('office.form.AppSetSuccess', 'AppSetSuccess', 'AppSetSuccess', 'office.form.AppSetSuccess', 1, 1, 3, 14, 2, 'default', 'classpath:src/office/form/AppSetSuccess.xml');
INSERT IGNORE INTO mf_tmpl_form (M_UUID, M_ID, M_NAME, M_FTID, M_VERSION, M_STATE, M_PHASE, M_TYPE, M_STORE_TYPE, M_TENANT_ID, M_FILE_LOCATION) VALUES ('office.form.WordEditPage', 'WordEditPage', 'WordEditPage', 'office.form.WordEditPage', 1, 1, 3, 14, 2, 'default', 'classpath:src/office/form/WordEditPage.xml');
INSERT IGNORE INTO mf_tmpl_form (M_UUID, M_ID, M_NAME, M_FTID, M_VERSION, M_STATE, M_PHASE, M_TYPE, M_STORE_TYPE, M_TENANT_ID, M_FILE_LOCATION) VALUES ('office.form.FlowSurveyAuditPage', 'FlowSurveyAuditPage', 'FlowSurveyAuditPage', 'office.form.FlowSurveyAuditPage', 1, 1, 3, 14, 2, 'default', 'classpath:src/office/form/FlowSurveyAuditPage.xml');
-- The forms of a document that its frame includes (by the template's wordType, or a document template's default).
INSERT IGNORE INTO mf_tmpl_form (M_UUID, M_ID, M_NAME, M_FTID, M_VERSION, M_STATE, M_PHASE, M_TYPE, M_STORE_TYPE, M_TENANT_ID, M_FILE_LOCATION) VALUES ('office.form.WordPage', 'WordPage', 'WordPage', 'office.form.WordPage', 1, 1, 3, 14, 2, 'default', 'classpath:src/office/form/WordPage.xml');
INSERT IGNORE INTO mf_tmpl_form (M_UUID, M_ID, M_NAME, M_FTID, M_VERSION, M_STATE, M_PHASE, M_TYPE, M_STORE_TYPE, M_TENANT_ID, M_FILE_LOCATION) VALUES ('office.form.CkeditorList', 'CkeditorList', 'CkeditorList', 'office.form.CkeditorList', 1, 1, 3, 14, 2, 'default', 'classpath:src/office/form/CkeditorList.xml');
INSERT IGNORE INTO mf_tmpl_form (M_UUID, M_ID, M_NAME, M_FTID, M_VERSION, M_STATE, M_PHASE, M_TYPE, M_STORE_TYPE, M_TENANT_ID, M_FILE_LOCATION) VALUES ('office.form.DispatchList', 'DispatchList', 'DispatchList', 'office.form.DispatchList', 1, 1, 3, 14, 2, 'default', 'classpath:src/office/form/DispatchList.xml');
-- The choosers that the document components open as dialogs.
INSERT IGNORE INTO mf_tmpl_form (M_UUID, M_ID, M_NAME, M_FTID, M_VERSION, M_STATE, M_PHASE, M_TYPE, M_STORE_TYPE, M_TENANT_ID, M_FILE_LOCATION) VALUES ('office.form.MutiDeps', 'MutiDeps', 'MutiDeps', 'office.form.MutiDeps', 1, 1, 3, 14, 2, 'default', 'classpath:src/office/form/MutiDeps.xml');
INSERT IGNORE INTO mf_tmpl_form (M_UUID, M_ID, M_NAME, M_FTID, M_VERSION, M_STATE, M_PHASE, M_TYPE, M_STORE_TYPE, M_TENANT_ID, M_FILE_LOCATION) VALUES ('office.form.SelectCarbonCopy', 'SelectCarbonCopy', 'SelectCarbonCopy', 'office.form.SelectCarbonCopy', 1, 1, 3, 14, 2, 'default', 'classpath:src/office/form/SelectCarbonCopy.xml');
INSERT IGNORE INTO mf_tmpl_form (M_UUID, M_ID, M_NAME, M_FTID, M_VERSION, M_STATE, M_PHASE, M_TYPE, M_STORE_TYPE, M_TENANT_ID, M_FILE_LOCATION) VALUES ('office.form.MutiSubject', 'MutiSubject', 'MutiSubject', 'office.form.MutiSubject', 1, 1, 3, 14, 2, 'default', 'classpath:src/office/form/MutiSubject.xml');
INSERT IGNORE INTO mf_tmpl_form (M_UUID, M_ID, M_NAME, M_FTID, M_VERSION, M_STATE, M_PHASE, M_TYPE, M_STORE_TYPE, M_TENANT_ID, M_FILE_LOCATION) VALUES ('office.form.RelatedDocumentsForm', 'RelatedDocumentsForm', 'RelatedDocumentsForm', 'office.form.RelatedDocumentsForm', 1, 1, 3, 14, 2, 'default', 'classpath:src/office/form/RelatedDocumentsForm.xml');
-- The meeting rooms booked by user (the performance statistics count them: CoutMeetingAction, PrintAction).
CREATE TABLE IF NOT EXISTS mo_meet_app_bo (
  M_BIZ_ID VARCHAR(64) NOT NULL PRIMARY KEY,
  C_APPLICANT_ID VARCHAR(64),
  C_START_TIME DATETIME,
  C_END_TIME DATETIME
);
-- The performance statistics tree (entity comprehensive.performance.PerformanceQueryBo, which PerformanceTreeAction
-- also reads by SQL). Its tree starts from the node whose C_UUID is the root asked for, 'root'; the folders and
-- statistics are added under it.
CREATE TABLE IF NOT EXISTS mo_performance_query (
  C_UUID VARCHAR(64) NOT NULL PRIMARY KEY,
  C_PARENT_ID VARCHAR(255),
  C_NAME VARCHAR(255),
  C_TYPE INT,
  C_URL VARCHAR(255),
  C_INDEX INT
);
INSERT IGNORE INTO mo_performance_query (C_UUID, C_NAME, C_TYPE, C_PARENT_ID, C_INDEX) VALUES ('root', 'Performance statistics', 1, NULL, 0);
-- The business tables of the scheduled tasks (spring-tasks.xml, com.quaralin.oa), with the columns that
-- their SQL names. mb_log: a line of each run (method, class, result, detail); the mb_*log tables: a line
-- of each record a task wrote, in the order of the tasks' inserts.
CREATE TABLE IF NOT EXISTS mb_log (
  M_UUID VARCHAR(64) NOT NULL PRIMARY KEY,
  M_METHOD VARCHAR(64),
  M_CLASS VARCHAR(255),
  M_RESULT VARCHAR(32),
  M_DETAIL TEXT,
  M_TIME DATETIME
);
CREATE TABLE IF NOT EXISTS mb_syqgzblog (
  M_UUID VARCHAR(64) NOT NULL PRIMARY KEY, M_PDID VARCHAR(64), M_TABLE VARCHAR(64), M_USER_ID VARCHAR(64),
  M_USER_NAME VARCHAR(128), M_DATE1 DATETIME, M_DATE2 DATETIME, M_DATE3 DATETIME, M_RESULT VARCHAR(32), M_DETAIL TEXT,
  M_TIME DATETIME);
CREATE TABLE IF NOT EXISTS mb_syqkhblog LIKE mb_syqgzblog;
CREATE TABLE IF NOT EXISTS mb_syqkhgzblog LIKE mb_syqgzblog;
CREATE TABLE IF NOT EXISTS mb_xqyxblog LIKE mb_syqgzblog;
CREATE TABLE IF NOT EXISTS mb_bmyslog (
  M_UUID VARCHAR(64) NOT NULL PRIMARY KEY, M_TABLE VARCHAR(255), M_FIELD VARCHAR(64), M_YEAR VARCHAR(8),
  M_SEASON VARCHAR(8), M_DEPT VARCHAR(64), M_PROJECT VARCHAR(255), M_AMOUNT VARCHAR(64), M_ADDED VARCHAR(64),
  M_RESULT VARCHAR(32), M_DETAIL TEXT, M_TIME DATETIME);
-- Employees and their posts (RsspServiceImpl: the probation reviews and contract renewals due).
CREATE TABLE IF NOT EXISTS mb_rygw (
  m_biz_id VARCHAR(64) NOT NULL PRIMARY KEY,
  mrygwfield1id VARCHAR(64), mrygwfield1 VARCHAR(128), mrygwfield2 VARCHAR(255), mrygwfield3id VARCHAR(64),
  mrygwfield3 VARCHAR(255), mrygwfield5 DATETIME, mrygwfield15 VARCHAR(64), mrygwfield16 DATETIME,
  mrygwfield17 DATETIME, mrygwfield18 DATETIME, mrygwfield19 VARCHAR(255), mrygwfield20 VARCHAR(255),
  mrygwfield22 DATETIME, mrygwfield23 DATETIME, mrygwfield24 DATETIME);
CREATE TABLE IF NOT EXISTS mb_rygw0 (
  m_uuid VARCHAR(64) NOT NULL PRIMARY KEY, r_biz_id VARCHAR(64), srygwfield1 DATETIME, srygwfield2 DATETIME);
-- The probation reviews of the first, second and third month, and the contract renewals, that it writes.
CREATE TABLE IF NOT EXISTS mb_syqgzb (
  m_biz_id VARCHAR(64) NOT NULL PRIMARY KEY, msyqgzbfield0id VARCHAR(64), msyqgzbfield0 VARCHAR(128),
  msyqgzbfield1id VARCHAR(64), msyqgzbfield1 VARCHAR(255), msyqgzbfield2 VARCHAR(255), msyqgzbfield5 DATETIME,
  msyqgzbfield6 DATETIME, msyqgzbfield7 DATETIME);
CREATE TABLE IF NOT EXISTS mb_syqkhb LIKE mb_syqgzb;
CREATE TABLE IF NOT EXISTS mb_syqkhgzb LIKE mb_syqgzb;
ALTER TABLE mb_syqkhgzb ADD COLUMN IF NOT EXISTS msyqkhgzbfield11 VARCHAR(255), ADD COLUMN IF NOT EXISTS msyqkhgzbfield12 VARCHAR(255);
CREATE TABLE IF NOT EXISTS mb_xqyxb (
  m_biz_id VARCHAR(64) NOT NULL PRIMARY KEY, mxqyxbfield0 VARCHAR(128), mxqyxbfield2id VARCHAR(64),
  mxqyxbfield2 VARCHAR(255), mxqyxbfield1 VARCHAR(255), mxqyxbfield3 DATETIME, mxqyxbfield5 DATETIME,
  mxqyxbfield6 DATETIME);
-- The department budgets (DeptBudgetServiceImpl): the budget forms (mb_bmysbd, its lines mb_bmysbd0) and the
-- budget lists of the departments (mb_bumenyusuanjichubiaodan, its lines ...0) whose amounts it adds up.
CREATE TABLE IF NOT EXISTS mb_bmysbd (
  m_biz_id VARCHAR(64) NOT NULL PRIMARY KEY, mbmystzdfield0 VARCHAR(8), mbmystzdfield1id VARCHAR(64));
CREATE TABLE IF NOT EXISTS mb_bmysbd0 (
  m_uuid VARCHAR(64) NOT NULL PRIMARY KEY, r_biz_id VARCHAR(64), sbmystzdfield1 VARCHAR(255),
  sbmystzdfield5 DECIMAL(18,2), sbmystzdfield10 DECIMAL(18,2), sbmystzdfield12 DECIMAL(18,2));
CREATE TABLE IF NOT EXISTS mb_bumenyusuanjichubiaodan (
  m_biz_id VARCHAR(64) NOT NULL PRIMARY KEY, mbumenyusuanjichubiaodanfield0id VARCHAR(64),
  mbumenyusuanjichubiaodanfield1 VARCHAR(8), mbumenyusuanjichubiaodanfield2 DECIMAL(18,2),
  mbumenyusuanjichubiaodanfield4 DECIMAL(18,2));
CREATE TABLE IF NOT EXISTS mb_bumenyusuanjichubiaodan0 (
  m_uuid VARCHAR(64) NOT NULL PRIMARY KEY, r_biz_id VARCHAR(64), sbumenyusuanjichubiaodanfield1 VARCHAR(255),
  sbumenyusuanjichubiaodanfield2 DECIMAL(18,2), sbumenyusuanjichubiaodanfield4 DECIMAL(18,2));
-- The review plans whose end time UpdatePlanEndTimeServiceImpl copies from their lines.
CREATE TABLE IF NOT EXISTS mb_mformflow028 (
  m_biz_id VARCHAR(64) NOT NULL PRIMARY KEY, mmformflow028field10 VARCHAR(255), mmformflow028field45 DATETIME);
CREATE TABLE IF NOT EXISTS mb_mformflow0284 (
  m_uuid VARCHAR(64) NOT NULL PRIMARY KEY, r_biz_id VARCHAR(64), smformflow028field18 VARCHAR(255),
  smformflow028field21 DATETIME);
-- The users as the performance statistics read their names (CountDoucumentAction, PrintAction).
CREATE OR REPLACE VIEW MF_V_USER AS SELECT USER_ID, USER_NAME FROM MF_ORG_USER;
-- The archives under an archive folder, at any depth, as the comma-separated list that the archive search
-- (QueryArchiveProcessor, on MySQL/MariaDB) reads; C_BIZ_ID is an archive's folder.
CREATE OR REPLACE FUNCTION getChildLst(rootId VARCHAR(255)) RETURNS TEXT READS SQL DATA RETURN (WITH RECURSIVE t AS (
  SELECT C_UUID FROM mo_archive_ins_info WHERE C_BIZ_ID = rootId UNION ALL
  SELECT a.C_UUID FROM mo_archive_ins_info a JOIN t ON a.C_BIZ_ID = t.C_UUID) SELECT GROUP_CONCAT(C_UUID) FROM t);
