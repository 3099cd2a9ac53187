<%-- queryFormData_condition: a condition of a query set over the fields of formId. --%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="convertAction" value="/queryset/queryFormData_outToIn.action" scope="request"/>
<jsp:include page="/form/admin/custom/condition/condition.jsp"/>
