<%-- A serial number (var): adding one (opType "add", serialNumber_addSerialNum answers "false" when the
     code is taken) or changing one ("update", serialNumber_updateSerialNum). --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<c:set var="number" value="${requestScope['var']}"/>
<c:set var="update" value="${opType == 'update'}"/>
<title>${update ? 'Serial number' : 'Add a serial number'}</title>
</head>
<body>
<c:set var="list" value="${ctx}/number/serialNumber_getSerialNumbers.action"/>
<p><a href="${list}">Back to the serial numbers</a></p>
<h1>${update ? 'Serial number' : 'Add a serial number'}</h1>
<form id="number">
<input type="hidden" name="uuid" value="${number.uuid}">
<input type="hidden" name="opType" value="${fn:escapeXml(opType)}">
<input type="hidden" name="type" value="${number.type}">
<p><label>Code <input name="serId" value="${fn:escapeXml(number.id)}"></label></p>
<p><label>Name <input name="name2" value="${fn:escapeXml(number.name)}"></label></p>
<p><label>Description <input name="desc" value="${fn:escapeXml(number.desc)}"></label></p>
<p><label>Prefix <input name="prefix" value="${fn:escapeXml(number.prefix)}"></label>
 <label>Date part <select name="rule">
<c:forEach var="rule" items="N,SY,Y,YM,YMD"><option ${number.rule == rule ? 'selected' : ''}>${rule}</option></c:forEach></select></label>
 <label>Separator <input name="seperator" value="${fn:escapeXml(number.seperator)}" size="3"></label>
 <label>Suffix <input name="postfix" value="${fn:escapeXml(number.postfix)}"></label></p>
<p><label>Start <input name="startNum" value="${number.startNum}" size="6"></label>
 <label>Step <input name="step" value="${number.step}" size="4"></label>
 <label>Length <input name="length" value="${number.length}" size="4"></label>
 <label><input type="checkbox" name="isStaticLength" value="true" ${number.isStaticLength ? 'checked' : ''}> Fixed length</label></p>
<p><label>Reset rule <input name="resetRule" value="${number.resetRule}" size="3"></label>
 <label>In use <select name="state"><option value="1">yes</option><option value="0" ${update && number.state == 0 ? 'selected' : ''}>no</option></select></label></p>
<p><button type="submit">Save</button> <span id="answer"></span></p>
</form>
<script>
document.getElementById('number').onsubmit = function () {
	fetch('${ctx}/number/serialNumber_' + ('${update}' == 'true' ? 'updateSerialNum' : 'addSerialNum') + '.action',
			{method: 'POST', body: new URLSearchParams(new FormData(this))})
		.then(function (r) { return r.text(); })
		.then(function (text) {
			if (text.trim() == 'true') location.href = '${list}';
			else document.getElementById('answer').textContent = text.trim() == 'false' ? 'Not saved: the code is taken.' : 'Not saved.';
		});
	return false;
};
</script>
</body>
</html>
