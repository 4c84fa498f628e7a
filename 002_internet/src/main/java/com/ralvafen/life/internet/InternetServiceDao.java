/*
 * Provides database access for an internet customer-service layer over insurance policies, written
 * against the Oracle SQL dialect. It covers lookups by policy code or id, yes/no checks built on
 * COUNT queries, fee and change updates, and calls to stored procedures and functions. Most
 * methods open their own DBean connection, bind their arguments, and read only what they need from
 * the result. In finally they hand the result set, statement and DBean to Tools.clear, and many
 * also call the static DBean.destroyConnection. Most failures are rethrown through
 * ExceptionFactory.parse, and the class keeps no per-instance state, only the compiled identifier
 * pattern. Ids link the methods: internetCSlog returns the LIST_ID that updateInternetCS matches,
 * and applyChange returns the change id that the change-keyed checks and updates take.
 */
package com.ralvafen.life.internet;

import com.ralvafen.life.bean.pub.common.AppException;
import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Log;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.ejb.entity.customer.CustomerModel;
import com.ralvafen.life.ejb.entity.policychange.PolicyChangeModel;
import com.ralvafen.life.internet.feeProcess.FeeDisposal;
import com.ralvafen.life.ps.common.framework.UnitsData;
import com.ralvafen.pub.util.StringUtil;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * With no instance fields, any instance behaves like any other. Static and instance methods differ
 * only in how callers reach them, not in what they share.
 */
public class InternetServiceDao {
	/**
	 * Matches a name that starts with an ASCII letter, followed by letters, digits, underscore,
	 * dollar or hash, with at most one dot and a second part of the same form. For example, T_BANK
	 * and SCHEMA.T_BANK match, while spaces, quotes, commas, parentheses or a second dot do not.
	 */
	private static final Pattern SQL_IDENTIFIER = Pattern
			.compile("[A-Za-z][A-Za-z0-9_$#]*(\\.[A-Za-z][A-Za-z0-9_$#]*)?");

	/**
	 * Returns the name unchanged when the whole string matches SQL_IDENTIFIER. It throws
	 * IllegalArgumentException for null or any partial match: "T_X" passes, while "T_X;" and
	 * "a.b.c" fail. checkBaseCode uses it on table and column names, which cannot be bind
	 * parameters and so are concatenated into the SQL text.
	 */
	private static String requireIdentifier(String name) {
		if (name == null || !SQL_IDENTIFIER.matcher(name).matches()) {
			throw new IllegalArgumentException("Invalid identifier: " + name);
		}
		return name;
	}

	/**
	 * Maps a policy code to its POLICY_ID in T_CONTRACT_MASTER and reads only the first row. An
	 * unknown code leaves the result at 0, so callers must read 0 as "not found", not as an id.
	 */
	public static long getPolicyId(String policy_code)
			throws GenericException {
		long policyId = 0;
		DBean db = new DBean();
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		try {
			db.connect();
			conn = db.getConnection();
			psmt = conn
					.prepareStatement("select a.policy_id from t_contract_master a where a.policy_code = ? ");
			psmt.setString(1, policy_code);
			rs = psmt.executeQuery();
			if (rs.next()) {
				policyId = rs.getLong("policy_id");
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			// destroyConnection is a static call on DBean, so it does not act through the db
			// instance; that instance is handed to Tools.clear on the next line.
			DBean.destroyConnection();
			Tools.clear(rs, psmt, db);
		}

		return policyId;
	}
	
	/**
	 * Inserts one request row into T_INTERNET_CS_LOG and returns its key. The key is drawn from
	 * the sequence S_INTERNET_CS_LOG__LIST_ID before the insert, so the same value can be both
	 * stored and returned. The caller later passes it to updateInternetCS to record the outcome.
	 * APPLY_TIME is the database's sysdate, not the application clock.
	 */
	public static long internetCSlog(String para_str,long service_id)
			throws GenericException {
		long listId = 0;
		DBean db = new DBean();
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		
		try {
			db.connect();
			conn = db.getConnection();
			psmt = conn
					.prepareStatement("select S_INTERNET_CS_LOG__LIST_ID.Nextval from dual");
			rs = psmt.executeQuery();
			if (rs.next()) {
				listId = rs.getLong(1);
			}
			
			// The sequence statement is closed before psmt is reassigned to the insert. The
			// finally block only releases whatever psmt holds last, so without this close the
			// first statement's handle would not be passed on.
			psmt.close();

			psmt = conn
					.prepareStatement("insert into T_INTERNET_CS_LOG(LIST_ID,APPLY_TIME,SERVICE_ID,PARA_STR) values(?, sysdate, ?, ?)");
			psmt.setLong(1, listId);
			psmt.setLong(2, service_id);
			psmt.setString(3, para_str);
			
			psmt.executeUpdate();
			
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(rs, psmt, db);
		}

		return listId;
	}

	// 更新互联网保全日志的处理结果
	public static void updateInternetCS(long list_id, String result_id,
			long change_id, String desc) throws GenericException {
		// Writes the outcome onto an existing log row: RETURN_FLG takes result_id, and CHANGE_ID
		// and RE_DESC are overwritten, matched by the list_id that internetCSlog returned. The row
		// count from executeUpdate is not checked, so an unknown list_id changes nothing and
		// raises no error.
		DBean db = new DBean();
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		try {
			db.connect();
			conn = db.getConnection();
			psmt = conn
					.prepareStatement("update T_INTERNET_CS_LOG t set t.return_flg = ?, t.change_id = ?, t.re_desc = ? where t.list_id = ?");
			psmt.setString(1, result_id);
			psmt.setLong(2, change_id);
			psmt.setString(3, desc);
			psmt.setLong(4, list_id);

			psmt.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(rs, psmt, db);
		}
	}

	/**
	 * Finds the ITEM_ID of the contract-product row for this policy and PRODUCT_ID. If several
	 * rows match, only the first one returned is used; if none match, the result is 0. The local
	 * named policyId carries the ITEM_ID read here.
	 */
	public static long getItemId(long policy_id, BigDecimal product_id)
			throws GenericException {
		long policyId = 0;
		DBean db = new DBean();
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		try {
			db.connect();
			conn = db.getConnection();
			psmt = conn
					.prepareStatement("select a.item_id from t_contract_product a where a.policy_id = ? and a.product_id = ? ");
			psmt.setLong(1, policy_id);
			psmt.setBigDecimal(2, product_id);
			rs = psmt.executeQuery();
			if (rs.next()) {
				policyId = rs.getLong("item_id");
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(rs, psmt, db);
		}

		return policyId;
	}

	/**
	 * This overload selects the product by T_PRODUCT_LIFE.INTERNAL_ID instead of PRODUCT_ID and
	 * skips contract products with LIABILITY_STATE 3. The binding follows the order of the
	 * placeholders in the SQL text: internalId is parameter 1 and policy_id is parameter 2, the
	 * reverse of the method signature. No match returns 0.
	 */
	public static long getItemId(long policy_id, String internalId)
			throws GenericException {
		long itemId = 0;
		DBean db = new DBean();
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		try {
			db.connect();
			conn = db.getConnection();
			psmt = conn
					.prepareStatement("SELECT B.ITEM_ID FROM T_CONTRACT_PRODUCT B, T_PRODUCT_LIFE C WHERE B.PRODUCT_ID = C.PRODUCT_ID AND B.LIABILITY_STATE <> 3 AND C.INTERNAL_ID = ? AND B.POLICY_ID = ? ");
			psmt.setString(1, internalId);
			psmt.setLong(2, policy_id);
			rs = psmt.executeQuery();
			if (rs.next()) {
				itemId = rs.getLong("ITEM_ID");
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(rs, psmt, db);
		}

		return itemId;
	}

	// 校验保单在指定天数内是否已生效过该保全项目
	public static boolean checkChangeDays(long policy_id, int days,
			long service_id) throws GenericException {
		// Returns true when the policy has a CHANGE_STATUS '3' change for this service whose
		// VALIDATE_TIME is later than sysdate minus days. Subtracting an integer from an Oracle
		// DATE subtracts whole days counted back from the current time, not from midnight. With
		// days = 30, the window is the last 30 × 24 hours; with days = 0, only VALIDATE_TIME
		// values later than now are counted.
		DBean db = new DBean();
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		try {
			db.connect();
			conn = db.getConnection();
			psmt = conn
					.prepareStatement("select count(*) num from t_policy_change a where a.policy_id = ? and a.service_id = ? and a.change_status = '3' and a.validate_time > sysdate - ?");
			psmt.setLong(1, policy_id);
			psmt.setLong(2, service_id);
			psmt.setInt(3, days);
			rs = psmt.executeQuery();
			// COUNT(*) without GROUP BY yields exactly one row, so this loop body runs once.
			// Returning from inside try still runs the finally block.
			while (rs.next()) {
				if (rs.getInt("num") > 0)
					return true;
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(rs, psmt, db);
		}

		return false;
	}

	// 保单变更申请
	public long applyChange(long policy_id, long service_id,
			Timestamp apply_time, long emp_id, long biz_channel,
			String change_cause) throws GenericException {

		// Opens a policy change through p_policy_change_apply and returns the change id from its
		// tenth parameter. The applicant's real name and certificate data are not passed in; they
		// are read through UnitsData from the contract master's applicant before the connection
		// opens. getApplicantId().longValue() and getCertiType().longValue() throw if either value
		// is null.
		long change_id = -1;

		CallableStatement stmt = null;
		DBean db = new DBean();
		try {
			CustomerModel customerModel = UnitsData
					.getCustomerModel(UnitsData
							.getContractMasterModel(policy_id)
							.getApplicantId().longValue());
			db.connect();

			Connection conn = db.getConnection();

			stmt = conn
					.prepareCall("{ call pkg_life_ps_out_interface.p_policy_change_apply(?,?,?,?,?,?,?,?,?,?)}");
			// 保单ID
			stmt.setLong(1, policy_id);
			// 保全项目ID
			stmt.setLong(2, service_id);
			// 客服人员员工号
			stmt.setLong(3, emp_id);
			// 申请时间
			stmt.setTimestamp(4, apply_time);
			// 客户姓名
			stmt.setString(5, customerModel.getRealName());
			// 证件类型
			stmt.setLong(6, customerModel.getCertiType().longValue());
			// 证件号码
			stmt.setString(7, customerModel.getCertiCode());
			// 业务渠道
			stmt.setLong(8, biz_channel);
			// 变更原因
			stmt.setString(9, change_cause);
			// 返回变更申请编号
			stmt.registerOutParameter(10, Types.INTEGER);

			stmt.execute();
			// The OUT value is registered as INTEGER and read with getLong, which widens it. A
			// NULL output reads as 0.
			change_id = stmt.getLong(10);
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(null, stmt, db);
		}

		return change_id;
	}

	// 保单变更确认
	public void valideteChange(long policy_id, long change_id, long emp_id,
			Timestamp validete_time, String change_record, String notice_code)
			throws GenericException {

		// Confirms a change through p_policy_change_validate. The positional order differs from
		// the Java signature: notice_code is bound fifth and change_record sixth. No output is
		// read, so the procedure's outcome reaches the caller only as an exception rethrown
		// through ExceptionFactory.parse.
		CallableStatement stmt = null;
		DBean db = new DBean();
		try {
			db.connect();

			Connection conn = db.getConnection();

			stmt = conn
					.prepareCall("{ call pkg_life_ps_out_interface.p_policy_change_validate(?,?,?,?,?,?)}");
			// 保单ID
			stmt.setLong(1, policy_id);
			// 变更申请编号
			stmt.setLong(2, change_id);
			// 客服人员员工号
			stmt.setLong(3, emp_id);
			// 变更确认时间
			stmt.setTimestamp(4, validete_time);
			// 打印通知书id
			stmt.setString(5, notice_code);
			// 变更结果描述
			stmt.setString(6, change_record);

			stmt.execute();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(null, stmt, db);
		}

		return;
	}

	// 保单基本信息变更
	public void policyBasicChange(long policy_id, long change_id, long emp_id,
			String address_fee, String address_fee_district1,
			String address_fee_district2, String address_fee_district3,
			String address_fee_district4, String zip_link)
			throws GenericException {

		// Sends the new delivery-address fields for the change to CONTRACT_MASTER_CHANGE_NEW:
		// address_fee, four district parts and zip_link, in that order after policy and change
		// ids. The ninth argument is registered as a VARCHAR OUT parameter to fill the procedure's
		// nine-argument call. Only an error raised by the database reaches the caller.
		CallableStatement stmt = null;
		DBean db = new DBean();
		try {
			db.connect();

			Connection conn = db.getConnection();

			stmt = conn
					.prepareCall("{ call PKG_LIFE_CS_FOR_INTERNET.CONTRACT_MASTER_CHANGE_NEW(?,?,?,?,?,?,?,?,?)}");

			stmt.setLong(1, policy_id);

			stmt.setLong(2, change_id);

			stmt.setString(3, address_fee);

			stmt.setString(4, address_fee_district1);

			stmt.setString(5, address_fee_district2);

			stmt.setString(6, address_fee_district3);

			stmt.setString(7, address_fee_district4);

			stmt.setString(8, zip_link);
			// 返回：执行结果
			stmt.registerOutParameter(9, Types.VARCHAR);

			stmt.execute();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(null, stmt, db);
		}

		return;
	}
	/**
	 * 校验银行代码是否在系统中存在
	 * 
	 * @param bankCode
	 * @throws GenericException
	 */
	public boolean validateBankCode(String bankCode) throws GenericException {
		// Returns true when T_BANK has a BANK_CLASS '1' row with this code and the code is not
		// listed as ARG_2 under FUNCTION_CODE 'bankCodeMapping' in T_FUNCTION_CONTROL. A code in
		// that mapping list is rejected even though the bank row exists. Under SQL NOT IN
		// semantics, a single NULL ARG_2 in that list makes the condition unknown for every code,
		// giving a count of 0.
		DBean db = new DBean();
		StringBuffer accum = new StringBuffer();
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		boolean flag = false;
		try {
			db.connect();
			conn = db.getConnection();
			accum.append("SELECT COUNT(*) counter FROM T_BANK T WHERE T.BANK_CLASS = '1'");
			accum.append("   AND T.BANK_CODE NOT IN (SELECT T1.ARG_2 FROM T_FUNCTION_CONTROL T1 WHERE T1.FUNCTION_CODE = 'bankCodeMapping')");
			accum.append("   AND T.BANK_CODE = ?");
			psmt = conn.prepareStatement(accum.toString());
			psmt.setString(1, bankCode);
			rs = psmt.executeQuery();
			while (rs.next()) {
				if (rs.getInt("counter") > 0) {
					flag = true;
				}
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(rs, psmt, db);
		}

		return flag;

	}

	/**
	 * 校验机构代码是否在系统中存在
	 * 
	 * @param organId
	 * @throws GenericException
	 */
	public boolean validateOrganId(String organId) throws GenericException {
		// Returns true only for organ ids whose T_COMPANY_ORGAN row has GRADE_ID 1 or 2, so an
		// existing organ at another grade returns false. getOrganIdFlag tests plain existence
		// without this grade filter.
		DBean db = new DBean();
		StringBuffer accum = new StringBuffer();
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		boolean flag = false;
		try {
			db.connect();
			conn = db.getConnection();
			accum.append("SELECT COUNT(*) counter FROM T_COMPANY_ORGAN t WHERE t.GRADE_ID IN(1,2) AND t.organ_id = ?");
			psmt = conn.prepareStatement(accum.toString());
			psmt.setString(1, organId);
			rs = psmt.executeQuery();
			while (rs.next()) {
				if (rs.getInt("counter") > 0) {
					flag = true;
				}
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(rs, psmt, db);
		}

		return flag;

	}
	
	/**
	 * 根据保单号校验当前投保人姓名是否与系统保存的一致
	 * 
	 * @param policyCode
	 * @param accoOwnerName
	 * @throws GenericException
	 */
	public boolean validateApplicate(String policyCode, String accoOwnerName) throws GenericException {
		// Compares accoOwnerName with the REAL_NAME of the policy's applicant using String.equals,
		// which is exact, case-sensitive and space-sensitive. If the join returns several rows,
		// one match is enough for true. An unknown policy leaves false. A null accoOwnerName
		// throws NullPointerException once a row exists, and that exception is rethrown through
		// ExceptionFactory.parse.
		DBean db = new DBean();
		StringBuffer accum = new StringBuffer();
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		boolean flag = false;
		try {
			db.connect();
			conn = db.getConnection();
			accum.append("SELECT TC.REAL_NAME FROM T_CONTRACT_MASTER TCM, T_CUSTOMER TC WHERE TCM.APPLICANT_ID = TC.CUSTOMER_ID AND TCM.POLICY_CODE = ?");
			psmt = conn.prepareStatement(accum.toString());
			psmt.setString(1, policyCode);
			rs = psmt.executeQuery();
			while (rs.next()) {
				if (accoOwnerName.equals(rs.getString("REAL_NAME"))) {
					flag = true;
				}
				Log.debug(InternetServiceDao.class,
						"dev.debug ====>>>> 当前保单的投保人是："
								+ rs.getString("REAL_NAME"));
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(rs, psmt, db);
		}

		return flag;

	}

	/**
	 * 根据保单号获取投保人的的证件类型和证件号码
	 * 
	 * @param map
	 * @throws GenericException
	 */
	public Map<String, Object> setCertiInfo(Map<String, Object> map)
			throws GenericException {
		// Looks up the applicant's certificate type and code for the map's POLICY_CODE and writes
		// them back into the same map under CERTI_TYPE (a BigDecimal) and CERTI_CODE (a String).
		// It returns that same map, so the caller's map is changed in place. For an unknown policy
		// neither key is written and any earlier values stay. With several rows, the last row's
		// values remain.
		DBean db = new DBean();
		StringBuffer accum = new StringBuffer();
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		// The cast runs before try, so a POLICY_CODE value that is not a String throws
		// ClassCastException directly rather than through ExceptionFactory.parse.
		String policyCode = (String) map.get("POLICY_CODE");
		try {
			db.connect();
			conn = db.getConnection();
			accum.append("SELECT TC.CERTI_TYPE, TC.CERTI_CODE FROM T_CONTRACT_MASTER TCM, T_CUSTOMER TC WHERE TCM.APPLICANT_ID = TC.CUSTOMER_ID AND TCM.POLICY_CODE = ?");
			psmt = conn.prepareStatement(accum.toString());
			psmt.setString(1, policyCode);
			rs = psmt.executeQuery();
			while (rs.next()) {
				map.put("CERTI_TYPE", rs.getBigDecimal("CERTI_TYPE"));
				map.put("CERTI_CODE", rs.getString("CERTI_CODE"));
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(rs, psmt, db);
		}

		return map;

	}

	/**
	 * 获取保单现金红利
	 * 
	 * @param policyCode
	 * @throws GenericException
	 */
	public double getPolicyBonus(String policyCode)
			throws GenericException {
		// Evaluates P_SINGLE_POLICY_BONUS_TMP inside a SELECT for the policy found by code,
		// passing the literal 10 as its second argument. The CASH_BONUS_SA result is passed
		// through Tools.getDoubleNotDischargeTail with 2. An unknown code leaves 0, and a NULL
		// function result reads as 0.0 through getDouble.
		DBean db = new DBean();
		StringBuffer accum = new StringBuffer();
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		double bonusValue = 0;
		try {					
			db.connect();
			conn = db.getConnection();
			accum.append("SELECT TCM.POLICY_ID,PKG_LIFE_INTERNET.P_SINGLE_POLICY_BONUS_TMP(TCM.POLICY_ID,10) CASH_BONUS_SA");
			accum.append("  FROM T_CONTRACT_MASTER TCM  WHERE TCM.POLICY_CODE = ?");

			psmt = conn.prepareStatement(accum.toString());
			psmt.setString(1, policyCode);
			rs = psmt.executeQuery();
			while (rs.next()) {
				bonusValue = Tools.getDoubleNotDischargeTail(rs.getDouble("CASH_BONUS_SA"), 2);
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(rs, psmt, db);
		}

		return bonusValue;

	}

	/**
	 * 校验投连险是否存在此账户存在进行投资转换和定期定额追加。
	 * 
	 * @param policyCode
	 * @param internalId
	 * @throws GenericException
	 */
	public boolean validateInvestTopUp(String policyCode, String internalId)
			throws GenericException {
		// Returns true when the policy holds a product whose T_PRODUCT_LIFE row has BUSI_TYPE '3'
		// and the given INTERNAL_ID. Unlike validateUniversalTopUp, this check does not exclude
		// contract products with LIABILITY_STATE 3.
		DBean db = new DBean();
		StringBuffer accum = new StringBuffer();
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		boolean flag = false;
		try {
			db.connect();
			conn = db.getConnection();
			accum.append("SELECT COUNT(*) counter FROM T_CONTRACT_MASTER A, T_CONTRACT_PRODUCT B, T_PRODUCT_LIFE C");
			accum.append(" WHERE A.POLICY_CODE = ?");
			accum.append("   AND A.POLICY_ID = B.POLICY_ID");
			accum.append("   AND B.PRODUCT_ID = C.PRODUCT_ID");
			accum.append("   AND C.BUSI_TYPE = '3'");
			accum.append("   AND C.INTERNAL_ID = ?");
			psmt = conn.prepareStatement(accum.toString());
			psmt.setString(1, policyCode);
			psmt.setString(2, internalId);
			rs = psmt.executeQuery();
			while (rs.next()) {
				if (rs.getInt("counter") > 0) {
					flag = true;
				}
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(rs, psmt, db);
		}

		return flag;

	}

	/**
	 * 校验万能险是否存在此账户存在进行定期定额追加。
	 * 
	 * @param policyCode
	 * @param internalId
	 * @throws GenericException
	 */
	public boolean validateUniversalTopUp(String policyCode, String internalId)
			throws GenericException {
		// Uses the same three-table join as validateInvestTopUp, but filters on BENEFIT_TYPE '41'
		// instead of BUSI_TYPE '3' and skips contract products whose LIABILITY_STATE is 3.
		DBean db = new DBean();
		StringBuffer accum = new StringBuffer();
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		boolean flag = false;
		try {
			db.connect();
			conn = db.getConnection();
			accum.append("SELECT COUNT(*) counter FROM T_CONTRACT_MASTER A, T_CONTRACT_PRODUCT B, T_PRODUCT_LIFE C");
			accum.append(" WHERE A.POLICY_CODE = ?");
			accum.append("   AND A.POLICY_ID = B.POLICY_ID");
			accum.append("   AND B.PRODUCT_ID = C.PRODUCT_ID");
			accum.append("   AND C.BENEFIT_TYPE = '41'");
			accum.append("   AND B.LIABILITY_STATE <> 3");
			accum.append("   AND C.INTERNAL_ID = ?");
			psmt = conn.prepareStatement(accum.toString());
			psmt.setString(1, policyCode);
			psmt.setString(2, internalId);
			rs = psmt.executeQuery();
			while (rs.next()) {
				if (rs.getInt("counter") > 0) {
					flag = true;
				}
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(rs, psmt, db);
		}

		return flag;

	}
	/**
	 * 校验投连险是否存在此账户持有。
	 * 
	 * @param policyCode
	 * @param internalId
	 * @param accountCode
	 * @throws GenericException
	 */
	public boolean validateInvestTopUpAcc(String policyCode, String internalId, String accountCode)
			throws GenericException {
		// Extends the validateInvestTopUp join with T_CONTRACT_INVEST on ITEM_ID, so it returns
		// true only when the matching product also has a row for accountCode. The parameters are
		// bound in the order policy code, internal id, account code.
		DBean db = new DBean();
		StringBuffer accum = new StringBuffer();
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		boolean flag = false;
		try {
			db.connect();
			conn = db.getConnection();
			accum.append("SELECT COUNT(*) counter FROM T_CONTRACT_MASTER A, T_CONTRACT_PRODUCT B, T_PRODUCT_LIFE C, T_CONTRACT_INVEST  D");
			accum.append(" WHERE A.POLICY_CODE = ?");
			accum.append("   AND A.POLICY_ID = B.POLICY_ID");
			accum.append("   AND B.PRODUCT_ID = C.PRODUCT_ID");
			accum.append("   AND C.BUSI_TYPE = '3'");
			accum.append("   AND C.INTERNAL_ID = ?");
			accum.append("   AND B.ITEM_ID = D.ITEM_ID");
			accum.append("   AND D.ACCOUNT_CODE = ?");
			psmt = conn.prepareStatement(accum.toString());
			psmt.setString(1, policyCode);
			psmt.setString(2, internalId);
			psmt.setString(3, accountCode);
			rs = psmt.executeQuery();
			while (rs.next()) {
				if (rs.getInt("counter") > 0) {
					flag = true;
				}
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(rs, psmt, db);
		}

		return flag;

	}

	/**
	 * 查询有效保单的账户余额
	 * 
	 * @param policyCode 保单号
	 * @throws Exception
	 */

	public long getBalancePrem(String policyCode) throws Exception{

		// Returns BALANCE_PREM only for a policy of POLICY_TYPE '1' or '3' with LIABILITY_STATE 1
		// and SUSPEND 'N'. Any other policy, and any unknown code, returns 0, which cannot be told
		// apart from a real zero balance. The value is read with getLong, so any fractional part
		// is not kept.
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		long balancePrem=0;
		try {
			db.connect();
			Connection con = db.getConnection();
			StringBuilder accum = new StringBuilder();
			accum.append("SELECT T.BALANCE_PREM");
			accum.append("  FROM T_CONTRACT_MASTER T");
			accum.append(" WHERE T.POLICY_TYPE IN ('1', '3')");
			accum.append("   AND T.LIABILITY_STATE = 1");
			accum.append("   AND T.SUSPEND = 'N'");
			accum.append("   AND T.POLICY_CODE = ?");
			pst = con.prepareStatement(accum.toString());
			pst.setString(1, policyCode);
			rs = pst.executeQuery();
			if (rs.next()) {
				balancePrem=rs.getLong("BALANCE_PREM");
			}
		} catch (Exception e) {
			// Rethrown unchanged, so callers of this method receive the raw exception type rather
			// than one produced by ExceptionFactory.parse.
			throw e;
		} finally {

			Tools.clear(rs, pst, db);
		}
		return balancePrem;

	}
	/**
	 * 判断保单的交费账户是否为原银行账户
	 * 
	 * @param policyCode 保单号
	 * @throws Exception
	 */

	public int getBalancePolicyAccInfo(String policyCode) throws Exception{
		// Reads the policy's bank account details through outer joins from T_CONTRACT_MASTER to
		// T_BANK_ACCOUNT on bank code and account number. It passes them, with the current time,
		// to P_CHECK_PAY_BANK_ACCOUNT and returns that procedure's eighth (INTEGER) OUT value. For
		// an unknown policy code the procedure is not called and 1 is returned. Because of the (+)
		// joins, a policy with no matching account row still calls the procedure, with null name
		// and codes and 0 as certificate type.
		DBean db = new DBean();
		CallableStatement cpst=null; 
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			db.connect();
			Connection con = db.getConnection();
			StringBuilder accum = new StringBuilder();
			int outFlag = 1;
				long palicy_id=0;
				String acco_name="";
				long certi_type=0;
				String certi_code="";
				String bank_code="";
				String bank_account="";
			accum.append("SELECT A.POLICY_ID,B.ACCO_NAME,B.CERTI_TYPE,B.CERTI_CODE,B.BANK_CODE,B.BANK_ACCOUNT,");
			accum.append("  (SELECT TB.BANK_NAME FROM T_BANK TB WHERE TB.BANK_CODE = B.BANK_CODE) BANK_NAME,");
			accum.append("   B.ACCOUNT_TYPE,(SELECT TAT.TYPE_NAME  FROM T_ACCOUNT_TYPE TAT WHERE TAT.ACCOUNT_TYPE = B.ACCOUNT_TYPE) ACCOUNT_NAME");
			accum.append("  FROM T_CONTRACT_MASTER A, T_BANK_ACCOUNT B");
			accum.append(" WHERE A.BANK_CODE = B.BANK_CODE(+)");
			accum.append("   AND A.BANK_ACCOUNT = B.BANK_ACCOUNT(+)");
			accum.append("   AND A.POLICY_CODE = ?");
			pst = con.prepareStatement(accum.toString());
			pst.setString(1, policyCode);
			rs = pst.executeQuery();
			if(rs.next()) {
				palicy_id=rs.getLong("POLICY_ID");
				acco_name=rs.getString("ACCO_NAME");
				certi_type=rs.getLong("CERTI_TYPE");
				certi_code=rs.getString("CERTI_CODE");
				bank_code=rs.getString("BANK_CODE");
				bank_account=rs.getString("BANK_ACCOUNT");
				 cpst=con.prepareCall("{ call PKG_LIFE_PS_OUT_BIZ_DISPOSAL.P_CHECK_PAY_BANK_ACCOUNT(?,?,?,?,?,?,?,?)}");
				 cpst.setLong(1, palicy_id);
				 cpst.setString(2, acco_name);
				 cpst.setLong(3, certi_type);
				 cpst.setString(4, certi_code);
				 cpst.setString(5, bank_code);
				 cpst.setString(6,bank_account);
				 // This is the application clock at call time, not the database's sysdate.
				 cpst.setTimestamp(7, new Timestamp(new java.util.Date().getTime()));
				 cpst.registerOutParameter(8,Types.INTEGER);
				 cpst.execute();
				 outFlag=cpst.getInt(8);
				 Log.debug(InternetInterfaceDao.class, "dev.debug ====>>>> 判断是否为原银行账户:"+outFlag);

			}
			return outFlag;
		} catch (Exception e) { 
			throw e;
		} finally {
			// Two statements may be open, so they are cleared separately: the callable together
			// with the result set and DBean, then the plain query statement alone. cpst is still
			// null when the policy was not found.
			Tools.clear(rs, cpst, db);
			Tools.clear(null, pst, null);
		}

	}
	
	/**
	 * 检查保单是否为质押保单
	 * 
	 * @return boolean:true-是质押保单 false-非质押保单
	 * @throws Exception
	 */

	public boolean isPledgePolicy(String policyCode) throws Exception {
		// Returns true when the policy's LOAN_STATUS is '1'. Although the method is declared to
		// throw Exception, failures pass through ExceptionFactory.parse like those of the
		// neighbouring checks.
		DBean db = new DBean();
		StringBuffer accum = new StringBuffer();
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		boolean flag = false;
		try {
			db.connect();
			conn = db.getConnection();
			accum.append("SELECT COUNT(*) counter FROM T_CONTRACT_MASTER T");
			accum.append(" WHERE T.LOAN_STATUS = '1'");
			accum.append("   AND T.POLICY_CODE = ?");
			psmt = conn.prepareStatement(accum.toString());
			psmt.setString(1, policyCode);
			rs = psmt.executeQuery();
			while (rs.next()) {
				if (rs.getInt("counter") > 0) {
					flag = true;
				}
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(rs, psmt, db);
		}
		return flag;

	}

	/**
	 * 检查保单是否属于贷款保单
	 * 
	 * @param policyId
	 * @throws GenericException
	 */

	public boolean isPolicyHasLoan(long policyId) throws GenericException {
		// Calls is_policy_has_loan with the JDBC function escape {? = call ...}: parameter 1 is
		// the return value and the policy id is parameter 2. Only a result of exactly 1 gives
		// true; 0, 2, or NULL (read as 0) all give false. isValidPolicyForReducePaidup instead
		// tests the same function with "< 1".
		DBean db = null;
		CallableStatement cs = null;
		Connection con = null;
		boolean isHasLoan = false;
		try {
			db = new DBean();
			db.connect();
			con = db.getConnection();
			cs = con.prepareCall("{? = call PKG_LIFE_PS_PUB_LOAN.is_policy_has_loan(?)}");
			cs.registerOutParameter(1, Types.INTEGER);
			cs.setLong(2, policyId);
			cs.execute();
			isHasLoan = (cs.getInt(1) == 1);
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(null, cs, db);
		}
		return isHasLoan;
	}

	/*
	 * 检查是否已打印保单
	 */
	public boolean isPolicyPrint(String policyCode) throws GenericException {
		// Returns true only when the policy row exists and POLICY_PRINT reads as 0 through getInt,
		// which also covers a NULL column. Any other value, and an unknown policy code, returns
		// false.
		DBean db = new DBean();
		StringBuffer accum = new StringBuffer();
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		try {
			db.connect();
			conn = db.getConnection();
			accum.append("SELECT T.POLICY_PRINT FROM T_CONTRACT_MASTER T");
			accum.append(" WHERE T.POLICY_CODE = ?");
			psmt = conn.prepareStatement(accum.toString());
			psmt.setString(1, policyCode);
			rs = psmt.executeQuery();
			if (rs.next()) {
				if (rs.getInt("POLICY_PRINT") == 0) {
					return true;
				}
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(rs, psmt, db);
		}
		return false;

	}

	/**
	 * 检测近六个月内是否有生效的送达地址变更
	 * 
	 * @param policyId
	 * @throws GenericException
	 */

	public boolean isChangeAddressFee(long policyId) throws GenericException {
		// Returns true when, within the last six calendar months (ADD_MONTHS(SYSDATE, -6)), the
		// policy has a service-104 change with CHANGE_STATUS '3'. That change's T_CONTRACT_LOG
		// rows with OLD_NEW '1' and OLD_NEW '2' must hold different ADDRESS_FEE values.
		DBean db = new DBean();
		StringBuffer accum = new StringBuffer();
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		try {
			db.connect();
			conn = db.getConnection();
			accum.append("SELECT COUNT(*) counter");
			accum.append("  FROM T_POLICY_CHANGE A");
			accum.append(" WHERE A.POLICY_ID = ?");
			accum.append("   AND A.SERVICE_ID = 104");
			accum.append("   AND A.CHANGE_STATUS = '3'");
			accum.append("   AND A.VALIDATE_TIME >= ADD_MONTHS(SYSDATE, -6)");
			accum.append("   AND EXISTS");
			accum.append(" (SELECT 1");
			accum.append("          FROM T_CONTRACT_LOG B1, T_CONTRACT_LOG B2");
			accum.append("         WHERE B1.CHANGE_ID = A.CHANGE_ID");
			accum.append("           AND B2.CHANGE_ID = A.CHANGE_ID");
			accum.append("           AND B1.POLICY_ID = A.POLICY_ID");
			accum.append("           AND B2.POLICY_ID = A.POLICY_ID");
			accum.append("           AND B1.OLD_NEW = '1'");
			accum.append("           AND B2.OLD_NEW = '2'");
			// NVL turns NULL into '0' on both sides before comparing. So NULL against NULL counts
			// as equal, and so does NULL against a stored '0'.
			accum.append("           AND NVL(B1.ADDRESS_FEE, '0') <> NVL(B2.ADDRESS_FEE, '0'))");
			psmt = conn.prepareStatement(accum.toString());
			psmt.setLong(1, policyId);
			rs = psmt.executeQuery();
			while (rs.next()) {
				if (rs.getInt("counter") > 0) {
					return true;
				}
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(rs, psmt, db);
		}
		return false;

	}

	/**
	 * 检测该保单是否续保期内且没有退保价值
	 * 
	 * @param policyId
	 * @throws GenericException
	 */

	public boolean isRenewAndPreiod(long policyId) throws GenericException {
		// Counts the policy's products that have LIABILITY_STATE 1, SUSPEND 'N' and PAY_TO_DATE
		// before END_DATE. Each must also have a non-null MASTER_ID, or else be a row without
		// MASTER_ID whose product has RENEW 'Y' and PERIOD_TYPE '2'. Finally,
		// F_GET_PRODUCT_SURR_VAL for the item at SYSDATE + 1 must be zero or negative. One such
		// product is enough for true.
		DBean db = new DBean();
		StringBuffer accum = new StringBuffer();
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		try {
			db.connect();
			conn = db.getConnection();
			accum.append("SELECT COUNT(*) counter");
			accum.append("  FROM T_CONTRACT_PRODUCT A, T_PRODUCT_LIFE B");
			accum.append(" WHERE A.POLICY_ID = ?");
			accum.append("   AND A.PRODUCT_ID = B.PRODUCT_ID");
			accum.append("   AND A.LIABILITY_STATE = 1");
			accum.append("   AND A.SUSPEND = 'N'");
			accum.append("   AND A.PAY_TO_DATE < A.END_DATE");
			accum.append("   AND ((A.MASTER_ID IS NULL AND B.RENEW = 'Y' AND B.PERIOD_TYPE = '2') OR A.MASTER_ID IS NOT NULL)");
			// SYSDATE + 1 is the same time of day one day ahead, so the value is taken for
			// tomorrow, not today.
			accum.append("   AND PKG_LIFE_PS_PUBLIC_PROD_HELP.F_GET_PRODUCT_SURR_VAL(A.ITEM_ID,SYSDATE + 1) <= 0");
			psmt = conn.prepareStatement(accum.toString());
			psmt.setLong(1, policyId);
			rs = psmt.executeQuery();
			while (rs.next()) {
				if (rs.getInt("counter") > 0) {
					return true;
				}
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(rs, psmt, db);
		}
		return false;

	}

	/**
	 * 检测该保单是否含有指定产品（1043，127，1069）
	 * 
	 * @param policyId
	 * @throws GenericException
	 */

	public boolean isPayAlterProduct(long policyId) throws GenericException {
		// Returns true if any of products 1043, 127 or 1069 on the policy has LIABILITY_STATE 1
		// and SUSPEND 'N'. The id list is written into the SQL text, and isPayAlterLiab repeats
		// it, so a change to the list must be made in both places.
		DBean db = new DBean();
		StringBuffer accum = new StringBuffer();
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		try {
			db.connect();
			conn = db.getConnection();
			accum.append("SELECT COUNT(*) counter");
			accum.append("  FROM T_CONTRACT_PRODUCT A");
			accum.append(" WHERE A.POLICY_ID = ?");
			accum.append("   AND A.PRODUCT_ID IN (1043, 127, 1069)");
			accum.append("   AND A.LIABILITY_STATE = 1");
			accum.append("   AND A.SUSPEND = 'N'");
			psmt = conn.prepareStatement(accum.toString());

			psmt.setLong(1, policyId);
			rs = psmt.executeQuery();
			while (rs.next()) {
				if (rs.getInt("counter") > 0) {
					return true;
				}
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(rs, psmt, db);
		}
		return false;

	}

	/**
	 * 检测该保单指定产品（1043，127，1069）是否存在满期金（303）应领记录
	 * 
	 * @param policyId
	 * @throws GenericException
	 */

	public boolean isPayAlterLiab(long policyId) throws GenericException {
		// Applies the same product filter as isPayAlterProduct and additionally requires a
		// T_PAY_DUE row with LIAB_ID 303 for that item. One such due row gives true, whatever its
		// amount or other columns.
		DBean db = new DBean();
		StringBuffer accum = new StringBuffer();
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		try {
			db.connect();
			conn = db.getConnection();
			accum.append("SELECT COUNT(*) counter");
			accum.append("  FROM T_CONTRACT_PRODUCT A, T_PAY_DUE C");
			accum.append(" WHERE A.POLICY_ID = ?");
			accum.append("   AND A.PRODUCT_ID IN (1043, 127, 1069)");
			accum.append("   AND A.LIABILITY_STATE = 1");
			accum.append("   AND A.SUSPEND = 'N'");
			accum.append("   AND A.ITEM_ID = C.ITEM_ID");
			accum.append("   AND C.LIAB_ID = 303");
			psmt = conn.prepareStatement(accum.toString());

			psmt.setLong(1, policyId);
			rs = psmt.executeQuery();
			while (rs.next()) {
				if (rs.getInt("counter") > 0) {
					return true;
				}
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(rs, psmt, db);
		}
		return false;

	}

	/**
	 * 校验基金转换，基金账户是否在保单中存在
	 * 
	 * @param policyCode
	 * @param accountCode
	 * @throws GenericException
	 */
	public boolean isProductFund(String policyCode, String accountCode)
			throws GenericException {
		// Returns true when the policy has a LIABILITY_STATE 1 product of BUSI_TYPE '3' that
		// T_PRODUCT_FUND lists under FUND_CODE = accountCode. This asks whether the product is set
		// up with that fund code, whereas isContractInvest asks whether the policy holds the
		// account in T_CONTRACT_INVEST.
		DBean db = new DBean();
		StringBuffer accum = new StringBuffer();
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		boolean flag = false;
		try {
			db.connect();
			conn = db.getConnection();
			accum.append("SELECT COUNT(*) counter");
			accum.append("  FROM T_CONTRACT_PRODUCT A,");
			accum.append("       T_PRODUCT_LIFE     B,");
			accum.append("       T_CONTRACT_MASTER  C,");
			accum.append("       T_PRODUCT_PAY_TYPE D,");
			accum.append("       T_PRODUCT_FUND     E");
			accum.append(" WHERE A.POLICY_ID = C.POLICY_ID");
			accum.append("   AND C.POLICY_CODE = ?");
			accum.append("   AND A.LIABILITY_STATE = 1");
			accum.append("   AND A.PRODUCT_ID = B.PRODUCT_ID");
			accum.append("   AND B.BUSI_TYPE = '3'");
			accum.append("   AND A.PRODUCT_ID = E.PRODUCT_ID");
			accum.append("   AND E.FUND_CODE = ?");
			psmt = conn.prepareStatement(accum.toString());
			psmt.setString(1, policyCode);
			psmt.setString(2, accountCode);
			rs = psmt.executeQuery();
			while (rs.next()) {
				if (rs.getInt("counter") > 0) {
					flag = true;
				}
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(rs, psmt, db);
		}

		return flag;

	}

	/*
	 * 根据账户号码，判断保单是否持有
	 */
	public boolean isContractInvest(String policyCode, String accountCode)
			throws GenericException {
		// Uses the same filters as isProductFund, but matches accountCode against
		// T_CONTRACT_INVEST rows of the policy's item (joined on ITEM_ID) instead of product-level
		// fund setup.
		DBean db = new DBean();
		StringBuffer accum = new StringBuffer();
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		boolean flag = false;
		try {
			db.connect();
			conn = db.getConnection();
			accum.append("SELECT COUNT(*) counter");
			accum.append("  FROM T_CONTRACT_PRODUCT A,");
			accum.append("       T_PRODUCT_LIFE     B,");
			accum.append("       T_CONTRACT_MASTER  C,");
			accum.append("       T_PRODUCT_PAY_TYPE D,");
			accum.append("       T_CONTRACT_INVEST     E");
			accum.append(" WHERE A.POLICY_ID = C.POLICY_ID");
			accum.append("   AND C.POLICY_CODE = ?");
			accum.append("   AND A.LIABILITY_STATE = 1");
			accum.append("   AND A.PRODUCT_ID = B.PRODUCT_ID");
			accum.append("   AND B.BUSI_TYPE = '3'");
			accum.append("   AND A.ITEM_ID = E.ITEM_ID");
			accum.append("   AND E.ACCOUNT_CODE = ?");
			psmt = conn.prepareStatement(accum.toString());
			psmt.setString(1, policyCode);
			psmt.setString(2, accountCode);
			rs = psmt.executeQuery();
			while (rs.next()) {
				if (rs.getInt("counter") > 0) {
					flag = true;
				}
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(rs, psmt, db);
		}

		return flag;

	}

	/**
	 * 检查保单 是否可做减保变更
	 * 
	 * @throws GenericException
	 */

	public boolean isValidPolicyForReducePaidup(String policyCode)
			throws GenericException {

		// Returns true only when all of the following hold: LOAN_STATUS is not '1'; POLICY_YEAR is
		// at least 3; IS_POLICY_HAS_LOAN returns less than 1; and no product of the policy has
		// REDUCE_PAIDUP 'N'. A NULL LOAN_STATUS or POLICY_YEAR fails its comparison in SQL and
		// gives false. The NOT EXISTS scans every product row of the policy, whatever its
		// liability state.
		DBean db = new DBean();
		StringBuffer accum = new StringBuffer();
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		boolean flag = false;
		try {
			db.connect();
			conn = db.getConnection();

			accum.append("SELECT COUNT(*) counter");
			accum.append("  FROM T_CONTRACT_MASTER TCM");
			accum.append(" WHERE TCM.POLICY_CODE = ?");
			accum.append("   AND TCM.LOAN_STATUS <> '1'");
			accum.append("   AND TCM.POLICY_YEAR >= 3");
			// Any function result of 1 or more blocks the policy here, whereas isPolicyHasLoan
			// reports a loan only for exactly 1.
			accum.append("   AND PKG_LIFE_PS_PUB_LOAN.IS_POLICY_HAS_LOAN(TCM.POLICY_ID) < 1");
			accum.append("   AND NOT EXISTS (SELECT 1");
			accum.append("          FROM T_CONTRACT_PRODUCT A, T_PRODUCT_LIFE B");
			accum.append("         WHERE A.POLICY_ID = TCM.POLICY_ID");
			accum.append("           AND A.PRODUCT_ID = B.PRODUCT_ID");
			accum.append("           AND B.REDUCE_PAIDUP = 'N')");
			psmt = conn.prepareStatement(accum.toString());
			psmt.setString(1, policyCode);
			rs = psmt.executeQuery();
			while (rs.next()) {
				if (rs.getInt("counter") > 0) {
					flag = true;
				}
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(rs, psmt, db);
		}
		return flag;

	}

	/**
	 * 检查保单险种 是否犹豫期内
	 * 
	 * @throws GenericException
	 */

	public boolean isDecisionPolicy(long policyId, long itemId)
			throws GenericException {

		// Returns true when the item belongs to the policy with LIABILITY_STATE 1 and SUSPEND 'N',
		// and T_POLICY_PRODUCT has a row with DECISION_ID 1 for the same policy. The two tables
		// are joined on POLICY_ID alone.
		DBean db = new DBean();
		StringBuffer accum = new StringBuffer();
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		boolean flag = false;
		try {
			db.connect();
			conn = db.getConnection();

			accum.append("SELECT COUNT(*) counter");
			accum.append("  FROM T_POLICY_PRODUCT A, T_CONTRACT_PRODUCT B");
			accum.append(" WHERE A.POLICY_ID = B.POLICY_ID");
			accum.append("   AND B.POLICY_ID = ?");
			accum.append("   AND A.DECISION_ID = 1");
			accum.append("   AND B.LIABILITY_STATE = 1");
			accum.append("   AND B.SUSPEND = 'N'");
			accum.append("   AND B.ITEM_ID = ?");
			psmt = conn.prepareStatement(accum.toString());
			psmt.setLong(1, policyId);
			psmt.setLong(2, itemId);
			rs = psmt.executeQuery();
			while (rs.next()) {
				if (rs.getInt("counter") > 0) {
					flag = true;
				}

			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(rs, psmt, db);
		}
		return flag;

	}

	/**
	 * 数据库算法计算减保后保费
	 * 
	 * @param itemId
	 * @param empId
	 * @throws GenericException
	 */

	public BigDecimal calcReducePaidup(long itemId, long empId)
			throws GenericException {

		// Calls p_reduce_paidup with the item, today's date and the employee, then reads the
		// fourth (NUMERIC) OUT value. NULL becomes 0, and the value is returned at scale 2 with
		// HALF_EVEN rounding: 10.125 becomes 10.12 and 10.135 becomes 10.14.
		BigDecimal reducePaidup = null;
		DBean db = new DBean();
		Connection conn = null;
		CallableStatement stmt = null;
		String sqlstr = null;

		try {
			db.connect();
			conn = db.getConnection();

			sqlstr = "{call  pkg_life_ps_calc_ci.p_reduce_paidup(?,?,?,?)}";
			stmt = conn.prepareCall(sqlstr);
			stmt.setLong(1, itemId);
			// java.sql.Date.valueOf accepts only the yyyy-[m]m-[d]d form, so the text from
			// Tools.Date2String must have that shape or IllegalArgumentException is raised. That
			// exception is then rethrown through ExceptionFactory.parse.
			stmt.setDate(2, java.sql.Date.valueOf(Tools.Date2String(new Date())));
			stmt.setLong(3, empId);
			stmt.registerOutParameter(4, Types.NUMERIC);
			stmt.execute();

			reducePaidup = stmt.getBigDecimal(4);
			if (reducePaidup == null)
				reducePaidup = new BigDecimal(0);
			// The statement is closed here and handed to Tools.clear again in finally; JDBC
			// defines closing an already closed statement as having no effect.
			stmt.close();

		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, stmt, db);
		}
		// reducePaidup cannot be null here: a failure throws before this line, and a NULL output
		// was replaced by 0 above.
		return reducePaidup.setScale(2, BigDecimal.ROUND_HALF_EVEN);
	}
	
	/**
	 * Returns the INTERNAL_ID of the item's product, read with getLong, so a non-numeric stored
	 * value raises an error that is rethrown through ExceptionFactory.parse. With no matching item
	 * the result is 0, which is logged and returned; with several rows, the last one read wins.
	 */
	public long getInternalId(long itemId) throws GenericException {
		DBean db = new DBean();
		StringBuffer accum = new StringBuffer();
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		long internal_id = 0;
		try {
			db.connect();
			conn = db.getConnection();
			accum.append("SELECT B.INTERNAL_ID");
			accum.append("  FROM T_CONTRACT_PRODUCT A, T_PRODUCT_LIFE B");
			accum.append(" WHERE A.ITEM_ID = ?");
			accum.append("   AND A.PRODUCT_ID = B.PRODUCT_ID");
			psmt = conn.prepareStatement(accum.toString());
			psmt.setLong(1, itemId);
			rs = psmt.executeQuery();
			while (rs.next()) {	
				internal_id = rs.getLong("INTERNAL_ID");
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(rs, psmt, db);
		}
		Log.debug(InternetServiceDao.class, "dev.debug ====>>>>险种代码internal_id:"
				+ String.valueOf(internal_id));
		return internal_id;

	}
	/**
	 * 校验线上银行渠道是否配置
	 * @param bizChannel
	 * @return flag
	 * @throws GenericException
	 */
	public int checkbizChannel(String bizChannel) throws GenericException {
		// Returns the number of T_CS_CHANNEL_CONFIG rows for the channel with HAVE_PRIVILEGE 'Y',
		// not a 0/1 flag, so callers should test for > 0. bizChannel must parse with
		// Long.parseLong; a null or non-numeric string throws NumberFormatException, which is
		// rethrown through ExceptionFactory.parse.
		int flag = 0;
		DBean db = new DBean();
		StringBuffer accum = new StringBuffer();
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		try {
			db.connect();
			conn = db.getConnection();
			accum.append("SELECT COUNT(*) flag FROM T_CS_CHANNEL_CONFIG t WHERE t.cs_biz_channel = ? AND t.have_privilege = 'Y'");

			psmt = conn.prepareStatement(accum.toString());
			psmt.setLong(1, Long.parseLong(bizChannel));
			rs = psmt.executeQuery();
			while (rs.next()) {
				flag = rs.getInt("flag");
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(rs, psmt, db);
		}
		return flag;

	}

	/**
	 * 检查变更是否存在费用类型152的新费用记录，存在返回1
	 * 
	 */
	public int getFeeAmount(long changeId)
			throws GenericException {
		// Only presence is probed: next() is called once and no column of SELECT * is read, so the
		// fee amount itself is never summed or returned.
		DBean db = null;
		PreparedStatement ps1 = null;
		ResultSet rs1 = null;
		String sqlstr1 = null;
		int flag = 0;

		try {
			db = new DBean();
			db.connect();
			Connection conn = db.getConnection();

			sqlstr1 = " select * from t_policy_fee_log a  where a.change_id= ? "
					+ " and a.old_new='2'  and a.fee_type=152 ";
			ps1 = conn.prepareStatement(sqlstr1);
			ps1.setLong(1, changeId);
			rs1 = ps1.executeQuery();
			if (rs1.next()) {
				flag = 1;
			}

		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs1, ps1, db);
		}
		return flag;
	}

	// 是否持有投资型产品
	public boolean checkInvestProd(String policyCode) throws GenericException {
		// Returns true when the policy has LIABILITY_STATE 1 and holds a product row with
		// INITIAL_TYPE 1 and LIABILITY_STATE 1 whose product has BUSI_TYPE 3. count(1) has no
		// alias, so it is read by column index 1.
		DBean db = new DBean();
		StringBuffer accum = new StringBuffer();
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		boolean investProd = false;
		try {
			db.connect();
			conn = db.getConnection();
			accum.append(" SELECT count(1) ");
			accum
					.append(" from t_contract_master tcm, t_contract_product tcp, t_product_life tpl ");
			accum
					.append(" where tcm.policy_id = tcp.policy_id and tcp.product_id = tpl.product_id ");
			accum.append(" and tcp.initial_type = 1 and tcp.liability_state = 1 ");
			accum.append(" and tpl.busi_type = 3 ");
			accum.append(" and tcm.liability_state = 1 ");
			accum.append(" and tcm.policy_code = ? ");
			psmt = conn.prepareStatement(accum.toString());
			psmt.setString(1, policyCode);
			rs = psmt.executeQuery();
			if (rs.next()) {
				investProd = (rs.getInt(1) > 0);
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(rs, psmt, db);
		}
		// This line runs after every lookup that did not throw, whatever its outcome, and records
		// the policy code at error level.
		Log.error(InternetServiceDao.class, "checkInvestProd of policyCode:"
				+ policyCode);
		return investProd;
	}
	
	/**
	 * 判断是否在犹豫期内
	 * @param policyCode 保单号
	 * @return 数据库函数返回的犹豫期标志，未查到时为1
	 * @throws GenericException
	 */
	public BigDecimal ifInHesitatePeriod(String policyCode) throws GenericException {
		
		// Returns the BigDecimal from F_IF_IN_HESITATE_PERIOD unchanged. The starting value 1 is
		// kept only when no row comes back. A NULL function result replaces it with null, because
		// getBigDecimal returns null for SQL NULL, so callers must handle null as well as the
		// numeric flags.
		BigDecimal ifAfterhesitate=new BigDecimal("1");
		DBean db = new DBean();
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		String strSqlStmt = "select PKG_LIFE_FOR_INTERNET.F_IF_IN_HESITATE_PERIOD(?) from dual";
		
		try {
			db.connect();
			conn = db.getConnection();
			psmt = conn
					.prepareStatement(strSqlStmt);
			psmt.setString(1,policyCode);
			rs = psmt.executeQuery();
			if (rs.next()) {
				ifAfterhesitate=rs.getBigDecimal(1);
				Log.debug("dev.debug ====>>>> 检查是在犹豫期内:" + ifAfterhesitate);
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, psmt, db);
		}
			return ifAfterhesitate;
	}
	
	/**
	 * 根据itemId查询产品的现有账户余额
	 * @param itemId 险种id
	 * @return 现有账户余额
	 * @throws GenericException
	 */
	public BigDecimal getProductUniversalAccount(long itemId) throws GenericException {
		
		DBean db = null;
		PreparedStatement pst = null;
		StringBuffer str = null;
		ResultSet rs = null;
		// Reads F_QUERY_UNIVERSAL_ACCOUNT for the item through a select from dual, starting from
		// 0. A NULL function result overwrites that with null, since getBigDecimal returns null
		// for SQL NULL, so arithmetic on the returned value needs a null check.
		BigDecimal interest_capital=new BigDecimal("0");
		try {
			db = new DBean();
			db.connect();
			Connection con = db.getConnection();
			str = new StringBuffer();
			str.append(" select");
			str.append(" PKG_LIFE_PS_OMNI_PART_SURR.F_QUERY_UNIVERSAL_ACCOUNT(?) interest_capital");
			str.append(" from dual");
			pst = con.prepareStatement(str.toString());
			pst.setLong(1, itemId);
			rs = pst.executeQuery();
			while(rs.next()) {
				interest_capital=rs.getBigDecimal("interest_capital");
				Log.debug("dev.debug ====>>>>万能险帐户的现有帐户余额:" + interest_capital);
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, pst, db);
		}
		return interest_capital;

	}
	
	
	/**
	 * 根据保额年龄校验及产品配置返回标志
	 * @param policyId
	 * @param changeId
	 * @return 0 或 1，未查到时为0
	 * @throws GenericException
	 */
	public BigDecimal getIsUniversal(long policyId,long changeId) throws GenericException {
		// Decides in two stages. First F_AMOUNT_AND_AGE(policyId) is read, and any non-zero value
		// yields 1 at once. Only when it is 0 is F_GET_CONFIG_PRODUCT_1178 called with policy and
		// change. An OUT value above 0 then yields 0, and 0 or less yields 1. For example,
		// function 0 and procedure 2 give 0; function 0 and procedure 0 give 1; function 3 gives
		// 1. With no row, the result stays 0.
		DBean db = null;
		PreparedStatement pst = null;
		StringBuffer str = null;
		ResultSet rs = null;
		BigDecimal flag=new BigDecimal("0");
		CallableStatement stmt = null;
		int count=0;
		try {
			db = new DBean();
			db.connect();
			Connection con = db.getConnection();
			str = new StringBuffer();
			str.append(" select");
			str.append(" PKG_LIFE_FOR_INTERNET.F_AMOUNT_AND_AGE(?) flag");
			str.append(" from dual");
			pst = con.prepareStatement(str.toString());
			pst.setLong(1,policyId);
			rs = pst.executeQuery();
			if(rs.next()) {
			count=rs.getInt("flag");
				// A NULL result from F_AMOUNT_AND_AGE reads as 0 through getInt and so leads into
				// the procedure branch.
				if (count==0){
					stmt = con.prepareCall("{call PKG_LIFE_PS_ADD_UNIVERSAL.F_GET_CONFIG_PRODUCT_1178(?,?,?)} ");
					stmt.setLong(1, policyId);
					stmt.setLong(2, changeId);
					stmt.registerOutParameter(3, Types.INTEGER); 
					stmt.execute();
					flag = stmt.getInt(3) > 0
							? new BigDecimal("0") : new BigDecimal("1");
				}else {
					flag = new BigDecimal("1");
				}
			 
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			// stmt is null when the first stage returned non-zero. It is cleared on its own,
			// before the query's result set, statement and DBean.
			Tools.clear(null, stmt, null);
			Tools.clear(rs, pst, db);
		}
		return flag;

	}
	
	/**
	 * 获取万能产品现有账户的账户信息
	 * @param itemId 险种id
	 * @return 返回账户信息List<Map<String,Object>>
	 * @throws GenericException
	 */
	public Collection getProductAccountInfo(long itemId) throws GenericException {
		// Builds one HashMap per T_CUST_DEPOSIT row of the item, with lowercase keys account_code
		// and account_name (Strings) and interest_capital (BigDecimal), in the order rows come
		// back. An item with no rows yields an empty, non-null collection.
		Collection accountInfo=new ArrayList();
		DBean db = null;
		PreparedStatement pst = null;
		StringBuffer str = null;
		ResultSet rs = null;
		try {
			
			db = new DBean();
			db.connect();
			Connection con = db.getConnection();
			str = new StringBuffer();
			str.append(" select a.account_code,a.account_name,a.interest_capital");
			str.append(" from t_cust_deposit a ");
			str.append(" where a.item_id=?");
			pst = con.prepareStatement(str.toString());
			pst.setLong(1, itemId);
			rs = pst.executeQuery();
            	Map<String,Object> accountInfoHmp=null;
			while(rs.next()){
				// A fresh map per row is needed; reusing one instance would leave every list entry
				// pointing at the same map holding only the last row.
				accountInfoHmp=new HashMap<String,Object>();
				accountInfoHmp.put("account_code", rs.getString("account_code"));
				accountInfoHmp.put("account_name", rs.getString("account_name"));
				accountInfoHmp.put("interest_capital", rs.getBigDecimal("interest_capital"));
				accountInfo.add(accountInfoHmp);
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, pst, db);
		}
		return accountInfo;

	}
	/**
	 * 检查保单是否可以进行万能部分领取变更
	 * @param policyId
	 * @param itemId
	 * @throws GenericException
	 */

	public int universalPartialSurrenderCheck(long policyId,long itemId) throws GenericException {
		// Returns how many deposit-list rows dated from midnight today onward (TRUNC(SYSDATE))
		// exist for accounts of this item and policy. The value is a count, so 0 means none and
		// any positive number means at least one.
		DBean db = null;
		PreparedStatement pst = null;
		StringBuffer str = null;
		ResultSet rs = null;
		int flag=0;
		try {
			db = new DBean();
			db.connect();
			Connection con = db.getConnection();
			str = new StringBuffer();
			str.append("SELECT COUNT(1)");
			str.append("  FROM T_CUST_DEPOSIT TCD, T_CUST_DEPOSIT_LIST TCDL");
			str.append(" WHERE TCD.ITEM_ID = ?");
			str.append("   AND TCD.POLICY_ID = ?");
			str.append("   AND TCD.ACCOUNT_CODE = TCDL.ACCOUNT_CODE");
			str.append("   AND TCDL.DEPOSIT_DATE >= TRUNC(SYSDATE)");
			pst = con.prepareStatement(str.toString());
			pst.setLong(1, itemId);
			pst.setLong(2, policyId);
			rs = pst.executeQuery();
			while(rs.next()) {
				 flag=rs.getInt(1);
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, pst, db);
		}
		return flag;

	}
	
	/**
	 * 判断保单是否存在其他未结束的307保全变更
	 * @param policyId
	 * @param changeId
	 * @throws Exception
	 */
	public boolean  checkPolicyChange307(long policyId,long changeId) throws Exception {
		// Returns true when another change of service 307 on the policy (CHANGE_ID not equal to
		// changeId) has a status outside '4', '6' and '11' and a VALIDATE_TIME at or after
		// midnight tomorrow. A NULL CHANGE_STATUS or VALIDATE_TIME makes its comparison unknown,
		// so such rows are not counted. Passing the current change id keeps that change out of its
		// own check.
		DBean db = new DBean();
		StringBuffer accum = new StringBuffer();
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		try {
			db.connect();
			conn = db.getConnection();
			accum.append("SELECT COUNT(*) counter");
			accum.append("  FROM T_POLICY_CHANGE A");
			accum.append(" WHERE A.POLICY_ID = ?");
			accum.append("   AND A.SERVICE_ID = 307");
			accum.append("   AND A.CHANGE_STATUS NOT IN ( '4', '6', '11')");
			// TRUNC(SYSDATE) + 1 is the start of tomorrow, so a change validated later today is
			// not counted.
			accum.append("   AND A.VALIDATE_TIME >= TRUNC(SYSDATE) + 1");
			accum.append("   AND A.CHANGE_ID <> ?");
			psmt = conn.prepareStatement(accum.toString());
			psmt.setLong(1, policyId);
			psmt.setLong(2, changeId);
			rs = psmt.executeQuery();
			while (rs.next()) {
				if (rs.getInt("counter") > 0) {
					return true;
				}
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, psmt, db);
		}
		return false;

	}
	
	/**
	 * 获取万能险满期领取的领取形式和银行转账情况
	 * @param itemId 险种id
	 * @return 返回 Map
	 * @throws GenericException
	 */
	public Map getProductPayType(long itemId) throws GenericException {
		// Returns null, not an empty map, when the item has no T_PRODUCT_PAY_TYPE row with LIAB_ID
		// 303. Otherwise it returns a map of PAY_TYPE (a String) and PAY_ENSURE (a BigDecimal).
		DBean db = null;
		PreparedStatement pst = null;
		StringBuffer str = null;
		ResultSet rs = null;
		Map<String,Object> map =null;
		try {
			
			db = new DBean();
			db.connect();
			Connection con = db.getConnection();
			str = new StringBuffer();
			str.append(" SELECT T.PAY_TYPE,T.PAY_ENSURE FROM T_PRODUCT_PAY_TYPE T WHERE T.ITEM_ID = ? AND T.LIAB_ID = 303");
			pst = con.prepareStatement(str.toString());
			pst.setLong(1, itemId);
			rs = pst.executeQuery();
            	
			while(rs.next()){
				// A new map is created for each row, so with several rows only the last row's
				// values are returned.
				map=new HashMap<String,Object>();
				map.put("PAY_TYPE", rs.getString("PAY_TYPE"));
				map.put("PAY_ENSURE", rs.getBigDecimal("PAY_ENSURE"));
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, pst, db);
		}
		return map;

	}
	
		/**
	 * 记录自动化结果到自动化结果表
	 * 
	 * @param changeId
	 * @param resultId
	 * @param bizChannel
	 * @throws GenericException
	 */
	public void storeFlowResultInfo(long changeId, long resultId, long bizChannel)
			throws GenericException {
		// Inserts one T_CS_FLOW_RESULT row stamped with SYSDATE. No existence check comes first,
		// so each call tries to add another row for the same change.
		DBean db = new DBean();
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		
		StringBuffer sql_buffer = new StringBuffer();

		try {
			sql_buffer.append("INSERT INTO T_CS_FLOW_RESULT ");
			sql_buffer.append("  (CHANGE_ID, PROCESS_RESULT_ID, FLOW_BIZ_CHANNEL, INSERT_TIME)");
			sql_buffer.append("VALUES");
			sql_buffer.append("  (?, ?, ?, SYSDATE)");

			db.connect();
			conn = db.getConnection();
			psmt = conn.prepareStatement(sql_buffer.toString());
			psmt.setLong(1, changeId);
			psmt.setLong(2, resultId);
			psmt.setLong(3, bizChannel);

			psmt.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(rs, psmt, db);
		}

	}
	/**
	 * 更新保全变更上的申请单号
	 * 
	 * @param change_id
	 * @param docNo
	 */
	public static void updateApplyDocNo(long change_id,String docNo)
			throws GenericException {
		
		// Overwrites APPLY_DOC_NO on the change row. An unknown change_id updates nothing and
		// raises no error, since the update count is not inspected.
		DBean db = new DBean();
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;

		StringBuffer sql_buffer = new StringBuffer();

		try {
			sql_buffer.append("UPDATE T_POLICY_CHANGE T");
			sql_buffer.append("   SET T.APPLY_DOC_NO = ?");
			sql_buffer.append(" WHERE T.CHANGE_ID = ?");

			db.connect();
			conn = db.getConnection();
			psmt = conn.prepareStatement(sql_buffer.toString());
			
			psmt.setString(1, docNo);
			psmt.setLong(2, change_id);

			psmt.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(rs, psmt, db);
		}
	}

	/**
	 * 修改保全变更的服务类型
	 * 
	 * @param change_id
	 * @param serviceType
	 */
	public static void updateServiceType(long change_id, String serviceType)
			throws GenericException {
		// Uses UnitsData instead of SQL, in a read-modify-write: the PolicyChangeModel is loaded,
		// only its service type is set, and the model is stored back. No DBean is opened, and
		// exceptions from UnitsData propagate without ExceptionFactory.parse.
		PolicyChangeModel policyChangeModel = UnitsData
				.getPolicyChangeModel(change_id);
		policyChangeModel.setServiceType(serviceType);
		UnitsData.storePolicyChangeModel(policyChangeModel);
	}

	/**
	 * 修改变更状态
	 * 
	 * @param changeStatus
	 */
	public void updateChangeStatus(long change_id, String changeStatus)
			throws GenericException {
		// Follows the same load, set and store pattern as updateServiceType, here for the change
		// status. Unlike updateServiceType, it is an instance method.
		PolicyChangeModel policyChangeModel = UnitsData
				.getPolicyChangeModel(change_id);
		policyChangeModel.setChangeStatus(changeStatus);
		UnitsData.storePolicyChangeModel(policyChangeModel);
	}
	
	/**
	 * 获取应收信息 
	 */
	public double getBalancePrem(long policyId,long changeId) throws GenericException {
		
		// This overload reads BALANCE_PREM as a double from the T_CONTRACT_LOG row with OLD_NEW
		// '1' for this policy and change, not from T_CONTRACT_MASTER. With no such log row, the
		// result is 0.0.
		DBean db = null;
		PreparedStatement ps1 = null;
		ResultSet rs1 = null;
		StringBuffer accum = new StringBuffer();
		double balancePrem = 0.0;
		
		try {
			db = new DBean();
			db.connect();
			Connection conn = db.getConnection();
			
			accum.append(" select balance_prem from t_contract_log ");
			accum.append(" where policy_id =? and change_id =? and old_new ='1'");
			ps1 = conn.prepareStatement(accum.toString());
			ps1.setLong(1, policyId);
			ps1.setLong(2, changeId);
			rs1 = ps1.executeQuery();
			
			if (rs1.next()) {
				balancePrem = rs1.getDouble(1);
			}
			
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs1, ps1, db);
		}
		return balancePrem;
	}
	
	/**
	 * 获取应收借款还款费和转账费、垫缴/自垫利息、结清还款费、利息费
	 */
	public double getLoanFee(long policyId,long changeId) throws GenericException {
		
		// Sums FEE_AMOUNT over fee types 30, 38, 46 and 146 in T_POLICY_FEE_LOG for the change and
		// policy. The aggregate always returns one row, and NVL turns an empty sum into 0. For
		// example, rows of 100.50 and 20 return 120.5.
		DBean db = null;
		PreparedStatement ps1 = null;
		ResultSet rs1 = null;
		StringBuffer accum = new StringBuffer();
		double loanFee = 0.0;
		
		try {
			db = new DBean();
			db.connect();
			Connection conn = db.getConnection();
			
			// The placeholders appear in the order change_id then policy_id, the reverse of the
			// method's parameters, and the binding below follows the SQL text.
			accum.append("select nvl(sum(f.fee_amount),0) from t_policy_fee_log f ");
			accum.append(" where f.change_id = ? and f.policy_id = ?" );
			accum.append(" and f.fee_type in (30,38,46,146)");
			
			ps1 = conn.prepareStatement(accum.toString());
			ps1.setLong(1, changeId);
			ps1.setLong(2, policyId);
			rs1 = ps1.executeQuery();
			
			if (rs1.next()) {
				loanFee = rs1.getDouble(1);
			}
			
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs1, ps1, db);
		}
		return loanFee;		
	}

	/**
	 * 校验是否存在应收记录或应退记录
	 * 
	 * @param feeId
	 * @param feeStatus
	 * @return
	 * @throws GenericException
	 */
	public boolean checkPolicyDetailByFeeId(String feeId, String feeStatus) throws GenericException {
		// Returns true when a PAY_MODE 39 row in T_POLICY_FEE has this FEE_ID and, if feeStatus is
		// not empty, this FEE_STATUS. feeId, and a non-empty feeStatus, must be numeric strings;
		// Long.valueOf throws NumberFormatException on anything else, which is rethrown through
		// ExceptionFactory.parse.
		DBean db = new DBean();
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;

		boolean flag = false;
		int i = 1;
		StringBuffer sbSql = new StringBuffer();
		sbSql.append(" SELECT * FROM T_POLICY_FEE A WHERE 1= 1 AND PAY_MODE = 39 ");
		sbSql.append(" AND A.FEE_ID = ? ");
		// The optional clause is appended under the same StringUtil.isNotEmpty test used for
		// binding below, and i counts placeholders, so the SQL text and the parameters stay in
		// step. With an empty feeStatus only one placeholder exists.
		if(StringUtil.isNotEmpty(feeStatus)){
			sbSql.append(" AND A.FEE_STATUS = ? ");
		}

		try {
			db.connect();
			conn = db.getConnection();
			psmt = conn.prepareStatement(sbSql.toString());
			psmt.setLong(i++, Long.valueOf(feeId));
			if(StringUtil.isNotEmpty(feeStatus)){
				psmt.setLong(i++, Long.valueOf(feeStatus));
			}
			rs = psmt.executeQuery();
			while (rs.next()) {
				flag = true;
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(rs, psmt, db);
		}

		return flag;
	}

	/**
	 * 校验保单号是否存在，不存在时返回true
	 * 
	 * @param policyCode
	 * @return
	 * @throws GenericException
	 */
	public boolean validatePolicyCode(String policyCode)
			throws GenericException {
		// COUNT(*) is read by column index and compared with 0. Any existing row, whether one or
		// several, gives false, so the boolean reports absence, not presence.
		DBean db = new DBean();
		String sql = "";
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;

		boolean flag = false;
		try {
			db.connect();
			conn = db.getConnection();
			sql = "SELECT COUNT(*) FROM t_contract_master t WHERE t.policy_code=?";
			psmt = conn.prepareStatement(sql);
			psmt.setString(1, policyCode);
			rs = psmt.executeQuery();

			while (rs.next()) {
				if (rs.getInt(1) == 0) {
					flag = true;
				}
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(rs, psmt, db);
		}

		return flag;
	}
	
	/**
	 * 校验变更号是否存在，不存在时返回true
	 * @param changeId
	 * @return
	 * @throws GenericException
	 */
	public boolean validateChangeId(String changeId)
			throws GenericException {
		// Works the same way as validatePolicyCode but against T_POLICY_CHANGE. changeId must
		// parse as a long; a non-numeric value throws NumberFormatException, which is rethrown
		// through ExceptionFactory.parse.
		DBean db = new DBean();
		String sql = "";
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;

		boolean flag = false;
		try {
			db.connect();
			conn = db.getConnection();
			sql = "SELECT COUNT(*) FROM t_policy_change t WHERE t.change_id=?";
			psmt = conn.prepareStatement(sql);
			psmt.setLong(1, Long.valueOf(changeId));
			rs = psmt.executeQuery();

			while (rs.next()) {
				if (rs.getInt(1) == 0) {
					flag = true;
				}
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(rs, psmt, db);
		}

		return flag;
	}

	/**
	 * 校验变更号与保单号是否匹配，不匹配时返回true
	 * @param changeId
	 * @param policyCode
	 * @return
	 * @throws GenericException
	 */
	public boolean validateChangeIdAndPolicyCode(String changeId,
			String policyCode) throws GenericException {
		DBean db = new DBean();
		String sql = "";
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;

		boolean flag = false;
		try {
			db.connect();
			conn = db.getConnection();
			// The scalar subquery resolves the policy code to a POLICY_ID. For an unknown code it
			// yields NULL, the equality is never true, the count is 0, and the method returns
			// true, the same as a mismatch. If the code matched more than one contract row, Oracle
			// would raise an error for the subquery.
			sql = "SELECT COUNT(*) FROM t_policy_change t WHERE t.change_id=? AND t.policy_id = (SELECT tcm.policy_id FROM t_contract_master tcm WHERE tcm.policy_code=?)";
			psmt = conn.prepareStatement(sql);
			psmt.setLong(1, Long.valueOf(changeId));
			psmt.setString(2, policyCode);
			rs = psmt.executeQuery();

			while (rs.next()) {
				if (rs.getInt(1) == 0) {
					flag = true;
				}
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(rs, psmt, db);
		}

		return flag;
	}

	/**
	 * 校验费用流水号是否存在，不存在时返回true
	 * @param feeId
	 * @return
	 * @throws GenericException
	 */
	public boolean validateFeeId(String feeId) throws GenericException {
		// Returns true when no T_POLICY_FEE row has this fee id. feeId must be a numeric string,
		// because Long.valueOf runs before the query.
		DBean db = new DBean();
		String sql = "";
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;

		boolean flag = false;
		try {
			db.connect();
			conn = db.getConnection();
			sql = "SELECT COUNT(*) FROM t_policy_fee t WHERE t.fee_id=?";
			psmt = conn.prepareStatement(sql);
			psmt.setLong(1, Long.valueOf(feeId));
			rs = psmt.executeQuery();

			while (rs.next()) {
				if (rs.getInt(1) == 0) {
					flag = true;
				}
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(rs, psmt, db);
		}

		return flag;
	}
	
	/**
	 * 校验费用流水号与变更号、保单号是否匹配，不匹配时返回true
	 * @param feeId
	 * @param changeId
	 * @param policyCode
	 * @return
	 * @throws GenericException
	 */
	public boolean validateFeeIdAndChangeIdAndPolicyCode(String feeId,String changeId,String policyCode) throws GenericException {
		// All three values must meet on one T_POLICY_FEE row to give false. As in
		// validateChangeIdAndPolicyCode, an unknown policy code makes the subquery NULL and the
		// result true. feeId and changeId must parse as longs.
		DBean db = new DBean();
		String sql = "";
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;

		boolean flag = false;
		try {
			db.connect();
			conn = db.getConnection();
			sql = "SELECT COUNT(*) FROM t_policy_fee t WHERE t.fee_id=? AND t.change_id = ? " +
					"AND t.policy_id= (SELECT tcm.policy_id FROM t_contract_master tcm WHERE tcm.policy_code=? )";
			psmt = conn.prepareStatement(sql);
			psmt.setLong(1, Long.valueOf(feeId));
			psmt.setLong(2, Long.valueOf(changeId));
			psmt.setString(3, policyCode);
			rs = psmt.executeQuery();

			while (rs.next()) {
				if (rs.getInt(1) == 0) {
					flag = true;
				}
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(rs, psmt, db);
		}

		return flag;
	}


	/**
	 * 获取费用流水号收费类型
	 * @param feeId
	 * @return
	 * @throws GenericException
	 */
	public String getFeeTypeByFeeId(String feeId) throws GenericException {
		// Returns FEE_TYPE as a decimal string. Both an unknown fee id and a NULL FEE_TYPE yield
		// "0", since the default stays 0 and getLong reads SQL NULL as 0.
		DBean db = null;
		PreparedStatement ps1 = null;
		ResultSet rs1 = null;
		String sqlstr1 = null;

		long feeType = 0;
		try {
			db = new DBean();
			db.connect();
			Connection conn = db.getConnection();

			sqlstr1 = "SELECT t.fee_type FROM t_policy_fee t WHERE t.fee_id=?";
			ps1 = conn.prepareStatement(sqlstr1);
			ps1.setLong(1, Long.valueOf(feeId));
			rs1 = ps1.executeQuery();

			if (rs1.next()) {
				feeType = rs1.getLong(1);
			}

		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs1, ps1, db);
		}
		return String.valueOf(feeType);
	}
	
	/**
	 * 更新补费记录退费成功状态
	 * @param feeId
	 * @throws GenericException
	 */
	public void updatePolicyFee32Success(String feeId) throws GenericException {
		// Sets FEE_STATUS to "1" and stamps CHECK_ENTER_TIME and FINISH_TIME with SYSDATE, but
		// only on a PAY_MODE 39 row still at FEE_STATUS 0. A row in any other status is left as
		// is, and the update reports zero rows without raising an error. The status is bound as
		// the text "1", and the database converts it for the column.
		DBean db = new DBean();
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;

		StringBuffer sbSql = new StringBuffer();
		sbSql.append(" UPDATE T_POLICY_FEE A SET A.FEE_STATUS = ?,A.CHECK_ENTER_TIME = SYSDATE,A.FINISH_TIME = SYSDATE WHERE A.FEE_ID = ? AND A.PAY_MODE = 39 AND A.FEE_STATUS = 0 ");

		try {
			db.connect();
			conn = db.getConnection();
			psmt = conn.prepareStatement(sbSql.toString());
			psmt.setString(1, "1");
			psmt.setLong(2, Long.valueOf(feeId));
			psmt.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(rs, psmt, db);
		}
	}
	
	/**
	 * 更新补费记录退费失败状态
	 * @param feeId
	 * @param feeStatus
	 * @throws GenericException
	 */
	public void updatePolicyFee32Failed(String feeId, String feeStatus) throws GenericException {
		// Moves a PAY_MODE 39 fee from FEE_STATUS 4 to the caller's feeStatus; rows in any other
		// status stay unchanged. Unlike updatePolicyFee32Success, no timestamps are written, and
		// the status is bound as text.
		DBean db = new DBean();
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;

		int i = 1;
		StringBuffer sbSql = new StringBuffer();
		sbSql.append(" UPDATE T_POLICY_FEE A SET A.FEE_STATUS = ? WHERE A.FEE_ID = ? AND A.PAY_MODE = 39 AND A.FEE_STATUS = 4 ");

		try {
			db.connect();
			conn = db.getConnection();
			psmt = conn.prepareStatement(sbSql.toString());
			psmt.setString(i++, feeStatus);
			psmt.setLong(i++, Long.valueOf(feeId));
			psmt.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(rs, psmt, db);
		}

	}
	
	/**
	 * 保费收入
	 * 
	 * @param fee_id 费用流水号
	 * 
	 */

	public void updatePolicyFee31Success(long fee_id) throws GenericException {
		
		// Hands the fee id to P_CONFIRM_RECEIV_PAY_FEE. The second argument, 0, is written into
		// the call text, so only one parameter is bound.
		CallableStatement stmt = null;
		DBean db = new DBean();
		try {
			db.connect();
			
			Connection conn = db.getConnection();

			stmt = conn.prepareCall("{ call pkg_payment_pub_income.P_CONFIRM_RECEIV_PAY_FEE(?, 0)}");
			
			stmt.setLong(1, fee_id);

			stmt.execute();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(null, stmt, db);
		}
	}
	
	/**
	 * 更新fee_id的退费日期
	 * @param feeId
	 * @param liquidateTime
	 * @throws GenericException
	 */
	public void updatePolicyFeeLiquidateTime(String feeId,String liquidateTime) throws GenericException {
		// The date text is converted by the database with TO_DATE and the mask 'YYYYMMDD', so
		// liquidateTime must follow that mask; otherwise the database raises an error, rethrown
		// through ExceptionFactory.parse. Only PAY_MODE 39 rows are updated.
		DBean db = new DBean();
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;

		StringBuffer sbSql = new StringBuffer();
		sbSql.append("  UPDATE T_POLICY_FEE A SET A.LIQUIDATE_TIME = TO_DATE(?,'YYYYMMDD') WHERE A.FEE_ID = ? AND A.PAY_MODE = 39  ");

		try {
			db.connect();
			conn = db.getConnection();
			psmt = conn.prepareStatement(sbSql.toString());
			psmt.setString(1, liquidateTime);
			psmt.setLong(2, Long.valueOf(feeId));
			psmt.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(rs, psmt, db);
		}
	}
	
	
	/**
	 * 更新fee_id的支付合作方
	 * @param feeId
	 * @param payPartner
	 * @throws GenericException
	 */
	public void updatePolicyFeePayPartner(String feeId,String payPartner) throws GenericException {
		// Unlike the other fee updates, this one has no PAY_MODE 39 condition, so the fee row with
		// this id receives the new PAY_PARTNER whatever its pay mode.
		DBean db = new DBean();
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;

		StringBuffer sbSql = new StringBuffer();
		sbSql.append("  UPDATE T_POLICY_FEE A SET A.PAY_PARTNER =? WHERE A.FEE_ID = ?   ");

		try {
			db.connect();
			conn = db.getConnection();
			psmt = conn.prepareStatement(sbSql.toString());
			psmt.setString(1, payPartner);
			psmt.setLong(2, Long.valueOf(feeId));
			psmt.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(rs, psmt, db);
		}
	}
	
	/**
	 * 交易密码更新
	 * 
	 * @param map
	 */

	public void doTradePswUpdate(Map map) throws GenericException {
		// Reads twenty-four keys from the map and calls toString() on each value before try. A
		// missing key or null value therefore throws NullPointerException directly, not through
		// ExceptionFactory.parse. Afterwards, blank texts are turned into SQL NULL for the numeric
		// and date parameters.
		String customer_name = map.get("CUSTOMER_NAME").toString().trim();
		String certi_type = map.get("CERTI_TYPE").toString().trim();
		String certi_code = map.get("CERTI_CODE").toString().trim();
		String gender = map.get("GENDER").toString().trim();
		String birthday = map.get("BIRTHDAY").toString().trim();
		String alterItem = map.get("ALTER_ITEM").toString().trim();
		String old_pwd = map.get("OLD_TRADE_PASSWORD").toString().trim();
		String new_pwd = map.get("NEW_TRADE_PASSWORD").toString().trim();
		String old_bonud_phone_no = map.get("OLD_BOUND_PHONE_NO").toString()
				.trim();
		String new_bonud_phone_no = map.get("NEW_BOUND_PHONE_NO").toString()
				.trim();
		String pwd_status = map.get("PASSWORD_STATUS").toString().trim();
		String elec_status = map.get("ELEC_STATUS").toString().trim();
		String pwd_lock_time = map.get("PWORD_LOCK_TIME").toString().trim();
		String biz_channel = map.get("BIZ_CHANNEL").toString().trim();
		
		String bank_code = map.get("BANK_CODE").toString().trim();
		String sercive_code = map.get("SERVICE_CODE").toString().trim();
		String customer_ip = map.get("CUSTOMER_IP").toString().trim();
		
		String service_day = map.get("SERVICE_DAY").toString().trim();
		String app_type = map.get("APPLY_TYPE").toString().trim();
		String app_user = map.get("APPLY_USER").toString().trim();
		
		String app_way = map.get("APPLY_WAY").toString().trim();
		String organ_code = map.get("ORGAN_CODE").toString().trim();
		String modify_reason = map.get("MODIFY_REASON").toString().trim();
		String operator_id = map.get("OPERATOR_ID").toString().trim();
		
		DBean db = new DBean();
		Connection conn = null;
		CallableStatement stmt = null;

		try {
			db.connect();
			conn = db.getConnection();
			
			// The procedure takes twenty-six positional parameters: inputs 1 to 24, then two
			// VARCHAR outputs, the error code at 25 and the message at 26.
			stmt = conn.prepareCall("{CALL PKG_LIFE_SERVICE_TRADE.P_MOFIFY(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
			stmt.setString(1, customer_name);
			
			stmt.setString(2, gender);
			stmt.setDate(3, StringUtils.isBlank(birthday) ? null
							: new java.sql.Date(Tools.toDate(birthday).getTime()));
			stmt.setString(4, alterItem);
			stmt.setString(5, old_pwd);
			stmt.setString(6, new_pwd);
			// Phone numbers, certificate type, application type and application way are sent as
			// BigDecimal. Each must be plain numeric text, because spaces or dashes make the
			// BigDecimal constructor throw NumberFormatException.
			stmt.setBigDecimal(7, StringUtils.isBlank(old_bonud_phone_no) ? null
							: new BigDecimal(old_bonud_phone_no));
			stmt.setBigDecimal(8, StringUtils.isBlank(new_bonud_phone_no) ? null
							: new BigDecimal(new_bonud_phone_no));
			
			stmt.setBigDecimal(9, StringUtils.isBlank(certi_type) ? null
							: new BigDecimal(certi_type));
			stmt.setString(10, certi_code);
			// A blank password or electronic status is sent as 3 rather than NULL; non-blank
			// values must parse as a long.
			stmt.setLong(11, StringUtils.isBlank(pwd_status)?3:Long.valueOf(pwd_status));
			stmt.setLong(12, StringUtils.isBlank(elec_status)?3:Long.valueOf(elec_status));
			stmt.setDate(13, null);
			stmt.setString(14, biz_channel);		
			stmt.setString(15, bank_code);	
			stmt.setString(16, sercive_code);	
			stmt.setString(17, customer_ip);	
			
			stmt.setDate(18, StringUtils.isBlank(service_day) ? null
					: new java.sql.Date(Tools.toDate(service_day).getTime()));
			stmt.setBigDecimal(19, StringUtils.isBlank(app_type) ? null
					: new BigDecimal(app_type));
			stmt.setString(20, app_user);			
			stmt.setBigDecimal(21, StringUtils.isBlank(app_way) ? null
					: new BigDecimal(app_way));
			
			stmt.setString(22, organ_code);	
			stmt.setString(23, modify_reason);	
			stmt.setString(24, operator_id);	
			
			stmt.registerOutParameter(25, Types.VARCHAR);
			stmt.registerOutParameter(26, Types.VARCHAR);
			stmt.execute();
			
			String errCode=stmt.getString(25); 
			 Log.info(InternetInterfaceDao.class, "dev.debug ===>>>errCode:"+errCode+",errMsg:"+stmt.getString(26));
			// Success means a blank error code or exactly "1". Any other code throws AppException
			// 1000043 with the procedure's message. Because that throw is inside try, it also
			// passes through the catch and ExceptionFactory.parse.
			if(!StringUtils.isBlank(errCode)&&!"1".equals(errCode)){
				throw new AppException(1000043L,stmt.getString(26));
			}
			
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(null, stmt, db);
		}
	}

	/**
	 * 更新锁定时间
	 * 
	 * @param map
	 */

	public void doTradePswLock(Map map) throws GenericException {
		// Reads seven map keys, each required to be present and non-null for the same reason as in
		// doTradePswUpdate. It sends name, certificate data, gender, birthday, channel and lock
		// time to P_UPDATE_TIME. A blank birthday, certificate type, channel or lock time becomes
		// SQL NULL.
		String customer_name = map.get("CUSTOMER_NAME").toString().trim();
		String certi_type = map.get("CERTI_TYPE").toString().trim();
		String certi_code = map.get("CERTI_CODE").toString().trim();
		String gender = map.get("GENDER").toString().trim();
		String birthday = map.get("BIRTHDAY").toString().trim();
		String pwd_lock_time = map.get("PWORD_LOCK_TIME").toString().trim();
		String biz_channel = map.get("BIZ_CHANNEL").toString().trim();
		DBean db = new DBean();
		Connection conn = null;
		CallableStatement stmt = null;
		// Lock times must follow yyyy-MM-dd HH:mm:ss. SimpleDateFormat is lenient by default, so
		// an out-of-range field such as minute 75 rolls over into the next hour instead of
		// failing.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			db.connect();
			conn = db.getConnection();
			stmt = conn.prepareCall("{CALL PKG_LIFE_SERVICE_TRADE.P_UPDATE_TIME(?,?,?,?,?,?,?,?,?)}");
			stmt.setString(1, customer_name);			
			stmt.setBigDecimal(2,StringUtils.isBlank(certi_type) ? null : new BigDecimal(certi_type));
			stmt.setString(3, certi_code);	
			stmt.setString(4, gender);		
			stmt.setDate(5, StringUtils.isBlank(birthday) ? null : new java.sql.Date(Tools.toDate(birthday).getTime()));
			stmt.setBigDecimal(6,StringUtils.isBlank(biz_channel) ? null : new BigDecimal(biz_channel));	
			stmt.setTimestamp(7, StringUtils.isBlank(pwd_lock_time) ? null : new java.sql.Timestamp(dateFormat.parse(pwd_lock_time).getTime()));		
			stmt.registerOutParameter(8, Types.VARCHAR);
			stmt.registerOutParameter(9, Types.VARCHAR);
			stmt.execute();
			
			String errCode=stmt.getString(8); 
			 Log.info(InternetInterfaceDao.class, "dev.debug ===>>>errCode:"+errCode+",errMsg:"+stmt.getString(9));

			// This is stricter than doTradePswUpdate: any non-blank error code, including "1", is
			// treated as failure.
			if(!StringUtils.isBlank(errCode)){
				throw new AppException(1000043L,stmt.getString(9));

			}
			
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(null, stmt, db);
		}
	}

	/**
	 * 用户注册
	 * 
	 * @param map
	 */

	public long doRegisterUser(Map map) throws GenericException {
		// Reads thirteen required map keys and registers the user through P_ADD_USER. It returns
		// OUT value 14 (NUMERIC) as the customer id, which is 0 if that output is NULL.
		String customer_name = map.get("CUSTOMER_NAME").toString().trim();
		String certi_type = map.get("CERTI_TYPE").toString().trim();
		String certi_code = map.get("CERTI_CODE").toString().trim();
		String gender = map.get("GENDER").toString().trim();
		String birthday = map.get("BIRTHDAY").toString().trim();
		String register_name = map.get("REGISTER_NAME").toString().trim();
		String unicard_no = map.get("UNICARD_NO").toString().trim();
		String trade_pwd = map.get("TRADE_PASSWORD").toString().trim();
		String bound_phone_no = map.get("BOUND_PHONE_NO").toString().trim();
		String pwd_status = map.get("PASSWORD_STATUS").toString().trim();
		String elec_status = map.get("ELEC_STATUS").toString().trim();
		String pwd_lock_time = map.get("PWORD_LOCK_TIME").toString().trim();
		String biz_channel = map.get("BIZ_CHANNEL").toString().trim();		
		DBean db = new DBean();
		Connection conn = null;
		CallableStatement stmt = null;
		long customerId = 0;
		try {
			db.connect();
			conn = db.getConnection();
			stmt = conn.prepareCall("{CALL PKG_LIFE_SERVICE_TRADE.P_ADD_USER(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
		
			stmt.setString(1, customer_name);	
			stmt.setBigDecimal(2,StringUtils.isBlank(certi_type) ? null : new BigDecimal(certi_type));	
			stmt.setString(3, certi_code);	
			stmt.setString(4, gender);	
			stmt.setDate(5, StringUtils.isBlank(birthday) ? null : new java.sql.Date(Tools.toDate(birthday).getTime()));
			stmt.setBigDecimal(6,StringUtils.isBlank(biz_channel) ? null : new BigDecimal(biz_channel));	
			stmt.setString(7, register_name);	
			stmt.setString(8, unicard_no);		
			stmt.setString(9, trade_pwd);		
			stmt.setBigDecimal(10,StringUtils.isBlank(bound_phone_no) ? null : new BigDecimal(bound_phone_no));
			// Here a blank status becomes SQL NULL, whereas doTradePswUpdate substitutes 3.
			stmt.setBigDecimal(11,StringUtils.isBlank(pwd_status) ? null : new BigDecimal(pwd_status));
			stmt.setBigDecimal(12,StringUtils.isBlank(elec_status) ? null : new BigDecimal(elec_status));
			stmt.setDate(13, null);
			stmt.registerOutParameter(14, Types.NUMERIC);
			stmt.registerOutParameter(15, Types.VARCHAR);
			stmt.registerOutParameter(16, Types.VARCHAR);
			stmt.execute();
			// The id is read before the error check. When the check fails, AppException is thrown
			// and this value never reaches the caller.
			customerId=stmt.getLong(14); 
			String errCode=stmt.getString(15); 
			 Log.info(InternetInterfaceDao.class, "dev.debug ===>>>errCode:"+errCode+",errMsg:"+stmt.getString(16));

			if(!StringUtils.isBlank(errCode)&&!"1".equals(errCode)){
				throw new AppException(1000043L,stmt.getString(16));

			}
			
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(null, stmt, db);
		}
		return customerId;
	}
	
	
	
	/**
	 * 校验客户是否购买过指定类型产品  
	 * 
	 * @return boolean true: 存在, false: 不存在
	 * @throws GenericException
	 */

	public boolean getValidateUnivers(long applicantId, int productId) throws GenericException {
		// Returns true when the applicant has at least one policy carrying the product on a
		// contract-product row whose LIABILITY_STATE is not 3. The count spans all of the
		// applicant's policies.
		DBean db = null;
		PreparedStatement ps1 = null;
		ResultSet rs1 = null;
		StringBuffer accum = new StringBuffer();
		boolean validateUnivers = false;

		try {
			db = new DBean();
			db.connect();
			Connection conn = db.getConnection();
			accum.append("select count(m.policy_id)   from t_contract_master m, t_contract_product p ");
			accum.append(" where m.policy_id = p.policy_id     and p.liability_state <> 3 "); 
			accum.append(" and m.applicant_id =?  and p.product_id = ?     ");

			ps1 = conn.prepareStatement(accum.toString());
			ps1.setLong(1, applicantId);
			ps1.setInt(2, productId);
			rs1 = ps1.executeQuery();

			if (rs1.next()) {
				validateUnivers = rs1.getInt(1) > 0;
			}

		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs1, ps1, db);
		}
		return validateUnivers;
	}
	
	
	
	/**
	 * 保存易服务操作人员
	 * 
	 * @param changeId
	 * @param map
	 * @throws GenericException
	 */
	public void storeEcsOperator(long changeId, Map map) throws GenericException {
		// ECS_OPERATOR is split on '^', which is escaped because split takes a regular expression.
		// For "A^B^C", the full string goes to OPERATOR_INFO and "B" goes to USER_NAME. A missing
		// key throws NullPointerException before any check.
		String ecsOperator = map.get("ECS_OPERATOR").toString().trim();
		String[] userName = ecsOperator.split("\\^");
		// With fewer than three parts nothing is stored. String.split drops trailing empty parts,
		// so "A^B^" yields two parts and is skipped too.
		if (userName.length < 3) {
			return;
		}
		Log.debug(FeeDisposal.class,"dev.debug ===>>>保存易服务保全记录操作人员 ecsOperator:" + ecsOperator + ",changeId:"+ changeId);
		DBean db = new DBean();
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;

		try {
			db.connect();
			conn = db.getConnection();
			psmt = conn.prepareStatement("INSERT INTO T_ECS_OPERATOR"
					+ "(CHANGE_ID,OPERATOR_INFO,USER_NAME,INSERT_TIME)"
					+ "VALUES(?,?,?,SYSDATE)");
			psmt.setLong(1, changeId);
			psmt.setString(2, ecsOperator);
			psmt.setString(3, userName[1]);
			psmt.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(rs, psmt, db);
		}
	}
	
	/**
	 * 校验操作用户等级与对应的件数是否匹配
	 * 
	 * @param map
	 * @throws GenericException
	 */
	public boolean checkNum(Map<String, Object> map) throws GenericException {
		// Uses the same '^' format as storeEcsOperator: part 0 is the category and part 1 the user
		// name, both passed to F_CHECK_NUM. Fewer than three parts returns false without touching
		// the database.
		DBean db = null;
		CallableStatement stmt = null;
		String ecsOperator = map.get("ECS_OPERATOR").toString().trim();
		String[] userName = ecsOperator.split("\\^");
		String userCate = "";
		if (userName.length < 3) {
			return false;
		}
		userCate = userName[0];
		Log.debug(InternetServiceDao.class, "dev.debug ===>>>校验用户等级和对于的件数是否匹配 userName[1]:" + userName[1] + ",userCate:"
				+ userCate);
		try {
			db = new DBean();
			db.connect();
			Connection conn = db.getConnection();
			stmt = conn
					.prepareCall("{? = call PKG_LIFE_FOR_INTERNET.F_CHECK_NUM(?, ?)}");

			stmt.registerOutParameter(1, Types.INTEGER);
			stmt.setString(2, userName[1]);
			stmt.setString(3, userCate);
			stmt.execute();

			// A positive function result gives true; a NULL result reads as 0 and gives false.
			// Returning from inside try still runs finally.
			return stmt.getInt(1) > 0;
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(null, stmt, db);
		}
	}
	
	/*
	 * 根据变更项目，检查当前保全申请项目是否有配置保全审批	 
	 */
	public boolean isConfigToAppro(long service_id, String biz_channel) throws GenericException {
		// Returns true when T_SERVICE_ORG_CFG_SUB has any row for this service and channel.
		DBean db = null;
		PreparedStatement ps1 = null;
		ResultSet rs1 = null;
		StringBuffer accum = new StringBuffer();
		boolean validateUnivers = false;

		try {
			db = new DBean();
			db.connect();
			Connection conn = db.getConnection();
			accum.append("SELECT COUNT(*) COUNTER FROM T_SERVICE_ORG_CFG_SUB A WHERE A.SERVICE_ID = ? AND A.BIZ_CHANNEL = ?");
			ps1 = conn.prepareStatement(accum.toString());
			ps1.setLong(1, service_id);
			// biz_channel must parse as a long; otherwise NumberFormatException is rethrown
			// through ExceptionFactory.parse.
			ps1.setLong(2, Long.parseLong(biz_channel));
			rs1 = ps1.executeQuery();

			if (rs1.next()) {
				validateUnivers = rs1.getInt(1) > 0;
			}

		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs1, ps1, db);
		}
		Log.debug(InternetServiceDao.class, "dev.debug ===>>>是否配置该渠道的此保全项目的保全审批记录:" + validateUnivers);
		return validateUnivers;
	}

	
	/**
	 * CC客服端交易密码锁定
	 * 
	 * @param map
	 */
	public void doTradePswLockForCC(Map map) throws GenericException {
		// Identifies the customer by numeric CUSTOMER_ID rather than by name and certificate data,
		// and sets the lock time through P_UPDATE_PWD_LOCK_TIME. A blank lock time is sent as
		// NULL.
		String customerId = map.get("CUSTOMER_ID").toString().trim();
		String pwd_lock_time = map.get("PWORD_LOCK_TIME").toString().trim();
		DBean db = new DBean();
		Connection conn = null;
		CallableStatement stmt = null;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			db.connect();
			conn = db.getConnection();
			stmt = conn.prepareCall("{CALL PKG_LIFE_FOR_INTERNET.P_UPDATE_PWD_LOCK_TIME(?,?,?,?)}");
			stmt.setLong(1, Long.valueOf(customerId));			
			stmt.setTimestamp(2, StringUtils.isBlank(pwd_lock_time) ? null : new java.sql.Timestamp(dateFormat.parse(pwd_lock_time).getTime()));		
			stmt.registerOutParameter(3, Types.VARCHAR);
			stmt.registerOutParameter(4, Types.VARCHAR);
			stmt.execute();
			
			String errCode=stmt.getString(3); 
			 Log.info(InternetInterfaceDao.class, "dev.debug ===>>>errCode:"+errCode+",errMsg:"+stmt.getString(4));

			// As in doTradePswLock, any non-blank error code, "1" included, raises AppException
			// 1000043 with the procedure's message.
			if(!StringUtils.isBlank(errCode)){
				throw new AppException(1000043L,stmt.getString(4));

			}
			
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(null, stmt, db);
		}
	}

	/**
	 * 查询保单的交费终止日期
	 * 
	 * @param policyId
	 * @return 
	 * @throws GenericException
	 */

	public Date getInsurePlanDate(long policyId) throws GenericException {
		// Returns null when the policy has no product 1155 row. With several such rows, the first
		// one read is used.
		Date ret = null;
		DBean db = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			StringBuffer sql = new StringBuffer();
			// The date is computed in SQL as ADD_MONTHS(VALIDATE_DATE, 12 × (PAY_YEAR − AGE_1)).
			// For example, PAY_YEAR 60 and AGE_1 40 add 240 months. A NULL in any of the three
			// columns makes the result NULL.
			sql.append("  SELECT  ADD_MONTHS(TPP.VALIDATE_DATE, 12 * (TPP.PAY_YEAR - TPP.AGE_1))  as  pay_due_date");
			sql.append("   FROM T_CONTRACT_PRODUCT TPP    ");
			sql.append("    WHERE TPP.Product_Id=1155      and tpp.policy_id=?  ");

			db = new DBean();
			db.connect();
			pst = db.getConnection().prepareStatement(sql.toString());
			pst.setLong(1, policyId);
			rs = pst.executeQuery();

			if (rs.next()) {
				ret = rs.getDate("pay_due_date");
			}
		} catch (Exception ex) {
			throw ExceptionFactory.parse(ex);
		} finally {
			Tools.clear(rs, pst, db);
		}
		return ret;
	}
	
	
	/**
	 * 检查保单是否有险种配置
	 * 
	 * @param policyCode 保单号
	 * @param productId 险种代码
	 * @return
	 * @throws GenericException
	 */
	public boolean hasValidProductLife(String policyCode, long productId)
			throws GenericException {
		// Returns true when the policy carries productId on a contract-product row whose
		// LIABILITY_STATE is not 3.
		DBean db = null;
		PreparedStatement ps1 = null;
		ResultSet rs1 = null;
		StringBuffer accum = new StringBuffer();
		boolean validProductLife = false;

		try {
			db = new DBean();
			db.connect();
			Connection conn = db.getConnection();
			accum.append("SELECT COUNT(1) ");
			accum.append("  FROM T_CONTRACT_MASTER A, T_CONTRACT_PRODUCT B");
			accum.append(" WHERE A.POLICY_ID = B.POLICY_ID");
			accum.append("   AND A.POLICY_CODE = ?");
			accum.append("   AND B.PRODUCT_ID = ?");
			accum.append("   AND B.LIABILITY_STATE <> 3");
			ps1 = conn.prepareStatement(accum.toString());
			ps1.setString(1, policyCode);
			ps1.setLong(2, productId);
			rs1 = ps1.executeQuery();

			if (rs1.next()) {
				validProductLife = rs1.getInt(1) > 0;
			}

		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs1, ps1, db);
		}
		return validProductLife;
	}
	
	
	
	/**
	 * 校验追加万能险的规则
	 * 
	 * @param change_id
	 * @param product_id
	 * @param first_prem
	 * @return 数据库函数返回的校验结果
	 * @throws GenericException
	 */
	public int checkAddUniversal1163(long change_id,String product_id,String first_prem) throws GenericException {
		// Passes change id, product id and first premium to f_check_rule_add_universal and returns
		// its integer result unchanged. product_id must be numeric text.
		DBean db = new DBean();
		Connection conn = null;
		CallableStatement stmt = null;

		try {
			db = new DBean();
			db.connect();
			conn = db.getConnection();
			stmt = conn.prepareCall("{? = call PKG_LIFE_ADD_UNIVERSAL_CONFIG.f_check_rule_add_universal(?, ?, ?)}");
			stmt.registerOutParameter(1, Types.INTEGER);
			stmt.setLong(2, Long.valueOf(change_id)); 
			stmt.setLong(3, Long.valueOf(product_id));
			// BigDecimal.longValue discards any fraction, so "1000.99" is sent as 1000.
			// Non-numeric text throws NumberFormatException, which is rethrown through
			// ExceptionFactory.parse.
			stmt.setLong(4, new BigDecimal(first_prem).longValue());
			stmt.execute();
			return stmt.getInt(1);
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(null, stmt, db);
		}
	}
	
	
	
	/**
	 * 检查保单下是否存在指定领取授权方式的记录
	 * 
	 * @param policyId
	 * @param authDraw
	 * @return
	 * @throws GenericException
	 */
	public boolean hasAuthDrawed(long policyId, int authDraw) throws GenericException {
		// Returns true when any pay plan of the policy has a T_PAY_AUTH row whose AUTH_DRAW equals
		// the argument. The int is widened to long when bound.
		boolean flag = false;
		DBean db = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuffer accum = new StringBuffer();
		try {
			db = new DBean();
			db.connect();
			Connection conn = db.getConnection();

			accum.append("SELECT COUNT(1) ");
			accum.append("  FROM T_PAY_AUTH PA, T_PAY_PLAN PP");
			accum.append(" WHERE PA.PLAN_ID = PP.PLAN_ID");
			accum.append("   AND PP.POLICY_ID = ?");
			accum.append("   AND PA.AUTH_DRAW = ?");
			ps = conn.prepareStatement(accum.toString());
			ps.setLong(1, policyId);
			ps.setLong(2, authDraw);
			rs = ps.executeQuery();
			if (rs.next()) {
				flag = rs.getInt(1) > 0;
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db); 
		}
		return flag;
	}
	
	
	
	
	/**
	 * 更新补费记录状态
	 * @param feeId
	 * @param feeStatus
	 * @throws GenericException
	 */
	public void updatePolicyFeeStatus(String feeId, String feeStatus) throws GenericException {
		// Sets FEE_STATUS on a PAY_MODE 39 fee to any numeric status, without checking the current
		// status as updatePolicyFee32Success and updatePolicyFee32Failed do.
		DBean db = new DBean();
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;

		int i = 1;
		StringBuffer sbSql = new StringBuffer();
		// The timestamp branch is chosen by exact text, while the value is bound through
		// Long.valueOf. "01" therefore sets status 1 but takes the branch that writes no
		// timestamps.
		if("1".equals(feeStatus) || "6".equals(feeStatus)){
			sbSql.append(" UPDATE T_POLICY_FEE A SET A.FEE_STATUS = ?,A.CHECK_ENTER_TIME = SYSDATE,A.FINISH_TIME = SYSDATE  WHERE A.FEE_ID = ? AND A.PAY_MODE = 39  ");
		}else{
			sbSql.append(" UPDATE T_POLICY_FEE A SET A.FEE_STATUS = ? WHERE A.FEE_ID = ? AND A.PAY_MODE = 39  ");
		}
		
		try {
			db.connect();
			conn = db.getConnection();
			psmt = conn.prepareStatement(sbSql.toString());
			psmt.setLong(i++, Long.valueOf(feeStatus));
			psmt.setLong(i++, Long.valueOf(feeId));
			psmt.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(rs, psmt, db);
		}

	}
	
	
	/**
	 * 更新补费记录收费方式
	 * @param feeId
	 * @param payMode
	 * @throws GenericException
	 */
	public void updatePolicyPayMode(String feeId, String payMode) throws GenericException {
		// Changes PAY_MODE only on rows currently at 39. After one successful call the row no
		// longer matches, so a second call with another mode updates nothing.
		DBean db = new DBean();
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;

		int i = 1;
		StringBuffer sbSql = new StringBuffer();
		sbSql.append(" UPDATE T_POLICY_FEE A SET A.PAY_MODE = ? WHERE A.FEE_ID = ? AND A.PAY_MODE = 39  ");
		
		try {
			db.connect();
			conn = db.getConnection();
			psmt = conn.prepareStatement(sbSql.toString());
			psmt.setLong(i++, Long.valueOf(payMode));
			psmt.setLong(i++, Long.valueOf(feeId));
			psmt.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(rs, psmt, db);
		}

	}
	
	/**
	 * 判断保单是否存在其他未结束的307或202保全变更
	 * @param policyId
	 * @param changeId
	 * @throws Exception
	 */
	public boolean checkPolicyChange(long policyId,long changeId) throws Exception {
		// Applies the same test as checkPolicyChange307, with service 202 added to the IN list.
		DBean db = new DBean();
		StringBuffer accum = new StringBuffer();
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		try {
			db.connect();
			conn = db.getConnection();
			accum.append("SELECT COUNT(*) counter");
			accum.append("  FROM T_POLICY_CHANGE A");
			accum.append(" WHERE A.POLICY_ID = ?");
			accum.append("   AND A.SERVICE_ID IN (307, 202)");
			accum.append("   AND A.CHANGE_STATUS NOT IN ( '4', '6', '11')");
			accum.append("   AND A.VALIDATE_TIME >= TRUNC(SYSDATE) + 1");
			accum.append("   AND A.CHANGE_ID <> ?");
			psmt = conn.prepareStatement(accum.toString());
			psmt.setLong(1, policyId);
			psmt.setLong(2, changeId);
			rs = psmt.executeQuery();
			while (rs.next()) {
				if (rs.getInt("counter") > 0) {
					return true;
				}
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(rs, psmt, db);
		}
		return false;

	}
    
	
	
	/**
	 * 互联网中后台业务补发纸质保单
	 * @param list
	 * @throws Exception
	 */
	public void polBatchReprint(List list) throws Exception {
		// Prepares P_POL_BATCH_REPRINT once and executes it for each list entry, rebinding all
		// three parameters every time. An exception on one entry stops the loop, so later entries
		// are not processed.
		DBean db = new DBean();
		Connection conn = null;
		CallableStatement stmt = null;

		try {
			db.connect();
			conn = db.getConnection();
			stmt = conn.prepareCall("{CALL PKG_LIFE_LETTBACK_MANAGE.P_POL_BATCH_REPRINT(?,?,?)}");
			for (int i = 0; i < list.size(); i++) {
				Map dataMap = (Map) list.get(i);
				String answerId = dataMap.get("ANSWER_ID").toString();
				String fromChannel = dataMap.get("FROM_CHANNEL").toString();
				// Every entry must be a Map holding both keys with non-null values, because
				// toString() runs before this blank check. Entries with a blank answer id or
				// channel are skipped.
				if (StringUtils.isBlank(answerId) || StringUtils.isBlank(fromChannel)) {
                      continue;
				}
				stmt.setLong(1,Long.parseLong(answerId));
			    stmt.setString(2, fromChannel);
			    stmt.setLong(3, 0);
			    stmt.execute();
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, stmt, db);
		}

	}
	
	/**
	 * Writes CANCEL_NOTE on the change. A null changeId throws NullPointerException when unboxed
	 * for setLong, inside try, so it is rethrown through ExceptionFactory.parse.
	 */
	public void updatePolicyCancleNote(String cancelNote, Long changeId) throws Exception {
		DBean db = new DBean();
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;

		StringBuffer sbSql = new StringBuffer();
		sbSql.append(" UPDATE T_POLICY_CHANGE T SET T.CANCEL_NOTE = ? WHERE T.CHANGE_ID = ? ");

		try {
			db.connect();
			conn = db.getConnection();
			psmt = conn.prepareStatement(sbSql.toString());
			psmt.setString(1, cancelNote);
			psmt.setLong(2, changeId);
			psmt.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(rs, psmt, db);
		}

	}
	
	
	/**
	 * Copies one T_POLICY_FEE row into a new row with a fresh FEE_ID from S_POLICY_FEE__FEE_ID, in
	 * a single INSERT ... SELECT. The source must have FEE_STATUS 1 and an ORGAN_ID present in
	 * T_COMPANY_ORGAN. The copy gets FEE_STATUS 6, MATCH_RESULT '0', POSTED 'N', SYSDATE for
	 * INSERT_TIME and CHECK_ENTER_TIME, NULL for FINISH_TIME and several ids, and REC_RELATE_ID
	 * pointing back to the source FEE_ID.
	 */
	public void insertBDTRecFee(String feeId) throws Exception {
		DBean db = new DBean();
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;

		StringBuffer Sql = new StringBuffer();
		Sql.append(" INSERT INTO T_POLICY_FEE   \n");
		Sql.append("   (FEE_ID, HEAD_ID,BRANCH_ID,ORGAN_ID,POLICY_ID,SEND_CODE,RECEIPT_CODE,FEE_AMOUNT,PAY_MODE, BANK_ACCOUNT,\n");
		Sql.append("    FEE_TYPE, FEE_STATUS,MATCH_RESULT,FINISH_TIME,CASHIER_ID,INSERT_TIME,FORMAL_RECEIPT,TRANSFER_FILE,CHEQUE_CODE,CRED_ID,\n");
		Sql.append("    SETTLE_FLAG,POSTED,RETURN_CHECK_STATUS,CHECK_ENTER_TIME,CHANGE_ID,POLICY_TYPE,RECORD_TIME,DEPT_ID, AGENT_ID, MONEY_ID,\n");
		Sql.append("    PAY_WAY,POST_ID,BANK_CODE,AGENCY_CODE,AGENCY_HAND,CANCEL_DATE,CANCEL_ID,SETTLE_ID,SETTLE_TIME,FINISH_ID,\n");
		Sql.append("    BILL_ID,CASE_ID, PREM_ID,PAYABLE_ID,PRINT_NUM,INSURED_ID,RECEIV_STATUS,COMPANY_FEE,EMPLOYEE_FEE,POLICY_YEAR,\n");
		Sql.append("    POLICY_PERIOD,ENTRY_CODE,PAY_MONEY_ID,PAY_AMOUNT,NEW_ACCOUNT,CHECK_DESC,SEND_ID,RECEIVED_TIME,NEW_BANK,ACCOUNT_OPERATOR,\n");
		Sql.append("    ACCOUNT_CHECKER,TRANSFER_NUM,PAYEE_NAME,PAYEE_ADDRESS_1,PAYEE_ADDRESS_2,PAYEE_ADDRESS_3,PAYEE_ADDRESS_4,PAYEE_ZIP,PAYEE_CERTI_TYPE,PAYEE_CERTI_CODE,\n");
		Sql.append("    CHEQUE_TYPE,CHEQUE_DATE,CASH_BANK,CASH_ACCOUNT,PROFIT_LOSS,TOTAL_CPF_REFUND,WITHDRAW_TYPE,PREMIUM_PAID,REVERSAL_ID,PAYMENT_ID,\n");
		Sql.append("    PAY_BALANCE,TRANS_ORGAN,SERVICE_ORGAN,OPT_ORGAN,SELL_CHANNEL,RELATED_ID,REC_RELATE_ID,LIQUIDATE_TIME,PAY_PARTNER)\n");
		Sql.append(" SELECT  \n");
		Sql.append("    S_POLICY_FEE__FEE_ID.NEXTVAL,HEAD_ID,BRANCH_ID,TPF.ORGAN_ID,POLICY_ID,SEND_CODE, RECEIPT_CODE,FEE_AMOUNT,PAY_MODE,BANK_ACCOUNT,\n");
		// DECODE maps source FEE_TYPE 11, 21 and 31 to 711, and 32 to 732. It has no default, so
		// any other type becomes NULL in the copy.
		Sql.append("    DECODE(TPF.FEE_TYPE, 11, 711, 21, 711, 31, 711, 32, 732),6,'0',NULL,CASHIER_ID,SYSDATE,FORMAL_RECEIPT,TRANSFER_FILE,CHEQUE_CODE,NULL,\n");
		Sql.append("    SETTLE_FLAG,'N', RETURN_CHECK_STATUS,SYSDATE,CHANGE_ID, POLICY_TYPE, RECORD_TIME, DEPT_ID, AGENT_ID,MONEY_ID,\n");
		Sql.append("    PAY_WAY,NULL,BANK_CODE,AGENCY_CODE, AGENCY_HAND,CANCEL_DATE,CANCEL_ID,SETTLE_ID,SETTLE_TIME, NULL, \n");
		Sql.append("    BILL_ID,CASE_ID,PREM_ID,PAYABLE_ID,PRINT_NUM,INSURED_ID, RECEIV_STATUS, COMPANY_FEE, EMPLOYEE_FEE,POLICY_YEAR,\n");
		Sql.append("    POLICY_PERIOD, ENTRY_CODE, PAY_MONEY_ID, PAY_AMOUNT, NEW_ACCOUNT, CHECK_DESC, SEND_ID, RECEIVED_TIME,NEW_BANK,ACCOUNT_OPERATOR,\n");
		Sql.append("    ACCOUNT_CHECKER,TRANSFER_NUM,PAYEE_NAME,PAYEE_ADDRESS_1,PAYEE_ADDRESS_2, PAYEE_ADDRESS_3,PAYEE_ADDRESS_4,PAYEE_ZIP,PAYEE_CERTI_TYPE,PAYEE_CERTI_CODE,\n");
		Sql.append("    CHEQUE_TYPE,CHEQUE_DATE,CASH_BANK,CASH_ACCOUNT,PROFIT_LOSS,TOTAL_CPF_REFUND,WITHDRAW_TYPE,PREMIUM_PAID,REVERSAL_ID,PAYMENT_ID,\n");
		Sql.append("    PAY_BALANCE, TRANS_ORGAN,SERVICE_ORGAN, OPT_ORGAN, SELL_CHANNEL,NULL,TPF.FEE_ID, TPF.LIQUIDATE_TIME, TPF.PAY_PARTNER\n");
		Sql.append(" FROM T_POLICY_FEE TPF, T_COMPANY_ORGAN TCO \n");
		Sql.append("WHERE 1 = 1 AND TPF.ORGAN_ID = TCO.ORGAN_ID AND TPF.FEE_STATUS = 1\n");
		// Each fragment ends in \n. That matters on this line, because -- starts an SQL comment
		// that runs to the end of the line; without the newline, the NOT EXISTS clause below would
		// fall inside the comment.
		Sql.append("  AND TPF.FEE_ID = ? --参数fee_id\n");
		// The copy can be made only once: as soon as any row references the source through
		// REC_RELATE_ID, a repeat call with the same fee id inserts nothing.
		Sql.append("  AND NOT EXISTS (SELECT 1 FROM T_POLICY_FEE T1 WHERE TPF.FEE_ID = T1.REC_RELATE_ID)\n");

		try {
			db.connect();
			conn = db.getConnection();
			psmt = conn.prepareStatement(Sql.toString());
			// feeId is parsed as a long, so it must be numeric.
			// Anything else fails before the statement runs and is wrapped by ExceptionFactory.
			psmt.setLong(1, Long.parseLong(feeId));
			psmt.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(rs, psmt, db);
		}

	}

	/**
	 * 根据保单id查询汇率
	 * 
	 * @param policyId
	 * @return
	 */
	public BigDecimal getExchargeRateByPolicyId(long policyId) throws Exception {
		// Returns EXCHANGE_RATE for the policy. An unknown policy keeps the starting 0, but a
		// stored NULL comes back as null, because getBigDecimal returns null for SQL NULL.
		DBean db = null;
		String sql = "";
		PreparedStatement pst = null;
		ResultSet rs = null;
		BigDecimal exchangeRate = new BigDecimal(0);
		try {
			db = new DBean();
			db.connect();
			Connection con = db.getConnection();
			sql = "select t.exchange_rate  from t_contract_master t where t.policy_id =? ";
			pst = con.prepareStatement(sql);
			pst.setLong(1, policyId);
			rs = pst.executeQuery();

			if (rs != null) {
				if (rs.next()) {
					exchangeRate = rs.getBigDecimal(1);
				}
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, pst, db);
		}
		return exchangeRate;
	}

	/**
	 * 校验当前传入的机构代码是否存在
	 * 
	 * @param organId
	 * @return
	 * @throws GenericException
	 */
	public static boolean getOrganIdFlag(String organId)
			throws GenericException {
		// Tests plain existence in T_COMPANY_ORGAN, without the GRADE_ID 1 or 2 restriction that
		// validateOrganId applies. Any number of matching rows gives true.
		boolean flag = false;
		DBean db = new DBean();
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;

		try {
			db.connect();
			conn = db.getConnection();
			psmt = conn
					.prepareStatement("select a.ORGAN_ID from T_COMPANY_ORGAN a where a.ORGAN_ID = ? ");
			psmt.setString(1, organId);
			rs = psmt.executeQuery();
			while (rs.next()) {
				flag = true;
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(rs, psmt, db);
		}

		return flag;
	}
	
	/**
	 * 获取产品有效险种的折后保费合计
	 */
	public double getProductAllPreminum(long productId) throws Exception {
		
		// Sums DISCOUNT_PREM over every contract product with this product id in LIABILITY_STATE 1
		// or 2, across all policies. NVL treats a missing premium as 0. With no matching rows, SUM
		// is NULL, which getDouble reads as 0.0.
		DBean db = new DBean();
		StringBuffer accum = new StringBuffer();
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		double allPrem = 0.0;
		
		try {
			db.connect();
			conn = db.getConnection();
			
			accum.append("SELECT SUM(NVL(DA.DISCOUNT_PREM, 0))");
			accum.append("  FROM T_CONTRACT_PRODUCT DA");
			accum.append(" WHERE DA.PRODUCT_ID = ?");
			accum.append("   AND DA.LIABILITY_STATE IN (1, 2)");
			
			psmt = conn.prepareStatement(accum.toString());
			psmt.setLong(1, productId);
			rs = psmt.executeQuery();
			
			while (rs.next()) {
				allPrem = rs.getDouble(1);
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, psmt, db);
		}
		return allPrem;		
	}
	
	/**
	 * 更新代理人信息
	 * 
	 * @param map 含AGENT_CODE和CELLER
	 */

	public Map updateAgentInfo(Map map) throws Exception {
		// AGENT_CODE and CELLER must be present and non-null, since toString() runs before try.
		// Both are passed to P_UPDATE_AGENT_INFO, and its outputs are turned into a FLAG and
		// MESSAGE map.
		String agentCode = map.get("AGENT_CODE").toString();
		String celler = map.get("CELLER").toString();

		Map mapInfo = new HashMap();
		DBean db = new DBean();
		Connection conn = null;
		CallableStatement stmt = null;
		try {
			db.connect();
			conn = db.getConnection();
			stmt = conn.prepareCall("{CALL PKG_LIFE_FOR_INTERNET.P_UPDATE_AGENT_INFO(?,?,?,?)}");
			stmt.setString(1, agentCode);
			stmt.setString(2, celler);
			stmt.registerOutParameter(3, Types.NUMERIC);
			stmt.registerOutParameter(4, Types.VARCHAR);
			stmt.execute();

			// An OUT value of 1 gives FLAG "1" with the procedure's message; any other value gives
			// FLAG "0" and an empty MESSAGE. A NULL output makes getBigDecimal return null, and
			// intValue then throws NullPointerException, which is rethrown through
			// ExceptionFactory.parse.
			int flag = stmt.getBigDecimal(3).intValue();
			String errMsg = stmt.getString(4);

			if (flag == 1) {
				mapInfo.put("FLAG", "1");
				mapInfo.put("MESSAGE", errMsg);
			} else {
				mapInfo.put("FLAG", "0");
				mapInfo.put("MESSAGE", "");
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, stmt, db);
		}
		return mapInfo;
	}
	
	/**
	 * 修改保单送达渠道状态
	 * 
	 * @param policyCode 保单号
	 */

	public Map modifyPolicyNoticeWay(String policyCode) throws Exception {
		// Calls P_MODIFY_SUS_STATUS for the policy with the fixed arguments 'N' and 0, then turns
		// its NUMERIC and VARCHAR outputs into a FLAG and MESSAGE map.
		Map dataMap = new HashMap();
		DBean db = new DBean();
		Connection conn = null;
		CallableStatement stmt = null;
		try {
			db.connect();
			conn = db.getConnection();
			
			stmt = conn.prepareCall("{CALL PKG_LIFE_LETTBACK_MANAGE.P_MODIFY_SUS_STATUS(?,?,?,?,?) }");
			
			//保单号
			stmt.setString(1, policyCode);
			stmt.setString(2, "N");
			stmt.setLong(3, Long.valueOf("0"));
			
			stmt.registerOutParameter(4, Types.NUMERIC);
			stmt.registerOutParameter(5, Types.VARCHAR);
			stmt.execute();

			int flag = stmt.getBigDecimal(4).intValue();
			String errMsg = stmt.getString(5);

			if (flag == 1) {
				dataMap.put("FLAG", "1");
				// On flag 1, the message is the policy code followed directly by the procedure's
				// text, with no separator. Any other flag gives FLAG "0" and an empty MESSAGE.
				dataMap.put("MESSAGE", policyCode + errMsg);
			} else {
				dataMap.put("FLAG", "0");
				dataMap.put("MESSAGE", "");
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, stmt, db);
		}
		return dataMap;
	}
	/**
	 * 校验客户电话和地址规则
	 * @param changeId
	 * @return 返回电话规则和地址规则结果
	 * @throws GenericException
	 */
	public Map checkCustomerInfo(long changeId) throws GenericException {
		// Calls P_CHECK_CUSTOMER_INFO_ENTER for the change and copies OUT values 2 and 3 into the
		// map as telRule and addressRule (autoboxed Integers). A NULL output reads as 0.
		Map map = new HashMap();
		DBean db = new DBean();
		Connection conn = null;
		CallableStatement stmt = null;
		try {
			db.connect();
			conn = db.getConnection();
	stmt = conn.prepareCall("{CALL PKG_LIFE_CUSTOMER_CHECK.P_CHECK_CUSTOMER_INFO_ENTER(?,?,?,?,?)}");
				stmt.setLong(1, changeId);			
				stmt.registerOutParameter(2, Types.INTEGER);
				stmt.registerOutParameter(3, Types.INTEGER);
				stmt.registerOutParameter(4, Types.INTEGER);
				stmt.registerOutParameter(5, Types.INTEGER);
			stmt.execute();
			
			int telRule=stmt.getInt(2); 
			int addressRule=stmt.getInt(3); 
			 map.put("telRule", telRule);
			 map.put("addressRule", addressRule);
	
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, stmt, db);
		}
		return map;
	}
	
	/**
	 * 校验销售人员电话信息
	 * 
	 * @param changeId
	 * @return 返回错误码错误信息
	 * @throws GenericException
	 */
	public Map checkSellerTel(long changeId) throws GenericException {
		// Calls P_CHECK_SELLER_TEL for the change. Output 2 becomes sellerTelRule, and output 3,
		// registered as CLOB, is read with getString into errInfo.
		Map map = new HashMap();
		DBean db = new DBean();
		Connection conn = null;
		CallableStatement stmt = null;
		try {
			db.connect();
			conn = db.getConnection();
	stmt = conn.prepareCall("{CALL PKG_LIFE_CUSTOMER_CHECK.P_CHECK_SELLER_TEL(?,?,?)}");
				stmt.setLong(1, changeId);			
				stmt.registerOutParameter(2, Types.INTEGER);
				stmt.registerOutParameter(3, Types.CLOB);
			stmt.execute();
			
			int sellerTelRule=stmt.getInt(2); 
			String errInfo=stmt.getString(3); 
			 map.put("sellerTelRule", sellerTelRule);
			 map.put("errInfo", errInfo);
	
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, stmt, db);
		}
		return map;
	}
	
	
	/**
	 * 校验客户是否持有指定万能险产品
	 * 
	 * @return boolean true: 存在, false: 不存在
	 * @throws GenericException
	 */

	public boolean getValidateUniversNew(long applicantId) throws GenericException {
		// Works like getValidateUnivers with a fixed list of six product ids, and requires
		// LIABILITY_STATE = 1 instead of excluding 3. hasValidProductLifeNew holds the same six
		// ids in a different order, so a change to the list must be made in both places.
		DBean db = null;
		PreparedStatement ps1 = null;
		ResultSet rs1 = null;
		StringBuffer accum = new StringBuffer();
		boolean validateUnivers = false;

		try {
			db = new DBean();
			db.connect();
			Connection conn = db.getConnection();
			accum.append("select count(m.policy_id)   from t_contract_master m, t_contract_product p ");
			accum.append(" where m.policy_id = p.policy_id     and p.liability_state = 1 "); 
			accum.append(" and m.applicant_id =?  and p.product_id in (1133,1163,1192,1193,3487,3611)     ");

			ps1 = conn.prepareStatement(accum.toString());
			ps1.setLong(1, applicantId);
			rs1 = ps1.executeQuery();

			if (rs1.next()) {
				validateUnivers = rs1.getInt(1) > 0;
			}

		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs1, ps1, db);
		}
		return validateUnivers;

	}
	
	
	/**
	 * 检查保单是否含有指定万能险产品
	 * 
	 * @param policyCode 保单号
	 * @return
	 * @throws GenericException
	 */
	public boolean hasValidProductLifeNew(String policyCode)
			throws GenericException {
		// Checks by policy code for any of the same six products, counting rows whose
		// LIABILITY_STATE is not 3.
		DBean db = null;
		PreparedStatement ps1 = null;
		ResultSet rs1 = null;
		StringBuffer accum = new StringBuffer();
		boolean validProductLife = false;

		try {
			db = new DBean();
			db.connect();
			Connection conn = db.getConnection();
			accum.append("SELECT COUNT(1) ");
			accum.append("  FROM T_CONTRACT_MASTER A, T_CONTRACT_PRODUCT B");
			accum.append(" WHERE A.POLICY_ID = B.POLICY_ID");
			accum.append("   AND A.POLICY_CODE = ?");
			accum.append("   AND B.PRODUCT_ID IN (1133,1163,3487,1192,1193,3611)");
			accum.append("   AND B.LIABILITY_STATE <> 3");
			ps1 = conn.prepareStatement(accum.toString());
			ps1.setString(1, policyCode);
			rs1 = ps1.executeQuery();

			if (rs1.next()) {
				validProductLife = rs1.getInt(1) > 0;
			}

		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs1, ps1, db);
		}
		return validProductLife;
	}
	
	/**
	 * 获取领取授权关联的万能险保单的险种代码
	 * @param policyId
	 * @return
	 * @throws GenericException
	 */
	public String getLinkedBankOthers(long policyId)
			throws GenericException {
		// Works in two steps on one connection. First it reads UNIV_POLICY_CODE from a pay
		// authorisation on this policy whose pay plan LIAB_ID is not 315 and whose code names a
		// POLICY_TYPE '3' contract; only the first such row is used. Then it returns the
		// INTERNAL_ID of product 3611 or 3487 on that referenced policy, limited by ROWNUM = 1. If
		// either step finds nothing, the result is null.
		DBean db = new DBean();
		Connection conn = null;
		PreparedStatement psmt = null;
		PreparedStatement psmt_1 = null;
		ResultSet rs = null;
		ResultSet rs_1 = null;
		String internal_id = null;

		try {
			db.connect();
			conn = db.getConnection();

			psmt = conn
					.prepareStatement("select a.univ_policy_code from t_pay_auth a, t_pay_plan b where a.plan_id = b.plan_id and b.policy_id = ? and b.liab_id <> 315 and a.univ_policy_code is not null and exists (select 1 from t_contract_master t where t.policy_code = a.univ_policy_code and t.policy_type = '3')");
			psmt.setLong(1, policyId);
			rs = psmt.executeQuery();

			if(rs.next()){
				String policy_code=rs.getString("univ_policy_code");
				StringBuffer accum = new StringBuffer();
				accum.append("SELECT TPL.INTERNAL_ID");
				accum.append("  FROM T_CONTRACT_MASTER TCM, T_CONTRACT_PRODUCT TCP, T_PRODUCT_LIFE TPL");
				accum.append(" WHERE TCM.POLICY_ID = TCP.POLICY_ID");
				accum.append("   AND TCP.PRODUCT_ID = TPL.PRODUCT_ID");
				accum.append("   AND TPL.PRODUCT_ID IN (3611, 3487)");
				accum.append("   AND TCM.POLICY_CODE = ?");
				accum.append("   AND ROWNUM = 1");
				psmt_1 = conn.prepareStatement(accum.toString());
				psmt_1.setString(1, policy_code);
				rs_1 = psmt_1.executeQuery();
				if(rs_1.next()){
					internal_id=rs_1.getString("INTERNAL_ID");
				}
			}

		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			// psmt_1 and rs_1 remain null when the first query found no linked policy; both pairs
			// are handed to Tools.clear regardless.
			Tools.clear(rs, psmt, db);
			Tools.clear(rs_1, psmt_1, db);
		}

		return internal_id;
	}
	
	/**
	 * 判断是否存在未交保费
	 *  
	 * @return  返回是否存在未交保费  boolean
	 * @throws GenericException
	 */
	public boolean hasUnpaidReceivableFee(long policyId) throws GenericException {
		// A NULL function result also reads as 0 through getInt and so counts as unpaid. Any
		// non-zero result gives false.
		DBean db = null;
		PreparedStatement ps1 = null;
		ResultSet rs1 = null;
		boolean hasUnpaidReceivableFee = false;
		try {
			db = new DBean();
			db.connect();
			Connection conn = db.getConnection();
			ps1 = conn
					.prepareStatement("select PKG_PAYMENT_PUB_INCOME.F_HAS_UNPAID_RECEIVABLE_FEE(?) from dual");
			ps1.setLong(1, policyId);
			rs1 = ps1.executeQuery();

			if (rs1.next()) {
				// 函数返回0时视为存在未交费
				if (rs1.getInt(1) == 0) {
					hasUnpaidReceivableFee = true;
				}

			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs1, ps1, db);
		}
		return hasUnpaidReceivableFee;
	}
	
	/**
	 * 获取续期应交记录
	 *  
	 * @param policyId
	 * @param itemId
	 * @param sysDate
	 * @return
	 * @throws GenericException
	 */
	public Map getPayAmtByItem(long policyId, long itemId, Date sysDate) throws GenericException {
		// Calls P_PAY_AMT_BY_ITEM and stores its five INTEGER outputs, positions 4 to 8, as
		// Integers under amount_301, amount_302, amount_315, amount_303 and amount_403, in that
		// positional order. Values are read as int, so any fractional part is not kept.
		Map map = new HashMap();
		DBean db = new DBean();
		Connection conn = null;
		CallableStatement stmt = null;
		try {
			db.connect();
			conn = db.getConnection();
			stmt = conn
					.prepareCall("{CALL PKG_LIFE_PAY_SUB.P_PAY_AMT_BY_ITEM(?,?,?,?,?,?,?,?)}"); 
			stmt.setLong(1, policyId);
			stmt.setLong(2, itemId);
			// sysDate is cast, so it must be a java.sql.Date instance or null. A plain
			// java.util.Date throws ClassCastException inside try, which is rethrown through
			// ExceptionFactory.parse.
			stmt.setDate(3, (java.sql.Date) sysDate);
			stmt.registerOutParameter(4, Types.INTEGER);
			stmt.registerOutParameter(5, Types.INTEGER);
			stmt.registerOutParameter(6, Types.INTEGER);
			stmt.registerOutParameter(7, Types.INTEGER);
			stmt.registerOutParameter(8, Types.INTEGER);
			stmt.execute();

			int amount_301 = stmt.getInt(4);
			int amount_302 = stmt.getInt(5);
			int amount_315 = stmt.getInt(6);
			int amount_303 = stmt.getInt(7);
			int amount_403 = stmt.getInt(8);

			map.put("amount_301", amount_301);
			map.put("amount_302", amount_302);
			map.put("amount_315", amount_315);
			map.put("amount_303", amount_303);
			map.put("amount_403", amount_403);
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, stmt, db);
		}
		return map;
	}
	
	/**
	 * C20变更校验
	 *  
	 * @param policyId, saAmount, receiveAmount
	 * @return  返回校验错误信息 String
	 * @throws GenericException
	 */
	public String changeCheckForC20(long policyId, BigDecimal saAmount, BigDecimal receiveAmount) throws GenericException {
		// Returns the text of f_change_check_for_C20 unchanged. It is null when the function
		// yields NULL or no row comes back.
		DBean db = null;
		PreparedStatement ps1 = null;
		ResultSet rs1 = null;
		String errMsg = null;

		try {
			db = new DBean();
			db.connect();
			Connection conn = db.getConnection();
			ps1 = conn
					.prepareStatement("select PKG_LIFE_PS_OUT_INTERFACE.f_change_check_for_C20(?,?,?) from dual");
			ps1.setLong(1, policyId);
			ps1.setBigDecimal(2, saAmount);
			ps1.setBigDecimal(3, receiveAmount);
			rs1 = ps1.executeQuery();

			if (rs1.next()) {
				errMsg = rs1.getString(1);
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs1, ps1, db);
		}
		return errMsg;
	}
	
	/**
	 * C20变更公共校验
	 *  
	 * @param bizChannel
	 * @param serviceId
	 * @param changeId
	 * @param applyNo
	 * @return  返回校验错误信息 String
	 * @throws GenericException
	 */
	public String changePubCheckForC20(long bizChannel, long serviceId,
			long changeId, long applyNo) throws GenericException {
		// Returns the text of F_CHANGE_PUB_CHECK_FOR_C20 unchanged, null for NULL, with the four
		// ids bound in signature order.
		DBean db = null;
		PreparedStatement ps1 = null;
		ResultSet rs1 = null;
		String errMsg = null;

		try {
			db = new DBean();
			db.connect();
			Connection conn = db.getConnection();
			ps1 = conn
					.prepareStatement("select PKG_LIFE_PS_OUT_INTERFACE.F_CHANGE_PUB_CHECK_FOR_C20(?,?,?,?) from dual");
			ps1.setLong(1, bizChannel);
			ps1.setLong(2, serviceId);
			ps1.setLong(3, changeId);
			ps1.setLong(4, applyNo);
			rs1 = ps1.executeQuery();

			if (rs1.next()) {
				errMsg = rs1.getString(1);
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs1, ps1, db);
		}
		return errMsg;
	}

	/**
	 * 检查渠道保全项目的配置项是否设置为不显示
	 * @param bizChannel
	 * @param serviceId
	 * @param itemName
	 * @return
	 * @throws GenericException
	 */
	public boolean isConfig(String bizChannel, String serviceId,
			String itemName) throws GenericException {

		// Returns true when T_CS_OUT_CHANNEL_CFG has a row for this channel, service and item
		// symbol with IF_DISPLAY 'N'. Channel and service are bound as strings, so the database
		// converts them for the comparison.
		DBean db = null;
		PreparedStatement ps1 = null;
		ResultSet rs1 = null;
        boolean result = false;

		try {
			db = new DBean();
			db.connect();
			Connection conn = db.getConnection();

			ps1 = conn
					.prepareStatement("SELECT count(1) FROM T_CS_OUT_CHANNEL_CFG T WHERE T.BIZ_CHANNEL = ? AND T.SERVICE_ID = ? AND T.item_symbol = ? AND T.IF_DISPLAY = 'N' ");
			ps1.setString(1, bizChannel);
			ps1.setString(2, serviceId);
			ps1.setString(3, itemName);
			rs1 = ps1.executeQuery();

			if (rs1.next()) {
				result = rs1.getInt(1)!=0;
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs1, ps1, db);
		}
		return result;
	}
	
	/**
	 * 验证手机号码是否正确
	 * @param cellphoneNo
	 * @return
	 * @throws GenericException
	 */
	public boolean checkCellphoneNo(String cellphoneNo) throws GenericException {
		// The starting value true is kept only when no row comes back. Otherwise the result is
		// whether F_CHECK_CELLPHONE_NO returns exactly the text "1"; NULL, "0" or any other text
		// gives false.
		DBean db = null;
		PreparedStatement ps1 = null;
		ResultSet rs1 = null;
		boolean result = true;

		try {
			db = new DBean();
			db.connect();
			Connection conn = db.getConnection();
			ps1 = conn
					.prepareStatement("select PKG_LIFE_MESSAGE_TASK_SETTLE.F_CHECK_CELLPHONE_NO(?) from dual ");
			ps1.setString(1, cellphoneNo);
			rs1 = ps1.executeQuery();

			if (rs1.next()) {
				result = "1".equals(rs1.getString(1));
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs1, ps1, db);
		}
		return result;
	}
	
	/**
	 * 变更验证投被保人信息
	 * @param applyType
	 * @param policyCode
	 * @param applicantName
	 * @param certiType
	 * @param certiCode
	 * @return
	 * @throws GenericException
	 */
	public String checkApplicantInsuredInfo(int applyType,String policyCode,String applicantName, int certiType,
			String certiCode) throws GenericException {
		// Returns the text of F_CHANGE_CHECK_APPLICANT_INF as is, or null for NULL. Arguments are
		// bound in signature order: applyType, policyCode, applicantName, certiType, certiCode.
		DBean db = null;
		PreparedStatement ps1 = null;
		ResultSet rs1 = null;
		String result = null;

		try {
			db = new DBean();
			db.connect();
			Connection conn = db.getConnection();
			ps1 = conn
					.prepareStatement("select PKG_LIFE_PS_OUT_INTERFACE.F_CHANGE_CHECK_APPLICANT_INF(?,?,?,?,?) from dual ");
			ps1.setInt(1, applyType);
			ps1.setString(2, policyCode);
			ps1.setString(3, applicantName);
			ps1.setInt(4, certiType);
			ps1.setString(5, certiCode);
			rs1 = ps1.executeQuery();

			if (rs1.next()) {
				result = rs1.getString(1);
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs1, ps1, db);
		}
		return result;
	}
	
	/**
	 * 变更校验是否为合作银行
	 * @param bankCode
	 * @return
	 * @throws GenericException
	 */
	public boolean checkIsCooprationBank(int bankCode) 	throws GenericException {
		// Returns true only when the function returns exactly 1. bankCode is an int, so leading
		// zeros are already gone before binding; "0102" would have to arrive as 102.
		DBean db = null;
		PreparedStatement ps1 = null;
		ResultSet rs1 = null;
		boolean result = false;

		try {
			db = new DBean();
			db.connect();
			Connection conn = db.getConnection();
			ps1 = conn
					.prepareStatement("select PKG_LIFE_PS_OUT_INTERFACE.F_CHECK_IS_CPRATION_BANK(?) from dual ");
			ps1.setInt(1, bankCode);
			rs1 = ps1.executeQuery();

			if (rs1.next()) {
				result = rs1.getInt(1)==1;
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs1, ps1, db);
		}
		return result;
	}

	/**
	 * 渠道变更校验银行信息
	 * @param organId
	 * @param bankCode
	 * @param accountType
	 * @param transType
	 * @return
	 * @throws GenericException
	 */
	public boolean checkIsExistTransBank(String organId, String bankCode, String accountType,int transType) 	throws GenericException {
		// Any non-zero result gives true, negatives included. A NULL result reads as 0 through
		// getInt and gives false.
		DBean db = null;
		PreparedStatement ps1 = null;
		ResultSet rs1 = null;
		boolean result = false;

		try {
			db = new DBean();
			db.connect();
			Connection conn = db.getConnection();
			ps1 = conn
					.prepareStatement("select PKG_PAYMENT_PUB_INCOME.f_is_exist_trans_bank(?,?,?,?) from dual ");
			ps1.setString(1, organId);
			ps1.setString(2, bankCode);
			ps1.setString(3, accountType);
			ps1.setInt(4, transType);
			rs1 = ps1.executeQuery();

			if (rs1.next()) {
				result = rs1.getInt(1)!=0;
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs1, ps1, db);
		}
		return result;
	}
	
	
	/**
	 * 验证基础表中是否不存在该代码，不存在时返回true
	 */
	public boolean checkBaseCode(String Code,String cloumnName,String tableName) throws GenericException {
		// Generic existence test: returns true when no row of tableName has cloumnName equal to
		// Code, and false as soon as one does.
		DBean db = null;
		PreparedStatement ps1 = null;
		ResultSet rs1 = null;
		boolean result = true;

		try {
			db = new DBean();
			db.connect();
			Connection conn = db.getConnection();
			ps1 = conn
					.prepareStatement("select count(1) from "+requireIdentifier(tableName)+" where "+requireIdentifier(cloumnName)+" = ?");
			ps1.setString(1, Code);
			rs1 = ps1.executeQuery();

			if (rs1.next()) {
				result = rs1.getInt(1)==0;
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs1, ps1, db);
		}
		return result;
	}


	/**
	 * 根据险种序号获取险种ID
	 */
	public long[] getItemsByProductNums(long policyId, String[] productNumArray) throws GenericException {
		// The result array has one slot per input entry. Slots are filled in the order rows come
		// back, not matched to input positions, and slots left without a row stay 0.
		// productNumArray must not be empty, because zero entries would leave the clause as IN (),
		// which is not valid SQL.
		DBean db = null;
		PreparedStatement ps1 = null;
		ResultSet rs1 = null;
		long[] result = new long[productNumArray.length];
        String productNums = "";
       // 为每个险种序号生成一个绑定参数占位符
       for (int j=0;j<productNumArray.length;j++){
   		// An empty productNums marks the first placeholder, which takes no leading comma. Three
   		// entries produce "?,?,?".
   		if("".equals(productNums)){
			productNums = "?";
		}else{
			productNums = productNums + ",?";
		}
       }
		try { 
			db = new DBean();
			db.connect();
			Connection conn = db.getConnection();
			ps1 = conn
					.prepareStatement("select t.item_id from t_contract_product t where t.liability_state<>3 and t.policy_id=? and t.product_num in ("+productNums+")");
			ps1.setLong(1, policyId);
			for (int j=0;j<productNumArray.length;j++){
				// The policy id takes parameter 1, so entry j binds at j + 2.
				ps1.setString(j + 2, productNumArray[j]);
			}
			rs1 = ps1.executeQuery();
   
            int i=0; 
			while (rs1.next()) {
				result[i] = rs1.getLong(1); 
				i = i+1;
			}			
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs1, ps1, db);
		}
		return result;  
	}

	/**
	 * 在客户表T_CUSTOMER中查询最新更新的有效客户ID
	 */
	public String checkcustomer(String realname,java.util.Date birthday,String crtitype,String ceticode,String gender) throws GenericException {
		// Finds the CUSTOMER_ID of the STATUS 1 customer matching name, birthday, certificate
		// type, certificate code and gender, choosing the latest UPDATE_TIME among those matches.
		// Rows tied on that time can all qualify, in which case only the first is read. birthday
		// must be non-null, since getTime() runs before try.
		DBean db = new DBean();
		Connection con = null;
		PreparedStatement pst = null;
		ResultSet rs = null;

		int index = 1;
		StringBuffer sql = new StringBuffer(600);


		String CUSTOMER_ID = null;
		String regender = null;
		java.sql.Date sqlDate = new java.sql.Date(birthday.getTime());
		// Gender "1" maps to 'M'; every other value, null included, maps to 'F'.
		if ("1".equals(gender))
			regender = "M";
		else
			regender = "F";
		
		try {
			db.connect();
			con = db.getConnection();

			sql.append(" SELECT T.CUSTOMER_ID");
			sql.append("  FROM T_CUSTOMER T");
			sql.append(" WHERE T.REAL_NAME = ?");
			sql.append("   AND T.BIRTHDAY = ?");
			sql.append("   AND T.CERTI_TYPE = ?");
			sql.append("   AND T.CERTI_CODE = ?");
			// The mapped gender letter is written into the SQL text as a literal, so it has no
			// placeholder. The four bound values are therefore bound twice: once for the outer
			// query and once for the MAX subquery.
			sql.append("   AND T.GENDER = '" + regender + "'");
			sql.append("   AND T.STATUS = 1");
			sql.append("   AND T.UPDATE_TIME =(SELECT MAX(T.UPDATE_TIME) FROM T_CUSTOMER T ");
			sql.append(" WHERE T.REAL_NAME = ?");
			sql.append("   AND T.BIRTHDAY = ?");
			sql.append("   AND T.CERTI_TYPE = ?");
			sql.append("   AND T.CERTI_CODE = ?");
			sql.append("   AND T.GENDER = '" + regender + "'");
			sql.append("   AND T.STATUS = 1)");
			
			pst = con.prepareStatement(sql.toString());
			pst.setString(index++, realname);
		    pst.setDate(index++, sqlDate);
			pst.setString(index++, crtitype);
			pst.setString(index++, ceticode);
			pst.setString(index++, realname);
			pst.setDate(index++, sqlDate);
			pst.setString(index++, crtitype);
			pst.setString(index++, ceticode);
			rs = pst.executeQuery();

			if (rs.next()) {
				CUSTOMER_ID = rs.getString("CUSTOMER_ID");
			}

		} catch (Exception ex) {
			throw ExceptionFactory.parse(ex);
		} finally {
			Tools.clear(rs, pst, db);
		}
		return CUSTOMER_ID;
	}

	/**
	 * 验证T_ACCO_BIND中是否存在记录
	 */
	public boolean checktacco(String realname,java.util.Date birthday,String crtitype,String ceticode,String gender) throws GenericException {
		// Counts T_ACCO_BIND rows matching all five fields, whatever their ACCOUNT_STATUS. Gender
		// is bound as given, without the "1" to 'M' mapping that checkcustomer applies.
		DBean db = new DBean();
		Connection con = null;
		PreparedStatement pst = null;
		ResultSet rs = null;

		int index = 1;
		StringBuffer sql = new StringBuffer(600);

		java.sql.Date sqlDate = new java.sql.Date(birthday.getTime());
		boolean flag = false;
		int i = 0;
		try {
			db.connect();
			con = db.getConnection();

			sql.append(" SELECT COUNT(T.CUSTOMER_ID)");
			sql.append("  FROM T_ACCO_BIND T");
			sql.append(" WHERE T.REAL_NAME = ?");
			sql.append("   AND T.BIRTHDAY = ?");
			sql.append("   AND T.CERTI_TYPE = ?");
			sql.append("   AND T.CERTI_CODE = ?");
			sql.append("   AND T.GENDER = ?");
			
			pst = con.prepareStatement(sql.toString());
			pst.setString(index++, realname);
			pst.setDate(index++, sqlDate);
			pst.setString(index++, crtitype);
			pst.setString(index++, ceticode);
			pst.setString(index++, gender);
			rs = pst.executeQuery();

			if (rs.next()) {
				i = rs.getInt(1);  
			}

		} catch (Exception ex) {
			throw ExceptionFactory.parse(ex); 
		} finally {
			Tools.clear(rs, pst, db);
		}
		if (i > 0)
			flag = true;
		return flag;
	}
	
	
	/**
	 * 验证是有被绑定的记录
	 */
	public boolean checkREcustomer(String realname,java.util.Date birthday,String crtitype,String ceticode,String gender) throws GenericException {
		// Uses the same match as checktacco but counts only rows with ACCOUNT_STATUS 1.
		DBean db = new DBean();
		Connection con = null;
		PreparedStatement pst = null;
		ResultSet rs = null;

		int index = 1;
		StringBuffer sql = new StringBuffer(600);
		java.sql.Date sqlDate = new java.sql.Date(birthday.getTime());
		
		boolean flag = false;
		int i = 0;
		try {
			db.connect();
			con = db.getConnection();

			sql.append(" SELECT COUNT(T.CUSTOMER_ID)");
			sql.append("  FROM T_ACCO_BIND T");
			sql.append(" WHERE T.REAL_NAME = ?");
			sql.append("   AND T.BIRTHDAY = ?");
			sql.append("   AND T.CERTI_TYPE = ?");
			sql.append("   AND T.CERTI_CODE = ?");
			sql.append("   AND T.GENDER = ?");
			sql.append("   AND T.ACCOUNT_STATUS = 1");
	
			pst = con.prepareStatement(sql.toString());
			pst.setString(index++, realname);
			pst.setDate(index++, sqlDate);
			pst.setString(index++, crtitype);
			pst.setString(index++, ceticode);
			pst.setString(index++, gender);
			rs = pst.executeQuery();

			if (rs.next()) {
				i = rs.getInt(1);  
			}

		} catch (Exception ex) {
			throw ExceptionFactory.parse(ex); 
		} finally {
			Tools.clear(rs, pst, db);
		}
		if (i > 0)
			flag = true;
		return flag;
	}
	
	
	/**
	 * 新增账户绑定记录
	 * 
	 * @param map
	 * @param birthday    
	 * @throws GenericException
	 */
	@SuppressWarnings("unchecked")
	public void insert(Map map, java.util.Date birthday) throws GenericException {
		// Takes a LIST_ID from S_ACCO_BIND__LIST_ID, then inserts a binding with ACCOUNT_STATUS 1
		// and SYSDATE for both INSERT_TIME and UPDATE_TIME. Map values are cast to String, so each
		// must be a String or null; anything else throws ClassCastException inside try. There are
		// seventeen placeholders: the list id, fifteen map fields and the birthday argument.
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		long i = 0;
		String sql = null;
		java.sql.Date sqlDate = new java.sql.Date(birthday.getTime());
		try {
			db.connect();
			Connection con = db.getConnection();

			sql = "select  S_ACCO_BIND__LIST_ID.nextval from dual";
			pst = con.prepareStatement(sql);
			rs = pst.executeQuery();

			if (rs.next()) {
				i = (rs.getLong(1));
			}
			// The sequence statement is closed before pst is reused for the insert. Its result set
			// is still held in rs and passed to Tools.clear in finally.
			pst.close();

			int index = 1;
			sql = "insert into T_ACCO_BIND(LIST_ID, CUSTOMER_ID, BIZ_CHANNEL, REAL_NAME, GENDER, BIRTHDAY,CERTI_TYPE,CERTI_CODE,CELLER,BANK_CODE,BANK_ACCOUNT,ACCO_NAME,ACCO_CERTI_TYPE,ACCO_CERTI_CODE,ACCOUNT_STATUS,ACCOUNT_GRADE,E_IDENTITY_GRADE,CONTRACT_WAY_GRADE,INSERT_TIME,UPDATE_TIME) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,1,?,?,?,SYSDATE,SYSDATE)";
			 
			pst = con.prepareStatement(sql);

			pst.setLong(index++, i);   
			pst.setString(index++, (String) map.get("CUSTOMER_ID"));  
			pst.setString(index++, (String) map.get("BIZ_CHANNEL"));
			pst.setString(index++, (String) map.get("REAL_NAME"));
			pst.setString(index++, (String) map.get("GENDER"));
			pst.setDate(index++, sqlDate);
			
			pst.setString(index++, (String) map.get("CERTI_TYPE"));  
			pst.setString(index++, (String) map.get("CERTI_CODE"));
			pst.setString(index++, (String) map.get("CELLER"));
			pst.setString(index++, (String) map.get("BANK_CODE"));
			pst.setString(index++, (String) map.get("BANK_ACCOUNT"));
			
			pst.setString(index++, (String) map.get("ACCO_NAME"));
			pst.setString(index++, (String) map.get("ACCO_CERTI_TYPE"));
			pst.setString(index++, (String) map.get("ACCO_CERTI_CODE"));
			// ACCOUNT_STATUS is the literal 1 in the SQL text, so ACCOUNT_GRADE binds to the next
			// placeholder.
			pst.setString(index++, (String) map.get("ACCOUNT_GRADE"));
			
		
			pst.setString(index++, (String) map.get("E_IDENTITY_GRADE"));
			pst.setString(index++, (String) map.get("CONTRACT_WAY_GRADE"));
			pst.executeUpdate();

		} catch (Exception ex) {
			throw ExceptionFactory.parse(ex);
		} finally {
			Tools.clear(rs, pst, db);
		}
	}
	

	/**
	 * 将有效的账户绑定记录置为失效
	 * @throws GenericException
	 */
	public boolean update(String realname,java.util.Date birthday,String crtitype,String ceticode,String gender) throws GenericException {
		// Sets ACCOUNT_STATUS 0 and UPDATE_TIME SYSDATE on every status-1 binding matching the
		// five fields, and returns true when at least one row changed. Rows changed here no longer
		// count in checkREcustomer, which requires status 1, but still count in checktacco.
		DBean db = new DBean();
		Connection con = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		
		int index = 1;
		StringBuffer sql = new StringBuffer(600);
		java.sql.Date sqlDate = new java.sql.Date(birthday.getTime());
		
		boolean flag = false;
		int i = 0;
		try {
			db.connect();
			con = db.getConnection();

			sql.append(" UPDATE T_ACCO_BIND t");
			sql.append("  SET ACCOUNT_STATUS=0,");
			sql.append("   UPDATE_TIME=SYSDATE ");
			sql.append(" WHERE T.REAL_NAME = ?");
			sql.append("   AND T.BIRTHDAY = ?");
			sql.append("   AND T.CERTI_TYPE = ?");
			sql.append("   AND T.CERTI_CODE = ?");
			sql.append("   AND T.GENDER = ?" );
			sql.append("   AND T.ACCOUNT_STATUS = 1");
	
			pst = con.prepareStatement(sql.toString());
			pst.setString(index++, realname);
			pst.setDate(index++, sqlDate);
			pst.setString(index++, crtitype);
			pst.setString(index++, ceticode);
			pst.setString(index++, gender);
			i = pst.executeUpdate();

		} catch (Exception ex) {
			throw ExceptionFactory.parse(ex);
		} finally {
			Tools.clear(rs, pst, db);
		}
		if (i > 0)
			flag = true;
		return flag;
	}
	
	/**
	 * 获取保单附属信息中的账户扣款设置
	 */
	
	public Map getItemsByProductNums(long policyId) throws GenericException {
		// This overload shares its name with the product-number lookup but reads
		// T_CONTRACT_MASTER_ATTACH. It returns ACCOUNT_DEDUCT and DEDUCT_TIME_TYPE as strings
		// under lowercase keys, or an empty map when the policy has no attach row.
		DBean db = null;
		PreparedStatement ps1 = null;
		ResultSet rs1 = null;
		Map map = new HashMap();
		
		try { 
			db = new DBean();
			db.connect();
			Connection conn = db.getConnection();
			ps1 = conn
					.prepareStatement("select t.account_deduct,t.deduct_time_type from t_Contract_Master_Attach t where t.policy_id = ?");
			ps1.setLong(1, policyId);
			rs1 = ps1.executeQuery();
			  

			if (rs1.next()) { 
				map.put("account_deduct", rs1.getString("account_deduct"));
				map.put("deduct_time_type", rs1.getString("deduct_time_type"));
			}			
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs1, ps1, db);
		}
		return map;  
	}
	
	
	/**
	 * 根据emp_code获取emp_id
	 * 
	 * @param empCode
	 * @return
	 */
	public long getEmpId(String empCode) throws GenericException {
		// Returns the EMP_ID for the employee code, or 0 when the code is unknown.
		DBean db = null;
		PreparedStatement ps1 = null;
		ResultSet rs1 = null;
		long empId = 0;
		try {
			db = new DBean();
			db.connect();
			Connection conn = db.getConnection();

			ps1 = conn
					.prepareStatement("select t.emp_id from t_employee t where t.emp_code = ?");
			ps1.setString(1, empCode);
			rs1 = ps1.executeQuery();

			if (rs1.next()) {
				empId = rs1.getLong("emp_id");
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs1, ps1, db);
		}
		return empId;
	}
	
	/**
	 * 更新 保全变更表变更申请编号
	 * 
	 * @param applyCode
	 * @param changeId
	 * @throws GenericException
	 */
	public void updateChangeApplyCs(String applyCode,long changeId) throws GenericException {
		// Writes APPLY_CODE_FOR_MULTI_CS on the change. The update count is not inspected, so an
		// unknown change id passes without notice.
		DBean db = new DBean();
		Connection con = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		String sql = "";
		
		boolean flag = false;
		int i = 0;
		try {
			db.connect();
			con = db.getConnection();
			 sql = "update t_policy_change t set t.apply_code_for_multi_cs = ? where t.change_id = ? ";
			 pst= con.prepareStatement(sql);
			 pst.setString(1, applyCode);
			 pst.setLong(2, changeId)  ;
			 pst.executeUpdate();

		} catch (Exception ex) {
			throw ExceptionFactory.parse(ex);
		} finally {
			Tools.clear(rs, pst, db);
		}
	}
	
	
	/**
	 * PKG_LIFE_PS_OUT_INTERFACE.f_check_cancel_product
	 * 返回：不返回异常说明可以退保
	 * 
	 */
	public void checkCancelProduct(long changeId) throws GenericException {
		// Reports only through exceptions. The function's text is read and the resources are
		// released first; only then, outside try, does non-empty text raise AppException 1000043
		// carrying that text. Because the throw comes after the try block, it reaches the caller
		// directly rather than through ExceptionFactory.parse. A NULL or empty result means the
		// method returns normally.
		DBean db = null;
		PreparedStatement ps1 = null;
		ResultSet rs1 = null;
		String errMsg = null;
		try {
			db = new DBean();
			db.connect();
			Connection conn = db.getConnection();
			ps1 = conn.prepareStatement("select pkg_life_ps_out_interface.f_check_cancel_product(?) from dual");
			ps1.setLong(1, changeId);
			rs1 = ps1.executeQuery();

			if (rs1.next()) {
				errMsg = rs1.getString(1);
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs1, ps1, db);
		}
		if( ! com.ralvafen.pub.util.StringUtils.isNullOrEmpty(errMsg)){
			throw new AppException(1000043L,errMsg);
		}
	}
}
