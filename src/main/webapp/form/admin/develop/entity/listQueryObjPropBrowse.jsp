<%-- The properties of a development-phase query object. --%>
<%@ include file="listEntityPropBrowse.jsp"%>
