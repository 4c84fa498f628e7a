package com.ralvafen.life;

/**
 * The rows most jobs read: one policy in force, P2001 (policy 2001), with applicant 1001 (张三) and
 * insured 1002 (李四), one main product (item 3001, product 101), paid by bank transfer from the
 * applicant's account at bank 01, in organ 86, currency 1. A test adds or changes the rows its job
 * needs besides these.
 */
public final class Fixture {
	public static final long POLICY_ID = 2001L;
	public static final String POLICY_CODE = "P2001";
	public static final long APPLICANT_ID = 1001L;
	public static final long INSURED_ID = 1002L;
	public static final long ITEM_ID = 3001L;
	public static final String BANK_ACCOUNT = "6222000011112222";

	private Fixture() {
	}

	/**
	 * Empties the database and inserts the policy.
	 */
	public static void policy() throws Exception {
		TestDb.reset();
		TestDb.insert("T_COMPANY_ORGAN", "ORGAN_ID, PARENT_ID, COMPANY_NAME, ABBR_NAME", 86L, 0L, "总公司", "总公司");
		TestDb.insert("T_BANK", "BANK_CODE, BANK_NAME, ABBR_NAME, STATUS", "01", "工商银行", "工行", "1");
		customer(APPLICANT_ID, "张三", "M", "1980-01-01", "110101198001010010", "13900000001");
		customer(INSURED_ID, "李四", "F", "1985-06-15", "110101198506150027", "13900000002");
		TestDb.insert("T_PRODUCT_LIFE", "PRODUCT_ID, INTERNAL_ID, PRODUCT_NAME, PRODUCT_ABBR, LOAN_PERMIT,"
				+ " REDUCE_PAIDUP, RENEW, PERIOD_TYPE, BUSI_TYPE", 101L, "101", "终身寿险", "终身寿", "Y", "Y", "N", 1L, 1L);
		TestDb.insert("T_CONTRACT_MASTER", "POLICY_ID, POLICY_CODE, APPLICANT_ID, LIABILITY_STATE, ORGAN_ID,"
				+ " HEAD_ID, MONEY_ID, PAY_MODE, BANK_CODE, BANK_ACCOUNT, VALIDATE_DATE, APPLY_DATE, ACCEPT_DATE,"
				+ " RECEIVED_DATE, END_DATE, SELL_CHANNEL, POLICY_TYPE, BALANCE_PREM, SERVICE_ID, AGENT_ID,"
				+ " ADDRESS_FEE, ZIP_LINK, SUSPEND", POLICY_ID, POLICY_CODE, APPLICANT_ID, 1L, 86L, 86L, 1L, 3L,
				"01", BANK_ACCOUNT, TestDb.date("2020-01-01"), TestDb.date("2019-12-20"), TestDb.date("2019-12-25"),
				TestDb.date("2019-12-28"), TestDb.date("2080-01-01"), 1L, "1", 0L, 0L, 0L, "北京市东城区1号",
				"100010", "N");
		TestDb.insert("T_CONTRACT_MASTER_ATTACH", "POLICY_ID", POLICY_ID);
		TestDb.insert("T_INSURED_FIRST", "POLICY_ID, INSURED_ID, INSURED_NUM", POLICY_ID, INSURED_ID, 1L);
		TestDb.insert("T_CONTRACT_PRODUCT", "ITEM_ID, POLICY_ID, PRODUCT_ID, PRODUCT_NUM, INSURED_1,"
				+ " LIABILITY_STATE, AMOUNT, PERIOD_PREM, DISCOUNT_PREM, CASH_VALUE, VALIDATE_DATE, PAY_TO_DATE,"
				+ " PAIDUP_DATE, END_DATE, CHARGE_PERIOD, CHARGE_YEAR, RENEWAL_TYPE, PREM_STATUS, AGE_1, UNIT",
				ITEM_ID, POLICY_ID, 101L, "100", INSURED_ID, 1L, 100000, 5000, 5000, 20000,
				TestDb.date("2020-01-01"), TestDb.date("2027-01-01"), TestDb.date("2030-01-01"),
				TestDb.date("2080-01-01"), 2L, 10L, 1L, 1L, 35L, 1);
		TestDb.insert("T_BANK_ACCOUNT", "BANK_CODE, BANK_ACCOUNT, ACCO_NAME, ACCOUNT_TYPE, ACCOUNT_STATUS,"
				+ " CERTI_TYPE, CERTI_CODE, ORGAN_ID", "01", BANK_ACCOUNT, "张三", 7L, 1L, 1L, "110101198001010010",
				86L);
	}

	/**
	 * Inserts a customer with a PRC identity card.
	 */
	public static void customer(long id, String name, String gender, String birthday, String certiCode,
			String celler) throws Exception {
		TestDb.insert("T_CUSTOMER", "CUSTOMER_ID, REAL_NAME, GENDER, BIRTHDAY, CERTI_TYPE, CERTI_CODE, CELLER,"
				+ " PARTY_NO, STATUS", id, name, gender, TestDb.date(birthday), 1L, certiCode, celler, "C" + id, 1L);
	}
}
