<%@ include file="formBasicMsgPage.jsp"%>
