package com.ralvafen.life.internet;

import static org.junit.Assert.assertEquals;

import com.ralvafen.life.Fixture;
import com.ralvafen.life.TestDb;
import com.ralvafen.life.TestServer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * The InternetInterface jobs that list a customer's policies (key CUSTOMER_IDS).
 */
public class InternetInterfaceCustomerJobsTest {
	private final InternetInterfaceImpl service = new InternetInterfaceImpl();

	@Before
	public void policy() throws Exception {
		Fixture.policy();
	}

	private static Map<String, String> request(String... keysAndValues) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	@Test
	public void getTransSuccPolicysThroughHessian() throws Exception {
		TestDb.insert("T_POLICY_PREM", "PREM_ID, POLICY_ID, DUE_TIME, FEE_TYPE, FEE_STATUS", 5001L,
				Fixture.POLICY_ID, TestDb.date("2021-01-01"), 24L, 1L);
		TestDb.insert("T_POLICY_FEE", "FEE_ID, POLICY_ID, PREM_ID, FEE_TYPE, FEE_STATUS, PAY_MODE, FEE_AMOUNT,"
				+ " FINISH_TIME", 900001L, Fixture.POLICY_ID, 5001L, 21L, 1L, 3L, 5000, TestDb.date("2021-01-02"));
		TestServer.serve(InternetInterfaceImpl.class, InternetInterface.class,
				new TestServer.Call<InternetInterface>() {
					public void run(InternetInterface proxy) throws Exception {
						List rows = proxy.getTransSuccPolicys(request("CUSTOMER_IDS", "'1001'"));
						assertEquals(1, rows.size());
						Map row = (Map) rows.get(0);
						assertEquals("P2001", row.get("POLICY_CODE"));
						assertEquals("李四", row.get("INSURED_NAME"));
						assertEquals("2021-01-01", row.get("DUE_TIME"));
						assertEquals("1", ((Map) proxy.getTransSuccPolicys(request()).get(0)).get("RETURN_FLAG"));
					}
				});
	}
}
