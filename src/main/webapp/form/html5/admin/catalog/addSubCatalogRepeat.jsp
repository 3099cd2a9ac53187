<%-- The catalog that was to be added has a code or name that is taken: its form again, with the messages. --%>
<%@ include file="addSubCatalogEntrance.jsp"%>
