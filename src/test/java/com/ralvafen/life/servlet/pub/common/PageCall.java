package com.ralvafen.life.servlet.pub.common;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Calls a page servlet as the container does: init with its config, then service with a request
 * sent from an address without a session. Request, config, context and dispatcher are one proxy
 * over the request attributes; the path forwarded to goes into them under FORWARD.
 */
public final class PageCall {

	public static final String FORWARD = "forward";

	/**
	 * @param parameters name, value, name, value... as the container decoded them
	 * @return the request attributes after the call
	 */
	public static Map<String, Object> post(HttpServlet servlet, String address, String... parameters)
			throws Exception {
		Map<String, String> values = new HashMap<String, String>();
		for (int i = 0; i < parameters.length; i += 2) {
			values.put(parameters[i], parameters[i + 1]);
		}
		Map<String, Object> attributes = new HashMap<String, Object>();
		InvocationHandler container = (proxy, method, args) -> {
			switch (method.getName()) {
			case "getParameter":
				return values.get(args[0]);
			case "getAttribute":
				return attributes.get(args[0]);
			case "setAttribute":
				return attributes.put((String) args[0], args[1]);
			case "getRemoteAddr":
				return address;
			case "getServletContext":
				return proxy;
			case "getRequestDispatcher":
				attributes.put(FORWARD, args[0]);
				return proxy;
			default:
				return null;
			}
		};
		ClassLoader loader = PageCall.class.getClassLoader();
		Object request = Proxy.newProxyInstance(loader, new Class<?>[] { HttpServletRequest.class,
				ServletConfig.class, ServletContext.class, RequestDispatcher.class }, container);
		servlet.init((ServletConfig) request);
		servlet.service((ServletRequest) request,
				(ServletResponse) Proxy.newProxyInstance(loader, new Class<?>[] { HttpServletResponse.class }, container));
		return attributes;
	}
}
