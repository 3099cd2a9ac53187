/*
 * Serves a JSON command endpoint for entity CRUD and HQL queries. getDataInfo parses the request,
 * looks up the token in MfSession through validateToken, and signs the stored user on with its
 * department and role ids. It then checks that "data" is present, requires the system-admin role
 * for raw HQL commands, and hands "data" to exactly one private handler chosen by "command". Each
 * handler either fills a DataObject from JSON fields or runs HQL through DataService, and returns
 * a JSON string carrying "result" plus a "message" or "data". The only state shared across calls
 * is toolMgrImpl, which turns query results into JSON.
 */
package com.gallarel.service.ws;

import com.gallarel.api.MFExecutionAgent;
import com.gallarel.api.MFExecutionService;
import com.gallarel.api.identity.BasicMFRole;
import com.gallarel.app.api.Page;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.commonservice.tool.ToolMgrImpl;
import com.gallarel.engine.foundation.config.MFSystemProperties;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 部分数据处理
 */
public class WsDataServiceImpl implements WsDataService {
	/**
	 * Shared DataObject-to-JSON converter used by load and by the page, list and list2 queries;
	 * the handlers call it one object at a time.
	 */
	private ToolMgrImpl toolMgrImpl = new ToolMgrImpl();

	/**
	 * 根据数据校验以及分发事务
	 * 
	 * @param wsJsonData
	 *            json格式：{"command":"update","token":"...",
	 *            "data":{"entity":"name","data":{...}}}
	 */
	@Override
	public String getDataInfo(String wsJsonData) {
		// Looked up once per request and passed down, so validateToken and the chosen handler use
		// the same DataService instance.
		DataService dataService = (DataService) MFormContext.getService("DataService");
		JSONObject jsonObject = new JSONObject();
		JSONObject json = null;
		try {
			// A request that is not valid JSON returns here with the format error, before the
			// command or token is examined.
			json = JSONObject.fromObject(wsJsonData.toString());
		} catch (Exception e) {
			e.printStackTrace();
			jsonObject.put("result", "error");
			jsonObject.put("message", "数据JSON格式错误！");
			return jsonObject.toString();
		}
		// Missing keys come back as null and are rejected by the blank checks below.
		Object commandObj = json.get("command");
		Object tokenObj = json.get("token");
		Object dataObj = json.get("data");
		// Defaults for the closing block. Every recognised command returns from its own handler,
		// so the closing block is reached only for an unknown or blank command.
		String result = "success";
		String back = null;
		// 验证命令是否为空
		if (commandObj != null && commandObj.toString().trim().length() > 0) {
			String command = commandObj.toString();
			// 验证token
			if (tokenObj != null && tokenObj.toString().trim().length() > 0) {
				String sessionId = tokenObj.toString();
				// The returned map always has "result" and "data". On "error", "data" already
				// holds a complete error envelope and is returned to the caller unchanged. On
				// "success", it holds the userInfo JSON stored with the session.
				Map<String, String> tokenMap = validateToken(sessionId, dataService);
				String flag = tokenMap.get("result");
				if (flag.equals("error")) {
					return tokenMap.get("data");
				}
				String userInfo = tokenMap.get("data");

				// userInfo is parsed as an object with "userId", "depIds" and "roleIds". For
				// example {"userId":"u1","depIds":["d1"],"roleIds":["r1","r2"]} yields two role
				// ids.
				JSONObject infoObject = JSONObject.fromObject(userInfo);
				String userId = infoObject.get("userId").toString();// 用户id
				List depIds = (List) infoObject.get("depIds");// 组织ids
				List<String> roleIds = (List) infoObject.get("roleIds");// 角色ids


				// signon takes role objects rather than strings, so each id is wrapped in a
				// BasicMFRole that carries only its role id.
				List newRoleIds = new ArrayList();
				for (String roleId : roleIds) {
					BasicMFRole basicRole = new BasicMFRole();
					basicRole.setRoleId(roleId);
					newRoleIds.add(basicRole);
				}

				MFExecutionService executionService = MFExecutionAgent.getExecutionService();
				// Signing on before dispatch makes the DataService calls below run as the token's
				// user. It happens before "data" is validated, so a request that later fails on
				// "data" has still signed on.
				executionService.signon(userId, depIds, null, newRoleIds);

				// 验证data
				JSONObject dataJson = null;

				// A blank "data" value counts as missing, the same as null. Otherwise fromObject
				// accepts either a nested JSON object or its string form.
				if (dataObj != null && dataObj.toString().trim().length() > 0) {
					try {
						dataJson = JSONObject.fromObject(dataObj);
					} catch (Exception e) {
						jsonObject.put("result", "error");
						jsonObject.put("message", "data格式错误！");
						return jsonObject.toString();
					}
				} else {
					jsonObject.put("result", "error");
					jsonObject.put("message", "错误！data不能为空！");
					return jsonObject.toString();
				}

				// 只有系统管理员可以执行任意hql查询、修改、删除
				if ((command.startsWith("query") || command.equals("executeUpdate") || command.equals("executeDelete"))
						&& !roleIds.contains(MFSystemProperties.getInstance().getSystemAdmin())) {
					jsonObject.put("result", "error");
					jsonObject.put("message", "无权执行！只有系统管理员可以执行hql查询、修改或删除！");
					return jsonObject.toString();
				}

				// 进入不同方法执行
				if (command.equals("load")) {
					return load(dataService, dataJson);
				} else if (command.equals("update")) {
					return update(dataService, dataJson);
				} else if (command.equals("save")) {
					return save(dataService, dataJson);
				} else if (command.equals("updateBatch")) {
					return updateBatch(dataService, dataJson);
				} else if (command.equals("saveBatch")) {
					return saveBatch(dataService, dataJson);
				} else if (command.equals("saveOrUpdate")) {
					return saveOrUpdate(dataService, dataJson);
				} else if (command.equals("saveOrUpdateBatch")) {
					return saveOrUpdateBatch(dataService, dataJson);
				} else if (command.equals("delete")) {
					return delete(dataService, dataJson);
				} else if (command.equals("deleteBatch")) {
					return deleteBatch(dataService, dataJson);
				} else if (command.equals("queryPage")) {
					return queryPage(dataService, dataJson);
				} else if (command.equals("queryList")) {
					return queryList(dataService, dataJson);
				} else if (command.equals("queryList2")) {
					return queryList2(dataService, dataJson);
				} else if (command.equals("queryValue")) {
					return queryValue(dataService, dataJson);
				}  else if (command.equals("executeUpdate")) {
					return executeUpdate(dataService, dataJson);
				} else if (command.equals("executeDelete")) {
					return executeDelete(dataService, dataJson);
				}  else {
					// Unknown command: the error is written by the closing block rather than
					// returned here.
					result = "error";
					back = "命令不存在！";
				}

			} else {
				// Token blank or absent: nothing is looked up and no sign-on happens.
				jsonObject.put("result", "error");
				jsonObject.put("message", "token不能为空！请检查传输数据！");
				return jsonObject.toString();
			}
		} else {
			result = "error";
			back = "命令为空或json格式错误！";
		}
		// Builds the envelope only for the unknown- and blank-command paths, so in practice
		// "message" is always set here.
		jsonObject.put("result", result);
		if (result.equals("error")) {
			jsonObject.put("message", back);
		} else {
			if (result.equals("success") && back != null) {
				jsonObject.put("data", back);
			}
		}
		return jsonObject.toString();
	}

	/**
	 * token校验 若校验未过，将校验错误信息加入map；若通过则将userinfo加入map
	 * 
	 * @param sessionId
	 * @param dataService
	 */
	@SuppressWarnings("unchecked")
	private Map<String, String> validateToken(String sessionId, DataService dataService) {
		// Result contract for getDataInfo: "result" is "success" or "error", and "data" is either
		// userInfo or a serialized error envelope.
		Map<String, String> map = new HashMap<String, String>();
		JSONObject backObject = new JSONObject();
		String userInfo = null;

		// 通过token参数查询Session存在性
		String hql = "select expirationTime,userInfo from MfSession where sessionId = ?";
		// One row with two columns is expected, expiration first and user info second. A null
		// result means no session has this id.
		Object[] queryValue = (Object[]) dataService.queryValue(hql, new Object[] { sessionId });
		if (queryValue != null) {
			// 当前时间戳
			long nowTime = System.currentTimeMillis();
			// 过期时间戳
			long expirationTime = Long.parseLong(queryValue[0].toString());
			// 判断是否过期
			if (nowTime - expirationTime > 0) {
				backObject.put("result", "error");
				backObject.put("message", "token已过期！请重新获取token！");
				map.put("result", "error");
				map.put("data", backObject.toString());
				return map;
			} else {
				// The stored userInfo string is passed on as-is and parsed later by getDataInfo.
				userInfo = queryValue[1].toString();
				map.put("result", "success");
				map.put("data", userInfo);
				return map;
			}

		} else {
			backObject.put("result", "error");
			backObject.put("message", "token不存在！请先获取token！");
			map.put("result", "error");
			map.put("data", backObject.toString());
			return map;
		}
	}

	/**
	 * 根据ID加载数据,返回json
	 * 
	 * @param dataService
	 * @param jsonObject
	 *            {'entity':实体名称，'id':1}
	 */
	private String load(DataService dataService, JSONObject jsonObject) {
		// The outer try reports missing "entity" or "id" fields. The inner try reports a failed
		// load or conversion. On success the raw object JSON is returned without a "result"
		// wrapper, unlike the other handlers.
		String json = null;
		try {
			Object entityObj = jsonObject.get("entity");
			String entity = entityObj.toString();
			Object idObj = jsonObject.get("id");
			String id = idObj.toString();
			DataObject dataObject;
			try {
				dataObject = dataService.load(entity, id);
				// 将查询到的数据对象转换成json字符串返回
				json = toolMgrImpl.converteDataObjectToJson(dataObject);
			} catch (Exception e) {
				JSONObject backObject = new JSONObject();
				backObject.put("result", "error");
				backObject.put("message", "实体名称或编码出错,无法找到对象！");
				return backObject.toString();
			}
		} catch (Exception e) {
			JSONObject backObject = new JSONObject();
			backObject.put("result", "error");
			backObject.put("message", "字段名称报错！请检查JSON字符串！");
			return backObject.toString();
		}
		// A null conversion result becomes an empty string, not an error envelope.
		if (json == null) {
			return "";
		}
		return json;
	}

	/**
	 * 修改数据,返回json
	 * 
	 * @param dataService
	 * @param jsonObject
	 *            {'entity':'实体名称','data':{字段名称:字段内容,...}}
	 */
	private String update(DataService dataService, JSONObject jsonObject) {
		// Builds a fresh, empty DataObject of the entity type instead of loading the stored row,
		// so it carries only the fields sent in "data". Those fields, including any key, decide
		// what update writes.
		JSONObject backObject = new JSONObject();
		Object entityObj = jsonObject.get("entity");
		String entity = entityObj.toString();
		DataObject loadObject = null;
		try {
			loadObject = DataObjectHelper.getDataObjectOfEntity(entity);
		} catch (Exception e) {
			backObject.put("result", "error");
			backObject.put("message", "实体名称出错,无法找到对象！");
			return backObject.toString();
		}
		Object dataObj = jsonObject.get("data");
		// "data" may be a nested object or its JSON text. Both are normalised through toString and
		// re-parsed.
		String data = dataObj.toString();
		JSONObject dataObject = JSONObject.fromObject(data);
		Iterator iter = dataObject.entrySet().iterator();
		try {
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				Object key = entry.getKey();
				String keys = key.toString();
				Object value = entry.getValue();
				// Every value is stored as its string form, so 5 becomes "5" and a nested object
				// becomes its JSON text. Conversion to the field type, if any, is left to set.
				String values = value.toString();
				loadObject.set(keys, values);
			}
		} catch (Exception e) {
			backObject.put("result", "error");
			backObject.put("message", "数据字段或值错误！");
			return backObject.toString();
		}
		try {
			// Kept separate from the field loop so a write failure reports the primary-key
			// message, not the field message.
			dataService.update(loadObject);
		} catch (Exception e) {
			backObject.put("result", "error");
			backObject.put("message", "保存失败！请检查主键是否正确！");
			return backObject.toString();
		}
		backObject.put("result", "success");
		return backObject.toString();
	}

	/**
	 * 批量修改数据,返回json
	 * 
	 * @param dataService
	 * @param jsonObject
	 *            {'entity':'实体名称','data':[{字段名称:字段内容,...},{字段名称:字段内容,...}]}
	 */
	private String updateBatch(DataService dataService, JSONObject jsonObject) {
		// All elements are converted into the list before anything is written. A bad element
		// anywhere returns an error before updateBatch runs, and an empty array passes an empty
		// list.
		JSONObject backObject = new JSONObject();
		Object entityObj = jsonObject.get("entity");
		String entity = entityObj.toString();
		List list = new ArrayList();
		Object dataObj = jsonObject.get("data");
		String data = dataObj.toString();
		JSONArray dataArray = JSONArray.fromObject(data);
		for (int i = 0; i < dataArray.size(); i++) {
			DataObject loadObject = null;
			try {
				// A new DataObject is created for every element, so the list never holds the same
				// object twice.
				loadObject = DataObjectHelper.getDataObjectOfEntity(entity);
			} catch (Exception e) {
				backObject.put("result", "error");
				backObject.put("message", "实体名称出错,无法找到对象！");
				return backObject.toString();
			}
			JSONObject dataObject = dataArray.getJSONObject(i);
			Iterator iter = dataObject.entrySet().iterator();
			try {
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					Object key = entry.getKey();
					String keys = key.toString();
					Object value = entry.getValue();
					String values = value.toString();
					loadObject.set(keys, values);
				}
				list.add(loadObject);
			} catch (Exception e) {
				backObject.put("result", "error");
				backObject.put("message", "数据字段或值错误！");
				return backObject.toString();
			}
		}
		try {
			dataService.updateBatch(list);
		} catch (Exception e) {
			backObject.put("result", "error");
			backObject.put("message", "保存失败！请检查主键是否正确！");
			return backObject.toString();
		}
		backObject.put("result", "success");
		return backObject.toString();
	}

	/**
	 * 保存数据,返回json
	 * 
	 * @param dataService
	 * @param jsonObject
	 *            {'entity':'实体名称','data':{字段名称:字段内容,...}}
	 */
	private String save(DataService dataService, JSONObject jsonObject) {
		// Field setting and save share one try, so a failed save here reports the field error
		// rather than the primary-key message used by update.
		JSONObject backObject = new JSONObject();
		Object entityObj = jsonObject.get("entity");
		String entity = entityObj.toString();
		DataObject loadObject = null;
		try {
			loadObject = DataObjectHelper.getDataObjectOfEntity(entity);
		} catch (Exception e) {
			backObject.put("result", "error");
			backObject.put("message", "实体名称出错,无法找到对象！");
			return backObject.toString();
		}
		Object dataObj = jsonObject.get("data");
		String data = dataObj.toString();
		JSONObject dataObject = JSONObject.fromObject(data);
		Iterator iter = dataObject.entrySet().iterator();
		try {
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				Object key = entry.getKey();
				String keys = key.toString();
				Object value = entry.getValue();
				String values = value.toString();
				loadObject.set(keys, values);
			}
			dataService.save(loadObject);
		} catch (Exception e) {
			backObject.put("result", "error");
			backObject.put("message", "数据字段或值错误！");
			return backObject.toString();
		}
		backObject.put("result", "success");
		return backObject.toString();
	}

	/**
	 * 批量保存数据,返回json
	 * 
	 * @param dataService
	 * @param jsonObject
	 *            {'entity':'实体名称','data':[{字段名称:字段内容,...},{字段名称:字段内容,...}]}
	 */
	@SuppressWarnings("unchecked")
	private String saveBatch(DataService dataService, JSONObject jsonObject) {
		// Unlike updateBatch, each element is saved as soon as it is built. If the second of three
		// elements fails, the first has already been passed to save, and the error is returned
		// without touching the third.
		JSONObject backObject = new JSONObject();
		Object entityObj = jsonObject.get("entity");
		String entity = entityObj.toString();
		Object dataObj = jsonObject.get("data");
		String data = dataObj.toString();
		JSONArray dataArray = JSONArray.fromObject(data);
		for (int i = 0; i < dataArray.size(); i++) {
			DataObject loadObject = null;
			try {
				loadObject = DataObjectHelper.getDataObjectOfEntity(entity);
			} catch (Exception e) {
				backObject.put("result", "error");
				backObject.put("message", "实体名称出错,无法找到对象！");
				return backObject.toString();
			}
			JSONObject dataObject = dataArray.getJSONObject(i);
			Iterator iter = dataObject.entrySet().iterator();
			try {
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					Object key = entry.getKey();
					String keys = key.toString();
					Object value = entry.getValue();
					String values = value.toString();
					loadObject.set(keys, values);
				}
				try {
					// The inner catch gives write failures the primary-key message. Field failures
					// are caught by the outer catch with the field message.
					dataService.save(loadObject);
				} catch (Exception e) {
					backObject.put("result", "error");
					backObject.put("message", "保存失败！请检查主键是否正确！");
					return backObject.toString();
				}
			} catch (Exception e) {
				backObject.put("result", "error");
				backObject.put("message", "数据字段或值错误！");
				return backObject.toString();
			}
		}
		backObject.put("result", "success");
		return backObject.toString();
	}

	/**
	 * 添加或保存数据,返回json
	 * 
	 * @param dataService
	 * @param jsonObject
	 *            {'entity':'实体名称','data':{字段名称:字段内容,...}}
	 */
	private String saveOrUpdate(DataService dataService, JSONObject jsonObject) {
		// Same flow as update, but the write goes through saveOrUpdate, which receives a freshly
		// built object holding only the sent fields.
		JSONObject backObject = new JSONObject();
		Object entityObj = jsonObject.get("entity");
		String entity = entityObj.toString();
		DataObject loadObject = null;
		try {
			loadObject = DataObjectHelper.getDataObjectOfEntity(entity);
		} catch (Exception e) {
			backObject.put("result", "error");
			backObject.put("message", "实体名称出错,无法找到对象！");
			return backObject.toString();
		}
		Object dataObj = jsonObject.get("data");
		String data = dataObj.toString();
		JSONObject dataObject = JSONObject.fromObject(data);
		Iterator iter = dataObject.entrySet().iterator();
		try {
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				Object key = entry.getKey();
				String keys = key.toString();
				Object value = entry.getValue();
				String values = value.toString();
				loadObject.set(keys, values);
			}
		} catch (Exception e) {
			backObject.put("result", "error");
			backObject.put("message", "数据字段或值错误！");
			return backObject.toString();
		}
		try {
			dataService.saveOrUpdate(loadObject);
		} catch (Exception e) {
			backObject.put("result", "error");
			backObject.put("message", "保存失败！请检查主键是否正确！");
			return backObject.toString();
		}
		backObject.put("result", "success");
		return backObject.toString();
	}

	/**
	 * 批量添加或保存数据,返回json
	 * 
	 * @param dataService
	 * @param jsonObject
	 *            {'entity':'实体名称','data':[{字段名称:字段内容,...},{字段名称:字段内容,...}]}
	 */
	private String saveOrUpdateBatch(DataService dataService, JSONObject jsonObject) {
		// Builds and writes one element at a time, as saveBatch does. A failure at element i
		// returns after elements 0 to i-1 have been passed to saveOrUpdate.
		JSONObject backObject = new JSONObject();
		Object entityObj = jsonObject.get("entity");
		String entity = entityObj.toString();
		Object dataObj = jsonObject.get("data");
		String data = dataObj.toString();
		JSONArray dataArray = JSONArray.fromObject(data);
		for (int i = 0; i < dataArray.size(); i++) {
			DataObject loadObject = null;
			try {
				loadObject = DataObjectHelper.getDataObjectOfEntity(entity);
			} catch (Exception e) {
				backObject.put("result", "error");
				backObject.put("message", "实体名称出错,无法找到对象！");
				return backObject.toString();
			}
			JSONObject dataObject = dataArray.getJSONObject(i);
			Iterator iter = dataObject.entrySet().iterator();
			try {
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					Object key = entry.getKey();
					String keys = key.toString();
					Object value = entry.getValue();
					String values = value.toString();
					loadObject.set(keys, values);
				}
			} catch (Exception e) {
				backObject.put("result", "error");
				backObject.put("message", "数据字段或值错误！");
				return backObject.toString();
			}
			try {
				dataService.saveOrUpdate(loadObject);
			} catch (Exception e) {
				backObject.put("result", "error");
				backObject.put("message", "保存失败！请检查主键是否正确！");
				return backObject.toString();
			}
		}
		backObject.put("result", "success");
		return backObject.toString();
	}

	/**
	 * 删除数据,返回json
	 * 
	 * @param dataService
	 * @param jsonObject
	 *            {'entity':'实体名称','id':1}
	 */
	private String delete(DataService dataService, JSONObject jsonObject) {
		JSONObject backObject = new JSONObject();
		Object entityObj = jsonObject.get("entity");
		String entity = entityObj.toString();

		Object idObj = jsonObject.get("id");
		String id = idObj.toString();
		try {
			// Loads first so a missing row can be told apart from a lookup failure. A null result
			// gives the "does not exist" message, while an exception gives the "entity or id
			// error" message.
			DataObject dataObject = dataService.load(entity, id);
			if (dataObject == null) {
				backObject.put("result", "error");
				backObject.put("message", "实体名称或编码不存在,无法找到对象！");
				return backObject.toString();
			} else {
				dataService.delete(dataObject);
			}

		} catch (Exception e) {
			backObject.put("result", "error");
			backObject.put("message", "实体名称或编码出错,无法找到对象！");
			return backObject.toString();
		}
		backObject.put("result", "success");
		return backObject.toString();
	}

	/**
	 * 批量删除数据,返回json
	 * 
	 * @param dataService
	 * @param jsonObject
	 *            {'data':[{'entity':'实体名称','id':1},{'entity':'实体名称','id':2}]}
	 */
	private String deleteBatch(DataService dataService, JSONObject jsonObject) {
		// Each array element names its own entity, so one batch may delete rows of different
		// types. There is no top-level "entity" field here.
		JSONObject backObject = new JSONObject();
		JSONArray dataArray = JSONArray.fromObject(jsonObject.get("data").toString());
		for (int i = 0; i < dataArray.size(); i++) {
			JSONObject dataObject;
			try {
				dataObject = dataArray.getJSONObject(i);
				Object entityObj = dataObject.get("entity");
				String entity = entityObj.toString();
				Object idObj = dataObject.get("id");
				String id = idObj.toString();
				// Loads and deletes one element at a time. The first failure returns an error
				// after the earlier elements' deletes have already been issued.
				DataObject loadObject = dataService.load(entity, id);
				dataService.delete(loadObject);
			} catch (Exception e) {
				backObject.put("result", "error");
				backObject.put("message", "实体名称或编码出错,无法找到对象！");
				return backObject.toString();
			}
		}
		backObject.put("result", "success");
		return backObject.toString();
	}

	/**
	 * 分页查询获得结果，并返回json字符串
	 * 
	 * @param dataService
	 * @param jsonObject
	 *            {'hql':'查询语句','startIndex':0,'maxResults':0}
	 */
	private String queryPage(DataService dataService, JSONObject jsonObject) {
		// startIndex and maxResults default to 0 but are overwritten before use. Any missing or
		// non-integer field is caught by the first try and reported as a field-name error.
		JSONObject backObject = new JSONObject();
		String hql = null;
		Integer startIndex = 0;
		Integer maxResults = 0;
		Page queryPage = null;
		try {
			hql = jsonObject.getString("hql");
			startIndex = jsonObject.getInt("startIndex");
			maxResults = jsonObject.getInt("maxResults");
		} catch (Exception e) {
			backObject.put("result", "error");
			backObject.put("message", "数据名称报错！请检查JSON字符串！");
			return backObject.toString();
		}
		try {
			// The HQL runs with no bound parameters, so all values must be written into the query
			// text.
			queryPage = dataService.queryPage(hql, null, startIndex, maxResults);
		} catch (Exception e) {
			backObject.put("result", "error");
			backObject.put("message", "hql语法、起始索引、输出最大条数不符合标准或对象不存在！");
			return backObject.toString();
		}
		JSONObject dataObject = new JSONObject();
		// An empty result still reports success, with "data" set to an empty string and every
		// counter set to 0.
		if (queryPage == null || queryPage.getTotalSize() == 0) {
			dataObject.put("data", "");
			dataObject.put("totalSize", 0);
			dataObject.put("pageSize", 0);
			dataObject.put("totalPageNumber", 0);
			dataObject.put("currentPageNumber", 0);
		} else {
			JSONArray jsonarr = new JSONArray();
			@SuppressWarnings("unchecked")
			List<DataObject> dataList = queryPage.getDataList();
			for (DataObject object : dataList) {
				String json = toolMgrImpl.converteDataObjectToJson(object);
				// The converter returns a JSON string, which is re-parsed so the array holds
				// objects rather than quoted strings.
				JSONObject fromObject = JSONObject.fromObject(json.toString());
				jsonarr.add(fromObject);
			}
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
		backObject.put("result", "success");
		// The page object is stored as a string, so "data" in the response is JSON text nested
		// inside the envelope. For example:
		// {"result":"success","data":"{\"data\":[...],\"totalSize\":12,...}"}.
		backObject.put("data", dataObject.toString());
		return backObject.toString();
	}

	/**
	 * 查询获得结果，并返回json字符串
	 * 
	 * @param dataService
	 * @param jsonObject
	 *            {'hql':'查询语句'}
	 */
	@SuppressWarnings("unchecked")
	private String queryList(DataService dataService, JSONObject jsonObject) {
		// Returns a JSON array under "data" directly, not wrapped in a string as queryPage does.
		// An empty or null list gives an empty string.
		JSONObject backObject = new JSONObject();
		String hql = jsonObject.getString("hql");
		try {
			List<DataObject> queryList = dataService.queryList(hql, null);
			if (queryList == null || queryList.size() == 0) {
				backObject.put("data", "");
			} else {
				JSONArray jsonarr = new JSONArray();
				for (DataObject object : queryList) {
					String json = toolMgrImpl.converteDataObjectToJson(object);
					JSONObject fromObject = JSONObject.fromObject(json.toString());
					jsonarr.add(fromObject);
				}
				backObject.put("data", jsonarr);
			}
		} catch (Exception e) {
			backObject.put("result", "error");
			backObject.put("message", "hql语法不符合标准或对象不存在！");
			return backObject.toString();
		}
		backObject.put("result", "success");
		return backObject.toString();
	}

	/**
	 * 查询获得结果，并返回json字符串
	 * 
	 * @param dataService
	 * @param jsonObject
	 *            {'hql':'查询语句','startIndex':0,'maxResults':0}
	 */
	@SuppressWarnings("unchecked")
	private String queryList2(DataService dataService, JSONObject jsonObject) {
		// Like queryList, but startIndex and maxResults are passed to queryList2 to limit the rows
		// returned. These are read with getInt before the try.
		JSONObject backObject = new JSONObject();
		String hql = jsonObject.getString("hql");
		Integer startIndex = jsonObject.getInt("startIndex");
		Integer maxResults = jsonObject.getInt("maxResults");
		try {
			List<DataObject> queryList = dataService.queryList2(hql, null, startIndex, maxResults);
			if (queryList == null || queryList.size() == 0) {
				backObject.put("data", "");
			} else {
				JSONArray jsonarr = new JSONArray();
				for (DataObject object : queryList) {
					String json = toolMgrImpl.converteDataObjectToJson(object);
					JSONObject fromObject = JSONObject.fromObject(json.toString());
					jsonarr.add(fromObject);
				}
				backObject.put("data", jsonarr);
			}
		} catch (Exception e) {
			backObject.put("result", "error");
			backObject.put("message", "hql语法、起始索引、输出最大条数不符合标准或对象不存在！");
			return backObject.toString();
		}
		backObject.put("result", "success");
		return backObject.toString();
	}

	/**
	 * 查询获得结果，并返回json字符串
	 * 
	 * @param dataService
	 * @param jsonObject
	 *            {'hql':'查询语句'}
	 */
	private String queryValue(DataService dataService, JSONObject jsonObject) {
		// Returns a single value as its string form. Both null and an empty-string value produce
		// "data":"", so the two cannot be told apart by the caller.
		JSONObject backObject = new JSONObject();
		String hql = jsonObject.getString("hql");
		Object queryValue = null;
		try {
			queryValue = dataService.queryValue(hql, null);
		} catch (Exception e) {
			backObject.put("result", "error");
			backObject.put("message", "hql语法不符合标准或对象不存在！");
			return backObject.toString();
		}
		backObject.put("result", "success");
		if(queryValue != null && !queryValue.toString().equals("")){
			backObject.put("data", queryValue.toString());
		}else{
			backObject.put("data", "");
		}
		return backObject.toString();
	}

	/**
	 * 执行修改操作，并返回json字符串
	 * 
	 * @param dataService
	 * @param jsonObject
	 *            {'hql':'执行语句'}
	 */
	private String executeUpdate(DataService dataService, JSONObject jsonObject) {
		// The affected-row count decides the outcome: 0 is reported as an error suggesting a
		// missing key, and any positive count is success. The count itself is not returned.
		JSONObject backObject = new JSONObject();
		String hql = jsonObject.getString("hql");
		int executeUpdate = 0;
		try {
			executeUpdate = dataService.executeUpdate(hql, null);
		} catch (Exception e) {
			backObject.put("result", "error");
			backObject.put("message", "修改失败！hql语法不符合标准或对象不存在！");
			return backObject.toString();
		}
		if (executeUpdate == 0) {
			backObject.put("result", "error");
			backObject.put("message", "修改失败！请检查主键是否存在！");
		} else {
			backObject.put("result", "success");
		}
		return backObject.toString();
	}

	/**
	 * 执行删除操作，并返回json字符串
	 * 
	 * @param dataService
	 * @param jsonObject
	 *            {'hql':'执行语句'}
	 */
	private String executeDelete(DataService dataService, JSONObject jsonObject) {
		// Mirrors executeUpdate for deletes. Zero rows deleted is an error, and only the success
		// flag is returned, not the number of rows removed.
		JSONObject backObject = new JSONObject();
		String hql = jsonObject.getString("hql");
		int executeDelete = 0;
		try {
			executeDelete = dataService.executeDelete(hql, null);
		} catch (Exception e) {
			backObject.put("result", "error");
			backObject.put("message", "删除失败！hql语法不符合标准或对象不存在！");
			return backObject.toString();
		}
		if (executeDelete == 0) {
			backObject.put("result", "error");
			backObject.put("message", "删除失败！请检查主键是否存在！");
		} else {
			backObject.put("result", "success");
		}
		return backObject.toString();
	}

}
