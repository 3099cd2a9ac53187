<%-- formula_getSysData: the days between two date fields. --%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<jsp:include page="/form/admin/custom/condition/daySub.jsp"/>
