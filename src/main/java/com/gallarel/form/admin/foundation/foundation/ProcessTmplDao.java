/*
 * Reads the process template tree from table WF_TMPL_PROCESS_TREE over a JDBC connection supplied
 * by the caller, mapping each row to a ProcessCatalog. It can fetch one node by id, all children
 * of a parent, or only the children a user may see. Each JDBC method closes its statement in
 * finally but leaves the connection open, so the caller owns its lifetime and any transaction. SQL
 * failures, and failures closing the statement, surface as ProcessTmplException. getCatalogInfo
 * instead goes through the HQL helper inherited from BaseDao.
 */
package com.gallarel.form.admin.foundation.foundation;

import com.gallarel.engine.foundation.domain.ProcessCatalog;
import com.gallarel.engine.foundation.processtmpl.ProcessTmplException;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.common.foundation.BaseDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Repository;

@Repository("processTmplDao")
public class ProcessTmplDao extends BaseDao
{
	/**
	 * The logger is named by that fixed string rather than by this class, so its level is
	 * configured under that name.
	 */
	private static final Log log = LogFactory.getLog("org.apache.commons.logging.impl.LogFactoryImpl");
	
	/**
	 * If no row matches, the result is the fresh ProcessCatalog with no setters called, not null.
	 */
	public ProcessCatalog getProcessNodeById(String id, Connection conn)
	{
		ProcessCatalog processTmpl = new ProcessCatalog();

		StringBuilder sql = new StringBuilder();
		sql.append("SELECT M_ID,M_NAME,M_DESC,M_TYPE,M_INDEX,M_PROCESS_ID,M_PARENT_ID,M_IS_PUBLIC");
		sql.append(" FROM WF_TMPL_PROCESS_TREE WHERE M_ID=?");
		String sqlStr = sql.toString();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			stmt = conn.prepareStatement(sqlStr);
			stmt.setString(1, id);
			rs = stmt.executeQuery();
			if (rs.next())
			{
				// The counter walks the SELECT list left to right using 1-based JDBC column
				// indexes, so reordering the columns above means reordering these reads.
				int i = 0;
				String qId = rs.getString(i + 1);
				i++;
				String name = rs.getString(i + 1);
				i++;
				String desc = rs.getString(i + 1);
				i++;
				int type = rs.getInt(i + 1);
				i++;
				int index = rs.getInt(i + 1);
				i++;
				String processId = rs.getString(i + 1);
				i++;
				String parentId = rs.getString(i + 1);
				i++;
				int isPublic = rs.getInt(i + 1);
				i++;

				processTmpl.setId(qId);
				processTmpl.setName(name);
				processTmpl.setDesc(desc);
				processTmpl.setType(type);
				processTmpl.setIndex(index);
				processTmpl.setProcessId(processId);
				processTmpl.setParentId(parentId);
				// M_IS_PUBLIC is stored as a number, and only 1 counts as public. Any other value
				// is private, including the 0 that getInt returns for SQL NULL.
				processTmpl.setPublic(isPublic == 1);
			}
		}
		catch (SQLException e)
		{
			throw new ProcessTmplException(e.getMessage());
		}
		finally
		{
			try
			{
				// Closing the statement also closes its ResultSet under JDBC. An exception thrown
				// here replaces one already propagating from the try block.
				if (stmt != null)
					stmt.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				throw new ProcessTmplException(e.getMessage());
			}
		}
		return processTmpl;
	}
	
	/**
	 * 获得所有的子流程模板
	 * 
	 * @param processTmplId
	 * @param conn
	 * @return
	 * @throws ProcessTmplException
	 */
	public List getAllSubProcTmpls(String processTmplId, Connection conn)
			throws ProcessTmplException
	{
		List processTmpls = new ArrayList();

		if (log.isDebugEnabled())
		{
			log.debug("get all processTmpl by sysAdmin ."
					+ " parentId: " + processTmplId);
		}

		// A null or empty parent id returns an empty list without touching the connection.
		if (processTmplId == null || processTmplId.length() == 0)
		{
			return processTmpls;
		}

		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			StringBuffer sql = new StringBuffer();
			sql.append(" SELECT M_ID,M_NAME,M_DESC,M_TYPE,M_INDEX,M_PROCESS_ID,M_PARENT_ID,M_IS_PUBLIC ");
			sql.append(" FROM WF_TMPL_PROCESS_TREE WHERE M_PARENT_ID=?");
			// Children come back sorted by M_INDEX ascending.
			sql.append(" ORDER BY M_INDEX ASC");

			stmt = conn.prepareStatement(sql.toString());

			int i = 0;
			stmt.setString(i + 1, processTmplId);
			i++;
			rs = stmt.executeQuery();

			while (rs.next())
			{
				ProcessCatalog processTmpl = new ProcessCatalog();

				i = 0;
				String id = rs.getString(i + 1);
				i++;
				String name = rs.getString(i + 1);
				i++;
				String desc = rs.getString(i + 1);
				i++;
				int type = rs.getInt(i + 1);
				i++;
				int index = rs.getInt(i + 1);
				i++;
				String processId = rs.getString(i+1);
				i++;
				String parentId = rs.getString(i + 1);
				i++;
				int isPublic = rs.getInt(i + 1);
				i++;
				

				processTmpl.setId(id);
				processTmpl.setName(name);
				processTmpl.setDesc(desc);
				processTmpl.setType(type);
				processTmpl.setIndex(index);
				processTmpl.setProcessId(processId);
				processTmpl.setParentId(parentId);
				processTmpl.setPublic(isPublic == 1);

				processTmpls.add(processTmpl);
			}
		}
		catch (SQLException e)
		{
			log.fatal("Unable get all processTmpl by sysAdmin. parentId:#"
					+ processTmplId, e);

			throw new ProcessTmplException(
					"get all processTmpl by sysAdmin. parentId:#"
							+ processTmplId);
		}
		finally
		{
			try
			{
				if (stmt != null)
					stmt.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				throw new ProcessTmplException(e.getMessage());
			}
		}
		return processTmpls;
	}

	/**
	 * 获得拥有权限的子流程模板
	 * 
	 * @param processTmplId
	 * @param userId
	 * @param roleIds
	 * @param depIds
	 * @param conn
	 * @return
	 * @throws ProcessTmplException
	 */
	public List getAllSubProcTmplsOfAuth(String processTmplId, String userId,
			List roleIds, List depIds, Connection conn) throws ProcessTmplException
	{
		List processTmpls = new ArrayList();

		if (log.isDebugEnabled())
		{
			log.debug("get all processTmpl by auth ."
					+ " parentId: " + processTmplId + ". userId: " + userId
					+ ". roleIds: " + (roleIds != null ? roleIds
					.toString() : ""));
		}

		if (processTmplId == null || processTmplId.length() == 0)
		{
			return processTmpls;
		}

		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			StringBuffer sql = new StringBuffer();
			sql.append(" SELECT PROC.M_ID,PROC.M_NAME,PROC.M_DESC,PROC.M_TYPE,PROC.M_INDEX,PROC.M_PROCESS_ID,PROC.M_PARENT_ID,PROC.M_IS_PUBLIC ");
			// A child is returned if it is public, or if an authorization row grants it to the
			// user (target type 1), to one of the roles (type 0) or to one of the departments
			// (type 2).
			sql.append(" FROM WF_TMPL_PROCESS_TREE PROC WHERE PROC.M_PARENT_ID=? AND ( (PROC.M_IS_PUBLIC=1) OR ");
			sql.append(" PROC.M_ID IN ( SELECT AUTH.M_TREE_ID FROM WF_TMPL_PROCESS_TREE_AUTH AUTH WHERE PROC.M_ID=AUTH.M_TREE_ID AND ");
			sql.append("( (AUTH.M_TARGET_ID=? AND AUTH.M_TARGET_TYPE=1) ");
			// Each role adds one placeholder; for two roles this appends OR (AUTH.M_TARGET_TYPE=0
			// AND (AUTH.M_TARGET_ID=? OR AUTH.M_TARGET_ID=? )). An empty list adds nothing, which
			// matches the binding loop below, since that loop then runs zero times.
			if (roleIds != null && roleIds.size() > 0)
			{
				int k = roleIds.size();
				for (int i = 0; i < k; i++)
				{
					if (i == 0)
					{
						sql.append(" OR (AUTH.M_TARGET_TYPE=0 AND (AUTH.M_TARGET_ID=? ");
					}
					else
					{
						sql.append(" OR ");
						sql.append(" AUTH.M_TARGET_ID=? ");
					}
				}
				sql.append("))");
			}
			
			if (depIds != null && depIds.size() > 0)
			{
				int k = depIds.size();
				for (int i = 0; i < k; i++)
				{
					if (i == 0)
					{
						sql.append(" OR (AUTH.M_TARGET_TYPE=2 AND (AUTH.M_TARGET_ID=? ");
					}
					else
					{
						sql.append(" OR ");
						sql.append(" AUTH.M_TARGET_ID=? ");
					}
				}
				sql.append("))");
			}
			
			// Closes the target condition group, the IN subquery and the group opened after
			// M_PARENT_ID=?.
			sql.append("))) ");
			sql.append(" ORDER BY PROC.M_INDEX ASC");

			stmt = conn.prepareStatement(sql.toString());

			// Parameters are bound in the order the placeholders were appended: parent id, user
			// id, each role, then each department. With two roles and one department that makes
			// five parameters, at indexes 1 to 5.
			int i = 0;
			stmt.setString(i + 1, processTmplId);
			i++;
			stmt.setString(i + 1, userId);
			i++;
			if (roleIds != null)
			{
				for (Iterator iter = roleIds.iterator(); iter.hasNext();)
				{
					String roleId = (String) iter.next();
					stmt.setString(i + 1, roleId);
					i++;
				}
			}
			
			if (depIds != null)
			{
				for (Iterator iter = depIds.iterator(); iter.hasNext();)
				{
					String depId = (String) iter.next();
					stmt.setString(i + 1, depId);
					i++;
				}
			}
			
			rs = stmt.executeQuery();

			while (rs.next())
			{
				ProcessCatalog processTmpl = new ProcessCatalog();

				// The same counter is reset to read the result columns from index 1.
				i = 0;
				String id = rs.getString(i + 1);
				i++;
				String name = rs.getString(i + 1);
				i++;
				String desc = rs.getString(i + 1);
				i++;
				int type = rs.getInt(i + 1);
				i++;
				int index = rs.getInt(i + 1);
				i++;
				String processId = rs.getString(i+1);
				i++;
				String parentId = rs.getString(i + 1);
				i++;
				int isPublic = rs.getInt(i + 1);
				i++;
				

				processTmpl.setId(id);
				processTmpl.setName(name);
				processTmpl.setDesc(desc);
				processTmpl.setType(type);
				processTmpl.setIndex(index);
				processTmpl.setProcessId(processId);
				processTmpl.setParentId(parentId);
				processTmpl.setPublic(isPublic == 1);

				processTmpls.add(processTmpl);
			}
		}
		catch (SQLException e)
		{
			// The log message and the exception text carry the parent, user and role ids, but not
			// the department ids.
			String errorMsg = "Unable get processTmpl by auth. parentId:#"
					+ processTmplId + " userId: " + userId + " roleIds: "
					+ (roleIds != null ? roleIds.toString() : "");
			log.fatal(errorMsg, e);

			String exceptionMsg = "get processTmpl by auth. parentId:#"
					+ processTmplId + " userId: " + userId + " roleIds: "
					+ (roleIds != null ? roleIds.toString() : "");

			throw new ProcessTmplException(exceptionMsg);
		}
		finally
		{
			try
			{
				if (stmt != null)
					stmt.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				throw new ProcessTmplException(e.getMessage());
			}
		}
		return processTmpls;
	}
	
	public CatalogInfo getCatalogInfo(String rootEntityId, String rootMid)
	{
		// Positional values follow the ? markers, so uuid gets rootEntityId and mid gets rootMid.
		String hql = "from CatalogInfo where uuid=? and mid=?";
		List params = new ArrayList();
		params.add(0, rootEntityId);
		params.add(1, rootMid);
		
		return (CatalogInfo)queryHql(hql, params);
	}
}
