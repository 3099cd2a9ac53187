<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="title" value="Roles"/><c:set var="tree" value="/foundation/roleSelected_getSubRolesForTree.action"/>
<%@ include file="/form/admin/foundation/selectTree.jspf"%>
