<%-- The utilizations' list: as the query sets' page shows it, with the link that opens the node's business data list
(BizDataListServlet: the form of the node, the node as configUUID; the list takes the first utilization the user is granted). --%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions"%>
<c:set var="treeNs" value="utilization" scope="request"/>
<c:url var="open" value="/BizDataListServlet/${param.formId}.rform"><c:param name="formId" value="${param.formId}"/>
<c:param name="mIsQueryMode" value="false"/><c:param name="configUUID" value="${param.catalogId}"/></c:url>
<c:set var="link"><p><a href="${fn:escapeXml(open)}" id="openList">Open the list</a></p><h1></c:set>
<c:import var="page" url="/form/admin/custom/queryset/list.jsp"/>
${fn:replace(page, '<h1>', link)}
