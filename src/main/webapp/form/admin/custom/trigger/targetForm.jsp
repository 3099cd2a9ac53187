<%-- dataCopySet_loadTargetForm: the fields of this form (formName_a, aentVal) and of the target form (formName_b,
bentVal) for a condition between them (condition, as text), converted by dataCopySet_outToIn. --%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="convertAction" value="/trigger/dataCopySet_outToIn.action" scope="request"/>
<jsp:include page="/form/admin/custom/condition/condition.jsp"/>
