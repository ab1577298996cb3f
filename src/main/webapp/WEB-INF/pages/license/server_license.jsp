<%@ page contentType="text/html; charset=UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<!DOCTYPE html>
<html><head><title>Server license</title></head>
<body>
<p><b>Server license</b> | <a href="<s:url action='pluginLicense'/>">Plug-in licenses</a></p>
<s:actionerror/><s:actionmessage/><s:fielderror/>
<s:if test="validationErrors != null && !validationErrors.isEmpty()">
<ul class="validation"><s:iterator value="validationErrors"><li><s:property value="title"/>: <s:property value="text"/></li></s:iterator></ul>
</s:if>
<s:form action="serverLicense" method="get">
    <s:radio name="licenseMode" list="licenseType"/> <s:submit value="Choose"/>
</s:form>
<s:if test="licenseMode == 1">
<s:form action="serverLicense_vcLicenseSave" method="post">
    <s:hidden name="licenseMode"/>
    <p>Host <s:textfield name="host"/> Port <s:textfield name="port"/> Path <s:textfield name="path"/>
    <label><s:checkbox name="secureChannel"/> Secure channel (HTTPS)</label></p>
    <p>User name <s:textfield name="username"/> Password <s:password name="passwordSecured" showPassword="true"/></p>
    <s:submit value="Save"/>
</s:form>
</s:if>
<s:elseif test="licenseMode == 3">
<s:form action="serverLicense_cisLicenseSave" method="post">
    <s:hidden name="licenseMode"/> <s:submit value="Save"/>
</s:form>
</s:elseif>
<s:else>
<table border="1">
    <tr><th>Owner</th><th>Target</th><th>Description</th><th></th></tr>
    <s:iterator value="licenseElements" status="st"><tr>
        <td><s:property value="owner"/></td><td><s:property value="pluginTarget"/></td><td><s:property value="licenseDescription"/></td>
        <td><s:form action="serverLicense_remove" method="post"><s:hidden name="licenseMode" value="2"/>
            <s:hidden name="rowIndex" value="%{#st.index}"/><s:submit value="Remove"/></s:form></td>
    </tr></s:iterator>
</table>
<s:form action="serverLicense_manualLicenseSave" method="post">
    <s:hidden name="licenseMode" value="2"/>
    <p>Serial number <s:textfield name="serialNum"/> Owner <s:textfield name="owner"/> <s:submit value="Save"/></p>
</s:form>
</s:else>
<s:if test="licenseDescription != null"><p>License: <s:property value="licenseDescription"/></p></s:if>
</body></html>
