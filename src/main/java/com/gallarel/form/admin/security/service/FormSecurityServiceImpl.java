/*
 * Saves and loads the security settings of a form's components (business operation, required,
 * display and edit flags plus a JSON control set) for one scope, using one of three stores. Phase
 * 2 uses the file DAO, a form whose store type is 2 uses a "_sec.xml" file next to the form, and
 * any other form uses the database DAO. Saving first turns the incoming messages into FormSecurity
 * entities. Loading parses the form model, then merges each authorization item with the stored
 * settings, falling back to defaults.
 */
package com.gallarel.form.admin.security.service;

import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.common.utils.FormSecurityHelper;
import com.gallarel.form.admin.designer.properties.action.DesignPropertiesAction;
import com.gallarel.form.admin.develop.utils.DCommonUtil;
import com.gallarel.form.admin.form.foundation.FormContentDao;
import com.gallarel.form.admin.form.model.FormContent;
import com.gallarel.form.admin.security.foundation.FormSecurityDao;
import com.gallarel.form.admin.security.model.FormSecurity;
import com.gallarel.form.admin.security.model.FormSecurityMessage;
import com.gallarel.form.admin.security.model.FormSecurityOperateSet;
import com.gallarel.form.admin.security.model.info.SecFileInfo;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.security.AuthorizationItem;
import com.gallarel.servlet.FormPathContent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import net.sf.json.JSONObject;

import org.dom4j.Document;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class FormSecurityServiceImpl implements FormSecurityService {
	
	/**
	 * Both DAO fields share one interface and are told apart only by bean name, so swapping the
	 * names would swap database and file storage.
	 */
	@Resource(name = "formSecurityDaoDB")
	FormSecurityDao formSecurityDaoDB;
	
	@Resource(name="formSecurityDaoFile")
	FormSecurityDao formSecurityDaoFile;
	
	@Resource(name = "formContentDao")
	FormContentDao formContentDao;
	
	private FormSecurityHelper formSecurityHelper  = new FormSecurityHelper();
	
	@Override
	public void saveSecurityList(List<FormSecurityMessage> secMessages,SecFileInfo secInfo,Integer storeType) {
		List<FormSecurity> fsList = secMessagesToFormSecurityList(secMessages);
		// The phase is checked before storeType, so in phase 2 the store type passed in is
		// ignored.
		int curPhase  =  CommonUtil.getCurPhase();
		// phase 2: security settings are kept through the file dao
		if(curPhase==2){
			formSecurityDaoFile.saveFormSecList2File(fsList, secInfo);
		}else if(Integer.valueOf(2).equals(storeType)){
			String modulePath = secInfo.getModulePath();
			String nfAbsUrl  = FormPathContent.entityToUrl(modulePath, 1);
			// The directory is the URL cut at its last "/": for "a/b/form" the directory is "a/b"
			// and the settings file is "a/b/form_sec.xml".
			int lastSlash = nfAbsUrl.lastIndexOf("/");
			String theUrl = nfAbsUrl.substring(0, lastSlash);
			File urlFile  = new File(theUrl);
			if(!urlFile.exists()){
				// The directories are created first so that createNewFile below does not fail for
				// a missing parent.
				urlFile.mkdirs();
			}
			File thefile = new File(nfAbsUrl+"_sec.xml");
			if(!thefile.exists()){
				try {
					// An empty file is created so getDocument has a file to read; a failure is
					// only printed and the method carries on.
					thefile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			String scopeName =  secInfo.getScopeName();
			Document document = formSecurityHelper.getDocument(nfAbsUrl+"_sec.xml");
			// saveSecMsg only changes the document in memory; writeToFile is what writes it to
			// disk.
			formSecurityHelper.saveSecMsg(fsList, scopeName, document);
			FormSecurityHelper.writeToFile(document,nfAbsUrl+"_sec.xml");
		}else{	
		    String scopeUuid = secInfo.getScopeName();
		    // All rows of the scope are deleted first, so the save replaces the scope's settings
		    // rather than adding to them.
		    formSecurityDaoDB.deleteByScopeUuid(scopeUuid);  
			int length = fsList.size();
			FormSecurityOperateSet fso = null;
			ObjectOutputStream out=null;
			for(FormSecurity fsi : fsList){
				// The entity is saved before its operate rows, which are linked through
				// fsi.getUuid() read further down.
				formSecurityDaoDB.save(fsi);
				// Entries without a control set get no operate rows.
				if(fsi.getControlSet() == null || fsi.getControlSet().isEmpty())
					continue;
				JSONObject jsonObj = JSONObject.fromObject(fsi.getControlSet());
				// each condition uses three keys: ifCondition_, genre_ and isRequired_
				for(int j=0;j<jsonObj.size() / 3;j++){
					fso = new FormSecurityOperateSet();
					String condition = jsonObj.getString("ifCondition_"+ j);
					fso.setCondition(condition);
					
					String conditionSecurity = jsonObj.getString("genre_"+ j);
					// An empty genre leaves the condition security unset, and a value that is not
					// numeric makes parseInt throw NumberFormatException.
					if(!(conditionSecurity == null || conditionSecurity.isEmpty())){
						fso.setConditionSecurity(Integer.parseInt(conditionSecurity));
					}
					
					boolean required = jsonObj.getBoolean("isRequired_" + j);
					fso.setRequired(required);
					
					fso.setSecurityUuid(fsi.getUuid());
					formSecurityDaoDB.saveOpterate(fso);
				}		
				
			}
		}
	}

	@Override
	public List getSecurityList(SecFileInfo secFileInfo) {
		String formUuid = secFileInfo.getFormId();
		String scopeUuid = secFileInfo.getScopeName();
		String modulePath = secFileInfo.getModulePath();
		 InputStream in = null;
		 String nfAbsUrl = null;
		 FormModel model = null;
		 int curPhase  = CommonUtil.getCurPhase();
		 // The store type is read even in phase 2, because the settings lookup below checks it
		 // again.
		 Integer storeType = formContentDao.getStoreTypeByUuid(formUuid);
		 if(curPhase == 2){
			  modulePath = FormSecurityHelper.convertTempAbsPath(modulePath);
  			  String formFilePath = DCommonUtil.getFormFileFullName(modulePath,formUuid);
  			  // The module name is the text after the last backslash, so "x\\y\\mod" gives "mod".
  			  int subIndex = modulePath.lastIndexOf("\\");
  			  String moduleName = modulePath.substring(subIndex+1);
  			  model = DCommonUtil.convertFile2FormModel(formFilePath, moduleName);
		}else{
			 if(Integer.valueOf(2).equals(storeType)){
				if(modulePath == null || "".equals(modulePath))
					modulePath = FormPathContent.getInstance().getEntityFromPath(formUuid);
				nfAbsUrl  = FormPathContent.entityToUrl(modulePath, 1);
				File file = new File(nfAbsUrl + ".xml");
				try {
					in = new FileInputStream(file);
				} catch (FileNotFoundException e) {
					// A missing form file is only printed, which leaves in null and leads to an
					// empty list.
					e.printStackTrace();
				}
			}else{
				FormContent formContent = formContentDao.getFormContentByFormUuid(formUuid);
				 // A form with no stored content also leaves in null.
				 if(formContent != null) {
					 byte[] modelBytes = formContent.getContent();
			 	     in = new ByteArrayInputStream(modelBytes);
				}
			}
		 }
		  
		  FormContentHelper helper = new FormContentHelper();
		  try {
			  // In phase 2 in is null, so the model already built from the file is kept.
			  if(in != null) model = helper.parseDocument(in, true);
		} catch (Exception e) {
			System.out.println("Error parse document for FormModel ,formUuid is:#"+formUuid);
			e.printStackTrace();
			// A parse failure returns an empty list rather than throwing.
			return new ArrayList();
		}
		 
		 if(model == null){
			 return new ArrayList();
		 }
		 
		 List authorItems = model.getAuthorizationItems();
		 
		 List<FormSecurityMessage> secMessageList = null;
		 if(authorItems != null && authorItems.size() > 0){
			 FormSecurityMessage securityMsg = null;
			 List<FormSecurity> securityList = null;
			 if(curPhase == 2){
				 securityList = formSecurityDaoFile.getFormSecurityByScopeUuid(secFileInfo);
			 }else if(Integer.valueOf(2).equals(storeType)){
					// The directory and the "_sec.xml" file are prepared as in saveSecurityList,
					// so a form with no saved settings yields an empty document instead of a
					// missing file.
					int lastSlash = nfAbsUrl.lastIndexOf("/");
					String theUrl = nfAbsUrl.substring(0, lastSlash);
					File urlFile  = new File(theUrl);
					if(!urlFile.exists()){
						urlFile.mkdirs();
					}
					File thefile = new File(nfAbsUrl+"_sec.xml");
					if(!thefile.exists()){
						try {
							thefile.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					String scopeName =  secFileInfo.getScopeName();
					Document document = formSecurityHelper.getDocument(nfAbsUrl+"_sec.xml");
					securityList = formSecurityHelper.getSecurityList(scopeName, document);
			 }else{
				 securityList = formSecurityDaoDB.getFormSecurityByScopeUuid(secFileInfo);
			 }
			 secMessageList = new ArrayList<FormSecurityMessage>();
			 AuthorizationItem authorItem = null;
			 // One message is built per authorization item, in the model's order, so items that
			 // have no stored settings still appear with defaults.
			 for(int i=0;i<authorItems.size();i++){
				 authorItem = (AuthorizationItem)authorItems.get(i);
				 securityMsg = new FormSecurityMessage();
				 securityMsg.setFormUuid(formUuid);
				 securityMsg.setScopeUuid(scopeUuid);
				 securityMsg = combAuthoration(securityMsg, authorItem, securityList);
				 secMessageList.add(securityMsg);
			 }
			 return secMessageList;
		 }else{
			 // With no authorization items this returns null, while a missing or unparsable model
			 // returns an empty list.
			 return (List)secMessageList;
		 }
	}

	/**
	 * Maps each message to an entity one to one, turning the boolean flags into 1 or 0.
	 */
	private List<FormSecurity> secMessagesToFormSecurityList(List<FormSecurityMessage> fsmList){
		int fsmSize = fsmList.size();
		FormSecurityMessage fsm = null;
		FormSecurity fsec = null;
		List<FormSecurity> fsList = new ArrayList<FormSecurity>();
		for(int i=0;i<fsmSize;i++){
			fsm = fsmList.get(i);
			fsec = new FormSecurity();
			fsec.setComponentId(fsm.getComponentId());
			fsec.setFormUuid(fsm.getFormUuid());
			fsec.setScopeUuid(fsm.getScopeUuid());
			fsec.setIsBusOper(fsm.getIsBusOper()?1:0);
			fsec.setIsRequired((fsm.getIsRequired())?1:0);
			fsec.setIsDisplay((fsm.getIsDisplay())?1:0);
			fsec.setIsEdit((fsm.getIsEdit())?1:0);
			fsec.setControlSet(fsm.getControlSet());
			fsList.add(fsec);
		}
		return fsList;
	}
	
    /**
     * Fills secMsg from the authorization item and copies the flags of the first stored entry
     * whose componentId equals the item id.
     */
    private FormSecurityMessage combAuthoration(FormSecurityMessage secMsg, AuthorizationItem authorItem, List<FormSecurity> securityList){
      String authorItemId = authorItem.getId();
      secMsg.setComponentId(authorItemId);
      secMsg.setComponentName(authorItem.getName());
	  if(authorItem.getType()!=null && authorItem.getType().startsWith("matrix.faces.")){
		  // The 13 characters of "matrix.faces." are stripped, so "matrix.faces.input" passes
		  // "input" to convertTagName.
		  String componentTypeId = authorItem.getType().substring(13, authorItem.getType().length());
		  secMsg.setComponentType(DesignPropertiesAction.convertTagName(componentTypeId));
	  }
	  // no stored settings: use the defaults
      if(securityList == null || securityList.size() <= 0){
    	  secMsg.setIsBusOper(false);
    	  secMsg.setIsRequired(false);
    	  secMsg.setIsDisplay(true);
    	  secMsg.setIsEdit(true);
    	  secMsg.setUuid("");
    	  secMsg.setControlSet("");
    	  secMsg.setNewItem(true);
    	  return secMsg;
      }
     
      boolean isSetted = false;
	  int isBusOper,isRequired;
	  int isDisplay,isEdit;
	  // The uuid and control set are overwritten for every entry visited; on a match the loop
	  // breaks, so they end up holding that entry's values.
	  for(FormSecurity formSecurity : securityList){
		   isBusOper = formSecurity.getIsBusOper();
		   isRequired = formSecurity.getIsRequired();
		   isDisplay = formSecurity.getIsDisplay();
		   isEdit = formSecurity.getIsEdit();
		   if(formSecurity.getUuid() != null && !formSecurity.getUuid().isEmpty())
			   secMsg.setUuid(formSecurity.getUuid());
		   else
			   secMsg.setUuid("");
		   secMsg.setControlSet(formSecurity.getControlSet());
		   if(authorItemId.equals(formSecurity.getComponentId())){
			   secMsg.setIsBusOper(isBusOper==1);
			   secMsg.setIsRequired(isRequired==1);
			   secMsg.setIsDisplay(isDisplay==1);
			   secMsg.setIsEdit(isEdit==1);
			   isSetted = true;
			   break;
		   }
		}
	  // With no match, the uuid and control set left by the last entry are cleared and the
	  // defaults apply, with the item marked as new.
	  if(!isSetted){
		secMsg.setUuid("");
		secMsg.setControlSet("");
	  	secMsg.setIsBusOper(false);
      	secMsg.setIsRequired(false);
      	secMsg.setIsDisplay(true);
      	secMsg.setIsEdit(true);
      	secMsg.setNewItem(true);
	  }
      return secMsg;
    }
  
  	/**
  	 * Both lookups always go to the database DAO, whatever the phase or store type.
  	 */
  	@Override
  	public String getFormUuid(String catalogId) {
  		return formSecurityDaoDB.getFormUuid(catalogId);
  	}

  	@Override
  	public String getFtid(String formUuid) {
  		return formSecurityDaoDB.getFtid(formUuid);
  	}

     
}
