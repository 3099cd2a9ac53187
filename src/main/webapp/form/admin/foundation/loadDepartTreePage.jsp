<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="title" value="Choose a department"/><c:set var="tree" value="/foundation/dept_getDepsForTree.action"/>
<%@ include file="/form/admin/foundation/selectTree.jspf"%>
