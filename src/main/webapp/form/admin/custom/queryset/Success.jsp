<%-- queryFormData_queryFormlist: the fields of the form formId (list) for a query set. --%>
<jsp:include page="/form/admin/custom/trigger/Success.jsp"/>
