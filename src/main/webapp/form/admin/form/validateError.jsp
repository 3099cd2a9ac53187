<%@ include file="validateSuccess.jsp"%>
