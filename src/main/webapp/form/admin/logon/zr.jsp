<%@ include file="matrix.jsp"%>
