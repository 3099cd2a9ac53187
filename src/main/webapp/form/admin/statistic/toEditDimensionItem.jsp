<%-- The dimension item to edit (dimensionItem, with its property entityProName and entityProType). --%>
<%@ include file="toAddDimensionItem.jsp"%>
