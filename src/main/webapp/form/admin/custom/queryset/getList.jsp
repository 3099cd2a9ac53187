<%-- catalogList_getListById: the node uuid (catalog). --%>
<jsp:include page="/form/admin/custom/queryset/saveSubCatalog.jsp"/>
