<%-- formValidatorDesign_getH5UpdateValidator: a validator of a component of the session form (componentId). --%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="h5" value="${true}" scope="request"/>
<jsp:include page="/form/admin/designer/loadAddInputValidatorPage.jsp"/>
