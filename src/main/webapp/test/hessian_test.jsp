<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8"
	import="java.util.List,org.apache.commons.lang.StringEscapeUtils"%>
<%-- Page of HessianTestServlet: a call of a Hessian method with an XML packet, its answer, the saved calls.
     GBK, as Tools.toGB expects of the packet the form sends. --%>
<%!
	private static String html(Object value) {
		return value == null ? "" : StringEscapeUtils.escapeHtml(value.toString());
	}
%>
<html>
<head><title>Hessian接口测试</title></head>
<body>
<form name="call" method="post" action="<%= request.getContextPath() %>/test/hessianTest">
<table>
	<tr><td>名称</td><td><input name="config_name" size="100"></td></tr>
	<tr><td>URL</td><td><input name="hessian_url" size="100" value="<%= html(request.getAttribute("hessian_url")) %>"></td></tr>
	<tr><td>接口</td><td><input name="hessian_interface" size="100" value="<%= html(request.getAttribute("hessian_interface")) %>"></td></tr>
	<tr><td>方法</td><td><input name="method_name" size="100" value="<%= html(request.getAttribute("method_name")) %>"></td></tr>
	<tr><td>报文</td><td><textarea name="packet" rows="15" cols="100"><%= html(request.getAttribute("packet")) %></textarea></td></tr>
</table>
<button name="sAction" value="invoke">调用</button>
<button name="sAction" value="confirm">保存</button>
</form>
<h3>返回</h3>
<pre><%= html(request.getAttribute("re_map")) %></pre>
<h3>已保存的调用</h3>
<table border="1">
	<tr><th>名称</th><th>URL</th><th>接口</th><th>方法</th><th></th></tr>
<%
	for (Object item : (List) request.getAttribute("configList")) {
		String[] saved = (String[]) item;
%>
	<tr><td><%= html(saved[1]) %></td><td><%= html(saved[2]) %></td><td><%= html(saved[3]) %></td><td><%= html(saved[4]) %></td>
		<td><form method="post" action="<%= request.getContextPath() %>/test/hessianTest">
			<input type="hidden" name="config_id" value="<%= html(saved[0]) %>">
			<button type="button" onclick="pick(this.form.parentNode.parentNode.cells)">选用</button>
			<button name="sAction" value="delete">删除</button>
		</form></td></tr>
<%
	}
%>
</table>
<script>
	function pick(cells) {
		var form = document.forms.call;
		form.config_name.value = cells[0].textContent;
		form.hessian_url.value = cells[1].textContent;
		form.hessian_interface.value = cells[2].textContent;
		form.method_name.value = cells[3].textContent;
	}
</script>
</body>
</html>
