<%-- formData_conditionAssociated: a condition over this form and an associated form (entVal, entValB). --%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<jsp:include page="/form/admin/custom/condition/condition.jsp"/>
