<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8"
	import="org.apache.commons.lang.StringEscapeUtils"%>
<%-- Page of PolicyLoanTestServlet2: the loan-fee actions with their inputs, and the answer. --%>
<%!
	private static String html(Object value) {
		return value == null ? "" : StringEscapeUtils.escapeHtml(value.toString());
	}
%>
<html>
<head><title>保单质押费用处理测试</title></head>
<body>
<form method="post" action="<%= request.getContextPath() %>/life/ps/policyLoanTest">
<table>
	<tr><td>policy_code</td><td><input name="policy_code" value="<%= html(request.getAttribute("policy_code2")) %>"></td></tr>
	<tr><td>policy_id</td><td><input name="policy_id" value="<%= html(request.getAttribute("policy_id")) %>"></td></tr>
	<tr><td>change_id</td><td><input name="change_id" value="<%= html(request.getAttribute("change_id2")) %>"></td></tr>
	<tr><td>fee_id</td><td><input name="fee_id" value="<%= html(request.getAttribute("fee_id2")) %>"></td></tr>
	<tr><td>liquidate_time (yyyyMMdd)</td><td><input name="liquidate_time" value="<%= html(request.getAttribute("liquidate_time2")) %>"></td></tr>
	<tr><td>fee_amount</td><td><input name="fee_amount" value="<%= html(request.getAttribute("fee_amount2")) %>"></td></tr>
	<tr><td>fee_source</td><td><input name="fee_source" value="<%= html(request.getAttribute("fee_source2")) %>"></td></tr>
	<tr><td>pay_partner</td><td><input name="pay_partner" value="<%= html(request.getAttribute("pay_partner2")) %>"></td></tr>
	<tr><td>pay_mode</td><td><input name="pay_mode" value="<%= html(request.getAttribute("pay_mode2")) %>"></td></tr>
</table>
<button name="sAction" value="1">cancelPolicyFee (fee_id)</button>
<button name="sAction" value="2">autoConfirmFee (policy_code, change_id, fee_id)</button>
<button name="sAction" value="3">processLiquidateTime (policy_code, change_id, fee_id, liquidate_time)</button>
<button name="sAction" value="4">successCharge (policy_code, change_id, fee_amount, fee_source, pay_partner, pay_mode)</button>
<button name="sAction" value="5">disposeLoanFee (policy_code, change_id, fee_amount)</button>
<button name="sAction" value="6">disposePSconfirmed (policy_id, change_id)</button>
</form>
<table border="1">
	<tr><td>error_code</td><td><%= html(request.getAttribute("error_code")) %></td></tr>
	<tr><td>error_desc</td><td><pre><%= html(request.getAttribute("error_desc")) %></pre></td></tr>
	<tr><td>fee_id</td><td><%= html(request.getAttribute("fee_id")) %></td></tr>
	<tr><td>change_id</td><td><%= html(request.getAttribute("change_id")) %></td></tr>
</table>
</body>
</html>
