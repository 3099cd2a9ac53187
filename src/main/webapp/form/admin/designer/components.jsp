<%-- The rows of the designer's component table (designer.jsp) for the children of the request's "parent" at any
depth: each row's radio button chooses it as the parent of a new component (form "add"); components without an id
(a grid's data row) show no row, their children do. A part (designer.jsp's part types) is edited and deleted through its
parent's editor (a grid's for its column, which lies in the grid's data row), as its row among the parent's parts of its
type: its Edit opens the parent first, its Delete sends the parent opened, the part deleted and the parent applied. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:forEach var="com" items="${requestScope.parent.children}" varStatus="st">
<c:if test="${not empty com.id}">
<c:set var="owner" value="${com.parent.tagName == 'DataRow' ? com.parent.parent : com.parent}"/>
<c:set var="part" value="${fn:contains(',DataCell,TabPanel,Section,HiddenCell,QueryField,MergeHeader,EditField,DataSortItem,', ',' += com.tagName += ',')}"/>
<c:set var="rowNum" value="${com.parent.children.subList(0, st.index).stream().filter(s -> s.tagName == com.tagName).count()}"/>
<tr><td><input type="radio" name="parentId" value="${com.id}" data-type="${com.tagName}" form="add"></td>
<td>${com.id}</td><td>${com.tagName}</td><td>${fn:escapeXml(com.name)}</td><td>${com.parent.id}</td>
<td><a href="${ctx}/formDesignerServlet?componentType=${com.tagName}&amp;command=${part ? 'editmain&amp;rowNum=' += rowNum : 'edit'}&amp;componentId=${com.id}&amp;parentId=${com.parent.id}"<c:if test="${part}">
 onclick="fetch('${ctx}/formDesignerServlet?command=edit&amp;componentType=${owner.tagName}&amp;componentId=${owner.id}').then(() => location = this.href); return false"</c:if>>Edit</a>
<form method="post" action="${ctx}/formDesignerServlet" target="answer" style="display:inline"<c:if test="${part}">
 onsubmit="return throughParent('${owner.tagName}', '${owner.id}', [{command: 'delete', componentType: '${com.tagName}', rowNum: ${rowNum}}])"</c:if>>
<input type="hidden" name="command" value="delete"><input type="hidden" name="componentType" value="${com.tagName}">
<input type="hidden" name="components" value='[{"componentId":"${com.id}","parentId":"${com.parent.id}"}]'>
<button>Delete</button></form></td></tr>
</c:if>
<c:set var="parent" value="${com}" scope="request"/>
<jsp:include page="/form/admin/designer/components.jsp"/>
</c:forEach>
