/*
 * Drives HessianTestServlet through PageCall.post with a caller address and form fields, then
 * checks the database and the page model it forwards with. The servlet finds the operator by that
 * address in EBAO_TP_STAFF, so a test first inserts a staff row for the address it posts from.
 * Saving ('confirm') and deleting ('delete') are checked against T_HESSIAN_TEST rows and the
 * configList entry. 'invoke' is checked by serving the policy loan query interface on a local JDK
 * HTTP server and reading the answer the page shows.
 */
package com.ralvafen.life.internet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.caucho.hessian.server.HessianSkeleton;
import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.ps.pspolicyloan.PolicyLoanQueryHessianInterface;
import com.ralvafen.life.ps.pspolicyloan.PolicyLoanQueryHessianProxyImpl;
import com.ralvafen.life.servlet.pub.common.PageCall;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The Hessian test page: saved calls are listed until deleted, the operator named by the caller's
 * address, and a packet sent to a method shows its answer.
 */
public class HessianTestServletTest {

	private static final String ADDRESS = "192.0.2.7";

	private static final String PAGE = "/test/hessian_test.jsp";

	/**
	 * Runs one statement on its own connection and returns the first column of the first row when
	 * it is a query, else null; a query here must return at least one row.
	 */
	private static String sql(String text) throws Exception {
		DBean db = new DBean();
		db.connect();
		Statement st = db.getConnection().createStatement();
		String value = null;
		if (st.execute(text)) {
			ResultSet rs = st.getResultSet();
			rs.next();
			value = rs.getString(1);
		}
		st.close();
		db.close();
		return value;
	}

	/** The text as the container hands on what the GBK page sent: its GBK bytes read as ISO-8859-1. */
	private static String sent(String text) throws Exception {
		// Each Chinese character becomes two GBK bytes, and ISO-8859-1 keeps every byte as one
		// char, so the assertions on the saved name and the echoed packet pass only if the servlet
		// turns these chars back into GBK text.
		return new String(text.getBytes("GBK"), "ISO-8859-1");
	}

	/**
	 * configList holds String arrays whose first element is the config id; true when any entry has
	 * the given id.
	 */
	private static boolean listed(Object configList, String configId) {
		for (Object config : (List<?>) configList) {
			if (((String[]) config)[0].equals(configId)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void savedCallIsListed() throws Exception {
		sql("INSERT INTO EBAO_TP_STAFF (EMP_NAME, IP) VALUES ('测试员甲', '" + ADDRESS + "')");
		Map<String, Object> page = PageCall.post(new HessianTestServlet(), ADDRESS, "sAction", "confirm",
				"config_name", sent("客户查询"), "hessian_url", "http://localhost/remote/PolicyLoanQuery",
				"hessian_interface", PolicyLoanQueryHessianInterface.class.getName(), "method_name", "cmbUnionQuery");

		// Matching on name, operator name, address and method proves the operator was resolved
		// from the caller's address; the row's id must then appear in the list the page gets.
		String configId = sql("SELECT CONFIG_ID FROM T_HESSIAN_TEST WHERE CONFIG_NAME = '客户查询'"
				+ " AND OPERATOR_NAME = '测试员甲' AND OPERATOR_IP = '" + ADDRESS + "' AND METHOD_NAME = 'cmbUnionQuery'");
		assertTrue(listed(page.get("configList"), configId));
		assertEquals(PAGE, page.get(PageCall.FORWARD));
	}

	@Test
	public void deletedCallLeavesTheList() throws Exception {
		sql("INSERT INTO EBAO_TP_STAFF (EMP_NAME, IP) VALUES ('测试员乙', '192.0.2.8')");
		// A config saved earlier with no operator fields, so the delete alone fills them.
		sql("INSERT INTO T_HESSIAN_TEST (CONFIG_ID, CONFIG_NAME) VALUES (970201, 'old')");
		Map<String, Object> page = PageCall.post(new HessianTestServlet(), "192.0.2.8", "sAction", "delete",
				"config_id", "970201");

		// Deleting marks the row instead of removing it, recording the deleting operator's name,
		// and the marked row leaves the list.
		assertEquals("Y 测试员乙",
				sql("SELECT IS_DELETE || ' ' || DELETE_NAME FROM T_HESSIAN_TEST WHERE CONFIG_ID = 970201"));
		assertFalse(listed(page.get("configList"), "970201"));
		assertEquals(PAGE, page.get(PageCall.FORWARD));
	}

	@Test
	public void packetGoesToTheMethodAndItsAnswerShows() throws Exception {
		sql("INSERT INTO T_CUSTOMER (CUSTOMER_ID, REAL_NAME, GENDER, BIRTHDAY, CERTI_TYPE, CERTI_CODE, STATUS, CELLER)"
				+ " VALUES (970211, '张三', 'M', DATE '1980-01-02', 1, '110101198001020011', 1, '13900000001')");
		// Port 0 lets the system pick a free port; the page gets the real one from getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// Each request is answered by a HessianSkeleton over the real implementation, so the
		// page's call runs the actual query against the customer row inserted above.
		server.createContext("/remote/PolicyLoanQuery", exchange -> {
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream out = exchange.getResponseBody()) {
				new HessianSkeleton(new PolicyLoanQueryHessianProxyImpl(), PolicyLoanQueryHessianInterface.class)
						.invoke(exchange.getRequestBody(), out);
			} catch (Exception e) {
				// The handler may only throw IOException, so skeleton failures are wrapped.
				throw new IOException(e);
			}
		});
		server.start();
		String packet = "<request><relaName>张三</relaName><gender>M</gender><birth>1980-01-02</birth>"
				+ "<certType>1</certType><certCode>110101198001020011</certCode></request>";
		try {
			Map<String, Object> page = PageCall.post(new HessianTestServlet(), ADDRESS, "sAction", "invoke",
					"packet", sent(packet),
					"hessian_url", "http://localhost:" + server.getAddress().getPort() + "/remote/PolicyLoanQuery",
					"hessian_interface", PolicyLoanQueryHessianInterface.class.getName(), "method_name", "cmbUnionQuery");

			// The page echoes the packet as decoded text, proving the GBK round trip set up by
			// sent.
			assertEquals(packet, page.get("packet"));
			String answer = (String) page.get("re_map");
			// The answer is shown as the map's text form, so key=value pieces are checked: the
			// inserted customer's phone and an error code of 0.
			assertTrue(answer, answer.contains("CELLER=13900000001") && answer.contains("error_code=0"));
			assertEquals(PAGE, page.get(PageCall.FORWARD));
		} finally {
			// Stops at once, without waiting for open exchanges.
			server.stop(0);
		}
	}
}
