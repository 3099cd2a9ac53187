<%-- catalogList_loadAddCodePage and addCode (id taken): a new node for a form. --%>
<jsp:include page="/form/admin/custom/queryset/saveSubCatalog.jsp"/>
