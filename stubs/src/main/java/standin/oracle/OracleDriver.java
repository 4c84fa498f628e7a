package standin.oracle;

import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Properties;
import java.util.Scanner;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Stands in for the Oracle database (dialect layer of the stand-in): the JDBC driver of URLs
 * jdbc:standin:&lt;H2 URL without its jdbc: prefix&gt;. It opens the H2 database the rest of the URL
 * names and hands back the connection behind a proxy whose prepareStatement and prepareCall give H2
 * the SQL text after the rewrites of {@link Dialect}. The first connection to a URL in the JVM
 * registers Oracle's TO_NUMBER, MONTHS_BETWEEN and WM_CONCAT and runs the classpath script
 * standin/oracle/packages.sql (the PL/SQL packages), statements ending with ';' at line end.
 */
public class OracleDriver implements Driver {

	private static final String PREFIX = "jdbc:standin:";

	/** URLs whose database got the functions and packages in this JVM. */
	private static final Set<String> READY = new HashSet<String>();

	static {
		try {
			DriverManager.registerDriver(new OracleDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		final Connection h2 = org.h2.Driver.load().connect("jdbc:" + url.substring(PREFIX.length()), info);
		try {
			prepare(url, h2);
		} catch (SQLException e) {
			h2.close();
			throw e;
		}
		return (Connection) Proxy.newProxyInstance(OracleDriver.class.getClassLoader(),
				new Class<?>[] { Connection.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getName().startsWith("prepare") && args[0] instanceof String) {
							args[0] = Dialect.rewrite((String) args[0]);
						}
						try {
							return method.invoke(h2, args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
					}
				});
	}

	/**
	 * Registers the Oracle functions H2 lacks and runs the packages script, once per URL.
	 */
	private static synchronized void prepare(String url, Connection h2) throws SQLException {
		if (READY.contains(url)) {
			return;
		}
		Statement st = h2.createStatement();
		try {
			st.execute("CREATE ALIAS IF NOT EXISTS TO_NUMBER FOR \"standin.oracle.Functions.toNumber\"");
			st.execute("CREATE ALIAS IF NOT EXISTS MONTHS_BETWEEN FOR \"standin.oracle.Functions.monthsBetween\"");
			st.execute("CREATE AGGREGATE IF NOT EXISTS WM_CONCAT FOR \"standin.oracle.WmConcat\"");
			InputStream in = OracleDriver.class.getResourceAsStream("packages.sql");
			if (in != null) {
				Scanner script = new Scanner(in, "UTF-8");
				try {
					for (String sql : script.useDelimiter("\\A").next().split("(?m);[ \\t]*$")) {
						if (sql.trim().length() > 0) {
							st.execute(sql);
						}
					}
				} finally {
					script.close();
				}
			}
		} finally {
			st.close();
		}
		READY.add(url);
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
