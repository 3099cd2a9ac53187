<%@ include file="addSubCatalogEntrance.jsp"%>
