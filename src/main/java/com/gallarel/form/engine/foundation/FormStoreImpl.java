/*
 * Reads form, logic, entity, security and catalog metadata from the template tables through JDBC,
 * and hands out sequence numbers from number definitions. Most public methods take a connection
 * from DBHelper, prefix table names with getSchema, bind parameters, map rows into model objects,
 * lists or maps, and close their result set and statement in a finally block. SQL failures are
 * mostly logged at fatal level and rethrown as MFFoundationException. Several lookups branch on a
 * stored resource or store type: the value 2 reads files resolved through FormPathContent, other
 * values read database rows or BLOBs buffered by toMemoryStream. getNextNumber and viewNextNumber
 * share the private formatting helpers, and the getSelectItems variants load rows through the
 * DataService bean.
 */
package com.gallarel.form.engine.foundation;

import com.gallarel.app.MAppContext;
import com.gallarel.app.MAppProperties;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.engine.foundation.config.MFSystemProperties;
import com.gallarel.engine.proxy.SpringAdapter;
import com.gallarel.extention.DBHelper;
import com.gallarel.form.admin.common.utils.FormSecurityHelper;
import com.gallarel.form.admin.security.model.FormSecurityOperateSet;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.api.MFormException;
import com.gallarel.form.api.MFormProperties;
import com.gallarel.form.model.EntityContentBasicInfo;
import com.gallarel.form.model.FormBasicInfo;
import com.gallarel.form.model.LogicBasicInfo;
import com.gallarel.form.model.MNumberDef;
import com.gallarel.form.model.PropertyBasicInfo;
import com.gallarel.form.model.form.security.AuthorizationInfo;
import com.gallarel.form.model.form.security.AuthorizationScope;
import com.gallarel.form.model.form.security.AuthorizationScopeItem;
import com.gallarel.form.model.form.security.FormSecurityInfo;
import com.gallarel.form.render.util.MCodeInfoContainer;
import com.gallarel.form.util.CommonUtil;
import com.gallarel.servlet.FormPathContent;

import commonj.sdo.DataObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;

/**
 * Holds no instance state besides the two static loggers, so every call reads schema, tenant and
 * organisation settings afresh from the context classes.
 */
public class FormStoreImpl implements FormStore {

	/**
	 * Receives method-level debug traces and the fatal messages written before each
	 * MFFoundationException is thrown.
	 */
	private static final Log log = LogFactory.getLog("MatrixLogic");
	/**
	 * SQL text goes to a separate category, so statement tracing can be switched on without the
	 * logic-level debug output.
	 */
	private static final Log sqlLog = LogFactory.getLog("MatrixSQL");
	
	/**
	 * Returns the stored content of the form whose template row has this FTID, fully copied into
	 * memory, or null when no content row matches or the column is NULL. The scalar subquery
	 * expects at most one MF_TMPL_FORM row per FTID.
	 */
	public InputStream getFormModelByFTID(String ftid) {
		
		if(log.isDebugEnabled()){
			log.debug("get form model by ftid#" + ftid);
		}
		
		InputStream binaryInput = null;
		// The connection is fetched before the try block, so a failure inside
		// DBHelper.getConnection reaches the caller unwrapped.
		Connection conn = DBHelper.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try{
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT M_CONTENT FROM " + getSchema() + "MF_TMPL_FORM_CONTENT");
			sql.append(" WHERE M_FORM_UUID=(SELECT M_UUID FROM " + getSchema() + "MF_TMPL_FORM WHERE M_FTID=? ) ");
			stmt = conn.prepareStatement(sql.toString());
			if(sqlLog.isDebugEnabled()){
				sqlLog.debug(sql.toString());
			}
			stmt.setString(1, ftid);
			
			rs = stmt.executeQuery();
			// The database type chooses how the BLOB is read: for "Oracle" (case-insensitive) the
			// column stream is taken directly, for any other value through a Blob locator, which
			// is null for a NULL column.
			String dbType = MFormContext.getFormProperties().getDbType();
			// When several content rows match, each one replaces the previous stream and the last
			// row read is returned.
			while(rs.next()){
				if("Oracle".equalsIgnoreCase(dbType)){
					// The column stream is only valid while the result set is open, so it is
					// copied into a byte array before the finally block closes the result set.
					binaryInput = toMemoryStream(rs.getBinaryStream(1));
				}else{
					Blob blobLocator = rs.getBlob(1);
					if(blobLocator != null){
						binaryInput = toMemoryStream(blobLocator.getBinaryStream());
					}
				}
			}
			
		}catch(SQLException e){
			log.fatal("Unable to get form model by ftid#" + ftid,e);
			// Unlike most methods here, this one keeps the SQLException as the cause of the thrown
			// exception.
			throw new MFFoundationException("Unable to get form model by ftid#" + ftid, e);
		}finally{
			try {
				if(rs != null) rs.close();
				if(stmt != null) stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		return binaryInput;
	}
 
	/**
	 * Picks the active (M_STATE = 1) row of form definition id fdid with the highest M_VERSION;
	 * both placeholders receive the same fdid. For example, active versions 1, 2 and 3 plus an
	 * inactive version 4 give version 3. The returned object is never null: when no row matches,
	 * its fields stay unset.
	 */
	public FormBasicInfo getLatestFormBasicInfoByFDID(String fdid) {
		
		if(log.isDebugEnabled()){
			log.debug("get form model for fdid#" + fdid);
		}
		
		if(fdid == null){
			throw new MFFoundationException("fdid must not be null when get form basic info");
		}
		
		Connection conn = DBHelper.getConnection();
		PreparedStatement stmt = null;
		ResultSet rset = null;
		
		try{
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT M_UUID,M_ID,M_NAME,M_RESOURCE_TYPE,M_FILE_LOCATION,M_FTID FROM " + getSchema() + "MF_TMPL_FORM WHERE ");
			sql.append(" M_STATE = 1 AND M_ID = ? AND ");
			sql.append(" M_VERSION = (SELECT MAX(M_VERSION) FROM " + getSchema() + "MF_TMPL_FORM WHERE M_STATE = 1 AND M_ID = ? )");
			stmt = conn.prepareStatement(sql.toString());
			if(sqlLog.isDebugEnabled()){
				sqlLog.debug(sql.toString());
			}
			
			stmt.setString(1, fdid);
			stmt.setString(2, fdid);
			
			FormBasicInfo basicInfo = null;
			rset = stmt.executeQuery();
			// Creating the object before the loop is what makes an empty result come back as an
			// empty FormBasicInfo instead of null.
			basicInfo = new FormBasicInfo();
			while(rset.next()){
				String uuid = rset.getString(1);
				String id = rset.getString(2);
				String name = rset.getString(3);
				// getInt yields 0 for a NULL M_RESOURCE_TYPE, so a missing value looks like
				// resource type 0.
				int resourceType = rset.getInt(4);
				String fileLocation = rset.getString(5);
				String ftid = rset.getString(6);
				basicInfo.setUuid(uuid);
				basicInfo.setId(id);
				basicInfo.setName(name);
				basicInfo.setResourceType(resourceType);
				basicInfo.setFileLocation(fileLocation);
				basicInfo.setFtid(ftid);
			}
			return basicInfo;
		}catch(SQLException e){
			if(log.isDebugEnabled()){
				e.printStackTrace();
			}
			log.fatal("Unable to get form model for fdid#" + fdid, e);
			// The cause is only logged; the thrown exception carries just the message.
			throw new MFFoundationException("Unable to get form model for fdid#" + fdid);
		}finally{
			try {
				if(rset != null) rset.close();
				if(stmt != null) stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same as the latest-version lookup above but also requires M_PHASE = 3 in both the outer
	 * query and the MAX subquery, so the maximum is taken only among active phase-3 rows. Returns
	 * null when no such row exists.
	 */
	public String getLatestFTIDByFDID(String fdid) {
		
		if(log.isDebugEnabled()){
			log.debug("get form tid for fdid#" + fdid);
		}
		
		if(fdid == null){
			throw new MFFoundationException("fdid must not be null when get form tid");
		}
		
		Connection conn = DBHelper.getConnection();
		PreparedStatement stmt = null;
		ResultSet rset = null;
		
		try{
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT M_FTID FROM " + getSchema() + "MF_TMPL_FORM WHERE ");
			sql.append(" M_PHASE = 3 AND M_STATE = 1 AND M_ID = ? ");
			sql.append(" AND M_VERSION = (SELECT MAX(M_VERSION) FROM " + getSchema() + "MF_TMPL_FORM WHERE M_PHASE = 3 AND M_STATE = 1  AND M_ID = ? )");
			stmt = conn.prepareStatement(sql.toString());
			if(sqlLog.isDebugEnabled()){
				sqlLog.debug(sql.toString());
			}
			
			stmt.setString(1, fdid);
			stmt.setString(2, fdid);
			
			String ftid = null;
			rset = stmt.executeQuery();
			// If two rows share the maximum version, the FTID of the last row read is returned.
			while(rset.next()){
				ftid = rset.getString(1);
			}
			return ftid;
		}catch(SQLException e){
			if(log.isDebugEnabled()){
				e.printStackTrace();
			}
			log.fatal("Unable to get form tid for fdid#" + fdid, e);
			throw new MFFoundationException("Unable to get form tid for fdid#" + fdid);
		}finally{
			try {
				if(rset != null) rset.close();
				if(stmt != null) stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Restricts the latest-version lookup to rows owned by either the current user's organisation
	 * or the configured root department value. The maximum is taken over both organisations
	 * together, so the higher version wins whichever organisation owns it: user version 2 and root
	 * version 5 yield the root row's FTID.
	 */
	private String getGroupLatestFTIDByFDID(String fdid) {
		
		if(log.isDebugEnabled()){
			log.debug("get group form tid for fdid#" + fdid);
		}
		
		if(fdid == null){
			throw new MFFoundationException("fdid must not be null when get form tid");
		}
		
		Connection conn = DBHelper.getConnection();
		PreparedStatement stmt = null;
		ResultSet rset = null;
		
		try{
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT M_FTID FROM " + getSchema() + "MF_TMPL_FORM WHERE ");
			sql.append(" M_STATE = 1 AND M_ID = ? AND (M_ORG_ID=? OR M_ORG_ID=?)");
			sql.append(" AND M_VERSION = (SELECT MAX(M_VERSION) FROM " + getSchema() + "MF_TMPL_FORM WHERE M_STATE = 1  AND M_ID = ?  AND (M_ORG_ID=? OR M_ORG_ID=?) )");
			stmt = conn.prepareStatement(sql.toString());
			if(sqlLog.isDebugEnabled()){
				sqlLog.debug(sql.toString());
			}
			
			// The six placeholders are bound in SQL order: fdid, user organisation, root
			// organisation for the outer query, then the same three for the subquery; reordering
			// the SQL requires reordering these calls.
			String defaultOrgId = MFSystemProperties.getInstance().getDepRootValue();
			String userOrgId = MAppContext.getOrgId();
			
			stmt.setString(1, fdid);
			stmt.setString(2, userOrgId);
			stmt.setString(3, defaultOrgId);
			
			stmt.setString(4, fdid);
			stmt.setString(5, userOrgId);
			stmt.setString(6, defaultOrgId);
			
			String ftid = null;
			rset = stmt.executeQuery();
			while(rset.next()){
				ftid = rset.getString(1);
			}
			return ftid;
		}catch(SQLException e){
			if(log.isDebugEnabled()){
				e.printStackTrace();
			}
			log.fatal("Unable to get form tid for fdid#" + fdid, e);
			throw new MFFoundationException("Unable to get form tid for fdid#" + fdid);
		}finally{
			try {
				if(rset != null) rset.close();
				if(stmt != null) stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads the template row for an exact FTID. The resourceType property here is filled from
	 * M_STORE_TYPE, not from M_RESOURCE_TYPE as in the fdid lookup, and the security methods below
	 * use it to choose between file and database storage. An unknown FTID gives a non-null object
	 * with unset fields and resource type 0.
	 */
	public FormBasicInfo getFormBasicInfoByFTID(String ftid) {
		
		if(log.isDebugEnabled()){
			log.debug("get form model for ftid#" + ftid);
		}
		
		if(ftid == null){
			throw new MFFoundationException("ftid must not be null when get form basic info");
		}
		
		Connection conn = DBHelper.getConnection();
		PreparedStatement stmt = null;
		ResultSet rset = null;
		
		try{
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT M_UUID,M_ID,M_NAME,M_STORE_TYPE,M_FILE_LOCATION FROM " + getSchema() + "MF_TMPL_FORM WHERE ");
			sql.append(" M_FTID = ? ");
			stmt = conn.prepareStatement(sql.toString());
			if(sqlLog.isDebugEnabled()){
				sqlLog.debug(sql.toString());
			}
			
			stmt.setString(1, ftid);
			
			FormBasicInfo basicInfo = null;
			rset = stmt.executeQuery();
			basicInfo = new FormBasicInfo();
			while(rset.next()){
				String uuid = rset.getString(1);
				String id = rset.getString(2);
				String name = rset.getString(3);
				int resourceType = rset.getInt(4);
				String fileLocation = rset.getString(5);
				basicInfo.setUuid(uuid);
				basicInfo.setId(id);
				basicInfo.setName(name);
				basicInfo.setResourceType(resourceType);
				basicInfo.setFileLocation(fileLocation);
				// The FTID is copied from the argument, so it is only set when at least one row
				// was found.
				basicInfo.setFtid(ftid);
			}
			return basicInfo;
		}catch(SQLException e){
			if(log.isDebugEnabled()){
				e.printStackTrace();
			}
			log.fatal("Unable to get form model for ftid#" + ftid, e);
			throw new MFFoundationException("Unable to get form model for ftid#" + ftid);
		}finally{
			try {
				if(rset != null) rset.close();
				if(stmt != null) stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Loads one logic definition by M_ID and, only when its type is 3, loads its content with a
	 * second query after the first statement has been closed. An unknown id leaves type at 0, so
	 * no content query runs and an empty LogicBasicInfo is returned.
	 */
	public LogicBasicInfo getLogicBasicInfoByID(String logicId) { 
		
		if(log.isDebugEnabled()){
			log.debug("get logic basic info for logicId#" + logicId);
		}
		
		if(logicId == null){
			throw new MFFoundationException("logicId must not be null when get logic basic info");
		}
		
		LogicBasicInfo basicInfo = null;
		Connection conn = DBHelper.getConnection();
		PreparedStatement stmt = null;
		ResultSet rset = null;
		
		try{
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT M_UUID,M_ID,M_NAME,M_TYPE,M_LOCATION,M_SERVICE_NAME FROM " + getSchema() + "MF_TMPL_LOGIC WHERE ");
			sql.append(" M_ID=?");
			stmt = conn.prepareStatement(sql.toString());
			if(sqlLog.isDebugEnabled()){
				sqlLog.debug(sql.toString());
			}
			
			stmt.setString(1, logicId);
			
			rset = stmt.executeQuery();
			basicInfo = new LogicBasicInfo();
			while(rset.next()){
				String uuid = rset.getString(1);
				String id = rset.getString(2);
				String name = rset.getString(3);
				int type = rset.getInt(4);
				String location = rset.getString(5);
				String serviceName = rset.getString(6);
				basicInfo.setUuid(uuid);
				basicInfo.setId(id);
				basicInfo.setName(name);
				basicInfo.setType(type);
				basicInfo.setLocation(location);
				basicInfo.setServiceName(serviceName);
			}
		}catch(SQLException e){
			if(log.isDebugEnabled()){
				e.printStackTrace();
			}
			log.fatal("Unable to get logic basic info for logicId#" + logicId, e);
			throw new MFFoundationException("Unable to get logic basic info for logicId#" + logicId);
		}finally{
			try {
				if(rset != null) rset.close();
				if(stmt != null) stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		// basicInfo is non-null here because it was assigned before the row loop and every SQL
		// failure has already thrown.
		if(basicInfo.getType() == 3){
			loadLogicContent(basicInfo);
		}
		
		return basicInfo;
	}

	/**
	 * Fills the content text of an already loaded logic definition, keyed by the UUID read in the
	 * first query; when no content row exists the content property is left as it was.
	 */
	private void loadLogicContent(LogicBasicInfo basicInfo) {
		
		if(log.isDebugEnabled()){
			log.debug("load logic basic content info for logicId#" + basicInfo.getId());
		}
		
		Connection conn = DBHelper.getConnection();
		PreparedStatement stmt = null;
		ResultSet rset = null;
		
		try{
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT M_CONTENT FROM " + getSchema() + "MF_TMPL_LOGIC_CONTENT WHERE ");
			sql.append(" M_UUID=?");
			stmt = conn.prepareStatement(sql.toString());
			if(sqlLog.isDebugEnabled()){
				sqlLog.debug(sql.toString());
			}
			
			stmt.setString(1, basicInfo.getUuid());
			
			rset = stmt.executeQuery();
			while(rset.next()){
				// M_CONTENT is read as a string here, unlike the form and entity contents, which
				// are read as binary streams.
				String content = rset.getString(1);
				basicInfo.setContent(content);
			}
			
		}catch(SQLException e){
			if(log.isDebugEnabled()){
				e.printStackTrace();
			}
			log.fatal("Unable to load logic basic content info for logicId#" + basicInfo.getId(), e);
			throw new MFFoundationException("Unable to load logic basic content info for logicId#" + basicInfo.getId());
		}finally{
			try {
				if(rset != null) rset.close();
				if(stmt != null) stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a map from logic id to LogicBasicInfo for every logic row, or, when tenancy is
	 * enabled and an initial app id is set, for rows of the default tenant or the initial app.
	 * UUID and content are not filled. If two rows share an id, the later row overwrites the
	 * earlier one in the map.
	 */
	public HashMap loadLogicBasicInfos() {
		
		if(log.isDebugEnabled()){
			log.debug("get logic basic infos");
		}

		Connection conn = DBHelper.getConnection();
		PreparedStatement stmt = null;
		ResultSet rset = null;

		HashMap map = new HashMap();
		
		try{
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT M_TENANT_ID,M_ID,M_NAME,M_TYPE,M_LOCATION,M_SERVICE_NAME FROM " + getSchema() + "MF_TMPL_LOGIC ");
			// The same tenancy test guards both the WHERE clause and the parameter binding below;
			// the two must stay in step or the placeholder count will not match.
			if(MAppProperties.getInstance().isTenantEnable() && MAppProperties.getInstance().isSetInitialAppId()){
				sql.append(" WHERE M_TENANT_ID=? OR M_TENANT_ID=? ");
			}
			
			stmt = conn.prepareStatement(sql.toString());
			
			if(MAppProperties.getInstance().isTenantEnable() && MAppProperties.getInstance().isSetInitialAppId()){
				stmt.setString(1, MFormContext.getDefaultTenantId());
				stmt.setString(2, MAppProperties.getInstance().getInitialAppId());
			}
			
			if(sqlLog.isDebugEnabled()){
				sqlLog.debug(sql.toString());
			}
			
			rset = stmt.executeQuery();
			
			LogicBasicInfo basicInfo = null;
			
			while(rset.next()){
				
				// The tenant column is read but not stored.
				rset.getString(1);
				String id = rset.getString(2);
				String name = rset.getString(3);
				int type = rset.getInt(4);
				String location = rset.getString(5);
				String serviceName = rset.getString(6);
				basicInfo = new LogicBasicInfo();
				basicInfo.setId(id);
				basicInfo.setName(name);
				basicInfo.setType(type);
				basicInfo.setLocation(location);
				basicInfo.setServiceName(serviceName);
				map.put(id, basicInfo);
				
			}
		}catch(SQLException e){
			if(log.isDebugEnabled()){
				e.printStackTrace();
			}
			log.fatal("Unable to get logic basic infos", e);
			throw new MFFoundationException("Unable to get logic basic infos");
		}finally{
			try {
				if(rset != null) rset.close();
				if(stmt != null) stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		return map;
	}

	/**
	 * Returns a map from scope UUID to AuthorizationScope for the form. File-stored forms
	 * (resource type 2) read "<entity url>_sec.xml" through FormSecurityHelper and give an empty
	 * map when that file is absent; all other forms read the scope tables. A null ftid throws
	 * before any query.
	 */
	public Map getFormSecScopeByFTID(String ftid) {
		
		if(log.isDebugEnabled()){
			log.debug("get form security for ftid#" + ftid);
		}
		
		HashMap scopes = new HashMap();
		if(ftid == null){
			throw new MFFoundationException("ftid must not be null when get form security scope info");
		}
		
		Connection conn = DBHelper.getConnection();
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try{
			// This nested lookup opens and closes its own statement before this method prepares
			// its own.
			FormBasicInfo basicInfo = getFormBasicInfoByFTID(ftid);
			// Any resource type other than 2, including 0 for an unknown FTID, takes the database
			// branch.
			if(Integer.valueOf(2).equals(basicInfo.getResourceType())){//文件存储形式
				// The security file path is derived from the form UUID through FormPathContent
				// using the FORM kind, then suffixed with "_sec.xml".
				String entity = FormPathContent.getInstance().getEntityFromPath(basicInfo.getUuid());
				String entityUrl = FormPathContent.entityToUrl(entity,FormPathContent.FORM);

				File file = new File(entityUrl + "_sec.xml");
				if(file.exists()){
					FormSecurityHelper securityHelper = new FormSecurityHelper();
					Document document = securityHelper.getDocument(entityUrl + "_sec.xml");
					new FormSecurityInfo("form");
					scopes = securityHelper.getSecurityScopeList2(document);
				}
			}else{//数据库存储形式
			
				StringBuffer sql = new StringBuffer();
                // The LEFT JOIN keeps scopes that have no items: such a scope yields one row whose
                // item columns are NULL, so its list receives one item with null ids and type 0.
                sql.append("SELECT A.M_UUID,B.M_UUID,A.M_TYPE,A.M_USER_ID,A.M_DEP_ID,A.M_ROLE_ID,A.M_PDID,A.M_ADID,A.M_DESC FROM "+getSchema() +"  MF_TMPL_FORM_SE_SCOPE B " +
                		"  left join "+getSchema() + "  MF_TMPL_FORM_SE_SCOPE_ITEMS A ON ");
                sql.append(" B.M_UUID = A.M_SCOPE_UUID " +
                		" WHERE  B.M_FORM_UUID = (SELECT M_UUID FROM  "+getSchema() + "MF_TMPL_FORM WHERE M_FTID=? ) ");
				stmt = conn.prepareStatement(sql.toString());
				if(sqlLog.isDebugEnabled()){
					sqlLog.debug(sql.toString());
				}

				stmt.setString(1, ftid);

				rset = stmt.executeQuery();

				AuthorizationScopeItem scopeItem = null;
				while(rset.next()){
					scopeItem = new AuthorizationScopeItem();
					String uuid = rset.getString(1);
					String scopeId = rset.getString(2);
					int type = rset.getInt(3);
					String userId = rset.getString(4);
					String depId = rset.getString(5);
					String roleId = rset.getString(6);
					String pdid = rset.getString(7);
					String adid = rset.getString(8);
					scopeItem.setUuid(uuid);
					scopeItem.setScopeUuid(scopeId);
					scopeItem.setType(type);
					scopeItem.setUserId(userId);
					scopeItem.setDepId(depId);
					scopeItem.setRoleId(roleId);
					scopeItem.setPdid(pdid);
					scopeItem.setAdid(adid);

					AuthorizationScope scope = null;
					List items = null;
					// Rows are grouped by scope UUID: the first row for a scope creates the scope,
					// stores it in the map and attaches a fresh list; later rows append to that
					// same list. For scope S1 with items I1 and I2, the map ends with S1 holding
					// [I1, I2].
					scope = (AuthorizationScope)scopes.get(scopeId);
					if(scope == null){
						scope = new AuthorizationScope();
						scope.setFormTid(ftid);
						scope.setUuid(scopeId);
						items = new ArrayList();
						scope.setItems(items);
						scopes.put(scopeId, scope);
					}else{
						items = scope.getItems();
					}

					items.add(scopeItem);
				}
			}
		}catch(SQLException e){
			if(log.isDebugEnabled()){
				e.printStackTrace();
			}
			log.fatal("Unable to get form security info for ftid#" + ftid, e);
			throw new MFFoundationException("Unable to get form security info for ftid#" + ftid);
		}finally{
			try {
				if(rset != null) rset.close();
				if(stmt != null) stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return scopes;
	}
	
	/**
	 * Returns a map keyed "<scopeId>_<componentId>" (scope "S1" and component "name" give
	 * "S1_name") whose values carry display, edit, business-operation and required flags. Entries
	 * come from the security XML for file-stored forms or from MF_TMPL_FORM_SECURITY otherwise;
	 * conditional rules from MF_TMPL_FORM_SECURITY_OPERATE are then attached in both cases.
	 */
	public Map getFormAuthorizationInfosByFTID(String ftid) {
		if(log.isDebugEnabled()){
			log.debug("get form authorization infos for ftid#" + ftid);
		}
		
		HashMap infos = new HashMap();
		if(ftid == null){
			throw new MFFoundationException("ftid must not be null when get form  authorization infos info");
		}
		
		Connection conn = DBHelper.getConnection();
		PreparedStatement stmt = null;
		ResultSet rset = null;
		
		try{
			// The buffer is only filled in the database branch and is replaced before the
			// condition query.
			StringBuffer sql = new StringBuffer();
			FormBasicInfo basicInfo = getFormBasicInfoByFTID(ftid);
			if(Integer.valueOf(2).equals(basicInfo.getResourceType())){//文件存储形式
				String entity = FormPathContent.getInstance().getEntityFromPath(basicInfo.getUuid());
				String entityUrl = FormPathContent.entityToUrl(entity,FormPathContent.FORM);

				File file = new File(entityUrl + "_sec.xml");
				if(file.exists()){
					FormSecurityHelper securityHelper = new FormSecurityHelper();
					Document document = securityHelper.getDocument(entityUrl + "_sec.xml");
					infos = securityHelper.getSecurityAuthList2(document);
				}
			}else{//数据库存储形式
			
				sql.append("SELECT M_UUID,M_SCOPE_UUID,M_COMP_ID,M_IS_DISPLAY,M_IS_EDIT,M_IS_BUS_OPER,M_IS_REQUIRED FROM " + getSchema() + "MF_TMPL_FORM_SECURITY WHERE ");
				sql.append(" M_FORM_UUID = (SELECT M_UUID FROM  "+getSchema() + "MF_TMPL_FORM WHERE M_FTID=? ) ");
				stmt = conn.prepareStatement(sql.toString());
				if(sqlLog.isDebugEnabled()){
					sqlLog.debug(sql.toString());
				}

				stmt.setString(1, ftid);

				rset = stmt.executeQuery();
				while(rset.next()){
					AuthorizationInfo info = new AuthorizationInfo();
					String uuid = rset.getString(1);
					String scopeId = rset.getString(2);
					String componentId = rset.getString(3);
					// Each flag is true only for the stored value 1; 0, NULL (read as 0) and any
					// other number give false.
					boolean isDisplay = (rset.getInt(4) == 1 ? true : false);
					boolean isEditable = (rset.getInt(5) == 1 ? true : false);
					boolean isBusEnable = (rset.getInt(6) == 1 ? true : false);
					boolean isRequired = (rset.getInt(7) == 1 ? true : false);

					info.setUuid(uuid);
					info.setScopeId(scopeId);
					info.setComponentId(componentId);
					info.setEditable(isEditable);
					info.setDisplay(isDisplay);
					info.setBusEnable(isBusEnable);
					info.setRequired(isRequired);

					infos.put(info.getScopeId() + "_" + componentId, info);
				}

				// The first statement and result set are closed here because both variables are
				// reassigned for the condition query; the finally block only sees the second pair.
				stmt.close();
				rset.close();
			}
			//加载表达式
			sql = new StringBuffer();
			// Joins each operate row to its security row so the scope and component of the rule
			// are known; the IN subquery limits it to security rows of this form. This query runs
			// for file-stored forms too, whose entries came from XML.
			sql.append("SELECT A.M_UUID,A.M_CONDITION,A.M_CONDITION_SECURITY,A.M_IS_REQUIRED,B.M_SCOPE_UUID,B.M_COMP_ID FROM  "+getSchema() + "MF_TMPL_FORM_SECURITY_OPERATE A,  ");
			sql.append(getSchema() + "MF_TMPL_FORM_SECURITY B WHERE ");
			sql.append("A.M_SECURITY_UUID=B.M_UUID AND B.M_UUID in (SELECT M_UUID FROM  ");
			sql.append(getSchema() + "MF_TMPL_FORM_SECURITY WHERE  ");
			sql.append(" M_FORM_UUID = (SELECT M_UUID FROM "+getSchema() + "MF_TMPL_FORM WHERE M_FTID=? ) GROUP BY M_UUID) ");
			
			stmt = conn.prepareStatement(sql.toString());
			if(sqlLog.isDebugEnabled()){
				sqlLog.debug(sql.toString());
			}

			stmt.setString(1, ftid);

			rset = stmt.executeQuery();
			while(rset.next()){
				// The operate row UUID is read but not stored.
				rset.getString(1);
				String condition = rset.getString(2);
				int conditionSecurity = rset.getInt(3);
				boolean isRequired = rset.getInt(4) == 1;
				String scopeId = rset.getString(5);
				String componentId = rset.getString(6);
				FormSecurityOperateSet conditionSet = new FormSecurityOperateSet();
				conditionSet.setCondition(condition);
				conditionSet.setConditionSecurity(conditionSecurity);
				conditionSet.setRequired(isRequired);
				// Each condition is attached to the entry built above with the same scope and
				// component key; its condition list is created on the first rule and extended on
				// later ones, in result order.
				AuthorizationInfo info = (AuthorizationInfo)infos.get(scopeId + "_" + componentId);
				List conditionSets = info.getConditionSet();
				if(conditionSets == null) conditionSets = new ArrayList();
				conditionSets.add(conditionSet);
				info.setConditionSet(conditionSets);
				infos.put(scopeId+"_"+componentId, info);
			}
			
		}catch(SQLException e){
			if(log.isDebugEnabled()){
				e.printStackTrace();
			}
			log.fatal("Unable to get form authorization infos  for ftid#" + ftid, e);
			throw new MFFoundationException("Unable to get form authorization infos  for ftid#" + ftid);
		}finally{
			try {
				if(rset != null) rset.close();
				if(stmt != null) stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return infos;
	}

	/**
	 * Fills the two caller-supplied maps rather than returning a value: entity name to data source
	 * name ("" when NULL) and entity name to store type, and registers each entity UUID with its
	 * name in FormPathContent. Rows with a NULL entity name are skipped entirely, including the
	 * path registration.
	 */
	public void getEntityNames(Map<String, String> entityNameAndDsName,Map<String, Integer> entityNameAndStoreType) {
		
		if(log.isDebugEnabled()){
			log.debug("get all entity names");
		}
		
		FormPathContent pathEncoding = FormPathContent.getInstance();
		
		Connection conn = DBHelper.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT M_UUID, M_ENTITY,M_DSNAME, M_STORE_TYPE FROM " + getSchema() + "MF_TMPL_ENTITY");
			sql.append(" WHERE M_STATE=1  ");
			if(MAppProperties.getInstance().isTenantEnable() && MAppProperties.getInstance().isSetInitialAppId()){
				// With tenancy enabled and an initial app id set, entities of that app plus every
				// entity whose name starts with "foundation." are loaded.
				sql.append(" AND (M_TENANT_ID=? OR M_ENTITY LIKE 'foundation.%' ) ");
			}
			stmt = conn.prepareStatement(sql.toString());
			if(sqlLog.isDebugEnabled()){
				sqlLog.debug(sql.toString());
			}
			
			if(MAppProperties.getInstance().isTenantEnable() && MAppProperties.getInstance().isSetInitialAppId()){
				stmt.setString(1, MAppProperties.getInstance().getInitialAppId());
			}
			
			rs = stmt.executeQuery();
			while(rs.next()){
				String uuid = rs.getString(1);
				String entity = rs.getString(2);
				String dsName = rs.getString(3);
				String storeType = rs.getString(4);
				if(dsName == null ) dsName = "";
				
				// A NULL or empty store type defaults to 1; other text goes through
				// Integer.parseInt, whose NumberFormatException is not caught by the SQLException
				// handler.
				if(storeType == null || "".equals(storeType)){
					storeType = "1";
				}
				
				if(entity != null){
					entityNameAndDsName.put(entity, dsName);
					entityNameAndStoreType.put(entity, Integer.parseInt(storeType));
					pathEncoding.addFormPath(uuid,entity);
				}
			}
		} catch (SQLException e) {
			log.fatal("Unable to get all entity names",e);
			e.printStackTrace();
			throw new MFFoundationException("Unable to get all entity names",e);
		}finally{
			try {
				if(rs != null) rs.close();
				if(stmt != null) stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Maps each active entity to its M_DATASOURCE value, keeping only non-blank values; stored
	 * values are not trimmed. No tenant filter is applied, and this reads a different column from
	 * the M_DSNAME used by getEntityNames.
	 */
	public Map getEntityExSourceNames() {
		if(log.isDebugEnabled()){
			log.debug("get all entity source names(not default datasources)");
		}
		
		Connection conn = DBHelper.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		Map dsNames = new HashMap();
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT M_ENTITY,M_DATASOURCE FROM " + getSchema() + "MF_TMPL_ENTITY");
			sql.append(" WHERE M_STATE=1 ");
			stmt = conn.prepareStatement(sql.toString());
			if(sqlLog.isDebugEnabled()){
				sqlLog.debug(sql.toString());
			}
			rs = stmt.executeQuery();
			while(rs.next()){ 
				String entity = rs.getString(1);
				String dsName = rs.getString(2);
				if(dsName != null && dsName.trim().length() > 0){
					dsNames.put(entity, dsName);
				}
			}
		} catch (SQLException e) {
			log.fatal("Unable to get all entity source names(not default datasources)",e);
			throw new MFFoundationException("Unable to get all entity source names(not default datasources)",e);
		}finally{
			try {
				if(rs != null) rs.close();
				if(stmt != null) stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		return dsNames;
	}
	
	/**
	 * Lists the non-system properties (M_IS_SYSTEM_COL = 0) of the named entity in whatever order
	 * the database returns, since there is no ORDER BY. An unknown entity gives an empty list.
	 */
	public List getEntityPropsByName(String entity) {
		
		if(log.isDebugEnabled()){
			log.debug("get entity properties of entity#" + entity);
		}
		
		Connection conn = DBHelper.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT M_MID,M_NAME,M_COL_NAME,M_TYPE,M_UI_TYPE,M_LENGTH,M_IS_COL,M_DEFAULT_VALUE FROM " + getSchema() + "MF_TMPL_ENTITY_PROPERTY");
			sql.append(" WHERE M_ENTITY_UUID=(SELECT M_UUID FROM " + getSchema() + "MF_TMPL_ENTITY WHERE M_ENTITY=?) AND M_IS_SYSTEM_COL=0 ");
			stmt = conn.prepareStatement(sql.toString());
			if(sqlLog.isDebugEnabled()){
				sqlLog.debug(sql.toString());
			}
			stmt.setString(1, entity);
			stmt.setString(1, entity);
			rs = stmt.executeQuery();
			
			List properties = new ArrayList();
			
			while(rs.next()){
				PropertyBasicInfo info = new PropertyBasicInfo();
				String id = rs.getString(1);
				String name = rs.getString(2);
				String colName = rs.getString(3);
				int type = rs.getInt(4);
				int uiType = rs.getInt(5);
				// getInt turns a NULL length into 0 before boxing, so the property never receives
				// a null length.
				Integer length = rs.getInt(6);
				int isCol = rs.getInt(7);
				String defaultValue = rs.getString(8);
				info.setMid(id);
				info.setName(name);
				info.setColName(colName);
				info.setType(type);
				info.setUiType(uiType);
				info.setLength(length);
				info.setIsCol(isCol);
				info.setDefaultValue(defaultValue);
				properties.add(info);
			}
			
			return properties;
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal("Unable to get entity properties of entity",e);
			throw new MFFoundationException("Unable to get entity properties of entity",e);
		}finally{
			try {
				if(rs != null) rs.close();
				if(stmt != null) stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the C_FORM_UUID values of document templates whose parent is the template of a flow
	 * type with a fixed c_parent_id value; the schema prefix is applied to both tables.
	 */
	public List getBasicFormIds() {
		
		if (log.isDebugEnabled()) {
			log.debug("get basic form ids");
		}

		Connection conn = DBHelper.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			StringBuffer sql = new StringBuffer();
			sql.append("select C_FORM_UUID from " + getSchema() + "mo_doc_template where c_parent_uuid in (select C_TEMPLATE_ID from " + getSchema() + "mo_flow_type where c_parent_id='yewudibiao') ");
			stmt = conn.prepareStatement(sql.toString());
			if (sqlLog.isDebugEnabled()) {
				sqlLog.debug(sql.toString());
			}
			rs = stmt.executeQuery();

			List formIds = new ArrayList();

			while (rs.next()) {
				String id = rs.getString(1);
				formIds.add(id);
			}

			return formIds;
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal("Unable to get basic form ids", e);
			throw new MFFoundationException(
					"Unable to get basic form ids", e);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the column name mapped to property id proName of the named entity, or null when no
	 * property matches; with several matches the last row wins.
	 */
	public String getColNameByProName(String entity, String proName) {
		
		if(log.isDebugEnabled()){
			log.debug("get col name of entity#" + entity + ",property name:" + proName);
		}
		
		Connection conn = DBHelper.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT M_COL_NAME FROM " + getSchema() + "MF_TMPL_ENTITY_PROPERTY");
			sql.append(" WHERE M_ENTITY_UUID=(SELECT M_UUID FROM " + getSchema() + "MF_TMPL_ENTITY WHERE M_ENTITY=?) AND M_MID=? ");
			stmt = conn.prepareStatement(sql.toString());
			if(sqlLog.isDebugEnabled()){
				sqlLog.debug(sql.toString());
			}
			stmt.setString(1, entity);
			stmt.setString(2, proName);
			rs = stmt.executeQuery();
			
			String colName = null;
			
			while(rs.next()){
				colName = rs.getString(1);
			}
			
			return colName;
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal("Unable to get col name of entity#" + entity + ",property name:" + proName,e);
			throw new MFFoundationException("Unable to get col name of entity#" + entity + ",property name:" + proName,e);
		}finally{
			try {
				if(rs != null) rs.close();
				if(stmt != null) stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Maps each active entity name to the M_PRO_ENTITY_UUID values of its type-13 properties,
	 * joined with ";" in result order. An entity with two such properties pointing at "x" and "y"
	 * maps to "x;y". Blank references are skipped, and entities without any are absent from the
	 * map.
	 */
	public HashMap getEntityRefsName() {
		if(log.isDebugEnabled()){
			log.debug("get entity ref names");
		}
		
		HashMap entityRefs = new HashMap();
		
		Connection conn = DBHelper.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT A.M_ENTITY,B.M_PRO_ENTITY_UUID FROM " + getSchema() + "MF_TMPL_ENTITY A, " + getSchema() + "MF_TMPL_ENTITY_PROPERTY B ");
			sql.append(" WHERE A.M_UUID=B.M_ENTITY_UUID AND A.M_STATE=1 AND B.M_TYPE=13");
			stmt = conn.prepareStatement(sql.toString());
			if(sqlLog.isDebugEnabled()){
				sqlLog.debug(sql.toString());
			}
			rs = stmt.executeQuery();
			
			while(rs.next()){
				new PropertyBasicInfo();
				String entity = rs.getString(1);
				String refEntityName = rs.getString(2);
				if(refEntityName != null && refEntityName.trim().length() > 0){
					String entityRef = (String)entityRefs.get(entity);
					if(entityRef != null){
						entityRefs.put(entity, entityRef + ";" + refEntityName);
					}else{
						entityRefs.put(entity, refEntityName);
					}
				}
			}
			
			return entityRefs;
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal("Unable to get entity ref names",e);
			throw new MFFoundationException("Unable to get entity ref names",e);
		}finally{
			try {
				if(rs != null) rs.close();
				if(stmt != null) stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds, for active entities of M_TYPE 2, a map from entity name to a map of property id to
	 * column name. Rows with a NULL property id or column are skipped, and a repeated property id
	 * within one entity keeps the last column read. The tenancy filter matches the one in
	 * getEntityNames.
	 */
	public HashMap loadQueryEntityInfos() {
		if(log.isDebugEnabled()){
			log.debug("get query entity infos");
		}
		
		HashMap propMaps = new HashMap();
		
		Connection conn = DBHelper.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT A.M_ENTITY,B.M_MID,B.M_COL_NAME FROM " + getSchema() + "MF_TMPL_ENTITY A, " + getSchema() + "MF_TMPL_ENTITY_PROPERTY B ");
			sql.append(" WHERE A.M_UUID=B.M_ENTITY_UUID  AND A.M_STATE=1 AND A.M_TYPE=2 ");
			if(MAppProperties.getInstance().isTenantEnable() && MAppProperties.getInstance().isSetInitialAppId()){
				sql.append(" AND ( A.M_TENANT_ID=? OR M_ENTITY LIKE 'foundation.%' )");
			}
			stmt = conn.prepareStatement(sql.toString());
			
			if(sqlLog.isDebugEnabled()){
				sqlLog.debug(sql.toString());
			}
			
			if(MAppProperties.getInstance().isTenantEnable() && MAppProperties.getInstance().isSetInitialAppId()){
				stmt.setString(1, MAppProperties.getInstance().getInitialAppId());
			}
			
			rs = stmt.executeQuery();
			
			while(rs.next()){
				new PropertyBasicInfo();
				String entity = rs.getString(1);
				String property = rs.getString(2);
				String colName = rs.getString(3);
				// The inner map for an entity is created on its first usable row and reused for
				// the rest.
				if(property != null && colName != null){
					Map mapping = (Map)propMaps.get(entity);
					if(mapping != null){
						mapping.put(property, colName);
					}else{
						mapping = new HashMap();
						mapping.put(property, colName);
						propMaps.put(entity, mapping);
					}
				}
			}
			
			return propMaps;
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal("Unable to get query entity infos",e);
			throw new MFFoundationException("Unable to get query entity infos",e);
		}finally{
			try {
				if(rs != null) rs.close();
				if(stmt != null) stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the M_FTID of every active form. With tenancy enabled and an initial app id set,
	 * only that app's forms are returned; there is no "foundation." exception here, unlike the
	 * entity queries.
	 */
	public List getFormUUIDs() {
		
		if(log.isDebugEnabled()){
			log.debug("get all form uuids");
		}
		
		Connection conn = DBHelper.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT M_FTID FROM " + getSchema() + "MF_TMPL_FORM");
			sql.append(" WHERE M_STATE=1 ");
			if(MAppProperties.getInstance().isTenantEnable() && MAppProperties.getInstance().isSetInitialAppId()){
				sql.append(" AND (M_TENANT_ID=? )");
			}
			stmt = conn.prepareStatement(sql.toString());
			if(sqlLog.isDebugEnabled()){
				sqlLog.debug(sql.toString());
			}
			
			if(MAppProperties.getInstance().isTenantEnable() && MAppProperties.getInstance().isSetInitialAppId()){
				stmt.setString(1, MAppProperties.getInstance().getInitialAppId());
			}
			
			rs = stmt.executeQuery();
			
			List uuids = new ArrayList();
			
			while(rs.next()){
				String uuid = rs.getString(1);
				uuids.add(uuid);
			}
			
			return uuids;
		} catch (SQLException e) {
			log.fatal("Unable to get all entity uuids",e);
			throw new MFFoundationException("Unable to get all entity uuids",e);
		}finally{
			try {
				if(rs != null) rs.close();
				if(stmt != null) stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads the whole stream into a byte array in 4096-byte chunks and returns a
	 * ByteArrayInputStream over it, so the result no longer depends on the JDBC result set. A null
	 * input returns null, the source stream is closed in every other case, and an IOException is
	 * rethrown as SQLException, message only, so callers' SQL handlers wrap it.
	 */
	private InputStream toMemoryStream(InputStream in) throws SQLException {
		if(in == null) return null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while((n = in.read(buf)) != -1){
				out.write(buf, 0, n);
			}
			return new ByteArrayInputStream(out.toByteArray());
		} catch (IOException e) {
			throw new SQLException(e.getMessage());
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the configured schema followed by a dot, or "" when it is null or blank, so "APP"
	 * makes "APP.MF_TMPL_FORM". The value is not trimmed and is read on every call. getPath and
	 * getAllPath build their SQL without it.
	 */
	protected String getSchema(){
		
		MFormProperties formProperties = MFormContext.getFormProperties();
		
		String schema = formProperties.getSchema();

		if(schema != null && schema.trim().length() > 0){
			return schema + ".";
		}
		
		return "";
	}

	/**
	 * Reads the content row of an entity by its UUID; there is no M_TYPE filter, so when several
	 * content types exist the last row read fills the object. The resource type is kept as a
	 * string here. An unknown UUID gives an empty, non-null object.
	 */
	public EntityContentBasicInfo getEntityContentBasicInfoByUUID(String uuid) {
		if(log.isDebugEnabled()){
			log.debug("get entity content basic info for entity uuid#" + uuid);
		}
		
		if(uuid == null){
			throw new MFFoundationException("uuid must not be null when get basic info");
		}
		
		Connection conn = DBHelper.getConnection();
		PreparedStatement stmt = null;
		ResultSet rset = null;
		
		try{
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT M_UUID,M_RESOURCE_TYPE,M_FILE_LOCATION FROM " + getSchema() + "MF_TMPL_ENTITY_CONTENT WHERE ");
			sql.append(" M_ENTITY_UUID = ? ");
			stmt = conn.prepareStatement(sql.toString());
			if(sqlLog.isDebugEnabled()){
				sqlLog.debug(sql.toString());
			}
			
			stmt.setString(1, uuid);
			
			EntityContentBasicInfo basicInfo = null;
			rset = stmt.executeQuery();
			basicInfo = new EntityContentBasicInfo();
			while(rset.next()){
				String id = rset.getString(1);
				String resourceType = rset.getString(2);
				String fileLocation = rset.getString(3);
				basicInfo.setUuid(id);
				basicInfo.setResourceType(resourceType);
				basicInfo.setFileLocation(fileLocation);
			}
			return basicInfo;
		}catch(SQLException e){
			if(log.isDebugEnabled()){
				e.printStackTrace();
			}
			log.fatal("Unable to get entity content basic info for entity uuid#" + uuid, e);
			throw new MFFoundationException("Unable to get entity content basic info for entity uuid#" + uuid);
		}finally{
			try {
				if(rset != null) rset.close();
				if(stmt != null) stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	public List getSelectItems(String catalogId) throws MFormException {
		// Delegates with a null condition, so it uses the container-backed two-argument variant,
		// not getSelectItems2.
		return getSelectItems(catalogId, null);
	}
	
	/**
	 * Loads select items for a code catalog by querying MCode through DataService on every call.
	 * Enumeration codes (type 2) return the enabled children of the current tenant ordered by
	 * their order property; any other type reads the first MCustomCode of the code and queries its
	 * entity with the combined filter.
	 */
	public List getSelectItems2(String catalogId,String condition) throws MFormException{
		List selectItems = new ArrayList();
		DataService dbService = (DataService)SpringAdapter.getBean("DataService");
        String[] params = new String[1];
        params[0] = catalogId;
        List codes = dbService.queryList(" from com.gallarel.form.model.MCode where id=?", params);
        // An unknown catalog id returns an empty list rather than throwing.
        if(codes == null || codes.size() == 0){//代码不存在时返回空列表
        	return selectItems;
        }else{
        	DataObject code = (DataObject)codes.get(0);
        	int type = code.getInt("type");
        
        	if(type == 2){//枚举
        		// The positional parameters follow the HQL text: the parent code UUID first, then
        		// the current tenant id.
        		Object[] paras = new Object[]{code.getString("uuid"),MFormContext.getTenantId()};
        		StringBuffer hql = new StringBuffer();
        		hql.append("from com.gallarel.form.model.MCode where parentUUID=?  and isEnable=1 and tenantId=? ");
        		// The condition is inserted verbatim inside parentheses, so it must be valid HQL
        		// over MCode's properties.
        		if(condition != null && condition.trim().length() > 0 ){
        			hql.append(" and (");
        			hql.append(condition);
        			hql.append(")");
        		}
        		hql.append(" order by order asc ");
        		List items = dbService.queryList(hql.toString(), paras);
        		Iterator iter = items.iterator();
        		while(iter.hasNext()){
        			DataObject itemDO = (DataObject)iter.next();
        			selectItems.add(itemDO);
        		}
        	}else{//自定义表代码
        		Object[] paras = new Object[]{code.getString("uuid")};
        		List items = dbService.queryList("from com.gallarel.form.model.MCustomCode where codeUUID=?", paras);
        		DataObject cusItem = (DataObject)items.get(0);
        		if(cusItem != null){
        			String filter = cusItem.getString("filter");
        			// Stored filter and caller condition are joined with "and": filter "status=1"
        			// and condition "kind='A'" give "status=1 and kind='A'". With only one of them
        			// that one is used, and with neither the filter becomes "".
        			if(filter != null && filter.trim().length() > 0){
        				filter = filter.trim();
        				if(condition != null && condition.trim().length() > 0){
        					filter = filter + " and " + condition;
        				}
        			}else{
        				if(condition != null && condition.trim().length() > 0){
        					filter = condition;
        				}else{
        					filter = "";
        				}
        			}
        			
        			if(filter != null && filter.trim().length() > 0){
        				// Only an exact "where " or "WHERE " prefix is recognised; any other
        				// non-empty filter gets " where " prepended, so the query becomes " from
        				// <entity>  where status=1 and kind='A'".
        				if(!filter.startsWith("where ") && !filter.startsWith("WHERE ")){
        					filter = " where " + filter.trim();
        				}
        			}
        			
        			String entity = cusItem.getString("entity");
        			cusItem.getString("itemLable");
        			cusItem.getString("itemValue");
        			// The entity name from the custom code row becomes the HQL FROM target, and no
        			// positional parameters are passed.
        			List objs = dbService.queryList(" from "+ entity + " " + filter, null);
        			Iterator iter = objs.iterator();
        			while(iter.hasNext()){
        				DataObject itemDO = (DataObject)iter.next();
        				selectItems.add(itemDO);
        			}
        		}
        	}
        }
		return selectItems;
	}

	/**
	 * Returns the model stream of an entity for the given model type. Store type 2 reads a file
	 * under the ENTITY url; any other store type, including null, reads MF_TMPL_ENTITY_CONTENT,
	 * where each row may point to a file, a classpath resource or stored binary content. The
	 * result is null when nothing is found, and file streams must be closed by the caller.
	 */
	public InputStream getEntityModel(String entity, Integer storeType,
			int type) {
		
		if(log.isDebugEnabled()){
			log.debug("get entity model by entity#" + entity);
		}
		
		InputStream binaryInput = null;
		// Comparing through Integer.valueOf(2).equals lets a null storeType reach the database
		// branch without an unboxing error.
		if(Integer.valueOf(2).equals(storeType)){
			String entityUrl = FormPathContent.entityToUrl(entity.trim(),FormPathContent.ENTITY);
			// The suffix follows the type: 1 gives ".ds", 2 ".xml", 3 "_mybatis.xml" and any other
			// value "", so entity url ".../order" with type 3 opens ".../order_mybatis.xml".
			String suffix = type==1?".ds":(type==2?".xml":(type==3?"_mybatis.xml":""));  
			File thefile = new File(entityUrl+suffix);
			try {
				// A missing file leaves binaryInput null instead of raising an error.
				if(thefile.exists()){
					binaryInput = new FileInputStream(thefile);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}else{
			Connection conn = DBHelper.getConnection();
			PreparedStatement stmt = null;
			ResultSet rs = null;
			
			try{
				StringBuffer sql = new StringBuffer();
				sql.append("SELECT M_RESOURCE_TYPE,M_FILE_LOCATION, M_CONTENT,M_UUID,M_ENTITY_UUID FROM " + getSchema() + "MF_TMPL_ENTITY_CONTENT");
				// The IN subquery tolerates several entity rows with the same name; when several
				// content rows match, the last row assigned wins.
				sql.append(" WHERE M_ENTITY_UUID in (SELECT M_UUID FROM " + getSchema() + "MF_TMPL_ENTITY WHERE M_ENTITY=?) AND M_TYPE=?");
				stmt = conn.prepareStatement(sql.toString());
				if(sqlLog.isDebugEnabled()){
					sqlLog.debug(sql.toString());
				}
				stmt.setString(1, entity.trim());
				stmt.setInt(2, type);
				
				rs = stmt.executeQuery();
				while(rs.next()){
					int resourceType = rs.getInt(1);
					String location = rs.getString(2); 
					if(resourceType == 2){//文件存储形式
						if(location != null){
							// The "file:" prefix (5 characters) is removed and the rest is joined
							// to the resource root with "//": "file:model/a.xml" with root "/data"
							// opens "/data//model/a.xml". A missing file is only printed, and
							// binaryInput keeps its previous value.
							if(location.startsWith("file:")){
								location = location.substring(5);
								String root = MFormContext.getFormProperties().getResourceRoot();
								location = root + "//" + location;
								File file = new File(location);
								try {
									binaryInput = new FileInputStream(file);
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}
								continue;
							}else if(location.startsWith("classpath:")){
								ClassLoader classLoader = Thread.currentThread().getContextClassLoader(); 
								try {
									location = location.substring(14);
									String srcPrefix = null;
									if(srcPrefix != null && srcPrefix.trim().length() > 0){
										if(!location.startsWith("com/gallarel/form/model/")
												&& !location.startsWith("commonservice/")
												&& !location.startsWith("foundation/")
												&& !location.startsWith("shareliberaries/")	){
											srcPrefix = srcPrefix.replaceAll("[.]","/");
											location = srcPrefix + "/" + location;
										}
									}
									// getResourceAsStream yields null when the resource cannot be
									// found through the context class loader.
									binaryInput = classLoader.getResourceAsStream(location); 
								} catch (Exception e) {
									e.printStackTrace();
								} 
							}
						}
					}else{//数据库存储形式
						// Stored content is read from column 3 with the same Oracle and Blob split
						// used in getFormModelByFTID.
						String dbType = MFormContext.getFormProperties().getDbType();
						if("Oracle".equalsIgnoreCase(dbType)){
							binaryInput = toMemoryStream(rs.getBinaryStream(3));
						}else{
							Blob blobLocator = rs.getBlob(3);
							if(blobLocator != null){
								binaryInput = toMemoryStream(blobLocator.getBinaryStream());
							}	
						}
					}
					
				}
			}catch(SQLException e){
				e.printStackTrace();
				log.fatal("Unable to get entity model by entity#" + entity,e);
				throw new MFFoundationException("Unable to get entity model by entity#" + entity, e);
			}finally{
				try {
					if(rs != null) rs.close();
					if(stmt != null) stmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		
		return binaryInput;
	}
	
	/**
	 * Returns the form template id recorded for a process instance and form definition id, or null
	 * when none is recorded; with several rows the last one wins. Debug logging here is not
	 * guarded by isDebugEnabled.
	 */
	public String getReleFormTid(String piid,String fdid){
		log.debug("get relevant form tid by piid#" + piid +",fdid#"+fdid);
		
		Connection conn = DBHelper.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try{
			String sql = "SELECT FORM_TID FROM  " + getSchema() + "WF_INS_FLOW_FORM_TID WHERE PROCESS_INS_ID = ? AND FORM_DID=?";
			stmt = conn.prepareStatement(sql);
			if(sqlLog.isDebugEnabled()){
				sqlLog.debug(sql.toString());
			}
			stmt.setString(1, piid);
			stmt.setString(2, fdid);
			rs = stmt.executeQuery();
			String ftid = null;
			while(rs.next()){
				ftid = rs.getString(1);
			}
			return ftid;
		}catch(SQLException e){
			log.fatal("unable to get relevant form tid by piid#" + piid +",fdid#"+fdid,e);
			throw new MFFoundationException("unable to get relevant form tid by piid#" + piid +",fdid#"+fdid);
		}finally{
			try {
				if(rs != null) rs.close();
				if(stmt != null) stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Issues the next number for definition id in the current tenant. It locks the active
	 * definition row with FOR UPDATE, derives a period value from the rule, then either inserts a
	 * counter row for that period or advances the existing one by the step. The lock lasts as long
	 * as the surrounding transaction, so concurrent callers are only serialised while the
	 * connection is not in auto-commit mode.
	 */
	public String getNextNumber(String id) {
		
		if(log.isDebugEnabled()){
			log.debug("get next number of id#" + id);
		}
		
		if(id == null){
			throw new MFFoundationException("id must not be null when get next number");
		}
		
		Connection conn = DBHelper.getConnection();
		PreparedStatement stmt = null;
		ResultSet rset = null;
		
		try{
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT M_ID,M_NAME,M_DESC,M_PREFIX,M_POSTFIX,M_RULE,M_SEPERATOR,M_START_NUMBER,M_STEP,M_LENGTH,IS_STATIC_LENGTH FROM " + getSchema() + "MF_NUMBER_DEF WHERE ");
			sql.append(" M_STATE = 1 AND M_TENANTID=? AND M_ID = ? FOR UPDATE");
			stmt = conn.prepareStatement(sql.toString());
			if(sqlLog.isDebugEnabled()){
				sqlLog.debug(sql.toString());
			}
			
			stmt.setString(1, MFormContext.getTenantId());
			stmt.setString(2, id);
			
			MNumberDef numberDef = null;
			rset = stmt.executeQuery();
			while(rset.next()){
				numberDef = new MNumberDef();
				String mid = rset.getString(1);
				String name = rset.getString(2);
				String desc = rset.getString(3);
				String prefix = rset.getString(4);
				String postfix = rset.getString(5);
				String rule = rset.getString(6);
				String seperator = rset.getString(7);
				int startNum = rset.getInt(8);
				int step = rset.getInt(9);
				int length = rset.getInt(10);
				int isStaticLength = rset.getInt(11);
				
				numberDef.setId(mid);
				numberDef.setName(name);
				numberDef.setDesc(desc);
				numberDef.setLength(length);
				numberDef.setPostfix(postfix);
				numberDef.setPrefix(prefix);
				numberDef.setRule(rule);
				numberDef.setSeperator(seperator);
				numberDef.setStartNum(startNum);
				numberDef.setStep(step);
				if(isStaticLength == 1){
					numberDef.setIsStaticLengthFlag(true);
				}else{
					numberDef.setIsStaticLengthFlag(false);
				}
			}
			
			// A missing or inactive definition is logged and yields "" instead of an exception.
			if(numberDef == null){
				log.error("invalid number def id#" + id + ","+"the number def not exist!" );
				return "";
			}
			
			String rule = numberDef.getRule();
			String ruleValue = null;
			// The rule decides the period key stored in M_RULE: "N" keeps the literal "N" (never
			// printed), "SY" a two-digit year, "Y" a four-digit year, "YM" year and month, "YMD"
			// the full date. Because counters are keyed by this value, date-based rules start
			// again from the start number whenever the period changes.
			if("N".equals(rule)){
				ruleValue = rule;
			}else if("SY".equals(rule)){
				SimpleDateFormat df = new SimpleDateFormat("yyyy");
				ruleValue = df.format(new Date());
				ruleValue = ruleValue.substring(2);
			}else if("Y".equals(rule)){
				SimpleDateFormat df = new SimpleDateFormat("yyyy");
				ruleValue = df.format(new Date());
			}else if("YM".equals(rule)){
				SimpleDateFormat df = new SimpleDateFormat("yyyyMM");
				ruleValue = df.format(new Date());
			}else if("YMD".equals(rule)){
				SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
				ruleValue = df.format(new Date());
			}
			
			// Closed here because rset and stmt are reassigned for the counter query; the finally
			// block only closes the last pair.
			rset.close();
			stmt.close();
			
			sql = new StringBuffer();
			sql.append("SELECT M_UUID, M_NUMBER FROM " + getSchema() + "MF_NUMBER_INS WHERE ");
			sql.append(" M_TENANTID=? AND M_ID = ? AND M_RULE = ? ");
			stmt = conn.prepareStatement(sql.toString());
			if(sqlLog.isDebugEnabled()){
				sqlLog.debug(sql.toString());
			}
			
			stmt.setString(1, MFormContext.getTenantId());
			stmt.setString(2, id);
			// Any other rule leaves ruleValue null, and M_RULE = NULL matches no row under SQL
			// null comparison, so such definitions take the insert path on every call.
			stmt.setString(3, ruleValue);
			
			rset = stmt.executeQuery();
			
			int number = 0;
			String uuid = null;
			
			// M_NUMBER holds the last counter issued for this tenant, id and period.
			while(rset.next()){
				uuid = rset.getString(1);
				number = rset.getInt(2);
			}
			
			String newValue = null;
			
			rset.close();
			stmt.close();
			// First number of a period: the start number itself is formatted and stored. With
			// start 1, step 1, static length 4, prefix "AB" and separator "-", rule "N" gives
			// "AB-0001" and stores 1.
			if(uuid == null){//不存在则添加
				int startNum = numberDef.getStartNum(); 
				
				newValue = getInitNextValue(startNum, ruleValue, numberDef);
				
				sql = new StringBuffer();
				sql.append(" INSERT INTO  " + getSchema() + "MF_NUMBER_INS(");
				sql.append(" M_UUID,M_ID, M_RULE,M_VALUE,M_TENANTID,M_NUMBER)");
				sql.append(" VALUES(?,?,?,?,?,?)");
				stmt = conn.prepareStatement(sql.toString());
				if(sqlLog.isDebugEnabled()){
					sqlLog.debug(sql.toString());
				}
				
				stmt.setString(1, UUID.randomUUID().toString());
				stmt.setString(2, id);
				stmt.setString(3, ruleValue);
				stmt.setString(4, newValue);
				stmt.setString(5, MFormContext.getTenantId());
				stmt.setInt(6, startNum);
				
				stmt.executeUpdate();
			}else{//存在则更新
				// Later numbers add the step to the stored counter: stored 1 with step 1 formats
				// "AB-0002" and stores 2, so the stored counter and the issued value stay in step.
				int startNum = number; 
				
				newValue = getNextValue(startNum, ruleValue, numberDef);
				
				sql = new StringBuffer();
				sql.append(" UPDATE " + getSchema() + "MF_NUMBER_INS SET ");
				sql.append(" M_VALUE=?,M_NUMBER=? WHERE M_uuID=?");
				stmt = conn.prepareStatement(sql.toString());
				if(sqlLog.isDebugEnabled()){
					sqlLog.debug(sql.toString());
				}
				
				stmt.setString(1, newValue);
				stmt.setInt(2, startNum + numberDef.getStep());
				stmt.setString(3, uuid);
				
				stmt.executeUpdate();
			}
			
			return newValue;
		}catch(SQLException e){
			if(log.isDebugEnabled()){
				e.printStackTrace();
			}
			log.fatal("Unable to get next number of id#" + id, e);
			throw new MFFoundationException("Unable to get next number of id#" + id);
		}finally{
			try {
				if(rset != null) rset.close();
				if(stmt != null) stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Computes the number getNextNumber would issue next, using the same definition and counter
	 * queries but without the row lock and without writing anything. Another caller may still
	 * issue that number first.
	 */
	public String viewNextNumber(String id) {
		if(log.isDebugEnabled()){
			log.debug("view next number of id#" + id);
		}
		
		if(id == null){
			throw new MFFoundationException("id must not be null when get next number");
		}
		
		Connection conn = DBHelper.getConnection();
		PreparedStatement stmt = null;
		ResultSet rset = null;
		
		try{
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT M_ID,M_NAME,M_DESC,M_PREFIX,M_POSTFIX,M_RULE,M_SEPERATOR,M_START_NUMBER,M_STEP,M_LENGTH,IS_STATIC_LENGTH FROM " + getSchema() + "MF_NUMBER_DEF WHERE ");
			// No FOR UPDATE here, since nothing is written.
			sql.append(" M_STATE = 1 AND M_TENANTID=? AND M_ID = ? ");
			stmt = conn.prepareStatement(sql.toString());
			if(sqlLog.isDebugEnabled()){
				sqlLog.debug(sql.toString());
			}
			
			stmt.setString(1, MFormContext.getTenantId());
			stmt.setString(2, id);
			
			MNumberDef numberDef = null;
			rset = stmt.executeQuery();
			while(rset.next()){
				numberDef = new MNumberDef();
				String mid = rset.getString(1);
				String name = rset.getString(2);
				String desc = rset.getString(3);
				String prefix = rset.getString(4);
				String postfix = rset.getString(5);
				String rule = rset.getString(6);
				String seperator = rset.getString(7);
				int startNum = rset.getInt(8);
				int step = rset.getInt(9);
				int length = rset.getInt(10);
				int isStaticLength = rset.getInt(11);
				
				numberDef.setId(mid);
				numberDef.setName(name);
				numberDef.setDesc(desc);
				numberDef.setLength(length);
				numberDef.setPostfix(postfix);
				numberDef.setPrefix(prefix);
				numberDef.setRule(rule);
				numberDef.setSeperator(seperator);
				numberDef.setStartNum(startNum);
				numberDef.setStep(step);
				if(isStaticLength == 1){
					numberDef.setIsStaticLengthFlag(true);
				}else{
					numberDef.setIsStaticLengthFlag(false);
				}
			}
			
			if(numberDef == null){
				log.error("invalid number def id#" + id + ","+"the number def not exist!" );
				return "";
			}
			
			String rule = numberDef.getRule();
			String ruleValue = null;
			if("N".equals(rule)){
				ruleValue = rule;
			}else if("SY".equals(rule)){
				SimpleDateFormat df = new SimpleDateFormat("yyyy");
				ruleValue = df.format(new Date());
				ruleValue = ruleValue.substring(2);
			}else if("Y".equals(rule)){
				SimpleDateFormat df = new SimpleDateFormat("yyyy");
				ruleValue = df.format(new Date());
			}else if("YM".equals(rule)){
				SimpleDateFormat df = new SimpleDateFormat("yyyyMM");
				ruleValue = df.format(new Date());
			}else if("YMD".equals(rule)){
				SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
				ruleValue = df.format(new Date());
			}
			
			rset.close();
			stmt.close();
			
			sql = new StringBuffer();
			sql.append("SELECT M_UUID, M_NUMBER FROM " + getSchema() + "MF_NUMBER_INS WHERE ");
			sql.append(" M_TENANTID=? AND M_ID = ? AND M_RULE = ? ");
			stmt = conn.prepareStatement(sql.toString());
			if(sqlLog.isDebugEnabled()){
				sqlLog.debug(sql.toString());
			}
			
			stmt.setString(1, MFormContext.getTenantId());
			stmt.setString(2, id);
			stmt.setString(3, ruleValue);
			
			rset = stmt.executeQuery();
			
			int number = 0;
			String uuid = null;
			
			while(rset.next()){
				uuid = rset.getString(1);
				number = rset.getInt(2);
			}
			
			String newValue = null;
			
			// Subtracting the step before getNextValue adds it back makes the preview show the
			// start number itself: start 1 and step 1 give counter 0, then formatted 1, matching
			// the first value getNextNumber inserts.
			if(uuid == null){//尚无记录时从起始号预览
				int startNum = numberDef.getStartNum(); 
				startNum = startNum - numberDef.getStep();
				newValue = getNextValue(startNum, ruleValue, numberDef);
				
			}else{//已有记录时从当前号预览
				// With a counter present, the preview is the stored counter plus one step, the
				// same value the update path would return.
				int startNum = number; 
				
				newValue = getNextValue(startNum, ruleValue, numberDef);
			}
			
			return newValue;
		}catch(SQLException e){
			if(log.isDebugEnabled()){
				e.printStackTrace();
			}
			log.fatal("Unable to view next number of id#" + id, e);
			throw new MFFoundationException("Unable to view next number of id#" + id);
		}finally{
			try {
				if(rset != null) rset.close();
				if(stmt != null) stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Assembles prefix, period value (skipped when it is "N"), separator, the counter advanced by
	 * one step, and postfix, omitting any part that is null or empty. Prefix, postfix and
	 * separator all pass through CommonUtil.convertParameters first.
	 */
	private String getNextValue(int startNum,String ruleValue,MNumberDef numberDef){
		StringBuffer newValue = new StringBuffer();
		String prefix = numberDef.getPrefix();
		prefix = CommonUtil.convertParameters(prefix);
		
		String postfix = numberDef.getPostfix();
		postfix = CommonUtil.convertParameters(postfix);
		
		if(!CommonUtil.isNullOrEmpty(prefix)){
			newValue.append(prefix);
		}
		if(!CommonUtil.isNullOrEmpty(ruleValue)){
			if(!"N".equals(ruleValue)){ 
				newValue.append(ruleValue);
			}
		}
		if(!CommonUtil.isNullOrEmpty(numberDef.getSeperator())){
			String seperator = CommonUtil.convertParameters(numberDef.getSeperator());
			newValue.append(seperator);
		}
		String number = getNumber(startNum, numberDef.getLength(), numberDef);
		newValue.append(number);
		if(!CommonUtil.isNullOrEmpty(postfix)){
			newValue.append(postfix);
		}
		return newValue.toString();
	}

	/**
	 * Builds the same layout as getNextValue but formats the start number without adding the step;
	 * it is only used when a period's counter row is first created.
	 */
	private String getInitNextValue(int startNum,String ruleValue,MNumberDef numberDef){
		StringBuffer newValue = new StringBuffer();
		String prefix = numberDef.getPrefix();
		prefix = CommonUtil.convertParameters(prefix);
		
		String postfix = numberDef.getPostfix();
		postfix = CommonUtil.convertParameters(postfix);
		
		if(!CommonUtil.isNullOrEmpty(prefix)){
			newValue.append(prefix);
		}
		if(!CommonUtil.isNullOrEmpty(ruleValue)){
			if(!"N".equals(ruleValue)){
				newValue.append(ruleValue);
			}
		}
		if(!CommonUtil.isNullOrEmpty(numberDef.getSeperator())){
			String seperator = CommonUtil.convertParameters(numberDef.getSeperator());
			newValue.append(seperator);
		}
		String number = getInitNumber(startNum, numberDef.getLength(), numberDef);
		newValue.append(number);
		if(!CommonUtil.isNullOrEmpty(postfix)){
			newValue.append(postfix);
		}
		return newValue.toString();
	}
	
	/**
	 * Adds the step, then left-pads with zeros up to length when the definition has a static
	 * length. Counter 9, step 1 and length 3 give "010"; digits beyond the length are kept, so 999
	 * plus 1 gives "1000".
	 */
	private String getNumber(int startNum,int length,MNumberDef numberDef){
		startNum = startNum + numberDef.getStep();
		String number = ""+startNum;
		if(numberDef.getIsStaticLength()){//静长
			while(number.trim().length() < length){
				number = "0" + number;
			}
		}
		return number;
	}

	/**
	 * Pads the start number as given, with no step added: start 7 with length 3 gives "007".
	 */
	private String getInitNumber(int startNum,int length,MNumberDef numberDef){
		String number = "" + startNum;
		if(numberDef.getIsStaticLength()){//静长
			while(number.trim().length() < length){
				number = "0" + number;
			}
		}
		return number;
	}

	/**
	 * Stores one column layout for a form and user under a random UUID with the current time.
	 * Every call inserts a new row, so repeated saves for the same pair accumulate until
	 * deleteQueryListCustomize removes them. Any exception, not only SQL, is rethrown as
	 * MFFoundationException, and errors while closing the statement are ignored.
	 */
	public void saveQueryListCustomize(String formId, String userId,
			String colsInfo) {
		if(log.isDebugEnabled()){
			log.debug("create new query list customize #formId:" + formId + ",userId#" + userId + "#colsInfo:"+colsInfo);
		}
		
		Connection conn = DBHelper.getConnection();
		PreparedStatement stmt = null;
		
		try{
			String newID = UUID.randomUUID().toString();
			
			StringBuffer sql = new StringBuffer();
			sql.append(" INSERT INTO  " + getSchema() + "MF_FORM_CUSTOMIZE(");
			sql.append(" UUID,FORM_DID, USER_ID, COLS_INFO, LAST_UPDATE_DATE)");
			sql.append(" VALUES(?,?,?,?,?)");
			stmt = conn.prepareStatement(sql.toString());
			if(sqlLog.isDebugEnabled()){
				sqlLog.debug(sql.toString());
			}
			
			stmt.setString(1, newID);
			stmt.setString(2, formId);
			stmt.setString(3, userId);
			stmt.setString(4, colsInfo);
			stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
			
			stmt.executeUpdate();
		}catch(SQLException e){
			log.fatal("Unable to create new query list customize #formId:" + formId + ",userId#" + userId + "#colsInfo:"+colsInfo, e);
			throw new MFFoundationException("Unable tocreate new query list customize #formId:" + formId + ",userId#" + userId + "#colsInfo:"+colsInfo);
		}catch(Exception ee){
			log.fatal("Unable to create new query list customize #formId:" + formId + ",userId#" + userId + "#colsInfo:"+colsInfo, ee);
			throw new MFFoundationException("Unable to create new query list customize #formId:" + formId + ",userId#" + userId + "#colsInfo:"+colsInfo);
		}finally{
			try {
				if(stmt != null) stmt.close();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Returns the COLS_INFO saved for the form and user, or null when none exists; when several
	 * saves exist, the last row read is returned.
	 */
	public String getQueryListCustomize(String formId, String userId){
		log.debug("get query list customize info by formId#"+formId+",userId#"+userId);
		
		Connection conn = DBHelper.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try{
			String sql = "SELECT COLS_INFO FROM  " + getSchema() + "MF_FORM_CUSTOMIZE WHERE FORM_DID = ? AND USER_ID=?";
			stmt = conn.prepareStatement(sql);
			if(sqlLog.isDebugEnabled()){
				sqlLog.debug(sql.toString());
			}
			stmt.setString(1, formId);
			stmt.setString(2, userId);
			rs = stmt.executeQuery();
			String ftid = null;
			while(rs.next()){
				ftid = rs.getString(1);
			}
			return ftid;
		}catch(SQLException e){
			log.fatal("unable to get query list customize info by formId#"+formId+",userId#"+userId,e);
			throw new MFFoundationException("unable to get query list customize info by formId#"+formId+",userId#"+userId);
		}finally{
			try {
				if(rs != null) rs.close();
				if(stmt != null) stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	
	}
	
	/**
	 * Removes every saved layout row of the form and user pair; deleting a pair that has none does
	 * nothing.
	 */
	public void deleteQueryListCustomize(String formId, String userId) {
		if(log.isDebugEnabled()){
			log.debug("delete query list customize #formId" + formId + ",#userId:" + userId);
		}
		
		PreparedStatement stmt = null;
		Connection conn = DBHelper.getConnection();
	
		try{
			StringBuffer sql = new StringBuffer();
			sql.append(" DELETE FROM " + getSchema() + "MF_FORM_CUSTOMIZE WHERE FORM_DID = ? AND USER_ID=?");
	
			stmt = conn.prepareStatement(sql.toString());
			if(sqlLog.isDebugEnabled()){
				sqlLog.debug(sql.toString());
			}
			stmt.setString(1, formId);
			stmt.setString(2, userId);
	
			stmt.executeUpdate();
		}catch(SQLException e){
			log.fatal("Unable to delete query list customize #formId" + formId + ",#userId:" + userId, e);
			throw new MFFoundationException("Unable to delete query list customize #formId" + formId + ",#userId:" + userId);
		}catch(Exception ee){
			log.fatal("Unable to delete query list customize #formId" + formId + ",#userId:" + userId, ee);
			throw new MFFoundationException("Unable to delete query list customize #formId" + formId + ",#userId:" + userId);
		}finally{
			try {
				if(stmt != null) stmt.close();
			} catch (Exception e) {
			}
		}
	}

    /**
     * Resolves the catalog path of the form identified by the given template id.
     * @param ftid form template id
     * @return the catalog path
     */
    public String getPath(String ftid){
    	
    	// The node UUID read below doubles as the key into FormPathContent's form path map, which
    	// is consulted before walking the catalog; this SQL does not use the schema prefix.
    	Connection connection = DBHelper.getConnection();
    	FormPathContent formPathContent = FormPathContent.getInstance();
    	Map<String, String> formPath = formPathContent.getFormPath();
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		String pathName = null;
		try {
			String sql = "Select C.M_UUID, C.M_MID, C.M_PARENT_UUID from MF_TMPL_CATALOG C,MF_TMPL_FORM F where F.M_FTID=? and F.M_NODE_UUID = C.M_UUID";
			statement = connection.prepareStatement(sql);
			statement.setString(1, ftid);
			
			resultSet = statement.executeQuery();
			
			String mid = null, parentId = null, uuid = null;
			// When several catalog rows match, the values of the last row read are used.
			while (resultSet.next()) {
				uuid = resultSet.getString(1);
				mid = resultSet.getString(2);
				parentId = resultSet.getString(3);
			}
			
			// A path already registered for the catalog node is returned as stored, without the
			// leading segment being stripped.
			if(formPathContent.getFormPath().containsKey(uuid)){
				pathName = formPath.get(uuid);
				return pathName;
			}
			
			// getAllPath prepends ancestor codes with dots; a path containing "commonservice" is
			// returned whole.
			pathName = getAllPath(parentId,mid);
			if(pathName.contains("commonservice")){
				return pathName;
			}
		} catch (SQLException e) {
			log.fatal("Unable to get path of form ftid#" + ftid, e);
			throw new MFFoundationException("Unable to get path of form ftid#" + ftid, e);
		} finally {
			try {
				if (resultSet != null)
					resultSet.close();
				if (statement != null)
					statement.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		// Otherwise everything up to the first dot is dropped: "app.sales.orders" becomes
		// "sales.orders", and ".orders" (parent not found) becomes "orders".
		int fpIndex = pathName.indexOf(".");
		String pathNameEnd = pathName.substring(fpIndex + 1);
		return pathNameEnd;
	}
    
	/**
	 * Prepends the code of node parentId to entityName and recurses to that node's parent while
	 * the node's M_TYPE is positive and its code is not "commonservice". With node "orders" under
	 * "sales" (type 1) under "app" (type 0), the calls build "sales.orders" then
	 * "app.sales.orders" and stop. Parent links must not form a cycle of positive-type nodes, or
	 * the recursion would not end.
	 */
	private String getAllPath(String parentId,String entityName){
		
		Connection conn = DBHelper.getConnection();
		PreparedStatement preStatement = null;
		ResultSet rs = null;
		String nodeMid = "";
		Integer type = null;
		String pid = "";
		String sql = "select M_MID, M_TYPE,M_PARENT_UUID from MF_TMPL_CATALOG where M_UUID=?";
		try {
			preStatement = conn.prepareStatement(sql);
			preStatement.setString(1, parentId);
			rs = preStatement.executeQuery();
			while(rs.next()){
				nodeMid = rs.getString(1);
				type = rs.getInt(2);
				pid = rs.getString(3);
			}
			
		} catch (SQLException e) {
			// A query failure is only printed; nodeMid stays "" and type stays null, so the path
			// gets an empty leading segment and the walk stops.
			e.printStackTrace();
		}
		
		try {
			if(rs != null) rs.close();
			if(preStatement != null) preStatement.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// When the parent row is missing, nodeMid is "", so a leading dot is added: ".orders".
		entityName = nodeMid + "." + entityName;

		if (type != null && type.intValue()>0) {
			if(!"commonservice".equals(nodeMid)){
				entityName = getAllPath(pid, entityName);
			}
		}
		return entityName.trim();
	}

	/**
	 * Resolves a code through the MCodeInfoContainer stored on the request, or the shared instance
	 * when none is stored, instead of querying MCode. An unknown catalog id returns an empty list.
	 * For enumeration codes the condition argument is not used; for custom codes it is combined
	 * with the stored filter as in getSelectItems2.
	 */
	public List getSelectItems(String catalogId, String condition)
			throws MFormException {
		
		List selectItems = new ArrayList();
		DataService dbService = (DataService)SpringAdapter.getBean("DataService");
		String[] params = new String[1];
		params[0] = catalogId;
		
		MCodeInfoContainer  container = (MCodeInfoContainer)MFormContext.getRequestAttribute("MCodeInfoContainer");
		if(container == null){
			container = MCodeInfoContainer.getInstance();
		}
		
		DataObject code = container.getMCodeById(catalogId);
		
		if(code == null){
			return selectItems;
		}
		
		int type = code.getInt("type");
		
		if(type == 2){//枚举
			// Storing the container on the request lets later lookups in the same request reuse it
			// instead of falling back to the shared instance.
			MFormContext.setRequestAttribute("MCodeInfoContainer", container);
			selectItems = container.getMCodesByParentId(catalogId);
		}else{//自定义表代码
			Object[] paras = new Object[]{code.getString("uuid")};
			List items = dbService.queryList("from com.gallarel.form.model.MCustomCode where codeUUID=?", paras);
			// A null or empty MCustomCode result leaves cusItem null, so no entity query runs and
			// the empty list is returned.
			DataObject cusItem = (items == null || items.isEmpty()) ? null : (DataObject)items.get(0);
			if(cusItem != null){
				
				String filter = cusItem.getString("filter");
				if(filter != null && filter.trim().length() > 0){
					filter = filter.trim();
					if(condition != null && condition.trim().length() > 0){
						filter = filter + " and " + condition;
					}
				}else{
					if(condition != null && condition.trim().length() > 0){
						filter = condition;
					}else{
						filter = "";
					}
				}

				if(filter != null && filter.trim().length() > 0){
					if(!filter.startsWith("where ") && !filter.startsWith("WHERE ")){
						filter = " where " + filter.trim();
					}
				}

				String entity = cusItem.getString("entity");
				cusItem.getString("itemLable");
				cusItem.getString("itemValue");
				// The filter, including any caller condition, is inserted verbatim into the HQL,
				// so it must be valid for the entity named in the custom code.
				List objs = dbService.queryList(" from "+ entity + " " + filter, null);
				Iterator iter = objs.iterator();
				while(iter.hasNext()){
					DataObject itemDO = (DataObject)iter.next();
					selectItems.add(itemDO);
				}
			}
		}
		
		return selectItems;
	}

	/**
	 * Returns the FTID of the highest active version of the form definition owned by the root
	 * department value alone, ignoring the user's organisation; null when there is none. The id
	 * and organisation are each bound twice, for the outer query and for the MAX subquery.
	 */
	public String getLatestParentFTIDByFDID(String fdid) {
		
		if(log.isDebugEnabled()){
			log.debug("get latest parent form tid for fdid#" + fdid);
		}
		
		if(fdid == null){
			throw new MFFoundationException("fdid must not be null when get form tid");
		}
		
		Connection conn = DBHelper.getConnection();
		PreparedStatement stmt = null;
		ResultSet rset = null;
		
		try{
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT M_FTID FROM " + getSchema() + "MF_TMPL_FORM WHERE ");
			sql.append(" M_STATE = 1 AND M_ID = ? AND M_ORG_ID=? ");
			sql.append(" AND M_VERSION = (SELECT MAX(M_VERSION) FROM " + getSchema() + "MF_TMPL_FORM WHERE M_STATE = 1  AND M_ID = ?  AND M_ORG_ID=? )");
			stmt = conn.prepareStatement(sql.toString());
			if(sqlLog.isDebugEnabled()){
				sqlLog.debug(sql.toString());
			}
			
			String defaultOrgId = MFSystemProperties.getInstance().getDepRootValue();
			
			stmt.setString(1, fdid);
			stmt.setString(2, defaultOrgId);
			
			stmt.setString(3, fdid);
			stmt.setString(4, defaultOrgId);
			
			String ftid = null;
			rset = stmt.executeQuery();
			while(rset.next()){
				ftid = rset.getString(1);
			}
			return ftid;
		}catch(SQLException e){
			if(log.isDebugEnabled()){
				e.printStackTrace();
			}
			log.fatal("Unable to get form tid for fdid#" + fdid, e);
			throw new MFFoundationException("Unable to get form tid for fdid#" + fdid);
		}finally{
			try {
				if(rset != null) rset.close();
				if(stmt != null) stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
}
