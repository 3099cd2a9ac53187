<%-- catalogList_h5LoadAddCodePage and h5AddCode: a new node for a form. --%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="h5" value="${true}" scope="request"/>
<jsp:include page="/form/admin/custom/queryset/saveSubCatalog.jsp"/>
