/*
 * Backs a policy-service call with an HttpServletRequest that code written for the web layer can
 * read, holding only an attribute map and a character encoding. The attribute methods and the
 * encoding setter are the only calls that change state, and only the matching getters read it
 * back. Every other query returns a fixed answer. The async, session-id, login and upgrade calls
 * throw, because there is no container or session behind the request.
 */
package com.ralvafen.life.ps.psoutentry.event;

import java.io.BufferedReader;
import java.io.StringReader;
import java.security.Principal;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.AsyncContext;
import javax.servlet.DispatcherType;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUpgradeHandler;
import javax.servlet.http.Part;

/**
 * The request of a policy-service call that comes from outside the web layer (an interface
 * call): there is no HTTP request behind it. Attributes live in memory; there are no parameters,
 * headers, body, session or user, and everything else gives the answer the servlet API gives
 * when the value is unknown.
 */
public class CSHttpServletRequest implements HttpServletRequest {
	/**
	 * Not synchronized, so one instance should not be shared between threads without outside
	 * locking.
	 */
	private final Map<String, Object> attributes = new HashMap<String, Object>();
	/**
	 * Null until setCharacterEncoding is called; nothing in this class decodes with it, since
	 * there is no body.
	 */
	private String characterEncoding;

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	/**
	 * Collections.enumeration walks the live key set lazily, so setting or removing an attribute
	 * mid-walk can throw ConcurrentModificationException.
	 */
	public Enumeration<String> getAttributeNames() {
		return Collections.enumeration(attributes.keySet());
	}

	/**
	 * Storing null removes the name instead, so the map never holds null values and getAttribute
	 * gives null alike for never-set and cleared names.
	 */
	public void setAttribute(String name, Object value) {
		if (value == null) {
			removeAttribute(name);
		} else {
			attributes.put(name, value);
		}
	}

	public void removeAttribute(String name) {
		attributes.remove(name);
	}

	public String getCharacterEncoding() {
		return characterEncoding;
	}

	public void setCharacterEncoding(String env) {
		characterEncoding = env;
	}

	public String getParameter(String name) {
		return null;
	}

	public Enumeration<String> getParameterNames() {
		return Collections.emptyEnumeration();
	}

	public String[] getParameterValues(String name) {
		return null;
	}

	public Map<String, String[]> getParameterMap() {
		return Collections.emptyMap();
	}

	/**
	 * -1 is the servlet API's answer for a length that is unknown; getContentLengthLong does the
	 * same.
	 */
	public int getContentLength() {
		return -1;
	}

	public long getContentLengthLong() {
		return -1;
	}

	public String getContentType() {
		return null;
	}

	public ServletInputStream getInputStream() {
		return null;
	}

	/**
	 * The reader is already at end of input, so its first readLine returns null.
	 */
	public BufferedReader getReader() {
		return new BufferedReader(new StringReader(""));
	}

	public String getProtocol() {
		return null;
	}

	public String getScheme() {
		return null;
	}

	public String getServerName() {
		return null;
	}

	public int getServerPort() {
		return -1;
	}

	public String getRemoteAddr() {
		return null;
	}

	public String getRemoteHost() {
		return null;
	}

	public int getRemotePort() {
		return -1;
	}

	public String getLocalName() {
		return null;
	}

	public String getLocalAddr() {
		return null;
	}

	public int getLocalPort() {
		return -1;
	}

	/**
	 * The JVM's default locale, as there is no Accept-Language header; getLocales holds just this
	 * one entry.
	 */
	public Locale getLocale() {
		return Locale.getDefault();
	}

	public Enumeration<Locale> getLocales() {
		return Collections.enumeration(Collections.singleton(Locale.getDefault()));
	}

	public boolean isSecure() {
		return false;
	}

	public RequestDispatcher getRequestDispatcher(String path) {
		return null;
	}

	public String getRealPath(String path) {
		return null;
	}

	public ServletContext getServletContext() {
		return null;
	}

	/**
	 * Matches isAsyncSupported returning false: starting async on such a request is an
	 * IllegalStateException in the servlet API.
	 */
	public AsyncContext startAsync() {
		throw new IllegalStateException("no HTTP request");
	}

	public AsyncContext startAsync(ServletRequest request, ServletResponse response) {
		throw new IllegalStateException("no HTTP request");
	}

	public boolean isAsyncStarted() {
		return false;
	}

	public boolean isAsyncSupported() {
		return false;
	}

	public AsyncContext getAsyncContext() {
		throw new IllegalStateException("no HTTP request");
	}

	public DispatcherType getDispatcherType() {
		return DispatcherType.REQUEST;
	}

	public String getAuthType() {
		return null;
	}

	public Cookie[] getCookies() {
		return null;
	}

	/**
	 * -1 is the API's value for an absent header; getIntHeader answers the same way.
	 */
	public long getDateHeader(String name) {
		return -1;
	}

	public String getHeader(String name) {
		return null;
	}

	public Enumeration<String> getHeaders(String name) {
		return Collections.emptyEnumeration();
	}

	public Enumeration<String> getHeaderNames() {
		return Collections.emptyEnumeration();
	}

	public int getIntHeader(String name) {
		return -1;
	}

	public String getMethod() {
		return null;
	}

	public String getPathInfo() {
		return null;
	}

	public String getPathTranslated() {
		return null;
	}

	/**
	 * An empty context path is the root context, so paths built from it and getServletPath get no
	 * prefix.
	 */
	public String getContextPath() {
		return "";
	}

	public String getQueryString() {
		return null;
	}

	public String getRemoteUser() {
		return null;
	}

	public boolean isUserInRole(String role) {
		return false;
	}

	public Principal getUserPrincipal() {
		return null;
	}

	public String getRequestedSessionId() {
		return null;
	}

	public String getRequestURI() {
		return null;
	}

	public StringBuffer getRequestURL() {
		return null;
	}

	public String getServletPath() {
		return "";
	}

	/**
	 * Null even when create is true, so callers must handle a missing session rather than expect
	 * one to be made.
	 */
	public HttpSession getSession(boolean create) {
		return null;
	}

	public HttpSession getSession() {
		return null;
	}

	/**
	 * IllegalStateException is what the API prescribes when the request has no session.
	 */
	public String changeSessionId() {
		throw new IllegalStateException("no session");
	}

	public boolean isRequestedSessionIdValid() {
		return false;
	}

	public boolean isRequestedSessionIdFromCookie() {
		return false;
	}

	public boolean isRequestedSessionIdFromURL() {
		return false;
	}

	public boolean isRequestedSessionIdFromUrl() {
		return false;
	}

	public boolean authenticate(HttpServletResponse response) {
		return false;
	}

	/**
	 * With no container to authenticate against, login fails, while logout below has nothing to
	 * clear.
	 */
	public void login(String username, String password) throws ServletException {
		throw new ServletException("no HTTP request to log in");
	}

	public void logout() {
	}

	public Collection<Part> getParts() {
		return Collections.emptyList();
	}

	public Part getPart(String name) {
		return null;
	}

	/**
	 * Protocol upgrade needs a live connection, which this request lacks.
	 */
	public <T extends HttpUpgradeHandler> T upgrade(Class<T> handlerClass) throws ServletException {
		throw new ServletException("no HTTP request to upgrade");
	}
}
