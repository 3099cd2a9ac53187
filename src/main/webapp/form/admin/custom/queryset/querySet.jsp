<%-- query_getQueryById: the query set uuid (query, authjson). --%>
<jsp:include page="/form/admin/custom/queryset/queryGetList.jsp"/>
