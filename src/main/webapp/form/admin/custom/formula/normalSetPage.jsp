<%-- formula_loadNormalSet: a plain formula (condition) over the form's number fields (entVal). --%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<jsp:include page="/form/admin/custom/condition/condition.jsp"/>
