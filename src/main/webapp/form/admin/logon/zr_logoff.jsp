<%@ include file="matrix_logoff.jsp"%>
