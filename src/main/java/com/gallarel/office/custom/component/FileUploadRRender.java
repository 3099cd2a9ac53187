/*
 * Handles a file-upload form field: decode stores an uploaded file, and encodeBegin renders the
 * field. decode finds the multipart file item by the component's client id and saves a
 * FileManageBo record tagged with the business id and component id. It writes the bytes under the
 * upload folder from getFilePath, named after the record's uuid field. At render time
 * getUploadFileBaseData finds that record again by the same business id and component id. The
 * field then shows a download link and a delete action that both point at
 * /uploadFileHelperServlet, or a file input when nothing is stored yet. The business id comes from
 * the request parameters mFlowBizId, then mBizId, or from a DataList row, which is located through
 * the request-map entry matrix_rowIndexvar.
 */
package com.gallarel.office.custom.component;

import com.gallarel.client.foundation.common.helper.CommonServiceHelper;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.dasservice.DASAgent;
import com.gallarel.engine.proxy.SpringAdapter;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.component.abstracts.MultipartRequestWrapper;
import com.gallarel.form.model.component.basic.FileUpload;
import com.gallarel.form.model.component.basic.MultiFileUpload;
import com.gallarel.form.model.component.composite.DataList;
import com.gallarel.form.model.component.composite.MatrixFile;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.converter.FileUploadConverter;
import com.gallarel.form.render.message.Messages;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.msg.MessageHelper;

import commonj.sdo.DataObject;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIComponentBase;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.matrix.faces.convert.MConverterException;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.fileupload.FileItem;
import org.hibernate.cfg.Configuration;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Property;
import org.springframework.orm.hibernate3.LocalSessionFactoryBean;

/**
 * Renderer with two render modes, HTML5 or the isomorphic client, chosen per request in
 * encodeBegin; decode and getFilePath are shared by both modes.
 */
public class FileUploadRRender extends BaseRenderer {
	/**
	 * Resource key for the delete icon's tooltip; when the lookup returns null, both render paths
	 * fall back to a fixed label.
	 */
	private String deleteButtonTitleKey = "matrix_uploadFile_deleteButtonTitle";
	/**
	 * 获取文件保存路径
	 */
	private String getFilePath(MFacesContext context ,MUIComponent component){
		// The root comes from the form properties and may hold placeholders; the sub folder file\
		// is always appended below the root.
		String rootPath = MFormContext.getFormProperties().getFileUploadPath();
		if(rootPath== null || rootPath.trim().length()==0)
			rootPath = MFormContext.getFormProperties().getFileUploadPath();
		//解析变量值
		rootPath = RenderKitUtils.resolvePlaceholders(rootPath);
		String subPath = "file\\";
		//解析变量值
		subPath = RenderKitUtils.resolvePlaceholders(subPath);
		// With no configured root, the folder is resolved inside the web application through
		// getRealPath, and the sub path is given a leading slash first.
		if(rootPath==null || rootPath.trim().length()==0){
			if(subPath!=null && subPath.trim().length()> 0){
				if(!subPath.startsWith("\\") && !subPath.startsWith("/"))
					subPath = "/"+subPath;
				rootPath = ((ServletContext)context.getExternalContext().getContext()).getRealPath(subPath);
			}else{
				// Reached only when the sub path resolves to blank, in which case the upload
				// folder inside the web application is used.
				rootPath = ((ServletContext)context.getExternalContext().getContext()).getRealPath("/upload/");
			}
		}else{
			// A root starting with $ is taken as a filesystem path with the $ dropped; any other
			// root is treated as relative to the web application. For example, $D:/data becomes
			// D:/data, and appending /file\ gives D:/data/file\ when the sub path is left
			// unchanged by placeholder resolution.
			if(!rootPath.startsWith("$"))
				rootPath = ((ServletContext)context.getExternalContext().getContext()).getRealPath(rootPath);
			else
				rootPath = rootPath.substring(1);
			if(subPath!=null && subPath.trim().length()> 0){
				// A separator is added only when neither side already has one at the join.
				if(!rootPath.endsWith("\\") && !rootPath.endsWith("/") && !subPath.startsWith("\\") && !subPath.startsWith("/"))
					subPath = "/"+subPath;
				rootPath = rootPath + subPath;
			}
		}
		// The result always ends in a separator, so callers can append a file name directly, as
		// decode does.
		if(!rootPath.endsWith("\\") && !rootPath.endsWith("/"))
		    rootPath = rootPath + "/";
		// The folder is created on demand; a failure here is only printed, and the path is still
		// returned.
		try{
			File filePath = new File(rootPath);
			if(!filePath.exists())
				filePath.mkdirs();
			filePath = null;
		}catch(Exception e){
			e.printStackTrace();
		}
		return rootPath;
	}
	

	@Override
	public void decode(MFacesContext context, MUIComponent component) {
    	HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
    	// A read-only field skips decode entirely, so no submitted value is set and nothing is
    	// stored.
    	boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context, component);
    	if(!canEdit)
    		return;    	
    	FormModel model = (FormModel)context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
    	String mBizId = "";
    	//判断是否在明细列表中
    	if(getRowIndexValue(context)!=null){//明细列表中
    		String DataListId = getDataListId(component);
    		String id = DataListId+"_uuid_"+getRowIndexValue(context);    		
    		mBizId = request.getParameter(id);
    		if(mBizId==null || mBizId.trim().length()==0){
    	    	id = DataListId+"D_uuid_"+getRowIndexValue(context);
    			mBizId = request.getParameter(id);
    		}
    	}else{
    		mBizId = request.getParameter("mFlowBizId");
    		if(mBizId==null || mBizId.trim().length()==0)
    			mBizId = request.getParameter("mBizId");
    	}
    	
    	// The submitted value always becomes a MatrixFile; it stays empty when nothing is
    	// uploaded.
    	MatrixFile file= new MatrixFile();
    	int maxOrder = 0;
    	DataService dataService = ((DataService)MFormContext.getService("DataService"));
    	try{
	    	// Walks down through servlet request wrappers until the multipart wrapper is found; it
	    	// stops at null when it reaches a non-wrapper, which counts as no upload.
	    	if(context.getExternalContext().getRequest() instanceof ServletRequest){
	    		ServletRequest multipartRequest = (ServletRequest)context.getExternalContext().getRequest();
		    	//从current request中获取multipartRequest;
		    	while(multipartRequest!=null && !(multipartRequest instanceof MultipartRequestWrapper)){
		    		if(multipartRequest instanceof HttpServletRequestWrapper){
		    			multipartRequest = ((HttpServletRequestWrapper)multipartRequest).getRequest();
		    		}else{
		    			multipartRequest = null;
		    		}
		    	}
		    	//表示有文件上传
		    	boolean hasFile = true;
		    	if(multipartRequest!=null){//获取文件
			    	MultipartRequestWrapper mpReq = (MultipartRequestWrapper)multipartRequest; 
				    // The file input is rendered with the client id as its name, so the same id
				    // retrieves the uploaded item here.
				    String paramName = component.getClientId(context);
				    FileItem fileItem = mpReq.getFileItem(paramName);
			    	// A file whose extension is not in the allowed list is treated the same as no
			    	// file at all, so a required field then reports the upload error.
			    	if(fileItem!=null && fileItem.getName()!=null && fileItem.getName().trim().length()>0 && isAllowedFileType(component, fileItem.getName())){
				    	String name = fileItem.getName();
			    		String fileType = null;
				    	if(name==null || name.trim().length()==0)
				    		return;				    	
				    	// Keeps only the text after the last backslash, since some browsers send a
				    	// full Windows path. For example, C:\docs\a.pdf becomes a.pdf.
				    	name = name.substring(name.lastIndexOf("\\")+1);
			    		// The type is the text after the last dot, so report.v2.pdf gives pdf; a
			    		// name without a dot leaves the type null.
			    		if(name.indexOf(".")!=-1)
			    			fileType = name.substring(name.lastIndexOf(".")+1);
				    	Long fileSize = fileItem.getSize();
				    	file.setName(name);
				    	file.setLength(fileSize);
				    	file.setType(fileType);
				    	String uuid = UUID.randomUUID().toString();
				    	file.setId(uuid);				    	
				    	// getUploadFileBaseData later finds this record by its mBizId and
				    	// componentId fields, so these two values tie a stored file to this field.
				    	DataObject o = CommonServiceHelper.createDataObject("office.common.filemanage.FileManageBo");
				    	o.set("fileContent", file.getContents());
				    	o.set("fileName", file.getName());
				    	o.set("fileType", file.getType());
				    	o.set("fileSize", file.getLength());
				    	o.set("mBizId", mBizId);
				    	o.set("componentId", component.getId());
						//生产排序
						String hql = "select max(cOrder) as maxOrder from office.common.filemanage.FileManageBo";
						// Single quotes in the business id are doubled so the value stays inside
						// the HQL string literal.
						hql += " where mBizId='"+escapeHql(o.getString("mBizId"))+"'";
						Object obj = dataService.queryObject(hql, null);
						// A result that does not parse as an integer throws NumberFormatException,
						// which the outer catch reports as message 323.
						if(obj!=null)
							maxOrder = Integer.parseInt(String.valueOf(obj));						
				    	o.setInt("cOrder", maxOrder+1);
				    	o.set("createdDate", new Timestamp(System.currentTimeMillis()));
				    	o.setInt("mainType", 1);
				    	o.set("creator", MFormContext.getUser().getUserId());				    	
					    // The record is saved before the file is written, so a failed write leaves
					    // the saved record in place.
					    dataService.save(o);
					    //文件文件写至指定文件夹						    
					    String filePath = getFilePath(context,component);
					    // The disk name is the upload folder plus the record's uuid field plus the
					    // extension, e.g. <folder>ab12.pdf. The render code passes this same
					    // folder to the servlet for downloads and deletes.
					    String fileName = filePath +o.getString("uuid");
					    if(fileType!=null && fileType.trim().length()>0)
					    	fileName = fileName + "." + fileType;
					    File newFile = new File(fileName);
					    // Any existing file with the same name is replaced.
					    if(newFile.exists())
					    	newFile.delete();
					    newFile.createNewFile();
					    try{
				    		fileItem.write(newFile);
				    	}catch(IOException ex){
				    		MessageHelper.addMsg(323);
				    		ex.printStackTrace();
				    	}finally{				    		
				    		newFile =null;
				    	}
			    	}else{
			    		hasFile = false;
			    	}
				}else{
					hasFile= false;
				}
		    	// Only this request's upload is checked. A required field with no new file sets
		    	// mFileUploadError to the field name and returns without setting a submitted
		    	// value.
		    	Boolean isRequired = RenderKitUtils.isRequiredCurrentComponent(context, component); 
		    	if(isRequired && !hasFile){
		    	  	MFormContext.setRequestAttribute("mFileUploadError",component.getName());		    	  		
		    	   	return;	
		    	}
	    	}		    		
    	}catch(Exception e){
    		MessageHelper.addMsg(323);
    		e.printStackTrace();
    	}
    	setSubmittedValue(component, file);
	}	
	

	/**
	 * Climbs the parent chain to the nearest DataList and returns its id. With no DataList
	 * ancestor it returns an empty string, so the ids built from it start with _uuid_.
	 */
	private String getDataListId(MUIComponent component){
		if(component!=null){
			if ((Object)component instanceof DataList){
				return component.getId();
			}else{
				return getDataListId(component.getParent());
			}
		}else
			return "";
	}
	
	
	/**
	 * Components that are not MUIInput are ignored silently.
	 */
	public void setSubmittedValue(MUIComponent component, Object value) 
	{
		if (component instanceof MUIInput)
		{
			((MUIInput)component).setSubmittedValue(value);
		}
	}
	/**
	 * 开始编码，获取渲染的类型
	 */
	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException
	{
		RenderKitUtils.isRenderCurrentComponent(context,component);
		StringBuffer componentJS = new StringBuffer();
		// Selects HTML5 markup or isomorphic client markup; both paths also handle Ajax refreshes.
		if(RenderKitUtils.isHtml5(context)){
			html5Code(componentJS,context,component);
		}else{
			smartclientCode(componentJS,context,component);
		}
	}
	
	/**
	 * 获取转换值
	 */
	public Object getConvertedValue(MFacesContext context, MUIComponent component, Object value) throws MConverterException
	{
		// The submitted value is not passed on; the converter always receives an empty string.
		return new FileUploadConverter().getAsObject(context,component,"");
	}
	/**
	 * 获取文件上传相关属性编码后的值
	 */
	public String encodeAjaxResponseValue(MFacesContext context,MUIComponent component, String mBizId){
		StringBuffer ajaxValue = new StringBuffer();
		StringBuffer fileBuffer = new StringBuffer();
		String contentPath = context.getExternalContext().getRequestContextPath();
		String uploadFileId = component.getId();
		String filePrefix = uploadFileId + "_file_";
		MatrixFile file = getUploadFileBaseData(component, mBizId);
		if(file!=null){
			// Single quotes are used because this markup ends up inside the double-quoted
			// innerHTML string built below.
			fileBuffer.append("<table id='" + filePrefix + "fileBaseViewTab" +"' border='0' align='left' cellpadding='0' cellspaceing='0'>");
			fileBuffer.append("<tbody>");
		    fileBuffer.append("<tr id='view" + file.getId() + "'>");
		    fileBuffer.append("<td style='border-width:0px;' align='left' width='80%' >");
		    // The servlet is told the entity and the names of its name, type and content fields;
		    // the id parameter carries the file's id.
		    String downloadUrl =contentPath+ "/uploadFileHelperServlet?";
		    downloadUrl = downloadUrl + "entity=office.common.filemanage.FileManageBo";
		    downloadUrl = downloadUrl + "&name=fileName";
		    downloadUrl = downloadUrl + "&mappingType=fileType";
		    downloadUrl = downloadUrl + "&contents=fileContent";
		    downloadUrl = downloadUrl + "&id=" + file.getId();
		    downloadUrl = downloadUrl + "&type=downLoad";
		    fileBuffer.append("<a href='"+downloadUrl + "' >");
		    // escapeHtml also turns backslashes and quotes into entities, so a file name cannot
		    // break out of the surrounding JavaScript string.
		    fileBuffer.append(escapeHtml(file.getName()));
		    fileBuffer.append("</a>");
		    fileBuffer.append("</td>");
		    fileBuffer.append("<td style='border-width:0px;'>");
		    fileBuffer.append("<img valign='bottonm' style='cursor:hand' src='"+contentPath+"/resource/isomorphic/skins/Enterprise/images/matrix/actions/delete.png' ");
		    String delTitle = Messages.getResourceString(deleteButtonTitleKey);
		    if(delTitle==null)
		    	delTitle = "删除";
		    // The \\\" sequence puts \" into the output, which the double-quoted innerHTML string
		    // then reads as a plain double quote around the onclick handler.
		    fileBuffer.append("alt='"+delTitle+"' border='0' onclick=\\\""+filePrefix+"delView('view"+file.getId()+"','" + file.getId() + "')\\\" align='left'/>");
			fileBuffer.append("</td>");
			fileBuffer.append("</tr>");
			fileBuffer.append("</tbody>");
			fileBuffer.append("</table>");
		}

	    //将图片表格写入div中 清空div
		ajaxValue.append("if(document.getElementById('"+ filePrefix + "fileBaseFileTd'))");
		ajaxValue.append("document.getElementById('"+ filePrefix + "fileBaseFileTd').style.cssText='display:block;border-width:0px;';");	
		ajaxValue.append("if(document.getElementById('"+ filePrefix + "fileBaseFileTd'))");
	    ajaxValue.append("document.getElementById('"+ filePrefix + "fileBaseFileTd').innerHTML=\"" + fileBuffer.toString() + "\";");
		if (ajaxValue.length() > 0) {
			return ajaxValue.toString();
		} else {
			return "";
		}
	}
	
	/**
	 * Checks the attribute set of a FileUpload only when type is exactly encode or decode; any
	 * other value returns without checks. Encode needs a fileId, and decode or a downloadable
	 * field needs an entity. Name and length are always required. Blank contents are allowed only
	 * when the store type is set and is not db, e.g. file. When contents are given, a type is also
	 * required. Each failed check throws a RuntimeException.
	 */
	public static void validateUploadFileBaseAttribute(FileUpload uploadFileBase,String type){
		if(type==null)
			return;
		if(type.trim().length()==0 || !(type.equals("encode") || type.equals("decode")))
			return;
		if(type.equals("encode") && (uploadFileBase.getFileId()==null || uploadFileBase.getFileId().trim().length()==0))
			throw new RuntimeException("The fileId of UploadFileBase not null!");
		if((type.equals("decode") || uploadFileBase.isDownload()) && (uploadFileBase.getEntity()==null || uploadFileBase.getEntity().trim().length()==0))
			throw new RuntimeException("The entity of UploadFileBase not null!");
		if (uploadFileBase.getFileName() == null || uploadFileBase.getFileName().trim().length()==0)
			throw new RuntimeException("The name of UploadFileBase not null!");
		if (uploadFileBase.getLength() == null || uploadFileBase.getLength().trim().length()==0)
			throw new RuntimeException("The length of UploadFileBase not null!");
		if(uploadFileBase.getContents()==null || uploadFileBase.getContents().trim().length()==0){
			if(uploadFileBase.getStoreType()==null || "db".equals(uploadFileBase.getStoreType()))
			   throw new RuntimeException("The contents of UploadFileBase not null!");
		}else{
		   if(uploadFileBase.getType()==null || uploadFileBase.getType().trim().length()==0){
			   throw new RuntimeException("The type of UploadFileBase not null!");
		   }
		}
	}

	/**
	 * Builds an HQL select of uuid and fileName over every FileManageBo and runs it as native SQL
	 * after convertHql maps the names to the table and column names.
	 */
	private List getFileList(MultiFileUpload uploadFile){
		DataService ds = ((DataService)MFormContext.getService("DataService"));
		StringBuffer hql = new StringBuffer("");
		hql.append("select ");
		hql.append("uuid");
		hql.append(" ,");
		hql.append("fileName");
		hql.append(" ");
		hql.append(" from ");
		hql.append("office.common.filemanage.FileManageBo");
		String sql = convertHql("office.common.filemanage.FileManageBo",hql.toString());
		return ds.querySqlList(sql, null, null);
	}
	/**
	 * Rewrites HQL into SQL by text replacement using the Hibernate mapping. The first occurrence
	 * of the entity name becomes the table name. Each property name followed by a space becomes
	 * its first mapped column. The identifier name becomes its column.
	 */
	private String convertHql(String entityName,String hql){
		if(hql==null)
			return hql;
		DASAgent.getFormDASService();
		//获取数据源
		LocalSessionFactoryBean configBean = (LocalSessionFactoryBean)SpringAdapter.getBean("&sessionFactory");
		Configuration conf = configBean.getConfiguration();
		PersistentClass pCls = conf.getClassMapping(entityName);
		String tableName = pCls.getTable().getName();
		int index = hql.indexOf(entityName);
		// Only the first occurrence of the entity name is replaced, and the table name is followed
		// by an extra space.
		hql = hql.substring(0,index)+tableName+ " "+hql.substring(index+entityName.length());
		Iterator<Property> pIte = pCls.getPropertyIterator();
		Map<String,String> colNames = new HashMap<String,String>();
		while(pIte.hasNext()){
			Property property = pIte.next();
			String pName = property.getName();
			Iterator<Column> colIter = property.getColumnIterator();
			while(colIter.hasNext()){
				Column col = colIter.next();
				String colName = col.getName();
				colNames.put(pName, col.getName());
				pName = pName+" ";
				// The trailing space makes the match hit a whole word followed by a space. For
				// example, fileName matches in fileName  from but does not match inside fileNameX.
				int index2  = hql.indexOf(pName);
				if(index2>=0)
					hql = hql.substring(0,index2)+col.getName()+ " "+hql.substring(index2+pName.length());				
				// Only the first column of each property is used.
				break;
			}
		}
		Property identifierProperty = pCls.getIdentifierProperty();
		Iterator<Column> kIte = identifierProperty.getColumnIterator();
		while(kIte.hasNext()){
			Column col = kIte.next();
			String colName = col.getName();
			String pName = identifierProperty.getName();
			pName = pName+" ";
			int index2 = hql.indexOf(identifierProperty.getName());
			if(index2>=0)
				hql = hql.substring(0,index2)+col.getName()+ " "+hql.substring(index2+pName.length());
		}
		return hql;
	}
	
	/**
	 * Returns the first stored file whose uuid is non-blank for this business id and component id,
	 * or null when there is none. A null business id ends up as the text null inside the query.
	 */
	public MatrixFile getUploadFileBaseData(MUIComponent component,String mBizId) {
		DataService ds = ((DataService)MFormContext.getService("DataService"));
		MatrixFile result = new MatrixFile();
		String componentId = component.getId();
		// An id with EditListD_ after its first character is cut down to the text after that
		// marker. For example, ordersEditListD_attach becomes attach, which matches the
		// componentId that decode stores for the same field.
		if(componentId.indexOf("EditListD_")>0){
			componentId = componentId.substring(componentId.indexOf("EditListD_")+"EditListD_".length());
		}				
		String cond = "from office.common.filemanage.FileManageBo where mBizId='" + escapeHql(mBizId) + "' and componentId='"+componentId+"'";
		List tempFiles = ds.queryList(cond, null);
	    Iterator iter = tempFiles.iterator();
        while (iter.hasNext()) {
        	DataObject tempFile = (DataObject)iter.next();    
        	if ("db".equals("")) {   
         		result.setContents(tempFile.getBytes("fileContent"));
        	}
        	result.setId((String)tempFile.get("uuid"));
            // fileSize must come back as a Long, or this cast fails.
            result.setLength((Long)tempFile.get("fileSize"));
            if(tempFile.get("fileName")!=null)
            	result.setName(tempFile.get("fileName").toString());
            if(tempFile.get("fileType")!=null)
            	result.setType((String)tempFile.get("fileType"));
            // The same result object is filled on each pass, and it is returned as soon as a
            // record supplies a non-blank id.
            if(result.getId()!=null && result.getId().trim().length()>0){
            	return result;
        	}
        }		 		
		return null;
	}
	
	private void smartclientCode(StringBuffer componentJS,MFacesContext context, MUIComponent component) throws IOException{
		// The default is used unless propertyB is set; a propertyB that is not numeric makes
		// Long.parseLong throw out of encodeBegin.
		long annexSize = 16;// 附件大小（默认）
		Map<String,Object> map = component.getAttributes();
		String rowVar = (String) map.get("propertyA");//获取是否必输的属性值
		HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
    	FormModel model = (FormModel)context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
    	model.getFormVariables();
    	Object data = null;
    	String componentId = component.getId();
    	String mBizId = "";
    	//判断是否在明细列表中
    	if(getRowIndexValue(context)!=null){//明细列表中
    		String DataListId = getDataListId(component);
    		String id = DataListId+"_uuid_"+getRowIndexValue(context);    		
    	    DataObject obj = (DataObject)request.getAttribute(getMBizId(component));
    	    if(obj!=null)
    	    	mBizId = obj.getString("uuid");
    	}else{
    		mBizId = request.getParameter("mFlowBizId");
    		if(mBizId==null || mBizId.trim().length()==0)
    			mBizId = request.getParameter("mBizId");
    	}
		if(map.get("propertyB")!=null)
			annexSize = Long.parseLong((String) map.get("propertyB"));//获取附件大小
		String annexType = (String) map.get("propertyC");//获取附件类型
		boolean toText = RenderKitUtils.isToTextCurrentComponent(context,component);//获取TOTEXT转换属性
		String uploadFileId = component.getClientId(context);
		String filePrefix = uploadFileId;
		MResponseWriter writer = context.getResponseWriter();   
		MResponseWriter jsWriter = context.getJsWriter();
		String contentPath = context.getExternalContext().getRequestContextPath();
		// An Ajax request writes output only for components being refreshed, and that output is
		// the script from encodeAjaxResponseValue wrapped in the Ajax markers.
		if(AjaxUtils.isAjaxRequest(context)){//Ajax请求
			if(!RenderKitUtils.isRefreshCurrentComponent(context, component))
				return;
			writeAjaxStart(writer);
			String ajaxValue = "";
			ajaxValue = encodeAjaxResponseValue(context,component,mBizId);
			writer.write(ajaxValue);
			writeAjaxEnd(writer);
		}else{//页面加载请求
			boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context, component);
			String comId = uploadFileId;
			// An empty propertyC is not replaced here, unlike in isAllowedFileType.
			if(annexType==null)
		        annexType = "jpg,png,gif,txt,rar,zip,doc,docx,ppt,pdf,xls,xlsx,mpp";
			// Generates the client functions: delView posts a delete to the servlet and removes
			// the row; validateUploadFile checks type and size; restoreUploadFileBase recreates
			// the input.
			componentJS.append("<script>");
			//删除附件的方法(需要ajax提交)
			componentJS.append("function "+filePrefix+"delView(rowId,fileId)");
			componentJS.append("{");
			componentJS.append("RPCManager.sendRequest({httpMethod:\"POST\",");
			componentJS.append("actionURL:'" + contentPath+"/uploadFileHelperServlet',");
			componentJS.append("params:{entity:'office.common.filemanage.FileManageBo '");
			componentJS.append(",name:'fileName'");
			componentJS.append(",id:'uuid'");
			componentJS.append(",mappingType:'fileType'");
			componentJS.append(",type:'delete'");
			componentJS.append(",idValue:fileId");
			componentJS.append(",contents:'fileContent'");
			componentJS.append(",storeType:'file'");
			// The upload folder travels to the servlet URL-encoded; the one-argument
			// URLEncoder.encode uses the platform default charset.
			componentJS.append(",filePath:'"+URLEncoder.encode(getFilePath(context,component))+"'");
			componentJS.append("}");
			componentJS.append("}");
			componentJS.append(");");
			componentJS.append("var tabObj = document.getElementById(\""+filePrefix+"fileBaseViewTab\");");
			// After sending the delete request, the script removes the matching row and shows the
			// input row uploadFileBaseTabTr0 again.
			componentJS.append("for(j=0;j<=tabObj.tBodies[0].rows.length;j++){");
			componentJS.append("if(tabObj.tBodies[0].rows[j].id==rowId){");
			componentJS.append("tabObj.deleteRow(j);");
			componentJS.append("break;");
			componentJS.append("}");
			componentJS.append("}");
			componentJS.append("document.getElementById(\""+filePrefix+"uploadFileBaseTabTr0\").style.cssText=\"display:block\";");
			componentJS.append("}");
			//验证附件的方法
			componentJS.append("function "+filePrefix+"validateUploadFile(target,vId,maxSize){");
			componentJS.append("var vObj = document.getElementById(vId);");
			componentJS.append("var filePath = vObj.value;");
			componentJS.append("fileType = filePath.substring(filePath.lastIndexOf(\".\")+1);");
			// On a disallowed type, the input is rebuilt to drop the chosen file, and a warning is
			// shown.
			componentJS.append("if(!Matrix.validateUploadFileType(vId,'"+annexType+"')){");
			componentJS.append(filePrefix+"restoreUploadFileBase();");
			componentJS.append("isc.warn(fileType+'"+Messages.getResourceString("matrix_uploadFile_typeText1")+"');");
			componentJS.append("}");
			// A propertyB of 0 or less leaves out the client-side size check.
			if(annexSize>0)			
			    componentJS.append("Matrix.validateFileSize(target,vId, maxSize);");
			componentJS.append("}");
			componentJS.append("function "+filePrefix+"showMessage(msg){");
			componentJS.append("isc.warn(msg);");
			componentJS.append("}");
			//处理独立附件函数
			componentJS.append("function "+filePrefix+"restoreUploadFileBase(){");
			componentJS.append("document.getElementById('span"+comId+"').innerHTML=\"<input type='file' id ='"
					+comId + "' name ='" + comId + "' onChange='"+filePrefix+"validateUploadFile(this,\\\""+comId+"\\\", "+annexSize+")'>\";");
			componentJS.append("}");
		    // Runs once on page load and hides the file cell when it has no content.
		    componentJS.append("isc.Page.setEvent(\"load\",");
		    componentJS.append("\"if(document.getElementById('"+filePrefix+"fileBaseFileTd')&&document.getElementById('"+filePrefix+"fileBaseFileTd').innerHTML==''){document.getElementById('"+filePrefix+"fileBaseFileTd').style.cssText='display:none;border-width:0px;';}\",isc.Page.FIRE_ONCE);");
			componentJS.append("</script>");
			// Layout: the first row holds the cell for the existing file's link; the second row
			// holds the file input and is hidden while a file is stored.
			writer.startElement("div",component);
			writer.writeAttribute("style","",null);
			//开始构造大的table
			writer.startElement("table",component);
			writer.writeAttribute("border","0",null);
			writer.writeAttribute("id",filePrefix+"uploadFileBaseTab",null);
			writer.writeAttribute("cellpadding","0",null);
			writer.writeAttribute("cellspacing","0",null);
			writer.writeAttribute("style","width:100%",null);
                writer.startElement("tbody",component);
                writer.startElement("tr",component);
                writer.writeAttribute("id",filePrefix+"fileBaseFileTr1",null);
                    writer.startElement("td",component);
                    writer.writeAttribute("id",filePrefix+"fileBaseFileTd",null);
                    writer.writeAttribute("style","border-width:0px;hight:0px;",null);
                    writer.writeAttribute("align","left",null);
		    //处理附件的内容
	                    MatrixFile file = getUploadFileBaseData(component,mBizId);
	                    if(file!=null){
		                    writer.startElement("table",component);
		                    writer.writeAttribute("id",filePrefix+"fileBaseViewTab",null);
		                    writer.writeAttribute("border","0",null);
		            		writer.writeAttribute("style","width:100%;",null);
		            		writer.writeAttribute("align","left",null);
		                    writer.writeAttribute("cellpadding","0",null);
		            		writer.writeAttribute("cellspacing","0",null);
		            		   writer.startElement("tbody",component);
		            		   writer.startElement("tr",component);
		            		   writer.writeAttribute("id","view"+file.getId(),null);
		            		     writer.startElement("td",component);
		            		     writer.writeAttribute("style","border-width:0px",null);
		            		     writer.writeAttribute("align","left",null);
		            		     writer.writeAttribute("width","80%",null);
		            		     writer.startElement("a",component); 
		            		  	// Unlike the Ajax variant, id names the key field and idValue
		            		  	// carries the file id, and the store type and folder are also
		            		  	// sent.
		            		  	String downloadUrl =contentPath+ "/uploadFileHelperServlet?";
			            		downloadUrl = downloadUrl + "entity=office.common.filemanage.FileManageBo";
			            		downloadUrl = downloadUrl + "&name=fileName";
			            		downloadUrl = downloadUrl + "&mappingType=fileType";
			            		downloadUrl = downloadUrl + "&contents=fileContent";
			            		downloadUrl = downloadUrl + "&id=uuid";
			            		downloadUrl = downloadUrl + "&idValue="+file.getId();
			                    downloadUrl = downloadUrl + "&type=downLoad";
			                    downloadUrl = downloadUrl + "&storeType=file";
			                    downloadUrl = downloadUrl + "&filePath="+URLEncoder.encode(getFilePath(context,component));
		            		    writer.writeAttribute("href",downloadUrl,null);		                        
		            		    writer.write(escapeHtml(file.getName()));
		            		    writer.endElement("a");
	            		    // The delete icon appears only when the field is editable and is not
	            		    // rendered as text.
	            		    if(!toText && canEdit){
	            		     //图片按钮
			            		writer.startElement("img",component);
			            		writer.writeAttribute("valign","bottom",null);
			            		writer.writeAttribute("STYLE","cursor:hand",null);
			            		writer.writeAttribute("src",contentPath+"/matrix/resource/isomorphic/skins/Enterprise/images/matrix/actions/delete.png",null);
			            		String delTitle = Messages.getResourceString(deleteButtonTitleKey);
			            		if(delTitle==null)
			            			delTitle = "删除";
				        		writer.writeAttribute("alt",delTitle,null);
			            		writer.writeAttribute("border","0",null);
			              		writer.writeAttribute("onClick",filePrefix+"delView('view" + file.getId() + "','" + file.getId() + "')",null);
			            		writer.endElement("img");
	            		    }
		            		     writer.endElement("td");
		            		  writer.endElement("tr");
		            		writer.endElement("tbody");
	                        writer.endElement("table");
		    }
                    writer.endElement("td");
                writer.endElement("tr");
	    /*输入框*/
	    if(!toText){
                writer.startElement("tr",component);
                // The input row starts hidden while a file exists, which keeps one file per field;
                // delView shows it again.
                if(file!=null){
                	writer.writeAttribute("style","display:none;",null);
                }
                writer.writeAttribute("id",filePrefix+"uploadFileBaseTabTr0",null);
	        writer.startElement("td",component);
	        writer.writeAttribute("style","border-width:0px",null);
 		    //输入框table
		      writer.startElement("table",component);
		      writer.writeAttribute("border","0",null);
		      writer.startElement("tr",component);
			writer.startElement("td",component);
			writer.writeAttribute("style","border-width:0px;TEXT-ALIGN:LEFT",null);
				//span
				writer.startElement("span",component);
				writer.writeAttribute("id","span"+comId,null);
					//框
					writer.startElement("input",component);
					writer.writeAttribute("id",comId,null);
					writer.writeAttribute("name",comId,null);
					if(!canEdit)
						writer.writeAttribute("disabled","true",null);
					writer.writeAttribute("type","file",null);
					writer.writeAttribute("onChange",filePrefix+"validateUploadFile(this,'"+comId+"',"+annexSize+")",null);
					writer.endElement("input");
					writer.endElement("span");
					writer.endElement("td");
					writer.endElement("tr");
				writer.startElement("tr",component);
				writer.startElement("td",component);
				writer.endElement("td");
				writer.endElement("tr");
		      writer.endElement("table");
	        writer.endElement("td");
	        writer.endElement("tr");
	    }    
                writer.endElement("tbody");
            writer.endElement("table");
		writer.endElement("div");
		// The script goes to the separate JavaScript writer after the markup, and only on a full
		// page load.
		jsWriter.write(componentJS.toString());
		}
	}
	/**
	 * HTML5 的附件编辑
	 * @param componentJS
	 * @param context
	 * @param component
	 * @throws IOException
	 */
	private void html5Code(StringBuffer componentJS,MFacesContext context, MUIComponent component) throws IOException{
		// The HTML5 default size is larger than the isomorphic client default; propertyB overrides
		// both.
		long annexSize = 100;// 附件大小（默认）
		Map<String,Object> map = component.getAttributes();
		String rowVar = (String) map.get("propertyA");//获取是否必输的属性值
		HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
    	FormModel model = (FormModel)context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
    	model.getFormVariables();
    	Object data = null;
    	String mBizId = "";
    	//判断是否在明细列表中
    	if(getRowIndexValue(context)!=null){//明细列表中
    		String DataListId = getDataListId(component);
    		String id = DataListId+"_uuid_"+getRowIndexValue(context);    		
    	    DataObject obj = (DataObject)request.getAttribute(getMBizId(component));
    	    if(obj!=null)
    	    	mBizId = obj.getString("uuid");
    	}else{
    		mBizId = request.getParameter("mFlowBizId");
    		if(mBizId==null || mBizId.trim().length()==0)
    			mBizId = request.getParameter("mBizId");
    	}
		if(map.get("propertyB")!=null)
			annexSize = Long.parseLong((String) map.get("propertyB"));//获取附件大小
		String annexType = (String) map.get("propertyC");//获取附件类型
		String uploadFileId = component.getClientId(context);
		String filePrefix = uploadFileId;
		MResponseWriter writer = context.getResponseWriter();   
		MResponseWriter jsWriter = context.getJsWriter();
		String contentPath = context.getExternalContext().getRequestContextPath();
		if(AjaxUtils.isAjaxRequest(context)){//Ajax请求
			if(!RenderKitUtils.isRefreshCurrentComponent(context, component))
				return;
			writeAjaxStart(writer);
			String ajaxValue = "";
			ajaxValue = encodeAjaxResponseValue(context,component,mBizId);
			writer.write(ajaxValue);
			writeAjaxEnd(writer);
		}else{//页面加载请求
			boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context, component);
			// A component that is not rendered is still written out, but hidden with display:none.
			Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);
			boolean isRequired = RenderKitUtils.isRequiredCurrentComponent(context, component);
			String comId = uploadFileId;
			String fileBoxId = filePrefix+"box";
			String fileInputDiv = filePrefix+"InputDIV";
			String firstFileInputDiv = filePrefix+"InputDIV1";
			String fileNameUl = filePrefix+"fileNameDIV";
			StringBuffer html5Str = new StringBuffer();
			String width =  RenderKitUtils.getComponentStyleAttr(component, "width");
			html5Str.append("<div id = \""+filePrefix+"_div\" style=\"width:");
			if(width==null || width.trim().length()==0){
				html5Str.append("200px;");
			}else{
				html5Str.append(width+";");
			}
			if(!rendered)     		
				html5Str.append(" display: none; ");
			html5Str.append("\">");
			html5Str.append("<div id = \""+filePrefix+"fileBaseDiv\" style=\"\">");
			html5Str.append("<div id=\""+fileBoxId+"\" ");     	
			// When the field is not editable, the whole add box is hidden.
			if(!canEdit){
				html5Str.append(" readOnly='true' "); 
				html5Str.append(" style='display:none;' ");
			}
			html5Str.append(" >");
			html5Str.append("<table style=\"width:100%;\"><tbody><tr><td>");
			html5Str.append("<div id=\""+fileInputDiv+"\" style=\"");
	        html5Str.append("height: 30px;float:right;width:60px;margin-left:0px;\" ");
	        html5Str.append(" >");
	        html5Str.append("<div id=\""+firstFileInputDiv+"\" class=\"col-md-12 input-group   clearfix\">");
	        html5Str.append("<a class=\"common_button2 common_button_icon file_click\" href=\"###\"><em class=\"ico16 affix_16\"></em>添加");
	        // The first input carries the client id as its name, which decode reads; choosing a
	        // file calls addNextInput.
	        html5Str.append("<input type=\"file\" size=\"51\" name=\""+comId +"\" id=\""+comId +"\" onchange=\""+filePrefix+"addNextInput(this)\"");
	        if(isRequired)
	        	html5Str.append(" required ");
	        html5Str.append(">");
	        html5Str.append("</a>");
	        html5Str.append("</div>");
            html5Str.append("</div>");
	        // This list shows the name of the most recently chosen file.
	        html5Str.append(" <ul id=\"" + fileNameUl + "\" " + "class=\"file_select  border_all clearfix\" style=\"float:left;width:calc(100% - 60px);padding:0px 5px;margin:0px;\" ");
	        if(isRequired)
	        	html5Str.append(" required ");
            html5Str.append(" >");
	        html5Str.append("<li><a>&nbsp;</a></li>");
	        html5Str.append("</ul>");
	        html5Str.append("</td></tr></tbody></table>");
			html5Str.append("</div>");
			// 开始处理附件的内容
	        MatrixFile file = getUploadFileBaseData(component, mBizId);
			if (file != null) {
				html5Str.append("<table id=\"" +filePrefix+"fileBaseViewTab\"><tr id=\"view"+file.getId()+"\">");
				html5Str.append("<td style=\"height:30px;\">");
				String downloadUrl = contentPath + "/uploadFileHelperServlet?";
			    downloadUrl = downloadUrl + "entity=office.common.filemanage.FileManageBo";
			    downloadUrl = downloadUrl + "&name=fileName";
			    downloadUrl = downloadUrl + "&mappingType=fileType";
			    downloadUrl = downloadUrl + "&contents=fileContent";
			    downloadUrl = downloadUrl + "&id=uuid";
			    downloadUrl = downloadUrl + "&idValue="+file.getId();
			    downloadUrl = downloadUrl + "&type=downLoad";
			    downloadUrl = downloadUrl + "&storeType=file";
			    downloadUrl = downloadUrl + "&filePath="+URLEncoder.encode(getFilePath(context,component));
			    html5Str.append("<a href=" + downloadUrl + ">");
			    html5Str.append(escapeHtml(file.getName()));
			    html5Str.append("</a>");
			    // The delete icon needs only editability here; there is no text-mode check.
			    if(canEdit){
			    	html5Str.append("<em onclick=\""+filePrefix+"delView('view"+file.getId()+"','" + file.getId() + "')\" class=\"ico16 affix_del_16\" title=\"\u522a\u9664\"></em>");
			    }
				html5Str.append("</td>");
				html5Str.append("</tr></table>");
			}
			html5Str.append("</div>");
			html5Str.append("</div>");
			writer.write(html5Str.toString());
			
			//处理单独编辑时的处理(没有明细列表内才有效)
			String indexValueStr = ((MUIComponentBase)(Object)component).getRowIndexValue(context);
			int indexValue = 0;
			if(indexValueStr!=null && indexValueStr.trim().length()>0){
				try{
				   indexValue = Integer.valueOf(indexValueStr).intValue();
				}catch(Exception e){
					
				}
			}				
			if(indexValue==0){
				StringBuffer jsContent = new StringBuffer();
				jsContent.append("<script>");
				// The first script block is written straight to the JavaScript writer, while the
				// second is collected in jsContent and written at the end.
				jsWriter.write("<script>");
				// The size limit and type list are stored as variables prefixed with the field id,
				// so addNextInput reads them per field.
				jsWriter.write("var "+filePrefix+"annexSize ="+annexSize+";");
				jsWriter.write("var "+filePrefix+"annexType ='"+(annexType==null?"jpg,png,gif,txt,rar,zip,doc,docx,ppt,pdf,xls,xlsx,mpp":annexType)+"';");
				// Builds the form body for the servlet delete request, including the store type
				// and the URL-encoded upload folder.
				jsWriter.write("function GetJsonData(fileId) {");
				jsWriter.write("var json=\"entity=office.common.filemanage.FileManageBo&name=fileName&id=uuid&mappingType=fileType&type=delete&idValue=\"+fileId;");
			    jsWriter.write("json+=\"&contents=fileContent\";");
			    jsWriter.write("json+=\"&storeType=file\";");
			    jsWriter.write("json+=\"&filePath="+URLEncoder.encode(getFilePath(context,component))+"\";");
			    jsWriter.write("return json;");
				jsWriter.write("}");
				//删除附件的方法(需要ajax提交)
				jsWriter.write("function "+filePrefix+"delView(rowId,fileId)");
				jsWriter.write("{");
				// The delete request is sent without waiting for a reply, and the row is removed
				// right away; the add box is then shown again.
				jsWriter.write("  $.ajax({");
				jsWriter.write(" type: \"post\",");
				jsWriter.write("  url: \""+contentPath+"/uploadFileHelperServlet\",");
				jsWriter.write("  data:GetJsonData(fileId)");
				jsWriter.write(" });");
				jsWriter.write("var tabObj = document.getElementById(\""+filePrefix+"fileBaseViewTab\");");
				jsWriter.write("for(j=0;j<=tabObj.tBodies[0].rows.length;j++){");
				jsWriter.write("if(tabObj.tBodies[0].rows[j].id==rowId){");
				jsWriter.write("tabObj.deleteRow(j);");
				jsWriter.write("break;");
				jsWriter.write("}");
				jsWriter.write("}");
				jsWriter.write("document.getElementById(\""+fileBoxId+"\").style.cssText=\"display:block\";");
				jsWriter.write("}");
				jsWriter.write("</script>");
				// Page-level state shared by the functions below: files maps an index to a chosen
				// path, number counts the chosen files, and index is the next slot.
				jsContent.append("var quantity = 9999;");
				jsContent.append("var isA8geniusAdded = false;");
				jsContent.append("var files = new Properties();");
				jsContent.append("var number = 0;");
				jsContent.append("function "+filePrefix+"showMessage(msg){");
				jsContent.append("alert(msg);");
				jsContent.append("}");
				// Reports when nothing is chosen; otherwise it removes empty inputs and submits
				// the upload form.
				jsContent.append("function checks(){");
				jsContent.append("if(number == 0 || files.isEmpty()){");
				jsContent.append(" alert(\"选择您要上传的文件(单次上传小于50 MB)\");");
				jsContent.append("    return ;");
				jsContent.append("}");
				jsContent.append("$(\"#b1\").disable();");
				jsContent.append("show();");
				jsContent.append("for(var i = 1; i <= index; i++){");
				jsContent.append(" var o = document.getElementById(\"file\" + i);");
				jsContent.append("if(!o){");
				jsContent.append(" continue;");
				jsContent.append("}");
				jsContent.append("if(!o.value){");
				jsContent.append(" document.getElementById(\""+fileInputDiv+"\" + i).parentNode.removeChild(document.getElementById(\""+fileInputDiv+"\" + i));");
				jsContent.append("  }");
				jsContent.append("}");
				jsContent.append("document.getElementById('form_upload').submit();");
				jsContent.append("}");
				//检查扩展名
				jsContent.append("function checkExtensions(obj,enableType){");
				jsContent.append("var filePath = obj.value;");
				jsContent.append("if (!filePath) {");
				jsContent.append("  return false;");
				jsContent.append("}");
				jsContent.append("fileType = filePath.substring(filePath.lastIndexOf(\".\")+1);");
				jsContent.append("if(enableType!=null && enableType!=\"\" && enableType.toUpperCase().indexOf(fileType.toUpperCase())==-1){");
				jsContent.append("return false;");
				jsContent.append("}");
				jsContent.append("return true; ");
				jsContent.append("}");
				jsContent.append("function show(){");
				jsContent.append("}");
				jsContent.append("var index = 1;");
				jsContent.append("var geniusNum = 0;");
				// Checks the type and, when annexSize is positive, the size; it then shows only
				// the new file's name, records the path and moves on to the next input slot.
				jsContent.append("function "+filePrefix+"addNextInput(obj){");
				jsContent.append("if(!checkExtensions(obj,"+filePrefix+"annexType)){");
				jsContent.append(""+filePrefix+"showMessage(fileType+'"+Messages.getResourceString("matrix_uploadFile_typeText1")+"');");
				jsContent.append("return false;");
				jsContent.append("}");
				if(annexSize>0){
					jsContent.append("if(!validateFileSize(obj,obj.id, "+annexSize+")){");
					jsContent.append("return false;");
					jsContent.append("}");
				}
				jsContent.append(" number++;");
				// The name is cut at the last backslash, or at the last slash when there is no
				// backslash. For example, C:\a\b.txt gives b.txt.
				jsContent.append(" var s = obj.value.lastIndexOf(\"\\\\\");");
				jsContent.append(" if(s < 0){");
				jsContent.append("s = obj.value.lastIndexOf(\"/\");");
				jsContent.append("}");
				jsContent.append("var filename = obj.value.substring(s + 1);");
				jsContent.append("var nameHTML = \"\";");
				jsContent.append("nameHTML += \"<li id='"+fileNameUl+"\" + index + \"' class='margin_r_10'>\";");
				jsContent.append(" nameHTML += \"<span title='\"+filename+\"'>\";");
				jsContent.append(" nameHTML += filename;");
				jsContent.append(" nameHTML += \"</span>\";");
				jsContent.append("nameHTML += \"</li>\";");
				jsContent.append("document.getElementById(\""+fileNameUl+"\").innerHTML = \"<li><a>&nbsp;</a></li>\"+ nameHTML;");
				jsContent.append(" files.put(index, obj.value);");
				jsContent.append("index++;");
				jsContent.append(" addInput(index);");
				jsContent.append("return true;");
				jsContent.append("}");
				jsContent.append("function deleteOne(i){");
				jsContent.append("var pos = getIndex(i);");
				jsContent.append("removeInput(i); ");
				jsContent.append("if(!isA8geniusAdded){");
				jsContent.append("number-- ; ");
				jsContent.append("}");
				jsContent.append("files.remove(i);");
				jsContent.append("}");
				jsContent.append("function removeInput(i){");
				jsContent.append("var errorNode = false;");
				jsContent.append(" var pos = getIndex(i);");
				jsContent.append("try{");
				jsContent.append(" document.getElementById(\""+fileInputDiv+"\" + i).parentNode.removeChild(document.getElementById(\""+fileInputDiv+"\" + i));");
				jsContent.append(" }");
				jsContent.append("catch(e){");
				jsContent.append(" errorNode = true;");
				jsContent.append(" }");
				jsContent.append("try{");
				jsContent.append(" document.getElementById(\""+fileNameUl+"\" + i).parentNode.removeChild(document.getElementById(\""+fileNameUl+"\" + i));");
				jsContent.append("}");
				jsContent.append("catch(e){");
				jsContent.append(" errorNode = true;");
				jsContent.append("}");
				jsContent.append("if(isA8geniusAdded&&!errorNode){");
				jsContent.append(" var UFIDA_Upload1 = document.getElementById(\"UFIDA_Upload1\");");
				jsContent.append("UFIDA_Upload1.DeleteItemFromList(i-1);  ");
				jsContent.append(" number--; ");
				jsContent.append(" }");
				jsContent.append("}");
				// Builds a div for the next slot with another file input named <clientId>s.
				jsContent.append("function addInput(i){");
				jsContent.append("var e = document.createElement(\"div\");");
				jsContent.append("e.setAttribute(\"id\",\""+fileInputDiv+"\" + i);");
				jsContent.append(" e.className = \"file_unload clearfix\";");
				jsContent.append(" var fileNameIndexFlag = i;");
				jsContent.append("if(quantity==1)fileNameIndexFlag = 1;");
				jsContent.append(" if(isA8geniusAdded){    ");
				jsContent.append("}else{");
				jsContent.append(" var inputHTML1 = \"\";");
				jsContent.append(" inputHTML1+=\"<a class=\\\"common_button2 common_button_icon file_click\\\" href=\\\"###\\\"><em class=\\\"ico16 affix_16\\\"></em>添加\";");
				jsContent.append("inputHTML1+= \"<INPUT type=\\\"file\\\" name=\\\""+comId+"s\\\" id=\\\""+comId+"s\\\" onchange=\\\""+filePrefix+"addNextInput(this)\\\" onkeydown=\\\"return false\\\" onkeypress=\\\"return false\\\" style=\\\"width: 100%\\\"/>\";");
				jsContent.append("inputHTML1+=\"</a>\";");
				jsContent.append(" e.innerHTML=inputHTML1;");                               // 增加控件
				jsContent.append("}");
				jsContent.append("}");
				// Returns the 1-based position of the child div whose id is the list id plus the
				// index, or -1 when no such child exists.
				jsContent.append("function getIndex(index)");
				jsContent.append("{");
				jsContent.append("var name = '"+fileNameUl+"' + index;");
				jsContent.append("var container = document.getElementById(\""+fileNameUl+"\");");
				jsContent.append(" var children = container.getElementsByTagName('div');");
				jsContent.append(" var len = children.length;");
				jsContent.append(" var result = 0;");
				jsContent.append("for(i = 0;i<len;i++)");
				jsContent.append("{");
				jsContent.append(" var element = children[i];  ");
				jsContent.append("result ++;");
				jsContent.append(" if(name == element.id ) ");
				jsContent.append(" {");
				jsContent.append("return result;");
				jsContent.append("}");
				jsContent.append("}");
				jsContent.append("return -1;");
				jsContent.append("}");
				// With a file already stored, the add box starts hidden.
				if(file!=null){
					jsContent.append("document.getElementById(\""+fileBoxId+"\").style.display='none';");
				}
				jsContent.append("</script>");
				jsWriter.write(jsContent.toString());
			}
		}
	}

	/**
	 * 获取行索引
	 * @param context
	 * @return
	 */
	private String getRowIndexValue(MFacesContext context){
		// The request map names the attribute that holds the current row index. Because that value
		// is concatenated to a string, a missing attribute yields the text null rather than null.
		Map requestMap = context.getExternalContext().getRequestMap();
		String rowIndexVar = (String) requestMap.get("matrix_rowIndexvar");
		if(rowIndexVar!=null){
			return ""+requestMap.get(rowIndexVar);
		}
		return null;
	}
	/**
	 * Returns the rowVar of the nearest DataList ancestor, or an empty string when there is none.
	 */
	private String getMBizId(MUIComponent component){
		if(component!=null){
			if ((Object)component instanceof DataList){
				DataList dl = (DataList)(Object)component;
				return dl.getRowVar();
			}else{
				return getMBizId(component.getParent());
			}
		}else
			return "";
	}

	//转义HTML文本中的特殊字符
	private static String escapeHtml(String value){
		if(value==null)
			return null;
		StringBuilder sb = new StringBuilder(value.length());
		for(int i=0;i<value.length();i++){
			char c = value.charAt(i);
			switch(c){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				case '\\': sb.append("&#92;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	//判断文件扩展名是否在允许的附件类型中
	private boolean isAllowedFileType(MUIComponent component, String name){
		String annexType = (String) component.getAttributes().get("propertyC");
		if(annexType==null || annexType.trim().length()==0)
			annexType = "jpg,png,gif,txt,rar,zip,doc,docx,ppt,pdf,xls,xlsx,mpp";
		name = name.substring(name.lastIndexOf("\\")+1);
		if(name.indexOf(".")==-1)
			return false;
		String fileType = name.substring(name.lastIndexOf(".")+1).trim();
		for(String t : annexType.split(",")){
			if(t.trim().length()>0 && t.trim().equalsIgnoreCase(fileType))
				return true;
		}
		return false;
	}

	//转义HQL字符串字面量中的单引号
	private static String escapeHql(String value){
		if(value==null)
			return null;
		return value.replace("'", "''");
	}
}
