<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<c:set var="title" value="Choose a code"/><c:set var="tree" value="/foundation/commonCode_loadCodesTree.action"/>
<%@ include file="/form/admin/foundation/selectTree.jspf"%>
