<%-- formData_condition (a trigger's condition) and dataCopySet_condition (a data copy's condition over targetFormId). --%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:if test="${not empty param.targetFormId}"><c:set var="convertAction" value="/trigger/dataCopySet_outToIn.action" scope="request"/></c:if>
<jsp:include page="/form/admin/custom/condition/condition.jsp"/>
