/*
 * Handles the admin requests that list, add, rename, check, delete and copy permission groups
 * (scopes) of a custom form. Each handler reads the request-bound fields or the JSON in the "data"
 * parameter, calls the scope, scope-item, security and form-info services, and then either writes
 * a small single-quoted JSON-like reply to the response or sets request attributes and returns a
 * view name. Before most writes SecurityUtil.restPublish is called with the form uuid and module
 * path. After add, update and delete, the form is dropped from FormContainer. Copying a scope also
 * copies the scope's members and its permission entries.
 */
package com.gallarel.form.admin.security.action;

import com.gallarel.dasservice.DASAgent;
import com.gallarel.dasservice.DASService;
import com.gallarel.form.admin.catalog.service.CatalogService;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.form.service.FormInfoService;
import com.gallarel.form.admin.security.model.FormSecurityMessage;
import com.gallarel.form.admin.security.model.FormSecurityScope;
import com.gallarel.form.admin.security.model.FormSecurityScopeItem;
import com.gallarel.form.admin.security.model.info.SecFileInfo;
import com.gallarel.form.admin.security.service.FormSecScopeItemService;
import com.gallarel.form.admin.security.service.FormSecScopeService;
import com.gallarel.form.admin.security.service.FormSecurityService;
import com.gallarel.form.designer.action.FormDesignerBizHelper;
import com.gallarel.form.model.FormContainer;
import com.gallarel.office.chinese.util.ChineseUtill;
import com.gallarel.servlet.FormPathContent;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 
 * @Description : 自定义表单权限组控制层，提供添加、编辑、删除、复制权限组，
 * 			  加载权限组基本信息页面及权限组列表
 */

@Controller
@Scope("prototype")
public class FormSecScopeAction extends BaseAction {
	
	@Resource
	FormSecScopeService formSecScopeService;
	@Resource
	FormSecurityService formSecurityService; 
	@Resource
	FormSecScopeItemService scopeItemService;
	@Resource
	CatalogService catalogService;
	@Resource
	FormInfoService formInfoService;

	/**
	 * Form the scopes belong to; getSecScopeList may replace it with the form found from
	 * catalogId.
	 */
	private String formUuid;
	private String message;
	/**
	 * Uuid of the scope being acted on; delete and load-for-edit pass it to the service in the
	 * scope-name slot of SecFileInfo.
	 */
	private String uuid;
	private String scopeName;
	
	private String title;
	
	private String name;
	private String desc;
	/**
	 * Module path given with the request; deleteSecScopeBasic overwrites it with the path looked
	 * up from formUuid.
	 */
	private String modulePath;
	
	//复制权限组
	public String copySecurityScope(){
		FormSecurityScope fss = new FormSecurityScope();
		PrintWriter out = null;
		try {
			out = response.getWriter();
			// At this point scopeName is still the field, because the local of the same name is
			// only declared a few lines below.
			fss.setUuid(uuid);
			fss.setName(scopeName);
			fss.setFormUuid(formUuid);
			String scopeUuid = null;
			String scopeName = null;
			String desc = null;
			// The store type is read from the source form and passed on, so the private copy reads
			// the old items with it.
			Integer storeType = formInfoService.getStoreTypeByUuid(formUuid);
			//复制权限组基本信息
			fss = copySecurityScope(fss, storeType, formUuid);
			scopeUuid = fss.getUuid();
			scopeName = fss.getName();
			desc = fss.getDesc();
			desc = desc == null ? "" : desc;
			
			// A blank or null new uuid replies message false, and all values are escaped for the
			// single-quoted reply; for example a scope named a'b gives 'scopeName':'a\'b'.
			out.write(scopeUuid==null || scopeUuid.trim().length()==0?"{'message':false}":
				"{'message':true,'scopeUuid':'"+escapeJs(scopeUuid)+"','scopeName':'"+escapeJs(scopeName)+"','desc':'"+escapeJs(desc)+"'}");

		} catch (Exception e) {
			// The reply uses the boolean false, while the other handlers reply with the quoted
			// string 'false'.
			out.write("{'message':false}");
			e.printStackTrace();
		}
		
		return null;
		
	}
	
	private static String escapeJs(String value) {
		if (value == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			case '<': case '>': case '&': case '\u2028': case '\u2029':
				sb.append(String.format("\\u%04x", (int) c)); break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * 复制权限组
	 * @param scope
	 * @param storeType
	 * @param oldFormUuid
	 * @return
	 */
	private FormSecurityScope copySecurityScope(FormSecurityScope scope,Integer storeType,String oldFormUuid){
		FormSecurityScope newScope = null;
		// The copy targets the same form as the source, so the new scope sits next to the old one.
		String newFormUuid = oldFormUuid;
		DASService dasService = DASAgent.getFormDASService();
		String oldScopeUuid = scope.getUuid();
		SecFileInfo newSecFileInfo = new SecFileInfo();
		newSecFileInfo.setFormId(newFormUuid);
		String modulePath = FormPathContent.getInstance().getEntityFromPath(
				newFormUuid);
		newSecFileInfo.setModulePath(modulePath);
		// The new name is taken from the scopeName field plus the (复制) suffix, not from the name
		// stored on the source scope.
		newSecFileInfo.setScopeName(scopeName + "(复制)");	
		SecurityUtil.restPublish(formInfoService, newFormUuid, modulePath);
		
		//先复制权限组
		Integer newFormStoreType = formInfoService.getStoreTypeByUuid(newFormUuid);
		// Clearing the uuid before saving makes saveSecScopeBasic store a new scope, and its
		// returned uuid links everything copied below.
		scope.setUuid(null);
		scope.setName(scopeName+"(复制)");
		scope.setFormUuid(newFormUuid);
		//返回新的权限组Uuid
		String scopeUuid = formSecScopeService.saveSecScopeBasic(scope,newSecFileInfo,newFormStoreType);
		
		//根据原权限组的uuid查询权限组下联系人，重置uuid并关联新权限组的uuid，再复制
		
		SecFileInfo secChildFileInfo = new SecFileInfo();
		secChildFileInfo.setFormId(oldFormUuid);
		// The old scope's uuid goes in the scope-name slot, which is how the item service finds
		// the old members.
		secChildFileInfo.setScopeName(oldScopeUuid);
		secChildFileInfo.setModulePath(modulePath);
		
		List<FormSecurityScopeItem> scopeItems = scopeItemService.getSecScopeItemsBySUuid(secChildFileInfo, storeType);
		for (FormSecurityScopeItem formSecurityScopeItem : scopeItems) {
			// Each item is detached from the DAS session before its uuid and scope are reset, so
			// the reset changes only the copy that addSecScopeItem stores and leaves the old row
			// alone.
			dasService.detach(formSecurityScopeItem);
			SecFileInfo secChildCopyFileInfo = new SecFileInfo();
			secChildCopyFileInfo.setFormId(newFormUuid);
			secChildCopyFileInfo.setModulePath(modulePath);
			// This is read before the scope uuid is replaced below, so this file info holds the
			// old scope's uuid while the item itself is saved under the new one.
			secChildCopyFileInfo.setScopeName(formSecurityScopeItem.getScopeUuid());
			SecurityUtil.restPublish(formInfoService, newFormUuid, modulePath);
			formSecurityScopeItem.setUuid(null);
			formSecurityScopeItem.setScopeUuid(scopeUuid);
			scopeItemService.addSecScopeItem(formSecurityScopeItem,secChildCopyFileInfo,newFormStoreType);
		}
		
			
		//复制权限组的权限分配
		
		SecFileInfo oldSecInfo = new SecFileInfo();
		oldSecInfo.setFormId(oldFormUuid);
		oldSecInfo.setScopeName(oldScopeUuid);
		// The permission entries are looked up by the old form and old scope uuid only, without a
		// module path.
		List<FormSecurityMessage> securityList = formSecurityService.getSecurityList(oldSecInfo);
		SecFileInfo secInfo = new SecFileInfo();
		secInfo.setFormId(newFormUuid);
		secInfo.setScopeName(scopeUuid);
		secInfo.setModulePath(modulePath);
			// If the old scope has no permission entries, no permissions are saved, but the
			// new scope is still returned.
			if (securityList != null && securityList.size() > 0) {
				for (FormSecurityMessage formSecurityMessage : securityList) {
					// Detached for the same reason as the items: the entries are changed in place
					// and then saved as new rows under the new scope.
					dasService.detach(formSecurityMessage);
					formSecurityMessage.setUuid(null);
					formSecurityMessage.setFormUuid(newFormUuid);
					formSecurityMessage.setScopeUuid(scopeUuid);
					
					String controlSet = formSecurityMessage.getControlSet();
					if(controlSet!=null &&!controlSet.isEmpty()){
						formSecurityMessage.setControlSet(controlSet);
					}
				}
				
				//批量添加
				SecurityUtil.restPublish(formInfoService, newFormUuid, modulePath);
				
				// Everything is saved in one batch call, after the loop has moved every entry to
				// the new scope.
				formSecurityService.saveSecurityList(securityList,secInfo,newFormStoreType);
			}
				FormSecurityScope fss = new FormSecurityScope();
				fss.setUuid(scope.getUuid());
				fss.setName(scopeName+"(复制)");
				fss.setFormUuid(formUuid);
				// The lookup passes secInfo, whose scope-name slot holds the new scope uuid
				// returned by the save above.
				newScope = formSecScopeService.getSecScopeByUuid(fss, secInfo);
		return newScope;
	}
	
	
	
	//加载权限组基本信息添加页面
	public String loadSecScopeBasicPage(){
		FormSecurityScope securityScope = new FormSecurityScope();
		securityScope.setFormUuid(formUuid);
		// Gives the add page an empty scope that already carries the form uuid; iframewindowid is
		// passed straight through to the page.
		request.setAttribute("securityScope", securityScope);
		request.setAttribute("iframewindowid", request.getParameter("iframewindowid"));
		return "loadSecScopeBasicPage";
	}
	
	//加载权限组基本信息修改页面
	public String loadUpdateSecScopeBasic(){
		FormSecurityScope fss = new FormSecurityScope();
		try {
			if(uuid!=null){
				// uuid and scopeName are converted with ChineseUtill.toChinese before use; the
				// lookup below then finds the scope by scopeName.
				uuid = ChineseUtill.toChinese(uuid);
			}
			
			if(scopeName!=null){
				scopeName = ChineseUtill.toChinese(scopeName);
			}
			fss.setUuid(uuid);
			fss.setName(scopeName);
			fss.setFormUuid(formUuid);
			SecFileInfo secFileInfo = new SecFileInfo();
			secFileInfo.setFormId(formUuid);
			secFileInfo.setScopeName(scopeName);
			secFileInfo.setModulePath(modulePath);
			FormSecurityScope securityScope = null;
			securityScope = formSecScopeService.getSecScopeByUuid( fss,secFileInfo);
			request.setAttribute("securityScope", securityScope);
			request.setAttribute("iframewindowid", request.getParameter("iframewindowid"));
			// If no scope is found, this throws; the exception is only printed and the edit view
			// is still returned without preScopeName.
			request.setAttribute("preScopeName", securityScope.getName());
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return "loadUpdateSecScopeBasic";
	}
	
	
	//更新权限组基本信息
	public String updateSceScopeBasic(){
	PrintWriter out = null;
	// data is the scope as JSON; when it is missing, the reply is message 'false' and nothing is
	// updated.
	String data = request.getParameter("data");
		try {
			String ftid = null;
			out = response.getWriter();
			if(data!=null){
				FormSecurityScope securityScope =null;
				securityScope = CommonUtil.jsonToObj(data, FormSecurityScope.class);
				ftid = securityScope.getFormUuid();
				// Publishing uses the formUuid field, while the cache removal below uses the form
				// uuid inside the JSON; the two are expected to match.
				SecurityUtil.restPublish(formInfoService, formUuid, modulePath);
				formSecScopeService.updateSecScope(securityScope,modulePath);
				FormContainer.getInstance().removeForm(ftid);
				out.write("{'message':'true'}");
			}else{
				out.write("{'message':'false'}");
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Only a failure to get the writer is caught here, and it is passed on as an unchecked
			// exception.
			throw new RuntimeException(e);
		} 
		return null;
		
	}
	
	//校验权限组名称是否重名
	public String validateScopeName(){
		PrintWriter out = null;
		String data = request.getParameter("data");
			try {
				out = response.getWriter();
				if(data!=null){
					FormSecurityScope securityScope =null;
					securityScope = CommonUtil.jsonToObj(data, FormSecurityScope.class);
					
					// The reply is 'true' when the name can be used, 'repeat' when it is taken,
					// and 'false' when no data was sent.
					boolean canUpdate = formSecScopeService.validateScopeName(securityScope,modulePath);
					if(canUpdate){
						out.write("{'message':'true'}");
					}else{
						out.write("{'message':'repeat'}");
						return null;
					}
				}else{
					out.write("{'message':'false'}");
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			} 
			return null;
			
		}
	
	
	
	//删除权限组
	public String deleteSecScopeBasic(){
		PrintWriter out = null;
		try {
			out = response.getWriter();
			SecFileInfo secFileInfo = new SecFileInfo();
			secFileInfo.setFormId(formUuid);
			// The request's module path is not used here; it is replaced by the path looked up for
			// the form.
			modulePath = FormPathContent.getInstance().getEntityFromPath(formUuid);
			secFileInfo.setModulePath(modulePath);
			//编码转中文
			if(2 == CommonUtil.getCurPhase() && uuid!=null){
				uuid = ChineseUtill.toChinese(uuid);
			}
			secFileInfo.setScopeName(uuid);
			SecurityUtil.restPublish(formInfoService, formUuid, modulePath);
			formSecScopeService.deleteSecScopeByUuid(secFileInfo);
			FormContainer.getInstance().removeForm(formUuid);
			out.write("{'message':'true'}");
		} catch (Exception e) {
			// The writer is fetched again because the failure may have happened before out was
			// set; the exception is then passed on after the 'false' reply is written.
			try {
				out = response.getWriter();
				out.write("{'message':'false'}");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			throw new RuntimeException(e);
		} 
		return null;
	}
	
	
	//添加权限组
	public String addSecScopeBasic(){
		PrintWriter out = null;
		try {
			SecFileInfo secFileInfo = new SecFileInfo();
			FormSecurityScope fss = new FormSecurityScope();
			out = response.getWriter();
			fss.setName(name);
			fss.setDesc(desc);
			fss.setFormUuid(formUuid);
			
			secFileInfo.setFormId(formUuid);
			secFileInfo.setModulePath(modulePath);
			secFileInfo.setScopeName(name);
			
			SecurityUtil.restPublish(formInfoService, formUuid, modulePath);
			Integer storeType = formInfoService.getStoreTypeByUuid(formUuid);
			// The store type is read after publishing and decides how the new scope is stored; a
			// null uuid from the save means failure.
			String scopeUuid=formSecScopeService.saveSecScopeBasic(fss, secFileInfo,storeType);
			FormContainer.getInstance().removeForm(formUuid);
			// Kept in the message field so it can also be read through getMessage.
			message = scopeUuid != null ? "true" : "false";
			
			// With a null uuid the reply is {'message':'false','scopeUuid':'null'}, because
			// escapeJs turns null into the text null.
			out.write("{'message':'"+message+"','scopeUuid':'"+ escapeJs(scopeUuid) +"'}");
		} catch (Exception e) {
			if (out != null) {
				out.write("{'message':'false'}");
			}
			e.printStackTrace();
		} 
		return null;
	}
		
	
	public String getSecScopeList(){
		// This local modulePath comes straight from the request and hides the field of the same
		// name.
		String modulePath = request.getParameter("modulePath");
		List scopes = null;
		int phase = CommonUtil.getCurPhase();
		String catalogId = request.getParameter("catalogId");
		
		// A non-empty catalogId wins over any formUuid sent with the request: the form is looked
		// up from the catalog.
		if(catalogId !=null && !catalogId.isEmpty()){
			formUuid = formSecurityService.getFormUuid(catalogId);
		}
		

		SecFileInfo secFileInfo = new SecFileInfo();
		secFileInfo.setFormId(formUuid);
		secFileInfo.setModulePath(modulePath);	
		Integer storeType = formInfoService.getStoreTypeByUuid(formUuid);
		scopes = formSecScopeService.getSecScopeListByFid(secFileInfo, storeType);
		request.setAttribute("data", scopes);
		// The current phase is passed to the list page together with the scopes.
		request.setAttribute("phase", phase);
		return "getSecScopeList";
	}
	
	
	public String initFormAuthItems() {
		PrintWriter out = null;
		try {
			out = response.getWriter();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			// Rebuilds the authorisation items; the success reply uses double quotes and the
			// failure reply uses single quotes.
			FormDesignerBizHelper.initAuthItems();

			StringBuffer result = new StringBuffer();
			result.append("{\"result\":\"true\"}");
			out.write(result.toString());
		} catch (Exception e) {
			e.printStackTrace();
			out.write("{'result':false}");
		}
		return null;
	}

	
	
	
	/**
	 * GETTER && SETTER
	 */
	public FormSecScopeService getFormSecScopeService() {
		return formSecScopeService;
	}
	public void setFormSecScopeService(FormSecScopeService formSecScopeService) {
		this.formSecScopeService = formSecScopeService;
	}
	public String getFormUuid() {
		return formUuid;
	}
	public void setFormUuid(String formUuid) {
		this.formUuid = formUuid;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getScopeName() {
		return scopeName;
	}
	public void setScopeName(String scopeName) {
		this.scopeName = scopeName;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getModulePath() {
		return modulePath;
	}
	public void setModulePath(String modulePath) {
		this.modulePath = modulePath;
	}
	
	
}
