/*
 * Reads insurance policy, loan, dividend and claim data from an Oracle schema over JDBC and
 * returns it as lists of HashMaps keyed by upper-case names. Each public method opens its own
 * DBean connection, builds its SQL as text, binds its parameters, and turns the rows into maps.
 * Nothing is shared between calls. lapseDetail and getResultsOfClaim build nested maps by running
 * further queries for each parent row, while getLoanAmount and getAuthorizePolicyList hand their
 * whole result set to InternetUtil.transRowRsToList. Every method passes its result sets,
 * statements and DBean to Tools.clear in a finally block and rethrows any failure unchanged.
 */
package com.ralvafen.life.internet;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.Log;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.claim.std.subscribenew.subscribemain.SubscribeDAO;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no fields, so one instance can serve any number of calls; each method obtains and releases
 * its own connection.
 */
public class InternetInterfaceDao {

	/**
	 * 保单终止失效
	 */
	@SuppressWarnings({ "rawtypes", "unused", "unchecked" })
	public List lapseDetail(Long customerId, String policyCode, String dueTime) throws Exception {

		// listMain is the value returned; it holds a header map first and then at most one policy
		// map.
		List listMain = new ArrayList();
		List listProduct = new ArrayList();
		Map mapMain = new HashMap();
		Map mapProDetail = null;
		DBean db = new DBean();
		PreparedStatement pstMain = null;
		PreparedStatement pstProduct = null;
		ResultSet rsMain = null;
		ResultSet rsProduct = null;
		Connection con;
		StringBuffer buffMain = new StringBuffer();
		StringBuffer buffProduct = new StringBuffer();
		try {
			// connect must run before getConnection, since every statement below is prepared on
			// that connection.
			db.connect();
			con = db.getConnection();
			// Joins the problem item twice on ITEM_ID (PP and TPP) with its letter print row, its
			// main receiver, the policy and the applicant. ADDRESS_FEE is the four address columns
			// joined end to end. INTEREST_SUM becomes fixed two-decimal text, so 12.5 comes back
			// as "12.50" and a null sum as "0.00"; TRIM removes the space TO_CHAR leaves for the
			// sign.
			buffMain.append("  SELECT TPP.ITEM_ID ITEM_ID,\t\t\t                                                                                \n");
			buffMain.append("         TCM.ADDRESS_FEE || TCM.ADDRESS_FEE_2 || TCM.ADDRESS_FEE_3 ||                                                  \n");
			buffMain.append("         TCM.ADDRESS_FEE_4 ADDRESS_FEE, --通讯地址                                                                     \t\t\t\n");
			buffMain.append("         TC.REAL_NAME REAL_NAME, --客户姓名                                                                            \t\t\t\n");
			buffMain.append("         TCM.POLICY_CODE POLICY_CODE, --保单号                                                                         \t\t\t\n");
			buffMain.append("         LPM.END_DATE END_DATE, --终止日期                                                                             \t\t\t\n");
			buffMain.append("         LPM.TXT_CONTENT TXT_CONTENT, --保单停效原因                                                                   \t\t\t\n");
			buffMain.append("         TRIM(TO_CHAR(nvl(LPM.INTEREST_SUM, 0), '9999999999999990.00')) INTEREST_SUM --未清偿贷款及利息        \t\t\t\n");
			buffMain.append("    FROM T_POLICY_PROBLEM    PP,                                                                                       \n");
			buffMain.append("         T_LETTER_PRINT_MAIN LPM,                                                                                      \n");
			buffMain.append("         T_LETTER_RECEIVER   LR,                                                                                       \n");
			buffMain.append("         T_POLICY_PROBLEM    TPP,                                                                                      \n");
			buffMain.append("         T_CONTRACT_MASTER   TCM,                                                                                      \n");
			buffMain.append("         T_CUSTOMER          TC                                                                                        \n");
			buffMain.append("   WHERE PP.CATEGORY_ID = 140102                                                                                       \n");
			buffMain.append("     AND PP.ITEM_ID = TPP.ITEM_ID                                                                                      \n");
			buffMain.append("     AND PP.ITEM_ID = LPM.ITEM_ID                                                                                      \n");
			buffMain.append("     AND LR.ITEM_ID = PP.ITEM_ID                                                                                       \n");
			buffMain.append("     AND LR.MAIN_RECEIVER = 'Y'                                                                                        \n");
			buffMain.append("     AND TPP.POLICY_ID = TCM.POLICY_ID                                                                                 \n");
			buffMain.append("     AND TCM.APPLICANT_ID = TC.CUSTOMER_ID                                                                             \n");
			buffMain.append("     AND TPP.CATEGORY_ID = 140102                                                                                      \n");
			buffMain.append("     AND TPP.BATCH_ID IS NOT NULL                                                                                      \n");
			buffMain.append("     AND TPP.TREAT_STATUS > 1                                                                                          \n");
			// Four placeholders in order: applicant id, policy code, and dueTime twice for the two
			// ends of the date window.
			buffMain.append("     AND TCM.APPLICANT_ID = ?                                                                                 \t\t\t\n");
			buffMain.append("     AND TCM.POLICY_CODE = ?                                                                           \t\t\t\t\n");
			// TRUNC of the parsed day and the same day plus one give a half-open window covering
			// every INSERT_TIME on that calendar day, from midnight up to but not including the
			// next midnight.
			buffMain.append("     AND TPP.INSERT_TIME >= TRUNC(TO_DATE(?, 'yyyy-MM-dd'))                                                 \t\t\t\n");
			buffMain.append("     AND TPP.INSERT_TIME < TRUNC(TO_DATE(?, 'yyyy-MM-dd')) + 1                                              \t\t\t\n");
			buffMain.append("   ORDER BY TCM.POLICY_CODE                                                                                           \n");
			pstMain = con.prepareStatement(buffMain.toString());
			// customerId is unboxed here, so a null customerId throws NullPointerException before
			// the query runs.
			pstMain.setLong(1, customerId.longValue());
			pstMain.setString(2, policyCode);
			pstMain.setString(3, dueTime);
			pstMain.setString(4, dueTime);
			// The statement text and all bound values go to the debug log.
			Log.debug("lapseDetail.buffMain.sql>>>>>>>>>>>>>>>>>>>>>>>>: " + buffMain.toString());
			Log.debug("lapseDetail.buffMain.customerId>>>>>>>>>>>>>>>>>: " + customerId);
			Log.debug("lapseDetail.buffMain.policyCode>>>>>>>>>>>>>>>>>: " + policyCode);
			Log.debug("lapseDetail.buffMain.dueTime>>>>>>>>>>>>>>>>>>>>: " + dueTime);
			rsMain = pstMain.executeQuery();
			// The header map is added whether or not a row matches. A caller therefore gets a list
			// of size 1 when nothing matches and size 2 when a policy is found, with RETURN_FLAG
			// "0" in both cases.
			Map head_map = new HashMap();
			head_map.put("RETURN_FLAG", "0");
			head_map.put("RETURN_MESSAGE", "成功");
			head_map.put("CHANGE_ID", "");
			listMain.add(head_map);

			// only the first matching record is returned
			if (rsMain.next()) {
				// Every column is read as a String, including END_DATE, so its text form depends
				// on the driver's date-to-string conversion.
				mapMain.put("ITEM_ID", rsMain.getString("ITEM_ID"));
				mapMain.put("ADDRESS_FEE", rsMain.getString("ADDRESS_FEE")); //通讯地址
				mapMain.put("REAL_NAME", rsMain.getString("REAL_NAME")); //客户姓名
				mapMain.put("POLICY_CODE", rsMain.getString("POLICY_CODE")); //保单号
				mapMain.put("END_DATE", rsMain.getString("END_DATE")); //终止日期
				mapMain.put("TXT_CONTENT", rsMain.getString("TXT_CONTENT")); //保单停效原因
				mapMain.put("INTEREST_SUM", rsMain.getString("INTEREST_SUM")); //未清偿贷款及利息
				Log.debug("lapseDetail.buffMain.toString()>>>>>>>>>>>>>>>>>>>>: "
						+ mapMain.toString());

				// The product query is built only after a main row exists and is keyed by that
				// row's ITEM_ID. The (+) outer join keeps the letter row even when it has no list
				// parameters.
				buffProduct
						.append("  SELECT LPLP.COLUMN_1 PRODUCT_NAME, LPLP.COLUMN_2 PRODUCT_PREM\t\t\t\t  \n");
				buffProduct
						.append("    FROM T_LETTER_PRINT_MAIN LPM, T_LETTER_PRINT_LIST_PARAMETER LPLP          \n");
				buffProduct
						.append("   WHERE LPM.LETTER_PRINT_ID = LPLP.LETTER_PRINT_ID(+)                        \n");
				buffProduct
						.append("     AND LPM.ITEM_ID = ?                     \t\t\t\t\t\t\t\t  \n");
				buffProduct
						.append("   ORDER BY LPLP.LETTER_LIST_ID                                               \n");
				pstProduct = con.prepareStatement(buffProduct.toString());
				// ITEM_ID was read as text, so it is bound with setString rather than as a number.
				pstProduct.setString(1, (String) mapMain.get("ITEM_ID"));
				rsProduct = pstProduct.executeQuery();
				while (rsProduct.next()) {
					mapProDetail = new HashMap();
					mapProDetail.put("PRODUCT_NAME",
							rsProduct.getString("PRODUCT_NAME"));
					mapProDetail.put("PRODUCT_PREM",
							rsProduct.getString("PRODUCT_PREM"));
					listProduct.add(mapProDetail);
				}
				Log.debug("lapseDetail.listProduct.toString()>>>>>>>>>>>>>>>>>>>>: "
						+ listProduct.toString());
				// The main query already required a T_LETTER_PRINT_MAIN row for this ITEM_ID, and
				// the join is outer, so PRODUCT holds at least one map. That map has null
				// PRODUCT_NAME and PRODUCT_PREM when the letter has no parameter rows.
				mapMain.put("PRODUCT", listProduct);
				listMain.add(mapMain);
			}
			Log.debug("lapseDetail.listMainAll>>>>>>>>>>>>>>>: "
					+ listMain.toString());
		} catch (Exception e) {
			throw e;
		} finally {
			// The statements are handed over first and the DBean last, so the connection is
			// released only after both statements. The product pair is still null when no main row
			// matched.
			Tools.clear(rsMain, pstMain, null);
			Tools.clear(rsProduct, pstProduct, db);
		}
		return listMain;
	}

	// 贷款信息查询
	public List getLoanAmount(Map map) throws Exception {
		// This empty list is replaced by the result of transRowRsToList once the query runs.
		List list = new ArrayList();
		DBean db = new DBean();
		PreparedStatement pst = null;
		Connection conn = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer();
		// POLICY_CODE, START_DATE and END_DATE are cast to String, so a non-String value throws
		// ClassCastException. CUSTOMER_IDS goes through String.valueOf, so any type is accepted,
		// and a missing key becomes the text "null".
		String policyCode = (String) map.get("POLICY_CODE");
		String customerIds = String.valueOf(map.get("CUSTOMER_IDS"));
		String startDate = (String) map.get("START_DATE");
		String endDate = (String) map.get("END_DATE");
		// the id list is spliced into the statement, so only plain id lists are accepted
		if (!customerIds.matches("(-?\\d|[\\s,'])*") && !"null".equals(customerIds)) {
			throw new IllegalArgumentException("invalid CUSTOMER_IDS");
		}
		try {
			db = new DBean();
			db.connect();
			conn = db.getConnection();
			sql.append("   SELECT CM.POLICY_CODE,                                               ");
			sql.append("          TLL.LOAN_TIME,                                                ");
			// Each loan row's amount lands in exactly one of four columns chosen by LOAN_CODE, and
			// the other three are 0. A row with LOAN_CODE 3 and amount 500 gives REPAY_AMOUNT 500
			// and 0 in CAPITAL_AMOUNT, BALANCE_AMOUNT and LOAN_AMOUNT.
			sql.append("          DECODE(TLL.LOAN_CODE, 1, TLL.LOAN_AMOUNT, 0) CAPITAL_AMOUNT,  ");
			sql.append("          DECODE(TLL.LOAN_CODE, 3, TLL.LOAN_AMOUNT, 0) REPAY_AMOUNT,    ");
			sql.append("          DECODE(TLL.LOAN_CODE, 7, TLL.LOAN_AMOUNT, 0) BALANCE_AMOUNT,  ");
			sql.append("          DECODE(TLL.LOAN_CODE, 8, TLL.LOAN_AMOUNT, 0) LOAN_AMOUNT,     ");
			// The inner view lists RATE_TYPE '2' rates newest first. The outer filter keeps rates
			// that started on or before the account's SETTLED_TIME in the policy's MONEY_ID, and
			// ROWNUM < 2 takes the first of those, giving the latest rate already in force at
			// settlement. The result is null when none qualifies.
			sql.append("          (SELECT INTEREST_RATE                                         ");
			sql.append("             FROM (SELECT TSR.INTEREST_RATE,TSR.START_DATE,TSR.MONEY_ID ");
			sql.append("                     FROM T_SERVICE_RATE TSR                            ");
			sql.append("                    WHERE TSR.RATE_TYPE = '2'                           ");
			sql.append("                    ORDER BY TSR.START_DATE DESC)                       ");
			sql.append("            WHERE START_DATE <= TLA.SETTLED_TIME AND                    ");
			sql.append("                  MONEY_ID = CM.MONEY_ID AND                            ");
			sql.append("             ROWNUM < 2) INTEREST_RATE,                                 ");
			// The column returned as SETTLED_TIME is the stored settlement time moved six months
			// later, not the stored value itself.
			sql.append("          ADD_MONTHS(TLA.SETTLED_TIME, 6) SETTLED_TIME,                 ");
			sql.append("          TPC.BIZ_CHANNEL,                                              ");
			sql.append("          TCBC.CHANNEL_DESC                                             ");
			sql.append("     FROM T_CONTRACT_MASTER CM,                                         ");
			sql.append("          T_CUSTOMER        TC,                                         ");
			sql.append("          T_LOAN_ACCOUNT    TLA,                                        ");
			sql.append("          T_LOAN_LIST       TLL,                                        ");
			sql.append("          T_POLICY_CHANGE   TPC,                                        ");
			sql.append("          T_CS_BIZ_CHANNEL  TCBC                                        ");
			sql.append("    WHERE CM.POLICY_ID = TLA.POLICY_ID                                  ");
			sql.append("      AND CM.APPLICANT_ID = TC.CUSTOMER_ID                              ");
			sql.append("      AND TLA.ACCOUNT_ID = TLL.ACCOUNT_ID                               ");
			sql.append("      AND TPC.CHANGE_ID = TLL.CHANGE_ID                                 ");
			sql.append("      AND TPC.BIZ_CHANNEL = TCBC.BIZ_CHANNEL                            ");
			sql.append("      AND TLA.ACCOUNT_TYPE = 1                                          ");
			sql.append("      AND TPC.SERVICE_ID IN (204, 302)                                  ");
			sql.append("      AND TC.CUSTOMER_ID in (                                           ");
			// The validated id text is spliced in as written, so quoted and unquoted id lists both
			// reach the IN list unchanged.
			sql.append(customerIds);
			sql.append(")  ");
			// Each optional filter is appended only when InternetUtil.checkIsNull returns true for
			// its key. The binding below repeats the same three tests in the same order, so the
			// count of ? always matches the values bound.
			if (InternetUtil.checkIsNull(map.get("POLICY_CODE"))) {
				sql.append("      AND CM.POLICY_CODE in (?)                                     ");
			}
			if (InternetUtil.checkIsNull(map.get("START_DATE"))) {
				sql.append("      AND TLL.LOAN_TIME >= to_date(?,'yyyy-mm-dd')                  ");
			}
			if (InternetUtil.checkIsNull(map.get("END_DATE"))) {
				sql.append("      AND TLL.LOAN_TIME < to_date(?,'yyyy-mm-dd') +1                ");
			}
			pst = conn.prepareStatement(sql.toString());
			// index advances only for filters that were added. With only START_DATE and END_DATE
			// present, startDate binds to 1 and endDate to 2.
			int index = 1;
			if (InternetUtil.checkIsNull(map.get("POLICY_CODE"))) {
				pst.setString(index++, policyCode);
			}
			if (InternetUtil.checkIsNull(map.get("START_DATE"))) {
				pst.setString(index++, startDate);
			}
			if (InternetUtil.checkIsNull(map.get("END_DATE"))) {
				pst.setString(index++, endDate);
			}
			rs = pst.executeQuery();
			list = InternetUtil.transRowRsToList(rs);
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
		return list;
	}

	/**
	 * Lists the policies whose applicant is among CUSTOMER_IDS and that pass the fixed product,
	 * dividend-choice and state filters. Each row carries the policy code, the product name and
	 * the bonus mode id and name, all converted by InternetUtil.transRowRsToList.
	 */
	public List getAuthorizePolicyList(Map map) throws Exception {
		List list = new ArrayList();
		DBean db = new DBean();
		PreparedStatement pst = null;
		Connection conn = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer();
		// The raw map value is kept for splicing and its String.valueOf text is checked with the
		// same pattern as getLoanAmount, so a missing key again yields IN (null).
		Object customerIds = map.get("CUSTOMER_IDS");
		// the id list is spliced into the statement, so only plain id lists are accepted
		String customerIdText = String.valueOf(customerIds);
		if (!customerIdText.matches("(-?\\d|[\\s,'])*") && !"null".equals(customerIdText)) {
			throw new IllegalArgumentException("invalid CUSTOMER_IDS");
		}

		try {
			db = new DBean();
			db.connect();
			conn = db.getConnection();
			sql.append("    SELECT CM.POLICY_CODE,                          ");
			sql.append("           TPL.PRODUCT_NAME MASTER_PRODUCT_NAME,    ");
			sql.append("           TBM.MODE_ID      BONUS_MODE,             ");
			sql.append("           TBM.MODE_NAME    BONUS_MODE_NAME         ");
			sql.append("      FROM T_CONTRACT_PRODUCT TCP,                  ");
			sql.append("           T_CONTRACT_MASTER  CM,                   ");
			sql.append("           T_PRODUCT_LIFE     TPL,                  ");
			sql.append("           T_BONUS_MODE       TBM                   ");
			sql.append("     WHERE CM.POLICY_ID = TCP.POLICY_ID             ");
			sql.append("       AND TCP.PRODUCT_ID = TPL.PRODUCT_ID          ");
			sql.append("       AND TCP.DIVIDEND_CHOICE = TBM.MODE_ID        ");
			sql.append("       AND TPL.BUSI_TYPE IN (2, 4)                  ");
			// The join on DIVIDEND_CHOICE = MODE_ID, together with the fixed DIVIDEND_CHOICE of 4,
			// means BONUS_MODE is always 4 in the result.
			sql.append("       AND TCP.DIVIDEND_CHOICE = 4                  ");
			sql.append("       AND CM.LIABILITY_STATE = 1                   ");
			sql.append("       AND TCP.PRODUCT_NUM = '100'                  ");
			sql.append("       AND CM.SUSPEND = 'N'                         ");
			// A policy is dropped if any of its T_POLICY_PREM rows has FEE_STATUS '4' or '6'. One
			// such row is enough to exclude it.
			sql.append("       AND NOT EXISTS (SELECT 1                     ");
			sql.append("              FROM T_POLICY_PREM TPP                ");
			sql.append("             WHERE TPP.POLICY_ID = CM.POLICY_ID     ");
			sql.append("               AND TPP.FEE_STATUS IN ('4', '6'))    ");
			sql.append("       AND CM.APPLICANT_ID IN (                     ");
			// StringBuffer.append(Object) uses String.valueOf, so the text spliced here is exactly
			// the text validated above.
			sql.append(customerIds);
			sql.append(")     ");
			// Every filter is literal or spliced, so the statement runs with no bound parameters.
			pst = conn.prepareStatement(sql.toString());

			rs = pst.executeQuery();
			list = InternetUtil.transRowRsToList(rs);
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
		return list;
	}

	/**
	 * Builds a three-level tree for one claim case and insured. It returns a list of policy maps,
	 * each holding ITEM_INFO as a list of product maps, and each product map holds LIB_INFO as a
	 * list of liability payment maps. An empty list means the case has no policy for that insured.
	 */
	public List getResultsOfClaim(Long insuredId, Long caseId) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;
		ResultSet rs1 = null;
		PreparedStatement ps1 = null;
		ResultSet rs2 = null;
		PreparedStatement ps2 = null;
		DBean db = new DBean();
		ArrayList policyList = new ArrayList();
		try {
			db.connect();
			Connection conn = db.getConnection();

			// DISTINCT gives one row per policy even when the case has several claim-policy rows
			// for it. Both caseId and insuredId must match, so a case belonging to another insured
			// returns nothing.
			String sql = " select distinct  b.policy_id ,c.policy_code "
					+ " from t_claim_case a ,t_claim_policy b ,t_contract_master c "
					+ "\t where a.case_id=? and a.case_id=b.case_id and b.policy_id=c.policy_id  and a.insured_id=? ";

			ps = conn.prepareStatement(sql);
			// caseId and insuredId are unboxed by setLong, so a null argument throws
			// NullPointerException before any query runs.
			ps.setLong(1, caseId);
			ps.setLong(2, insuredId);
			rs = ps.executeQuery();
			while (rs.next()) {
				ArrayList itemList = new ArrayList();
				HashMap policyMap = new HashMap();
				long policyId = rs.getLong("policy_id");
				Log.debug("---------policyId--:" + policyId);
				// For the current policy and case, takes the claim products with
				// register_conclusion '1' and joins their product abbreviation. The outer join to
				// T_AUDIT_CONCLUSION keeps products with no matching conclusion, which then have a
				// null audit_conclusion.
				sql = "       select tcp.item_id, tpl.PRODUCT_ABBR,                         ac.conclusion_desc audit_conclusion,                         "
						+ "tcp.audit_according,                         nvl(tcp.return_amount,0)return_amount , nvl(tcp.rb_bonus_amount,0)rb_bonus_amount                   from t_claim_product    tcp,                         t_product_life     tpl,                         t_contract_product cp,                         T_AUDIT_CONCLUSION ac                   where cp.policy_id = ?                     and tcp.case_id = ?                     "
						+ "and tcp.product_id = tpl.product_id                     and tcp.item_id = cp.item_id                     and tcp.audit_conclusion = ac.audit_conclusion(+)"
						+ "   and tcp.register_conclusion='1'       ";
				ps1 = conn.prepareStatement(sql);
				ps1.setLong(1, policyId);
				ps1.setLong(2, caseId);
				rs1 = ps1.executeQuery();
				while (rs1.next()) {
					HashMap itemMap = new HashMap();
					ArrayList libList = new ArrayList();
					long itemId = rs1.getLong("item_id");
					// 去责任上取数据

					sql = "     \tselect tlp.liab_id, tl.LIAB_NAME, nvl(tlp.pay_amount,0)PAY_AMOUNT\t\t\t          "
							+ "\t  from t_liability_pay tlp, t_liability tl\t\t\t          "
							+ "\t where tlp.liab_id = tl.liab_id\t\t\t  \t\t\t\t      "
							+ "\t   and case_id = ?\t\t\t  \t\t\t\t   \t\t\t      "
							+ "\t   and item_id = ?\t\t\t\t\t\t\t             ";
					ps2 = conn.prepareStatement(sql);
					ps2.setLong(1, caseId);
					ps2.setLong(2, itemId);
					rs2 = ps2.executeQuery();
					Log.debug("-------caseId" + caseId + "--------itemId"
							+ itemId + "-----sql" + sql);
					while (rs2.next()) {
						HashMap libMap = new HashMap();
						libMap.put("LIAB_ID", rs2.getString("liab_id"));
						libMap.put("LIAB_NAME", rs2.getString("LIAB_NAME"));
						libMap.put("LIB_PAYA_MOUNT",
								rs2.getBigDecimal("PAY_AMOUNT").toString());
						libList.add(libMap);
					}
					itemMap.put("PRODUCT_NAME", rs1.getString("PRODUCT_ABBR"));
					itemMap.put("AUDIT_CONCLUSION",
							rs1.getString("audit_conclusion"));
					itemMap.put("AUDIT_ACCORDING",
							rs1.getString("audit_according"));
					// return_amount is wrapped in NVL in the product query, so a missing amount is
					// reported as "0".
					itemMap.put("RETURN_AMOUNT", rs1.getBigDecimal(
							"return_amount").toString());
					itemMap.put("LIB_INFO", libList);
					itemList.add(itemMap);
					// The liability statement is closed after each product, and a new one is
					// prepared for the next product, so at most one stays open at a time.
					Tools.clear(rs2, ps2, null);
				}

				policyMap.put("POLICY_CODE", rs.getString("policy_code"));// 保单号
				// The per-policy amounts come from further lookups with fixed codes. Fees use
				// getFeeAmountByFeeTyoe with 21, 22 and 572, accounts use
				// getFeeAmountByAccountTyoe with "2" and "1", and bonus and interest come from
				// getPolicyRBBonus and SubscribeDAO.getClaimInterest.
				policyMap.put("NON_PAYMENT_PREMIUMS",
						getFeeAmountByFeeTyoe(caseId, policyId, 21).toString());// 欠费保费金额
				policyMap.put("OVERFLOW_PREMIUMS",
						getFeeAmountByFeeTyoe(caseId, policyId, 22).toString());// 溢缴保费金额
				policyMap.put("SELF_PAD",
						getFeeAmountByAccountTyoe(caseId, policyId, "2")
								.toString());// 自垫
				policyMap
						.put("NORMAL_LOAN", getFeeAmountByAccountTyoe(caseId,
								policyId, "1").toString());// 普通贷款
				policyMap.put("POLICY_BONUS",
						getPolicyRBBonus(caseId, policyId).toString());// 保单现金红利
				// Unlike the other amounts, SURVIVAL_FEE and INTEREST_FEE are stored as the
				// returned objects without toString, so their value types can differ from the
				// String entries.
				policyMap.put("SURVIVAL_FEE",
						getFeeAmountByFeeTyoe(caseId, policyId, 572));// 生存给付金额
				policyMap.put("INTEREST_FEE", new SubscribeDAO()
						.getClaimInterest(caseId, policyId, 117));// 其它给付类型：利息
				policyMap.put("ITEM_INFO", itemList);// 险种责任信息
				policyList.add(policyMap);
				// The product-level statement for this policy is closed before the next policy row
				// is read.
				Tools.clear(rs1, ps1, null);
			}
			// Returning from inside try still runs the finally block, which releases the outer
			// statement and the DBean.
			return policyList;
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, ps, db);
		}

	}

}
