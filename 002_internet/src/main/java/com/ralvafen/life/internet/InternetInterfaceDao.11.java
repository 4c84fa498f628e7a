/*
 * Decides whether a policy may be surrendered online through the telephone channel, returning the
 * first rule it breaks as a message, or an empty string when every check passes. getHesitateCause
 * runs the checks in a fixed order and returns at the first failure. Several checks are the JDBC
 * queries defined here; each opens its own DBean connection and releases it through Tools.clear in
 * a finally block. isHesitatePeriod works out a free-look deadline from the policy's accept and
 * received dates, and the surrender check uses it both ways round. The methods keep no shared
 * state, so they can be called in any order.
 */
package com.ralvafen.life.internet;

import com.ralvafen.framework.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.ejb.entity.contractmaster.ContractMasterModel;
import com.ralvafen.life.ps.common.framework.UnitsData;
import com.ralvafen.life.ps.common.validate.ValidateBaseDAO;
import com.ralvafen.life.ps.pspolicyloan.PolicyLoanDAO;
import com.ralvafen.pub.util.DateUtils;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

public class InternetInterfaceDao {	
	
	/**
	 * Returns "" when all checks pass. For an actionId other than the two known values, serviceId
	 * stays 0 and sellChannel stays "", and only the checks common to both actions run.
	 */
	private String getHesitateCause(long policyId, String actionId) throws Exception {
		
		String cause = "";
		ValidateBaseDAO dao = new ValidateBaseDAO();
		InternetServiceDao idao = new InternetServiceDao();
		ContractMasterModel contractMasterModel = UnitsData
				.getContractMasterModel(policyId);

		long serviceId = 0l;
		String sellChannel = "";
		// HESITATE_CANCEL is mapped to service 201 and NORMAL_CANCEL to 202; the same id drives
		// both the channel text and the channel validation.
		if ("HESITATE_CANCEL".equals(actionId)) {
			// 犹豫期退保
			serviceId = 201L;
			sellChannel = getSellChannel(201L, 5);
		} else if ("NORMAL_CANCEL".equals(actionId)) {
			// 正常期退保
			serviceId = 202L;
			sellChannel = getSellChannel(202L, 5);		
		}
		
		// The payment-channel check runs before the sell-channel check, so its message takes
		// precedence when both fail.
		if(getCause(policyId) > 0){
			cause = "无付费通道银行的保单，不符合电话保全退保、犹豫期退保在线操作条件。";
			return cause;
		}

		// 验证保单销售渠道是否允许通过电话渠道办理此项保全
		if (isValidSellChannel(
						serviceId,
						contractMasterModel.getSellChannel().longValue(),
						5) < 1) {			
			cause =  "非" + sellChannel + "保单，电话渠道不能进行此项保全操作！";
			return cause;
		}

		// 验证保单当前是否处于暂停状态
		if ("Y".equals(contractMasterModel.getSuspend())) {
			cause = "该保单处于暂停，暂不能进行此项保全操作！";
			return cause;
		}

		// 验证保单当前是否处于终止状态
		if (contractMasterModel.getLiabilityState().intValue() == 3) {
			cause = "该保单处于终止，不能进行此项保全操作！";
			return cause;
		}

		// 查询是否超过1万退费
		BigDecimal totalCancel = getTotalCancelAmount(policyId);
		// Compares as float, so 9999.99 passes while 10000.00 is rejected.
		if(totalCancel.floatValue() >= 10000f){
			cause = "退费金额不小于１万，电话渠道不能进行此项保全操作！";
			return cause;
		}

		// The two actions need opposite free-look results: a hesitation-period surrender must fall
		// inside the period, and a normal surrender must fall outside it.
		if ("HESITATE_CANCEL".equals(actionId)) {
			// 是否是犹豫期内
			if (!isHesitatePeriod(policyId, new Date())) {
				cause = "保单超过犹豫期，不允许进行犹豫期退保操作！";
				return cause;
			}

			// 判断是否发生赔付理赔
			if (hasClaimed(policyId)) {
				cause = "该保单进行过理赔操作，电话渠道不能进行此项保全操作！";
				return cause;
			}
		} else if ("NORMAL_CANCEL".equals(actionId)) {
			// 是否犹豫期内
			if (isHesitatePeriod(policyId, new Date())) {
				cause = "保单在犹豫期内，不允许进行退保操作！";
				return cause;
			}

			// 校验保单如果在保全生效日当天或者之后存在其它保全项目，给出提示信息：该保单在保全生效日当天或之后存在有效的保全，不允许进行保全操作。
			if (checkPolicyChange(policyId)) {
				cause = "该保单在保全生效日当天或之后存在有效的保全，不允许进行保全操作！";
				return cause;
			}


			// 校验保全生效日（次日）之后是否有万能账户操作记录
			Date date = new Date();  
			// Builds a timestamp exactly one day after now without truncating the time (10:30
			// today becomes 10:30 tomorrow), unlike checkPolicyChange, which uses TRUNC(SYSDATE) +
			// 1.
			Calendar cal = Calendar.getInstance();
			Timestamp sysdate = new Timestamp(date.getTime());
			cal.setTime(sysdate);
			cal.add(Calendar.DAY_OF_MONTH, 1);
			sysdate = new Timestamp(cal.getTime().getTime());
				
			boolean hasUnivDepositAccount =  hasDepositAccountAfterNormalCancel(policyId, sysdate);
			if (hasUnivDepositAccount){
				cause = "保单在保全生效日期之后有万能账户操作记录，不允许进行保全操作！";
				return cause;
			}
		}
		
		// 查询是否有原交费帐号
		if (idao.getBalancePolicyAccInfo(contractMasterModel.getPolicyCode()) == 0) {
			cause = "无原交费帐号，电话渠道不能进行此项保全操作！";
			return cause;
		}

		// 验证保单当前是否处于质押状态
		if ("1".equals(contractMasterModel.getLoanStatus())) {
			cause = "该保单处于质押，不能进行此项保全操作！";
			return cause;
		}

		// 验证是否有应收未回销
		if (dao.hasUnpaidReceivableFee(policyId)) {
			cause = "保单存在未回销应收数据，暂不能进行此项保全操作！";
			return cause;
		}

		// 验证是否在转账途中
		boolean hasPolicyRenewalLock = ValidateBaseDAO
				.hasPolicyRenewalLock(policyId);
		if (hasPolicyRenewalLock) {
			cause = "该保单处于转账途中，暂不能进行此项保全操作！";
			return cause;
		}
		
		// Reaching here means no rule failed, so cause is still "".
		return cause;
	}
	
	/**
	 * Aggregates the first two characters of each matching channel description, joined with "/".
	 * The aggregate always yields one row; when no channel matches, that row holds null, which is
	 * returned as is.
	 */
	public String getSellChannel(long serviceId, long bizChannel) throws GenericException{
		DBean db = new DBean();
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		String result = "";		
		StringBuffer strSql = new StringBuffer(); 
		strSql.append("   select replace(wm_concat(substr(a.sell_channel_desc, 1, 2)), ',', '/')");
		strSql.append("     From t_sell_channel a, t_service_channel_cfg b                      ");
		strSql.append("    where a.sell_channel = b.sell_channel                                ");
		strSql.append("      and b.service_id = ?                                               ");
		strSql.append("      and biz_channel = ?                                                ");
		try {
			db.connect();
			conn = db.getConnection();
			psmt = conn.prepareStatement(strSql.toString());
			psmt.setLong(1, serviceId);
			psmt.setLong(2, bizChannel);
			rs = psmt.executeQuery();
			if (rs.next()) {
				result = rs.getString(1);
			}
			
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			// Releases the result set, the statement and the DBean connection whether the query
			// succeeded or failed.
			Tools.clear(rs, psmt, db);
		}
		
		return result;
	}
	
	/**
	 * 正常期退保校验保单如果在保全生效日当天或者之后存在其它保全项
	 * @param policyId
	 * @return
	 * @throws GenericException
	 */
	public boolean checkPolicyChange(long policyId) throws GenericException {
		// Every query in this class follows the same pattern: the SQL is built up front, connect
		// and query run inside try, and any failure is rethrown through ExceptionFactory.parse.
		DBean db = new DBean();
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		boolean result = false;
		
		StringBuffer strSql = new StringBuffer();
		strSql.append("   SELECT COUNT(*) as cont                         ");
		strSql.append("      FROM T_POLICY_CHANGE A                       ");
		strSql.append("     WHERE A.POLICY_ID = ?                         ");
		// Counts changes for services 307 or 202 that are not in status 4, 6 or 11 and take effect
		// from tomorrow's midnight onwards.
		strSql.append("       AND A.SERVICE_ID IN (307, 202)              ");
		strSql.append("       AND A.CHANGE_STATUS NOT IN ('4', '6', '11')");
		strSql.append("       AND A.VALIDATE_TIME >= TRUNC(SYSDATE) + 1   ");

		try {
			db.connect();
			conn = db.getConnection();

			psmt = conn.prepareStatement(strSql.toString());
			psmt.setLong(1, policyId);
			
			rs = psmt.executeQuery();
			// COUNT(*) always returns a single row, so the loop runs once and the result is true
			// only when the count is positive.
			while (rs.next()) {
				int count = rs.getInt("cont");
				if (count > 0) {
					result = true;
				}
			}

		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, psmt, db);
		}
		return result;
	}
	
	public boolean hasDepositAccountAfterNormalCancel(long policyId, Timestamp validateTime) throws GenericException
    {
        boolean result = false;
        DBean db = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        Connection conn = null;
        StringBuffer sql = new StringBuffer();
        try
        {
            db = new DBean();
            db.connect();
            conn = db.getConnection();
            // Counts deposit-list entries dated on or after validateTime for this policy's
            // products whose benefit_type is '41'.
            sql.append(" select count(*) ");
            sql.append(" from t_cust_deposit      a, ");
            sql.append(" \t  t_cust_deposit_list b, ");
            sql.append("      t_contract_product  c, ");
            sql.append("  \t  t_product_life      d ");
            sql.append(" where a.account_code = b.account_code ");
            sql.append("   and a.item_id = c.item_id ");
            sql.append("   and c.product_id = d.product_id ");
            sql.append("   and a.policy_id = ? ");
            sql.append("   and b.deposit_date >= ? ");
            sql.append("   and d.benefit_type = '41' ");

            ps = conn.prepareStatement(sql.toString());
            ps.setLong(1, policyId);
            ps.setTimestamp(2, validateTime);
            rs = ps.executeQuery();
            // With no row, or a count of 0, the result stays false.
            if (rs.next())
                result = rs.getInt(1) > 0;
        }
        catch (Exception e)
        {
            throw ExceptionFactory.parse(e);
        }
        finally
        {
            Tools.clear(rs, ps, db);
        }
        return result;
    }
	
	/**
	 * Static, so isHesitatePeriod-style callers can use it without an instance. It counts claim
	 * rows with case_status 10 and register_conclusion 1, joining claim policy to claim product on
	 * policy_id only.
	 */
	public static boolean hasClaimed(long policyId) throws GenericException {
		DBean db = new DBean();
		Connection conn = null;
		PreparedStatement psmt = null;
		ResultSet rs = null;
		boolean result = false;
		StringBuffer strSql = new StringBuffer();
		strSql.append(" select count(1) as cont"
					+ "\t    from t_claim_case t,"
					+ "         t_claim_policy cpp,"
					+ "         t_claim_product p"
					+ "     where t.case_id = cpp.case_id"
					+ "         and cpp.policy_id = p.policy_id "
					+ "    and t.case_status = 10"
					+ "    and p.register_conclusion = 1"
					+ "    and cpp.policy_id = ?   ");
		try {
			db.connect();
			conn = db.getConnection();

			psmt = conn.prepareStatement(strSql.toString());
			psmt.setLong(1, policyId);

			rs = psmt.executeQuery();
			while (rs.next()) {
				int count = rs.getInt("cont");
				if (count > 0) {
					result = true;
				}
			}

		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, psmt, db);
		}
		return result;
	}
	
	/**
	 * 判断保单是否在犹豫期范围内
	 */
	public static boolean isHesitatePeriod(long policy_id, Date applyDate) throws GenericException {
		// The deadline comes from one of three branches: special-product-only policies, type "3"
		// policies accepted on or after a fixed cutoff, and all others. For example, a non-special
		// policy of type "1" accepted on day 1 and received on day 5, with issueWay not 2:
		// received+10 is day 15 and accept+30 is day 31, so the deadline is day 15.
		ContractMasterModel cmModel = UnitsData.getContractMasterModel(policy_id);
		// The issue way is read outside the try block, so its exceptions are not passed through
		// ExceptionFactory.parse.
		int issueWay = new PolicyLoanDAO().getPolicyIssueWay(policy_id);// 获取保单投保时通道
		Date freelookDate = null;
		try {
			// When only special products are held, the deadline is the earlier of received+15 and
			// accept+30, or accept+30 when there is no received date.
			if ((new PolicyLoanDAO()).checkOnlyHasSpecialProdByPol(policy_id)) {
				if (cmModel.getReceivedDate() != null) {
					Date tmpDate1 = DateUtils.addDay(cmModel.getReceivedDate(),15);
					Date tmpDate2 = DateUtils.addDay(cmModel.getAcceptDate(), 30);
					if (tmpDate1.compareTo(tmpDate2) > 0) {
						freelookDate = tmpDate2;
					} else {
						freelookDate = tmpDate1;
					}
				} else {
					freelookDate = DateUtils.addDay(cmModel.getAcceptDate(), 30);
				}
			} else {
				// 保单类型为3，且核保通过时间不早于2014年3月15日
				if ("3".equals(cmModel.getPolicyType())
				&& !(new Date(cmModel.getAcceptDate().getTime()))
						.before(DateUtils.toDate("2014-03-15", "yyyy-MM-dd"))) {
					// In this branch the policy type is "3", so the inner type-"2" test always
					// holds and only issueWay 2 changes the outcome.
					if (issueWay == 2) {// 电销，
						freelookDate = DateUtils.addDay(cmModel.getAcceptDate(),15);
					} else {
						if (!"2".equals(cmModel.getPolicyType())) {
							if (cmModel.getReceivedDate() != null) {
								Date tmpDate1 = DateUtils.addDay(cmModel.getReceivedDate(),15);
								Date tmpDate2 = DateUtils.addDay(cmModel.getAcceptDate(), 30);
								if (tmpDate1.compareTo(tmpDate2) > 0) {
									freelookDate = tmpDate2;
								} else {
									freelookDate = tmpDate1;
								}
							} else {
								freelookDate = DateUtils.addDay(cmModel.getAcceptDate(), 30);
							}
						}
					}

				} else {// 其他保单，或核保通过时间在2014年3月15日之前，走原来的流程
						// 判断新契约投保通道:电销为2,
					if (issueWay == 2) {// 电销，
						freelookDate = DateUtils.addDay(cmModel.getAcceptDate(),10);
					} else {
						// For a policy of type "2" that was not issued through issueWay 2,
						// freelookDate stays null, and the method returns false.
						if (!"2".equals(cmModel.getPolicyType())) {
							if (cmModel.getReceivedDate() != null) {
								Date tmpDate1 = DateUtils.addDay(cmModel.getReceivedDate(),10);
								Date tmpDate2 = DateUtils.addDay(cmModel.getAcceptDate(), 30);
								if (tmpDate1.compareTo(tmpDate2) > 0) {
									freelookDate = tmpDate2;
								} else {
									freelookDate = tmpDate1;
								}
							} else {
								freelookDate = DateUtils.addDay(cmModel.getAcceptDate(), 30);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		}
		// The comparison is strict, so an applyDate equal to the deadline is already outside the
		// period, and a null deadline always gives false.
		if ((freelookDate != null) && (applyDate.compareTo(freelookDate) < 0)) {
			return true;
		}
		return false;
	}

}
