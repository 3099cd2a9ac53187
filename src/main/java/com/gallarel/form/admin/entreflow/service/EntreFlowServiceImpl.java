/*
 * Transactional service that passes role, catalog and form lookups unchanged to EntreFlowDao. It
 * performs the republish update itself over plain JDBC. Ids go straight through, so null or empty
 * handling is the DAO's. rePublishProcess stamps the current time and a description onto one
 * WF_TMPL_PROCESS row.
 */
package com.gallarel.form.admin.entreflow.service;

import com.gallarel.extention.DBHelper;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.entreflow.foundation.EntreFlowDao;
import com.gallarel.form.admin.form.model.FormInfo;

import commonj.sdo.DataObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class EntreFlowServiceImpl implements EntreFlowService {
	@Resource
	private EntreFlowDao entreFlowDao;

	public List<DataObject> getSubRoleList(String rootId) {
		return entreFlowDao.getSubRoleList(rootId);
	}

	public DataObject getRoleRootInfo(String rootId) {
		return entreFlowDao.getRootInfo(rootId);
	}
	
	public CatalogInfo getCatalogInfo(String rootEntityId){
		return entreFlowDao.getCatalogInfo(rootEntityId);
	}

	public FormInfo getFormCatalog(String componentId){
		return entreFlowDao.getFormCatalog(componentId);
	}

    /**
     *
     * 方法说明：更新重发布信息
     * @throws SQLException
     */
    public void rePublishProcess(String ptid, String desc) throws SQLException{
    	
    	// The connection comes from DBHelper, and this method closes only the statement it
    	// prepares.
    	Connection conn = DBHelper.getConnection();
		PreparedStatement stmt = null;
		// The time is taken once, before the update, so PUBLISH_DATE records when the call
		// started.
		Timestamp curTime=new Timestamp(System.currentTimeMillis());

		try {
			StringBuffer sql = new StringBuffer();
			sql.append("UPDATE  WF_TMPL_PROCESS"+" SET PUBLISH_DATE = ?,"
					+ " PROCESS_DESCRIPTION = ? ");	
			
			sql.append(" WHERE PROCESS_TID = ? ");
			// Parameter 1 is the publish time, 2 the description and 3 the template id. A ptid
			// matching no row updates nothing and raises no error, because the update count is not
			// checked.
			stmt = conn.prepareStatement(sql.toString());
			stmt.setTimestamp(1, curTime);
			stmt.setString(2, desc);
			stmt.setString(3, ptid);
			
			stmt.executeUpdate();
			
		} 
		finally {
			// A failure while closing is printed and swallowed, so it cannot replace an exception
			// already thrown by the update.
			try {
				if (stmt != null) {
					stmt.close();}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
}
