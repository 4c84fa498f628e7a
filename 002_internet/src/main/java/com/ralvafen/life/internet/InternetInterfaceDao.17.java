/*
 * Looks up policy data for an internet channel. One query lists the policies linked to a set of
 * customers, and another lists the survival-benefit payment records of one policy, with bank
 * details added to each record. Each public method opens its own DBean connection, builds a fixed
 * SQL text and binds values through a PreparedStatement. It then releases the result set,
 * statement and connection through Tools.clear in a finally block. getSurPolicyList turns a
 * comma-separated id string into a bound IN list with splitIds and buildPlaceholders.
 * getSurInfoList calls getSurBankInfo once per payment row, and that call opens a further
 * connection and runs a stored procedure.
 */
package com.ralvafen.life.internet;
import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.Tools;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has no fields, so every call is independent and owns the connections it opens.
 */
public class InternetInterfaceDao {

	/**下载保单
	 * @param customerIds 客户ID列表，以逗号分隔，逐个绑定到 IN 子句
	 * @return 保单列表
	 * @throws Exception
	 */
	public List getSurPolicyList(String customerIds)throws Exception {

		List list = new ArrayList();

		// rs and pst start as null so the finally block can hand over whatever was created before
		// a failure.
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			db.connect();
			Connection con = db.getConnection();
	
			// Example: the input " 12, ,34," gives ids [12, 34] and the placeholder text "?,?".
			// That same text is inserted into both halves of the UNION.
			List<String> idList = splitIds(customerIds);
			String placeholders = buildPlaceholders(idList.size());

			StringBuilder accum = new StringBuilder();
			// The outer select wraps the UNION so the merged rows from both branches are ordered
			// by VALIDATE_DATE as one set.
			accum.append("\t\t\tselect * from (                                ");
			accum.append("\t\t\tSELECT T.POLICY_CODE,                                  ");
			accum.append("\t\t       T.VALIDATE_DATE,                                    ");
			accum.append("\t\t       T.LIABILITY_STATE || '-' || S.STATUS_NAME STATUS,   ");
			accum.append("\t\t       C.REAL_NAME AS HOLDERNAME,                          ");
			accum.append("\t\t       C1.REAL_NAME AS INSURANTNAME,                       ");
			accum.append("\t\t       L.PRODUCT_NAME,                                     ");
			accum.append("\t\t       TA.REAL_NAME AGENTNAME                              ");
			accum.append("\t\t  FROM T_CONTRACT_MASTER  T,                               ");
			accum.append("\t\t       T_LIABILITY_STATUS S,                               ");
			accum.append("\t\t       T_CUSTOMER         C,                               ");
			accum.append("\t\t       T_CUSTOMER         C1,                              ");
			accum.append("\t\t       T_CONTRACT_PRODUCT P,                               ");
			accum.append("\t\t       T_PRODUCT_LIFE     L,                               ");
			accum.append("\t\t       T_AGENT            TA                               ");
			// First branch: policies where a given customer is the applicant, limited to sell
			// channels 1, 3 and 5.
			accum.append("\t\t WHERE T.AGENT_ID = TA.AGENT_ID                            ");
			accum.append("\t\t   AND P.POLICY_ID = T.POLICY_ID                           ");
			accum.append("\t\t   AND L.PRODUCT_ID = P.PRODUCT_ID                         ");
			accum.append("\t\t   AND P.INSURED_1 = C1.CUSTOMER_ID                        ");
			accum.append("\t\t   AND T.APPLICANT_ID = C.CUSTOMER_ID                      ");
			accum.append("\t\t   AND S.STATUS_ID = T.LIABILITY_STATE                     ");
			accum.append("\t\t   AND T.SELL_CHANNEL IN (1, 3, 5)                         ");
			// Only the contract product row whose PRODUCT_NUM is '100' is joined, so that row
			// decides the product name and the insured shown for each policy.
			accum.append("\t\t   AND P.PRODUCT_NUM = '100'                               ");
			// Only question-mark markers are concatenated into the text; the ids themselves are
			// bound later, so their content never becomes part of the SQL.
			accum.append("\t\t   AND T.APPLICANT_ID IN ("+placeholders+")");
			// Keeps a policy only if it has at least one pay plan with liability 301, 302, 303 or
			// 315 and a PAY_NUM of at least 1. The second branch repeats this filter.
			accum.append("\t\t   AND EXISTS (SELECT 1   FROM T_PAY_PLAN A           ");
			accum.append("\t\t   WHERE A.LIAB_ID IN (301, 302, 303, 315)\t AND A.PAY_NUM >= 1   ");
			//领取次数>=1
			accum.append("\t\t   AND A.POLICY_ID = T.POLICY_ID   )      ");
			// UNION rather than UNION ALL drops identical rows, so a policy whose applicant and
			// insured are both in the id list is returned once.
			accum.append("\t\tUNION                                                      ");
			// Second branch: policies where a given customer is the first insured. Unlike the
			// first branch, it applies no SELL_CHANNEL filter.
			accum.append("\t\tSELECT T.POLICY_CODE,                                      ");
			accum.append("\t\t       T.VALIDATE_DATE,                                    ");
			accum.append("\t\t       T.LIABILITY_STATE || '-' || S.STATUS_NAME STATUS,   ");
			accum.append("\t\t       C.REAL_NAME AS HOLDERNAME,                          ");
			accum.append("\t\t       C1.REAL_NAME AS INSURANTNAME,                       ");
			accum.append("\t\t       L.PRODUCT_NAME,                                     ");
			accum.append("\t\t       TA.REAL_NAME AGENTNAME                              ");
			accum.append("\t\t  FROM T_CONTRACT_MASTER  T,                               ");
			accum.append("\t\t       T_LIABILITY_STATUS S,                               ");
			accum.append("\t\t       T_CUSTOMER         C,                               ");
			accum.append("\t\t       T_CONTRACT_PRODUCT P,                               ");
			accum.append("\t\t       T_CUSTOMER         C1,                              ");
			accum.append("\t\t       T_PRODUCT_LIFE     L,                               ");
			accum.append("\t\t       T_AGENT            TA                               ");
			accum.append("\t\t WHERE T.AGENT_ID = TA.AGENT_ID                            ");
			accum.append("\t\t   AND L.PRODUCT_ID = P.PRODUCT_ID                         ");
			accum.append("\t\t   AND T.LIABILITY_STATE = S.STATUS_ID                     ");
			accum.append("\t\t   AND C.CUSTOMER_ID = T.APPLICANT_ID                      ");
			accum.append("\t\t   AND C1.CUSTOMER_ID = P.INSURED_1                        ");
			accum.append("\t\t   AND P.POLICY_ID = T.POLICY_ID                           ");
			accum.append("\t\t   AND P.PRODUCT_NUM = '100'                                ");
			accum.append("\t\t   AND P.INSURED_1 IN ("+placeholders+")");
			accum.append("\t\t   AND EXISTS (SELECT 1   FROM T_PAY_PLAN A           ");
			accum.append("\t\t   WHERE A.LIAB_ID IN (301, 302, 303, 315)\t AND A.PAY_NUM >= 1   ");
			//领取次数>=1
			accum.append("\t\t   AND A.POLICY_ID = T.POLICY_ID   )      ");
			accum.append("\t\t\t)  order by VALIDATE_DATE desc                              ");
			pst = con.prepareStatement(accum.toString());
			// Binding follows the order of the markers in the text: the applicant list comes
			// first, then the insured list. With ids [12, 34], parameters 1 and 2 receive 12 and
			// 34 for APPLICANT_ID, and parameters 3 and 4 receive them again for INSURED_1.
			int index = 1;
			for (String id : idList) {
				pst.setString(index++, id);
			}
			// Continues from the running index; restarting at 1 would overwrite the applicant
			// values and leave the insured markers unbound.
			for (String id : idList) {
				pst.setString(index++, id);
			}
			rs	= pst.executeQuery();

			// Row conversion is left to InternetUtil, and its returned list replaces the empty one
			// created above.
			list = InternetUtil.transRowRsToList(rs);
		}catch (Exception e) {
			// Exceptions reach the caller unchanged, while the finally block still runs.
			throw e;
		}finally{
			// Runs on both success and failure, so rs or pst may still be null here when the
			// failure came early.
			Tools.clear(rs,pst,db);
		}

		return list;
	}

	/**下载保单
	 * @param policyCode 保单号
	 * @return 首项为返回头信息，其后为领取明细
	 * @throws Exception
	 */
	public List getSurInfoList(String policyCode)throws Exception {

		// Returned list: headMap at index 0, followed by every detail map gathered in mainList, in
		// query order.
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
			// The outer join to T_POLICY_FEE C can repeat a fee row, and C adds no selected
			// columns, so DISTINCT collapses those repeats into one row per distinct result.
			accum.append("\t\t\tSELECT DISTINCT B.FEE_ID,                              ");
			accum.append("            (SELECT TPL.PRODUCT_NAME                              ");
			accum.append("               FROM T_CONTRACT_PRODUCT TCP, T_PRODUCT_LIFE TPL    ");
			accum.append("              WHERE TCP.PRODUCT_ID = TPL.PRODUCT_ID               ");
			accum.append("               AND TCP.ITEM_ID = A.ITEM_ID) PRODUCT_NAME,         ");
			accum.append("            B.AUTH_DRAW || '-' ||                                 ");
			accum.append("            (SELECT TAD.AUTH_NAME                                 ");
			accum.append("               FROM T_AUTH_DRAW TAD                               ");
			accum.append("              WHERE TAD.AUTH_DRAW = B.AUTH_DRAW) AUTH_NAME,       ");
			// Gives each liability code a fixed label. The WHERE clause admits only these four
			// codes, so every returned row receives one.
			accum.append("            CASE A.LIAB_ID                                        ");
			accum.append("              WHEN 301 THEN                                       ");
			accum.append("               '301-生存金'                                       ");
			accum.append("              WHEN 302 THEN                                       ");
			accum.append("               '302-年金'                                         ");
			accum.append("              WHEN 303 THEN                                       ");
			accum.append("               '303-满期金'                                       ");
			accum.append("              WHEN 315 THEN                                       ");
			accum.append("               '315-生存金'                                       ");
			accum.append("            END LIAB_NAME,                                        ");
			// MONEY_NAME and MONEY_UNIT both start with the MONEY_ID of the policy, followed by
			// the matching name or unit text.
			accum.append("TCM.MONEY_ID || '-' ||                                            ");
			accum.append("            (SELECT TM.MONEY_NAME                                 ");
			accum.append("               FROM T_MONEY TM                                    ");
			accum.append("              WHERE TM.MONEY_ID = TCM.MONEY_ID) MONEY_NAME,       ");
			accum.append("           TCM.MONEY_ID || '-' ||                                 ");
			accum.append("            (SELECT TM.UNIT_CN                                    ");
			accum.append("               FROM T_MONEY TM                                    ");
			accum.append("              WHERE TM.MONEY_ID = TCM.MONEY_ID) MONEY_UNIT,       ");
			// Sums the non-null amounts of all rows sharing this FEE_ID with type 81, 83, 85 or 87
			// and FEE_STATUS other than 2. It rounds to two places and formats with a forced digit
			// before the point, so 1234.5 becomes "1234.50" and 0.4 becomes "0.40". TRIM removes
			// the leading blank that TO_CHAR reserves for the sign.
			accum.append("            (SELECT TRIM(TO_CHAR(ROUND(SUM(NVL(PF.FEE_AMOUNT, 0)), 2), ");
			accum.append("                                 '999999999990.00'))                   ");
			accum.append("               FROM T_PAY_FEE PF                                  ");
			accum.append("              WHERE PF.FEE_TYPE IN (81, 83, 85, 87)               ");
			accum.append("                AND PF.FEE_STATUS <> 2                           ");
			accum.append("                AND PF.FEE_ID = B.FEE_ID) FEE_AMOUNT,          ");
			// The due date of the fee's pay-due record is also the sort key of the result.
			accum.append("            (SELECT TPD.PAY_DUE_DATE                             ");
			accum.append("               FROM T_PAY_DUE TPD                                ");
			accum.append("              WHERE TPD.PAY_ID = B.DUE_ID) DISTRIBUTE_DATE,    ");
			// DRAW_DATE, first case: the fee's own change has a completed (FEE_STATUS 1) policy
			// fee of type 32 or 69, and that fee's finish time is formatted as yyyy-mm-dd.
			accum.append("                CASE                                                   ");
			accum.append("                  WHEN (SELECT COUNT(*)                                 ");
			accum.append("                          FROM T_POLICY_FEE TPF                         ");
			accum.append("                         WHERE TPF.CHANGE_ID = B.CHANGE_ID              ");
			accum.append("                           AND TPF.FEE_STATUS = 1                       ");
			accum.append("                           AND TPF.FEE_TYPE in (32, 69)) > 0 THEN       ");
			accum.append("                   (SELECT TO_CHAR(TPF.FINISH_TIME, 'yyyy-mm-dd')       ");
			accum.append("                      FROM T_POLICY_FEE TPF                             ");
			accum.append("                     WHERE TPF.CHANGE_ID = B.CHANGE_ID                  ");
			accum.append("                       AND TPF.FEE_STATUS = 1                           ");
			accum.append("                       AND TPF.FEE_TYPE in (32, 69))                    ");
			// Second case applies when the first does not. It needs a later change on the same
			// policy with service 450 and status '3' that has a completed 32 or 69 fee and a
			// deposit entry with code '5' equal to this fee's amount. It then takes the latest
			// finish time over later completed service-450 changes with such fees.
			accum.append("                  when (select count(*)                                 ");
			accum.append("                          from t_policy_change pc, t_policy_fee pf ,t_cust_deposit_list aa  ");
			accum.append("                         where pc.policy_id = pf.policy_id              ");
			accum.append("                           and pc.change_id = pf.change_id              ");
			accum.append("                           and pc.policy_id = b.policy_id               ");
			accum.append("                           and pc.change_id > b.change_id               ");
			accum.append("                           and aa.change_id = pf.change_id               ");
			accum.append("                           and aa.deposit_code = '5'                    ");
			accum.append("                           and aa.deposit_amount = b.fee_amount         ");
			accum.append("                           and pf.fee_status = 1                        ");
			accum.append("                           and pf.fee_type in (32, 69)                  ");
			accum.append("                           and pc.change_status = '3'                   ");
			accum.append("                           and pc.service_id = 450                      ");
			accum.append("                           and pc.change_id > b.change_id) > 0 then     ");
			accum.append("                   (select to_char(max(pf.finish_time), 'yyyy-mm-dd')        ");
			accum.append("                      from t_policy_change pc, t_policy_fee pf          ");
			accum.append("                     where pc.policy_id = pf.policy_id                  ");
			accum.append("                       and pc.change_id = pf.change_id                  ");
			accum.append("                       and pc.policy_id = b.policy_id                   ");
			accum.append("                       and pc.change_id > b.change_id                   ");
			accum.append("                       and pc.service_id = 450                          ");
			accum.append("                       and pc.change_status = '3'                       ");
			accum.append("                       and pf.fee_status = 1                            ");
			accum.append("                       and pf.fee_type in (32, 69))                     ");
			accum.append("                  ELSE                                                  ");
			accum.append("                   ''                                                   ");
			accum.append("                END DRAW_DATE,                                          ");
			// IS_DRAW tests the same two conditions as DRAW_DATE and yields '是' when either holds,
			// otherwise '否'.
			accum.append("                CASE                                                    ");
			accum.append("                  WHEN (SELECT COUNT(*)                                 ");
			accum.append("                          FROM T_POLICY_FEE TPF                         ");
			accum.append("                         WHERE TPF.CHANGE_ID = B.CHANGE_ID              ");
			accum.append("                           AND TPF.FEE_STATUS = 1                       ");
			accum.append("                           AND TPF.FEE_TYPE in (32, 69)) > 0 THEN       ");
			accum.append("                   '是'                                                 ");
			accum.append("                  when (select count(*)                                 ");
			accum.append("                          from t_policy_change pc, t_policy_fee pf ,t_cust_deposit_list aa       ");
			accum.append("                         where pc.policy_id = pf.policy_id              ");
			accum.append("                           and pc.change_id = pf.change_id              ");
			accum.append("                           and pc.policy_id = b.policy_id               ");
			accum.append("                           and pc.change_id > b.change_id               ");
			accum.append("                           and aa.change_id = pf.change_id               ");
			accum.append("                           and aa.deposit_code = '5'                    ");
			accum.append("                           and aa.deposit_amount = b.fee_amount         ");
			accum.append("                           and pc.service_id = 450                      ");
			accum.append("                           and pc.change_status = '3'                   ");
			accum.append("                           and pf.fee_status = 1                        ");
			accum.append("                           and pf.fee_type in (32, 69)) > 0 then        ");
			accum.append("                   '是'                                                 ");
			accum.append("                  ELSE                                                  ");
			accum.append("                   '否'                                                 ");
			accum.append("                END IS_DRAW                                             ");
			// Joins the contract to its pay plans, each plan to its pay-fee rows, and each fee to
			// the policy fees of its change.
			accum.append("FROM T_CONTRACT_MASTER TCM, T_PAY_PLAN A, T_PAY_FEE B, T_POLICY_FEE C  ");
			accum.append("WHERE TCM.POLICY_ID = A.POLICY_ID                                ");
			accum.append("AND A.PLAN_ID = B.PLAN_ID                                        ");
			accum.append("AND A.LIAB_ID IN (301, 302, 303, 315)                            ");
			accum.append("AND B.FEE_TYPE IN (81, 83, 85, 87)                               ");
			// Oracle (+) marks an outer join, so fees whose change has no T_POLICY_FEE row are
			// kept.
			accum.append("AND B.CHANGE_ID = C.CHANGE_ID(+)                                 ");
			accum.append("AND TCM.POLICY_CODE = ?                        ");
			// Drops a fee when any 81/83/85/87 fee on the same policy, item, liability and change
			// has a negative amount. A group holding +500 and -500 is therefore left out entirely.
			accum.append("   and not exists (select 1                          ");
			accum.append("          from t_pay_fee tpf                         ");
			accum.append("         where tpf.policy_id = b.policy_id           ");
			accum.append("           and tpf.item_id = b.item_id               ");
			accum.append("           and tpf.liab_id = b.liab_id               ");
			accum.append("           and tpf.change_id = b.change_id           ");
			accum.append("           and tpf.fee_type in (81, 83, 85, 87)      ");
			accum.append("           and tpf.fee_amount < 0)                   ");
			accum.append(" order by DISTRIBUTE_DATE desc   ");
			pst = con.prepareStatement(accum.toString());
			// The policy code is the only bound parameter.
			pst.setString(1, policyCode);
			rs	= pst.executeQuery();

			while(rs.next()){
				Map map = new HashMap();
				// Each row's map comes from getSurBankInfo, so it already holds BANK_ACCOUNT and
				// BANK_CODE. This means one extra connection and one procedure call per fee row.
				map = getSurBankInfo(rs.getLong("FEE_ID"));
				// These four columns are stored exactly as returned and may be null; only the five
				// below pass through convertNullToBlank.
				map.put("PRODUCT_NAME",rs.getString("PRODUCT_NAME"));
				map.put("AUTH_NAME",rs.getString("AUTH_NAME"));
				map.put("MONEY_NAME",rs.getString("MONEY_NAME"));
				map.put("MONEY_UNIT",rs.getString("MONEY_UNIT"));
				map.put("LIAB_NAME",convertNullToBlank(rs.getString("LIAB_NAME")));
				map.put("FEE_AMOUNT",convertNullToBlank(rs.getString("FEE_AMOUNT")));
				map.put("DISTRIBUTE_DATE",convertNullToBlank(rs.getString("DISTRIBUTE_DATE")));
				map.put("DRAW_DATE",convertNullToBlank(rs.getString("DRAW_DATE")));
				map.put("IS_DRAW",convertNullToBlank(rs.getString("IS_DRAW")));
				mainList.add(map);
			}
			// The header always reports flag "0" with message "成功" and an empty CHANGE_ID, even
			// when no rows match; failures reach the caller as exceptions instead.
			headMap.put("RETURN_FLAG", "0");
			headMap.put("RETURN_MESSAGE", "成功");
			headMap.put("CHANGE_ID", "");
			list.add(headMap);
			list.addAll(mainList);
			// Returning inside the try still runs the finally block before the caller gets the
			// list.
			return list;
		}catch (Exception e) {
			throw e;
		}finally{
			Tools.clear(rs,pst,db);
		}
	}
	
	/**
	 * Passes the fee id as input 1 to the stored procedure and reads the bank code and bank
	 * account from outputs 2 and 3 as VARCHAR. Nulls become empty strings. It uses its own DBean
	 * connection, separate from the caller's.
	 */
	private Map getSurBankInfo(Long feeId)throws Exception {

		Map map = new HashMap();

		DBean db = new DBean();
		PreparedStatement pst = null;
		CallableStatement cpst = null;
		ResultSet rs = null;
		
		String bankCode=null;
		String bankAccount=null;
		
		try {
			db.connect();
			Connection con = db.getConnection();

			// JDBC call escape syntax with one input marker and two output markers.
			cpst = con.prepareCall("{ call PKG_LIFE_FOR_INTERNET.P_GET_SUR_BANK_INFO( ? ,? ,? )}");
			cpst.setLong(1,feeId);
			// Output parameters must be registered before execute, or their values cannot be read
			// afterwards.
			cpst.registerOutParameter(2, Types.VARCHAR);
			cpst.registerOutParameter(3, Types.VARCHAR);
			cpst.execute();
			
			// Output values are read only after execute has run the procedure.
			bankCode=cpst.getString(2);
			bankAccount=cpst.getString(3);
			
			map.put("BANK_ACCOUNT",convertNullToBlank(bankAccount));
			map.put("BANK_CODE",convertNullToBlank(bankCode));
			return map;
		}catch (Exception e) {
			throw e;
		}finally{
			Tools.clear(rs,pst,db);
			// The callable statement is released in a separate call, with only the statement slot
			// filled.
			Tools.clear(null,cpst,null);
		}
	}
	
	/**
	 * Keeps map values non-null for the caller: null becomes "", and any other string, including
	 * blanks, is returned as is.
	 */
	private String convertNullToBlank(String str){
		return str == null ? "" : str;
	}

	/**
	 * Returns an empty list for null input. Otherwise it splits on commas, trims each piece and
	 * skips empty ones, keeping order and duplicates; for example "7, 7,,9 " gives [7, 7, 9].
	 */
	private List<String> splitIds(String ids){
		List<String> result = new ArrayList<String>();
		if (ids != null) {
			for (String id : ids.split(",")) {
				String trimmed = id.trim();
				if (trimmed.length() > 0) {
					result.add(trimmed);
				}
			}
		}
		return result;
	}

	/**
	 * Produces one marker per id for an IN list; for example, count 3 gives "?,?,?".
	 */
	private String buildPlaceholders(int count){
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			// Places a comma only before markers after the first, so the text never starts or ends
			// with a comma.
			sb.append(i == 0 ? "?" : ",?");
		}
		return sb.toString();
	}

}
