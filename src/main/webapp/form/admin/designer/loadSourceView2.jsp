<%-- formDesignBySource_loadSourceView with stem=1: the same source page, reached from the console's form node. --%>
<jsp:include page="/form/admin/designer/loadSourceView.jsp"/>
