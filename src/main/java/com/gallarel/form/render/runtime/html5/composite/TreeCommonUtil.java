/*
 * Builds a jsTree-style node array from a tree component's item JSON, and also turns node-type
 * expressions into one filter condition. constructHtml5TreeData walks the items and drops repeated
 * entityIds. It marks root items as opened according to the tree's open level, then copies
 * configured properties from the tree's MatrixTreeNode children, matched by entityId through
 * getChildrenMap and setCurTreeNodeOtherProperties, and converts each item's direct children into
 * maps. Leaf icons get the servlet context path from the current MFacesContext request, so those
 * paths need an active faces request. getTreeNodeTypeCondition pulls comparison text out of
 * DynamicTreeNodeType expressions, and convertList2Condition joins such texts with or and and.
 */
package com.gallarel.form.render.runtime.html5.composite;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.composite.DynamicTreeNode;
import com.gallarel.form.model.component.composite.DynamicTreeNodeType;
import com.gallarel.form.model.component.composite.MatrixTreeNode;
import com.gallarel.form.model.component.composite.Tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.el.ValueExpression;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TreeCommonUtil {
  static final String DEPT_ENTITY = "foundation.org.Department";

  static final String USER_ENTITY = "foundation.org.User";

  static final String ROLE_ENTITY = "foundation.org.Role";

  /**
   * CSS class stored as the icon of every item and child at first; root handling or a leaf's own
   * icon may replace it.
   */
  public static final String JSTREE_NODE_OFFLINE = "jstree-node-offline";

  /**
   * Replaces the offline class on root items when the tree's open level is at least one.
   */
  public static final String JSTREE_NODE_ONLINE = "jstree-node-online";

  public static final boolean ON_SEPARATOR_BEFORE = true;

  public static final boolean ON_SEPARATOR_AFTER = true;

  public static final boolean OFF_SEPARATOR_BEFORE = false;

  public static final boolean OFF_SEPARATOR_AFTER = false;

  /**
   * Debug output of constructHtml5TreeData goes to this named log category.
   */
  private static Log log = LogFactory.getLog("uicomponent_composite_tree");

  /**
   * Yields one condition per DynamicTreeNodeType child. Other children, and type expressions whose
   * string form lacks the word ValueExpression, add nothing, and a null or empty list yields an
   * empty list.
   */
  public static List<String> getTreeNodeTypeCondition(List<MUIComponent> children) {
    List<String> conditionList = new ArrayList<String>();
    if (children != null && children.size() > 0) {
      for (MUIComponent child : children) {
        if (child instanceof DynamicTreeNodeType) {
          DynamicTreeNodeType treeNodeType = (DynamicTreeNodeType) child;
          ValueExpression typeExpression = treeNodeType.getValueExpression("typeExpression");// "#{type='foundation.user'}"
          String expression = typeExpression.toString();
          String value = "";
          if (expression != null && expression.trim().length() > 0) {
            String tempValue = "";
            if (expression.contains("ValueExpression")) {
              // Keeps the text between the first opening and closing brace, rewrites == as = and
              // drops up to the first dot: #{node.kind==x} becomes node.kind==x, then node.kind=x,
              // then kind=x.
              tempValue = expression.substring(expression.indexOf("{") + 1, expression.indexOf("}"));
              if (tempValue.contains("=="))
                tempValue = tempValue.replace("==", "=");
              if (tempValue.contains(".")) {
                // Only the part through the first dot is removed, so a.b.c=x becomes b.c=x.
                tempValue = tempValue.substring(tempValue.indexOf(".") + 1);
              }
              value = tempValue;
              conditionList.add(value);
            }
          }
        }
      }
    } else {
      return conditionList;
    }
    return conditionList;
  }

  /**
   * Equality-style entries are joined with or inside parentheses, and entries containing != or <>
   * are appended with and. A null or empty list returns an empty string.
   */
  public static String convertList2Condition(List<String> conditionList) {
    StringBuffer str = new StringBuffer();
    String tempCondition = "";

    if (conditionList != null && conditionList.size() > 0) {
      for (String expression : conditionList) {
        if (expression.contains("!=") || expression.contains("<>")) {
          continue;
        }
        str.append(" " + expression);
        str.append(" or ");
      }

      tempCondition = str.toString();
      // Cuts at the last o, which belongs to the trailing or. For a=1, b=2 and c!=3 the first part
      // is " a=1 or  b=2 or ", which becomes ( a=1 or  b=2 ), and the second pass appends and
      // c!=3.
      if (tempCondition.endsWith("or ")) {
        tempCondition = tempCondition.substring(0, tempCondition.lastIndexOf("o"));
      }
      // If every entry is an inequality, the parentheses stay empty and only the and clauses
      // follow.
      tempCondition = "(" + tempCondition + ")";

      /**
       * append != related conditions
       */
      str.delete(0, str.length());
      for (String expression : conditionList) {
        if ((!expression.contains("!=")) && (!expression.contains("<>"))) {
          continue;
        }
        str.append(" and ");
        str.append(expression);
      }

      tempCondition = tempCondition + str.toString();
    } else {
      return tempCondition;
    }

    return tempCondition;
  }

  public static DataService getDataService() {
    // Looks up the service by the name DataService in the form context on every call.
    return (DataService) MFormContext.getService("DataService");
  }

  public static HttpServletResponse getResponse() {
    // Both accessors read the current MFacesContext, so they need a faces request in progress; the
    // casts expect a servlet environment.
    MFacesContext mfctx = MFacesContext.getCurrentInstance();
    HttpServletResponse response = (HttpServletResponse) mfctx.getExternalContext().getResponse();

    return response;
  }

  public static HttpServletRequest getRequest() {
    MFacesContext mfctx = MFacesContext.getCurrentInstance();
    HttpServletRequest request = (HttpServletRequest) mfctx.getExternalContext().getRequest();

    return request;
  }

  /**
   * @param dataMap
   *          传入的dataMap对象
   * @param entityIdStr
   *          节点的entityId
   * @param childrenMap
   *          以entityId为键的节点集合,用于获取指定节点的所有属性值对
   */
  @SuppressWarnings("unchecked")
  public static void setCurTreeNodeOtherProperties(Map dataMap, String entityIdStr,
      Map childrenMap) {

    // Does nothing unless childrenMap holds a node for this entityId, so unmatched items keep only
    // what the caller already put in dataMap.
    if (childrenMap != null && childrenMap.keySet().size() > 0
        && childrenMap.containsKey(entityIdStr)) {

      // The cast expects values built by getChildrenMap.
      MatrixTreeNode node = (MatrixTreeNode) childrenMap.get(entityIdStr);

      /**
       * 添加组件默认属性
       */
      dataMap.put("componentId", node.getComponentId());
      // Overwrites with the configured node's own id.
      dataMap.put("id", node.getId());
      // isFolder is true only when expandable is the text true in any letter case; a null
      // expandable gives false.
      dataMap.put("isFolder", "true".equalsIgnoreCase(node.getExpandable()) ? true : false);
      dataMap.put("extr1", node.getExtr1());
      dataMap.put("extr2", node.getExtr2());
      dataMap.put("extr3", node.getExtr3());
      dataMap.put("text", node.getText());
      dataMap.put("menuId", node.getMenuId());
      dataMap.put("entityId", node.getEntityId());
      dataMap.put("href", node.getHref());
      dataMap.put("hrefTarget", node.getHrefTarget());
      dataMap.put("checked", node.getChecked());
      dataMap.put("cascade", node.getCascade());

      boolean loaded = node.isLoaded();
      boolean loadAll = node.isLoadAll();

      // Both flags are copied whatever their value.
      if (loaded || (!loaded)) {
        dataMap.put("loaded", node.isLoaded());
      }

      if (loadAll || (!loadAll)) {
        dataMap.put("loadAll", node.isLoadAll());
      }

      String onSelect = node.getOnSelect();
      // Only non-blank onSelect text is added, so a blank handler leaves the key absent.
      if (onSelect != null && onSelect.trim().length() > 0) {
        dataMap.put("onSelect", node.getOnSelect());
      }

      /**
       * 如果是叶子节点,那么才需要图标等属性修正
       */
      if (!("true".equalsIgnoreCase(node.getExpandable()) ? true : false)) {
        HttpServletRequest request = getRequest();
        String contextPath = request.getContextPath();

        String icon = node.getIcon();
        // Adds the context path unless it is already there. With context path /app, both img/a.png
        // and /img/a.png become /app/img/a.png, while /app/img/a.png is kept.
        if (icon != null && (!icon.startsWith(contextPath))) {

          if (icon.startsWith("/")) {
            icon = contextPath + icon;
          } else {
            icon = contextPath + "/" + icon;
          }
        }

        // A null icon leaves the caller's CSS class in place.
        if (icon != null) {
          dataMap.put("icon", icon);
        }
      }
    }
  }

  /**
   * Indexes MatrixTreeNode entries by entityId and skips other objects; when two nodes share an
   * entityId the later one wins. Null or empty input gives an empty map.
   */
  public static Map getChildrenMap(List treeNodes) {
    Map map = new HashMap();

    if (treeNodes != null && treeNodes.size() > 0) {
      Iterator iterator = treeNodes.iterator();
      while (iterator.hasNext()) {
        Object object = iterator.next();
        if (object instanceof MatrixTreeNode) {
          MatrixTreeNode node = (MatrixTreeNode) object;
          if (node != null) {
            map.put(node.getEntityId(), node);
          }
        }
      }
    } else {
      return map;
    }

    return map;
  }

  /**
   * True only for a DynamicTreeNode whose rootEntityId equals the given entityId; null or any
   * other component gives false.
   */
  public static boolean IsRootTreeNode(MUIComponent current, String root) {
    if (current != null && current instanceof DynamicTreeNode) {
      String rootEntityId = ((DynamicTreeNode) current).getRootEntityId();
      if (rootEntityId.equals(root)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns null when treeData is null, has no items key, or has an empty items array. Otherwise
   * it returns one map per distinct item, serialised by JSONArray.fromObject.
   */
  public static JSONArray constructHtml5TreeData(JSONObject treeData, Tree tree) {

    log.debug("constructHtml5TreeData been called");

    JSONArray jsonarr = null;
    // One state map is created per call, and the same instance is put on every root item.
    HashMap state = new HashMap();

    List joList = new ArrayList();

    // Entity ids already emitted. A repeated entityId skips its whole item, while blank ids are
    // never tracked, so every such item is kept.
    Set<String> ss = new HashSet();

    List treeNodes = tree.getNodeChildren();

    if (treeData != null && treeData.containsKey("items")) {
      JSONArray items = treeData.getJSONArray("items");
      log.debug("items is:" + items);
      if (items != null && items.size() > 0) {
        for (int i = 0; i < items.size(); i++) {
          Map dataMap = new HashMap();

          JSONObject jo = items.getJSONObject(i);
          log.debug("current item is:" + jo);

          /**
           * 获取entityId属性后做判断唯一性
           */
          String entityId = jo.getString("entityId");

          if (entityId != null && entityId.trim().length() > 0) {
            if (ss.contains(entityId)) {
              continue;
            } else {
              ss.add(entityId);
            }
          }

          String text = jo.getString("text");

          String componentId = jo.getString("componentId");

          // Default class for every item; the root branch and the copied leaf icon below may
          // replace it.
          dataMap.put("icon", JSTREE_NODE_OFFLINE);

          /**
           * 对获取到的节点集合进行循环,如果找到了id和entityId相同的节点,那么就进行属性复制
           */

          Map childrenMap = getChildrenMap(treeNodes);

          /**
           * 对于根节点需要添加特定的属性,通过判断id是否为根节点id
           */
          boolean isRoot = IsRootTreeNode(tree.getTreeNodeById(componentId), entityId);
          // The tree node is found by the item's componentId and counts as root only when its
          // rootEntityId equals this item's entityId.
          if (isRoot) {
            /**
             * 找到后设置展开状态,这里暂时只是做到默认展开一级
             */
            int openLevel = tree.getOpenLevel();

            // Opens roots when openLevel is at least one. openLevel 1 gives opened true and the
            // online class, while openLevel 0 leaves state empty and the class offline.
            if ((openLevel - 1) >= 0) {
              state.put("opened", true);
              dataMap.put("icon", JSTREE_NODE_ONLINE);
            }

            dataMap.put("state", state);
          }

          // Runs after the root handling, so a configured leaf icon overrides the online or
          // offline class.
          setCurTreeNodeOtherProperties(dataMap, entityId, childrenMap);

          boolean isFolder = jo.getBoolean("isFolder");
          // children true marks a folder whose children jsTree fetches on demand. It is replaced
          // by a list below when the item carries its own children array.
          if (isFolder) {
            dataMap.put("children", true);

            StringBuffer dateValueBuf = new StringBuffer();

            if (jo != null && jo.containsKey("children")) {
              // 获取某个节点下面的所有孩子节点
              List childrenList = new ArrayList();
              // Only direct children are converted; nested children arrays inside a child are not
              // read.
              JSONArray childrenArr = jo.getJSONArray("children");
              if (childrenArr != null && childrenArr.size() > 0) {
                JSONObject childObject = null;
                Map childrenMap2 = null;
                for (int k = 0; k < childrenArr.size(); k++) {
                  childrenMap2 = new HashMap();
                  childObject = childrenArr.getJSONObject(k);
                  if (childObject != null) {
                    log.debug("the childObj is:" + childObject);
                    // A child's id is its entityId, unlike top-level items, whose id comes from
                    // the matched configured node.
                    childrenMap2.put("id", childObject.getString("entityId"));
                    childrenMap2.put("entityId", childObject.getString("entityId"));
                    childrenMap2.put("text", childObject.getString("text"));
                    childrenMap2.put("icon", JSTREE_NODE_OFFLINE);

                    // 设置点击后打开resource的属性
                    if (childObject.containsKey("menuId")) {
                      childrenMap2.put("menuId", childObject.getString("menuId"));
                    }

                    childrenMap2.put("componentId", childObject.getString("componentId"));

                    childrenMap2.put("isFolder", childObject.getBoolean("isFolder"));

                    // loaded and loadAll are copied whatever their value.
                    if (childObject.getBoolean("loaded") || (!childObject.getBoolean("loaded"))) {
                      childrenMap2.put("loaded", childObject.getBoolean("loaded"));
                    }

                    if (childObject.getBoolean("loadAll") || (!childObject.getBoolean("loadAll"))) {
                      childrenMap2.put("loadAll", childObject.getBoolean("loadAll"));
                    }

                    if (childObject.containsKey("onSelect")) {// 添加onSelect属性
                      // An empty onSelect string is left out.
                      if (childObject.getString("onSelect") != null
                          && !"".equals(childObject.getString("onSelect"))) {
                        childrenMap2.put("onSelect", childObject.getString("onSelect"));
                      }
                    }

                    if (childObject.containsKey("extr1")) {
                      childrenMap2.put("extr1", childObject.getString("extr1"));
                    }

                    if (childObject.containsKey("extr2")) {
                      childrenMap2.put("extr2", childObject.getString("extr2"));
                    }

                    if (childObject.containsKey("extr3")) {
                      childrenMap2.put("extr3", childObject.getString("extr3"));
                    }
                    if (childObject.containsKey("hrefTarget")) {// 添加hrefTarget属性
                      childrenMap2.put("hrefTarget", childObject.getString("hrefTarget"));
                    }

                    if (childObject.containsKey("href")) {// 添加href属性
                      childrenMap2.put("href", childObject.getString("href"));
                    }

                    if (childObject.containsKey("cascade")) {// 添加cascade属性
                      childrenMap2.put("cascade", childObject.getString("cascade"));
                    }

                    boolean isChildFolder = childObject.getBoolean("isFolder");
                    if (isChildFolder) {// 非叶子节点
                      childrenMap2.put("children", true);
                    } else {// 叶子节点
                      // Leaf children get their own icon with the context path prefixed, as in
                      // setCurTreeNodeOtherProperties; without an icon key they keep the offline
                      // class.
                      HttpServletRequest request = getRequest();
                      String contextPath = request.getContextPath();
                      if (childObject.containsKey("icon")) {
                        String icon = childObject.getString("icon");
                        if (!icon.startsWith(contextPath)) {

                          if (icon.startsWith("/")) {
                            icon = contextPath + icon;
                          } else {
                            icon = contextPath + "/" + icon;
                          }
                        }
                        childrenMap2.put("icon", icon);
                      }

                      childrenMap2.put("children", false);
                    }

                    childrenList.add(childrenMap2);
                  }
                }
              }
              // Replaces the true set above, so a folder whose children array is empty ends with
              // an empty list.
              dataMap.put("children", childrenList);
            }
          } else {
            // Items not marked isFolder are emitted as leaves with children false.
            dataMap.put("children", false);
          }

          joList.add(dataMap);
        }
        // json-lib converts the maps, including the nested child lists and the shared state map,
        // into the returned array.
        jsonarr = JSONArray.fromObject(joList);
        return jsonarr;
      }

    }
    return jsonarr;
  }
}
