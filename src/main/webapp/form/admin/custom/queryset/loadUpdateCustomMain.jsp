<%-- loadUpdateCustomMainPage: the items of a node, as loadUpdateBasicMainPage shows them. --%>
<jsp:include page="/form/admin/custom/queryset/loadUpdateBasicMain.jsp"/>
