<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="title" value="Choose a user"/><c:set var="tree" value="/foundation/user_getUsersForTree.action"/>
<%@ include file="/form/admin/foundation/selectTree.jspf"%>
