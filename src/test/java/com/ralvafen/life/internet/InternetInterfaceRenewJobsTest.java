/*
 * Tests of the InternetInterfaceImpl jobs for renewal collection and for the policy's agents.
 * policy() loads the fixture before each test. renewalPrem adds a renewal premium whose fee status
 * decides whether a suspension is accepted, and suspend() sends renewSuspendCommon, then reads the
 * stored record back through renewSuspendSearch using the SUSPEND_CODE the first call returned.
 * Two tests call the interface through the proxy that TestServer.serve passes in, so their answers
 * must also come through serialisation. Each refusal is checked by its message text or its error
 * code, and the suspend tests depend on running their calls in order because each call changes the
 * lock state.
 */
package com.ralvafen.life.internet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvafen.life.Fixture;
import com.ralvafen.life.TestDb;
import com.ralvafen.life.TestServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * The InternetInterface jobs of renewal collection (turning premiums into receipts, suspending
 * and unlocking the collection, the collection notice) and of the policies' agents.
 */
public class InternetInterfaceRenewJobsTest {
	/**
	 * JUnit 4 builds a new test object for each test method, so every test gets its own service
	 * instance.
	 */
	private final InternetInterfaceImpl service = new InternetInterfaceImpl();

	@Before
	public void policy() throws Exception {
		Fixture.policy();
	}

	/**
	 * Arguments alternate key and value. A later duplicate key replaces the earlier one, and an
	 * odd count fails with ArrayIndexOutOfBoundsException when i + 1 is read.
	 */
	private static Map<String, String> request(String... keysAndValues) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	/** A renewal premium (fee type 24) of the policy in the fee status. */
	private static void renewalPrem(long premId, long feeStatus) throws Exception {
		// Every premium belongs to the fixture policy and has the same due time and an amount of
		// 5000; only the id and the fee status vary between tests.
		TestDb.insert("T_POLICY_PREM", "PREM_ID, POLICY_ID, DUE_TIME, FEE_TYPE, FEE_STATUS, PERIOD_PREM", premId,
				Fixture.POLICY_ID, TestDb.date("2021-01-01"), 24L, feeStatus, 5000);
	}

	private Map suspend(String orderId, String premId, String suspend, String source) throws Exception {
		// ORDER_ID identifies the request; renewSuspendCommonLocksAndUnlocks expects a repeated
		// ORDER_ID to answer the first record's SUSPEND_CODE.
		Map answer = service.renewSuspendCommon(request("ORDER_ID", orderId, "POLICY_CODE", "P2001", "PREM_ID",
				premId, "SUSPEND", suspend, "SUSPEND_SOURCE", source));
		// toString() throws a NullPointerException if the answer has no SUSPEND_CODE, so every use
		// of this helper expects a code even for a refused request.
		return service.renewSuspendSearch(request("SUSPEND_CODE", answer.get("SUSPEND_CODE").toString()));
	}

	@Test
	public void renewTurnReal() throws Exception {
		renewalPrem(30001L, 0L);
		// Fee 30002 of type 21 and status 6 is tied through PREM_ID to premium 30001, which has
		// status 0; after the call the fee is expected to have status 1.
		TestDb.insert("T_POLICY_FEE", "FEE_ID, POLICY_ID, PREM_ID, FEE_TYPE, FEE_STATUS, FEE_AMOUNT", 30002L,
				Fixture.POLICY_ID, 30001L, 21L, 6L, 5000);
		// An enabled employee (USER_DISABLE 'N') whose EMP_ID 30003 is the USER_ID sent in the
		// request.
		TestDb.insert("T_EMPLOYEE", "EMP_ID, EMP_CODE, USER_DISABLE", 30003L, "E30003", "N");
		Map answer = service.renewTurnReal(request("POLICY_CODE", "P2001", "USER_ID", "30003"));
		assertEquals("0", answer.get("RESULT_CODE"));
		assertEquals("成功！", answer.get("RESULT_MSG"));
		// intValue() keeps the check independent of the numeric type the database driver returns.
		assertEquals(1, ((Number) TestDb.value("SELECT FEE_STATUS FROM T_POLICY_FEE WHERE FEE_ID = 30002")).intValue());
	}

	@Test
	public void renewTurnRealRefusesUnknownPolicyAndUser() throws Exception {
		// A disabled employee: the ids exist, but the last call below is still refused.
		TestDb.insert("T_EMPLOYEE", "EMP_ID, EMP_CODE, USER_DISABLE", 30004L, "E30004", "Y");
		// Each call adds one more valid input: first the policy code is missing, then the code is
		// unknown, then the user id is unknown, and finally the user is disabled.
		assertEquals("请输入保单编号！", service.renewTurnReal(request("USER_ID", "30004")).get("RESULT_MSG"));
		assertEquals("请输入正确的保单编号！", service.renewTurnReal(request("POLICY_CODE", "P9", "USER_ID", "30004"))
				.get("RESULT_MSG"));
		assertEquals("请输入正确的用户ID！", service.renewTurnReal(request("POLICY_CODE", "P2001", "USER_ID", "30005"))
				.get("RESULT_MSG"));
		Map answer = service.renewTurnReal(request("POLICY_CODE", "P2001", "USER_ID", "30004"));
		// Only the disabled-user refusal is checked for RESULT_CODE "1"; the earlier calls are
		// checked by their message alone.
		assertEquals("1", answer.get("RESULT_CODE"));
		assertEquals("请输入在职的内勤人员", answer.get("RESULT_MSG"));
	}

	@Test
	public void renewSuspendCommonLocksAndUnlocks() throws Exception {
		renewalPrem(30011L, 0L);
		// Locking from source 3 against a premium with fee status 0 is accepted. The lock shows up
		// both on the master's SUSPEND and in the attach table's SUSPEND_SOURCE.
		Map locked = suspend("O30011", "30011", "Y", "3");
		assertEquals("1", locked.get("ORDER_FLAG"));
		assertEquals("1", locked.get("ERROR_CODE"));
		assertEquals("Y", TestDb.value("SELECT SUSPEND FROM T_CONTRACT_MASTER WHERE POLICY_ID = 2001"));
		assertEquals("3", TestDb.value("SELECT SUSPEND_SOURCE FROM T_CONTRACT_MASTER_ATTACH WHERE POLICY_ID = 2001"));
		// the same order again answers the first record
		assertEquals(locked.get("SUSPEND_CODE"), suspend("O30011", "30011", "Y", "3").get("SUSPEND_CODE"));
		// An unlock needs a new ORDER_ID; the same premium and source then set the master's
		// SUSPEND back to N.
		Map unlocked = suspend("O30012", "30011", "N", "3");
		assertEquals("1", unlocked.get("ORDER_FLAG"));
		assertEquals("N", TestDb.value("SELECT SUSPEND FROM T_CONTRACT_MASTER WHERE POLICY_ID = 2001"));
	}

	@Test
	public void renewSuspendSearch() throws Exception {
		// Fee status 1 makes the lock request fail with error 05.
		renewalPrem(30021L, 1L);
		Map refused = suspend("O30021", "30021", "Y", "3");
		assertEquals("0", refused.get("ORDER_FLAG"));
		assertEquals("05", refused.get("ERROR_CODE"));
		assertEquals("保单应缴费用状态为续期缴费，不支持暂停操作！", refused.get("ORDER_ERROR"));
		// The refused request is still stored and can be found with its source and premium id,
		// while the master stays unlocked.
		assertEquals("3", refused.get("SUSPEND_SOURCE"));
		assertEquals("30021", refused.get("SUSPEND_PD_ID"));
		assertEquals("N", TestDb.value("SELECT SUSPEND FROM T_CONTRACT_MASTER WHERE POLICY_ID = 2001"));
		// An unknown SUSPEND_CODE returns an empty map, not null.
		assertTrue(service.renewSuspendSearch(request("SUSPEND_CODE", "39999")).isEmpty());
	}

	@Test
	public void renewSuspendCommonRefusals() throws Exception {
		renewalPrem(30031L, 0L);
		// Premium 30039 does not exist, while the policy is unlocked.
		assertEquals("04", suspend("O30031", "30039", "Y", "3").get("ERROR_CODE"));
		// Unlocking a policy that is not locked.
		assertEquals("06", suspend("O30032", "30031", "N", "3").get("ERROR_CODE"));
		// This lock succeeds, so the next three calls run against a locked policy.
		assertEquals("1", suspend("O30033", "30031", "Y", "3").get("ORDER_FLAG"));
		// Locking again from the same source is refused with 09, and locking from source 4 with
		// 03.
		assertEquals("09", suspend("O30034", "30031", "Y", "3").get("ERROR_CODE"));
		assertEquals("03", suspend("O30035", "30031", "Y", "4").get("ERROR_CODE"));
		// Unlocking with the unknown premium 30039 while the policy is locked.
		assertEquals("08", suspend("O30036", "30039", "N", "3").get("ERROR_CODE"));
		// Unlocking the master while setting LIABILITY_STATE to 2 shows that the liability state
		// alone refuses the lock.
		TestDb.exec("UPDATE T_CONTRACT_MASTER SET SUSPEND = 'N', LIABILITY_STATE = 2 WHERE POLICY_ID = 2001");
		assertEquals("保单当前状态为中止，不支持暂停操作！", suspend("O30037", "30031", "Y", "3").get("ORDER_ERROR"));
	}

	@Test
	public void getRequestXmlThroughHessian() throws Exception {
		// Premium 30041 of status 0 is the one the XML answer is expected to list.
		renewalPrem(30041L, 0L);
		TestServer.serve(InternetInterfaceImpl.class, InternetInterface.class,
				new TestServer.Call<InternetInterface>() {
					public void run(InternetInterface proxy) throws Exception {
						// The request and the answer are XML strings; the answer must contain a
						// PREM element with the premium's id, due time and period premium after
						// RETURN_FLAG 0.
						String answer = proxy.getRequestXml("<REQUEST><POLICY_CODE>P2001</POLICY_CODE></REQUEST>");
						assertTrue(answer, answer.contains("<RETURN_FLAG>0</RETURN_FLAG><PREM><PREM_ID>30041</PREM_ID>"
								+ "<DUE_TIME>2021-01-01</DUE_TIME><PERIOD_PREM>5000</PERIOD_PREM></PREM>"));
						// For an unknown policy code the answer carries RETURN_FLAG 1.
						answer = proxy.getRequestXml("<REQUEST><POLICY_CODE>P9</POLICY_CODE></REQUEST>");
						assertTrue(answer, answer.contains("<RETURN_FLAG>1</RETURN_FLAG>"));
					}
				});
	}

	@Test
	public void lbtQuery() throws Exception {
		// The agent's id has to match the policy's AGENT_ID, and the five identity fields describe
		// the agent being checked.
		TestDb.exec("UPDATE T_CONTRACT_MASTER SET AGENT_ID = 30051 WHERE POLICY_ID = 2001");
		Map<String, String> input = request("I_AGENT_ID", "30051", "I_NAME", "李四", "I_GENDER", "F", "I_BIRTHDAY",
				"1985-06-15", "I_CERTI_TYPE", "1", "I_CERTI_NO", "110101198506150027");
		// The answer is a list whose first map carries the result fields.
		Map answer = (Map) service.lbtQuery(input).get(0);
		assertEquals("0", answer.get("O_ERROR_CODE"));
		assertEquals("13900000002", answer.get("O_CELLER"));
		assertEquals("北京市东城区1号", answer.get("O_ADDRESS"));
		// Only the agent id changes; with no policy on agent 30052 the answer has error code 1 and
		// an empty O_NAME.
		input.put("I_AGENT_ID", "30052");
		answer = (Map) service.lbtQuery(input).get(0);
		assertEquals("1", answer.get("O_ERROR_CODE"));
		assertEquals("", answer.get("O_NAME"));
	}

	@Test
	public void agentChangeQueryThroughHessian() throws Exception {
		// The answer's LIST is expected to show service id 30061 for the policy, with organ "86".
		TestDb.exec("UPDATE T_CONTRACT_MASTER SET SERVICE_ID = 30061 WHERE POLICY_ID = 2001");
		TestServer.serve(InternetInterfaceImpl.class, InternetInterface.class,
				new TestServer.Call<InternetInterface>() {
					public void run(InternetInterface proxy) throws Exception {
						List<Map> input = new ArrayList<Map>();
						input.add(request("POLICY_CODE", "P2001"));
						Map answer = (Map) proxy.agentChangeQuery(input).get(0);
						assertEquals("0", answer.get("ERROR_CODE"));
						Map policy = (Map) ((List) answer.get("LIST")).get(0);
						assertEquals("30061", policy.get("SERVICE_ID"));
						assertEquals("86", policy.get("ORGAN_ID"));
						// P9 is appended to the same input list. The first answer then carries
						// ERROR_CODE 1 and names P9 in ERROR_DESC, so one unknown policy turns the
						// answer for the whole batch into an error.
						input.add(request("POLICY_CODE", "P9"));
						answer = (Map) proxy.agentChangeQuery(input).get(0);
						assertEquals("1", answer.get("ERROR_CODE"));
						assertEquals("P9,查询不到保单信息！", answer.get("ERROR_DESC"));
					}
				});
	}

	/**
	 * The request sends the policy's current service id 30071 and organ 86, which have to match
	 * the policy, plus the operator's EMP_CODE; agentChangeChecksEachPolicy shows a mismatch being
	 * refused.
	 */
	private static Map<String, String> agentChange(String policyCode, String newServiceId) {
		return request("POLICY_CODE", policyCode, "NEW_SERVICE_ID", newServiceId, "SERVICE_ID", "30071",
				"ORGAN_ID", "86", "EMP_CODE", "E30071");
	}

	@Test
	public void agentChange() throws Exception {
		TestDb.exec("UPDATE T_CONTRACT_MASTER SET SERVICE_ID = 30071 WHERE POLICY_ID = 2001");
		// Agent 30072 has status 1 and employee E30071 is enabled, so every check passes and
		// SERVICE_ID is expected to become 30072.
		TestDb.insert("T_AGENT", "AGENT_ID, AGENT_STATUS", 30072L, 1L);
		TestDb.insert("T_EMPLOYEE", "EMP_ID, EMP_CODE, USER_DISABLE", 30073L, "E30071", "N");
		List<Map> input = new ArrayList<Map>();
		input.add(agentChange("P2001", "30072"));
		Map answer = (Map) service.agentChange(input).get(0);
		assertEquals("P2001", answer.get("POLICY_CODE"));
		assertEquals("0", answer.get("ERROR_CODE"));
		assertEquals(30072, ((Number) TestDb.value("SELECT SERVICE_ID FROM T_CONTRACT_MASTER WHERE POLICY_ID = 2001"))
				.intValue());
	}

	@Test
	public void agentChangeChecksEachPolicy() throws Exception {
		TestDb.exec("UPDATE T_CONTRACT_MASTER SET SERVICE_ID = 30071 WHERE POLICY_ID = 2001");
		// Agent 30074 has status 1 and is accepted; agent 30075 has status 2 and is refused as not
		// active.
		TestDb.insert("T_AGENT", "AGENT_ID, AGENT_STATUS", 30074L, 1L);
		TestDb.insert("T_AGENT", "AGENT_ID, AGENT_STATUS", 30075L, 2L);
		List<Map> input = new ArrayList<Map>();
		input.add(agentChange("P2001", "30075"));
		input.add(agentChange("P2001", "30074"));
		List answer = service.agentChange(input);
		assertEquals("服务人员不是在职状态", ((Map) answer.get(0)).get("ERROR_DESC"));
		// The second request passes the agent check but fails because no employee E30071 exists
		// yet; each request gets its own answer in input order.
		assertEquals("操作人员(EMP_CODE)在核心不存在", ((Map) answer.get(1)).get("ERROR_DESC"));
		// After this insert the operator exists, so each refusal below comes from one policy
		// condition at a time.
		TestDb.insert("T_EMPLOYEE", "EMP_ID, EMP_CODE, USER_DISABLE", 30076L, "E30071", "N");
		TestDb.exec("UPDATE T_CONTRACT_MASTER SET SUSPEND = 'Y', SUSPEND_CAUSE = 5 WHERE POLICY_ID = 2001");
		// Only the request for agent 30074 remains.
		input.remove(0);
		// SUSPEND 'Y' with SUSPEND_CAUSE 5 is refused.
		assertEquals("系统原因", ((Map) service.agentChange(input).get(0)).get("ERROR_DESC"));
		TestDb.exec("UPDATE T_CONTRACT_MASTER SET SUSPEND = 'N', ORGAN_ID = 87 WHERE POLICY_ID = 2001");
		// ORGAN_ID 87 no longer matches the organ 86 sent in the request.
		assertEquals("服务人员/机构与申请时不一致", ((Map) service.agentChange(input).get(0)).get("ERROR_DESC"));
		TestDb.exec("UPDATE T_CONTRACT_MASTER SET ORGAN_ID = 86 WHERE POLICY_ID = 2001");
		// A renewal premium with fee status 6 is refused as a renewal fee still being processed.
		renewalPrem(30077L, 6L);
		assertEquals("有续期费用正在处理", ((Map) service.agentChange(input).get(0)).get("ERROR_DESC"));
		// SERVICE_ID is still 30071, so no refused request wrote anything.
		assertEquals(30071, ((Number) TestDb.value("SELECT SERVICE_ID FROM T_CONTRACT_MASTER WHERE POLICY_ID = 2001"))
				.intValue());
	}
}
