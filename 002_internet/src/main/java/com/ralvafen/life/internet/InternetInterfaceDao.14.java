/*
 * Data access for online-sales policy services: plain JDBC reads and one update on policy tables,
 * a stored-procedure call inside a UserTransaction, and surrender-amount totals built from
 * PSCalculateBean liability results. Each method creates its own DBean, connects, and hands its
 * result set, statement and DBean to Tools.clear in finally, so calls share no state and need no
 * order between them. getPolicyNormalCancelInfo runs a chain of eligibility checks, sums the
 * per-product amounts, rejects totals of 10000 or more, then merges getNormalCancelInfo's account
 * data with the totals. getTotalCancelAmount repeats the same summation with no checks.
 */
package com.ralvafen.life.internet;

import com.ralvafen.framework.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.AppException;
import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.Log;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.bean.pub.common.Trans;
import com.ralvafen.life.ejb.entity.contractmaster.ContractMasterModel;
import com.ralvafen.life.ps.calculate.PSCalculateBean;
import com.ralvafen.life.ps.common.framework.UnitsData;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.transaction.UserTransaction;

/**
 * Declares no fields; every method opens and releases its own connection, so no call depends on an
 * earlier one.
 */
public class InternetInterfaceDao {
	
    /**
     * 根据请求的PREM_ID，判断前三期是否有未成功的收费记录
     * 
     * @param premId
     * @return
     * @throws Exception
     */
	public boolean isExistUnsucessCollect(String premId)
	throws Exception {
		// Stays false when no earlier period matches, including when the count query returns zero.
		boolean flag = false;
		
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		// Self-join where pn is the requested premium row and po is any other period of the same
		// policy, limited to the three periods before it. Example: pn.policy_period = 10 keeps po
		// periods 7, 8 and 9. A fee_status below 1 or above 2 counts as unsuccessful.
		String sql = "Select Count(1) \n" +
        "From t_policy_prem po, t_policy_prem pn\n" +
        " where pn.prem_id = ? \n" +
        "and po.policy_id = pn.policy_id  \n" +
        "and pn.policy_period > po.policy_period \n" +
        "and po.policy_period >pn.policy_period-4 --判断前3期是否有即可\n" +
        "and (po.fee_status < 1 or po.fee_status > 2)\n"
        ;
		
		try {
			db.connect();
			Connection con = db.getConnection();
			
			pst = con.prepareStatement(sql);
            // The id is bound as an int, so a null or non-numeric premId throws
            // NumberFormatException, which the catch converts through ExceptionFactory.parse.
            pst.setInt(1, Integer.parseInt(premId));
            rs = pst.executeQuery();
            // COUNT always yields exactly one row, so the loop body runs once and sets flag only
            // for a positive count.
            while (rs.next()) {
                if (rs.getInt(1) > 0) {
                    flag = true;
                }
            }
			
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(rs, pst, db);
		}
		
		return flag;
	}
    
    /**
     * 网销处理人工对账调账功能
     * 后台收银入账方法：P_PROCESS_LIQUIDATE_TIME
     * 
     * @param map
     * @return
     * @throws Exception
     */
	public List<Object> processLiquidateTime(Map<String, Object> map)
	throws Exception {
		// On success the list holds exactly one map carrying the procedure's three output values.
		List rsList = new ArrayList();
		DBean db = new DBean();
		Connection conn = null;
		CallableStatement stmt = null;
		UserTransaction userTran = null;
		HashMap<String, Object> hash = new HashMap<String, Object>();
		try {
			// The transaction begins before the connection is taken, so the procedure's work is
			// committed or rolled back together with userTran.
			userTran = Trans.getUserTransaction();
			userTran.begin();
			db.connect();
			conn = db.getConnection();
			// 收银入账方法
			stmt = conn.prepareCall("{CALL PKG_LIFE_FN_CONFIRM.P_PROCESS_LIQUIDATE_TIME(?,?,?,?,?)}");
			//Parm 1: request FEE_ID
			stmt.setString(1, map.get("FEE_ID").toString());
			//Parm 2: request LIQUIDATE_TIME
			stmt.setString(2, map.get("LIQUIDATE_TIME").toString());
			//Parm 3: return FEE_ID
			stmt.registerOutParameter(3, java.sql.Types.VARCHAR);
			//Parm4: return ERR_CODE
			stmt.registerOutParameter(4, java.sql.Types.VARCHAR);
			//Parm5: return ERR_DESC
			stmt.registerOutParameter(5, java.sql.Types.VARCHAR);
			stmt.executeUpdate();
			
			// Output parameters can be read only after executeUpdate. ERR_CODE and ERR_DESC go
			// back to the caller as data; the commit below runs whatever values they hold.
			hash.put("FEE_ID", stmt.getString(3));
			hash.put("ERR_CODE", stmt.getString(4));
			hash.put("ERR_DESC", stmt.getString(5));
			
			rsList.add(hash);

			userTran.commit();
		} catch (Exception e) {
			// Undoes the procedure's changes before the exception is converted and rethrown.
			userTran.rollback();
			throw ExceptionFactory.parse(e);
		} finally {
			// A null result set is passed because a callable statement produces none here.
			Tools.clear(null, stmt, db);
		}
		
		return rsList;
	}
	
  /**
   * 判断该保单是否为电子保单
   *
   * @param policyCode
   * @return boolean(true or false)
   * @throws Exception
   */
 	public boolean isElecPolicy(String policyCode) throws Exception {
	    DBean db = new DBean();
	    PreparedStatement pst = null;
	    ResultSet rs = null;
	    String str = null;
	    boolean flag = false;

	    try {
		      db.connect();
		      Connection con = db.getConnection();
		      // Returns true when any contract row has this policy code and issue_way '5'; an
		      // unknown policy code gives false, not an error.
		      String sql = "select * from t_contract_master a where a.policy_code = ? And a.issue_way = '5'";
		      pst = con.prepareStatement(sql);
		      pst.setString(1, policyCode);
		      rs = pst.executeQuery();
	
			  if (rs.next()) {
				  flag = true;
			  }
	   } catch (Exception e) {
		      Log.debug(e.getMessage());
		      throw ExceptionFactory.parse(e);
	   } finally {
		      Tools.clear(rs, pst, db);
	   }
	
	    return flag;
	  }

 	
 	/**
     * 更新电子保单下载时间
     *
     * @param policyCode
     * @param downloadTime
     * @throws Exception
     */
	public void updateElecDownloadTime(String policyCode,String downloadTime) throws Exception {
	    DBean db = new DBean();
	    PreparedStatement pst = null;
	    ResultSet rs = null;
	    String str = null;

	    try {
		      db.connect();
		      Connection con = db.getConnection();
		      // One statement sets both columns. decode keeps an existing FIRST_DOWNLOAD_TIME and
		      // fills it only when null, while LATEST_DOWNLOAD_TIME is always overwritten.
		      // downloadTime must match 'yyyy-mm-dd hh24:mi:ss' or TO_DATE fails.
		      StringBuilder accum = new StringBuilder();
			  accum.append("update t_contract_master_attach");
			  accum.append(" set (FIRST_DOWNLOAD_TIME, LATEST_DOWNLOAD_TIME) =");
			  accum.append("      (select decode(cma.FIRST_DOWNLOAD_TIME,");
			  accum.append("                     null,");
			  accum.append("                     TO_DATE(?,'yyyy-mm-dd hh24:mi:ss'),");
			  accum.append("                     cma.FIRST_DOWNLOAD_TIME),");
			  accum.append("                     TO_DATE(?,'yyyy-mm-dd hh24:mi:ss')");
			  accum.append("       from t_contract_master_attach cma, t_contract_master cm");
			  accum.append("       where cma.policy_id = cm.policy_id");
			  accum.append("       and cm.policy_code = ?)");
			  accum.append(" where policy_id in");
			  accum.append("      (select policy_id from t_contract_master where policy_code = ?)");
			  pst = con.prepareStatement(accum.toString());
			  // Bind order follows the SQL: parameters 1 and 2 are the same time (first, then
			  // latest), and 3 and 4 are the policy code for the subquery and the outer where.
			  pst.setString(1, downloadTime);
			  pst.setString(2, downloadTime);
			  pst.setString(3, policyCode);
			  pst.setString(4, policyCode);
			  // The affected row count is not checked, so a policy code with no attach row updates
			  // nothing and raises no error.
			  pst.executeUpdate();
	    } catch (Exception e) {
	      Log.debug(e.getMessage());
	      throw ExceptionFactory.parse(e);
	    } finally {
	      Tools.clear(rs, pst, db);
	    }
	}
	
	/**
	 * 【普通退保—网销】根据保单号获取保单正常退保信息
	 * 
	 * @param policyCode
	 * @return List
	 * @throws Exception
	 */
	public List getPolicyNormalCancelInfo(String policyCode) throws Exception {
		// Result layout: element 0 is headMap with the return flag, element 1 is dataMap with
		// account data and totals.
		List list = new ArrayList();
		List<Map> mainList = new ArrayList<Map>();
		Map<String, Object> headMap = new HashMap<String, Object>();
		Map<String, Object> dataMap = new HashMap<String, Object>();
		try {
			PSCalculateBean bean = new PSCalculateBean();
			InternetServiceDao idao = new InternetServiceDao();
			long policy_id = InternetServiceDao.getPolicyId(policyCode);
			// One calculation date, taken once, is used for every product of the policy.
			Date liabCalcDate = Tools.toDate(Tools.Date2String(new Date()));
			ContractMasterModel contractMasterModel = UnitsData.getContractMasterModel(policy_id);
			BigDecimal sellChannel = contractMasterModel.getSellChannel();
			// Checks run in order and the first failure throws AppException 1000043 with its
			// message. Because isValidSellChannel returns 1 when service 201 has no rows for
			// business channel 5, the sell-channel check restricts only once that pair is
			// configured.
			if (isValidSellChannel(201L, sellChannel.longValue(), 5L)<1) {
				throw new AppException(1000043L, "非配置保单");
			} else if ("Y".equals(contractMasterModel.getSuspend())// 暂停保单
					|| contractMasterModel.getLiabilityState().intValue() == 3// 终止保单
					|| "1".equals(contractMasterModel.getLoanStatus())// 质押保单
					) {
				throw new AppException(1000043L, "保单状态必须为非暂停非终止非质押状态保单");
			} else if (isHesitatePeriod(policy_id,new Date())) {// 保单在犹豫期内
				throw new AppException(1000043L, "保单必须在犹豫期外");
			} else if (idao.getBalancePolicyAccInfo(contractMasterModel
					.getPolicyCode()) == 0) {// 保单是否存在原缴费账户标志
				throw new AppException(1000043L, "保单必须存在原缴费帐号");
			}
			// One HashMap per product; each key read below must hold a BigDecimal, since a missing
			// key causes a NullPointerException on setScale.
			List liabCalcResult = bean.liabAlterCalc(new BigDecimal(policy_id),
					liabCalcDate, 0L);
			BigDecimal totalBonusBalance = new BigDecimal(0);
			BigDecimal totalTerBonusBalance = new BigDecimal(0);
			BigDecimal totalSurvivalValue = new BigDecimal(0);
			BigDecimal totalSurrValue = new BigDecimal(0);
			BigDecimal totalCancel = new BigDecimal(0);
			Iterator iter = liabCalcResult.iterator();
			while (iter.hasNext()) {
				HashMap productCalcResult = (HashMap) iter.next();
				BigDecimal otherSurrValue = ((BigDecimal) productCalcResult
						.get("rb_bonus_balance")).setScale(2, BigDecimal.ROUND_HALF_EVEN); // 其他客户回报金
				BigDecimal policyLoan = ((BigDecimal) productCalcResult
						.get("policy_loan")).setScale(2, BigDecimal.ROUND_HALF_EVEN);
				BigDecimal bonusBalance = ((BigDecimal) productCalcResult
						.get("bonus_balance")).setScale(2,
						BigDecimal.ROUND_HALF_EVEN);
				// Totals are summed from values already rounded to 2 places with half-even
				// rounding, so each total is the sum of rounded parts.
				totalBonusBalance = totalBonusBalance.add(bonusBalance);// 红利
				BigDecimal terminalBonusBalance = ((BigDecimal) productCalcResult
						.get("terminal_bonus_balance")).setScale(2,
						BigDecimal.ROUND_HALF_EVEN);//终了红利
				totalTerBonusBalance = totalTerBonusBalance.add(terminalBonusBalance);// 终了红利
				BigDecimal cancel_survival_value = ((BigDecimal) productCalcResult
						.get("cancel_survival_value")).setScale(2,
						BigDecimal.ROUND_HALF_EVEN);
				totalSurvivalValue = totalSurvivalValue
						.add(cancel_survival_value);// 生存金
				BigDecimal cancelProduct = (BigDecimal) productCalcResult
						.get("cancel_product");
				BigDecimal lackPremAndInterest = ((BigDecimal) productCalcResult
						.get("lack_prem_and_interest")).setScale(2,
						BigDecimal.ROUND_HALF_EVEN);
				// 退保金额=现金价值+红利+终了红利+其他客户回报金-保单贷款
				cancelProduct = cancelProduct.add(bonusBalance).add(
						otherSurrValue).add(terminalBonusBalance)
						.subtract(policyLoan).setScale(2,
								BigDecimal.ROUND_HALF_EVEN);
				totalSurrValue = totalSurrValue.add(cancelProduct);
				totalCancel = totalCancel.add(cancelProduct)
						.subtract(lackPremAndInterest).add(cancel_survival_value).setScale(2,
								BigDecimal.ROUND_HALF_EVEN);
			}
			// The comparison uses the float value: 9999.99 passes, 10000.00 is rejected.
			if (totalCancel.floatValue() >= 10000) {
				throw new AppException(1000043L, "保单的实际退费金额必须小于１万");
			}
			// A "0" flag with an empty message and change id reports success to the caller.
			headMap.put("RETURN_FLAG", "0");
			headMap.put("RETURN_MESSAGE", "");
			headMap.put("CHANGE_ID", "");			
			
			// dataMap is replaced by the query result; if no contract row exists it holds only the
			// five totals put below.
			dataMap = getNormalCancelInfo(policyCode);
			dataMap.put("SURR_VALUE", totalSurrValue.toString());
			dataMap.put("BONUS_VALUE", totalBonusBalance.toString());
			dataMap.put("TER_BONUS_VALUE", totalTerBonusBalance.toString());
			dataMap.put("SURVIVAL_VALUE", totalSurvivalValue.toString());
			dataMap.put("CANCEL_VALUE", totalCancel.toString());
			
			mainList.add(dataMap);
			list.add(headMap);			
			list.addAll(mainList);
		} catch (Exception e) {
			// Rethrows unchanged, so AppException messages from the checks reach the caller as
			// raised.
			throw e;
		}
		return list;
	}

    /**
     * 利用保单计算规则取得保单的退保金额(所有被保人的退保金额合计)
     * 
     * @param policyId
     * @return
     * @throws Exception
     */
	public BigDecimal getTotalCancelAmount(long policyId) throws Exception {
		// Uses the same per-product formula as getPolicyNormalCancelInfo, so both must change
		// together. It skips the eligibility checks and the 10000 limit, and returns only
		// totalCancel.
		PSCalculateBean bean = new PSCalculateBean();
		Date liabCalcDate = Tools.toDate(Tools.Date2String(new Date()));

		try {
			List liabCalcResult = bean.liabAlterCalc(new BigDecimal(policyId),
					liabCalcDate, 0L);
			BigDecimal totalBonusBalance = new BigDecimal(0);
			BigDecimal totalTerBonusBalance = new BigDecimal(0);
			BigDecimal totalSurvivalValue = new BigDecimal(0);
			BigDecimal totalSurrValue = new BigDecimal(0);
			// An empty calculation result returns this initial zero, which has scale 0 rather than
			// the 2 places of a summed total.
			BigDecimal totalCancel = new BigDecimal(0);
			Iterator iter = liabCalcResult.iterator();
			while (iter.hasNext()) {
				HashMap productCalcResult = (HashMap) iter.next();
				BigDecimal otherSurrValue = ((BigDecimal) productCalcResult
						.get("rb_bonus_balance")).setScale(2, BigDecimal.ROUND_HALF_EVEN); // 其他客户回报金
				BigDecimal policyLoan = ((BigDecimal) productCalcResult
						.get("policy_loan")).setScale(2, BigDecimal.ROUND_HALF_EVEN);
				BigDecimal bonusBalance = ((BigDecimal) productCalcResult
						.get("bonus_balance")).setScale(2,
						BigDecimal.ROUND_HALF_EVEN);
				totalBonusBalance = totalBonusBalance.add(bonusBalance);// 红利
				BigDecimal terminalBonusBalance = ((BigDecimal) productCalcResult
						.get("terminal_bonus_balance")).setScale(2,
						BigDecimal.ROUND_HALF_EVEN);//终了红利
				totalTerBonusBalance = totalTerBonusBalance.add(terminalBonusBalance);// 终了红利
				BigDecimal cancel_survival_value = ((BigDecimal) productCalcResult
						.get("cancel_survival_value")).setScale(2,
						BigDecimal.ROUND_HALF_EVEN);
				totalSurvivalValue = totalSurvivalValue
						.add(cancel_survival_value);// 生存金
				BigDecimal cancelProduct = (BigDecimal) productCalcResult
						.get("cancel_product");
				BigDecimal lackPremAndInterest = ((BigDecimal) productCalcResult
						.get("lack_prem_and_interest")).setScale(2,
						BigDecimal.ROUND_HALF_EVEN);
				// 退保金额=现金价值+红利+终了红利+其他客户回报金-保单贷款
				cancelProduct = cancelProduct.add(bonusBalance).add(
						otherSurrValue).add(terminalBonusBalance)
						.subtract(policyLoan).setScale(2,
								BigDecimal.ROUND_HALF_EVEN);
				totalSurrValue = totalSurrValue.add(cancelProduct);
				totalCancel = totalCancel.add(cancelProduct)
						.subtract(lackPremAndInterest).add(cancel_survival_value).setScale(2,
								BigDecimal.ROUND_HALF_EVEN);
			}

			return totalCancel;
		} catch (Exception e) {
			Log.debug(e.getMessage());
			throw ExceptionFactory.parse(e);
		}
	}
	
	/**
	 * 根据保单号获取保单正常退保信息（缴费方式、账户及银行信息）
	 * 
	 * @param policyCode
	 * @return Map
	 * @throws Exception
	 */
	public Map getNormalCancelInfo(String policyCode) throws Exception {
		List list = new ArrayList();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		Map map = new HashMap();
		try {
			db.connect();
			Connection con = db.getConnection();
			StringBuilder sqlBuff = new StringBuilder();
			// The (+) outer joins keep the contract row when no bank account matches, leaving the
			// bank and organ columns null. LOAN_BALANCE is computed at SYSDATE and rounded to 2
			// places.
			sqlBuff.append("         SELECT A.POLICY_CODE,                                                                         ");
			sqlBuff.append("                A.BALANCE_PREM,                                                                      ");
		    sqlBuff.append("                ROUND(PKG_LIFE_PS_PUB_LOAN.F_POLICY_CAPI_INST(A.POLICY_ID,                                 ");
			sqlBuff.append("                                                        SYSDATE,                                 ");
			sqlBuff.append("                                                        NULL),2) LOAN_BALANCE,                          ");
			sqlBuff.append("                (A.PAY_MODE || ':' ||                                                                ");
			sqlBuff.append("                (SELECT TPM.MODE_NAME                                                                ");
			sqlBuff.append("                    FROM T_PAY_MODE TPM                                                              ");
			sqlBuff.append("                   WHERE TPM.MODE_ID = A.PAY_MODE)) PAY_MODE,                                        ");
			sqlBuff.append("                (B.ACCOUNT_TYPE || ':' ||                                                            ");
			sqlBuff.append("                (SELECT TAT.TYPE_NAME                                                                ");
			sqlBuff.append("                    FROM T_ACCOUNT_TYPE TAT                                                          ");
			sqlBuff.append("                   WHERE TAT.ACCOUNT_TYPE = B.ACCOUNT_TYPE)) ACCOUNT_TYPE,                           ");
			sqlBuff.append("                B.ACCO_NAME ACCO_OWNER_NAME,                                                         ");
			sqlBuff.append("                B.BANK_CODE,                                                                         ");
			sqlBuff.append("                (SELECT TB.BANK_NAME FROM T_BANK TB WHERE TB.BANK_CODE = B.BANK_CODE) BANK_NAME,     ");
			sqlBuff.append("                B.ORGAN_ID,                                                                          ");
			sqlBuff.append("                (SELECT TCO.COMPANY_NAME                                                             ");
			sqlBuff.append("                   FROM T_COMPANY_ORGAN TCO                                                          ");
			sqlBuff.append("                  WHERE TCO.ORGAN_ID = B.ORGAN_ID) ORGAN_NAME,                                       ");
			sqlBuff.append("                B.BANK_ACCOUNT                                                                       ");
			sqlBuff.append("           FROM T_CONTRACT_MASTER A, T_BANK_ACCOUNT B                                                ");
			sqlBuff.append("          WHERE A.POLICY_CODE = ?                                                                    ");
			sqlBuff.append("            AND A.BANK_CODE = B.BANK_CODE(+)                                                         ");
			sqlBuff.append("            AND A.BANK_ACCOUNT = B.BANK_ACCOUNT(+)                                                   ");
			pst = con.prepareStatement(sqlBuff.toString());
			pst.setString(1, policyCode);
			rs = pst.executeQuery();
			// Only the first row is read; no matching policy returns an empty map.
			if (rs.next()) {
			    // These three values skip Tools.msNull and can be null, unlike the columns below.
			    map.put("POLICY_CODE", rs.getString("POLICY_CODE")); 
			    map.put("BALANCE_PREM", rs.getString("BALANCE_PREM")); 
			    map.put("LOAN_BALANCE", rs.getString("LOAN_BALANCE")); 
			    // Oracle's || treats null as empty, so a null code with no name yields ":" alone,
			    // which is mapped to "" before Tools.msNull.
			    map.put("PAY_MODE", Tools.msNull(
			    		":".equals(rs.getString("PAY_MODE")) ? "" :
		                                     rs.getString("PAY_MODE")));
			    map.put("ACCOUNT_TYPE", Tools.msNull(
			    		":".equals(rs.getString("ACCOUNT_TYPE")) ? "" :
			    						rs.getString("ACCOUNT_TYPE"))); 
			    map.put("ACCO_OWNER_NAME", Tools.msNull(rs.getString("ACCO_OWNER_NAME"))); 
			    map.put("BANK_CODE", Tools.msNull(rs.getString("BANK_CODE"))); 
			    map.put("BANK_NAME", Tools.msNull(rs.getString("BANK_NAME")));
			    map.put("ORGAN_ID", Tools.msNull(rs.getString("ORGAN_ID"))); 
			    map.put("ORGAN_NAME", Tools.msNull(rs.getString("ORGAN_NAME"))); 
			    map.put("BANK_ACCOUNT", Tools.msNull(
			    		rs.getString("BANK_ACCOUNT"))); 
			   
			}
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
		return map;
	}

    /**
     * 检查销售渠道是否在该交易和业务渠道的配置中；
     * 该交易和业务渠道没有任何配置时返回1
     */
	 public int isValidSellChannel(long serviceId,long sellChannel,long bizChannel) throws Exception {
	    DBean db = new DBean();
	    PreparedStatement pst = null;
	    ResultSet rs = null;
	    PreparedStatement pst1 = null;
	    ResultSet rs1 = null;
	    int result = 0;
	    int i = 0;
	    
	    try {
	      db.connect();
	      Connection con = db.getConnection();
	      StringBuilder accum = new StringBuilder();
	      accum.append("SELECT COUNT(*) CONTER FROM T_SERVICE_CHANNEL_CFG A WHERE A.SERVICE_ID = ? AND A.BIZ_CHANNEL = ?");
	      pst = con.prepareStatement(accum.toString());
	      pst.setLong(1, serviceId);
	      pst.setLong(2, bizChannel);
	      rs = pst.executeQuery();
	      
	      while(rs.next())
	      {
	    	  // COUNT returns a single row, so i ends as that count.
	    	  i = rs.getInt(1);
	      }
	      if(i>0){
	      
		      StringBuilder accum1 = new StringBuilder();
		      accum1.append("SELECT COUNT(*) CONTER FROM T_SERVICE_CHANNEL_CFG A WHERE A.SERVICE_ID = ? AND A.BIZ_CHANNEL = ? AND A.SELL_CHANNEL = ?");
		      pst1 = con.prepareStatement(accum1.toString());
		      pst1.setLong(1, serviceId);
		      pst1.setLong(2, bizChannel);
		      pst1.setLong(3, sellChannel);
		      rs1 = pst1.executeQuery();
		      
	          while(rs1.next())
	          {
	        	  result = rs1.getInt(1);
	          }
	          // Returns from inside try; the finally block still runs and releases both statements
	          // and the connection.
	          return result;
	      }else{
	    	  result=1;
	      }
	      return result;
	             
	    } catch (Exception e) {
	      throw ExceptionFactory.parse(e);
	    } finally {
	      // The first pair is cleared with a null DBean so the connection is released only once,
	      // through the second call.
	      Tools.clear(rs, pst,null);
	      Tools.clear(rs1, pst1,db);
	    }
	 }
	 
	 
	 /**
	  * Returns the raw number of configuration rows for serviceId and bizChannel. Zero means none,
	  * with no default of 1 as in isValidSellChannel.
	  */
	 public int isValidServiceID(long serviceId,long bizChannel) throws Exception {
		    DBean db = new DBean();
		    PreparedStatement pst = null;
		    ResultSet rs = null;
		    int i = 0;
		    
		    try {
		      db.connect();
		      Connection con = db.getConnection();
		      StringBuilder accum = new StringBuilder();
		      accum.append("SELECT COUNT(*) CONTER FROM T_SERVICE_CHANNEL_CFG A WHERE A.SERVICE_ID = ? AND A.BIZ_CHANNEL = ?");
		      pst = con.prepareStatement(accum.toString());
		      pst.setLong(1, serviceId);
		      pst.setLong(2, bizChannel);
		      rs = pst.executeQuery();
		      
		      while(rs.next())
		      {
		    	  i = rs.getInt(1);
		      }
		      
		    } catch (Exception e) {
		      throw ExceptionFactory.parse(e);
		    } finally {
		      Tools.clear(rs, pst,db);
		    }
		    
		    return i;
		 }
	 	 

}
