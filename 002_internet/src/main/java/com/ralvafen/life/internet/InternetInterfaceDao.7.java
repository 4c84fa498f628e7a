/*
 * Runs read-only lookups against contract, premium, fee, product and customer tables. Each public
 * method creates its own DBean, connects, runs one query and passes the ResultSet, statement and
 * DBean to Tools.clear in a finally block, which runs on both return and throw. Single-key lookups
 * return a Map prefilled with defaults that each fetched row overwrites, so the last row wins.
 * Customer-list queries splice a caller-supplied id list into SQL text and return what
 * InternetUtil.transRowRsToList builds from the rows. No state is shared between calls, so they
 * can run in any order.
 */
package com.ralvafen.life.internet;
import com.ralvafen.life.bean.pub.common.AppException;
import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.Tools;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InternetInterfaceDao {
	/**
	 * 根据保单号查询保单数量及保单ID
	 * @param policyCode
	 * @return
	 * @throws Exception
	 */
	public Map getPolicyCodeCount(String policyCode)
			throws Exception {
		// Grouping by policy_id gives one row per policy id that carries this code, with cnt the
		// number of contract rows for that id.
		String sql = "   select count(*) cnt,                   cm.policy_id               from t_contract_master cm      where 1=1                         and cm.policy_code = ?     group by cm.policy_id          ";

		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		// Defaults hold when no contract has the code: count 0 and an empty policyId.
		Map map = new HashMap();
		map.put("count", 0);
		map.put("policyId", "");
		try {
			db.connect();
			Connection con = db.getConnection();

			pst = con.prepareStatement(sql);
			pst.setString(1, policyCode);
			rs = pst.executeQuery();
			// If the code maps to several policy ids, each row overwrites the previous one, so the
			// map keeps the last row in the order the database returns them.
			while (rs.next()) {
				map.put("count", rs.getInt("cnt"));
				map.put("policyId", rs.getString("policy_id"));
			}

			// For example, one policy id with two contract rows gives count 2 and that id.
			return map;

		} catch (Exception e) {
			// The exception is rethrown unchanged, and the finally block still runs.
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
	}

	/**
	 * 根据保单和缴款编号查询应缴款时间
	 * @param policyCode
	 * @param txTime
	 * @param premId
	 * @return
	 * @throws Exception
	 */
	public java.util.Date getDueTime(String policyCode, String txTime, String premId)
			throws Exception {
		// Both policyCode and premId must match the same policy for a row to come back.
		String sql = "   select a.due_time due_time                     \t  from t_policy_prem a, t_contract_master cm   \t where cm.policy_id = a.policy_id              \t   and cm.policy_code = ?                      \t   and a.prem_id = ?                           ";
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		java.util.Date dueTime = null;
		try {
			db.connect();
			Connection con = db.getConnection();

			pst = con.prepareStatement(sql);
			pst.setString(1, policyCode);
			pst.setString(2, premId);

			rs = pst.executeQuery();
			// i counts every row, including rows whose due_time is null, so two rows raise the
			// error even if one of them has no date.
			int i = 0;
			while (rs.next()) {
				// A null due_time never overwrites an earlier value, so no rows, or only null
				// dates, makes the method return null.
				if (rs.getDate("due_time") != null) {
					dueTime = rs.getDate("due_time");
				}
				i++;
			}
			// More than one matching premium row is rejected with AppException 1000043 rather than
			// choosing one.
			if (i > 1) {
				//保单返回多个当期应缴时间！
				throw new AppException(1000043L, "错误：该保单返回多个当期应缴时间！");
			}
			return dueTime;
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
	}
	/**
	 * 获取应缴实际金额
	 * @param premId
	 * @return
	 * @throws Exception
	 */
	public BigDecimal getActualPrem(String premId)
			throws Exception {
		
		String sql = " select tp.ACTUAL_PREM  discount_prem      from t_policy_prem tp                  where 1 = 1                               and tp.fee_type = 24                    and tp.prem_id = ?                  ";
		
		// Zero is returned when no fee_type 24 row exists for premId. A row whose ACTUAL_PREM is
		// SQL NULL makes getBigDecimal return null, not zero.
		BigDecimal discount_prem = new BigDecimal(0);
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			db.connect();
			Connection con = db.getConnection();

			pst = con.prepareStatement(sql);
			pst.setString(1, premId);

			rs = pst.executeQuery();
			// With several matching rows, the last one fetched wins.
			while (rs.next()) {
				discount_prem = rs.getBigDecimal("discount_prem");
			}
			return discount_prem;
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
	}

	/**
	 * 校验缴费信息是否唯一存在
	 * @param premId
	 * @return
	 * @throws Exception
	 */
	public Map getPremIdCount(String premId)
			throws Exception {
		// Because the query groups by due time, amount, policy code and prem id, cnt counts only
		// rows sharing all four values, and rows that differ come back as separate groups.
		String sql = "  select count(*) cnt,                                                         tpp.due_time,                                                         tpp.actual_prem,                                                      cm.policy_code,                                                       tpp.prem_id                                                      from t_policy_prem tpp, t_contract_master cm                         where 1 = 1                                                             and tpp.policy_id = cm.policy_id                                      and tpp.fee_type = 24                                                 and tpp.prem_id = ?                                                 group by tpp.due_time, tpp.actual_prem, cm.policy_code,tpp.prem_id ";

		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		// Defaults apply when nothing matches. actualPrem starts as Integer 0, not BigDecimal, so
		// a caller casting it must allow for both types.
		Map map = new java.util.HashMap();
		map.put("count", 0);
		map.put("dueTime", null);
		map.put("actualPrem", 0);
		map.put("policyCode", "");
		try {
			db.connect();
			Connection con = db.getConnection();

			pst = con.prepareStatement(sql);
			pst.setString(1, premId);
			rs = pst.executeQuery();
			// Only the last group fetched remains in the map, and only these four keys are filled.
			while (rs.next()) {
				map.put("count", rs.getInt("cnt"));
				map.put("dueTime", rs.getDate("due_time"));
				map.put("actualPrem", rs.getBigDecimal("actual_prem"));
				map.put("policyCode", rs.getString("policy_code"));
			}
			return map;
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
	}

	/**
	 * 构造返回的错误节点信息
	 * 
	 * @param errCode
	 * @param errDesc
	 * @param field1
	 * @param feeId
	 * @return
	 */
	private List<Object> buildMsgMap(String errCode, String errDesc,
			String field1,String feeId) {
		// Wraps one map keyed ERR_CODE, ERR_DESC, FIELD_1 and FEE_ID in a new one-element list,
		// storing the values as given, nulls included.
		List rsList = new ArrayList();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ERR_CODE", errCode);
		map.put("ERR_DESC", errDesc);
		map.put("FIELD_1", field1);
		map.put("FEE_ID", feeId);
		rsList.add(map);
		return rsList;
	}

	/**
	 * 根据feeID查询保单号
	 * 
	 * @param feeId
	 * @return
	 * @throws Exception
	 */
	public Map<String, Object> getFeeIdCount(String feeId) throws Exception {
		// Joins the fee to its contract and groups by policy code, so cnt is the number of fee
		// rows under the last policy code fetched.
		String sql = "  select count(1) cnt,cm.policy_code\t\t          from t_contract_master cm,t_policy_fee tpf     where 1=1                                         and cm.policy_id = tpf.policy_id                and tpf.fee_id = ?                         \tgroup by cm.policy_code\t\t\t\t\t\t\t";
		Map<String, Object> map = new HashMap<String, Object>();
		// With no matching fee, the count stays 0 and the policy code stays empty.
		map.put("count", Integer.valueOf(0));
		map.put("policyCode", "");
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			db.connect();
			Connection con = db.getConnection();

			pst = con.prepareStatement(sql);
			pst.setString(1, feeId);
			rs = pst.executeQuery();
			while (rs.next()) {
				map.put("count", Integer.valueOf(rs.getInt("cnt")));
				map.put("policyCode", rs.getString("policy_code"));
			}
			return map;
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
	}

	/**
	 * 根据feeId校验费用是否存在
	 * 
	 * @param feeId
	 * @return
	 * @throws Exception
	 */
	public Map<String, Object> getFeeIdCheck(String feeId) throws Exception {
		// With no GROUP BY the aggregate always returns exactly one row, so count is the number of
		// fee rows with this id whose status is 6 or 1 and whose fee_source appears in
		// t_policy_fee_source. Zero means none qualifies.
		String sql = "  SELECT count(*) cnt FROM T_POLICY_FEE TPF\t        WHERE TPF.FEE_ID = ?     and exists (select 1 from t_policy_fee_source t where t.fee_source = tpf.fee_source)  AND TPF.FEE_STATUS IN (6,1)";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("count", Integer.valueOf(0));
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			db.connect();
			Connection con = db.getConnection();

			pst = con.prepareStatement(sql);
			pst.setString(1, feeId);
			rs = pst.executeQuery();
			while (rs.next()) {
				map.put("count", Integer.valueOf(rs.getInt("cnt")));
			}
			return map;
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
	}

	/**
	 * 构造返回的拒绝节点信息
	 * 
	 * @param subJect
	 * @param reJectCode
	 * @param reJectDesc
	 * @return
	 */
	private List<Object> buildMsgMapInfo(String subJect, String reJectCode,
			String reJectDesc) {
		// Same one-element list shape as buildMsgMap, keyed SUBJECT, REJECT_CODE and REJECT_DESC.
		List rsList = new ArrayList();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("SUBJECT", subJect);
		map.put("REJECT_CODE", reJectCode);
		map.put("REJECT_DESC", reJectDesc);
		rsList.add(map);
		return rsList;
	}
	
	/**
	 * 根据投保人客户编号，校验是否满足保单地址业务受理条件
	 * @param customerIds
	 * @return
	 * @throws Exception
	 */
	public List getReissuePolicyList(String customerIds) throws Exception{
		List list = new ArrayList();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			// 客户编号列表直接拼入SQL，只允许数字、逗号、引号和空白
			if (customerIds != null && !customerIds.matches("[0-9,'\\s]*")) {
				// The pattern accepts only digits, commas, single quotes and whitespace, such as
				// 1001,1002 or '1001','1002'. A null list skips the check, becomes the text null
				// in the IN clause and matches no customer.
				throw new IllegalArgumentException("Invalid customer id list");
			}
			// Validation runs before connect, so a rejected list never opens a connection.
			db.connect();
			Connection con = db.getConnection();

			StringBuilder accum = new StringBuilder();
			accum.append("SELECT TCM.POLICY_CODE,");
			accum.append("       TCP.ITEM_ID,");
			accum.append("       TPL.INTERNAL_ID,");
			accum.append("       TPL.PRODUCT_NAME,");
			accum.append("       TCM.ADDRESS_FEE");
			accum.append("  FROM T_CONTRACT_MASTER  TCM,");
			accum.append("       T_CUSTOMER         TC,");
			accum.append("       T_CONTRACT_PRODUCT TCP,");
			accum.append("       T_PRODUCT_LIFE     TPL");
			accum.append(" WHERE TCM.APPLICANT_ID = TC.CUSTOMER_ID");
			// customerIds goes into the SQL text, not a bind parameter, so the caller must already
			// give it in IN-list form.
			accum.append("   AND TC.CUSTOMER_ID IN ("+customerIds+")");
			accum.append("   AND TCM.POLICY_TYPE IN ('1', '3')");
			accum.append("   AND TCM.POLICY_PRINT > 0");
			accum.append("   AND TCM.LOAN_STATUS <> '1'");
			accum.append("   AND TCM.LIABILITY_STATE = 1");
			accum.append("   AND TCM.SUSPEND = 'N'");
			accum.append("   AND TCM.POLICY_ID = TCP.POLICY_ID");
			accum.append("   AND TCP.PRODUCT_NUM = '100'");
			accum.append("   AND TCP.PRODUCT_ID = TPL.PRODUCT_ID");
			// Besides LOAN_STATUS not being '1', the PKG_LIFE_PS_PUB_LOAN.IS_POLICY_HAS_LOAN
			// function must return less than 1 for the policy.
			accum.append("   AND PKG_LIFE_PS_PUB_LOAN.IS_POLICY_HAS_LOAN(TCM.POLICY_ID) < 1");
			// Excludes a policy that, in the six months before now, had a service 104 change in
			// status '3' whose contract log shows ADDRESS_FEE differing between the '1' and '2'
			// OLD_NEW rows. NVL treats a missing fee as '0'.
			accum.append("   AND NOT EXISTS");
			accum.append(" (SELECT 1");
			accum.append("          FROM T_POLICY_CHANGE A");
			accum.append("         WHERE A.POLICY_ID = TCM.POLICY_ID");
			accum.append("           AND A.SERVICE_ID = 104");
			accum.append("           AND A.CHANGE_STATUS = '3'");
			accum.append("           AND A.VALIDATE_TIME >= ADD_MONTHS(SYSDATE, -6)");
			accum.append("           AND EXISTS");
			accum.append("         (SELECT 1");
			accum.append("                  FROM T_CONTRACT_LOG B1, T_CONTRACT_LOG B2");
			accum.append("                 WHERE B1.CHANGE_ID = A.CHANGE_ID");
			accum.append("                   AND B2.CHANGE_ID = A.CHANGE_ID");
			accum.append("                   AND B1.POLICY_ID = A.POLICY_ID");
			accum.append("                   AND B2.POLICY_ID = A.POLICY_ID");
			accum.append("                   AND B1.OLD_NEW = '1'");
			accum.append("                   AND B2.OLD_NEW = '2'");
			accum.append("                   AND NVL(B1.ADDRESS_FEE, '0') <> NVL(B2.ADDRESS_FEE, '0')))");
			
			// No parameters are bound because the id list is already in the statement text.
			pst = con.prepareStatement(accum.toString());
			rs = pst.executeQuery();
			// The list built from the result set replaces the empty one created above. Each row is
			// a PRODUCT_NUM '100' product on a qualifying policy.
			list = InternetUtil.transRowRsToList(rs);
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
		return list;
	}

	/**
	 * 险种退保核保校验
	 * 根据投保人客户编号，查询附加险退保(主动退保)待核保
	 * @param customerIds
	 * @return
	 * @throws Exception
	 */
	public List getCancelPolicyList(String customerIds) throws Exception {
		List list = new ArrayList();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			// 客户编号列表直接拼入SQL，只允许数字、逗号、引号和空白
			if (customerIds != null && !customerIds.matches("[0-9,'\\s]*")) {
				throw new IllegalArgumentException("Invalid customer id list");
			}
			db.connect();
			Connection con = db.getConnection();

			StringBuilder accum = new StringBuilder();
			accum.append("SELECT TCM.POLICY_CODE,");
			accum.append("       TCP.ITEM_ID,");
			accum.append("       TPL.INTERNAL_ID,");
			accum.append("       TPL.PRODUCT_NAME,");
			// PAY_TO_DATE comes back under the alias PAY_DUE_DATE.
			accum.append("       TCP.PAY_TO_DATE PAY_DUE_DATE");
			accum.append("  FROM T_CONTRACT_MASTER  TCM,");
			accum.append("       T_CUSTOMER         TC,");
			accum.append("       T_CONTRACT_PRODUCT TCP,");
			accum.append("       T_PRODUCT_LIFE     TPL");
			accum.append(" WHERE TCM.APPLICANT_ID = TC.CUSTOMER_ID");
			accum.append("   AND TC.CUSTOMER_ID IN ("+customerIds+")");
			accum.append("   AND TCM.POLICY_TYPE IN ('1', '3')");
			accum.append("   AND TCM.LOAN_STATUS <> '1'"); //保全贷款未清
			accum.append("   AND TCM.LIABILITY_STATE = 1"); //保单状态
			accum.append("   AND TCM.SUSPEND = 'N'"); //挂起标志 
			accum.append("   AND TCM.POLICY_ID = TCP.POLICY_ID");
			accum.append("   AND TCP.PRODUCT_NUM = '100'");
			accum.append("   AND TCP.PRODUCT_ID = TPL.PRODUCT_ID");
			// The EXISTS test looks at any product on the policy, not only the PRODUCT_NUM '100'
			// row that is selected. The product must be in force, not suspended and paid to a date
			// before its end date. It must also be either a main product with RENEW 'Y' and
			// PERIOD_TYPE '2', or any product with a MASTER_ID, and its surrender value as of
			// tomorrow must be at most zero.
			accum.append("   AND EXISTS (SELECT 1");
			accum.append("          FROM T_CONTRACT_PRODUCT A, T_PRODUCT_LIFE B");
			accum.append("         WHERE A.POLICY_ID = TCM.POLICY_ID");
			accum.append("           AND A.PRODUCT_ID = B.PRODUCT_ID");
			accum.append("           AND A.LIABILITY_STATE = 1"); // 险种状态
			accum.append("           AND A.SUSPEND = 'N'"); // 挂起标志
			accum.append("           AND A.PAY_TO_DATE < A.END_DATE");
			accum.append("           AND ((A.MASTER_ID IS NULL AND B.RENEW = 'Y' AND B.PERIOD_TYPE = '2') OR A.MASTER_ID IS NOT NULL)");
			accum.append("           AND PKG_LIFE_PS_PUBLIC_PROD_HELP.F_GET_PRODUCT_SURR_VAL(A.ITEM_ID, SYSDATE + 1) <= 0)"); // 退保金额不大于0
			
			pst = con.prepareStatement(accum.toString());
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
	 * 险种退保核保校验失败信息
	 * 根据保单号，查询退保险种信息
	 * @param policyCode
	 * @return
	 * @throws Exception
	 */
	public List getCancelPolicyInfo(String policyCode) throws Exception {
		List list = new ArrayList();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			db.connect();
			Connection con = db.getConnection();

			// Applies the same product conditions as the EXISTS test in getCancelPolicyList, but
			// returns each qualifying product of one policy. Unlike that query, it has no
			// POLICY_TYPE or PRODUCT_NUM filter.
			StringBuilder accum = new StringBuilder();
			accum.append("SELECT A.ITEM_ID,");
			accum.append("       B.INTERNAL_ID,");
			accum.append("       B.PRODUCT_NAME,");
			// The scalar subquery returns the status name, or null when no T_LIABILITY_STATUS row
			// matches.
			accum.append("       (SELECT T.STATUS_NAME");
			accum.append("          FROM T_LIABILITY_STATUS T");
			accum.append("         WHERE T.STATUS_ID = A.LIABILITY_STATE) LIA_STATE_NAME,");
			// PAY_TO_DATE is returned twice, as PAY_DUE_DATE and as END_DATE_AFTER, so those two
			// columns are always equal, while END_DATE_BEFORE carries the current END_DATE.
			accum.append("       A.PAY_TO_DATE PAY_DUE_DATE,");
			accum.append("       A.END_DATE END_DATE_BEFORE,");
			accum.append("       A.PAY_TO_DATE END_DATE_AFTER");
			accum.append("  FROM T_CONTRACT_PRODUCT A, T_PRODUCT_LIFE B, T_CONTRACT_MASTER C");
			accum.append(" WHERE A.POLICY_ID = C.POLICY_ID");
			// policyCode is bound as the only parameter.
			accum.append("   AND C.POLICY_CODE = ?");
			accum.append("   AND C.LOAN_STATUS <> '1'"); //保全贷款未清
			accum.append("   AND C.LIABILITY_STATE = 1"); //保单状态
			accum.append("   AND C.SUSPEND = 'N'"); //挂起标志 
			accum.append("   AND A.PRODUCT_ID = B.PRODUCT_ID");
			accum.append("   AND A.LIABILITY_STATE = 1"); // 险种状态
			accum.append("   AND A.SUSPEND = 'N'"); // 挂起标志
			accum.append("   AND A.PAY_TO_DATE < A.END_DATE");
			accum.append("   AND ((A.MASTER_ID IS NULL AND B.RENEW = 'Y' AND B.PERIOD_TYPE = '2') OR A.MASTER_ID IS NOT NULL)");
			accum.append("   AND PKG_LIFE_PS_PUBLIC_PROD_HELP.F_GET_PRODUCT_SURR_VAL(A.ITEM_ID,SYSDATE + 1) <= 0"); // 退保金额不大于0
			
			pst = con.prepareStatement(accum.toString());
			pst.setString(1, policyCode);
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
	 * 险种核保校验
	 * 根据投保人客户编号，查询待核保险种
	 * @param customerIds
	 * @return
	 * @throws Exception
	 */
	public List getPayAlterPolicyList(String customerIds) throws Exception {
		List list = new ArrayList();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			// 客户编号列表直接拼入SQL，只允许数字、逗号、引号和空白
			if (customerIds != null && !customerIds.matches("[0-9,'\\s]*")) {
				throw new IllegalArgumentException("Invalid customer id list");
			}
			db.connect();
			Connection con = db.getConnection();

			StringBuilder accum = new StringBuilder();
			accum.append("SELECT TCM.POLICY_CODE, TCP.ITEM_ID, TPL.INTERNAL_ID, TPL.PRODUCT_NAME");
			accum.append("  FROM T_CONTRACT_MASTER  TCM,");
			accum.append("       T_CUSTOMER         TC,");
			accum.append("       T_CONTRACT_PRODUCT TCP,");
			accum.append("       T_PRODUCT_LIFE     TPL");
			accum.append(" WHERE TCM.APPLICANT_ID = TC.CUSTOMER_ID");
			accum.append("   AND TC.CUSTOMER_ID IN ("+customerIds+")");
			accum.append("   AND TCM.POLICY_TYPE IN ('1', '3')");
			// Unlike the reissue and cancel queries, this query has no loan-status filter.
			accum.append("   AND TCM.LIABILITY_STATE = 1");
			accum.append("   AND TCM.SUSPEND = 'N'");
			accum.append("   AND TCM.POLICY_ID = TCP.POLICY_ID");
			accum.append("   AND TCP.PRODUCT_NUM = '100'");
			accum.append("   AND TCP.PRODUCT_ID = TPL.PRODUCT_ID");
			// The applicant must be the first insured on the PRODUCT_NUM '100' item.
			accum.append("   AND TCM.APPLICANT_ID = TCP.INSURED_1");
			// Drops the policy if any in-force product insures someone other than the applicant.
			// The > or < pair tests inequality, so a product with a null INSURED_1 matches neither
			// and does not exclude the policy.
			accum.append("   AND NOT EXISTS (SELECT 1");
			accum.append("          FROM T_CONTRACT_PRODUCT C");
			accum.append("         WHERE C.POLICY_ID = TCM.POLICY_ID");
			accum.append("           AND C.LIABILITY_STATE = 1");
			accum.append("           AND (C.INSURED_1 > TCM.APPLICANT_ID OR");
			accum.append("               C.INSURED_1 < TCM.APPLICANT_ID))");
			// Requires at least one in-force, unsuspended product with id 1043, 127 or 1069 that
			// has no T_PAY_DUE row for its item with LIAB_ID 303.
			accum.append("   AND EXISTS");
			accum.append(" (SELECT 1");
			accum.append("          FROM T_CONTRACT_PRODUCT A, T_PRODUCT_LIFE B");
			accum.append("         WHERE A.POLICY_ID = TCM.POLICY_ID");
			accum.append("           AND A.PRODUCT_ID = B.PRODUCT_ID");
			accum.append("           AND A.LIABILITY_STATE = 1");
			accum.append("           AND A.SUSPEND = 'N'");
			accum.append("           AND A.PRODUCT_ID IN (1043, 127, 1069)");
			accum.append("           AND NOT EXISTS (SELECT 1");
			accum.append("                  FROM T_PAY_DUE D");
			accum.append("                 WHERE D.POLICY_ID = A.POLICY_ID");
			accum.append("                   AND D.ITEM_ID = A.ITEM_ID");
			accum.append("                   AND D.LIAB_ID = 303))");
			
			pst = con.prepareStatement(accum.toString());
			rs = pst.executeQuery();
			// The list comes from InternetUtil.transRowRsToList and replaces the empty default.
			list = InternetUtil.transRowRsToList(rs);
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
		return list;
	}
}
