<%@ page contentType="text/html; charset=UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<!DOCTYPE html>
<html><head><title>Missing configuration</title></head>
<body>
<p><a href="<s:url action='serverLicense'/>">Server license</a> | <a href="<s:url action='pluginLicense'/>">Plug-in licenses</a></p>
<p>This page needs a valid configuration of:</p>
<ul class="depends"><s:iterator value="dependencyErrors"><li><s:property value="name"/></li></s:iterator></ul>
</body></html>
