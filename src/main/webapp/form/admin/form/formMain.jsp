<%@ include file="loadFormVersionsPage.jsp"%>
