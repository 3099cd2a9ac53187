<%-- The rows of the designer's component table (designer.jsp) for the children of the request's "parent" at any
depth: each row's radio button chooses it as the parent of a new component (form "add"); components without an id
(a grid's data row) show no row, their children do. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions"%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:forEach var="com" items="${requestScope.parent.children}">
<c:if test="${not empty com.id}">
<tr><td><input type="radio" name="parentId" value="${com.id}" data-type="${com.tagName}" form="add"></td>
<td>${com.id}</td><td>${com.tagName}</td><td>${fn:escapeXml(com.name)}</td><td>${com.parent.id}</td>
<td><a href="${ctx}/formDesignerServlet?componentType=${com.tagName}&amp;command=edit&amp;componentId=${com.id}&amp;parentId=${com.parent.id}">Edit</a>
<form method="post" action="${ctx}/formDesignerServlet" target="answer" style="display:inline">
<input type="hidden" name="command" value="delete"><input type="hidden" name="componentType" value="${com.tagName}">
<input type="hidden" name="components" value='[{"componentId":"${com.id}","parentId":"${com.parent.id}"}]'>
<button>Delete</button></form></td></tr>
</c:if>
<c:set var="parent" value="${com}" scope="request"/>
<jsp:include page="/form/admin/designer/components.jsp"/>
</c:forEach>
