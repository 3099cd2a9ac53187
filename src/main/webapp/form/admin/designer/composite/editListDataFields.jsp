<%-- The fields of an edit list (edit outside a refresh): formDesignerServlet forwards here; it is edited as any component (common/editmain.jsp). --%>
<jsp:include page="/form/admin/designer/common/editmain.jsp"/>
