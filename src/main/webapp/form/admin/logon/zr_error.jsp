<%-- A failed log-on: the log-on page with what went wrong. --%>
<%@ include file="logon.jsp"%>
