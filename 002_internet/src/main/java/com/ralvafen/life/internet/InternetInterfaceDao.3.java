/*
 * Runs read-only SQL lookups for online queries about claims, dividends and investment accounts.
 * Each method is standalone and keeps no state. It creates its own DBean, connects, and runs one
 * parameterised statement; getPolicyRBBonus runs two, and getClaimHeadMessage also calls
 * getToaltClaimPayAmount and AuditBean. The result set, statement and DBean always go to
 * Tools.clear in a finally block, so cleanup runs on success and on failure, and any exception is
 * rethrown unchanged. Sums come back as BigDecimal, claim lookups as maps or strings with nulls
 * replaced, and list queries as whatever InternetUtil.transRowRsToList builds from the result set.
 */
package com.ralvafen.life.internet;
import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.Log;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.claim.auto.audit.AuditBean;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 互联网接口数据访问类 */
public class InternetInterfaceDao {
	/** 查询已结案案件的给付打款信息
	 * @param insuredId 被保人id
	 * @param caseId 理赔id
	 * @return List List集合
	 * @throws Exception
	 */
	public List getPayInformation(Long insuredId,Long caseId) throws Exception{
		// hm is replaced for every row, so each list entry is a separate map. The list is created
		// up front, so a case with no matching rows returns an empty list, never null.
		HashMap hm = null;
		DBean db = new DBean();
		PreparedStatement pst1 = null;
		ResultSet rs1 = null;
		String sql = "";
		List payInfoList = new ArrayList();

		try {
			// The connection is opened inside the try, so a failed connect still reaches the
			// cleanup in finally.
			db.connect();
			Connection con = db.getConnection();
			// Joins case, claim policy, claim pay and policy master, with the bank table
			// outer-joined. A pay row whose bank code has no match still appears, with a null bank
			// name. Only cases whose status is '10' qualify. There is one row per pay record, so a
			// case paid to several accounts or policies yields several entries.
			sql = "  SELECT D.POLICY_CODE,                                                                        " + //保单号
			"E.BANK_NAME,                                                                          " + //开户银行
			"C.BANK_ACCOUNT,                                                                       " + //银行帐号
			"C.ACCO_NAME,                                                                          " + //账户名
			"C.ACCO_CERTI_CODE,                                                                    " + //证件号
			"C.FEE_AMOUNT,                                                                         " + //打款金额
			"PKG_LIFE_PUBLIC_PRINT.F_MONEY_TO_CHINESE(C.FEE_AMOUNT) FEE_AMOUNT_CAPITAL        " +                                      //汉字显示理赔金额
			"FROM T_CLAIM_CASE A,                                                                       " + //理赔案件表
			"T_CLAIM_POLICY B,                                                                     " + //理赔保单表
			"T_CLAIM_PAY C,                                                                        "+
			"T_CONTRACT_MASTER D,                                                                  " +
			"T_BANK E                                                                        " +
			"WHERE A.CASE_ID = B.CASE_ID                                                             " +
			"AND B.POLICY_ID = D.POLICY_ID                                                         " +
			"AND B.CASE_ID = C.CASE_ID                                                             " +
			"AND B.POLICY_ID = C.POLICY_ID                                                         " +
			"AND C.BANK_CODE = E.BANK_CODE(+)                                                      " +
			"AND A.CASE_STATUS = '10'                                                              " +
			"AND A.Insured_Id = ?                                                                  "  +  //被保人id
			"AND A.CASE_ID = ?                                                                ";
			
			pst1 = con.prepareStatement(sql);
			// insuredId and caseId are unboxed with longValue, so a null argument throws
			// NullPointerException before the query runs.
			pst1.setLong(1, insuredId.longValue());
			pst1.setLong(2, caseId.longValue());
			rs1 = pst1.executeQuery();
			while(rs1.next()){
				hm = new HashMap();
				// Null columns become a single space, so callers never see null; BANK_ACCOUNT
				// alone falls back to an empty string instead. FEE_AMOUNT is read as text, so the
				// amount keeps the database's string form rather than being formatted here.
				hm.put("POLICY_CODE", rs1.getString("POLICY_CODE")==null?" ":rs1.getString("POLICY_CODE"));
				hm.put("BANK_NAME", rs1.getString("BANK_NAME")==null?" ":rs1.getString("BANK_NAME"));
				hm.put("BANK_ACCOUNT", rs1.getString("BANK_ACCOUNT")==null?"":rs1.getString("BANK_ACCOUNT"));
				hm.put("ACCO_NAME", rs1.getString("ACCO_NAME")==null?" ":rs1.getString("ACCO_NAME"));
				hm.put("ACCO_CERTI_CODE", rs1.getString("ACCO_CERTI_CODE")==null?" ":rs1.getString("ACCO_CERTI_CODE"));
				hm.put("FEE_AMOUNT", rs1.getString("FEE_AMOUNT")==null?" ":rs1.getString("FEE_AMOUNT"));
				hm.put("FEE_AMOUNT_CAPITAL", rs1.getString("FEE_AMOUNT_CAPITAL")==null?" ":rs1.getString("FEE_AMOUNT_CAPITAL"));
				payInfoList.add(hm);
			}
			return payInfoList;
		} catch (Exception ex) {
			// The exception is rethrown as-is; the finally block still runs before it leaves the
			// method.
			throw ex;
		} finally {
			Tools.clear(rs1,pst1,db);
		}
	}	
	/**
	 * 根据费用类型汇总理赔调整金额
	 * @param caseId 理赔id
	 * @param policyId 保单id
	 * @param feeType 费用类型
	 * @return BigDecimal
	 * @throws Exception
	 */	
	public static BigDecimal getFeeAmountByFeeTyoe(long caseId, long policyId, int feeType) throws Exception{
	  PreparedStatement ps = null;
	  ResultSet rs = null;
	  DBean db = new DBean();
	  // This zero is returned only if no row comes back. Because the SQL aggregates without GROUP
	  // BY and wraps the sum in nvl, one row is always produced, and no matching adjustments
	  // yields 0 from the database.
	  BigDecimal feeAmount = new BigDecimal(0);
	  try{
	    db.connect();
	    Connection conn = db.getConnection();
	    String sql=" select nvl(sum(t.fee_amount), 0) fee_amount "+
                  "  from t_claim_adjust t  "+
                  "     where t.case_id = ? "+
                  "  and t.policy_id = ? "+
                  "  and t.fee_type = ?";
			ps = conn.prepareStatement(sql);
			ps.setLong(1, caseId);
			ps.setLong(2, policyId);
			// feeType is an int bound through setLong, a plain widening. Placeholders are bound in
			// SQL order: case, policy, fee type.
			ps.setLong(3, feeType);
			rs = ps.executeQuery();
			if(rs.next()) {
				feeAmount = rs.getBigDecimal("fee_amount");
			}
	  }catch(Exception e){
	    throw e;
	  }finally {
			Tools.clear(rs, ps, db);
		}
	  return feeAmount;
	}
	/**
	 * 根据账户类型汇总理赔贷款金额
	 * @param caseId 理赔id
	 * @param policyId 保单id
	 * @param accountType 账户类型
	 * @return BigDecimal
	 * @throws Exception
	 */	
	public static BigDecimal getFeeAmountByAccountTyoe(long caseId, long policyId, String accountType) throws Exception{
	  PreparedStatement ps = null;
	  ResultSet rs = null;
	  DBean db = new DBean();
	  BigDecimal feeAmount = new BigDecimal(0);
	  try{
	    db.connect();
	    Connection conn = db.getConnection();
	    // Sums, for one case, the loan amounts with loan code '8' across the policy's loan
	    // accounts of the given type, and rounds the total to two decimals. For example, loans of
	    // 10.005 and 5.1 give round(15.105, 2) = 15.11.
	    String sql = "  select round(nvl(sum(a.loan_amount), 0), 2) loan_amount"+
                     "    from t_loan_List a, t_loan_account b"+
                     "    where a.account_id = b.account_id"+
                     "    and b.policy_id = ?"+
                     "    and a.case_id = ? "+
                     "    and a.loan_code = '8'"+
                     "    and b.account_type = ?  ";
			ps = conn.prepareStatement(sql);
			// Binding order here is policy id, then case id. That matches the placeholder order in
			// this SQL, which is the reverse of the method's parameter order.
			ps.setLong(1, policyId);
			ps.setLong(2, caseId);
			ps.setString(3, accountType);
			rs = ps.executeQuery();
			if(rs.next()) {
				feeAmount = rs.getBigDecimal("loan_amount");
			}
	  }catch(Exception e){
	    throw e;
	  }finally {
			Tools.clear(rs, ps, db);
		}
	  return feeAmount;
	}
	/**
	 * 获得保单红利金额（理赔调整中的红利与险种红利之和）
	 * @param caseId 理赔id
	 * @param policyId 保单id
	 * @return BigDecimal
	 * @throws Exception
	 */	
	public static BigDecimal getPolicyRBBonus(long caseId, long policyId) throws Exception{
	     PreparedStatement ps = null;
		ResultSet rs = null;
		DBean db = new DBean();
		// The result accumulates two sums from separate queries that share one connection.
		BigDecimal feeAmount = new BigDecimal(0);
		
		try {
			
			db.connect();
			Connection conn = db.getConnection();
			//保单红利领取
			String sql = "SELECT NVL(SUM(A.FEE_AMOUNT), 0) FEE_AMOUNT   "+
		                 "FROM T_CLAIM_ADJUST A                      "+ 
		                 "WHERE A.CASE_ID = ?                           "+
		                 "AND A.POLICY_ID = ?                         "+
		                 "AND A.FEE_TYPE = 63                      ";
			ps = conn.prepareStatement(sql);
			ps.setLong(1, caseId);
			ps.setLong(2, policyId);
			rs = ps.executeQuery();
			if(rs.next()) {
				feeAmount = rs.getBigDecimal("FEE_AMOUNT");
			}
			
			// The first result set and statement go to Tools.clear with null in place of the
			// DBean, so the connection stays in use for the second query. ps and rs are then
			// reassigned, so the finally block only sees the second pair.
			Tools.clear(rs,ps,null);
			
			//险种责任红利领取
			sql = "SELECT NVL(SUM(A.RB_BONUS_AMOUNT), 0) RB_BONUS_AMOUNT   "+
			      "FROM T_CLAIM_PRODUCT A               "+
			      "WHERE A.CASE_ID = ?                     "+
			      "AND A.POLICY_ID = ?                   "+
			      "AND A.REGISTER_CONCLUSION = '1'    "; 
			ps = conn.prepareStatement(sql);
			ps.setLong(1, caseId);
			ps.setLong(2, policyId);
			rs = ps.executeQuery();
			if(rs.next()) {
				feeAmount = feeAmount.add(rs.getBigDecimal("RB_BONUS_AMOUNT"));
			}
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, ps, db);
		}
		return feeAmount;
	}
	/**
	 * 获得理赔头表的有关信息
	 * @param caseId 理赔id
	 * @param flag 为 true 时另附给付金额和费用信息
	 * @return HashMap
	 * @throws Exception
	 */	
	public static HashMap getClaimHeadMessage(long caseId,boolean flag) throws Exception{
		 PreparedStatement ps = null;
	    ResultSet rs = null;
	    DBean db = new DBean();
	    // map stays null when the case has no row, so callers must check for null before reading
	    // keys.
	    HashMap map = null;
	    try{
	      db.connect();
	      Connection conn = db.getConnection();
	      // Ranks the case's policies by accept_date, newest first, and keeps rank 1. A case
	      // spanning several policies therefore reports the applicant zip, address and agent of
	      // the policy with the latest accept_date. The inner join to claim policy means a case
	      // without a claim policy returns nothing. Customer, organ and agent are outer-joined, so
	      // missing ones give null names rather than dropping the row.
	      String sql=" select case_no, apply_name,is_reconsider_case,apply_zip,apply_address, agent_name,apply_cellphone,insure_name,company_name,   end_date,  pay_sum "+
                 " from (select a.case_no,   a.apply_name,   a.is_reconsider_case,  e.zip_link apply_zip,   e.address_fee apply_address,   e.applicant_id,   f.real_name agent_name,   a.apply_cellphone, "+
                 "  b.real_name insure_name,   "+
                 " c.company_name, "+
                 "  to_char(a.finish_time, 'yyyymmdd') end_date,   a.pay_sum," +
                 "   e.accept_date,"+
                 "   rank() over(order by e.accept_date desc) policy_index"+
                 "   from t_claim_case      a,"+
                 "   t_customer        b,"+
                 "   t_company_organ   c,"+
                 "   t_claim_policy    d,"+
                 "   t_contract_master e,"+
                 "   t_agent           f"+
                 "   where a.case_id = ?"+
                 "   and a.insured_id = b.customer_id(+)"+
                 "   and a.organ_id = c.organ_id(+)"+
                 "   and a.case_id = d.case_id"+
                 "   and d.policy_id = e.policy_id"+
                 "   and e.agent_id = f.agent_id(+)) t"+
                 "   where t.policy_index = 1 ";
		  ps = conn.prepareStatement(sql);
		  ps.setLong(1, caseId);
		  rs = ps.executeQuery();
		  // rank() gives equal ranks on ties, so two policies sharing the latest accept date both
		  // pass the filter. Only the first row returned is read, and the SQL does not fix which
		  // one comes first.
		  if(rs.next()) {
			  map = new HashMap();
			  // The key is "INSRUE_NAME" exactly as written; callers must use that spelling.
			  map.put("INSRUE_NAME", rs.getString("insure_name")==null?" ":rs.getString("insure_name"));
			  map.put("CASE_NO", rs.getString("case_no")==null?" ":rs.getString("case_no"));
			  map.put("APPLY_NAME", rs.getString("apply_name")==null?" ":rs.getString("apply_name"));
			  map.put("APPLY_ZIP", rs.getString("apply_zip")==null?" ":rs.getString("apply_zip"));
			  map.put("APPLY_ADDRESS", rs.getString("apply_address")==null?" ":rs.getString("apply_address"));
			  map.put("APPLY_TEL", rs.getString("apply_cellphone")==null?" ":rs.getString("apply_cellphone"));
			  map.put("AGENT_NAME", rs.getString("agent_name")==null?" ":rs.getString("agent_name"));
			  // With flag set, PAY_SUM comes from getToaltClaimPayAmount's signed adjustment
			  // total, not from the pay_sum column selected above. FEE_INFO holds the list from
			  // AuditBean.getTotalExpense. Both calls run while this method's connection is still
			  // open, and getToaltClaimPayAmount opens a connection of its own.
			  if(flag) {
			    map.put("PAY_SUM", getToaltClaimPayAmount(caseId).toString());
			    AuditBean bean = new AuditBean();
			    ArrayList feeInfo = bean.getTotalExpense(caseId);
			    map.put("FEE_INFO", feeInfo);
			  }
		  }
	    }catch(Exception e){
	      throw e;
	    }finally {
			Tools.clear(rs, ps, db);
		}
	    return map;
	}
	/**
	 * 查询给付金额
	 * @param caseId 理赔id
	 * @return BigDecimal
	 * @throws Exception
	 */	
   public static BigDecimal  getToaltClaimPayAmount(long caseId) throws Exception{
	  PreparedStatement ps = null;
	  ResultSet rs = null;
	  DBean db = new DBean();
	  BigDecimal feeAmount = new BigDecimal(0);
	  try{
	    db.connect();
	    Connection conn = db.getConnection();
	    // Sums every adjustment of the case, negating fee types 21 and 64 through decode and
	    // adding all others as they are. For example, 1000 of some other type, 200 of type 21 and
	    // 50 of type 64 give 1000 - 200 - 50 = 750. A case with no adjustments yields 0 through
	    // nvl.
	    String sql="  select nvl(sum(fee_amount),0) fee_amount from ( "+
                    "   select t.case_id, "+
                    " t.fee_type, "+
                    "    decode(t.fee_type,  21, -1 * t.fee_amount, 64,-1 * t.fee_amount, t.fee_amount)fee_amount"+
                    "      from t_claim_adjust t"+
                    "     where t.case_id = ?) ";
	            ps = conn.prepareStatement(sql);
				ps.setLong(1, caseId);
				rs = ps.executeQuery();
				if(rs.next()) {
					feeAmount = rs.getBigDecimal("fee_amount");
				}
	  }catch(Exception e){
	    throw e;
	  } finally {
			Tools.clear(rs, ps, db);
		}
	  return feeAmount;
	}
	/**
	 * 查询已付金额
	 * @param caseId 理赔id
	 * @return BigDecimal
	 * @throws Exception
	 */	
   public static BigDecimal  getHasPayAmount(long caseId) throws Exception{
	   Log.debug("zhao.ming getHasPayAmount--------------start = "+caseId);
	  PreparedStatement ps = null;
	  ResultSet rs = null;
	  DBean db = new DBean();
	  BigDecimal feeAmount = new BigDecimal(0);
	  try{
	    db.connect();
	    Connection conn = db.getConnection();

	    // Sums has_paid_sum across all claim policies of the case. nvl makes a case with no claim
	    // policies, or with only null amounts, return 0.
	    String sql="  select nvl(sum(a.has_paid_sum),0) as HasPayAmount "+
                    "    from t_claim_policy a "+
                    "   where a.case_id = ?";  
	    Log.debug("zhao.ming getHasPayAmount--------------sql = "+sql);
            ps = conn.prepareStatement(sql);
			ps.setLong(1, caseId);
			rs = ps.executeQuery();
			if(rs.next()) {
				feeAmount = rs.getBigDecimal("HasPayAmount");
			}
	  }catch(Exception e){
	    throw e;
	  } finally {
			Tools.clear(rs, ps, db);
		}
		Log.debug("zhao.ming getHasPayAmount--------------feeAmount = "+feeAmount);
	  return feeAmount;
	}
	/** 获取指定操作最近一次的审核结论
	 * @param lCaseId 案件号
	 * @param operCode 权限编码
	 * @return String
	 */
	public static String getAuditDetailInfo(long lCaseId, long operCode)
			throws Exception {

		DBean db = new DBean();
		PreparedStatement pst1 = null;
		ResultSet rs1 = null;
		String sql = "";
		// This empty-string default is returned when no event exists for the case and operation
		// code.
		String cause_detail ="";
		
		try {
			db.connect();
			Connection con = db.getConnection();
			// The subquery picks the highest event_id for the case and operation code. When there
			// is none, max returns null, the IN matches nothing and the result set is empty. If
			// the event is found but its conclusion is null, getString returns null, and that null
			// is returned.
			sql = " select t.conclusion  "+
                "\tfrom t_Claim_Oper_Event t "+
                "   where t.event_id in (select max(a.event_id) "+
                "          from t_Claim_Oper_Event a "+
                "      where a.case_id = ? "+
                "        and a.oper_code = ?)";

			Log.debug("---------------getAuditDetailInfo---case_id:" + lCaseId
					+ "-operCode--"+operCode+"--------" + sql);

			pst1 = con.prepareStatement(sql);
			pst1.setLong(1,lCaseId);
			pst1.setLong(2,operCode);
			rs1 = pst1.executeQuery();
			
			if (rs1.next()) {
				  cause_detail = rs1.getString("conclusion");
			}
						
		} catch (Exception ex) {
			throw ex;
		} finally {
			Tools.clear(rs1,pst1,db);
		}
		return cause_detail;
		
	}	
	/**
	 * 查询案件下是否有登记结论为1、审核结论为2且责任类别为6的险种责任
	 * @param caseId 理赔id
	 * @return String "true" 或 "false"
	 * @throws Exception
	 */	
   public static String getShowFeeInfo(long caseId) throws Exception{
	   
	 PreparedStatement ps = null;
	 ResultSet rs = null;
	 DBean db = new DBean();
	 // The result is the string "true" or "false", not a boolean, and it defaults to "false".
	 String b = "false";
	 try{
	   db.connect();
	   Connection conn = db.getConnection();
	   // Counts claim products in the case whose registration conclusion is '1' and audit
	   // conclusion is '2', and whose linked liability pay row belongs to a liability of category
	   // 6.
	   String sql = "SELECT COUNT(*) cnt                                           "+   
				    "FROM T_CLAIM_PRODUCT A, T_LIABILITY_PAY B, T_LIABILITY C   "+   
				    "WHERE A.CASE_ID = B.CASE_ID                                   "+                      
				    "AND A.ITEM_ID = B.ITEM_ID                                   "+                      
				    "AND B.LIAB_ID = C.LIAB_ID                                   "+                     
				    "AND A.REGISTER_CONCLUSION = '1'                             "+                
				    "AND A.AUDIT_CONCLUSION = '2'                                "+                   
				    "AND C.LIAB_CATEGORY = 6                                     "+                        
				    "AND A.CASE_ID = ?                                        "; 
	      ps = conn.prepareStatement(sql);
			ps.setLong(1, caseId);
			rs = ps.executeQuery();
		  // COUNT(*) always returns one row, so rs.next() is true and the answer depends only on
		  // the count being above zero.
		  if(rs.next() && rs.getInt(1)>0) {
			  b = "true";
		  }
	   
	   
	 } catch(Exception e){
		 throw e;
	 }finally {
			Tools.clear(rs, ps, db);
		}
	 
	 
	 return b;
   }
	/** 查询分红账户信息 */
	public List getBonusAccountInformation(Long customerId,
			String policyCode,String qStartDate,String qEndDate) throws Exception {
		// This empty list is replaced by whatever transRowRsToList builds from the result set.
		List list = new ArrayList();//返回对象
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		Log.debug("customerId:"+customerId+",policyCode:"+policyCode+",qStartDate:"+qStartDate+",qEndDate:"+qEndDate);
		try {
			db.connect();
			Connection con = db.getConnection();
			// Returns one row per distribution record of every dividend-bearing product on the
			// policy, for the given policy code and applicant. Records are limited to distribution
			// types '11' and '14' that have no related_id. The bonus authorisation is
			// outer-joined, so auth_draw and the looked-up auth_name are null when the policy has
			// none.
			String sql = " select a.policy_code,                                                 "
					+ "a.applicant_id,                                                "
					+ "c.product_name,                                                "
					+ "b.dividend_choice,                                             "
					+ "d.mode_name,                                                   "
					+ "f.auth_draw,                                                   "
					+ "(select t.auth_name                                               "
					+ "from T_AUTH_DRAW t                                            "
					+ "where t.auth_draw = f.auth_draw) auth_name,                  "
					+ "e.reallo_date,                                                 "
					+ "e.bonus_sa,                                                    "
					+ "e.distri_amount                                           "
					+ "from t_contract_master    a,                                        "
					+ "t_contract_product   b,                                        "
					+ "t_product_life       c,                                        "
					+ "t_bonus_mode         d,                                        "
					+ "t_capital_distribute e,                                        "
					+ "t_bonus_auth         f                                   "
					+ "where a.policy_id = b.policy_id                                  "
					+ "and b.dividend_choice is not null                              "
					+ "and b.product_id = c.product_id                                "
					+ "and b.dividend_choice = d.mode_id                              "
					+ "and e.policy_id = b.policy_id                                  "
					+ "and e.item_id = b.item_id                                      "
					+ "and e.related_id is null                                       "
					+ "and e.distri_type in ('11', '14')                              "
					+ "and a.policy_id = f.policy_id(+)                               "
					+ "and a.policy_code = ?\t\t\t\t                          "
					+ "and a.applicant_id = ?\t                                  ";
			// Each date bound is appended only when its string is non-null and non-empty. Values
			// are parsed by to_date with the pattern 'yyyy-MM-dd', so they must match that
			// pattern.
			if(qStartDate!=null&&!qStartDate.equals("")){
				sql = sql + " and e.reallo_date >= to_date(?, 'yyyy-MM-dd') ";
			}
			if(qEndDate!=null&&!qEndDate.equals("")){
				sql = sql + " and e.reallo_date <= to_date(?, 'yyyy-MM-dd') ";
			}
			// Rows come back newest distribution first, with ties broken by item id.
			sql = sql + " order by e.reallo_date desc, e.item_id ";
			pst = con.prepareStatement(sql);
			pst.setString(1, policyCode);
			// customerId is auto-unboxed here, so a null Long throws NullPointerException.
			pst.setLong(2, customerId);
			// 日期条件可选，参数位置按实际拼接的条件顺延
			int paramIndex = 3;
			if(qStartDate!=null&&!qStartDate.equals("")){
				pst.setString(paramIndex++, qStartDate);
			}
			if(qEndDate!=null&&!qEndDate.equals("")){
				pst.setString(paramIndex,qEndDate);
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
	 * 得到投连险保单现金价值的详情
	 * @param policyCode 保单号
	 * @param productId 产品Id
	 * @return List
	 */	
	public List getInvestDetail(String policyCode, Long productId)
			throws Exception {
		List list = new ArrayList();//返回对象
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		
		try {
			db.connect();
			Connection con = db.getConnection();
			// For each fund account held under the product on the policy, pairs the accumulated
			// units with the fund's latest price. The inline view numbers each fund's prices with
			// status 1 or 3 by pricing date, newest first, and keeps number 1. Only products with
			// busi_type '3' qualify. A fund with no qualifying price drops out, because the price
			// join is inner.
			String sql = " select tf.fund_name,    " +
					"tci.ACCUM_UNITS, " +
					"price.pricing_date,  " +
					"price.fund_purc_price,   " +
					"price.fund_sell_price   " +
					"from t_contract_invest tci,  " +
					"t_product_life tpl, " +
					"T_FUND tf," +
					"t_contract_master  m ,  "+
			        "(select tfp.fund_code,tfp.pricing_date,tfp.fund_purc_price, tfp.fund_sell_price  "+
			          "from (select t.*, "+
			                    "row_number() over(partition by t.fund_code order by t.pricing_date desc) cn  "+
			           "from t_fund_price t "+
			           "where 1 = 1 "+
						"and t.fund_price_status in (1, 3)) tfp "+
			 		"where cn = 1) price    "+
					"where 1 = 1 " +
					"and tci.product_id = tpl.product_id(+) "+
					"and m.policy_id = tci.policy_id "+
        			"and tci.account_code = tf.fund_code(+)  " +
        			"and tf.fund_code = price.fund_code "+
			        "and tpl.busi_type = '3' "+
			        "and m.policy_code = ?   "+
					"and tci.product_id = ?\t";
			pst = con.prepareStatement(sql);
			pst.setString(1, policyCode);
			pst.setLong(2, productId);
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
	 * 得到万能险保单现金价值的详情
	 * @param policyCode 保单号
	 * @param productId 产品Id
	 * @return List
	 */	
	public List getUniversalDetail(String policyCode, Long productId)
			throws Exception {
		List list = new ArrayList();//返回对象
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		
		try {
			db.connect();
			Connection con = db.getConnection();
			// Takes, per product, the type '5' interest scheme row with the latest start date and
			// derives INTEREST_RATE = round((365 * INT_RATE / 12 + 1)^12 - 1, 6). For example,
			// INT_RATE 0.0001 gives a base of 1.0030417, which raised to the twelfth power is
			// about 1.037117, so INTEREST_RATE is 0.037117. Only deposits of type '13' with item
			// id above zero are included, one row per deposit.
			String sql = " select ROUND(POWER(365 * rate.INT_RATE / 12 + 1, 12) - 1, 6) INTEREST_RATE, "+
			"tpl.product_name,   "+
			"tcd.interest_capital ,   "+ 
			"rate.INT_RATE,rate.start_date,tcd.balance_date    "+
			"from t_contract_master tcm,  "+
			"T_CONTRACT_PRODUCT tcp,  "+
			"t_cust_deposit tcd,  "+
			"t_product_life tpl,  "+
			"(select tfp.product_id, tfp.start_date, tfp.INT_RATE   "+
			 "from (select t.*,  "+
			               "row_number() over(partition by t.product_id order by t.start_date desc) cn   "+
			           "from T_ACC_INT_SCHEME t  "+
			           "where 1 = 1  "+
			            "and t.int_type = '5') tfp  "+
			"where cn = 1) rate   "+
			"where 1 = 1   "+
			"and tcm.policy_id = tcp.policy_id  "+
			"and tcp.item_id = tcd.item_id  "+
			"and tcp.product_id = tpl.product_id  "+
			"and tpl.product_id = rate.product_id  " +
			"and tcd.deposit_type = '13'   "+
			"and tcd.item_id > 0   "+
			"and tcm.policy_code = ?    "+
			"and tcp.product_id =?   ";		
			pst = con.prepareStatement(sql);
			pst.setString(1, policyCode);
			pst.setLong(2, productId);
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
    * 获得投连险保单账户信息
    * @param policyCode   保单号
    * @param productId 产品Id
    * @return List
    * @throws Exception
    */
	public List getInvestAccountInfo(String policyCode, Long productId)
			throws Exception {
		List list = new ArrayList();//返回对象
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		
		try {
			db.connect();
			Connection con = db.getConnection();
			// Lists every fund account of the product on the policy with OUT_UNITS = ACCUM_UNITS -
			// APPLY_UNITS, for example 100 - 30 = 70. If either unit column is null, the
			// difference is null. The product is outer-joined, but the busi_type '3' condition on
			// it still drops accounts without a matching product.
			String sql = " select tci.account_code,  "+
					"tf.fund_name,  "+ 
					"tci.ACCUM_UNITS,  "+
					"tci.APPLY_UNITS,  " +
					"tci.ACCUM_UNITS - tci.APPLY_UNITS OUT_UNITS   " +
					"from t_contract_invest tci,  " +
					"t_product_life tpl,  "+
					"t_contract_master  m ,  "+
					"T_FUND tf  "+
					"where 1 = 1  "+
					"and tci.product_id = tpl.product_id(+)  "+
					"and tci.account_code = tf.fund_code(+)     "+
					"and m.policy_id = tci.policy_id  "+
					"and tpl.busi_type = '3'   "+
					"and m.policy_code = ?  "+
					"and tci.product_id = ? ";
			pst = con.prepareStatement(sql);
			pst.setString(1, policyCode);
			pst.setLong(2, productId);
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
	 * 根据客户号获得此客户下的投连险保单列表
	 * @param customerIds 客户号，多个以逗号分隔
	 * @return List
	 * @throws Exception
	 */
	public List getInvestTransPolicy(String customerIds)
			throws Exception {
		List list = new ArrayList();//返回对象
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		
		try {
			db.connect();
			Connection con = db.getConnection();
			// 客户号逐个作为绑定参数传入
			String[] ids = (customerIds == null ? "" : customerIds).split(",", -1);
			StringBuilder marks = new StringBuilder();
			// Builds one "?" per id, joined by commas; two ids give "?,?". The id values are never
			// written into the SQL text.
			for (int i = 0; i < ids.length; i++) {
				if (i > 0) {
					marks.append(",");
				}
				marks.append("?");
			}
			// For the applicants' products with busi_type '3' and product_num '100', returns the
			// policy code, the product and ACCUM_AMOUNT. ACCUM_AMOUNT is a listagg of "fund
			// name:units" pairs separated by ";;" and ordered by account code; a product with no
			// fund accounts yields null there.
			String sql = "  select tcm.policy_code, tpl.product_id,                                                 "+
					     "tpl.product_name,                                                                           "+					
						 "(select listagg(tf.fund_name||':'||tci.accum_units, ';;') within group(order by tci.account_code)       "+
						 "from t_contract_invest  tci,t_fund tf                                                       "+
						 "where tcp.product_id = tci.product_id                                                       "+
						 "and tf.fund_code = tci.account_code                                                           "+
						 "and tcm.policy_id = tci.policy_id) as ACCUM_AMOUNT                                                                                                                                  "+                                          
						 "from t_contract_master  tcm,                                                                     "+
						 "t_contract_product tcp,                                                                     "+
						 "t_product_life     tpl                                                                "+
						 "where 1 = 1                                                                                    "+
						 "and tcp.policy_id = tcm.policy_id                                                          "+
						 "and tcp.product_id = tpl.product_id                                                            "+
						 "and tpl.busi_type = '3'                                                                  "+
						 "and tcp.product_num = '100'                                                               "+
						 "and tcm.applicant_id in( "+marks+") ";
			pst = con.prepareStatement(sql);
			for (int i = 0; i < ids.length; i++) {
				// Ids are trimmed before binding, so "101, 102" binds "101" and "102". Parameter
				// i+1 pairs with the i-th placeholder.
				pst.setString(i + 1, ids[i].trim());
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
}
