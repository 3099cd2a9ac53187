<%@ include file="updateFormPage.jsp"%>
