<%@ include file="entityBasicMsg.jsp"%>
