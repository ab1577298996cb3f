<%@ page contentType="text/html; charset=UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<!DOCTYPE html>
<html><head><title>Plug-in licenses</title></head>
<body>
<p><a href="<s:url action='serverLicense'/>">Server license</a> | <b>Plug-in licenses</b></p>
<s:actionerror/><s:actionmessage/><s:fielderror/>
<s:if test="validationErrors != null && !validationErrors.isEmpty()">
<ul class="validation"><s:iterator value="validationErrors"><li><s:property value="title"/>: <s:property value="text"/></li></s:iterator></ul>
</s:if>
<table border="1">
    <tr><th>Owner</th><th>Plug-in</th><th>Description</th><th></th></tr>
    <s:iterator value="licenseElements" status="st"><tr>
        <td><s:property value="owner"/></td><td><s:property value="pluginTarget"/></td><td><s:property value="licenseDescription"/></td>
        <td><s:form action="pluginLicense_remove" method="post">
            <s:hidden name="rowIndex" value="%{#st.index}"/><s:submit value="Remove"/></s:form></td>
    </tr></s:iterator>
</table>
<s:form action="pluginLicense_execute" method="post">
    <p>Serial number <s:textfield name="serialNum"/> Owner <s:textfield name="owner"/> <s:submit value="Save"/></p>
</s:form>
</body></html>
