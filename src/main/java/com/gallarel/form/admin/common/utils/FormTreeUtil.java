/*
 * Builds the JSON string for a catalog tree with one root: parseRoot2Json renders the root node
 * and embeds, as its children, the array that parseList2JsonArray makes from the sub-catalog list.
 * The whole result is wrapped in CommonUtil's tree start and end strings. Catalog names pass
 * through escapeJson, while ids, types and tenant ids are appended as they are.
 */
package com.gallarel.form.admin.common.utils;

import com.gallarel.form.admin.catalog.model.CatalogInfo;

import java.util.List;

/**
 * 目录树解析工具
 *
 */
public class FormTreeUtil {


	/**
	 * 根目录->JSON String
	 * @param rootInfo
	 * @param subList
	 * @return
	 */
	public static String parseRoot2Json(CatalogInfo rootInfo, List<CatalogInfo> subList){
		String rootMid = rootInfo.getMid();
		// The child array is built first so it can be dropped in as the value of "children". Every
		// child gets this root mid as its parentNodeId, so the tree is one level deep.
		String childArray = parseList2JsonArray(subList, rootMid);

		StringBuffer rootJsonBuf = new StringBuffer();
		rootJsonBuf.append(CommonUtil.getTreeJsonStart());
		rootJsonBuf.append("{\"items\":[");
		if(rootInfo != null){

			rootJsonBuf.append("{");
			rootJsonBuf.append("\"id\":\"");
			rootJsonBuf.append(rootInfo.getMid());
			rootJsonBuf.append("\",");
			rootJsonBuf.append("\"menuId\":\""+"MTreeMenu_Root");
			rootJsonBuf.append("\",");
			rootJsonBuf.append("\"entityId\":\"");
			rootJsonBuf.append(rootInfo.getUuid());
			rootJsonBuf.append("\",");
			rootJsonBuf.append("\"text\":\"");
			rootJsonBuf.append(escapeJson(rootInfo.getName()));
			rootJsonBuf.append("\",");
			rootJsonBuf.append("\"isFolder\":true");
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

	private static String parseList2JsonArray(List<CatalogInfo> catalogNodes,String parentNodeId){
		StringBuffer jsonStr = new StringBuffer();
		jsonStr.append("[");
		// A null or empty list yields "[]", so the root still gets an empty children array.
		if(catalogNodes != null && catalogNodes.size() > 0){
			for(int i=0;i<catalogNodes.size();i++){

				CatalogInfo cata = catalogNodes.get(i);
				if(i != 0)
					jsonStr.append(",");
				jsonStr.append("{");
				jsonStr.append("\"id\":\"");
				// A child's uuid fills both id and entityId, and its mid goes to sid, whereas the
				// root uses its mid as id.
				jsonStr.append(cata.getUuid());
				jsonStr.append("\",");
				jsonStr.append("\"entityId\":\"");
				jsonStr.append(cata.getUuid());
				jsonStr.append("\",");
				jsonStr.append("\"text\":\"");
				jsonStr.append(escapeJson(cata.getName()));
				jsonStr.append("\",");
				jsonStr.append("\"sid\":\"");
				jsonStr.append(cata.getMid());
				jsonStr.append("\",");
				jsonStr.append("\"isFolder\":true,");
				jsonStr.append("\"type\":");
				// type is the one field appended without surrounding quotes.
				jsonStr.append(cata.getType());
				jsonStr.append(",");
				jsonStr.append("\"tenantId\":\"");
				jsonStr.append(cata.getTenantId());
				jsonStr.append("\"");
				jsonStr.append(",");
				jsonStr.append("\"parentNodeId\":\"");
				jsonStr.append(parentNodeId);
				jsonStr.append("\"");
				jsonStr.append("}");
			}
		}
		jsonStr.append("]");

		return jsonStr.toString();
	}

	private static String escapeJson(String s){
		// A null name returns null, which StringBuffer.append writes as the four letters null
		// inside the quotes.
		if(s == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for(char c : s.toCharArray()){
			switch(c){
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '<': sb.append("\\u003c"); break;
				default:
					if(c < 0x20)
						sb.append(String.format("\\u%04x", (int) c));
					else
						sb.append(c);
			}
		}
		return sb.toString();
	}
}
