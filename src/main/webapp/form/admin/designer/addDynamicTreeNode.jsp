<%-- treeCompDesign_addTreeNode added a dynamic node: the same answer as for a static one. --%>
<jsp:include page="/form/admin/designer/addStaticTreeNode.jsp"/>
