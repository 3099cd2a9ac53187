<%-- A node of a tree (edit): formDesignerServlet forwards here; it is edited as any component (common/editmain.jsp). --%>
<jsp:include page="/form/admin/designer/common/editmain.jsp"/>
