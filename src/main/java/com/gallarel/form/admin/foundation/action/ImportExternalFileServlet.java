/*
 * Receives a multipart upload and splits it into plain form fields and one file stream, then
 * branches on the importType request parameter. Entity files become a JSON list of properties,
 * form model files replace the form model held in the session, and BPMN files go to the process
 * service to create a template. Each branch forwards to a callback page; any exception instead
 * forwards back to the matching import page with importState false. The stream is shared by all
 * branches and closed in the finally block.
 */
package com.gallarel.form.admin.foundation.action;

import com.gallarel.api.MFExecutionService;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.common.utils.EntityUtil;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.admin.process.service.ProcessService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.entity.ModelHelper;
import com.gallarel.form.entity.models.Property;
import com.gallarel.form.entity.models.XsdClass;
import com.gallarel.form.entity.models.XsdClassRootModel;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.office.custom.datasource.action.ImportFormFileConvertDataSourceMapHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class ImportExternalFileServlet extends HttpServlet {
	private static final long serialVersionUID = -3740050782126022547L;

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		// Must run before any parameter is read, or the container may already have decoded
		// parameters with its default charset.
		request.setCharacterEncoding("UTF-8");
		request.getContextPath();
		InputStream input = null;
		String iframewindowid = null;
		Map<String, String> formFieldMap = new HashMap<String, String>();
		// importType, dataType and entity are read as ordinary request parameters, while
		// iframewindowid and processId come from the parsed multipart fields.
		String importType = request.getParameter("importType");

		DiskFileItemFactory factory = new DiskFileItemFactory();
		ServletFileUpload upload = new ServletFileUpload(factory);
		try {
			List<FileItem> items = upload.parseRequest(request);
			// Form fields are decoded as UTF-8 into formFieldMap; for file parts only the stream
			// is kept, so with several files input ends up as the last one's stream.
			for (FileItem fileItem : items) {
				if (fileItem.isFormField()) {
					String fieldName = fileItem.getFieldName();
					String fieldValue = fileItem.getString("utf-8");
					formFieldMap.put(fieldName, fieldValue);
				} else {
					input = fileItem.getInputStream();
				}
			}
			
			iframewindowid = formFieldMap.get("iframewindowid");
			request.setAttribute("iframewindowid", iframewindowid);
			
			if ("entity".equals(importType)){
				List<EntityProperty> properties = new ArrayList<EntityProperty>();
				String dataType = request.getParameter("dataType");
				// The old format is a data source file turned into an XSD root model whose classes
				// are searched for the requested entity; any other dataType is parsed as entity
				// XML.
				if ("old".equals(dataType)){
					new ModelHelper();
					XsdClassRootModel xsdModel = ModelHelper.dsFile2XsdRootModel(input,false);
					List xsds = xsdModel.getXsdClasses();
					if (xsds.size()>0){
						// Defaults to the first class, which the loop overrides with the last
						// class whose simple name matches: entity com.x.Order becomes Order and
						// matches class a.b.Order. A dot at position 0 is not stripped, since
						// index must exceed 0.
						XsdClass xsdClass = (XsdClass)xsds.get(0);	
						String entity = request.getParameter("entity");
						int index = entity.lastIndexOf(".");
						if(index>0)
							entity = entity.substring(index+1);
						for (Iterator iter = xsds.iterator();iter.hasNext();){
							XsdClass xsdClassItem = (XsdClass)iter.next();
							String name = xsdClassItem.getFullName();
							index = name.lastIndexOf(".");
							if(index>0)
								name = name.substring(index+1);
							if (name.equals(entity))
								xsdClass = xsdClassItem;
						}
						// Each XSD property maps one to one: desc becomes the name, name becomes
						// mid, and the type name is coded by convertType.
						properties = new ArrayList<EntityProperty>();
						List xsdPropertis = xsdClass.getProperties();
						for (Iterator iter = xsdPropertis.iterator();iter.hasNext();){
							Property xsdProperty = (Property)iter.next();
							EntityProperty property = new EntityProperty();
							property.setColName(xsdProperty.getColumnName());
							property.setName(xsdProperty.getDesc());
							property.setIsCol(xsdProperty.isDbColumn());
							property.setMid(xsdProperty.getName());
							property.setIsKey(xsdProperty.isPrimaryKey());
							property.setLength(xsdProperty.getLength());
							property.setType(convertType(xsdProperty.getType().getTypeName()));
							property.setUiType(1);
							properties.add(property);
						}
					}
				}else{
					properties=EntityUtil.parseUploadEntityXml(input);
				}	

				// Single quotes are escaped first, then double quotes become single, so
				// {"n":"O'Neil"} turns into {"n":"O\'Neil"} and then {'n':'O\'Neil'}; the reverse
				// order would escape the quotes just produced.
				String jsonData = CommonUtil.objListToJson(properties);
				jsonData= jsonData.replace("'", "\\'").replaceAll("\"", "'");
				request.setAttribute("properties", jsonData);
				request.getRequestDispatcher("/form/admin/foundation/importEntityFileCallback.jsp").forward(request, response);
			} else if ("formModel".equals(importType)) {
				handleFormModel(request, input);
				request.getRequestDispatcher("/form/admin/foundation/importFormModelCallback.jsp").forward(request, response);
			} else if ("bpmn".equals(importType)){
				String processDid = formFieldMap.get("processId");
				ProcessService processService = (ProcessService)MFormContext.getService("processServiceImpl");
				String pkgTid = processService.createProcessBPMNTmpl(processDid,input,(MFExecutionService)request.getSession().getAttribute("ExecutionService"));
				// A null template id counts as failure and returns the user to the import page
				// instead of the callback.
				if(pkgTid!=null){
	            	String result = "{'result':true,'pkgTid':'" + pkgTid + "'}";
	            	request.setAttribute("importResult", result);
	            	request.getRequestDispatcher("/form/admin/process/importBPMNCallback.jsp").forward(request, response);
				}else{
					String result = "{'result':false}";
	            	request.setAttribute("importState", "false");
	            	request.setAttribute("importResult", result);
	            	request.getRequestDispatcher("/form/admin/process/importBPMN.jsp").forward(request, response);
				}
			}
		} catch (Exception e) {
			// An importType matching none of the three types forwards nowhere.
			e.printStackTrace();
			request.setAttribute("importState", "false");
			if ("formModel".equals(importType)) {
				request.getRequestDispatcher("/form/admin/foundation/importFormModelFile.jsp").forward(request, response);
			} else if ("entity".equals(importType)) {
				request.getRequestDispatcher("/form/admin/foundation/importEntityFile.jsp").forward(request, response);
			}else if ("bpmn".equals(importType)){
				String result = "{'result':false}";
            	request.setAttribute("importState", "false");
            	request.setAttribute("importResult", result);
            	request.getRequestDispatcher("/form/admin/process/importBPMN.jsp").forward(request, response);
			}
			e.printStackTrace();

		} finally {
			if(input!=null)
				input.close();
		}
	}
	
	// Maps an xsd type name to the entity property type code
	private int convertType(String type){
		// Matching is exact and case sensitive, so anything unlisted, including null or Integer,
		// falls to 14, the same code as Object and List.
		if ("string".equals(type))
			return 1;
		else if ("integer".equals(type))
			return 2;
		else if ("long".equals(type))
			return 3;
		else if ("float".equals(type))
			return 4;
		else if ("double".equals(type))
			return 5;
		else if ("boolean".equals(type))
			return 6;
		else if ("timestamp".equals(type))
			return 7;
		else if ("binary".equals(type))
			return 8;
		else if ("number".equals(type))
			return 9;
		else if ("Object".equals(type))
			return 14;
		else if ("List".equals(type))
			return 14;
		else if ("DataObject".equals(type))
			return 13;
		else
			return 14;
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	/**
	 * The imported model takes over the identity of the session's current form: its id, name,
	 * formTId and published flag are copied before it replaces that model under
	 * ActionConstants.FORM_MODEL.
	 */
	private void handleFormModel(HttpServletRequest request, InputStream input) {
		HttpSession session = request.getSession();

		FormModel curModel = null;
		FormModel model = null;
		FormContentHelper helper = new FormContentHelper();
		try {
			model = helper.parseDocument(input, true);
		} catch (Exception e) {
			System.out.println("Error parse document for import xml file.");
			e.printStackTrace();
		}
		String oldFormDid = model.getId();

		curModel = (FormModel) session.getAttribute(ActionConstants.FORM_MODEL);
		String formDid = curModel.getId();
		// One trailing dot is removed, so form1. becomes form1; this id goes only to the
		// converter, while the model keeps the unchanged id.
		if (formDid != null && formDid.endsWith(".")) {
			formDid = formDid.trim();
			formDid = formDid.substring(0, formDid.trim().length() - 1);
		}
		model.setId(curModel.getId());
		model.setName(curModel.getName());
		model.setFormTId(curModel.getFormTId());
		model.setPublished(curModel.isPublished());
		session.setAttribute(ActionConstants.FORM_MODEL, model);

		int curPhase = CommonUtil.getCurPhase();
		// Only in phase 4, the id MenuAction sets for customize, is the data source map converted
		// from the uploaded form id to the current one and stored as DataSourceModel.
		if (curPhase == 4) {
			Map map = ImportFormFileConvertDataSourceMapHelper.convertDataSourceMap2Latest(curModel, model, oldFormDid, formDid);
			session.setAttribute("DataSourceModel", map);
		}

	}
}
