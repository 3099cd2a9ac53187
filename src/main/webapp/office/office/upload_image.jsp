<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>上传图片</title>
</head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">首页</a></p>
<h3>上传图片</h3>
<c:choose>
	<c:when test="${not empty err_msg}"><p>${fn:escapeXml(err_msg)}</p></c:when>
	<c:when test="${file != null}"><p>${fn:escapeXml(imgFileFileName)} (${fn:length(file)} B)</p></c:when>
</c:choose>
<form action="${ctx}/office/file_uploadImage.action" method="post" enctype="multipart/form-data">
	<label>业务 <input name="mFlowBizId" value="${fn:escapeXml(param.mFlowBizId)}"></label>
	<input type="file" name="imgFile">
	<button type="submit">上传</button>
</form>
</body>
</html>
