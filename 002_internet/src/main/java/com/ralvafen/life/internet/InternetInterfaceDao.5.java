/*
 * Builds list-shaped responses for an internet service layer: cash-bonus policies for a set of
 * customers, per-product bonus detail for one policy, survival-payment policies and policies with
 * payment authorizations, plus a private reader of deposit letter rows. Each public method opens
 * its own DBean connection and runs one prepared query. Each result row becomes a map, and the
 * returned list holds a header map first, followed by those row maps. The helpers getItemBonus and
 * getPayAuthInfo each open a separate connection per call, so every product or row they handle
 * costs one more connection. Statements and result sets are released through Tools.clear in
 * finally blocks, and caught exceptions are rethrown.
 */
package com.ralvafen.life.internet;

import com.ralvafen.framework.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Log;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.bean.pub.dao.ContractMaster;
import com.ralvafen.life.ejb.entity.customer.CustomerModel;
import com.ralvafen.life.internet.payingCollection.PayingBean;
import com.ralvafen.life.ps.alter.bonusencashment.BonusEncashmentBean;
import com.ralvafen.life.ps.alter.bonusencashment.BonusEncashmentDAO;
import com.ralvafen.life.ps.alter.bonusencashment.BonusEncashmentProductModel;
import com.ralvafen.life.ps.common.framework.UnitsData;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InternetInterfaceDao {

	
	/**
	 * Reads the parameter rows of one printed letter for list number 4 on the caller's connection.
	 * The connection is not handed to Tools.clear, so it stays open for the caller. The ORDER BY
	 * on LETTER_LIST_ID matters because rows are read by position: row 1 fills the header keys,
	 * row 2 fills the balance keys, and every later row becomes one detail map. For example, five
	 * rows give DEPOSIT_LIST three entries.
	 */
	private Map getDepositList(long letterPrintId,Connection con) throws Exception {
	    Map mapDeposit = new HashMap();
	    List list = new ArrayList();
		PreparedStatement pst = null;   
	    ResultSet rs = null;
	    try {
            String sql = " select a.column_1 ,a.column_2 ,column_3 ,a.column_4,a.column_5 ,a.column_6 ,a.column_7,a.column_8   " +
            " from T_LETTER_PRINT_LIST_PARAMETER a where  a.letter_print_id = ? and a.letter_list_num = 4 order by a.LETTER_LIST_ID  ";
            pst =con.prepareStatement(sql);
            pst.setLong(1, letterPrintId);
            rs = pst.executeQuery();
            int i = 0;
            while (rs.next()) {
                i++;
                if(i==1){
                    // Unlike the other keys, this value joins two columns with a comma and has no
                    // null check, so a null column appears as the text "null".
                    mapDeposit.put("DEPOSIT_DATE",rs.getString("column_1")+","+rs.getString("column_2"));
                    mapDeposit.put("INITIAL_CAPITAL",rs.getString("column_3")==null?"":rs.getString("column_3"));
                    mapDeposit.put("DEPOSIT_AMOUNT",rs.getString("column_4")==null?"":rs.getString("column_4"));
                }else if (i==2){
					mapDeposit.put("INITIAL_VALUE",rs.getString("column_1")==null?"":rs.getString("column_1"));
					mapDeposit.put("APPEND_VALUE",rs.getString("column_2")==null?"":rs.getString("column_2"));
					mapDeposit.put("INTEREST_BALANCE",rs.getString("column_3")==null?"":rs.getString("column_3"));
					mapDeposit.put("CONTINUE_BONES",rs.getString("column_4")==null?"":rs.getString("column_4"));
					mapDeposit.put("PART_DRAW",rs.getString("column_5")==null?"":rs.getString("column_5"));
					mapDeposit.put("MANAGER_FEE",rs.getString("column_6")==null?"":rs.getString("column_6"));
					mapDeposit.put("RISK_FEE",rs.getString("column_7")==null?"":rs.getString("column_7"));
                    mapDeposit.put("CAPITAL_BALANCE",rs.getString("column_8")==null?"":rs.getString("column_8"));
                }else{
                    Map map = new HashMap();
					map.put("DEPOSIT_DETAIL_DATE",rs.getString("column_1")==null?"":rs.getString("column_1"));
					map.put("DAY_RATE",rs.getString("column_2")==null?"":rs.getString("column_2"));
					map.put("YEAR_RATE",rs.getString("column_3")==null?"":rs.getString("column_3"));
					list.add(map);	
                }			
            }
			// DEPOSIT_LIST is always present. With fewer than three rows it is an empty list, and
			// with no rows it is the only key in the map.
			mapDeposit.put("DEPOSIT_LIST",list);
			return mapDeposit;				
		}catch (Exception e) {
		    throw e;
		}finally {
		    Tools.clear(rs,pst,null);				
		}   
	}
	
	
	//----------现金红利查询列表---
	public List getBonusPolicyList(String customerIds) throws Exception {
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

	         // one bind placeholder per customer id
	         String[] ids = customerIds == null ? new String[0] : customerIds.split(",");
	         // Builds the IN list text. For example, "11,12,13" splits into three ids and gives
	         // "?,?,?". A null input gives the literal NULL, and IN (NULL) matches nothing, so
	         // only the header comes back. An empty string splits into one empty id, which gives
	         // one placeholder bound to "".
	         StringBuilder marks = new StringBuilder(ids.length == 0 ? "NULL" : "?");
	         for (int k = 1; k < ids.length; k++) {
	             marks.append(",?");
	         }

	         // The database bonus function with argument 10 is evaluated both in the select list
	         // and in the filter. Only policies where it is above zero and that have a product
	         // with dividend choice 1 or 4 are returned.
	         accum.append("SELECT TCM.POLICY_CODE,PKG_LIFE_INTERNET.P_SINGLE_POLICY_BONUS_TMP(TCM.POLICY_ID,10) CASH_BONUS_SA");
	         accum.append("  FROM T_CONTRACT_MASTER TCM, T_CUSTOMER TC");
	         accum.append(" WHERE TCM.APPLICANT_ID = TC.CUSTOMER_ID");
	         accum.append("   AND TC.CUSTOMER_ID IN (" + marks + ")");
	         accum.append("   AND EXISTS");
	         accum.append(" (SELECT 1");
	         accum.append("          FROM T_CONTRACT_PRODUCT A");
	         accum.append("         WHERE A.POLICY_ID = TCM.POLICY_ID");
	         accum.append("           AND A.DIVIDEND_CHOICE IN (1, 4))");
	         accum.append("   AND PKG_LIFE_INTERNET.P_SINGLE_POLICY_BONUS_TMP(TCM.POLICY_ID,10) > 0");
	         

	         pst = con.prepareStatement(accum.toString());
	         for (int k = 0; k < ids.length; k++) {
	             // Bind positions are 1-based and follow the split order. Trimming lets input such
	             // as "11, 12" bind as "11" and "12".
	             pst.setString(k + 1, ids[k].trim());
	         }
	         rs = pst.executeQuery();
	         
	         while (rs.next()) {
	        	 Map map = new HashMap();
	         	//保单号
	         	map.put("POLICY_CODE", rs.getString("POLICY_CODE"));
				// The filter guarantees the column is a positive number, so Double.parseDouble
				// never sees null here. The parsed value is passed to
				// Tools.getDoubleNotDischargeTail with a scale of 2.
				map.put("CASH_BONUS_SA",Tools.getDoubleNotDischargeTail(Double.parseDouble(rs.getString("CASH_BONUS_SA")),2));
				mainList.add(map);
	         }
	         
	         // The header is filled after the loop but is added first, so callers always find it
	         // at index 0, even when no policy matched.
	         headMap.put("RETURN_FLAG", "0");
	         headMap.put("RETURN_MESSAGE", "");
	         headMap.put("CHANGE_ID", "");
	         				
	         list.add(headMap);
	         list.addAll(mainList);
			return list;
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
	}
	/**
	 * The policy id comes from ServicePub.getPolicyId before the try block, so a failure there
	 * propagates before any connection opens. Each matching row carries CASH_BONUS_SA and a
	 * PRODUCT_LIST with one entry per product, built from BonusEncashmentDAO.getProductList and
	 * getItemBonus.
	 */
	public List getPolicyBonusInfo(String policyCode) throws Exception {
		List list = new ArrayList();
		List<Map> mainList = new ArrayList<Map>();
		Map<String, Object> headMap = new HashMap<String, Object>();
        BonusEncashmentBean bBean = new BonusEncashmentBean();
        BonusEncashmentDAO bDAO = new BonusEncashmentDAO();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		
		PreparedStatement pstBonu = null;
		ResultSet rsBonu = null;
		long policyId=ServicePub.getPolicyId(policyCode);
		
		try {
			db.connect();
			Connection con = db.getConnection();
			
			StringBuilder accum = new StringBuilder();

	        accum.append("SELECT TCM.POLICY_CODE,PKG_LIFE_INTERNET.P_SINGLE_POLICY_BONUS_TMP(TCM.POLICY_ID,10) CASH_BONUS_SA");
	        accum.append("  FROM T_CONTRACT_MASTER TCM, T_CUSTOMER TC");
	        accum.append(" WHERE TCM.APPLICANT_ID = TC.CUSTOMER_ID");
	        accum.append("   AND TCM.POLICY_CODE = ?");
	        accum.append("   AND EXISTS");
	        accum.append(" (SELECT 1");
	        accum.append("          FROM T_CONTRACT_PRODUCT A");
	        accum.append("         WHERE A.POLICY_ID = TCM.POLICY_ID");
	        accum.append("           AND A.DIVIDEND_CHOICE IN (1, 4))");
	        accum.append("   AND PKG_LIFE_INTERNET.P_SINGLE_POLICY_BONUS_TMP(TCM.POLICY_ID,10) > 0");

	         pst = con.prepareStatement(accum.toString());
	         pst.setString(1, policyCode);
	         rs = pst.executeQuery();
	         
	         while (rs.next()) {
	        	 Map map = new HashMap();
	        	 List infoList = new ArrayList();
	        	map.put("CASH_BONUS_SA",Tools.getDoubleNotDischargeTail(Double.parseDouble(rs.getString("CASH_BONUS_SA")),2));
	         	// The product list is keyed by the policyId looked up above, not by anything read
	         	// from the current row.
	         	ArrayList proList=bDAO.getProductList(policyId);
	        	for(int i=0;i<proList.size();i++){
	        		 Map infoMap = new HashMap();
	        		 
	        	  	 BonusEncashmentProductModel model = (BonusEncashmentProductModel)proList.get(i);
	        	  	 String internalId =  model.getInternalId();
	        	  	 String productName = model.getProductName();
	        	  	 // The item id is held as a String in the model, and a non-numeric value
	        	  	 // throws NumberFormatException here.
	        	  	 long itemId = Long.parseLong(model.getItemId());
	        		
	        	  	 // Each call to getItemBonus opens and releases its own connection, so a
	        	  	 // policy with n products costs n extra round trips.
	        	  	 double bonus = getItemBonus(policyId,itemId,10);
		        	  	 
		        	 infoMap.put("INTERNAL_ID",internalId);
		        	 infoMap.put("PRODUCT_NAME",productName);
		        	 // The product bonus is stored as text (for example 12.5 becomes "12.5"),
		        	 // while CASH_BONUS_SA above keeps its numeric value.
		        	 infoMap.put("PRO_BONUS_SA",String.valueOf(bonus));
		        	 
		        	 infoList.add(infoMap);
	        	}
	        	map.put("PRODUCT_LIST", infoList);
				mainList.add(map);
	         }
	         
	         headMap.put("RETURN_FLAG", "0");
	         headMap.put("RETURN_MESSAGE", "");
	         headMap.put("CHANGE_ID", "");
				
	         list.add(headMap);
	         list.addAll(mainList);
			return list;
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
	}
	
	/**
	 * Calls the database function F_GET_ITEM_BONUS for one policy item and deposit type, using a
	 * one-row select from DUAL on a fresh connection. The result is 0 when no row returns. JDBC
	 * getDouble also yields 0 for SQL NULL.
	 */
	private double getItemBonus(long policy_id,long itemId,int depositType) throws Exception {

		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		double bonusValue = 0;
		try {
			db.connect();
			Connection con = db.getConnection();

			StringBuilder accum = new StringBuilder();

			accum.append("SELECT PKG_LIFE_INTERNET.F_GET_ITEM_BONUS(?, ?, ?) BONUS FROM DUAL");
			
			pst = con.prepareStatement(accum.toString());
			pst.setLong(1, policy_id);
			pst.setLong(2, itemId);
			pst.setInt(3, depositType);

			rs = pst.executeQuery();
			if (rs.next()) {
				// The fetched value goes through Tools.getDoubleNotDischargeTail with a scale of
				// 2, the same helper used for the policy-level bonus.
				bonusValue = Tools.getDoubleNotDischargeTail(rs.getDouble("BONUS"),2);
			}
			Log.debug(InternetInterfaceDao.class, "dev.user ====>>>>单个险种的特定帐户的红利本息合计:" + bonusValue);
			
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
		return bonusValue;
	} 

	/**
	 * Returns the header followed by one map per policy whose applicant is one of the given
	 * comma-separated customers. The query keeps only policies of type 1 or 3 where the loan check
	 * returns less than 1 and every product's first insured is the applicant. It also requires
	 * that no product has a waiver id or a premium status of 7 or 8. Each map is built by
	 * PayingBean.getSurvivalPolicyList and then has balance and bonus amounts added to it.
	 */
	public List getSurvivalPolicyList(String customerIds) throws Exception {		
        List list = new ArrayList();
        List<Map> mainList = new ArrayList<Map>();
        Map<String, Object> headMap = new HashMap<String, Object>();
        DBean db = new DBean();
        PayingBean pBean = new PayingBean();
        PreparedStatement pst = null;
        ResultSet rs = null;
      
        try{
            db.connect();
            Connection con = db.getConnection(); 
            StringBuilder accum = new StringBuilder();

            // one bind placeholder per customer id
            String[] ids = customerIds == null ? new String[0] : customerIds.split(",");
            StringBuilder marks = new StringBuilder(ids.length == 0 ? "NULL" : "?");
            for (int k = 1; k < ids.length; k++) {
                marks.append(",?");
            }

            accum.append("SELECT TCM.POLICY_CODE,TCM.POLICY_ID");
            accum.append("  FROM T_CONTRACT_MASTER TCM, T_CUSTOMER TC");
            accum.append(" WHERE TCM.APPLICANT_ID = TC.CUSTOMER_ID");
            accum.append("   AND TC.CUSTOMER_ID IN (" + marks + ")");
            accum.append("   AND TCM.POLICY_TYPE IN ('1', '3')");
            accum.append("   AND PKG_LIFE_PS_PUB_LOAN.IS_POLICY_HAS_LOAN(TCM.POLICY_ID) < 1");
            accum.append("   AND NOT EXISTS (SELECT 1 FROM T_CONTRACT_PRODUCT A");
            accum.append("         WHERE A.POLICY_ID = TCM.POLICY_ID");
            accum.append("           AND A.INSURED_1 <> TCM.APPLICANT_ID)");
            accum.append("   AND NOT EXISTS (SELECT 1 FROM T_CONTRACT_PRODUCT A");
            accum.append("         WHERE A.POLICY_ID = TCM.POLICY_ID");
            accum.append("           AND A.WAIVER_ID IS NOT NULL");
            accum.append("        UNION ALL");
            accum.append("        SELECT 1 FROM T_CONTRACT_PRODUCT A");
            accum.append("         WHERE A.POLICY_ID = TCM.POLICY_ID AND A.PREM_STATUS IN (7, 8))");
            
            pst = con.prepareStatement(accum.toString());
            for (int k = 0; k < ids.length; k++) {
                pst.setString(k + 1, ids[k].trim());
            }
            rs = pst.executeQuery();
            ContractMaster contractMaster =null;
            boolean flag = false;
            while (rs.next()) {   
                Map map = new HashMap();
                BigDecimal balancePrem = new BigDecimal("0");
                double cashBonus = 0;
                double premBonus = 0;
                String policyCode=rs.getString("POLICY_CODE");
                long policyId=rs.getLong("POLICY_ID");
                // This replaces the map created above with the one PayingBean returns. That map
                // must contain PAYING_FEE as a numeric string for the code below to work.
                map=pBean.getSurvivalPolicyList(policyId, 0L, 0L);
                map.put("POLICY_CODE", policyCode);
                contractMaster = ContractMaster.findByPrimaryKey(policyId);
               
                //判断被保人与投保人是否为同一人
                CustomerModel InsCustomerModel = UnitsData.getCustomerModel(UnitsData.getInsuredFirstModels(policyId)[0].getInsuredId());
				CustomerModel appCustomerModel = UnitsData.getCustomerModel(contractMaster.getApplicantId().longValue());
				if(contractMaster.getLiabilityState().intValue() == 3 && InsCustomerModel!= null && appCustomerModel!=null){
					if(InsCustomerModel.getCustomerId() == appCustomerModel.getCustomerId()){
						flag =true;
					}else{
					     if(InsCustomerModel.getBirthday() == appCustomerModel.getBirthday()
					 			&& InsCustomerModel.getRealName().equals(appCustomerModel.getRealName())
					 			&& InsCustomerModel.getGender().equals(appCustomerModel.getGender())
					 			&& InsCustomerModel.getCertiCode().equals(appCustomerModel.getCertiCode())
					 			&& InsCustomerModel.getCertiType().compareTo(appCustomerModel.getCertiType()) == 0){
					 			flag =true;
					 	}
					}
				}
				balancePrem = contractMaster.getBalancePrem();
				// Bonus amounts are fetched for two deposit types, 10 and 12, which are stored as
				// CASH_BONUS and PREM_BONUS.
				cashBonus = getSinglePolicyBonus(policyId, 10);
				premBonus = getSinglePolicyBonus(policyId, 12);
				
                map.put("BALANCE_PREM", balancePrem.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                // new BigDecimal(double) takes the exact binary value of the double, so HALF_UP
                // rounding to two places applies to that expansion rather than to the decimal
                // text.
                map.put("CASH_BONUS", new BigDecimal(cashBonus).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                map.put("PREM_BONUS", new BigDecimal(premBonus).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                Log.debug(InternetInterfaceDao.class, "dev.user ====>>>>生存金领取金额："+new BigDecimal((String) map.get("PAYING_FEE")).longValue());
                // The test uses only the integer part of PAYING_FEE. A fee of "0.80" gives 0 and
                // the policy is left out, while "1.20" gives 1 and the policy is kept.
                if(new BigDecimal((String) map.get("PAYING_FEE")).longValue()>new Long(0)){
                    BigDecimal payingFee = new  BigDecimal((String) map.get("PAYING_FEE"));
                    // The stored fee becomes the sum of the fee, the balance premium and both
                    // bonuses. For example, 100 + 20.5 + 3.25 + 1 gives "124.75".
                    payingFee = payingFee.add(balancePrem).add(new BigDecimal(cashBonus)).add(new BigDecimal(premBonus));
                    map.put("PAYING_FEE", payingFee.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
				    mainList.add(map);
                }			
        }
        
        headMap.put("RETURN_FLAG", "0");
        headMap.put("RETURN_MESSAGE", "");
        headMap.put("CHANGE_ID", "");
			
        list.add(headMap);
        list.addAll(mainList);
		return list;
	}catch (Exception e) {
	    throw e;
	 } finally {
	    Tools.clear(rs, pst, db);
	 }
}
	
	
	/**
	 * Returns the header followed by one map per matching policy of the given customers. A policy
	 * matches when it is of type 1 or 3, every first insured is the applicant, and no product has
	 * a waiver id. It must also have a pay plan for liability 301, 302 or 303, and a product
	 * configured for liability 301, 302, 303 or 315. Each map holds the authorization details from
	 * getPayAuthInfo plus POLICY_CODE.
	 */
	public List getWarrantPolicyList(String customerIds) throws Exception {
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

               // one bind placeholder per customer id
               String[] ids = customerIds == null ? new String[0] : customerIds.split(",");
               StringBuilder marks = new StringBuilder(ids.length == 0 ? "NULL" : "?");
               for (int k = 1; k < ids.length; k++) {
                   marks.append(",?");
               }

               accum.append("SELECT TCM.POLICY_CODE");
               accum.append("  FROM T_CONTRACT_MASTER TCM, T_CUSTOMER TC");
               accum.append(" WHERE TCM.APPLICANT_ID = TC.CUSTOMER_ID");
               accum.append("   AND TC.CUSTOMER_ID IN (" + marks + ")");
               accum.append("   AND TCM.POLICY_TYPE IN ('1', '3')");
               accum.append("   AND NOT EXISTS (SELECT 1");
               accum.append("          FROM T_CONTRACT_PRODUCT A");
               accum.append("         WHERE A.POLICY_ID = TCM.POLICY_ID");
               accum.append("           AND A.INSURED_1 <> TCM.APPLICANT_ID)");
               accum.append("   AND NOT EXISTS (SELECT 1");
               accum.append("          FROM T_CONTRACT_PRODUCT A");
               accum.append("         WHERE A.POLICY_ID = TCM.POLICY_ID");
               accum.append("           AND A.WAIVER_ID IS NOT NULL)");
               // The second UNION branch outer-joins T_PAY_AUTH, so it matches any pay plan for
               // those liabilities whether or not an authorization row exists. The EXISTS
               // therefore passes whenever such a plan exists, whatever the AUTH_DRAW value.
               accum.append("   AND EXISTS (SELECT 1");
               accum.append("          FROM T_PAY_PLAN A, T_PAY_AUTH B");
               accum.append("         WHERE A.POLICY_ID = TCM.POLICY_ID");
               accum.append("           AND A.PLAN_ID = B.PLAN_ID");
               accum.append("           AND A.LIAB_ID IN (301, 302, 303)");
               accum.append("           AND B.AUTH_DRAW IN (1, 2)");
               accum.append("        UNION");
               accum.append("        SELECT 1");
               accum.append("          FROM T_PAY_PLAN A, T_PAY_AUTH B");
               accum.append("         WHERE A.POLICY_ID = TCM.POLICY_ID");
               accum.append("           AND A.PLAN_ID = B.PLAN_ID(+)");
               accum.append("           AND A.LIAB_ID IN (301, 302, 303))");
               accum.append("   AND EXISTS (SELECT 1");
               accum.append("          FROM T_CONTRACT_PRODUCT TCP, T_LIABILITY_CONFIG TLC");
               accum.append("         WHERE TCP.PRODUCT_ID = TLC.PRODUCT_ID");
               accum.append("           AND TLC.LIAB_ID IN (301, 302, 303, 315)");
               accum.append("           AND TCP.POLICY_ID = TCM.POLICY_ID)");
  
               pst = con.prepareStatement(accum.toString());
               for (int k = 0; k < ids.length; k++) {
                   pst.setString(k + 1, ids[k].trim());
               }
               rs = pst.executeQuery();
               while (rs.next()) {   
                   Map map = new HashMap();      
                   String policyCode=rs.getString("POLICY_CODE");
                   // This replaces the new map with the one from getPayAuthInfo. When the policy
                   // has no authorization row, the map holds only POLICY_CODE.
                   map=getPayAuthInfo(policyCode);
                 //保单号
                   map.put("POLICY_CODE", policyCode);
					 
                   mainList.add(map);
               }
               headMap.put("RETURN_FLAG", "0");
               headMap.put("RETURN_MESSAGE", "");
               headMap.put("CHANGE_ID", "");
					
               list.add(headMap);
               list.addAll(mainList);
		return list;
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
	}

	/**
	 * 获取保单的领取授权信息
	 */
	private HashMap getPayAuthInfo(String policyCode)
	    throws GenericException
	{
        // Opens its own connection for each policy code, so getWarrantPolicyList makes one extra
        // connection per returned policy.
        DBean db = new DBean();
        HashMap payAuthInfo = new HashMap();
        StringBuilder accum = new StringBuilder();
        PreparedStatement pstmt = null;
        Connection con = null;
        ResultSet rs = null;
        try
        {
            db.connect();
            con = db.getConnection();

            accum.append("SELECT A.AUTH_DRAW,");
            accum.append("       (SELECT TAD.AUTH_NAME FROM T_AUTH_DRAW TAD WHERE TAD.AUTH_DRAW = A.AUTH_DRAW) AUTH_NAME,");
            accum.append("       A.BANK_ACCOUNT,");
            accum.append("       A.BANK_CODE,");
            accum.append("       (SELECT TB.BANK_NAME FROM T_BANK TB WHERE TB.BANK_CODE = A.BANK_CODE) BANK_NAME,");
            accum.append("       A.ASSIGNEE_NAME");
            accum.append("  FROM T_PAY_AUTH A, T_PAY_PLAN B, T_CONTRACT_PRODUCT C, T_CONTRACT_MASTER  D");
            accum.append(" WHERE A.PLAN_ID = B.PLAN_ID");
            accum.append("   AND B.ITEM_ID = C.ITEM_ID");
            accum.append("   AND B.POLICY_ID = C.POLICY_ID");
            accum.append("   AND C.POLICY_ID = D.POLICY_ID");            
            // Liability 315 is excluded here, although the caller's product check accepts it.
            // ROWNUM < 2 with no ORDER BY keeps at most one row, and which row that is depends on
            // the database's access order.
            accum.append("   AND B.LIAB_ID NOT IN (315)");
            accum.append("   AND D.POLICY_CODE = ?");
            accum.append("   AND ROWNUM < 2");
            pstmt = con.prepareStatement(accum.toString());
            pstmt.setString(1,policyCode);
            Log.debug(InternetInterfaceDao.class,"dev.user ====>>>> getPayAuthInfo.sql:"+accum.toString());
            Log.debug(InternetInterfaceDao.class,"dev.user ====>>>> getPayAuthInfo.policyCode:"+policyCode);
            
            rs = pstmt.executeQuery();
            if(rs.next())
            {
                // Every column goes through Tools.msNull before being stored. With no matching
                // row, the method returns an empty map.
                payAuthInfo.put("AUTH_DRAW", Tools.msNull(rs.getString("AUTH_DRAW")));
                payAuthInfo.put("AUTH_NAME", Tools.msNull(rs.getString("AUTH_NAME")));
                payAuthInfo.put("BANK_ACCOUNT", Tools.msNull(rs.getString("BANK_ACCOUNT")));
                payAuthInfo.put("BANK_CODE", Tools.msNull(rs.getString("BANK_CODE")));
                payAuthInfo.put("BANK_NAME", Tools.msNull(rs.getString("BANK_NAME")));
                // The ASSIGNEE_NAME column is published under the key ACCO_OWNER_NAME, so callers
                // must read that key.
                payAuthInfo.put("ACCO_OWNER_NAME", Tools.msNull(rs.getString("ASSIGNEE_NAME")));
            }
            
        }
        catch(Exception e)
        {
            // Any failure is converted through ExceptionFactory.parse because the method declares
            // only GenericException.
            throw ExceptionFactory.parse(e);
        }
        finally
        {
            Tools.clear(rs, pstmt, db);
   
        }
        return payAuthInfo;
	}

}
