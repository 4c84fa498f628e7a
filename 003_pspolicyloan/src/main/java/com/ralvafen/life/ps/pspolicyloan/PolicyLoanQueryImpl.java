/*
 * Answers policy loan queries passed in as maps: per-product loan eligibility with whole-policy
 * and higher-grade loan amounts, per-product outstanding loan principal and interest, one
 * customer's loan records in a date range, and a customer profile looked up by identity fields.
 * Each map-based query first writes its input through bean.insertPARA in its own user transaction.
 * It then runs the lookups and turns SysException, AppException, GenericException or any other
 * exception into error_code and error_desc entries. In finally it stores the result map through
 * updatePARA under the list id from insertPARA. Input is validated by checkPolicyIdAndCalcDate or
 * checkCustomerInfo before any lookup. Error code "0" means success and "99999" marks an
 * unexpected exception.
 */
package com.ralvafen.life.ps.pspolicyloan;

import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Log;
import com.ralvafen.life.bean.pub.common.SysException;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.ejb.entity.contractmaster.ContractMasterModel;
import com.ralvafen.life.ejb.entity.customer.CustomerModel;
import com.ralvafen.life.ejb.entity.policychange.PolicyChangeModel;
import com.ralvafen.life.ps.alter.loan.highergradeloan.HigherGradeLoanBean;
import com.ralvafen.life.ps.common.framework.UnitsData;
import com.ralvafen.life.ps.common.helper.PolicyLoanHelper;
import com.ralvafen.pub.framework.AppException;
import com.ralvafen.pub.util.StringUtil;
import com.ralvafen.pub.util.Trans;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.transaction.UserTransaction;

import org.apache.commons.lang.StringUtils;

/** 
 * <p>Title:保单查询			</p> 
*/
public class PolicyLoanQueryImpl implements PolicyLoanQueryInterface
{
  /**
   * Data-access bean shared by every method of this instance; customerLoanInfoQueryList also
   * builds its own one just for the log writes.
   */
  PolicyLoanQueryBean bean = null;

  public PolicyLoanQueryImpl()
  {
    bean = new PolicyLoanQueryBean();
  }

  /**
   * 保险偿还贷款可贷款查询
   * @param Map
   * @return HashMap
   */
  public HashMap checkPolicyloan(Map map){
		//保单ID 	
		Long policyId = (Long)map.get("policyId");
		//查询日期
		Date calcDate = (Date)map.get("calcDate");
	  //渠道
 	  String bizChannel = (String)map.get("bizChannel");
	    //进行接口日志入库
		long listId = 0;
		// The log row is committed in a separate transaction before the query runs, so it exists
		// even when the query later fails; if inserting fails, a rollback is tried and listId
		// stays 0.
		UserTransaction ut = null;
		try{
			ut = Trans.getUserTransaction();
			ut.begin();	
			// The returned list id is what updatePARA uses in finally to attach the result to this
			// same log row.
			listId = bean.insertPARA(policyId,
			        "com.ralvafen.life.ps.pspolicyloan.PolicyLoanQueryImpl", "checkPolicyloan", map);
			ut.commit();	
		}catch(Exception ex){
			try{
				ut.rollback();
			}catch(Exception e){
				Log.error(e.getMessage());
			}
		}
		HashMap result = new HashMap();
		List pproductLoanList = new ArrayList();//关于产品贷款
		List policyloanlist = new ArrayList();
		// Counts products whose row ends with a non-"0" error_code; for example 3 products with 3
		// failures sets the result code to "1", while 2 failures keep "0".
		int count = 0;
		result.put("error_code", "0");
		result.put("error_desc", "");
		try{
			PolicyLoanImpl loanImpl = new PolicyLoanImpl();
			// A failed check throws before any product is read and goes to the outer catch,
			// leaving both result lists empty.
			checkPolicyIdAndCalcDate(policyId,calcDate);
			List productList = bean.getProductList(policyId);
			for (int i = 0; i < productList.size(); i++) 
			{
				HashMap hm = new HashMap();
				HashMap hmProduct = new HashMap();				
				// Starts at zero so that an error row can still report an amount: 0.00 if the
				// failure came before the calculation, the computed amount if it came after.
				BigDecimal loanInterestCapital = new BigDecimal(0);
				try
				{
					hm.put("error_code", "0");
					hm.put("error_desc", "");	
					hm.put("error_desc1", "");
					//输入 POLICY_ID
					hm.put("policy_id", policyId);
					hmProduct = (HashMap)productList.get(i);
					// item_id arrives as a String; a non-numeric value throws
					// NumberFormatException, which the generic catch turns into a "99999" row.
					Long itemId = new Long((String)hmProduct.get("item_id"));
					//输出 产品代号
					hm.put("product_num", hmProduct.get("product_num"));
					//输出 产品缩写
					hm.put("product_abbr",hmProduct.get("product_abbr"));
					//保全变更项目ID
					Long changeId = null ;
					//查询产品可贷款金额
					com.ralvafen.life.ps.alter.loan.PolicyLoanDAO policyLoan = new com.ralvafen.life.ps.alter.loan.PolicyLoanDAO();
					loanInterestCapital = policyLoan.getNowLoanProdAllowed(changeId, itemId,new java.sql.Date(calcDate.getTime()), 1L);
					// Rounded half-up to two places, so 1234.565 is reported as 1234.57.
					hm.put("product_loan_amount",loanInterestCapital.setScale(2, BigDecimal.ROUND_HALF_UP));
					//查询产品可贷款利率及贷款利率日期
					//从CONTRACT_MASTER中获取保单的货币ID
					ContractMasterModel contractMasterModel = UnitsData.getContractMasterModel(policyId); 
					// The policy's money id from the contract master selects the rate used by
					// getLoanRateProd.
					long policyMoneyId = contractMasterModel.getMoneyId().longValue();  
					Map m = bean.getLoanRateProd(itemId , changeId,calcDate, policyMoneyId, 1L, null);
					// A missing rate is reported as zero rather than null.
					if (m.get("loanRate") == null)
					{
						hm.put("product_loan_rate", new BigDecimal(0));
					} else
					{
						hm.put("product_loan_rate", m.get("loanRate"));
					}
					//获取准备金结算日期
					Date settleTime = (Date) m.get("settleTime");
					//贷款延期日为结算日期之后6个月
					Calendar c = Calendar.getInstance();
					// Calendar.setTime needs a Date; if the rate map has no settleTime this
					// throws, and the row becomes a "99999" error row.
					c.setTime(settleTime);
					// Calendar clamps the day of month, so a settle date on the 31st that lands in
					// a 30-day month gives the 30th.
					c.add(Calendar.MONTH, 6);
					Date loanExtensionDate = c.getTime();						
					hm.put("loan_extension_date",new SimpleDateFormat("yyyy-MM-dd").format(loanExtensionDate));						
					//产品是否可贷款处理
					boolean isLoanAllowed = bean.isLoanAllowed4Item(new Long(itemId.longValue()));
					// Reported on its own; this item-level flag is not part of the
					// is_product_loan_allowed test below.
					hm.put("product_loan_allowed", isLoanAllowed ? "Y" : "N");		
					//是否可贷款标志
					if(	"N".equalsIgnoreCase((String)hmProduct.get("suspend")) && "1".equalsIgnoreCase((String)hmProduct.get("liability_state"))  
							&& loanInterestCapital.compareTo(new BigDecimal(0)) > 0 && 
							this.checkDetail(new Long(policyId.longValue()), bizChannel)&& loanImpl.checkDetailAdd(loanInterestCapital, calcDate, contractMasterModel, bizChannel))
					{
						// Y only when suspend is "N", liability_state is "1", the amount is above
						// zero and both detail checks pass; && short-circuits, so the checks run
						// only after the cheaper tests hold, and because checkDetail throws
						// instead of returning false, a failed check produces an error row, not
						// "N".
						hm.put("is_product_loan_allowed", "Y");	
					}
					else hm.put("is_product_loan_allowed", "N");
				} catch (SysException e) 
				{
					// Error rows keep the policy id, product fields (null becomes ""), the amount
					// so far, a zero rate and empty flags, so every product still appears in the
					// list; error_desc1 carries the exception text plus stack, capped at 3000
					// characters.
					hm.put("error_code", e.getErrorCode()+""); //返回错误代码
					hm.put("error_desc", getExceptionMsg(e));					
					hm.put("error_desc1", getExceptionMsg(e));					
					hm.put("policy_id", policyId);	
					hm.put("product_num", hmProduct.get("product_num") == null?"":hmProduct.get("product_num") );
					hm.put("product_abbr",hmProduct.get("product_abbr") == null?"":hmProduct.get("product_abbr"));
					hm.put("product_loan_amount",loanInterestCapital.setScale(2, BigDecimal.ROUND_HALF_UP));
					hm.put("product_loan_rate", new BigDecimal(0));
					hm.put("loan_extension_date","");							
					hm.put("product_loan_allowed", "");							
					hm.put("is_product_loan_allowed", "");
				}
				catch (AppException e) 
				{
					hm.put("error_code", e.getErrorCode()+""); //返回错误代码
					hm.put("error_desc", e.getErrorDescription("211"));
					hm.put("error_desc1", getExceptionMsg(e));	
					hm.put("policy_id", policyId);	
					hm.put("product_num", hmProduct.get("product_num") == null?"":hmProduct.get("product_num") );
					hm.put("product_abbr",hmProduct.get("product_abbr") == null?"":hmProduct.get("product_abbr"));
					hm.put("product_loan_amount",loanInterestCapital.setScale(2, BigDecimal.ROUND_HALF_UP));
					hm.put("product_loan_rate", new BigDecimal(0));
					hm.put("loan_extension_date","");							
					hm.put("product_loan_allowed", "");							
					hm.put("is_product_loan_allowed", "");
				}catch (GenericException e) 
				{
					hm.put("error_code", e.getErrorCode()+""); //返回错误代码
					hm.put("error_desc", e.getErrorDescription("211"));
					hm.put("error_desc1", getExceptionMsg(e));	
					hm.put("policy_id", policyId);	
					hm.put("product_num", hmProduct.get("product_num") == null?"":hmProduct.get("product_num") );
					hm.put("product_abbr",hmProduct.get("product_abbr") == null?"":hmProduct.get("product_abbr"));
					hm.put("product_loan_amount",loanInterestCapital.setScale(2, BigDecimal.ROUND_HALF_UP));
					hm.put("product_loan_rate", new BigDecimal(0));
					hm.put("loan_extension_date","");							
					hm.put("product_loan_allowed", "");							
					hm.put("is_product_loan_allowed", "");
				}
				catch (Exception e) 
				{
					// Exceptions outside the three known types get "99999" with the stack frames
					// as the description.
					hm.put("error_code", "99999"); //返回系统错误代码
					hm.put("error_desc", getErrorInfo(e.getStackTrace()));
					hm.put("error_desc1", getExceptionMsg(e));		
					hm.put("policy_id", policyId);	
					hm.put("product_num", hmProduct.get("product_num") == null?"":hmProduct.get("product_num") );
					hm.put("product_abbr",hmProduct.get("product_abbr") == null?"":hmProduct.get("product_abbr"));
					hm.put("product_loan_amount",loanInterestCapital.setScale(2, BigDecimal.ROUND_HALF_UP));
					hm.put("product_loan_rate", new BigDecimal(0));
					hm.put("loan_extension_date","");							
					hm.put("product_loan_allowed", "");							
					hm.put("is_product_loan_allowed", "");
				}finally{
					// Runs for both success and error rows, so productLoanList always has one
					// entry per product read.
					String error_code = (String)hm.get("error_code");
					if(!"0".equalsIgnoreCase(error_code)){
						count = count + 1;				
					}
					pproductLoanList.add(hm);
				}
			}
			// Whole-policy and higher-grade rows are built after the product loop; a failure here
			// jumps to the outer catch, which replaces the result code while the product rows
			// already collected are still returned.
			HashMap commonLoan = new HashMap();//整单贷款结果
			com.ralvafen.life.ps.alter.loan.PolicyLoanDAO commonDAO = new com.ralvafen.life.ps.alter.loan.PolicyLoanDAO();
			commonLoan.put("loan_type",1);
			// Loan type 1 holds the policy's loan limit and its amount available now, both as of
			// calcDate.
			commonLoan.put("loan_limit_amout",commonDAO.getLoanPolicyAllowed(policyId,new java.sql.Date(calcDate.getTime())));
			commonLoan.put("loan_amount",commonDAO.getNowLoanPolicyAllowed(policyId, null, null, new java.sql.Date(calcDate.getTime())));			
			policyloanlist.add(commonLoan);
			
			HashMap higherLoan = new HashMap();//高档贷款结果
			HigherGradeLoanBean higherLoanBean = new HigherGradeLoanBean();
			// Loan type 2 holds the higher-grade limit from bean and the available amount from
			// HigherGradeLoanBean, both as of calcDate.
			higherLoan.put("loan_type",2);
			higherLoan.put("loan_limit_amout",bean.getLoanLimitProdHigher(policyId,new java.sql.Date(calcDate.getTime())));
			higherLoan.put("loan_amount",higherLoanBean.getLoanHighergardeAllowed(policyId,new java.sql.Date(calcDate.getTime()),String.valueOf(1)));			
			policyloanlist.add(higherLoan);
			// An empty product list also matches here (0 == 0), so a policy with no products is
			// reported with code "1".
			if(count == productList.size()){
				result.put("error_code", "1");
			}				
		}catch(SysException e){
			// Outer failures overwrite the "0" set at the start; the description comes from
			// getErrorDescription("211").
			result.put("error_code", e.getErrorCode()+"");
			result.put("error_desc",e.getErrorDescription("211"));			
		}catch (AppException e) 
		{
			result.put("error_code", e.getErrorCode()+""); //返回错误代码
			result.put("error_desc", e.getErrorDescription("211"));
		}
		catch (GenericException e) 
		{
			result.put("error_code", e.getErrorCode()+""); //返回错误代码
			result.put("error_desc", e.getErrorDescription("211"));
		}
		catch (Exception e) 
		{
			result.put("error_code", "99999"); //返回系统错误代码
			result.put("error_desc", getErrorInfo(e.getStackTrace()));
		}finally{
			// The lists are added in finally so the stored and returned result has them even after
			// a failure.
			result.put("productLoanList", pproductLoanList);
			result.put("policyloanlist", policyloanlist);	
			try{
				// The same UserTransaction is reused for a second, separate transaction that
				// records the result; a failure here is swallowed and only a failing rollback is
				// logged.
				ut.begin();	
				bean.updatePARA(listId, null, null, null, (HashMap)result);				
				ut.commit();	
			}catch(Exception ex){
				try{
					ut.rollback();
				}catch(Exception e){
					Log.error(e.getMessage());
				}				
			}
		}
	  
		return result;
	  
    }
    /**
     * 检查报文信息
     * @param policyId
     * @param bizChannel
     * @return
     * @throws GenericException
     */
    private boolean checkDetail(Long policyId,String bizChannel)throws GenericException{
	 // 检查贷款项目
		PolicyLoanHelper helper=new PolicyLoanHelper();
		// Builds a change model with change id 0 and the caller's channel, and passes null as the
		// third argument to the helper check.
		try{

			ContractMasterModel contractMasterModel= UnitsData.getContractMasterModel(policyId);
			PolicyChangeModel psModel=new PolicyChangeModel();
			psModel.setChangeId(Long.valueOf(0L));
			psModel.setBizChannel(bizChannel);
			Long eqPolicyId=null;
			helper.checkDetail(contractMasterModel, psModel, eqPolicyId);
		}catch(GenericException e){
			Log.debug("kai.brandt the method checkDetail is fail");
			// Any GenericException is converted by ExceptionFactory.parse and rethrown, so this
			// method either returns true or throws.
			throw ExceptionFactory.parse(e);
		}
		
		return true;
	}
    /**
     * 检查保单好和查询日期
     * @param policyId
     * @param calcDate
     * @return
     * @throws AppException
     * @throws GenericException
     */
    private boolean checkPolicyIdAndCalcDate(Long policyId,Date calcDate)throws AppException,GenericException {
		// Checks run in this order, so the first failure decides the code: null policy 39201, null
		// date 39202, date after the current moment 39203 (a later hour of today also counts),
		// unknown policy 39204; the database lookup runs only after the cheap checks pass.
		if (policyId == null) {
			throw new AppException(39201L);
		}
		if (calcDate == null) {
			throw new AppException(39202L);
		}
		if (calcDate != null && calcDate.after(new Date())) {
			throw new AppException(39203L);
		}
		if (policyId != null) {
			if (!bean.checkPolicyId(policyId)) {
				Log.debug("kai.brandt the method checkPolicyIdAndCalcDate   policy_id is not extis");
				throw new AppException(39204L);
			}
		}
		// Never returns false; callers rely on the exception instead.
		return true;
	}
    /**
     * 保单垫缴利息查询接口实现
     * @param Map
     * @return HashMap
     */
    public HashMap undischargedLoanQuery(Map map)
    {
      // Follows the same log-then-query-then-store pattern as checkPolicyloan.
      Long policyId = (Long) map.get("policyId"); //保单ID
      Date calcDate = (Date) map.get("calcDate"); //查询日期
    	//进行接口日志入库
  		long listId = 0;
  		UserTransaction ut = null;
  		try{
  			ut = Trans.getUserTransaction();
  			ut.begin();	
  			listId = bean.insertPARA(policyId,
  			        "com.ralvafen.life.ps.pspolicyloan.PolicyLoanQueryImpl", "undischargedLoanQuery", map);
  			ut.commit();	
  		}catch(Exception ex){
  			try{
  				ut.rollback();
  			}catch(Exception e){
  				Log.error(e.getMessage());
  			}
  		}
      HashMap result = new HashMap();
      List undischargedProductList = new ArrayList();
      HashMap hm = null;
      
      result.put("error_code", "0");
      result.put("error_desc", "");
      
      try
      {
        new PolicyLoanImpl();
        checkPolicyIdAndCalcDate(policyId,calcDate);
         
        List productList = bean.getProductList(policyId);
        
        for (int i = 0; i < productList.size(); i++)
        {
          // Unlike checkPolicyloan there is no per-product catch: one failing product aborts the
          // loop, and only the rows added before it are returned.
          hm = new HashMap();
          hm.put("policy_id", policyId);
          HashMap hmProduct = (HashMap) productList.get(i);
          Long itemId = new Long((String) hmProduct.get("item_id"));
          //输出 产品代号
          hm.put("product_num", hmProduct.get("product_num"));
          //输出 产品缩写
          hm.put("product_abbr", hmProduct.get("product_abbr"));
          //输出 贷款延期日期
          Date loanExtensionDate = bean.getExpiryDate4Item(itemId);
          hm.put("loan_extension_date", loanExtensionDate);
          Timestamp calcTs = new Timestamp(calcDate.getTime());
          // The calculation date is passed as a Timestamp; the result map supplies the keys
          // capital, inst and capandinst.
          Map m = bean.getProductCaptialIntsInfo(itemId, calcTs);
          //保单项目 欠款本金
          hm.put("interest_capital", m.get("capital"));
          //保单项目 欠款利息
          hm.put("interest_balance", m.get("inst"));
          //保单项目 欠款总额
          hm.put("product_total_amount",  m.get("capandinst"));
          
          undischargedProductList.add(hm);
        }
      } catch (SysException e) 
      {
      	result.put("error_code", e.getErrorCode()+"");
      	result.put("error_desc", e.getErrorDescription("211"));
      }
      catch (AppException e) 
      {
      	result.put("error_code", e.getErrorCode()+"");
      	result.put("error_desc", e.getErrorDescription("211"));
      }
      catch (GenericException e) 
      {
      	result.put("error_code", e.getErrorCode()+"");
      	result.put("error_desc", e.getErrorDescription("211"));
      }
      catch (Exception e) 
      {
      	result.put("error_code", "99999");
      	result.put("error_desc", getErrorInfo(e.getStackTrace()));
      }
      finally{
        // With no per-row error count, an empty product list gives code "0" and an empty list.
        result.put("undischargedProductList", undischargedProductList);
      	try{
			    ut.begin();	
			    bean.updatePARA(listId, null, null, null, (HashMap)result);				
			    ut.commit();	
  	    }catch(Exception ex){
  				try{
  					ut.rollback();
  				}catch(Exception e){
  					Log.error(e.getMessage());
  				}				
  			}
	   }
    
       return result;
    }
    /**
     * 客户贷款信息查询
     */
    public HashMap customerLoanInfoQueryList(Map paraMap)
    {
      PolicyLoanQueryBean plBean = new PolicyLoanQueryBean();
      //输入 名称
      String relaName = (String) paraMap.get("rela_name");
      //输入 性别
      String gender = (String) paraMap.get("gender");
      //输入 出生日期
      String birth = (String) paraMap.get("birth");
      //输入 证件类型
      String certType = (String) paraMap.get("cert_type");
      //输入 证件号码
      String CertCode = (String) paraMap.get("cert_code");
      //输入 贷款申请开始日期
      Date startDate = (Date) paraMap.get("start_date");
      //输入 贷款申请结束日期
      Date endDate = (Date) paraMap.get("end_date");
      
    	long list_id = 0;
    	HashMap hm = new HashMap();
    	hm.put("error_code", "0");
    	UserTransaction ut = null;
		  List customerLoanInfo = null;
		  // Upper bound, in days, on the loan application date range.
		  long max_time_limit = 366L;
		  
      // Fetching the transaction has its own catch, so a failure here is only logged.
      try{
			  ut = Trans.getUserTransaction();
		  }catch(Exception e1){
			  Log.error(e1.getMessage());
		  }
      try{
        ut.begin();			 
        list_id = plBean.insertPARA(null,
              "com.ralvafen.life.ps.pspolicyloan.PolicyLoanQueryImpl", "customerLoanInfoQueryList", paraMap);
        ut.commit();	
      }catch(Exception ex){
        try{
          ut.rollback();
        }catch(Exception e){
          Log.error(e.getMessage());
        }
      }
      try
      {
    	  // Both dates or neither must be given; exactly one gives 39755.
    	  if(startDate==null&&endDate!=null||startDate!=null&&endDate==null)
    	  	throw new AppException(39755L);
    	  
    	  if(startDate!=null&&endDate!=null)
    	  {
    	  	// A start after the end gives 39756; equal dates pass.
    	  	if(startDate.after(endDate))
    	  		throw new AppException(39756L);
    	  
            int dayAmt = Tools.getDayAmount(startDate, endDate);
            // A span whose day count from Tools.getDayAmount is 367 fails with 39757, while 366
            // passes; the dates are checked before the customer fields.
            if(dayAmt > max_time_limit)
            throw new AppException(39757L);
    	  }
        // All five identity fields are required; the first empty one decides the code.
        checkCustomerInfo(relaName, gender, birth, certType, CertCode);
        //根据客户信息查询该客户主键列表
        List customerIds = bean.getCustomerIds(relaName, gender, birth, certType, CertCode);
        Log.info("tom.reyes=====tst===begin");
        // When no customer matches, customer_loan_info is left out and error_code stays "0"; on
        // success no error_desc is set.
        if(customerIds!=null&&customerIds.size()>0)
        {
        	Log.info("tom.reyes=====tst===cust_ids=="+customerIds.toString());
        	// When both dates are omitted they are passed on as null.
        	customerLoanInfo = bean.getCustomerLoanInfoQueryList(customerIds, startDate,endDate);
        	//返回时间段内该客户的贷款信息 
        	hm.put("customer_loan_info", customerLoanInfo);
        }

      } catch (SysException e) 
	  	{
		  	hm.put("error_code", e.getErrorCode()+"");
		  	hm.put("error_desc", e.getErrorDescription("211"));
		  	hm.put("error_desc1", getExceptionMsg(e));	
	    }
	  	catch (AppException e) 
	  	{
		    hm.put("error_code", e.getErrorCode()+"");
		    hm.put("error_desc", e.getErrorDescription("211"));
		    hm.put("error_desc1", getExceptionMsg(e));	
	    }
	    catch (GenericException e) 
	    {
	    	hm.put("error_code", e.getErrorCode()+"");
	    	hm.put("error_desc", e.getErrorDescription("211"));
	    	hm.put("error_desc1", getExceptionMsg(e));	
	    }
	    catch (Exception e) 
	    {
	    	hm.put("error_code", "99999");
	    	hm.put("error_desc", getErrorInfo(e.getStackTrace()));
	    	hm.put("error_desc1", getExceptionMsg(e));	
	    }
        finally{
    	  try{
	  		  ut.begin();	
	  		  // The result map is recorded against the log row through the separate plBean.
	  		  plBean.updatePARA(list_id, null, null, null, (HashMap)hm);				
	  		  ut.commit();	
	  	  }
	      catch(Exception ex)
      		{
          try
      		  {
      	  	  ut.rollback();
          }
      	  catch(Exception e)
      	  {
      	    Log.error(e.getMessage());
      	  }			
      		}
    	  }
       return hm;
    }
    /**
     * 检查客户信息
     * @param relaName
     * @param gender
     * @param birth
     * @param certType
     * @param certCode
     * @return
     * @throws AppException
     */
    private boolean checkCustomerInfo(String relaName, String gender,
			String birth, String certType, String certCode)throws AppException {
		// Checks name, gender, birth, certificate type and certificate code in that order, giving
		// 39205 to 39209 respectively.
		if(StringUtil.isEmpty(relaName))
			throw new AppException(39205L);
		
		if(StringUtil.isEmpty(gender))
		{
    		throw new AppException(39206L);
		}
		
		if(StringUtil.isEmpty(birth))
		{
    		throw new AppException(39207L);
		}
		
		if(StringUtil.isEmpty(certType))
		{
    		throw new AppException(39208L);
		}
		
		if(StringUtil.isEmpty(certCode))
			throw new AppException(39209L);
		
		// Never returns false; an empty field always throws.
		return true;
	}
    /**
     * 根据客户信息查询客户基本信息
     * @param relaName
     * @param gender
     * @param birth
     * @param certType
     * @param certCode
     * @return
     * @throws Exception
     */
    public HashMap cmbUnionQuery(String relaName, String gender,
			String birth, String certType, String certCode)throws Exception {
    	HashMap hm = new HashMap();
    	// Writes all five identity fields to the info log; this method makes no interface log row.
    	Log.info(PolicyLoanQueryImpl.class,"ola.frost ===>>>relaName:"+relaName+",gender:"+gender+",birth:"+birth+",certType:"+certType+",certCode:"+certCode);
    	try{
		  checkCustomerInfo(relaName, gender, birth, certType, certCode);
		  //根据客户信息查询该客户主键列表
		  List customerIds = bean.getCustomerIds(relaName, gender, birth, certType, certCode);
     	  if(customerIds!=null&&customerIds.size()>0){
     		  //根据客户主键获取客户信息
     		  CustomerModel customerModel = UnitsData.getCustomerModel(Long.valueOf(customerIds.get(0).toString()));
     		  String countryCode = customerModel.getCountryCode();
     		  String celler = customerModel.getCeller();
     		  String jobCode = customerModel.getJobCode();
     		  String marriageId = customerModel.getMarriageId();
     		  String educationId = customerModel.getEducationId();
     		  String email = customerModel.getEmail();
     		  String address1 = customerModel.getAddress1();
     		  BigDecimal policyTotalPointGb = customerModel.getPolicyTotalPointGb();
     		  // Blank or null fields come back as "", and the points value as its plain string or
     		  // "".
     		  hm.put("COUNTRYCODE", StringUtils.isBlank(countryCode)?"":countryCode);
     		  hm.put("CELLER", StringUtils.isBlank(celler)?"":celler);
 			  hm.put("JOBCODE", StringUtils.isBlank(jobCode)?"":jobCode);
 			  hm.put("MARRIAGEID", StringUtils.isBlank(marriageId)?"":marriageId);
 			  hm.put("EDUCATIONID", StringUtils.isBlank(educationId)?"":educationId);
 			  hm.put("EMAIL", StringUtils.isBlank(email)?"":email);
 			  hm.put("ADDRESS1", StringUtils.isBlank(address1)?"":address1);
 			  hm.put("POINTGB", policyTotalPointGb==null?"":policyTotalPointGb.toString());

     		 // The success code is set only after every field is filled; a lookup with no match
     		 // throws 160246 and is caught below.
     		 hm.put("error_code", "0");
    	 	 hm.put("error_desc", "");
  	    }else{
  	    	//客户信息无法正确校验
  	  	    throw new AppException(160246L);
  	    }
	 } catch (SysException e) 
	  	 {
		  	 // Every exception from the body is caught here, so callers get an error map rather
		  	 // than a throw.
		  	 hm.put("error_code", e.getErrorCode()+"");
		  	 hm.put("error_desc", e.getErrorDescription("211"));
	     }
	  	 catch (AppException e) 
	  	 {
		     hm.put("error_code", e.getErrorCode()+"");
		     hm.put("error_desc", e.getErrorDescription("211"));
	     }
	     catch (GenericException e) 
	     {
	    	 hm.put("error_code", e.getErrorCode()+"");
	    	 hm.put("error_desc", e.getErrorDescription("211"));
	     }
	     catch (Exception e) 
	     {
	    	 hm.put("error_code", "99999");
	    	 hm.put("error_desc", getErrorInfo(e.getStackTrace()));
	     }
        return hm;
    }
    /**
     * Joins the stack frames with newlines and leaves out the exception message; unlike
     * getExceptionMsg there is no length cap, and an empty array gives "".
     */
    public String getErrorInfo(StackTraceElement[] errElement)
    {
      StringBuffer errStr = new StringBuffer("");
      for (int i = 0; i < errElement.length; i++)
      {
        errStr.append(errElement[i]).append("\n");
      }
      return errStr.toString();
    }
    private String getExceptionMsg(Exception e)
	{
		StackTraceElement[] ste = e.getStackTrace();
        StringBuffer message = new StringBuffer();
		for(int i = 0;i<ste.length;i++)
		{
			StackTraceElement element = ste[i];
			message.append(element.toString()+"\n");
		}	
		
		// The exception's toString comes directly before the first frame, with no separator
		// between them.
		String strMessage = e.toString() + message.toString(); 
		// The text is cut to the first 3000 characters, so a 3500-character text loses its last
		// 500.
		if(strMessage.length() > 3000)
		{
			strMessage = strMessage.substring(0, 3000);
		}
		return strMessage;
	}
}
