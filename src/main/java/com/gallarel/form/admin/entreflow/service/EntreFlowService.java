/*
 * Contract for the flow editor's lookups of roles, catalogs and forms, and for recording a process
 * template's republish time and description.
 */
package com.gallarel.form.admin.entreflow.service;

import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.form.model.FormInfo;

import commonj.sdo.DataObject;

import java.sql.SQLException;
import java.util.List;

public interface EntreFlowService {
	public List<DataObject> getSubRoleList(String rootId);
	public DataObject getRoleRootInfo(String rootId);
	public CatalogInfo getCatalogInfo(String rootEntityId);
	public FormInfo getFormCatalog(String componentId);

    /**
     * Declares SQLException because the implementation writes over plain JDBC rather than through
     * the DAO.
     */
    public void rePublishProcess(String ptid, String desc) throws SQLException;
}
