<%-- catalogList_loadUpdateCodePage: a node for a form, changed. --%>
<jsp:include page="/form/admin/custom/queryset/saveSubCatalog.jsp"/>
