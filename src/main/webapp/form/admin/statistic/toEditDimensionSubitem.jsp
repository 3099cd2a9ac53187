<%-- The sub-item to edit (dimensionSubitem). --%>
<%@ include file="toAddDimensionSubitem.jsp"%>
