package com.ralvafen.life.bean.pub.common;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Forwards a request to a page of the web application.
 */
public class Forwarder {

	/**
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @param servlet the servlet handling the request
	 * @param url page path within the web application, e.g. /test/hessian_test.jsp
	 */
	public void forward(HttpServletRequest request, HttpServletResponse response, HttpServlet servlet,
			String url) throws ServletException, IOException {
		servlet.getServletContext().getRequestDispatcher(url).forward(request, response);
	}
}
