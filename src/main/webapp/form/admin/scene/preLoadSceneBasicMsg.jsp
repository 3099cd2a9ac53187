<%@ include file="/form/admin/catalog/addScene.jsp"%>
