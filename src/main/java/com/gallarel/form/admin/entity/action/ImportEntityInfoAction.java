/*
 * Imports database tables from a named data source as entities: it lists data sources and schemas,
 * lists or filters tables, imports the selected tables, and shows a table's columns.
 * saveSelectedtables takes the selected names from a JSON array of objects with a tableName key.
 * It can map each name to a shortened one by stripping prefixes and a delimiter. It then asks
 * ImportEntityInfoService to create the entities. Only when the service reports no duplicate name
 * does it import the columns and synchronize the tables, using the table-to-entity-uuid map the
 * service filled. Table lists for the page use the {tableName:'...'} shape built by
 * convertTableNames2Json.
 */
package com.gallarel.form.admin.entity.action;

import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.admin.entity.service.ImportEntityInfoService;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 导入数据表action
 */

@Controller
@Scope("prototype")
public class ImportEntityInfoAction  extends BaseAction{
	private static final long serialVersionUID = 4051240109409199444L;
	
	/**
	 * Bound request values naming the data source, schema, a table-name filter and a single table
	 * for loadTableColumns.
	 */
	private String dsName, schemaName, tableNameFilter, tableName;
	/**
	 * With both flags false, tables are imported under their own names and no name map is built.
	 */
	private boolean needRemovePrefix = false;
	/**
	 * Semicolon-separated list of prefixes, for example "T_;SYS_".
	 */
	private String prefixNames;
	private boolean needRemoveDelimiter = false;
	private String delimiter;
	private String parentUuid, parentNodeId;
	
	@Resource ImportEntityInfoService importEntityInfoService;
	
	/**
	 * 显示数据源列表
	 * @return
	 */
	public String loadDsList(){
		// nodeUrl is not used here and is only passed on to the view.
		String nodeUrl = request.getParameter("nodeUrl");
		List<String> dsNameList = importEntityInfoService.getAllDsNameList();
		String daNameArray = convertStrList2Array(dsNameList);
		request.setAttribute("dsNameArray", daNameArray);
		request.setAttribute("nodeUrl", nodeUrl);
		return "selectDsList";
	}
	
	/**
	 * 显示数据源下的schema列表
	 * @return
	 */
	public String loadSchemasByDs(){
		// Writes the raw JSON array with no script wrapper; any failure sets status 500, and the
		// writer is closed in finally only if it was obtained.
		PrintWriter out = null;
		try{
			List<String> schemas = importEntityInfoService.getDsSchemas(dsName);
			String schemaArrayJson = convertStrList2Array(schemas);
			out = response.getWriter();
			out.write(schemaArrayJson);
		} catch (Exception e) {
			e.printStackTrace();
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} finally {
			if(out!=null) out.close();
		}
		return null;
	}
	
	public String loadTableList(){
		String nodeUrl = request.getParameter("nodeUrl");
		// Differs from queryTableList only in passing true and no filter where that method passes
		// false and tableNameFilter.
		List<String> tableNames = importEntityInfoService.getDsTables(dsName, schemaName, true, null);
		String tablesJson = convertTableNames2Json(tableNames);
		request.setAttribute("tableNames", tablesJson);
		request.setAttribute("nodeUrl", nodeUrl);
		System.out.println(tablesJson);
		return "queryTableList";
	}
	
	/**
	 * 查询数据源中的表
	 * @return
	 */
	public String queryTableList(){
		PrintWriter out = null;
		String tablesJson = null;
		try{
			// Only IOException is caught; other exceptions from the service propagate.
			List<String> tableNames = importEntityInfoService.getDsTables(dsName, schemaName, false, tableNameFilter);
			tablesJson = convertTableNames2Json(tableNames);
			request.setAttribute("tableNames", tablesJson);
			System.out.println(tablesJson);
			out = response.getWriter();
			out.print("====[" + "MDataGrid0" + ".setData(" + tablesJson + ");]====");
		}catch(IOException e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 执行导入选中的表
	 * @return
	 */
	public String saveSelectedtables(){
		// Returned to the view; stays false when nothing was selected.
		boolean existRepeatTable = false;
		Map importMap = new HashMap();
		String selectedDatas = request.getParameter("selectedTableData");
		String nodeUrl = request.getParameter("nodeUrl");
		// A missing parameter or an empty "[]" skips all import work, but the view is still
		// returned.
		if(selectedDatas!=null && !"[]".equals(selectedDatas)){
			List<String> tableNameList = convertTableJson2List(selectedDatas);
			// Filled by importSelectedTables and then read by importEntityColumn and synTables, so
			// the import call must come first.
			Map<String, String> tableNamesAndEntityUuid = new HashMap<String, String>();
			if(!needRemovePrefix && !needRemoveDelimiter)
				existRepeatTable = importEntityInfoService.importSelectedTables(tableNameList, false, null, parentUuid, dsName, schemaName, nodeUrl, tableNamesAndEntityUuid);
			else{
				importMap = getTableNamesMap(tableNameList, needRemovePrefix, prefixNames, needRemoveDelimiter, delimiter);
				existRepeatTable = importEntityInfoService.importSelectedTables(tableNameList, true, importMap, parentUuid, dsName, schemaName, nodeUrl, tableNamesAndEntityUuid);
			}
			// Columns are imported before synTables because synTables needs the primary-key map
			// that importEntityColumn returns.
			if(!existRepeatTable){//没有重名
				//1. 导入表字段到实体
				Map<String, Boolean> isExistPKeyMap = importEntityInfoService.importEntityColumn(tableNamesAndEntityUuid, dsName, schemaName, nodeUrl);
				//2. 同步表
				importEntityInfoService.synTables(tableNamesAndEntityUuid, isExistPKeyMap, nodeUrl);
			}
		}
		request.setAttribute("existRepeatTable", existRepeatTable);
		return "html5ImportBlank";
	}
	
	/**
	 * 查询表中的字段信息
	 * @return
	 */
	public String loadTableColumns(){
		List<EntityProperty> epList = importEntityInfoService.getTableColumns(dsName, tableName);
		String epListJson = CommonUtil.objListToJson(epList);
		request.setAttribute("epListJson", epListJson);
		
		return "loadTableColumns";
	}
	
	/**
	 * tableName转换
	 */
	private Map<String, String> getTableNamesMap(List<String> tableNames, boolean handlePrefix, String prefixNames, boolean handleDelimiter, String delimiter){
		// Each prefix is applied in turn to the result of the previous one, and the delimiter step
		// runs last. The map is keyed by the original name, and a blank prefixNames makes the
		// prefix step do nothing even when handlePrefix is true.
		Map<String, String> tableNameMap = new HashMap<String, String>();
		String newTableName = null;
		String[] preNameArray = null;
		if(prefixNames!=null && prefixNames.trim().length()>0){
			preNameArray = prefixNames.split(";");
		}
		for(String tableName : tableNames){
			newTableName = tableName;
			if(handlePrefix && preNameArray!=null){
				for(int i=0; i<preNameArray.length; i++)
					newTableName = CommonUtil.removePrefix4Str(newTableName, preNameArray[i]);
			}
			if(handleDelimiter){
				newTableName = CommonUtil.removeDelimiter(newTableName, delimiter, true);
			}
			tableNameMap.put(tableName, newTableName);
			System.out.println("preTable:" + tableName + ",newTableName:" + newTableName);
		}
		return tableNameMap;
	}
	
	/**
	 * 将table的json格式转化为list
	 * @param tableNameJson
	 * @return
	 */
	private List<String> convertTableJson2List(String tableNameJson){
		// Each array element is read as a JSON object and only its tableName value is kept, so
		// [{"tableName":"A"},{"tableName":"B"}] gives [A, B].
		List<String> nameList = new ArrayList<String>();
		JSONArray tableArrayJson = JSONArray.fromObject(tableNameJson);
		Object[] tableNames = (Object[]) JSONArray.toArray(tableArrayJson);
		Object tObj = null;
		JSONObject jsonObj = null;
		for(int i=0; i<tableNames.length; i++){
			tObj = tableNames[i];
			jsonObj = JSONObject.fromObject(tObj);
			nameList.add(jsonObj.getString("tableName"));
		}
		
		return nameList;
	}
	
	/**
	 * 将list转化为table的json格式
	 * @param tableNames
	 * @return
	 */
	private String convertTableNames2Json(List<String> tableNames){
		// Null or empty input gives "[]"; otherwise ["A","B"] gives
		// [{tableName:'A'},{tableName:'B'}], with names inserted as they are.
		if(tableNames==null || tableNames.size()==0){
			return "[]";
		}
		
		StringBuffer sbuf = new StringBuffer();
		sbuf.append("[");
		for(int i=0; i<tableNames.size(); i++){
			if(i!=0){
				sbuf.append(",");
			}
			sbuf.append("{");
			sbuf.append("tableName:'");
			sbuf.append(tableNames.get(i));
			sbuf.append("'}");
		}
		sbuf.append("]");
		
		return sbuf.toString();
		
	}
	
	/**
	 * 将str列表转为str数组json字符串
	 * @param data
	 * @return
	 */
	private String convertStrList2Array(List<String> data){
		// Delegates the JSON array formatting to CommonUtil.
		return CommonUtil.stringList2ArrayJson(data);
	}
	
	public String getDsName() {
		return dsName;
	}
	public void setDsName(String dsName) {
		this.dsName = dsName;
	}
	public String getSchemaName() {
		return schemaName;
	}
	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}
	public ImportEntityInfoService getImportEntityInfoService() {
		return importEntityInfoService;
	}
	public void setImportEntityInfoService(ImportEntityInfoService importEntityInfoService) {
		this.importEntityInfoService = importEntityInfoService;
	}
	public String getTableNameFilter() {
		return tableNameFilter;
	}
	public void setTableNameFilter(String tableNameFilter) {
		this.tableNameFilter = tableNameFilter;
	}

	public boolean isNeedRemovePrefix() {
		return needRemovePrefix;
	}

	public void setNeedRemovePrefix(boolean needRemovePrefix) {
		this.needRemovePrefix = needRemovePrefix;
	}

	public boolean isNeedRemoveDelimiter() {
		return needRemoveDelimiter;
	}

	public void setNeedRemoveDelimiter(boolean needRemoveDelimiter) {
		this.needRemoveDelimiter = needRemoveDelimiter;
	}

	public String getPrefixNames() {
		return prefixNames;
	}

	public void setPrefixNames(String prefixNames) {
		this.prefixNames = prefixNames;
	}

	public String getDelimiter() {
		return delimiter;
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	public String getParentUuid() {
		return parentUuid;
	}

	public void setParentUuid(String parentUuid) {
		this.parentUuid = parentUuid;
	}

	public String getParentNodeId() {
		return parentNodeId;
	}

	public void setParentNodeId(String parentNodeId) {
		this.parentNodeId = parentNodeId;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
}
