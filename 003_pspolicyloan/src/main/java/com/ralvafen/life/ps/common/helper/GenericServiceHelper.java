package com.ralvafen.life.ps.common.helper;

import com.ralvafen.life.bean.pub.common.AppException;
import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.ejb.entity.contractmaster.ContractMasterModel;
import com.ralvafen.life.ejb.entity.policychange.PolicyChangeModel;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

/**
 * Checks a policy change and builds its receipt (保全申请回执). ServiceHelperFactory gives the
 * helper of a service; a service with checks of its own overrides checkDetail.
 * <p>
 * The receipt is built from the rows the change wrote: its policy and service, every value it
 * altered in a log table that keeps the old ('1') and the new ('2') image of a row, and the
 * amount of each fee type in its new fee log, e.g.
 * "保单号P001 变更项目保单贷款: 贷款账户12 CAPITAL_BALANCE 原0.00 新5000.00 费用类型38 金额5000.00".
 */
public class GenericServiceHelper {
	/** Log of the policy's own row (T_CONTRACT_MASTER): table, row key, no key label. */
	protected static final String[] CONTRACT_LOG = { "T_CONTRACT_LOG", "POLICY_ID", null };
	/** Log of the policy's loan accounts: table, row key, key label. */
	protected static final String[] LOAN_ACCOUNT_LOG = { "T_LOAN_ACCOUNT_LOG", "ACCOUNT_ID", "贷款账户" };
	/** Log of the policy's products: table, row key, key label. */
	protected static final String[] PRODUCT_LOG = { "T_CONTRACT_PRODUCT_LOG", "ITEM_ID", "险种" };
	/** The other logs of altered rows: customers, payment and bonus authorisations, pay types, accounts. */
	protected static final String[][] OTHER_LOGS = { { "T_CUSTOMER_LOG", "CUSTOMER_ID", "客户" },
			{ "T_PAY_AUTH_LOG", "PLAN_ID", "给付计划" }, { "T_BONUS_AUTH_LOG", "POLICY_ID", null },
			{ "T_PRODUCT_PAY_TYPE_LOG", "ITEM_ID", "险种" },
			{ "T_CONTRACT_INVEST_LOG", "ITEM_ID, ACCOUNT_CODE", "投资账户" } };

	/**
	 * Checks a change just applied for: it must belong to the policy and still be in entry
	 * (status "0"). The service's own checks follow.
	 * @param contractMasterModel the policy
	 * @param policyChangeModel the change
	 * @param eqPolicyId passed on to checkDetail
	 * @throws GenericException
	 */
	public void checkService(ContractMasterModel contractMasterModel,
			PolicyChangeModel policyChangeModel, Long eqPolicyId) throws GenericException {
		if (policyChangeModel.getPolicyId() == null
				|| policyChangeModel.getPolicyId().longValue() != contractMasterModel.getPolicyId()) {
			throw new AppException(1000043L, "保全变更不属于该保单");
		}
		if (!"0".equals(policyChangeModel.getChangeStatus())) {
			throw new AppException(1000043L, "保全变更不在录入状态");
		}
		checkDetail(contractMasterModel, policyChangeModel, eqPolicyId);
	}

	/**
	 * The service's own checks; a service without any passes.
	 * @param contractMasterModel the policy
	 * @param policyChangeModel the change
	 * @param eqPolicyId not used by the checks here
	 * @throws GenericException
	 */
	public void checkDetail(ContractMasterModel contractMasterModel,
			PolicyChangeModel policyChangeModel, Long eqPolicyId) throws GenericException {
	}

	/**
	 * 保全申请回执
	 * @param changeId the change
	 * @param recordType kind of receipt; the internet channel prints the applicant's (1) only
	 * @return the receipt text
	 * @throws GenericException
	 */
	public String getChangeRecord(long changeId, int recordType) throws GenericException {
		StringBuffer record = getRecordHead(changeId);
		appendAlteration(record, changeId, CONTRACT_LOG);
		appendAlteration(record, changeId, LOAN_ACCOUNT_LOG);
		appendAlteration(record, changeId, PRODUCT_LOG);
		for (int i = 0; i < OTHER_LOGS.length; i++) {
			appendAlteration(record, changeId, OTHER_LOGS[i]);
		}
		appendFees(record, changeId);
		return record.toString();
	}

	/**
	 * @return "保单号&lt;policy code&gt; 变更项目&lt;service name&gt;:"; the service id stands for a
	 *         service without a name in T_SERVICE
	 * @throws GenericException when the change does not exist
	 */
	protected StringBuffer getRecordHead(long changeId) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("SELECT M.POLICY_CODE, C.SERVICE_ID, "
					+ "(SELECT S.SERVICE_NAME FROM T_SERVICE S WHERE S.SERVICE_ID = C.SERVICE_ID) SERVICE_NAME"
					+ "  FROM T_POLICY_CHANGE C, T_CONTRACT_MASTER M"
					+ " WHERE C.CHANGE_ID = ? AND M.POLICY_ID = C.POLICY_ID");
			ps.setLong(1, changeId);
			rs = ps.executeQuery();
			if (!rs.next()) {
				throw new AppException(1000043L, "保全变更不存在:" + changeId);
			}
			String serviceName = rs.getString("SERVICE_NAME");
			return new StringBuffer("保单号").append(rs.getString("POLICY_CODE")).append(" 变更项目")
					.append(serviceName == null ? rs.getString("SERVICE_ID") : serviceName).append(':');
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
	}

	/**
	 * Appends " &lt;COLUMN&gt; 原&lt;old&gt; 新&lt;new&gt;" for every column the change altered in
	 * the log, comparing the old and new image of each row (a row with one image only was added
	 * or removed, not altered). Rows with a key label start with the label and the key.
	 * @param log table, row key and key label, as CONTRACT_LOG; a key of two columns ("A, B")
	 *        pairs the rows by both and labels them by the last
	 */
	protected void appendAlteration(StringBuffer record, long changeId, String[] log)
			throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("SELECT * FROM " + log[0]
					+ " WHERE CHANGE_ID = ? ORDER BY " + log[1] + ", OLD_NEW");
			ps.setLong(1, changeId);
			rs = ps.executeQuery();
			ResultSetMetaData meta = rs.getMetaData();
			int key = rs.findColumn(log[1].substring(log[1].lastIndexOf(' ') + 1));
			int first = rs.findColumn(log[1].split(",")[0]);
			String[] oldRow = null;
			while (rs.next()) {
				String[] row = new String[meta.getColumnCount() + 1];
				for (int i = 1; i < row.length; i++) {
					row[i] = Tools.msNull(rs.getString(i));
				}
				if ("1".equals(rs.getString("OLD_NEW"))) {
					oldRow = row;
					continue;
				}
				StringBuffer altered = new StringBuffer();
				if (oldRow != null && row[key].equals(oldRow[key]) && row[first].equals(oldRow[first])) {
					for (int i = 1; i < row.length; i++) {
						String column = meta.getColumnLabel(i);
						if (!row[i].equals(oldRow[i]) && !"OLD_NEW".equalsIgnoreCase(column)) {
							altered.append(' ').append(column).append(" 原").append(oldRow[i])
									.append(" 新").append(row[i]);
						}
					}
				}
				if (altered.length() > 0 && log[2] != null) {
					record.append(' ').append(log[2]).append(row[key]);
				}
				record.append(altered);
				oldRow = null;
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
	}

	/**
	 * Appends " 费用类型&lt;fee type&gt; 金额&lt;sum&gt;" for each fee type of the change's new fee
	 * log.
	 */
	private void appendFees(StringBuffer record, long changeId) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("SELECT FEE_TYPE, SUM(FEE_AMOUNT) FEE_AMOUNT"
					+ "  FROM T_POLICY_FEE_LOG WHERE CHANGE_ID = ? AND OLD_NEW = '2'"
					+ " GROUP BY FEE_TYPE ORDER BY FEE_TYPE");
			ps.setLong(1, changeId);
			rs = ps.executeQuery();
			while (rs.next()) {
				BigDecimal amount = rs.getBigDecimal("FEE_AMOUNT");
				record.append(" 费用类型").append(rs.getString("FEE_TYPE")).append(" 金额")
						.append(amount == null ? "" : amount.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
	}
}
