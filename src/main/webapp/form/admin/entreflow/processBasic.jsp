<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>流程基本信息</title>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt"%></head>
<body>
<%@ include file="/form/admin/entreflow/proc.jspf"%>
<c:set var="p" value="${process}"/>
<h2>基本信息</h2>
<form action="${PP}updateCurProcessBasicPageInfo.action" method="post" target="answer">${procFields}
<p>编码 <input name="id" value="${fn:escapeXml(p.id)}"> 名称 <input name="name" value="${fn:escapeXml(p.name)}">
优先级 <input name="priority" value="${p.processHeader.priority}" size="2"></p>
<p>作者 <input name="author" value="${fn:escapeXml(p.redefinableHeader.author)}"> 版本 <input name="version" value="${fn:escapeXml(p.redefinableHeader.version)}"></p>
<p>有效 <input name="fromDate" value="<fmt:formatDate value="${p.processHeader.validFrom}" pattern="yyyy-MM-dd"/>">
 至 <input name="toDate" value="<fmt:formatDate value="${p.processHeader.validTo}" pattern="yyyy-MM-dd"/>"></p>
<p>描述 <textarea name="desc">${fn:escapeXml(p.description)}</textarea> 实例描述 <input name="insDesc" value="${fn:escapeXml(p.redefinableHeader.responsible)}"></p>
<button>修改</button></form>
</body></html>
