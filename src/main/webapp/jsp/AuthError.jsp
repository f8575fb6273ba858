<%-- The page a refused user is sent to: the text of the message key ErrorMsg (conf/ApplicationResources.properties). --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.calvodex.servicedesk.v3api.utils.SDPAPIUtil, java.util.Objects, org.apache.commons.lang3.StringEscapeUtils" %>
<html>
<body>
<p><%= StringEscapeUtils.escapeHtml4(SDPAPIUtil.getI18NString(Objects.toString(request.getParameter("ErrorMsg"), ""))) %></p>
</body>
</html>
