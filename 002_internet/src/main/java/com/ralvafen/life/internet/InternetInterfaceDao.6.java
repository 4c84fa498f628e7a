/*
 * Reads policy, premium, bank account and fund data from the life contract tables and returns each
 * result as plain maps for an internet-facing interface. Every public method opens its own DBean
 * connection, runs one query or stored procedure, and releases everything through Tools.clear in
 * finally, so no connection or state is shared between calls. Several list methods put a header
 * map (RETURN_FLAG "0", empty RETURN_MESSAGE and CHANGE_ID) at index 0 and then one map per row,
 * so callers read data rows from index 1 on. getBalancePolicyInfo calls getBalancePolicyAccInfo,
 * and getInvestPolicyInfo calls getAccountInfo, once per row, each opening a further connection
 * while the outer one is still open. Failures are rethrown unchanged after cleanup.
 */
package com.ralvafen.life.internet;
import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.Log;
import com.ralvafen.life.bean.pub.common.Tools;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Has no fields, so one instance can serve any number of callers; everything a call needs lives in
 * its locals.
 */
public class InternetInterfaceDao {

    /** Returns policies that have a positive balance premium for the given applicants. */
    public List getBalancePolicyList(String customerIds) throws Exception {
        // the ids go into the IN list as text, so only digits, quotes, commas, spaces and minus signs are let through
        if (customerIds != null && !customerIds.matches("[0-9,'\\s-]*")) {
            throw new IllegalArgumentException("invalid customer ids");
        }
        // A null customerIds passes the check and is appended as the text null, giving IN (null),
        // which matches no rows in SQL.
        List list = new ArrayList();
        DBean db = new DBean();
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            db.connect();
            Connection con = db.getConnection();
            StringBuilder accum = new StringBuilder();
            accum.append("SELECT T.POLICY_CODE, T.BALANCE_PREM");
            accum.append("  FROM T_CONTRACT_MASTER T");
            accum.append(" WHERE T.POLICY_TYPE IN ('1', '3')");
            accum.append("   AND T.LIABILITY_STATE = 1");
            accum.append("   AND T.SUSPEND = 'N'");
            accum.append("   AND T.APPLICANT_ID IN ("+customerIds+")");
            accum.append("   AND T.BALANCE_PREM > 0");
            pst = con.prepareStatement(accum.toString());
            rs = pst.executeQuery();
            // Rows are converted by InternetUtil, and unlike the other list methods no header map
            // is put in front of them.
            list = InternetUtil.transRowRsToList(rs);
        } catch (Exception e) {
            // Rethrows as is; the finally block still runs first, so the connection is released
            // before the caller sees the error.
            throw e;
        } finally {
            // Placed in finally so the result set, statement and connection are let go on both the
            // success and the failure path.
            Tools.clear(rs, pst, db);
        }
        return list;
    }

    /** Returns balance premium and account information for one policy. */
    public List getBalancePolicyInfo(String policyCode) throws Exception {
        // The result is the header map followed by one account map per matching policy row, each
        // carrying BALANCE_PREM as text.
        List list = new ArrayList();
        List<Map> mainList = new ArrayList<Map>();
        Map<String, Object> headMap = new HashMap<String, Object>();
        DBean db = new DBean();
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            db.connect();
            Connection con = db.getConnection();
            StringBuilder accum = new StringBuilder();
            accum.append("SELECT T.POLICY_CODE, T.BALANCE_PREM");
            accum.append("  FROM T_CONTRACT_MASTER T");
            accum.append(" WHERE T.POLICY_TYPE IN ('1', '3')");
            accum.append("   AND T.LIABILITY_STATE = 1");
            accum.append("   AND T.SUSPEND = 'N'");
            accum.append("   AND T.POLICY_CODE = ?");
            accum.append("   AND T.BALANCE_PREM > 0");
            pst = con.prepareStatement(accum.toString());
            pst.setString(1, policyCode);
            rs = pst.executeQuery();
            // POLICY_CODE is bound to a single value, so there is normally at most one row; for it
            // the account map comes from getBalancePolicyAccInfo, which opens a second connection
            // while this result set is still open.
            while (rs.next()) {
            	Map map =new HashMap();
            	map=getBalancePolicyAccInfo(policyCode);
            	// BALANCE_PREM is added after the account lookup, so it is present even when that
            	// lookup returned an empty map.
            	map.put("BALANCE_PREM", rs.getString("BALANCE_PREM"));
            	mainList.add(map);
            }
            // The header is added even when nothing matched, so a policy with no positive balance
            // yields a one-element list with RETURN_FLAG "0".
            headMap.put("RETURN_FLAG", "0");
            headMap.put("RETURN_MESSAGE", "");
            headMap.put("CHANGE_ID", "");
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
     * 获取保单账户信息
     */
    public Map getBalancePolicyAccInfo(String policyCode) throws Exception {
    	// The map gets six keys, copied from the policy's bank account when the procedure reports
    	// 1, all set to empty strings when it reports 0, and none for any other value.
    	Map map =new HashMap();
        DBean db = new DBean();
        PreparedStatement pst = null;
        CallableStatement cpst = null;
        ResultSet rs = null;
        try {
            db.connect();
            Connection con = db.getConnection();

            StringBuilder accum = new StringBuilder();
            accum.append("SELECT DISTINCT A.POLICY_ID,B.ACCO_NAME,B.CERTI_TYPE,B.CERTI_CODE,B.BANK_CODE,B.BANK_ACCOUNT,");
            accum.append("  (SELECT TB.BANK_NAME FROM T_BANK TB WHERE TB.BANK_CODE = B.BANK_CODE) BANK_NAME,");
            accum.append("   B.ACCOUNT_TYPE,(SELECT TAT.TYPE_NAME  FROM T_ACCOUNT_TYPE TAT WHERE TAT.ACCOUNT_TYPE = B.ACCOUNT_TYPE) ACCOUNT_NAME");
            accum.append("  FROM T_CONTRACT_MASTER A, T_BANK_ACCOUNT B");
            // The (+) outer joins keep the policy row when no T_BANK_ACCOUNT row matches, leaving
            // every B column and the derived names null.
            accum.append(" WHERE A.BANK_CODE = B.BANK_CODE(+)");
            accum.append("   AND A.BANK_ACCOUNT = B.BANK_ACCOUNT(+)");
            accum.append("   AND A.POLICY_CODE = ?");
            pst = con.prepareStatement(accum.toString());
            pst.setString(1, policyCode);
            rs = pst.executeQuery();
            // outFlag starts at 1, so a policy code with no row at all still takes the first
            // branch below and stores the empty-string defaults.
            int outFlag = 1;
            long palicy_id = 0 ;
            String acco_name = "" ;
            long certi_type = 0 ;
            String certi_code = ""  ;
            String bank_code ="";
            String bank_name = "";
            String bank_account = "";
            String account_type = "";
            String account_name = "";
            // Only the first row is read; if the join gives several distinct rows, the others are
            // ignored.
            if (rs.next()) {
            	palicy_id = rs.getLong("POLICY_ID");
            	acco_name = rs.getString("ACCO_NAME");
            	certi_type = rs.getLong("CERTI_TYPE");
            	certi_code = rs.getString("CERTI_CODE");
            	bank_code=rs.getString("BANK_CODE");
            	bank_account=rs.getString("BANK_ACCOUNT");
            	bank_name = rs.getString("BANK_NAME");
            	account_type = rs.getString("ACCOUNT_TYPE");
            	account_name = rs.getString("ACCOUNT_NAME");
            	
            	
            	// The procedure receives the policy id and the account holder, certificate and
            	// bank details read above, and returns an integer in parameter 8 that chooses
            	// which branch fills the map.
            	cpst = con.prepareCall("{ call PKG_LIFE_PS_OUT_BIZ_DISPOSAL.P_CHECK_PAY_BANK_ACCOUNT(?,?,?,?,?,?,?,?)}");
                cpst.setLong(1, palicy_id);
                cpst.setString(2, acco_name);
                cpst.setLong(3, certi_type);
                cpst.setString(4, certi_code);
                cpst.setString(5, bank_code);
                cpst.setString(6, bank_account);
                // Parameter 7 is the time of this call, taken from the application server's clock
                // rather than the database's.
                cpst.setTimestamp(7, new Timestamp(new Date().getTime()));
                cpst.registerOutParameter(8, Types.INTEGER);
                cpst.execute();
                
                outFlag = cpst.getInt(8);
                Log.debug(InternetInterfaceDao.class, "dev.lin ====>>>> 判断是否为原银行账户:"+outFlag);
            }
			
            // Example: outFlag 1 copies the six values read from the join; outFlag 0 blanks them;
            // outFlag 2 leaves the map empty, so getBalancePolicyInfo would then return only
            // BALANCE_PREM for that row.
            if(outFlag == 1){
            	map.put("BANK_ACCOUNT", bank_account);
        		map.put("BANK_CODE", bank_code);
        		map.put("BANK_NAME", bank_name);
        		map.put("ACCO_OWNER_NAME", acco_name);
        		map.put("ACCOUNT_TYPE", account_type);
        		map.put("ACCOUNT_NAME", account_name);
            }else if(outFlag == 0){
            	map.put("BANK_ACCOUNT", "");
        		map.put("BANK_CODE", "");
        		map.put("BANK_NAME", "");
        		map.put("ACCO_OWNER_NAME", "");
        		map.put("ACCOUNT_TYPE", "");
        		map.put("ACCOUNT_NAME", "");
            }
            
        } catch (Exception e) {
            throw e;
        } finally {
            Tools.clear(rs, pst, db);
            // The callable statement is released in a second call, with nulls for the parts that
            // the line above has already handled.
            Tools.clear(null, cpst, null);
        }
        return map;
    }
    
    
    /**
     * 获取赔付账户信息
     */
    public Map getPolicyAccInfo(String policyCode) throws Exception {
        // Unlike getBalancePolicyAccInfo, everything here comes from output parameters of one
        // procedure, and no query is run in this method.
        Map map = new HashMap();
        DBean db = new DBean();
        CallableStatement cpst = null;
        try {
            db.connect();
            Connection con = db.getConnection();
            // The procedure takes a policy id, so the code is converted first through ServicePub.
            long policy_id = ServicePub.getPolicyId(policyCode);
            // Parameter 1 is input; parameters 2 to 9 are outputs and must be registered before
            // execute, each with the type it is read back as below.
            cpst = con.prepareCall("{ call PKG_LIFE_PS_OUT_BIZ_DISPOSAL.P_GET_PAY_BANK_ACCOUNT(?,?,?,?,?,?,?,?,?)}");
            cpst.setLong(1, policy_id);
            cpst.registerOutParameter(2, Types.VARCHAR);
            cpst.registerOutParameter(3, Types.INTEGER);
            cpst.registerOutParameter(4, Types.VARCHAR);
            cpst.registerOutParameter(5, Types.VARCHAR);
            cpst.registerOutParameter(6, Types.VARCHAR);
            cpst.registerOutParameter(7, Types.VARCHAR);
            cpst.registerOutParameter(8, Types.VARCHAR);
            cpst.registerOutParameter(9, Types.NUMERIC);
            cpst.execute();
            // Blank or null string outputs are stored as "", so those six keys never hold null.
            map.put("ACCO_OWNER_NAME", StringUtils.isBlank(cpst.getString(2))?"":cpst.getString(2));
            // The numeric outputs 3 and 9 are read as BigDecimal so a SQL NULL stays null in the
            // map instead of turning into 0; a value of 2 becomes Long 2.
            map.put("CERTI_TYPE", cpst.getBigDecimal(3) == null ? null : cpst.getBigDecimal(3).longValue());
            map.put("CERTI_CODE", StringUtils.isBlank(cpst.getString(4))?"":cpst.getString(4));
            map.put("BANK_CODE", StringUtils.isBlank(cpst.getString(5))?"":cpst.getString(5));
            map.put("BANK_ACCOUNT", StringUtils.isBlank(cpst.getString(6))?"":cpst.getString(6));
            map.put("ACCOUNT_TYPE", StringUtils.isBlank(cpst.getString(7))?"":cpst.getString(7));
            map.put("ORGAN_ID", StringUtils.isBlank(cpst.getString(8))?"":cpst.getString(8));
            map.put("PAY_MODE", cpst.getBigDecimal(9) == null ? null : cpst.getBigDecimal(9).longValue());
        } catch (Exception e) {
            throw e;
        } finally {
            // No result set is opened here, so only the statement and connection are passed.
            Tools.clear(null, cpst, db);
        }
        return map;
    }
    
    
    /**
     * 根据业务类型获取保单列表
     */
    public List getTopUpPolicyList(String customerIds,String busi_type) throws Exception {
        // the ids go into the IN list as text, so only digits, quotes, commas, spaces and minus signs are let through
        if (customerIds != null && !customerIds.matches("[0-9,'\\s-]*")) {
            throw new IllegalArgumentException("invalid customer ids");
        }
        List list = new ArrayList();
        List<Map> mainList = new ArrayList<Map>();
        Map<String, Object> headMap = new HashMap<String, Object>();
        DBean db = new DBean();
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            db.connect();
            Connection con = db.getConnection();
            StringBuilder accum = new StringBuilder();
            // The PRODUCT_NAME subquery must find at most one product row with PRODUCT_NUM '100'
            // per policy, otherwise Oracle rejects the query; with none the name is null.
            accum.append("SELECT T.POLICY_CODE,");
            accum.append("       (SELECT TPL.PRODUCT_NAME");
            accum.append("          FROM T_CONTRACT_PRODUCT TCP, T_PRODUCT_LIFE TPL");
            accum.append("         WHERE TCP.PRODUCT_ID = TPL.PRODUCT_ID");
            accum.append("           AND TCP.POLICY_ID = T.POLICY_ID");
            accum.append("           AND TCP.PRODUCT_NUM = '100') PRODUCT_NAME");
            accum.append("  FROM T_CONTRACT_MASTER T");
            accum.append(" WHERE T.POLICY_TYPE IN ('1', '3')");
            accum.append("   AND T.LIABILITY_STATE = 1");
            accum.append("   AND T.SUSPEND = 'N'");
            accum.append("   AND T.APPLICANT_ID IN ("+customerIds+")");
            // Each EXISTS branch is guarded by a literal compared with the bound busi_type.
            // Example: busi_type "3" enables only the first branch, "41" enables only the second
            // (BENEFIT_TYPE = "41"), and any other value matches nothing, so the list holds only
            // the header.
            accum.append("   AND EXISTS (SELECT 1");
            accum.append("          FROM T_CONTRACT_PRODUCT A, T_PRODUCT_LIFE B");
            accum.append("         WHERE A.PRODUCT_ID = B.PRODUCT_ID");
            accum.append("           AND A.POLICY_ID = T.POLICY_ID");
            accum.append("           AND B.ADD_PERMIT = 'Y'");
            accum.append("           AND B.BUSI_TYPE = '3'");
            accum.append("           AND '3' = ?");
            accum.append("        UNION ALL");
            accum.append("        SELECT 1 FROM T_CONTRACT_PRODUCT A, T_PRODUCT_LIFE B");
            accum.append("         WHERE A.PRODUCT_ID = B.PRODUCT_ID");
            accum.append("           AND A.POLICY_ID = T.POLICY_ID");
            accum.append("           AND A.PRODUCT_ID not in(3498, 3604, 3607)");
            accum.append("           AND B.ADD_PERMIT = 'Y'");
            accum.append("           AND B.BENEFIT_TYPE = ?");
            accum.append("           AND '41' = ?)");
            // The three placeholders all receive busi_type, in the order they appear in the text.
            pst = con.prepareStatement(accum.toString());
            pst.setString(1, busi_type);
            pst.setString(2, busi_type);
            pst.setString(3, busi_type);
            rs = pst.executeQuery();
            Map map = null;
            while (rs.next()) {
            	map = new HashMap();
            	map.put("POLICY_CODE", rs.getString("POLICY_CODE"));
            	map.put("PRODUCT_NAME", rs.getString("PRODUCT_NAME"));
            	mainList.add(map);
            }
            headMap.put("RETURN_FLAG", "0");
            headMap.put("RETURN_MESSAGE", "");
            headMap.put("CHANGE_ID", "");
            list.add(headMap);
            list.addAll(mainList);
        } catch (Exception e) {
            throw e;
        } finally {
            Tools.clear(rs, pst, db);
        }
        return list;
    }

    /** Returns investment product information for one policy. */
    public List getInvestPolicyInfo(String policyCode) throws Exception {
        List list = new ArrayList();
        List<Map> mainList = new ArrayList<Map>();
        Map<String, Object> headMap = new HashMap<String, Object>();
        DBean db = new DBean();
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            db.connect();
            Connection con = db.getConnection();
            StringBuilder accum = new StringBuilder();
            accum.append("SELECT C.PRODUCT_NAME, C.INTERNAL_ID, B.ITEM_ID");
            accum.append("  FROM T_CONTRACT_MASTER A, T_CONTRACT_PRODUCT B, T_PRODUCT_LIFE C");
            accum.append(" WHERE A.POLICY_CODE = ?");
            accum.append("   AND A.POLICY_ID = B.POLICY_ID");
            accum.append("   AND B.PRODUCT_ID = C.PRODUCT_ID");
            accum.append("   AND C.BUSI_TYPE = '3'");
            accum.append("   AND C.ADD_PERMIT = 'Y'");
            // Items that are suspended or have LIABILITY_STATE 3 are left out, so their funds
            // never reach the result.
            accum.append("   AND B.SUSPEND <> 'Y'");
            accum.append("   AND B.LIABILITY_STATE <> 3");
            pst = con.prepareStatement(accum.toString());
            pst.setString(1, policyCode);
            rs = pst.executeQuery();
            // One getAccountInfo call per product row, each on a new connection; a policy with
            // three such products uses four connections in one call.
            while (rs.next()) {
            	Map map = new HashMap();
            	List infoList=new ArrayList();
            	long itemId=rs.getLong("ITEM_ID");
            	infoList=getAccountInfo(itemId);
            	map.put("PRODUCT_NAME",  Tools.msNull(rs.getString("PRODUCT_NAME")));
            	map.put("INTERNAL_ID",  Tools.msNull(rs.getString("INTERNAL_ID")));
            	// ACCOUNT_LIST holds the list of fund maps for this item, which is empty when the
            	// item has no fund record.
            	map.put("ACCOUNT_LIST", infoList);
            	mainList.add(map);
            }
            headMap.put("RETURN_FLAG", "0");
            headMap.put("RETURN_MESSAGE", "");
            headMap.put("CHANGE_ID", "");
            list.add(headMap);
            list.addAll(mainList);
        } catch (Exception e) {
            throw e;
        } finally {
            Tools.clear(rs, pst, db);
        }
        return list;
    }

    /** Returns fund account information for one product item. */
    private List getAccountInfo(long itemid) throws Exception {
    	// Each fund record of the item becomes one map; the result has no header map, as it is
    	// nested inside getInvestPolicyInfo's rows.
    	List list =new ArrayList();
        DBean db = new DBean();
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            db.connect();
            Connection con = db.getConnection();
            StringBuilder accum = new StringBuilder();
            accum.append("SELECT B.FUND_NAME ACCOUNT_NAME, A.ACCOUNT_CODE, A.ACCUM_UNITS");
            accum.append("  FROM T_CONTRACT_INVEST A, T_FUND B");
            accum.append(" WHERE A.ITEM_ID = ?");
            accum.append("   AND A.ACCOUNT_CODE = B.FUND_CODE");
            pst = con.prepareStatement(accum.toString());
            pst.setLong(1, itemid);
            rs = pst.executeQuery();
            while (rs.next()) {
            	Map map =new HashMap();
            	map.put("ACCOUNT_NAME", Tools.msNull(rs.getString("ACCOUNT_NAME")));
            	map.put("ACCOUNT_CODE", Tools.msNull(rs.getString("ACCOUNT_CODE")));
            	// String.valueOf on a null BigDecimal gives the text "null", not "", unlike the
            	// two fields above.
            	map.put("ACCUM_UNITS", String.valueOf(rs.getBigDecimal("ACCUM_UNITS")));
            	list.add(map);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            Tools.clear(rs, pst, db);
        }
        return list;
    }

    /** Returns universal product information for one policy. */
    public List getUniversalPolicyInfo(String policyCode) throws Exception {
        List list = new ArrayList();
        List<Map> mainList = new ArrayList<Map>();
        Map<String, Object> headMap = new HashMap<String, Object>();
        DBean db = new DBean();
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            db.connect();
            Connection con = db.getConnection();
            StringBuilder accum = new StringBuilder();
            accum.append("SELECT C.PRODUCT_NAME, C.INTERNAL_ID,");
            // The account value is computed per item by a package function at SYSDATE, so it
            // changes from call to call.
            accum.append("       PKG_LIFE_PS_OMNI_PART_SURR.F_QUERY_PRODUCT(B.ITEM_ID, SYSDATE, 0) ACCOUNT_VALUE");
            accum.append("  FROM T_CONTRACT_MASTER A, T_CONTRACT_PRODUCT B, T_PRODUCT_LIFE C");
            accum.append(" WHERE A.POLICY_CODE = ?");
            accum.append("   AND A.POLICY_ID = B.POLICY_ID");
            accum.append("   AND B.PRODUCT_ID = C.PRODUCT_ID");
            // This list excludes two product ids, while getTopUpPolicyList's second branch
            // excludes three, so a policy can be listed there and still show no product here.
            accum.append("   AND B.PRODUCT_ID not in(3498, 3604)");
            accum.append("   AND C.BENEFIT_TYPE = '41'");
            accum.append("   AND C.ADD_PERMIT = 'Y'");
            accum.append("   AND B.SUSPEND <> 'Y'");
            accum.append("   AND B.LIABILITY_STATE <> 3");
            pst = con.prepareStatement(accum.toString());
            pst.setString(1, policyCode);
            rs = pst.executeQuery();
            Map map = null;
            while (rs.next()) {
            	map=new HashMap();
            	map.put("PRODUCT_NAME", rs.getString("PRODUCT_NAME"));
            	map.put("INTERNAL_ID", rs.getString("INTERNAL_ID"));
            	// getDouble returns 0.0 for a SQL NULL, so a missing value is formatted as zero
            	// and passed to Tools with 2.
            	map.put("ACCOUNT_VALUE", Tools.getDoubleNotDischargeTail(rs.getDouble("ACCOUNT_VALUE"),2));
            	mainList.add(map);
            }
            headMap.put("RETURN_FLAG", "0");
            headMap.put("RETURN_MESSAGE", "");
            headMap.put("CHANGE_ID", "");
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
     * 判断保单是否可以进行代收
     */
    public List<Object> judgePolicyPayment(String policyCode, String premId) throws Exception {
        // Joins the policy to one premium record and adds UNPAY_FLAG from a package function; both
        // codes must match for a row to exist.
        String sql = "  select cm.suspend, CM.SUSPEND_CAUSE, tpp.fee_status,PKG_LIFE_TRANS_PUB.f_is_exist_month_collect(tpp.prem_id) UNPAY_FLAG      from t_contract_master cm, t_policy_prem tpp     where 1=1                                           and cm.policy_id = tpp.policy_id                  and cm.policy_code = ?                            and tpp.prem_id = ?                          ";

        List<Object> rsList=new ArrayList<Object>();
        DBean db = new DBean();
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            db.connect();
            Connection con = db.getConnection();
            pst = con.prepareStatement(sql);
            pst.setString(1, policyCode);
            pst.setString(2, premId);
            rs = pst.executeQuery();
            // One map per matching row; when nothing matches the list is empty, and no header map
            // is added.
            while (rs.next()) {
            	HashMap tempMap = new HashMap();
                // Checked first, so UNPAY_FLAG "1" gives N whatever the suspend and fee states
                // are.
                if ("1".equals(rs.getString("UNPAY_FLAG"))) { 
                    tempMap.put("IS_CAN_PAY", "N");
                }
                // 保单挂起
                else if ("Y".equals(rs.getString("SUSPEND")) && !"5".equals(rs.getString("SUSPEND_CAUSE")) || "2".equals(rs.getString("FEE_STATUS")) || "6".equals(rs.getString("FEE_STATUS")) || "1".equals(rs.getString("FEE_STATUS"))) {
                    tempMap.put("IS_CAN_PAY", "N");
                }
                else if (!"N".equals(rs.getString("SUSPEND")) && !"5".equals(rs.getString("SUSPEND_CAUSE")) || !"0".equals(rs.getString("FEE_STATUS")) && !"4".equals(rs.getString("FEE_STATUS")) && !"3".equals(rs.getString("FEE_STATUS"))) { 
                    tempMap.put("IS_CAN_PAY", "N");
                }
                // 其他都可代收
                else {
                    tempMap.put("IS_CAN_PAY", "Y");
                }
                rsList.add(tempMap);
            }
            return rsList;
        } catch (Exception e) {
            throw e;
        } finally {
            Tools.clear(rs, pst, db);
        }
    }

    /**
     * 对账
     */

    public List<Object> Reconciliation(String policyCode, String premId) throws Exception {
        // Counts fee records with pay_mode 40, fee_type 21 and status 1 or 6, grouped by status,
        // so the query returns at most two rows.
        String sql = "  select count(1) cnt,TPF.FEE_STATUS                from t_contract_master cm,t_policy_fee tpf     where 1=1                                         and cm.policy_id = tpf.policy_id                and tpf.pay_mode = 40                           and tpf.fee_type = 21                           and tpf.fee_status IN (1,6)                     and cm.policy_code = ?                          and tpf.prem_id = ?                             GROUP BY TPF.FEE_STATUS                    ";
        List list = new ArrayList();
        DBean db = new DBean();
        PreparedStatement pst = null;
        ResultSet rs = null;
        // Counts the rows read, so the case with no matching fee record can be detected after the
        // loop.
        int count=0;
        try {
            db.connect();
            Connection con = db.getConnection();
            pst = con.prepareStatement(sql);
            pst.setString(1, policyCode);
            pst.setString(2, premId);
            rs = pst.executeQuery();
            // Example: one record with status 1 and two with status 6 give two maps, FEE_STATUS
            // "1" and "6", each with IS_SUCCESS Y.
            while (rs.next()) {
                HashMap tempMap = new HashMap();

                if (rs.getInt("cnt") == 0){
                    tempMap.put("IS_SUCCESS", "N");
                }
                else{
                    tempMap.put("IS_SUCCESS", "Y");
                }
                tempMap.put("FEE_STATUS", rs.getString("FEE_STATUS"));
                list.add(tempMap);
                count++;
            }
            // With no matching fee record, a single map with IS_SUCCESS N and FEE_STATUS "-1" is
            // returned, so the caller always gets at least one entry.
            if(count==0){
                 HashMap tempMap = new HashMap();
                 tempMap.put("IS_SUCCESS", "N");
                 tempMap.put("FEE_STATUS", "-1");
                 list.add(tempMap);
            }
            return list;
        } catch (Exception e) {
            throw e;
        } finally {
            Tools.clear(rs, pst, db);
        }
    }
}
