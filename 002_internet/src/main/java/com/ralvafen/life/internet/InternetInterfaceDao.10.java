/*
 * Reads life-policy data over JDBC for an internet-facing interface: product names, minimum first
 * premiums for a fixed set of internal product ids, universal-account policies with their account
 * values, and lists of policies a customer may cancel. Every public method opens its own DBean
 * connection, builds SQL in a StringBuilder, binds values on a PreparedStatement and hands the
 * result set, statement and DBean to Tools.clear in a finally block, so no connection is shared
 * between calls. getUniversalInternalList calls getProductName and getFirstPrem once per product
 * id. getHesitateCancelList calls isHesitatePeriod and getHesitateCause for each row while its own
 * result set is still open.
 */
package com.ralvafen.life.internet;
import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.Log;
import com.ralvafen.life.bean.pub.common.Tools;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InternetInterfaceDao
{

    /*取万能险险种内部id*/
    private List getUniversalInternalList(String policy_id, String policy_type) throws Exception {
        // Builds one map per fixed internal id: policy_type "1" walks five ids and "3" walks two,
        // and any other type returns an empty list without touching the database. Each id costs
        // two separate connections, one in getProductName and one in getFirstPrem. A non-numeric
        // policy_id makes Long.valueOf throw NumberFormatException in the first iteration.
        List list = new ArrayList();
        Map<String, String> map = new HashMap<String, String>();
        String[] arrayPersonal = {"1133", "1163", "1179", "1192", "1193"};
        String[] arraySilver = {"3487", "3611"};
        if ("1".equals(policy_type)) {
            for (String element : arrayPersonal) {
                // A fresh map each iteration keeps list entries from sharing one mutable map.
                map = new HashMap<String, String>();
                map.put("INTERNAL_ID", element);
                map.put("PRODUCT_NAME", getProductName(element));
                // The type literal passed on matches the branch, so getFirstPrem filters config
                // rows by the same policy type.
                map.put("FIRST_PREM", getFirstPrem(element, "1",
                    Long.valueOf(policy_id)));
                list.add(map);
            }
        } else if ("3".equals(policy_type)) {
            for (String element : arraySilver) {
                map = new HashMap<String, String>();
                map.put("INTERNAL_ID", element);
                map.put("PRODUCT_NAME", getProductName(element));
                map.put("FIRST_PREM", getFirstPrem(element, "3",
                    Long.valueOf(policy_id)));
                list.add(map);
            }
        }
        return list;
    }


    /**
     * 根据险种内部代码取险种名称
     *
     * @param internalId
     * @return
     * @throws Exception
     */
    public String getProductName(String internalId) throws Exception {
        // Returns PRODUCT_NAME from the first matching row. Any SQL failure is rethrown after
        // cleanup.
        DBean db = new DBean();
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            db.connect();
            Connection con = db.getConnection();

            StringBuilder accum = new StringBuilder();
            accum.append("SELECT T.PRODUCT_NAME FROM T_PRODUCT_LIFE T WHERE T.INTERNAL_ID = ?");

            pst = con.prepareStatement(accum.toString());
            pst.setString(1, internalId);

            rs = pst.executeQuery();
            if (rs.next()) {
                return rs.getString(1);
            } else {
                // An unknown id yields an empty string rather than null.
                return "";
            }

        } catch (Exception e) {
            throw e;
        } finally {
            // Runs on both return paths and on exceptions, so the connection is released however
            // the method exits.
            Tools.clear(rs, pst, db);
        }

    }

    /**
     * @param addUniversal
     * @param policy_type
     * @param policy_id
     * @return java.lang.String
     * @throws Exception
     * @method: getFirstPrem
     * @describe: 取对应保单，对应万能的首次最低保费
     */
    public String getFirstPrem(String addUniversal, String policy_type,
        long policy_id) throws Exception {
        // Picks the SELECT clause by product id, then appends a shared FROM/WHERE that keeps only
        // config rows whose product appears on the policy and whose PRODUCT_TYPE equals
        // policy_type.
        DBean db = new DBean();
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            db.connect();
            Connection con = db.getConnection();

            StringBuilder accum = new StringBuilder();
            // For these ids the column depends on isHesitatePeriod at the current time. MAX over
            // NVL always yields exactly one row, holding NULL when no config row matches.
            if ("1133".equals(addUniversal) || "3487".equals(addUniversal)) {
                if (isHesitatePeriod(policy_id, new Date())) {
                    accum.append(
                        "SELECT MAX(NVL(A.LOW_FIRST_PREM_1, 0)) FIRST_PREM");
                } else {
                    accum.append(
                        "SELECT MAX(NVL(A.LOW_FIRST_PREM_HESI_1, 0)) FIRST_PREM");
                }
            } else if ("1163".equals(addUniversal)) {
                if (isHesitatePeriod(policy_id, new Date())) {
                    accum.append(
                        "SELECT MAX(NVL(A.LOW_FIRST_PREM_2, 0)) FIRST_PREM");
                } else {
                    accum.append(
                        "SELECT MAX(NVL(A.LOW_FIRST_PREM_HESI_2, 0)) FIRST_PREM");
                }
            } else if ("1179".equals(addUniversal)) {
                // A constant with no aggregate returns one row per matching config row, so the
                // result is "10000" when at least one row matches and "" when none do.
                accum.append("SELECT 10000 FIRST_PREM");
            } else if ("1192".equals(addUniversal) || "3611".equals(addUniversal)) {
                // Same constant-select shape as above, giving "0" or "".
                accum.append("SELECT 0 FIRST_PREM");
            } else if ("1193".equals(addUniversal)) {
                accum.append("SELECT 0 FIRST_PREM");
            }
            // Each fragment starts with spaces so the concatenated SQL keeps its words apart.
            accum.append("  FROM T_INTERNET_PDT_LIM_CFG A");
            accum.append(" WHERE A.PRODUCT_ID IN");
            accum.append(
                "       (SELECT B.PRODUCT_ID FROM T_CONTRACT_PRODUCT B WHERE B.POLICY_ID = ?)");
            accum.append("   AND A.PRODUCT_TYPE = ?");

            pst = con.prepareStatement(accum.toString());
            // Bind order follows the text: the policy id goes into the subquery, the product type
            // into the outer filter.
            pst.setLong(1, policy_id);
            pst.setString(2, policy_type);

            rs = pst.executeQuery();
            // Example: for an aggregate branch with no matches the single row has a NULL
            // FIRST_PREM and "0" is returned; for a constant branch with no matches there is no
            // row and "" is returned.
            if (rs.next()) {
                return (rs.getBigDecimal("FIRST_PREM") == null ? "0" :
                    rs.getBigDecimal("FIRST_PREM").toString());
            } else {
                return "";
            }

        } catch (Exception e) {
            throw e;
        } finally {
            Tools.clear(rs, pst, db);
        }
    }

    /**
     * @param customerIds
     * @return java.util.List
     * @throws Exception
     * @method: getUniversalSurrPolicyList
     * @describe: 根据客户ID列表查询万能保单
     */
    public List getUniversalSurrPolicyList(String customerIds) throws Exception {
        // customerIds is a comma-separated list of applicant customer ids. Matching rows are
        // converted into the returned list by InternetUtil.transRowRsToList.
        List list = new ArrayList();
        DBean db = new DBean();
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            db.connect();
            Connection con = db.getConnection();

            // 客户ID逐个作为绑定参数传入
            String[] customerIdArray = customerIds == null ? new String[0] : customerIds.split(",");
            // Example: "101, 102" splits to ["101", " 102"] and gives "?, ?". A null input gives
            // no elements and IN (NULL), which matches no row. An empty string still splits into
            // one empty element, so one placeholder is bound to "".
            StringBuilder placeholders = new StringBuilder();
            for (int i = 0; i < customerIdArray.length; i++) {
                placeholders.append(i == 0 ? "?" : ", ?");
            }
            if (customerIdArray.length == 0) {
                placeholders.append("NULL");
            }

            StringBuilder accum = new StringBuilder();
            accum.append(
                "SELECT TCM.POLICY_CODE, TCP.ITEM_ID, TPL.INTERNAL_ID, TPL.PRODUCT_NAME");
            accum.append("  FROM T_CONTRACT_MASTER  TCM,");
            accum.append("       T_CUSTOMER         TC,");
            accum.append("       T_CONTRACT_PRODUCT TCP,");
            accum.append("       T_PRODUCT_LIFE     TPL");
            accum.append(" WHERE TCM.APPLICANT_ID = TC.CUSTOMER_ID");
            accum.append("   AND TCM.POLICY_ID = TCP.POLICY_ID");
            accum.append("   AND TCP.PRODUCT_ID = TPL.PRODUCT_ID");
            // 合同无贷款
            accum.append("   AND PKG_LIFE_PS_PUB_LOAN.IS_POLICY_HAS_LOAN(TCM.POLICY_ID) < 1");
            // 主险
            accum.append("   AND TCP.PRODUCT_NUM = '100'");
            // Only placeholders are concatenated into the SQL. The number of "?" here must equal
            // the number of values bound in the loop below.
            accum.append("   AND TC.CUSTOMER_ID IN (" + placeholders + ")");
            accum.append("   AND TCM.POLICY_TYPE IN ('1', '3')");
            // 1有效
            accum.append("   AND TCM.LIABILITY_STATE = 1");
            // 无贷款保单
            accum.append("   AND TCM.LOAN_STATUS <> '1'");
            accum.append("   AND TCM.SUSPEND = 'N'");

            // The policy qualifies only if it has an in-force product of benefit type '41' that
            // has no deposit-list entry dated today or later (TRUNC(SYSDATE) is midnight of the
            // current day).
            accum.append("   AND EXISTS");
            accum.append(" (SELECT 1");
            accum.append("          FROM T_CONTRACT_PRODUCT A, T_PRODUCT_LIFE B");
            accum.append("         WHERE A.POLICY_ID = TCM.POLICY_ID");
            accum.append("           AND A.PRODUCT_ID = B.PRODUCT_ID");
            accum.append("           AND A.LIABILITY_STATE = 1");
            accum.append("           AND B.BENEFIT_TYPE = '41'");
            accum.append("           AND NOT EXISTS");
            accum.append("         (SELECT 1");
            accum.append(
                "                  FROM T_CUST_DEPOSIT TCD, T_CUST_DEPOSIT_LIST TCDL");
            accum.append("                 WHERE TCD.ITEM_ID = A.ITEM_ID");
            accum.append("                   AND TCD.POLICY_ID = A.POLICY_ID");
            accum.append(
                "                   AND TCD.ACCOUNT_CODE = TCDL.ACCOUNT_CODE");
            accum.append(
                "                   AND TCDL.DEPOSIT_DATE >= TRUNC(SYSDATE)))");

            pst = con.prepareStatement(accum.toString());
            for (int i = 0; i < customerIdArray.length; i++) {
                // JDBC indexes start at 1. Each id is trimmed and has single quotes removed before
                // binding.
                pst.setString(i + 1, customerIdArray[i].trim().replace("'", ""));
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
     * @param policyCode
     * @return java.util.List
     * @throws Exception
     * @method: getPolicyUniversalPartialInfo
     * @describe: 查询指定保单的万能账户信息
     */
    public List getPolicyUniversalPartialInfo(String policyCode) throws Exception {
        // Takes a single policy code and returns, per product on that policy, the item id,
        // product, a fixed account label and the value computed by the database function for that
        // ITEM_ID.
        List list = new ArrayList();
        DBean db = new DBean();
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            db.connect();
            Connection con = db.getConnection();

            StringBuilder accum = new StringBuilder();
            accum.append("SELECT TCP.ITEM_ID,");
            accum.append("       TPL.INTERNAL_ID,");
            accum.append("       TPL.PRODUCT_NAME,");
            accum.append("       '万能账户' ACCOUNT_NAME,");
            accum.append(
                "       PKG_LIFE_PS_OMNI_PART_SURR.F_QUERY_UNIVERSAL_ACCOUNT(TCP.ITEM_ID) ACCOUNT_VALUE");
            accum.append("  FROM T_CONTRACT_MASTER TCM, T_CONTRACT_PRODUCT TCP, T_PRODUCT_LIFE TPL");
            accum.append(" WHERE TCM.POLICY_ID = TCP.POLICY_ID");
            accum.append("   AND TCP.PRODUCT_ID = TPL.PRODUCT_ID");
            accum.append("   AND TCM.POLICY_TYPE IN ('1', '3')");
            accum.append("   AND TCM.LIABILITY_STATE = 1");
            accum.append("   AND TCM.POLICY_CODE = ?");
            accum.append("   AND TCM.LOAN_STATUS <> '1'");
            accum.append("   AND TCM.SUSPEND = 'N'");
            // This filter limits the returned rows to benefit type '41' products. The EXISTS block
            // below separately checks the policy as a whole.
            accum.append("   AND TPL.BENEFIT_TYPE = '41'");

            // This block is identical to the one in getUniversalSurrPolicyList, so changes to
            // eligibility need to be made in both.
            accum.append("   AND EXISTS");
            accum.append(" (SELECT 1");
            accum.append("          FROM T_CONTRACT_PRODUCT A, T_PRODUCT_LIFE B");
            accum.append("         WHERE A.POLICY_ID = TCM.POLICY_ID");
            accum.append("           AND A.PRODUCT_ID = B.PRODUCT_ID");
            accum.append("           AND A.LIABILITY_STATE = 1");
            accum.append("           AND B.BENEFIT_TYPE = '41'");
            accum.append("           AND NOT EXISTS");
            accum.append("         (SELECT 1");
            accum.append(
                "                  FROM T_CUST_DEPOSIT TCD, T_CUST_DEPOSIT_LIST TCDL");
            accum.append("                 WHERE TCD.ITEM_ID = A.ITEM_ID");
            accum.append("                   AND TCD.POLICY_ID = A.POLICY_ID");
            accum.append(
                "                   AND TCD.ACCOUNT_CODE = TCDL.ACCOUNT_CODE");
            accum.append(
                "                   AND TCDL.DEPOSIT_DATE >= TRUNC(SYSDATE)))");
            pst = con.prepareStatement(accum.toString());
            pst.setString(1, policyCode);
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
     * @param customerIds
     * @param actionId
     * @return java.util.List
     * @throws Exception
     * @method: getHesitateCancelList
     * @describe: 犹豫期退保/非犹豫期退保 列表查询
     */
    public List getHesitateCancelList(String customerIds, String actionId)
        throws Exception {
        // Returns a list whose element 0 is a header map and whose remaining elements are one map
        // per qualifying policy row. actionId selects which rows survive the hesitation-period
        // filter.
        List list = new ArrayList();
        List<Map> mainList = new ArrayList<Map>();
        // The header is built separately and prepended only after all rows are read.
        Map<String, Object> headMap = new HashMap<String, Object>();
        DBean db = new DBean();
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            db.connect();
            Connection con = db.getConnection();

            // 客户ID逐个作为绑定参数传入
            String[] customerIdArray = customerIds == null ? new String[0] : customerIds.split(",");
            StringBuilder placeholders = new StringBuilder();
            for (int i = 0; i < customerIdArray.length; i++) {
                placeholders.append(i == 0 ? "?" : ", ?");
            }
            if (customerIdArray.length == 0) {
                placeholders.append("NULL");
            }

            StringBuilder accum = new StringBuilder();
            accum.append("SELECT T.POLICY_ID,");
            accum.append("       T.POLICY_CODE,");
            accum.append("       T.APPLICANT_ID,");
            accum.append("       T.REAL_NAME CUSTOMER_NAME,");
            accum.append("       T.ADDRESS_FEE,");
            accum.append("       T.APPLY_DATE,");
            accum.append("       T.INTERNAL_ID,");
            accum.append("       T.PRODUCT_NUM,");
            accum.append("       T.PRODUCT_NAME,");
            // Each code is joined to its description as "code:description". Oracle's || treats a
            // missing description as empty, so an unmatched code gives e.g. "5:".
            accum.append("       (T.SELL_CHANNEL || ':' ||");
            accum.append("       (SELECT T1.SELL_CHANNEL_DESC");
            accum.append("           FROM T_SELL_CHANNEL T1");
            accum.append(
                "          WHERE T1.SELL_CHANNEL = T.SELL_CHANNEL)) SELL_CHANNEL,");
            accum.append("       (T.SELL_WAY || ':' ||");
            accum.append("       (SELECT T2.WAY_NAME");
            accum.append("           FROM T_SELL_WAY T2");
            accum.append("          WHERE T2.SELL_WAY = T.SELL_WAY)) SELL_WAY,");
            accum.append("       (T.ISSUE_WAY || ':' ||");
            accum.append("       (SELECT T3.ISSUE_NAME");
            accum.append("           FROM T_ISSUE_WAY T3");
            accum.append("          WHERE T3.ISSUE_WAY = T.ISSUE_WAY)) ISSUE_WAY,");
            accum.append("       (T.LIABILITY_STATE || ':' ||");
            accum.append("       (SELECT T4.STATUS_NAME");
            accum.append("           FROM T_LIABILITY_STATUS T4");
            accum.append("          WHERE T4.STATUS_ID = T.LIABILITY_STATE)) LIABILITY_STATE,");
            // The largest PERIOD_PREM with fee type 4 and status 1, or NULL when the policy has
            // none.
            accum.append("       (SELECT MAX(TPP.PERIOD_PREM)");
            accum.append("          FROM T_POLICY_PREM TPP");
            accum.append("         WHERE TPP.POLICY_ID = T.POLICY_ID");
            accum.append("           AND TPP.FEE_TYPE = 4");
            accum.append("           AND TPP.FEE_STATUS = 1) FIRST_DISCOUNT_PREM,");
            accum.append("       T.DISCOUNT_PREM");
            accum.append(
                "  FROM (SELECT A.POLICY_ID,A.POLICY_CODE,A.APPLICANT_ID,D.REAL_NAME,A.ADDRESS_FEE,");
            accum.append(
                "               A.APPLY_DATE,A.SELL_CHANNEL,A.SELL_WAY,A.ISSUE_WAY,A.LIABILITY_STATE,");
            accum.append(
                "               C.INTERNAL_ID,C.PRODUCT_NAME,B.PRODUCT_NUM,A.DISCOUNT_PREM,");
            // RANK has no PARTITION BY, so it ranks across every row the inner query returns.
            // ROW_NUM = 1 keeps all rows tied for the lowest PRODUCT_NUM overall. Example: values
            // '100', '100', '200' get ranks 1, 1, 3, and two rows remain.
            accum.append(
                "               RANK() OVER(ORDER BY B.PRODUCT_NUM) ROW_NUM");
            accum.append(
                "          FROM T_CONTRACT_MASTER A,T_CONTRACT_PRODUCT B,T_PRODUCT_LIFE C,T_CUSTOMER D");
            accum.append("         WHERE A.POLICY_ID = B.POLICY_ID");
            accum.append("           AND B.PRODUCT_ID = C.PRODUCT_ID");
            accum.append("           AND A.APPLICANT_ID = D.CUSTOMER_ID");
            accum.append("           AND A.LIABILITY_STATE = 1");
            // '_' matches any one character, so '100' and '200' pass but '110' does not.
            accum.append("           AND B.PRODUCT_NUM LIKE '_00'");
            accum.append(
                "           AND A.APPLICANT_ID IN (" + placeholders + ")) T");

            accum.append(" WHERE ROW_NUM = 1");
            pst = con.prepareStatement(accum.toString());
            // Binds the ids into the inner query's IN list; the count must match the placeholders
            // built above.
            for (int i = 0; i < customerIdArray.length; i++) {
                pst.setString(i + 1, customerIdArray[i].trim().replace("'", ""));
            }
            rs = pst.executeQuery();
            long policyId = 0l;
            String hesitateCause = "";
            while (rs.next()) {
                Map map = new HashMap();
                policyId = rs.getLong("POLICY_ID");
                // The logged value comes from its own isHesitatePeriod call, separate from the
                // ones in the filter.
                Log.debug(InternetInterfaceDao.class,
                    "dev.user ====>>>>isHesitatePeriod:" +
                    isHesitatePeriod(policyId, new Date()));

                // With "HESITATE_CANCEL" a row is kept only when isHesitatePeriod is true. With
                // "NORMAL_CANCEL" it is kept only when it is false. Any other actionId keeps every
                // row.
                if ((!"HESITATE_CANCEL".equals(actionId) || isHesitatePeriod(policyId,
                    new Date())) && (!"NORMAL_CANCEL".equals(actionId) ||
                    !isHesitatePeriod(policyId, new Date()))) {
                    map.put("POLICY_ID", String.valueOf(policyId));
                    map.put("POLICY_CODE", rs.getString("POLICY_CODE"));
                    map.put("PRODUCT_NAME", rs.getString("PRODUCT_NAME"));
                    map.put("APPLICANT_ID", rs.getString("APPLICANT_ID"));
                    map.put("CUSTOMER_NAME", rs.getString("CUSTOMER_NAME"));
                    map.put("ADDRESS_FEE", rs.getString("ADDRESS_FEE"));
                    map.put("APPLY_DATE",
                        Tools.Date2String(rs.getDate("APPLY_DATE")));
                    map.put("INTERNAL_ID", rs.getString("INTERNAL_ID"));
                    map.put("PRODUCT_NUM", rs.getString("PRODUCT_NUM"));
                    map.put("PRODUCT_NAME", rs.getString("PRODUCT_NAME"));
                    map.put("SELL_CHANNEL", rs.getString("SELL_CHANNEL"));
                    map.put("SELL_WAY", rs.getString("SELL_WAY"));
                    map.put("ISSUE_WAY", rs.getString("ISSUE_WAY"));
                    map.put("LIABILITY_STATE",
                        rs.getString("LIABILITY_STATE"));
                    map.put("FIRST_DISCOUNT_PREM",
                        rs.getString("FIRST_DISCOUNT_PREM"));
                    map.put("DISCOUNT_PREM", rs.getString("DISCOUNT_PREM"));

                    // A non-empty cause from getHesitateCause marks the policy as not
                    // surrenderable and is passed back as the message.
                    hesitateCause = getHesitateCause(policyId, actionId);

                    if (!"".equals(hesitateCause)) {
                        map.put("SURRENDER_FLAG", "N");
                        map.put("MESSAGE", hesitateCause);
                    } else {
                        map.put("SURRENDER_FLAG", "Y");
                        map.put("MESSAGE", "");
                    }
                    mainList.add(map);

                } else {
                    // Rows that fail the filter leave no trace in the result.
                    continue;
                }
            }

            // The header is reached only when the query succeeds, so RETURN_FLAG is always "0"
            // here. Failures propagate as exceptions instead.
            headMap.put("RETURN_FLAG", "0");
            headMap.put("RETURN_MESSAGE", "");
            headMap.put("CHANGE_ID", "");
            list.add(headMap);
            // Rows follow the header in result-set order, so callers read index 0 as the header
            // and the rest as policies.
            list.addAll(mainList);
        } catch (Exception e) {
            throw e;
        } finally {
            Tools.clear(rs, pst, db);
        }
        return list;
    }
}
