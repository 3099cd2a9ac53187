<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="title" value="Choose a component"/><c:set var="tree" value="/foundation/commonTree_getCommonTree.action?componentType=${componentType}"/>
<%@ include file="/form/admin/foundation/selectTree.jspf"%>
