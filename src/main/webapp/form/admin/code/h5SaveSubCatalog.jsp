<%@ include file="h5SaveSubCatalogTab.jsp"%>
