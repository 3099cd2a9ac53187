<%-- The variables of a finished process instance: shown as those of a running one. --%>
<jsp:forward page="/form/admin/instance/h5GetProcessInsVar.jsp"/>
