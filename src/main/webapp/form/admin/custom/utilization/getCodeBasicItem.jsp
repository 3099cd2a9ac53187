<%-- The utilizations' getCodeBasicItem: as the query sets' page shows it. --%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="treeNs" value="utilization" scope="request"/>
<jsp:include page="/form/admin/custom/queryset/getCodeBasicItem.jsp"/>
