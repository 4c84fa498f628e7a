/*
 * Runs read-only SQL queries and one stored-procedure call for a policy code or a list of customer
 * or party numbers, and returns the rows as lists of maps. Each public method opens its own DBean
 * connection, binds its parameters, and either copies rows through InternetUtil.transRowRsToList
 * or builds each row map by hand. The hand-built lists start with a header map (RETURN_FLAG "0",
 * empty RETURN_MESSAGE and CHANGE_ID) followed by one map per row. Per-row detail comes from
 * private helpers called inside the row loop, each opening a second connection while the outer
 * result set is still open. Every method hands its resources to Tools.clear in finally and
 * rethrows failures to the caller.
 */
package com.ralvafen.life.internet;

import com.ralvafen.framework.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Log;
import com.ralvafen.life.bean.pub.common.Tools;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data-access methods that build policy, investment and universal-product lists
 * from the database.
 */
public class InternetInterfaceDao {

	/**
	 * 保单自动垫款列表查询（GetPolicyAutoPremInfo）
	 * 
	 * @param policyCode
	 *            保单号
	 * @return List
	 */
	public List getPolicyAutoPremInfo(String policyCode) throws Exception {
		// Final result holds the header map at index 0 and then the row maps; rows are gathered in
		// mainList first so the header can be placed ahead of them after the loop.
		List list = new ArrayList();
		List mainList = new ArrayList();
		Map headMap = new HashMap();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			db.connect();
			Connection con = db.getConnection();

			StringBuilder accum = new StringBuilder();

			accum.append("SELECT B.ITEM_ID,");
			accum.append("       C.INTERNAL_ID,");
			accum.append("       C.PRODUCT_NAME,");
			accum.append("       D.STATUS_NAME,");
			accum.append("       B.DISCOUNT_PREM,");
			accum.append("       B.NEXT_DISCOUNT_PREM");
			accum.append("  FROM T_CONTRACT_MASTER  A,");
			accum.append("       T_CONTRACT_PRODUCT B,");
			accum.append("       T_PRODUCT_LIFE     C,");
			accum.append("       T_PREM_STATUS      D");
			accum.append(" WHERE A.POLICY_ID = B.POLICY_ID");
			accum.append("   AND A.POLICY_CODE = ?");
			// Only products with LIABILITY_STATE 1, no END_CAUSE and PREM_STATUS 7 are listed, and
			// the join to T_PREM_STATUS on that same status supplies the STATUS_NAME text.
			accum.append("   AND B.LIABILITY_STATE = 1");
			accum.append("   AND B.END_CAUSE IS NULL");
			accum.append("   AND B.PREM_STATUS = 7");
			accum.append("   AND B.PRODUCT_ID = C.PRODUCT_ID");
			accum.append("   AND B.PREM_STATUS = D.STATUS_ID");
			pst = con.prepareStatement(accum.toString());
			pst.setString(1, policyCode);
			rs = pst.executeQuery();

			long itemId = 0;
			while (rs.next()) {
				Map map = new HashMap();
				// getLong returns 0 for a SQL NULL ITEM_ID, and that 0 is then passed on to
				// calcEndAutoPrem.
				itemId = rs.getLong("ITEM_ID");
				map.put("ITEM_ID", String.valueOf(itemId));
				map.put("INTERNAL_ID", rs.getString("INTERNAL_ID"));
				map.put("PRODUCT_NAME", rs.getString("PRODUCT_NAME"));
				map.put("PREM_STATUS_NAME", rs.getString("STATUS_NAME"));
				map.put("CUR_DIS_PREM", rs.getString("DISCOUNT_PREM"));
				map.put("NEXT_DIS_PREM", rs.getString("NEXT_DISCOUNT_PREM"));
				// END_FEE is the only value stored as a BigDecimal instead of a String; each row
				// makes one stored-procedure call on a new connection, so N rows cost N extra
				// calls while rs stays open.
				map.put("END_FEE", calcEndAutoPrem(itemId));
				mainList.add(map);
			}

			// The header is written only after every row succeeded; an exception in the loop or in
			// calcEndAutoPrem skips it and propagates, so callers never receive a partial list
			// with flag 0.
			headMap.put("RETURN_FLAG", "0");
			headMap.put("RETURN_MESSAGE", "");
			headMap.put("CHANGE_ID", "");

			list.add(headMap);
			list.addAll(mainList);

			return list;
		} catch (Exception e) {
			throw e;
		} finally {
			// Runs after the return statement as well, so the connection is handed to Tools.clear
			// on the success path and on failure.
			Tools.clear(rs, pst, db);
		}
	}

	/**
	 * 结束自垫保费计算（按明天的日期计算）
	 * 
	 * @param itemId
	 *            险种项目ID
	 * @return 结束自垫保费，保留两位小数
	 * @throws GenericException
	 */
	private BigDecimal calcEndAutoPrem(long itemId) throws GenericException {
		BigDecimal endAutoPrem = null;
		DBean db = new DBean();
		Connection conn = null;
		CallableStatement stmt = null;
		try {

			// The procedure is evaluated as of tomorrow; add(DATE, 1) rolls across month and year
			// ends, so 31 December becomes 1 January of the next year.
			Calendar cl = Calendar.getInstance();
			cl.setTime(cl.getTime());
			cl.add(Calendar.DATE, 1);
			java.util.Date date = cl.getTime();

			db.connect();
			conn = db.getConnection();
			stmt = conn
					.prepareCall("{call pkg_life_ps_calc_ci.p_end_auto_prem_new(?,?,?)}");
			stmt.setLong(1, itemId);
			// java.sql.Date.valueOf accepts only yyyy-[m]m-[d]d text and carries no time of day; a
			// string of another shape throws IllegalArgumentException, which the catch below
			// passes to ExceptionFactory.parse.
			stmt.setDate(2, java.sql.Date
					.valueOf(Tools.Date2String(date)));
			// Parameter 3 is the OUT value read back after execute, so it has to be registered
			// before execute runs.
			stmt.registerOutParameter(3, java.sql.Types.NUMERIC);
			stmt.execute();

			endAutoPrem = stmt.getBigDecimal(3);
			// A NULL out value becomes zero so the setScale at the end does not meet null on this
			// path.
			if (endAutoPrem == null) {
				endAutoPrem = new BigDecimal(0);
			}
			Log.debug("dev.trace ====>>>> 结束自垫保费计算 endAutoPrem="
					+ endAutoPrem);
			stmt.close();
		} catch (Exception e) {
			// All failures, checked or not, are converted by ExceptionFactory.parse and the result
			// is thrown to the caller.
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, stmt, db);
		}
		// Rounds to two places with banker's rounding: 12.345 becomes 12.34 and 12.355 becomes
		// 12.36, because ties go to the even neighbouring digit.
		return  endAutoPrem.setScale(2, BigDecimal.ROUND_HALF_EVEN);
	}

	/***************************************************************************
	 * 获取投资型保单列表（GetInvestCansurrPolicyList）
	 * 
	 * @param customerIds
	 *            客户号（逗号分隔）
	 * @return List
	 */
	public List getInvestCansurrPolicyList(String customerIds) throws Exception {
		List list = new ArrayList();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			db.connect();
			Connection con = db.getConnection();

			StringBuilder accum = new StringBuilder();

			// one bind marker per comma-separated customer id
			String[] customerIdArray = (customerIds == null ? "" : customerIds).split(",");
			StringBuilder marks = new StringBuilder();
			for (int i = 0; i < customerIdArray.length; i++) {
				// For "11,22,33" this builds "?, ?, ?", keeping the marker count equal to the
				// array length that the binding loop below relies on.
				marks.append(i == 0 ? "?" : ", ?");
			}

			accum.append("SELECT TCM.POLICY_CODE,");
			accum.append("       TCP.ITEM_ID,");
			accum.append("       TPL.INTERNAL_ID,");
			accum.append("       TPL.PRODUCT_NAME");
			accum.append("  FROM T_CONTRACT_MASTER  TCM,");
			accum.append("       T_CUSTOMER         TC,");
			accum.append("       T_CONTRACT_PRODUCT TCP,");
			accum.append("       T_PRODUCT_LIFE     TPL");
			accum.append(" WHERE TCM.APPLICANT_ID = TC.CUSTOMER_ID");
			accum.append("   AND TCM.POLICY_ID = TCP.POLICY_ID");
			accum.append("   AND TCP.PRODUCT_ID = TPL.PRODUCT_ID");
			accum.append("   AND TCP.PRODUCT_NUM = '100'");
			// Only the markers are concatenated into the SQL text; the ids themselves are bound
			// later as parameters.
			accum.append("   AND TC.CUSTOMER_ID IN (" + marks + ")");
			accum.append("   AND TCM.POLICY_TYPE IN ('1', '3')");
			accum.append("   AND TCM.LOAN_STATUS <> '1'");
			accum.append("   AND TCM.LIABILITY_STATE = 1");
			accum.append("   AND TCM.SUSPEND = 'N'");
			// A policy qualifies through either branch of the UNION ALL: it has an active,
			// unsuspended product of BUSI_TYPE 3 outside the five listed product ids, or, for
			// those five ids, its summed ACCUM_UNITS minus APPLY_UNITS per product meets the CASE
			// threshold.
			accum.append("   AND EXISTS");
			accum.append(" (SELECT 1");
			accum.append("          FROM T_CONTRACT_PRODUCT A, T_PRODUCT_LIFE B");
			accum.append("         WHERE A.POLICY_ID = TCM.POLICY_ID");
			accum.append("           AND A.SUSPEND = 'N'");
			accum.append("           AND A.LIABILITY_STATE = 1");
			accum.append("           AND A.PRODUCT_ID = B.PRODUCT_ID");
			accum.append("           AND B.BUSI_TYPE = '3'");
			accum.append("           AND B.PRODUCT_ID NOT IN (1044, 3449, 3454, 3455, 1083)");
			accum.append("        UNION ALL");
			accum.append("        SELECT 1");
			accum.append("          FROM (SELECT A.POLICY_ID, C.PRODUCT_ID, SUM(NVL(C.ACCUM_UNITS, 0)), SUM(NVL(C.APPLY_UNITS, 0))");
			accum.append("          FROM T_CONTRACT_PRODUCT A, T_PRODUCT_LIFE B, T_CONTRACT_INVEST C");
			accum.append("         WHERE A.SUSPEND = 'N'");
			accum.append("           AND A.LIABILITY_STATE = 1");
			accum.append("           AND A.PRODUCT_ID = B.PRODUCT_ID");
			accum.append("           AND C.ITEM_ID = A.ITEM_ID");
			accum.append("           AND B.BUSI_TYPE = '3'");
			accum.append("           AND B.PRODUCT_ID IN (1044, 3449, 3454, 3455, 1083)");
			accum.append("         GROUP BY A.POLICY_ID, C.PRODUCT_ID");
			// Example: product 1044 with 800 accumulated and 250 applied units leaves 550, which
			// passes the 500 threshold; the same 550 on product 3449 fails the 1000 threshold.
			// NULL unit columns count as 0 through NVL.
			accum.append("        HAVING(SUM(NVL(C.ACCUM_UNITS, 0)) - SUM(NVL(C.APPLY_UNITS, 0))) >= (CASE");
			accum.append("                 WHEN C.PRODUCT_ID = 1044 THEN");
			accum.append("                  500");
			accum.append("                 WHEN C.PRODUCT_ID IN (3449, 3454, 3455, 1083) THEN");
			accum.append("                  1000");
			accum.append("               END)) T");
			accum.append("         WHERE T.POLICY_ID = TCM.POLICY_ID)");

			pst = con.prepareStatement(accum.toString());
			for (int i = 0; i < customerIdArray.length; i++) {
				// Each id is trimmed and then one leading and one trailing single quote are
				// removed, so " '11' " binds as 11; a quote in the middle is kept.
				pst.setString(i + 1, customerIdArray[i].trim().replaceAll("^'|'$", ""));
			}
			rs = pst.executeQuery();

			// Row conversion is delegated to InternetUtil.transRowRsToList, and unlike the
			// hand-built lists this result gets no header map.
			list = InternetUtil.transRowRsToList(rs);

		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
		return list;
	}

	/**
	 * 保单部分领取信息（GetPolicyInvestPartialInfo）
	 * 
	 * @param policyCode
	 *            保单号
	 * @return List
	 * @throws Exception
	 */
	public List getPolicyInvestPartialInfo(String policyCode) throws Exception {
		List list = new ArrayList();
		List mainList = new ArrayList();
		Map headMap = new HashMap();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			db.connect();
			Connection con = db.getConnection();

			StringBuilder accum = new StringBuilder();

			// The first branch covers active, unsuspended BUSI_TYPE 3 products outside the five
			// listed ids; the second covers those five ids only when the units check passes.
			accum.append("SELECT TCP.ITEM_ID, TPL.INTERNAL_ID, TPL.PRODUCT_NAME");
			accum.append("  FROM T_CONTRACT_MASTER TCM, T_CONTRACT_PRODUCT TCP, T_PRODUCT_LIFE TPL");
			accum.append(" WHERE TCM.POLICY_ID = TCP.POLICY_ID");
			accum.append("   AND TCP.PRODUCT_ID = TPL.PRODUCT_ID");
			accum.append("   AND TCM.POLICY_CODE = ?");
			accum.append("   AND TCM.POLICY_TYPE IN ('1', '3')");
			accum.append("   AND TCM.LOAN_STATUS <> '1'");
			accum.append("   AND TCM.LIABILITY_STATE = 1");
			accum.append("   AND TCP.LIABILITY_STATE = 1");
			accum.append("   AND TCM.SUSPEND = 'N'");
			accum.append("   AND TCP.SUSPEND = 'N'");
			accum.append("   AND TCP.PRODUCT_ID NOT IN (1044, 3449, 3454, 3455, 1083)");
			accum.append("   AND TPL.BUSI_TYPE = '3'");
			// UNION removes duplicate rows; the join to T_CONTRACT_INVEST in the second branch
			// yields one row per investment row of an item, and this collapses them to one row per
			// item.
			accum.append(" UNION ");
			accum.append("SELECT TCP.ITEM_ID, TPL.INTERNAL_ID, TPL.PRODUCT_NAME");
			accum.append("  FROM T_CONTRACT_MASTER  TCM,");
			accum.append("       T_CONTRACT_PRODUCT TCP,");
			accum.append("       T_PRODUCT_LIFE     TPL,");
			accum.append("       T_CONTRACT_INVEST  TCI");
			accum.append(" WHERE TCM.POLICY_ID = TCP.POLICY_ID");
			accum.append("   AND TCP.PRODUCT_ID = TPL.PRODUCT_ID");
			accum.append("   AND TCI.ITEM_ID = TCP.ITEM_ID");
			accum.append("   AND TCM.POLICY_CODE = ?");
			accum.append("   AND TCM.POLICY_TYPE IN ('1', '3')");
			accum.append("   AND TCM.LOAN_STATUS <> '1'");
			accum.append("   AND TCM.LIABILITY_STATE = 1");
			accum.append("   AND TCP.LIABILITY_STATE = 1");
			accum.append("   AND TCM.SUSPEND = 'N'");
			accum.append("   AND TCP.SUSPEND = 'N'");
			accum.append("   AND TCP.PRODUCT_ID IN (1044, 3449, 3454, 3455, 1083)");
			accum.append("   AND TPL.BUSI_TYPE = '3'");
			accum.append("   AND EXISTS");
			accum.append(" (SELECT 1");
			// The subquery groups all of T_CONTRACT_INVEST by policy and product and is tied to
			// the outer row by POLICY_ID alone, so a product row qualifies when any product group
			// of the same policy reaches its threshold.
			accum.append("          FROM (SELECT TCI.POLICY_ID, TCI.PRODUCT_ID,");
			accum.append("                       SUM(NVL(TCI.ACCUM_UNITS, 0)),");
			accum.append("                       SUM(NVL(TCI.APPLY_UNITS, 0))");
			accum.append("                  FROM T_CONTRACT_INVEST TCI");
			accum.append("                 GROUP BY TCI.POLICY_ID, TCI.PRODUCT_ID");
			accum.append("                HAVING(SUM(NVL(TCI.ACCUM_UNITS, 0)) - SUM(NVL(TCI.APPLY_UNITS, 0))) >= (CASE");
			accum.append("         \t\t\tWHEN TCI.PRODUCT_ID = 1044 THEN");
			accum.append("          \t\t\t500");
			accum.append("         \t\t\tWHEN TCI.PRODUCT_ID IN (3449, 3454, 3455, 1083) THEN");
			accum.append("          \t\t\t1000");
			accum.append("       \t\t\tEND)) T");
			accum.append("       \t\t\t\tWHERE T.POLICY_ID = TCM.POLICY_ID)");

			pst = con.prepareStatement(accum.toString());
			// Each branch has one marker, so the same policy code is bound twice, at positions 1
			// and 2.
			pst.setString(1, policyCode);
			pst.setString(2, policyCode);
			rs = pst.executeQuery();

			long itemId = 0;
			while (rs.next()) {
				Map map = new HashMap();
				itemId = rs.getLong("ITEM_ID");
				map.put("ITEM_ID", String.valueOf(itemId));
				map.put("INTERNAL_ID", rs.getString("INTERNAL_ID"));
				map.put("PRODUCT_NAME", rs.getString("PRODUCT_NAME"));
				// Each row loads its account list with a separate query and connection while rs
				// stays open; the nested list is stored under ACCOUNT_OWN_LIST.
				map.put("ACCOUNT_OWN_LIST", getAccountOwnList(itemId));
				mainList.add(map);
			}
			headMap.put("RETURN_FLAG", "0");
			headMap.put("RETURN_MESSAGE", "");
			headMap.put("CHANGE_ID", "");
			list.add(headMap);
			list.addAll(mainList);
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
		return list;
	}

	/**
	 * 查询当前账户信息
	 * 
	 * @param itemId
	 *            险种项目ID
	 * @return List
	 * @throws Exception
	 */
	private List getAccountOwnList(long itemId) throws Exception {
		List list = new ArrayList();
		HashMap map = null;
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		BigDecimal salApply = null;
		try {
			db.connect();
			Connection con = db.getConnection();

			StringBuilder accum = new StringBuilder();

			// Lists every investment row of the item joined to its fund name; an item with no such
			// rows gives an empty list, not null.
			accum.append("SELECT T.ACCOUNT_CODE,");
			accum.append("       TF.FUND_NAME ACCOUNT_NAME,");
			accum.append("       T.ACCUM_UNITS,");
			accum.append("       T.APPLY_UNITS SALE_APPLY");
			accum.append("  FROM T_CONTRACT_INVEST T, T_FUND TF");
			accum.append(" WHERE T.ACCOUNT_CODE = TF.FUND_CODE");
			accum.append(" AND T.ITEM_ID = ?");
			pst = con.prepareStatement(accum.toString());
			pst.setLong(1, itemId);
			rs = pst.executeQuery();
			while (rs.next()) {
				map = new HashMap();
				// SALE_APPLY is read as text and parsed, so a non-numeric value would make new
				// BigDecimal throw NumberFormatException.
				String saleApply = rs.getString("SALE_APPLY");
				salApply = saleApply == null ? new BigDecimal(0) : new BigDecimal(saleApply);
				map.put("ACCOUNT_CODE", rs.getString("ACCOUNT_CODE"));
				map.put("ACCOUNT_NAME", rs.getString("ACCOUNT_NAME"));
				map.put("ACCUM_UNITS", rs.getString("ACCUM_UNITS"));
				// Scaled to four places with banker's rounding and sent as text: 2.71825 becomes
				// 2.7182 and a NULL value becomes 0.0000, while ACCUM_UNITS is passed through
				// unformatted.
				map.put("SALE_APPLY", String.valueOf(salApply.setScale(4, BigDecimal.ROUND_HALF_EVEN)));
				list.add(map);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
		return list;
	}

	/**
	 * 获取当前客户可追加的保单列表（投保人与被保险人为同一人）（GetCanAddPolicyList）
	 * 
	 * @param partyNo
	 *            客户号
	 * @return List
	 * @throws Exception
	 */
	public List getCanAddPolicyList(String partyNo) throws Exception {
		List list = new ArrayList();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			db.connect();
			Connection con = db.getConnection();

			StringBuilder accum = new StringBuilder();

			// one bind marker per party number joined by "','"
			String[] partyNoArray = String.valueOf(partyNo).split("','", -1);
			StringBuilder marks = new StringBuilder();
			for (int i = 0; i < partyNoArray.length; i++) {
				marks.append(i == 0 ? "?" : ", ?");
			}

			accum.append("SELECT TCM.POLICY_CODE,");
			accum.append("       TCP.ITEM_ID,");
			accum.append("       TPL.INTERNAL_ID,");
			accum.append("       TPL.PRODUCT_NAME,");
			accum.append("       TCM.POLICY_TYPE,");
			accum.append("       (SELECT A.TYPE_NAME");
			accum.append("          FROM T_CHANNEL_TYPE A");
			accum.append("         WHERE A.INDIVIDUAL_GROUP = TCM.POLICY_TYPE) POLICY_TYPE_NAME");
			accum.append("  FROM T_CONTRACT_MASTER  TCM,");
			accum.append("       T_CUSTOMER         TC,");
			accum.append("       T_CONTRACT_PRODUCT TCP,");
			accum.append("       T_PRODUCT_LIFE     TPL");
			accum.append(" WHERE TCM.APPLICANT_ID = TC.CUSTOMER_ID");
			accum.append("   AND TCM.POLICY_ID = TCP.POLICY_ID");
			accum.append("   AND TCP.PRODUCT_ID = TPL.PRODUCT_ID");
			// Selects policies where the applicant is insured on the joined product row and,
			// through NOT EXISTS, no product row of the policy has anyone else as insured.
			accum.append("   AND TCM.APPLICANT_ID = TCP.INSURED_1");
			accum.append("   AND NOT EXISTS (SELECT 1");
			accum.append("          FROM T_CONTRACT_PRODUCT B");
			accum.append("         WHERE B.POLICY_ID = TCM.POLICY_ID");
			accum.append("           AND B.INSURED_1 <> TCM.APPLICANT_ID)");
			accum.append("   AND TCP.PRODUCT_NUM = '100'");
			// Matching here is on TC.PARTY_NO, whereas getInvestCansurrPolicyList matches on
			// TC.CUSTOMER_ID.
			accum.append("   AND TC.PARTY_NO IN (" + marks + ")");
			accum.append("   AND TCM.POLICY_TYPE IN ('1', '3')");
			accum.append("   AND TCM.OVERDUE_MANAGE <> '2'");
			accum.append("   AND TCM.LIABILITY_STATE = 1");
			accum.append("   AND TCM.SUSPEND = 'N'");

			pst = con.prepareStatement(accum.toString());
			for (int i = 0; i < partyNoArray.length; i++) {
				// Pieces are bound as they are, without trimming or quote stripping, so values
				// must be separated by exactly ',' to match.
				pst.setString(i + 1, partyNoArray[i]);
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
	 * 保单追加万能信息查询
	 * 
	 * @param policyCode
	 *            保单号
	 * @return List
	 * @throws Exception
	 */
	public List getPolicyAddUniversalInfo(String policyCode) throws Exception {
		List list = new ArrayList();
		List mainList = new ArrayList();
		List internalList = new ArrayList();
		Map headMap = new HashMap();
		Map internalMap = new HashMap();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			db.connect();
			Connection con = db.getConnection();

			StringBuilder accum = new StringBuilder();

			accum.append("SELECT A.ITEM_ID,");
			accum.append("       A.POLICY_ID,");
			accum.append("       C.POLICY_TYPE,");
			accum.append("       B.INTERNAL_ID,");
			accum.append("       B.PRODUCT_NAME,");
			// The scalar subquery returns NULL when no T_CHARGE_MODE row matches and raises a
			// database error if more than one row matches.
			accum.append("       (SELECT TPM.CHARGE_NAME");
			accum.append("          FROM T_CHARGE_MODE TPM");
			accum.append("         WHERE TPM.CHARGE_TYPE = A.RENEWAL_TYPE) CHARGE_NAME,");
			// Dates leave the database as text in YYYY-MM-DD HH24:MI:SS form, so the row maps hold
			// strings and no Java date conversion happens.
			accum.append("       TO_CHAR(A.PAIDUP_DATE, 'YYYY-MM-DD HH24:MI:SS') FEE_DATE,");
			// Amount, benefit level and unit are joined with slashes, a missing level or unit
			// shown as 0: amount 10000, level NULL and unit 5 give 10000/0/5.
			accum.append("       A.AMOUNT || '/' || NVL(A.BENEFIT_LEVEL, 0) || '/' || NVL(A.UNIT, 0) SA_LEVE_UNIT,");
			accum.append("       A.DISCOUNT_PREM CUR_DIS_PREM,");
			accum.append("       A.NEXT_DISCOUNT_PREM NEXT_DIS_PREM,");
			accum.append("       TO_CHAR(A.VALIDATE_DATE, 'YYYY-MM-DD HH24:MI:SS') VALIDATE_DATE,");
			accum.append("       TO_CHAR(A.END_DATE, 'YYYY-MM-DD HH24:MI:SS') END_DATE");
			accum.append("  FROM T_CONTRACT_PRODUCT A,");
			accum.append("       T_PRODUCT_LIFE     B,");
			accum.append("       T_CONTRACT_MASTER  C");
			accum.append(" WHERE A.POLICY_ID = C.POLICY_ID");
			accum.append("   AND A.PRODUCT_ID = B.PRODUCT_ID");
			// There is no state filter, so every product row of the policy is returned whatever
			// its liability or suspend state.
			accum.append("   AND C.POLICY_CODE = ?");

			pst = con.prepareStatement(accum.toString());
			pst.setString(1, policyCode);
			rs = pst.executeQuery();

			String policy_type = "";
			String policy_id = "";
			while (rs.next()) {
				Map map = new HashMap();
				// policy_id and policy_type are overwritten on each row, so after the loop they
				// hold the last row's values.
				policy_id = rs.getString("POLICY_ID");
				policy_type = rs.getString("POLICY_TYPE");
				map.put("ITEM_ID", rs.getString("ITEM_ID"));
				map.put("INTERNAL_ID", rs.getString("INTERNAL_ID"));
				map.put("PRODUCT_NAME", rs.getString("PRODUCT_NAME"));
				map.put("CHARGE_NAME", rs.getString("CHARGE_NAME"));
				map.put("FEE_DATE", rs.getString("FEE_DATE"));
				map.put("SA_LEVE_UNIT", rs.getString("SA_LEVE_UNIT"));
				map.put("CUR_DIS_PREM", rs.getString("CUR_DIS_PREM"));
				map.put("NEXT_DIS_PREM", rs.getString("NEXT_DIS_PREM"));
				map.put("VALIDATE_DATE", rs.getString("VALIDATE_DATE"));
				map.put("END_DATE", rs.getString("END_DATE"));
				mainList.add(map);
			}

			// getUniversalInternalList is called only when at least one row was found; for an
			// unknown policy code the result is only the header map.
			if (mainList.size() > 0) {
				// 需要返回万能账户列表
				internalMap.put("INTERNAL_LIST", getUniversalInternalList(policy_id, policy_type));
				internalList.add(internalMap);
			}

			headMap.put("RETURN_FLAG", "0");
			headMap.put("RETURN_MESSAGE", "");
			headMap.put("CHANGE_ID", "");

			list.add(headMap);
			list.addAll(mainList);
			// The final order is header, product rows, then one map whose INTERNAL_LIST entry
			// holds the universal account list.
			list.addAll(internalList);
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
		return list;
	}

}
