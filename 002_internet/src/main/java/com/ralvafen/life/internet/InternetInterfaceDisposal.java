/*
 * Validates request maps from external service channels and hands them to InternetInterfaceDao,
 * PolicyLoanBean, PSCalculateBean, TurnRealImpl or a local count query, then returns lists or maps
 * of result rows. Most handlers read string keys such as CUSTOMER_IDS or POLICY_CODE and throw
 * AppException code 1000043 when a required value is missing or invalid. They catch exceptions so
 * the caller gets an InternetUtil error structure instead of a throw. Some handlers build their
 * own status map (RETURN_FLAG, REJECT_CODE, ERR_CODE or RESULT_CODE), often ahead of the data
 * rows. The dao field is the only shared state; the renewal payment handlers check policy code,
 * premium ID and their match before any write, and agentChange opens one transaction per policy.
 */
package com.ralvafen.life.internet;

import com.ralvafen.life.bean.pub.common.AppException;
import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Log;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.bean.pub.common.Trans;
import com.ralvafen.life.ejb.entity.contractmaster.ContractMasterDAO;
import com.ralvafen.life.ejb.entity.contractmaster.ContractMasterDAOFactory;
import com.ralvafen.life.ejb.entity.contractmaster.ContractMasterModel;
import com.ralvafen.life.ejb.entity.user.UserDAO;
import com.ralvafen.life.ejb.entity.user.UserDAOOracleImp;
import com.ralvafen.life.ejb.entity.user.UserModel;
import com.ralvafen.life.ejb.entity.user.UserPK;
import com.ralvafen.life.ps.alter.loan.PolicyLoanBean;
import com.ralvafen.life.ps.alter.normalcancel.NormalCancelDAO;
import com.ralvafen.life.ps.calculate.PSCalculateBean;
import com.ralvafen.life.ps.common.framework.UnitsData;
import com.ralvafen.life.ps.common.validate.ValidateBaseBean;
import com.ralvafen.life.renew.turn.TurnReal;
import com.ralvafen.life.renew.turn.TurnRealImpl;
import com.ralvafen.pub.util.StringUtil;
import com.ralvafen.pub.util.validator.IDCardCheck;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.transaction.UserTransaction;

import org.apache.commons.lang.StringUtils;

public class InternetInterfaceDisposal {

	/**
	 * Created with each disposal object and used by the instance-level lookups; a few calls go
	 * instead to static methods on InternetInterfaceDao, InternetServiceDao or ServicePub.
	 */
	private final InternetInterfaceDao dao = new InternetInterfaceDao();

	/**
	 * 查询含有达成逾期的保单
	 * @param map
	 *            CUSTOMER_IDS
	 */
	public List getTransSuccPolicys(Map map) throws Exception {
		List list = new ArrayList();
		try {
			// The value is forwarded to the dao unchanged as one string, whatever list format it
			// holds.
			String customerId = (String) map.get("CUSTOMER_IDS");
			// A true result from InternetUtil.checkIsNull is what lets the query run, so here true
			// means the value is present; the same reading holds wherever this class calls it
			// without a leading '!'.
			if (InternetUtil.checkIsNull(map.get("CUSTOMER_IDS"))) {
				list = dao.getTransSuccPolicys(customerId);
			} else {
				// The no-argument returnErrorMap builds the answer for a failed parameter check,
				// as opposed to the exception form used in the catch below.
				list = InternetUtil.returnErrorMap();
			}
		} catch (Exception e) {
			// Any failure, including a ClassCastException from a non-string value or a dao error,
			// replaces the list with the error list, so callers get a list even though the method
			// declares throws Exception.
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}

	/**
	 * 返回指定保单的逾期明细
	 * @param map
	 *            POLICY_CODE,STARTDATE,ENDDATE
	 */
	public List transSuccOfPolicy(Map map) throws Exception {
		List list = new ArrayList();
		try {
			String policyCode = (String) map.get("POLICY_CODE");
			String startDate = (String) map.get("STARTDATE");
			String endDate = (String) map.get("ENDDATE");
			// Only POLICY_CODE is required; STARTDATE and ENDDATE are forwarded as given, null
			// included, and any range handling is left to the dao.
			if (InternetUtil.checkIsNull(policyCode)) {
				list = dao.transSuccOfPolicy(policyCode, startDate, endDate);
			} else {
				list = InternetUtil.returnErrorMap();
			}
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}

	/**
	 * 返回指定保单指定逾期的明细
	 * @param map
	 *            APPLICANT_ID,POLICY_CODE,DUE_TIME
	 */
	public List transSuccDetail(Map map) throws Exception {
		List list = new ArrayList();
		try {
			String customerId = (String) map.get("APPLICANT_ID");
			String policyCode = (String) map.get("POLICY_CODE");
			String dueTime = (String) map.get("DUE_TIME");
			// All three keys must pass; failing any one returns the generic error list without
			// touching the database.
			if (InternetUtil.checkIsNull(policyCode)
					&& InternetUtil.checkIsNull(customerId)
					&& InternetUtil.checkIsNull(dueTime)) {
				list = dao.transSuccDetail(customerId, policyCode, dueTime);
			} else {
				list = InternetUtil.returnErrorMap();
			}
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}

	/**
	 * 查询含有中断的保单
	 * @param map
	 *            CUSTOMER_IDS
	 */
	public List getLapsePolicys(Map map) throws Exception {
		List list = new ArrayList();
		try {
			if (InternetUtil.checkIsNull(map.get("CUSTOMER_IDS"))) {
				String customerIds = (String) map.get("CUSTOMER_IDS");
				list = dao.getLapsePolicys(customerIds);
			} else {
				list = InternetUtil.returnErrorMap();
			}
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}

	/**
	 * 返回指定保单的中断明细
	 * @param map
	 *            POLICY_CODE,STARTDATE,ENDDATE
	 */
	public List lapseOfPolicy(Map map) throws Exception {
		List list = new ArrayList();
		try {
			String policyCode = (String) map.get("POLICY_CODE");
			String startDate = (String) map.get("STARTDATE");
			String endDate = (String) map.get("ENDDATE");
			if (InternetUtil.checkIsNull(policyCode)) {
				list = dao.lapseOfPolicy(policyCode, startDate, endDate);
			} else {
				list = InternetUtil.returnErrorMap();
			}
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}

	/**
	 * 返回指定保单指定中断的明细
	 * @param map
	 *            CUSTOMER_ID,POLICY_CODE,DUE_TIME
	 */
	public List lapseDetail(Map map) throws Exception {
		List list = new ArrayList();
		try {
			// parseLong runs before the presence check, so a missing or non-numeric CUSTOMER_ID
			// throws here and ends in the catch block; if execution reaches checkIsNull,
			// customerId is already a parsed value.
			Long customerId = Long.parseLong((String) map.get("CUSTOMER_ID")); // 这个参数传过来的是customer_id
			String policyCode = (String) map.get("POLICY_CODE");
			String dueTime = (String) map.get("DUE_TIME");
			if (InternetUtil.checkIsNull(customerId)
					&& InternetUtil.checkIsNull(policyCode)
					&& InternetUtil.checkIsNull(dueTime)) {
				list = dao.lapseDetail(customerId, policyCode, dueTime);
			} else {
				list = InternetUtil.returnErrorMap();
			}
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}

	/*
	 * 网销 理赔给付结果查询 CASE_ID 理赔受理号, INSURED_ID 被保险人CUSTOMER ID
	 */
	public List getResultsOfClaim(Map map) throws Exception {
		List list = new ArrayList();
		HashMap hm = new HashMap();
		try {
			// The error branch runs when either CASE_ID or INSURED_ID fails checkIsNull. Failure
			// is reported in-band as a single map with RETURN_FLAG "1" and a message echoing both
			// raw values, not through returnErrorMap.
			if (!InternetUtil.checkIsNull(map.get("CASE_ID"))
					|| !InternetUtil.checkIsNull(map.get("INSURED_ID"))) {
				HashMap mainHeadMap = new HashMap();
				mainHeadMap.put("RETURN_FLAG", "1");// 0::sucess ::1:fail::
				mainHeadMap.put("CHANGE_ID", "");
				mainHeadMap.put("RETURN_MESSAGE",
						"参数为空，CASE_ID="+map.get("CASE_ID")+",INSURED_ID="+map.get("INSURED_ID"));
				list.add(mainHeadMap); // 失败的时候，返回一行信息
			} else {
				// Both IDs are parsed as longs here; a non-numeric value throws
				// NumberFormatException and the catch replaces the whole response with the error
				// list.
				Long caseId = Long.parseLong((String) map.get("CASE_ID"));
				Long insuredId = Long.parseLong((String) map.get("INSURED_ID"));
				HashMap headMap = new HashMap();
				HashMap mainHeadMap = new HashMap();
				mainHeadMap.put("RETURN_FLAG", "0"); // 0::sucess ::1:fail::
				mainHeadMap.put("CHANGE_ID", "");
				mainHeadMap.put("RETURN_MESSAGE", "");
				List policyInfoList = new ArrayList();
				// getClaimHeadMessage is a static call on InternetInterfaceDao; it receives true
				// here and false in getClaimsPaymentInformation, and the flag is passed through
				// unchanged.
				headMap = InternetInterfaceDao.getClaimHeadMessage(caseId, true);// 获取申请人信息
				policyInfoList = dao.getResultsOfClaim(insuredId, caseId);
				hm.put("HEAD_MAP", headMap);
				hm.put("POLICYINFO_LIST", policyInfoList);
				// The success response has exactly two entries in this order: the status map, then
				// a map holding HEAD_MAP and POLICYINFO_LIST, so callers read index 0 for status
				// and index 1 for data.
				list.add(mainHeadMap); // 成功的时候先返回状态，再返回数据
				list.add(hm);
			}
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}

	/*
	 * 网销 理赔给付支付信息查询 CASE_ID 理赔受理号（理赔申请号）, INSURED_ID 被保险人CUSTOMER ID
	 */
	public List getClaimsPaymentInformation(Map map) throws Exception {
		List list = new ArrayList();
		HashMap hm = new HashMap();
		try {
			// Same test as getResultsOfClaim: either key missing yields the one-map response with
			// RETURN_FLAG "1".
			if (!InternetUtil.checkIsNull(map.get("CASE_ID"))
					|| !InternetUtil.checkIsNull(map.get("INSURED_ID"))) {
				HashMap mainHeardMap = new HashMap();
				mainHeardMap.put("RETURN_FLAG", "1"); // 0::sucess ::1:fail::
				mainHeardMap.put("CHANGE_ID", "");
				mainHeardMap.put("RETURN_MESSAGE",
						"参数为空，CASE_ID="+map.get("CASE_ID")+",INSURED_ID="+map.get("INSURED_ID"));
				list.add(mainHeardMap);
			} else {
				Long caseId = Long.parseLong((String) map.get("CASE_ID"));
				Long insuredId = Long.parseLong((String) map.get("INSURED_ID")); // 被保人CUSTOMER
																					// ID
				HashMap headMap = new HashMap();
				HashMap mainHeardMap = new HashMap();
				mainHeardMap.put("RETURN_FLAG", "0"); // 0::sucess ::1:fail::
				mainHeardMap.put("CHANGE_ID", "");
				mainHeardMap.put("RETURN_MESSAGE", "");
				List payInfoList = new ArrayList();
				// Passes false where getResultsOfClaim passes true; the response shape is
				// otherwise the same except that the data key is PAYINFO_LIST.
				headMap = InternetInterfaceDao.getClaimHeadMessage(caseId,
						false); // 获取理赔申请人信息
				payInfoList = dao.getPayInformation(insuredId, caseId);
				hm.put("HEAD_MAP", headMap);
				hm.put("PAYINFO_LIST", payInfoList);
				// Status map first, then the data map, matching the two-element layout of
				// getResultsOfClaim.
				list.add(mainHeardMap);
				list.add(hm);
			}
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}

	/*
	 * 贷款余额试算 必传参数： CUSTOMER_IDS：客户ID
	 */
	public List getLoanAmount(Map map) throws Exception {
		List list = new ArrayList();
		HashMap hm = new HashMap();
		// Unlike its neighbours this handler has no try/catch, so a dao failure reaches the caller
		// instead of becoming an error list; the whole request map is handed to the dao.
		if (InternetUtil.checkIsNull(map.get("CUSTOMER_IDS"))) {
			list = dao.getLoanAmount(map);
		} else {
			list = InternetUtil.returnErrorMap();
		}
		return list;
	}

	/*
	 * 生存金授权给付及变更保单列表
	 */
	public List getAuthorizePolicyList(Map map) throws Exception {
		List list = new ArrayList();
		try {
			if (InternetUtil.checkIsNull(map.get("CUSTOMER_IDS"))) {
				// The dao receives every key the caller sent, not just CUSTOMER_IDS.
				list = dao.getAuthorizePolicyList(map);
			} else {
				list = InternetUtil.returnErrorMap();
			}

		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}

	/*
	 * 查询保单红利账户信息
	 * 
	 * 入参 必填：CUSTOMER_ID，POLICY_CODE 选填：START_DATE,END_DATE
	 */
	public List getBonusAccountInformation(Map map) throws Exception {
		List list = new ArrayList();
		try {
			// CUSTOMER_ID is parsed before the presence check, so a missing or non-numeric value
			// throws and is answered by the catch; START_DATE and END_DATE stay optional and may
			// be null.
			Long customerId = Long.parseLong((String) map.get("CUSTOMER_ID"));
			String policyCode = (String) map.get("POLICY_CODE");
			String startDate = (String) map.get("START_DATE");
			String endDate = (String) map.get("END_DATE");
			if (InternetUtil.checkIsNull(map.get("CUSTOMER_ID"))
					&& InternetUtil.checkIsNull(map.get("POLICY_CODE"))) {
				list = dao.getBonusAccountInformation(customerId, policyCode,
						startDate, endDate);
			} else {
				list = InternetUtil.returnErrorMap();
			}
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}

	/*
	 * 获得投连保单的投资账户明细 入参 必选：POLICY_CODE，PRODUCT_ID
	 */
	public List getInvestDetail(Map map) throws Exception {
		List list = new ArrayList();
		try {
			String policyCode = (String) map.get("POLICY_CODE");
			// A missing or non-numeric PRODUCT_ID throws during parsing and lands in the catch
			// block before the check below runs.
			Long productId = Long.parseLong((String) map.get("PRODUCT_ID"));
			if (policyCode == null || "".equals(policyCode)
					|| productId == null) {
				// Validation failures are thrown rather than returned so they share the catch path
				// with dao errors; 1000043 is the validation code used throughout this class.
				throw new AppException(1000043L,"保单号，险种号不能为空");
			}
			list = dao.getInvestDetail(policyCode, productId);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}

	/*
	 * 获得万能保单的账户明细 入参 必选：POLICY_CODE，PRODUCT_ID
	 */
	public List getUniversalDetail(Map map) throws Exception {
		List list = new ArrayList();
		try {
			String policyCode = (String) map.get("POLICY_CODE");
			// Same parsing order as getInvestDetail: PRODUCT_ID problems surface as a parse
			// exception caught below.
			Long productId = Long.parseLong((String) map.get("PRODUCT_ID"));
			if (policyCode == null || "".equals(policyCode)
					|| productId == null) {
				throw new AppException(1000043L,"保单号，险种号不能为空");
			}
			list = dao.getUniversalDetail(policyCode, productId);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}

	/*
	 * 获得投连产品投资账户信息 入参 POLICY_CODE，PRODUCT_ID
	 */
	public List getInvestAccountInfo(Map map) throws Exception {
		List list = new ArrayList();
		try {
			String policyCode = (String) map.get("POLICY_CODE");
			// Mirrors getInvestDetail and getUniversalDetail; only the dao query differs.
			Long productId = Long.parseLong((String) map.get("PRODUCT_ID"));
			if (policyCode == null || "".equals(policyCode)
					|| productId == null) {
				throw new AppException(1000043L,"保单号，险种号不能为空");
			}
			list = dao.getInvestAccountInfo(policyCode, productId);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}

	/*
	 * 投连保单投资账户变更申请列表
	 */
	public List getInvestTransPolicy(Map map) throws Exception {
		List list = new ArrayList();
		try {
			String customerIds = (String) map.get("CUSTOMER_IDS");
			// Unlike the checkIsNull-based handlers, this one tests null and the empty string
			// directly and throws, so the error list carries the specific message.
			if (customerIds == null || "".equals(customerIds)) {
				throw new AppException(1000043L,"客户id不能为空");
			}
			list = dao.getInvestTransPolicy(customerIds);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;

	}

	/*
	 * 生存金授权给付及变更保单列表
	 */
	public List getAuthorizeTransPolicy(Map map) throws Exception {
		List list = new ArrayList();
		try {
			String customerIds = (String) map.get("CUSTOMER_IDS");
			if (customerIds == null || "".equals(customerIds)) {
				throw new AppException(1000043L,"客户id不能为空");
			}
			list = dao.getAuthorizeTransPolicy(customerIds);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;

	}

	/*
	 * 红利领取方式变更保单列表
	 */
	public List getBonusSelectModePolicy(Map map) throws Exception {
		List list = new ArrayList();
		try {
			String customerIds = (String) map.get("CUSTOMER_IDS");
			if (customerIds == null || "".equals(customerIds)) {
				throw new AppException(1000043L,"客户id不能为空");
			}
			list = dao.getBonusSelectModePolicy(customerIds);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}

	/*
	 * 变更红利领取方式 入参 POLICY_CODE，CUSTOMER_ID
	 */
	public List getBonusSelectMode(Map map) throws Exception {
		List list = new ArrayList();
		try {
			String policyCode = (String) map.get("POLICY_CODE");
			// CUSTOMER_ID is parsed to a long before validation; the dao receives the customer
			// first and the policy code second.
			Long customerId = Long.parseLong((String) map.get("CUSTOMER_ID"));
			if (policyCode == null || "".equals(policyCode)
					|| customerId == null) {
				throw new AppException(1000043L,"保单号，客户id不能为空");
			}
			list = dao.getBonusSelectMode(customerId, policyCode);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}

	public List getPolicyListInfo(Map map) throws Exception {
		List list = new ArrayList();
		try {
			String customerIds = (String) map.get("CUSTOMER_IDS");
			// The raw value is logged at debug level before validation, so a missing key is logged
			// as "null".
			Log.debug(InternetInterfaceDisposal.class,
					"====>>>>getPolicyListInfo().customerIds: " + customerIds);
			if (customerIds == null || "".equals(customerIds)) {
				throw new AppException(1000043L,"客户id不能为空");
			}
			list = dao.getPolicyListInfo(customerIds);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}

	public List getAnnualReport(Map map) throws Exception {
		List list = new ArrayList();
		List reportList = new ArrayList();
		String policyCode = (String) map.get("POLICY_CODE");
		String policyYear = (String) map.get("POLICY_YEAR");
		try {
			// policyCode is tested only for null, while POLICY_YEAR must be non-empty per
			// StringUtil.isEmpty; an empty policy code passes through to the dao.
			if (policyCode == null || StringUtil.isEmpty(policyYear)) {
				throw new AppException(1000043L,"保单号，保单年度不能为空");
			}
			Map<String, Object> headMap = new HashMap<String, Object>();
			headMap.put("RETURN_FLAG", "0");
			headMap.put("RETURN_MESSAGE", "");
			headMap.put("CHANGE_ID", "");
			// The success status map goes first and the report rows are appended after it, so
			// status sits at index 0 even when the report has no rows.
			list.add(headMap);
			// POLICY_YEAR must be numeric: Long.valueOf throws on anything else, and the catch
			// discards the partly built list, status map included, in favour of the error list.
			reportList = dao.getAnnualReport(Long.valueOf(policyYear), policyCode);
			list.addAll(reportList);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}

	/**
	 * 取得客户红利领取保单信息
	 * @param map
	 */
	public List getBonusPolicyList(Map map) {
		List list = new ArrayList();
		try {
			String customerIds = (String) map.get("CUSTOMER_IDS");
			Log.debug(InternetInterfaceDisposal.class,
					"alice.wang ====>>>>查询红利领取保单列表接口,客户ID:" + customerIds);
			if (customerIds == null || "".equals(customerIds)) {
				throw new AppException(1000043L, "客户id不能为空");
			}
			list = dao.getBonusPolicyList(customerIds);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}

	/**
	 * 取得保单红利领取信息
	 * @param map
	 */
	public List getPolicyBonusInfo(Map map) {
		List list = new ArrayList();
		try {
			String policyCode = (String) map.get("POLICY_CODE");
			Log.debug(InternetInterfaceDisposal.class,
					"alice.wang ====>>>>查询保单红利领取信息接口,保单号:" + policyCode);
			if (policyCode == null || "".equals(policyCode)) {
				throw new AppException(1000043L, "保单号不能为空");
			}
			list = dao.getPolicyBonusInfo(policyCode);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}

	/**
	 * 取得客户生存金领取保单信息
	 * @param map
	 */
	public List getSurvivalPolicyList(Map map) {
		List list = new ArrayList();
		try {
			String customerIds = (String) map.get("CUSTOMER_IDS");
			Log.debug(InternetInterfaceDisposal.class,
					"alice.wang ====>>>>查询生存金领取保单列表接口,客户ID:" + customerIds);
			if (customerIds == null || "".equals(customerIds)) {
				throw new AppException(1000043L, "客户id不能为空");
			}
			list = dao.getSurvivalPolicyList(customerIds);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}

	/**
	 * 取得客户生存金授权给付及变更保单信息
	 * @param map
	 */
	public List getWarrantPolicyList(Map map) {
		List list = new ArrayList();
		try {
			String customerIds = (String) map.get("CUSTOMER_IDS");
			Log.debug(InternetInterfaceDisposal.class,
					"alice.wang ====>>>>查询生存金授权给付及变更保单列表接口,客户ID:" + customerIds);
			if (customerIds == null || "".equals(customerIds)) {
				throw new AppException(1000043L, "客户id不能为空");
			}
			list = dao.getWarrantPolicyList(customerIds);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}

	/**
	 * 取得客户保单账户余额退费信息
	 * @param map
	 */
	public List getBalancePolicyList(Map map) {
		List list = new ArrayList();
		try {
			String customerIds = (String) map.get("CUSTOMER_IDS");
			Log.debug(InternetInterfaceDisposal.class,
					"alice.wang ====>>>>查询保单账户余额退费的保单列表接口,客户ID:"	+ customerIds);
			if (customerIds == null || "".equals(customerIds)) {
				throw new AppException(1000043L, "客户id不能为空");
			}
			list = dao.getBalancePolicyList(customerIds);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}

	/**
	 * 取得保单账户余额退费信息
	 * @param map
	 */
	public List getBalancePolicyInfo(Map map) {
		List list = new ArrayList();
		try {
			String policyCode = (String) map.get("POLICY_CODE");
			Log.debug(InternetInterfaceDisposal.class,
					"alice.wang ====>>>>查询保单账户余额退费信息接口,保单号:"	+ policyCode);
			if (policyCode == null || "".equals(policyCode)) {
				throw new AppException(1000043L, "保单号不能为空");
			}
			list = dao.getBalancePolicyInfo(policyCode);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}

	/**
	 * 取得客户投连/万能追加投资保单信息
	 * @param map
	 */
	public List getTopUpPolicyList(Map map) {
		List list = new ArrayList();
		try {
			String customerIds = (String) map.get("CUSTOMER_IDS");
			String busi_type = (String) map.get("BUSI_TYPE");
			Log.debug(InternetInterfaceDisposal.class,
					"alice.wang ====>>>>投连/万能追加投资的保单列表接口,客户ID:"+ customerIds + ",险种类型:"+busi_type);
			if (customerIds == null || "".equals(customerIds)) {
				throw new AppException(1000043L, "客户id不能为空");
			}
			if (busi_type == null || "".equals(busi_type)) {
					throw new AppException(1000043L, "险种类型不能为空");
			}
			// The empty if-body is the accept path: only busi_type "3" or "41" reach the dao, and
			// any other value is rejected.
			if (("3".equals(busi_type)) || ("41".equals(busi_type))) {
			}else{
				throw new AppException(1000043L, "险种类型只能是3或者41");
			}
			list = dao.getTopUpPolicyList(customerIds,busi_type);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}
	
	/**
	 * 取得投连追加投资信息
	 * @param map
	 */
	public List getInvestPolicyInfo(Map map) {
		List list = new ArrayList();
		try {
			String policyCode = (String) map.get("POLICY_CODE");
			Log.debug(InternetInterfaceDisposal.class, "alice.wang ====>>>>投连追加投资信息接口,保单号:"	+ policyCode);
			if (policyCode == null || "".equals(policyCode)) {
				throw new AppException(1000043L, "保单号不能为空");
			}
			list = dao.getInvestPolicyInfo(policyCode);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}
	
	/**
	 * 取得万能追加投资信息
	 * @param map
	 */
	public List getUniversalPolicyInfo(Map map) {
		List list = new ArrayList();
		try {
			String policyCode = (String) map.get("POLICY_CODE");
			Log.debug(InternetInterfaceDisposal.class, "alice.wang ====>>>>万能追加投资信息接口,保单号:"	+ policyCode);
			if (policyCode == null || "".equals(policyCode)) {
				throw new AppException(1000043L, "保单号不能为空");
			}
			list = dao.getUniversalPolicyInfo(policyCode);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}
	
	/**
	 * 取得保单补发的保单列表
	 * @param map
	 */
	public List getReissuePolicyList(Map map) {
		List list = new ArrayList();
		try {
			String customerIds = (String) map.get("CUSTOMER_IDS");
			Log.debug(InternetInterfaceDisposal.class,
					"alice.wang ====>>>>保单补发的保单列表接口,客户ID:"	+ customerIds);
			if (customerIds == null || "".equals(customerIds)) {
				throw new AppException(1000043L, "客户id不能为空");
			}
			list = dao.getReissuePolicyList(customerIds);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}
	
	/**
	 * 取得个单预约终止的保单列表
	 * @param map
	 */
	public List getCancelPolicyList(Map map) {
		List list = new ArrayList();
		try {
			String customerIds = (String) map.get("CUSTOMER_IDS");
			Log.debug(InternetInterfaceDisposal.class,
					"alice.wang ====>>>>个单预约终止的保单列表接口,客户ID:"	+ customerIds);
			if (customerIds == null || "".equals(customerIds)) {
				throw new AppException(1000043L, "客户id不能为空");
			}
			list = dao.getCancelPolicyList(customerIds);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}
	
	/**
	 * 取得预约终止变更信息
	 * @param map
	 */
	public List getCancelPolicyInfo(Map map) {
		List list = new ArrayList();
		try {
			String policyCode = (String) map.get("POLICY_CODE");
			Log.debug(InternetInterfaceDisposal.class, "alice.wang ====>>>>预约终止变更接口,保单号:"	+ policyCode);
			if (policyCode == null || "".equals(policyCode)) {
				throw new AppException(1000043L, "保单号不能为空");
			}
			list = dao.getCancelPolicyInfo(policyCode);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}
	
	/**
	 * 取得年金领取方式变更保单列表
	 * @param map
	 */
	public List getPayAlterPolicyList(Map map) {
		List list = new ArrayList();
		try {
			String customerIds = (String) map.get("CUSTOMER_IDS");
			Log.debug(InternetInterfaceDisposal.class,
					"alice.wang ====>>>>年金领取方式变更保单列表接口,客户ID:"	+ customerIds);
			if (customerIds == null || "".equals(customerIds)) {
				throw new AppException(1000043L, "客户id不能为空");
			}
			list = dao.getPayAlterPolicyList(customerIds);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}
	
	/**
	 * 取得年金领取方式变更保单信息
	 * @param map
	 */
	public List getPayAlterPolicyInfo(Map map) {
		List list = new ArrayList();
		try {
			String policyCode = (String) map.get("POLICY_CODE");
			Log.debug(InternetInterfaceDisposal.class, "alice.wang ====>>>>年金领取方式变更接口,保单号:"	+ policyCode);
			if (policyCode == null || "".equals(policyCode)) {
				throw new AppException(1000043L, "保单号不能为空");
			}
			list = dao.getPayAlterPolicyInfo(policyCode);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}
	
	/**
	 * 取得变更投资分配比例的保单列表
	 * @param map
	 */
	public List getAssignRatePolicyList(Map map) {
		List list = new ArrayList();
		try {
			String customerIds = (String) map.get("CUSTOMER_IDS");
			Log.debug(InternetInterfaceDisposal.class,
					"alice.wang ====>>>>变更投资分配比例的保单列表接口,客户ID:"	+ customerIds);
			if (customerIds == null || "".equals(customerIds)) {
				throw new AppException(1000043L, "客户id不能为空");
			}
			list = dao.getAssignRatePolicyList(customerIds);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}
	
	/**
	 * 取得保单投资分配比例
	 * @param map
	 */
	public List getPolicyInvestRateInfo(Map map) {
		List list = new ArrayList();
		try {
			String policyCode = (String) map.get("POLICY_CODE");
			Log.debug(InternetInterfaceDisposal.class, "alice.wang ====>>>>变更投资分配比例接口,保单号:"	+ policyCode);
			if (policyCode == null || "".equals(policyCode)) {
				throw new AppException(1000043L, "保单号不能为空");
			}
			list = dao.getPolicyInvestRateInfo(policyCode);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}
	
	/**
	 * 取得减额交清的保单列表
	 * @param map
	 */
	public List getReducePaidupPolicyList(Map map) {
		List list = new ArrayList();
		try {
			String customerIds = (String) map.get("CUSTOMER_IDS");
			Log.debug(InternetInterfaceDisposal.class,
					"alice.wang ====>>>>减额交清的保单列表接口,客户ID:" + customerIds);
			if (customerIds == null || "".equals(customerIds)) {
				throw new AppException(1000043L, "客户id不能为空");
			}
			list = dao.getReducePaidupPolicyList(customerIds);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}
	
	/**
	 * 取得保单减额交清情况
	 * @param map
	 */
	public List getPolicyReducePaidup(Map map) {
		List list = new ArrayList();
		try {
			String policyCode = (String) map.get("POLICY_CODE");
			Log.debug(InternetInterfaceDisposal.class, "alice.wang ====>>>>减额交清变更页面接口,保单号:"	+ policyCode);
			if (policyCode == null || "".equals(policyCode)) {
				throw new AppException(1000043L, "保单号不能为空");
			}
			list = dao.getPolicyReducePaidup(policyCode);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}
	
	/**
	 * 取得结束自动垫缴的保单列表
	 * @param map
	 */
	public List getAutoPremPolicyList(Map map) {
		List list = new ArrayList();
		try {
			String customerIds = (String) map.get("CUSTOMER_IDS");
			Log.debug(InternetInterfaceDisposal.class,
					"alice.wang ====>>>>结束自动垫缴的保单列表接口,客户ID:"	+ customerIds);
			if (customerIds == null || "".equals(customerIds)) {
				throw new AppException(1000043L, "客户id不能为空");
			}
			list = dao.getAutoPremPolicyList(customerIds);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}
	
	/**
	 * 取得保单结束自动垫缴信息
	 * @param map
	 */
	public List getPolicyAutoPremInfo(Map map) {
		List list = new ArrayList();
		try {
			String policyCode = (String) map.get("POLICY_CODE");
			Log.debug(InternetInterfaceDisposal.class, "alice.wang ====>>>>结束自动垫缴查询接口,保单号:"	+ policyCode);
			if (policyCode == null || "".equals(policyCode)) {
				throw new AppException(1000043L, "保单号不能为空");
			}
			list = dao.getPolicyAutoPremInfo(policyCode);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}
	
	/**
	 * 取得投资账户价值领取的保单列表
	 * @param map
	 */
	public List getInvestCansurrPolicyList(Map map) {
		List list = new ArrayList();
		try {
			String customerIds = (String) map.get("CUSTOMER_IDS");
			Log.debug(InternetInterfaceDisposal.class,
					"alice.wang ====>>>>投资账户价值领取的保单列表接口,客户ID:"	+ customerIds);
			if (customerIds == null || "".equals(customerIds)) {
				throw new AppException(1000043L, "客户id不能为空");
			}
			list = dao.getInvestCansurrPolicyList(customerIds);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}
	
	/**
	 * 取得保单投资账户价值部分领取情况
	 * @param map
	 */
	public List getPolicyInvestPartialInfo(Map map) {
		List list = new ArrayList();
		try {
			String policyCode = (String) map.get("POLICY_CODE");
			Log.debug(InternetInterfaceDisposal.class, "alice.wang ====>>>>投资账户价值领取页面变更接口,保单号:"	+ policyCode);
			if (policyCode == null || "".equals(policyCode)) {
				throw new AppException(1000043L, "保单号不能为空");
			}
			list = dao.getPolicyInvestPartialInfo(policyCode);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}
	
	/**
	 * 取得新增万能账户的保单列表
	 * @param map
	 */
	public List getCanAddPolicyList(Map map) {
		List list = new ArrayList();
		try {
			String partyNo = (String) map.get("PARTY_NO");
			Log.debug(InternetInterfaceDisposal.class,
					"alice.wang ====>>>>新增万能账户的保单列表接口,客户CIF号:"	+ partyNo);
			if (partyNo == null || "".equals(partyNo)) {
				throw new AppException(1000043L, "客户CIF号不能为空");
			}
			list = dao.getCanAddPolicyList(partyNo);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}
	
	/**
	 * 取得新增万能账户信息
	 * @param map
	 */
	public List getPolicyAddUniversalInfo(Map map) {
		List list = new ArrayList();
		try {
			String policyCode = (String) map.get("POLICY_CODE");
			Log.debug(InternetInterfaceDisposal.class, "alice.wang ====>>>>新增万能账户页面变更接口,保单号:"	+ policyCode);
			if (policyCode == null || "".equals(policyCode)) {
				throw new AppException(1000043L, "保单号不能为空");
			}
			list = dao.getPolicyAddUniversalInfo(policyCode);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}
	
	/**
	 * 取得万能险部分领取的保单列表
	 * @param map
	 */
	public List getUniversalSurrPolicyList(Map map) {
		List list = new ArrayList();
		try {
			String customerIds = (String) map.get("CUSTOMER_IDS");
			Log.debug(InternetInterfaceDisposal.class,
					"alice.wang ====>>>>万能险部分领取的保单列表接口,客户ID:"	+ customerIds);
			if (customerIds == null || "".equals(customerIds)) {
				throw new AppException(1000043L, "客户id不能为空");
			}
			list = dao.getUniversalSurrPolicyList(customerIds);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}
	
	/**
	 * 取得万能账户部分领取情况
	 * @param map
	 */
	public List getPolicyUniversalPartialInfo(Map map) {
		List list = new ArrayList();
		try {
			String policyCode = (String) map.get("POLICY_CODE");
			Log.debug(InternetInterfaceDisposal.class, "alice.wang ====>>>>万能险部分领取页面变更接口,保单号:"	+ policyCode);
			if (policyCode == null || "".equals(policyCode)) {
				throw new AppException(1000043L, "保单号不能为空");
			}
			list = dao.getPolicyUniversalPartialInfo(policyCode);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}
	
	/**
	 * 是否可办理犹撤的保单信息
	 * @param map
	 */
	public List getHesitateCancelList(Map map) {
		List list = new ArrayList();
		try {
			String customerIds = (String) map.get("CUSTOMER_IDS");
			// ACTION_ID is optional and forwarded unchanged, null included; only CUSTOMER_IDS is
			// validated.
			String actionId = (String) map.get("ACTION_ID");
			Log.debug(InternetInterfaceDisposal.class,
					"alice.wang ====>>>>是否可办理犹撤的保单查询接口,客户ID:"	+ customerIds);
			if (customerIds == null || "".equals(customerIds)) {
				throw new AppException(1000043L, "客户id不能为空");
			}
			list = dao.getHesitateCancelList(customerIds,actionId);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}
	
	/**
	 * 保单退保金额查询
	 * @param map
	 */
	public List getCancelAmountInfo(Map map) {
		List list = new ArrayList();
		try {
			String policyCode = (String) map.get("POLICY_CODE");
			Log.debug(InternetInterfaceDisposal.class, "alice.wang ====>>>>保单退保金额查询接口,保单号:"	+ policyCode);
			if (policyCode == null || "".equals(policyCode)) {
				throw new AppException(1000043L, "保单号不能为空");
			}
			list = dao.getCancelAmountInfo(policyCode);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}
	
	// 查询保单续期缴费金额
	public List<Object> judgePolicyPayment(Map<String, Object> map) throws Exception {
		List rsList = new ArrayList();
		// In the renewal payment handlers the policy code arrives under FIELD_1, not POLICY_CODE.
		String policyCode = (String) map.get("FIELD_1");
		String premId = (String) map.get("PREM_ID");
		try {
			// 判断保单号是否为空
			if (policyCode == null || "".equals(policyCode)) {
				throw new AppException(1000043L,
						"保单号不能为空");
			}
			// The dao answers with a map whose "count" entry is unboxed from Integer; zero means
			// the policy code is unknown.
			int count = (Integer) dao.getPolicyCodeCount(policyCode).get("count");
			if (count == 0) {
				throw new AppException(1000043L,
						"保单号不存在！");
			}
			// 判断应缴费用ID是否为空
			if (premId == null || "".equals(premId)) {
				throw new AppException(1000043L,
						"应缴费用ID不能为空");
			}
			// getPremIdCount is queried again below for the owning policy code; the checks run in
			// a fixed order, so the first failing rule is the one reported.
			count = (Integer) dao.getPremIdCount(premId).get("count");
			if (count == 0) {
				throw new AppException(1000043L,
						"应缴费用ID不存在！");
			}
			// The premium record's policyCode must equal FIELD_1 exactly (String.equals,
			// case-sensitive), which ties the premium ID to this policy before the amount query
			// runs.
			if (!policyCode.equals(dao.getPremIdCount(premId).get("policyCode"))) {
				throw new AppException(1000043L,
						"保单号与应缴费用ID不匹配！");
			}
			rsList = dao.judgePolicyPayment(policyCode, premId);
		} catch (Exception e) {
			rsList = InternetUtil.returnErrorMap(e);
		}
		return rsList;
	}

	// 成功扣款申请接口
	public List<Object> successCharge(Map<String, Object> map) throws Exception {
		List rsList = new ArrayList();
		// All fields are cast to String before the try block, so a non-string value throws
		// ClassCastException outside the catch and reaches the caller.
		String txAcc = (String) map.get("TX_ACC");
		String txBank = (String) map.get("TX_BANK");
		String actDate = (String) map.get("ACT_DATE");
		String policyCode = (String) map.get("FIELD_1");
		String batchId = (String) map.get("BATCH_ID");
		String feeType = (String) map.get("FEE_TYPE");
		String payMode = (String) map.get("PAY_MODE");
		String txDue = (String) map.get("TX_DUE");
		String feeAmount = (String) map.get("FEE_AMOUNT");
		String premId = (String) map.get("PREM_ID");
		String feeSource = (String) map.get("FEE_SOURCE");
		String payPartner = (String) map.get("PAY_PARTNER");
		try {
			if (premId == null || "".equals(premId)) {
				throw new AppException(1000043L,
						"应缴费用ID不能为空");
			}
			// The premium ID is checked before the bank and policy fields, so an unknown premium
			// is reported first even when other fields are also wrong.
			int count = (Integer) dao.getPremIdCount(premId).get("count");
			if (count == 0) {
				throw new AppException(1000043L,
						"应缴费用ID不存在！");
			}
			if (txAcc == null || "".equals(txAcc)) {
				throw new AppException(1000043L,
						"扣款交易帐号不能为空");
			}
			if (txBank == null || "".equals(txBank)) {
				throw new AppException(1000043L,
						"开户行代码不能为空");
			}
			// The bank code must be known to dao.checkBankCode, not merely non-empty.
			if(!dao.checkBankCode(txBank)){
				throw new AppException(1000043L,
						"开户行代码不存在！");
			}
			// The caller's map is the one later passed to dao.successCharge, so this writes the
			// bank code under the extra key txBank in that same map; the caller sees the map
			// changed.
			map.put("txBank", txBank);
			if (policyCode == null || "".equals(policyCode)) {
				throw new AppException(1000043L,
						"保单号不能为空");
			}
			count = (Integer) dao.getPolicyCodeCount(policyCode).get("count");
			if (count == 0) {
				throw new AppException(1000043L,
						"保单号不存在！");
			}
			// As in judgePolicyPayment, the premium ID must belong to FIELD_1's policy before any
			// payment is recorded.
			if(!policyCode.equals(dao.getPremIdCount(premId).get("policyCode"))){
				throw new AppException(1000043L,"保单号与应缴费用ID不匹配！");
			}
			if (batchId == null || "".equals(batchId)) {
				throw new AppException(1000043L,
						"批次号不能为空");
			}
			if (feeType == null || "".equals(feeType)) {
				throw new AppException(1000043L,
						"费用类型不能为空");
			}
			// Only fee type "21" is accepted; every other non-empty value is rejected.
			if (!("21".equals(feeType))) {
				throw new AppException(1000043L,
						"费用类型代码不正确");
			} 
			//判断续期渠道
			if (feeSource == null || "".equals(feeSource)) {
				throw new AppException(1000043L,
						"续期渠道不能为空");
			}
			// FEE_SOURCE must be a code that dao.existsInCodeTable finds; its value also drives
			// the pay-mode and due-date rules below.
			if(!dao.existsInCodeTable(feeSource)){
				throw new AppException(1000043L,
						"续期渠道代码不存在！");
			}
			//判断第三方支付公司
			if (payPartner == null || "".equals(payPartner)) {
				// When no PAY_PARTNER is supplied, "9003" is used and written back into the map so
				// dao.successCharge sees the default.
				payPartner = "9003";
				map.put("PAY_PARTNER", payPartner);
			}
			//判断支付方式
			if (payMode == null || "".equals(payMode)) {
				throw new AppException(1000043L,
						"支付方式不能为空");
			}
			// confType true means the pay mode is rejected. PAY_MODE must be 40, 15 or 42;
			// FEE_SOURCE "1" allows only 40, FEE_SOURCE "2" or "3" allows only 15 or 42, and any
			// other source accepts all three. Example: source "2" with mode "40" fails the second
			// test and is rejected, while source "5" with mode "15" passes.
			boolean confType = false;
			if("40".equals(payMode)||"15".equals(payMode)||"42".equals(payMode)){
				if("1".equals(feeSource)&&!"40".equals(payMode)){confType=true;}
				if(("2".equals(feeSource)||"3".equals(feeSource))&&!"15".equals(payMode)&&!"42".equals(payMode)){confType=true;}
			}
			else{
				confType=true;
			}
			if((confType)){
				throw new AppException(1000043L,
						"支付方式代码不正确！");
			} 
			if (txDue == null || "".equals(txDue)) {
				throw new AppException(1000043L,
						"当期应缴时间不能为空");
			}
			// TX_DUE is split on '-' as year-month-day; fewer than three parts or a non-numeric
			// part throws and is reported through the catch. The month is reduced by one because
			// Calendar months start at zero.
			String[] dueParts = txDue.split("-");
			// Calendar.getInstance starts from the current time, so the time-of-day fields stay
			// set; only the day is compared later, through the yyyyMMdd format.
			Calendar cal = Calendar.getInstance();
			cal.set(Integer.valueOf(dueParts[0]), Integer.valueOf(dueParts[1])	- 1, Integer.valueOf(dueParts[2]));
			Date inDate = cal.getTime();
			// A null from getDueTime means the dao found no due record for this policy, date
			// string and premium ID.
			Date duedate = dao.getDueTime(policyCode, txDue, premId);
			if (duedate == null) {
				throw new AppException(1000043L,
						"当期应缴时间不正确！");
			}
			// For FEE_SOURCE "5" only, payment is refused until the current time reaches one day
			// before the stored due date; other sources skip this check here.
			if("5".equals(feeSource)){
				Date duedate_1 = null;
				Calendar calendar = Calendar.getInstance();
				Date dateNow = calendar.getTime();
				calendar.setTime(duedate);
				calendar.add(Calendar.DATE, -1);
				duedate_1 = calendar.getTime();
				if (dateNow.before(duedate_1)) {
					throw new AppException(1000043L,
							"续期费用应缴日期未到！");
				}
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			// Comparing formatted day strings ignores time of day on both sides, so TX_DUE only
			// has to name the same calendar day as the stored due date.
			if (!sdf.format(inDate).equals(sdf.format(duedate))) {
				throw new AppException(1000043L,
						"当期应缴时间不正确！");
			}
			// An existing unsuccessful collection record for the same premium ID blocks a new
			// charge.
			if (dao.isExistUnsucessCollect(premId)) {
				throw new AppException(1000043L,
						"保单上有未成功的缴费记录");
			}
			if (feeAmount == null || "".equals(feeAmount)) {
				throw new AppException(1000043L,
						"当期缴费金额不能为空");
			}
			// compareTo ignores scale, so "100" and "100.00" both match an actual premium of 100;
			// a non-numeric FEE_AMOUNT throws NumberFormatException into the catch.
			if (new BigDecimal(feeAmount).compareTo(dao
					.getActualPrem(premId)) != 0) {
				throw new AppException(1000043L,
						"当期缴费金额不正确！");
			}
			// The dao receives the whole map only after all checks pass, including the txBank
			// entry and any defaulted PAY_PARTNER added above.
			rsList = dao.successCharge(map);
		} catch (Exception e) {
			// Failures here use their own shape instead of returnErrorMap: ERR_CODE 1 as an
			// Integer, ERR_DESC with the exception message, the FIELD_1 policy code echoed back
			// and an empty FEE_ID. rsList is still the initial empty list, since it is reassigned
			// only when dao.successCharge returns, so the response holds just this map.
			Map<String, Object> msgMap = new HashMap<String, Object>();
			msgMap.put("ERR_CODE", 1);
			msgMap.put("ERR_DESC", "失败 " + e.getMessage());
			msgMap.put("FIELD_1", policyCode);
			msgMap.put("FEE_ID", "");
			rsList.add(msgMap);
		}
		return rsList;
	}
	
	// 续期缴费对账接口
	public List<Object> Reconciliation(Map<String,Object> map) throws Exception{
		List rsList=new ArrayList<Object>();
		String policyCode=(String)map.get("FIELD_1");
		String premId=(String)map.get("PREM_ID");
		try{
			if(policyCode==null||"".equals(policyCode)){
				throw new AppException(1000043L,"保单号不能为空");
			}
			// Repeats judgePolicyPayment's order: policy exists, premium ID present and known,
			// premium tied to the policy.
			int count=(Integer)dao.getPolicyCodeCount(policyCode).get("count");
			if(count==0){
				throw new AppException(1000043L,"保单号不存在！");
			}
			if(premId==null||"".equals(premId)){
				throw new AppException(1000043L,"应缴费用ID不能为空");
			}
			count=(Integer)dao.getPremIdCount(premId).get("count");
			if(count==0){
				throw new AppException(1000043L,"应缴费用ID不存在！");
			}
			if(!policyCode.equals(dao.getPremIdCount(premId).get("policyCode"))){
				throw new AppException(1000043L,"保单号与应缴费用ID不匹配！");
			}
			rsList=dao.Reconciliation(policyCode, premId);
		}catch(Exception e){
			rsList=InternetUtil.returnErrorMap(e);
		}
		return rsList;
	}
	
	// 日终对账接口
	public List<Object> dayReconciliation(Map<String,Object> map) throws Exception{
		List rtList=new ArrayList<Object>();
		// Day-end reconciliation takes the policy under POLICY_CODE, unlike the FIELD_1 key used
		// by the other renewal payment handlers.
		String policyCode=(String)map.get("POLICY_CODE");
		String feeId=(String)map.get("FEE_ID");
		String feeStatus=(String)map.get("FEE_STATUS");
		String errMsg=(String)map.get("ERR_MSG");
		try{
			// checkIsNull is negated here, so a false result means the value is missing.
			if(!InternetUtil.checkIsNull(policyCode)){
				throw new AppException(1000043L,
						"保单号不能为空");
			}
			int count = (Integer) dao.getPolicyCodeCount(policyCode).get(
					"count");
			if (count == 0) {
				throw new AppException(1000043L,
						"保单号不存在！");
			}
			if(!InternetUtil.checkIsNull(feeId)){
				throw new AppException(1000043L,
						"费用ID不能为空");
			}
			// getFeeIdCount plays for fee records the role getPremIdCount plays for premium
			// records: a count plus the owning policyCode.
			count = (Integer) dao.getFeeIdCount(feeId).get("count");
			if (count == 0) {
				throw new AppException(1000043L,
						"费用ID不存在！");
			}
			if (!InternetUtil.checkIsNull(feeStatus)) {
				throw new AppException(1000043L,
						"处理代码不能为空");
			}
			// FEE_STATUS must be exactly "1" or "3"; the whole map, status included, later goes to
			// dao.dayReconciliation.
			if (!"1".equals(feeStatus)&&!"3".equals(feeStatus)) {
				throw new AppException(1000043L,
						"费用状态代码不存在");
			}
			
			if (!policyCode.equals(dao.getFeeIdCount(feeId).get("policyCode"))) {
				throw new AppException(1000043L,
						"保单号与应缴费用ID不匹配！");
			}
			//判断是否重复对账
			if (((Integer) dao.getFeeIdCheck(feeId).get("count"))==0) {
				throw new AppException(1000043L,
						"重复对账或对账数据不正确，请核实");
			}
			rtList=dao.dayReconciliation(map);
		}catch(Exception e){
			// Failures come back as one map with SUBJECT and REJECT_CODE both set to the Integer 1
			// and the message in REJECT_DESC; rtList is still empty at this point, so this map is
			// the only entry.
			Map<String,Object> msgMap=new HashMap<String, Object>();
			msgMap.put("SUBJECT", 1);
			msgMap.put("REJECT_CODE", 1);
			msgMap.put("REJECT_DESC", "失败 "+e.getMessage());
			rtList.add(msgMap);
		}
		return rtList;
	}
	
	// 更新保单下载时间
	public List updatePolicyDownLoadInfo(Map map) throws Exception{
		List rsList = new ArrayList();
		Map<String, Object> msgMap = new HashMap<String, Object>();
		String policyCode=(String)map.get("POLICY_CODE");
		String downloadTime=(String)map.get("DOWNLOAD_TIME");
		// isElecPolicy runs before the try block and before the null check, so its failure reaches
		// the caller instead of becoming a REJECT_CODE 1 response.
		boolean isElecPolicy=dao.isElecPolicy(policyCode);
		try {
			if(!InternetUtil.checkIsNull(policyCode)){
				throw new AppException(1000043L,"保单号为空！");
			}
			// A policy code is accepted when either isValidPolicyCode or isElecPolicy accepts it.
			if(!dao.isValidPolicyCode(policyCode)&&!isElecPolicy){
				throw new AppException(1000043L,"保单号不正确！");
			}
			if(!InternetUtil.checkIsNull(downloadTime)){
				throw new AppException(1000043L,"下载时间为空！");
			}
			// checkTimeFormat only counts separators; dao.isValidDownloadTime does the further
			// check, and both failures share one message.
			if(!checkTimeFormat(downloadTime)){
				throw new AppException(1000043L,"下载时间格式不正确！");
			}
			if(!dao.isValidDownloadTime(downloadTime)){
				throw new AppException(1000043L,"下载时间格式不正确！");
			}
			// Electronic policies keep one download time. For the others the first download time
			// is filled while it is empty, and later calls update only the latest download time,
			// so this branch never overwrites a stored first time.
			if(isElecPolicy){
				dao.updateElecDownloadTime(policyCode, downloadTime);
			}else{
				if(dao.checkFirstIsNull(policyCode)){
					dao.updateFirstDownloadTime(policyCode, downloadTime);
				}else{
					dao.updateLatestDownloadTime(policyCode, downloadTime);
				}
			}
			msgMap.put("REJECT_CODE", 0);
			msgMap.put("REJECT_DESC", "成功！");
		} catch (Exception e) {
			msgMap.put("REJECT_CODE", 1);
			msgMap.put("REJECT_DESC",e.getMessage());
		}
		// The response is always a one-element list holding a single map with REJECT_CODE 0 or 1.
		rsList.add(msgMap);
		return rsList;
	}
	
	/**
	 * Returns true only when splitting on '-' gives three parts and splitting on ':' also gives
	 * three, so a value shaped like yyyy-MM-dd HH:mm:ss passes while a date alone gives one ':'
	 * part and fails. Digits and ranges are not checked; String.split drops trailing empty parts,
	 * so a value ending in a separator counts one part fewer.
	 */
	private boolean checkTimeFormat(String value){
		boolean result=true;
		String[] dateParts=value.split("-");
		String[] timeParts=value.split(":");
		if(dateParts.length!=3){
			result=false;
		}
		if(timeParts.length!=3){
			result=false;
		}
		return result;
	}
	
	public List getEndPremHolidayPolicyList(Map map)
		      throws Exception {
		   List endPremHolidayList = new ArrayList();
		   try {
		      String customerIds = (String) map.get("CUSTOMER_IDS");
		      if (customerIds == null || "".equals(customerIds)) {
		         throw new AppException(1000043L, "客户id不能为空");
		      }
		      endPremHolidayList = dao.getEndPremHolidayPolicyList(customerIds);
		   } catch (Exception e) {
		      endPremHolidayList = InternetUtil.returnErrorMap(e);
		   }
		   return endPremHolidayList;
		}

	public List getEndPremHolidayInfo(Map map) throws Exception {
		List endPremHolidayList = new ArrayList();
		try {
			String policyCode = (String) map.get("POLICY_CODE");
			if (policyCode == null || "".equals(policyCode)) {
				throw new AppException(1000043L, "保单号不能为空");
			}
			endPremHolidayList = dao.getEndPremHolidayInfo(policyCode);
		} catch (Exception e) {
			endPremHolidayList = InternetUtil.returnErrorMap(e);
		}
		return endPremHolidayList;
	}
	
	public List getChangeStatusList(Map map) {
		List list = new ArrayList();
		try {
			String change_ids = (String) map.get("CHANGE_IDS");
			Log.debug(InternetInterfaceDisposal.class,
					"alice.wang ====>>>>保全状态查询接口,保全ID:"	+ change_ids);
			if (change_ids == null || "".equals(change_ids)) {
				throw new AppException(1000043L, "保全ID为空或不正确");
			}
			// Beyond being non-empty, CHANGE_IDS must pass dao.checkChangeIds; both failures share
			// one message.
			if(!dao.checkChangeIds(change_ids)){
				throw new AppException(1000043L, "保全ID为空或不正确");
			}
			list = dao.getPolicyChangeStatus(change_ids);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}
	
	public List getServicePswList(Map map) {
		List list = new ArrayList();
		try {
			String customerId = (String) map.get("CUSTOMER_ID");
			String service_psw = (String) map.get("SERVICE_PSW");
			Log.debug(InternetInterfaceDisposal.class,
					"alice.wang ====>>>>电话中心保险服务交易密码查询接口,客户ID:"	+ customerId);
			if (customerId == null || "".equals(customerId)) {
				throw new AppException(1000043L, "客户ID为空或不正确");
			}
			// Long.valueOf throws on a non-numeric CUSTOMER_ID and the catch answers with the
			// error list; a customer unknown to checkCustomerId is rejected outright.
			if(!dao.checkCustomerId(Long.valueOf(customerId))){
				throw new AppException(1000043L, "您暂非我司客户不允许进行此项操作");
			}
			// A known customer that fails checkCustomerIdInServ is not an error: the response is a
			// success status map followed by a row with QUERY_RESULT "N" and an empty PHONE_NUM.
			if(!dao.checkCustomerIdInServ(Long.valueOf(customerId))){
				Map headMap = new HashMap();
				List mainList = new ArrayList();
				headMap = new HashMap();
				headMap.put("RETURN_FLAG", "0");
				headMap.put("RETURN_MESSAGE", "");
				headMap.put("CHANGE_ID", "");
				list.add(headMap);
				headMap = new HashMap();
				headMap.put("QUERY_RESULT", "N");
				headMap.put("PHONE_NUM", "");
				mainList.add(headMap);
				list.addAll(mainList);
				return list;
			}
			// A non-empty result from checkProcess is returned as the answer and the password
			// lookup is skipped; only an empty list lets getServiceTradePwd run.
			list = dao.checkProcess(Long.valueOf(customerId));
			if(!list.isEmpty()){
				return list;
			}
			list = dao.getServiceTradePwd(Long.valueOf(customerId), service_psw);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}
	
	/**
	 * 客户服务修改交易密码服务信息获取接口
	 * @param map
	 */
	public List getServicePwsInfoList(Map map) {
		List list = new ArrayList();
		try {
			// No parameter checks here; all keys go to the dao, and only its exceptions are mapped
			// to the error list.
			list = dao.getServicePwsInfoList(map);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}

	/**
	 * 操作员业务权限短信验证码发送
	 * 
	 * @param map
	 */
	public List sendSmsValidateCodeForOperator(Map map) {
		List list = new ArrayList();
		try {
			// Sending and any request checks live in dao.sendSmsValCodeForOper; this method only
			// maps its exceptions to the error list.
			list = dao.sendSmsValCodeForOper(map);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}

	/**
	 * 操作员业务权限短信验证码校验
	 * 
	 * @param map
	 */
	public List checkSmsValidateCodeForOperator(Map map) {
		List list = new ArrayList();
		try {
			// Same wrapper shape as the send method; the dao receives the full map unchanged.
			list = dao.checkSmsValCodeForOper(map);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}

	/**
	 * 客户一般业务短信验证码发送
	 * 
	 * @param map
	 */
	public List sendSmsValidateCodeForCustomer(Map map) {
		List list = new ArrayList();
		try {
			// Customer variant of the operator send; only the dao method differs.
			list = dao.sendSmsValCodeForCust(map);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}

	/**
	 * 客户一般业务短信验证码校验
	 */
	public List checkSmsValidateCodeForCustomer(Map map) {
		List list = new ArrayList();
		try {
			// Customer variant of the operator check; exceptions become the error list.
			list = dao.checkSmsValCodeForCust(map);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;

	}

	/**
	 * 批量签名接口
	 */
	public List easyServiceSign(Map map) {
		List list = new ArrayList();
		try {
			// The whole batch map is handed to the dao in one call.
			list = dao.easyServiceSign(map);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;

	}

	/**
	 * 续期缴费结算时间查询
	 */
	public List processLiquidateTime(Map map) throws Exception {
		// No try/catch: exceptions from the dao reach the caller, unlike most handlers in this
		// class.
		return dao.processLiquidateTime(map);
	}
	
	/**
	 * 退保试算查询接口
	 * 
	 * @param map
	 *            POLICY_CODE
	 */
	public List getPolicyNormalCancelInfo(Map map) {
		List normalCancelInfo = new ArrayList();
		try {
			String policyCode = (String) map.get("POLICY_CODE");
			// getPolicyId runs before the empty check; a zero result is answered as an unknown
			// policy code.
			long policy_id = InternetServiceDao.getPolicyId(policyCode);
			if (policyCode == null || "".equals(policyCode) ) {
				throw new AppException(1000043L, "保单号码不能为空");
			}
			if (policy_id == 0 ) {
				throw new AppException(1000043L, "保单号码不存在");
			}
			normalCancelInfo = dao.getPolicyNormalCancelInfo(policyCode);
		} catch (Exception e) {
			normalCancelInfo = InternetUtil.returnErrorMap(e);
		}
		return normalCancelInfo;
	}

	/**
	 *<pre>
	 * LBT查询接口
	 *</pre>
	 *
	 *@param map
	 *@throws Exception
	 */
	public List lbtQuery(Map map) throws Exception {
		// Returned directly, with exceptions passed to the caller.
		List lbtCustInfo = dao.lbtQuery(map);
		return lbtCustInfo;
	}

    /**
     * Returns null for a blank code; otherwise resolves the policy ID through InternetServiceDao
     * and loads the contract through UnitsData.
     */
    private ContractMasterModel getContractMasterModelByPolicyId(String policyCode) throws GenericException {
        if (StringUtils.isBlank(policyCode)) {
            return null;
        }
        long policy_id = InternetServiceDao.getPolicyId(policyCode);
        ContractMasterModel contractMasterModel = UnitsData.getContractMasterModel(policy_id);
        return contractMasterModel;
    }
	
	/**
	* 客户积分查询接口
	* @param map
	*            CUSTOMER_ID
	*/
	public List getCustPoints(Map map) {
		List list = new ArrayList();
		try {
			String customerId = (String) map.get("CUSTOMER_ID");
			/**	校验客户ID	*/
			if(customerId == null || "".equals(customerId)){
				throw new AppException(1000043L, "客户id不能为空");
			}
			list = dao.getCustPoints(customerId);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}
	
	/**
	 * <pre>
	 * 续期应缴记录接口
	 * </pre>
	 *
	 * @param map
	 */
	public Map renewalPayRecord(Map map){
		List recordInfo = new ArrayList();
		Map recordMap = new HashMap();
		try{
			String organId= (String) map.get("ORGAN_ID");
			String realName= (String) map.get("REAL_NAME");
			String policyCode= (String) map.get("POLICY_CODE");
			String partyNo= (String) map.get("PARTY_NO");
			String feeStatus= (String) map.get("FEE_STATUS");
			
			boolean flag = false;
			
			// FEE_STATUS is always required, and at least one of ORGAN_ID, PARTY_NO, POLICY_CODE
			// and REAL_NAME must also be non-empty.
			if(StringUtil.isEmpty(feeStatus)){
				throw new AppException(1000043L, "费用状态不能为空");
			}
			
			if(StringUtil.isEmpty(organId) 
					&& StringUtil.isEmpty(partyNo) 
					&& StringUtil.isEmpty(policyCode) 
					&& StringUtil.isEmpty(realName)){
				throw new AppException(1000043L, "机构代码、客户号、客户姓名及保单号必填其一");
			}
			
			// An organ ID, when given, must exist per InternetServiceDao.getOrganIdFlag; the other
			// criteria are forwarded without lookups.
			if(StringUtil
					.isNotEmpty(organId)){
				flag = InternetServiceDao.getOrganIdFlag(organId);

				if(!flag){
					throw new AppException(1000043L, "机构代码不存在");
				}
				
			}
			
			// This handler returns a map, so errors go through returnErrorMap2, the map form; the
			// debug line runs only after the dao call succeeds.
			recordMap = dao.renewalPayRecord(organId, realName, policyCode, partyNo, feeStatus);
			Log.debug(
					InternetInterfaceDisposal.class,
					"bob.zhao ====>>>>续期应缴记录接口,机构ID:"
							+ organId+",客户姓名："+realName+",保单号："+policyCode);
		}catch(Exception e){
			recordMap = InternetUtil.returnErrorMap2(e);
		}
		return recordMap;
	}
	public List getPolicyInfoList(Map map) {
		List list = new ArrayList();
		try {
			String customerIds = (String) map.get("CUSTOMER_IDS");
			if (customerIds == null || "".equals(customerIds)) {
				throw new AppException(1000043L, "客户id不能为空");
			}
			list = dao.getPolicyInfoList(customerIds);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}
	
	public List getSurPolicyList(Map map) {
		List list = new ArrayList();
		try {
			String customerIds = (String) map.get("CUSTOMER_IDS");
			if (customerIds == null || "".equals(customerIds)) {
				throw new AppException(1000043L, "客户id不能为空");
			}
			list = dao.getSurPolicyList(customerIds);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}
	
	public List getSurInfoList(Map map) {
		List list = new ArrayList();
		try {
			String policy_code = (String) map.get("POLICY_CODE");
			if (policy_code == null || "".equals(policy_code)) {
				throw new AppException(1000043L, "保单号不能为空");
			}
			list = dao.getSurInfoList(policy_code);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		
		return list;
	}

	public List getPolicyAnswerInfo(Map map) {
		List list = new ArrayList();
		try {
			String policy_code = (String) map.get("POLICY_CODE");
			if (policy_code == null || "".equals(policy_code)) {
				throw new AppException(1000043L, "保单号不能为空");
			}
			list = dao.getPolicyAnswerInfo(policy_code);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		
		return list;
	}

	/**
	 *<pre>
	 * 中介代理人变更查询接口
	 *</pre>
	 *
	 *@param map
	 */
	public List agentChangeQuery(List<Map> map) {
		List returnList = new ArrayList();
		Map returnMap = new HashMap();
		try {
			StringBuffer policyCodes = new StringBuffer();
			List list = new ArrayList();
			// Each element supplies one POLICY_CODE, converted by Tools.toString before the
			// lookup. Codes with no result are collected comma-separated, and found rows are kept
			// in list.
			for (int i = 0; i < map.size(); i++) {
				Map resultMap = new HashMap();
				resultMap = dao.agentChangeQuery(Tools.toString(map.get(i).get(
						"POLICY_CODE")));
				if (resultMap == null) {
					policyCodes.append(Tools.toString(map.get(i).get(
							"POLICY_CODE")));
					policyCodes.append(",");
				} else {
					list.add(resultMap);
				}
			}
			// Any missing policy turns the whole answer into ERROR_CODE "1" and drops the found
			// rows. Example: codes A, B, C with B missing give ERROR_DESC "B,查询不到保单信息！" and no
			// LIST; only when every code is found does ERROR_CODE "0" come with LIST.
			if (StringUtil.isNotEmpty(Tools.toString(policyCodes))) {
				returnMap.put("ERROR_CODE", "1");
				returnMap.put("ERROR_DESC", policyCodes.append("查询不到保单信息！").toString());
			} else {
				returnMap.put("ERROR_CODE", "0");
				returnMap.put("ERROR_DESC", "");
				returnMap.put("LIST", list);
			}
		} catch (Exception e) {
			returnMap.put("ERROR_CODE", "1");
			returnMap.put("ERROR_DESC", e.getMessage());
		}
		// The response is always a one-element list holding returnMap.
		returnList.add(returnMap);
		return returnList;
	}

	/**
	 *<pre>
	 * 中介代理人变更接口，每张保单单独事务提交
	 *</pre>
	 *
	 *@param map
	 *@throws Exception
	 */
	public List agentChange(List<Map> map) throws Exception {
		List<Map> mapList = new ArrayList<Map>();
		Map returnMap = new HashMap();
		UserTransaction tran = null;
		try {
			// Each policy gets its own UserTransaction, begun here and committed or rolled back
			// before the next one starts, so one policy's failure does not undo another's.
			for (Map param : map) {
				boolean bool = true;
				tran = Trans.getUserTransaction();
				tran.begin();
				try {
					returnMap = new HashMap();
					returnMap = dao.agentChangeCheck(param);
					// agentChangeCheck returns the per-policy result map; only ERROR_CODE "0" lets
					// dao.agentChange run, otherwise that map is kept as the result and the
					// transaction is rolled back.
					if ("0".equals(returnMap.get("ERROR_CODE"))) {
						dao.agentChange(param);
					} else {
						bool = false;
					}
				} catch (Exception e) {
					// An exception during the check or the change becomes this policy's result
					// with ERROR_CODE "1", and the loop goes on with the next policy.
					bool = false;
					returnMap = new HashMap();
					returnMap.put("POLICY_CODE", param.get("POLICY_CODE"));
					returnMap.put("ERROR_CODE", "1");
					returnMap.put("ERROR_DESC", e.getMessage());
				}
				// Results are added in input order, one per policy, before the commit or rollback.
				mapList.add(returnMap);
				if (bool) {
					tran.commit();
				} else {
					tran.rollback();
				}
			}
		} catch (Exception e) {
			// This outer catch handles failures of begin, commit or rollback themselves. It rolls
			// back the current transaction, but policies already committed stay committed, and the
			// per-policy results gathered so far are replaced by the error list.
			if(tran != null)
			{
				tran.rollback();
			}
			mapList = InternetUtil.returnErrorMap(e);
		}
		return mapList;
	}
	/**
	 * Pass-through: the dao builds the response map and exceptions go to the caller.
	 */
	public HashMap renewSuspendCommon(Map map) throws Exception{
		return dao.renewSuspendCommon(map);
	}
	public HashMap renewSuspendSearch(Map map) throws Exception{
		return dao.renewSuspendSearch(map);
	}
	public List getServiceTradePSCheckInfo(Map map) {
		List list = new ArrayList();
		try {
			list = dao.getServiceTradePSCheckInfo(map);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}
	
	/**
	 * <pre>
	 * 查询应缴日期接口
	 * </pre>
	 *
	 * @param map
	 *            POLICY_CODE/PLAN_ID
	 */
	public List getPayDueInfo(Map map) {
		List list = new ArrayList();
		try {
			String policyCode = (String) map.get("POLICY_CODE");
			if (policyCode == null || "".equals(policyCode) ) {
				throw new AppException(1000043L, "保单号码不能为空");
			}
			// The code must exist, since getPolicyId returning zero is answered as not found;
			// PLAN_ID is optional and forwarded as given.
			long policy_id = InternetServiceDao.getPolicyId(policyCode);
			if (policy_id == 0 ) {
				throw new AppException(1000043L, "保单号码不存在");
			}
			String planId = (String) map.get("PLAN_ID");
			list = dao.getPayDueInfo(policyCode, planId);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}

	public List getPayPlanInfo(Map map) {
		List list = new ArrayList();
		try {
			String policyCode = (String) map.get("POLICY_CODE");
			if (policyCode == null || "".equals(policyCode) ) {
				throw new AppException(1000043L, "保单号码不能为空");
			}
			long policy_id = InternetServiceDao.getPolicyId(policyCode);
			if (policy_id == 0 ) {
				throw new AppException(1000043L, "保单号码不存在");
			}
			// PAY_START_BEGIN and PAY_START_END are both optional and forwarded as given.
			String payStartBegin = (String) map.get("PAY_START_BEGIN");
			String payStartEnd = (String) map.get("PAY_START_END");
			list = dao.getPayPlanInfo(policyCode, payStartBegin, payStartEnd);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}
	
	public List getPayDuePayeeInfo(Map map) {
		List list = new ArrayList();
		try {
			String policyCode = (String) map.get("POLICY_CODE");
			String payId = (String) map.get("PAY_ID");
			if (policyCode == null || "".equals(policyCode)) {
				throw new AppException(1000043L,
						"保单号码不能为空");
			}
			// Both keys are checked for presence before the policy lookup, so a missing PAY_ID is
			// reported without querying the policy.
			if (payId == null || "".equals(payId)) {
				throw new AppException(1000043L,
						"应领ID不能为空");
			}
			long policy_id = InternetServiceDao.getPolicyId(policyCode);
			if (policy_id == 0) {
				throw new AppException(1000043L,
						"保单号码不存在");
			}
			list = dao.getPayDuePayeeInfo(policyCode, payId);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}
	
	public List queryInvoiceInfo(Map map) {
		List invoiceList = new ArrayList();
		try {
			String policyCode = (String) map.get("POLICY_CODE");
			// getPolicyId runs before the empty check. A result of 0 is answered as an unknown
			// policy and a result of 1 as no valid electronic invoice; both stop the request
			// before queryInvoiceInfo.
			long policy_id = InternetServiceDao.getPolicyId(policyCode);
			if (policyCode == null || "".equals(policyCode)) {
				throw new AppException(1000043L,
						"保单号码不能为空");
			}
			if (policy_id == 0) {
				throw new AppException(1000043L,
						"保单号码不存在");
			}
			if (policy_id == 1) {
				throw new AppException(1000043L,
						"无有效电子发票");
			}
			invoiceList = dao.queryInvoiceInfo(policyCode);
			// The dao result must hold at least two entries; an empty or one-entry list is
			// answered as no valid electronic invoice.
			if(invoiceList.size()<=1){
				throw new AppException(1000043L,
						"无有效电子发票");
			}
		} catch (Exception e) {
			invoiceList = InternetUtil.returnErrorMap(e);
		}
		return invoiceList;
	}
	
	public Map queryInvoiceStatus(Map map) {
		Map returnMap = new HashMap();
		try {
			String policyCode = (String) map.get("POLICY_CODE");
			String invoiceNo = (String) map.get("INVOICE_NO");
			String invoiceCode= (String) map.get("INVOICE_CODE");
			String certiCode = (String) map.get("HOLDER_CERTI_CODE");
			// The policy lookup runs first, but its zero result is checked only after all four
			// keys are confirmed non-empty.
			long policy_id = InternetServiceDao.getPolicyId(policyCode);
			if (policyCode == null || "".equals(policyCode)) {
				throw new AppException(1000043L,
						"保单号码不能为空");
			}
			if (invoiceNo == null || "".equals(invoiceNo)) {
				throw new AppException(1000043L,
						"发票号码不能为空");
			}
			if (invoiceCode == null || "".equals(invoiceCode)) {
				throw new AppException(1000043L,
						"发票代码不能为空");
			}
			if (certiCode == null || "".equals(certiCode)) {
				throw new AppException(1000043L,
						"证件号码不能为空");
			}
			if (policy_id == 0) {
				throw new AppException(1000043L,
						"保单号码不存在");
			}
			returnMap=dao.queryInvoiceStatus(policyCode, invoiceNo, invoiceCode, certiCode);
		} catch (Exception e) {
			// returnErrorMap2 gives the map-shaped error this handler's return type needs.
			returnMap = InternetUtil.returnErrorMap2(e);
		}
		return returnMap;
	}
	
	public List getPolicyLoanInfo(Map map) {
		List list = new ArrayList();
		try {
			String policyCode = (String) map.get("POLICY_CODE");
			if (policyCode == null || "".equals(policyCode)) {
				throw new AppException(1000043L,
						"保单号码不能为空");
			}
			// Formatting and reparsing with a seconds-precision pattern drops the milliseconds, so
			// the loan calculation gets the current time truncated to the second.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date calcDate =sdf.parse(sdf.format(new Date()));
			PolicyLoanBean bean = new PolicyLoanBean();
			list = bean.getLoanInfoByPol(policyCode, calcDate);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}
	
	public List getProductLoanInfo(Map map) {
		List list = new ArrayList();
		try {
			String policyCode = (String) map.get("POLICY_CODE");
			String internalId = (String) map.get("INTERNAL_ID");
			if (policyCode == null || "".equals(policyCode)) {
				throw new AppException(1000043L,
						"保单号码不能为空");
			}
			if (internalId == null || "".equals(internalId)) {
				throw new AppException(1000043L,
						"险种代码不能为空");
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date calcDate =sdf.parse(sdf.format(new Date()));
			PolicyLoanBean bean = new PolicyLoanBean();
			// getLoanInfoByItem narrows the calculation to the product given by INTERNAL_ID.
			list = bean.getLoanInfoByItem(policyCode,internalId, calcDate);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}
	
	public List getPolicyLoanSchInfo(Map map) {
		List list = new ArrayList();
		try {
			String policyCode = (String) map.get("POLICY_CODE");
			if (policyCode == null || "".equals(policyCode)) {
				throw new AppException(1000043L,
						"保单号码不能为空");
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date calcDate =sdf.parse(sdf.format(new Date()));
			PolicyLoanBean bean = new PolicyLoanBean();
			// Same truncated calculation time; getHigherGradeLoanInfoByPol supplies the
			// policy-level rows.
			list = bean.getHigherGradeLoanInfoByPol(policyCode, calcDate);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}
	
	public List getProductLoanSchInfo(Map map) {
		List list = new ArrayList();
		try {
			String policyCode = (String) map.get("POLICY_CODE");
			String internalId = (String) map.get("INTERNAL_ID");
			if (policyCode == null || "".equals(policyCode)) {
				throw new AppException(1000043L,
						"保单号码不能为空");
			}
			if (internalId == null || "".equals(internalId)) {
				throw new AppException(1000043L,
						"险种代码不能为空");
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date calcDate =sdf.parse(sdf.format(new Date()));
			PolicyLoanBean bean = new PolicyLoanBean();
			// Product-level variant of the previous handler, with the same two required keys.
			list = bean.getHigherGradeLoanInfoByItem(policyCode,internalId, calcDate);
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}
	
	public Map renewTurnReal(Map map){
		String policyCode = (String)map.get("POLICY_CODE");
		String userId = (String)map.get("USER_ID");
		String resultMsg = "";
		// RESULT_CODE starts at "1" and becomes "0" only when singleTurn returns 0; every branch
		// returns a map with RESULT_CODE and RESULT_MSG.
		String resultCode = "1";
		Map resultMap = new HashMap();
		long policy_id ;
		if(policyCode!=null&&!"".equals(policyCode)){
			if(userId!=null&&!"".equals(userId)){
				try {
					// A policy ID of zero or below, or a GenericException from the lookup, ends
					// the request with the policy-number message.
					policy_id = ServicePub.getPolicyId(policyCode);
					if(policy_id<=0){
						resultMsg = "请输入正确的保单编号！";
						resultMap.put("RESULT_CODE", resultCode);
						resultMap.put("RESULT_MSG", resultMsg);
						return resultMap;
					}
				} catch (GenericException e2) {
					resultMsg = "请输入正确的保单编号！";
					resultMap.put("RESULT_CODE", resultCode);
					resultMap.put("RESULT_MSG", resultMsg);
					return resultMap;
				}
				UserDAO userDao = new UserDAOOracleImp();
				UserModel userModel = null;
				try {
					// A non-numeric USER_ID or a failing load is answered as an invalid user ID.
					userModel = userDao.load(new UserPK(Long.valueOf(userId)));
				} catch (Exception e1) {
					resultMsg = "请输入正确的用户ID！";
					resultMap.put("RESULT_CODE", resultCode);
					resultMap.put("RESULT_MSG", resultMsg);
					return resultMap;
				}
				// Users whose getUserDisable is "Y", and the user ID "0", are refused before any
				// turn is attempted.
				if("Y".equals(userModel.getUserDisable())||"0".equals(userId)) {
					resultMsg = "请输入在职的内勤人员";
					resultMap.put("RESULT_CODE", resultCode);
					resultMap.put("RESULT_MSG", resultMsg);
					return resultMap;
				}
				TurnReal turnReal = new TurnRealImpl();
				try {
					// singleTurn receives only the policy code; the user ID serves only for the
					// check above. A GenericException is reported with its message; other
					// exceptions are not caught here and reach the caller.
					long turnResult = turnReal.singleTurn(policyCode);
					if(turnResult==0){
						resultCode = "0";
						resultMsg = "成功！";
					}else{
						resultMsg = "转实收接口：PKG_LIFE_RENEW.P_MASS_TURN_REAL_DETAIL返回失败！";
					}
				} catch (GenericException e) {
					resultMsg = "转实收接口：PKG_LIFE_RENEW.P_MASS_TURN_REAL_DETAIL失败！" + e.getMessage();
				}
				resultMap.put("RESULT_CODE", resultCode);
				resultMap.put("RESULT_MSG", resultMsg);
				return resultMap;
			}else{
				resultMsg = "请输入正确的用户ID！";
				resultMap.put("RESULT_CODE", resultCode);
				resultMap.put("RESULT_MSG", resultMsg);
				return resultMap;
			}
		}else{
			resultMsg = "请输入保单编号！";
			resultMap.put("RESULT_CODE", resultCode);
			resultMap.put("RESULT_MSG", resultMsg);
			return resultMap;
		}
	}
	/**
	 *<pre>
	 * 退保试算查询接口
	 *</pre>
	 *
	 *@param map  (BIZ_CHANNEL, POLICY_CODE)
	 */
	public HashMap getNormalCancel(Map map)  {
		List list = new ArrayList();
		ServicePub csPub = new ServicePub();
		HashMap policyMap = new HashMap();

		List productlist = new ArrayList();

		String msg = "";
		int flag = 0;
		try {	
			
			String bizChannel = (String)map.get("BIZ_CHANNEL");
			String policyCode = (String) map.get("POLICY_CODE");
			Log.debug(
					InternetInterfaceDisposal.class,
					"==退保查询接口==>>>>getNormalCancel().bizChannel: "
							+ bizChannel);
			Log.debug(
					InternetInterfaceDisposal.class,
					"====>>>>getNormalCancel().policyCode: "
							+ policyCode);
			// Both BIZ_CHANNEL and POLICY_CODE are required; each must then exist per
			// dao.bizChannlIsExit and dao.policyIsExit, channel first.
			if (bizChannel== null || "".equals(bizChannel)) {
				throw new AppException(1000043L,"保全渠道不能为空。");		
			}
			
			if (policyCode == null || "".equals(policyCode)) {
				throw new AppException(1000043L,"保单号码不能为空。");		
			}
			
				boolean flag2 = dao.bizChannlIsExit(bizChannel);
				Log.debug(
						InternetInterfaceDisposal.class,
						"====>>>>getNormalCancel():flag2 " + flag2);
				if (!flag2) {
					throw new AppException(1000043L,"保全渠道不存在。");			
				}

				boolean flag1 = dao.policyIsExit(policyCode);
				Log.debug(
						InternetInterfaceDisposal.class,
						"====>>>>getNormalCancel():flag1 " + flag1);
				if (!flag1) {
					throw new AppException(1000043L,"保单号码不存在。");			
				}
				
				// 基本校验
				ContractMasterDAO contractMasterDAO = ContractMasterDAOFactory.getDAO();
				ContractMasterModel contractMasterModel = (ContractMasterModel) contractMasterDAO
						.findModelByPolicyCode(policyCode);
				
		   		   // ValidateBaseBean is built from the contract model alone; the five checks
		   		   // below run in order, and any exception they throw ends in the catch at the end
		   		   // of the method.
		   		   ValidateBaseBean validateBean = new ValidateBaseBean(contractMasterModel,null,null);				
				validateBean.queryIsPolicyPause();//保单状态
					validateBean.isPolicyNotTerminated();// 检查终止保单等
					validateBean.checkUnpaidReceivableFee();// 检核应收欠费项目
					validateBean.isPolicyRenewalLock();// 检查续期锁定
					validateBean.checkPolicyMortage();// 检核保单抵押
		
				Log.debug(
						InternetInterfaceDisposal.class,
						"====>>>>getNormalCancel(): ");
				//校验渠道是否配置支持该保全项目
				boolean channelExit = dao.getOutChannelCfg(bizChannel, 202);
				if(!channelExit){
					throw new AppException(1000043L,"外围渠道保全项目配置不支持。");
				}
				//校验渠道是否配置该保全项目的返回字段
				boolean  fieldsUnderChannel= dao.getOutChannelCfg2(bizChannel, 202);
				if(!fieldsUnderChannel){
					throw new AppException(1000043L,"外围渠道保全项目字段管理配置不支持。");
				}
				
                long policyId = ServicePub.getPolicyId(policyCode);
                Log.debug(
						InternetInterfaceDisposal.class,
						"====>>>>getNormalCancel():policyId " + policyId);
        		//取字段配置
				List channelCfgList=dao.getOutChannelCfgList(bizChannel, 202);
                Log.debug(
						InternetInterfaceDisposal.class,
						"====>>>>getNormalCancel():channelCfgList " + channelCfgList);
				PSCalculateBean bean = new PSCalculateBean();
				// liabAlterCalc returns one HashMap per product; the loop reads its keys by exact
				// name and casts them, so a missing or differently typed value throws into the
				// catch.
				List liabCalcResult = bean.liabAlterCalc(
						BigDecimal.valueOf(policyId),
						new Date(), 0L);
				
	    		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// calcDate is the current time truncated to whole seconds and is used for the
				// bonus lookup, while liabAlterCalc above received an untruncated new Date().
				Date calcDate = sdf.parse(sdf.format(new Date()));
			
					HashMap hshTmp = new HashMap();
					
					BigDecimal totalLackFee = new BigDecimal(0);
					BigDecimal totalCancel = new BigDecimal(0);
					BigDecimal bonusBalance = new BigDecimal(0);
					BigDecimal terminalBonusBalance = new BigDecimal(0);
					BigDecimal cancel_survival_value = new BigDecimal(0);
					BigDecimal cancelProduct = new BigDecimal(0);
					BigDecimal totalCancelProduct = new BigDecimal(0);
					String same_applicant_insured = "0";
					
					// Products are processed in the order liabCalcResult returns them; the product
					// rows and the running totals all come from this one pass.
					for (Iterator iter = liabCalcResult.iterator(); iter
							.hasNext();) {
						Map map1 = new HashMap();
						HashMap productCalcResult = (HashMap) iter.next();
						// getAllBonus is called per product with its item_id and the truncated
						// time; only its "bonus" entry is used, as DRAWED_BONUS.
						hshTmp = NormalCancelDAO.getAllBonus(
								0L,
								Long.valueOf(productCalcResult.get("item_id")
										+ ""), new Timestamp(calcDate
										.getTime()));
						String productNum = (String) productCalcResult.get("product_num");
						BigDecimal product_id = (BigDecimal)productCalcResult.get("product_id");
						// Each amount is rounded to two decimals with HALF_EVEN, so 1.005 becomes
						// 1.00 and 1.015 becomes 1.02.
						BigDecimal surrValue = ((BigDecimal)productCalcResult.get("surr_value")).setScale(2, BigDecimal.ROUND_HALF_EVEN);
						BigDecimal otherSurrValue = ((BigDecimal)productCalcResult.get("rb_bonus_balance")).setScale(2, BigDecimal.ROUND_HALF_EVEN);
						BigDecimal reducePaidup = ((BigDecimal)productCalcResult.get("reduce_paidup")).setScale(2, BigDecimal.ROUND_HALF_EVEN);
						BigDecimal policyLoan = ((BigDecimal)productCalcResult.get("policy_loan")).setScale(2, BigDecimal.ROUND_HALF_EVEN);
						BigDecimal gradeLoan = ((BigDecimal)productCalcResult.get("grade_loan")).setScale(2, BigDecimal.ROUND_HALF_EVEN);
						BigDecimal normalLoan = ((BigDecimal)productCalcResult.get("normal_loan")).setScale(2, BigDecimal.ROUND_HALF_EVEN);
						BigDecimal prodNormalLoan = ((BigDecimal)productCalcResult.get("prod_normal_loan")).setScale(2, BigDecimal.ROUND_HALF_EVEN);
						BigDecimal prodHighgradeLoan = ((BigDecimal)productCalcResult.get("prod_highgrade_loan")).setScale(2, BigDecimal.ROUND_HALF_EVEN);

						// Policy totals are sums of per-product values each rounded first, not a
						// rounding of the raw sum.
						bonusBalance = bonusBalance.add(((BigDecimal)productCalcResult.get("bonus_balance")).setScale(2, BigDecimal.ROUND_HALF_EVEN));
						terminalBonusBalance = terminalBonusBalance.add(((BigDecimal)productCalcResult.get("terminal_bonus_balance")).setScale(2, BigDecimal.ROUND_HALF_EVEN));
						cancel_survival_value = cancel_survival_value.add(((BigDecimal)productCalcResult.get("cancel_survival_value")).setScale(2, BigDecimal.ROUND_HALF_EVEN));//生存金
							same_applicant_insured = String.valueOf((Integer) productCalcResult.get("same_applicant_insured"));
								cancelProduct =  (BigDecimal)productCalcResult.get("cancel_product");
								
						BigDecimal lackPremAndInterest = ((BigDecimal)productCalcResult.get("lack_prem_and_interest")).setScale(2, BigDecimal.ROUND_HALF_EVEN);
						//退保金额计算 
						cancelProduct = (cancelProduct.add((BigDecimal)productCalcResult.get("bonus_balance")).add(otherSurrValue).add((BigDecimal)productCalcResult.get("terminal_bonus_balance"))).subtract(policyLoan).setScale(2, BigDecimal.ROUND_HALF_EVEN);
						// cancelProduct is cancel_product plus the unrounded bonus_balance and
						// terminal_bonus_balance plus the rounded rb_bonus_balance, minus the
						// policy loan, rounded to two places. Example: 1000 + 50 + 20 + 30 − 200 =
						// 900.
						totalCancelProduct = totalCancelProduct.add(cancelProduct);
						totalLackFee =( totalLackFee.add(lackPremAndInterest)).setScale(2, BigDecimal.ROUND_HALF_EVEN);
						// totalCancel adds each product's net value, subtracts its
						// lack_prem_and_interest and adds its unrounded cancel_survival_value,
						// rounding after each product. Continuing the example with 10 owed and 5
						// of survival value, the total grows by 895.
						totalCancel =( (totalCancel.add(cancelProduct)).subtract(lackPremAndInterest)).add((BigDecimal)productCalcResult.get("cancel_survival_value")).setScale(2, BigDecimal.ROUND_HALF_EVEN);
										
						// Each product row carries its number, ID, name from
						// dao.getProductNameById, state name, drawn bonus and the two rounded
						// surrender values.
						map1.put("PRODUCT_NUM", productNum);
						map1.put("PRODUCT_ID", product_id);
						String name = dao.getProductNameById(product_id);
						map1.put("PRODUCT_NAME", name);
						map1.put("LIA_STATE_NAME", productCalcResult.get("lia_state_name"));
						map1.put("DRAWED_BONUS", hshTmp.get("bonus"));
						map1.put("SURR_VALUE", surrValue);
						map1.put("OTHER_SURR_VALUE", otherSurrValue);
						
						productlist.add(map1);
				}
					
				//根据渠道配置，选择是否需要过滤内容
		        productlist = dao.getCheckChannelCfg(productlist, channelCfgList);
		        
				HashMap policyMap1 = new HashMap();
				policyMap1.put("TOTAL_CANCEL", totalCancel);

					
				policyMap1.put("BONUS_BALANCE", bonusBalance);
				policyMap1.put("TERMINAL_BONUS_BALANCE", terminalBonusBalance);
				policyMap1.put("CANCEL_SURVIVAL_VALUE", cancel_survival_value);
				policyMap1.put("CANCEL_PRODUCT", totalCancelProduct);
				
				//根据渠道配置，选择是否需要过滤内容
				policyMap = dao.getCheckChannelCfgMap(policyMap1, channelCfgList);
				// product_list, RETURN_FLAG (the int 0) and RETURN_MESSAGE are added after
				// filtering, so the channel configuration cannot remove them.
				policyMap.put("product_list", productlist);
				policyMap.put("RETURN_FLAG", flag);
				policyMap.put("RETURN_MESSAGE", msg);
		}catch(Exception e){
			// The stack trace goes to standard output and the description to the info log before
			// returnErrorMap3 builds the map-form error answer.
			e.printStackTrace(System.out);
			Log.info(csPub.getExceptionDesc(e));
			policyMap = InternetUtil.returnErrorMap3(e);
		}
		return policyMap;
	}
	/**
	 *<pre>
	 * 客户绑定账户查询接口
	 *</pre>
	 *
	 *@param map
	 *@throws Exception
	 */

	public List<Map> getNogetAccoBindrmalCancel(Map map) throws Exception {
		List<Map> list = new ArrayList();
		try {
			
			String real_name = (String) map.get("REAL_NAME");
			String gender = (String) map.get("GENDER");
			String birthday = (String) map.get("BIRTHDAY");
			String certi_type = (String) map.get("CERTI_TYPE");
			String certi_code = (String) map.get("CERTI_CODE");
			if (real_name == null || "".equals(real_name)) {
				throw new AppException(1000043L,"客户姓名为空");		
			}
			
			if (gender == null || "".equals(gender) ) {
				throw new AppException(1000043L,"性别为空或代码不正确");		
			}
			
			// Gender must be "1" or "2"; other codes get the same message as an empty value.
			if(!"1".equals(gender)&&!"2".equals(gender)){
				throw new AppException(1000043L,"性别为空或代码不正确");
			}
			
			boolean flag5 = false;
			// 将中文日期分隔符替换为'-'，并校验第5位是否为'-'
			if(birthday!=null&&!"".equals(birthday)){
				// Chinese date markers are replaced: 年 and 月 become '-', 日 or 号 becomes a space.
				// replace changes all occurrences at once, so the loop only triggers it. A
				// birthday written as yyyy年M月d日 becomes yyyy-M-d with a trailing space, and that
				// converted text, space included, is what the dao receives.
				for(int i=0;i<birthday.length();i++){
					if('年'==birthday.charAt(i)){birthday=birthday.replace('年','-');}
					if('月'==birthday.charAt(i)){birthday=birthday.replace('月','-');}
					if('日'==birthday.charAt(i)){birthday=birthday.replace('日',' ');}
					else if('号'==birthday.charAt(i)){birthday=birthday.replace('号',' ');}
				}
				char a ='-';
				// The converted value must be longer than four characters with '-' at index 4,
				// that is a four-character year first; anything else sets flag5 and is rejected
				// below.
				if(birthday.length()>4){
				 char b=birthday.charAt(4);
				if(a!=b){flag5=true;}
				}
				else{flag5=true;}
			}
			if (birthday  == null  || "".equals(birthday)) {
				throw new AppException(1000043L,"出生日期为空或格式不正确");		
			}
			
			if(flag5){
				throw new AppException(1000043L,"出生日期为空或格式不正确");	
			}

			if ( certi_type == null || "".equals(certi_type)) {
				throw new AppException(1000043L,"证件类型为空或代码不正确");		
			}
			// The certificate type must exist in t_certi_type per checkceritppe.
			boolean flag = checkceritppe(certi_type);
			if(!flag){
				throw new AppException(1000043L,"证件类型为空或代码不正确");		
			}
			if(certi_code == null || "".equals(certi_code)){
				throw new AppException(1000043L,"证件号码为空");		
			}
			
			IDCardCheck  sd = new IDCardCheck();
			
			 // Only certificate type "1" goes through IDCardCheck; other types pass with any
			 // non-empty number.
			 boolean fl=!"1".equals(certi_type)||sd.check(certi_code);
			 if(!fl){
				throw new AppException(1000043L,"证件号码为空");		
			}
			
			// A true result from checkAccoBind is answered as no valid customer or binding, so
			// true rejects and false lets the list query run.
			boolean flag3 = dao.checkAccoBind(real_name, birthday, certi_type, certi_code, gender);
			if(flag3){
				throw new AppException(1000043L,"输入的客户非核心系统有效客户或无有效绑定账号，请核实");		
			}
			
	          list = dao.getAccoBindList(real_name, birthday, certi_type, certi_code, gender);

		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}

    /**
     * Counts rows in t_certi_type with the given type_id and returns true when the count is above
     * zero. With a null or empty type ID the WHERE clause is left off, so the whole table is
     * counted and any non-empty table gives true. Connection, statement and result set are
     * released by Tools.clear in the finally block, and failures are rethrown through
     * ExceptionFactory.parse.
     */
    public boolean checkceritppe(String typeid) throws Exception{
    	DBean db = new DBean();
    	Connection conn = null;
    	PreparedStatement pst = null;
    	ResultSet rs = null;
    	
    	StringBuffer sql = new StringBuffer(600);
    	sql.append("	select count(t.type_id)   NCOUNNT");
        sql.append("	from t_certi_type  t  "); 
    	 
    	boolean hasTypeId = typeid!=null&&!"".equals(typeid);
    	if(hasTypeId){
    		sql.append("	  WHERE T.type_id=?");
    	}

    	
    	  boolean flag = false;
    	int i=0;
    	try{
    		db.connect();
    		conn = db.getConnection();
    		pst = conn.prepareStatement(sql.toString());
    		if(hasTypeId){
    			pst.setString(1, typeid);
    		}
    		rs = pst.executeQuery();
    		
    		if(rs.next()){
    			i=rs.getInt(1);
    		}
    	}catch(Exception ex){
    		throw com.ralvafen.life.bean.pub.common.ExceptionFactory.parse(ex);
    	}finally{
    		com.ralvafen.life.bean.pub.common.Tools.clear(rs,pst,db);
    	}
    	if(i>0)
    		flag = true;
    	return flag;
    }
	
	/**
	 * 查询保单通知方式状态。客户ID、五项基本信息（姓名、证件类型、证件号码、性别、出生日期）、保单号码至少提供一项；
	 * 仅提供五项基本信息时校验性别与证件类型。
	 * @param map
	 */
	public List getPolicyNoticeWayStatus(Map map) {
		List list = new ArrayList();
		try {
			String customerIds = (String) map.get("CUSTOMER_ID");
			String customerName = (String) map.get("CUSTOMER_NAME");
			String authCertiType = (String) map.get("AUTH_CERTI_TYPE");
			String authCertiCode = (String) map.get("AUTH_CERTI_CODE");
			String customerSex = (String) map.get("CUSTOMER_SEX");
			String birthday = (String) map.get("BIRTHDAY");
			String policyCode = (String) map.get("POLICY_CODE");
			
			int count =0;
			// count is the number of the five basic fields (name, certificate type, certificate
			// number, sex, birthday) that Tools.msNull turns into an empty string; 0 means all
			// five were given. The count is also passed to the dao.
			if("".equals(Tools.msNull(customerName))){count++;}
			if("".equals(Tools.msNull(authCertiType))){count++;}
			if("".equals(Tools.msNull(authCertiCode))){count++;}
			if("".equals(Tools.msNull(customerSex))){count++;}
			if("".equals(Tools.msNull(birthday))){count++;}

			//如果客户信息为空，且保单号码也为空则报错
			if ("".equals(Tools.msNull(customerIds)) && "".equals(Tools.msNull(policyCode)) && count > 0) {
				throw new AppException(1000043L, "客户ID、五项基本信息、保单号码三项中至少一项不能为空！");
			}
			
			//校验客户信息
			if("".equals(Tools.msNull(customerIds)) && "".equals(Tools.msNull(policyCode))){
				// This block runs only when count is 0, so customerSex is non-empty here. Sex must
				// be M, N or F and the certificate type must pass dao.checkAuthCertiType; with a
				// customer ID or policy code present, both checks are skipped.
				if(!customerSex.equals("M") && !customerSex.equals("N") && !customerSex.equals("F")){
					throw new AppException(1000043L, "性别错误！");
				}
				if(!dao.checkAuthCertiType(authCertiType)){
					throw new AppException(1000043L, "证件类型错误！");
				}
			}
			
			list = dao.getPolicyNoticeWayStatus(customerIds, customerName, authCertiType, authCertiCode, customerSex, birthday, policyCode,count);
			
		} catch (Exception e) {
			list = InternetUtil.returnErrorMap(e);
		}
		return list;
	}
	
}
