/*
 * Serves internet-channel requests against the policy tables. It reads and validates a change of a
 * policy's serving agent and then applies that change through a stored procedure. It asks a stored
 * procedure whether a customer may use a service-trade password. It also validates, applies and
 * records a renewal-premium suspend or unlock request. Each method opens its own DBean connection
 * and releases it in finally, so calls share no state. agentChangeQuery returns the SERVICE_ID and
 * ORGAN_ID that agentChangeCheck later compares, and agentChange runs none of those checks itself,
 * so the check belongs before it.
 */
package com.ralvafen.life.internet;

import com.ralvafen.framework.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Log;
import com.ralvafen.life.bean.pub.common.Sequ;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.renew.renewsuspend.RenewSingleSuspendDAO;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Has no fields; every public method is independent and may be called on a fresh instance.
 */
public class InternetInterfaceDao {

	/**
	 * 业务员工号变更查询主信息
	 * 
	 * @param String
	 *            policy_code 保单号
	 * */
	public Map agentChangeQuery(String policy_code) throws Exception {
		List list = new ArrayList();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		// Stays null when no contract row has the policy code, so callers get null rather than an
		// empty map.
		Map map = null;
		try {
			db.connect();
			Connection con = db.getConnection();
			//查主表服务人员信息
			String sql = "SELECT CM.POLICY_CODE,CM.SERVICE_ID, CM.ORGAN_ID FROM T_CONTRACT_MASTER CM WHERE CM.POLICY_CODE = ? ";
			pst = con.prepareStatement(sql);
			pst.setString(1, policy_code);
			rs = pst.executeQuery();
			// Only the first matching row is read; any further rows are ignored.
			if (rs.next()) {
				map = new HashMap();
				map.put("POLICY_CODE", rs.getString("POLICY_CODE"));
				map.put("SERVICE_ID", rs.getString("SERVICE_ID"));
				map.put("ORGAN_ID", rs.getString("ORGAN_ID"));
			}
		} catch (Exception e) {
			throw e;
		} finally {
			// Runs in finally, so the result set, statement and DBean are handed to Tools.clear
			// whether the query succeeds or throws.
			Tools.clear(rs, pst, db);
		}
		return map;
	}

	/**
	 * 业务员工号变更查询校验
	 * 
	 * @param String
	 *            org POLICY_CODE,NEW_SERVICE_ID,SERVICE_ID,ORGAN_ID
	 * */
	public Map agentChangeCheck(Map map) throws Exception {
		//获取保单号码
		String POLICY_CODE = Tools.toString(map.get("POLICY_CODE"));
		//获取根据新服务代码(核心体系)
		String NEW_SERVICE_ID = Tools.toString(map.get("NEW_SERVICE_ID"));
		//获取原服务代码(核心体系)
		String SERVICE_ID = Tools.toString(map.get("SERVICE_ID"));
		//获取机构代码
		String ORGAN_ID = Tools.toString(map.get("ORGAN_ID"));
		//获取员工代码
		String EMP_CODE = Tools.toString(map.get("EMP_CODE"));
		//初始化返回数据
		Map returnMap = new HashMap();
		returnMap.put("POLICY_CODE", POLICY_CODE);
		// "0" means every check passed so far. Each later check runs only while the code is still
		// "0", so the first failing check supplies ERROR_DESC and the remaining queries are
		// skipped.
		String errorCode = "0";
		String errorDesc = "";
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		StringBuffer buff = new StringBuffer();
		try {
			db.connect();
			Connection con = db.getConnection();
			//判断经纪人的信息,是否在职
			buff.append(" SELECT COUNT(1),A.AGENT_STATUS FROM T_AGENT A WHERE A.AGENT_ID = ? GROUP BY A.AGENT_STATUS ");
			pst = con.prepareStatement(buff.toString());
			pst.setString(1, NEW_SERVICE_ID);
			rs = pst.executeQuery();
			if (rs.next()) {
				String agent_status = rs.getString("AGENT_STATUS");
				if (!"1".equals(agent_status)) {
					errorCode = "1";
					errorDesc = "服务人员不是在职状态";
				}
			} else {
				errorCode = "1";
				errorDesc = "服务人员不是在职状态";
			}
			// Any renewal-fee row (FEE_TYPE 24) of this policy in one of the listed fee statuses
			// blocks the change. For example, a count of 2 sets code "1".
			if ("0".equals(errorCode)) {
				//判断CM关联pp是否有续期的信息  FEE_TYPE = 24 续期缴费
				buff = new StringBuffer();
				buff.append(" SELECT COUNT(1) ");
				buff.append("   FROM t_policy_prem TPF, T_CONTRACT_MASTER CM ");
				buff.append("  WHERE CM.POLICY_CODE = ? ");
				buff.append("    AND TPF.POLICY_ID = CM.POLICY_ID ");
				buff.append("    AND TPF.FEE_TYPE = 24 ");
				buff.append("    AND TPF.FEE_STATUS IN (0, 4, 6, 3) ");
				pst = con.prepareStatement(buff.toString());
				pst.setString(1, POLICY_CODE);
				rs = pst.executeQuery();
				while (rs.next()) {
					if (rs.getInt(1) > 0) {
						errorCode = "1";
						errorDesc = "有续期费用正在处理";
					}
				}
			}
			if ("0".equals(errorCode)) {
				//判断保单是否存在暂停信息
				buff = new StringBuffer();
				buff.append(" SELECT SC.CAUSE_NAME ");
				buff.append("   FROM T_CONTRACT_MASTER CM, T_SUSPEND_CAUSE SC ");
				buff.append("  WHERE CM.POLICY_CODE = ? ");
				buff.append("    AND CM.SUSPEND = 'Y' ");
				buff.append("    AND SC.CAUSE_ID = CM.SUSPEND_CAUSE ");
				pst = con.prepareStatement(buff.toString());
				pst.setString(1, POLICY_CODE);
				rs = pst.executeQuery();
				while (rs.next()) {
					// When the policy is suspended, the suspend cause's name itself becomes the
					// error description instead of a fixed message.
					if (StringUtils.isNotBlank(rs.getString(1))) {
						errorCode = "1";
						errorDesc = rs.getString(1);
					}
				}
			}
			if ("0".equals(errorCode)) {
				buff = new StringBuffer();
				// Confirms the contract still has the SERVICE_ID and ORGAN_ID that the caller
				// passed in. A count of 0 means the agent or organ differs from the values
				// supplied with the request.
				buff.append(" SELECT COUNT(1) FROM T_CONTRACT_MASTER CM WHERE CM.POLICY_CODE = ? AND CM.SERVICE_ID = ? AND CM.ORGAN_ID = ? ");
				pst = con.prepareStatement(buff.toString());
				pst.setString(1, POLICY_CODE);
				pst.setString(2, SERVICE_ID);
				pst.setString(3, ORGAN_ID);
				rs = pst.executeQuery();
				while (rs.next()) {
					if (rs.getInt(1) == 0) {
						errorCode = "1";
						errorDesc = "服务人员/机构与申请时不一致";
					}
				}
			}
			if ("0".equals(errorCode)) {
				buff = new StringBuffer();
				// The operator's EMP_CODE must exist in T_EMPLOYEE. A blank code is bound as is
				// and normally counts 0.
				buff.append(" SELECT COUNT(1) FROM T_EMPLOYEE A WHERE A.EMP_CODE = ? ");
				pst = con.prepareStatement(buff.toString());
				pst.setString(1, EMP_CODE);
				rs = pst.executeQuery();
				while (rs.next()) {
					if (rs.getInt(1) == 0) {
						errorCode = "1";
						errorDesc = "操作人员(EMP_CODE)在核心不存在";
					}
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
		// The map always carries POLICY_CODE, ERROR_CODE and ERROR_DESC. Database failures are not
		// mapped to a code; they propagate as exceptions.
		returnMap.put("ERROR_CODE", errorCode);
		returnMap.put("ERROR_DESC", errorDesc);
		return returnMap;
	}

	/**
	 * 业务员工号变更
	 * 
	 * @param String
	 *            org POLICY_CODE,EMP_CODE,NEW_SERVICE_ID
	 * */
	public void agentChange(Map map) throws Exception {
		DBean db = new DBean();
		CallableStatement cst = null;
		try {
			db.connect();
			Connection con = db.getConnection();
			cst = con.prepareCall("{ call PKG_LIFE_POSTAL_POS_DISTRIBUTE.P_SERVICE_CHG_4_INTERNET(?,?,?)}");
			// Each key must be present, because calling toString on a missing value throws
			// NullPointerException before the procedure runs.
			cst.setString(1, map.get("NEW_SERVICE_ID").toString());
			cst.setString(2, map.get("POLICY_CODE").toString());
			cst.setString(3, map.get("EMP_CODE").toString());
			cst.execute();
		} catch (Exception e) {
			throw e;
		} finally {
			// No result set exists here, so null is passed in its place.
			Tools.clear(null, cst, db);
		}
	}

	public List getServiceTradePSCheckInfo(Map param) throws GenericException {
		// All seven keys must be present and non-null, or toString throws. Values are trimmed
		// before use.
		String customer_name = param.get("CUSTOMER_NAME").toString().trim();
		String certi_type = param.get("CERTI_TYPE").toString().trim();
		String certi_code = param.get("CERTI_CODE").toString().trim();
		String gender = param.get("GENDER").toString().trim();
		String birthday = param.get("BIRTHDAY").toString().trim();
		String service_id = param.get("SERVICE_ID").toString().trim();
		String biz_channel = param.get("BIZ_CHANNEL").toString().trim();

		List list = new ArrayList();
		List ret_list = new ArrayList();
		Map head_ret_map = new HashMap();
		DBean db = new DBean();
		Connection conn = null;
		CallableStatement stmt = null;
		try {
			db.connect();
			conn = db.getConnection();
			// Parameters 1 to 7 are inputs. The outputs are 8 (the allowed flag), 9 (the error
			// code) and 10 (the error message).
			stmt = conn.prepareCall("{CALL PKG_LIFE_SERVICE_TRADE.P_SERVICE_PWD_CONFIG(?,?,?,?,?,?,?,?,?,?)}");

			stmt.setString(1, customer_name);
			// Numeric inputs that are blank are sent as SQL NULL. A non-numeric string throws
			// NumberFormatException, which is rethrown through ExceptionFactory.parse.
			stmt
					.setBigDecimal(2, StringUtils.isBlank(certi_type) ? null
							: new BigDecimal(certi_type));
			stmt.setString(3, certi_code);
			stmt.setString(4, gender);
			stmt
					.setDate(
							5,
							StringUtils.isBlank(birthday) ? null
									: new java.sql.Date(Tools.toDate(birthday)
											.getTime()));
			// Parameter 6 carries BIZ_CHANNEL and parameter 7 carries SERVICE_ID, which differs
			// from the order the values are read above.
			stmt.setBigDecimal(6,
					StringUtils.isBlank(biz_channel) ? null : new BigDecimal(biz_channel));
			stmt
					.setBigDecimal(7, StringUtils.isBlank(service_id) ? null
							: new BigDecimal(service_id));
			stmt.registerOutParameter(8, Types.VARCHAR);
			stmt.registerOutParameter(9, Types.VARCHAR);
			stmt.registerOutParameter(10, Types.VARCHAR);
			stmt.execute();	
			String errCode = stmt.getString(9);
			Log.info(InternetInterfaceDao.class, "dev.user ===>>>errCode:"+errCode+",errMsg:"+stmt.getString(10));
			// A non-blank error code yields a one-element list whose single map has RETURN_FLAG
			// "1" and the procedure's message.
			if (!StringUtils.isBlank(errCode)) {
				Map ret_map = new HashMap();
				ret_map.put("RETURN_FLAG", "1");
				ret_map.put("RETURN_MESSAGE", stmt.getString(10));
				ret_map.put("CHANGE_ID", "");
				list.add(ret_map);

			} else {
				// On success the list holds two maps in order: a header with RETURN_FLAG "0", then
				// a map whose IS_ALLOWED is output parameter 8. For example, an output of "Y"
				// gives [{RETURN_FLAG=0,...},{IS_ALLOWED=Y}].
				Map main_map = new HashMap();
				main_map.put("IS_ALLOWED", stmt.getString(8));
				head_ret_map.put("RETURN_FLAG", "0");
				head_ret_map.put("RETURN_MESSAGE", "");
				head_ret_map.put("CHANGE_ID", "");

				ret_list.add(main_map);
				list.add(head_ret_map);
				list.addAll(ret_list);
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(null, stmt, db);
		}
		return list;
	}
	
	/**
	 * 续期缴费暂停/解锁(公共接口)
	 * 
	 * @return HashMap map
	 * */
	public HashMap renewSuspendCommon(Map map) throws Exception {
		//从前台获取的信息
		String orderId = Tools.toString(map.get("ORDER_ID"));//订单号
		String policyCode = Tools.toString(map.get("POLICY_CODE"));//保单号
		String premId = Tools.toString(map.get("PREM_ID"));//缴费Id
		String suspend = Tools.toString(map.get("SUSPEND"));//暂停状态
		String suspendCause = Tools.toString(map.get("SUSPEND_CAUSE"));//暂停原因Id
		String suspendSource = Tools.toString(map.get("SUSPEND_SOURCE"));//暂停来源Id
		//从数据库获取的数据
		String policyId = "";
		//成功状态
		String orderFlag = "1";
		String orderError = "";
		long suspendCode = 0;
		
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		StringBuffer buff = new StringBuffer();
		try {
			db.connect();
			Connection con = db.getConnection();
			//PolicyId
			buff.append(" SELECT CM.POLICY_ID FROM T_CONTRACT_MASTER CM WHERE CM.POLICY_CODE = ? ");
			pst = con.prepareStatement(buff.toString());
			pst.setString(1, policyCode);
			rs = pst.executeQuery();
			// A missing policy gives "01" and leaves policyId empty. The order-history lookup
			// below still runs with that empty id.
			if(rs.next()){
				policyId = rs.getString(1);
			}else{
				orderFlag = "01";
				orderError = "保单不存在！";
			}
			//判断保单的状态  
			if("1".equals(orderFlag) && "Y".equals(suspend)){
				buff = new StringBuffer();
				buff.append(" SELECT CM.LIABILITY_STATE, A.STATUS_NAME           ");
				buff.append("   FROM T_CONTRACT_MASTER CM,T_LIABILITY_STATUS A   ");
				buff.append("  WHERE A.STATUS_ID = CM.LIABILITY_STATE            ");
				buff.append("    AND CM.POLICY_ID = ?                            ");//cm.liability_state   保单责任状态  1 -- 有效
				pst = con.prepareStatement(buff.toString());
				pst.setString(1, policyId);
				rs = pst.executeQuery();
				// Applies only to suspend ("Y"). A liability state other than 1 gives "02", while
				// an unmatched status join raises no error.
				if(rs.next() && rs.getInt(1) != 1){
					orderFlag = "02";
					orderError = "保单当前状态为" + rs.getString("STATUS_NAME") + "，不支持暂停操作！";
				}
			}
			//判断保单是否暂停/解锁
			if("1".equals(orderFlag)){		//cm.suspend  保单是否已暂停 
				buff = new StringBuffer();
				buff.append(" SELECT CM.SUSPEND FROM T_CONTRACT_MASTER CM WHERE CM.POLICY_ID = ? ");
				pst = con.prepareStatement(buff.toString());
				pst.setString(1, policyId);
				rs = pst.executeQuery();
				if(rs.next()){
					// Unlocking ("N") a policy that is not suspended gives "06".
					if(!"Y".equals(rs.getString("SUSPEND")) && "N".equals(suspend)){
						orderFlag = "06";
						orderError = "保单未暂停，不支持解锁操作！";
					}
					if("Y".equals(rs.getString("SUSPEND"))){
						//查询暂停原因及暂停来源
						buff = new StringBuffer();
						buff.append(" SELECT NVL((SELECT B.FEE_SOURCE_NAME                             ");
						buff.append("              FROM T_POLICY_FEE_SOURCE B                          ");
						buff.append("             WHERE B.FEE_SOURCE = TCMA.SUSPEND_SOURCE),           ");
						buff.append("            '核心系统') SUSPEND_SOURCE_NAME,                       ");
						buff.append("        (SELECT A.CAUSE_NAME                                      ");
						buff.append("           FROM T_SUSPEND_CAUSE A                                 ");
						buff.append("          WHERE A.CAUSE_ID = CM.SUSPEND_CAUSE) SUSPEND_CAUSE_NAME,");
						buff.append("         TCMA.SUSPEND_SOURCE,                                       ");
						buff.append("         CM.SUSPEND_CAUSE                                         ");
						buff.append("   FROM T_CONTRACT_MASTER CM, T_CONTRACT_MASTER_ATTACH TCMA       ");
						buff.append("  WHERE CM.POLICY_ID = TCMA.POLICY_ID(+)                          ");
						buff.append("    AND CM.POLICY_ID = ?                                          ");
						buff.append("    AND CM.SUSPEND = 'Y'                                          ");
						pst = con.prepareStatement(buff.toString());
						pst.setString(1, policyId);
						rs = pst.executeQuery();
						if(rs.next()){
							//暂停
							if("Y".equals(suspend)){
								//暂停来源与已有暂停来源不同，不支持暂停操作
								if((rs.getInt("SUSPEND_CAUSE") != 5 && !suspendSource.equals(rs.getString("SUSPEND_SOURCE")))
								|| (rs.getInt("SUSPEND_CAUSE") == 5 && !suspendSource.equals(rs.getString("SUSPEND_SOURCE")))){
									orderFlag = "03";
									orderError = "保单已暂停，暂停原因为" + rs.getString("SUSPEND_CAUSE_NAME") 
									+ "，暂停来源为" + rs.getString("SUSPEND_SOURCE_NAME") + "不支持暂停操作！";
									//暂停原因是系统原因（sus_cause为5），但是暂停来源是同一个，异常
								}else if(rs.getInt("SUSPEND_CAUSE") == 5 && suspendSource.equals(rs.getString("SUSPEND_SOURCE"))){
									orderFlag = "09";
									orderError = "该保单已经被同一系统锁定，不支持同一系统重复锁定！";
								}
							}
							//解锁
							if("N".equals(suspend)){
								//暂停原因不是系统原因（sus_cause不为5）且暂停来源相同，不支持解锁
								if(rs.getInt("SUSPEND_CAUSE") != 5 && suspendSource.equals(rs.getString("SUSPEND_SOURCE"))){
									orderFlag = "07";
									orderError = "保单已暂停，暂停原因为" + rs.getString("SUSPEND_CAUSE_NAME") 
									+ "，暂停来源为" + rs.getString("SUSPEND_SOURCE_NAME") + "不支持解锁操作！";
								}
							}
						}
					}
				}
			}
			//判断应缴费用
			if("1".equals(orderFlag) && "Y".equals(suspend)){
				buff = new StringBuffer();
				buff.append(" SELECT COUNT(1)             ");
				buff.append("   FROM T_POLICY_PREM TPP    ");
				buff.append("  WHERE TPP.POLICY_ID = ?    ");
				buff.append("    AND TPP.PREM_ID = ?      ");
				buff.append("    AND TPP.FEE_TYPE = 24    "); //费用类型 24-续期缴费
				pst = con.prepareStatement(buff.toString());
				pst.setString(1, policyId);
				pst.setString(2, premId);
				rs = pst.executeQuery();
				// The given PREM_ID must be a renewal fee (type 24) of this policy, otherwise the
				// result is "04".
				if(rs.next() && rs.getInt(1) == 0){
					orderFlag = "04";
					orderError = "保单应缴费用不存在，不支持暂停操作！";
				}
			}
			//判断应缴费用状态
			if("1".equals(orderFlag) && "Y".equals(suspend)){
				buff = new StringBuffer();
				buff.append(" SELECT A.FEE_STATUS,                                 ");
				//费用状态查询 TDT 表
				buff.append("        (SELECT TDT.TYPE_NAME                         ");
				buff.append("           FROM T_DUEPREM_TYPE TDT                    ");
				buff.append("          WHERE TDT.TYPE_ID = A.FEE_TYPE) TYPE_NAME   ");
				buff.append("   FROM T_POLICY_PREM A                               ");
				buff.append("  WHERE A.PREM_ID = ?                                 ");//应缴费用Id
				buff.append("    AND A.POLICY_ID = ?                               ");//保单Id
				buff.append("    AND A.FEE_TYPE = 24                               ");//FEE_TYPE  费用类型 24-续期缴费 
				pst = con.prepareStatement(buff.toString());
				pst.setString(1, premId);
				pst.setString(2, policyId);
				rs = pst.executeQuery();
				// A fee status of 1 or 2 refuses the suspend with "05", quoting the type name from
				// T_DUEPREM_TYPE. A missing row raises no error here.
				if(rs.next() && (rs.getInt(1) == 1 || rs.getInt(1) == 2)){
					orderFlag = "05";
					orderError = "保单应缴费用状态为" + rs.getString("TYPE_NAME")  + "，不支持暂停操作！";
				}
			}
			//判断解锁信息
			if("1".equals(orderFlag) && "N".equals(suspend)){
				buff = new StringBuffer();
				buff.append(" SELECT A.SUSPEND_PD_ID FROM T_CONTRACT_MASTER_ATTACH A WHERE A.POLICY_ID = ? ");
				pst = con.prepareStatement(buff.toString());
				pst.setString(1, policyId);
				rs = pst.executeQuery();
				// An unlock requires the PREM_ID to equal the SUSPEND_PD_ID stored on the attach
				// row. With no attach row, this check passes.
				if(rs.next() && !premId.equals(rs.getString("SUSPEND_PD_ID"))){
					orderFlag = "08";
					orderError = "保单暂停业务ID与应缴费用ID不一致！";
				}
			}
			//查询该订单是否已有暂停流水
			buff = new StringBuffer();
			buff.append(" SELECT A.SUSPEND_CODE                    ");
			buff.append("   FROM T_INTERNET_RENEW_SUSPEND_INFO A   ");
			buff.append("  WHERE A.ORDER_NO = ?                    ");
			buff.append("    AND A.IS_SUSPEND = ?                  ");
			pst = con.prepareStatement(buff.toString());
			pst.setString(1, orderId);
			pst.setString(2, suspend.equals("Y") ? "1" : "0");
			rs = pst.executeQuery();
			if(rs.next()){
				suspendCode = rs.getInt("SUSPEND_CODE");
			}else{	
				//暂停流水为空时，插入暂停流水
				String suspendFlag = null;
				//若判断无异常，进行暂停/解锁操作
				if(orderFlag.equals("1")){
					//suspend 为Y - 暂停;N - 解锁
					suspendFlag = new RenewSingleSuspendDAO().lockRecord(policyId, premId, suspend, suspendSource).equals("1") ? "0" : "1";
				}
				//插入renew_suspend_info表数据
				long seq = Sequ.getSequence("S_RENEW_SUS_INFO__SUS_CODE");
				buff = new StringBuffer();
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
				buff.append("   ("+seq+",?,?,?,?,?,?,?,?,sysdate)   ");
				pst = con.prepareStatement(buff.toString(), PreparedStatement.RETURN_GENERATED_KEYS);
				pst.setString(1, orderId);
				pst.setString(2, policyId);
				pst.setString(3, premId);
				pst.setString(4, suspend.equals("Y") ? "1" : "0");
				pst.setString(5, suspendSource);
				// SUSPEND_RESULT is "1" only when the checks passed. RESULT_CODE and RESULT_DESC
				// store orderFlag and its message, so a policy missing for order A is stored with
				// "01", and a retry of order A returns that same code.
				pst.setString(6, orderFlag.equals("1") ? "1" : "0");
				pst.setString(7, orderFlag);
				pst.setString(8, orderError);
				pst.executeUpdate();
				suspendCode =  seq;
			}
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
		HashMap returnMap = new HashMap();
		returnMap.put("ORDER_ID", orderId);
		// The caller receives only the order id and the record code. Whether the request succeeded
		// must be read from the stored row.
		returnMap.put("SUSPEND_CODE", suspendCode);
		return returnMap;
	}

}
