<%-- queryFormData_getYMDW: the date terms of a query condition. --%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<jsp:include page="/form/admin/custom/condition/daySub.jsp"/>
