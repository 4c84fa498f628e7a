/*
 * Records and reads renewal suspension results for internet-channel policies, lists a policy's pay
 * dues, pay plans and payees, looks up invoices and the due dates they cover, counts
 * suspension-cause matches, and checks fee-source and out-channel configuration tables. Every
 * method opens its own DBean connection and builds its SQL in a buffer or string. It binds
 * parameters by position and hands the result set, statement and DBean to Tools.clear in a finally
 * block, so no state is shared between calls. The SUSPEND_CODE returned by storeRenewSuspendInfo
 * is the key renewSuspendSearch later looks rows up by. queryInvoiceInfo calls getPolicyPeriod
 * once per invoice row, and each of those calls uses its own connection.
 */
package com.ralvafen.life.internet;

import com.ralvafen.framework.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.Sequ;
import com.ralvafen.life.bean.pub.common.Tools;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InternetInterfaceDao {
	/**
	 * 保存保单续期中止信息
	 * 
	 * @param orderId
	 * @param policyId
	 * @param premId
	 * @param suspend
	 * @param suspendSource
	 * @param orderFlag
	 * @param orderError
	 * @return
	 * @throws Exception
	 */
	public long storeRenewSuspendInfo(String orderId, String policyId, String premId, String suspend,
			String suspendSource, String orderFlag, String orderError) throws Exception {
		// The key is drawn from the sequence before the insert and written into the SQL text as a
		// literal rather than bound. The value returned to the caller is therefore known without
		// reading anything back from the statement.
		long seq = Sequ.getSequence("S_RENEW_SUS_INFO__SUS_CODE");
		StringBuffer buff = new StringBuffer();
		buff.append(" INSERT INTO T_INTERNET_RENEW_SUSPEND_INFO TB                     ");
		buff.append("   (SUSPEND_CODE,                                                 ");
		buff.append("    ORDER_NO,                                                     ");
		buff.append("    POLICY_ID,                                                    ");
		buff.append("    PREM_ID,                                                      ");
		buff.append("    IS_SUSPEND,                                                   ");
		buff.append("    SYS_SOURCE,                                                   ");
		buff.append("    SUSPEND_RESULT,                                               ");
		buff.append("    RESULT_CODE,                                                  ");
		buff.append("    RESULT_DESC,                                                  ");
		buff.append("    INSERT_TIME)                                                  ");
		buff.append(" VALUES                                                           ");
		// The eight placeholders take, in order, orderId, policyId, premId, the suspend flag,
		// suspendSource, the result flag, orderFlag and orderError. INSERT_TIME comes from the
		// database clock, not from the caller.
		buff.append("   (" + seq + ",?,?,?,?,?,?,?,?,sysdate)   ");

		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		long suspendCode = 0;
		try {
			db.connect();
			Connection con = db.getConnection();
			pst = con.prepareStatement(buff.toString(), Statement.RETURN_GENERATED_KEYS);
			pst.setString(1, orderId);
			pst.setString(2, policyId);
			pst.setString(3, premId);
			// Only an exact "Y" is stored as "1"; any other value, including lowercase "y", is
			// stored as "0". A null suspend throws NullPointerException before anything is
			// written.
			pst.setString(4, suspend.equals("Y") ? "1" : "0");
			pst.setString(5, suspendSource);
			// SUSPEND_RESULT is "1" only when orderFlag is exactly "1", so "2" is stored as "0".
			// RESULT_CODE still keeps the raw orderFlag, so the original value survives. A null
			// orderFlag throws here.
			pst.setString(6, orderFlag.equals("1") ? "1" : "0");
			pst.setString(7, orderFlag);
			pst.setString(8, orderError);
			pst.executeUpdate();
			// Assigned only after executeUpdate returns. A failed insert propagates its exception
			// instead of returning a code.
			suspendCode = seq;

		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
		return suspendCode;
	}

	/**
	 * Run renewSuspendSearch SQL
	 * 
	 * @param map
	 * @return
	 * @throws Exception
	 */
	public HashMap renewSuspendSearch(Map map) throws Exception {
		// The key comes from the SUSPEND_CODE entry of the map and is bound as text against the
		// numeric column written by storeRenewSuspendInfo.
		String suspendCode = Tools.toString(map.get("SUSPEND_CODE"));
		HashMap returnMap = new HashMap();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		StringBuffer buff = new StringBuffer();
		try {
			db.connect();
			Connection con = db.getConnection();
			buff.append(" SELECT * FROM T_INTERNET_RENEW_SUSPEND_INFO WHERE SUSPEND_CODE = ? ");
			pst = con.prepareStatement(buff.toString());
			pst.setString(1, suspendCode);
			rs = pst.executeQuery();
			// When no row matches, the map is returned empty, so callers must not assume any key
			// is present.
			if (rs.next()) {
				returnMap.put("SUSPEND_CODE", rs.getInt("SUSPEND_CODE"));
				// ORDER_FLAG receives the stored "1"/"0" result, while ERROR_CODE receives
				// RESULT_CODE, which holds the raw order flag.
				returnMap.put("ORDER_FLAG", rs.getString("SUSPEND_RESULT"));
				returnMap.put("ERROR_CODE", rs.getString("RESULT_CODE"));
				// Trimmed before comparing; a null SUSPEND_RESULT throws NullPointerException
				// here. The error description is added only for result "0". Source, premium id and
				// cause are added only when that row was also marked suspended.
				if ("0".equals(rs.getString("SUSPEND_RESULT").trim())) {
					returnMap.put("ORDER_ERROR", rs.getString("RESULT_DESC"));
					if ("1".equals(rs.getString("IS_SUSPEND"))) {
						returnMap.put("SUSPEND_SOURCE", rs.getString("SYS_SOURCE"));
						returnMap.put("SUSPEND_PD_ID", rs.getString("PREM_ID"));

						// pst is reassigned here, and rs at the next statement. POLICY_ID must be
						// read from the first result set before rs is replaced, which is why the
						// bind below comes before the execute.
						pst = con.prepareStatement(
								"SELECT SUSPEND_CAUSE FROM T_CONTRACT_MASTER WHERE POLICY_ID = ?");
						pst.setString(1, rs.getString("POLICY_ID"));
						rs = pst.executeQuery();
						// SUSPEND_CAUSE is added only when the policy row exists in the contract
						// master.
						if (rs.next()) {
							returnMap.put("SUSPEND_CAUSE", rs.getString("SUSPEND_CAUSE"));
						}
					}
				}
			}

		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
		return returnMap;
	}

	/**
	 * Query the pay due records of a policy, optionally limited to one plan
	 * 
	 * @param policyCode
	 * @param planId
	 * @return
	 * @throws Exception
	 */
	public List getPayDueInfo(String policyCode, String planId) throws Exception {
		List list = new ArrayList();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		StringBuffer accum = new StringBuffer();
		try {
			db.connect();
			Connection con = db.getConnection();
			accum.append("SELECT TPA.PAY_ID,");
			accum.append("      TPA.plan_id PLAN_ID ,");
			// trunc drops the time of day, so rows due on the same day carry equal PAY_DUE_DATE
			// values.
			accum.append("      trunc(TPA.pay_due_date) PAY_DUE_DATE ,");
			accum.append("      TPA.FEE_AMOUNT,");
			// Builds a "code:name" column, e.g. liability 5 gives "5:" followed by its name. With
			// no matching liability row, Oracle treats the null name as empty and the result is
			// just "5:".
			accum.append("      TPA.LIAB_ID || ':' ||");
			accum.append("      (SELECT TL.LIAB_NAME");
			accum.append("         FROM T_LIABILITY TL");
			accum.append("        WHERE TL.LIAB_ID = TPA.LIAB_ID) LIAB_ID,");
			accum.append("      TPA.PAY_NUM,");
			accum.append("      TPA.FEE_STATUS || ':' ||");
			accum.append("      (SELECT TFS.STATUS_NAME");
			accum.append("         FROM T_FEE_STATUS TFS");
			accum.append("        WHERE TFS.STATUS_ID = TPA.FEE_STATUS) FEE_STATUS");
			accum.append("  FROM T_CONTRACT_MASTER TCM, T_PAY_DUE TPA");
			accum.append("  WHERE TPA.POLICY_ID = TCM.POLICY_ID");
			accum.append("  AND TCM.POLICY_CODE = ?");
			// The plan filter is appended only for a non-null, non-empty planId. The test at the
			// bind below must stay identical so the placeholder count matches the parameters set.
			if (!"".equals(planId) && planId != null) {
				accum.append("  AND TPA.PLAN_ID = ?");
			}
			// Highest PAY_ID first.
			accum.append("  ORDER BY TPA.PAY_ID DESC");
			pst = con.prepareStatement(accum.toString());
			pst.setString(1, policyCode);
			if (!"".equals(planId) && planId != null) {
				pst.setString(2, planId);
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
	 * Query the pay plans of a policy, optionally limited by begin date range
	 * 
	 * @param policyCode
	 * @param payStartBegin
	 * @param payStartEnd
	 * @return
	 * @throws Exception
	 */
	public List getPayPlanInfo(String policyCode, String payStartBegin, String payStartEnd) throws Exception {
		List list = new ArrayList();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		StringBuffer accum = new StringBuffer();
		try {
			db.connect();
			Connection con = db.getConnection();
			
			  accum.append(" SELECT TPP.PLAN_ID,");
			   accum.append(" (select tpl.internal_id || ':' || tpl.product_abbr  ");
			   accum.append("    from t_contract_product cp, t_product_life tpl  ");
			   accum.append("   where cp.product_id = tpl.product_id  ");
			   accum.append("      and cp.item_id = tpp.item_id) PRODUCT ,  ");
			   accum.append("   tpp.liab_id || ':' ||  ");
			   accum.append("    (select t.liab_name from t_liability t where t.liab_id = tpp.liab_id) LIAB ,  ");

                         // Dates are returned as YYYY-MM-DD text rather than date values.
                         accum.append("        TO_CHAR(TPP.BEGIN_DATE, 'YYYY-MM-DD') BEGIN_DATE,");
                         accum.append("        TO_CHAR(TPP.END_DATE, 'YYYY-MM-DD') END_DATE,");
                         accum.append("        TO_CHAR(TPP.PAY_DUE_DATE, 'YYYY-MM-DD') PAY_DUE_DATE,");
                         accum.append("        TPP.PAY_TYPE || ':' ||");
                         accum.append("        (SELECT A.PAY_NAME ");
                         accum.append("        \t\tFROM T_PAY_TYPE A WHERE A.PAY_TYPE ");
                         accum.append("        \t\t\t= TPP.PAY_TYPE) PAY_TYPE,");
                         // Prefixing the empty string makes Oracle return PAY_NUM as text; the
                         // empty string is null there and concatenation ignores it.
                         accum.append("        ''||TPP.PAY_NUM  PAY_NUM ");
			 accum.append("   FROM T_CONTRACT_MASTER TCM,");
			 accum.append("   T_PAY_PLAN TPP");
                         accum.append("  WHERE TCM.POLICY_ID = ");
                         accum.append("  TPP.POLICY_ID");
                         accum.append("    AND TCM.POLICY_CODE = ?");
                         
			// The range is half-open: a plan beginning on the start day is included, and one
			// beginning on the end day is excluded. Either bound may be omitted on its own.
			if (!"".equals(payStartBegin) && payStartBegin != null) {
				accum.append("   AND TPP.begin_date >= to_date( ?,'yyyy-mm-dd') ");
			}
			if (!"".equals(payStartEnd) && payStartEnd != null) {
				accum.append("   AND TPP.begin_date < to_date( ?,'yyyy-mm-dd') ");
			}
			accum.append("  ORDER BY TPP.PLAN_ID");
			pst = con.prepareStatement(accum.toString());
			// The running index keeps binds aligned with however many optional filters were
			// appended. For example, with only payStartEnd given, it is bound to position 2.
			int i = 1;
			pst.setString(i++, policyCode);
			if (!"".equals(payStartBegin) && payStartBegin != null) {
				pst.setString(i++, payStartBegin);
			}
			if (!"".equals(payStartEnd) && payStartEnd != null) {
				pst.setString(i++, payStartEnd);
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
	 * Query the payees of one pay due record of a policy
	 * 
	 * @param policyCode
	 * @param payId
	 * @return
	 * @throws Exception
	 */
	public List getPayDuePayeeInfo(String policyCode, String payId) throws Exception {
		List list = new ArrayList();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		StringBuffer accum = new StringBuffer();
		try {
			db.connect();
			Connection con = db.getConnection();
			accum.append("SELECT TP.PAYEE_ID,");
			accum.append("   TPA.liab_id || ':' ||  ");
			accum.append("    (select t.liab_name from t_liability t where t.liab_id = TPA.liab_id) LIAB_ID ,  ");
			// Code and name joined by ':'
			accum.append("       TP.ASSIGNEE_TYPE || ':' ||");
			accum.append("       (SELECT A.TYPE_NAME");
			accum.append("          FROM T_ASSIGNEE_TYPE A");
			accum.append("         WHERE A.ASSIGNEE_TYPE ");
			accum.append("        \t = TP.ASSIGNEE_TYPE) ASSIGNEE_TYPE,");
			accum.append("       TP.PAYEE_NAME,");
			// Code and name joined by ':'
			accum.append("       TP.AUTH_DRAW || ':' ||");
			accum.append("       (SELECT B.AUTH_NAME");
			accum.append("          FROM T_AUTH_DRAW B");
			accum.append("         WHERE B.AUTH_DRAW = ");
			accum.append("         TP.AUTH_DRAW) AUTH_DRAW,");
			// Code and name joined by ':'
			accum.append("       TP.CERTI_TYPE || ':' ||");
			accum.append("       (SELECT C.TYPE FROM T_CERTI_TYPE C WHERE C.TYPE_ID");
			accum.append("      \t = TP.CERTI_TYPE) CERTI_TYPE,");

			accum.append("       TP.CERTI_CODE");
			accum.append("  FROM T_CONTRACT_MASTER TCM, ");
			accum.append("  T_PAY_DUE TPA, T_PAYEE TP");
			accum.append(" \tWHERE TCM.POLICY_ID = TPA.POLICY_ID");
			// Payees are linked to the pay due through DUE_ID, so a pay due with no payees yields
			// an empty list.
			accum.append("   AND TPA.PAY_ID = TP.DUE_ID");
			accum.append("   AND TPA.PAY_ID = ?");
			// Requiring the policy code as well means a payId that belongs to another policy
			// returns nothing.
			accum.append("   AND TCM.POLICY_CODE = ?");
			pst = con.prepareStatement(accum.toString());
			// payId is parsed with Long.valueOf, so a null or non-numeric value throws
			// NumberFormatException before the query runs.
			pst.setLong(1, Long.valueOf(payId));
			pst.setString(2, policyCode);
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
	 * Query the valid invoices of a policy
	 * @param policyCode
	 * @return
	 * @throws Exception
	 */
	public List queryInvoiceInfo(String policyCode) throws Exception {
		List<Map> list = new ArrayList();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer();
		Map<String, Object> map = new HashMap<String, Object>();
		BigDecimal invoiceId = null;
		try {
			db.connect();
			Connection con = db.getConnection();
			sql.append(
					"select tcm.policy_code,p.invoice_code,p.invoice_id,p.invoice_no,p.invoice_amount ");
			sql.append(" from t_policy_invoice p, t_contract_master tcm ");
			sql.append(" where p.policy_id = tcm.policy_id ");
			// Only invoices of type 1 with valid state 1 and off-invoice flag 'N' are listed.
			sql.append(" and p.invoice_type=1 ");
			sql.append(" and p.valid_state =1 ");
			sql.append(" and p.off_invoice_flag ='N' ");
			sql.append(" and tcm.policy_code = ? ");
			pst = con.prepareStatement(sql.toString());
			pst.setString(1, policyCode);
			rs = pst.executeQuery();

			// The status map is always the first element, and invoice maps follow from index 1. A
			// policy with no invoices yields a list of size one.
			map.put("RETURN_FLAG", "0");
			map.put("RETURN_MESSAGE", "\u6210\u529f");
			list.add(map);
			while (rs.next()) {
				map = new HashMap<String, Object>();
				invoiceId = rs.getBigDecimal("invoice_id");
				// Each row triggers a separate query on a new connection while this one stays
				// open, so n invoices mean n extra round trips.
				String policy_period = getPolicyPeriod(invoiceId);
				map.put("POLICY_CODE", rs.getString("policy_code"));
				map.put("INVOICE_CODE", rs.getString("invoice_code"));
				map.put("INVOICE_NO", rs.getString("invoice_no"));
				map.put("INVOICE_AMOUNT", rs.getBigDecimal("invoice_amount"));
				map.put("POLICY_PERIOD", policy_period);
				list.add(map);
			}
			return list;
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
	}

	/**
	 * Check whether an invoice matches the policy and applicant
	 * @param policyCode
	 * @param invoiceNo
	 * @param invoiceCode
	 * @param certiCode
	 * @return
	 * @throws Exception
	 */
	public Map queryInvoiceStatus(String policyCode, String invoiceNo, String invoiceCode,
			String certiCode) throws Exception {
		Map map = new HashMap();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer();
		try {
			db.connect();
			Connection con = db.getConnection();
			sql.append("select p.valid_state ");
			sql.append(
					" from t_policy_invoice p, t_contract_master tcm, t_customer tc  ");
			sql.append(" where p.policy_id = tcm.policy_id ");
			sql.append(" and p.invoice_type = 1 ");
			sql.append("\tand p.off_invoice_flag = 'N' ");
			// Joins the applicant's customer row so the certificate code must belong to the policy
			// applicant. valid_state is returned rather than filtered, so an invalid invoice still
			// matches.
			sql.append(" and tcm.applicant_id = tc.customer_id ");
			sql.append(" and tcm.policy_code = ? ");
			sql.append("\tand p.invoice_no = ? ");
			sql.append("\tand p.invoice_code = ? ");
			sql.append("\tand tc.certi_code = ?  ");
			pst = con.prepareStatement(sql.toString());
			pst.setString(1, policyCode);
			pst.setString(2, invoiceNo);
			pst.setString(3, invoiceCode);
			pst.setString(4, certiCode);
			rs = pst.executeQuery();
			// RETURN_FLAG is "0" whenever the query completes; a failure throws instead of setting
			// another flag.
			map.put("RETURN_FLAG", "0");
			// Only the first matching row is read. A match gives IS_MATCH "1" and the stored
			// state; no match gives "2" with INVOICE_STATUS "-1".
			if (rs.next()) {
				map.put("IS_MATCH", "1");
				map.put("INVOICE_STATUS", rs.getString(1));
			} else {
				map.put("IS_MATCH", "2");
				map.put("INVOICE_STATUS", "-1");
			}
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
		return map;
	}

	/**
	 * Query the due dates covered by an invoice, joined by commas
	 * @param invoiceId
	 * @return
	 * @throws Exception
	 */
	private String getPolicyPeriod(BigDecimal invoiceId) throws Exception {
		List list = new ArrayList();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer();
		String policyPeriod = "";
		try {
			db.connect();
			Connection con = db.getConnection();
			sql.append(
					" select distinct to_char(pf.due_time, 'yyyy-MM-dd') policy_period ");
			sql.append("  from t_policy_invoice_fee fe, t_product_fee pf  ");
			sql.append("  where fe.fee_id = pf.fee_id ");
			sql.append("  and fe.invoice_id = ? order by to_char(pf.due_time, 'yyyy-MM-dd')");
			pst = con.prepareStatement(sql.toString());
			pst.setBigDecimal(1, invoiceId);
			rs = pst.executeQuery();
			// Loop to splice the string
			while (rs.next()) {
				// Every row appends a trailing comma, e.g. three dates become "a,b,c," before the
				// trim below.
				policyPeriod = policyPeriod + rs.getString("policy_period") + ",";
			}
			// Removes only the final comma. With no rows the empty string is returned unchanged.
			if (!"".equals(policyPeriod)) {
				policyPeriod = policyPeriod.substring(0, policyPeriod.length() - 1);
			}
			return policyPeriod;

		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
	}

	/**
	 * 查询中止原因
	 * 
	 * @param policyId
	 * @return
	 * @throws Exception
	 */
	public int getCause(long policyId) throws Exception {
		List list = new ArrayList();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer();
		int num = 0;
		try {
			db.connect();
			Connection con = db.getConnection();
			// Sums two counts: the blueprint agreements with one of the listed codes linked to the
			// policy, plus 1 if the policy's bank code is the listed one. A result of 0 means
			// neither applies, and 2 could mean two agreements, or one agreement plus the bank
			// match.
			sql.append(" select sum(s)                                                       ");
			sql.append("   from (select count(1) s                                           ");
			sql.append("           from DM_AGREEMENT A, DM_BLUEPRINT B, t_contract_master C  ");
			sql.append("          WHERE A.AGREE_ID = B.AGREE_ID                              ");
			sql.append("            AND B.BLUE_ID = C.BLUE_ID                                ");
			sql.append("            AND A.AGREE_CODE IN ('00010302-0001',                    ");
			sql.append("                                 '000115-0001',                      ");
			sql.append("                                 '000201-0001',                      ");
			sql.append("                                 '000225-0001',                      ");
			sql.append("                                 '0016-0001')                        ");
			sql.append("            AND C.POLICY_ID = ?                                      ");
			sql.append("         union all                                                   ");
			sql.append("         select count(1) s                                           ");
			sql.append("           from t_contract_master tcm                                ");
			sql.append("          where tcm.policy_id =  ?                                   ");
			sql.append("            and tcm.bank_code = '0098')                              ");
			pst = con.prepareStatement(sql.toString());
			// The same policy id is bound to both halves of the union.
			pst.setLong(1, policyId);
			pst.setLong(2, policyId);
			rs = pst.executeQuery();
			// The outer aggregate yields exactly one row, so num takes that single sum.
			while (rs.next()) {
				num = rs.getInt(1);
			}
			return num;

		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
	}

	/**
	 * 在代码表中是否存在
	 * 
	 * @param feeSource
	 * @return
	 */
	public boolean existsInCodeTable(String feeSource) throws Exception {
		boolean result = false;
		DBean db = new DBean();
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		try {
			db.connect();
			conn = db.getConnection();
			psmt = conn.prepareStatement(
					"select count(1) cont from t_policy_fee_source t where t.fee_source =?");
			psmt.setString(1, feeSource);
			rs = psmt.executeQuery();
			// The count query returns one row; the break ensures only that first row is examined.
			while (rs.next()) {
				if (rs.getInt("cont") > 0) {
					result = true;
				}
				break;
			}
		} catch (Exception e) {
			// Unlike the other methods, failures are passed through ExceptionFactory.parse before
			// being thrown.
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, psmt, db);
		}
		return result;
	}

	/**
	 * 获取数据 SQL find Config
	 * 
	 * @return
	 * @throws Exception
	 */
	public boolean getOutChannelCfg(String bizChannel, int serviceId) throws Exception {
		boolean result = false;
		DBean db = new DBean();
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		// true means at least one service row pairs this service id with the channel; duplicate
		// rows change nothing.
		String sql = "select * from T_CS_OUT_CHANNEL_SERV T WHERE T.SERVICE_ID = ? AND T.BIZ_CHANNEL = ?";
		try {
			db.connect();
			conn = db.getConnection();
			pst = conn.prepareStatement(sql);
			// The int serviceId is widened to long for binding.
			pst.setLong(1, serviceId);
			pst.setString(2, bizChannel);
			rs = pst.executeQuery();
			if (rs.next()) {
				result = true;
			}
		} catch (Exception ex) {
			throw ex;
		} finally {
			Tools.clear(rs, pst, db);
		}
		return result;
	}

	/**
	 * 获取信息显示/隐藏 SQL find Config
	 * 
	 * @return
	 * @throws Exception
	 */
	public boolean getOutChannelCfg2(String bizChannel, int serviceId) throws Exception {
		boolean result = false;
		DBean db = new DBean();
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		// Same existence test against the configuration table. It is true exactly when
		// getOutChannelCfgList would return a non-empty list for the same arguments.
		String sql = "select * from T_CS_OUT_CHANNEL_CFG T WHERE T.SERVICE_ID = ? AND T.BIZ_CHANNEL= ? ";
		try {
			db.connect();
			conn = db.getConnection();
			pst = conn.prepareStatement(sql);
			pst.setLong(1, serviceId);
			pst.setString(2, bizChannel);
			rs = pst.executeQuery();
			if (rs.next()) {
				result = true;
			}

		} catch (Exception ex) {
			throw ex;
		} finally {
			Tools.clear(rs, pst, db);
		}
		return result;
	}

	/**
	 * 获取要展示的信息 SQL find Config
	 * 
	 * @return
	 * @throws Exception
	 */
	public List getOutChannelCfgList(String bizChannel, int serviceId)
			throws Exception {
		ArrayList list = new ArrayList();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		Connection conn = null;
		// No ORDER BY, so the list follows whatever order the database returns.
		String sql = " select t.if_display,t.item_symbol  from T_CS_OUT_CHANNEL_CFG T WHERE T.SERVICE_ID = ? AND T.BIZ_CHANNEL = ? ";
		try {
			db.connect();
			conn = db.getConnection();
			pst = conn.prepareStatement(sql);
			pst.setLong(1, serviceId);
			pst.setString(2, bizChannel);
			rs = pst.executeQuery();
			while (rs.next()) {
				HashMap map = new HashMap();
				// Key case differs: "item_symbol" is lowercase while "IF_DISPLAY" is uppercase,
				// and callers must read them with exactly these spellings.
				map.put("item_symbol", rs.getString("ITEM_SYMBOL"));
				map.put("IF_DISPLAY", rs.getString("IF_DISPLAY"));
				list.add(map);
			}

		} catch (Exception ex) {
			throw ex;
		} finally {
			Tools.clear(rs, pst, db);
		}
		return list;
	}

}
