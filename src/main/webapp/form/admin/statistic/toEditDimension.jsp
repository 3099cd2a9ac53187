<%-- The dimension to edit (dimension). --%>
<%@ include file="toAddDimension.jsp"%>
