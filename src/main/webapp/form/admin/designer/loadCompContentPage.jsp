<%-- The content of the component being edited (matrix_component_model). --%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="codeAttr" value="contents" scope="request"/>
<c:set var="codeOwner" value="${sessionScope.matrix_component_model}" scope="request"/>
<jsp:include page="/form/admin/designer/loadJSCodePage.jsp"/>
