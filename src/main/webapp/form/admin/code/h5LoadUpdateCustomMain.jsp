<%@ include file="h5LoadUpdateBasicMainTab.jsp"%>
