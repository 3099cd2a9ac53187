<%-- The root of the catalogs: its catalogs and modules. --%>
<%@ include file="updateCatalog.jsp"%>
