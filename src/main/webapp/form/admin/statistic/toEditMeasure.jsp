<%-- The measure to edit (measure, with its property entityProName and entityProType). --%>
<%@ include file="toAddMeasure.jsp"%>
