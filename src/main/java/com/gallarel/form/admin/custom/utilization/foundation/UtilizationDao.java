/*
 * Stores Utilization records together with their UtiliOptions rows and UtiliAuth permission rows,
 * using BaseDao's Hibernate session and HQL helpers plus DataService for statements built as text.
 * A write that carries an authId string (addQuery, addCode, update) hands it to saveSecInfoList,
 * which saves one UtiliAuth per entry, keyed by the record's uuid. update and delete first remove
 * the UtiliAuth rows already stored for that uuid. Display order is kept in cOrder: addQuery
 * appends after the highest value, and moveUp/moveDown swap the values of two rows. Many methods
 * catch exceptions, print the stack trace and return null or nothing.
 */
package com.gallarel.form.admin.custom.utilization.foundation;

import com.gallarel.api.identity.MFRole;
import com.gallarel.client.foundation.common.helper.CommonServiceHelper;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.common.foundation.BaseDao;
import com.gallarel.form.admin.custom.utilization.model.UtiliAuth;
import com.gallarel.form.admin.custom.utilization.model.UtiliOptions;
import com.gallarel.form.admin.custom.utilization.model.Utilization;
import com.gallarel.form.api.MFormContext;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.hibernate.Session;
import org.springframework.stereotype.Repository;

@Repository("UtilizationDao")
public class UtilizationDao extends BaseDao{
	/**
	 * Picks the m_ftid of the newest mf_tmpl_form row for the form by matching m_created_date
	 * against that form's maximum. On any exception it prints the trace and returns null.
	 */
	public String getFtId(String formId) {
		DataService dataService = (DataService) MFormContext.getService("DataService");
		String ftId = null;
		try {
			String sql = "select m_ftid from mf_tmpl_form where m_id='" + escape(formId) + "' and m_created_date = (select max(m_created_date) from mf_tmpl_form where m_id='" + escape(formId) + "')";
			ftId = (String) dataService.querySqlValue(sql, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ftId;
	}
	
	/**
	 * Returns the name of the CatalogInfo whose mid is the form id and whose type is 14. Returns
	 * null when nothing matches or the query fails. The getSession() result is not used.
	 */
	public String getFormName(String formId) {
		getSession();
		String formName = null;
		try {
			String hql = "from CatalogInfo where mid=? and type=?";
			List params=new ArrayList();
			params.add(0,formId);
			params.add(1, 14);
			CatalogInfo cata =  (CatalogInfo) queryHql(hql,params);
			if(cata != null){
				formName = cata.getName();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return formName;
	}
	
	/**
	 * Saves a copy of every UtiliOptions row of mBizId, whatever its type, under the business id
	 * uuid. Only the fields set below are carried over. An empty source list saves nothing.
	 */
	public void copyOption(String mBizId, String uuid) {
		Session session = getSession();
		List<UtiliOptions> list = getCopyOptionById(mBizId);
		for (int i = 0; i < list.size(); i++) {
			UtiliOptions op = list.get(i);
			UtiliOptions newOp = new UtiliOptions();
			newOp.setCodeId(op.getCodeId());
			newOp.setDataType(op.getDataType());
			newOp.setEdType(op.getEdType());
			newOp.setEnType(op.getEnType());
			newOp.setFormId(op.getFormId());
			newOp.setOptions(op.getOptions());
			newOp.setName(op.getName());
			newOp.setStyle(op.getStyle());
			newOp.setWidth(op.getWidth());
			newOp.setmBizId(uuid);
			newOp.setType(op.getType());
			session.save(newOp);
		}
	}

	/**
	 * Returns a random (version 4) UUID in its 36-character hyphenated text form.
	 */
	public String getUUID() {
		return UUID.randomUUID().toString();
	}
	/**
	 * Removes only the options of one type. delete(uuid) removes options of every type.
	 */
	public void deleteOp(String mBizId, int type) {
		String ophql = "delete from UtiliOptions where mBizId=? and type=?";
		List params = new ArrayList();
		params.add(0, mBizId);
		params.add(1, type);
		updateHql(ophql, params);
	}

	public List<UtiliOptions> getCopyOptionById(String mBizId) {
		String hql = "from UtiliOptions where mBizId = ?";
		List params = new ArrayList();
		params.add(0, mBizId);
		return queryListHql(hql, params);
	}

	/**
	 * Same as getCopyOptionById, but narrowed to one type.
	 */
	public List<UtiliOptions> getOptionById(String mBizId, int type) {
		String hql = "from UtiliOptions where mBizId = ? and type = ?";
		List params = new ArrayList();
		params.add(0, mBizId);
		params.add(1, type);
		return queryListHql(hql, params);
	}

	/**
	 * A null session skips the save and only prints a message. Exceptions are caught here, so the
	 * caller gets no error.
	 */
	public void addOptions(UtiliOptions op) {
		Session session = this.getSession();
		try {
			if (session == null) {
				System.out.println("session为空");
			} else {
				session.save(op);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addQuery(Utilization ut) {
		Session session = this.getSession();
		try {
			if (session == null) {
				System.out.println("session为空");
			} else {
				// The maximum is taken over all Utilization rows, not per catalog. Example: if the
				// highest stored cOrder is 7, the new row gets 8. With no rows, curIndex stays 0.
				String MaxObjHql = "from Utilization where cOrder=(select max(cOrder) from Utilization)";
				Utilization maxObj = (Utilization) queryHql(MaxObjHql, null);
				int curIndex = 0;
				if (maxObj != null) {
					int maxIndex = maxObj.getcOrder();
					curIndex = maxIndex + 1;
				}
				ut.setcOrder(curIndex);
				String id = ut.getUuid();
				String authId = ut.getAuthId();
				// Auth rows are written before ut itself, using ut's uuid, so the caller must set
				// uuid beforehand.
				if (authId != null && authId.length() > 0) {
					saveSecInfoList(id, authId);
				}
				session.save(ut);				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the permissions: it deletes every UtiliAuth with this utiliId, updates the entity,
	 * then rebuilds the rows from authId. A null or empty authId leaves the record with no auth
	 * rows.
	 */
	public void update(Utilization utObject) {
		Session session = getSession();
		String uuid = utObject.getUuid();
		String deletehql = "delete from UtiliAuth where utiliId=?";
		try {
			if (session == null) {
				System.out.println("session为空");
			} else {
				List params = new ArrayList();
				params.add(uuid);	
				updateHql(deletehql, params);	
				session.update(utObject);
				String id = utObject.getUuid();
				String authId = utObject.getAuthId();
				if (authId != null && authId.length() > 0) {
					saveSecInfoList(id, authId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One parameter list (uuid) serves all three statements. Options and auth rows go first, then
	 * the Utilization row.
	 */
	public void delete(String uuid) {
		String ophql = "delete from UtiliOptions where mBizId=?";
		String hql = "delete from Utilization where uuid=?";
		String deletehql = "delete from UtiliAuth where utiliId=?";
		List params = new ArrayList();
		params.add(uuid);
		updateHql(ophql, params);
		updateHql(deletehql, params);
		updateHql(hql, params);
	}

	/**
	 * Loads by uuid. When add or edit holds a non-blank form id, it fills addForm or editForm
	 * through getFormName, which can yield null.
	 */
	public Utilization getUtiliById(String uuid) {
		String hql = "from Utilization where uuid = ?";
		Utilization utili = null;
		List params = new ArrayList();
		params.add(0, uuid);
		utili = (Utilization) queryHql(hql, params);
		if (utili == null) {
			return null;
		}
		if (utili.getAdd() != null && utili.getAdd().trim().length() > 0) {
			utili.setAddForm(getFormName(utili.getAdd()));
		}
		if (utili.getEdit() != null && utili.getEdit().trim().length() > 0) {
			utili.setEditForm(getFormName(utili.getEdit()));
		}
		return utili;
	}

	/**
	 * Rows come back in ascending cOrder.
	 */
	public List<Utilization> getAllList(String catalogId) {
		String hql = "from Utilization where catalogId = ? order by cOrder";
		List params = new ArrayList();
		params.add(0, catalogId);
		return queryListHql(hql, params);
	}

	@SuppressWarnings("unchecked")
	public List<Utilization> getSubCatalogListByParentUuid(String uuid) {
		String hql = "from Utilization where parentId = ? order by cOrder";
		List params = new ArrayList();
		params.add(0, uuid);
		return queryListHql(hql,params);
	}
	
	/**
	 * Unlike addQuery, this does not assign cOrder. It saves the entity first and then its auth
	 * rows.
	 */
	public void addCode(Utilization dataObject) {
		Session session = this.getSession();
		try {
			session.save(dataObject);
			String id = dataObject.getUuid();
			String authId = dataObject.getAuthId();
			if (authId != null && authId.length() > 0) {
				saveSecInfoList(id, authId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Updates one entity despite the parameter name. Failures are only printed.
	 */
	public void updateBatch(Utilization list) {
		Session session = this.getSession();
		try {
			session.update(list);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Same lookup as getUtiliById, but without filling the form names.
	 */
	public Utilization getCodeById(String uuid) {
		Utilization node = null;
		try {
			String hql = "from Utilization where uuid = ?";
			List params = new ArrayList();
			params.add(0, uuid);
			node = (Utilization) queryHql(hql, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return node;
	}

	/**
	 * allIds holds entries separated by ';', each written as "ids" or "ids:type". Example:
	 * "u1;d9:2;d9,r3:4" saves three rows: (type 1, userId u1), (type 2, depId d9) and (type 4,
	 * depId d9, roleId r3). A type-4 entry must contain "dep,role". A non-numeric type throws
	 * NumberFormatException. Other type numbers save a row with only type and utiliId set.
	 */
	private void saveSecInfoList(String id, String allIds) {
		Session session = this.getSession();
		String[] secInfoIds = allIds.split(";");
		List<String> modelIdUUIDList = new ArrayList<String>();
		if (secInfoIds != null && secInfoIds.length > 0) {
			for (int i = 0; i < secInfoIds.length; i++) {
				UtiliAuth auth = new UtiliAuth();
				// entry format: ids:type (type defaults to 1)
				String secInfos = secInfoIds[i];
				int secType = 1;
				String ids = "";
				if (secInfos.contains(":")) {
					secType = Integer.valueOf(secInfos.split(":")[1]);
					ids = secInfos.split(":")[0];
				} else {
					ids = secInfos;
				}
				auth.setType(secType);
				switch (secType) {
				case 1:
					auth.setUserId(ids);
					break;
				case 2:
					auth.setDepId(ids);
					break;
				case 3:
					auth.setRoleId(ids);
					break;
				case 4:
					auth.setDepId(ids.split(",")[0]);
					auth.setRoleId(ids.split(",")[1]);
					break;
				default:
					break;
				}
				auth.setUtiliId(id);
				session.save(auth);
			}
		} 
	}

	/**
	 * Builds one bracketed OR condition. It always has a type-1 userId clause, then one inner OR
	 * group for each non-empty list. Example: userId u1 with depId [d1,d2] and empty other lists
	 * gives " ( ( userId ='u1' AND type =1 )  OR ( ( depId ='d1' AND type =2 )  OR  ( depId ='d2'
	 * AND type =2 ) )  ) ". Every entry in position must be an MFRole.
	 */
	public static String generateCriteria2(String userId, List depId, List roleId, List position) throws MFFoundationException {
		List<String> totalRoleIds = new ArrayList<String>();
		totalRoleIds.addAll(roleId);
		StringBuffer sql = new StringBuffer();
		// 添加人员
		sql.append(" ( ( userId ='" + userId + "' AND type =1");
		sql.append(" ) ");
		// 管理的部门
		StringBuffer groupCriteria = new StringBuffer();
		for (int i = 0; i < depId.size(); i++) {
			if (groupCriteria.length() > 0) {
				groupCriteria.append(" OR ");
			}
			groupCriteria.append(" ( depId ='" + depId.get(i) + "' AND type =2");
			groupCriteria.append(" ) ");
		}
		// 管理的角色
		StringBuffer titleCriteria = new StringBuffer();
		for (int i = 0; i < totalRoleIds.size(); i++) {
			if (titleCriteria.length() > 0) {
				titleCriteria.append(" OR ");
			}
			titleCriteria.append(" ( roleId ='" + totalRoleIds.get(i) + "' AND type=3");
			titleCriteria.append(" ) ");
		}
		// 管理的位子
		StringBuffer positionCriteria = new StringBuffer();
		for (int i = 0; i < position.size(); i++) {
			if (positionCriteria.length() > 0) {
				positionCriteria.append(" OR ");
			}
			MFRole mfRole = (MFRole) position.get(i);
			positionCriteria.append(" ( depId ='" + mfRole.getLimitDepId() + "' AND roleId='"+ mfRole.getRoleId()+"' AND type =4 ");
			positionCriteria.append(" ) ");
		}
		// 添加有权限本部门的人员
		if (depId.size() >= 1) {
			sql.append(" OR ( ");
			sql.append(groupCriteria.toString());
			sql.append(" ) ");
		}
		// 添加有权限角色的人员
		if (totalRoleIds.size() >= 1) {
			sql.append(" OR ( ");
			sql.append(titleCriteria.toString());
			sql.append(" ) ");
		}
		// 添加有权限岗位的人员
		if (positionCriteria.length() > 0) {
			sql.append(" OR ( ");
			sql.append(positionCriteria.toString());
			sql.append(" ) ");
		}			
		sql.append(" ) ");
		return sql.toString();
	}
	
	/**
	 * Swaps cOrder between uuid and preuuid. First it writes uuid's value onto preuuid, limited to
	 * catalogId. Only if exactly one row changed does it write preuuid's old value onto uuid.
	 * Example: uuid at 5 and preuuid at 4 end as 4 and 5. session.load returns a proxy, so a
	 * missing row raises ObjectNotFoundException at getcOrder.
	 */
	public boolean moveUp(String preuuid, String uuid, String catalogId) {
		DataService dataService = CommonServiceHelper.getService("DataService");
		Utilization portal = (Utilization) this.getSession().load(Utilization.class, uuid);
		Utilization prePortal = (Utilization) this.getSession().load(Utilization.class, preuuid);
		if (portal != null && prePortal != null) {
			int index = portal.getcOrder();
			int preIndex = prePortal.getcOrder();
			StringBuffer hql = new StringBuffer();
			hql.append("UPDATE com.gallarel.form.admin.custom.utilization.model.Utilization SET cOrder=");
			hql.append(index);
			hql.append(" WHERE uuid='");
			hql.append(escape(preuuid));
			hql.append("' ");
			hql.append("and catalogId='");
			hql.append(escape(catalogId));
			hql.append("' ");
			int result = dataService.executeUpdate(hql.toString(), null);
			// The return value reflects the first update only. The second update's count is not
			// checked.
			if (result == 1) {
				hql = new StringBuffer();
				hql.append("UPDATE com.gallarel.form.admin.custom.utilization.model.Utilization SET cOrder=");
				hql.append(preIndex);
				hql.append(" WHERE uuid='");
				hql.append(escape(uuid));
				hql.append("' ");
				hql.append("and catalogId='");
				hql.append(escape(catalogId));
				hql.append("' ");
				dataService.executeUpdate(hql.toString(), null);
				return true;
			}
		}
		return false;
	}

	/**
	 * Mirror of moveUp. nextuuid takes uuid's cOrder, then uuid takes nextuuid's old cOrder. It
	 * returns true when the first update changed exactly one row.
	 */
	public boolean moveDown(String uuid, String nextuuid, String catalogId) {
		DataService dataService = CommonServiceHelper.getService("DataService");
		Utilization portal = (Utilization) this.getSession().load(Utilization.class, uuid);
		Utilization nextPortal = (Utilization) this.getSession().load(Utilization.class, nextuuid);
		if (portal != null && nextPortal != null) {
			int index = portal.getcOrder();
			int nextIndex = nextPortal.getcOrder();
			StringBuilder sql = new StringBuilder();
			sql.append("UPDATE com.gallarel.form.admin.custom.utilization.model.Utilization SET cOrder=");
			sql.append(index);
			sql.append(" WHERE uuid='");
			sql.append(escape(nextuuid));
			sql.append("' ");
			sql.append("and catalogId='");
			sql.append(escape(catalogId));
			sql.append("' ");
			int result = dataService.executeUpdate(sql.toString(), null);
			if (result == 1) {
				sql = new StringBuilder();
				sql.append("UPDATE com.gallarel.form.admin.custom.utilization.model.Utilization SET cOrder=");
				sql.append(nextIndex);
				sql.append(" WHERE uuid='");
				sql.append(escape(uuid));
				sql.append("'");
				sql.append("and catalogId='");
				sql.append(escape(catalogId));
				sql.append("' ");
				dataService.executeUpdate(sql.toString(), null);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns true only when no Utilization in the catalog has exactly this name.
	 */
	public boolean validateName(String catalogId, String name) {
		boolean flag = true;
		String hql = "from Utilization where catalogId = ? and name = ?";
		List params = new ArrayList();
		params.add(0, catalogId);
		params.add(1, name);
		List<Utilization> dataList = queryListHql(hql, params);
		int size = dataList.size();
		if (size > 0) {
			flag = false;
		} 
		return flag;
	}
	
	/**
	 * Returns the highest cOrder in the catalog. The max of an empty set is null, so a catalog
	 * with no rows gives null.
	 */
	public Integer getIndex(String catalogId) {
		DataService dataService = CommonServiceHelper.getService("DataService");
		String getMaxIndex = "select max(cOrder) from com.gallarel.form.admin.custom.utilization.model.Utilization where catalogId='"+escape(catalogId)+"'";
		return (Integer)dataService.queryValue(getMaxIndex, null);
	}

	// doubles single quotes so a value cannot leave its quoted literal
	private static String escape(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
