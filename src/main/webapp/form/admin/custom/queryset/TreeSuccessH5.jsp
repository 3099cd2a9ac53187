<%-- catalogList_h5AddCode: the node was added. --%>
<jsp:include page="/form/admin/custom/queryset/TreeSuccess.jsp"/>
