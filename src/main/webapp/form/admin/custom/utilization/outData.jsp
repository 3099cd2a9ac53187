<%-- utili_loadOptions: the columns saved for mBizId. --%>
<jsp:include page="/form/admin/custom/trigger/Success.jsp"/>
