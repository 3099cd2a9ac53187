<%@ include file="loadSecScopeBasicPage.jsp"%>
