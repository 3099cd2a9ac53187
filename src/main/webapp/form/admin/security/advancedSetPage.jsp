<%@ include file="controlSet.jsp"%>
