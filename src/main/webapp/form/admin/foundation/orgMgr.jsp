<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="title" value="Organisation: departments and users"/><c:set var="tree" value="/foundation/user_getUsersForTree.action"/>
<%@ include file="/form/admin/foundation/selectTree.jspf"%>
