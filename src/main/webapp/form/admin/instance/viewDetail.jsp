<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>历史流程实例</title></head>
<body>
<c:set var="p" value="${processIns}"/>
<h1>历史流程实例 ${fn:escapeXml(p.piid)}</h1>
<p>${fn:escapeXml(p.processName)}，${p.status}，启动者 ${fn:escapeXml(p.starter)}，${p.startedDate} 至 ${p.completedDate}</p>
<h2>变量</h2>
<table border="1"><c:forEach items="${processData.memberNames}" var="n"><tr><td>${fn:escapeXml(n)}</td><td>${fn:escapeXml(processData.getAsActualType(n))}</td></tr></c:forEach></table>
<h2>活动实例</h2>
<table border="1"><tr><td>实例</td><td>名称</td><td>状态</td><td>开始</td><td>完成</td></tr>
<c:forEach items="${activityInses}" var="a"><tr><td>${fn:escapeXml(a.aiid)}</td><td>${fn:escapeXml(a.activityName)}</td><td>${a.status}</td><td>${a.startedDate}</td><td>${a.completedDate}</td></tr></c:forEach></table>
</body></html>
