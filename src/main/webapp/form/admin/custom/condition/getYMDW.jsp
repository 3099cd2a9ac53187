<%-- getYMDW with isYMDW=1: the terms for the year, month, day or week of a date. --%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="dateTerms" value="Year, month, day or week of a date" scope="request"/>
<jsp:include page="/form/admin/custom/condition/daySub.jsp"/>
