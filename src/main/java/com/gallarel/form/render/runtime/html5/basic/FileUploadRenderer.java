/*
 * Handles one file-upload component on HTML5 pages, both reading the uploaded file from a request
 * and writing the markup and script that show it. decode unwraps the request down to a
 * MultipartRequestWrapper, runs the component's validation, and reads the FileItem named by the
 * client id. It builds a MatrixFile with a random UUID id, then either writes the bytes to a
 * folder from getFilePath or keeps them in memory, and hands the result to the component as its
 * submitted value. encodeBegin loads the stored file through CommonDBServiceProxy and writes the
 * picker, a view/download/delete row and script helpers; on an Ajax refresh it instead emits
 * script built by encodeAjaxResponseValue. getFilePath is shared by storing and by the download,
 * view and delete parameters, so all of them point at the same folder.
 */
package com.gallarel.form.render.runtime.html5.basic;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.dasservice.DASAgent;
import com.gallarel.engine.proxy.SpringAdapter;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.model.component.abstracts.MultipartRequestWrapper;
import com.gallarel.form.model.component.basic.FileUpload;
import com.gallarel.form.model.component.basic.MultiFileUpload;
import com.gallarel.form.model.component.composite.MatrixFile;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.converter.FileUploadConverter;
import com.gallarel.form.render.message.Messages;
import com.gallarel.form.render.util.CommonDBServiceProxy;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.msg.MessageHelper;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.matrix.faces.application.MFacesMessage;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.matrix.faces.convert.MConverterException;
import javax.servlet.ServletContext;
import javax.servlet.ServletRegistration;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Property;
import org.springframework.orm.hibernate3.LocalSessionFactoryBean;

/**
 * Needed for the raw Iterator, HashMap and List types used in getFileList and convertHql.
 */
@SuppressWarnings("unchecked")
public class FileUploadRenderer extends BaseRenderer {
    /**
     * Resource key for the delete icon's alt text in encodeAjaxResponseValue; a literal default is
     * used when the lookup returns null.
     */
    private String deleteButtonTitleKey = "matrix_uploadFile_deleteButtonTitle";
    /**
     * Logger under a fixed category name rather than this class's name; it only records the
     * computed upload folder.
     */
    private static final Log log = LogFactory.getLog("PageView");
    
    public FileUploadRenderer() {
    }
    
    /**
     * gets the file path.
     * @param context the FacesContext.
     * @param component the UIComponent.
     * @return the file path.
     */    
    private String getFilePath(MFacesContext context, MUIComponent component) {
        //上传文件夹的路径
        FileUpload uploadFileBase = (FileUpload) component;
		// The component's own root path wins; the form-wide upload path is the fallback.
		// Placeholders are resolved after the fallback, so either source may use them.
		String rootPath = uploadFileBase.getFileRootPath();
		if (rootPath == null || rootPath.trim().length() == 0) {
		    rootPath = MFormContext.getFormProperties().getFileUploadPath();
		}
		rootPath = RenderKitUtils.resolvePlaceholders(rootPath);

		String subPath = uploadFileBase.getFileSubPath();
		subPath = RenderKitUtils.resolvePlaceholders(subPath);
		// Checked again after resolution because both sources may be empty. With no root and
		// subPath "docs", the path becomes "/docs", resolved under the web application, and gets a
		// trailing "/" below.
		if (rootPath == null || rootPath.trim().length() == 0) {
			if (subPath != null && subPath.trim().length() > 0) {
				if (!subPath.startsWith("\\") && !subPath.startsWith("/")) {
					subPath = "/" + subPath;
				}
				rootPath = ((ServletContext) context.getExternalContext()
						.getContext()).getRealPath(subPath);
			} else
				rootPath = ((ServletContext) context.getExternalContext()
						.getContext()).getRealPath("/upload/");
		} else {
			// A leading "$" marks a file-system path that is used as written once the "$" is
			// stripped. Any other root is resolved under the web application. For example,
			// "$/data/files" with subPath "a" gives "/data/files/a/".
			if (!rootPath.startsWith("$")) {
				rootPath = ((ServletContext) context.getExternalContext()
						.getContext()).getRealPath(rootPath);
			} else
				rootPath = rootPath.substring(1);
			if (subPath != null && subPath.trim().length() > 0) {
				// A separator is inserted only when neither the root's end nor the sub path's
				// start already has one.
				if (!rootPath.endsWith("\\") && !rootPath.endsWith("/")
						&& !subPath.startsWith("\\") && !subPath.startsWith("/")) {
					subPath = "/" + subPath;
				}
				rootPath += subPath;
			}
		}
        // The trailing separator lets decode append the stored file name directly.
        if(!rootPath.endsWith("\\")&&!rootPath.endsWith("/")){
            rootPath += "/";
        }
        log.debug("the file path is:"+rootPath);
        
        // Creates the folder when missing. A failure is only printed, and the path is still
        // returned, so the write in decode is where it surfaces.
        try{
            File baseFile = new File(rootPath);
            if(!baseFile.exists()){
                baseFile.mkdirs();
            }
            baseFile = null;
        }catch(Exception e){
            e.printStackTrace();
        }
        
        return rootPath; 
    }    
    
    /**
     * Whether the server would run a file of the type, stored in the folder, as a page when asked
     * for it: the folder lies in the web application's folder, and a servlet of the application is
     * mapped to the type (as the JSP servlet is to jsp).
     * @param context the ServletContext.
     * @param folder the folder the file is stored in.
     * @param fileType the file's extension, or null.
     * @return whether the file would be run.
     */
    public static boolean isServerPage(ServletContext context, String folder, String fileType) throws IOException {
        String web = context.getRealPath("/");
        // Both paths are canonicalised and given a trailing separator before the prefix test, so a
        // folder "/app2" does not count as inside "/app". A null extension or an untranslatable
        // web root returns false.
        if (fileType == null || web == null || !(new File(folder).getCanonicalPath() + File.separator)
                .startsWith(new File(web).getCanonicalPath() + File.separator))
            return false;
        for (ServletRegistration servlet : context.getServletRegistrations().values()) {
            for (String mapping : servlet.getMappings()) {
                // Only extension mappings such as "*.jsp" match, compared case-insensitively, so
                // "JSP" matches too. Path mappings never make a type count.
                if (mapping.equalsIgnoreCase("*." + fileType))
                    return true;
            }
        }
        return false;
    }

    public void decode(MFacesContext context, MUIComponent component) {
        // Created before anything is read, so a failing read still submits an empty MatrixFile.
        // The early returns below leave the submitted value unset.
        MatrixFile file = new MatrixFile();
        try {
		    FileUpload uploadFileBase = (FileUpload) component;	        
	        if (context.getExternalContext().getRequest() instanceof ServletRequest) {
	            ServletRequest multipartRequest = (ServletRequest) context.getExternalContext().getRequest();
	            
	            // Walks down nested HttpServletRequestWrappers. Reaching a request that is neither
	            // the multipart wrapper nor another wrapper yields null, and then nothing is read.
	            while (multipartRequest != null
	                    && !(multipartRequest instanceof MultipartRequestWrapper)) {
	                if (multipartRequest instanceof HttpServletRequestWrapper) {
	                    multipartRequest = ((HttpServletRequestWrapper) multipartRequest).getRequest();
	                } else
	                    multipartRequest = null;
	            }

	            if (multipartRequest != null) {
	                MultipartRequestWrapper mpReq = (MultipartRequestWrapper) multipartRequest;
	                
	                uploadFileBase.validateUploadFile(context, mpReq);
	        	    // Any queued message, including ones from other components, ends decoding here
	        	    // without setting a submitted value.
	        	    if (context.getMessages() != null) {
	        	        if (context.getMessages().hasNext())
	        	            return;
	        	    } 
	        	    
	                String paramName = uploadFileBase.getClientId(context);
	                // Keyed by the client id, which encodeBegin also writes as the file input's
	                // name.
	                FileItem fileItem = mpReq.getFileItem(paramName);
	                String name = null;	                
	                if(fileItem != null){
	                    name = fileItem.getName();
	                    // An empty name means no file was chosen, so the component keeps no
	                    // submitted value.
	                    if (name == null || name.trim().length() ==0) {
	                        return;
	                    }
	                    
	                    // Drops a client-side Windows path, and the type is taken after the last
	                    // dot. For example, "C:\docs\a.b.txt" gives name "a.b.txt" and type "txt".
	                    // A name without a dot gets a null type.
	                    name = name.substring(name.lastIndexOf("\\") + 1);
	                    String fileType = null;
	                    if (name.indexOf(".") != -1)
	                        fileType = name.substring(name.lastIndexOf(".") + 1);
	                    Long fileSize = fileItem.getSize();
	                    byte[] contents = null;
	                    file.setName(name);
	                    file.setLength(fileSize);
	                    file.setType(fileType);
	                    // The UUID is both the MatrixFile id and, for disk storage, the stored
	                    // file's base name, so names from different users cannot collide.
	                    String uuid = UUID.randomUUID().toString();
	                    file.setId(uuid);
	                    //文件存储方式依照配置：file存入文件，db或其他存入内容.
	                    if("file".equals(uploadFileBase.getStoreType())){
	                        String filePath = this.getFilePath(context, component);
	                        // a page that the server would run is not stored
	                        if(isServerPage((ServletContext) context.getExternalContext().getContext(), filePath, fileType)){
	                            uploadFileBase.setValid(false);
	                            String messageStr = fileType + Messages.getResourceString("matrix_uploadFile_typeText1");
	                            context.addMessage("", new MFacesMessage(MFacesMessage.SEVERITY_ERROR, messageStr, messageStr));
	                            return;
	                        }
	                        // For example, folder "/srv/up/" and type "pdf" give
	                        // "/srv/up/<uuid>.pdf". The user's original name survives only in the
	                        // MatrixFile's name.
	                        String fileName = filePath +uuid;
	                        if(fileType != null && fileType.trim().length()>0){
	                            fileName += "."+fileType;
	                        }
	                        
	                        File newFile = new File(fileName);
	                        // An existing file of the same name is replaced. A failed write adds
	                        // message 323 but still submits the file's metadata.
	                        if(newFile.exists()){
	                            newFile.delete();
	                        }
	                        newFile.createNewFile();
	                        try{
		                        fileItem.write(newFile);
	                        }catch(IOException e){
	                            MessageHelper.addMsg(323);
	                            e.printStackTrace();
	                        }finally{
	                            newFile = null;
	                        }
	                    }else if("db".equals(uploadFileBase.getStoreType())){
	                        contents = fileItem.get();
	                        file.setContents(contents);
	                    }else{
	                        contents = fileItem.get();
	                        file.setContents(contents);
	                    }

	                }
	            }
	        }
        } catch (Exception e) {
            // Any failure adds message 323. The MatrixFile filled so far still becomes the
            // submitted value below.
            MessageHelper.addMsg(323);
            e.printStackTrace();
        }
        this.setSubmittedValue(component,file);
    }
    
    /**
     * sets a submitted value.
     * @param component the MatrixUIComponent.
     * @param value   the Object.
     */
    public void setSubmittedValue(MUIComponent component, Object value) {
        // Components that are not MUIInput are ignored, so nothing is submitted for them.
        if (component instanceof MUIInput)
            ((MUIInput) component).setSubmittedValue(value);
    }

    public void encodeBegin(MFacesContext context, MUIComponent component)
            throws IOException {
        
        FileUpload uploadFileBase = (FileUpload) component;
        boolean isRequired = RenderKitUtils.isRequiredCurrentComponent(context, component);
        String uploadFileId = uploadFileBase.getClientId(context); 
        String filePrefix = uploadFileId;
        
        //校验uploadFileBase对象属性
        validateUploadFileBaseAttribute(uploadFileBase, "");
	    
        //获取htmlwriter对象
        MResponseWriter htmlwriter = context.getResponseWriter();
        MResponseWriter jsWriter = context.getJsWriter();
        
        boolean toText = RenderKitUtils.isToTextCurrentComponent(context, component);
        String contentPath = context.getExternalContext().getRequestContextPath();
        
        String ajaxValue = "";
        // An Ajax request writes only script, and only for a component marked for refresh.
        // Otherwise nothing is written for it.
        if(AjaxUtils.isAjaxRequest(context)){
            if(!RenderKitUtils.isRefreshCurrentComponent(context, component))
                return;
            writeAjaxStart(jsWriter);
            ajaxValue = encodeAjaxResponseValue(context,uploadFileBase,toText);
            jsWriter.write(ajaxValue);
            writeAjaxEnd(jsWriter);
        }else{
        	final String comId = uploadFileId ;
            // Null means no stored file, in which case no view table is written.
            MatrixFile file = CommonDBServiceProxy.getInstance().getUploadFileBaseData(uploadFileBase);
            boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context, component);
            String fileBoxId = filePrefix + "box";
            String fileInputDiv = filePrefix + "InputDIV";
            String firstFileInputDiv = filePrefix + "InputDIV1";
            String fileNameUl = filePrefix + "fileNameDIV";
            //获取文件名div id
            String fileNameUl1 = filePrefix + "fileNameDIV1";
          //拼接html5代码
            StringBuffer html5Str = new StringBuffer();

            html5Str.append("<div id = \""+filePrefix+"_div\"");
            html5Str.append(" style=\"");
            String width = RenderKitUtils.getComponentStyleAttr(component, "width");
            // When the style sets a width, the whole style is used. Otherwise the outer div gets
            // only a 200px width, while the inner div gets 200px followed by the style.
            if(width != null && width.trim().length() != 0){
                html5Str.append(uploadFileBase.getStyle());
            }else{
                html5Str.append("width:200px;");
            }
            Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);
            //是否隐藏附件
            if (!rendered)
                html5Str.append(" display: none; ");
            html5Str.append("\">");
            
            html5Str.append("<div id = \""+filePrefix+"fileBaseDiv\"");
            html5Str.append(" style=\"");
            if(width != null && width.trim().length() != 0){
                html5Str.append(uploadFileBase.getStyle());
            }else{
                html5Str.append("width:200px;");
                html5Str.append(uploadFileBase.getStyle());
            }
            html5Str.append("\">");
            // The picker and the limits hint appear only when the component is editable and not
            // shown as text.
            if(canEdit&&!toText){
                html5Str.append("<div id=\""+fileBoxId+"\">");
                html5Str.append("<table style='width:100%;'><tbody><tr><td>");
                html5Str.append("<div id=\""+fileInputDiv+"\" style=\"height: 30px;float:right;width:60px;margin-left:0px;\">");
                html5Str.append("<div id=\""+firstFileInputDiv+"\" class=\"col-md-12 input-group input-group  clearfix\">");
                html5Str.append("<a class=\"common_button2 common_button_icon file_click\" href=\"###\"><em class=\"ico16 affix_16\"></em>选择");
                // The name and id equal the client id that decode reads. The prefixed addNextInput
                // runs on each selection.
                html5Str.append("<input type=\"file\" size=\"51\" name=\""+comId+"\" id=\""+comId+"\" onchange=\""+filePrefix+"addNextInput(this)\"");
                if(isRequired){
               	html5Str.append(" required");
                }
                html5Str.append(">");
                html5Str.append("</a>");
                html5Str.append("</div>");
                html5Str.append("</div>");
                html5Str.append(" <ul id=\""+fileNameUl+"\" class=\"file_select  border_all clearfix\" style=\"float:left;width:calc(100% - 60px);padding:0px 5px;margin:0px;  border: 1px solid #e3e3e3;\">");
                html5Str.append("<li><a>&nbsp;</a></li>");
                html5Str.append("</ul>");
                html5Str.append("</td></tr></tbody></table>");
                
                // Shows the configured size and type limits in red beneath the picker.
                if(uploadFileBase.isDisplayMsg()){
                	html5Str.append("<table><tbody><tr><td><font color=\"red\">");
                	if(uploadFileBase.getAnnexSize()!=null||uploadFileBase.getAnnexType()!=null){
                		if(uploadFileBase.getAnnexSize()!=null)
                		    html5Str.append("("+Messages.getResourceString("matrix_uploadFile_max")+uploadFileBase.getAnnexSize()+Messages.getResourceString("matrix_uploadFile_unit")+"");
                		if(uploadFileBase.getAnnexType()!=null)
                		html5Str.append("," +Messages.getResourceString("matrix_uploadFile_type")+uploadFileBase.getAnnexType()+")");
                	}
                	html5Str.append("</font></td></tr></tbody></table>");	
                }

                html5Str.append("</div>");
            }

                        
            html5Str.append("<div id=\""+filePrefix+"fileBaseFileTd\">");
            if(file!=null){
                // The row id "view" plus the file id is what the generated delView function looks
                // for when removing the row.
                html5Str.append("<table id=\""+filePrefix+"fileBaseViewTab"+"\"><tr id=\"view"+file.getId()+"\">");
                html5Str.append("<td style=\"height:30px;\">");
                if(uploadFileBase.isDownload()){
                    //拼下载的url链接;
                    String downloadUrl = contentPath+"/uploadFileHelperServlet?";
                    downloadUrl+="entity="+uploadFileBase.getEntity();
                    downloadUrl+="&name="+uploadFileBase.getFileName();
                    downloadUrl+="&mappingType="+uploadFileBase.getType();
                    if(uploadFileBase.getStoreType()==null||"db".equals(uploadFileBase.getStoreType()))
                    downloadUrl+="&contents="+uploadFileBase.getContents();
                    downloadUrl+="&id="+uploadFileBase.getFileId();
                    downloadUrl+="&idValue="+file.getId();
                    downloadUrl+="&type=downLoad";
                    downloadUrl+="&storeType="+uploadFileBase.getStoreType();
                    if("file".equals(uploadFileBase.getStoreType()))
                        downloadUrl+="&filePath="+URLEncoder.encode(getFilePath(context, component));
                    // The file name is HTML-escaped before being written as link text.
                    html5Str.append("<a href="+downloadUrl+">"+escapeHtml(file.getName())+"</a>");
                }else
                    html5Str.append(escapeHtml(file.getName()));
                // The view icon passes the same values as the download link to mViewFile, in the
                // same order.
                if(uploadFileBase.isShowView()){
                    html5Str.append("<em onclick=\"");
                    html5Str.append("mViewFile('");
                    html5Str.append(uploadFileBase.getEntity());
                    html5Str.append("',");
                    html5Str.append("'");
                    html5Str.append(uploadFileBase.getFileName());
                    html5Str.append("',");
                    html5Str.append("'");
                    html5Str.append(uploadFileBase.getType());
                    html5Str.append("',");
                    html5Str.append("'");
                    html5Str.append(uploadFileBase.getFileId());
                    html5Str.append("',");
                    html5Str.append("'");
                    html5Str.append(file.getId());
                    html5Str.append("',");
                    html5Str.append("'");
                    html5Str.append(uploadFileBase.getStoreType());
                    html5Str.append("',");
                    html5Str.append("'");
                    html5Str.append(URLEncoder.encode(getFilePath(context, component)));
                    html5Str.append("'");	
                    html5Str.append(")\" class=\"ico16 viewed_16\" title=\"预览\"></em>");
                }
                // The delete icon appears only when deletion is allowed and the component is not
                // in text mode.
                if(uploadFileBase.isDelete()&&!toText)
                    html5Str.append("<em onclick=\""+filePrefix+"delView('view"+file.getId()+"','"+file.getId()+"')\" class=\"ico16 affix_del_16\" title=\"刪除\"></em>");
                html5Str.append("</td>");
                html5Str.append("</tr></table>");	
            }
            html5Str.append("</div>");
            html5Str.append("</div>");
            html5Str.append("</div>");
            htmlwriter.write(html5Str.toString());
            
            
        	// A 16 (M) default applies when no size is configured. The value feeds the size check
        	// in addNextInput.
        	long annexSize = 16;//附件默认大小为16M
        	if(uploadFileBase.getAnnexSize()!=null)
        		annexSize = uploadFileBase.getAnnexSize().longValue();//获取附件大小 单位M
        	
        	// jsContent opens its own script block. The block up to the end of delView goes
        	// straight to jsWriter, so two script elements are emitted.
        	StringBuffer jsContent = new StringBuffer();
        	jsContent.append("<script>");
        	jsWriter.write("<script>");
        	//附件大小标示
        	jsWriter.write("var "+filePrefix+"annexSize ="+annexSize+";");
        	//附件类型标示
        	String annexType = uploadFileBase.getAnnexType();
        	// A null type concatenates to the text 'null' in this variable, but the extension
        	// check below is generated only when a type is configured.
        	jsWriter.write("var "+filePrefix+"annexType ='"+annexType+"';");
        	//构建json,用于AJAX操作
            jsWriter.write("function "+filePrefix+"GetJsonData(fileId) {");
            String json="\"entity="+uploadFileBase.getEntity()+"&name="+uploadFileBase.getFileName()+"&id="+uploadFileBase.getFileId()+"&mappingType="+uploadFileBase.getType()+"&type=delete&idValue=\"+fileId;";
            jsWriter.write("var json="+json);
            if(uploadFileBase.getStoreType()==null||"db".equals(uploadFileBase.getStoreType()))
                  jsWriter.write("json+=\"&contents="+uploadFileBase.getContents()+"\";");
            jsWriter.write("json+=\"&storeType="+uploadFileBase.getStoreType()+"\";");
            if("file".equals(uploadFileBase.getStoreType()))
                jsWriter.write("json+=\"&filePath="+URLEncoder.encode(getFilePath(context, component))+"\";");
            jsWriter.write("return json;");
            jsWriter.write("}");
            //附件删除操作
            jsWriter.write("function "+filePrefix+"delView(rowId,fileId)");
            jsWriter.write("{");
            jsWriter.write("if(confirm('是否删除该文件，删除后不可恢复！')){");
            jsWriter.write("  $.ajax({");
            jsWriter.write(" type: \"post\",");
            jsWriter.write("  url: \""+contentPath+"/uploadFileHelperServlet\",");
            jsWriter.write("  data:"+filePrefix+"GetJsonData(fileId)");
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

            jsWriter.write("}");
            //附件删除操作结束
            jsWriter.write("</script>");
            //初始化需要上传的组件数量
        	jsContent.append("var quantity = 9999;");//固定值
        	//是否选择的是geniusAPI控件
            jsContent.append("var isA8geniusAdded = false;");//是否导入了控件
            //选择好需要上传的文件后，装入此队列，drag文件也装入该队列
            jsContent.append("var files = new Properties();");
            //文件上传时用到的标示
            jsContent.append("var number = 0;");
            jsContent.append("function "+filePrefix+"showMessage(msg){");// 功能描述：显示消息
            jsContent.append("alert(msg);");
            jsContent.append("}");
            //点击上传 调用此方法
            jsContent.append("function checks(){");
            jsContent.append("if(number == 0 || files.isEmpty()){");
            jsContent.append(" alert(\"选择您要上传的文件(单次上传小于50 MB)\");");
            jsContent.append("    return ;");
            jsContent.append("}");
            jsContent.append("$(\"#b1\").disable();");
            jsContent.append("show();");
            jsContent.append("for(var i = 1; i <= index; i++){");//去除已格式判断已删除或未选择的文件空input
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
            //校验附件函数
            jsContent.append("function "+filePrefix+"checkExtensions(obj,enableType){");
            jsContent.append("var filePath = obj.value;");
            jsContent.append("if (!filePath) {");
            jsContent.append("  return false;");
            jsContent.append("}");
            // fileType is assigned without var, so it becomes global; the rejection message in
            // addNextInput reads it.
            jsContent.append("fileType = filePath.substring(filePath.lastIndexOf(\".\")+1);");

            jsContent.append("if(enableType!=null && enableType!=\"\" && enableType.toUpperCase().indexOf(fileType.toUpperCase())==-1){");

            jsContent.append("return false;");
            jsContent.append("}");
            jsContent.append("return true; ");
            jsContent.append("}");

            jsContent.append("function show(){");
            jsContent.append("}");
            jsContent.append("var index = 1;");//文件选择框个数，特别用于保存长度
            jsContent.append("var geniusNum = 0;");

            //文件选择框选择完成后  调用此方法
            jsContent.append("function "+filePrefix+"addNextInput(obj){");

            if(annexType!=null||annexType==""){
                jsContent.append("if(!"+filePrefix+"checkExtensions(obj,"+filePrefix+"annexType)){");
                jsContent.append(filePrefix+"showMessage(fileType+'"+Messages.getResourceString("matrix_uploadFile_typeText1")+"');");
                jsContent.append("return false;");
                jsContent.append("}");
            }
            // A size of zero or less leaves out the size check entirely.
            if(annexSize>0){
            	jsContent.append("if(!validateFileSize(obj,obj.id, "+annexSize+")){");
            	jsContent.append("return false;");
                jsContent.append("}");
            }

            jsContent.append(" number++;");
            // Client paths may use either separator, so the backslash is tried first and the slash
            // second.
            jsContent.append(" var s = obj.value.lastIndexOf(\"\\\\\");");//最后一个\文件名的分割符
            jsContent.append(" if(s < 0){");
             jsContent.append("s = obj.value.lastIndexOf(\"/\");");
             jsContent.append("}");
             jsContent.append("var filename = obj.value.substring(s + 1);");
             //html代码
            jsContent.append("var nameHTML = \"\";");
            jsContent.append("nameHTML += \"<li id='"+fileNameUl+"\" + index + \"' class='margin_r_10'>\";"); //文件名标签
            jsContent.append(" nameHTML += \"<span title='\"+filename+\"'>\";");
            jsContent.append(" nameHTML += \"<span id='"+fileNameUl+"' title='\"+filename+\"'>\";");
            jsContent.append(" nameHTML += filename;");
            jsContent.append(" nameHTML += \"</span>\";");
            jsContent.append("nameHTML += \"<em  onclick='deleteOne(\" + index + \")' class='ico16 affix_del_16' title='刪除'></em>\";");
           jsContent.append("nameHTML += \"</li>\";");
           // The list's content is replaced rather than appended, so only the latest chosen name
           // is shown.
           jsContent.append("document.getElementById(\""+fileNameUl+"\").innerHTML = \"<li><a>&nbsp;</a></li>\"+ nameHTML;");
            jsContent.append(" files.put(index, obj.value);");

            jsContent.append("index++;");
            jsContent.append(" "+filePrefix+"addInput(index);");
            jsContent.append("return true;");
            jsContent.append("}");

            // Removes the name and the entry in files for index i. The count drops here only when
            // isA8geniusAdded is false.
            jsContent.append("function deleteOne(i){");
            //如果没有用控件形式上传就往下走
            jsContent.append("if(!isA8geniusAdded){");
            jsContent.append("number-- ; ");
            jsContent.append("}");
            jsContent.append(filePrefix+"removeInput(i); ");
             jsContent.append("files.remove(i);");//如果是从list中移除，则List中相应对象移除
            jsContent.append("}");

            // Tries to remove the name element twice, recording in errorNode whether a removal
            // failed. Only without an error, and with isA8geniusAdded set, does it also drop the
            // item from UFIDA_Upload1 and decrement the count.
            jsContent.append("function "+filePrefix+"removeInput(i){");
            jsContent.append("var errorNode = false;");//判断是否 在HTML中移除文件名失败
            //移除文件名div标签
            jsContent.append("try{");           
            jsContent.append("document.getElementById('"+fileNameUl+"'+i).parentNode.removeChild(document.getElementById('"+fileNameUl+"'+i));");
            jsContent.append(" }");
            jsContent.append("catch(e){");
            jsContent.append(" errorNode = true;");
            jsContent.append(" }");
            //移除文件名li标签
            jsContent.append("try{");
            jsContent.append("document.getElementById(\""+fileNameUl+"\" + i).parentNode.removeChild(document.getElementById(\""+fileNameUl+"\" + i));");
            jsContent.append("}");
            jsContent.append("catch(e){");
            jsContent.append(" errorNode = true;");
            jsContent.append("}");
            jsContent.append("if(isA8geniusAdded&&!errorNode){");  //上传控件已经加载， HTML移除节点时候不出错的情况下
            jsContent.append(" var UFIDA_Upload1 = document.getElementById(\"UFIDA_Upload1\");");


                jsContent.append("UFIDA_Upload1.DeleteItemFromList(i-1);  ");
             
            jsContent.append(" number--; ");
            jsContent.append(" }");
            jsContent.append("}");

            // Builds a new picker div whose id is fileInputDiv plus i. The index is fixed at 1
            // when quantity is 1.
            jsContent.append("function "+filePrefix+"addInput(i){");
            //后添加的文件选择框
            jsContent.append("var e = document.createElement(\"div\");");
            jsContent.append("e.setAttribute(\"id\",\""+fileInputDiv+"\" + i);");
            jsContent.append(" e.className = \"file_unload clearfix\";");
            jsContent.append(" var fileNameIndexFlag = i;");
             jsContent.append("if(quantity==1)fileNameIndexFlag = 1;");
            jsContent.append(" if(isA8geniusAdded){    ");
            jsContent.append("}else{");
            jsContent.append(" var inputHTML1 = \"\";");
            jsContent.append(" inputHTML1+=\"<a class=\\\"common_button2 common_button_icon file_click\\\" href=\\\"###\\\"><em class=\\\"ico16 affix_16\\\"></em>选择\";");
            jsContent.append("inputHTML1+= \"<INPUT type=\\\"file\\\" name=\\\""+comId+"s\\\" id=\\\""+comId+"s\\\" onchange=\\\"addNextInput(this)\\\" onkeydown=\\\"return false\\\" onkeypress=\\\"return false\\\" style=\\\"width: 100%\\\"/>\";");
            jsContent.append("inputHTML1+=\"</a>\";");
            jsContent.append(" e.innerHTML=inputHTML1;");
            jsContent.append("}");
            jsContent.append("}");
            // Returns the 1-based position, among the div elements under the name list, of the one
            // whose id is the list id plus index, or -1 when none matches.
            jsContent.append("function "+filePrefix+"getIndex(index)");
            jsContent.append("{");
            jsContent.append("var name = '"+fileNameUl+"' + index;");
            jsContent.append("var container = document.getElementById(\""+ fileNameUl +"\");");//等于id为fileNameUl的元素
            jsContent.append(" var children = container.getElementsByTagName('div');");//获得div数组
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
            // When a file is already stored and the component is not text, the picker box starts
            // hidden until delView shows it again.
            if(!toText){
                if(file!=null){
                	jsContent.append("document.getElementById(\""+fileBoxId+"\").style.display='none';");
                }
            }
            jsContent.append("</script>");
            jsWriter.write(jsContent.toString());
        }
        
    }
    
    /**
     * Escapes the five HTML-special characters. For example, R&D "x".txt becomes R&amp;D
     * &quot;x&quot;.txt. Null gives null.
     */
    private static String escapeHtml(String text) {
        if (text == null)
            return null;
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The submitted value is not passed on: the converter gets an empty string, and the result
     * depends entirely on what it does with the context and component.
     */
    public Object getConvertedValue(MFacesContext context, MUIComponent component, Object submittedValue)
            throws MConverterException {
        return new FileUploadConverter().getAsObject(context,component,"");
    }
    
    /**
     * encodes the ajax response value.
     * @param context the FacesContext. 
     * @param uploadFileBase the UploadFileBase.
     * @param toText：判断是否展现为Text
     * @return the ajax response value.
     */
    public String encodeAjaxResponseValue(MFacesContext context, FileUpload uploadFileBase, boolean toText) {
        StringBuffer ajaxValue = new StringBuffer();
        StringBuffer fileBuffer = new StringBuffer();
        
        String contentPath = context.getExternalContext().getRequestContextPath();
        String uploadFileId = uploadFileBase.getId();
        String filePrefix = uploadFileBase.getClientId(context);
        
        // Reloads the stored file so the refreshed area reflects the current record.
        MatrixFile file = CommonDBServiceProxy.getInstance().getUploadFileBaseData(uploadFileBase);
        if(file!=null){
            fileBuffer.append("<table id='"+filePrefix+"fileBaseViewTab"+"' border='0' align='left' cellpadding='0' cellspaceing='0'>");
            fileBuffer.append("<tbody>");
            fileBuffer.append("<tr id='view"+file.getId()+"'>");
            fileBuffer.append("<td style='border-width:0px;' align='left' width='80%' >");
            if(uploadFileBase.isDownload()){
                //拼下载的url链接;
                String downloadUrl = contentPath+"/uploadFileHelperServlet?";
                downloadUrl+="entity="+uploadFileBase.getEntity();
                downloadUrl+="&name="+uploadFileBase.getFileName();
                downloadUrl+="&mappingType="+uploadFileBase.getType();
                if(uploadFileBase.getStoreType()==null||"db".equals(uploadFileBase.getStoreType()))
                downloadUrl+="&contents="+uploadFileBase.getContents();
                downloadUrl+="&id="+uploadFileBase.getFileId();
                downloadUrl+="&idValue="+file.getId();
                downloadUrl+="&type=downLoad";
                downloadUrl+="&storeType="+uploadFileBase.getStoreType();
                if("file".equals(uploadFileBase.getStoreType()))
                    downloadUrl+="&filePath="+URLEncoder.encode(getFilePath(context, uploadFileBase));
                fileBuffer.append("<a href='"+downloadUrl+"' >");
                fileBuffer.append(escapeHtml(file.getName()));
                fileBuffer.append("</a>");
            }else
                fileBuffer.append(escapeHtml(file.getName()));
            fileBuffer.append("</td>");
            fileBuffer.append("<td style='border-width:0px;'>");
            if(uploadFileBase.isDelete()&&!toText){
                fileBuffer.append("<img valign='bottonm' style='cursor:hand' src='"+contentPath+"/resource/isomorphic/skins/Enterprise/images/matrix/actions/delete.png' ");
                String delTitle = Messages.getResourceString(deleteButtonTitleKey);
                if(delTitle==null)
                	delTitle="删除";
                // Attributes use single quotes and the onclick uses escaped double quotes because
                // this markup is embedded in a double-quoted script string below.
                fileBuffer.append("alt='"+delTitle+"' border='0' onclick=\\\""+filePrefix+"delView('view"+file.getId()+"','"+file.getId()+"')\\\" align='left'/>");
            }
            fileBuffer.append("</td>");
            fileBuffer.append("</tr>");
            fileBuffer.append("</tbody>");
            fileBuffer.append("</table>");
            // Each statement is guarded so the script does nothing when the area is absent from
            // the page.
            ajaxValue.append("if(document.getElementById('"+filePrefix+"fileBaseFileTd'))");
            ajaxValue.append("document.getElementById('"+filePrefix+"fileBaseFileTd').style.cssText='display:block;border-width:0px;';");            
            ajaxValue.append("if(document.getElementById('"+filePrefix+"fileBaseFileTd'))");
            ajaxValue.append("document.getElementById('"+filePrefix+"fileBaseFileTd').innerHTML=\""+fileBuffer.toString()+"\";");
        }else{
            // With no stored file, the area is hidden and emptied.
            ajaxValue.append("if(document.getElementById('"+filePrefix+"fileBaseFileTd'))");
            ajaxValue.append("document.getElementById('"+filePrefix+"fileBaseFileTd').style.cssText='display:none;border-width:0px;';");
            ajaxValue.append("if(document.getElementById('"+filePrefix+"fileBaseFileTd'))");
            ajaxValue.append("document.getElementById('"+filePrefix+"fileBaseFileTd').innerHTML='';"); 
        }
        
        // Both branches above append text, so the non-empty string is what gets returned.
        if(ajaxValue.length()>0)
            return ajaxValue.toString();
        else
            return "";
    }
    
    /**
     * validates the required attributes of the upload component for "encode" or "decode".
     * @param uploadFileBase the upload component.
     * @param type the check type.
     */
    public static void validateUploadFileBaseAttribute(FileUpload uploadFileBase,String type) {
        // A null type, or anything other than "encode" or "decode", skips every check.
        if(type == null )
            return;
        if(type.trim().length()!=0&&(type.equals("encode")||type.equals("decode"))){
            // "encode" requires fileId. "decode", or any component with downloads enabled,
            // requires entity. Both types require the file name and length fields.
            if(type.equals("encode")&&(uploadFileBase.getFileId()==null||uploadFileBase.getFileId().trim().length()==0))
                throw new RuntimeException("The fileId of UploadFileBase not null!"); 
            if((type.equals("decode")||uploadFileBase.isDownload())&&(uploadFileBase.getEntity()==null||uploadFileBase.getEntity().trim().length()==0))
                throw new RuntimeException("The entity of UploadFileBase not null!");
            if(uploadFileBase.getFileName()==null||uploadFileBase.getFileName().trim().length()==0)
                throw new RuntimeException("The name of UploadFileBase not null!");
            if(uploadFileBase.getLength()==null||uploadFileBase.getLength().trim().length()==0)
                throw new RuntimeException("The length of UploadFileBase not null!");
            // Missing contents fail only for "db" or an unset store type. When contents is set,
            // the type field is required too.
            if(uploadFileBase.getContents()==null||uploadFileBase.getContents().trim().length()==0){
               	if(uploadFileBase.getStoreType()==null||"db".equals(uploadFileBase.getStoreType()))
				throw new RuntimeException("The contents of UploadFileBase not null!");
            }else{
                if(uploadFileBase.getType()==null||uploadFileBase.getType().trim().length()==0)
                    throw new RuntimeException("The type of UploadFileBase not null!"); 
            }
               
        }
    }
    
    private List getFileList(MultiFileUpload uploadFile){
    	String entityName = uploadFile.getEntity(); // 实体名称
    	String fileId = uploadFile.getFileId(); // 文件ID属性在实体中的字段名
    	String fileName = uploadFile.getFileName(); // 文件名称属性在实体中的字段名
    	String type = uploadFile.getType(); // 文件类型属性在实体中的字段名
    	
    	//读取数据库获得数据
    	DataService dataService = (DataService) MFormContext.getService("DataService");
    	// For example, fileId "fid" and fileName "fname" on entity "Attachment" give "select fid
    	// ,fname  from Attachment". The spaces after each name are what convertHql's matching
    	// relies on.
    	StringBuffer hql = new StringBuffer();
    	hql.append("select ");
    	hql.append(fileId);
    	hql.append(" ,");
    	hql.append(fileName);
    	hql.append(" ");
    	hql.append(" from ");
    	hql.append(entityName);
    	
    	String sql = convertHql(entityName,hql.toString());
    	//通过dataService 获取文件列表
    	return dataService.querySqlList(sql, null, null);
    	
    }
    
	private String convertHql(String entityName, String hql) {
		if (hql == null)
			return hql;
		DASAgent.getFormDASService();
		// The "&" prefix asks Spring for the factory bean itself, which holds the Hibernate
		// Configuration with the class mappings.
		LocalSessionFactoryBean configBean = (LocalSessionFactoryBean) SpringAdapter
				.getBean("&sessionFactory");

		Configuration conf = configBean.getConfiguration();
		PersistentClass pCls = conf.getClassMapping(entityName);
		String tableName = pCls.getTable().getName();
		// Replaces the first occurrence of the entity name with its table name plus a space.
		int index = hql.indexOf(entityName);
		hql = hql.substring(0, index) + tableName + " "
				+ hql.substring(index + entityName.length());
		Iterator pIte = pCls.getPropertyIterator();
		HashMap colNames = new HashMap();
		// For each mapped property with at least one column, the first occurrence of the name
		// followed by a space becomes the first column's name. For example, "fid " becomes
		// "FILE_ID ".
		while (pIte.hasNext()) {
			Property property = (Property) pIte.next();
			String pName = property.getName();
			Iterator colIter = property.getColumnIterator();
			if (colIter.hasNext()) {
				Column col = (Column) colIter.next();
				col.getName();
				colNames.put(pName, col.getName());
				String name = pName + " ";
				int index2 = hql.indexOf(name);
				if (index2 >= 0) {
					hql = hql.substring(0, index2)
							+ col.getName()
							+ " "
							+ hql.substring(index2 + name.length());
				}
			}
		}
		// The identifier is handled separately because Hibernate's property iterator does not
		// include it. Its name is replaced by its column name and a space.
		Property identifierProperty = pCls.getIdentifierProperty();
		Iterator kIte = identifierProperty.getColumnIterator();
		while (kIte.hasNext()) {
			Column col = (Column) kIte.next();
			col.getName();
			String name = identifierProperty.getName() + " ";
			int index2 = hql.indexOf(identifierProperty.getName());
			if (index2 >= 0) {
				hql = hql.substring(0, index2)
						+ col.getName()
						+ " "
						+ hql.substring(index2
								+ name.length());
			}
		}
		return hql;
	}
	
}
