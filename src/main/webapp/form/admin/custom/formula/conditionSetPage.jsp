<%-- formula_loadConditionSet: a condition of a formula, over the fields of the form or of a repeat table. --%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<jsp:include page="/form/admin/custom/condition/condition.jsp"/>
