<%-- The form's styles (cssSrc). --%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="codeAttr" value="cssSrc" scope="request"/>
<jsp:include page="/form/admin/designer/loadJSCodePage.jsp"/>
