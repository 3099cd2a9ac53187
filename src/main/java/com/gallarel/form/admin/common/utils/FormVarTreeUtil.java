/*
 * Builds the JSON string for the form-variable tree: a fixed root labelled "数据源" whose children
 * array lists each FormVariable, wrapped in CommonUtil's tree start and end strings.
 * parseRoot2Json builds the child array first, with the root mid as every child's parentNodeId,
 * and then wraps it in the root object. parseList2JsonArray picks each node's label prefix and
 * drag setting from the suffix of the variable id.
 */
package com.gallarel.form.admin.common.utils;

import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.model.form.FormVariable;

import java.util.List;

/**
 * 表单变量树解析工具
 *
 */
public class FormVarTreeUtil {


	/**
	 * 根目录->JSON String
	 * @param rootInfo
	 * @param subList
	 * @return
	 */
	public static String parseRoot2Json(CatalogInfo rootInfo, List<FormVariable> subList){
		String rootMid = rootInfo.getMid();
		String childArray = parseList2JsonArray(subList, rootMid);

		StringBuffer rootJsonBuf = new StringBuffer();
		rootJsonBuf.append(CommonUtil.getTreeJsonStart());
		rootJsonBuf.append("{\"items\":[");
		if(rootInfo != null){

			rootJsonBuf.append("{");
			rootJsonBuf.append("\"id\":\"");
			rootJsonBuf.append(rootInfo.getMid());
			rootJsonBuf.append("\",");
			rootJsonBuf.append("\"menuId\":\""+"MTreeMenu_root");
			rootJsonBuf.append("\",");
			rootJsonBuf.append("\"entityId\":\"");
			// Unlike the catalog tree, entityId here repeats the root mid rather than a uuid, and
			// the root also carries its parent uuid and canDrag false.
			rootJsonBuf.append(rootInfo.getMid());
			rootJsonBuf.append("\",");
			rootJsonBuf.append("\"text\":\"");
			rootJsonBuf.append("数据源");
			rootJsonBuf.append("\",");
			rootJsonBuf.append("\"isFolder\":true,");
			rootJsonBuf.append("\"canDrag\":false");
			rootJsonBuf.append(",\"parentNodeId\":\""+rootInfo.getParentUuid()+"\"");
			rootJsonBuf.append(",\"type\":0");
			rootJsonBuf.append(",\"loaded\":true");
			rootJsonBuf.append(",\"_isOpen_MTree0_DS\":true");

			rootJsonBuf.append(",\"children\":");
			rootJsonBuf.append(childArray);

			rootJsonBuf.append("}");
		}
		rootJsonBuf.append("]}");
		rootJsonBuf.append(CommonUtil.getTreeJsonEnd());

		return rootJsonBuf.toString();
	}

	private static String parseList2JsonArray(List<FormVariable> catalogNodes,String rootMid){
		StringBuffer jsonStr = new StringBuffer();
		jsonStr.append("[");
		if(catalogNodes != null && catalogNodes.size() > 0){
			for(int i=0;i<catalogNodes.size();i++){
				String entity = null;

				FormVariable formVar = catalogNodes.get(i);
				String id=formVar.getId();
				String richFullPath=id;
				String name=formVar.getName();
				String type=formVar.getType();
				String initType=formVar.getInitType();
				String initValue=formVar.getInitValue();
				// isFolder is never reassigned, so every variable node is written with isFolder
				// true.
				boolean isFolder= true;
				parseNodeText(id, name);
			    String orginalName = name;
				String canDrag = "";
				String keep="\"keepInParentRect\":true";
				entity=formVar.getEntity();

				// Order matters here because an id ending in RAllListVar also ends in AllListVar,
				// so that case is tested first. "xRAllListVar" gets "[重复节]" and canDrag true,
				// "xAllListVar" gets "[重复表]" and canDrag true, and "xEntityVar" gets "[主表]" and
				// canDrag false. Any other id keeps its plain name and has no canDrag key.
				if(id.endsWith("RAllListVar")){
					name = "[重复节]" + name;
					canDrag="\"canDrag\":true";//可以拖出本区域
				}else if(id.endsWith("AllListVar") && !id.endsWith("RAllListVar")){
					name="[重复表]" + name;
					canDrag="\"canDrag\":true";//可以拖出本区域
				}else if(id.endsWith("EntityVar")){
					name = "[主表]" + name;
					canDrag="\"canDrag\":false";
				}
				
				// Keeps the part of entity after its last dot, so "a.b.Cls" gives "Cls". An entity
				// with no dot gives lastIndexOf -1, so substring(0) returns the whole string.
				String formvar=entity.substring(entity.lastIndexOf(".")+1);

				if(i != 0)
					jsonStr.append(",");
				jsonStr.append("{");
				jsonStr.append("\"id\":\"");
				jsonStr.append(id);
				jsonStr.append("\",");
				jsonStr.append("\"entityId\":\"");
				jsonStr.append(formvar);
				jsonStr.append("\",");
				jsonStr.append("\"text\":\"");
				jsonStr.append(name);
				
				// text holds the prefixed label, while name and formvar keep the unprefixed name
				// and the raw id.
				jsonStr.append("\",\"name\":\""+orginalName);
				jsonStr.append("\",\"formvar\":\""+id);
				jsonStr.append("\",\"isFolder\":"+isFolder+",\"type\":\"");
				jsonStr.append(type);
				jsonStr.append("\"");

				if(!"".equals(canDrag)){
					jsonStr.append(","+canDrag);
				}
				jsonStr.append(","+keep);

				jsonStr.append(",\"initType\":\""+initType+"\"");
				jsonStr.append(",\"initValue\":\""+initValue+"\"");
				jsonStr.append(",\"entity\":\""+entity+"\"");
				jsonStr.append(",\"parentNodeId\":\""+rootMid+"\"");
				jsonStr.append(",\"simplePNodeId\":\""+id+"\"");

				jsonStr.append("}");
			}
		}
		jsonStr.append("]");

		return jsonStr.toString();
	}


	private static String parseNodeText(String id, String name){
		return id+"("+name+")";
	}

	}
