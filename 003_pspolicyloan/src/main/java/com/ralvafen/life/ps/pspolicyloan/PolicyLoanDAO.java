/*
 * Carries out the database work for policy loan processing, using Oracle SQL and stored
 * procedures. Each public method opens its own DBean connection, runs one or more prepared
 * statements or procedure calls, and releases them in a finally block through Tools.clear or the
 * private clear helper. The class has no fields, so the methods share no state and need no call
 * order. Most methods convert SQL and driver failures with ExceptionFactory.parse, but
 * onlineConfirmFee, generatePSEffectMessage and cancelPolicyLoanDisposal rethrow them as they are.
 * The procedure wrappers read string entries from a map, parse the numeric ones, and return the
 * procedure's error_code and error_desc outputs in a new HashMap.
 */
package com.ralvafen.life.ps.pspolicyloan;

import com.ralvafen.life.bean.pub.common.AppException;
import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Log;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.ejb.entity.bankaccount.BankAccountDAO;
import com.ralvafen.life.ejb.entity.bankaccount.BankAccountDAOFactory;
import com.ralvafen.life.ejb.entity.bankaccount.BankAccountModel;
import com.ralvafen.life.ejb.entity.bankaccount.BankAccountPK;
import com.ralvafen.life.ejb.entity.contractmaster.ContractMasterModel;
import com.ralvafen.life.ejb.entity.contractproduct.ContractProductModel;
import com.ralvafen.life.ejb.entity.policychange.PolicyChangeModel;
import com.ralvafen.life.ps.common.framework.UnitsData;
import com.ralvafen.pub.util.DateUtils;
import com.ralvafen.pub.util.StringUtil;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PolicyLoanDAO {
    /**
     * Returns the other-length form of an identity number. A 15-character value goes to the
     * database function that converts to 18 characters, an 18-character value goes to the one that
     * converts to 15, and any other length comes back unchanged. A null argument fails at length()
     * inside the try and is converted by ExceptionFactory.parse.
     */
    public String getOtherCertiCode(String certiCode) throws GenericException{
        DBean db = new DBean();
        CallableStatement cs = null;
        Connection con = null;
        String otherCertiCode = "";

        try{
            db.connect();
            con = db.getConnection();

            // For example, a 17-character value skips both calls and is returned as given. A
            // connection has still been opened by then, and finally releases it.
            int len = certiCode.length();
            if (len != 15 && len != 18) {
                otherCertiCode = certiCode;
            } else {
                if (len == 15) {
                    cs = con.prepareCall("{? = call pkg_life_public.f_convert_certiCode_to_18(?,?) }");
                } else {
                    cs = con.prepareCall("{? = call pkg_life_public.f_convert_certiCode_to_15(?,?) }");
                }
                // Parameter 1 is the function's return slot, so the inputs start at index 2 and
                // the converted text is read back from index 1 after execute.
                cs.registerOutParameter(1, Types.VARCHAR);
                cs.setLong(2, 1);
                cs.setString(3, certiCode);
                cs.execute();
                otherCertiCode = cs.getString(1);
            }

        } catch (Exception e) {
            throw ExceptionFactory.parse(e);

        } finally {
            // There is no ResultSet on this path, so null is passed. cs is still null when the
            // length check skipped the database call.
            Tools.clear(null, cs, db);
        }
        // The log runs after finally and is reached only when no exception was thrown. It records
        // both the input and the value about to be returned.
        Log.info(new StringBuilder()
                .append("======dev.user====getOtherCertiCode=======old certiCode =")
                .append(certiCode)
                .append("===new otherCertiCode ==")
                .append(otherCertiCode)
                .append("====").toString());
        return otherCertiCode;
    }
   
    /**
     * Looks up the account name for a bank code and account number among rows whose account_status
     * is 1. It returns null when no row matches, and when several match only the first row the
     * driver returns is used.
     */
    public String getBankAccName(String bankCode, String bankAccount) throws GenericException{
        DBean db = new DBean();
        PreparedStatement pst = null;
        ResultSet rs = null;
        String result = null;

        try {
            db.connect();
            String sSQL = "  select  tt.acco_name " +
                          "            from t_bank_account tt " +
                          "        where tt.bank_code = ? " +
                          "           and tt.bank_account = ? " +
                          "        and tt.account_status = 1  ";

            pst = db.getConnection().prepareStatement(sSQL);
            pst.setString(1, bankCode);
            pst.setString(2, bankAccount);
            rs = pst.executeQuery();

            if (rs.next()) {
                result = rs.getString(1);
            }

        } catch (Exception e) {
            throw ExceptionFactory.parse(e);

        } finally {
            Tools.clear(rs, pst, db);
        }

        return result;
    }
    //是否是贷款客户回填保单冲补落地渠道
    public boolean isPsPolicyLoanPly(long policyId, long changeId, long serviceId) throws GenericException{
        // Returns true only when joining the given policy change with the channel table yields
        // exactly one row. A change whose channel is absent from the table counts 0 and gives
        // false. A channel listed twice in the table counts 2 and also gives false.
        DBean db = new DBean();
        PreparedStatement pst = null;
        ResultSet rs = null;
        int result = 0;

        try {
            db.connect();

            //保全变更的渠道存在于渠道表中的保单
            String sSQL = "select count(1)\n" +
                          "  from t_policy_change tpc ,T_CS_OUTENTRY_BIZCHANNEL l  \n" +
                          " where tpc.policy_id = ?\n" +
                          "   and tpc.change_id = ?\n" +
                          "   and tpc.service_id = ?\n" +
                          "   and tpc.biz_channel =l.biz_channel";

            pst = db.getConnection().prepareStatement(sSQL);
            pst.setLong(1, policyId);
            pst.setLong(2, changeId);
            pst.setLong(3, serviceId);
            rs = pst.executeQuery();

            if (rs.next()) {
                result = rs.getInt(1);
            }

        } catch (Exception e) {
            throw ExceptionFactory.parse(e);

        } finally {
            Tools.clear(rs, pst, db);
        }

        if (result == 1) {
            return true;
        } else {
            return false;
        }
    }
    
  //验证渠道在渠道表中是否存在
    public boolean validateBizChannel(int bizChannel) throws GenericException{
        // Any count above zero means the channel appears in T_CS_OUTENTRY_BIZCHANNEL, and zero
        // gives false. The int channel is bound with setLong, which widens it without changing the
        // value.
        DBean db = new DBean();
        PreparedStatement pst = null;
        ResultSet rs = null;
        int result = 0;

        try {
            db.connect();

            String sSQL = "select count(1)\n" +
                          "  from  T_CS_OUTENTRY_BIZCHANNEL l \u3000\n" +
                          " where l.biz_channel = ?\n" ;
            pst = db.getConnection().prepareStatement(sSQL);
            pst.setLong(1, bizChannel);
            rs = pst.executeQuery();

            if (rs.next()) {
                result = rs.getInt(1);
            }

        } catch (Exception e) {
            throw ExceptionFactory.parse(e);

        } finally {
            Tools.clear(rs, pst, db);
        }

        if (result > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 根据受理号和借据号从借据日志中取利率结算日
     * @param changeId
     * @param accountId
     * @return
     * @throws GenericException
     */
    public Date getSettleTime(long changeId, String accountId) throws GenericException{
        // Reads the interest settle date of a loan account for one change from the account log.
        // The number of log rows decides which query runs, and null comes back when the chosen
        // query finds no row.
        DBean db = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        //利率结算日
        Date settled_time = null;
        
        long policyId = 0;	//贷款保单ID
        // This lookup runs before the try block, so a failure here reaches the caller without
        // passing through ExceptionFactory.parse.
        PolicyChangeModel policyChangeModel = UnitsData.getPolicyChangeModel(changeId);
        policyId = policyChangeModel.getPolicyId().longValue();
        
        try{    	         
            db = new DBean();
            db.connect();
            Connection conn = db.getConnection();
            String sqlstr="";
            
            //先取借据日志记录数
         	sqlstr=" select count(*) from t_loan_account_log where change_id =?  and account_id = ? ";
         	ps = conn.prepareStatement(sqlstr);
         	ps.setLong(1,changeId);
        	ps.setString(2, accountId);
        	Log.debug("accoutLog sqlstr:"+sqlstr);
        	Log.debug("changeId="+changeId);
        	Log.debug("accountId="+accountId);
        	rs = ps.executeQuery();
        	long accoutLog = 0;
  			if(rs.next()){
  				
  				accoutLog = rs.getLong(1);
            }
  			// The first cursor and statement are closed here while the connection stays open. ps
  			// and rs are reassigned for the second query on the same connection, and the finally
  			// block closes only the last pair.
  			Tools.clear(rs, ps, null);
  			//表中记录为1条表示受理log表(old_new=1) 被删除 只有生效时有两条
  			if (accoutLog == 2 ) {
  				//如果有前期全部扣回本金：超过扣回日6个月时，按后期“冲补时间算起6个月正常计息”  
   				sqlstr="select decode(b.INTEREST_CAPITAL,0,add_months(a.create_time,6),add_months(a.settled_time,6)) time,a.settled_time settled_time from t_loan_account_log a, t_loan_account_log b where a.account_id = b.account_id and a.change_id =b.change_id and a.change_id=? and a.account_id =? and b.change_id = ? and b.account_id =? and a.old_new='2' and b.old_new ='1' ";
  			    // With two rows, the query self-joins the new row (a, old_new 2) to the old row
  			    // (b, old_new 1). Through decode it derives a date six months after a.create_time
  			    // when b.INTEREST_CAPITAL is 0, and otherwise six months after a.settled_time.
  			    // Only a.settled_time is read back below.
  			    Log.debug("accoutLog2 sqlstr:"+sqlstr);
  				ps = conn.prepareStatement(sqlstr);
  	            ps.setLong(1,changeId);
  	            ps.setString(2, accountId);
  	            ps.setLong(3,changeId);
	            ps.setString(4, accountId);
  	            rs = ps.executeQuery();
  	            
  			}else if(accoutLog == 1){
  			//只有一条记录时直接取新记录(old_new=2)
  				sqlstr = "select add_months(settled_time,6) time,settled_time from t_loan_account_log where change_id=? and account_id =? and old_new='2' ";	    
	  			Log.debug("accoutLog1 sqlstr:"+sqlstr);
	  			ps = conn.prepareStatement(sqlstr);
	            ps.setLong(1,changeId);
	            ps.setString(2, accountId);
	            rs = ps.executeQuery();
  			}else{
  				//记录数异常时无法取结算日 直接抛出异常
  				throw new AppException(32309,"accountLog:"+accoutLog);
  			}
           // Only counts of 1 or 2 reach this point. Any other count, zero included, has already
           // thrown AppException 32309, which the catch hands to ExceptionFactory.parse. Only the
           // first row's settled_time is taken, through getDate.
           if(rs.next()){           	   
        	   settled_time = rs.getDate("settled_time"); 
           }
        }catch (Exception e) {
            throw ExceptionFactory.parse(e);
        }finally{
            // The private clear is used here rather than Tools.clear. It closes the result set,
            // statement and connection in that order and ignores errors raised while closing.
            clear(rs, ps, db);
        }
        
        return settled_time;
    }
    
    /**
     * 根据借据取有效的贷款利率
     * @param settled_time
     * @param createTime
     * @param account_id
     * @return
     * @throws GenericException
     */
    public BigDecimal getLoanRate(Date settled_time, Date createTime, long account_id) throws GenericException{
        // Finds a loan account's rate from its rate history rows with LOAN_RATE_STATUS 1, picking
        // one of two orderings by comparing the settle date with the day after creation. It
        // returns null when no history row qualifies.
        DBean db = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        BigDecimal result = null;
        StringBuffer sb = new StringBuffer();
        
        try{    	         
            db = new DBean();
            db.connect();
            Connection conn = db.getConnection();
            
            sb.append("select * from (\t ")
              .append("SELECT t.loan_rate rate ")
              .append("FROM T_LOAN_RATE_HISTORY T WHERE T.ACCOUNT_ID = ?  AND T.LOAN_RATE_STATUS=1 " );
            
            //结算日不早于创建日次日时，按结算日过滤利率历史
            if(settled_time.compareTo(DateUtils.addDay(createTime, 1))>=0){
            	// The settle date is compared with the value DateUtils.addDay gives one day past
            	// createTime. When it falls on or after that value, the newest row by history_id
            	// whose SETTLE_TIME is no later than the truncated settle date is taken. When it
            	// falls earlier, the row with the lowest history_id is taken, with no settle-time
            	// filter.
            	sb.append("AND T.SETTLE_TIME <= TRUNC(?)  order by t.history_id desc ");
            } else {
            	sb.append("order by t.history_id asc ");
            }
            // The rownum limit sits outside the ordered subquery, so it keeps the latest rate set by
            // the settle date, or the first rate on the account's first day. Applied inside, it
            // would cut rows before they were sorted.
            sb.append(" ) where rownum<2\t")
            ;
            
        	ps = conn.prepareStatement(sb.toString());
        	// The settle date is converted for binding, and TRUNC in the SQL drops any time part
        	// on the database side.
        	java.sql.Date d = new java.sql.Date(settled_time.getTime());
        	ps.setLong(1, account_id);
        	// The comparison is repeated so that parameter 2 is bound only when the SETTLE_TIME
        	// placeholder was appended. If the two checks ever differed, the placeholder count and
        	// the bindings would not match.
        	if(settled_time.compareTo(DateUtils.addDay(createTime, 1))>=0){
            	ps.setDate(2, d);
            }            
        	Log.debug("getLoanRate sqlstr :"+sb.toString()+"\n" );
        	rs = ps.executeQuery();
  			if(rs.next()){
  				result = rs.getBigDecimal("rate");            
            }          	   
          
        }catch (Exception e) {
            throw ExceptionFactory.parse(e);
        }finally{
            clear(rs, ps, db);
        }
        
        return result;
    }    

    /**
     * 查询实扣本息
     * @param policyId
     * @param changeId
     * @param typeId
     * @return
     * @throws GenericException
     */
    public BigDecimal getDischargeCapitalInterest(long policyId, long changeId, long typeId) throws GenericException{
        // Sums fee_amount over the policy fees with the given policy, change and fee type. An
        // aggregate without GROUP BY returns one row, and nvl turns "no matching fee" into 0 in
        // that row.
        DBean db = new DBean();
        PreparedStatement pst = null;
        ResultSet rs = null;
        BigDecimal result = new BigDecimal(0);

        try {
            db.connect();

            String sSQL = 
		              " select nvl(sum(pf.fee_amount),0)" + 
		              "   from t_policy_fee pf" + 
		              "     where pf.policy_id = ? " + 
		              "     and pf.change_id = ?" + 
		              "     and pf.fee_type = ?  ";

            pst = db.getConnection().prepareStatement(sSQL);
            pst.setLong(1, policyId);
            pst.setLong(2, changeId);
            pst.setLong(3, typeId);
            
            rs = pst.executeQuery();

            if (rs.next()) {
                result = rs.getBigDecimal(1);
            }

        } catch (Exception e) {
            throw ExceptionFactory.parse(e);

        } finally {
            Tools.clear(rs, pst, db);
        }

        return result;
    }

    /**
     * 根据银行代码和账号取银行账户信息，账户校验不通过时返回null。
     * 
     * @param bankCode
     * @param bankAccount
     * @return
     * @throws Exception
     */
    public BankAccountModel getBankAccountInfo(String bankCode , String bankAccount)
            throws Exception {
        // Loads the bank account only after UnitsData.checkBankAccount accepts the code and
        // number, and returns null without any load when the check fails. The key is built with
        // the account first and the code second, as the BankAccountPK constructor is called here.
        BankAccountModel result = null;
        if (UnitsData.checkBankAccount(bankCode, bankAccount)) {
            BankAccountPK pBankAccountPK = new BankAccountPK(bankAccount, bankCode);
            BankAccountDAO dao = BankAccountDAOFactory.getDAO();
            result = dao.load(pBankAccountPK);
        }
        return result;
    }
    
    /**
     * 是否是贷款客户回填保单冲补落地渠道
     * @param policyId
     * @param changeId
     * @return
     * @throws GenericException
     */
    public boolean isPsPolicyLoanPly(long policyId,long changeId)
            throws GenericException {
        // Counts the changes with this policy and change id whose service id is 302 or 204 and
        // whose channel is in the fixed list in the SQL. It returns true only for a count of
        // exactly 1. Unlike the three-argument form, it does not read the channel table, so
        // editing that table does not affect this result.
        DBean db = new DBean();
        PreparedStatement pst = null;
        ResultSet rs = null;
        int result = 0;

        try {
            db.connect();

            //保全项为回填时，且为返冲补条件的保单
            String sSQL = " select count(1) " + " from t_policy_change "
                    + " where policy_id = ? " + " and change_id = ? "
                    + " and service_id in (302,204)" + " and biz_channel in (5,6,8,9,10,12,13,15,16,17,18) ";

            pst = db.getConnection().prepareStatement(sSQL);
            pst.setLong(1, policyId);
            pst.setLong(2, changeId);
            rs = pst.executeQuery();

            if (rs.next()) {
                result = rs.getInt(1);
            }

        } catch (Exception e) {
            throw ExceptionFactory.parse(e);

        } finally {
            Tools.clear(rs, pst, db);
        }

        if (result == 1) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * 调用存储过程在线确认缴费
     * @param changeId
     * @throws Exception
     */
    public void onlineConfirmFee(long changeId) throws Exception{
        // Runs the online fee confirmation procedure for the change. Exceptions are rethrown as
        // they are, not converted by ExceptionFactory.parse, so callers receive the raw SQL or
        // connection exception.
        DBean db = null;
        CallableStatement stmt = null;
        try {
            db = new DBean();
            db.connect();
            Connection conn = db.getConnection();

            stmt = conn.prepareCall("{call PKG_LIFE_FINANCE_PAY_ONTIME.p_online_confirm_fee_for_BDT(?)}");
            stmt.setLong(1,changeId);
            stmt.execute();
            
        } catch (Exception ex) {
            throw ex;

        } finally {
        	Tools.clear(null, stmt, db);
        }
    }
    
    /**
     * 保单更新锁
     * 
     * @param policyId
     * @throws GenericException
     */
    public void doPolicyUpdate(long policyId) throws GenericException {
        // Takes a row lock on the policy's contract master row with FOR UPDATE NOWAIT, so a row
        // already locked by another session fails at once instead of waiting. The result set is
        // never read; the query is run for its lock.
        DBean db = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        String sqlstr=null;
        try {
            db = new DBean();
            db.connect();
            Connection conn = db.getConnection();

            // 保单锁表SQL
            sqlstr = "select * from T_contract_master where policy_id = ? for update nowait";
            ps = conn.prepareStatement(sqlstr);
            ps.setLong(1, policyId);
            rs = ps.executeQuery();

        } catch (Exception e) {
            // When the exception message contains the Oracle busy text at a position after its
            // first character, the method throws AppException 580102 naming the policy id. Every
            // other failure goes through ExceptionFactory.parse.
            if (e.getMessage().indexOf(
                            "resource busy and acquire with NOWAIT specified") > 0) {
                //保单锁表sql警告"资源繁忙或者加锁不对"
                throw new AppException(580102, "policy_id = " + policyId
                        + ", resource busy and acquire with NOWAIT specified");
            }
            throw ExceptionFactory.parse(e);
        } finally {
            Tools.clear(rs, ps, db);
        }
    }
    
    /**
     * 保单更新锁
     * 
     * @param PolCode
     * @throws GenericException
     */
    public void doPolicyUpdateByPolCode(String PolCode) throws GenericException {
        // Takes the same NOWAIT row lock as doPolicyUpdate, but keyed by policy_code. Every
        // contract master row carrying that code is locked.
        DBean db = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        String sqlstr=null;
        try {
            db = new DBean();
            db.connect();
            Connection conn = db.getConnection();
            // Auto-commit is turned off before the locking query is prepared, so the query runs
            // inside a transaction on this connection. No commit is issued in this method.
            conn.setAutoCommit(false);
            // 保单锁表SQL
            sqlstr = "select * from T_contract_master where policy_code = ? for update nowait";
            ps = conn.prepareStatement(sqlstr);
            ps.setString(1, PolCode);
            rs = ps.executeQuery();

        } catch (Exception e) {
            // Uses the same message test as doPolicyUpdate, but the AppException message quotes
            // the policy code instead of the id.
            if (e.getMessage().indexOf(
                            "resource busy and acquire with NOWAIT specified") > 0) {
                //保单锁表sql警告"资源繁忙或者加锁不对"
                throw new AppException(580102, "policy_code = '" + PolCode
                        + "', resource busy and acquire with NOWAIT specified");
            }
            throw ExceptionFactory.parse(e);
        } finally {
            Tools.clear(rs, ps, db);
        }
    }
    
    /**
     * 保单生效信息发送指令
     * @param changeId
     * @param sendType
     * @throws Exception
     */
    public void generatePSEffectMessage(long changeId, long sendType) throws Exception{
        // Calls the message interface procedure with the change id and send type. Like
        // onlineConfirmFee, it rethrows exceptions without converting them.
        DBean db = null;
        CallableStatement stmt = null;
        try {
            db = new DBean();
            db.connect();
            Connection conn = db.getConnection();

            stmt = conn.prepareCall("{call PKG_LIFE_CARD_ACTIVATE_NOTE.P_CS_MSG_INTERFACE(?,?)}");
            stmt.setLong(1,changeId);
            stmt.setLong(2, sendType);
            stmt.execute();
            
        } catch (Exception ex) {
            throw ex;

        } finally {
        	Tools.clear(null, stmt, db);
        }
    }
    
    /**
     * count the loan-permitted main products of the policy whose initial type is in the given list
     * @param policyId
     * @param chargeType comma separated initial types
     * @return
     * @throws GenericException
     */
    public int getPolicyChargeTypeNum(long policyId, String chargeType) throws GenericException{
    	// Counts main products (master_id null) whose product has loan_permit 'Y' and whose
    	// initial_type is one of the comma-separated values, on the given policy.
    	int ret = 0;
    	StringBuffer sb = new StringBuffer();
        DBean db = new DBean();
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try{
        	db.connect();
        	Connection conn = db.getConnection();
        	
        	// A null list becomes one null element, which gives a single placeholder bound to SQL
        	// NULL. IN (NULL) matches no row, so the count is 0.
        	String[] chargeTypes = chargeType == null ? new String[] { null } : chargeType.split(",");
        	sb.append(" select count(cp.item_id)                        ");             
    		sb.append("   from t_contract_product cp, t_product_life pl ");
    		sb.append("  where cp.product_id = pl.product_id            ");
    		sb.append("    and pl.loan_permit = 'Y'                     ");
    		sb.append("    and cp.master_id is null                     ");
    		sb.append("    and cp.initial_type in (");
    		// Emitting one placeholder per token keeps the SQL text and the bindings aligned. For
    		// "1, 2,'3'" the clause becomes in (?,?,?) and policy_id goes to index 4.
    		for (int k = 0; k < chargeTypes.length; k++) {
    			sb.append(k == 0 ? "?" : ",?");
    		}
    		sb.append(")");
    		sb.append("    and cp.policy_id = ?                         ");
    		
    		ps = conn.prepareStatement(sb.toString());
    		//逐个绑定类型，不拼接入SQL
    		for (int k = 0; k < chargeTypes.length; k++) {
    			// Each token is trimmed and has its single quotes removed before binding, so "'3'"
    			// binds as "3" and " 2" binds as "2".
    			String type = chargeTypes[k] == null ? null : chargeTypes[k].trim().replace("'", "");
    			ps.setString(k + 1, type);
    		}
    		// policy_id follows the list placeholders, so its index is the token count plus one.
    		ps.setLong(chargeTypes.length + 1, policyId);
    		rs = ps.executeQuery();
    		if(rs.next()){
    			ret = rs.getInt(1);
    		}
    		
    		Log.debug("########## getPolicyChargeTypeNum: " + ret);
        } catch (Exception e) {
			throw ExceptionFactory.parse(e);

		} finally {
			Tools.clear(rs, ps, db);
		}
        
        return ret;
    }

    /**
     * get policy's issue way
     * @param policyId
     * @return
     * @throws GenericException
     */
    public int getPolicyIssueWay(long policyId) throws GenericException{
    	// Returns ISSUE_WAY from the policy's contract master row. It returns 0 both when no row
    	// exists and when the column is NULL, because getInt returns 0 for SQL NULL.
    	int ret = 0;
    	StringBuffer sb = new StringBuffer();
        DBean db = new DBean();
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try{
        	db.connect();
        	Connection conn = db.getConnection();
        	
        	sb.append(" SELECT CM.ISSUE_WAY                        ");             
    		sb.append("   FROM T_CONTRACT_MASTER CM  ");
    		sb.append("  WHERE CM.POLICY_ID =    ?       ");
    		
    		ps = conn.prepareStatement(sb.toString());
    		ps.setLong(1, policyId);
    		rs = ps.executeQuery();
    		if(rs.next()){
    			ret = rs.getInt(1);
    		}
    		
    		Log.debug("########## getPolicyChargeTypeNum: " + ret);
        } catch (Exception e) {
			throw ExceptionFactory.parse(e);

		} finally {
			Tools.clear(rs, ps, db);
		}
        
        return ret;
    }
    
    /**
     * check the policy has the given product or not
     * @param policyId
     * @param productId
     * @return
     * @throws GenericException
     */
    public boolean hasSpecialProduct(long policyId, int productId) throws GenericException{
    	// Walks the contract products loaded by UnitsData and stops at the first whose product id
    	// equals productId, which is widened from int to long for the comparison. An empty array
    	// gives false.
    	boolean bl = false;
		ContractProductModel[] cpModelArr = UnitsData.getContractProductModelByPolicyID(policyId);
		
		for(int cnt=0;cnt<cpModelArr.length;cnt++){
			ContractProductModel cpModel = cpModelArr[cnt];
			if(productId == cpModel.getProductId().longValue()){
				bl = true;
				break;
			}
		}
		
		return bl;
    }
    
    /**
     * check the policy has special product 1160&1161 & 1178 valid or not
     * @param policyId
     * @return
     * @throws GenericException
     */
    public boolean checkProduct1160(long policyId) throws GenericException{
    	// Returns true when at least one product with id 1160, 1161 or 1178 on the policy has
    	// LIABILITY_STATE 1.
    	boolean ret = false;
    	StringBuffer sb = new StringBuffer();
        DBean db = new DBean();
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try{
        	db.connect();
        	Connection conn = db.getConnection();
        	
        	sb.append("  SELECT COUNT(*)                              ");
    		sb.append("    FROM T_CONTRACT_PRODUCT CP                            ");
    		sb.append("   WHERE CP.POLICY_ID = ?                             ");
    		sb.append("     AND CP.PRODUCT_ID IN (1160, 1161,1178)                   ");
    		sb.append("     AND CP.LIABILITY_STATE = 1                         ");
    		
    		ps = conn.prepareStatement(sb.toString());
    		ps.setLong(1, policyId);
    		rs = ps.executeQuery();
    		if(rs.next()){
    			if(rs.getInt(1) > 0){
    				ret = true;
    			}
    		}
        } catch (Exception e) {
			throw ExceptionFactory.parse(e);

		} finally {
			Tools.clear(rs, ps, db);
		}
        
        return ret;
    }

    /**
     * 是否存在缴至日未满生效日起两周年的可贷款主险
     * @param policyId
     * @return
     * @throws GenericException
     */
    public boolean premLess2year(long policyId) throws GenericException{
    	// Returns true when at least one qualifying product's pay-to date is earlier than 24
    	// months after its validate date. A qualifying product allows loans, is a main product,
    	// has initial_type 1 to 4 and has liability_state other than 3. A product paid to 18
    	// months after validation qualifies. One paid to exactly 24 months does not, because the
    	// comparison is strict.
    	boolean ret = false;
    	StringBuffer sb = new StringBuffer();
        DBean db = new DBean();
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try{
        	db.connect();
        	Connection conn = db.getConnection();
    		sb.append("   SELECT COUNT(A.ITEM_ID)                                   ");
    		sb.append("     FROM T_CONTRACT_PRODUCT A, T_PRODUCT_LIFE TPL           ");
    		sb.append("    WHERE A.PRODUCT_ID = TPL.PRODUCT_ID                      ");
    		sb.append("      AND TPL.LOAN_PERMIT = 'Y'                              ");
    		sb.append("      AND A.MASTER_ID IS NULL                                ");
    		sb.append("      AND A.INITIAL_TYPE IN (1, 2, 3, 4)                     ");
    		sb.append("      AND A.LIABILITY_STATE <> 3                             ");
    		sb.append("      AND ADD_MONTHS(A.VALIDATE_DATE, 24) > A.PAY_TO_DATE    ");
    		sb.append("      AND A.POLICY_ID = ?                                    ");
    		
    		ps = conn.prepareStatement(sb.toString());
    		ps.setLong(1, policyId);
    		rs = ps.executeQuery();
    		if(rs.next()){
    			if(rs.getInt(1) > 0){
    				ret = true;
    			}
    		}
    		
    		Log.debug("########## premLess2year: " + ret);
        } catch (Exception e) {
			throw ExceptionFactory.parse(e);

		} finally {
			Tools.clear(rs, ps, db);
		}
        
        return ret;
    }

    /**
     * Closes the result set, statement and connection in that order, skipping null arguments. An
     * Exception raised while closing is caught and discarded, so it does not replace an exception
     * already leaving the caller's try.
     */
    private void clear(ResultSet rs, PreparedStatement ps, DBean db){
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

        } catch (Exception e) {
            e.getMessage();
        }
    }
    
    /**
     * 获取借据生成时录入的利率
     * @param changeID  受理号
     * @param item_id  接口传过来的ITEM_ID
     * @return
     * @throws GenericException
     */
    public HashMap findAccountDesc(long changeID,long item_id)throws GenericException{
        // Reads loan_rate and settled_time, as strings, from new (old_new 2) log rows for the
        // change and item. Each row overwrites the same two keys, and rows arrive in descending
        // account_id, so the map ends with the values of the lowest account_id. No matching row
        // leaves the map empty.
        HashMap map = new HashMap();
        DBean db = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        String sql = null;
        try {
            db = new DBean();
            db.connect();
            Connection con = db.getConnection();
            sql = "select l.loan_rate, l.settled_time\n" +
                  "  from t_loan_account_log l\n" +
                  " where l.change_id = ?\n" +
                  "   and l.item_id = ?\n" +
                  "   and l.old_new = '2'\n" +
                  " order by l.account_id desc";
            

            pst = con.prepareStatement(sql);
            pst.setLong(1,changeID);
            pst.setLong(2,item_id);
            rs = pst.executeQuery();
            while(rs.next()){
                map.put("loan_rate", rs.getString("loan_rate"));
                map.put("settled_time", rs.getString("settled_time"));
               
            }
            // Returning from inside the try still runs finally, so the resources are closed before
            // the caller receives the map.
            return map;
        }catch(Exception ex){
            throw ExceptionFactory.parse(ex);
        }finally{
            Tools.clear(rs,pst,db);
        }       
    }
    
    
    
    /**
     * 根据保单号和producnum查找item_id及产品利率、贷款宽限期
     * @param policyId  保单ID
     * @param productNum  产品序号
     * @param changeId  受理号
     * @param transDate
     * @return
     * @throws GenericException
     */
    public HashMap getProductDesc(long policyId,long productNum,long changeId,java.sql.Date transDate)throws GenericException{
        // Finds the contract product with the given policy and product number, then asks
        // PolicyLoanQueryBean for its loan rate and settle time. It returns item_id, product_abbr,
        // product_loan_rate and loan_extension_date together in one map, and the map stays empty
        // when no product matches.
        HashMap map = new HashMap();
        DBean db = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        String sql = null;
        try {
            db = new DBean();
            db.connect();
            Connection con = db.getConnection();
            sql = "select l.item_id, tl.product_abbr\n" +
                  "  from t_contract_product l , t_product_life tl\n" +
                  " where  l.product_id  = tl.product_id and l.policy_id = ?\n" +
                  "   and l.product_num = ?\n" ;

            pst = con.prepareStatement(sql);
            pst.setLong(1,policyId);
            pst.setLong(2,productNum);
            rs = pst.executeQuery();
            
            while(rs.next()){
                map.put("item_id", rs.getString("item_id"));
                map.put("product_abbr", rs.getString("product_abbr"));
                 // 获取保单的币种
                ContractMasterModel contractMasterModel = UnitsData.getContractMasterModel(policyId);
                long policyMoneyId = contractMasterModel.getMoneyId().longValue();
                PolicyLoanQueryBean plqBean = new PolicyLoanQueryBean();
                // The item id is parsed back from the string just stored in the map. A value that
                // does not parse would fail here and be converted by ExceptionFactory.parse.
                Map m = plqBean.getLoanRateProd(new Long((String)map.get("item_id")).longValue(), changeId, transDate, policyMoneyId,1L,null);
                //判断取到的产品利率是否为空 为空返回0
                if(m.get("loanRate") == null){
                	map.put("product_loan_rate", new BigDecimal(0));
                }else{
                	map.put("product_loan_rate", m.get("loanRate"));
                }
                
                //贷款宽限期
                Date settleTime = (Date)m.get("settleTime");
                // The extension date is the settle time plus six calendar months. Calendar.add
                // clamps to the end of a shorter month, so a settle time on day 31, whose sixth
                // following month has 30 days, lands on day 30.
                Calendar c = Calendar.getInstance(); 
                c.setTime(settleTime);
                c.add(Calendar.MONTH, 6);
                Date loanExtensionDate = c.getTime();
                map.put("loan_extension_date",loanExtensionDate);
            }
            return map;
        }catch(Exception ex){
            throw ExceptionFactory.parse(ex);
        }finally{
            Tools.clear(rs,pst,db);
        }       
    }
    
    /**
     * 调用存储过程实现取消通道的返冲 
     * @param map
     * @return
     * @throws GenericException
     */
    public HashMap cancelPolicyFee(HashMap map) throws GenericException{
        // Calls P_CANCEL_FEE with the fee id and returns its two VARCHAR outputs as error_code and
        // error_desc. Acting on them is left to the caller.
        HashMap result = new HashMap();
        
        StringBuffer sql = new StringBuffer();
        CallableStatement stmt = null;
        DBean db = new DBean();

        sql.append("CALL PKG_LIFE_PS_POLICY_LOAN.P_CANCEL_FEE(?,?,?)");
        int errorCodeIndex = -1;
        int errorDescIndex = -1;

        // 输入
        int i = 1;
        // The fee id is parsed before the try, so a missing or non-numeric fee_id fails here,
        // without ExceptionFactory.parse and before any connection is opened.
        Long feeId = Long.valueOf((String)map.get("fee_id"));
        
        try {
            db.connect();
            Connection conn = db.getConnection();
            stmt = conn.prepareCall(sql.toString());
            
            // The running index puts the fee id at 1. The two outputs take indexes 2 and 3, each
            // recorded before i advances.
            stmt.setLong(i++, feeId);
            
            stmt.registerOutParameter(i, Types.VARCHAR);
            errorCodeIndex = i++;
            stmt.registerOutParameter(i, Types.VARCHAR);
            errorDescIndex = i++;
            
            stmt.executeUpdate();
            
            // 返回值
            result.put("error_code", stmt.getString(errorCodeIndex));
            result.put("error_desc", stmt.getString(errorDescIndex));

        } catch (Exception e) {
            throw ExceptionFactory.parse(e);
        } finally {
            Tools.clear(null, stmt, db);
        }

        return result;
    
    }
    
    
    /**
     * 调用存储过程自动确认缴费
     * @param map
     * @return
     * @throws GenericException
     */
    public HashMap autoConfirmFee(HashMap map)throws GenericException{
        // Calls P_AUTO_CONFIRM with the policy code, change id and fee id taken from string map
        // entries, and returns its two VARCHAR outputs.
        HashMap result = new HashMap();
        
        StringBuffer sql = new StringBuffer();
        CallableStatement stmt = null;
        DBean db = new DBean();

        sql.append("CALL PKG_LIFE_PS_POLICY_LOAN.P_AUTO_CONFIRM(?,?,?,?,?)");
        // 输入
        int i = 1, j = -1;
        String policyCode = (String)map.get("policy_code");//policyCode保单号根据前台接口传过来的变量改变
        Long changeId = Long.valueOf((String)map.get("change_id"));//changeId受理号根据前台接口传过来的变量改变
        // change_id and fee_id are parsed before the try, so a bad value fails without
        // ExceptionFactory.parse and before a connection is opened.
        Long feeId = Long.valueOf((String)map.get("fee_id"));//FEE_ID
        
        try {
            db.connect();
            Connection conn = db.getConnection();
            stmt = conn.prepareCall(sql.toString());
            
            stmt.setString(i++, policyCode);
            stmt.setLong(i++, changeId);
            stmt.setLong(i++, feeId);
            
            // After three inputs i is 4, so j is 3 and the outputs sit at 4 and 5, matching the
            // five placeholders.
            j = i - 1;
            stmt.registerOutParameter(j+1, Types.VARCHAR);
            stmt.registerOutParameter(j+2, Types.VARCHAR);
            
            stmt.executeUpdate();
            // 返回值
            result.put("error_code", stmt.getString(j+1));
            result.put("error_desc", stmt.getString(j+2));

        } catch (Exception e) {
            throw ExceptionFactory.parse(e);
        } finally {
            Tools.clear(null, stmt, db);
        }

        return result;
        
        
   
    }

    /**
     * 调用存储过程处理清算时间
     * @param map
     * @return
     * @throws GenericException
     */
    public HashMap processLiquidateTime(HashMap map) throws GenericException{
        // Calls P_PROCESS_LIQUIDATE_TIME with the policy code, change id, fee id and liquidation
        // time. The time is passed as the caller's string, so the procedure decides how to read
        // it.
        HashMap result = new HashMap();
        
        StringBuffer sql = new StringBuffer();
        CallableStatement stmt = null;
        DBean db = new DBean();
        int i = 1, j = -1;
        sql.append("CALL PKG_LIFE_PS_POLICY_LOAN.P_PROCESS_LIQUIDATE_TIME(?,?,?,?,?,?)");
        // 输入
       
        String policyCode = (String)map.get("policy_code");
        Long changeId = Long.valueOf((String)map.get("change_id"));
        Long feeId = Long.valueOf((String)map.get("fee_id"));
        String liquidateTime = (String)map.get("liquidate_time");
        
        
        try {
            db.connect();
            Connection conn = db.getConnection();
            stmt = conn.prepareCall(sql.toString());
            stmt.setString(i++, policyCode);
            stmt.setLong(i++, changeId);
            stmt.setLong(i++, feeId);
            stmt.setString(i++, liquidateTime);
            
            
            // Four inputs leave i at 5, so j is 4 and the outputs are parameters 5 and 6.
            j = i - 1;
            stmt.registerOutParameter(j+1, Types.VARCHAR);
            stmt.registerOutParameter(j+2, Types.VARCHAR);
            
            stmt.executeUpdate();
            
            // 返回值
            result.put("error_code", stmt.getString(j+1));
            result.put("error_desc", stmt.getString(j+2));

        } catch (Exception e) {
            throw ExceptionFactory.parse(e);
        } finally {
            Tools.clear(null, stmt, db);
        }

        return result;
    }


    /**
     * 调用存储过程去实现交费成功的逻辑
     * @param map
     * @return
     * @throws GenericException
     */
    public HashMap successCharge(HashMap map)throws GenericException{
        // Calls P_success_charge with six inputs. It returns the change id it was given, the fee
        // id the procedure produced, and the error code and description, all as strings.
        HashMap result = new HashMap();
        
        StringBuffer sql = new StringBuffer();
        CallableStatement stmt = null;
        DBean db = new DBean();

        sql.append("CALL PKG_LIFE_PS_POLICY_LOAN.P_success_charge(?,?,?,?,?,?,?,?,?)");
        int i = 1, j = -1;
        String policyCode = (String)map.get("policy_code");
        Long changeId = Long.valueOf((String)map.get("change_id"));
        // fee_amount is parsed as a Double and bound with setDouble, and pay_mode must parse as a
        // long. Both are parsed before the try, as are change_id and the other entries.
        Double feeAmount = Double.valueOf((String)map.get("fee_amount"));
        String feeSource = (String)map.get("fee_source");
        //交费来源需要传过来pay_partner和pay_mode
        String payPartner = (String)map.get("pay_partner");
        Long payMode = Long.valueOf((String)map.get("pay_mode"));

        try {
            db.connect();
            Connection conn = db.getConnection();
            stmt = conn.prepareCall(sql.toString());
            
            stmt.setString(i++, policyCode);
            stmt.setLong(i++, changeId);
            stmt.setDouble(i++, feeAmount);
            stmt.setString(i++, feeSource);
            stmt.setString(i++, payPartner);
            stmt.setLong(i++, payMode);
            
            // Six inputs put j at 6. Parameter 7 is the INTEGER fee id, read with getLong, and
            // parameters 8 and 9 carry the error code and description. A SQL NULL fee id reads as
            // 0, so fee_id would be "0".
            j = i - 1;
            stmt.registerOutParameter(j+1, Types.INTEGER);
            stmt.registerOutParameter(j+2, Types.VARCHAR);
            stmt.registerOutParameter(j+3, Types.VARCHAR);
            
            stmt.executeUpdate();
            
            result.put("change_id",String.valueOf(changeId));
            result.put("fee_id",String.valueOf(stmt.getLong(j + 1)));
            result.put("error_code", stmt.getString(j+2));
            result.put("error_desc", stmt.getString(j+3));
            
        } catch (Exception e) {
            throw ExceptionFactory.parse(e);
        } finally {
            Tools.clear(null, stmt, db);
        }

        return result;
        
    }

    /**
     * 交费接口调用存储过程实现自动收费的功能
     * @param policyCode
     * @param changeId
     * @param feeAmount
     * @return
     * @throws GenericException
     */
    public HashMap disposeLoanFee(String policyCode, String changeId, String feeAmount)throws GenericException{
        // Calls P_DISPOSE_LOAN_FEE with the policy code, change id and amount all bound as
        // strings, so any conversion happens in the database. Unlike successCharge, the returned
        // change_id comes from the procedure's output rather than from the input.
        HashMap result = new HashMap();
        
        StringBuffer sql = new StringBuffer();
        CallableStatement stmt = null;
        DBean db = new DBean();

        int i = 1, j = -1;
        sql.append("CALL PKG_LIFE_PS_POLICY_LOAN.P_DISPOSE_LOAN_FEE(?,?,?,?,?,?,?)");

        Log.info("PolicyLoanDAO.disposeLoanFee.policyCode: " + policyCode);
        Log.info("PolicyLoanDAO.disposeLoanFee.changeId: " + changeId);
        Log.info("PolicyLoanDAO.disposeLoanFee.feeAmount: " + feeAmount);        

        try {
            db.connect();
            Connection conn = db.getConnection();
            stmt = conn.prepareCall(sql.toString());
            
            stmt.setString(i++, policyCode);
            stmt.setString(i++, changeId);
            stmt.setString(i++, feeAmount);
            
            // Three inputs set j to 3. Outputs 4 and 5 are the INTEGER change and fee ids, and 6
            // and 7 are the error code and description. NULL ids read through getLong become "0".
            j = i - 1;
            stmt.registerOutParameter(j + 1, Types.INTEGER);
            stmt.registerOutParameter(j + 2, Types.INTEGER);
            stmt.registerOutParameter(j + 3, Types.VARCHAR);
            stmt.registerOutParameter(j + 4, Types.VARCHAR);
            
            stmt.executeUpdate();
            
            result.put("change_id", String.valueOf(stmt.getLong(j + 1)));
            result.put("fee_id", String.valueOf(stmt.getLong(j + 2)));
            result.put("error_code", stmt.getString(j + 3));
            result.put("error_desc", stmt.getString(j + 4));
            
        } catch (Exception e) {
            throw ExceptionFactory.parse(e);
        } finally {
            Tools.clear(null, stmt, db);
        }

        return result;
        
    }
    
    /**
    * 调用存储过程取消保单贷款处理
    * @param changeId
    * @param policyId
    * @throws Exception
    */
   public void cancelPolicyLoanDisposal(long changeId,long policyId) throws Exception{
       
       // Calls P_CANCEL_POLICYLOAN with the change id and then the policy id, in that order.
       // Exceptions pass to the caller unconverted.
       DBean db = null;
       CallableStatement stmt = null;
       try {
           db = new DBean();
           db.connect();
           Connection conn = db.getConnection();

           stmt = conn.prepareCall("{call PKG_LIFE_PS_POLICY_LOAN.P_CANCEL_POLICYLOAN(?,?)}");
           stmt.setLong(1,changeId);
           stmt.setLong(2,policyId);
           stmt.execute();
           
       } catch (Exception ex) {
           throw ex;

       } finally {
       	Tools.clear(null, stmt, db);
       }
   }
    
    
     /**
     * 根据受理号取保单ID
     */
    public String getPolicyIdByChangeId(String changeId) throws Exception{
        
        // Returns the POLICY_ID of the change as a string, or an empty string when no change row
        // matches. If several rows matched, the last one read would win. changeId is parsed inside
        // the try, so a non-numeric value goes through ExceptionFactory.parse.
        DBean db = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        StringBuffer sql = new StringBuffer();
        String policyId = "";
        

        try {
            db = new DBean();
            db.connect();
            Connection con = db.getConnection();

            sql.append(" SELECT POLICY_ID FROM T_POLICY_CHANGE T WHERE T.CHANGE_ID = ? ");
            
            pst = con.prepareStatement(sql.toString());
            pst.setLong(1, Long.valueOf(changeId));
            rs = pst.executeQuery();
            while(rs.next()){
                policyId = rs.getString("POLICY_ID");
            }

            return policyId;
            
        }catch(Exception ex){
            throw ExceptionFactory.parse(ex);
        }finally{
            Tools.clear(rs,pst,db);
        }
    }
    
    
    /**
     * 根据feeId取保单ID
     */
   public String getPolicyIdByFeeId(String feeId) throws Exception{
       
       // Does the same lookup as getPolicyIdByChangeId, but from T_POLICY_FEE by fee id. It
       // returns an empty string when nothing matches and the last row read otherwise.
       DBean db = null;
       PreparedStatement pst = null;
       ResultSet rs = null;
       StringBuffer sql = new StringBuffer();
       String policyId = "";
       

       try {
           db = new DBean();
           db.connect();
           Connection con = db.getConnection();

           sql.append(" SELECT POLICY_ID FROM T_POLICY_FEE T WHERE T.FEE_ID = ? ");
           
           pst = con.prepareStatement(sql.toString());
           pst.setLong(1, Long.valueOf(feeId));
           rs = pst.executeQuery();
           while(rs.next()){
               policyId = rs.getString("POLICY_ID");
           }

           return policyId;
           
       }catch(Exception ex){
           throw ExceptionFactory.parse(ex);
       }finally{
           Tools.clear(rs,pst,db);
       }
   }
    
    //判断保单下是否只存在特殊产品。
   public boolean checkOnlyHasSpecialProdByPol(long policyId)
           throws GenericException {
       // Decides whether a policy holds only special products. The first count takes every
       // product, riders included, whose internal_id is 1194, 1192 or 1199. The second counts main
       // products (master_id null) whose internal_id is outside that list. A policy whose only
       // special product is a rider on an ordinary main product gives counts 1 and 1, so it
       // returns false.
       DBean db = new DBean();
       PreparedStatement pst = null;
       ResultSet rs = null;
       long HasSpecialProd = 0;
       long HasNotSpecialProd = 0;

       try {
           db.connect();


           String sSQL = 
           	"  select count(*)" +
           	"  from t_contract_master a, t_contract_product b , t_product_life c " +
             "  where   a.policy_id = b.policy_id " +
             "  and a.policy_id = ? " +
             "  and b.product_id = c.product_id " +
             "  and c.internal_id in ('1194', '1192', '1199') ";
           pst = db.getConnection().prepareStatement(sSQL);
           pst.setLong(1, policyId);
           rs = pst.executeQuery();

           if (rs.next()) {
           	HasSpecialProd = rs.getLong(1);
           }
           
           // The first cursor and statement are closed by hand before pst and rs are reassigned.
           // The connection stays open for the second query, and finally closes the second pair.
           rs.close();
           pst.close();
           
           sSQL = 
           	" select count(*) " +
            " from t_contract_master a, t_contract_product b , t_product_life c " +
            " where   a.policy_id = b.policy_id " +
            " and a.policy_id = ? " +
            " and b.product_id = c.product_id " +
            " and b.master_id is null " +
            " and c.internal_id not in ('1194', '1192', '1199') ";
           pst = db.getConnection().prepareStatement(sSQL);
           pst.setLong(1, policyId);
           rs = pst.executeQuery();

           if (rs.next()) {
           	HasNotSpecialProd =  rs.getLong(1);
           }
           
           // True needs at least one special product and no ordinary main product. A policy with
           // no products at all gives 0 and 0, so it returns false.
           if((HasSpecialProd > 0) && (HasNotSpecialProd == 0)){
           	return true;
           }else{
           		return false;
           }
           
       } catch (Exception e) {
           throw ExceptionFactory.parse(e);

       } finally {
           Tools.clear(rs, pst, db);
       }
   }
   
   /**
	 * get period prem according to trans service_id
	 * @param transDate
	 * @param serviceId
	 * @param bizChannel
	 * @return
	 * @throws GenericException
	 */
	public BigDecimal getPeriodPrem(Date transDate, int serviceId, int bizChannel) throws GenericException{
		// Sums period_prem from new (old_new 2) product fee logs. The logs must belong to changes
		// with the given service and channel whose status is not 4, 11 or 6, and those changes
		// must have been inserted later than 30 days before the truncated trans date.
		StringBuffer sb = new StringBuffer();
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		BigDecimal ret = new BigDecimal(0);
		
		try{
			db.connect();
			Connection conn = db.getConnection();
			
			sb.append("  select nvl(sum(f.period_prem), 0)                 ");
			sb.append("    from t_policy_change c, t_product_fee_log f     ");
			sb.append("   where c.change_id = f.change_id                  ");
			sb.append("     and c.service_id = ?                           ");
			sb.append("     and c.change_status not in ('4', '11', '6')    ");
			// TRUNC(?) + 1 and TRUNC(?), bound to the same date, keep that whole day, from
			// midnight inclusive to the next midnight exclusive. A fee log at 23:59 counts; one at
			// the following midnight does not.
			sb.append("     and f.insert_time < TRUNC(?) + 1               ");
			sb.append("     and f.insert_time >= TRUNC(?)                  ");
			sb.append("     and f.old_new = '2'                            ");
			sb.append("     and c.biz_channel = ?                          ");
			sb.append("     and c.insert_time > TRUNC(?) - 30              ");

			ps = conn.prepareStatement(sb.toString());
			ps.setInt(1, serviceId);
			// The same transDate is bound to placeholders 2, 3 and 5, and TRUNC in the SQL removes
			// any time part before the comparisons.
			ps.setDate(2, new java.sql.Date(transDate.getTime()));
			ps.setDate(3, new java.sql.Date(transDate.getTime()));
			ps.setInt(4, bizChannel);
			ps.setDate(5, new java.sql.Date(transDate.getTime()));
			
			rs = ps.executeQuery();
			
			if(rs.next()){
				// nvl makes the sum 0 when nothing matches, so ret holds a number in that case
				// too.
				ret = rs.getBigDecimal(1);
			}
			Log.debug("########## getPeriodPrem: " + ret);

		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
		
		return ret;
	}

	
	/**
	 * get cs out channel pay info
	 * @param serviceId
	 * @param bizChannel
	 * @param elecIdentity: elecIdentityCheck
	 * @param accountCheck
	 * @param contactWay
	 * @param payType
	 * @param limitType
	 * @param overDealType
	 * @return
	 * @throws GenericException
	 */
	public int getCsOutChannelPay(int serviceId, int bizChannel, String elecIdentity, String accountCheck, 
			String contactWay, String payType, String limitType, String overDealType) throws GenericException{
		// Counts the payment configuration rows for the service and channel that match the
		// caller's pay type, limit type and, where configured, the caller's check values. The
		// first query reads which checks the configuration enables, and the second builds its
		// filters from those flags.
		DBean db = new DBean();
		StringBuffer sb = new StringBuffer();
		PreparedStatement pst = null;
		ResultSet rs = null;
		int result = 0;
		String elecIdentity1 = "";
		String accountCheck1 = "";
		String contactWay1 = "";
		
		//偏移量
		int index = 4;
		
		try {
			db.connect();
			Connection conn = db.getConnection();
			
			//check identity check
			sb.append("    select f.elec_identity_check,\t");
			sb.append("           f.account_check,          ");
			sb.append("           f.contact_way_check       ");
			sb.append("      from t_cs_out_channel_pay f    ");
			sb.append("     where f.service_id = ?          ");
			sb.append("       and f.biz_channel = ?         ");

			pst = conn.prepareStatement(sb.toString());
			pst.setInt(1, serviceId);
			pst.setInt(2, bizChannel);
			rs = pst.executeQuery();
			// Only the first configuration row's flags are used. With no row, the flags stay empty
			// and no check filters are added.
			if (rs.next()) {
				elecIdentity1 = rs.getString(1);
				accountCheck1 = rs.getString(2);
				contactWay1 = rs.getString(3);
			}
			
			rs.close();
			pst.close();
			
			//check customer elecIdentity
			sb = new StringBuffer();
			sb.append("   select count(*)                                    ");
			sb.append("     from t_cs_out_channel_pay f      \t\t\t\t ");
			sb.append("    where f.service_id = ?                            ");
			sb.append("      and f.biz_channel = ?                           ");
			sb.append("      and f.pay_type = ?                              ");
			sb.append("      and f.limit_type = ?                            ");
			// A check is filtered only when its configured flag is non-empty and not "0". The
			// caller's value for that check is then bound, so rows whose check column differs from
			// it are not counted.
			if(!"0".equals(elecIdentity1) && StringUtil.isNotEmpty(elecIdentity1)){
				sb.append("      and f.elec_identity_check = ?               ");
			}
			if(!"0".equals(accountCheck1) && StringUtil.isNotEmpty(accountCheck1)){
				sb.append("      and f.account_check = ?                     ");
			}
			if(!"0".equals(contactWay1) && StringUtil.isNotEmpty(contactWay1)){
				sb.append("      and f.contact_way_check = ?                 ");
			}
			//OVER_DEAL_TYPE
			if(overDealType != null){
				sb.append("      and f.OVER_DEAL_TYPE = ?                 ");
			}
			
			pst = conn.prepareStatement(sb.toString());
			pst.setInt(1, serviceId);
			pst.setInt(2, bizChannel);
			pst.setString(3, payType);
			pst.setString(4, limitType);
			// Binding repeats the same three tests, in the same order as the SQL building, so each
			// index lands on its placeholder. For example, flags "1", "0", "1" with a non-null
			// overDealType bind elec at 5, contact at 6 and over deal type at 7.
			if(!"0".equals(elecIdentity1) && StringUtil.isNotEmpty(elecIdentity1)){
				index ++;
				pst.setString(index, elecIdentity);
			}
			if(!"0".equals(accountCheck1) && StringUtil.isNotEmpty(accountCheck1)){
				index ++;
				pst.setString(index, accountCheck);
			}
			if(!"0".equals(contactWay1) && StringUtil.isNotEmpty(contactWay1)){
				index ++;
				pst.setString(index, contactWay);
    		}
			//OVER_DEAL_TYPE
			if(overDealType != null){
				// The pre-increment here has the same effect as index++ followed by setString in
				// the branches above.
				pst.setString(++index, overDealType);
			}
			rs = pst.executeQuery();

			if (rs.next()) {
				result = rs.getInt(1);
			}

		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, pst, db);
		}

		return result;
	}
	
	/**
	 * get limit amount from cs out channel pay table
	 * @param serviceId
	 * @param bizChannel
	 * @param elecIdentity
	 * @param accountCheck
	 * @param contactWay
	 * @param payType
	 * @param limitType
	 * @param overDealType
	 * @return
	 * @throws GenericException
	 */
	public BigDecimal getCsOutLimitAmount(int serviceId, int bizChannel, String elecIdentity, String accountCheck, 
			String contactWay, String payType, String limitType, String overDealType) throws GenericException{
		// Returns nvl(limit_amount,0) from the configuration row that matches the same filters
		// getCsOutChannelPay applies, or 0 when no row matches. When several rows match, the first
		// the database returns is used, since the SQL has no ORDER BY.
		StringBuffer sb = new StringBuffer();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		BigDecimal ret = new BigDecimal(0);
		String elecIdentity1 = "";
		String accountCheck1 = "";
		String contactWay1 = "";
		
		//偏移量
		int index = 4;
		
		try{
			db.connect();
			Connection conn = db.getConnection();
			
			sb.append("    select f.elec_identity_check,\t");
			sb.append("           f.account_check,          ");
			sb.append("           f.contact_way_check       ");
			sb.append("      from t_cs_out_channel_pay f    ");
			sb.append("     where f.service_id = ?          ");
			sb.append("       and f.biz_channel = ?         ");
			
			pst = conn.prepareStatement(sb.toString());
			pst.setInt(1, serviceId);
			pst.setInt(2, bizChannel);
			rs = pst.executeQuery();
			if(rs.next()){
				elecIdentity1 = rs.getString(1);
				accountCheck1 = rs.getString(2);
				contactWay1 = rs.getString(3);
			}
			
			// The first cursor and statement are closed before the variables are reused, and the
			// connection stays open for the limit query.
			rs.close();
			pst.close();
			
			//check customer elecIdentity
			sb = new StringBuffer();
			sb.append("   select nvl(f.limit_amount,0)               ");
			sb.append("     from t_cs_out_channel_pay f              ");
			sb.append("    where f.service_id = ?                    ");
			sb.append("      and f.biz_channel = ?                   ");
			sb.append("      and f.pay_type = ?                      ");
			sb.append("      and f.limit_type = ?                    ");
			// These conditions mirror getCsOutChannelPay. Changing which flags enable a filter
			// means updating both methods, in both their build blocks and their bind blocks.
			if(!"0".equals(elecIdentity1) && StringUtil.isNotEmpty(elecIdentity1)){
				sb.append("      and f.elec_identity_check = ?               ");
			}
			if(!"0".equals(accountCheck1) && StringUtil.isNotEmpty(accountCheck1)){
				sb.append("      and f.account_check = ?                     ");
			}
			if(!"0".equals(contactWay1) && StringUtil.isNotEmpty(contactWay1)){
				sb.append("      and f.contact_way_check = ?                 ");
    		}
			//OVER_DEAL_TYPE
			if(overDealType != null){
				sb.append("      and f.OVER_DEAL_TYPE = ?                 ");
			}
			
			pst = conn.prepareStatement(sb.toString());
			pst.setInt(1, serviceId);
			pst.setInt(2, bizChannel);
			pst.setString(3, payType);
			pst.setString(4, limitType);
			if(!"0".equals(elecIdentity1) && StringUtil.isNotEmpty(elecIdentity1)){
				index ++;
				pst.setString(index, elecIdentity);
			}
			if(!"0".equals(accountCheck1) && StringUtil.isNotEmpty(accountCheck1)){
				index ++;
				pst.setString(index, accountCheck);
			}
			if(!"0".equals(contactWay1) && StringUtil.isNotEmpty(contactWay1)){
				index ++;
				pst.setString(index, contactWay);
    		}
			//OVER_DEAL_TYPE
			if(overDealType != null){
				pst.setString(++index, overDealType);
			}
			rs = pst.executeQuery();
			
			if(rs.next()){
				ret = rs.getBigDecimal(1);
			}
			Log.debug("########## getPeriodPrem: " + ret);
			
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, pst, db);
		}
		
		return ret;
	}
}
