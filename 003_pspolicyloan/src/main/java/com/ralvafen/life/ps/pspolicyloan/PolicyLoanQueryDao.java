/*
 * Runs the database reads and writes behind policy loans: eligibility checks, interest rates and
 * expiry dates, customer loan histories, balances from stored procedures, and a request log.
 * Public methods open their own DBean connection and bind every value as a parameter. Each copies
 * its result into a primitive, list or map and closes resources in finally through Tools.clear or
 * the private clear. Calls need no particular order, except that the id returned by insertPARA or
 * requestLogInsert must be passed to updatePARA or requestLogUpdate. Most failures are rethrown
 * via ExceptionFactory.parse; the log writers only log theirs.
 */
package com.ralvafen.life.ps.pspolicyloan;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Log;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.ejb.entity.contractmaster.ContractMasterModel;
import com.ralvafen.life.ps.common.framework.UnitsData;
import com.ralvafen.pub.framework.AppException;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Declares no fields, so every instance behaves the same; insertPARA and requestLogInsert even
 * build a throwaway instance just to reach getListId.
 */
public class PolicyLoanQueryDao {

    /**
     * Marks a single fee record with status 4 by fee_id. The affected-row count from executeUpdate
     * is discarded, so an unknown feeId changes nothing and still returns normally; any SQL or
     * connection failure is rethrown as GenericException.
     */
    public void updateFeeStatues(long feeId) throws GenericException {
        DBean db = null;
        PreparedStatement pst = null;
        String sql = null;
        try {
            db = new DBean();
            db.connect();
            Connection con = db.getConnection();

            sql = "update t_policy_fee t"
                + " set t.fee_status=4"
                + " where t.fee_id=?";

            pst = con.prepareStatement(
                sql);
            pst.setLong(1, feeId);
            pst.executeUpdate();
        } catch (Exception ex) {
            throw ExceptionFactory.parse(ex);
        } finally {
            // The update produces no result set, so only the statement and the connection are
            // handed over for closing.
            Tools.clear(null, pst, db);
        }
    }

    /**
     * Reports whether t_contract_master holds at least one row for the policy id. A null policyId
     * fails while unboxing at setLong, inside the try, so it surfaces as a GenericException rather
     * than a bare NullPointerException.
     */
    public boolean checkPolicyId(Long policyId) throws GenericException {
        DBean db = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        String sql = null;
        int count = 0;
        try {
            db = new DBean();
            db.connect();
            Connection con = db.getConnection();
            // constant sql
            sql =
                "    select count(*) from t_contract_master  where policy_id =? ";
            Log.debug("dev.zhang the method checkPolicyId's sql  :"
                + sql);
            pst = con.prepareStatement(
                sql);
            pst.setLong(1, policyId);
            rs = pst.executeQuery();
            // count(*) without GROUP BY returns exactly one row, so this loop runs once and count
            // ends up as the row total, 0 when the policy is absent.
            while (rs.next()) {
                count = rs.getInt(1);
            }
        } catch (Exception ex) {
            throw ExceptionFactory.parse(ex);
        } finally {
            Tools.clear(rs, pst, db);
        }
        if (count > 0) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Returns true when at least one product attached to the policy has loan_permit 'Y' in
     * t_product_life; a single permitting product is enough even if the others forbid loans.
     * Products without a matching t_product_life row drop out of the inner join and cannot
     * contribute.
     */
    public boolean isLoanAllowed(Long policyId) throws GenericException {
        DBean db = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        int count = 0;
        try {
            db = new DBean();
            db.connect();
            Connection con = db.getConnection();
            StringBuffer sBuffer = new StringBuffer();
            sBuffer.append("   select count(1) ");
            sBuffer.append("       from t_contract_product tcp, t_product_life pl ");
            sBuffer.append("   where tcp.policy_id = ? ");
            sBuffer.append("   and pl.product_id = tcp.product_id ");
            sBuffer.append("   and pl.loan_permit = 'Y' ");
            Log.info("dev.zhang the method isLoanAllowed's sql  :"
                + sBuffer.toString());

            pst = con.prepareStatement(
                sBuffer.toString());
            pst.setLong(1, policyId);
            rs = pst.executeQuery();
            while (rs.next()) {
                count = rs.getInt(1);
            }
        } catch (Exception ex) {
            throw ExceptionFactory.parse(ex);
        } finally {
            Tools.clear(rs, pst, db);
        }
        if (count > 0) {
            return true;
        } else {
            return false;
        }

    }
    
    //针对保全保单的产品判断是否允许生成保全贷款
    public boolean isLoanAllowed4Item(Long itemId) throws GenericException {
        // Same count-based test as isLoanAllowed, but keyed by one contract product item instead
        // of the whole policy, and the item must also have a liability_state other than 3.
        // Example: an item whose product permits loans but whose liability_state is 3 counts 0 and
        // yields false.
        DBean db = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        int count = 0;
        try {
            db = new DBean();
            db.connect();
            Connection con = db.getConnection();
            StringBuffer sBuffer = new StringBuffer();
            sBuffer.append(" select count(1)\n" +
            		"  from t_contract_product tcp, t_product_life pl\n" + 
            		" where tcp.item_id = ?\n" + 
            		"   and pl.product_id = tcp.product_id\n" +
            		"   and pl.loan_permit = 'Y'\n" +
            		"   and tcp.liability_state <> 3");

            pst = con.prepareStatement(
                sBuffer.toString());
            pst.setLong(1, itemId);
            rs = pst.executeQuery();
            while (rs.next()) {
                count = rs.getInt(1);
            }
        } catch (Exception ex) {
            throw ExceptionFactory.parse(ex);
        } finally {
            Tools.clear(rs, pst, db);
        }
        if (count > 0) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Looks up one rate_type 2 interest rate from t_service_rate in the policy's currency, taking
     * the row with the latest start_date that does not exceed a cutoff. policyLoanAllowed only
     * selects the cutoff by its sign: positive uses the latest settled_time of the policy's loan
     * accounts, zero uses calcDate, and negative is rejected. Returns null when no rate row
     * qualifies.
     */
    public BigDecimal getInterestRate(Long policyId, Date calcDate, BigDecimal policyLoanAllowed) throws GenericException {
       Log.info("dev.zhang the method getInterestRate param " +
            " policyId :" + policyId + ", calcDate :" + calcDate + ", policyLoanAllowed :"
            + policyLoanAllowed);
        DBean db = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        BigDecimal interestRate = null;
        try {
            db = new DBean();
            db.connect();
            Connection con = db.getConnection();
           // The contract master is loaded first only to supply money_id for the second bind
           // parameter; a missing model or money id fails here or at the bind and is rethrown
           // through the catch.
           ContractMasterModel contractMasterModel = UnitsData.getContractMasterModel(policyId);
            StringBuffer sBuffer = new StringBuffer();
            sBuffer.append(" select a.interest_rate ");
            sBuffer.append(" from (select start_date, interest_rate ");
            sBuffer.append("         from t_service_rate ");
            sBuffer.append("        where rate_type = 2 ");
            // 针对已经申请过保单贷款，并且没有结清的保单（只有申请了贷款并没有结清还算有效的贷款）；贷款的对应利息是以最后一次的贷款激活日期为标准，利息不变，不在后续有变化
            sBuffer.append("          and start_date <= ");
            // Either branch emits exactly one placeholder at position 1, which keeps money_id at
            // position 2 below. In the positive case, a policy with no account_type 1 rows makes
            // max() null, and start_date <= null matches nothing, so the method returns null. The
            // AppException for a negative amount is caught below and passed through
            // ExceptionFactory.parse like any other failure.
            if (policyLoanAllowed.compareTo(new BigDecimal(0)) > 0) {
                // 根据上一笔贷款日期
                sBuffer.append("              (select max(tt.settled_time) ");
                sBuffer.append("                 from t_loan_account tt ");
                sBuffer.append("                where tt.account_type = 1 ");
                sBuffer.append("                  and tt.policy_id = ?) ");
            } else if (policyLoanAllowed.compareTo(new BigDecimal(0)) == 0) {
                // 根据传入的计算日期
                sBuffer.append("              ?  ");
            }else{
                throw new AppException(99999L, " policyLoanAllowed is "+ policyLoanAllowed);
            }
            sBuffer.append("          and money_id = ? ");
            sBuffer.append("        order by start_date desc) a ");
            // rownum is applied outside the ordered subquery, so it keeps the first row after
            // sorting by start_date descending. Example: rates starting at S1 < S2 < S3 with a
            // cutoff between S2 and S3 leave S1 and S2, and S2's rate is returned.
            sBuffer.append(" where rownum < 2 ");

            Log.info("dev.zhang the method getInterestRate's sql  :"
                + sBuffer.toString());

            pst = con.prepareStatement(
                sBuffer.toString());
            // These binds must follow the same comparisons as the SQL branches above. calcDate is
            // only read in the zero case, so it may be null when policyLoanAllowed is positive but
            // must be set when it is zero.
            if(policyLoanAllowed.compareTo(new BigDecimal(0)) > 0){
            pst.setLong(1, policyId);
            }else if(policyLoanAllowed.compareTo(new BigDecimal(0)) == 0){
                pst.setTimestamp(1, new Timestamp(calcDate.getTime()));
            }
            pst.setInt(2, contractMasterModel.getMoneyId().intValue());
            rs = pst.executeQuery();
            // At most one row can come back because of rownum < 2; with none, interestRate stays
            // null.
            while (rs.next()) {
                interestRate = rs.getBigDecimal(1);
            }
        } catch (Exception ex) {
            throw ExceptionFactory.parse(ex);
        } finally {
            Tools.clear(rs, pst, db);
        }
        return interestRate;
    }

    /**
     * Computes a loan expiry date as six calendar months after a start date, using Oracle
     * add_months. The start date is chosen the same way as in getInterestRate: the policy's latest
     * loan account settled_time when policyLoanAllowed is positive, calcDate when it is zero, and
     * an AppException otherwise.
     */
    public Date getExpiryDate(Long policyId, Date calcDate, BigDecimal policyLoanAllowed) throws GenericException {
        Log.info("dev.zhang the method getExpiryDate's params "+
            " policyId :" + policyId + ", calcDate :" + calcDate + ", policyLoanAllowed :"
            + policyLoanAllowed);
        DBean db = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        Date expiryDate = null;
        try {
            db = new DBean();
            db.connect();
            Connection con = db.getConnection();
            // 针对已经申请过保单贷款，并且没有结清的保单，以最后一次的贷款激活日期为标准计算到期日

            String sql = null;
            if (policyLoanAllowed.compareTo(new BigDecimal(0)) > 0) {
                sql =
                    " select add_months(max(tt.settled_time),6) from t_loan_account tt where tt.account_type = 1 and tt.policy_id = ? ";

            } else if (policyLoanAllowed.compareTo(new BigDecimal(0)) == 0) {
                // Selecting from dual turns add_months into a one-row query on the bound calcDate,
                // so the month arithmetic, including month-end handling, is done by the database
                // rather than in Java.
                sql = " select add_months(?,6) from dual ";
            }else{
                throw new AppException(99999L, " policyLoanAllowed is "+ policyLoanAllowed);
            }

            Log.info("dev.zhang the method getExpiryDate's sql  :"
                + sql);

            pst = con.prepareStatement(
                sql);
            // Must pair with the SQL chosen above; both statements have a single placeholder at
            // position 1.
            if(policyLoanAllowed.compareTo(new BigDecimal(0)) > 0){
                pst.setLong(1, policyId);
            }else if(policyLoanAllowed.compareTo(new BigDecimal(0)) == 0){
                pst.setTimestamp(1, new Timestamp(calcDate.getTime()));
            }

            rs = pst.executeQuery();
            while (rs.next()) {
                // Both queries are an aggregate or a dual select, so one row always returns. In
                // the positive case it holds null when the policy has no policy loan accounts,
                // because max over no rows is null.
                expiryDate = rs.getDate(1);
            }
        } catch (Exception ex) {
            throw ExceptionFactory.parse(ex);
        } finally {
            Tools.clear(rs, pst, db);
        }
        return expiryDate;
    }

    /**
     * Returns whatever the database function f_policy_capi_inst yields for the policy id, calcDate
     * bound as a timestamp, and loanType; the value may be null. calcDate must be non-null because
     * getTime is called on it before binding.
     */
    public BigDecimal getLoanCapiInst(Long policyId,
        Date calcDate,long loanType) throws GenericException {
        Log.info("dev.zhang the method getLoanInterest's params "+
            " policyId :" + policyId + ", calcDate :" + calcDate);
        DBean db = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        BigDecimal loanCapiInst = null;
        try {
            db = new DBean();
            db.connect();
            Connection con = db.getConnection();
            String sql = " select PKG_LIFE_PS_PUB_LOAN.f_policy_capi_inst(?,?,?) from dual ";

            Log.info("dev.zhang the method getLoanCapiInst's sql  :"
                + sql);

            pst = con.prepareStatement(
                sql);
            pst.setLong(1, policyId);
            pst.setTimestamp(2, new Timestamp(calcDate.getTime()));
            pst.setLong(3, loanType);
            rs = pst.executeQuery();
            while (rs.next()) {
                loanCapiInst = rs.getBigDecimal(1);
            }
        } catch (Exception ex) {
            throw ExceptionFactory.parse(ex);
        } finally {
            Tools.clear(rs, pst, db);
        }
        return loanCapiInst;
    }

    // 根据参与人信息查询客户ID
    public List getCustomerIds(String relaName, String gender, String birth,
        String certType, String certCode) throws GenericException {
        // Returns the ids of customers that match all five identity fields exactly and have status
        // '1', as Long objects in the query's ranking order. Every argument is required: birth
        // must parse as yyyy-MM-dd and certType as an int, and a parse failure is rethrown as
        // GenericException before the query runs.
        DBean db = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        List list = null;
        try {
            db = new DBean();
            db.connect();
            Connection con = db.getConnection();
            // constant sql
            // 查询客户信息按照缴费总值从大到小排序
            String sql =
                "select t.customer_id from t_customer t where t.real_name=? and t.gender=?  and t.birthday=? and t.certi_type=? and t.certi_code= ? and t.status = '1' order by t.policy_total_points_gb desc nulls last";
            Log.info("dev.zhang the method getCustomerIds's sql  :"
                + sql);

            pst = con.prepareStatement(
                sql);
            // The counter is advanced before each bind, so the five values land on placeholders 1
            // to 5 in the order the WHERE clause names them; a new condition must be inserted at
            // the matching position.
            int i = 0;
            i++;
            pst.setString(i, relaName); // real_name查询
            i++;
            pst.setString(i, gender); // gender查询
            // SimpleDateFormat is lenient by default, so an impossible day such as 30 in a 28-day
            // month rolls over into the next month instead of failing; only text that does not fit
            // the pattern throws ParseException.
            SimpleDateFormat bartDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd");
            Date date = bartDateFormat.parse(birth);

            // String日期转成java.sql.Date
            java.sql.Date sqlDate = new java.sql.Date(date.getTime());
            i++;
            pst.setDate(i, sqlDate);
            i++;
            // Integer.parseInt throws NumberFormatException for a non-numeric certificate type,
            // which the catch turns into a GenericException.
            pst.setInt(i, Integer.parseInt(certType));
            i++;
            pst.setString(i, certCode); // certCode为String
            rs = pst.executeQuery();
            // The list is created only after the query succeeds, so callers get either a list,
            // possibly empty, or an exception, never null.
            list = new ArrayList();
            while (rs.next()) {
                list.add(new Long(rs.getLong(1)));
            }
        } catch (Exception ex) {
            throw ExceptionFactory.parse(ex);
        } finally {
            Tools.clear(rs, pst, db);
        }
        return list;
    }

    // 根据15(18)位身份证号码获取18(15)位身份证号码
    public static String getOtherCertiCode(String certiCode) throws GenericException{
        // Chooses the database conversion function from the input's length, and returns any length
        // other than 15 or 18 unchanged. The DBean is created before the try, and the connection
        // is opened even when no conversion is needed. A null certiCode fails at length() inside
        // the try and is rethrown as GenericException.
        DBean db = new DBean();
        CallableStatement cs = null;
        Connection con = null;
        String otherCertiCode = "";
        try {
            db.connect();
            con = db.getConnection();
            int len = certiCode.length();
            if (len != 15 && len != 18) {
                otherCertiCode = certiCode;
            } else {
                if (len == 15) {
                    // Both functions take the same parameter layout, so the registration and binds
                    // below serve either call.
                    cs = con.prepareCall("{? = call pkg_life_public.f_convert_certiCode_to_18(?,?) }");
                } else {
                    cs = con.prepareCall("{? = call pkg_life_public.f_convert_certiCode_to_15(?,?) }");
                }
                // Parameter 1 is the function's VARCHAR return value, 2 is always 1 and 3 is the
                // number being converted; getString(1) then reads the converted text, which is
                // null if the function returns null.
                cs.registerOutParameter(
                    1,
                    java.sql.Types.VARCHAR);
                cs.setLong(
                    2,
                    1);
                cs.setString(
                    3,
                    certiCode);
                cs.execute();
                otherCertiCode = cs.getString(1);
            }
        }
        catch (Exception e) {
            throw ExceptionFactory.parse(e);
        }finally {
            Tools.clear(null, cs, db);
        }
        // Logged only after a successful conversion or pass-through, since failures leave the
        // method from the catch.
        Log.debug("======dev.zhang====getOtherCertiCode=======old certiCode ="
            + certiCode
            + "===new otherCertiCode =="
            + otherCertiCode
            + "====");
        return otherCertiCode;
    }

    // 查询客户贷款信息
    public List getCustomerLoanInfoQueryList(List customerIds, Date startDate,
        Date endDate) throws GenericException {
        // Builds one map per listed loan transaction on the policy loan accounts of policies whose
        // applicant is one of the given customers. It returns null, without touching the database,
        // when customerIds is null or empty. Each map carries the policy code, product, the three
        // amount columns, a running balance, channel, apply date, interest rate and expiry date.
        // startDate and endDate filter only when both are given, and then keep rows whose
        // apply_time lies in the inclusive range.
        DBean db = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        List list = null;
        // One PolicyLoanBean serves every row, both for settle times on first loans and for
        // item-level rates.
        PolicyLoanBean policyLoanBean = new PolicyLoanBean();
        // settleTime is carried from row to row: a first-loan row sets it, and a code 5 row moves
        // it six months on. Every later row derives its expiry date, and when item_id is null its
        // rate, from whatever value it holds at that point.
        Date settleTime = null;
        try {
            if (customerIds != null && customerIds.size() != 0) {
                // 客户id以绑定参数方式传入
                StringBuffer sBuffer = new StringBuffer();
                // Produces one placeholder per id, e.g. three ids give '? , ? , ?', so the ids are
                // bound rather than concatenated into the SQL.
                for (int i = 0; i < customerIds.size(); i++) {
                    if (i > 0) {
                        sBuffer.append(
                            " , ").append(
                            "?");
                    } else {
                        sBuffer.append("?");
                    }
                }
                db = new DBean();
                db.connect();
                Connection con = db.getConnection();
                // constant sql
                StringBuffer sb = new StringBuffer();
                // Each t_loan_list row of the matching accounts yields one result row. The three
                // CASE columns route loan_amount into loan_amt for code 1, discharge_amt for code
                // 8 or loan_interest for code 7, leaving the others 0, so a code 5 row adds 0 to
                // every total. product_num defaults to 0 when the product is missing, and
                // biz_channel is replaced for service ids 15 and 440. The ORDER BY keeps each
                // policy's rows together, which the per-policy totals below depend on.
                sb.append(
                    "  select pc.validate_time,  ").append( // 贷款生效日期|
                    "  pc.apply_time,  "). // 贷款申请日期
                    append("   cm.policy_code,   "). // 保单号
                    append("   cm.money_id,   "). // 货币id
                    append("   ll.loan_time, "). // 贷款生效日期和结算时间一致
                    append(
                        "   to_number(decode(p.product_num ,null,'0',p.product_num)) product_num, ").append( // 产品序号
                    "   l.product_abbr, "). // 产品代码
                    append("   ll.change_id, "). // 变更ID
                    append("    round(ll.loan_amount,2), "). // 本金
                    append("   ll.loan_time, "). // 结算日期
                    append("   case ").append(
                        "     when  ll.loan_code in ('1') then ").append( // 贷款
                    "      round(ll.loan_amount,2) "). // 支付金额
                    append("    else ").append(
                        "     0 ").append(
                            "   end loan_amt,  ").append( // 支付金额
                    "   case ").append(
                        "     when ll.loan_code in ('8') then ").append( // 还款
                    "      round(ll.loan_amount,2)  ").append( // 支付金额
                    "    else ").append(
                        "      0 ").append(
                            "   end discharge_amt, ").append( // 还款金额
                    "   case "). // 利息金(含短贷和应收利息)
                    append(
                        "     when  ll.loan_code in ('7') then ").append( // 利息
                    "      round(ll.loan_amount,2)  "). // 支付金额
                    append("     else "). // 利息金额为0
                    append("      0 ").append(
                            "   end loan_interest, ").append( // 利息金额
                    "   case when pc.service_id =15 then 11 when pc.service_id= 440 then 440 else bc.biz_channel end biz_channel, "). // 服务渠道
                    append("   lc.loan_code, "). // 贷款类型代码
                    append("   lc.code_name, "). // 贷款类型描述
                    append("   tt.account_id, "). // 贷款号码
                    append("   tt.create_time, "). // 贷款创建时间
                    append("   tt.item_id, "). // 保单项目id
                    append("   pc.service_id "). // 服务类型
                    append("  from t_loan_list       ll, ").append( // 贷款流水
                    "   t_loan_code       lc, "). // 贷款类型
                    append("   t_Policy_Change   pc, "). // 保全批单主表
                    append("   t_contract_master cm, "). // 保全合同主表
                    append("   t_cs_biz_channel  bc, ").append( // 服务渠道
                    "   t_loan_account    tt, "). // 贷款合同表
                    append("   t_contract_product p, ").append("   t_product_life l ").append( // product_life表

                    "   where ll.change_id = pc.change_id ").append( // 保全信息
                    "   and cm.policy_id = pc.policy_id ").append( // 保单信息
                    "  and pc.biz_channel = bc.biz_channel(+) ").append( // 渠道
                    "  and ll.loan_code = lc.loan_code ").append( // 贷款类型条件
                    "  and tt.item_id=p.item_id(+) ").append( // item_id
                    "  and p.product_id=l.product_id(+) ").append( // product_id
                    "  and ll.loan_code in (1, 7, 8, 5) "). // 实际是贷款、利息、还款和应收利息
                    append("  and tt.account_id = ll.account_id ").append( // 贷款账号
                    "  and tt.account_type = 1       ").append( // 限定必须为保单贷款
                    "  and cm.applicant_id in ( "). // 投保人id，即客户id
                    append(sBuffer.toString()).append(" ) order by  cm.policy_id,p.product_num desc,ll.loan_id ");
                pst = con.prepareStatement(
                    sb.toString());
                // Positions follow the list order starting at 1. A null element is bound as a
                // NUMERIC null, which an IN list never matches, so it contributes no rows.
                for (int j = 0; j < customerIds.size(); j++) {
                    Object customerId = customerIds.get(j);
                    if (customerId == null) {
                        pst.setNull(j + 1, java.sql.Types.NUMERIC);
                    } else {
                        pst.setObject(j + 1, customerId);
                    }
                }
                rs = pst.executeQuery();
                list = new ArrayList();
               // These totals accumulate over every row of the current policy, including rows that
               // are not listed, and are reset when the policy code changes; allFeeTotal is
               // recomputed on each row as loans plus interest minus repayments.
               BigDecimal totalLoanAmt =new BigDecimal("0");// 贷款总额
                BigDecimal totalInterestAmt = new BigDecimal("0");// 应收利息总额
               BigDecimal totalDischargeAmt = new BigDecimal("0");// 还款总额
               BigDecimal allFeeTotal= new BigDecimal("0");// 总费用

                String tmpPolicyCode= null;
                // addMap points at the most recently listed map of the current account, so that
                // balance changes from unlisted rows can be written back into it; it is cleared
                // whenever the account changes.
                HashMap addMap = null;
                String account_id=null;
                // Row counter, used only to seed tmpPolicyCode from the first row.
                int i=0;
                while (rs.next()) {
                    long changeId = rs.getLong("change_id");
                    int loanCode = rs.getInt("loan_code");
                    long serviceId = rs.getLong("service_id");
                    Date loanTime = rs.getDate("loan_time");
                    Date applyTime = rs.getDate("apply_time");
                    Date createTime = rs.getDate("create_time");
                    HashMap hm = new HashMap();
                    // Decides whether this row will be listed, and if so makes its map the
                    // back-fill target. Rows are dropped for service ids 500 and 501, for code 7
                    // rows under services 302, 440 and 204, and for all code 5 rows; the rest are
                    // kept subject to the date range. The same conditions are repeated before
                    // list.add below and must stay equivalent, or addMap could point at a map that
                    // never reaches the list.
                    if (!(serviceId == 500 || serviceId == 501)) {
                        if (!((serviceId == 302 && loanCode == 7)|| (serviceId == 440 && loanCode == 7)||(serviceId == 204 && loanCode == 7))
                            && loanCode != 5) {
                            // 短贷、利息不算
                            if (startDate != null && endDate != null) { // 查询时有时间
                                if (applyTime.compareTo(startDate) >= 0
                                    && applyTime.compareTo(endDate) <= 0) {
                                    addMap = hm;
                                }
                            } else {
                                addMap = hm;
                        }
                    }
                    }

                    if (i == 0) {
                        tmpPolicyCode = rs.getString("policy_code");
                    }
                    // A change of policy code marks the first row of the next policy, where the
                    // three totals restart from 0; this only works because the ORDER BY groups
                    // rows by policy. allFeeTotal is not reset, but it is recomputed below from
                    // the fresh totals.
                    String currPld = rs.getString("policy_code");
                    // 当保单号不同时，清0
                    if (!currPld.equals(tmpPolicyCode)) {
                        totalLoanAmt = new BigDecimal("0");
                        totalInterestAmt = new BigDecimal("0");
                        totalDischargeAmt = new BigDecimal("0");
                        tmpPolicyCode = currPld;
                    }
                    if (account_id==null){
                        account_id = rs.getString("account_id");
                    }
                    // This check runs after the listing decision above, so the first row of a
                    // second or later account leaves addMap null even when that row is itself
                    // listed. Unlisted rows of that account start back-filling only after a
                    // further row of it is listed. The first account never triggers this, because
                    // account_id was just seeded from it.
                    if (!rs.getString("account_id").equals(account_id)) {// 根据不同的 account_id 赋予不同的map值
                        addMap = null;
                        account_id = rs.getString("account_id");
                    }
                    hm.put("policy_code", rs.getString("policy_code"));
                    // The SQL turns a missing product_num into 0; it is converted back to null
                    // here, so callers see no product number rather than 0.
                    if ("0".equalsIgnoreCase(rs.getString("product_num"))) {
                        hm.put("product_num",null);
                    } else {
                        hm.put("product_num", rs.getString("product_num"));
                    }
                    hm.put("product_abbr", rs.getString("product_abbr"));
                    BigDecimal loan_amt=rs.getBigDecimal("loan_amt");
                    hm.put("loan_amt", loan_amt);
                    totalLoanAmt = totalLoanAmt.add(loan_amt);
                    BigDecimal discharge_amt=rs.getBigDecimal("discharge_amt");
                    hm.put("discharge_amt", discharge_amt);
                    totalDischargeAmt = totalDischargeAmt.add(discharge_amt);
                    BigDecimal loan_interest=rs.getBigDecimal("loan_interest");
                    hm.put("loan_interest", loan_interest);
                    totalInterestAmt = totalInterestAmt.add(loan_interest);
                    // Example for one account: a loan row of 1000, then an unlisted code 7 row of
                    // 40 under service 302, then a repayment of 300 give running balances of 1000,
                    // 1040 and 740. The middle value is written back into the loan row's map
                    // through addMap.
                    allFeeTotal = totalLoanAmt.add(totalInterestAmt).subtract(totalDischargeAmt);// 总费用的计算
                    hm.put("loan_capi_inst", allFeeTotal);
                    hm.put("biz_channel", rs.getString("biz_channel")); // 服务渠道
                    hm.put("oper_date", applyTime);
                    // For a loan row, the settle time is refreshed from PolicyLoanBean only when
                    // isFirstLoan reports true for this change and account; other loan rows keep
                    // the current settleTime.
                    if (loanCode == 1) {
                        if (isFirstLoan(changeId, rs.getString("account_id"))) {
                            settleTime = policyLoanBean.getSettleTime(changeId,
                            rs.getString("account_id"));
                    }
                    }
                    // Each code 5 row, except under service 501, pushes settleTime six months
                    // forward through Tools.addMonth. Rows after it therefore get the next expiry
                    // date and, if their item_id is null, a rate looked up at the later date.
                    // These rows are never listed themselves.
                    if (loanCode == 5 && (serviceId != 501)) {
                        settleTime = Tools.addMonth(new Timestamp(settleTime.getTime()), 6);
                        
                    }
                    
                    int money_id = rs.getInt("money_id");
                    // Rows with an item_id take the account's rate from PolicyLoanBean, using loan
                    // time, creation time and the account id read as an int. Rows without one fall
                    // back to the service rate table for the policy currency at settleTime.
                    BigDecimal interestRate = new BigDecimal(0);
                    // 如果item_id不为空时，取相应贷款对应的利率
                    if (rs.getBigDecimal("item_id") != null) {
                        interestRate = policyLoanBean.getLoanRate(loanTime, createTime, rs.getInt("account_id"));
                    } else {
                        interestRate = getLoanRateByPol(settleTime, money_id);
                    }
                    hm.put("interest_rate", interestRate);
                    // Expiry is always settleTime plus six months, so this line needs settleTime
                    // to have been set by this row or an earlier row of the loop.
                    Date expiryDate = Tools.addMonth(new Timestamp(
                        settleTime.getTime()), 6);
                    hm.put("expiry_date", expiryDate);
                    // Writes the current balance into the last listed map of this account. When
                    // this row is itself listed, addMap is hm and the write repeats the value
                    // above; when it is unlisted, the earlier visible row takes on its effect.
                    if (addMap != null) {
                        addMap.put("loan_capi_inst", allFeeTotal);
                    }
                    // Final listing test, equivalent to the one at the top of the loop; only maps
                    // that pass it are returned.
                    if (!(serviceId == 500 || serviceId == 501)) {
                        if (!((serviceId == 302 && loanCode == 7)||(serviceId == 204 && loanCode == 7)||(serviceId == 440 && loanCode == 7)) && loanCode != 5) { // 短贷、利息不算
                            if (startDate != null && endDate != null) { // 查询时有时间
                                if (applyTime.compareTo(startDate) >= 0
                                    && applyTime.compareTo(endDate) <= 0) {
                                    list.add(hm);
                                }
                            } else {
                                list.add(hm);
                            }
                        }
                    }
                    i++;
                }
            }
        } catch (Exception ex) {
            throw ExceptionFactory.parse(ex);
        } finally {
            Tools.clear(rs, pst, db);
        }
        return list;
    }

    /**
     * 根据changeId判断一笔保单贷款是否为第一次
     * 
     * @param changeId
     * @param accountId
     * @return boolean
     * @throws GenericException
     */
    public boolean isFirstLoan(long changeId, String accountId) throws GenericException {
        // Reads capital_balance from the t_loan_account_log row for this change and account whose
        // old_new is '1', and returns true when it is 0. A missing row leaves capti at 0, so it
        // also yields true; when several rows match, only the first one returned is read.
        DBean db = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        double capti = 0.00;
        try {
            db = new DBean();
            db.connect();
            Connection conn = db.getConnection();

            String sqlstr = " select tt.capital_balance from t_loan_account_log tt where tt.change_id = ? and tt.account_id = ? and tt.old_new ='1' ";
            ps = conn.prepareStatement(
                sqlstr);
            ps.setLong(
                1,
                changeId);
            ps.setString(2, accountId);
            rs = ps.executeQuery();
            if (rs.next()) {
                capti = rs.getDouble("capital_balance");
            }

        } catch (Exception e) {
            throw ExceptionFactory.parse(e);
        } finally {
            Tools.clear(rs, ps, db);
        }
        if (capti == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Calls the four-parameter p_get_BDT_account_inst with the policy id and calcDate, and returns
     * its two DOUBLE outputs under the keys capital and inst. new BigDecimal(double) keeps the
     * exact binary value of each double, so a procedure result of 0.1 arrives with many trailing
     * digits rather than as 0.1.
     */
    public HashMap getPolicyCaptialIntsInfo(long policyId, Timestamp calcDate) throws GenericException {
        // 初期本金
        double capital = 0.0;
        // 初期利息
        double inst = 0.0;
        DBean db = new DBean();
        CallableStatement ps = null;
        String sqlstr = null;
        HashMap result = new HashMap();
        try {
            db.connect();
            Connection conn = db.getConnection();
            sqlstr = "{call  PKG_LIFE_PS_PUB_LOAN.p_get_BDT_account_inst(?,?,?,?)}";

            ps = conn.prepareCall(sqlstr);
            int i = 1;
            ps.setLong(
                i++,
                policyId);
            ps.setTimestamp(
                i++,
                calcDate);
            ps.registerOutParameter(
                i++,
                java.sql.Types.DOUBLE);
            ps.registerOutParameter(
                i++,
                java.sql.Types.DOUBLE);
            ps.execute();
            capital = ps.getDouble(3);
            inst = ps.getDouble(4);
            // The statement is closed as soon as the outputs are read; the clear in finally closes
            // it again, which JDBC treats as a no-op for an already closed statement.
            ps.close();
            result.put(
                "capital",
                new BigDecimal(capital));
            result.put(
                "inst",
                new BigDecimal(inst));
        } catch (Exception e) {
            Log.debug("exception");
            throw ExceptionFactory.parse(e);
        } finally {
            // The private clear accepts a PreparedStatement, which a CallableStatement is, and
            // discards close errors instead of going through Tools.clear.
            this.clear(null, ps, db);
        }
        return result;
    }

    /**
     * Same pattern for a single product item: the five-placeholder call resolves to the
     * five-argument form of p_get_BDT_account_inst, which adds a third DOUBLE output returned
     * under capandinst. The outputs are read with getBigDecimal, and any of them may be null.
     */
    public HashMap getProductCaptialIntsInfo(long itemId, Timestamp calcDate) throws GenericException {
        // 初期本金
        BigDecimal capital = new BigDecimal(0);
        // 初期利息
        BigDecimal inst = new BigDecimal(0);
        // 本利
        BigDecimal capandinst = new BigDecimal(0);
        DBean db = new DBean();
        CallableStatement ps = null;
        String sqlstr = null;
        HashMap result = new HashMap();
        try {
            db.connect();
            Connection conn = db.getConnection();
            sqlstr = "{call  PKG_LIFE_PS_PUB_LOAN.p_get_BDT_account_inst(?,?,?,?,?)}";

            ps = conn.prepareCall(sqlstr);
            int i = 1;
            ps.setLong(
                i++,
                itemId);
            ps.setTimestamp(
                i++,
                calcDate);
            ps.registerOutParameter(
                i++,
                java.sql.Types.DOUBLE);
            ps.registerOutParameter(
                i++,
                java.sql.Types.DOUBLE);
            ps.registerOutParameter(
                i++,
                java.sql.Types.DOUBLE);
            ps.execute();
            capital = ps.getBigDecimal(3);
            inst = ps.getBigDecimal(4);
            capandinst = ps.getBigDecimal(5);
            ps.close();
            result.put(
                "capital",
                capital);
            result.put(
                "inst",
                inst);
            result.put(
                "capandinst",
                capandinst);

        } catch (Exception e) {
            Log.debug("exception");
            throw ExceptionFactory.parse(e);
        } finally {
            this.clear(null, ps, db);
        }
        return result;
    }

    /**
     * True when the policy has at least one loan account with account_type '1', whether or not
     * that account has been settled; the quoted '1' relies on the database converting it to the
     * column's type.
     */
    public boolean hasLoanAccount(Long policyId) throws GenericException {
        DBean db = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        String sql = null;
        int count = 0;
        try {
            db = new DBean();
            db.connect();
            Connection con = db.getConnection();
            sql =
                "  select count(*) from t_loan_account tt  where tt.policy_id  = ? and tt.account_type = '1' ";
            Log.debug("dev.zhang the method hasLoanAccount's sql  :"
                + sql);
            pst = con.prepareStatement(
                sql);
            pst.setLong(
                1,
                policyId);
            rs = pst.executeQuery();
            while (rs.next()) {
                count = rs.getInt(1);
            }
        } catch (Exception ex) {
            throw ExceptionFactory.parse(ex);
        } finally {
            Tools.clear(rs, pst, db);
        }
        if (count > 0) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 
     * @desc 根据项目id判断某一产品是否已经有贷款
     * @param itemId
     * @return
     * @throws GenericException
     */

    public boolean hasLoanAccount4Item(Long itemId) throws GenericException {
        // Item-level counterpart of hasLoanAccount: counts the policy loan accounts attached to
        // one contract product item. A null itemId fails at unboxing and comes back as
        // GenericException.
        DBean db = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        String sql = null;
        int count = 0;
        try {
            db = new DBean();
            db.connect();
            Connection con = db.getConnection();
            sql =
                "  select count(*) from t_loan_account tt  where tt.item_id= ? and tt.account_type = '1' ";
            Log.debug("dev.li the method hasLoanAccount4Item sql  :"
                + sql);
            pst = con.prepareStatement(
                sql);
            pst.setLong(
                1,
                itemId);
            rs = pst.executeQuery();
            while (rs.next()) {
                count = rs.getInt(1);
            }
        } catch (Exception ex) {
            throw ExceptionFactory.parse(ex);
        } finally {
            Tools.clear(rs, pst, db);
        }
        if (count > 0) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 
     * @desc 根据项目id获得某一产品贷款的到期日期
     * @param itemId
     * @return
     * @throws GenericException
     */

    public Date getExpiryDate4Item(Long itemId) throws GenericException {
        // Returns the latest settled_time among the item's policy loan accounts plus six months
        // via add_months, or null when the item has none, since max over no rows is null while the
        // aggregate still returns one row.
        DBean db = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        String sql = null;
        Date expireDate = null;
        try {
            db = new DBean();
            db.connect();
            Connection con = db.getConnection();
            sql =
                "    select add_months(max(tt.settled_time),6)  as expire_date from t_loan_account tt where tt.account_type = 1 and tt.item_id=? ";
            Log.debug("dev.li the method getExpiryDate sql  :"
                + sql);
            pst = con.prepareStatement(
                sql);
            int i = 1;
            pst.setLong(
                i,
                itemId);
            rs = pst.executeQuery();
            while (rs.next()) {
                expireDate = rs.getDate("expire_date");
            }
        } catch (Exception ex) {
            throw ExceptionFactory.parse(ex);
        } finally {
            Tools.clear(rs, pst, db);
        }
        return expireDate;
    }

    /**
     * Closes the result set, the statement and the connection in that order, skipping nulls. Any
     * SQLException ends the sequence at that point and is discarded, so callers never learn of
     * close failures; the method is static, yet the instance methods call it as this.clear.
     */
    private static void clear(ResultSet rs, PreparedStatement ps, DBean db) {
        try {
            if (rs != null) {
                rs.close();
            }
            if (ps != null) {
                ps.close();
            }
            if (db != null) {
                db.close();
            }
        } catch (SQLException e) {
            e.getMessage();
        }
    }


    /**
     * @desc 根据保全批单号获取收付费记录id
     * @param changeId
     * @param feeType
     * @return
     * @throws GenericException
     * */
    public Long getFeeIdByChangeId(String changeId, String feeType) throws GenericException {
        // Parses both strings as longs before binding, so a non-numeric changeId or feeType fails
        // with a NumberFormatException wrapped in GenericException. The loop keeps the fee_id of
        // whichever matching row comes last, as there is no ORDER BY, and 0 means no row matched.
        DBean db = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        String sql = null;
        long feeId = 0;
        try {
            db = new DBean();
            db.connect();
            Connection con = db.getConnection();
            sql = "SELECT t.fee_id FROM t_policy_fee t WHERE t.change_id=? and t.fee_type=?";
            pst = con.prepareStatement(
                sql);
            pst.setLong(
                1,
                Long.parseLong(changeId));
            pst.setLong(
                2,
                Long.parseLong(feeType));
            rs = pst.executeQuery();
            while (rs.next()) {
                feeId = rs.getLong(1);
            }
        } catch (Exception ex) {
            throw ExceptionFactory.parse(ex);
        } finally {
            Tools.clear(rs, pst, db);
        }
        return feeId;
    }

    /**
     * Same existence check as checkPolicyId, but by policy_code string; true when one or more
     * contract master rows carry that code.
     */
    public boolean checkPolicyCode(String policyCode) throws GenericException {
        DBean db = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        String sql = null;
        int count = 0;
        try {
            db = new DBean();
            db.connect();
            Connection con = db.getConnection();
            // constant sql
            sql =
                "    select count(*) from t_contract_master  where policy_code =? ";
            pst = con.prepareStatement(
                sql);
            pst.setString(
                1,
                policyCode);// policyCode
            rs = pst.executeQuery();
            while (rs.next()) {
                count = rs.getInt(1);
            }
        } catch (Exception ex) {
            throw ExceptionFactory.parse(ex);
        } finally {
            Tools.clear(rs, pst, db);
        }
        if (count > 0) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 
     * @desc 根据保单id查询产品列表
     * @param policyId
     * @return
     * @throws GenericException
     */
    public List getProductList(long policyId) throws GenericException {
        // Returns one map per contract product with item_id, suspend, liability_state, product_num
        // and product_abbr, all read as strings. Products without a t_product_life row are left
        // out by the inner join, and an unknown policy gives an empty list.
        List resList = new ArrayList();
        DBean db = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        String sql = null;
        try {
            db = new DBean();
            db.connect();
            Connection con = db.getConnection();
            // constant sql
            sql =
                "   select t.item_id,t.suspend,t.liability_state,t.product_num,f.product_abbr \n"
                    + "  from t_contract_product t,t_product_life f where t.product_id=f.product_id and t.policy_id= ? ";
            pst = con.prepareStatement(
                sql);
            pst.setLong(
                1,
                policyId);
            rs = pst.executeQuery();
            while (rs.next()) {
                HashMap map = new HashMap();
                map.put(
                    "item_id",
                    rs.getString("item_id"));
                map.put(
                    "suspend",
                    rs.getString("suspend"));
                map.put(
                    "liability_state",
                    rs.getString("liability_state"));
                map.put(
                    "product_num",
                    rs.getString("product_num"));
                map.put(
                    "product_abbr",
                    rs.getString("product_abbr"));
                resList.add(map);
            }
        } catch (Exception ex) {
            throw ExceptionFactory.parse(ex);
        } finally {
            Tools.clear(rs, pst, db);
        }
        return resList;
    }

    /**
     * Opens a request-log row in T_CS_OUTENTRY_LOG and returns its id, which updatePARA later
     * needs to fill in the outcome. The id is drawn from the sequence first, on a separate
     * connection, so the number is consumed even if the insert fails. Failures here, including a
     * null policyID, are only logged: the caller still gets the id, or 0 if the sequence read
     * itself failed.
     */
    public long insertPARA(Long policyID, String className, String methodName, String paraString) {
        DBean db = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        StringBuffer sql = new StringBuffer();
        long returnId = 0;
        returnId = new PolicyLoanQueryDao().getListId();
        try {
            db = new DBean();
            db.connect();
            Connection con = db.getConnection();
            // ------------------------
            sql.append(
                "insert into T_CS_OUTENTRY_LOG \n "
                    + " (LIST_ID,   in_para_str,    PORT_CLASS,    PORT_METHOD,    Policy_Id) values ( \n").append(
                        "?,?,?,?,?");
            sql.append("  )");
            pst = con.prepareStatement(
                sql.toString());
            pst.setLong(1, returnId);
            pst.setString(2, paraString);
            pst.setString(3, className);
            pst.setString(4, methodName);
            pst.setLong(5, policyID.longValue());
            pst.execute();
        } catch (Exception ex) {
             Log.error(ex.getMessage());
        } finally {
            Tools.clear(rs, pst, db);
        }
        return returnId;
    }

    /**
     * Completes the log row identified by listId with service, change and channel ids, the output
     * string and the database's current time. Null ids are stored as -1, so the columns always
     * hold a number; an unknown listId updates nothing, and any failure is only logged.
     */
    public void updatePARA(Long listId, Long serviceId, Long changeId, Long bizChannel, String paraString) {
        DBean db = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        StringBuffer sql = new StringBuffer();
        try {
            db = new DBean();
            db.connect();
            Connection con = db.getConnection();
            // ------------------------
            sql.append("update T_CS_OUTENTRY_LOG  set \n").append(
                "   service_id = ?, \n   change_id  = ? , \n   biz_channel = ?, \n   Out_Para_Str = ? , \n   update_time = sysdate  \n").append(
                    "   where list_id = ?  \n");
            pst = con.prepareStatement(
                sql.toString());
            pst.setLong(
                1,
                serviceId == null ? -1 : serviceId);
            pst.setLong(
                2,
                changeId == null ? -1 : changeId);
            pst.setLong(
                3,
                bizChannel == null ? -1 : bizChannel);
            pst.setString(
                4,
                paraString);
            pst.setLong(
                5,
                listId);
            pst.executeUpdate();

        } catch (Exception ex) {
             Log.error(ex.getMessage());
        } finally {
            Tools.clear(rs, pst, db);
        }
    }

    /**
     * Asks P_get_loan_rate_for_calc for the rate and settle time that apply to an item's loan at
     * calcDate, and returns them under loanRate and settleTime. Inputs occupy positions 1 to 6 and
     * the outputs 7 and 8, which is why the reads below use fixed indexes. changeId and
     * specialLoanType may be null and are then passed as SQL nulls; itemId and calcDate must not
     * be.
     */
    public Map getLoanRateProd(Long itemId, Long changeId, Date calcDate, long moneyId, long loanType,
        Long specialLoanType) throws GenericException {
        // 贷款利率
        BigDecimal loanRate = new BigDecimal(0);
        // 贷款结算时间
        Date settleTime = new Date();
        DBean db = new DBean();
        CallableStatement ps = null;
        ResultSet rs = null;
        String sqlstr = null;
        Map map = new HashMap();
        try {
            db.connect();
            Connection conn = db.getConnection();
            sqlstr = "{call  PKG_LIFE_PS_CALC_CI.P_get_loan_rate_for_calc(?,?,?,?,?,?,?,?)}";
            // 注意参数顺序

            ps = conn.prepareCall(sqlstr);
            int i = 1;
            ps.setLong(
                i++,
                itemId);
            ps.setBigDecimal(
                i++,
                changeId == null ? null : new BigDecimal(changeId));
            ps.setDate(
                i++,
                new java.sql.Date(calcDate.getTime()));
            ps.setLong(
                i++,
                moneyId);
            ps.setLong(
                i++,
                loanType);
            ps.setBigDecimal(
                i++,
                specialLoanType == null ? null : new BigDecimal(specialLoanType));
            ps.registerOutParameter(
                i++,
                java.sql.Types.DOUBLE);
            ps.registerOutParameter(
                i++,
                java.sql.Types.DATE); // 出参是时间型
            ps.execute();
            loanRate = ps.getBigDecimal(7);
            // getDate returns a java.sql.Date that replaces the default new Date(); after a
            // successful call both keys are present, though either value may be null.
            settleTime = ps.getDate(8);
            map.put(
                "loanRate",
                loanRate);
            map.put(
                "settleTime",
                settleTime);
        } catch (Exception e) {
            throw ExceptionFactory.parse(e);
        } finally {
            this.clear(null, ps, db);
        }
        return map;
    }

    /**
     * Runs p_query_loan_calculate for one loan account at calcDate and returns its four outputs in
     * a map. calcDate is cast to java.sql.Date, so callers must pass that subclass or the cast
     * throws, which the catch rethrows. The third input is always 1.
     */
    public HashMap getAccountCaptialIntsInfo(long accountId, Long changeId, Date calcDate) throws GenericException {
        // 本金
        BigDecimal pure_capital = new BigDecimal(0);

        BigDecimal return_capital = new BigDecimal(0);
        BigDecimal return_interest = new BigDecimal(0);
        BigDecimal return_capital_interest = new BigDecimal(0);
        DBean db = new DBean();
        CallableStatement ps = null;
        String sqlstr = null;
        HashMap result = new HashMap();
        try {
            db.connect();
            Connection conn = db.getConnection();
            sqlstr = "{call  PKG_LIFE_PS_PUB_LOAN.p_query_loan_calculate(?,?,?,?,?,?,?)}";

            ps = conn.prepareCall(sqlstr);
            int i = 1;
            ps.setLong(
                i++,
                accountId);
            ps.setDate(
                i++,
                (java.sql.Date)calcDate);
            ps.setLong(
                i++,
                1);
           
            ps.registerOutParameter(
                i++,
                java.sql.Types.DOUBLE);
            ps.registerOutParameter(
                i++,
                java.sql.Types.DOUBLE);
            ps.registerOutParameter(
                i++,
                java.sql.Types.DOUBLE);
            ps.registerOutParameter(
                i++,
                java.sql.Types.DOUBLE);
            ps.execute();
            // Outputs map to keys in a different order from their names: 4 goes to
            // discharge_loan_capi, 5 to discharge_loan_inst, 6 to pure_capital and 7 to
            // return_capital_interest.
            return_capital = ps.getBigDecimal(4);
            return_interest = ps.getBigDecimal(5);
            pure_capital = ps.getBigDecimal(6);
            return_capital_interest = ps.getBigDecimal(7);
            ps.close();
            result.put(
                "pure_capital",
                pure_capital);
            result.put(
                "discharge_loan_capi",
                return_capital);
            result.put(
                "discharge_loan_inst",
                return_interest);
            result.put(
                "return_capital_interest",
                return_capital_interest);
        } catch (Exception e) {
            Log.debug("exception");
            throw ExceptionFactory.parse(e);
        } finally {
            this.clear(null, ps, db);
        }
        return result;
    }

    /**
     * Returns the item's policy loan accounts that have no special_loan_type, newest first by
     * create_time, each as a map of column name to string. Because every column, including dates
     * and amounts, is read with getString, callers receive the driver's text form and must parse
     * it themselves; an empty list means no such account.
     */
    public List getAccountInfo(long itemId) throws GenericException {
        List resList = new ArrayList();
        DBean db = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        String sql = null;
        try {
            db = new DBean();
            db.connect();
            Connection con = db.getConnection();
            // constant sql
            sql =
                "    select t.* from t_loan_account t where t.item_id = ? "
                    + "  and t.account_type = 1 "
                    + "   and t.special_loan_type is null "
                    + " order by t.create_time desc ";
            pst = con.prepareStatement(
                sql);
            pst.setLong(
                1,
                itemId);
            rs = pst.executeQuery();
            while (rs.next()) {
                HashMap map = new HashMap();
                map.put(
                    "account_id",
                    rs.getString("account_id"));
                map.put(
                    "policy_id",
                    rs.getString("policy_id"));
                map.put(
                    "insured_num",
                    rs.getString("insured_num"));
                map.put(
                    "policy_type",
                    rs.getString("policy_type"));
                map.put(
                    "capital_balance",
                    rs.getString("capital_balance"));
                map.put(
                    "interest_capital",
                    rs.getString("interest_capital"));
                map.put(
                    "interest_balance",
                    rs.getString("interest_balance"));
                map.put(
                    "interest_sum",
                    rs.getString("interest_sum"));
                map.put(
                    "balance_date",
                    rs.getString("balance_date"));
                map.put(
                    "regular_repay",
                    rs.getString("regular_repay"));
                map.put(
                    "regular_amount",
                    rs.getString("regular_amount"));
                map.put(
                    "create_time",
                    rs.getString("create_time"));
                map.put(
                    "settled_time",
                    rs.getString("settled_time"));
                map.put(
                    "account_type",
                    rs.getString("account_type"));
                map.put(
                    "sell_channel",
                    rs.getString("sell_channel"));
                map.put(
                    "item_id",
                    rs.getString("item_id"));
                map.put(
                    "create_chg_id",
                    rs.getString("create_chg_id"));
                map.put(
                    "settle_chg_id",
                    rs.getString("settle_chg_id"));
                map.put(
                    "loan_rate",
                    rs.getString("loan_rate"));
                map.put(
                    "special_loan_type",
                    rs.getString("special_loan_type"));
                map.put(
                    "money_id",
                    rs.getString("money_id"));
                map.put(
                    "creater_id",
                    rs.getString("creater_id"));
                map.put(
                    "loan_number",
                    rs.getString("loan_number"));

                resList.add(map);
            }
        } catch (Exception ex) {
            throw ExceptionFactory.parse(ex);
        } finally {
            Tools.clear(rs, pst, db);
        }
        return resList;
    }

    /**
     * 获取请求编号
     * 
     * @return
     */
    private long getListId() {
        // Draws the next value of S_CS_OUTENTRY_LOG__LIST_ID. Any failure is swallowed and 0 is
        // returned, so the log writers that use it can end up inserting or returning id 0.
        long listId = 0;
        DBean db = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        String sql = null;
        try {
            db = new DBean();
            db.connect();
            Connection con = db.getConnection();
            sql =
                "    select S_CS_OUTENTRY_LOG__LIST_ID.NEXTVAL  from dual ";
            pst = con.prepareStatement(
                sql);
            rs = pst.executeQuery();
            while (rs.next()) {
                listId = rs.getLong(1);
                // NEXTVAL from dual yields one row; the break stops after the first in any case.
                break;
            }
        } catch (Exception e) {
            // 取号失败时返回当前值
        } finally {
            Tools.clear(rs, pst, db);
        }
        return listId;
    }

    /**
     * Returns the value of the database function f_loan_policy_higher_grade for the policy at
     * calcDate, or null if the function returns null. It closes through the private clear, so
     * close failures are not reported.
     */
    public BigDecimal getLoanLimitProdHigher(long policyId,
        java.sql.Date calcDate) throws GenericException {
        BigDecimal loanAllowed = null;
        DBean db = new DBean();
        PreparedStatement ps = null;
        ResultSet rs = null;
        String sqlstr = null;
        try {
            db.connect();
            Connection conn = db.getConnection();
            sqlstr = "select PKG_LIFE_PS_PUB_LOAN.f_loan_policy_higher_grade(?,?) from dual";
            ps=conn.prepareStatement(sqlstr);
            int i = 1;
            ps.setLong(
                i++,
                policyId);
            ps.setDate(
                i++,
                calcDate);
            rs = ps.executeQuery();
            while(rs.next()){
                loanAllowed = rs.getBigDecimal(1);
            }
        } catch (Exception e) {
            throw ExceptionFactory.parse(e);
        } finally {
            this.clear(rs, ps, db);
        }
        return loanAllowed;
    }

    /**
     * Looks up the rate_type '2' service rate for a currency with the latest start_date on or
     * before settled_time. This is the same selection getInterestRate makes for a zero loan
     * amount, but with the currency given directly. It returns null when no rate has started by
     * then; a null settled_time fails at getTime and is rethrown.
     */
    public BigDecimal getLoanRateByPol(Date settled_time, int money_id) throws GenericException {

        DBean db = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        BigDecimal result = null;

            try {
                db = new DBean();
                db.connect();
                Connection conn = db.getConnection();

                // 根据结算日期到服务利率表获取利率
                String sqlstr =
                    "select * from (select INTEREST_RATE rate from t_service_rate where RATE_TYPE='2' and START_DATE <= ? and money_id=? order by start_date desc ) where rownum<2 ";
                ps = conn.prepareStatement(
                sqlstr);

                java.sql.Date d = new java.sql.Date(settled_time.getTime());

                ps.setDate(
                    1,
                    d);
                ps.setInt(
                    2,
                    money_id);
                rs = ps.executeQuery();

            // rownum < 2 leaves at most one row, so a single next() suffices.
            if (rs.next()) {
                result = rs.getBigDecimal("rate");
                }

            } catch (Exception e) {

                throw ExceptionFactory.parse(e);
            } finally {
                this.clear(rs, ps, db);
            }

            return result;

        }

    // 记录请求日志
    public long requestLogInsert(String policyID, String className,
        String methodName, String paraString, String changeId) {
        // Like insertPARA, but also records CHANGE_ID, and takes the policy and change ids as
        // strings, bound with setString and left to the database to convert. The id comes from
        // getListId before the insert and is returned even when the insert fails, which is only
        // logged.
        DBean db = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        StringBuffer sql = new StringBuffer();
        long returnId = 0;
        returnId = new PolicyLoanQueryDao().getListId();
        int i = 1;
        try {
            db = new DBean();
            db.connect();
            Connection con = db.getConnection();
            sql.append(" INSERT INTO T_CS_OUTENTRY_LOG ").append(
                "   (LIST_ID, IN_PARA_STR, PORT_CLASS, PORT_METHOD, POLICY_ID, CHANGE_ID) ").append(
                    " VALUES ").append("   (?,?,?,?,?,?) ");
            pst = con.prepareStatement(
                sql.toString());
            pst.setLong(
                i++,
                returnId);
            pst.setString(
                i++,
                paraString);
            pst.setString(
                i++,
                className);
            pst.setString(
                i++,
                methodName);
            pst.setString(
                i++,
                policyID);
            pst.setString(
                i++,
                changeId);
            pst.executeUpdate();
        } catch (Exception ex) {
            Log.error(ex.getMessage());
        } finally {
            Tools.clear(rs, pst, db);
        }
        return returnId;
    }

    /**
     * Writes only OUT_PARA_STR on the log row; unlike updatePARA it leaves the service, change,
     * channel and update_time columns untouched. Failures are logged, not thrown.
     */
    public void requestLogUpdate(long listId, String result) {
        DBean db = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        StringBuffer sql = new StringBuffer();
        int i = 1;
        try {
            db = new DBean();
            db.connect();
            Connection con = db.getConnection();
            sql.append(" UPDATE T_CS_OUTENTRY_LOG T SET T.OUT_PARA_STR = ?").append(
                " WHERE T.LIST_ID = ? ");
            pst = con.prepareStatement(
                sql.toString());
            pst.setString(
                i++,
                result);
            pst.setLong(
                i++,
                listId);
            pst.executeUpdate();
        } catch (Exception ex) {
            Log.error(ex.getMessage());
        } finally {
            Tools.clear(rs, pst, db);
        }
    }

    // 获取POLICY_ID通过POLICY_CODE
    public String getPolicyIdByPolicyCode(String policyCode) throws Exception{
        // Returns the POLICY_ID for a policy code as a string, or an empty string when the code is
        // unknown. Unlike the other readers, it rethrows the original exception after logging it,
        // so callers receive a plain Exception rather than a GenericException.
        DBean db = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        StringBuffer sql = new StringBuffer();
        String policyId = "";
        try {
            db = new DBean();
            db.connect();
            Connection con = db.getConnection();
            sql.append("SELECT DISTINCT T.POLICY_ID FROM T_POLICY T WHERE T.POLICY_CODE = ? ");
            pst = con.prepareStatement(sql.toString());
            pst.setString(1, policyCode);
            rs = pst.executeQuery();
            if (rs.next()) {
                //只取第一个POLICY_ID，多个则是有数据错误
                policyId = rs.getString("POLICY_ID");
            }
        } catch (Exception ex) {
            Log.info("dao getPolicyIdByPolicyCode exception : " + ex.getMessage());
            Log.error(ex.getMessage());
            throw ex;
        } finally {
            Tools.clear(rs, pst, db);
        }
        Log.info("dao getPolicyIdByPolicyCode : " + policyId);

        return policyId;
    }

}
