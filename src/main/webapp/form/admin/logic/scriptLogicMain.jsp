<%@ include file="serviceLogicMain.jsp"%>
