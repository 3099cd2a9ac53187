<%@ include file="getYMDW.jsp"%>
