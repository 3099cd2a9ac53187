<%-- utiliFormData_condition: a condition of a utilization over the fields of formId. --%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="convertAction" value="/utilization/utiliFormData_outToIn.action" scope="request"/>
<jsp:include page="/form/admin/custom/condition/condition.jsp"/>
