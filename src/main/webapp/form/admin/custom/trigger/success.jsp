<%-- trigger_loadEventInfoPage: a trigger of the form being set, saved by trigger_add or trigger_edit. --%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="oldSet" value="${true}" scope="request"/>
<jsp:include page="/form/admin/custom/trigger/triggerSet.jsp"/>
