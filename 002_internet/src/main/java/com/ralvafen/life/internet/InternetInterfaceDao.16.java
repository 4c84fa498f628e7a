/*
 * Reads policy and premium data for an internet-facing interface and hands it back as plain maps
 * and lists of strings. Each public method opens its own DBean connection and builds one
 * parameterised Oracle SQL statement (it uses NVL, TO_CHAR and the (+) outer-join marker). It
 * binds the caller's values and turns the rows into collections. Tools.clear gets the result set,
 * statement and DBean in every finally block. The class keeps no state between calls, so the two
 * methods can be called in any order.
 */
package com.ralvafen.life.internet;
import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.Tools;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has no fields: every method creates and connects its own DBean, so a single instance can be
 * shared and calls never see each other's connection or statement.
 */
public class InternetInterfaceDao {

	/**
	 * Query renewal payment records
	 * 
	 * @param PREM_ID
	 *            premium id
	 * @return Map
	 * @throws Exception
	 */
	public Map renewalPayRecord(String PREM_ID) throws Exception {
		// The result map gets exactly one key, "recordInfoSub", whose value is the list of payment
		// rows built below.
		Map returnMap = new HashMap();
		List recordInfoSub = null;
		Map map = null;
		// A fresh DBean per call; connect() must run before getConnection() is asked for the
		// connection the statement is prepared on.
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			db.connect();
			Connection con = db.getConnection();
			StringBuilder subSqlBuff = new StringBuilder();
			/********** Payment record sub-form ************/
			subSqlBuff = new StringBuilder();
			// DISTINCT collapses identical rows that the multi-table join can yield for the same
			// fee, so each payment appears once per distinct combination of the selected columns.
			subSqlBuff.append(" SELECT DISTINCT TPF.FEE_ID,                    ");
			subSqlBuff.append("        TPF.FEE_STATUS,                         ");
			subSqlBuff.append("        TPF.FINISH_TIME,                        ");
			subSqlBuff.append("        TPF.FEE_AMOUNT,                         ");
			subSqlBuff.append("        TPF.PAY_MODE,                           ");
			subSqlBuff.append("        TPM.MODE_NAME,                          ");
			subSqlBuff.append("        TPF.FEE_SOURCE,                         ");
			subSqlBuff.append("        TPFS.FEE_SOURCE_NAME,                   ");
			subSqlBuff.append("        TPF.BANK_CODE,                          ");
			subSqlBuff.append("        TPF.BANK_ACCOUNT                        ");
			subSqlBuff.append("   FROM T_POLICY_FEE        TPF,                ");
			subSqlBuff.append("        T_PAY_MODE          TPM,                ");
			subSqlBuff.append("        T_POLICY_FEE_SOURCE TPFS,               ");
			// T_CONTRACT_MASTER adds no selected column; its join only keeps fees whose POLICY_ID
			// has a matching contract master row.
			subSqlBuff.append("        T_CONTRACT_MASTER   CM,                 ");
			subSqlBuff.append("        T_POLICY_PREM       TPP,                ");
			subSqlBuff.append("        T_PRODUCT_FEE       TPF1                ");
			subSqlBuff.append("  WHERE CM.POLICY_ID = TPF.POLICY_ID            ");
			// The path runs from the premium row (TPP, picked by PREM_ID) to product fees (TPF1)
			// with the same policy and due time, then by FEE_ID to the policy fee (TPF) whose
			// details are returned.
			subSqlBuff.append("    AND TPP.POLICY_ID = TPF1.POLICY_ID          ");
			subSqlBuff.append("    AND TPF.PAY_MODE = TPM.MODE_ID              ");
			// Oracle's (+) makes T_POLICY_FEE_SOURCE the optional side, so a fee with no matching
			// source row is still returned, with FEE_SOURCE_NAME null.
			subSqlBuff.append("    AND TPF.FEE_SOURCE = TPFS.FEE_SOURCE(+)     ");
			subSqlBuff.append("    AND TPP.DUE_TIME = TPF1.DUE_TIME            ");
			subSqlBuff.append("    AND TPF1.FEE_ID = TPF.FEE_ID                ");
			subSqlBuff.append("    AND TPF1.FEE_TYPE IN (43, 48)               ");
			subSqlBuff.append("    AND TPP.PREM_ID = ?                         ");
			// PREM_ID is bound as a parameter value rather than concatenated, so its content never
			// alters the SQL text.
			pst = con.prepareStatement(subSqlBuff.toString());
			pst.setString(1, PREM_ID);
			rs = pst.executeQuery();
			// The list is created before the loop, so a PREM_ID with no matching rows yields an
			// empty list under "recordInfoSub", never null.
			recordInfoSub = new ArrayList();
			while (rs.next()) {
				// Each row gets its own map keyed by the upper-case column names. Every value is
				// read with getString, so amounts and FINISH_TIME arrive as the driver's string
				// rendering, and SQL nulls as null.
				map = new HashMap();
				map.put("FEE_ID", rs.getString("FEE_ID"));
				map.put("FEE_STATUS", rs.getString("FEE_STATUS"));
				map.put("FINISH_TIME", rs.getString("FINISH_TIME"));
				map.put("FEE_AMOUNT", rs.getString("FEE_AMOUNT"));
				map.put("PAY_MODE", rs.getString("PAY_MODE"));
				map.put("MODE_NAME", rs.getString("MODE_NAME"));
				map.put("FEE_SOURCE", rs.getString("FEE_SOURCE"));
				map.put("FEE_SOURCE_NAME", rs.getString("FEE_SOURCE_NAME"));
				map.put("BANK_CODE", rs.getString("BANK_CODE"));
				map.put("BANK_ACCOUNT", rs.getString("BANK_ACCOUNT"));
				recordInfoSub.add(map);
			}
			returnMap.put("recordInfoSub", recordInfoSub);
			// Returning inside try still runs the finally block, so the resources are handed to
			// Tools.clear before the caller gets the map.
			return returnMap;
		} catch (Exception e) {
			// The exception is rethrown unchanged; the finally block below still runs first, on
			// failure as on success.
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}

	}

	/**
	 * Query policy information
	 * 
	 * @param customerIds
	 * @return
	 * @throws Exception
	 */
	public List getPolicyInfoList(String customerIds) throws Exception {
		// The ArrayList here is only the starting value; a successful query replaces it with the
		// list InternetUtil builds from the rows.
		List list = new ArrayList();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			db.connect();
			Connection con = db.getConnection();
			// the comma separated customer ids are bound as parameters, one placeholder each
			String[] idList = customerIds == null ? new String[0] : customerIds.split(",");
			StringBuilder idMarks = new StringBuilder();
			for (int i = 0; i < idList.length; i++) {
				String id = idList[i].trim();
				// Ids may come bare or wrapped in single quotes: "'1001', 1002" becomes 1001 and
				// 1002. The length check leaves a lone quote character as it is.
				if (id.length() > 1 && id.startsWith("'") && id.endsWith("'")) {
					id = id.substring(1, id.length() - 1);
				}
				idList[i] = id;
				// One placeholder per id, comma-separated after the first. Three ids give "?, ?,
				// ?", and the same idMarks text is reused for both IN lists below.
				idMarks.append(i == 0 ? "?" : ", ?");
			}
			// With no ids the list becomes IN (NULL). A comparison with NULL is never true, so the
			// query runs with no bound parameters and returns no rows.
			if (idList.length == 0) {
				idMarks.append("NULL");
			}
			StringBuilder accum = new StringBuilder();
			// Each SELECT of the UNION must keep the same column count and order, because UNION
			// matches columns by position and takes column names from this first SELECT.
			accum.append("SELECT T.APPLICANT_ID AS CUSTID,                  ");
			accum.append("   T.POLICY_CODE,                                 ");
			accum.append("   T.VALIDATE_DATE,                               ");
			accum.append("   T.LIABILITY_STATE,                             ");
			accum.append("   S.STATUS_NAME,                                 ");
			accum.append("   C.REAL_NAME AS HOLDERNAME,                     ");
			accum.append("   C1.REAL_NAME AS INSURANTNAME,                  ");
			accum.append("   L.PRODUCT_NAME,                                ");
			accum.append("   TA.REAL_NAME AGENTNAME,                        "); // agent name
			accum.append("   P.AMOUNT DISCOUNT_PREM,                               ");
			accum.append("   TO_CHAR(T.END_DATE, 'yyyy-mm-dd') END_DATE,    "); // end
			                                                    // date
			accum.append("   CASE                                           ");
			// The cash-bonus sum is worked out only when at least one product row of the policy
			// has a DIVIDEND_CHOICE set; otherwise the ELSE value is returned.
			accum.append("     WHEN (SELECT COUNT(*)                        ");
			accum.append("              FROM T_CONTRACT_PRODUCT TCP         ");
			accum.append("            WHERE TCP.POLICY_ID = T.POLICY_ID     ");
			accum.append("              AND TCP.DIVIDEND_CHOICE IS NOT NULL) > 0 THEN   ");
			// NVL turns null amounts into 0 before summing. ROUND to 2 places and the
			// '999999999990.00' mask give two decimals with at least one integer digit: 1234.5
			// becomes "1234.50" and 0.456 becomes "0.46". TRIM strips the leading blank TO_CHAR
			// reserves for the sign.
			accum.append("      (SELECT TRIM(TO_CHAR(ROUND(SUM(NVL(A.DISTRI_AMOUNT, 0)), 2),  ");
			accum.append("                           '999999999990.00'))    ");
			accum.append("         FROM T_CAPITAL_DISTRIBUTE A              ");
			accum.append("        WHERE A.DISTRI_TYPE = '11'                ");
			accum.append("          AND A.POLICY_ID = T.POLICY_ID)          ");
			accum.append("     ELSE                                         ");
			accum.append("      ''                                          ");
			accum.append("   END CREATED_CASH_BONUS,                        ");// 已产生现金红利
			// Not gated by a CASE: it always runs. With no matching deposit rows SUM yields null,
			// so the column is null rather than "0.00".
			accum.append("   (SELECT TRIM(TO_CHAR(ROUND(SUM(NVL(TCD.INTEREST_CAPITAL, 0)), 2),  ");
			accum.append("                       '999999999990.00'))        ");
			accum.append("      FROM T_CUST_DEPOSIT TCD                     ");
			accum.append("     WHERE TCD.POLICY_ID = T.POLICY_ID            ");
			accum.append("       AND TCD.DEPOSIT_TYPE = 10) NO_GET_CASH_BONUS,  ");// 未领取现金红利
			accum.append("   CASE                                           ");
			// Same gate-then-sum shape: the fee sum is only computed when a product of the policy
			// is linked in T_LIABILITY_CONFIG to one of the listed LIAB_ID values.
			accum.append("     WHEN (SELECT COUNT(*)                        ");
			accum.append("             FROM T_CONTRACT_PRODUCT TCP, T_LIABILITY_CONFIG TLC  ");
			accum.append("           WHERE TCP.PRODUCT_ID = TLC.PRODUCT_ID   ");
			accum.append("\t\t                  AND TLC.LIAB_ID IN (301, 302, 303, 315)    ");
			accum.append("              AND TCP.POLICY_ID = T.POLICY_ID) > 0 THEN  ");
			accum.append("      (SELECT TRIM(TO_CHAR(ROUND(SUM(NVL(TPF.FEE_AMOUNT, 0)), 2), ");
			accum.append("                           '999999999990.00'))    ");
			accum.append("         FROM T_PAY_FEE TPF                       ");
			accum.append("        WHERE TPF.FEE_TYPE IN (81, 83, 85, 87)    ");
			// Fees whose FEE_STATUS is 2 are left out of the sum.
			accum.append("          AND TPF.FEE_STATUS <> 2                 ");
			accum.append("          AND TPF.POLICY_ID = T.POLICY_ID)        ");
			accum.append("     ELSE                                         ");
			accum.append("      ''                                          ");
			accum.append("   END DUE_OFF_SURVIVAL,                          ");// 已归并满期 / 生存给付未领取
			accum.append("  ( SELECT TRIM(TO_CHAR(ROUND(SUM(NVL(A.INTEREST_CAPITAL, 0)), 2),'999999999990.00'))    ");
			accum.append("   FROM T_CUST_DEPOSIT A WHERE A.DEPOSIT_TYPE = 16  AND A.POLICY_ID = T.POLICY_ID) NO_GET_SURVIVAL,  ");
			accum.append("   (SELECT TRIM(TO_CHAR(ROUND(SUM(NVL(A.BONUS_SA, 0)), 2), ");
			accum.append("                        '999999999990.00'))       ");
			accum.append("      FROM T_CAPITAL_DISTRIBUTE A                 ");
			accum.append("     WHERE A.DISTRI_TYPE = '14'                   ");
			accum.append("       AND A.POLICY_ID = T.POLICY_ID) POLICY_BONUS_SA, "); // 保单分红钱
			accum.append("   TO_CHAR(T.VALIDATE_DATE, 'yyyy-mm-dd') FIRST_PAY_DATE, ");
			accum.append("   TO_CHAR(P.PAY_TO_DATE, 'yyyy-mm-dd') PAY_TO_DATE,  ");
			// PAIDUP_DATE and REMAIN_PAY_TIMES are computed inside the database by PKG_LIFE_PUBLIC
			// functions from the product row's pay-to date, paid-up date and INITIAL_TYPE, once
			// for each row returned.
			accum.append("   PKG_LIFE_PUBLIC.F_GET_PAIDUP_DATE(P.PAIDUP_DATE,P.INITIAL_TYPE) PAIDUP_DATE, ");// 最后一次交费日期
			accum.append("   PKG_LIFE_PUBLIC.F_GET_REMAIN_PAY_TIMES(P.PAY_TO_DATE,  ");
			accum.append("                                         P.PAIDUP_DATE,   ");
			accum.append("                                          P.INITIAL_TYPE) REMAIN_PAY_TIMES, ");// 余期
			accum.append("   CASE                                                  ");
			// The WHEN branches are tried in order and the first match wins. A policy having both
			// a BENEFIT_TYPE '41' product and a BUSI_TYPE '3' product gets the first label, and
			// one with neither gets the ELSE label.
			accum.append("     WHEN (SELECT COUNT(*)                               ");
			accum.append("             FROM T_CONTRACT_PRODUCT A, T_PRODUCT_LIFE B ");
			accum.append("            WHERE A.POLICY_ID = T.POLICY_ID              ");
			accum.append("              AND A.PRODUCT_ID = B.PRODUCT_ID            ");
			accum.append("              AND B.BENEFIT_TYPE = '41') > 0 THEN        ");
			accum.append("      '万能'                                             ");
			accum.append("     WHEN (SELECT COUNT(*)                               ");
			accum.append("             FROM T_CONTRACT_PRODUCT A, T_PRODUCT_LIFE B ");
			accum.append("            WHERE A.POLICY_ID = T.POLICY_ID              ");
			accum.append("              AND A.PRODUCT_ID = B.PRODUCT_ID            ");
			accum.append("              AND B.BUSI_TYPE = '3') > 0 THEN            ");
			accum.append("      '投连'                                             ");
			accum.append("     ELSE                                                ");
			accum.append("      '普通'                                             ");
			accum.append("   END PRODUCT_TYPE,                                     "); // 保单类型
			accum.append("   CASE                                                  ");
			accum.append("     WHEN (SELECT COUNT(*)                               ");
			accum.append("             FROM T_CONTRACT_PRODUCT A, T_PRODUCT_LIFE B ");
			accum.append("            WHERE A.POLICY_ID = T.POLICY_ID              ");
			accum.append("              AND A.PRODUCT_ID = B.PRODUCT_ID            ");
			accum.append("              AND B.BENEFIT_TYPE = '41') > 0 THEN        ");
			// Unlike the other amounts, this TO_CHAR has no format mask and no ROUND, so the
			// balance keeps whatever decimals the stored values have.
			accum.append("      (SELECT TO_CHAR(SUM(NVL(TCD.INTEREST_CAPITAL, 0))) ");
			accum.append("         FROM T_CUST_DEPOSIT TCD                         ");
			accum.append("        WHERE TCD.POLICY_ID = T.POLICY_ID                ");
			accum.append("          AND TCD.DEPOSIT_TYPE = 13)                     ");
			accum.append("     ELSE                                                ");
			accum.append("      ''                                                 ");
			accum.append("   END INTEREST_CAPITAL                                  ");// 万能账户余额
			// Comma joins with the conditions in WHERE. A policy appears once for each
			// T_CONTRACT_PRODUCT row that passes the PRODUCT_NUM = '100' filter.
			accum.append("FROM T_CONTRACT_MASTER  T,                               ");
			accum.append("   T_LIABILITY_STATUS S,                                 ");
			accum.append("   T_CUSTOMER         C,                                 ");
			accum.append("   T_CUSTOMER         C1,                                ");
			accum.append("   T_CONTRACT_PRODUCT P,                                 ");
			accum.append("   T_PRODUCT_LIFE     L,                                 ");
			accum.append("   T_AGENT            TA                                 ");
			accum.append("WHERE T.AGENT_ID = TA.AGENT_ID                           ");
			accum.append("AND P.POLICY_ID = T.POLICY_ID                            ");
			accum.append("AND L.PRODUCT_ID = P.PRODUCT_ID                          ");
			accum.append("AND P.INSURED_1 = C1.CUSTOMER_ID                         ");
			accum.append("AND T.APPLICANT_ID = C.CUSTOMER_ID                       ");
			accum.append("AND S.STATUS_ID = T.LIABILITY_STATE                      ");
			// The sales-channel filter exists only in this applicant branch. The insured branch
			// below returns matching policies from any channel.
			accum.append("AND T.SELL_CHANNEL IN (1, 3, 5)                          ");
			accum.append("AND P.PRODUCT_NUM = '100'                                ");
			// The first IN list matches the ids against the policy's applicant.
			accum.append("AND T.APPLICANT_ID IN (").append(idMarks).append(")");
			// UNION rather than UNION ALL removes rows that are identical across both branches. A
			// policy whose applicant and insured are both in the id list therefore shows up once
			// when its column values agree.
			accum.append("UNION                                                    ");
			// This branch finds policies by insured, yet CUSTID still carries T.APPLICANT_ID. A
			// row found through an insured id therefore reports the applicant's id, not the id
			// that matched.
			accum.append("SELECT T.APPLICANT_ID AS CUSTID,                         ");
			accum.append("   T.POLICY_CODE,                                        ");
			accum.append("   T.VALIDATE_DATE,                                      ");
			accum.append("   T.LIABILITY_STATE,                                    ");
			accum.append("   S.STATUS_NAME,                                        ");
			accum.append("   C.REAL_NAME AS HOLDERNAME,                            ");
			accum.append("   C1.REAL_NAME AS INSURANTNAME,                         ");
			accum.append("   L.PRODUCT_NAME,                                       ");
			accum.append("   TA.REAL_NAME AGENTNAME,                               ");
			accum.append("    P.AMOUNT DISCOUNT_PREM,                                     ");
			accum.append("   TO_CHAR(T.END_DATE, 'yyyy-mm-dd') END_DATE,           "); // end
			                                                    // date
			accum.append("   CASE                                                  ");
			accum.append("     WHEN (SELECT COUNT(*)                               ");
			accum.append("             FROM T_CONTRACT_PRODUCT TCP                 ");
			accum.append("            WHERE TCP.POLICY_ID = T.POLICY_ID            ");
			accum.append("              AND TCP.DIVIDEND_CHOICE IS NOT NULL) > 0 THEN         ");
			accum.append("      (SELECT TRIM(TO_CHAR(ROUND(SUM(NVL(A.DISTRI_AMOUNT, 0)), 2),  ");
			accum.append("                           '999999999990.00'))           ");
			accum.append("         FROM T_CAPITAL_DISTRIBUTE A                     ");
			accum.append("        WHERE A.DISTRI_TYPE = '11'                       ");
			accum.append("          AND A.POLICY_ID = T.POLICY_ID)                 ");
			accum.append("     ELSE                                                ");
			accum.append("      ''                                                 ");
			accum.append("   END CREATED_CASH_BONUS,                               ");
			accum.append("   (SELECT TRIM(TO_CHAR(ROUND(SUM(NVL(TCD.INTEREST_CAPITAL, 0)), 2),  ");
			accum.append("                        '999999999990.00'))              ");
			accum.append("      FROM T_CUST_DEPOSIT TCD                            ");
			accum.append("     WHERE TCD.POLICY_ID = T.POLICY_ID                   ");
			accum.append("       AND TCD.DEPOSIT_TYPE = 10) NO_GET_CASH_BONUS,     ");
			accum.append("   CASE                                                  ");
			accum.append("     WHEN (SELECT COUNT(*)                                        ");
			accum.append("            FROM T_CONTRACT_PRODUCT TCP, T_LIABILITY_CONFIG TLC   ");
			accum.append("            WHERE TCP.PRODUCT_ID = TLC.PRODUCT_ID                 ");
			accum.append("              AND TLC.LIAB_ID IN (301, 302, 303, 315)             ");
			accum.append("              AND TCP.POLICY_ID = T.POLICY_ID) > 0 THEN           ");
			accum.append("      (SELECT TRIM(TO_CHAR(ROUND(SUM(NVL(TPF.FEE_AMOUNT, 0)), 2), ");
			accum.append("                           '999999999990.00'))                    ");
			accum.append("         FROM T_PAY_FEE TPF                                       ");
			accum.append("        WHERE TPF.FEE_TYPE IN (81, 83, 85, 87)                    ");
			accum.append("          AND TPF.FEE_STATUS <> 2                        ");
			accum.append("          AND TPF.POLICY_ID = T.POLICY_ID)               ");
			accum.append("     ELSE                                                ");
			accum.append("      ''                                                 ");
			accum.append("   END DUE_OFF_SURVIVAL,                                 ");
			accum.append("  ( SELECT TRIM(TO_CHAR(ROUND(SUM(NVL(A.INTEREST_CAPITAL, 0)), 2),'999999999990.00'))    ");
			accum.append("   FROM T_CUST_DEPOSIT A WHERE A.DEPOSIT_TYPE = 16  AND A.POLICY_ID = T.POLICY_ID) DUE_OFF_SURVIVAL,  ");
			accum.append("   (SELECT TRIM(TO_CHAR(ROUND(SUM(NVL(A.BONUS_SA, 0)), 2), ");
			accum.append("                        '999999999990.00'))                ");
			accum.append("      FROM T_CAPITAL_DISTRIBUTE A                          ");
			accum.append("     WHERE A.DISTRI_TYPE = '14'                            ");
			accum.append("       AND A.POLICY_ID = T.POLICY_ID) POLICY_BONUS_SA, "); // 保单分红钱
			accum.append("   TO_CHAR(T.VALIDATE_DATE, 'yyyy-mm-dd') FIRST_PAY_DATE,  "); // first
			// time
			// payment

			accum.append("   TO_CHAR(P.PAY_TO_DATE, 'yyyy-mm-dd') PAY_TO_DATE,       ");
			accum.append("   PKG_LIFE_PUBLIC.F_GET_PAIDUP_DATE(P.PAIDUP_DATE,P.INITIAL_TYPE) PAIDUP_DATE, ");// 最后一次交费日期
			accum.append("   PKG_LIFE_PUBLIC.F_GET_REMAIN_PAY_TIMES(P.PAY_TO_DATE,   ");
			accum.append("                                          P.PAIDUP_DATE,   ");
			accum.append("                                          P.INITIAL_TYPE) REMAIN_PAY_TIMES,  ");// 余期


			accum.append("   CASE                                                     "); // 保单类型
			accum.append("     WHEN (SELECT COUNT(*)                                  ");
			accum.append("             FROM T_CONTRACT_PRODUCT A, T_PRODUCT_LIFE B    ");
			accum.append("            WHERE A.POLICY_ID = T.POLICY_ID                 ");
			accum.append("              AND A.PRODUCT_ID = B.PRODUCT_ID               ");
			accum.append("              AND B.BENEFIT_TYPE = '41') > 0 THEN           ");
			accum.append("      '万能'                                                ");
			accum.append("     WHEN (SELECT COUNT(*)                                  ");
			accum.append("             FROM T_CONTRACT_PRODUCT A, T_PRODUCT_LIFE B    ");
			accum.append("            WHERE A.POLICY_ID = T.POLICY_ID                 ");
			accum.append("              AND A.PRODUCT_ID = B.PRODUCT_ID               ");
			accum.append("              AND B.BUSI_TYPE = '3') > 0 THEN               ");
			accum.append("      '投连'                                                ");
			accum.append("     ELSE                                                   ");
			accum.append("      '普通'                                                ");
			accum.append("   END PRODUCT_TYPE,                                        ");
			accum.append("   CASE                                                     ");
			accum.append("     WHEN (SELECT COUNT(*)                                  ");
			accum.append("             FROM T_CONTRACT_PRODUCT A, T_PRODUCT_LIFE B    ");
			accum.append("             WHERE A.POLICY_ID = T.POLICY_ID                ");
			accum.append("               AND A.PRODUCT_ID = B.PRODUCT_ID              ");
			accum.append("              AND B.BENEFIT_TYPE = '41') > 0 THEN           ");
			accum.append("      (SELECT TO_CHAR(SUM(NVL(TCD.INTEREST_CAPITAL, 0)))    ");
			accum.append("         FROM T_CUST_DEPOSIT TCD                            ");
			accum.append("        WHERE TCD.POLICY_ID = T.POLICY_ID                   ");
			accum.append("          AND TCD.DEPOSIT_TYPE = 13)                        ");
			accum.append("     ELSE                                                   ");
			accum.append("      ''                                                    ");
			accum.append("   END INTEREST_CAPITAL                                     "); // 万能险账户余额
			accum.append("FROM T_CONTRACT_MASTER  T,                                  ");
			accum.append("   T_LIABILITY_STATUS S,                                    ");
			accum.append("   T_CUSTOMER         C,                                    ");
			accum.append("   T_CONTRACT_PRODUCT P,                                    ");
			accum.append("   T_CUSTOMER         C1,                                   ");
			accum.append("   T_PRODUCT_LIFE     L,                                    ");
			accum.append("   T_AGENT            TA                                    ");
			accum.append("WHERE T.AGENT_ID = TA.AGENT_ID                              ");
			accum.append("AND L.PRODUCT_ID = P.PRODUCT_ID                             ");
			accum.append("AND T.LIABILITY_STATE = S.STATUS_ID                         ");
			accum.append("AND C.CUSTOMER_ID = T.APPLICANT_ID                          ");
			accum.append("AND C1.CUSTOMER_ID = P.INSURED_1                            ");
			accum.append("AND P.POLICY_ID = T.POLICY_ID                               ");
			accum.append("AND P.PRODUCT_NUM = '100'                                   ");
			// The second IN list matches the same ids against the product's first insured,
			// P.INSURED_1.
			accum.append("AND P.INSURED_1 IN (").append(idMarks).append(")");

			pst = con.prepareStatement(accum.toString());
			// the ids are bound once for each of the two IN lists
			int index = 1;
			// Placeholders are numbered left to right across the whole statement. The first loop
			// fills the applicant list and the second the insured list: with ids A, B, C,
			// positions 1–3 get A, B, C and positions 4–6 get them again.
			for (int i = 0; i < idList.length; i++) {
				pst.setString(index++, idList[i]);
			}
			for (int i = 0; i < idList.length; i++) {
				pst.setString(index++, idList[i]);
			}
			
			rs = pst.executeQuery();
			// InternetUtil.transRowRsToList turns the result set into the returned list. This must
			// happen before the finally block hands rs to Tools.clear.
			list = InternetUtil.transRowRsToList(rs);
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
		// Reached only when the query succeeded; on any exception the catch block rethrows, so
		// callers never receive a partly filled list.
		return list;
	}

}
