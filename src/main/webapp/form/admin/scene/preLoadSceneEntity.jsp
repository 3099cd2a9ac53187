<%@ include file="/form/admin/catalog/loadSceneEntityProperty.jsp"%>
