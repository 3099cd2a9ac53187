<%-- formData_modelLoadData: a condition over the fields of the form formUuid. --%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<jsp:include page="/form/admin/custom/condition/condition.jsp"/>
