package com.ralvafen.life.internet;

import com.ralvafen.life.Fixture;
import com.ralvafen.life.TestDb;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The requests of the InternetService change jobs on the fixture's policy, and the configuration
 * rows their common checks read.
 */
final class ChangeRequests {

	private ChangeRequests() {
	}

	/**
	 * Channel 15 may do changes; bank 01 and organ 86 pass the account checks.
	 */
	static void channels() throws Exception {
		TestDb.insert("T_CS_CHANNEL_CONFIG", "CS_BIZ_CHANNEL, HAVE_PRIVILEGE", 15L, "Y");
		TestDb.exec("UPDATE T_BANK SET BANK_CLASS = '1'");
		TestDb.exec("UPDATE T_COMPANY_ORGAN SET GRADE_ID = 1");
	}

	/**
	 * @return a map of the keys and values, e.g. map("ITEM_ID", "3001")
	 */
	static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	static List<Map<String, Object>> list(Map<String, Object>... items) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> item : items) {
			list.add(item);
		}
		return list;
	}

	/**
	 * A request of an ECS operator (channel 15) on the fixture's policy, with the keys the
	 * period-premium check reads; the given keys are added or replace these.
	 */
	static Map<String, Object> request(Object... keysAndValues) {
		Map<String, Object> map = map("POLICY_CODE", Fixture.POLICY_CODE, "BIZ_CHANNEL", "15", "bizChannel", "15",
				"transDate", new Date(), "ECS_OPERATOR", "1^E01^王五");
		map.putAll(map(keysAndValues));
		return map;
	}

	/**
	 * A request with the applicant's account at bank 01 for the money paid or collected.
	 */
	static Map<String, Object> bank(Object... keysAndValues) {
		Map<String, Object> map = request("BANK_CODE", "01", "BANK_ACCOUNT", Fixture.BANK_ACCOUNT, "ACCOUNT_TYPE", "7",
				"ACCO_OWNER_NAME", "张三", "ORGAN_ID", "86");
		map.putAll(map(keysAndValues));
		return map;
	}

	/**
	 * A request of channel 20 (the bank-insurance platform) with the application keys its checks
	 * read, and the code rows and the employee (40001) they check against.
	 */
	static Map<String, Object> channel20(long serviceId, Object... keysAndValues) throws Exception {
		TestDb.insert("T_CS_BIZ_CHANNEL", "BIZ_CHANNEL", 20L);
		TestDb.insert("T_CS_OUT_CHANNEL_SERV", "BIZ_CHANNEL, SERVICE_ID", 20L, serviceId);
		TestDb.insert("T_SERVICE_APPLY_TYPE", "APPLY_TYPE", "1");
		TestDb.insert("T_SERVICE_TYPE", "SERVICE_TYPE", "7");
		TestDb.insert("T_CS_SUBMITER_TYPE", "CS_SUBMITER_TYPE", "1");
		TestDb.insert("T_CHANGE_CAUSE", "CAUSE_ID", 1L);
		TestDb.insert("T_EMPLOYEE", "EMP_ID, EMP_CODE", 40001L, "40001");
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		String today = day.format(new Date());
		Map<String, Object> map = request("BIZ_CHANNEL", "20", "bizChannel", "20", "ACCEPT_CODE", "A01",
				"ACCEPT_DATE", today, "APPLY_TYPE", "1", "APPLICANT_NAME", "张三", "CERTI_TYPE", "1", "CERTI_CODE",
				"110101198001010010", "APPLY_DATE", today, "APPLY_WAY", "7", "VALIDATE_DATE",
				day.format(new Date(System.currentTimeMillis() + 86400000L)), "SUBMIT_TYPE", "1", "MODIFY_CAUSE", "1",
				"RECORD_CODE", "40001", "RECORD_DATE", today);
		map.putAll(map(keysAndValues));
		return map;
	}
}
