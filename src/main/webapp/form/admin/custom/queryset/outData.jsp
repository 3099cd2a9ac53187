<%-- query_loadOptions (utili_loadOptions): the columns saved for mBizId (list: name, types, style, options). --%>
<jsp:include page="/form/admin/custom/trigger/Success.jsp"/>
