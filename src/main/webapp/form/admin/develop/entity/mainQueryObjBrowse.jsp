<%-- A query object of the development phase: the same page as an entity's, with its query. --%>
<%@ include file="mainEntityBrowse.jsp"%>
