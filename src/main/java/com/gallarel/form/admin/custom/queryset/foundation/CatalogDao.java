/*
 * Reads and writes Catalog rows through the session and HQL helpers inherited from BaseDao, and
 * lists catalogs filtered by the Auth rows that grant the current user access. An Auth row points
 * at a catalog through queryId, which holds the catalog's uuid, so update and deleteCodeById clear
 * those rows before touching the catalog. getAuthCodesByParentId takes the user from MFormContext,
 * turns it into a filter with generateCriteria2 and embeds that filter in a subquery over Auth.
 * getCodeByIdAndTId checks id uniqueness through the shared DataService instead of the session.
 */
package com.gallarel.form.admin.custom.queryset.foundation;

import com.gallarel.api.identity.MFRole;
import com.gallarel.api.identity.MFUser;
import com.gallarel.client.foundation.common.helper.CommonServiceHelper;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.common.foundation.BaseDao;
import com.gallarel.form.admin.custom.queryset.model.Auth;
import com.gallarel.form.admin.custom.queryset.model.Catalog;
import com.gallarel.form.api.MFormContext;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;
import org.springframework.stereotype.Repository;

/**
 * DAO for Catalog entries and their Auth rows; errors in the catalog write methods are printed and
 * rethrown unchecked, so callers are told when a write fails.
 */
@Repository("CatalogDao")
public class  CatalogDao extends BaseDao {

	/**
	 * Deletes every Auth row keyed to this catalog's uuid, then reattaches the catalog for update;
	 * no Auth rows are recreated here, so the catalog has none afterwards. When getSession returns
	 * null nothing is written and only a message is printed.
	 */
	public void update(Catalog catalog) {

		Session session = getSession();
		String uuid = catalog.getUuid();
		String deletehql = "delete from Auth where queryId=?";

		try {
			if (session == null) {
				System.out.println("session为空");
			} else {

				List params = new ArrayList();
				params.add(uuid);
				updateHql(deletehql, params);
				session.update(catalog);
			}
		} catch (Exception e) {

			e.printStackTrace();
			throw new RuntimeException(e);
		}

	}

	/**
	 * Removes only the Catalog row, leaving Auth rows with this queryId in place, whereas
	 * deleteCodeById clears them first; exceptions from updateHql are not caught here.
	 */
	public void delete(String uuid) {
		String hql = "delete from Catalog where uuid=?";
		List params = new ArrayList();
		params.add(uuid);
		updateHql(hql, params);
	}

	/**
	 * 根据UUID获取目录
	 *
	 * @param uuid
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Catalog getListById(String uuid) {

		Catalog catalogNode = null;
		// load can hand back an uninitialized proxy without querying, so a missing uuid shows up
		// as an exception when a field is first read, not as null.
		catalogNode = (Catalog) getSession().load(Catalog.class, uuid);
		return catalogNode;
	}

	/**
	 * No filter and no ordering, so rows come back in whatever order the database returns them.
	 */
	public List<Catalog> getAllList() {

		String hql = "from Catalog";
		return queryListHql(hql, null);
	}

	public List<Catalog> getSubCatalogListByParentUuid(String uuid) {
		String hql = "from Catalog where parentId = ? order by index";
		List params = new ArrayList();
		params.add(0, uuid);
		return queryListHql(hql, params);
	}

	/**
	 * Saves the catalog only; no Auth rows are created here.
	 */
	public void addCode(Catalog dataObject) {

		Session session = getSession();
		try {

			session.save(dataObject);
		} catch (Exception e) {

			e.printStackTrace();
			throw new RuntimeException(e);
		}

	}

	/**
	 * Takes one Catalog and updates only it, leaving its Auth rows as they are; failures are
	 * rethrown unchecked.
	 */
	public void updateBatch(Catalog list) {
		Session session = getSession();
		try {
			session.update(list);

		} catch (Exception e) {

			e.printStackTrace();
			throw new RuntimeException(e);
		}

	}

	/**
	 * Auth rows are deleted before the catalog, and the same one-element parameter list serves
	 * both statements because each has a single placeholder bound to the uuid.
	 */
	public void deleteCodeById(String uuid) {
		String hql = "delete from Catalog where uuid=?";
		String deletehql = "delete from Auth where queryId=?";
		List params = new ArrayList();
		params.add(uuid);
		updateHql(deletehql, params);
		updateHql(hql, params);
	}

	/**
	 * Loads the catalog, then looks up a CatalogInfo whose mid equals the catalog's formId and
	 * whose type is 14, and copies its name into formValue. Any failure is printed and swallowed,
	 * so the caller may get back a node whose formValue was never set.
	 */
	public Catalog getCodeById(String uuid) {
		getSession();
		Catalog node = null;
		try {

			node = (Catalog) getSession().load(Catalog.class, uuid);
			String hql = "from CatalogInfo where mid=? and type=?";
			List params = new ArrayList();
			params.add(0, node.getFormId());
			params.add(1, 14);
			CatalogInfo cata = (CatalogInfo) queryHql(hql, params);
			if (cata != null) {
				node.setFormValue(cata.getName());
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		return node;

	}

	/**
	 * Runs the same query as getSubCatalogListByParentUuid; both order siblings by index.
	 */
	public List<Catalog> getCodesByParentId(String parentId) {
		String hql = "from Catalog where parentId=? order by index";
		List param = new ArrayList();
		param.add(0, parentId);
		return queryListHql(hql, param);
	}

	/**
	 * Returns only the children of parentId that have at least one Auth row matching the current
	 * user. The criteria text is concatenated into the HQL while parentId stays a bound parameter.
	 * Example: a user u1 with department d1 and no roles or positions matches Auth rows that have
	 * userId u1 and type 1, or depId d1 and type 2.
	 */
	public List<Catalog> getAuthCodesByParentId(String parentId) {

		MFUser curUser = MFormContext.getUser();
		String userId = curUser.getUserId();
		List<String> depId = curUser.getDepIds();
		List<String> roleId = curUser.getRoleIds();
		List<String> position = curUser.getPositions();

		String sql = this.generateCriteria2(userId, depId, roleId, position);

		String hql = "from Catalog where parentId=? and uuid in (select queryId from Auth where " + sql
				+ ") order by index";

		List param = new ArrayList();
		param.add(0, parentId);
		return queryListHql(hql, param);
	}

	/**
	 * Returns catalogs whose id clashes with this one inside its tenant. A non-blank uuid marks an
	 * existing record, which is excluded so it can keep its own id. An empty list means the id is
	 * free.
	 */
	public List getCodeByIdAndTId(Catalog catalog) {
		String id = catalog.getId();
		String uuid = catalog.getUuid();
		String tenantId = catalog.getTenantId();
		int type = catalog.getType();

		String hql = null;
		DataService ds = (DataService) CommonServiceHelper.getService("DataService");

		Object params[] = new Object[2];
		// Type 4 checks id uniqueness only among siblings under the same parent; other types
		// check it across the whole tenant.
		if (4 == type)// 如果是应用类型的编码节点，只校验同一父项的编码
		{
			String parentUUID = catalog.getParentId();
			if ((uuid != null) && (uuid.trim().length() > 0)) {

				hql = "from Catalog where parentId = ? and id=? and tenantId=? and uuid!=? ";
				params = new Object[4];
				params[3] = uuid;
			} else {
				params = new Object[3];
				hql = "from Catalog where parentId = ? and id=? and tenantId=? ";
			}
			params[0] = parentUUID;
			params[1] = id;
			params[2] = tenantId;
		} else {

			if ((uuid != null) && (uuid.trim().length() > 0)) {
				params = new Object[3];
				hql = "from Catalog mc where id=? and tenantId=? and uuid!= ? ";
				params[2] = uuid;
			} else {
				params = new Object[2];
				hql = "from Catalog where id=? and tenantId=?";
			}
			params[0] = id;
			params[1] = tenantId;
		}

		List codes = ds.queryList(hql, params);

		return codes;
	}

	/**
	 * Splits allIds on semicolons. Each entry is either an id or id:type, and a bare id defaults
	 * to type 1. One Auth row is saved per entry, linked through queryId. A type outside 1 to 4
	 * still saves a row carrying only type and queryId, and a non-numeric type throws
	 * NumberFormatException.
	 */
	private void saveSecInfoList(String id, String allIds) {
		Session session = getSession();
		String[] secInfoIds = allIds.split(";");
		List<String> ids = new ArrayList<String>();
		if (secInfoIds != null && secInfoIds.length > 0) {
			for (int i = 0; i < secInfoIds.length; i++) {
				Auth auth = new Auth();
				String secInfos = secInfoIds[i];
				int secType = 1;
				String ids1 = "";
				if (secInfos.contains(":")) {
					secType = Integer.valueOf(secInfos.split(":")[1]);
					ids1 = secInfos.split(":")[0];
				} else {
					ids1 = secInfos;
				}

				auth.setType(secType);
				switch (secType) {
				case 1:// 用户

					auth.setUserId(ids1);
					break;
				case 2:// 组
					auth.setDepId(ids1);
					break;
				case 3:// 头衔
					auth.setRoleId(ids1);
					break;
				case 4:// 职位
					// A type 4 entry must be dept,role, so d1,r1:4 sets depId d1 and roleId r1; an
					// entry without a comma throws ArrayIndexOutOfBoundsException.
					auth.setDepId(ids1.split(",")[0]);
					auth.setRoleId(ids1.split(",")[1]);
					break;
				}

				auth.setQueryId(id);
				session.save(auth);
			}
		}

	}

	/**
	 * Builds the boolean text that follows where inside the Auth subquery. The user clause is
	 * always present. Departments, roles and positions each add an OR group only when their list
	 * is non-empty, and the whole text is wrapped in outer parentheses. A null list throws
	 * NullPointerException, and a position entry that is not an MFRole fails the cast.
	 */
	public static String generateCriteria2(String userId, List depId, List roleId, List position)
			throws MFFoundationException {

		List totalRoleIds = new ArrayList();
		totalRoleIds.addAll(roleId);

		StringBuffer sql = new StringBuffer();
		sql.append(" ( ( userId ='").append(quote(userId)).append("' AND type =1");
		sql.append(" ) ");

		// 用户所属的群租安全。达到群组安全列表目的
		StringBuffer groupCriteria = new StringBuffer();
		for (int i = 0; i < depId.size(); i++) {
			if (groupCriteria.length() > 0) {
				groupCriteria.append(" OR ");
			}
			groupCriteria.append(" ( depId ='").append(quote(depId.get(i))).append("' AND type =2");
			groupCriteria.append(" ) ");
		}

		// 用户所属的头衔安全。达到头衔安全列表目的
		StringBuffer titleCriteria = new StringBuffer();
		for (int i = 0; i < totalRoleIds.size(); i++) {
			if (titleCriteria.length() > 0) {
				titleCriteria.append(" OR ");
			}
			titleCriteria.append(" ( roleId ='").append(quote(totalRoleIds.get(i))).append("' AND type=3");
			titleCriteria.append(" ) ");
		}

		// 用户所属的职位安全。达到职位安全列表目的
		StringBuffer positionCriteria = new StringBuffer();
		for (int i = 0; i < position.size(); i++) {
			if (positionCriteria.length() > 0) {
				positionCriteria.append(" OR ");
			}
			MFRole mfRole = (MFRole) position.get(i);
			positionCriteria.append(" ( depId ='").append(quote(mfRole.getLimitDepId())).append("' AND roleId='").append(quote(mfRole.getRoleId()))
					.append("' AND type =4 ");
			positionCriteria.append(" ) ");
		}

		if (depId.size() >= 1) {
			sql.append(" OR ( ");
			sql.append(groupCriteria.toString());
			sql.append(" ) ");
		}

		if (totalRoleIds.size() >= 1) {
			sql.append(" OR ( ");
			sql.append(titleCriteria.toString());
			sql.append(" ) ");
		}

		if (positionCriteria.length() > 0) {
			sql.append(" OR ( ");
			sql.append(positionCriteria.toString());
			sql.append(" ) ");
		}

		sql.append(" ) ");
		return sql.toString();
	}

	/**
	 * Doubles each single quote so the value stays inside its quoted literal, so O'Brien becomes
	 * O''Brien; a null value becomes the text null.
	 */
	private static String quote(Object value) {
		return String.valueOf(value).replace("'", "''");
	}
}
