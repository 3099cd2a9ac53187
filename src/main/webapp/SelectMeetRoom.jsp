<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>会议室</title>
</head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">首页</a></p>
<h3>会议室</h3>
<%-- MeetRoomServlet: the open rooms ("meets": key, label) and the day's bookings ("meeting"). --%>
<form action="${ctx}/MeetRoomServlet">
	<label>日期 <input name="timepams" value="${fn:escapeXml(param.timepams)}" placeholder="yyyy-MM-dd"></label>
	<button type="submit">查询</button>
</form>
<table border="1" id="rooms"><tr><th>会议室</th><th>申请人</th><th>开始</th><th>结束</th><th>状态</th></tr></table>
<form action="${ctx}/meet/meetRoom_validateTimeOccupy.action">
	<label>会议室 <select name="roomId" id="roomId"></select></label>
	<label>开始 <input name="startDate" placeholder="yyyy-MM-dd HH:mm"></label>
	<label>结束 <input name="endDate" placeholder="yyyy-MM-dd HH:mm"></label>
	<button type="submit">是否空闲</button>
</form>
<script>
(function () {
	var rooms = ${meets == null ? '[]' : meets}, bookings = ${meeting == null ? '[]' : meeting};
	var table = document.getElementById('rooms'), select = document.getElementById('roomId');
	rooms.forEach(function (room) {
		// the label is the room's markup: its name is its text
		var name = new DOMParser().parseFromString(room.label, 'text/html').body.textContent;
		select.add(new Option(name, room.key));
		var mine = bookings.filter(function (b) { return b.section_id == room.key; });
		(mine.length ? mine : [{}]).forEach(function (b) {
			var tr = table.insertRow();
			[name, b.createUserName, b.start_date, b.end_date, b.state].forEach(function (v) {
				tr.insertCell().textContent = v == null ? '' : v;
			});
		});
	});
})();
</script>
</body>
</html>
