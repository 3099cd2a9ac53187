<%-- utiliFormData_queryFormlist: the fields of the form formId (list) for a utilization. --%>
<jsp:include page="/form/admin/custom/trigger/Success.jsp"/>
