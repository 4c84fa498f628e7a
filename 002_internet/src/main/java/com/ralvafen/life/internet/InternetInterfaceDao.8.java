/*
 * Reads policy, item and investment-account data for an internet self-service channel and returns
 * it as lists of maps. Each public method opens its own DBean connection and builds a fixed SQL
 * text. It binds either one policy code or a comma-separated list of applicant customer ids. It
 * then either passes the rows to InternetUtil.transRowRsToList or builds the maps row by row. The
 * two detail methods put a header map with RETURN_FLAG "0" and empty RETURN_MESSAGE and CHANGE_ID
 * first, followed by one map per item. No instance state is kept, so the methods can be called in
 * any order.
 */
package com.ralvafen.life.internet;

import com.ralvafen.life.bean.pub.code.CodeTable;
import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.ejb.entity.contractinvest.ContractInvestModel;
import com.ralvafen.life.ejb.entity.productfund.ProductFundModel;
import com.ralvafen.life.ps.common.framework.UnitsData;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no fields; every method gets and releases its own DBean, statement and result set inside a
 * try/finally.
 */
public class InternetInterfaceDao {
	/**
	 * 查询可变更领取方式的保单险种信息
	 * @param policyCode
	 * 保单号
	 * @return
	 * @throws Exception
	 */
	public List getPayAlterPolicyInfo(String policyCode)throws Exception{
		List list = new ArrayList();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			db.connect();
			Connection con = db.getConnection();
			StringBuilder accum = new StringBuilder();
			accum.append("SELECT A.ITEM_ID,");
			accum.append("       B.INTERNAL_ID,");
			accum.append("       B.PRODUCT_NAME,");
			// SA_LEVE_UNIT joins amount, benefit level and units with '/'. FM drops padding and
			// the 0099 mask keeps two to four decimals, so amount 100000, a NULL level and unit
			// 2.5 give '100000.00/0/2.50'. Amounts with more than seven integer digits print as
			// '#'.
			accum.append("       TO_CHAR(A.AMOUNT,'FM9999990.0099') || '/' || NVL(A.BENEFIT_LEVEL, 0) || '/' || TO_CHAR(NVL(A.UNIT, 0),'FM9999990.0099') SA_LEVE_UNIT,");
			// The paid-to age depends on CHARGE_PERIOD. 1 uses AGE_1 itself, and 2 adds
			// CHARGE_YEAR to AGE_1, so 30 and 20 give '至50岁'. 3 takes CHARGE_YEAR as the age. 6
			// divides CHARGE_YEAR by 12 before adding and floors, so 30 and 125 give '至40岁'. Any
			// other value yields NULL, which Oracle concatenates as empty, giving '至岁'.
			accum.append("       '至' || DECODE(A.CHARGE_PERIOD,");
			accum.append("                     1,");
			accum.append("                     A.AGE_1,");
			accum.append("                     2,");
			accum.append("                     A.AGE_1 + A.CHARGE_YEAR,");
			accum.append("                     3,");
			accum.append("                     A.CHARGE_YEAR,");
			accum.append("                     4,");
			accum.append("                     '终生交费',");
			accum.append("                     6,");
			accum.append("                     FLOOR(A.AGE_1 + A.CHARGE_YEAR / 12),");
			accum.append("                     NULL) || '岁' CHARGE_YEAR,");
			// Oracle date subtraction yields days, so a 7300-day term for an insured aged 30 gives
			// FLOOR(20 + 30) and the text '50岁'.
			accum.append("       FLOOR((A.END_DATE - A.VALIDATE_DATE) / 365 + A.AGE_1) || '岁' BEGIN_YEAR,");
			// D is outer-joined, so items without a pay-type row still appear with PAY_YEARS 0 and
			// PAY_TYPE 5. The name subquery applies the same default of 5, so the name matches the
			// returned type.
			accum.append("       NVL(D.PAY_ENSURE, 0) PAY_YEARS,");
			accum.append("       NVL(D.PAY_TYPE, 5) PAY_TYPE,");
			accum.append("       (SELECT TPT.PAY_NAME");
			accum.append("          FROM T_PAY_TYPE TPT");
			accum.append("         WHERE TPT.PAY_TYPE = NVL(D.PAY_TYPE, 5)) PAY_TYPE_NAME");
			accum.append("  FROM T_CONTRACT_PRODUCT A,");
			accum.append("       T_PRODUCT_LIFE     B,");
			accum.append("       T_CONTRACT_MASTER  C,");
			accum.append("       T_PRODUCT_PAY_TYPE D");
			accum.append(" WHERE A.POLICY_ID = C.POLICY_ID");
			accum.append("   AND C.POLICY_CODE = ?");
			accum.append("   AND A.LIABILITY_STATE = 1");// 有效
			accum.append("   AND A.SUSPEND = 'N'"); // 不停效
			accum.append("   AND A.PRODUCT_ID = B.PRODUCT_ID");
			accum.append("   AND C.LIABILITY_STATE = 1");// 有效
			accum.append("   AND C.SUSPEND = 'N'"); // 不停效
			accum.append("   AND A.PRODUCT_ID IN (1043, 127, 1069)");
			// The (+) on both the item id and the LIAB_ID literal keeps the liability filter
			// inside the outer join. As a plain condition it would drop every item that has no
			// matching D row.
			accum.append("   AND A.ITEM_ID = D.ITEM_ID(+)");
			accum.append("   AND D.LIAB_ID(+) = 303");
			// Any item that already has a T_PAY_DUE row for liability 303 is excluded, whatever
			// that row's other values are.
			accum.append("   AND NOT EXISTS (SELECT 1");
			accum.append("          FROM T_PAY_DUE D");
			accum.append("         WHERE D.POLICY_ID = A.POLICY_ID");
			accum.append("           AND D.ITEM_ID = A.ITEM_ID");
			accum.append("           AND D.LIAB_ID = 303)");
			pst = con.prepareStatement(accum.toString());

			pst.setString(1, policyCode);
			rs = pst.executeQuery();

			// The whole result set is handed to InternetUtil.transRowRsToList, and its return
			// value replaces the empty list.
			list =  InternetUtil.transRowRsToList(rs);

		} catch (Exception e) {
			throw e;
		} finally {
			// Runs in finally, so the result set, statement and DBean reach Tools.clear both after
			// success and after a rethrown exception.
			Tools.clear(rs, pst, db);
		}
		return list;
	}
	/**
	 * 查找满足变更投资比例条件的保单列表
	 * 1 根据保单投保人集合
	 * 2 保单有效且不停效
	 * 3 保单中存在有效且不停效的万能险
	 * @param customerIds
	 * 以逗号分隔的客户id
	 * @return
	 * @throws Exception
	 */
	public List getAssignRatePolicyList(String customerIds)throws Exception{
		List list = new ArrayList();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			db.connect();
			Connection con = db.getConnection();
			// 每个客户id绑定一个参数
			String[] ids = customerIds == null ? new String[] { null } : customerIds.split(",");
			StringBuilder marks = new StringBuilder();
			for (int i = 0; i < ids.length; i++) {
				marks.append(i == 0 ? "?" : ",?");
			}
			StringBuilder accum = new StringBuilder();
			accum.append("SELECT TCM.POLICY_CODE, TCP.ITEM_ID, TPL.INTERNAL_ID, TPL.PRODUCT_NAME");
			accum.append("  FROM T_CONTRACT_MASTER  TCM,");
			accum.append("       T_CUSTOMER         TC,");
			accum.append("       T_CONTRACT_PRODUCT TCP,");
			accum.append("       T_PRODUCT_LIFE     TPL");
			accum.append(" WHERE TCM.APPLICANT_ID = TC.CUSTOMER_ID");
			// Only placeholders are concatenated into the SQL and the ids are always bound. The
			// placeholder loop and the bind loop must therefore both stay driven by the same ids
			// array.
			accum.append("   AND TC.CUSTOMER_ID IN ("+ marks +")");
			accum.append("   AND TCM.POLICY_TYPE IN ('1', '3')");
			accum.append("   AND TCM.LOAN_STATUS <> '1'");
			accum.append("   AND TCM.LIABILITY_STATE = 1");// 有效
			accum.append("   AND TCM.SUSPEND = 'N'"); // 不停效
			accum.append("   AND TCM.POLICY_ID = TCP.POLICY_ID");
			// Each qualifying policy yields its main-item rows only, so one row per main item.
			accum.append("   AND TCP.PRODUCT_NUM = '100'"); // 主险
			accum.append("   AND TCP.PRODUCT_ID = TPL.PRODUCT_ID");
			// The EXISTS only asks whether some effective, non-suspended item of the policy has
			// BUSI_TYPE '3'. The returned row is still the main item, which may be of another
			// type.
			accum.append("   AND EXISTS (SELECT 1");
			accum.append("          FROM T_CONTRACT_PRODUCT A, T_PRODUCT_LIFE B");
			accum.append("         WHERE A.POLICY_ID = TCM.POLICY_ID");
			accum.append("           AND A.PRODUCT_ID = B.PRODUCT_ID");
			accum.append("           AND A.LIABILITY_STATE = 1");// 有效
			accum.append("           AND A.SUSPEND = 'N'"); // 不停效
			accum.append("           AND B.BUSI_TYPE = '3')");
			pst = con.prepareStatement(accum.toString());
			// JDBC parameters are 1-based, hence i + 1.
			for (int i = 0; i < ids.length; i++) {
				pst.setString(i + 1, ids[i] == null ? null : ids[i].trim());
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
	 * 查找保单万能险账户信息
	 * 返回List, 第一个元素为头信息Map:
	 * RETURN_FLAG  (0-正常；1-错误)
	 * RETURN_MESSAGE (错误信息)
	 * CHANGE_ID 变更id
	 * 其后每个元素为一个保单险种:
	 * ITEM_ID 保单险种id
	 * INTERNAL_ID 保单险种编码
	 * PRODUCT_NAME 保单险种名称(投连万能)
	 * ACCOUNT_LIST 险种销售账户列表
	 *   ACCOUNT_CODE 账户编码
	 *   ACCOUNT_NAME 账户名称
	 * ACCOUNT_OWN_LIST 保单险种关联账户列表
	 *   ACCOUNT_CODE 账户编码
	 *   ACCOUNT_NAME 账户名称
	 *   ACCUM_UNITS 累计单位数
	 *   ACCO_PERCENT 投资比例
	 * @param policyCode
	 * @return
	 * @throws Exception
	 */
	public List getPolicyInvestRateInfo(String policyCode) throws Exception {
		List list = new ArrayList();
		List<Map> mainList = new ArrayList();
		Map<String,Object> headMap = new HashMap<String,Object>();
		Map map = null;
		Map fundModelMap = null;
		Map inveetModelMap = null;
		List<Map> fundModelMapList = null;
		List<Map> inveetModelMapList = null;
		long itemId = 0L;
		long productId = 0;
		String internalId = "";
		String productName = "";
		ProductFundModel fmodel = null;
		ContractInvestModel imodel = null;
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			db.connect();
			Connection con = db.getConnection();
			// 查询保单险种
			StringBuilder accum = new StringBuilder();
			// D is listed without any join condition, so each item row repeats once per
			// T_PRODUCT_PAY_TYPE row; DISTINCT reduces this to one row per item. PRODUCT_ID is
			// selected only to look up the product's sales accounts below.
			accum.append("SELECT DISTINCT A.ITEM_ID, B.INTERNAL_ID, B.PRODUCT_NAME, A.PRODUCT_ID");
			accum.append("  FROM T_CONTRACT_PRODUCT A,");
			accum.append("       T_PRODUCT_LIFE     B,");
			accum.append("       T_CONTRACT_MASTER  C,");
			accum.append("       T_PRODUCT_PAY_TYPE D");
			accum.append(" WHERE A.POLICY_ID = C.POLICY_ID");
			accum.append("   AND C.POLICY_CODE = ?");
			accum.append("   AND A.LIABILITY_STATE = 1");// 有效
			accum.append("   AND C.LOAN_STATUS <> '1'"); // 没有贷款
			accum.append("   AND A.PRODUCT_ID = B.PRODUCT_ID");
			accum.append("   AND C.LIABILITY_STATE = 1");// 有效
			accum.append("   AND C.SUSPEND = 'N'"); // 不停效
			accum.append("   AND A.SUSPEND = 'N'"); // 不停效
			accum.append("   AND B.BUSI_TYPE = '3'");// 投连万能

			pst = con.prepareStatement(accum.toString());

			pst.setString(1, policyCode);
			rs = pst.executeQuery();

			// Each row becomes one item map. Both list variables are reset to null first, so an
			// item without accounts gets null instead of the previous item's list.
			while (rs.next()) {
				map = new HashMap();
				fundModelMapList = null;
				inveetModelMapList = null;
				itemId = rs.getLong("ITEM_ID");
				productId = rs.getLong("PRODUCT_ID");
				internalId = rs.getString("INTERNAL_ID");
				productName = rs.getString("PRODUCT_NAME");
				// ITEM_ID is stored here as a Long, while getPolicyReducePaidup stores it as a
				// String.
				map.put("ITEM_ID", itemId);
				map.put("INTERNAL_ID",internalId);
				map.put("PRODUCT_NAME",productName);

				// 查询险种销售账户
				ProductFundModel[] fundModel = UnitsData.getProductFundModelByProductId(productId);
				if (fundModel != null && fundModel.length > 0) {
					fundModelMapList = new ArrayList<Map>();
					String accountCode = "";
					String accountName = "";
					for (ProductFundModel element : fundModel) {
						fundModelMap = new HashMap();
						fmodel = element;
						accountCode = fmodel.getFundCode();
						//销售账户的编码及名称
						accountName = CodeTable.getCodeDesc("T_FUND", accountCode);
						fundModelMap.put("ACCOUNT_CODE", accountCode);
						fundModelMap.put("ACCOUNT_NAME", accountName);
						fundModelMapList.add(fundModelMap);
					}
				}
				// When UnitsData returns null or an empty array, the key is still put, with a null
				// value rather than an empty list.
				map.put("ACCOUNT_LIST",fundModelMapList);
				//查询险种相关账户
				// 客户关联保单险种的账户
				ContractInvestModel[] inveetModel = UnitsData.getContractInvestModelByItemId(itemId);
				if (inveetModel != null && inveetModel.length > 0) {
					inveetModelMapList = new ArrayList<Map>();
					String accountCode = "";
					String accountName = "";
					BigDecimal accumUnits = new BigDecimal(0);
					String accoPercent = "";
					for (ContractInvestModel element : inveetModel) {
						inveetModelMap = new HashMap();
						imodel = element;
						accountCode = imodel.getAccountCode();
						accountName = CodeTable.getCodeDesc("T_FUND", accountCode);
						// Every ContractInvestModel must carry non-null accum units and assign
						// rate, since toString and doubleValue are called on them directly.
						// ACCO_PERCENT is the assign rate turned into a double and formatted by
						// Tools.doubleToStr.
						accumUnits = imodel.getAccumUnits();
						accoPercent = Tools.doubleToStr(imodel.getAssignRate()
								.doubleValue(), 2, false, false);
						inveetModelMap.put("ACCOUNT_CODE", accountCode);
						inveetModelMap.put("ACCOUNT_NAME", accountName);
						inveetModelMap.put("ACCUM_UNITS", accumUnits.toString());
						inveetModelMap.put("ACCO_PERCENT", accoPercent);
						inveetModelMapList.add(inveetModelMap);
					}
				}
				map.put("ACCOUNT_OWN_LIST",inveetModelMapList);
				mainList.add(map);
			}
			// The header is filled only after all rows are read. If a lookup fails midway, the
			// exception propagates and no partial list is returned.
			headMap.put("RETURN_FLAG","0");
			headMap.put("RETURN_MESSAGE","");
			headMap.put("CHANGE_ID","");

			// The header is always element 0, and the item maps follow from index 1; with no
			// matching items the list holds only the header.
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
	 * 查询满足减额缴清条件的保单列表
	 * 1 保单有效且不停效
	 * 2 保单年度>=3年
	 * 3 保单无贷款
	 * 4 保单所有险种均允许减额缴清
	 * 返回list
	 * POLICY_CODE 保单号
	 * ITEM_ID 保单险种id
	 * INTERNAL_ID 产品内部编码
	 * PRODUCT_NAME 产品名称
	 * PAY_DUE_DATE 交至日
	 * NEXT_DIS_PREM 下期扣款金额
	 * @param customerIds
	 * 以逗号分隔的客户id
	 * @return
	 * @throws Exception
	 */
	public List getReducePaidupPolicyList(String customerIds) throws Exception {
		List list = new ArrayList();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			db.connect();
			Connection con = db.getConnection();
			// 每个客户id绑定一个参数
			String[] ids = customerIds == null ? new String[] { null } : customerIds.split(",");
			StringBuilder marks = new StringBuilder();
			for (int i = 0; i < ids.length; i++) {
				marks.append(i == 0 ? "?" : ",?");
			}
			StringBuilder accum = new StringBuilder();
			accum.append("SELECT TCM.POLICY_CODE, TCP.ITEM_ID, TPL.INTERNAL_ID, TPL.PRODUCT_NAME， TCP.PAY_TO_DATE PAY_DUE_DATE, TCM.NEXT_DISCOUNT_PREM NEXT_DIS_PREM");
			accum.append("  FROM T_CONTRACT_MASTER  TCM,");
			accum.append("       T_CUSTOMER         TC,");
			accum.append("       T_CONTRACT_PRODUCT TCP,");
			accum.append("       T_PRODUCT_LIFE     TPL");
			accum.append(" WHERE TCM.APPLICANT_ID = TC.CUSTOMER_ID");
			accum.append("   AND TC.CUSTOMER_ID IN ("+ marks +")");
			accum.append("   AND TCM.POLICY_TYPE IN ('1', '3')");
			accum.append("   AND TCM.LOAN_STATUS <> '1'");
			// POLICY_YEAR and PREM_STATUS are tested on the policy master, not on the item.
			accum.append("   AND TCM.POLICY_YEAR >= 3"); // 保单年度>=3年
			accum.append("   AND TCM.LIABILITY_STATE = 1");// 保单状态有效
			accum.append("   AND TCM.SUSPEND = 'N'"); // 保单不停效
			accum.append("   AND TCM.PREM_STATUS = 1");
			accum.append("   AND TCM.POLICY_ID = TCP.POLICY_ID");
			accum.append("   AND TCP.PRODUCT_NUM = '100'"); // 主险
			accum.append("   AND TCP.PRODUCT_ID = TPL.PRODUCT_ID");
			accum.append("   AND PKG_LIFE_PS_PUB_LOAN.IS_POLICY_HAS_LOAN(TCM.POLICY_ID) < 1");// 无贷款
			// 保单所有险种均允许减额缴清
			accum.append("   AND NOT EXISTS (SELECT 1");
			accum.append("          FROM T_CONTRACT_PRODUCT A, T_PRODUCT_LIFE B");
			accum.append("         WHERE A.POLICY_ID = TCM.POLICY_ID");
			accum.append("           AND A.PRODUCT_ID = B.PRODUCT_ID");
			// A single item whose product has REDUCE_PAIDUP 'N' excludes the whole policy.
			// Products with NULL there do not match 'N' and therefore do not exclude it.
			accum.append("           AND B.REDUCE_PAIDUP = 'N')");
			// Also requires at least one T_POLICY_PRODUCT row of the policy with DECISION_ID 1
			// whose item has PREM_STATUS 1.
			accum.append("   AND EXISTS (SELECT 1");
			accum.append("          FROM T_POLICY_PRODUCT TPP, T_CONTRACT_PRODUCT C");
			accum.append("         WHERE TPP.POLICY_ID = TCM.POLICY_ID");
			accum.append("           AND TPP.ITEM_ID = C.ITEM_ID");
			accum.append("           AND C.PREM_STATUS = 1");
			accum.append("           AND TPP.DECISION_ID = 1)");

			pst = con.prepareStatement(accum.toString());
			for (int i = 0; i < ids.length; i++) {
				pst.setString(i + 1, ids[i] == null ? null : ids[i].trim());
			}
			rs = pst.executeQuery();
			// Rows go through InternetUtil.transRowRsToList unchanged, so the column aliases
			// PAY_DUE_DATE and NEXT_DIS_PREM are the names the caller sees.
			list = InternetUtil.transRowRsToList(rs);
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
		return list;
	}
	/**
	 * 查询保单满足减额缴清条件的险种信息
	 * 1 保单有效且不停效
	 * 2 保单年度>=3年
	 * 3 保单无贷款
	 * 4 保单所有险种均允许减额缴清
	 * 返回List, 第一个元素为头信息Map(RETURN_FLAG, RETURN_MESSAGE, CHANGE_ID),
	 * 其后每个元素为一个险种:
	 * ITEM_ID 保单险种id
	 * INTERNAL_ID 产品内部编码
	 * PRODUCT_NAME 产品名称
	 * CHARGE_NAME 缴费类型
	 * FEE_DATE 缴费日期
	 * SA_LEVE_UNIT 保额/档次/份数
	 * NEXT_DIS_PREM 下期扣款金额
	 * PAIDUP_AMOUNT 减额缴清后保额
	 * @param policyCode
	 * 保单号
	 * @return
	 * @throws Exception
	 */
	public List getPolicyReducePaidup(String policyCode) throws Exception {
		List list = new ArrayList();
		List<Map> mainList = new ArrayList();
		Map<String,Object> headMap = new HashMap<String,Object>();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;

		try {
			db.connect();
			Connection con = db.getConnection();
			StringBuilder accum = new StringBuilder();
			accum.append("SELECT A.ITEM_ID,");
			accum.append("       B.INTERNAL_ID,");
			accum.append("       B.PRODUCT_NAME,");
			accum.append("       A.RENEWAL_TYPE,");
			accum.append("       (SELECT TPM.CHARGE_NAME");
			accum.append("          FROM T_CHARGE_MODE TPM");
			accum.append("         WHERE TPM.CHARGE_TYPE = A.RENEWAL_TYPE) CHARGE_NAME,");
			// PAIDUP_DATE is returned as text in the 'YYYY-MM-DD' pattern, so FEE_DATE is never a
			// Date object.
			accum.append("       TO_CHAR(A.PAIDUP_DATE,'YYYY-MM-DD') FEE_DATE,");
			accum.append("       TO_CHAR(A.AMOUNT,'FM9999990.0099') || '/' || NVL(A.BENEFIT_LEVEL, 0) || '/' || TO_CHAR(NVL(A.UNIT, 0),'FM9999990.0099') SA_LEVE_UNIT,");
			accum.append("       A.NEXT_DISCOUNT_PREM NEXT_DIS_PREM");
			accum.append("  FROM T_CONTRACT_PRODUCT A, T_PRODUCT_LIFE B, T_CONTRACT_MASTER C");
			accum.append(" WHERE A.POLICY_ID = C.POLICY_ID");
			accum.append("   AND PKG_LIFE_PS_PUB_LOAN.IS_POLICY_HAS_LOAN(C.POLICY_ID) < 1");
			// 保单所有险种均允许减额缴清
			accum.append("   AND NOT EXISTS (SELECT 1");
			// Inside this subquery the aliases A and B name new table instances that shadow the
			// outer A and B. The subquery is tied to the outer row only through C.POLICY_ID.
			accum.append("          FROM T_CONTRACT_PRODUCT A, T_PRODUCT_LIFE B");
			accum.append("         WHERE A.POLICY_ID = C.POLICY_ID");
			accum.append("           AND A.PRODUCT_ID = B.PRODUCT_ID");
			accum.append("           AND B.REDUCE_PAIDUP = 'N')");
			accum.append("   AND EXISTS (SELECT 1");
			accum.append("          FROM T_POLICY_PRODUCT TPP, T_CONTRACT_PRODUCT D");
			accum.append("         WHERE TPP.POLICY_ID = C.POLICY_ID");
			accum.append("           AND TPP.ITEM_ID = D.ITEM_ID");
			accum.append("           AND D.PREM_STATUS = 1");
			accum.append("           AND TPP.DECISION_ID = 1)");
			// The policy-level conditions mirror getReducePaidupPolicyList, but every effective
			// item of the policy is returned, not only the main item.
			accum.append("   AND C.POLICY_CODE = ?");
			//保单状态有效
			accum.append("   AND C.LIABILITY_STATE = 1");
			//保单不停效
			accum.append("   AND C.SUSPEND = 'N'");
			//没有贷款
			accum.append("   AND C.LOAN_STATUS <> '1'");
			accum.append("   AND A.PRODUCT_ID = B.PRODUCT_ID");
			accum.append("   AND A.LIABILITY_STATE = 1");
			//保单年度>=3年
			accum.append("   AND C.POLICY_YEAR >= 3");

			pst = con.prepareStatement(accum.toString());

			pst.setString(1, policyCode);
			rs = pst.executeQuery();

			long itemId = 0L;
			Map map = null;
			// Each row triggers getPaidupAmount: one stored-procedure call on its own connection
			// per item, made while this result set is still open.
			while (rs.next()) {
				//查询减额缴清固定保额
				map = new HashMap();
				itemId = rs.getLong("ITEM_ID");
				// Unlike getPolicyInvestRateInfo, ITEM_ID is stored as a String here.
				map.put("ITEM_ID", String.valueOf(itemId));
				map.put("INTERNAL_ID", rs.getString("INTERNAL_ID"));
				map.put("PRODUCT_NAME", rs.getString("PRODUCT_NAME"));
				map.put("CHARGE_NAME", rs.getString("CHARGE_NAME"));
				map.put("FEE_DATE", rs.getString("FEE_DATE"));
				map.put("SA_LEVE_UNIT", rs.getString("SA_LEVE_UNIT"));
				map.put("NEXT_DIS_PREM", rs.getString("NEXT_DIS_PREM"));
				// PAIDUP_AMOUNT is already a two-decimal string when it is put into the map.
				map.put("PAIDUP_AMOUNT", getPaidupAmount(itemId));
				mainList.add(map);
			}
			headMap.put("RETURN_FLAG","0");
			headMap.put("RETURN_MESSAGE","");
			headMap.put("CHANGE_ID","");
			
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
	 * 查询减额缴清保额
	 * @param itemId
	 * 险种主键
	 * @return
	 * @throws Exception
	 */
	private String getPaidupAmount(long itemId) throws Exception {
		DBean db = new DBean();
		CallableStatement cstmt = null;
		BigDecimal reducePaidup = null;
		try {
			db.connect();
			Connection con = db.getConnection();
			cstmt = con
					.prepareCall("{call pkg_life_ps_calc_ci.p_reduce_paidup(?,?,?,?)}");
			cstmt.setLong(1, itemId);
			// java.sql.Date.valueOf only accepts yyyy-[m]m-[d]d text, so Tools.Date2String must
			// produce that form; the time of day is dropped and the current date is passed.
			cstmt.setDate(2, java.sql.Date.valueOf(Tools.Date2String(new Date())));
			// The third input is bound as 0; the fourth parameter is the NUMERIC result, read back
			// after execute.
			cstmt.setLong(3, 0);
			cstmt.registerOutParameter(4, Types.NUMERIC);
			cstmt.execute();
			reducePaidup = cstmt.getBigDecimal(4);
			// A NULL result becomes 0, so an item the procedure returns nothing for reports
			// "0.00".
			if (reducePaidup == null) {
				reducePaidup = new BigDecimal(0);
			}
			cstmt.close();
		} catch (Exception e) {
			throw e;
		} finally {
			// cstmt is closed above and also passed here, with no result set, alongside the DBean
			// this method opened.
			Tools.clear(null, cstmt, db);
		}
		// HALF_EVEN rounds ties to the even digit, so 1234.565 becomes "1234.56" and 1234.575
		// becomes "1234.58". String.valueOf of the scaled value keeps both decimals, so zero
		// becomes "0.00".
		return String.valueOf(reducePaidup.setScale(2, BigDecimal.ROUND_HALF_EVEN));
	}
	/**
	 * 查询自动垫缴保单列表
	 * 1 保单状态有效
	 * 2 保单不停效
	 * 3 保单状态是自动垫缴状态
	 *
	 * @param customerIds
	 * 以逗号分隔的客户id
	 * @return
	 * @throws Exception
	 */
	public List getAutoPremPolicyList(String customerIds) throws Exception {
		List list = new ArrayList();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			db.connect();
			Connection con = db.getConnection();
			// 每个客户id绑定一个参数
			String[] ids = customerIds == null ? new String[] { null } : customerIds.split(",");
			StringBuilder marks = new StringBuilder();
			for (int i = 0; i < ids.length; i++) {
				marks.append(i == 0 ? "?" : ",?");
			}
			StringBuilder accum = new StringBuilder();
			accum.append("SELECT TCM.POLICY_CODE,");
			accum.append("       (SELECT T.STATUS_NAME");
			accum.append("          FROM T_PREM_STATUS T");
			// The status name is looked up from the main item's PREM_STATUS, while the filter
			// below tests the policy's PREM_STATUS. The name shown can therefore differ from the
			// status that selected the policy.
			accum.append("         WHERE T.STATUS_ID = TCP.PREM_STATUS) PREM_STATUS_NAME,");
			accum.append("       TCP.ITEM_ID,");
			accum.append("       TPL.INTERNAL_ID,");
			accum.append("       TPL.PRODUCT_NAME");
			accum.append("  FROM T_CONTRACT_MASTER  TCM,");
			accum.append("       T_CUSTOMER         TC,");
			accum.append("       T_CONTRACT_PRODUCT TCP,");
			accum.append("       T_PRODUCT_LIFE     TPL");
			accum.append(" WHERE TCM.APPLICANT_ID = TC.CUSTOMER_ID");
			accum.append("   AND TC.CUSTOMER_ID IN ("+ marks +")");
			accum.append("   AND TCM.POLICY_TYPE IN ('1', '3')");
			accum.append("   AND TCM.LOAN_STATUS <> '1'");
			accum.append("   AND TCM.LIABILITY_STATE = 1");// 1 保单状态有效
			accum.append("   AND TCM.SUSPEND = 'N'"); // 2 保单不停效
			accum.append("   AND TCM.PREM_STATUS = 7"); // 3 保单状态是自动垫缴状态
			accum.append("   AND TCM.POLICY_ID = TCP.POLICY_ID");
			accum.append("   AND TCP.PRODUCT_NUM = '100'"); // 主险
			accum.append("   AND TCP.PRODUCT_ID = TPL.PRODUCT_ID");
			pst = con.prepareStatement(accum.toString());
			for (int i = 0; i < ids.length; i++) {
				pst.setString(i + 1, ids[i] == null ? null : ids[i].trim());
			}
			rs = pst.executeQuery();
			// Rows are converted by InternetUtil.transRowRsToList, and PREM_STATUS_NAME is NULL
			// when T_PREM_STATUS has no matching STATUS_ID.
			list = InternetUtil.transRowRsToList(rs);
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
		return list;
	}
}
