/*
 * Serves the /dataService endpoint, which runs generic entity create, read, update and delete
 * operations and HQL queries for remote clients over JSON. Every GET or POST goes through
 * doService, which checks the token against the MfSession table, parses the data parameter as a
 * JSON object and dispatches on the command parameter to one private handler. The handlers share
 * the response writer: on failure a handler writes its own error object and closes the writer,
 * while doService writes a final envelope holding result plus either data or message. HQL commands
 * must also pass validateSystemAdmin before their handler runs.
 */
package com.gallarel.service;

import com.gallarel.app.api.Page;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.commonservice.tool.ToolMgrImpl;
import com.gallarel.engine.foundation.config.MFSystemProperties;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Servlet mapped to /dataService; it holds no per-request state in fields, so all request data
 * travels through method parameters and the shared writer.
 */
@WebServlet(name="DataServiceServlet",urlPatterns={"/dataService"})
public class DataServiceServlet extends HttpServlet{
	// One converter per servlet instance, shared by all requests; load and the three list and page
	// queries use it to turn a DataObject into a JSON string.
	private ToolMgrImpl toolMgrImpl = new ToolMgrImpl();

	// GET and POST are handled identically, so clients may send command, token and data either as
	// query string or form body.
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doService(request,response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doService(request,response);
	}

	// Order matters: the token is validated before the command is even looked at, so an unknown or
	// blank command still needs a valid token to get its error reply.
	public void doService(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		
		// The token parameter is the sessionId used to look up the MfSession row in both
		// validators.
		String command = request.getParameter("command");
		String sessionId = request.getParameter("token");
		String data = request.getParameter("data");
		JSONObject jsonObject = new JSONObject();
		PrintWriter out = response.getWriter();
		// Each dispatch branch sets result again; back stays null for the write commands, so their
		// success envelope carries a null data member.
		String result = "success";
		String back = null;
		// The DataService is fetched by name from the MFormContext registry on every request
		// rather than cached in a field.
		DataService dataService = (DataService) MFormContext.getService("DataService");
		//验证token
		if(!validateToken(sessionId, out, dataService)){
			// validateToken has already written and closed the error reply, so no envelope is
			// written here.
			return;
		}
		// A null or whitespace-only command skips dispatch and produces the error envelope below.
		if(command!=null&&command.trim().length()>0){
			JSONObject dataJson = null;
			try {
				// A missing data parameter makes data.toString() throw, and that is caught here,
				// so every command, including load, needs a data value that parses as a JSON
				// object.
				dataJson = JSONObject.fromObject(data.toString());
			} catch (Exception e) {
				jsonObject.put("result", "error");
				jsonObject.put("message", "数据JSON格式错误！");
				out.write(jsonObject.toString());
				out.close();
				return;
			}
			// Commands are matched case-sensitively with equals; for example "Load" falls through
			// to the unknown-command branch.
			if(command.equals("load")){
				if(data!=null&&data.trim().length()>0){
					// load returns the converted object JSON, or an empty string when the lookup
					// failed.
					String json = load(dataService,dataJson,out);
					result = "success";
					back = json;
				}else{
					result = "error";
					back = "数据内容为空或json格式错误！";
				}
				
			}else if(command.equals("update")){
				// The write handlers report failures themselves through the writer and return
				// nothing, so this branch only marks success.
				update(dataService,dataJson,out);
				result = "success";
			}else if(command.equals("save")){
				save(dataService,dataJson,out);
				result = "success";
			}else if(command.equals("updateBatch")){
				updateBatch(dataService,dataJson,out);
				result = "success";
			}else if(command.equals("saveBatch")){
				saveBatch(dataService,dataJson,out);
				result = "success";
			}else if(command.equals("saveOrUpdate")){
				saveOrUpdate(dataService,dataJson,out);
				result = "success";
			}else if(command.equals("saveOrUpdateBatch")){
				saveOrUpdateBatch(dataService,dataJson,out);
				result = "success";
			}else if(command.equals("delete")){
				delete(dataService,dataJson,out);
				result = "success";
			}else if(command.equals("deleteBatch")){
				deleteBatch(dataService,dataJson,out);
				result = "success";
			}else if(command.equals("queryPage")){
				// Each HQL query command first checks the admin role; when the check fails, the
				// handler is skipped and back stays null.
				String queryPage = validateSystemAdmin(sessionId, out, dataService) ? queryPage(dataService,dataJson,out) : null;
				result = "success";
				back = queryPage;
			}else if(command.equals("queryList")){
				String queryList = validateSystemAdmin(sessionId, out, dataService) ? queryList(dataService,dataJson,out) : null;
				result = "success";
				back = queryList;
			}else if(command.equals("queryList2")){
				String queryList = validateSystemAdmin(sessionId, out, dataService) ? queryList2(dataService,dataJson,out) : null;
				result = "success";
				back = queryList;
			}else if(command.equals("queryValue")){
				String queryList = validateSystemAdmin(sessionId, out, dataService) ? queryValue(dataService,dataJson,out) : null;
				result = "success";
				back = queryList;
			}else if(command.equals("executeUpdate")){
				// The affected-row count returned by executeUpdate is not used here; the handler
				// reports a zero count itself.
				if(validateSystemAdmin(sessionId, out, dataService)){
					executeUpdate(dataService,dataJson,out);
				}
				result = "success";
			}else if(command.equals("executeDelete")){
				if(validateSystemAdmin(sessionId, out, dataService)){
					executeDelete(dataService,dataJson,out);
				}
				result = "success";
			}else{
				// Any command not matched above, such as "list", ends here with an error message.
				result = "error";
				back = "命令不存在！";
			}
		}else{
			result = "error";
			back = "命令为空或json格式错误！";
		}
		// The envelope always has result; message is added for errors and data for success, e.g.
		// {"result":"success","data":...} for a found load.
		jsonObject.put("result", result);
		if(result.equals("error")){
			jsonObject.put("message", back);
		}else if(result.equals("success")){
			jsonObject.put("data", back);
		}
		out.write(jsonObject.toString());
		out.close();
	}

	// Reads entity and id from the parsed request, loads the object and converts it to JSON; the
	// outer catch covers absent keys, whose get returns null and makes toString throw.
	private String load(DataService dataService,JSONObject jsonObject,PrintWriter out) {
			String json = null;
			try {
				String entity = jsonObject.get("entity").toString();
				String id = jsonObject.get("id").toString();
				try {
					// The inner catch covers a failing service load or conversion, which gets a
					// more specific message than a malformed request.
					DataObject dataObject = dataService.load(entity, id);
					json = toolMgrImpl.converteDataObjectToJson(dataObject);
				} catch (Exception e) {
					JSONObject errorObject= new JSONObject();
					errorObject.put("result", "error");
					errorObject.put("message", "实体名称或编码出错,无法找到对象！");
					out.write(errorObject.toString());
					out.close();
				}
			} catch (Exception e) {
				JSONObject errorObject= new JSONObject();
				errorObject.put("result", "error");
				errorObject.put("message", "数据名称报错！请检查JSON字符串！");
				out.write(errorObject.toString());
				out.close();
			}
			// Every failure path leaves json null, so callers get an empty string instead of null.
			if(json==null){
				return "";
			}else{
				return json;
			}
	}
	
	// Builds a new, empty DataObject of the named entity type, copies each field of the request's
	// data member into it and passes it to dataService.update; the stored record is selected only
	// by the fields the client sent.
	private void update(DataService dataService,JSONObject jsonObject,PrintWriter out) {
		// entity and data are read outside any try, so an absent key throws a NullPointerException
		// out of this method.
		String entity = jsonObject.get("entity").toString();
		DataObject loadObject = null;
		try {
			loadObject = DataObjectHelper.getDataObjectOfEntity(entity);
		} catch (Exception e) {
			JSONObject errorObject= new JSONObject();
			errorObject.put("result", "error");
			errorObject.put("message", "实体名称出错,无法找到对象！");
			out.write(errorObject.toString());
			out.close();
		}
		
		// data may arrive either as a nested JSON object or as a JSON string, because both render
		// to JSON text with toString and are parsed again here.
		String data = jsonObject.get("data").toString();
		JSONObject dataObject = JSONObject.fromObject(data);
		// 遍历jsonObject数据，设置到loadObject中
		Iterator iter = dataObject.entrySet().iterator();
		try {
			while(iter.hasNext()){
				Map.Entry entry = (Map.Entry) iter.next();
				String key = entry.getKey().toString();
				// Every value is stored as its string form; for example {"age":30} sets the
				// property age to "30".
				String value = entry.getValue().toString();
				// Keys are passed to the SDO set call as property paths, so a name the entity type
				// does not define makes set throw and lands in the catch below.
				loadObject.set(key, value);
			}
		} catch (Exception e) {
			JSONObject errorObject= new JSONObject();
			errorObject.put("result", "error");
			errorObject.put("message", "数据字段或值错误！");
			out.write(errorObject.toString());
			out.close();
			// Returning here keeps a partly filled object away from dataService.update.
			return;
		}
		try {
			dataService.update(loadObject);
		} catch (Exception e) {
			JSONObject errorObject= new JSONObject();
			errorObject.put("result", "error");
			errorObject.put("message", "保存失败！请检查主键是否正确！");
			out.write(errorObject.toString());
			out.close();
		}
	}
	
	// Converts each element of the data array into its own new DataObject and collects them, then
	// hands the whole list to a single updateBatch call.
	private void updateBatch(DataService dataService,JSONObject jsonObject,PrintWriter out) {
		String entity = jsonObject.get("entity").toString();
		List list =new ArrayList<>();
		String data = jsonObject.get("data").toString();
		JSONArray dataArray = JSONArray.fromObject(data);
		for (int i = 0; i < dataArray.size(); i++) {
			DataObject loadObject = null;
			try {
				loadObject = DataObjectHelper.getDataObjectOfEntity(entity);
			} catch (Exception e) {
				JSONObject errorObject= new JSONObject();
				errorObject.put("result", "error");
				errorObject.put("message", "实体名称出错,无法找到对象！");
				out.write(errorObject.toString());
				out.close();
			}
			
			JSONObject dataObject = dataArray.getJSONObject(i);
			// 遍历jsonObject数据，设置到loadObject中
			Iterator iter = dataObject.entrySet().iterator();
			try {
				while(iter.hasNext()){
					Map.Entry entry = (Map.Entry) iter.next();
					String key = entry.getKey().toString();
					String value = entry.getValue().toString();
					loadObject.set(key, value);
				}
				// An element is added only after all its fields were set; the first failing
				// element returns before updateBatch runs, so no element of the batch is sent.
				list.add(loadObject);
			} catch (Exception e) {
				JSONObject errorObject= new JSONObject();
				errorObject.put("result", "error");
				errorObject.put("message", "数据字段或值错误！");
				out.write(errorObject.toString());
				out.close();
				return;
			}
		}
		try {
			dataService.updateBatch(list);
		} catch (Exception e) {
			JSONObject errorObject= new JSONObject();
			errorObject.put("result", "error");
			errorObject.put("message", "保存失败！请检查主键是否正确！");
			out.write(errorObject.toString());
			out.close();
		}
	}
	
	// Same field copying as update, but set and dataService.save share one try, so a failing save
	// is reported with the field-error message.
	private void save(DataService dataService,JSONObject jsonObject,PrintWriter out){
		String entity = jsonObject.get("entity").toString();
		DataObject loadObject = null;
		try {
			loadObject = DataObjectHelper.getDataObjectOfEntity(entity);
		} catch (Exception e) {
			JSONObject errorObject= new JSONObject();
			errorObject.put("result", "error");
			errorObject.put("message", "实体名称出错,无法找到对象！");
			out.write(errorObject.toString());
			out.close();
		}
		
		String data = jsonObject.get("data").toString();
		JSONObject dataObject = JSONObject.fromObject(data);
		// 遍历jsonObject数据，设置到loadObject中
		Iterator iter = dataObject.entrySet().iterator();
		try {
			while(iter.hasNext()){
				Map.Entry entry = (Map.Entry) iter.next();
				String key = entry.getKey().toString();
				String value = entry.getValue().toString();
				loadObject.set(key, value);
			}
			dataService.save(loadObject);
		} catch (Exception e) {
			JSONObject errorObject= new JSONObject();
			errorObject.put("result", "error");
			errorObject.put("message", "数据字段或值错误！");
			out.write(errorObject.toString());
			out.close();
		}
	}
	
	// Saves each array element as soon as its fields are set; for three elements where the second
	// has an unknown field, the first is already saved, the method returns, and the third is never
	// tried.
	private void saveBatch(DataService dataService,JSONObject jsonObject,PrintWriter out) {
		String entity = jsonObject.get("entity").toString();
		String data = jsonObject.get("data").toString();
		JSONArray dataArray = JSONArray.fromObject(data);
		for (int i = 0; i < dataArray.size(); i++) {
			DataObject loadObject = null;
			try {
				loadObject = DataObjectHelper.getDataObjectOfEntity(entity);
			} catch (Exception e) {
				JSONObject errorObject= new JSONObject();
				errorObject.put("result", "error");
				errorObject.put("message", "实体名称出错,无法找到对象！");
				out.write(errorObject.toString());
				out.close();
			}
			
			JSONObject dataObject = dataArray.getJSONObject(i);
			// 遍历jsonObject数据，设置到loadObject中
			Iterator iter = dataObject.entrySet().iterator();
			try {
				while(iter.hasNext()){
				Map.Entry entry = (Map.Entry) iter.next();
				String key = entry.getKey().toString();
				String value = entry.getValue().toString();
				loadObject.set(key, value);
				}
				// The nested try separates a failed save from a failed field copy so each gets its
				// own message; both stop the loop.
				try {
					dataService.save(loadObject);
				} catch (Exception e) {
					JSONObject errorObject = new JSONObject(); 
					errorObject.put("result", "error");
					errorObject.put("message", "保存失败！请检查主键是否正确！");
					out.write(errorObject.toString());
					out.close();
					return;
				}
			} catch (Exception e) {
				JSONObject errorObject= new JSONObject();
				errorObject.put("result", "error");
				errorObject.put("message", "数据字段或值错误！");
				out.write(errorObject.toString());
				out.close();
				return;
			}
			
		}
	}
	
	
	// Like update, but calls saveOrUpdate, leaving the choice between insert and update to the
	// service.
	private void saveOrUpdate(DataService dataService,JSONObject jsonObject,PrintWriter out){
		String entity = jsonObject.get("entity").toString();
		DataObject loadObject = null;
		try {
			loadObject = DataObjectHelper.getDataObjectOfEntity(entity);
		} catch (Exception e) {
			JSONObject errorObject= new JSONObject();
			errorObject.put("result", "error");
			errorObject.put("message", "实体名称出错,无法找到对象！");
			out.write(errorObject.toString());
			out.close();
			// An unknown entity returns at once here, before data is read or any field is set.
			return;
		}
		
		String data = jsonObject.get("data").toString();
		JSONObject dataObject; 
		dataObject = JSONObject.fromObject(data);
		// 遍历jsonObject数据，设置到loadObject中
		Iterator iter = dataObject.entrySet().iterator();
		try {
			while(iter.hasNext()){
				Map.Entry entry = (Map.Entry) iter.next();
				String key = entry.getKey().toString();
				String value = entry.getValue().toString();
				loadObject.set(key, value);
			}
		} catch (Exception e) {
			JSONObject errorObject= new JSONObject();
			errorObject.put("result", "error");
			errorObject.put("message", "数据字段或值错误！");
			out.write(errorObject.toString());
			out.close();
			return;
		}
		try {
			dataService.saveOrUpdate(loadObject);
		} catch (Exception e) {
			JSONObject errorObject= new JSONObject();
			errorObject.put("result", "error");
			errorObject.put("message", "保存失败！请检查主键是否正确！");
			out.write(errorObject.toString());
			out.close();
		}
	}
	
	// Per-element saveOrUpdate with the same stop-at-first-failure rule as saveBatch; elements
	// before the failing one stay written.
	private void saveOrUpdateBatch(DataService dataService,JSONObject jsonObject,PrintWriter out) {
		String entity = jsonObject.get("entity").toString();
		String data = jsonObject.get("data").toString();
		JSONArray dataArray = JSONArray.fromObject(data);
		for (int i = 0; i < dataArray.size(); i++) {
				DataObject loadObject = null;
				try {
					loadObject = DataObjectHelper.getDataObjectOfEntity(entity);
				} catch (Exception e) {
					JSONObject errorObject= new JSONObject();
					errorObject.put("result", "error");
					errorObject.put("message", "实体名称出错,无法找到对象！");
					out.write(errorObject.toString());
					out.close();
				}
				
				JSONObject dataObject = dataArray.getJSONObject(i);
				// 遍历jsonObject数据，设置到loadObject中
				Iterator iter = dataObject.entrySet().iterator();
			try {
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					String key = entry.getKey().toString();
					String value = entry.getValue().toString();
					loadObject.set(key, value);
				}
				try {
					dataService.saveOrUpdate(loadObject);
				} catch (Exception e) {
					JSONObject errorObject = new JSONObject();
					errorObject.put("result", "error");
					errorObject.put("message", "保存失败！请检查主键是否正确！");
					out.write(errorObject.toString());
					out.close();
					return;
				}
			} catch (Exception e) {
				JSONObject errorObject= new JSONObject();
				errorObject.put("result", "error");
				errorObject.put("message", "数据字段或值错误！");
				out.write(errorObject.toString());
				out.close();
				return;
			}

		}
	}
	
	// Loads the object by entity and id first and deletes that loaded instance; a null load and a
	// thrown exception get different messages.
	private void delete(DataService dataService,JSONObject jsonObject,PrintWriter out) {
		String entity = jsonObject.get("entity").toString();
		String id = jsonObject.get("id").toString();
		try {
			DataObject dataObject = dataService.load(entity, id);
			if(dataObject==null){
				JSONObject errorObject= new JSONObject();
				errorObject.put("result", "error");
				errorObject.put("message", "实体名称或编码不存在,无法找到对象！");
				out.write(errorObject.toString());
				out.close();
			}else{
				dataService.delete(dataObject);
			}
		} catch (Exception e) {
			JSONObject errorObject= new JSONObject();
			errorObject.put("result", "error");
			errorObject.put("message", "实体名称或编码出错,无法找到对象！");
			out.write(errorObject.toString());
			out.close();
		}
		
	}
	
	// Each array element carries its own entity and id, so one batch can delete objects of several
	// entity types.
	private void deleteBatch(DataService dataService,JSONObject jsonObject,PrintWriter out) {
		JSONArray dataArray = JSONArray.fromObject(jsonObject.get("data").toString());
		for (int i = 0; i < dataArray.size(); i++) {
			try {
				JSONObject dataObject = dataArray.getJSONObject(i);
				String entity = dataObject.get("entity").toString();
				String id = dataObject.get("id").toString();
				DataObject loadObject = dataService.load(entity, id);
				dataService.delete(loadObject);
			} catch (Exception e) {
				JSONObject errorObject= new JSONObject();
				errorObject.put("result", "error");
				errorObject.put("message", "实体名称或编码出错,无法找到对象！");
				out.write(errorObject.toString());
				out.close();
			}
		}
	}
	
	// Runs a paged HQL query with no bound parameters and returns the rows plus paging totals as
	// one JSON string.
	private String queryPage(DataService dataService,JSONObject jsonObject,PrintWriter out) {
		JSONObject dataObject = new JSONObject();
		String hql = null;
		Integer startIndex = 0;//0是第一条记录
		Integer maxResults = 0;
		Page queryPage = null;
		try {
			// getString and getInt throw when a key is absent or not convertible, so a missing
			// hql, startIndex or maxResults returns an empty string here.
			hql = jsonObject.getString("hql");
			startIndex = jsonObject.getInt("startIndex");
			maxResults = jsonObject.getInt("maxResults");
		} catch (Exception e) {
			JSONObject errorObject= new JSONObject();
			errorObject.put("result", "error");
			errorObject.put("message", "数据名称报错！请检查JSON字符串！");
			out.write(errorObject.toString());
			out.close();
			return "";
		}
		try {
			queryPage = dataService.queryPage(hql, null, startIndex, maxResults);
		} catch (Exception e) {
			JSONObject errorObject= new JSONObject();
			errorObject.put("result", "error");
			errorObject.put("message", "hql语法、起始索引、输出最大条数不符合标准或对象不存在！");
			out.write(errorObject.toString());
			out.close();
		}
		
		// queryPage is null only when the service call threw; an empty result produces
		// {"data":"","totalSize":0,"pageSize":0,"totalPageNumber":0,"currentPageNumber":0}.
		if(queryPage==null||queryPage.getTotalSize()==0){
			dataObject.put("data", "");
			dataObject.put("totalSize", 0);
			dataObject.put("pageSize", 0);
			dataObject.put("totalPageNumber", 0);
			dataObject.put("currentPageNumber", 0);
		}else{
			JSONArray jsonarr = new JSONArray();
			List<DataObject> dataList = queryPage.getDataList();
			for (DataObject object : dataList) {
				String json = toolMgrImpl.converteDataObjectToJson(object);
				// The converter yields text, so each row is parsed again so that the array holds
				// JSON objects rather than quoted strings.
				JSONObject fromObject = JSONObject.fromObject(json.toString());
				jsonarr.add(fromObject);
			}
			// Paging fields are copied from the Page as computed by the service; this method does
			// no paging arithmetic of its own.
			long totalSize = queryPage.getTotalSize();
			int pageSize = queryPage.getPageSize();
			int totalPageNumber = queryPage.getTotalPageNumber();
			int currentPageNumber = queryPage.getCurrentPageNumber();
			dataObject.put("data", jsonarr);
			dataObject.put("totalSize", totalSize);
			dataObject.put("pageSize", pageSize);
			dataObject.put("totalPageNumber", totalPageNumber);
			dataObject.put("currentPageNumber", currentPageNumber);
		}
		return dataObject.toString();
	}
	
	// Runs an unpaged HQL query and returns {"data":[...]}, with data set to an empty string when
	// no rows match.
	private String queryList(DataService dataService,JSONObject jsonObject,PrintWriter out) {
		JSONObject dataObject = new JSONObject();
		// hql is read outside the try, so a missing key throws out of this method instead of
		// producing the HQL error message.
		String hql = jsonObject.getString("hql");
		try {
			List<DataObject> queryList = dataService.queryList(hql, null);
			if(queryList==null||queryList.size()==0){
				dataObject.put("data", "");
			}else{
				JSONArray jsonarr = new JSONArray();
				for (DataObject object : queryList) {
					String json = toolMgrImpl.converteDataObjectToJson(object);
					JSONObject fromObject = JSONObject.fromObject(json.toString());
					jsonarr.add(fromObject);
				}
				dataObject.put("data", jsonarr);
			}
		} catch (Exception e) {
			JSONObject errorObject= new JSONObject();
			errorObject.put("result", "error");
			errorObject.put("message", "hql语法不符合标准或对象不存在！");
			out.write(errorObject.toString());
			out.close();
		}
		// When the query throws, nothing was put into dataObject, so "{}" is returned.
		return dataObject.toString();
	}
	
	// Same as queryList but passes startIndex and maxResults to queryList2; all three keys are
	// read before the try and must be present.
	private String queryList2(DataService dataService,JSONObject jsonObject,PrintWriter out) {
		JSONObject dataObject = new JSONObject();
		String hql = jsonObject.getString("hql");
		Integer startIndex = jsonObject.getInt("startIndex");
		Integer maxResults = jsonObject.getInt("maxResults");
		try {
			List<DataObject> queryList = dataService.queryList2(hql, null,startIndex,maxResults);
			if(queryList==null||queryList.size()==0){
				dataObject.put("data", "");
			}else{
				JSONArray jsonarr = new JSONArray();
				for (DataObject object : queryList) {
					String json = toolMgrImpl.converteDataObjectToJson(object);
					JSONObject fromObject = JSONObject.fromObject(json.toString());
					jsonarr.add(fromObject);
				}
				dataObject.put("data", jsonarr);
			}
		} catch (Exception e) {
			JSONObject errorObject= new JSONObject();
			errorObject.put("result", "error");
			errorObject.put("message", "hql语法、起始索引、输出最大条数不符合标准或对象不存在！");
			out.write(errorObject.toString());
			out.close();
		}
		return dataObject.toString();
	}
	
	// Returns the string form of a single value returned by the HQL, e.g. 42 becomes "42"; a null
	// or empty value gives an empty string.
	private String queryValue(DataService dataService,JSONObject jsonObject,PrintWriter out) {
		String hql = jsonObject.getString("hql");
		Object queryValue = null;
		try {
			queryValue = dataService.queryValue(hql,null);
		} catch (Exception e) {
			JSONObject errorObject= new JSONObject();
			errorObject.put("result", "error");
			errorObject.put("message", "hql语法不符合标准或对象不存在！");
			out.write(errorObject.toString());
			out.close();
		}
		if(queryValue==null||queryValue.toString().equals("")){
			return "";
		}else {
			return queryValue.toString();
		}
	}
	
	// Runs an HQL update and returns the affected-row count; zero, whether from no matching row or
	// from a failed call, is reported as an error.
	private int executeUpdate(DataService dataService,JSONObject jsonObject,PrintWriter out) {
		String hql = jsonObject.getString("hql");
		int executeUpdateItem = 0;
		try {
			executeUpdateItem = dataService.executeUpdate(hql, null);
		} catch (Exception e) {
			JSONObject errorObject= new JSONObject();
			errorObject.put("result", "error");
			errorObject.put("message", "hql语法不符合标准或对象不存在！");
			out.write(errorObject.toString());
			out.close();
		}
		// A failed call leaves the count at 0, so this check also fires after the HQL error above.
		if(executeUpdateItem==0){
			JSONObject errorObject= new JSONObject();
			errorObject.put("result", "error");
			errorObject.put("message", "修改失败！请检查主键是否存在！");
			out.write(errorObject.toString());
			out.close();
		}
		return executeUpdateItem;
	}
	
	// Mirrors executeUpdate for HQL delete statements, with its own message for a zero count.
	private int executeDelete(DataService dataService,JSONObject jsonObject,PrintWriter out) {
		String hql = jsonObject.getString("hql");
		int executeDeleteItem = 0;
		try {
			executeDeleteItem = dataService.executeDelete(hql, null);
		} catch (Exception e) {
			JSONObject errorObject= new JSONObject();
			errorObject.put("result", "error");
			errorObject.put("message", "hql语法不符合标准或对象不存在！");
			out.write(errorObject.toString());
			out.close();
		}
		if(executeDeleteItem==0){
			JSONObject errorObject= new JSONObject();
			errorObject.put("result", "error");
			errorObject.put("message", "删除失败！请检查主键是否存在！");
			out.write(errorObject.toString());
			out.close();
		}
		return executeDeleteItem;
	}
	
	// 返回token的用户是否有系统管理员角色（只有他可执行任意hql查询、修改、删除），没有时已写出错误信息
	private boolean validateSystemAdmin(String sessionId, PrintWriter out, DataService dataService) {
		// userInfo is read with a bound parameter and must be JSON object text; optJSONArray
		// yields null when roleIds is absent or not an array, which counts as no role.
		Object userInfo = dataService.queryValue("select userInfo from MfSession where sessionId = ?", new Object[]{sessionId});
		JSONArray roleIds = userInfo == null ? null : JSONObject.fromObject(userInfo.toString()).optJSONArray("roleIds");
		// The configured system-admin id from MFSystemProperties must appear in roleIds; for
		// example, with admin id A, roleIds ["B","A"] passes and ["B"] fails.
		if(roleIds != null && roleIds.contains(MFSystemProperties.getInstance().getSystemAdmin())){
			return true;
		}
		JSONObject errorObject= new JSONObject();
		errorObject.put("result", "error");
		errorObject.put("message", "无权执行！只有系统管理员可以执行hql查询、修改或删除！");
		out.write(errorObject.toString());
		out.close();
		return false;
	}

	// 返回token是否有效，无效时已写出错误信息
	private boolean validateToken(String sessionId, PrintWriter out, DataService dataService) {
		// The session row is looked up by the token with a bound parameter; no row, including a
		// null token, gives the not-found reply.
		String hql = "select expirationTime from MfSession where sessionId = ?";
		Object queryValue = dataService.queryValue(hql, new Object[]{sessionId});
		if(queryValue!=null){
			long nowTime = System.currentTimeMillis();
			// expirationTime is read as epoch milliseconds; a value that is not numeric makes
			// parseLong throw out of this method.
			long expirationTime = Long.parseLong(queryValue.toString());
			// The token expires only when now is strictly past the expiration: with expiration
			// 1000, now 1000 still passes and now 1001 fails.
			if(nowTime-expirationTime>0){
				JSONObject errorObject= new JSONObject();
				errorObject.put("result", "error");
				errorObject.put("message", "token已过期！请重新获取token！");
				out.write(errorObject.toString());
				out.close();
				return false;
			}
		}else{
			JSONObject errorObject= new JSONObject();
			errorObject.put("result", "error");
			errorObject.put("message", "token不存在！请先获取token！");
			out.write(errorObject.toString());
			out.close();
			return false;
		}
		return true;
	}
}
