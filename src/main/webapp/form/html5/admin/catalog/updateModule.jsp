<%-- The edit form of the Html5 catalog nodes, for this node type. --%>
<%@ include file="updateCatalog.jsp"%>
