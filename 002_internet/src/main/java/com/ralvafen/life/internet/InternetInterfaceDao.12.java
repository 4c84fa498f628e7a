/*
 * Serves an internet-facing policy interface with database reads and writes: policy and customer
 * checks, download-time stamps, cancellation and premium-holiday queries, bonus totals, and
 * renewal charge and reconciliation calls. Every method is independent and keeps no state between
 * calls; each creates its own DBean, connects, runs one prepared statement or stored-procedure
 * call with bound parameters, and always releases resources through Tools.clear in finally. The
 * write methods open a UserTransaction before connecting and commit only after the statement and
 * result handling succeed, rolling back on any exception. Read methods turn results into a
 * Boolean, a double, or a list of row maps.
 */
package com.ralvafen.life.internet;

import com.ralvafen.framework.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Log;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.bean.pub.common.Trans;
import com.ralvafen.life.ejb.entity.contractmaster.ContractMasterModel;
import com.ralvafen.life.ps.common.framework.UnitsData;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.transaction.UserTransaction;

/**
 * Has no fields, so one instance can be shared; every method gets its own connection.
 */
public class InternetInterfaceDao {

	/**
	 * @param policyCode
	 *            - 保单号
	 * @return 首项为返回头信息，其后为犹豫期内且账户余额不为0的保单信息
	 * @throws Exception
	 */
	public List getCancelAmountInfo(String policyCode) throws Exception {
		// Builds a list whose element 0 is always the header map and whose later elements are one
		// map per qualifying row. If no row qualifies, the caller still gets a one-element list
		// holding the header.
		List list = new ArrayList();
		DBean db = new DBean();
		List<Map> mainList = new ArrayList<Map>();
		Map<String, Object> headMap = new HashMap<String, Object>();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			db.connect();
			Connection con = db.getConnection();

			StringBuilder accum = new StringBuilder();
			accum.append(" SELECT A.POLICY_ID,");
			accum.append("        A.BALANCE_PREM,");
			accum.append("        0 POLICY_COST,");// 保单费用暂时写0
			// PHYSICAL_FEE adds CHARGE_SUM only for checks whose problem has TREAT_STATUS 4; NVL
			// turns an empty sum into 0 rather than NULL.
			accum.append("        (SELECT NVL(SUM(PC.CHARGE_SUM), 0)");
			accum.append("           FROM T_POLICY_CHECK PC, T_POLICY_PROBLEM PP");
			accum.append("          WHERE PP.ITEM_ID = PC.ITEM_ID");
			accum.append("            AND PP.TREAT_STATUS = 4");
			accum.append("            AND PP.POLICY_ID = A.POLICY_ID) PHYSICAL_FEE,");// 体检费用
			// Loan principal plus interest comes from the package function, evaluated for tomorrow
			// (SYSDATE + 1) and rounded to two decimals.
			accum.append("        ROUND(PKG_LIFE_PS_PUB_LOAN.F_POLICY_CAPI_INST(A.POLICY_ID,");
			accum.append("                                                SYSDATE + 1,");
			accum.append("                                                NULL),2) LOAN_BALANCE,");// 保单贷款本息
			// PAY_MODE is always mode 3 written as "3:<mode name>", whatever the policy's own pay
			// mode is.
			accum.append("        ('3:' ||");
			accum.append("        (SELECT TPM.MODE_NAME FROM T_PAY_MODE TPM WHERE TPM.MODE_ID = 3)) PAY_MODE,");
			// In Oracle a NULL in || concatenation acts as empty text. When the outer join finds
			// no bank account, this column is therefore just ":", and the Java side maps that to
			// empty.
			accum.append("        (B.ACCOUNT_TYPE || ':' ||");
			accum.append("        (SELECT TAT.TYPE_NAME");
			accum.append("            FROM T_ACCOUNT_TYPE TAT");
			accum.append("           WHERE TAT.ACCOUNT_TYPE = B.ACCOUNT_TYPE)) ACCOUNT_TYPE,");// 帐户类型
			accum.append("        B.ACCO_NAME ACCO_OWNER_NAME,");// 账号所有人
			accum.append("        B.BANK_CODE,");// 银行代码
			accum.append("        (SELECT TB.BANK_NAME FROM T_BANK TB WHERE TB.BANK_CODE = B.BANK_CODE) BANK_NAME,");// 银行名称
			accum.append("        B.ORGAN_ID,");// 机构代码
			accum.append("        (SELECT TCO.COMPANY_NAME");
			accum.append("           FROM T_COMPANY_ORGAN TCO");
			accum.append("          WHERE TCO.ORGAN_ID = B.ORGAN_ID) ORGAN_NAME,");// 机构名称
			accum.append("        B.BANK_ACCOUNT");// 银行账号
			accum.append("   FROM T_CONTRACT_MASTER A, T_BANK_ACCOUNT B");
			accum.append("  WHERE A.POLICY_CODE = ?");
			// The (+) outer joins keep a policy row even when its bank code and account match no
			// T_BANK_ACCOUNT row; every B column is then NULL.
			accum.append("    AND A.BANK_CODE = B.BANK_CODE(+)");
			accum.append("    AND A.BANK_ACCOUNT = B.BANK_ACCOUNT(+)");
			pst = con.prepareStatement(accum.toString());
			pst.setString(1, policyCode);
			rs = pst.executeQuery();
			Map map = null;
			long policyId = 0l;
			String hesitateCause = "";
			InternetServiceDao idao = new InternetServiceDao();
			// Each row's policy is loaded through UnitsData so its policy code can be passed to
			// the balance lookup. isHesitatePeriod runs once for the debug line and again for the
			// filter, each time with a fresh Date.
			while (rs.next()) {
				map = new HashMap();
				policyId = rs.getLong("POLICY_ID");
				ContractMasterModel contractMasterModel = UnitsData
						.getContractMasterModel(policyId);
				Log.debug(InternetInterfaceDao.class,
						"dev.user ====>>>>isHesitatePeriod:" + isHesitatePeriod(policyId, new Date()));

				// 仅保留犹豫期内且账户余额不为0的保单
				if (isHesitatePeriod(policyId, new Date()) && idao.getBalancePolicyAccInfo(contractMasterModel
						.getPolicyCode()) != 0.0) {
					map.put("BALANCE_PREM", rs.getString("BALANCE_PREM"));
					map.put("POLICY_COST", rs.getString("POLICY_COST"));
					map.put("PHYSICAL_FEE", rs.getString("PHYSICAL_FEE"));
					map.put("LOAN_BALANCE", rs.getString("LOAN_BALANCE"));
					// A bare ":" means both halves of the concatenation were NULL, so it becomes
					// empty before Tools.msNull is applied.
					map.put("PAY_MODE", Tools.msNull(":".equals(rs.getString("PAY_MODE")) ? "" : rs
							.getString("PAY_MODE")));
					map.put("ACCOUNT_TYPE", Tools.msNull(":".equals(rs.getString("ACCOUNT_TYPE")) ? ""
							: rs.getString("ACCOUNT_TYPE")));
					map.put("ACCO_OWNER_NAME", Tools.msNull(rs.getString("ACCO_OWNER_NAME")));
					map.put("BANK_CODE", Tools.msNull(rs.getString("BANK_CODE")));
					map.put("BANK_NAME", Tools.msNull(rs.getString("BANK_NAME")));
					map.put("ORGAN_ID", Tools.msNull(rs.getString("ORGAN_ID")));
					map.put("ORGAN_NAME", Tools.msNull(rs.getString("ORGAN_NAME")));
					map.put("BANK_ACCOUNT", Tools.msNull(rs.getString("BANK_ACCOUNT")));
					mainList.add(map);
				}
			}

			// The header always reports flag "0" with an empty message and change id; failures
			// never reach here because they propagate as exceptions.
			headMap.put("RETURN_FLAG", "0");
			headMap.put("RETURN_MESSAGE", "");
			headMap.put("CHANGE_ID", "");

			list.add(headMap);
			list.addAll(mainList);

			return list;
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
	}

	/**
	 * 判断是否有未填写的第一次下载时间
	 * 
	 * @param policyCode
	 * @return
	 * @throws GenericException
	 */
	public Boolean checkFirstIsNull(String policyCode) throws GenericException {
		// Returns true only when a row exists and its FIRST_DOWNLOAD_TIME is NULL. An unknown
		// policy number gives false, as does a stamped one. Only the first matching row is
		// examined.
		DBean db = new DBean(); // 数据层连接对象
		Connection conn = null; // 定义数据库连接
		PreparedStatement pst = null; // 声明预处理对象
		ResultSet rs = null; // 声明结果集
		boolean flag = false;
		String sql = "SELECT A.FIRST_DOWNLOAD_TIME FROM DM_APPLICATION A WHERE A.POLNO =?";
		try {
			db.connect();
			conn = db.getConnection();
			pst = conn.prepareStatement(sql);
			pst.setString(1, policyCode);

			rs = pst.executeQuery();
			if (rs.next()) {
				flag = rs.getString(1) == null ? true : false;
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, pst, db);
		}
		return flag;
	}

	/**
	 * Writes the same timestamp to both FIRST_DOWNLOAD_TIME and LATEST_DOWNLOAD_TIME. The text
	 * must match the mask 'yyyy-mm-dd hh24:mi:ss', the same mask isValidDownloadTime tests. The
	 * update count is not checked, so an unknown policy number changes nothing and raises no
	 * error.
	 */
	public void updateFirstDownloadTime(String policyCode, String downloadTime)
			throws Exception {
		UserTransaction tran = null; // 定义数据库事务
		DBean db = new DBean(); // 数据层连接对象
		Connection conn = null; // 定义数据库连接
		PreparedStatement pst = null; // 声明预处理对象
		ResultSet rs = null; // 声明结果集
		String sql = "UPDATE DM_APPLICATION SET FIRST_DOWNLOAD_TIME=TO_DATE(?,'yyyy-mm-dd hh24:mi:ss'),LATEST_DOWNLOAD_TIME=TO_DATE(?,'yyyy-mm-dd hh24:mi:ss')  WHERE POLNO =?";
		try {
			tran = Trans.getUserTransaction();
			// The order is begin, update, commit. Any failure after begin, including a bad date
			// string rejected by TO_DATE, rolls back and is rethrown through
			// ExceptionFactory.parse.
			tran.begin();
			db.connect();
			conn = db.getConnection();
			pst = conn.prepareStatement(sql);
			pst.setString(1, downloadTime);
			pst.setString(2, downloadTime);
			pst.setString(3, policyCode);
			pst.executeUpdate();
			tran.commit();
		} catch (Exception e) {
			tran.rollback();
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, pst, db);
		}
	}

	/**
	 * Differs from updateFirstDownloadTime only in leaving FIRST_DOWNLOAD_TIME untouched; the
	 * parameter indexes shift so the policy number binds at 2.
	 */
	public void updateLatestDownloadTime(String policyCode, String downloadTime)
			throws Exception {
		UserTransaction tran = null; // 定义数据库事务
		DBean db = new DBean(); // 数据层连接对象
		Connection conn = null; // 定义数据库连接
		PreparedStatement pst = null; // 声明预处理对象
		ResultSet rs = null; // 声明结果集
		String sql = "UPDATE DM_APPLICATION SET LATEST_DOWNLOAD_TIME=TO_DATE(?,'yyyy-mm-dd hh24:mi:ss')  WHERE POLNO =?";
		try {
			tran = Trans.getUserTransaction();
			tran.begin();
			db.connect();
			conn = db.getConnection();
			pst = conn.prepareStatement(sql);
			pst.setString(1, downloadTime);
			pst.setString(2, policyCode);
			pst.executeUpdate();
			tran.commit();
		} catch (Exception e) {
			tran.rollback();
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, pst, db);
		}
	}

	/**
	 * 判断传入保单号是否有效
	 * 
	 * @param policyCode
	 *            - 保单号
	 * @return true - 是有效保单号;false-无效保单号
	 * @throws GenericException
	 */
	public Boolean isValidPolicyCode(String policyCode) throws GenericException {
		// Counts DM_APPLICATION rows for the policy number; any count above zero, including
		// duplicates, counts as valid.
		DBean db = new DBean(); // 数据层连接对象
		Connection conn = null; // 定义数据库连接
		PreparedStatement pst = null; // 声明预处理对象
		ResultSet rs = null; // 声明结果集
		boolean flag = false;
		String sql = "SELECT COUNT(1) FROM DM_APPLICATION A WHERE A.POLNO =?";
		try {
			db.connect();
			conn = db.getConnection();
			pst = conn.prepareStatement(sql);
			pst.setString(1, policyCode);

			rs = pst.executeQuery();
			if (rs.next()) {
				flag = rs.getInt(1) > 0 ? true : false;
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, pst, db);
		}
		return flag;
	}

	/**
	 * @param downloadTime
	 * @return true - 时间格式有效;false - 时间格式无效
	 */
	public Boolean isValidDownloadTime(String downloadTime) {
		// Lets the database parse the text with TO_DATE instead of parsing it in Java, so the
		// check matches exactly what the update statements accept. Every exception, whether a
		// conversion error or a connection failure, is swallowed and yields false; this method
		// never throws. A null input converts to NULL without error, still returns a row, and so
		// yields true.
		DBean db = new DBean(); // 数据层连接对象
		Connection conn = null; // 定义数据库连接
		PreparedStatement pst = null; // 声明预处理对象
		ResultSet rs = null; // 声明结果集
		boolean flag = false;
		String sql = "SELECT TO_DATE(?,'yyyy-mm-dd hh24:mi:ss') FROM DUAL";
		try {
			db.connect();
			conn = db.getConnection();
			pst = conn.prepareStatement(sql);
			pst.setString(1, downloadTime);
			rs = pst.executeQuery();
			if (rs.next()) {
				flag = true;
			}
		} catch (Exception e) {
			// 转换失败视为无效时间
		} finally {
			Tools.clear(rs, pst, db);
		}
		return flag;
	}

	/**
	 * 判断是否有效续期缓交保单
	 * 
	 * @param customerId
	 *            - 投保人客户号,逗号分割字符串
	 * @return
	 * @throws Exception
	 */
	public List getEndPremHolidayPolicyList(String customerId)
			throws Exception {
		// Returns in-force policies of the given applicants that are on premium holiday
		// (holiday_indi 'Y'), have loan_status other than 1, and whose main product (product_num
		// '100', initial_type 1) is in force with busi_type 3. Rows are turned into maps by
		// InternetUtil.transRowRsToList.
		List list = new ArrayList();
		Map map = null;
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		StringBuffer buff = new StringBuffer();
		try {
			db.connect();
			Connection con = db.getConnection();

			buff.append("  SELECT tcm.policy_code,	\n");
			buff.append(" tcp.item_id,	\n");
			buff.append(" tpl.internal_id,	\n");
			buff.append(" tpl.product_name, \n");
			buff.append(" tcm.holiday_start_date \n");
			buff.append("  from t_contract_master tcm, t_contract_product tcp, t_product_life tpl \n");
			buff.append(" where tcm.policy_id = tcp.policy_id \n");
			buff.append(" and tcp.product_id = tpl.product_id \n");
			buff.append("  and tcp.product_num = '100' \n");
			buff.append(" and tcp.initial_type = 1 \n");
			buff.append(" and tcp.liability_state = 1 \n");
			buff.append(" and tpl.busi_type = 3		\n");
			buff.append(" and tcm.loan_status <> 1	\n");
			buff.append(" and tcm.holiday_indi = 'Y'	\n");
			buff.append(" and tcm.liability_state = 1	\n");
			// 逗号分割的客户号逐个绑定
			String[] customerIds = customerId == null ? new String[] { "" } : customerId.split(",");
			StringBuilder marks = new StringBuilder();
			for (int i = 0; i < customerIds.length; i++) {
				marks.append(i == 0 ? "?" : ",?");
			}
			buff.append(" AND TCM.APPLICANT_ID in (").append(marks).append(")   \n");
			pst = con.prepareStatement(buff.toString());
			for (int i = 0; i < customerIds.length; i++) {
				pst.setString(i + 1, customerIds[i].trim());
			}

			// Logs the argument and the full SQL text at error level on every call.
			Log.error("getEndPremHolidayPolicyList.customerId>>>>>>>>>>>>>>>>>>>>>>: "+customerId);
			Log.error("getEndPremHolidayPolicyList.sql>>>>>>>>>>>>>>>>>>>>>>: "+buff.toString());
			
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
	 * @param policyCode
	 *            - 保单号
	 * @return
	 * @throws Exception
	 */
	public List getEndPremHolidayInfo(String policyCode) throws Exception {
		// Applies the same premium-holiday filters as getEndPremHolidayPolicyList, but for one
		// policy code. It adds FEE_AMOUNT, the product's period premium, or 0 when that is NULL.
		List list = new ArrayList();
		Map map = null;
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		StringBuffer buff = new StringBuffer();
		try {
			db.connect();
			Connection con = db.getConnection();

			buff.append(" SELECT tcm.policy_code,	\n");
			buff.append(" tcp.item_id,	\n");
			buff.append(" tpl.internal_id,  \n");
			buff.append(" tpl.product_name,  \n");
			buff.append(" tcm.holiday_start_date,   \n");
			buff.append(" nvl(tcp.period_prem,0) FEE_AMOUNT  \n");
			buff.append(" from t_contract_master tcm, t_contract_product tcp, t_product_life tpl  \n");
			buff.append(" where tcm.policy_id = tcp.policy_id \n");
			buff.append(" and tcp.product_id = tpl.product_id \n");
			buff.append(" and tcp.product_num = '100' \n");
			buff.append(" and tcp.initial_type = 1 \n");
			buff.append(" and tcp.liability_state = 1 \n");
			buff.append(" and tpl.busi_type = 3 \n");
			buff.append(" and tcm.loan_status <> 1	\n");
			buff.append(" and tcm.holiday_indi = 'Y'	\n");
			buff.append(" and tcm.liability_state = 1	\n");
			buff.append(" and tcm.policy_code = ? \n");
			pst = con.prepareStatement(buff.toString());
			pst.setString(1, policyCode);
			
			Log.error("getEndPremHolidayInfo.customerId>>>>>>>>>>>>>>>>>>>>>>: "+policyCode);
			Log.error("getEndPremHolidayInfo.sql>>>>>>>>>>>>>>>>>>>>>>: "+buff.toString());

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
	 * 获取个单下所有险种的特定帐户的红利本息合计
	 * 
	 * @param policy_id
	 *            保单id
	 * @param depositType
	 *            帐户类型
	 * @return
	 * @throws GenericException
	 */
	public double getSinglePolicyBonus(long policy_id, final int depositType)
			throws GenericException {
		// Gets the total from the database function for the policy and deposit type, then passes
		// it through Tools.getDoubleNotDischargeTail with 2 decimals. If the query returns no row,
		// the result stays 0.
		DBean db = new DBean(); // 数据层连接对象
		Connection conn = null; // 定义数据库连接
		PreparedStatement pst = null; // 声明预处理对象
		ResultSet rs = null; // 声明结果集
		double bonusValue = 0;// 记录红利
		try {
			db.connect();
			conn = db.getConnection();

			String sql = "SELECT PKG_LIFE_INTERNET.P_SINGLE_POLICY_BONUS_TMP(?,?) BONUS FROM DUAL";
			pst = conn.prepareStatement(sql);
			pst.setLong(1, policy_id);
			pst.setInt(2, depositType);
			rs = pst.executeQuery();
			if (rs.next()) {
				bonusValue = Tools.getDoubleNotDischargeTail(rs.getDouble("BONUS"), 2);
			}
			Log.debug(InternetInterfaceDao.class, "dev.user ====>>>>" 
					+ "个单下所有险种的特定帐户（depositType:" + depositType + "）的红利本息合计:" + bonusValue); 
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, pst, db);
		}
		return bonusValue;
	}

	public List<Object> successCharge(Map<String, Object> map) throws Exception {
		// Every key read below must be present and non-null. A missing one throws
		// NullPointerException from toString, which rolls the transaction back. Note the key
		// "txBank" differs in case from the others.
		List rsList = new ArrayList();
		DBean db = new DBean(); // 数据层连接对象
		Connection conn = null; // 定义数据库连接
		CallableStatement stmt = null; // 声明存储过程对象
		UserTransaction userTran = null;
		try {
			userTran = Trans.getUserTransaction();
			userTran.begin();
			db.connect();
			conn = db.getConnection();

			// 定义存储过程
			stmt = conn.prepareCall("{CALL PKG_LIFE_FOR_INTERNET.P_RENEW_SUCCESS_CHARGE(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
			// 设置传入参数
			stmt.setString(1, map.get("TX_ACC").toString());
			stmt.setString(2, map.get("txBank").toString());
			stmt.setString(3, map.get("ACT_DATE").toString());
			stmt.setString(4, map.get("FIELD_1").toString());
			stmt.setString(5, map.get("BATCH_ID").toString());
			stmt.setString(6, map.get("FEE_TYPE").toString());
			stmt.setString(7, map.get("PAY_MODE").toString());
			stmt.setString(8, map.get("TX_DUE").toString());
			stmt.setString(9, map.get("FEE_AMOUNT").toString());
			stmt.setString(10, map.get("PREM_ID").toString());
			stmt.setString(11, map.get("FEE_SOURCE").toString());
			stmt.setString(12, map.get("PAY_PARTNER").toString());
			// 设置输出参数
			stmt.registerOutParameter(13, java.sql.Types.VARCHAR);
			stmt.registerOutParameter(14, java.sql.Types.VARCHAR);
			stmt.registerOutParameter(15, java.sql.Types.VARCHAR);
			// 执行存储过程
			stmt.executeUpdate();
			// 获取存储过程输出参数
			String ERR_CODE = stmt.getString(13);
			String ERR_DESC = stmt.getString(14);
			String FEE_ID = stmt.getString(15);
			String FIELD_1 = map.get("FIELD_1").toString();
			// 拼装退参
			rsList = buildMsgMap(ERR_CODE, ERR_DESC, FIELD_1, FEE_ID);
			userTran.commit();

		} catch (Exception e) {
			userTran.rollback();
			throw e;
		} finally {
			// A CallableStatement produces no ResultSet here, so null is passed as the first
			// argument.
			Tools.clear(null, stmt, db);
		}
		return rsList;
	}

	public List<Object> dayReconciliation(Map<String, Object> paraMap) throws Exception {
		// Calls the fee-confirm procedure with policy code, fee id, status and error message. All
		// four keys must be non-null or toString throws and the transaction rolls back.
		List rsList = new ArrayList();
		DBean db = new DBean(); // 数据层连接对象
		Connection conn = null; // 定义数据库连接
		CallableStatement stmt = null; // 声明存储过程对象
		UserTransaction userTran = null;
		try {
			userTran = Trans.getUserTransaction();
			userTran.begin();
			db.connect();
			conn = db.getConnection();

			// 定义存储过程
			stmt = conn
					.prepareCall("{CALL PKG_LIFE_FOR_INTERNET.P_RENEW_FEE_CONFIRM(?,?,?,?,?,?,?)}");
			// 设置传入参数
			stmt.setString(1, paraMap.get("POLICY_CODE").toString());
			stmt.setString(2, paraMap.get("FEE_ID").toString());
			stmt.setString(3, paraMap.get("FEE_STATUS").toString());
			stmt.setString(4, paraMap.get("ERR_MSG").toString());
			// 设置输出参数
			stmt.registerOutParameter(5, java.sql.Types.VARCHAR); // subject
			stmt.registerOutParameter(6, java.sql.Types.VARCHAR); // rejectcode
			stmt.registerOutParameter(7, java.sql.Types.VARCHAR); // rejectdesc
			// 执行存储过程
			stmt.executeUpdate();
			// 获取存储过程输出参数
			String SUBJECT = stmt.getString(5);
			String REJECT_CODE = stmt.getString(6);
			String REJECT_DESC = stmt.getString(7);
			// 拼装退参
			rsList = buildMsgMapInfo(SUBJECT, REJECT_CODE, REJECT_DESC);
			userTran.commit();

		} catch (Exception e) {
			userTran.rollback();
			throw e;
		} finally {
			Tools.clear(null, stmt, db);
		}
		return rsList;
	}

	/**
	 * 判断传入的变更受理号列表是否为有效的变更受理号
	 * 
	 * @param changeIds
	 *            - 变更受理号list,逗号分割字符串
	 * @return true - 为有效的变更受理号,false-非有效的变更受理号
	 * @throws Exception
	 */
	public boolean checkChangeIds(String changeIds) throws Exception {
		// Binds one placeholder per comma-separated, trimmed id and counts matches with IN. The
		// result is true when at least one listed id exists, so "1,999" gives true even if only
		// one of them is present.
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		boolean flag = false;
		try {
			db.connect();
			Connection con = db.getConnection();
			StringBuilder accum = new StringBuilder();
			// 逗号分割的变更受理号逐个绑定
			String[] changeIdList = changeIds == null ? new String[] { "" } : changeIds.split(",");
			StringBuilder marks = new StringBuilder();
			for (int i = 0; i < changeIdList.length; i++) {
				marks.append(i == 0 ? "?" : ",?");
			}
			accum.append("SELECT COUNT(*) COUNTER FROM T_POLICY_CHANGE A WHERE A.CHANGE_ID IN ("
							+ marks + ")");
			pst = con.prepareStatement(accum.toString());
			for (int i = 0; i < changeIdList.length; i++) {
				pst.setString(i + 1, changeIdList[i].trim());
			}
			rs = pst.executeQuery();
			while (rs.next()) {
				flag = rs.getInt("COUNTER") > 0 ? true : false;
			}
		} catch (Exception e) {
			throw e;
		} finally {
			// DBean.destroyConnection is called before Tools.clear in this method and the two
			// customer checks below, unlike the other methods.
			DBean.destroyConnection();
			Tools.clear(rs, pst, db);
		}
		return flag;
	}
	
	/**
	 * 判断输入的customerID是否有效
	 * @param customerID
	 * @return-false时返回无效客户，反之为有效客户
	 * @throws Exception
	 */
	public boolean checkCustomerId(long customerID) throws Exception {
		// True when T_CUSTOMER has a row for the id with STATUS '1'; rows with any other status
		// count as invalid.
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		boolean flag = false;
		try {
			db.connect();
			Connection con = db.getConnection();
			StringBuilder accum = new StringBuilder();
			accum.append("SELECT COUNT(*) COUNTER FROM T_CUSTOMER A WHERE A.CUSTOMER_ID = ? AND A.STATUS = '1'");
			pst = con.prepareStatement(accum.toString());
			pst.setLong(1, customerID);
			rs = pst.executeQuery();
			while (rs.next()) {
				flag = rs.getInt("COUNTER") > 0 ? true : false;
			}
		} catch (Exception e) {
			throw e;
		} finally {
			DBean.destroyConnection();
			Tools.clear(rs, pst, db);
		}
		return flag;
	}
	
	/**
	 * 判断输入的customerID是否已存在
	 * 已存在时返回true.
	 * @param customerID
	 * @return
	 * @throws Exception
	 */
	public boolean checkCustomerIdInServ(long customerID) throws Exception {
		// True when T_INSUR_SERV_TRAN_REPO already holds any row for the customer id, regardless
		// of its other columns.
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		boolean flag = false;
		try {
			db.connect();
			Connection con = db.getConnection();
			StringBuilder accum = new StringBuilder();
			accum.append("SELECT COUNT(*) COUNTER FROM T_INSUR_SERV_TRAN_REPO T WHERE T.CUSTOMER_ID = ?");
			pst = con.prepareStatement(accum.toString());
			pst.setLong(1, customerID);
			rs = pst.executeQuery();
			while (rs.next()) {
				flag = rs.getInt("COUNTER") > 0 ? true : false;
			}
		} catch (Exception e) {
			throw e;
		} finally {
			DBean.destroyConnection();
			Tools.clear(rs, pst, db);
		}
		return flag;
	}

}
