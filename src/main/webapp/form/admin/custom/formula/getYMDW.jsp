<%-- formula_getSysData with isYMDW=1. --%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<jsp:include page="/form/admin/custom/condition/getYMDW.jsp"/>
