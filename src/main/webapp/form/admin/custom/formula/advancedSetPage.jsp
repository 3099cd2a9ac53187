<%-- formula_loadAdvancedSet: an advanced formula (ifList, elseResult). --%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<jsp:include page="/form/admin/custom/condition/advancedSetPage.jsp"/>
