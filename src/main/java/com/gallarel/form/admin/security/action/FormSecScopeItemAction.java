/*
 * Handles the admin pages and requests for a form's security scope items. The bound fields
 * `formUuid`, `scopeUuid`, `uuid` and `modulePath` are copied into a `SecFileInfo`, the store type
 * is looked up from `FormInfoService`, and the work is passed to `FormSecScopeItemService`. Page
 * loaders fill request attributes and return a view name. The add, update and delete actions print
 * a single-quoted message object to the response writer and return null. Before changing data,
 * those three actions call `SecurityUtil.restPublish` with the form uuid and module path.
 */
package com.gallarel.form.admin.security.action;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.catalog.service.CatalogService;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.form.service.FormInfoService;
import com.gallarel.form.admin.security.model.FormSecurityScopeItem;
import com.gallarel.form.admin.security.model.info.SecFileInfo;
import com.gallarel.form.admin.security.service.FormSecScopeItemService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.office.chinese.util.ChineseUtill;
import com.gallarel.servlet.FormPathContent;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import net.sf.json.JSONObject;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * With Spring's prototype scope each lookup yields a new instance, so the request values held in
 * the fields below are not shared between instances.
 */
@Controller
@Scope("prototype")
public class FormSecScopeItemAction extends BaseAction {
    @Resource
    FormSecScopeItemService scopeItemService;
    @Resource
	CatalogService catalogService;
    @Resource
	FormInfoService formInfoService;
    /**
     * The four fields are filled through the setters, and some actions rewrite them. `scopeUuid`
     * may pass through `ChineseUtill.toChinese`, `addSecScopeItem` replaces `modulePath`, and
     * `uuid` briefly holds a newly created id.
     */
    private String formUuid;
    private String scopeUuid;
    private String uuid;
    private String modulePath;
	
    /**
    * 加载新增页面
    */
    public String loadAddScopeItemPage(){
    	 // The current catalog uuid comes from the session attribute `m_mBizId`. Two separate
    	 // queries then read the names and flow uuids of templates under that catalog with
    	 // `C_ISFORMTEMPLATE = 2`. The two lists are paired only by position.
    	 DataService dataService =this.getDataService(); 
    	 String mBizId=(String) request.getSession().getAttribute("m_mBizId");//当前目录uuid
    	 StringBuffer buffer1=new StringBuffer();
    	 StringBuffer buffer2=new StringBuffer();
    	 List<List>  tempName=new ArrayList();//所有的模板
    	 List<List>  flowUuid=new ArrayList();//所有的模板flowuuid
    	 tempName=(List<List>)dataService.querySqlList("select C_TEMPLATE_NAME from mo_doc_template where C_PARENT_UUID= '"+mBizId+"' and C_ISFORMTEMPLATE = 2",null,null);
    	 flowUuid=(List<List>)dataService.querySqlList("select C_FLOW_UUID from mo_doc_template where C_PARENT_UUID= '"+mBizId+"' and C_ISFORMTEMPLATE = 2",null,null);
    	 // If either query returns nothing, both attributes get the literal "[]" and `temp` is not
    	 // set.
    	 if(tempName==null || tempName.size()==0 || flowUuid==null || flowUuid.size()==0){
	        		request.setAttribute("pcvm", "[]");
	  				request.setAttribute("pcvalue", "[]");
        		}	else {	
					 // The first flow uuid becomes the default selection.
					 request.setAttribute("temp", flowUuid.get(0));
						buffer1.append("[");//默认选择第一个， 应该存在第一个模板
					 // The loop runs over the size of `tempName` but reads `flowUuid`, so
					 // `flowUuid` needs at least as many rows. With flow rows a,b and names X,Y,
					 // `pcvm` becomes "['a','b']".
					 for(int i=1;i<=tempName.size();i++){
						 buffer1.append("'"+flowUuid.get(i-1)+"',");
					 }
					// Removes the trailing comma the loop appended after the last entry.
					buffer1.deleteCharAt(buffer1.length()-1);
					buffer1.append("]");
					String pcvm= buffer1.toString();
					buffer2.append("{");
					for(int i=1;i<=tempName.size();i++){
						// Backslashes are doubled before quotes are escaped, so the backslash
						// added in front of a quote is not doubled again. With the rows above,
						// `pcvalue` becomes "{'a':'X','b':'Y'}".
						buffer2.append("'"+flowUuid.get(i-1)+"':'"+String.valueOf(tempName.get(i-1)).replace("\\", "\\\\").replace("'", "\\'")+"',");
					}
					buffer2.deleteCharAt(buffer2.length()-1);
					buffer2.append("}");
					String pcvalue= buffer2.toString();
	        		// The map text is parsed into a `JSONObject`, so `pcvalue` is stored as an
	        		// object while `pcvm` stays a string.
	        		JSONObject fromObject = JSONObject.fromObject(pcvalue);
	  				request.setAttribute("pcvm", pcvm);
	  				request.setAttribute("pcvalue", fromObject);
	        	}
	 return "loadAddScopeItemPage";
	}
    /**
     * 更新条目安全控制
     */
	public String updateSecScopeItem() {
		PrintWriter out = null;
		boolean isRepeated = false; // 默认不重复
		// `data` carries the edited item as JSON. If it is absent, the reply is 'false' and
		// nothing is written.
		String data = request.getParameter("data");
		try {
			out = response.getWriter();
			if (data != null) {
				FormSecurityScopeItem securityScopeItem = null;
				SecFileInfo secFileInfo = new SecFileInfo();
				secFileInfo.setFormId(formUuid);
				secFileInfo.setModulePath(modulePath);
				// Here the scope name is the bound `scopeUuid` exactly as received, with no
				// `toChinese` conversion.
				secFileInfo.setScopeName(scopeUuid);
				securityScopeItem = CommonUtil.jsonToObj(data, FormSecurityScopeItem.class);
				// The duplicate check runs before publishing or saving, so a repeated item returns
				// 'repeat' and changes nothing.
				isRepeated = scopeItemService.isRepeated(securityScopeItem, secFileInfo);
				if (isRepeated) {
					out.print("{'message':'repeat'}");
					return null;
				}

	    		SecurityUtil.restPublish(formInfoService,formUuid,modulePath);
				
				// The store type of the form is passed along so the service can pick how the item
				// is stored.
				Integer storeType = formInfoService.getStoreTypeByUuid(formUuid);
				scopeItemService.updateScopeItem(securityScopeItem,secFileInfo,storeType);
				out.print("{'message':'true'}");
			} else {
				out.print("{'message':'false'}");
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return null;
		}
	/**
	* 加载更新的页面
	*/
	public String loadUpdateScopeItemPage(){
		
	    DataService dataService =this.getDataService(); 
	   	 String mBizId=(String) request.getSession().getAttribute("m_mBizId");//当前目录uuid
	   	 StringBuffer buffer1=new StringBuffer();
	   	 StringBuffer buffer2=new StringBuffer();
	   	 List<List>  tempName=new ArrayList();//所有的模板
	   	 List<List>  flowUuid=new ArrayList();//所有的模板flowuuid
	   	 tempName=(List<List>)dataService.querySqlList("select C_TEMPLATE_NAME from mo_doc_template where C_PARENT_UUID= '"+mBizId+"' and C_ISFORMTEMPLATE = 2",null,null);
	   	 flowUuid=(List<List>)dataService.querySqlList("select C_FLOW_UUID from mo_doc_template where C_PARENT_UUID= '"+mBizId+"' and C_ISFORMTEMPLATE = 2",null,null);
	   	 // Unlike the add page, an empty template list leaves both attributes as empty strings.
	   	 // `pcvalue` is also kept as a string, not a `JSONObject`.
	   	 String pcvm="";
			String pcvalue="";
	   	if(tempName==null || tempName.size()==0 || flowUuid==null || flowUuid.size()==0){
	   		 
	       		}	else {	
					 request.setAttribute("temp", flowUuid.get(0));
						buffer1.append("[");//默认选择第一个， 应该存在第一个模板
					 for(int i=1;i<=tempName.size();i++){
						 buffer1.append("'"+flowUuid.get(i-1)+"',");
					 }
					buffer1.deleteCharAt(buffer1.length()-1);
					buffer1.append("]");
					  pcvm= buffer1.toString();
					buffer2.append("{");
					for(int i=1;i<=tempName.size();i++){
						buffer2.append("'"+flowUuid.get(i-1)+"':'"+tempName.get(i-1)+"',");
					}
					buffer2.deleteCharAt(buffer2.length()-1);
					buffer2.append("}");
					pcvalue= buffer2.toString();
	       	}
	   	request.setAttribute("pcvm", pcvm);
		request.setAttribute("pcvalue", pcvalue);
		
		try {
			
   		// `scopeUuid` is converted only when `modulePath` is also present.
   		if (modulePath != null && scopeUuid != null) {
	        scopeUuid = ChineseUtill.toChinese(scopeUuid);
	        }
			
			SecFileInfo secFileInfo = new SecFileInfo();
			secFileInfo.setFormId(formUuid);
			secFileInfo.setModulePath(modulePath);
			secFileInfo.setScopeName(scopeUuid);
			FormSecurityScopeItem securityScopeItem = null;
	    	Integer storeType = formInfoService.getStoreTypeByUuid(formUuid);	
			// Loads the item identified by `uuid` within the scope described by `secFileInfo`.
			securityScopeItem = scopeItemService.getSecScopeItemByUuid(uuid,secFileInfo,storeType);
			request.setAttribute("secScopeItem", securityScopeItem);
			// Reuses the add page view, with the loaded item in `secScopeItem`.
			return "loadAddScopeItemPage";
		} catch (Exception e) {
			e.printStackTrace();
			request.setAttribute("exception", e);
			return "error";
		}
	}
	/**
	* 删除
	*/
	public String deleteSecScopeItem(){
		 PrintWriter out = null;
		try {
		 	if (modulePath != null && scopeUuid != null) {
		        scopeUuid = ChineseUtill.toChinese(scopeUuid);
		        }
		    out = response.getWriter();
			SecFileInfo secFileInfo = new SecFileInfo();
			secFileInfo.setFormId(formUuid);
			secFileInfo.setModulePath(modulePath);
			secFileInfo.setScopeName(scopeUuid);
			Integer storeType = formInfoService.getStoreTypeByUuid(formUuid);
			
    		// Publishing runs before the delete. If it throws, the item is not deleted.
    		SecurityUtil.restPublish(formInfoService,formUuid,modulePath);
    		
			scopeItemService.deleteSecScopeItemByUuid(uuid,secFileInfo,storeType);
	        out.print("{'message':'true'}");

		} catch (Exception e) {
		    out.print("{'message':'false'}");
			e.printStackTrace();
		}
		return null;
	}
	/**
	* 添加
	*/
	public String addSecScopeItem() {
		 PrintWriter out = null;
		 String data = request.getParameter("data");
		 boolean isRepeated=false;
		try {
		out = response.getWriter();
		 if(data!=null){
			 SecFileInfo secFileInfo = new SecFileInfo();
			 secFileInfo.setFormId(formUuid);
			 // The bound `modulePath` is ignored and replaced by the path `FormPathContent`
			 // derives from `formUuid`. This new value is also used for the later publish.
			 modulePath= FormPathContent.getInstance().getEntityFromPath(formUuid);
			 secFileInfo.setModulePath(modulePath);

			 FormSecurityScopeItem securityScopeItem = null;
			 securityScopeItem = CommonUtil.jsonToObj(data, FormSecurityScopeItem.class);
			 // The scope name is taken from the parsed item rather than from the bound
			 // `scopeUuid`.
			 secFileInfo.setScopeName(securityScopeItem.getScopeUuid());
			 isRepeated = scopeItemService.isRepeated(securityScopeItem, secFileInfo);
			 if(isRepeated){
			    	out.print("{'message':'repeat'}");
			    	return null;
			    }
			    
	    		SecurityUtil.restPublish(formInfoService,formUuid,modulePath);

			    
			    Integer storeType = formInfoService.getStoreTypeByUuid(formUuid); 
				// The service returns the uuid of the new item, which is echoed back to the
				// client.
				uuid = scopeItemService.addSecScopeItem(securityScopeItem, secFileInfo,storeType);
		    	out.print("{'message':'true','uuid':'"+uuid+"'}");
		    	// `uuid` is cleared after the reply so the new id does not stay in the field.
		    	uuid=null;
		        }else{
		            out.print("{'message':'false'}");
		        }

		} catch (Exception e) {
		    out.print("{'message':'false'}");
			e.printStackTrace();
		}
		return null;
		}
		/**
		* 查询所有的设计项的权限
		*/
		public String getSecScopeItems() {
		try {
			SecFileInfo secFileInfo = new SecFileInfo();
			secFileInfo.setFormId(formUuid);
			secFileInfo.setModulePath(modulePath);
	    	// `toChinese` is applied after `modulePath` has already been copied, but before the
	    	// scope name is set.
	    	if (modulePath != null && scopeUuid != null) {
		        scopeUuid = ChineseUtill.toChinese(scopeUuid);
		     }
			secFileInfo.setScopeName(scopeUuid);
		    Integer storeType = formInfoService.getStoreTypeByUuid(formUuid); 	
			List scopeItems = scopeItemService.getSecScopeItemsBySUuid(secFileInfo,storeType);
			// The filter object itself is exposed as `securityScopeItem`, alongside the list in
			// `data`.
			request.setAttribute("securityScopeItem", secFileInfo);
			request.setAttribute("data", scopeItems);
						return "getSecScopeItems";
										} catch (Exception e) {
												e.printStackTrace();
												request.setAttribute("exception", e);
												return "error";
												}
												}

		public FormSecScopeItemService getScopeItemService() {
		return scopeItemService;
		}
		
		public void setScopeItemService(FormSecScopeItemService scopeItemService) {
		this.scopeItemService = scopeItemService;
		}

		public String getScopeUuid() {
		return scopeUuid;
		}

		public void setScopeUuid(String scopeUuid) {
		this.scopeUuid = scopeUuid;
		}

		public String getUuid() {
		return uuid;
		}

		public void setUuid(String uuid) {
		this.uuid = uuid;
		}

		public String getFormUuid() {
		return formUuid;
		}

		public void setFormUuid(String formUuid) {
		this.formUuid = formUuid;
		}
		
		public String getModulePath() {
		return modulePath;
		}
		
		public void setModulePath(String modulePath) {
		this.modulePath = modulePath;
		}
		/**
		 * The `DataService` is looked up by name from `MFormContext` on each call rather than
		 * injected.
		 */
		private DataService getDataService() {
		    return (DataService) MFormContext.getService("DataService");
		}
		}
