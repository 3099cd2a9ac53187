<%-- utili_getListById (a utilization: utilization, formvalue, formvm, authorizationvalue ...) and
utilizationTree_getListById (a catalog node: catalog). --%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="treeNs" value="utilization" scope="request"/>
<c:choose><c:when test="${not empty catalog}"><jsp:include page="/form/admin/custom/queryset/saveSubCatalog.jsp"/></c:when>
<c:otherwise><jsp:include page="/form/admin/custom/utilization/utilizationSet.jsp"/></c:otherwise></c:choose>
