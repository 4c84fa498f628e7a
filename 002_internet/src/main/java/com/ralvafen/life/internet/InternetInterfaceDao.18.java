/*
 * Fetches the data held about one policy's answer records, looked up by policy code, and returns
 * it as a list with one entry per result row. Both stages use one connection from DBean. First a
 * stored procedure returns a count, and only a non-zero count lets a large Oracle query run over
 * CC_ANSWER_INFO and the joined contract, product, customer and agent tables. The query's rows go
 * to InternetUtil.transRowRsToList, while the refusal path builds its own single map by hand. Any
 * failure is rethrown through ExceptionFactory.parse, and the finally block always passes the
 * statements, result set and DBean to Tools.clear.
 */
package com.ralvafen.life.internet;

import com.ralvafen.framework.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has no fields, so an instance keeps no state between calls, and each call creates its own DBean
 * and statements.
 */
public class InternetInterfaceDao {

	/**
	 * Looks up policy answer information by policy code. A stored procedure is
	 * called first; when it reports 0, a single row with RETURN_FLAG "9" is
	 * returned, otherwise the rows of the answer info query.
	 */
	public List getPolicyAnswerInfo(String policy_code)
			throws GenericException {
		// Starts empty. The refusal branch adds one map to it, while the query branch replaces it
		// with the list built from the result set.
		List list = new ArrayList();
		// A new DBean is made on every call and is connected only inside the try, so a failure
		// while connecting still reaches the finally block.
		DBean db = new DBean();

		// Declared outside the try and set to null so the finally block can pass whichever of
		// these got created; if connect or prepareCall throws, they are still null there.
		PreparedStatement pst = null;
		CallableStatement cst = null;
		ResultSet rs = null;
		try {

			db.connect();
			Connection con = db.getConnection();
			// Uses JDBC call escape syntax. Parameter 1 is the policy code, and parameter 2 is an
			// integer OUT value that decides whether the big query runs at all.
			cst = con.prepareCall("{ call PKG_CC_ANSWER_INFO.draw_cm_single_main(?,?)}");

			// The same policy_code is bound to the query further down, so both stages work on one
			// policy.
			cst.setString(1, policy_code);
			// The OUT parameter has to be registered before execute, or getInt(2) cannot read it
			// back.
			cst.registerOutParameter(2, java.sql.Types.INTEGER);
			cst.execute();
			// In JDBC, getInt returns 0 when the OUT value is SQL NULL, so a NULL from the
			// procedure takes the same refusal branch as an explicit 0.
			int num = cst.getInt(2);

			// Only exactly 0 refuses; any other value, negative ones included, falls through to
			// the query. The return inside the try still runs the finally block, so the callable
			// statement and DBean reach Tools.clear on this path too.
			if (num == 0) {
				Map headMap = new HashMap();
				// The query selects no RETURN_FLAG column, so this key appears only in the refusal
				// row. The message says the current policy cannot be given a return visit, and
				// CHANGE_ID is present but blank rather than missing.
				headMap.put("RETURN_FLAG", "9");
				headMap.put("RETURN_MESSAGE", "当前保单不可以回访");
				headMap.put("CHANGE_ID", "");
				list.add(headMap);
				return list;
			}

			// Builds one Oracle SELECT whose only bind is the policy code. Each fragment is padded
			// with trailing spaces, which keeps the last token of one append apart from the first
			// token of the next once they are joined.
			StringBuilder accum = new StringBuilder();
			// Most columns are wrapped in TO_CHAR so they come back as text. The scalar
			// subqueries, BRANCH_BANK, DEPT_ID and the summed PERIOD_PREM are not wrapped, so
			// their types follow the tables.
			accum.append("SELECT TO_CHAR(T.CUSTOMER_ID) CUSTOMER_ID,                                                             ");
			accum.append("       TO_CHAR(T.ORGAN_ID) ORGAN_ID,                                                                  ");
			accum.append("       TO_CHAR(T.POLICY_ID) POLICY_ID,                                                                ");
			accum.append("       TO_CHAR(T.POLICY_CODE) POLICY_CODE,                                                            ");
			accum.append("       TO_CHAR(T.SELL_CHANNEL) SELL_CHANNEL,                                                          ");
			accum.append("       TO_CHAR(T.POLICY_BUSI_TYPE) POLICY_BUSI_TYPE,                                                  ");
			accum.append("       TO_CHAR(T.SHOULD_ANSWER_DATE) SHOULD_ANSWER_DATE,                                              ");
			accum.append("       TO_CHAR(T.ANSWER_ID) ANSWER_ID,                                                                ");
			// Dates are rendered as yyyy-mm-dd text through Oracle's format model, where mm is the
			// month and the hyphens are literal.
			accum.append("       TO_CHAR(TCM.APPLY_DATE, 'yyyy-mm-dd') APPLY_DATE,                              ");
			accum.append("       DECODE(T.ACCEPT_DATE, NULL, '', TO_CHAR(T.ACCEPT_DATE, 'yyyy-mm-dd')) ACCEPT_DATE,     ");
			accum.append("       DECODE(TCM.RECEIVED_DATE,                                                              ");
			accum.append("              NULL,                                                                           ");
			accum.append("              '',                                                                             ");
			accum.append("              TO_CHAR(TCM.RECEIVED_DATE, 'yyyy-mm-dd')) RECEIVED_DATE,                        ");
			accum.append("       TO_CHAR(NVL(TPL.INTERNAL_ID, '')) INTERNAL_ID,                                                  ");
			accum.append("       TO_CHAR(NVL(TPL.PRODUCT_NAME, '')) PRODUCT_NAME,                                                ");
			// Lookup subqueries like this one are scalar. Each must return at most one row per
			// outer row, or Oracle fails the whole statement and the error surfaces through the
			// catch block. When nothing matches, the column is NULL.
			accum.append("       (SELECT ISSUE_NAME FROM T_ISSUE_WAY WHERE ISSUE_WAY = TCM.ISSUE_WAY) ISSUE_NAME,       ");
			accum.append("       TO_CHAR(CCI.REAL_NAME) Z_REAL_NAME,                                                             ");
			// Gives the age in whole years from CUS.BIRTHDAY. MONTHS_BETWEEN returns fractional
			// months, which are divided by 12 and floored, so 407.9 months becomes 33.99 and then
			// 33. This column reads the CUS row, while Z_REAL_NAME and Z_BIRTHDAY read the CCI
			// row.
			accum.append("       TO_CHAR(FLOOR(MONTHS_BETWEEN(SYSDATE, CUS.BIRTHDAY) / 12)) Z_NIANLING,                          ");
			accum.append("       DECODE(CCI.BIRTHDAY, NULL, '', TO_CHAR(CCI.BIRTHDAY, 'yyyy-mm-dd')) Z_BIRTHDAY,        ");
			accum.append("       TO_CHAR(CUS.EMAIL) EMAIL,                                                                       ");
			accum.append("       (SELECT BANK_NAME FROM T_BANK TB WHERE TB.BANK_CODE = TCM.BANK_CODE) BANK_NAME,        ");
			// WM_CONCAT joins the names of the policy's beneficiaries with BENE_TYPE 2 into one
			// comma-separated string. Grouping by the single POLICY_ID keeps the result to one
			// row, and when no such beneficiary exists the grouped subquery returns no row, so the
			// column is NULL.
			accum.append("       (SELECT REPLACE(WMSYS.WM_CONCAT(B.REAL_NAME), ',', ',')                                ");
			accum.append("          FROM T_CONTRACT_BENE B                                                              ");
			accum.append("         WHERE B.POLICY_ID = TCM.POLICY_ID                                                    ");
			accum.append("           AND B.BENE_TYPE = 2                                                                ");
			accum.append("         GROUP BY B.POLICY_ID) SG_REAL_NAME,                                                  ");
			// Each CASE flag of this form counts the policy's contract products whose product-life
			// row carries a given code. It returns the literal 是 (yes) when the count is above
			// zero and 否 (no) otherwise. The codes are only compared here, never interpreted.
			accum.append("       CASE                                                                                   ");
			accum.append("         WHEN (SELECT COUNT(*)                                                                ");
			accum.append("             FROM T_CONTRACT_PRODUCT A, T_PRODUCT_LIFE B                                      ");
			accum.append("            WHERE A.POLICY_ID = T.POLICY_ID                                                   ");
			accum.append("              AND A.PRODUCT_ID = B.PRODUCT_ID                                                 ");
			accum.append("              AND B.BUSI_TYPE = '2') > 0 THEN                                                 ");
			accum.append("          '是'                                                                                ");
			accum.append("         ELSE                                                                                 ");
			accum.append("          '否'                                                                                ");
			accum.append("       END IS_FENHONG,                                                                        ");
			accum.append("       CASE                                                                                   ");
			accum.append("         WHEN (SELECT COUNT(*)                                                                ");
			accum.append("                 FROM T_CONTRACT_PRODUCT A, T_PRODUCT_LIFE B                                  ");
			accum.append("                WHERE A.POLICY_ID = T.POLICY_ID                                               ");
			accum.append("                  AND A.PRODUCT_ID = B.PRODUCT_ID                                             ");
			accum.append("                  AND B.BENEFIT_TYPE = '22') > 0 THEN                                         ");
			accum.append("          '是'                                                                                ");
			accum.append("         ELSE                                                                                 ");
			accum.append("          '否'                                                                                ");
			accum.append("       END IS_YILIAO,                                                                         ");
			// Gives the same yes/no result through DECODE over T_POLICY_PRODUCT instead of
			// T_CONTRACT_PRODUCT: a count of 0 gives 否, and any other count gives 是.
			accum.append("       DECODE((SELECT COUNT(1)                                                                ");
			accum.append("                FROM T_POLICY_PRODUCT PP                                                      ");
			accum.append("               WHERE PP.POLICY_ID = TCM.POLICY_ID                                             ");
			accum.append("                 AND PP.PRODUCT_ID IN                                                         ");
			accum.append("                     (SELECT PL2.PRODUCT_ID                                                   ");
			accum.append("                        FROM T_PRODUCT_LIFE PL2                                               ");
			accum.append("                       WHERE PL2.UNDERWRITE_CLASS = '1')),                                    ");
			accum.append("              0,                                                                              ");
			accum.append("              '否',                                                                           ");
			accum.append("              '是') IS_JIANK,                                                                 ");
			accum.append("       CASE                                                                                   ");
			accum.append("         WHEN (SELECT COUNT(*)                                                                ");
			accum.append("                 FROM T_CONTRACT_PRODUCT A, T_PRODUCT_LIFE B                                  ");
			accum.append("                WHERE A.POLICY_ID = T.POLICY_ID                                               ");
			accum.append("                  AND A.PRODUCT_ID = B.PRODUCT_ID                                             ");
			accum.append("                  AND B.BENEFIT_TYPE = '31'                                                   ");
			// Besides the benefit code, this flag needs PERIOD_TYPE 1 or 2, so a product with the
			// code but any other period type leaves it at 否.
			accum.append("                  AND B.PERIOD_TYPE IN (1, 2)) > 0 THEN                                       ");
			accum.append("          '是'                                                                                ");
			accum.append("         ELSE                                                                                 ");
			accum.append("          '否'                                                                                ");
			accum.append("       END IS_DUANQI,                                                                         ");
			accum.append("       CASE                                                                                   ");
			accum.append("         WHEN (SELECT COUNT(*)                                                                ");
			accum.append("                 FROM T_CONTRACT_PRODUCT A, T_PRODUCT_LIFE B                                  ");
			accum.append("                WHERE A.POLICY_ID = T.POLICY_ID                                               ");
			accum.append("                  AND A.PRODUCT_ID = B.PRODUCT_ID                                             ");
			accum.append("                  AND B.BUSI_TYPE = '3') > 0 THEN                                             ");
			accum.append("          '是'                                                                                ");
			accum.append("         ELSE                                                                                 ");
			accum.append("          '否'                                                                                ");
			accum.append("       END IS_TOULIAN,                                                                        ");
			accum.append("       CASE                                                                                   ");
			accum.append("         WHEN (SELECT COUNT(*)                                                                ");
			accum.append("                 FROM T_CONTRACT_PRODUCT A, T_PRODUCT_LIFE B                                  ");
			accum.append("                WHERE A.POLICY_ID = T.POLICY_ID                                               ");
			accum.append("                  AND A.PRODUCT_ID = B.PRODUCT_ID                                             ");
			accum.append("                  AND B.BENEFIT_TYPE = '41') > 0 THEN                                         ");
			accum.append("          '是'                                                                                ");
			accum.append("         ELSE                                                                                 ");
			accum.append("          '否'                                                                                ");
			accum.append("       END IS_BENEFIT,                                                                        ");
			// VIP is 否 for level '0' and 是 for the other listed levels. CUST_LEVEL further down
			// reads the same level but turns NULL into '0'.
			accum.append("       DECODE(CUS.CUST_LEVEL, '', '否', '0', '否', '是') VIP,                                 ");
			accum.append("       TO_CHAR(TCM.SELF_POLICY) SELF_POLICY,                                                           ");
			accum.append("       TO_CHAR(TCM.DISCOUNT_PREM) DISCOUNT_PREM,                                                       ");
			// AMOUNT and the other TCP columns come from the one contract product joined through
			// MASTER_PROD_1_CODE, not from every product on the policy.
			accum.append("       TO_CHAR(TCP.AMOUNT) AMOUNT,                                                                     ");
			accum.append("       TO_CHAR(TCM.BALANCE_PREM) BALANCE_PREM,                                                ");
			accum.append("       (SELECT STATUS_NAME                                                                    ");
			accum.append("          FROM T_LIABILITY_STATUS TLS                                                         ");
			accum.append("         WHERE TLS.STATUS_ID = TCM.LIABILITY_STATE) STATUS_NAME,                              ");
			accum.append("       T.BRANCH_BANK BRANCH_BANK,                                                             ");
			accum.append("       (SELECT BANK_NAME                                                                      ");
			accum.append("          FROM T_BANK TB                                                                      ");
			// Takes the first four characters of the trimmed BRANCH_BANK as a bank code. Oracle
			// treats start position 0 as 1, so '  ABCD12' trims to 'ABCD12' and the lookup uses
			// 'ABCD'.
			accum.append("         WHERE TB.BANK_CODE = SUBSTR(TRIM(T.BRANCH_BANK), 0, 4)) BRANCH_BANK_NAME,            ");
			accum.append("       (SELECT BANK_NAME FROM T_BANK TB WHERE TB.BANK_CODE = T.AGENCY_CODE) SELL_BANK_NAME,   ");
			accum.append("       (SELECT PER.CHARGE_NAME                                                                ");
			accum.append("          FROM T_CHARGE_MODE  PER                                                            ");
			accum.append("         WHERE  PER.CHARGE_TYPE = TCP.INITIAL_TYPE) CHARGE_NAME,                             ");
			accum.append("       TO_CHAR(TCP.CHARGE_YEAR) CHARGE_YEAR,                                                           ");
			accum.append("       DECODE(TCP.END_DATE, NULL, '', TO_CHAR(TCP.END_DATE, 'yyyy-mm-dd')) END_DATE,          ");
			accum.append("       (SELECT CLA.AGENT_CODE                                                                 ");
			accum.append("          FROM T_AGENT CLA                                                                    ");
			accum.append("         WHERE CLA.AGENT_ID = T.AGENT_ID) AGENT_CODE,                                         ");
			accum.append("       (SELECT CLA.REAL_NAME                                                                  ");
			accum.append("          FROM T_AGENT CLA                                                                    ");
			accum.append("         WHERE CLA.AGENT_ID = TCM.AGENT_ID) AGENT_NAME,                                       ");
			// The branches are tried in order, so a product with BENEFIT_TYPE '41' gets the first
			// label even when its BUSI_TYPE is '2' or '3'. When no TPL row joined, every test is
			// unknown and the ELSE label is used.
			accum.append("       (CASE                                                                                  ");
			accum.append("         WHEN TPL.BENEFIT_TYPE = '41' THEN                                                    ");
			accum.append("          '万能'                                                                              ");
			accum.append("         WHEN TPL.BUSI_TYPE = '2' THEN                                                        ");
			accum.append("          '分红'                                                                              ");
			accum.append("         WHEN TPL.BUSI_TYPE = '3' THEN                                                        ");
			accum.append("          '投连'                                                                              ");
			accum.append("         ELSE                                                                                 ");
			accum.append("          '传统'                                                                              ");
			accum.append("       END) XZ_TYPE,                                                                         ");
			// Inside this subquery the alias T names T_POLICY_PREM and hides CC_ANSWER_INFO, which
			// is why the correlation uses TCM.POLICY_ID. NVL only zeroes NULLs within rows:
			// premiums of 100, NULL and 50 sum to 150. When no row has FEE_TYPE 4 and FEE_STATUS
			// 1, SUM over nothing gives NULL, not 0.
			accum.append("       (SELECT SUM(NVL(T.PERIOD_PREM, 0))                                                    ");
			accum.append("          FROM T_POLICY_PREM T                                                                ");
			accum.append("         WHERE T.POLICY_ID = TCM.POLICY_ID                                                    ");
			accum.append("           AND T.FEE_TYPE = 4                                                                 ");
			accum.append("           AND T.FEE_STATUS = 1) PERIOD_PREM,                                                 ");
			accum.append("       TO_CHAR(TCP.AGE_1) AGE,                                                                         ");
			// The charge and coverage descriptions are looked up by the main product's period
			// codes, so they are NULL when that product row did not join.
			accum.append("       (SELECT CHARGE_DESC                                                                    ");
			accum.append("          FROM T_CHARGE_PERIOD PER                                                            ");
			accum.append("         WHERE PER.CHARGE_PERIOD = TCP.CHARGE_PERIOD) CHARGE_DESC,                            ");
			accum.append("       TO_CHAR(TCP.COVERAGE_YEAR) COVERAGE_YEAR,                                              ");
			accum.append("       TO_CHAR(TCP.COVERAGE_PERIOD) COVERAGE_PERIOD,                                          ");
			accum.append("       (SELECT COVERAGE_DESC                                                                  ");
			accum.append("          FROM T_COVERAGE_PERIOD PER                                                          ");
			accum.append("         WHERE PER.COVERAGE_PERIOD = TCP.COVERAGE_PERIOD) COVERAGE_DESC,                      ");
			accum.append("       TO_CHAR(CUS.CERTI_TYPE) CERTI_TYPE,                                                             ");
			accum.append("       TO_CHAR(CUS.CERTI_CODE) CERTI_CODE,                                                             ");
			// RELA_ADDRESS and RELA_ZIP are read from TCM.ADDRESS_FEE and TCM.ZIP_LINK; only the
			// aliases show in the result.
			accum.append("       TO_CHAR(TCM.ADDRESS_FEE) RELA_ADDRESS,                                                          ");
			accum.append("       TO_CHAR(TCM.ZIP_LINK) RELA_ZIP,                                                                 ");
			accum.append("       TO_CHAR(TCM.APPLY_CODE) APPLY_CODE,                                                             ");
			// Here the alias TCP is declared again and hides the outer joined TCP, so the count
			// covers every contract product of the policy. This flag needs more than one INS_TYPE
			// '1' product: two give 是 and one gives 否, whereas IS_FUJIA below needs only one
			// INS_TYPE '2' product.
			accum.append("       CASE                                                                                   ");
			accum.append("         WHEN (SELECT COUNT(*)                                                                ");
			accum.append("                 FROM T_CONTRACT_PRODUCT TCP                                                  ");
			accum.append("                WHERE TCP.POLICY_ID = TCM.POLICY_ID                                           ");
			accum.append("                  AND TCP.INS_TYPE = '1') > 1 THEN                                            ");
			accum.append("          '是'                                                                                ");
			accum.append("         ELSE                                                                                 ");
			accum.append("          '否'                                                                                ");
			accum.append("       END IS_DUOZX,                                                                          ");
			accum.append("       CASE                                                                                   ");
			accum.append("         WHEN (SELECT COUNT(*)                                                                ");
			accum.append("                 FROM T_CONTRACT_PRODUCT TCP                                                  ");
			accum.append("                WHERE TCP.POLICY_ID = TCM.POLICY_ID                                           ");
			accum.append("                  AND TCP.INS_TYPE = '2') > 0 THEN                                            ");
			accum.append("          '是'                                                                                ");
			accum.append("         ELSE                                                                                 ");
			accum.append("          '否'                                                                                ");
			accum.append("       END IS_FUJIA,                                                                          ");
			// XS_CHANNEL carries the same value as SELL_CHANNEL above under a second alias.
			accum.append("       TO_CHAR(T.SELL_CHANNEL) XS_CHANNEL,                                                             ");
			accum.append("       TO_CHAR(T.ANSWER_STATUS) CALL_RESULT,                                                           ");
			accum.append("       TO_CHAR(CUS.CELLER) CUS_CELLER,                                                                 ");
			accum.append("       TO_CHAR(CUS.TEL_1) CUS_TEL,                                                                     ");
			accum.append("       TO_CHAR(CUS.JOB_TEL) CUS_JOB_TEL,                                                               ");
			accum.append("       TO_CHAR(CUS.TEL_3) CUS_TEL_3,                                                                   ");
			accum.append("       TO_CHAR(CUS.LITTLE_MOBILE) CUS_LITTLE_MOBILE,                                                   ");
			// Maps INVEST_ACCOUNT_TYPE '1' to the label for after the hesitation period and '2' to
			// the label for after underwriting; any other value gives ''.
			accum.append("       DECODE(TCP.INVEST_ACCOUNT_TYPE, '1', '犹豫期后', '2', '承保后', '') INVEST_ACCOUNT_TYPE, ");
			accum.append("       (CASE                                                                                  ");
			accum.append("         WHEN (SELECT COUNT(*)                                                                ");
			accum.append("                 FROM T_CONTRACT_PRODUCT P                                                    ");
			accum.append("                WHERE P.POLICY_ID = T.POLICY_ID                                               ");
			// Product 1054 is matched literally, and only when it is held with INS_TYPE '1' on the
			// same policy.
			accum.append("                  AND P.PRODUCT_ID = 1054                                                     ");
			accum.append("                  AND P.INS_TYPE = '1') > 0 THEN                                              ");
			accum.append("          '是'                                                                                ");
			accum.append("         ELSE                                                                                 ");
			accum.append("          '否'                                                                                ");
			accum.append("       END) IS_IPA,                                                                           ");
			accum.append("       (SELECT CLA.DEPT_ID FROM T_AGENT CLA WHERE CLA.AGENT_ID = T.AGENT_ID) DEPT_ID,         ");
			// Unlike the other flags, this one returns Y or N, so a check for 是 will not work on
			// it. It looks for the text in T_POLICY.RECORDER_PROMPT saying that the applicant's
			// phone or mobile number is the same as that of three or more customers on file. The %
			// wildcards let any text before or after it still match.
			accum.append("       (CASE                                                                                          ");
			accum.append("         WHEN (SELECT COUNT(*)                                                                        ");
			accum.append("                 FROM T_POLICY P                                                                      ");
			accum.append("                WHERE P.POLICY_ID = T.POLICY_ID                                                       ");
			accum.append("                  AND P.RECORDER_PROMPT LIKE                                                          ");
			accum.append("                      '%投保人所告知的电话号码、手机号码与电脑库中3名及3名以上客户相同，请重新确认%') > 0 THEN ");
			accum.append("          'Y'                                                                                         ");
			accum.append("         ELSE                                                                                         ");
			accum.append("          'N'                                                                                         ");
			accum.append("       END) TEL_REPEAT,                                                                               ");
			// Lists the INTERNAL_ID of every product on the policy as one comma-joined string, in
			// no order that WM_CONCAT guarantees. A policy with no products gives NULL.
			accum.append("       (SELECT REPLACE(WMSYS.WM_CONCAT(TPL.INTERNAL_ID), ',', ',')                                    ");
			accum.append("          FROM T_CONTRACT_PRODUCT TP, T_PRODUCT_LIFE TPL                                              ");
			accum.append("         WHERE TP.POLICY_ID = T.POLICY_ID                                                             ");
			accum.append("           AND TP.PRODUCT_ID = TPL.PRODUCT_ID) PRODUCT_LIST,                                  ");
			accum.append("       TO_CHAR(CUS.REAL_NAME) APP_NAME,                                                                ");
			// Gender codes 'F' and 'M' become the characters for female and male; any other code
			// gives ''.
			accum.append("       DECODE(CUS.GENDER, 'F', '女', 'M', '男', '') APP_GENDER,                               ");
			accum.append("       TO_CHAR(CUS.BIRTHDAY, 'yyyy-mm-dd') APP_BIRTHDAY,                                      ");
			accum.append("       TO_CHAR(CUS.ADDRESS_1) APP_ADDRESS,                                                             ");
			accum.append("       TO_CHAR(CUS.ZIP_1) APP_ZIP,                                                                     ");
			// A NULL level comes back as '0', so this column is never NULL, even when the CUS row
			// did not join.
			accum.append("       TO_CHAR(DECODE(CUS.CUST_LEVEL,NULL,'0',CUS.CUST_LEVEL)) CUST_LEVEL,                     ");
			accum.append("       TO_CHAR(T.NEED_CHK_CUST_INFO) NEED_CHK_CUST_INFO,                                       ");
			accum.append("       TO_CHAR(T.sell_plathfrom) SELL_PLATHFROM                                                  ");
			// Uses old-style Oracle joins: TCM drives the query and (+) marks the optional side.
			// Missing products, product rows or customers leave their columns NULL instead of
			// removing the row.
			accum.append("  FROM CC_ANSWER_INFO     T,                                                                          ");
			accum.append("       T_CONTRACT_MASTER  TCM,                                                                        ");
			accum.append("       T_CONTRACT_PRODUCT TCP,                                                                        ");
			accum.append("       T_PRODUCT_LIFE     TPL,                                                                        ");
			accum.append("       T_CUSTOMER         CCI,                                                                        ");
			accum.append("       T_CUSTOMER         CUS                                                                         ");
			accum.append(" WHERE TCM.POLICY_ID = T.POLICY_ID(+)                                                                 ");
			accum.append("   AND T.POLICY_ID = TCP.POLICY_ID(+)                                                                 ");
			accum.append("   AND T.MASTER_PROD_1_CODE = TCP.PRODUCT_ID(+)                                                       ");
			accum.append("   AND TCP.PRODUCT_ID = TPL.PRODUCT_ID(+)                                                             ");
			accum.append("   AND TCP.INSURED_1 = CCI.CUSTOMER_ID(+)                                                             ");
			accum.append("   AND T.CUSTOMER_ID = CUS.CUSTOMER_ID(+)                                                             ");
			// A policy with several answer rows, or several TCP rows for its main product, gives
			// several result rows.
			accum.append("   AND TCM.POLICY_CODE = ?                                                                            ");
			// These two filters test T without (+), so rows where no CC_ANSWER_INFO record joined
			// are removed. Only records with the listed business types and sales channels remain.
			accum.append("   AND T.POLICY_BUSI_TYPE IN (1, 2, 3, 4)                                                             ");
			accum.append("   AND T.SELL_CHANNEL IN (1, 3)                                                                       ");

			// Prepared on the same connection as the procedure call and after it, so the query
			// runs only once the count check has passed.
			pst = con.prepareStatement(accum.toString());
			pst.setString(1, policy_code);
			rs = pst.executeQuery();
			// Replaces the empty list made at the start; the shape of each entry is whatever
			// InternetUtil builds from a row.
			list = InternetUtil.transRowRsToList(rs);

		} catch (Exception ex) {
			// Any exception, from connecting through to the row conversion, is rethrown as
			// whatever ExceptionFactory.parse produces for it.
			throw ExceptionFactory.parse(ex);
		} finally {
			// Runs on the refusal return, on success and on failure alike; members that were never
			// created are still null at this point.
			Tools.clear(rs, pst, db);
			// The callable statement goes through a second call with the other arguments null,
			// because the first call's statement argument already holds pst.
			Tools.clear(null, cst, null);
		}
		// Reached only on the query path, since the refusal branch returns earlier.
		return list;
	}

}
