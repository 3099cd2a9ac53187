package com.gallarel.form.render.runtime.html5.basic;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.dasservice.DASAgent;
import com.gallarel.engine.proxy.SpringAdapter;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.model.component.abstracts.MultipartRequestWrapper;
import com.gallarel.form.model.component.basic.MultiFileUpload;
import com.gallarel.form.model.component.composite.MatrixFile;
import com.gallarel.form.model.validator.ClientValidator;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.converter.MultiFileUploadConverter;
import com.gallarel.form.render.message.Messages;
import com.gallarel.form.render.util.CommonDBServiceProxy;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.msg.MessageHelper;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.matrix.faces.application.MFacesMessage;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.matrix.faces.convert.MConverterException;
import javax.matrix.faces.validator.MValidator;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.fileupload.FileItem;
import org.hibernate.cfg.Configuration;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Property;
import org.springframework.orm.hibernate3.LocalSessionFactoryBean;

/**
 * Declares no fields of its own; everything it writes is derived per call from the component, the
 * context and static helpers.
 */
public class MultiFileUploadRenderer extends BaseRenderer {
	

	private String getAddButtonTitle(){
		String addTitle=Messages.getResourceString("matrix_uploadFile_addButtonTitle");
		if(addTitle==null){
			addTitle="添加";
		}
		return addTitle;
	}
	/**
	 * Used as the alt text of the delete image in the Ajax file table; the built-in text is used
	 * only when the resource lookup returns null.
	 */
	private String getDeleteButtonTitle(){
		String delTitle=Messages.getResourceString("matrix_uploadFile_deleteButtonTitle");
		if(delTitle==null){
			delTitle="删除";
		}
		return delTitle;
	}
	/**
	 * Besides the usual HTML specials, a backslash becomes &#92;, so a file name cannot start an
	 * escape sequence when this markup is placed inside a double-quoted JavaScript string, as
	 * encodeAjaxResponseValue does; quotes become entities for the same reason.
	 */
	private static String escapeHtml(String value){
		if(value==null){
			return null;
		}
		StringBuilder sb=new StringBuilder(value.length());
		for(int i=0;i<value.length();i++){
			char c=value.charAt(i);
			switch(c){
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				case '\\': sb.append("&#92;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	/**
	 * Resolves the storage directory. A configured root without a leading "$" is mapped through
	 * getRealPath, so it is relative to the web application; a "$" prefix marks an absolute path
	 * that is used as-is once the "$" is removed. For example, "$/var/files" with sub path "a"
	 * gives "/var/files/a/", while an empty root with sub path "docs" gives getRealPath("/docs").
	 * The result always ends in a separator, and any missing directory is created on every call.
	 */
	private String getFilePath(MFacesContext context,MUIComponent component){
		MultiFileUpload uploadFile = (MultiFileUpload) component;
		String rootPath=uploadFile.getFileRootPath();//配置的文件存储地址
		if(rootPath==null||rootPath.trim().length()==0){//未配置时取表单全局的上传路径
			rootPath=MFormContext.getFormProperties().getFileUploadPath();
		}
		// Placeholders are resolved after the global fallback, so the form-wide upload path may
		// also contain them.
		rootPath=RenderKitUtils.resolvePlaceholders(rootPath);
		
		
		String subPath=uploadFile.getFileSubPath();
		subPath=RenderKitUtils.resolvePlaceholders(subPath);

		if (rootPath == null || rootPath.trim().length() == 0) {
			if(subPath!=null && subPath.trim().length()>0){
				// getRealPath expects a context-relative path beginning with "/", so "docs"
				// becomes "/docs".
				if(!subPath.startsWith("\\")&&!subPath.startsWith("/")){
					subPath="/"+subPath;
				}
				rootPath=((ServletContext)context.getExternalContext().getContext()).getRealPath(subPath);
			}else{
				rootPath=((ServletContext)context.getExternalContext().getContext()).getRealPath("/upload/");
			}
		}else{
			
			// Only paths without the "$" marker are tied to the web application's directory.
			if(!rootPath.startsWith("$")){
				rootPath=((ServletContext)context.getExternalContext().getContext()).getRealPath(rootPath);
			}else{
				rootPath=rootPath.substring(1);
			}
			
			if(subPath!=null && subPath.trim().length()>0){
				// A separator is added only when neither side supplies one: "/var/files" + "a"
				// gives "/var/files/a", but "/var/files/" + "a" is left to concatenate as is.
				if(!rootPath.endsWith("\\")&&!rootPath.endsWith("/")&&!subPath.startsWith("\\")&&!subPath.startsWith("/")){
					subPath="/"+subPath;
				}
				rootPath=rootPath+subPath;
			}
		}
		
	  // getRealPath returns null when a path cannot be mapped to the file system, so the default
	  // upload folder is tried in that case.
	  if(rootPath==null){
		  rootPath=((ServletContext)context.getExternalContext().getContext()).getRealPath("/upload/");
	  }

	  // The trailing separator lets callers append a file name directly, as decode does with the
	  // UUID.
	  if (!rootPath.endsWith("\\") && !rootPath.endsWith("/")) {
		  rootPath += "/";
	  }
	  // mkdirs creates every missing parent directory; its boolean result is not checked.
	  File baseFile = new File(rootPath);

	  if (!baseFile.exists()) {
		  baseFile.mkdirs();
	  }
	  baseFile = null;
	  return rootPath;
	}
	
	@Override
	public void decode(MFacesContext context, MUIComponent component) {
		// Starts with an empty list, so a request with no matching parts still submits an empty
		// list rather than leaving the old value.
		MultiFileUpload uploadFile=(MultiFileUpload)component;
		List<MatrixFile> returnList = new ArrayList<MatrixFile>();
		try{
			if(context.getExternalContext().getRequest() instanceof ServletRequest){
				ServletRequest multipartRequest=(ServletRequest)context.getExternalContext().getRequest();
	            // Request wrappers can be nested, so the chain is walked inward until the
	            // multipart wrapper is found; a request that is not an HttpServletRequestWrapper
	            // ends the walk with null, and no files are collected.
	            while (multipartRequest != null && !(multipartRequest instanceof MultipartRequestWrapper)) {
	                if (multipartRequest instanceof HttpServletRequestWrapper) {
	                    HttpServletRequestWrapper thisRequest = (HttpServletRequestWrapper) multipartRequest;
	                    multipartRequest = thisRequest.getRequest();
	                }
	                else {
	                    multipartRequest = null;
	                }
	            }	
	            if(multipartRequest!=null){
	            	  MultipartRequestWrapper mpReq = (MultipartRequestWrapper) multipartRequest;
	            	  
	            	  // Validation reports problems as context messages, which the next check
	            	  // reads.
	            	  uploadFile.validateUploadFile(context,mpReq);
	            	 
	                  
	                  // When getMessages yields anything, decoding stops before the submitted
	                  // value is set, so the component keeps its previous submitted value.
	                  if (context.getMessages()!=null && context.getMessages().hasNext()) {
		                return;
		              }
	            	  Map fileItems = mpReq.getFileItems();
	            	  // The client builds file input names as this prefix plus "file" and an
	            	  // index, so only this component's parts match.
	            	  String filePrefix=uploadFile.getClientId(context)+uploadFile.getFileIdSeparator();
	                  
	            	  Iterator iter = fileItems.values().iterator();
		       		  while (iter.hasNext()) { 
		       			  FileItem fileItem=(FileItem)iter.next();
		       			  if(fileItem==null){
		       				 continue;
		       			  }
		       			  String fieldName=fileItem.getFieldName();
		       			  if(fieldName==null||fieldName.trim().length()==0){
		       				 continue;
		       			  }
		       			  // indexOf equal to 0 is a starts-with test on the field name.
		       			  if(fieldName.indexOf(filePrefix)==0){
		       				 String name = fileItem.getName();
		       				 // A file input left empty arrives with an empty name and is skipped.
		       				 if(name==null||name.trim().length()==0){
		       					 continue;
		       				 }
		       				 // Some browsers send the full client path; only the part after the
		       				 // last backslash is kept, e.g. "C:\docs\a.txt" gives "a.txt".
		       				 name=name.substring(name.lastIndexOf("\\")+1);
		       				
		       				 String fileType=null;
		       				 // The type is the text after the last dot, e.g. "a.tar.gz" gives
		       				 // "gz"; a name without a dot has a null type and is stored without an
		       				 // extension.
		       				 if(name.indexOf(".")!=-1){
		       					fileType=name.substring(name.lastIndexOf(".") + 1);
		       				 }
		       			     
		       				 Long fileSize = fileItem.getSize();
		       			     MatrixFile file = new MatrixFile();
		       			     file.setName(name);
		       			     file.setLength(fileSize);
		       			     file.setType(fileType
		       			    		 );
		       			     // The random UUID is both the file's id and, in "file" mode, its
		       			     // stored file name, so names chosen by users never reach the disk.
		       			     String uuid = (UUID.randomUUID()).toString();
		       			     file.setId(uuid);
		       			   
		       			     // "file" writes the bytes to disk; "db", null and any other store
		       			     // type keep the bytes in the MatrixFile's contents.
		       			     if("file".equals(uploadFile.getStoreType())){
			        			   String filePath =getFilePath(context,component);
			        			   // a page that the server would run is not stored
			        			   if(FileUploadRenderer.isServerPage((ServletContext) context.getExternalContext().getContext(), filePath, fileType)){
			        				   uploadFile.setValid(false);
			        				   String messageStr = fileType + Messages.getResourceString("matrix_uploadFile_typeText1");
			        				   context.addMessage("", new MFacesMessage(MFacesMessage.SEVERITY_ERROR, messageStr, messageStr));
			        				   continue;
			        			   }
			        			   // For example, directory "/var/files/a/", a UUID and type "pdf"
			        			   // give "/var/files/a/<uuid>.pdf".
			        			   String fileName =filePath+uuid;
			        			   if(fileType!=null&&fileType.trim().length()>0){
			        				   fileName +="."+fileType;
			           		      }
			        			   File newFile=new File(fileName);
			        			   // A leftover file with the same name is removed, so
			        			   // createNewFile starts from an empty file.
			        			   if (newFile.exists()) {
				           		      newFile.delete();
				           		   }
			        			   newFile.createNewFile();
			        			   try {
			        				   fileItem.write(newFile);
			        		       } catch (IOException ex) {
			        		    	   // A failed write reports message 323, yet the entry is
			        		    	   // still added to the returned list.
			        		    	   MessageHelper.addMsg(323);
					        		   ex.printStackTrace();
			        		       }finally{
			        		    	   newFile=null;   
			        		       }
		        		   }else if("db".equals(uploadFile.getStoreType())){
		        			   byte[] contents = fileItem.get();
		           		       file.setContents(contents);
		        		   }else{
		        			   byte[] contents = fileItem.get();
		           		       file.setContents(contents);
		        		   }
		       			    
		       			     // In "file" mode the entry carries only id, name, length and type;
		       			     // its bytes stay on disk.
		       			     returnList.add(file);
		       			  }
		       		  }
	            }
			}
		}catch (Exception e) {
			   MessageHelper.addMsg(323);
        	   e.printStackTrace();
           }
		this.setSubmittedValue(component, returnList);
         
	}
	/**
	 * Components that are not MUIInput are left untouched, so the submitted value is set only on
	 * input components.
	 */
	public void setSubmittedValue(MUIComponent component,Object value){
		if (component instanceof MUIInput) {
            MUIInput input = (MUIInput) component;
            input.setSubmittedValue(value);
        }
		
	}
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
	
			MultiFileUpload uploadFile = (MultiFileUpload) component;
			
			String uploadFileId=uploadFile.getClientId(context);
			String filePrefix=uploadFileId+uploadFile.getFileIdSeparator();
			
			String addNodeName=filePrefix+"0";
			String fileTdId=filePrefix+"fileTd";
			String codName=filePrefix+"cod0";
			Boolean isRequired = RenderKitUtils.isRequiredCurrentComponent(context, component);
			boolean toText=RenderKitUtils.isToTextCurrentComponent(context,component);
			 
			// With an empty type, validateUploadFileAttribute returns before running any check.
			validateUploadFileAttribute(uploadFile,"");
			 
			MResponseWriter writer = context.getResponseWriter();
			String contentPath = context.getExternalContext().getRequestContextPath();
			// An Ajax refresh writes only the script from encodeAjaxResponseValue through the
			// response writer, and only for the component that is being refreshed.
			if(AjaxUtils.isAjaxRequest(context)){
			    if(!RenderKitUtils.isRefreshCurrentComponent(context,component)){
			    	return;
			    }
				writeAjaxStart(writer);
	
				String ajaxValue = "";
				ajaxValue = encodeAjaxResponseValue(context,uploadFile,toText);
			    
			    writer.write(ajaxValue);
				writeAjaxEnd(writer);
			}
			else {
				boolean canEdit=RenderKitUtils.canEditableCurrentComponent(context,component);
				// Without a configured annex size, 50 is used; the value feeds the client-side
				// size check below.
				long annexSize=50;
				if(uploadFile.getAnnexSize()!=null){
					annexSize=uploadFile.getAnnexSize();
				}
				MResponseWriter htmlwriter=context.getResponseWriter();
			    MResponseWriter jsWriter = context.getJsWriter();
				
				String fileBoxId=filePrefix+"box";
				String fileInputDiv=filePrefix+"InputDIV";
				String firstFileInputDiv=filePrefix+"InputDIV1";
				String fileNameUl=filePrefix+"fileNameDIV";
				String fileNameDIV1=filePrefix+"fileNameDIV1";
	            StringBuffer  html5Str=new StringBuffer();
	            boolean isExistFile=false;
	            if(uploadFile.isDisplayData()){
	            	// This render path lists MatrixFile objects from the service proxy, while the
	            	// Ajax path reads rows of id and name through getFileList.
	            	List fileList=CommonDBServiceProxy.getInstance().getUploadFileData(uploadFile);
	            	if(fileList.size()>0){
	            		isExistFile=true;
	            	}
	            	String width = RenderKitUtils.getComponentStyleAttr(component, "width");
	          		html5Str.append("<div id = \""+filePrefix+"_div" +  "\" style=\"min-width: 280px; ");
	          		// With a width in the style, the whole component style is also applied to the
	          		// outer div; without one, the inner div gets a 200px width before the
	          		// component style.
	          		if (width != null && width.trim().length() != 0) {
	          			html5Str.append(uploadFile.getStyle()+";");
	          		}
	          		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);
	          		if (!rendered) {
	          			html5Str.append(" display: none; ");
	          		}
	          		html5Str.append("\">");//DIV1
				    
				    html5Str.append("<div id = \""+filePrefix+"fileBaseDiv" +  "\" style=\"");

				    if (width != null && width.trim().length() != 0) {
				    	html5Str.append(uploadFile.getStyle());
				    }else{
				    	html5Str.append("width:"+200+"px;");
				    	html5Str.append(uploadFile.getStyle());
				    }
				    html5Str.append("\">");//DIV2
				    html5Str.append("<div id=\""+fileTdId+"\">");
				    if(fileList!=null&&fileList.size()>0){//已存在的文件
						// The table id is used by delView to find rows and by addNextInput to
						// count existing files.
						html5Str.append("<table id=\""+filePrefix+"fileBaseViewTab\">");//table1
						for(Iterator iter=fileList.iterator();iter.hasNext();){
							MatrixFile file=(MatrixFile)iter.next();
							html5Str.append("<tr id=\""+"view"+file.getId()+"\"><td style=\"height:30px\">");//td1
							if(uploadFile.isDownload()){
								// The download URL passes entity, name, mapping type, contents
								// column (only for "db" or no store type), id column, file id,
								// store type and, in "file" mode, the encoded directory; the
								// delete data below uses the same parameters with type=delete.
								String downloadUrl=contentPath+"/uploadFileHelperServlet?";
								downloadUrl+="entity="+uploadFile.getEntity();
								downloadUrl+="&name="+uploadFile.getFileName();
								downloadUrl+="&mappingType="+uploadFile.getType();
								
								if(uploadFile.getStoreType()==null||"db".equals(uploadFile.getStoreType())){
									downloadUrl+="&contents="+uploadFile.getContents();
								}
								downloadUrl+="&id="+uploadFile.getFileId();
								downloadUrl+="&idValue="+file.getId();
								downloadUrl+="&type=downLoad";
								downloadUrl+="&storeType="+uploadFile.getStoreType();
								if("file".equals(uploadFile.getStoreType())){
									downloadUrl+="&filePath="+URLEncoder.encode(getFilePath(context,component));
								}
								html5Str.append("<a href="+downloadUrl+">");
								html5Str.append(escapeHtml(file.getName()));
								html5Str.append("</a>");
							}else{
								html5Str.append(escapeHtml(file.getName()));
							}
							
							// Each row id is "view" plus the file id, which is the row id that
							// delView removes after the delete request.
							if(uploadFile.isDelete() && !toText){
								html5Str.append("<em onclick=\""+filePrefix+"delView('view"+file.getId()+"'"+",'"+file.getId()+"')\" class=\"ico16 affix_del_16\" title=\"刪除\"></em>");
							}
				        	html5Str.append("</td></tr>");//td1
						}
				        html5Str.append("</table>"); ////table1
				    }
				    html5Str.append("</div>");
	            }
	    	 
			    // The input area appears only when the field is editable, new uploads are allowed
			    // and it is not shown as text.
			    if(canEdit && uploadFile.isUploadAgain() && !toText){
				   html5Str.append("<div id=\""+fileBoxId+"\" style='min-width: 280px;'>");
				   
				   html5Str.append("<table style='width:100%;'><tbody><tr><td>");
				   html5Str.append("<div id=\""+fileInputDiv+"\" style=\"height: 30px;" +
					   		"float:right;width:60px;margin-left:0px;" +
				   			"\">");//div1
					   html5Str.append("<div id=\""+firstFileInputDiv+"\" class=\"col-md-12 input-group input-group  clearfix\">");//div2
					   html5Str.append("<a class=\"common_button2 common_button_icon file_click\" href=\"###\"><em class=\"ico16 affix_16\"></em>添加");//a1
					   		// The first input is index 1, which matches the client index counter's
					   		// starting value and the name prefix decode looks for.
					   		html5Str.append("<input type=\"file\" size=\"51\" name=\""+filePrefix+"file1" + "\" id=\""+filePrefix+"file1" + "\" "); 
								
							if(isRequired){
								html5Str.append(" isRequired=\"true\" ");
							}
							// Choosing a file runs addNextInput, which hides this input, lists the
							// file name and adds a fresh input for the next file.
							html5Str.append(" onchange=\""+filePrefix+"addNextInput(this)\">");
					html5Str.append("</a>");//a1
					html5Str.append("</div>");//div2
				   html5Str.append("</div>");//div1
				   
					// Each selected file becomes an li whose id is this list's id plus the input
					// index, so removeInput can find both the entry and its input.
					html5Str.append(" <ul id=\""+fileNameUl+"\" class=\"file_select  border_all clearfix\" " +
								"style=\"float:left;" +
								"width:calc(100% - 60px);" +
								"padding:0px 5px;"+
							    "margin:0px; border: 1px solid #e3e3e3;\""+
								">");//ul1
					html5Str.append("<li><a>&nbsp;</a></li>");//li1
					html5Str.append("</ul>");//ul1
				   html5Str.append("</td></tr></tbody></table>");
					
				
				   // The limits line is shown only when messages are enabled and at least one of
				   // size or type is configured.
				   if(uploadFile.isDisplayMsg()){
					   html5Str.append("<table><tbody><tr><td><font color=\"red\">");//td1
					   //对支持的文件类型和大小进行描述
						if(uploadFile.getAnnexSize()!=null || uploadFile.getAnnexType()!=null){
							if(uploadFile.getAnnexSize()!=null){
								html5Str.append("("+Messages.getResourceString("matrix_uploadFile_max")+uploadFile.getAnnexSize()+Messages.getResourceString("matrix_uploadFile_unit"));
								
							}
							if(uploadFile.getAnnexType()!=null){
								html5Str.append(","+Messages.getResourceString("matrix_uploadFile_type")+uploadFile.getAnnexType()+")");
							}
						}
						html5Str.append("</font></td></tr></tbody></table>");//td1
				   }
				   html5Str.append("</div>");//div
			    }
				html5Str.append("</div>"); //DIV2
			    html5Str.append("</div>");//DIV1
			    htmlwriter.write(html5Str.toString());
				
				
				
				jsWriter.write("<script>");
				// Variables here are prefixed with the component prefix, so several upload fields
				// on one page keep separate limits; a missing annex number becomes 0, and then no
				// count check is emitted.
				jsWriter.write("var "+filePrefix+"annexNum ="+(uploadFile.getAnnexNum()==null?0:uploadFile.getAnnexNum())+";");
				jsWriter.write("var "+filePrefix+"annexSize ="+annexSize+";");//每个组件首先获得文件大小
				String annexType=uploadFile.getAnnexType();
				jsWriter.write("var "+filePrefix+"annexType ='"+annexType+"';");
				jsWriter.write("var "+filePrefix+"maxTest =1;");
				
				// Builds the form-encoded body for the delete request: the same parameters as the
				// download URL, with type=delete and the file id as idValue.
				jsWriter.write("function "+filePrefix+"GetJsonData(fileId) {");
				jsWriter.write("var json=\"entity="+uploadFile.getEntity()+"&name="+uploadFile.getFileName()+"&id="+uploadFile.getFileId()+"&mappingType="+uploadFile.getType()+"&type=delete&idValue=\"+fileId;");
				if(uploadFile.getStoreType()==null||"db".equals(uploadFile.getStoreType())){
					jsWriter.write("json+=\"&contents="+uploadFile.getContents()+"\";");
				}
				jsWriter.write("json+=\"&storeType="+uploadFile.getStoreType()+"\";");
				if("file".equals(uploadFile.getStoreType())){
					jsWriter.write("json+=\"&filePath="+URLEncoder.encode(getFilePath(context,component))+"\";");
				}
				jsWriter.write("return json;");
				jsWriter.write("}");
				
				// After confirmation the delete request is posted without waiting for its answer,
				// and the matching row is removed from the existing-file table at once. The file
				// box is made visible whether or not the user confirms.
				jsWriter.write("function "+filePrefix+"delView(rowId,fileId)");
				jsWriter.write("{");
				jsWriter.write("if(confirm('是否删除该文件，删除后不可恢复！')){");
				jsWriter.write("  $.ajax({");
				jsWriter.write(" type: \"post\",");
				jsWriter.write("  url: \""+contentPath+"/uploadFileHelperServlet\",");
				jsWriter.write("  data:"+filePrefix+"GetJsonData(fileId),");
				jsWriter.write(" });");
				jsWriter.write("var tabObj = document.getElementById(\""+filePrefix+"fileBaseViewTab"+"\");");
				jsWriter.write("for(j=0;j<=tabObj.tBodies[0].rows.length;j++){");
				jsWriter.write("if(tabObj.tBodies[0].rows[j].id==rowId){");
				jsWriter.write("tabObj.deleteRow(j);");//删除行
				jsWriter.write("break;");
				jsWriter.write("}");
				jsWriter.write("}");
				jsWriter.write("}");
				jsWriter.write("document.getElementById(\""+fileBoxId+"\").style.cssText=\"display:block\";");
				jsWriter.write("}");
				
				jsWriter.write("</script>");
				StringBuffer jsContent=new StringBuffer();
				// These variables carry no prefix, so every upload field on the page shares the
				// same files map and the number and oldnumber counters.
				jsContent.append("<script>");
				jsContent.append("var quantity = 9999;");//最大上传的数量
				jsContent.append("var isA8geniusAdded = false;");//是否A8/genius
				jsContent.append("var files = new Properties();");
				jsContent.append("var number = 0;");
				jsContent.append("var oldnumber = 0;");
				jsContent.append("function "+filePrefix+"checks(){");
				jsContent.append("if(number == 0 || files.isEmpty()){");
				jsContent.append(" alert(\"选择您要上传的文件(单次上传小于50 MB)\");");
				jsContent.append("    return ;");
				jsContent.append("}");
				jsContent.append("$(\"#b1\").disable();");
				jsContent.append("show();");
				jsContent.append("for(var i = 1; i <= ("+filePrefix+"index); i++){");//依次检查每个上传组件
				jsContent.append(" var o = document.getElementById(\"file\" + i);");
				jsContent.append("if(!o){");
				jsContent.append(" continue;");
				jsContent.append("}");
				jsContent.append("if(!o.value){");//如果没有文件值,则删除上传框,只剩上传历史
				jsContent.append(" document.getElementById(\""+fileInputDiv+"\" + i).parentNode.removeChild(document.getElementById(\""+fileInputDiv+"\" + i));");
				jsContent.append("  }");
				jsContent.append("}");
				jsContent.append("document.getElementById('form_upload').submit();");//'form_upload' 这个是form元素的ID
				jsContent.append("}");
				
				// The check is a case-insensitive substring test of the extension within the
				// allowed list, e.g. allowed "pdf,doc" and "a.PDF" pass. It also sets fileType
				// without a declaration, which the type error message then reads.
				jsContent.append("function "+filePrefix+"checkExtensions(obj,enableType){");
				jsContent.append("var filePath = obj.value;");//上传的文件
				jsContent.append("if (!filePath) {");//如果没有文件
				jsContent.append("  return false;");
				jsContent.append("}");
				jsContent.append("fileType = filePath.substring(filePath.lastIndexOf(\".\")+1);");
				jsContent.append("if(enableType!=null && enableType!=\"\" && enableType.toUpperCase().indexOf(fileType.toUpperCase())==-1){");//判断是否是允许类型
				jsContent.append("return false;");
				jsContent.append("}");
				jsContent.append("return true; ");
				jsContent.append("}");
				
				jsContent.append("function show(){");
				jsContent.append("}");
				
				// The index starts at 1 and grows by one per accepted file, naming both the input
				// and its list entry.
				jsContent.append("var "+filePrefix+"index = 1;");
				jsContent.append("var geniusNum = 0;");
				jsContent.append("function "+filePrefix+"addNextInput(obj){");
				
				// A rejected type replaces the current input by removing and re-adding it under
				// the same index, which clears the chosen file.
				if(annexType!=null&&annexType!=""){
					jsContent.append("if(!"+filePrefix+"checkExtensions(obj,"+filePrefix+"annexType)){");
					jsContent.append(filePrefix+"showMessage(fileType+'"+Messages.getResourceString("matrix_uploadFile_typeText1")+"');");
					jsContent.append(filePrefix+"removeInput("+filePrefix+"index);");
					jsContent.append(filePrefix+"addInput("+filePrefix+"index);");
					jsContent.append("return false;");
					jsContent.append("}");
				}
				// validateFileSize receives the configured size; the check is emitted only for a
				// positive size.
				if(annexSize>0){
					jsContent.append("if(!validateFileSize(obj,obj.id, "+annexSize+")){");
					jsContent.append(filePrefix+"removeInput("+filePrefix+"index);");
					jsContent.append(filePrefix+"addInput("+filePrefix+"index);");
					jsContent.append("return false;");
					jsContent.append("}");
				}
				// Files already stored count against the limit through the rows of the
				// existing-file table.
				jsContent.append("if( document.getElementById(\""+filePrefix+"fileBaseViewTab"+"\")){");//用于判断上传文件的个数
				jsContent.append("var tabObj = document.getElementById(\""+filePrefix+"fileBaseViewTab"+"\");");
				jsContent.append("oldnumber = tabObj.tBodies[0].rows.length;");
				jsContent.append("}");
			    // The count is checked before the new file is counted: with an annex number of 3
			    // and 2 stored files, the first new file passes (0+2<3) and the second is refused
			    // (1+2>=3).
			    if((uploadFile.getAnnexNum()==null?0:uploadFile.getAnnexNum())>0){
			    	jsContent.append("if( number+oldnumber >= "+filePrefix+"annexNum){");
			    	jsContent.append(filePrefix+"removeInput("+filePrefix+"index);");
					jsContent.append(filePrefix+"addInput("+filePrefix+"index);");
			    	jsContent.append(filePrefix+"showMessage('"+Messages.getResourceString("matrix_uploadFile_numText1")+uploadFile.getAnnexNum()+Messages.getResourceString("matrix_uploadFile_numText2")+"');");
					jsContent.append("return false;");
					jsContent.append("}");
			    }
			   
				// Accepting a file hides its input but keeps it in the form, so the file is still
				// submitted with the other hidden inputs.
				jsContent.append(" number++;");//number上传文件个数
				jsContent.append(" document.getElementById(\""+fileInputDiv+"\" + "+filePrefix+"index).style.display = 'none';");
				// The displayed name is taken after the last backslash, or after the last slash
				// when there is no backslash.
				jsContent.append(" var s = obj.value.lastIndexOf(\"\\\\\");");
				jsContent.append(" if(s < 0){");
				jsContent.append("s = obj.value.lastIndexOf(\"/\");");
				jsContent.append("}");
				jsContent.append("var filename = obj.value.substring(s + 1);");//选取文件
				jsContent.append("var nameHTML = \"\";");
				jsContent.append("nameHTML += \"<li id='"+fileNameUl+"\" + "+filePrefix+"index + \"' class='margin_r_10'>\";");
			
				jsContent.append(" nameHTML += \"<span title='\"+filename+\"'>\";");
				jsContent.append(" nameHTML += filename;");
				jsContent.append(" nameHTML += \"</span>\";");
				jsContent.append("nameHTML += \"<em  onclick='"+filePrefix+"deleteOne(\" + "+filePrefix+"index + \")' class='ico16 affix_del_16' title='刪除'></em>\";");
				jsContent.append("nameHTML += \"</li>\";");
				jsContent.append("document.getElementById(\""+fileNameUl+"\").innerHTML += nameHTML;");//fileNameDIV是文件选择框
				jsContent.append(" files.put("+filePrefix+"index, obj.value);");
				jsContent.append(filePrefix+"index++;");
				jsContent.append(filePrefix+"addInput("+filePrefix+"index);");
				jsContent.append("return true;");
				jsContent.append("}");
				
				// Removing the input and the name entry for index i means that file is no longer
				// submitted.
				jsContent.append("function "+filePrefix+"deleteOne(i){");
				jsContent.append("if("+filePrefix+"maxTest>0){");
				jsContent.append(filePrefix+"maxTest--;");
				jsContent.append("}");
				jsContent.append("var pos = "+filePrefix+"getIndex(i);");
				jsContent.append(filePrefix+"removeInput(i); "); 
				jsContent.append("if(!isA8geniusAdded){");
				jsContent.append("number-- ; ");
				jsContent.append("}");
				jsContent.append("files.remove(i);");
				jsContent.append("}");
				
				
				jsContent.append("function "+filePrefix+"showMessage(msg){");
				jsContent.append("alert(msg);");
	            jsContent.append("}");
				
				// Each node is removed in its own try, so a missing node does not stop the other
				// removal; number is decreased only when both removals succeed.
				jsContent.append("function "+filePrefix+"removeInput(i){");
				jsContent.append("var errorNode = false;");
				jsContent.append(" var pos = "+filePrefix+"getIndex(i);");
				jsContent.append("try{");
				jsContent.append("document.getElementById(\""+fileInputDiv+"\" + i).parentNode.removeChild(document.getElementById(\""+fileInputDiv+"\" + i));");
				jsContent.append(" }");
				jsContent.append("catch(e){");
				jsContent.append(" errorNode = true;");
				jsContent.append(" }");
				jsContent.append("try{");
				jsContent.append("document.getElementById(\""+fileNameUl+"\" + i).parentNode.removeChild(document.getElementById(\""+fileNameUl+"\" + i));");
				jsContent.append("}");
				jsContent.append("catch(e){");
				jsContent.append(" errorNode = true;");
				jsContent.append("}");
				jsContent.append("if(!errorNode){");
				jsContent.append(" number--; ");
				jsContent.append(" }");
				jsContent.append("}");
				// The new input is named with the component prefix plus "file" and the index,
				// matching what decode accepts; its key handlers block typing, so a file can only
				// be picked through the dialog.
				jsContent.append("function "+filePrefix+"addInput(i){");
				jsContent.append("var e = document.createElement(\"div\");");
				jsContent.append("e.setAttribute(\"id\",\""+fileInputDiv+"\" + i);");
				jsContent.append(" e.className = \"col-md-12 input-group input-group clearfix\";"); 
				jsContent.append(" var fileNameIndexFlag = i;");//设置默认为i
				jsContent.append("if(quantity==1)fileNameIndexFlag = 1;");//如果只能上传一个，以后的i都是1
				jsContent.append(" if(isA8geniusAdded){    ");
				jsContent.append("}else{");
				jsContent.append(" var inputHTML1 = \"\";");
				jsContent.append(" inputHTML1+=\"<a class=\\\"common_button2 common_button_icon file_click\\\" href=\\\"###\\\"><em class=\\\"ico16 affix_16\\\"></em>添加\";");
				jsContent.append("inputHTML1+= \"<INPUT type=\\\"file\\\" name=\\\""+filePrefix+"file\" + i + \"\\\" id=\\\""+filePrefix+"file\" + i + \"\\\" ");
				
				if(isRequired){
					jsContent.append(" isRequired=\\\"true\\\" image=\\\"false\\\" ");
				}
				jsContent.append(" onchange=\\\""+filePrefix+"addNextInput(this)\\\" onkeydown=\\\"return false\\\" onkeypress=\\\"return false\\\" style=\\\"width: 100%\\\"/>\";");
				jsContent.append("inputHTML1+=\"</a>\";");
				jsContent.append(" e.innerHTML=inputHTML1;");
				jsContent.append("}");
				jsContent.append("document.getElementById(\""+fileInputDiv+"\").appendChild(e);");
				jsContent.append("}");
				jsContent.append("function "+filePrefix+"getIndex(index)");
				jsContent.append("{");
				jsContent.append("var name = '"+fileNameUl+"' + index;");
				jsContent.append("var container = document.getElementById(\""+fileNameUl+"\");");//fileNameDIV是文件选择框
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
			
				jsContent.append("</script>");
				jsWriter.write(jsContent.toString());
			}
	}

	/**
	 * Conversion is left entirely to MultiFileUploadConverter, which is called with an empty
	 * string rather than with the submitted list.
	 */
	public Object getConvertedValue(MFacesContext context, MUIComponent component, Object submittedValue) throws MConverterException {
		MultiFileUploadConverter converter = new MultiFileUploadConverter();
		return converter.getAsObject(context, component, "");
	}
	
	/**
	 * 取得ajax刷新后的值
	 * @param context
	 * @param uploadFile
	 * @param toText
	 * @return
	 */
	public String encodeAjaxResponseValue(MFacesContext context,MultiFileUpload uploadFile,boolean toText){
		// Returns script that fills and shows the file cell when stored files exist, or hides and
		// empties it when none do; when the field does not display data, it returns an empty
		// string.
		StringBuffer ajaxValue=new StringBuffer();
		StringBuffer fileBuffer=new StringBuffer();
		String uploadFileId=uploadFile.getClientId(context);
		String filePrefix=uploadFileId+uploadFile.getFileIdSeparator();
		String fileTd=filePrefix+"fileTd";
		String contentPath = context.getExternalContext().getRequestContextPath();
		if(uploadFile.isDisplayData()){
			List fileList=getFileList(uploadFile);
			if(fileList!=null&&fileList.size()>0){
				
				fileBuffer.append("<table id='"+filePrefix+"fileBaseViewTab' border='0' align='left' cellpadding='0' cellspacing='0' >");
				fileBuffer.append("<tbody>");
				for(Iterator iter=fileList.iterator();iter.hasNext();){
					// Each row is a two-column result from getFileList: the file id first, then
					// the file name.
					Object[] file=(Object[])iter.next();
					String fileId=(String)file[0];
					String fileName=(String)file[1];
					fileBuffer.append("<tr id='view"+fileId+"'>");
					fileBuffer.append("<td style='border-width:0px;' align='left' >");
					
					if(uploadFile.isDownload()){
						String downloadUrl=contentPath+"/uploadFileHelperServlet?";
						downloadUrl+="entity="+uploadFile.getEntity();
						downloadUrl+="&name="+uploadFile.getFileName();
						downloadUrl+="&mappingType="+uploadFile.getType();
						if(uploadFile.getStoreType()==null||"db".equals(uploadFile.getStoreType())){
							downloadUrl+="&contents="+uploadFile.getContents();
						}
						downloadUrl+="&id="+uploadFile.getFileId();
						downloadUrl+="&idValue="+fileId;
						downloadUrl+="&type=downLoad";
						downloadUrl+="&storeType="+uploadFile.getStoreType();
						if("file".equals(uploadFile.getStoreType())){
							downloadUrl+="&filePath="+URLEncoder.encode(getFilePath(context,uploadFile));
						}
						fileBuffer.append("<a href='"+downloadUrl+"' >");
						fileBuffer.append(escapeHtml(fileName));
						fileBuffer.append("</a>");
					}else{
						fileBuffer.append(escapeHtml(fileName));
					}
					fileBuffer.append("</td>");
					fileBuffer.append("<td width='5px' style='border-width:0px;'>");
					fileBuffer.append("</td>");
					fileBuffer.append("<td style='border-width:0px'>");
					if(uploadFile.isDelete()&&!toText){
						// The onclick quotes are written as \" because this markup ends up inside
						// the double-quoted string assigned to innerHTML below.
						fileBuffer.append("<img valign='bottonm' style='cursor:hand' src='"+contentPath+"/resource/images/delete.png' ");
						fileBuffer.append("alt='"+this.getDeleteButtonTitle()+"' border='0' onclick=\\\""+filePrefix+"delView('view"+fileId+"','"+fileId+"')\\\" align='left'/>");
					}
					fileBuffer.append("</td>");
					fileBuffer.append("</tr>");
					
				}
				fileBuffer.append("</tbody>");
				fileBuffer.append("</table>");
				// Every statement checks that the cell exists, so the script does nothing on a
				// page where the component was not rendered.
				ajaxValue.append("if(document.getElementById('"+fileTd+"'))");
				ajaxValue.append("document.getElementById('"+fileTd+"').style.display='block';");
				ajaxValue.append("if(document.getElementById('"+fileTd+"'))");
				ajaxValue.append("document.getElementById('"+fileTd+"').innerHTML=\""+fileBuffer.toString()+"\";");
				
			}else{//没有文件时隐藏并清空附件列表
				ajaxValue.append("if(document.getElementById('"+fileTd+"'))");
				ajaxValue.append("document.getElementById('"+fileTd+"').style.display='none';");
				ajaxValue.append("if(document.getElementById('"+fileTd+"'))");
				ajaxValue.append("document.getElementById('"+fileTd+"').innerHTML='';");
			}
		}
		if (ajaxValue.length() > 0) {
			return ajaxValue.toString();
		}
		return "";
	}
	
	/**
	 * Checks run only for "encode" or "decode". Encode needs a file id, while decode or a
	 * downloadable field needs an entity, and both need a name and a length. Empty contents are
	 * refused when the store type is null or "db", and when contents are set a mapping type is
	 * required. For example, "decode" with store type "file" and no contents passes once entity,
	 * name and length are set.
	 */
	public static void validateUploadFileAttribute(MultiFileUpload uploadFile,String type){
		if(type==null){
			return;
		}
		if(type.trim().length()==0||(!type.equals("encode")&&!type.equals("decode"))){
			return;
		}
		if(type.equals("encode")&&(uploadFile.getFileId()==null||uploadFile.getFileId().trim().length()==0)){
			throw new RuntimeException("The fileId of UploadFile not null!");
		}
		if((type.equals("decode")||uploadFile.isDownload())&&(uploadFile.getEntity()==null||uploadFile.getEntity().trim().length()==0)){
			throw new RuntimeException("The entity of UploadFile not null!");
		}
		if(uploadFile.getFileName()==null||uploadFile.getFileName().trim().length()==0){
			throw new RuntimeException("The name of UploadFile not null!");
		}
		if(uploadFile.getLength()==null||uploadFile.getLength().trim().length()==0){	
			throw new RuntimeException("The length of UploadFile not null!");
		}
		if(uploadFile.getContents()==null||uploadFile.getContents().trim().length()==0){	
			if((uploadFile.getStoreType()==null||"db".equals(uploadFile.getStoreType()))){
				throw new RuntimeException("The contents of UploadFile not null!");
			}
		}else{
			if(uploadFile.getType()==null||uploadFile.getType().trim().length()==0){	
				throw new RuntimeException("The type of UploadFile not null!");
			}
		}
	}
	private boolean hasClientValidator(MultiFileUpload component) {
	        boolean result = false;

	        MValidator[] validators = component.getValidators();
	        for (MValidator v : validators) {
	            if (v instanceof ClientValidator) {
	                result = true;
	                break;
	            }
	        }
	        return result;
	}
	/**
	 * Builds "select <id> ,<name>  from <entity>", e.g. "select id ,title  from Doc"; the spaces
	 * after each name let convertHql find them, and the SQL returned by convertHql runs with no
	 * parameters.
	 */
	private List getFileList(MultiFileUpload uploadFile) {
		String entityName=uploadFile.getEntity();
		String fileId=uploadFile.getFileId();
		String fileName=uploadFile.getFileName();
		String mappingType=uploadFile.getType();
		DataService dataService = (DataService) MFormContext.getService("DataService");
		StringBuffer hql = new StringBuffer();
		hql.append("select ");
		hql.append(fileId);
		hql.append(" ,");
		hql.append(fileName);
		hql.append(" ");
		hql.append(" from ");
		hql.append(entityName);
		String sql=convertHql(entityName, hql.toString());
		return dataService.querySqlList(sql,null,null);
	}
	
	 /**
	  * Turns the entity query into SQL by replacing the entity name with its mapped table and each
	  * property name with its first mapped column, using the Hibernate mapping from the session
	  * factory.
	  */
	 private String convertHql(String entityName,String hql){
			if(hql==null){
				return hql;
			}

			DASAgent.getFormDASService();
			// The "&" prefix makes Spring return the LocalSessionFactoryBean itself rather than
			// the SessionFactory it produces, which is needed to read its Configuration.
			LocalSessionFactoryBean configBean = (LocalSessionFactoryBean) SpringAdapter.getBean("&sessionFactory");
			Configuration conf = configBean.getConfiguration();
			PersistentClass pCls=conf.getClassMapping(entityName);
			String tableName=pCls.getTable().getName();
			// Only the first occurrence of the entity name is replaced, e.g. "from Doc" becomes
			// "from DOC_T ".
			int index=hql.indexOf(entityName);
			hql=hql.substring(0,index)+tableName+" "+hql.substring(index+entityName.length());
			Iterator pIte=pCls.getPropertyIterator();
			HashMap colNames=new HashMap();
			while(pIte.hasNext()){
				Property property=(Property)pIte.next();
				String pName=property.getName();
				for(Iterator colIter=property.getColumnIterator();colIter.hasNext();){
					Column col=(Column)colIter.next();
					String colName=col.getName();
					colNames.put(pName, col.getName());
					// Matching "name " with a trailing space replaces whole property names only;
					// the break keeps just the first column of a multi-column property.
					pName+=" ";
					int index2=hql.indexOf(pName);	
					if(index2>=0){
						hql=hql.substring(0,index2)+col.getName()+" "+hql.substring(index2+pName.length());
					}
					break;
				}
			}
			Property identifierProperty=pCls.getIdentifierProperty();
			// Hibernate's property iterator does not include the identifier, so the id property is
			// mapped to its column in a separate pass.
			for(Iterator kIte=identifierProperty.getColumnIterator();kIte.hasNext();){
				Column col=(Column)kIte.next();
				String colName=col.getName();
				String key=identifierProperty.getName();
				key+=" ";
				int index2=hql.indexOf(key);
				if(index2>=0){
					hql=hql.substring(0,index2)+col.getName()+" "+hql.substring(index2+key.length());
				}
			}
			
	    	return hql;
		}
}
