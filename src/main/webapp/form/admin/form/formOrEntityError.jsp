<%@ include file="/form/admin/entity/formOrEntityError.jsp"%>
