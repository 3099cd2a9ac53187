package com.gallarel.form.admin.develop.catalog.service;

import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.logic.model.LogicInfo;
import com.gallarel.form.model.form.FormModel;
import com.alnerex.designer.project.model.CompositeInfo;

import java.util.List;

/**
 * Catalog tree lookups for one module: logic services, business objects, form files and the
 * virtual folder nodes.
 */
public interface DCatalogService {

	/**
	 * comType 1 reads a component of the module's composite, and 2 reads a Java class file in the
	 * module. Any other value gives a LogicInfo with no fields set.
	 */
	public LogicInfo getLogicInfoByCompId(String mid, String moduleClsPath, int comType);
	/**
	 * 根据模块的类路径请求逻辑服务的不同节点信息
	 * 
	 * @param compInfo
	 * @return
	 */
	public List<CatalogInfo> getLogicNodes(CompositeInfo compInfo);

	/**
	 * 获得BObject的列表
	 * 
	 * @param componet
	 * @param isRefesh
	 * @return
	 */
	public List<CatalogInfo> getBObjectListByModulePath(CompositeInfo componet,
			boolean isRefesh);

	/**
	 * 根据表单的文件全名及模块获取表单模型对象
	 * 
	 * @param fileFullName
	 * @param moduleName
	 *            表单模块的名称
	 * @return
	 */
	public FormModel getFormModelByFullName(String fileFullName,
			String moduleName);

	/**
	 * 根据模块，获得模块下的表单文档列表
	 * 
	 * @param module
	 * @return
	 * @throws Exception
	 */
	public List<CatalogInfo> getFormListByModule(CompositeInfo module)
			throws Exception;

	/**
	 * 
	 * @param catalogNode
	 * @param compInfo
	 *            所属模块
	 * @return
	 */
	public FormModel saveForm(CatalogInfo catalogNode, CompositeInfo compInfo);

	/**
	 * 获取文件夹的虚拟节点
	 * 
	 * @param id
	 *            文件夹的Id
	 * @param entityPath
	 *            实体的类路径
	 * @param isCommonService
	 * @return
	 */
	public String getVirtualNodesJson(String id, String entityPath,
			boolean isCommonService);
}

//end DCatalogService
