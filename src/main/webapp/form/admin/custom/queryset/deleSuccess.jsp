<%-- catalogList_delete (data: uuid) removed the node. --%>
<jsp:include page="/form/admin/custom/queryset/opTreeSuccess.jsp"/>
