<%-- dataCopySet_loadCopySet: the data copy of a trigger of the form being set. --%>
<jsp:include page="/form/admin/custom/trigger/dataCopySet.jsp"/>
