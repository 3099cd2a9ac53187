<%@ include file="addFormVersion.jsp"%>
