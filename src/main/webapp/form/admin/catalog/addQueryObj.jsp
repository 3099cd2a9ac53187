<%@ include file="addForm.jsp"%>
