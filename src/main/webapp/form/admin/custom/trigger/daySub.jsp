<%-- formData_loadData and formData_getYMDW: the date fields of the form (entval, colval). --%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<jsp:include page="/form/admin/custom/condition/daySub.jsp"/>
