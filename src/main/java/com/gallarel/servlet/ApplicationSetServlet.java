/*
 * Serves three actions chosen by the "type" request parameter: importing an uploaded .xls workbook
 * into a form's entities, exporting the form's entity records to an .xls download, and downloading
 * an empty template workbook. Each request loads a Utilization record by templateId and resolves
 * the form model from stored template content. It then reads per-component permission rows to mark
 * columns as required on import or shown on export. Sheet layout comes from entity property
 * metadata held as "name_mid_type" strings, with one sheet per entity whose name comes from a
 * catalog entry. On each sheet, row 0 holds a merged title, row 1 the column headers, and data
 * starts at row 2.
 */
package com.gallarel.servlet;

import com.gallarel.api.identity.MFUser;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.extention.DBHelper;
import com.gallarel.form.admin.custom.helper.ExpressionHelper;
import com.gallarel.form.admin.custom.utilization.model.Utilization;
import com.gallarel.form.admin.custom.utilization.service.UtilizationService;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.admin.form.model.FormInfo;
import com.gallarel.form.admin.security.model.FormSecurity;
import com.gallarel.form.admin.security.model.FormSecurityOperateSet;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.api.MFormProperties;
import com.gallarel.form.engine.FormConstants;
import com.gallarel.form.engine.datamapping.service.DataValidateService;
import com.gallarel.form.model.FormContainer;
import com.gallarel.form.model.component.basic.DateTextBox;
import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.model.component.composite.QueryItem;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.form.model.form.security.AuthorizationInfo;
import com.gallarel.form.model.form.security.AuthorizationScope;
import com.gallarel.form.model.form.security.AuthorizationScopeItem;
import com.gallarel.form.model.form.security.FormSecurityInfo;
import com.gallarel.mobile.ErrorBean;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.matrix.faces.component.MUIComponent;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.lang.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.Region;
import org.apache.poi.poifs.filesystem.OfficeXmlFileException;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * 调用导入的服务
 */
public class ApplicationSetServlet extends HttpServlet implements Servlet {
	static final long serialVersionUID = 1L;
	/**
	 * Both service beans are set once in init and then read by every request thread that runs on
	 * this single servlet instance.
	 */
	DataValidateService dataValidateService;
	UtilizationService utilizationService;
	
	@Override
	public void init() {
		ServletContext servletContext = getServletContext();
		WebApplicationContext ctx = WebApplicationContextUtils
				.getWebApplicationContext(servletContext);

		this.dataValidateService = (DataValidateService) ctx
				.getBean("dataValidateService");
		this.utilizationService = (UtilizationService) ctx
		          .getBean("utilizationService");

	}
	
	/**
	 * The service method below is overridden and does not call the superclass, so the container
	 * dispatches requests straight to it. These two methods only forward into it when they are
	 * called directly.
	 */
	@Override
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		this.service(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		this.service(request, response);
	}

	@SuppressWarnings("unchecked")
	protected void service(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		DataService dataService = (DataService)MFormContext.getService("DataService");
		// 获取模版的id
		String templateId = request.getParameter("templateId");
		String configUUID = request.getParameter("configUUID");
		String importType = request.getParameter("importType");
		// 获取表单模型
		FormModel model = getFormModel(templateId, configUUID);
		String type = request.getParameter("type");
		
		Utilization utilization = utilizationService.getUtiliById(templateId);
        String displayItems = utilization.getDisplayItems();
        // Splits the comma-separated display item list; the resulting array is passed to
        // getWorkBookTemplate for both export and template.
        String[] displayItemArray = displayItems.split(",");
		
		// 导入
		if ("import".equals(type)) {
			//获取权限设置
			String power = utilization.getAddPower();
			  
			String formId = model == null ? null : model.getId();
			  
			// Picks the uuid of the newest template version for the form id, using a subquery for
			// the largest m_version with that id.
			String formuuid = (String)dataService.querySqlValue("select m_uuid from mf_tmpl_form where m_id = '"+formId+"' "
			  		+ "and m_version =(select max(m_version) from mf_tmpl_form where m_id = '"+formId+"' ) ",null,null);
			  
			// A component id that appears in several permission rows keeps the value from the last
			// row returned, because each put overwrites the previous entry.
			HashMap<String, Boolean> requiredMap = new HashMap<String, Boolean>();//key:在权限表中的componentId(控件id)
			                                                                      //value:在权限表中的isRequired（是否必填，1必填，0不是必填）
			  if(formuuid!=null && formuuid.trim().length()>0)
			  {
				  List<FormSecurity> securitys = dataService.queryList("from FormSecurity where scopeUuid = '" + power + "' "
				  		+ "and formUuid = '"+formuuid+"'",null); 
				  if(securitys!=null && securitys.size()>0)
				  {
					  int isRequired = 0;
					  for (FormSecurity security : securitys) 
					  {
						String componentId = security.getComponentId();
						isRequired = security.getIsRequired(); 
						if(componentId!=null && componentId.trim().length()>0)
						{
							requiredMap.put(componentId, isRequired==1);
						}
					  }
				  }
				 
			  }
			//获取权限设置end
			
			InputStream input = null;
			// DiskFileItemFactory defaults keep small uploads in memory and spill larger ones to
			// temporary files.
			DiskFileItemFactory factory = new DiskFileItemFactory();
			ServletFileUpload upload = new ServletFileUpload(factory);
			List<ErrorBean> errorList = new ArrayList<ErrorBean>();
			List<DataObject> allList = new ArrayList<DataObject>();
			List<FileItem> items = null;
			// 上传文件
			try {
				// A request that is not valid multipart fails here and is rethrown as a
				// ServletException, so none of the status handling below runs.
				items = upload.parseRequest(request);
			} catch (FileUploadException e) {
				e.printStackTrace();
				throw new ServletException(e);
			}
			// An empty flag means no file part was seen. It later selects the internal-error text
			// but skips the forward, which leaves the response body empty.
			String flag = "";
			Iterator it = items.iterator();
			while (it.hasNext()) {
				FileItem fileItem = (FileItem) it.next();
				// 判断是否是文件
				if (!fileItem.isFormField()) {
					fileItem.getName();
					input = fileItem.getInputStream();
					// 获取文件
					
					try {
						Object workBook = null;
						HSSFWorkbook hssfWorkbook = new HSSFWorkbook(input);
						// The validation service fills errorList and allList and returns a status
						// string. Only the values tested below get a specific message; "success"
						// leads to the success page.
						flag = dataValidateService.uploadExcelXls(hssfWorkbook, type, model, errorList, templateId, allList, importType, requiredMap);
					} catch (OfficeXmlFileException | IOException e) {
						// a file that is no .xls workbook: an .xlsx, or another file such as a .txt
						flag = "ioerror";
					} catch (Exception e) {
						// Forwards immediately with the collected row errors. Setting flag to
						// "error" stops the block below from forwarding a second time.
						flag = "error";
						request.setAttribute("errorList", errorList);
						request.getRequestDispatcher("/form/html5/admin/servlet/errorList.jsp").forward(request, response);
					}
				}
			}
			// The request URI serves as the prefix of the success forward, so the success page
			// path is resolved relative to this servlet's own URI.
			String webContextPath = request.getRequestURI();
			
			
			if (flag.equals("success")) {
				request.setAttribute("statusMessage", "success");
				 request.getRequestDispatcher(webContextPath+
						 "/" +"AppSetSuccess.rform?iframewindowid=UpLoadDialog&statusMessage="
						 +flag).forward(request,response);
				 // Returning right after the forward keeps any later code from writing to a
				 // response that has already been committed.
				 return; 
			} else {
				// Every branch of the chain below replaces this initial text. For example, flag
				// "sheet is null" gives "构造表格失败！", and any unrecognised flag gives "内部错误！".
				String errorMessage = "导入错误！";
				if (flag.equals("model is null")) {
					errorMessage = "表单模型为空！";
				} else if (flag.equals("sheet is null")) {
					errorMessage = "构造表格失败！";
				} else if (flag.equals("data is null")) {
					errorMessage = "数据为空！";
				} else if (flag.equals("excel is null")) {
					errorMessage = "表格数据为空！";
				} else if (flag.equals("excel is incorrect")) {
					errorMessage = "表格名错误！";
				} else if(flag.equals("ioerror")){
					errorMessage = "暂仅支持xls格式文件！";
				}else{
					errorMessage = "内部错误！";
				}
				// The "error" case has already forwarded to the error page, and the empty case has
				// no file, so only the other status values reach the error page here.
				if(!"error".equals(flag) && !"".equals(flag)){
					request.setAttribute("errorMessage", errorMessage);
					request.getRequestDispatcher(
							"/form/html5/admin/servlet/errorList.jsp").forward(
							request, response);
				}
				
			}
		// 导出
		} else if ("export".equals(type)) {

			//获取权限设置
			String power = utilization.getEditPower();
			  
			String formId = model == null ? null : model.getId();
			  
			String formuuid = (String)dataService.querySqlValue("select m_uuid from mf_tmpl_form where m_id = '"+formId+"' "
			  		+ "and m_version =(select max(m_version) from mf_tmpl_form where m_id = '"+formId+"' ) ",null,null);
			  
			// A component that has no permission row is missing from the map, and the export loops
			// treat a missing entry as shown.
			HashMap<String, Boolean> displayMap = new HashMap<String, Boolean>();//key:在权限表中的componentId(控件id)
			                                                                     //value:在权限表中的isDisplay（是否显示，1显示，0不显示）
			  if(formuuid!=null && formuuid.trim().length()>0)
			  {
				  List<FormSecurity> securitys = dataService.queryList("from FormSecurity where scopeUuid = '" + power + "' "
				  		+ "and formUuid = '"+formuuid+"'",null); 
				  if(securitys!=null && securitys.size()>0)
				  {
					  int isDisplay = 1;
					  for (FormSecurity security : securitys) 
					  {
						String componentId = security.getComponentId();
						isDisplay = security.getIsDisplay(); 
						if(componentId!=null && componentId.trim().length()>0)
						{
							displayMap.put(componentId, isDisplay==1);
						}
					  }
				  }
				 
			  }
			//获取权限设置end
			
			if (model != null) {
				// Builds a sheet for each entity with its title and header rows; the loops below
				// then write data rows starting at row 2 of those sheets.
				HSSFWorkbook workBook = getWorkBookTemplate(model, type, displayItemArray, displayMap,request);

				List<FormVariable> formVariables = model.getFormVariables();// 获取表单中的实体变量
				// 遍历实体结构
				String mainEntity = null;
				List<String> entityPathList = new ArrayList<String>();// entity路径的list，元素顺序为：主-子表1-子表2-...
				Map<String, List<String>> map = new HashMap<String, List<String>>();// key--实体路径变量；value--单个实体下的所有属性名
				/* 创建所有表格 */
				// 添加主表的属性名
				mainEntity = addMainEntityPropertyName(formVariables,
						entityPathList, map);
				// 添加子表的属性名
				addSubEntityPropertyName(formVariables, entityPathList, map);
				Map<String, List<DataObject>> mainObjDatasMap = new HashMap<String, List<DataObject>>();
				Map<String, List<DataObject>> dataMap = new HashMap<String, List<DataObject>>();
				List<DataObject> mainObjDatas = new ArrayList<DataObject>();
				// 查询所有子表、主表的数据
				dataObjectSetting(dataService, formVariables, mainObjDatasMap, dataMap);
				if (entityPathList != null && entityPathList.size() > 0) {
					// The text after the last dot is used as the entity name, for example
					// "a.b.Order" gives "Order".
					String entityPath = entityPathList.get(0);
					String entityName = entityPath.substring(entityPath.lastIndexOf(".") + 1);
					// 获取属性的选项select
					Map<String, String> proOptionMap = new HashMap<String, String>();
					if (entityPath != null && entityPath.trim().length() > 0) {
						// Collects property mid to options string for the first entity. The option
						// loops later use it to replace stored codes with their display names.
						String hql = "from EntityProperty where entityUuid=(select uuid from EntityInfo where entity='"+ entityPath + "')";
						List<EntityProperty> entityPropertyList = dataService.queryList(hql, null);
						if (entityPropertyList != null && entityPropertyList.size() > 0) {
							for (EntityProperty entityProperty : entityPropertyList) {
								String option = entityProperty.getOptions();
								if (option != null && ! "".equals(option)) {
									proOptionMap.put(entityProperty.getMid(),option);
								}
							}
						}
					}
					mainObjDatas = mainObjDatasMap.get(entityPath);
				
					// A single entry in map means only the main entity was registered, so the
					// export uses a one-sheet layout with no "$n" link column.
					if (map != null && map.size() == 1) {//不存在子表
						for (int i = 0; i < mainObjDatas.size(); i++) {
							DataObject mainObj = mainObjDatas.get(i);

							/* 写入主表数据 */
							HSSFSheet mainSheet = workBook.getSheetAt(0);
							// Data starts at row 2 because getWorkBookTemplate already filled row
							// 0 with the merged title and row 1 with the headers.
							HSSFRow row = mainSheet.createRow(i + 2);
							List<String> pros = map.get(entityPath);
							List<String> newPros = new ArrayList<String>();
							if (pros != null && pros.size() > 0) {
								// This removes the "$" marker from the list stored in map itself.
								// The first row drops it, so on later rows index 0 holds a real
								// property and nothing more is removed.
								if (pros.get(0).contains("$")) {
									pros.remove(0);
								}
								//去掉uuid,rBizId,bizId等无用字段、过滤不显示的主表字段
										for (int x = 0; x < pros.size(); x++) {
										String pro = pros.get(x);
										if (pro != null && pro.trim().length() > 0
												&& !pro.startsWith("mBizId")
												&& !pro.startsWith("uuid")
												&& !pro.startsWith("rBizId")
												&& !pro.startsWith("createUser")
												&& !pro.startsWith("lastModifyUser")
												&& !pro.startsWith("lastModifyDate")
												&& !pro.startsWith("createDate")
												&& !pro.startsWith("lockUser")
												&& !pro.startsWith("mStatus")
												&& !pro.startsWith("mOrder")) {
											
											// The mid is the text between the first and last
											// underscore, for example "Amount_amt_4" gives "amt".
											// This only isolates the mid when the display name
											// itself contains no underscore.
											String mid = pro.substring(pro.indexOf("_") + 1,pro.lastIndexOf("_"));
											if(mid==null || mid.endsWith("Id") == false)
											{
												boolean flag = true;
												Boolean isDisplay = displayMap.get(mid);
												if (isDisplay != null && isDisplay == false) {
													flag = false;
												}
												if(flag)
												{
													newPros.add(pro);
												}
											}
										
										}
									}
								// k advances only when a cell is written, so the kept fields fill
								// consecutive columns from 0 with no gaps.
								int k = 0;
								for (int j = 0; j < newPros.size(); j++) {
									String name_mid_type_ = newPros.get(j);
									String mid = name_mid_type_.substring(name_mid_type_.indexOf("_") + 1,
											name_mid_type_.lastIndexOf("_"));
									if (mid != null && mid.trim().length() > 0
											&& !"mBizId".equals(mid) && !"uuid".equals(mid) && !"rBizId".equals(mid)
											&& !"createUser".equals(mid) && !"lastModifyUser".equals(mid)
											&& !"createDate".equals(mid)
											&& !"lastModifyDate".equals(mid)
											&& !"lockUser".equals(mid)
											&& !"mStatus".equals(mid)
											&& !"mOrder".equals(mid)) {
										// The type code is the text after the last underscore; a
										// suffix that is not numeric throws NumberFormatException.
										int dataType = Integer.valueOf(name_mid_type_.substring(name_mid_type_.lastIndexOf("_") + 1));
										HSSFCell cell = row.createCell(k);
										k++;
										// Types 2 and 3, like the fallback branch, write blank or
										// null values as an empty string. Types 4, 5 and 9 write
										// "0" instead, still as a string cell.
										if (dataType == 2) {
											String valuex = mainObj.getString(mid);
											if (valuex == null
													|| valuex.trim().length() == 0) {
												valuex = "";
											}
											cell.setCellValue(valuex);
										} else if (dataType == 3) {
											String valuex = mainObj.getString(mid);
											if (valuex == null
													|| valuex.trim().length() == 0) {
												valuex = "";
											}
											cell.setCellValue(valuex);
										} else if (dataType == 4
												|| dataType == 5
												|| dataType == 9) {
											String valuex = mainObj.getString(mid);
											if (valuex == null
													|| valuex.trim().length() == 0) {
												valuex = "0";
											}
											cell.setCellValue(valuex + "");
										} else if (dataType == 6) {
											String valuex = mainObj.getString(mid);
											if (valuex != null) {
												if ("true".equals(valuex)
														|| "是".equals(valuex)) {
													cell.setCellValue(true);
												} else {
													cell.setCellValue(false);
												}
											} else {
												cell.setCellValue(false);
											}
										} else if (dataType == 7) {
											// The date pattern comes from the view component with
											// the same id: a DataCell's format pattern or a
											// DateTextBox's date pattern. A missing component or a
											// blank pattern falls back to the default pattern.
											MUIComponent component = findComponentById(model.getViewRoot(),mid);
											String format = "yyyy-MM-dd HH:mm:ss";
											if(component instanceof DataCell)
											{
												format = ((DataCell)component).getFormatPattern();
											}else if(component instanceof DateTextBox)
											{
												format = ((DateTextBox)component).getDatePattern();
											}
											if(format==null || format.trim().length()==0)
											{
												format ="yyyy-MM-dd HH:mm:ss"; 
											}	
											// A null date leaves the created cell blank.
											// Formatting errors are printed and the cell is left
											// as it was.
											Date valuex = mainObj.getDate(mid);
											SimpleDateFormat sdf = new SimpleDateFormat(
													format);
											if (valuex != null) {
												try {
													cell.setCellValue(sdf.format(valuex));
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										} else if (dataType == 8){//文件
											// Byte content is decoded as UTF-8 text, and a null
											// byte value writes an empty string.
											Object valueObj = mainObj.getBytes(mid);
											if(valueObj != null){
												String valuex = new String(mainObj.getBytes(mid),"UTF-8");
												if (valuex == null
														|| valuex.trim().length() == 0) {
													valuex = "";
												}
												cell.setCellValue(valuex);
											}else{
												cell.setCellValue("");
											}
											
										}else {
											String valuex = mainObj.getString(mid);
											if (valuex == null
													|| valuex.trim().length() == 0) {
												valuex = "";
											}
											cell.setCellValue(valuex);
										}
										
										//添加选项（select等... value-name）
										String option = proOptionMap.get(mid);
										if(option != null && ! "".equals(option)){
											String valuex = mainObj.getString(mid);
											if (valuex == null
													|| valuex.trim().length() == 0) {
												valuex = "";
											}
											// The option id is the text between the first "(" and
											// the next ")", for example "x(k1)" gives "k1". An
											// options string without both brackets makes substring
											// throw.
											String optionId = option.substring(option.indexOf("(")+1,option.indexOf(")"));
											// For "gw" the value is looked up as a role id and the
											// first role's roleName is written. Otherwise the
											// value is matched against the child codes of the code
											// with that id, and the last matching code's name
											// wins.
											if("gw".equals(optionId)){
												
												// Single quotes in the value are doubled before it
												// is placed inside the quoted HQL literal.
												String getRolesHql = "from foundation.org.Role where roleId='"+valuex.replace("'", "''")+"'";
												List<DataObject> roleList = dataService.queryList(getRolesHql, null);
												if(!roleList.isEmpty()){
													String roleName = roleList.get(0).getString("roleName");
													cell.setCellValue(roleName);
												}
												
											}else {
												String getCodesByParentId ="from com.gallarel.form.model.MCode where parentUUID=(select uuid from com.gallarel.form.model.MCode where id='"
														+ optionId + "') "+"order by order";
												List<DataObject> codesList = dataService.queryList(getCodesByParentId, null);
												for (DataObject codeBean :codesList) {
													String id = codeBean.getString("id");
													if (id.equals(valuex) ) {
														cell.setCellValue(codeBean.getString("name"));
													}
												}
											}
										}
									
									}
								}
							}
						}
					} else {//存在子表
						// Multi-sheet layout: column 0 of each main row holds a "$n" key, and
						// every sub-entity row copies it so that sub rows can be tied back to
						// their main row.
						for (int i = 0; i < mainObjDatas.size(); i++) {
							DataObject mainObj = mainObjDatas.get(i);

							/* 写入主表数据 */
							HSSFSheet mainSheet = workBook.getSheetAt(0);
							HSSFRow row = mainSheet.createRow(i + 2);
							HSSFCell cell0 = row.createCell(0);
							// n is the 1-based record number, so the third main record (i = 2)
							// gets "$3" in column 0 of sheet row 4.
							cell0.setCellValue("$" + (i+1));
							List<String> pros = map.get(entityPath);
							if (pros != null && pros.size() > 0) {
								// The "$" placeholder keeps its own position in newPros1, so list
								// index j equals the sheet column and the filled data columns
								// start at 1.
								List<String> newPros1 = new ArrayList<String>();
								for (int j = 0; j < pros.size(); j++) {
									String name_mid_type = pros.get(j);
									if (!name_mid_type.contains("$")) {
										String mid = name_mid_type.substring(
												name_mid_type.indexOf("_") + 1,
												name_mid_type
														.lastIndexOf("_"));
										// 去掉与UI列表的数据重复的字段
										if (mid != null
												&& mid.endsWith("Id") == false) {
											if (mid == null
													|| mid.trim().length() == 0
													|| "mBizId".equals(mid)
													|| "uuid".equals(mid)
													|| "rBizId".equals(mid)
													|| "createUser"
															.equals(mid)
													|| "lastModifyUser"
															.equals(mid)
													|| "createDate"
															.equals(mid)
													|| "lastModifyDate"
															.equals(mid)
													|| "lockUser"
															.equals(mid)
													|| "mStatus"
															.equals(mid)
													|| "cOrder".equals(mid)) {// 如果列名包括的unid,rid等等，都不是需要导出的数据，所以要过滤掉
											} else {
												String name = entityName
														+ "EntityVar." + mid;
												if (mid != null
														&& mid.endsWith("Id") == false) {
													boolean displayed = true;
													Boolean isDisplay = displayMap.get(mid);
													if (isDisplay != null && isDisplay == false) {
														displayed = false;
													}
													if(displayed)
													{
														newPros1.add(name_mid_type);
													}
												}
											}
										}
									} else {
										newPros1.add("$");
									}
								}

								// Cells are created at index j of newPros1; the "$" entry at index
								// 0 is skipped here, so column 0 keeps the "$n" value written
								// above.
								for (int j = 0; j < newPros1.size(); j++) {
									String name_mid_type = newPros1.get(j);
									if (!name_mid_type.contains("$")) {
										String mid = name_mid_type.substring(name_mid_type.indexOf("_") + 1, name_mid_type.lastIndexOf("_"));
										if (mid != null && mid.trim().length() > 0 && !"mBizId".equals(mid)
												&& !"uuid".equals(mid) && !"rBizId".equals(mid)
												&& !"createUser".equals(mid)
												&& !"lastModifyUser".equals(mid)
												&& !"createDate".equals(mid) 
												&& !"lastModifyDate".equals(mid) 
												&& !"lockUser".equals(mid)
												&& !"mStatus".equals(mid) 
												&& !"cOrder".equals(mid)) {// 如果列名包括的bizId,rid等等，都不是需要导出的数据，所以要过滤掉
											int dataType = Integer.valueOf(name_mid_type.substring(name_mid_type.lastIndexOf("_") + 1));
											HSSFCell cell = row.createCell(j);
											if (dataType == 2) {
												String valuex = mainObj.getString(mid);
												if (valuex == null || valuex.trim().length() == 0) {
													valuex = "";
												}
												cell.setCellValue(valuex);
											} else if (dataType == 3) {
												String valuex = mainObj.getString(mid);
												if (valuex == null || valuex.trim().length() == 0) {
													valuex = "";
												}
												cell.setCellValue(valuex);
											} else if (dataType == 4 || dataType == 5 || dataType == 9) {
												String valuex = mainObj.getString(mid);
												if (valuex == null || valuex.trim().length() == 0) {
													valuex = "0";
												}
												cell.setCellValue(valuex + "");
											} else if (dataType == 6) {
												String valuex = mainObj.getString(mid);
												// In this layout a null value simply fails both
												// string comparisons and writes false.
												if ("true".equals(valuex) || "是".equals(valuex)) {
													cell.setCellValue(true);
												} else {
													cell.setCellValue(false);
												}
											} else if (dataType == 7) {
												Date valuex = mainObj.getDate(mid);
												MUIComponent component = findComponentById(model.getViewRoot(),mid);
												String format = "yyyy-MM-dd HH:mm:ss";
												if(component instanceof DataCell)
												{
													format = ((DataCell)component).getFormatPattern();
												}else if(component instanceof DateTextBox)
												{
													format = ((DateTextBox)component).getDatePattern();
												}
												if(format==null || format.trim().length()==0)
												{
													format ="yyyy-MM-dd HH:mm:ss"; 
												}	
												SimpleDateFormat sdf = new SimpleDateFormat(
														format);
												if (valuex != null) {
													try {
														cell.setCellValue(sdf.format(valuex));
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											} else if (dataType == 8){//文件
												Object valueObj = mainObj.getBytes(mid);
												if(valueObj != null){
													String valuex = new String(mainObj.getBytes(mid),"UTF-8");
													if (valuex == null
															|| valuex.trim().length() == 0) {
														valuex = "";
													}
													cell.setCellValue(valuex);
												}else{
													cell.setCellValue("");
												}
												
											}else {
												String valuex = mainObj.getString(mid);
												if (valuex == null
														|| valuex.trim().length() == 0) {
													valuex = "";
												}
												cell.setCellValue(valuex);
											}
											
											//添加选项（select等... value-name）
											String option = proOptionMap.get(mid);
											if(option != null && ! "".equals(option)){
												String valuex = mainObj.getString(mid);
												if (valuex == null || valuex.trim().length() == 0) {
													valuex = "";
												}
												String optionId = option.substring(option.indexOf("(")+1,option.indexOf(")"));
												
												if("gw".equals(optionId)){
													String getRolesHql = "from foundation.org.Role where roleId='"+valuex.replace("'", "''")+"'";
													List<DataObject> roleList = dataService.queryList(getRolesHql, null);
													if(!roleList.isEmpty()){
														String roleName = roleList.get(0).getString("roleName");
														cell.setCellValue(roleName);
													}
													
												}else {
													String getCodesByParentId ="from com.gallarel.form.model.MCode where parentUUID=(select uuid from com.gallarel.form.model.MCode where id='"
															+ optionId + "') "+"order by order";
													List<DataObject> codesList = dataService.queryList(getCodesByParentId, null);
													for (DataObject codeBean :codesList) {
														String id = codeBean.getString("id");
														if (id.equals(valuex) ) {
															cell.setCellValue(codeBean.getString("name"));
														}
													}
												}
											}
										}
									}
								}
							}

							/* 写入子表数据 */
							String mBizId = mainObj.getString("mBizId");
							// 根据主表的BizId查找存在父级子级关系的子表
							if (mBizId != null && mBizId.trim().length() > 0) {
								for (int j = 0; j < entityPathList.size(); j++) {
									String entity = entityPathList.get(j);// 子表实体的全名
									if (entity != null
											&& !entity.equals(mainEntity)) {//排除主表
										// For example, a path ending in "Item2" is processed and
										// one ending in "Item" is skipped; the last character is
										// taken from the trimmed path.
										String lastChar = entity.trim().substring(entity.length() - 1);// 具备自关联关系的Entity名称最后一位都是数字，子表不是
										if (lastChar
												.matches("[0-9]") == true) {
											/* 判断当前子表数据结构是否真的是自关联 */
											String hql = "select count(*) from "
													+ entity + " where rBizId = "
													+ "'" + mBizId + "'";
											Object obj = dataService
													.queryObject(hql, null);
											if (obj != null && Integer
													.valueOf(obj.toString()) != 0) {
												// dataMap holds every row of the entity, loaded in
												// cOrder order by dataObjectSetting; the loop below
												// keeps those whose rBizId equals this main record's
												// mBizId.
												List<DataObject> subDatas = dataMap
														.get(entity);

												if (subDatas != null
														&& subDatas.size() > 0) {
													String id = entity.substring(entity.lastIndexOf(".")+1);
													// The sheet name comes from the same catalog lookup
													// that getWorkBookTemplate used to create the sheet,
													// so getSheet finds the sheet built earlier.
													String formName = getFormName(id,"export");
													HSSFSheet sheet = workBook
															.getSheet(formName);
													List<DataObject> curSubDatas = new ArrayList<DataObject>();// 满足条件的子表数据集合
													// Counted once for each main record before its rows
													// are appended, so successive groups stack up. With
													// title and header present the count starts at 2; a
													// first group of 3 rows fills rows 2 to 4, and the
													// next count gives 5.
													int hasDataRowNum = getHasDataRowNum(sheet);

													for (DataObject d : subDatas) {
														if (mBizId
																.equals(d.getString(
																		"rBizId"))) {
															curSubDatas.add(d);
														}
													}

													if (curSubDatas != null
															&& curSubDatas
																	.size() > 0) {
														for (int x = 0; x < curSubDatas
																.size(); x++) {
															DataObject subData = curSubDatas
																	.get(x);
															HSSFRow subRow = sheet
																	.createRow(
																			hasDataRowNum + x);
															List<String> list = map
																	.get(entity);
															// 获取属性的选项select
															if(entity!=null && entity.trim().length()>0)
															{
																// The options of this entity are added to the shared
																// option map for each sub row. A mid that already
																// came from the main entity is overwritten with this
																// entity's options.
																String hql2 = "from EntityProperty where entityUuid=(select uuid from EntityInfo where entity='"+entity+"')";
											  					List<EntityProperty> entityPropertyList = dataService.queryList(hql2, null);
											  					if(entityPropertyList!=null && entityPropertyList.size()>0)
											  					{
											  						for (EntityProperty entityProperty : entityPropertyList) 
											  						{
																		String option = entityProperty.getOptions();
																		if(option!=null && option.trim().length()>0)
																		{
																			proOptionMap.put(entityProperty.getMid(),option);
																		}
											  						}
											  					}
											  					
															}
															HSSFCell subCell = subRow
																	.createCell(0);
															// Copies the main row's "$n" key into column 0 so
															// the sub row points back to its parent record.
															subCell.setCellValue(cell0.getStringCellValue());
															
															//去除掉不需要的字段
															List<String> newPros = new ArrayList<String>();
															// Rebuilds the filtered field list for each sub row
															// with the same rules as the main sheet, and also
															// drops mOrder and cOrder.
															for (int k = 0; k < list
																	.size(); k++) {
																String name_mid_dataType = list
																		.get(k);
																if (!name_mid_dataType
																		.contains("$")) {
									
																	String mid = name_mid_dataType
																			.substring(
																				name_mid_dataType
																							.indexOf("_")
																							+ 1,
																							name_mid_dataType.lastIndexOf("_"));
																	// 去掉与UI列表的数据重复的字段
																	if (mid != null && mid.endsWith("Id") == false) {
																		if (mid == null
																				|| mid.trim().length() == 0
																				|| "mBizId".equals(mid)
																				|| "uuid".equals(mid)
																				|| "rBizId".equals(mid)
																				|| "createUser".equals(mid)
																				|| "lastModifyUser".equals(mid)
																				|| "createDate".equals(mid)
																				|| "lastModifyDate".equals(mid)
																				|| "lockUser".equals(mid)
																				|| "mStatus".equals(mid)
																				|| "mOrder".equals(mid)
																				|| "cOrder".equals(mid)) {// 如果列名包括的unid,rid等等，都不是需要导出的数据，所以要过滤掉
																			
																		} else {
																			boolean displayed = true;
																			Boolean isDisplay = displayMap.get(mid);
																			if (isDisplay != null && isDisplay == false) {
																				displayed = false;
																			}
																			if(displayed)
																			{
																				newPros.add(name_mid_dataType);
																			}
																		}
																	
																	}
																  
																}else {
																	newPros.add("$");
																}
															}
																
															for (int k = 0; k < newPros
																	.size(); k++) {
																String name_mid_dataType = newPros
																		.get(k);
																if (!name_mid_dataType
																		.contains("$")) {
																	
																		String mid = name_mid_dataType
																				.substring(
																					name_mid_dataType
																									.indexOf("_")
																									+ 1,
																									name_mid_dataType.lastIndexOf("_"));
																		// 去掉与UI列表的数据重复的字段
																		if (mid != null && mid.trim().length() > 0
																				&& !"mBizId".equals(mid)
																				&& !"uuid".equals(mid)
																				&& !"rBizId".equals(mid)
																				&& !"createUser".equals(mid)
																				&& !"lastModifyUser".equals(mid)
																				&& !"createDate".equals(mid)
																				&& !"lastModifyDate".equals(mid)
																				&& !"lockUser".equals(mid)
																				&& !"mStatus".equals(mid) 
																				&& !"mOrder".equals(mid)
																				&& !"cOrder".equals(mid)) {// 如果列名包括的unid,rid等等，都不是需要导出的数据，所以要过滤掉
																			int dataType = Integer.valueOf(name_mid_dataType.substring(name_mid_dataType.lastIndexOf("_") + 1));
																			// As on the main sheet, k indexes newPros, and the
																			// "$" entry at index 0 reserves column 0 for the
																			// link key.
																			HSSFCell cell = subRow.createCell(k);
																			// Unlike the main sheet, a blank sub-entity value
																			// leaves the cell empty rather than writing "" or
																			// "0".
																			if (dataType == 2) {
																				String valuex = subData.getString(mid);
																				if (valuex != null&& valuex.trim().length() > 0) {
																					cell.setCellValue(valuex);
																				}
																			} else if (dataType == 3) {
																				String valuex = subData.getString(mid);
																				if (valuex != null&& valuex.trim().length() > 0) {
																					cell.setCellValue(valuex);
																				}
																			} else if (dataType == 4 || dataType == 5 || dataType == 9) {
																				String valuex = subData.getString(mid);
																				DecimalFormat format = new DecimalFormat(
																						"##0.00");
																				if (valuex != null&& valuex.trim().length() > 0) {
																					cell.setCellValue(valuex);
																				}
																			} else if (dataType == 6) {
																				String valuex = subData.getString(mid);
																				if ("true".equals(valuex)|| "是".equals(valuex)) {
																					cell.setCellValue(true);
																				} else {
																					cell.setCellValue(false);
																				}
																			} else if (dataType == 7) {
																				Date valuex = subData.getDate(mid);
																				MUIComponent component = findComponentById(model.getViewRoot(),mid);
																				String format = "yyyy-MM-dd HH:mm:ss";
																				if(component instanceof DataCell)
																				{
																					format = ((DataCell)component).getFormatPattern();
																				}else if(component instanceof DateTextBox)
																				{
																					format = ((DateTextBox)component).getDatePattern();
																				}
																				if(format==null || format.trim().length()==0)
																				{
																					format ="yyyy-MM-dd HH:mm:ss"; 
																				}	
																				SimpleDateFormat sdf = new SimpleDateFormat(
																						format);
																				if (valuex != null) {
																					try {
																						cell.setCellValue(sdf.format(valuex));
																					} catch (Exception e) {
																						e.printStackTrace();
																					}
																				}
																			}else if (dataType == 8){//文件
																				Object valueObj = subData.getBytes(mid);
																				if(valueObj != null){
																					String valuex = new String(subData.getBytes(mid),"UTF-8");
																					if (valuex == null
																							|| valuex.trim().length() == 0) {
																						valuex = "";
																					}
																					cell.setCellValue(valuex);
																				}else{
																					cell.setCellValue("");
																				}
																		   }else {
																				String valuex = subData.getString(mid);
																				if (valuex != null&& valuex.trim().length() > 0) {
																					cell.setCellValue(valuex);
																				}
																			}
																			
																			//添加选项（select等... value-name）
																			String option = proOptionMap.get(mid);
																			if(option != null && ! "".equals(option)){
																				String valuex = subData.getString(mid);
																				if (valuex == null || valuex.trim().length() == 0) {
																					valuex = "";
																				}
																				String optionId = option.substring(option.indexOf("(")+1,option.indexOf(")"));
																				
																				if("gw".equals(optionId)){
																					String getRolesHql = "from foundation.org.Role where roleId='"+valuex.replace("'", "''")+"'";
																					List<DataObject> roleList = dataService.queryList(getRolesHql, null);
																					if(!roleList.isEmpty()){
																						String roleName = roleList.get(0).getString("roleName");
																						cell.setCellValue(roleName);
																					}
																					
																				}else {
																					String getCodesByParentId ="from com.gallarel.form.model.MCode where parentUUID=(select uuid from com.gallarel.form.model.MCode where id='"
																							+ optionId + "') "+"order by order";
																					List<DataObject> codesList = dataService.queryList(getCodesByParentId, null);
																					for (DataObject codeBean :codesList) {
																						String optionid = codeBean.getString("id");
																						if (optionid.equals(valuex) ) {
																							cell.setCellValue(codeBean.getString("name"));
																						}
																					}
																				}
																			}
																		}	
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
				// The file is named after the utilization, or after the form when the utilization
				// has no name.
				String name = utilization.getName();
				// reset clears any buffered output and headers before the binary workbook is
				// streamed.
				response.reset();
				response.setContentType("octets/stream");
				if(name==null)
				{
					name = model.getName();
				}
				// Encoding the name as GBK and re-reading those bytes as ISO8859-1 puts the raw
				// GBK bytes of the name into the header.
				response.setHeader("Content-Disposition", "attachment; filename="
						+ new String(name.getBytes("GBK"), "ISO8859-1") + ".xls");
				ServletOutputStream outStream = null;
				try {
					outStream = response.getOutputStream();
					workBook.write(outStream);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					outStream.close();
				}
			}
			// 模版
		} else {
			// displayMap is null here. getWorkBookTemplate never reads it for type "template",
			// because that type keeps every field that passes the name filter.
			if ("template".equals(type) && model != null) {
				HSSFWorkbook workBook = getWorkBookTemplate(model, type, displayItemArray, null,request);
				if (workBook != null) {
					response.reset();
					response.setContentType("octets/stream");
					response.setHeader(
							"Content-Disposition",
							"attachment; filename="
									+ new String("导入模板".getBytes("GBK"),
											"ISO8859-1") + ".xls");
					ServletOutputStream outStream = null;
					try {
						outStream = response.getOutputStream();
						workBook.write(outStream);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						outStream.close();
					}
				}
			}
		}

	}

	/**
	 * 加载所有实体和子表数据
	 */
	private void dataObjectSetting(DataService dataService,
			List<FormVariable> formVariables,
			Map<String, List<DataObject>> mainObjDatasMap,
			Map<String, List<DataObject>> dataMap) {

		// Main (DataObject) variables are queried with the session's filter and sort; list
		// variables load all rows of their entity. Results are keyed by the entity path after its
		// variable suffix is removed.
		if (formVariables != null && formVariables.size() > 0) {
			for (FormVariable formVariable : formVariables) {
				String dataType = formVariable.getType();
				String entity = formVariable.getEntity();
				if ("DataObject".equals(dataType)) {
					// String.replace removes every occurrence of the text, not only the suffix;
					// for example "a.OrderEntityVar" becomes "a.Order".
					if (entity.endsWith("EntityVar")) {
						entity = entity.replace("EntityVar", "");
					}
					formVariable.getId();
					String advancedFilter = (String)MFormContext.getSessionAttribute("_advancedFilter_");
					String sysQueryConditionVal = (String)MFormContext.getSessionAttribute("_sysQueryConditionVal_");
					// When both session filters are set they are combined, for example "a=1" and
					// "b=2" give " ( a=1 ) and ( b=2 ) ". When only one is set, that one is used
					// alone.
					if(advancedFilter!=null && !"".equals(advancedFilter)){
						if(sysQueryConditionVal!=null && !"".equals(sysQueryConditionVal)){
							advancedFilter = " ( " + advancedFilter + " ) and ( " + sysQueryConditionVal + " ) ";
						}
					} else {
						if(sysQueryConditionVal!=null && !"".equals(sysQueryConditionVal)) {
							advancedFilter = sysQueryConditionVal;
						}
					}
					// Filter and sort expressions from the session must refer to the alias "o" or
					// to unqualified properties of the entity.
					String hql = "from " + entity + " o " ;
					if(advancedFilter !=null && advancedFilter.trim().length() > 0){
						hql += " where " + advancedFilter ;
					}
					String sortFilter = (String)MFormContext.getSessionAttribute("_sortFilter_");
					if(sortFilter != null && sortFilter.trim().length() > 0){
						hql += " order by " + sortFilter;
					}
					List<DataObject> mainObjDatas = dataService.queryList(hql,
							null);
					mainObjDatasMap.put(entity, mainObjDatas);
				} else if ("List".equals(dataType) || "RList".equals(dataType)) {
					formVariable.getId();
					// RAllListVar is tested first because it also ends with "AllListVar"; the
					// reverse order would leave a stray "R" on the path.
					if (entity.endsWith("RAllListVar")) {
						entity = entity.replace("RAllListVar", "");
					} else if (entity.endsWith("AllListVar")) {
						entity = entity.replace("AllListVar", "");
					}
					// No filter is applied to list entities; the export later picks each main
					// record's rows in memory by rBizId.
					String hql = "from " + entity + " order by cOrder asc ";//按cOrder升序排列
					List<DataObject> subDataList = dataService.queryList(hql,
							null);
					dataMap.put(entity, subDataList);
				}

			}
		}
	}

	/**
	 * Counts consecutive rows from the first row until one is missing or has its first six cells
	 * blank. Cells that are read are converted to string type in place, which changes the sheet.
	 * For example, a title, a header and three data rows give 5.
	 */
	private int getHasDataRowNum(HSSFSheet sheet) {
		int begin = sheet.getFirstRowNum();
		int end = sheet.getLastRowNum();
		int num = 0;
		for (int i = begin; i <= end; i++) {
			HSSFRow row = sheet.getRow(i);
			if (row != null) {
				// Checks columns 0 to 5 in order; the first non-blank cell counts the row, and
				// continue moves on to the next row.
				HSSFCell cell = row.getCell(0);// 判断第一列
				if (cell != null) {
					cell.setCellType(HSSFCell.CELL_TYPE_STRING);
					if (cell.getStringCellValue() != null
							&& cell.getStringCellValue().trim().length() > 0) {
						num++;
						continue;
					}
				}
				cell = row.getCell(1);
				if (cell != null) {
					cell.setCellType(HSSFCell.CELL_TYPE_STRING);
					if (cell.getStringCellValue() != null
							&& cell.getStringCellValue().trim().length() > 0) {
						num++;
						continue;
					}
				}
				
				cell = row.getCell(2);
				if (cell != null) {
					cell.setCellType(HSSFCell.CELL_TYPE_STRING);
					if (cell.getStringCellValue() != null
							&& cell.getStringCellValue().trim().length() > 0) {
						num++;
						continue;
					}
				}
				
				
				cell = row.getCell(3);
				if (cell != null) {
					cell.setCellType(HSSFCell.CELL_TYPE_STRING);
					if (cell.getStringCellValue() != null
							&& cell.getStringCellValue().trim().length() > 0) {
						num++;
						continue;
					}
				}
				
				
				cell = row.getCell(4);
				if (cell != null) {
					cell.setCellType(HSSFCell.CELL_TYPE_STRING);
					if (cell.getStringCellValue() != null
							&& cell.getStringCellValue().trim().length() > 0) {
						num++;
						continue;
					}
				}
				
				// 前六列都没有数据时结束统计
				cell = row.getCell(5);
				// A row that is present but blank in its first six columns ends the count without
				// counting that row.
				if (cell == null) {
					return num;
				}
				cell.setCellType(HSSFCell.CELL_TYPE_STRING);
				if (cell.getStringCellValue() == null
						|| cell.getStringCellValue().trim().length() == 0) {
					return num;
				}
				num++;
				
			} else {
				break;
			}
		}
		return num;
	}

	/**
	 * Counts non-blank cells in a row, converting each cell it reads to string type. Because
	 * getLastCellNum is one past the last index, the loop also looks at one position beyond the
	 * last cell.
	 */
	private int getHasDataCellNum(HSSFRow row) {
		int num = 0;
		if (row != null) {
			int last = row.getLastCellNum();
			for (int j = 0; j <= last; j++) {
				HSSFCell cell = row.getCell(j);
				if (cell != null) {
					cell.setCellType(HSSFCell.CELL_TYPE_STRING);
					if (cell.getStringCellValue() != null
							&& cell.getStringCellValue().trim().length() > 0) {
						num++;
					}
				}
			}
		}
		return num;
	}

	private FormModel getFormModel(String templateId, String configUUID) {
		// 转义单引号，防止HQL注入
		String safeTemplateId = templateId == null ? null : templateId.replace("'", "''");
		// Resolves the utilization uuid to its form id and then to the FormInfo template id
		// (ftid), whose stored content is parsed into the model.
		String hql = "select fi.ftid from FormInfo fi where fi.mid ="
				+ "(select ut.formId from Utilization ut where ut.uuid='"
				+ safeTemplateId + "')";
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		Object obj = dataService.queryObject(hql, null);
		if (obj != null) {
			String ftid = obj.toString();
			// Null here, or null from the lookup above, makes the method return null.
			FormModel model = getFormModelByFormTmplId(ftid);


			if (model != null) {
				return model;
			}
		}
		return null;
	}

	/**
	 * Builds a workbook with one sheet for each entity in entityPathList: row 0 is a title merged
	 * across the columns and row 1 holds the header names. The columns are filtered by name, and
	 * for non-template types also by the Id suffix and displayMap.
	 */
	private HSSFWorkbook getWorkBookTemplate(FormModel model, String type, String[] displayItemArray, HashMap<String, Boolean> displayMap,HttpServletRequest request) {
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		List<FormVariable> formVariables = model.getFormVariables();// 获取表单实体变量
		// 构造工作簿
		HSSFWorkbook workBook = new HSSFWorkbook();
		// formVarMap maps a variable's entity to its type, and is filled before formVariables is
		// checked for null.
		Map<String, String> formVarMap = new HashMap<String, String>();
		for (FormVariable formVar : formVariables) {
			formVarMap.put(formVar.getEntity(), formVar.getType());
		}
		// 遍历实体结构
		if (formVariables != null && formVariables.size() > 0) {
			List<String> entityPathList = new ArrayList<String>();// entity路径的list，元素顺序为：主-子表1-子表2-...
			Map<String, List<String>> map = new HashMap<String, List<String>>();// key--实体路径变量；value--单个实体下的所有属性名
			/* 创建所有表格 */
			// 添加主表的属性名
			addMainEntityPropertyName(formVariables, entityPathList, map);
			// 添加子表的属性名
			addSubEntityPropertyName(formVariables, entityPathList, map);

			Map<String, List<DataObject>> mainObjDatasMap = new HashMap<String, List<DataObject>>();
			Map<String, List<DataObject>> dataMap = new HashMap<String, List<DataObject>>();

			// 查询所有子表、主表的数据
			dataObjectSetting(dataService, formVariables, mainObjDatasMap, dataMap);
			if (entityPathList != null && entityPathList.size() > 0
					&& map != null && map.size() > 0) {

				for (int i = 0; i < entityPathList.size(); i++) {
					String entityPath = entityPathList.get(i);
					String mid = entityPath.substring(entityPath.lastIndexOf(".") + 1);
					// Two entities with the same catalog name share one sheet, because the sheet
					// is fetched before it is created.
					String formName = getFormName(mid,type);// 获取表名
					int colspan = 0;
					List<String> nameList = map.get(entityPath);
					List<String> outPutList = new ArrayList<String>();
					if (nameList != null && nameList.size() > 0) {
						for (String nameC : nameList) {
							// contains matches anywhere in the "name_mid_type" string, so a field
							// is dropped when its name or mid merely contains one of these words,
							// or contains "Id_" after the first character.
							if ((nameC != null && nameC.indexOf("Id_") > 0)
									|| (nameC.contains("mBizId"))
									|| (nameC.contains("uuid"))
									|| (nameC.contains("rBizId"))
									|| (nameC.contains("createUser"))
									|| (nameC.contains("lastModifyUser"))
									|| (nameC.contains("createDate"))
									|| (nameC.contains("Url_"))
									|| (nameC.contains("lastModifyDate"))
									|| (nameC.contains("lockUser"))
									|| (nameC.contains("mStatus"))
									|| (nameC.contains("mOrder"))
									|| (nameC.contains("cOrder"))) {
								
									continue;
							} else {
								if (nameC.contains("$")) {
									// The "$" column header appears only when there is more than
									// one entity, matching the "$n" column that export writes in
									// the multi-sheet layout.
									if(map.size()>1){
										outPutList.add(nameC);
										colspan++;
									}
								} else {
									// This holds the mid, extracted between the first and last
									// underscores as in the export loops.
									String fileName = nameC.substring(nameC.indexOf("_") + 1, nameC.lastIndexOf("_"));
									if(i==0)
									{
										// 去掉不应该显示的字段
										boolean flag = true;
										// Main and sub entities get identical checks: a template
										// keeps every field, while an export also drops mids
										// ending in "Id" and those displayMap marks hidden.
										if(("template").equals(type)){
											flag = true;
										} else {
											if (fileName != null && fileName.endsWith("Id") == true) {
												continue;
											}
											Boolean isDisplay = displayMap.get(fileName);
											if (isDisplay != null && isDisplay == false) {
												flag = false;
											}
										}
										if (!flag) {
											continue;
										}
									}									
									// 去掉不应该显示的字段
									else 
										{
										boolean flag = true;
										if(("template").equals(type)){
											flag = true;
										} else {
											if (fileName != null && fileName.endsWith("Id") == true) {
												continue;
											}
											Boolean isDisplay = displayMap.get(fileName);
											if (isDisplay != null && isDisplay == false) {
												flag = false;
											}
										}
										if (!flag) {
											continue;
										}
									}

									
									// 去掉不应该显示的字段end
									
									String columnName = nameC.substring(0,nameC.indexOf("_"));
									outPutList.add(columnName);
									colspan++;
								}
							}
						}
					}

					String objectType = formVarMap.get(entityPath);
					HSSFSheet sheet = workBook.getSheet(formName);//如果工作簿已经存在指定的Sheet，直接获取；否则创建
					if(sheet==null){
						sheet = workBook.createSheet(formName);
					}
					// On a reused sheet these calls replace rows 0 and 1, so the last entity with
					// that name decides the title and headers.
					HSSFRow row0 = sheet.createRow(0);
					HSSFRow row1 = sheet.createRow(1);

					// 表名
					sheet.addMergedRegion(new Region(0, (short) 0, 0,
							(short) (colspan - 1)));
					HSSFCell cell = row0.createCell(0);
					cell.setCellValue(formName);
					// Each call creates a new style and font in the workbook, so a header row of n
					// columns adds n styles and n fonts.
					cell.setCellStyle(getStyleFont16(workBook));
					// 加载列
						for (int x = 0; x < outPutList.size(); x++) {
							HSSFCell subCell = row1.createCell(x);
							String name = outPutList.get(x);
							subCell.setCellValue(name);
							subCell.setCellStyle(getStyleFont12(workBook));
						}

				}
			}

		}
		return workBook;
	}

	private String getFormName(String mid,String type) {
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		// Returns the catalog name for the entity's mid, or an empty string when there is none;
		// the type argument does not affect the result.
		String hql = "select ci.name from CatalogInfo ci where ci.mid = '"
				+ mid + "'";
		Object obj = dataService.queryObject(hql, null);
		String formName = "";// 表单名
		if (obj != null) {
			formName = obj.toString();
		}
		return formName;
	}

	/**
	 * 添加子表的各个字段名称
	 * @param formVariables
	 * @param entityPathList
	 * @param map
	 */
	
	private void addSubEntityPropertyName(List<FormVariable> formVariables,
			List<String> entityPathList,
			Map<String, List<String>> map) {

		// Registers each List or RList variable that has at least one property: its path is
		// appended to entityPathList and its "$"-prefixed "name_mid_type" list goes into map.
		DataService dataService = (DataService) MFormContext.getService("DataService");
		
		for (FormVariable formVar : formVariables) {
			String type = formVar.getType();
			String entity = formVar.getEntity();
			formVar.getId();
			if (type != null && type.trim().length() > 0) {
				if ("List".equals(type) || "RList".equals(type)) {
					/* 获取子表名字 */
					String mid = entity.substring(entity.lastIndexOf(".") + 1); 

					if (entity.endsWith("RAllListVar")) {
						entity = entity.replace("RAllListVar", "");
					} else if (entity.endsWith("AllListVar")
							&& !entity.endsWith("RAllListVar")) {
						entity = entity.replace("AllListVar", "");
					}
					String hql = "from EntityProperty ep where ep.entityUuid = "
							+ "(select uuid from EntityInfo ei where ei.mid='"
							+ mid + "' and ei.entity='" + entity + "')"
							+ " order by ep.index asc";
					List<EntityProperty> entityPros = dataService.queryList(hql,
							null);
					List<String> nameList = new ArrayList<String>();
					// The leading "$" marks the link-key column, and the export loops and template
					// builder test for it with contains("$").
					nameList.add("$");
					if (entityPros != null && entityPros.size() > 0) {
						for (EntityProperty entityPro : entityPros) {
							String name = entityPro.getName();
							String id = entityPro.getMid();
							int dataType = entityPro.getType();
							// Each entry has the form name_mid_type, for example "Amount_amt_4".
							// The export code parses it from both ends using the first and last
							// underscores.
							nameList.add(name + "_" + id + "_" + dataType);
						}
						entityPathList.add(entity);
						map.put(entity, nameList);
					}
				}
			}
		}
	}
	
	/**
	 * 添加主表的各个字段名称
	 * @param formVariables
	 * @param entityPathList
	 * @param map
	 * @return 
	 */
	private String addMainEntityPropertyName(List<FormVariable> formVariables,
			List<String> entityPathList,
			Map<String, List<String>> map) {

		// Registers only the first DataObject variable that has properties and returns its entity
		// path. Later DataObject variables are ignored, and null is returned when none qualifies.
		DataService dataService = (DataService) MFormContext.getService("DataService");
		
		for (FormVariable formVar : formVariables) {
			String type = formVar.getType();
			String entity = formVar.getEntity();
			formVar.getId();
			if (type != null && type.trim().length() > 0) {
				if ("DataObject".equals(type)) {
				/* 获取主表名字 */
					String mid = entity.substring(entity.lastIndexOf(".") + 1);
					String hql = "from EntityProperty ep where ep.entityUuid = "
										+ "(select uuid from EntityInfo ei where ei.mid='"
										+ mid + "' and ei.entity='" + entity + "')"
										+ " order by ep.index asc";
					List<EntityProperty> entityPros = dataService.queryList(hql,null);
					List<String> nameList = new ArrayList<String>();
					nameList.add("$");
					if (entityPros != null && entityPros.size() > 0) {
						for (EntityProperty entityPro : entityPros) {
							// A property is dropped when its uiType equals 20, unless its column
							// is M_CREATEDATE; getColName is only read when uiType equals 20.
							if ( !(Integer.valueOf(20).equals(entityPro.getUiType()) && !entityPro.getColName().equals("M_CREATEDATE") ) ) {
								String name = entityPro.getName();
								String id = entityPro.getMid();
								int dataType = entityPro.getType();
								nameList.add(name + "_" + id + "_" + dataType);
							}
						}
						// The main entity is registered only when it has properties and is
						// appended first, since this runs before addSubEntityPropertyName.
						entityPathList.add(entity);
						map.put(entity, nameList);
						
						 return entity;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Header style: bold, centred, 12 point. A new style and font are added to the workbook on
	 * each call.
	 */
	private HSSFCellStyle getStyleFont12(HSSFWorkbook workBook) {
		HSSFCellStyle style = workBook.createCellStyle();
		HSSFFont font = workBook.createFont();
		font.setFontHeightInPoints((short) 12);
		font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		style.setFont(font);
		return style;
	}


	/**
	 * Title style: bold, centred, 16 point, used for the merged cell in row 0.
	 */
	private HSSFCellStyle getStyleFont16(HSSFWorkbook workBook) {
		HSSFCellStyle style = workBook.createCellStyle();
		HSSFFont font = workBook.createFont();
		font.setFontHeightInPoints((short) 16);
		font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		style.setFont(font);
		return style;
	}

	/**
	 * Right-aligned, non-bold 12-point style.
	 */
	private HSSFCellStyle getContentCellStyleFont(HSSFWorkbook workBook) {
		HSSFCellStyle style = workBook.createCellStyle();
		HSSFFont font = workBook.createFont();
		font.setFontHeightInPoints((short) 12);
		style.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
		style.setFont(font);
		return style;
	}

	/**
	 * 获取表单模型
	 * 
	 * @param formTmplId
	 * @return
	 */
	public FormModel getFormModelByFormTmplId(String formTmplId) {
		// Loads the FormInfo, reads the stored template content and parses it, then copies the
		// ftid, id, name and published state onto the model. Published means state 1, and a parse
		// failure is printed and yields null.
		FormModel model = null;
		
		FormInfo formInfo = getFormInfoByFtid(formTmplId);
		if (formInfo != null) {
			InputStream in = getFormModelByFTID(formTmplId);
			int formState = formInfo.getState();

			if (in != null) {
				FormContentHelper helper = new FormContentHelper();
				try {
					model = helper.parseDocument(in, true);
					model.setFtid(formTmplId);
					model.setFormTId(formTmplId);
					model.setPublished(formState == 1);
					model.setId(formInfo.getMid());
					model.setName(formInfo.getName());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return model;
	}
	
	/**
	 * 根据formTmplId获取FormInfo
	 * @param formTmplId
	 * @return
	 */
	private FormInfo getFormInfoByFtid(String formTmplId) {
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		// Returns null when no FormInfo has the given ftid.
		FormInfo formInfo = (FormInfo) dataService.queryObject(
				"from FormInfo where ftid='" + formTmplId + "'", null);
		return formInfo;
	}

	/**
	 * 读取表单模板内容流
	 * 
	 * @param ftid
	 *            表单模板ID
	 * @return inputStream 表单模版内容流
	 */
	public InputStream getFormModelByFTID(String ftid) {
		// Reads the content column for the form's uuid. If several rows match, the stream from the
		// last row is returned, and null is returned when no row matches.
		FormInfo formInfo = getFormInfoByFtid(ftid);
		String uuid = formInfo.getUuid();
		InputStream binaryInput = null;
		Connection conn = DBHelper.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT M_CONTENT FROM ").append(getSchema())
					.append("MF_TMPL_FORM_CONTENT");
			sql.append(" WHERE M_FORM_UUID=? ");
			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, uuid);
			rs = stmt.executeQuery();
			String dbType = MFormContext.getFormProperties().getDbType();
			while (rs.next()) {
				// With Oracle the column is read with getBinaryStream; other databases go through
				// a Blob locator, and a null locator leaves the result null.
				if ("Oracle".equalsIgnoreCase(dbType)) {
					binaryInput = rs.getBinaryStream(1);
				} else {
					Blob blobLocator = rs.getBlob(1);
					if (blobLocator != null) {
						binaryInput = blobLocator.getBinaryStream();
					}
				}
			}
		} catch (SQLException e) {
			// SQL failures are wrapped together with the ftid, so they surface as
			// MFFoundationException rather than being printed.
			throw new MFFoundationException("Unable to get form model by ftid#"
					+ ftid, e);
		} finally {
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
	 * 获取Schema
	 * 
	 * @return
	 */
	protected String getSchema() {
		// Returns "schema." when a schema is configured, so it can prefix a table name directly;
		// otherwise it returns an empty prefix.
		MFormProperties formProperties = MFormContext.getFormProperties();
		String schema = formProperties.getSchema();
		if (schema != null && schema.trim().length() > 0) {
			return new StringBuilder(schema).append(".").toString();
		}
		return "";
	}
	
	
	/**
	 * Depth-first, pre-order search of the view tree that returns the first component whose id
	 * equals id, or null when none matches. id must be non-null, since equals is called on it.
	 */
	private MUIComponent findComponentById(MUIComponent base,String id)
	{
		if(id.equals(base.getId()))
		{
			return base;
		}
		Iterator iterator = base.getChildren().iterator();
		while(iterator.hasNext())
		{
			MUIComponent uc = (MUIComponent)iterator.next();
			// A child matching here would also be found by the recursive call below; this check
			// returns it one level earlier.
			if(id.equals(uc.getId()))
			{
				return uc;
			}
			MUIComponent result = findComponentById(uc,id);
			if(result!=null)
			{
				return result;
			}
		}
		return null;
	}
	
	/**
	 * 判断当前控件是否应该显示    true--显示；false--隐藏
	 * @param model
	 * @param component
	 * @param request
	 * @return
	 */
	private boolean isRenderCurrentComponent(FormModel model,MUIComponent component,HttpServletRequest request)
	{
		// Data cells and query items are always rendered. Any other component is hidden only when
		// it has authorization set for the user's scopes and isRenderedComponent returns false.
		if(component.isDataCell() || component instanceof QueryItem)
		{
			return true;
		}else
		{
			String viewId = model.getFormTId();
			String componentId = component.getId();
			boolean isRendered = true;
			// Security info set on the request takes precedence; the form container's cached info
			// for the view id is used when the request has none.
			FormSecurityInfo securityInfo = (FormSecurityInfo)request.getAttribute(FormConstants.MATRIX_FORM_SEC_INFOS);
	        if (securityInfo == null) 
	        {
	        	securityInfo = FormContainer.getInstance().getFormSecurityInfo(viewId);
	        }
			  
			if(isSetSecurity(viewId, componentId,request,securityInfo,model))
	        { 
				isRendered =  isRenderedComponent(request,viewId,componentId,securityInfo);
				if(!isRendered)
				{
					return false;
				}
	        }
			return true;
		}
	}
	
	/**
	 * 判断是否显示此组件   true--显示；false--隐藏
	 * @param request
	 * @param formTid
	 * @param componentId
	 * @param securityInfo
	 * @return
	 */
	private  boolean isRenderedComponent(HttpServletRequest request,String formTid,String componentId,FormSecurityInfo securityInfo) {
        // Returns true when securityInfo is null or the user has no valid scopes. The first true
        // condition in a scope decides at once: security type 2 hides and any other type shows.
        // Otherwise a scope whose authorization says display returns true, and if none does the
        // last checked scope's value is used.
        boolean isDisplay = true;
        if (securityInfo == null) {
            return true;
        }
        Set validScopeIds = getValidScopeIds(request,securityInfo,formTid);
        Iterator iter = validScopeIds.iterator();
        while (iter.hasNext()) 
        {
        	String scopeId = (String)iter.next();
        	// Authorization entries are keyed by scope id and component id joined with an
        	// underscore.
        	String fullId = scopeId + "_" + componentId;
        	AuthorizationInfo auInfo = securityInfo.getAuthorizationInfo(fullId);
        	boolean b = true;
        	if (auInfo != null) 
        	{
        		List conditionSets = auInfo.getConditionSet();
        		if (conditionSets != null && conditionSets.size() > 0) 
        		{

        			Iterator iter2 = conditionSets.iterator();
        			while (iter2.hasNext()) {
        				FormSecurityOperateSet conditionSet = (FormSecurityOperateSet) iter2.next();
        				String condition = conditionSet.getCondition();
        				if (evaluateCondition(condition)) 
        				{
        					int secType = conditionSet.getConditionSecurity();
        					if (secType == 2) 
        					{
        						return  false;
        					} else 
        					{
        						return  true;
        					}
        				}
        			}
        		}
        		// Reached only when no condition was true; a scope without an authorization entry
        		// counts as display.
        		b= auInfo.isDisplay();
        	}
        	if(b)
        	{
        		 return b;
        	}
        	isDisplay = b;
        }
        return isDisplay;
    }
	
	
	/**
	 * Blank conditions and the literal "true" give true, and "false" gives false. Anything else is
	 * rewritten and evaluated, and any exception during evaluation yields false.
	 */
	private boolean evaluateCondition(String condition) {
        try {
            if (condition == null || condition.trim().length() == 0) {
                return true;
            }
            if ("true".equalsIgnoreCase(condition)) {
                return true;
            } else if ("false".equalsIgnoreCase(condition)) {
                return false;
            }

            // Boolean words become digits before evaluation, for example "a==true" becomes "a==1 "
            // and " false" becomes " 0 ".
            condition = StringUtils.replace(condition, " true", " 1 ");
            condition = StringUtils.replace(condition, "==true", "==1 ");
            condition = StringUtils.replace(condition, " false", " 0 ");
            condition = StringUtils.replace(condition, "==false", "==0 ");

            ExpressionHelper helper = new ExpressionHelper();
            condition = helper.getConditionResult(condition);
            return ExpressionHelper.getFlag(condition);
        } catch (Exception e) {
            return false;
        }
    }
	
	
	/**
     * 获取有效的权限
     * @param request
     * @param securityInfo
     * @param formTid
     * @return
     */
    public static Set getValidScopeIds(HttpServletRequest request,
    		FormSecurityInfo securityInfo,String formTid) {
    	// formId and adid come from the request and are used only to match flow-activity scope
    	// items.
    	String pdid = request.getParameter("formId");
    	String adid = request.getParameter("adid");
        MFUser user = MFormContext.getUser();
        Set validScopeIds = new HashSet();
        
        // With no security info the empty set is returned, which callers treat as no authorization
        // applying.
        if (securityInfo == null)
            return validScopeIds;

        Map scopes = securityInfo.getScopes();
        Iterator iter = scopes.values().iterator();
        while (iter.hasNext()) {
            AuthorizationScope scope = (AuthorizationScope) iter.next();
            List items = scope.getItems();
            Iterator iter2 = items.iterator();
            while (iter2.hasNext()) {
                AuthorizationScopeItem item = (AuthorizationScopeItem) iter2.next();
                // A scope counts when any item matches the user: by user id, by department (within
                // all of the user's departments), by role, by position (department plus a directly
                // held role), or by flow definition and activity ids.
                if (item.getType() == AuthorizationScopeItem.USER_TYPE
                    && user.getUserId().equals(item.getUserId()))
                {
                    validScopeIds.add(item.getScopeUuid());
                } else if (item.getType() == AuthorizationScopeItem.DEP_TYPE
                    && user.getDepIds() != null
                    && user.getTotalDepIds().contains(item.getDepId())) {
                    validScopeIds.add(item.getScopeUuid());
                } else if (item.getType() == AuthorizationScopeItem.ROLE_TYPE
                    && user.getTotalRoleIds() != null
                    && user.getTotalRoleIds().contains(item.getRoleId())) {
                    validScopeIds.add(item.getScopeUuid());
                } else if (item.getType() == AuthorizationScopeItem.POSITION_TYPE
                    && user.getDepIds() != null
                    && user.getTotalDepIds().contains(item.getDepId())
                    && user.getRoleIds() != null
                    && user.getRoleIds().contains(item.getRoleId())) {
                    validScopeIds.add(item.getScopeUuid());
                } 
                else if (item.getType() == AuthorizationScopeItem.FLOWACT_TYPE
                        && pdid!=null && pdid.equals(item.getPdid())
                        && adid!=null && adid.equals(item.getAdid()))
                    {
                        validScopeIds.add(item.getScopeUuid());
                    } 
            }
        }

        return validScopeIds;
    }
    
    /**
	 * 判断当前的控件是否授权
	 * @param formId
	 * @param componentId
	 * @param request
	 * @param securityInfo
	 * @param model
	 * @return
	 */
	private boolean isSetSecurity(String formId,String componentId,HttpServletRequest request,	FormSecurityInfo securityInfo,FormModel model)
	{
		// Authorization keys set on the request are preferred; otherwise the model's own key set
		// is used.
		Set keys = (Set)request.getAttribute(FormConstants.MATRIX_FORM_AUTH_KEYS);
    	if(keys==null)
    	{
    		keys = model.getAuthoItemkeys();
    	}
    	// True only when the component has an authorization key and the current user has at least
    	// one valid scope.
    	boolean isSetSecurity = keys.contains(componentId);
    	Set validScopeIds = getValidScopeIds(request,securityInfo,formId);
    	if(validScopeIds == null || validScopeIds.size()==0)
    	{
    		isSetSecurity = false;
    	}
    	return isSetSecurity;
	}
}
