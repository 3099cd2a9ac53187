<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="title" value="Choose a role"/><c:set var="tree" value="/foundation/roleSelected_getSubRolesForTree.action"/>
<%@ include file="/form/admin/foundation/selectTree.jspf"%>
