<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="title" value="Choose a process"/><c:set var="tree" value="/foundation/processTmpl_getProcessTmplsForTree.action"/>
<%@ include file="/form/admin/foundation/selectTree.jspf"%>
