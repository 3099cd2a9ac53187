<%-- dataInMapping_getListById: the mapping at uuid, with the fields of this form and of its source form. --%>
<jsp:include page="/form/admin/custom/datainmapping/getDataCopyList.jsp"/>
