<%-- The resources the form refers to (refResources). --%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="codeAttr" value="refResources" scope="request"/>
<jsp:include page="/form/admin/designer/loadJSCodePage.jsp"/>
