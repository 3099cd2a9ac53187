<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>新版本说明</title></head>
<body>
<form action="${ctx}/process/process_processNewVersionResult.action" method="post" target="answer">
<p>新版本说明</p><textarea name="textArea" rows="5" cols="60"></textarea><p><button>提交</button></p></form>
<iframe name="answer"></iframe>
</body></html>
