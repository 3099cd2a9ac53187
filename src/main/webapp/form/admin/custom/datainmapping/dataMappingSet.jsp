<%-- dataInMapping_getH5ListById and loadH5CopySet: a data-in mapping of the form itself (saveDataInMapping,
updateDataInMapping). --%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="h5" value="${true}" scope="request"/>
<jsp:include page="/form/admin/custom/datainmapping/getDataCopyList.jsp"/>
