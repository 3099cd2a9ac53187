<%-- The settings of a development-phase query object. --%>
<%@ include file="entityBrowse.jsp"%>
