/*
 * Finds or creates the catalog nodes that back a scene node: a type-17 node with a workflow
 * package template, and a type-14 node with a form version. Each lookup uses the scene node's mid
 * and the current tenant. When nothing exists, the method creates the node and seeds its content.
 * For a process, that content is a supplied or bundled XPDL package, stamped with ids and the
 * current user, then uploaded. For a form, it is a supplied or bundled form model, given an entity
 * variable and hidden id field, then serialised and stored as version 1. DAOs are passed in
 * directly or through a map keyed by name.
 */
package com.gallarel.form.admin.common.utils;

import com.gallarel.api.MFExecutionService;
import com.gallarel.api.identity.MFUser;
import com.gallarel.api.template.PublicationStatus;
import com.gallarel.extention.DBHelper;
import com.gallarel.form.admin.catalog.foundation.CatalogDao;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.form.foundation.FormContentDao;
import com.gallarel.form.admin.form.foundation.FormInfoDao;
import com.gallarel.form.admin.form.model.FormContent;
import com.gallarel.form.admin.form.model.FormInfo;
import com.gallarel.form.admin.process.foundation.ProcessDao;
import com.gallarel.form.admin.scene.foundation.SceneDao;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.hidden.InputHidden;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.template.object.WorkflowPackage;
import com.gallarel.template.object.application.ApplicationType;
import com.gallarel.template.object.application.BasicApplication;
import com.gallarel.template.object.process.WorkflowProcess;
import com.gallarel.template.storage.db.PackageTemplateStore;
import com.gallarel.template.storage.db.StoreFactory;
import com.gallarel.template.storage.xml.BasicXPDLParser;
import com.gallarel.template.storage.xml.XPDLParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.io.XMLWriter;

public class FormSceneHelper {
	public FormSceneHelper() {
	}


	/**
	* 根据一个表单组件节点信息，在场景中获取一个流程模板。如果不存在则创建一个。
	* @param sceneNode
	* @param tmplPkg 流程模板
	* @throws Exception
	* @return
	*/
	public String getProcessTmpl(CatalogInfo sceneNode,WorkflowPackage tmplPkg,MFExecutionService service,Map<String,Object> daoMap)throws Exception
	{
		// The DAOs are read from the map under the fixed keys "catalogDao", "sceneDao" and
		// "processDao"; if a key is absent, the cast yields null and the first call on it fails.
		CatalogDao catalogDao = (CatalogDao)daoMap.get("catalogDao");
		SceneDao sceneDao = (SceneDao)daoMap.get("sceneDao");

		ProcessDao processDao = (ProcessDao)daoMap.get("processDao");




		// Both ids are the scene node's mid, so the process node, its package id and the linked
		// form all share one identifier.
		String processDid = sceneNode.getMid();
		String formDid = sceneNode.getMid();
		String parentId = sceneNode.getParentUuid();
		String processTid = null;//根据processDid获取到processTid

		CatalogInfo catalogInfo = null;

		// If a type-17 node with this mid already exists in the tenant, only its template id is
		// read from sceneDao and nothing is created.
		catalogInfo = catalogDao.getCompByMidAndType(processDid,
				17,CommonUtil.getCurTenantId());

		if (catalogInfo!=null)
		{
			processTid = sceneDao.getProcessTidByDid(processDid);
		}
		else
		{
			catalogInfo = new CatalogInfo();
			catalogInfo.setMid(processDid);
			catalogInfo.setName(sceneNode.getName());
			catalogInfo.setDesc("场景下创建!");
			catalogInfo.setType(17);
			catalogInfo.setTenantId(CommonUtil.getCurTenantId());
			// The new process node records the form mid as its sub item, linking it to the form
			// node with the same mid.
			catalogInfo.setSubItems(formDid);

			catalogDao.addComponent(catalogInfo,parentId);
			// A matching node is also created in the BPM tree only when the form user is "zr".
			if("zr".equals(CommonUtil.getFormUser()))
			{
				//创建BPM树的该节点
				processDao.createProcessInBPMTree(catalogInfo);
			}
			// The catalog node is added first, so createProcessTmpl finds it and names the package
			// after the scene node instead of "newProcess".
			processTid = createProcessTmpl(processDid, tmplPkg, service, formDid, catalogDao);

		}
		return processTid;
	}

	/**
	* 根据一个表单组件节点信息，在场景中获取一个流程模板。
	* @param sceneNode
	* @throws Exception
	* @return
	*/
	public WorkflowPackage getFlowPkgTmpl(
			CatalogInfo sceneNode,
			MFExecutionService service,Map<String,Object> daoMap)
	throws Exception
	{
		SceneDao sceneDao = (SceneDao)daoMap.get("sceneDao");
		String processDid = sceneNode.getMid();
		String processTid = null;//根据processDid获取到processTid
		// There is no existence check: whatever sceneDao returns, including null, is passed
		// straight to the template service.
		processTid = sceneDao.getProcessTidByDid(processDid);

		return service.getTemplateService().getPkgTemplate(processTid);
	}

	private String createProcessTmpl(
			String processDid,
			WorkflowPackage tmplPkg,
			MFExecutionService service,String formDid,
			CatalogDao catalogDao
			) throws Exception
	{
		String processName = "newProcess";
		String formName = null;
		BasicXPDLParser parser = new BasicXPDLParser();

		// This expects a type-14 node for formDid to exist, because its name becomes the
		// application's form name.
		CatalogInfo formNode = catalogDao.getCompByMidAndType(formDid, 14,CommonUtil.getCurTenantId());

		formName = formNode.getName();

		CatalogInfo catalogInfo = catalogDao.getCompByMidAndType(processDid,
				17,CommonUtil.getCurTenantId());

		if (catalogInfo!=null)
		{
			processName = catalogInfo.getName();
		}

		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		InputStream input = null;
		WorkflowPackage pkg = null;
		Connection conn = null;
		try {
			// A supplied package is modified in place, so the caller's object ends up carrying the
			// new ids, owner and name.
			if (tmplPkg!=null)
			{
				pkg = tmplPkg;
			}
			else
			{
				//load the default resource xml file;
				input = classLoader.getResourceAsStream("template/BusinessFlow.xml");
				// Without a supplied package, the bundled template/BusinessFlow.xml resource is
				// parsed as XPDL.
				pkg = ((XPDLParser) parser).parse(input);
			}

			pkg.getRedefinableHeader().setPublicationStatus(PublicationStatus.UNDER_REVISION);
			pkg.setId(processDid);     
			MFUser user = service.getMFUser();
			pkg.setSubmitUserId(user.getUserId());
			pkg.setSubmitUserName(user.getUserName());
			Timestamp time = new Timestamp(System.currentTimeMillis());
			pkg.setSubmitTime(time);
			// The TID is cleared before upload, so the value returned at the end is whatever the
			// package carries once uploadTemplate returns.
			pkg.setPkgTID(null);
			pkg.setOwner(user.getUserId());
			pkg.setName(processName);
			pkg.getRedefinableHeader().setAuthor(user.getUserName());
			pkg.getRedefinableHeader().setVersion("1.0");
			HashMap processes = pkg.getWorkflowProcesses();
			// Only the first process and the first application are rewired. Because processes is a
			// HashMap, "first" is an unspecified entry when there are several.
			WorkflowProcess process = (WorkflowProcess) processes.values().iterator().next();	
			process.setId(processDid);
			process.setPTID(null);
			process.setName(processName);
			List list = pkg.getApplications();
			BasicApplication app = (BasicApplication)list.get(0);
			app.setFormName(formName);
			// The application points at the form by its mid, with type FORM.
			app.setLocation(formDid);
			app.setApplicationType(ApplicationType.FORM);
			conn = DBHelper.getConnection();
			PackageTemplateStore store = StoreFactory.getTemplateStore();
			store.uploadTemplate(pkg, service.getMFUser().getUserId(), conn);
		} 
		catch (Exception e) {
			e.printStackTrace();
			// Any failure is rethrown unchecked, and the finally block still closes the resource
			// stream if one was opened.
			throw new RuntimeException(e);
		}
		finally
		{
			try
			{
				if (input != null)
				{
					input.close();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return pkg.getPkgTID();
	}


	/**
	 * 根据节点信息获取表单版本信息.
	 * @param sceneNode 场景中的表单节点
	 * @param tmplModel 表单模板
	 * @param entity 实体类
	 * @return FormModel
	 */
	public FormModel getFormModelInScene(CatalogInfo sceneNode,
			FormModel tmplModel,
			String entity,
			CatalogDao catalogDao,
			FormInfoDao formInfoDao,
			FormContentDao formContentDao)
	{
		String formId = sceneNode.getMid();
		String formName = sceneNode.getName();
		String parentId = sceneNode.getParentUuid();

		CatalogInfo catalogInfo = null;
		FormModel model = null;
		// When the form node exists, addFormVersion reuses its first version instead of adding
		// one.
		catalogInfo = catalogDao.getCompByMidAndType(formId, 
				14,CommonUtil.getCurTenantId());
		if (catalogInfo != null) 
		{
			model = addFormVersion(catalogInfo, tmplModel, entity,formInfoDao,formContentDao);
		} 
		else 
		{
			// A parent is required only when the node must be created; a null or blank parent
			// throws.
			if (parentId == null||parentId.trim().length() == 0) 
			{
				throw new RuntimeException("无法获取新建节点的模块编码!");
			}
			catalogInfo = new CatalogInfo();
			catalogInfo.setMid(formId);
			catalogInfo.setName(formName);
			catalogInfo.setParentUuid(parentId);
			catalogInfo.setType(14);
			catalogInfo.setComType(Integer.toString(1));
			catalogInfo.setPhase(CommonUtil.getCurPhase());
			catalogInfo.setCreatedUser(CommonUtil.getCurUser());
			catalogInfo.setCreatedDate(new Timestamp(new Date().getTime()));
			catalogInfo.setDesc("场景下创建");
			catalogInfo.setIsPublic(1);
			catalogInfo.setTenantId(CommonUtil.getCurTenantId());
			catalogDao.addComponent(catalogInfo,parentId);
			model = addFormVersion(catalogInfo, tmplModel, entity,formInfoDao,formContentDao);
		}
		return model;
	}

	/**
	 * 
	* 根据场景中的表单节点获取表单模板.
	* @param sceneNode 场景节点
	* @return FormModel
	 */

	public FormModel getFormModelTmplInScene(CatalogInfo sceneNode,CatalogDao catalogDao,FormInfoDao formInfoDao,
			FormContentDao formContentDao) {
		String formId = sceneNode.getMid();

		CatalogInfo catalogInfo = null;
		FormModel model = null;
		catalogInfo = catalogDao.getCompByMidAndType(formId, 
				14,CommonUtil.getCurTenantId());
		if (catalogInfo != null)
		{
			// The first version in the list is used, so which version that is depends on the DAO's
			// ordering.
			List<FormInfo> formVersions = formInfoDao
			.getVersionListByNodeUuid(catalogInfo.getUuid());
			if (formVersions.size() > 0) 
			{
				FormInfo formVersion = formVersions.get(0);
				String formUuid = formVersion.getUuid();
				FormContent formContent = formContentDao
				.getFormContentByFormUuid(formUuid);

				byte[] contentBytes = formContent.getContent();
				FormContentHelper helper = new FormContentHelper();
				ByteArrayInputStream bis = new ByteArrayInputStream(contentBytes);
				try 
				{
					// If parsing fails, the error is printed and null is returned, the same result
					// as when the node or its versions are missing.
					model = helper.parseDocument(bis, true);
					model.setFormTId(formUuid);
				} 
				catch (Exception e) 
				{System.out.println("Error parse document for FormModel ,formUuid is:#" + formUuid);
				e.printStackTrace();
				}
			}
		}

		return model;
	}

	//添加entity属性.
	private void addFormVariable(String variable,String entity,String type,String initType,String initValue,FormModel model)
	{
		// The id and the name are both the variable name, and the variable is appended to the
		// model's existing list.
		FormVariable formVariable = new FormVariable();
		formVariable.setId(variable);
		formVariable.setName(variable);
		formVariable.setEntity(entity);
		formVariable.setType(type);
		formVariable.setInitType(initType);
		formVariable.setInitValue(initValue);
		model.getFormVariables().add(formVariable);
	}

	/**
	 * 添加表单版本
	 * @param catalogInfo 表单节点信息
	 * @param tmplModel 表单模版
	 * @param entity 实体类
	 * @param formInfoDao formInfoDao
	 * @param formContentDao formContentDao
	 * @return FormModel 
	 * 
	 */
	private FormModel addFormVersion(CatalogInfo catalogInfo, FormModel tmplModel,
			String entity,FormInfoDao formInfoDao,FormContentDao formContentDao) {
		FormModel model = null;

		String nodeUuid = null;
		String formUuid = null;
		FormInfo formVersion = null;
		FormContent formContent = null;
		byte[] contentBytes = null;
		String formId = catalogInfo.getMid();
		String oldFormId = null;
		// The template's form id is kept so the template's entity variable name can be recognised
		// and replaced later.
		if (tmplModel!=null)
		{
			oldFormId = tmplModel.getId();
		}

		nodeUuid = catalogInfo.getUuid();
		List<FormInfo> formVersions = formInfoDao.getVersionListByNodeUuid(nodeUuid);
		// When a version exists, its stored content is parsed and returned at once. The early
		// return skips addFormContent at the end, so nothing is written. The model is marked
		// published only when the version's state is 1.
		if (formVersions.size() > 0) 
		{
			formVersion = formVersions.get(0);
			formUuid = formVersion.getUuid();
			formContent = formContentDao.getFormContentByFormUuid(formUuid);
			contentBytes = formContent.getContent();

			FormContentHelper helper = new FormContentHelper();
			ByteArrayInputStream bis = new ByteArrayInputStream(contentBytes);
			try {
				model = helper.parseDocument(bis, true);
			} 
			catch (Exception e) 
			{
				System.out.println("Error parse document for FormModel ,formUuid is:#" + formUuid);
				e.printStackTrace();
				throw new RuntimeException(e);
			}
			model.setFormTId(formUuid);
			model.setPublished(formVersion.getState().intValue() == 1);
			return model;
		} 
		else 
		{
			// A new version is numbered 1 and named after the mid, with state 0 to match the
			// unpublished model.
			FormInfo formInfo = new FormInfo();
			formInfo.setNodeUuid(nodeUuid);
			formInfo.setMid(formId);
			formInfo.setVersion(1);
			formInfo.setName(formId);
			formInfo.setType(1);
			formInfo.setPhase(CommonUtil.getCurPhase());

			formInfo.setCreatedUser(CommonUtil.getCurUser());
			formInfo.setState(0);
			formInfo.setCreatedDate(new Timestamp(new Date().getTime()));
			formInfo.setTenantId(CommonUtil.getCurTenantId());
			formInfoDao.addFormInfo(formInfo);

			formUuid = formInfo.getUuid();
			formContent = new FormContent();
			formContent.setFormUuid(formUuid);
			formContent.setNodeUuid(nodeUuid);
			InputStream input = null;
			ByteArrayOutputStream formBos = null;
			FormContentHelper helper = new FormContentHelper();
			try 
			{

				// A supplied template model is used and changed in place rather than copied.
				if (tmplModel!=null)
				{
					//此处应该使用模板信息.
					model = tmplModel;
				}
				else
				{
					String configFile = "template/form-template.xml"; 
					ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
					input = classLoader.getResourceAsStream(configFile);
					model = helper.parseDocument(input, true);
				}

				model.setId(formInfo.getMid());
				model.setName(formInfo.getName());
				model.setFormTId(formUuid);
				model.setPublished(false); //表单更新，未发布.

				if (tmplModel==null)//模板为null,则使用默认的模板.	
				{	
					//模型中添加实体信息.
					
					String variable ="";
				
					// In phase 4 the variable is "mEntityVar". Otherwise the first character is
					// lowercased and "EntityVar" is appended, so "OrderForm" becomes
					// "orderFormEntityVar"; this needs a formId of at least one character.
					if(MFormContext.getPhaseId()==4){
						variable = "mEntityVar";
					}else{
						variable = formId;
						variable = variable.substring(0,1).toLowerCase()
						+ variable.substring(1);
						variable = variable + "EntityVar";
					}
					// The variable autoloads the entity from the mBizId request parameter. The
					// hidden list set below replaces any existing hidden inputs with a single
					// mBizId field bound to that variable.
					addFormVariable(variable, entity, "DataObject", "autoLoad", "#{param.mBizId}", model);
					//默认添加一个hidden
					List<InputHidden> inputHiddens = new ArrayList<>();
					InputHidden inputHidden = new InputHidden();
					inputHidden.setName("mBizId");
					inputHidden.setId("mBizId");
					inputHidden.setValue("#{"+variable+".mBizId}");
					inputHidden.setDefaultValue("#{FormValue.UUID}");
					inputHiddens.add(inputHidden);
					model.setInputHiddens(inputHiddens);

				}
				else
				{
					String variable ="";
					// With a template, variables are rewritten only in phase 4; in other phases
					// the template's variables are kept unchanged.
					if(MFormContext.getPhaseId()==4){
						//为实体生成实体变量.
						 variable = formId;
						variable = variable.substring(0,1).toLowerCase()
						+ variable.substring(1);
						variable = variable + "EntityVar";

						// The old name is derived from the template's id in the same way, so
						// "BaseForm" gives "baseFormEntityVar".
						String oldVariable = oldFormId;
						oldVariable = oldVariable.substring(0,1)
						.toLowerCase() + oldVariable.substring(1);
						oldVariable = oldVariable + "EntityVar";

						FormVariable mVariable = null;

						List variables = model.getFormVariables();
						Iterator iter = variables.iterator();
						while (iter.hasNext()) {
							FormVariable formVar = (FormVariable) iter.next();
							//替换实体变量.
							if ("mEntityVar".equals(formVar.getId())||oldVariable.equals(formVar.getId()))
							{
								formVar.setEntity(entity);
								formVar.setId("mEntityVar");  //使用默认的实体变量id
								formVar.setName(catalogInfo.getName());

								//替换控件上的变量.
								FormContentHelper.changeModelValue(model, oldVariable, "mEntityVar");//默认名称为mEntityVar
								//替换实体类.
								FormContentHelper.changeModelEntity(model, entity);
							}
						}
					}
				}
				// The finished model is serialised to XML with dom4j, and those bytes become the
				// new version's content.
				formBos = new ByteArrayOutputStream();
				Document document = helper.genDocument(model, true);
				XMLWriter output = new XMLWriter(formBos);
				output.write(document);
				output.close();
				byte[] bytesContent = formBos.toByteArray();
				formContent.setContent(bytesContent);
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				throw new RuntimeException(e);
			} 
			finally
			{
				try 
				{
					if (input != null)
					{
						input.close();
					}
					if (formBos != null)
					{
						formBos.close();
					}
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		// This is reached only on the new-version path and stores the content against the new
		// formUuid.
		formContentDao.addFormContent(formContent);
		return model;
	}

}
