<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions"%>
<c:set var="title" value="Choose a form variable"/><c:set var="tree" value="/foundation/formVar_loadFormVar.action?varFormat=${fn:escapeXml(param.varFormat)}"/>
<%@ include file="/form/admin/foundation/selectTree.jspf"%>
