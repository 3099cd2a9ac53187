/*
 * Manages form definitions and their stored content. Through the injected DAOs it creates, copies,
 * versions, saves, publishes, loads and deletes form records, and it also handles a few entity and
 * catalog helpers. A form's content is stored in one of two ways: as XML bytes in a content row,
 * or, when the content DAO reports store type 2, as an XML file whose path FormPathContent builds
 * from an entity string. To create or copy a form, the code first inserts the FormInfo and then
 * stores the content under the uuid that insert assigns. The resulting bytes are parsed into a
 * FormModel and placed in the HTTP session under ActionConstants.FORM_MODEL. Saving regenerates
 * the XML from a FormModel, rebuilds the form's reference rows, and then writes the file or
 * updates the content row; in phase 2 it writes to a module file path instead.
 */
package com.gallarel.form.admin.form.service;

import com.gallarel.dasservice.DASAgent;
import com.gallarel.dasservice.DASService;
import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.extention.DBHelper;
import com.gallarel.form.admin.catalog.foundation.CatalogDao;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.common.utils.EntityPropertyUtil;
import com.gallarel.form.admin.common.utils.FormModelUtil;
import com.gallarel.form.admin.develop.utils.DCommonUtil;
import com.gallarel.form.admin.entity.foundation.EntityContentDao;
import com.gallarel.form.admin.entity.foundation.EntityInfoDao;
import com.gallarel.form.admin.entity.foundation.EntityPropertyDao;
import com.gallarel.form.admin.entity.model.EntityContent;
import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.admin.form.foundation.FormContentDao;
import com.gallarel.form.admin.form.foundation.FormInfoDao;
import com.gallarel.form.admin.form.model.FormContent;
import com.gallarel.form.admin.form.model.FormInfo;
import com.gallarel.form.admin.refactor.foundation.FormRefInfoDao;
import com.gallarel.form.admin.refactor.model.FormRefInfo;
import com.gallarel.form.admin.security.foundation.FormSecScopeDao;
import com.gallarel.form.admin.security.foundation.FormSecScopeItemDao;
import com.gallarel.form.admin.security.foundation.FormSecurityDao;
import com.gallarel.form.admin.security.model.FormSecurityScope;
import com.gallarel.form.admin.security.model.info.SecFileInfo;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.api.MFormProperties;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.designer.action.FormDesignerBizHelper;
import com.gallarel.form.model.FormContainer;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.config.FormRefactorHelper;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormRefs;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.form.util.DataObjectHelper;
import com.gallarel.servlet.FormPathContent;
import com.alnerex.designer.project.model.CompositeInfo;
import com.alnerex.designer.project.model.MBIRoot;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;
import javax.servlet.http.HttpSession;

import org.dom4j.Document;
import org.dom4j.io.XMLWriter;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service whose public methods run in a transaction. Files written to disk are not part of
 * it, so a rollback leaves any form XML already written in place.
 */
@Service("formInfoService")
@Transactional
public class FormInfoServiceImpl implements FormInfoService{
	/**
	 * Main DAO for FormInfo rows. It also supplies the session used by detach and serves the
	 * catalog and entity lookups near the end of the class.
	 */
	@Resource(name="formInfoDao")
	FormInfoDao formInfoDao;
	@Resource(name="formContentDao")
	FormContentDao formContentDao;
	@Resource(name="catalogDao")
	CatalogDao catalogDao;
	/**
	 * The three security DAOs are used only by deleteFormVersionByUuid, which removes the scopes,
	 * scope items and permissions tied to a form.
	 */
	@Resource(name="formSecScopeDaoDB")
	FormSecScopeDao formSecScopeDaoDB;
	@Resource(name="formSecScopeItemDaoDB")
	FormSecScopeItemDao formSecScopeItemDaoDB;
	@Resource(name="formSecurityDaoDB")
	FormSecurityDao formSecurityDaoDB;
	
	/**
	 * Reference rows are deleted and rebuilt on every save outside phase 2, and are deleted along
	 * with the form.
	 */
	@Resource(name="formRefInfoDao")
	FormRefInfoDao formRefInfoDao;
	
	/**
	 * The three entity DAOs are handed to EntityPropertyUtil in saveProperties. entityContentDao
	 * is also queried there for the content fed to DataObjectHelper.defineType.
	 */
	@Resource
	EntityInfoDao entityInfoDao;
	
	@Resource
	EntityContentDao entityContentDao;
	
	@Resource
	EntityPropertyDao entityPropertyDao;
	
	public FormInfo getFormInfoByUuid(String uuid) {
		return formInfoDao.getFormInfoByUuid(uuid);
	}
	
	public void detach(FormInfo info)
	{
		// Evicts the entity from the DAO session so later changes to this object are not flushed
		// back.
		this.formInfoDao.getSession().evict(info);
	}
	public void updateFormOperator(String operator, String formUuid) {
		formInfoDao.updateFormInfoOperator(operator, formUuid);
	}

	/**
	 * In phase 2 the current user is returned without touching the database. Otherwise the form
	 * must exist, because its operator is read directly.
	 */
	public String getFormOperatorByFUuid(String formUuid) {
		int phase = CommonUtil.getCurPhase();
		if(2==phase){
			return CommonUtil.getCurUser();
		}
		FormInfo formInfo = null;
		formInfo = formInfoDao.getFormInfoByUuid(formUuid);
		return formInfo.getOperator();
	}
	/**
	 * 根据formInfo的节点id查询该节点元素下的版本列表，再取最大的版本号加1
	 */
	public int getVersionNumber(String nodeUuid) {
		List<FormInfo> formVersions = null;
		// The running maximum starts below any real version, so the first entry always replaces
		// it. For example, versions 1, 3, 2 leave 3, and the method returns 4.
		int version = -1;
		int oldVersion = -1;
		// 取得该节点元素下的版本列表，再取最大的版本号加1
		formVersions = formInfoDao.getVersionListByNodeUuid(nodeUuid);
		// A null list and an empty list both lead to version 1.
		if(formVersions != null && formVersions.size() > 0){
			for (FormInfo formInfo : formVersions) {
				oldVersion = formInfo.getVersion();
				if(oldVersion > version){
					version = oldVersion;
				}
			}
			return version + 1;
		} else {
			return 1;
		}
	}

	@Override
	public String copyFormVersion(FormInfo targetForm,String formUuid,HttpSession httpSession) {
		String targetFormUuid=null;
		String nodeUuid=null;
		FormInfo sourceForm=null;
		// The file location, mid, name, resource type, tenant and type are copied from the source
		// form. Creation data is reset to now and the current user, and last-modified data is
		// cleared.
		sourceForm=formInfoDao.getFormInfoByUuid(formUuid);
		//1添加formInfo
			Timestamp curTime = new Timestamp(System.currentTimeMillis());
					
			targetForm.setCreatedDate(curTime);
			targetForm.setCreatedUser(MFormContext.getUser().getUserId());
			targetForm.setFileLocation(sourceForm.getFileLocation());
			targetForm.setLastModifiedDate(null);
			targetForm.setLastModifiedUser(null);
			targetForm.setMid(sourceForm.getMid());
			targetForm.setName(sourceForm.getName());
			targetForm.setBusinessEable(sourceForm.getBusinessEable());
			targetForm.setResourceType(sourceForm.getResourceType());
			// State 0 leaves the copy unpublished; getFormModelByFormTmplId treats only state 1 as
			// published.
			targetForm.setState(0);
			// the phase that a new version takes, by which the run time finds the published version
			targetForm.setPhase(CommonUtil.getCurPhase());
			targetForm.setTenantId(sourceForm.getTenantId());
			targetForm.setType(sourceForm.getType());

			nodeUuid = targetForm.getNodeUuid();
			//添加版本
			int version = getVersionNumber(nodeUuid);
			targetForm.setVersion(version);
		// targetForm's uuid is read straight after this call, so addFormInfo has to fill it in.
		formInfoDao.addFormInfo(targetForm);
		targetFormUuid=targetForm.getUuid();
		//2复制表单内容
		FormContent sourceContent=formContentDao.getFormContentByFormUuid(formUuid);
		byte[] sourceBytes=sourceContent.getContent();
		FormContent formContent = new FormContent();
		formContent.setFormUuid(targetFormUuid);
		// The new content row takes the source form's node uuid. copyForm uses targetForm's node
		// uuid instead.
		formContent.setNodeUuid(sourceForm.getNodeUuid());
		formContent.setContent(sourceBytes);
		formContentDao.addFormContent(formContent);
		targetForm.getUuid();

		// 做一些初始化工作
		FormModel model = null;
		// The model is built from the source bytes but bound to the new uuid. Storing it replaces
		// any FORM_MODEL already held in this HTTP session.
		model = FormModelUtil.byteArrayTOModel(sourceBytes,targetFormUuid);
		//存入session
		httpSession.setAttribute(ActionConstants.FORM_MODEL, model);
		
		return targetFormUuid;
	}
	
	
	
	/**
	 * Unlike copyFormVersion, only the version is set on targetForm here. When the source is
	 * file-stored (type 2), its XML is re-parsed and written under the new form's path. Otherwise
	 * the database content row is copied.
	 */
	public void copyForm(FormInfo targetForm ,String formUuid,HttpSession httpSession) {
		String targetFormUuid=null;
		String nodeUuid=null;
		FormInfo sourceForm=null;
		sourceForm=formInfoDao.getFormInfoByUuid(formUuid);
		//1添加formInfo
			nodeUuid = targetForm.getNodeUuid();
			//添加版本
			int version = getVersionNumber(nodeUuid);
			targetForm.setVersion(version);
		// addFormInfo must assign the uuid, because both the target file path and the new content
		// row are keyed by it.
		formInfoDao.addFormInfo(targetForm);
		targetFormUuid=targetForm.getUuid();
		//2文件存储的拷贝文件，数据库存储的复制内容
		byte[] sourceBytes = null;
		// The store type is read for the source uuid, so the copy follows the source's storage
		// kind.
		if(Integer.valueOf(2).equals(formContentDao.getStoreTypeByUuid(formUuid))){
			Integer type = FormPathContent.FORM;
			// The source's entity string is looked up by uuid in FormPathContent and then turned
			// into a path with type 1. getFormModelByFTID also uses type 1 when it reads a file.
			String entityUuidAndVersion = FormPathContent.getInstance().getEntityFromPath(formUuid);
			int TYPESTART = 1;
			String dirPath = FormPathContent.entityToUrl(entityUuidAndVersion,TYPESTART);
			String url = dirPath;
			File file = new File(url+".xml");
			InputStream binaryInput = null;
			Document document = null;
			try {
				binaryInput = new FileInputStream(file);
				if(binaryInput != null) {
					FileOutputStream out = null;	
					FormContentHelper helper = new FormContentHelper();
					// Parsing the file and regenerating the document, rather than copying raw
					// bytes, gives both the XML to write and the bytes for the session model.
					FormModel model = helper.parseDocument(binaryInput, true);
					document = helper.genDocument(model, true);
					sourceBytes = document.asXML().getBytes("UTF-8");
				
					//对文件进行拷贝

					String newentityUuidAndVersion = FormPathContent.getInstance().getEntityFromPath(targetFormUuid);
					String newdirPath= FormPathContent.entityToUrl(newentityUuidAndVersion, type);
					//如果目录路径不存在就 创建
					int lastSlash = newdirPath.lastIndexOf("/");
					String theUrl = newdirPath.substring(0, lastSlash);
					File urlFile  = new File(theUrl);
					if(!urlFile.exists()) {
						urlFile.mkdirs();
					}
					//创建文件
					File thefile=new File(newdirPath+".xml");
					if(!thefile.exists()){
						thefile.createNewFile();
					}
					// FileOutputStream truncates an existing file, so any earlier content at the
					// target path is replaced.
					out = new FileOutputStream(thefile);
					try {
						CommonUtil.xmlFormat2File(out, document);
					} finally {
						out.close();
					}
					
				}
			}catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException("表单模型写入文件时异常!", e);
			}
		}else {
		// With database storage, the bytes are copied unchanged into a new row keyed by the new
		// form uuid and the target node.
		FormContent sourceContent=formContentDao.getFormContentByFormUuid(formUuid);
		sourceBytes = sourceContent.getContent();
		FormContent formContent = new FormContent();
		formContent.setFormUuid(targetFormUuid);
		formContent.setNodeUuid(targetForm.getNodeUuid());
		formContent.setContent(sourceBytes);
		formContentDao.addFormContent(formContent);
		
		}
		// 做一些初始化工作
		targetForm.getUuid();
		FormModel model = null;
		// The session model is built from whichever bytes the branch produced and is tied to the
		// new uuid.
		model = FormModelUtil.byteArrayTOModel(sourceBytes,targetFormUuid);
		//存入session
		httpSession.setAttribute(ActionConstants.FORM_MODEL, model);
	}
	
	@Override
	public CatalogInfo getFormNodeByIdAndType(String id, int type,String tenantId) {
		CatalogInfo catalogInfo = null;
		catalogInfo = catalogDao.getCompByMidAndType(id, type,tenantId);
		return catalogInfo;
	}

	@Override
	public FormInfo getFormByNodeUuidAndVersionNum(String nodeUuid,int version) {
		return formInfoDao.getFormInfoByNodeUuidAndVNum(nodeUuid, version);
	}

	/**
	 * 新增表单版本信息
	 */
	@Override
	public void addFormVersion(FormInfo formInfo, HttpSession httpSession,String entity) {
		String newFormUuid = null;
		String newNodeUuid = formInfo.getNodeUuid();
		// The FormInfo is inserted first so that its generated uuid can become the model's formTId
		// and the content row's key.
		formInfoDao.addFormInfo(formInfo);
		newFormUuid = formInfo.getUuid();
		
		FormContent formContent = new FormContent();
		formContent.setFormUuid(newFormUuid);
		formContent.setNodeUuid(newNodeUuid);
		
		// 做一些初始化工作
		FormModel model = null;
		InputStream input = null;
		ByteArrayOutputStream formBos = null;
		try {
			// Templates load from the classpath. The alternate template is chosen only when the
			// session attribute processType is "1" and the phase is 4.
			String configFile = "template/form-template.xml";
			int phase = CommonUtil.getCurPhase();
			String  processType=(String)httpSession.getAttribute("processType");
			if("1".equals(processType)&&4==phase){
				 configFile = "template/doc-form-template.xml";
			}
			ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
			input = classLoader.getResourceAsStream(configFile);
			FormContentHelper helper = new FormContentHelper();
			model = helper.parseDocument(input, true);
			// The template's identity is replaced with this form's mid, name and new uuid, and the
			// model starts unpublished.
			model.setId(formInfo.getMid());
			model.setName(formInfo.getName());
			model.setFormTId(newFormUuid);
			model.setPublished(false);
			//从request中获取formVars添加到表单模型
			List<FormVariable> formVars=(List<FormVariable>)MFormContext.getRequestAttribute("formVars");
			if(formVars!=null&&formVars.size()>0){
				model.setFormVariables(formVars);
			}
			String isAddItem = (String)MFormContext.getRequestAttribute("IsAddItem");
			// The model is placed in the request before addSubmitEvent is called. The event name
			// is the form mid plus "EntityVar"; for example, mid "order" gives "orderEntityVar".
			if("true".equals(isAddItem)){//添加实体变量的数据项到submit方法中 
				String entityData=(String)MFormContext.getRequestAttribute("entityData");
				MFormContext.setRequestAttribute("model", model);
				FormDesignerBizHelper.addSubmitEvent(formInfo.getMid()+"EntityVar", entityData);
			}
			// The session receives the model before anything is written. It stays there even if
			// storing fails later.
			httpSession.setAttribute(ActionConstants.FORM_MODEL, model);
			// formBos is used only by the database branch; the file branch writes the document
			// straight to disk.
			formBos = new ByteArrayOutputStream();
			Document document = helper.genDocument(model, true);
			// Store type 2 writes the XML to a file under the entity path. Any other type stores
			// the bytes as a new content row.
			if(Integer.valueOf(2).equals(formInfo.getStoreType())){//文件存储
				FileOutputStream out = null;	

			Integer type = FormPathContent.FORM;
			try {
				// The file path comes from the caller's entity argument, not from the uuid. For a
				// path a/b/f, directory a/b is created if needed and a/b/f.xml is written.
				String entityToUrl = FormPathContent.entityToUrl(entity, type);
				int lastSlash = entityToUrl.lastIndexOf("/");
				String theUrl = entityToUrl.substring(0, lastSlash);
				File urlFile=new File(theUrl);
				if(!urlFile.exists()){
					urlFile.mkdirs();
				}
				File thefile=new File(entityToUrl+".xml");
				if(!thefile.exists()){
					thefile.createNewFile();
				}
				out = new FileOutputStream(thefile);
				CommonUtil.xmlFormat2File(out, document);

			} catch (Exception e) {
				e.printStackTrace();
				// This RuntimeException is passed on by the outer handler, so addFormVersion fails
				// and the path is not registered.
				throw new RuntimeException("表单模型写入文件时异常!");
			}finally{
				try {
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}else{
		// The document is serialized into formBos, and those bytes become the content of the new
		// row.
		XMLWriter output = new XMLWriter(formBos);
		output.write(document);
		output.close();
		byte[] bytesContent = formBos.toByteArray();
		formContent.setContent(bytesContent);
		formContentDao.addFormContent(formContent);
		}
			// The uuid-to-entity path mapping is recorded only after the content has been stored
			// without error.
			FormPathContent.getInstance().addFormPath(newFormUuid, entity);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		finally {
			try {
				if (input != null) {
					input.close();
				}
				
				if(formBos != null) {
					formBos.close();
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 保存发布表单
	 */
	@Override
	public void publishFormVersion(FormModel model,String entity) {
		FormInfo formInfo = null;
		String formUuid = model.getFormTId();
		// A fresh FormInfo is passed to the DAO carrying only the uuid, state 1 and publish data,
		// so the update is keyed by the uuid alone rather than by a loaded row.
		formInfo = new FormInfo();
		formInfo.setUuid(formUuid);
		formInfo.setState(1);
		formInfo.setPublishedUser(CommonUtil.getCurUser());
		formInfo.setPublishedDate(new Timestamp(new Date().getTime()));
		// 更新form状态
		formInfoDao.updateFormInfoState(formInfo);
		// 保存form模板内容
		saveFormVersion(model,entity);
	}
	
	/**
	 * 保存表单版本信息(非发布) 
	 */
	@Override
	public void saveFormVersion(FormModel model,String entity) {
		int phase = CommonUtil.getCurPhase();
		String formUuid = null;
		FileOutputStream out = null;
		XMLWriter output2 = null;
		FormContentHelper helper = new FormContentHelper();
		// The document is generated once at the start and written by whichever branch runs.
		Document document = helper.genDocument(model, true);
		String formId = model.getId();
		// In phase 2, the formTId is treated as a module path in MBIRoot to locate the target
		// file, and no database rows are touched.
		if(2==phase){
			String moduleName = model.getFormTId();
			try {
				MBIRoot root = MBIRoot.getInstance();
				CompositeInfo compInfo = root.findCompositeInfoByPath(moduleName);//根据formTId查找模块配置的文件路径
				// If no module matches, compInfo is null, and the resulting exception is rethrown
				// as the generic write error.
				String path = compInfo.getFilePath();
				String formFullName = DCommonUtil.getFormFileFullName(path, formId);
				File file = new File(formFullName);
				out = new FileOutputStream(file);
				CommonUtil.xmlFormat2File(out, document);
				
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException("表单模型写入文件时异常!");
			}finally{
				try {
					if (output2 != null) {
						output2.close();
					}
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}else{
			// Outside phase 2, reference rows are replaced before the content is written. All
			// existing rows for the uuid are deleted, then rebuilt from the forms and entities the
			// model refers to.
			formUuid = model.getFormTId();
			//根据表单Uuid删除表单关联的信息 
			formRefInfoDao.deleteByFormUuid(formUuid);
			//取得表单（form）中又引用的 表单和实体 
			FormRefactorHelper formRefHelper = new FormRefactorHelper();
			FormRefs formRefs = formRefHelper.getReleEntities(model);
						
			//保存表单、实体引用信息
			saveFormRefs(formRefs, formId,formUuid);
			// The storage kind comes from the stored type for this uuid, and the file path from
			// the entity argument. The directory is not created here, so it must already exist.
			if(Integer.valueOf(2).equals(formContentDao.getStoreTypeByUuid(formUuid))){
			try {
				String entityToUrl = FormPathContent.entityToUrl(entity, FormPathContent.FORM);
				File thefile=new File(entityToUrl+".xml");

				out = new FileOutputStream(thefile);
				CommonUtil.xmlFormat2File(out, document);
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException("表单模型写入文件时异常!");
			}finally{
				try {
					if (output2 != null) {
						output2.close();
					}
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		
		}else{
			// The existing content row is updated in place, so it must already exist for this form
			// uuid.
			FormContent formContent = formContentDao.getFormContentByFormUuid(formUuid);
			byte[] contents = null;
			try {
				// The document is stored as UTF-8 bytes of its XML text.
				String info = document.asXML();
				contents = info.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
			formContent.setContent(contents);
			formContentDao.updateFormContent(formContent);
		
		}
		}
	
	}
	
	/**
	 * Same flow as saveFormVersion except in the database branch.
	 */
	public void saveFormVersion4Copy(FormModel model,String entity) {
		int phase = CommonUtil.getCurPhase();
		// dasService is used only in the database branch, to detach the loaded content row.
		DASService dasService = DASAgent.getFormDASService();
		String formUuid = null;
		FileOutputStream out = null;
		XMLWriter output2 = null;
		FormContentHelper helper = new FormContentHelper();
		Document document = helper.genDocument(model, true);
		String formId = model.getId();
		if(2==phase){
			String moduleName = model.getFormTId();
			try {
				MBIRoot root = MBIRoot.getInstance();
				CompositeInfo compInfo = root.findCompositeInfoByPath(moduleName);//根据formTId查找模块配置的文件路径
				String path = compInfo.getFilePath();
				String formFullName = DCommonUtil.getFormFileFullName(path, formId);
				File file = new File(formFullName);
				out = new FileOutputStream(file);
				CommonUtil.xmlFormat2File(out, document);
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException("表单模型写入文件时异常!");
			}finally{
				try {
					if (output2 != null) {
						output2.close();
					}
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}else{
			formUuid = model.getFormTId();
			//根据表单Uuid删除表单关联的信息 
			formRefInfoDao.deleteByFormUuid(formUuid);
			//取得表单（form）中又引用的 表单和实体 
			FormRefactorHelper formRefHelper = new FormRefactorHelper();
			FormRefs formRefs = formRefHelper.getReleEntities(model);
						
			//保存表单、实体引用信息
			saveFormRefs(formRefs, formId,formUuid);
			if(Integer.valueOf(2).equals(formContentDao.getStoreTypeByUuid(formUuid))){
			try {
				String entityToUrl = FormPathContent.entityToUrl(entity, FormPathContent.FORM);
				File thefile=new File(entityToUrl+".xml");
				out = new FileOutputStream(thefile);
				CommonUtil.xmlFormat2File(out, document);
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException("表单模型写入文件时异常!");
			}finally{
				try {
					if (output2 != null) {
						output2.close();
					}
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		
		}else{
			FormContent getformContent = formContentDao.getFormContentByFormUuid(formUuid);
            //detach后清空主键
            dasService.detach(getformContent);
            // getformContent itself is the object being changed: its uuid is cleared and its
            // content replaced before updateFormContent receives it.
            FormContent formContent=getformContent;
            formContent.setUuid(null);
            byte[] contents = null;
			try {
				String info = document.asXML();
				contents = info.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
			formContent.setContent(contents);
			formContentDao.updateFormContent(formContent);
		
		}
		}
	
	}

		
	/**
	 * 取得该节点–>元素下的所有表单版本信息 
	 */
	public List<FormInfo> getVersionListByNodeUuid(String nodeUuid) {
		return formInfoDao.getVersionListByNodeUuid(nodeUuid);
	}
	
	
	/**
	 * 取得改节点->元素下的所有表单版本信息，并根据sortAttr排序
	 */
	public List<FormInfo> getSortVersionList(String nodeUuid, String sortAttr){
		List<FormInfo> formVersions = null;
		// 按照形参sortAttr的指定方式来进行排序
		formVersions = formInfoDao.getSortVersionList(nodeUuid,sortAttr);
		return formVersions;
	}
	
	/**
	 * 保存该节点–>元素下的版本列表
	 */
	public void saveFormVersionList(String formUuid, List<FormInfo> formVersions){
		// 先移除节点元素下的版本列表
		formInfoDao.deleteVersionListByNodeUuid(formUuid);
		// 存储变化了的版本列表
		formInfoDao.saveFormVersionList(formVersions);
	}
	/**
	 * 根据uuid删除该form
	 */
	@Override
	public void deleteFormVersionByUuid(String uuid) {
		List<FormSecurityScope> scopeList = null;
		String scopeUuid = null;
		// The FormInfo row is removed first. The security, content and reference rows for the same
		// uuid follow in the same transaction, and the cached form is removed last.
		formInfoDao.deleteFormInfo(uuid);
		//如果存在相关联的安当则将对应的权限安当也一并删除
		SecFileInfo secFileInfo =new SecFileInfo();
		secFileInfo.setFormId(uuid);
		// Scopes are found by placing the form uuid in SecFileInfo's formId field.
		scopeList = formSecScopeDaoDB.getSecScopeListByFid(secFileInfo);
		SecFileInfo secFileInfo1 = null;
		if(scopeList != null && scopeList.size() > 0){
			for (FormSecurityScope secScope : scopeList) {
				secFileInfo1 = new SecFileInfo();
				scopeUuid = secScope.getUuid();
				// The scope uuid is passed through the scopeName field for the delete.
				secFileInfo1.setScopeName(scopeUuid);
				formSecScopeDaoDB.delete(secFileInfo1);
				// For each scope, the scope row, its items and its permissions are each removed by
				// the scope's uuid.
				formSecScopeItemDaoDB.deleteByScopeUuid(scopeUuid);
				formSecurityDaoDB.deleteByScopeUuid(scopeUuid);
			
			}
		}
		formContentDao.deleteFormContentByFormUuid(uuid);
		formRefInfoDao.deleteByFormUuid(uuid);
		// The in-memory FormContainer entry is dropped last; a database rollback does not restore
		// it.
		FormContainer.getInstance().removeForm(uuid);
	}

	@Override
	public FormModel getFormModelByFormTmplId(String formTmplId,String entity) {
		FormModel model=null;
		// For an unknown uuid the whole body is skipped and null is returned.
		FormInfo formInfo = formInfoDao.getFormInfoByUuid(formTmplId);
		int formState = -1;
		if(formInfo!=null){
		try {
			// Read and parse failures are printed and swallowed, so callers receive null rather
			// than an exception.
			InputStream in=this.getFormModelByFTID(formTmplId,entity);
			// The state is read only after the content stream opens. If opening throws, the state
			// stays -1 and the operator is not claimed.
			formState = formInfo.getState();
			// A null stream, meaning no matching content row, leaves the model null without error.
			if(in!=null){
				FormContentHelper helper = new FormContentHelper();
				model=helper.parseDocument(in, true);
				model.setFtid(formTmplId);
				model.setFormTId(formTmplId);
				model.setPublished(formState == 1);
				model.setId(formInfo.getMid());
				model.setName(formInfo.getName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		//判断操作人,如果formInfo表中的operator为空则将当前用户更新到配置表单的operator中；
		if(formState==0){
			String operator=formInfo.getOperator();
			if(operator==null||operator.trim().length()==0){
				operator=CommonUtil.getCurUser();
				formInfoDao.updateFormInfoOperator(operator, formTmplId);
			}
		}
		}
		return model;
	}
	
	/**
	 * Both the state update and the model save are skipped when formInfo is null.
	 */
	public void updateFormStateAndFormModel(FormInfo formInfo,FormModel formModel,String entity){
		if(formInfo!=null){
			formInfoDao.updateFormInfoState(formInfo);
		}
		if(formInfo!=null){//save formModel
			saveFormVersion(formModel,entity);
		}
	}
	
	public FormInfoDao getFormInfoDao() {
		return formInfoDao;
	}

	public void setFormInfoDao(FormInfoDao formInfoDao) {
		this.formInfoDao = formInfoDao;
	}

	/**
	 * Setting state 0 also drops the cached form, using the ftid returned by the DAO.
	 */
	public void updateFormState(FormInfo formInfo)
	{
		// The DAO returns the ftid, which is then used as FormContainer's key.
		String ftid=formInfoDao.updateFormInfoState(formInfo);
		if(formInfo.getState()==0)
		{
			FormContainer.getInstance().removeForm(ftid);
		}
	}

	public FormContentDao getFormContentDao() {
		return formContentDao;
	}

	public void setFormContentDao(FormContentDao formContentDao) {
		this.formContentDao = formContentDao;
	}
	
	public CatalogDao getCatalogDao() {
		return catalogDao;
	}

	public void setCatalogDao(CatalogDao catalogDao) {
		this.catalogDao = catalogDao;
	}
	
	/**
	 * 保存表单、实体引用信息
	 * @param formRefs
	 * @param formId
	 * @param formUuid
	 */
	private void saveFormRefs(FormRefs formRefs,String formId,String formUuid){
		// Either set may be null and is then skipped. For example, 2 form ids and 1 entity id give
		// 3 rows, with the form references first.
		Set refFormIds = formRefs.getRefFormIds();//form
		Set refEntityIds = formRefs.getRefEntityIds();//entity
		
		List<FormRefInfo> formRefList = new ArrayList();
		FormRefInfo formRefInfo = null;
		
		//1.handle formRef
		if(refFormIds!=null){//formRef
			for(Iterator iter = refFormIds.iterator(); iter.hasNext();){
				String refValue = (String)iter.next();
				formRefInfo = new FormRefInfo();
				formRefInfo.setFormId(formId);
				formRefInfo.setFormUuid(formUuid);
				formRefInfo.setRefType(FormRefInfo.FORM_REF_TYPE);
				formRefInfo.setRefValue(refValue);
				formRefList.add(formRefInfo);
			}
		}
		
		//2.handle entityRef
		if(refEntityIds!=null){//entityRef
			for(Iterator iter = refEntityIds.iterator(); iter.hasNext();){
				String refValue = (String)iter.next();
				formRefInfo = new FormRefInfo();
				formRefInfo.setFormId(formId);
				formRefInfo.setFormUuid(formUuid);
				formRefInfo.setRefType(FormRefInfo.ENTITY_REF_TYPE);
				formRefInfo.setRefValue(refValue);
				formRefList.add(formRefInfo);
			}
		}
		
		// saveBatch is called even when the list is empty.
		formRefInfoDao.saveBatch(formRefList);
	}
	/**
	 * 根据表单模板uuid查询表单模板内容，文件存储的从文件读取，否则从数据库读取
	 * @param ftid
	 * @param entity
	 * @return
	 * @throws MFFoundationException
	 */
	public InputStream getFormModelByFTID(String ftid,String entity) throws MFFoundationException {
		 InputStream binaryInput = null;
		// get db connection
		Connection conn = DBHelper.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			if(Integer.valueOf(2).equals(formContentDao.getStoreTypeByUuid(ftid))){
				// File storage opens the entity path plus ".xml" with type 1. The stream is
				// returned open, so the caller must close it.
				String dirPath = FormPathContent.entityToUrl(entity,1);
				String url= dirPath;
				File thefile=new File(url+".xml");
				binaryInput = new FileInputStream(thefile);
				
			}else {
			StringBuffer sql = new StringBuffer();
			// The schema prefix qualifies the table. For example, schema "FORMS" gives
			// "FORMS.MF_TMPL_FORM_CONTENT", and a blank schema leaves the name unqualified.
			sql.append("SELECT M_CONTENT FROM "+getSchema()+"MF_TMPL_FORM_CONTENT");
			sql.append(" WHERE M_FORM_UUID=? ");
			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, ftid);
			rs = stmt.executeQuery();
			Blob blobLocator = null;
			String dbType = MFormContext.getFormProperties().getDbType();
			// If several rows match, each overwrites binaryInput and the last row's stream is
			// kept.
			while (rs.next()) {
				// Get BLOB from the result set
				if ("Oracle".equalsIgnoreCase(dbType)) {
					binaryInput = rs.getBinaryStream(1);
				} else {
					blobLocator = rs.getBlob(1);
					if (blobLocator != null)
						binaryInput = blobLocator.getBinaryStream();
				}
			}
			// The stream is copied into memory before the finally block closes the result set that
			// the JDBC stream depends on.
			binaryInput = toMemory(binaryInput);
			}
		} catch (Exception e) {
			throw new MFFoundationException("Unable to get form model by ftid#"
        	        + ftid, e);
		}finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}
		return binaryInput;
	}
	
	/**
	 * Reads the whole stream in 4096-byte chunks and returns a ByteArrayInputStream over the
	 * bytes, closing the source even if reading fails. For example, 10000 bytes take reads of
	 * 4096, 4096 and 1808. A null input returns null.
	 */
	private static InputStream toMemory(InputStream in) throws IOException {
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		try {
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return new ByteArrayInputStream(bos.toByteArray());
	}
	
	/**
	 * A null or blank schema yields "", so callers can always concatenate the result with a table
	 * name.
	 */
	protected String getSchema(){
		MFormProperties formProperties = MFormContext.getFormProperties();
		String schema = formProperties.getSchema();
		// A schema of spaces counts as blank. A non-blank schema is kept untrimmed, so " FORMS"
		// becomes " FORMS.".
		if(schema!=null&&schema.trim().length()>0){
			return schema+".";
		}else{
			return "";
		}
		
	}
	
	public String getFormInfoUuidByNodeUuid(String nodeUuid){
		return formInfoDao.getFormInfoUuidByNodeUuid(nodeUuid);
	}
	
	public CatalogInfo getFormCatalogInfoByFdid(String fdid){
		return formInfoDao.getFormCatalogInfoByFdid(fdid);
	}
	

	public List<EntityInfo> getEntityInfos(StringBuffer condition){
		return formInfoDao.getEntityInfos(condition);
	}
	
	public List<EntityProperty> getEntityPropertys(StringBuffer condition){
		return formInfoDao.getEntityPropertys(condition);
	}
	
	@Override
	public CatalogInfo getParent(String uuid) {
		return formInfoDao.getparentId(uuid);
	}
	@Override
	public String synAddEntityObject(EntityInfo entityInfo,
			CatalogInfo catalogInfo,String parentId) {
		// The catalog component is added under parentId before the entity is inserted, and the
		// entity insert's return value is passed back to the caller.
		formInfoDao.addComponent(catalogInfo,parentId);
		return formInfoDao.addEntity(entityInfo);
		
	}
	@Override
	public CatalogInfo getCatalog(String mid,String entity) {
		return formInfoDao.getCatalog(mid, entity);
	}
	@Override
	public EntityInfo getEntityInfo(String mid,String entity ) {
		return formInfoDao.getEntityInfo(mid, entity);
	}
	/**
	 * One helper instance is shared by every instance of this service.
	 */
	private static final EntityPropertyUtil epUtil = new EntityPropertyUtil();
	/**
	 * 保存实体属性，如果实体已经存在，则更新实体属性数据，如果是新增则添加实体信息
	 * @param entityUuid 实体Uuid
	 * @param props 属性对象
	 */
	@Override
	public void saveProperties(String entityUuid, List<EntityProperty> props,
			int entityType,String entity) {
		// The entity and its properties are saved first. Then the entity's content of type 2 is
		// loaded and its bytes are passed to DataObjectHelper.defineType.
		epUtil.saveProperties(entityUuid,props,entityType,entityInfoDao,entityContentDao,entityPropertyDao,entity);
		// 对所有的property进行bo类型的处理
		EntityContent xsdContent = entityContentDao.getContentByEntityUuid(entityUuid, 2);
		byte[] xsdBytes = xsdContent.getContent();
		InputStream xsdIn = null;
		// 对所有property的bo类型进行刷新
		try{
			xsdIn = new ByteArrayInputStream(xsdBytes);
			DataObjectHelper.defineType(xsdIn);
		}catch (Exception e) {
			e.printStackTrace();
			// A failure while defining types is rethrown unchecked, so the property save above
			// rolls back with the transaction.
			throw new RuntimeException(e);
		}finally{
			try{
				if(xsdIn!=null)
					xsdIn.close();
			}catch(IOException e){
				e.printStackTrace();
			}
		}
		// For entity type 2, property-to-column pairs are merged into the container under the
		// entity key. Properties missing a mid or column name are skipped, and a later duplicate
		// mid overwrites the earlier one.
		if(2==entityType){
			// 将entityName与字段的映射关系保存到FormContainer中
			HashMap propMaps = FormContainer.getInstance().getQueryEntityPros();
			for(EntityProperty pro:props){
				String property = pro.getMid();
				String colName = pro.getColName();
				if(property!=null&&colName!=null){
					Map mapping = (Map)propMaps.get(entity);
					if(mapping!=null){
						mapping.put(property, colName);
					}else{
						mapping = new HashMap();
						mapping.put(property, colName);
						propMaps.put(entity, mapping);
					}
				}
			}
			// The same map object that was changed in the loop is set back on the container.
			FormContainer.getInstance().setQueryEntityPros(propMaps);
		}
	}
	@Override
	public Integer getStoreTypeByUuid(String Uuid){
		return formContentDao.getStoreTypeByUuid(Uuid);
	}
}
