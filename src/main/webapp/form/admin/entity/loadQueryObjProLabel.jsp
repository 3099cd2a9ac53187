<%@ include file="loadEntityProLabel.jsp"%>
