package com.ralvafen.life;

import com.caucho.hessian.client.HessianProxyFactory;

import javax.servlet.Servlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * A Hessian endpoint served the way web.xml maps it (the servlet class with its home-api), on a
 * free port of localhost, and a client proxy of it.
 */
public final class TestServer {

	private TestServer() {
	}

	/**
	 * Serves the servlet, calls the job through a Hessian proxy of the API, then stops.
	 * @param call what the test does with the proxy
	 */
	public static <T> void serve(Class<? extends Servlet> servlet, Class<T> api, Call<T> call) throws Exception {
		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("localhost");
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler();
		ServletHolder holder = context.addServlet(servlet, "/remote");
		holder.setInitParameter("home-api", api.getName());
		server.setHandler(context);
		server.start();
		try {
			String url = "http://localhost:" + connector.getLocalPort() + "/remote";
			call.run(api.cast(new HessianProxyFactory().create(api, url)));
		} finally {
			server.stop();
		}
	}

	/** The calls a test makes through the proxy. */
	public interface Call<T> {
		void run(T proxy) throws Exception;
	}
}
