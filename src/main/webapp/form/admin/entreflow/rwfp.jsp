<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>任务分派</title></head>
<body>
<%@ include file="/form/admin/entreflow/act.jspf"%>
<c:set var="a" value="${activity}"/>
<h2>任务分派</h2>
<form action="${E}updateTaskAssignInfo.action" method="post" target="answer">${actFields}
<p>方式 <select name="executeWay"><option value="1">领取</option><option value="2"${a.taskCreationType.value == 1 ? ' selected' : ''}>推送</option>
<option value="3"${a.taskCreationType.value > 2 ? ' selected' : ''}>多人执行</option></select>
领取 <select name="radioGroup001"><option value="1">指定</option><option value="2"${a.pullTaskType.value == 2 ? ' selected' : ''}>抢占</option></select>
推送 <select name="radioGroup002"><option value="1">轮询</option><option value="2"${a.pushTaskType.value == 2 ? ' selected' : ''}>平均</option></select>
多人 <select name="radioGroup003"><option value="3">顺序</option><option value="4"${a.taskCreationType.value == 4 ? ' selected' : ''}>并行</option></select></p>
<p>结束条件 <input name="input0" value="${fn:escapeXml(condition)}">
<label><input type="checkbox" name="checkBox001" value="1"${a.userDefinedFlag ? ' checked' : ''}>允许用户选择执行人</label></p>
<button>修改</button></form>
<h2>执行者</h2>
<table border="1"><tr><td>包含</td><td>序号</td><td>名称</td><td>类型</td><td>指定</td><td></td></tr>
<c:set var="in" value="0"/><c:set var="out" value="0"/>
<c:forEach items="${a.assignWorkers}" var="w"><c:set var="i" value="${w.include ? in : out}"/>
<tr><td>${w.include}</td><td>${i}</td><td>${fn:escapeXml(w.name)}</td><td>${w.assignWorkerType}</td><td>${fn:escapeXml(w.actAssignValue)} ${fn:escapeXml(w.actAssignId)}</td>
<td><a href="${E}getExecutorDetailInfo.action?index=${i}&include=${w.include}&${actQuery}">修改</a>
<a href="${E}deleteExecutor.action?index=${i}&include=${w.include}&${actQuery}" target="answer">删除</a></td></tr>
<c:if test="${w.include}"><c:set var="in" value="${in + 1}"/></c:if><c:if test="${not w.include}"><c:set var="out" value="${out + 1}"/></c:if></c:forEach></table>
<form action="${E}addNewExecutor.action" method="post" target="answer">${actFields}<input type="hidden" name="i" value="${in + out + 1}">
<select name="assignType"><option value="baohan">包含</option><option value="paichu">排除</option></select> <button>新增执行者</button></form>
</body></html>
