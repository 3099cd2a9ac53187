<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>车辆占用</title>
</head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">首页</a></p>
<h3>车辆占用</h3>
<%-- CarOccupyServlet: the week from years-(months+1)-days and the car's bookings in it ("allTransitions"). --%>
<p>${years}-${months + 1}-${days}</p>
<form action="${ctx}/CarOccupyServlet">
	<label>车辆 <input name="carNo" value="${fn:escapeXml(param.carNo)}"></label>
	<label>日期 <input name="selectedDate" value="${fn:escapeXml(param.selectedDate)}" placeholder="yyyy-MM-dd"></label>
	<button type="submit">查询</button>
</form>
<table border="1" id="bookings"><tr><th>申请人</th><th>目的地</th><th>开始</th><th>结束</th><th>类型</th></tr></table>
<script>
(function () {
	var table = document.getElementById('bookings');
	${allTransitions == null ? '[]' : allTransitions}.forEach(function (b) {
		var tr = table.insertRow();
		[b.applyUser, b.applyDes, b.beginDate, b.endDate, b.type].forEach(function (v) { tr.insertCell().textContent = v; });
	});
})();
</script>
</body>
</html>
