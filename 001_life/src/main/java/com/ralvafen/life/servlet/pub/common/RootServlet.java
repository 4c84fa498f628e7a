package com.ralvafen.life.servlet.pub.common;

import com.ralvafen.life.bean.pub.common.internal.DBConnection;
import com.ralvafen.life.bean.system.login.LifeUser;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Base of the page servlets: every request runs doProcess with the LifeUser of the session
 * (attribute LIFE_USER, null when nobody logged in), then releases the thread's connection.
 */
public abstract class RootServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/** Session attribute holding the logged-in LifeUser. */
	public static final String LIFE_USER = "lifeUser";

	/**
	 * @return the function right the request needs, -1 for none. A right needs a logged-in
	 *         user; which rights a user holds is kept by the login module of the larger system.
	 */
	protected abstract int needUserRight(HttpServletRequest request, HttpServletResponse response)
			throws Exception;

	protected abstract void doProcess(HttpServletRequest request, HttpServletResponse response,
			LifeUser lifeUser) throws Exception;

	protected void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		HttpSession session = request.getSession(false);
		LifeUser lifeUser = session == null ? null : (LifeUser) session.getAttribute(LIFE_USER);
		try {
			if (needUserRight(request, response) != -1 && lifeUser == null) {
				response.sendError(HttpServletResponse.SC_FORBIDDEN);
				return;
			}
			doProcess(request, response, lifeUser);
		} catch (Exception e) {
			throw new ServletException(e.getMessage(), e);
		} finally {
			DBConnection.destroy();
		}
	}

	/**
	 * @return the exception with its stack trace, nested exceptions included, as text
	 */
	protected String getExceptionMsg(Exception e) {
		StringWriter text = new StringWriter();
		e.printStackTrace(new PrintWriter(text));
		return text.toString();
	}
}
