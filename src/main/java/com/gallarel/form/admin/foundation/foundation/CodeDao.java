/*
 * Reads code entries of the MCode entity through the platform DataService, either one entry by its
 * uuid or the children of a parent in order of their order field, with a filter that depends on
 * the session.
 */
package com.gallarel.form.admin.foundation.foundation;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.api.MFormContext;

import commonj.sdo.DataObject;

import java.util.List;

import javax.servlet.http.HttpSession;

import org.springframework.stereotype.Repository;

@Repository
public class CodeDao {
	/**
	 * Returns null when the load throws, since the exception is only printed.
	 */
	public DataObject getCodeById(String uuid) {
		String entityName = "com.gallarel.form.model.MCode";
		DataObject node = null;
		try {
			DataService ds = (DataService) MFormContext
					.getService("DataService");
			node = ds.load(entityName, uuid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return node;
	}
	
	@SuppressWarnings("rawtypes")
	public List getCodesByParentId(String parentId) {
		DataService ds = (DataService) MFormContext
				.getService("DataService");
		
		HttpSession httpSession = SessionContextHolder.getSession();
		// The session must hold an Integer under matrix_phaseId; unboxing a missing attribute
		// throws NullPointerException.
		int phase = (Integer) httpSession.getAttribute("matrix_phaseId");
		
		String hql = "";
		// In phase 4, four fixed code uuids are left out of the children; other phases return them
		// all.
		if (phase == 4)
		{
			hql = "from com.gallarel.form.model.MCode where parentUUID=? and uuid<>'402881e74887f84501488802391f0001' and uuid<>'402881e74f01aa6d014f01cf80c80033' and uuid<>'402881e84f2a1c9f014f2b33eb00010c' and uuid<>'402881e64f3a1e65014f3a9519b0002f' order by order";
		}
		else
		{
			hql = "from com.gallarel.form.model.MCode where parentUUID=? order by order";
		}
		
		Object[] param = new Object[1];
		param[0] = parentId;
		@SuppressWarnings("unchecked")
		List codes = ds.queryList(hql, param);

		return codes;
	}
}
