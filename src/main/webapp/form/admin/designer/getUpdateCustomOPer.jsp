<%-- formDesign_getUpdateFormOper for a script operation: the same page as a new one, filled with "operation". --%>
<jsp:include page="/form/admin/designer/addFormCustomLogic.jsp"/>
