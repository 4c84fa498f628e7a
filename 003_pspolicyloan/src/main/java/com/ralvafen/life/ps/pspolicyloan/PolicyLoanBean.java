package com.ralvafen.life.ps.pspolicyloan;

import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Sequence;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.bean.system.login.LifeUser;
import com.ralvafen.life.ejb.entity.bankaccount.BankAccountModel;
import com.ralvafen.life.ejb.entity.contractmaster.ContractMasterModel;
import com.ralvafen.life.ejb.entity.customer.CustomerModel;
import com.ralvafen.life.ejb.entity.policychange.PolicyChangeDAO;
import com.ralvafen.life.ejb.entity.policychange.PolicyChangeDAOFactory;
import com.ralvafen.life.ejb.entity.policychange.PolicyChangeModel;
import com.ralvafen.life.ejb.entity.policychange.PolicyChangePK;
import com.ralvafen.life.ps.common.bvo.policy.PolicyLockDAO;
import com.ralvafen.life.ps.common.bvo.validate.ValidateBaseBean;
import com.ralvafen.life.ps.common.framework.UnitsData;
import com.ralvafen.life.ps.wizard.addnewps.AddNewPSBean;
import com.ralvafen.life.ps.wizard.effectivity.PSEffectDealBean;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;

/**
 * Policy loan facade with no fields of its own. Each helper below creates a new PolicyLoanDAO for
 * the call and returns the DAO's result unchanged, so one instance can serve any number of calls.
 */
public class PolicyLoanBean {

	/**
	 * Creates a policy change record for a loan, locks the policy to it and returns the new change
	 * id. The serverId argument is stored as the record's service id. The lock is the last step,
	 * so it is never attempted if the multi-change check, the sequence call or create fails.
	 */
	public long genNewPSRecord ( ContractMasterModel contractMasterModel, 
			int source, 
			String bankOutletsCode, 
			String terminalCode, 
            String terminalAddr, 
            Date applyDate, 
            int applyType, 
            int applicantId, 
            int serviceType, 
            String organId, 
            int causeId,
            double amt,
            long serverId
            )
		throws GenericException, Exception{
		/**
		 * 创建PolicyChangeModel的Model
         */	
		PolicyChangeModel policyChangeModel = 
			organizePolicyChangeModel ( contractMasterModel, 
					source, bankOutletsCode, terminalCode, terminalAddr, applyDate, 
					applyType, applicantId, serviceType, organId, causeId, amt, serverId);
		
		/**
         * Check whether multi-cs exist
         */
        new AddNewPSBean().checkExistPS( policyChangeModel.getPolicyId().longValue(),
                        				 policyChangeModel.getServiceId().longValue() );  
		
        
    	/**
         * Set the applyCodeForMultiCS
         */
        String applyCodeForMultiCS = Sequence.getDocSeq("931");
        // The multi-change apply code comes from document sequence "931". It is set before create
        // so that it is saved with the record.
        policyChangeModel.setApplyCodeForMultiCS( applyCodeForMultiCS );
        
        /**
             * Create PolicyChange Record
             */
        PolicyChangeDAO policyChangeDAO = PolicyChangeDAOFactory.getDAO();
        // The change id exists only after create returns, which is why the lock has to follow
        // create.
        PolicyChangePK changePk = policyChangeDAO.create(policyChangeModel);
        long changeId = changePk.getChangeId();
        
        /**
         * lock policy
         */
        PolicyLockDAO  policyLockDao = new PolicyLockDAO();
        // The lock uses the contract's policy id, the same id copied into the change record.
        policyLockDao.lockPolicy(contractMasterModel.getPolicyId(), changeId, 0L);
		
        return changeId;
	}	
	
    /**
     * 
     * @param contractMasterModel
     * @param source
     * @param bankOutletsCode
     * @param terminalCode
     * @param terminalAddr
     * @param applyDate
     * @param applyType
     * @param applicantId
     * @param serviceType
     * @param organId
     * @param causeId
     * @param amt
     * @param serviceId
     * @return
     * @throws GenericException
     * @throws Exception
     */
    private PolicyChangeModel organizePolicyChangeModel(ContractMasterModel contractMasterModel,
    													int source, 
    													String bankOutletsCode, 
    													String terminalCode, 
    													String terminalAddr, 
    													Date applyDate,
    													int applyType,
    													int applicantId,
                                                        int serviceType,
                                                        String organId,
                                                        int causeId,
                                                        double amt,
                                                        long serviceId
                                                        )
    	throws GenericException ,Exception {
    		
    		// Builds an unsaved change model with a fixed starting state: handler 0, change status
    		// "0", settled "N" and the insert time from the database clock. Numeric codes are
    		// stored as decimal strings; for example, causeId 3 becomes "3".
    		PolicyChangeModel policyChangeModel = new PolicyChangeModel();
    		
            // Policy Id
            policyChangeModel.setPolicyId(new BigDecimal(contractMasterModel.getPolicyId()));
            
            // Service Id
            policyChangeModel.setServiceId(new BigDecimal(serviceId));
            // operator id 0
            policyChangeModel.setHandlerId(new BigDecimal(0));
            // set the policy change status to "0"
            policyChangeModel.setChangeStatus("0");
            //Set the PSSettled to "Not settled".
            policyChangeModel.setSettled("N");
            //Set policy change create Timestamp
            policyChangeModel.setInsertTime(Tools.getDBTime());
            // organId
            policyChangeModel.setOrganId(organId);
            // loan amount
            policyChangeModel.setPolicyLoanAmt( new BigDecimal(amt));
            

            // set service type
            policyChangeModel.setServiceType(String.valueOf(serviceType));
            // applicant name and certificate
            CustomerModel customerModel = UnitsData.getCustomerModel(applicantId);
            // The applicant's name and certificate type and code come from the customer record for
            // applicantId. Certificate values passed to the check methods are not used here.
            policyChangeModel.setApplyName(customerModel.getRealName());
            policyChangeModel.setCertiCode( customerModel.getCertiCode());
            policyChangeModel.setCertiType( customerModel.getCertiType());
            // set applyType
            policyChangeModel.setApplyType( String.valueOf(applyType) );
            // set cause
            policyChangeModel.setChangeCause( String.valueOf( causeId ) );
            
            //set channel
            policyChangeModel.setBizChannel( String.valueOf(source));
            // set terminalCode and bankOutletsCode for channel 9
            if ( source == 9 ) {
                // Channel 9 stores the terminal code and outlet code, and channels 10 and 12 store
                // only the terminal address. Any other channel stores none of the three, even when
                // values are supplied.
                policyChangeModel.setTerminalCode(terminalCode);
                policyChangeModel.setBankOutletsCode(bankOutletsCode);	
            } else if( source == 10 ||
            		source == 12 ){
            	// set terminal address
                policyChangeModel.setTerminalAddr( terminalAddr );    
            }
            
            // applyDate must be non-null. The apply time and record time both equal it, and the
            // validate time is Tools.addDate(applyDate, 1).
            policyChangeModel.setApplyTime( new Timestamp(applyDate.getTime()) );
            policyChangeModel.setValidateTime( Tools.addDate(new Timestamp(applyDate.getTime()), 1) );
            policyChangeModel.setRecordTime( new Timestamp(applyDate.getTime()));

            return policyChangeModel;
	}
	
	
    /**
     * 入参校验
     * @param source 渠道
     * @param bankOutletsCode
     * @param terminalCode
     * @param terminalAddr
     * @param applyDate
     * @param applyType
     * @param applicantId
     * @param certType
     * @param certCode
     * @param serviceType
     * @param organId
     * @param causeId
     * @throws Exception 
     * @throws GenericException 
     */
    public void checkPlyLoanAuditLockInputParam( ContractMasterModel contract,
    							  int source, 
    							  String bankOutletsCode, 
    							  String terminalCode, 
                                  String terminalAddr, 
                                  Date applyDate, 
                                  String applyType, 
                                  int applicantId, 
                                  int certType, 
                                  String certCode, 
                                  String serviceType, 
                                  String organId, 
                                  String causeId
                                  )throws GenericException,Exception{

    	// Checks run in this order: the source-dependent terminal fields, then the apply date
    	// against the contract end date. Except for source 20, they continue with service type,
    	// applicant identity and organ. The change cause is checked for every source. contract
    	// must be non-null because its end date is read.
    	DataValidate validate=new DataValidate();
    	
    	// check the source,terminal code,terminal address,outlets code.
    	validate.sourceValid( source, terminalCode, terminalAddr, bankOutletsCode);
    	// check appply date.
    	validate.loanApplyDateValid( applyDate, contract.getEndDate());
    	
    	if ( source != 20 ) {
    		// checkout service type.
    		validate.serviceTypeValid( serviceType );
    		
    		// check the applicantID, applyType, certiType, certiCode
            validate.applicantValid( applicantId, applyType, certType, certCode);
            
    		//check organization .
	        validate.organValid( organId );
    	}

        //check the change cause
        validate.changeCauseValid( causeId );
	}

    /**
     * 贷款还款入参校验
     * @param contract
     * @param pcBean
     * @param source
     * @param bankOutletsCode 
     * @param terminalCode
     * @param terminalAddr
     * @param applyDate
     * @param applyType
     * @param applicantId
     * @param certType
     * @param certCode
     * @param serviceType
     * @param organId
     * @param causeId
     * @throws GenericException
     * @throws Exception
     */
    public void checkPlyDischargeLoanAuditLockInputParam ( ContractMasterModel contract,
    									    PolicyChangeModel pcBean,
										    int source, 
										    String bankOutletsCode, 
										    String terminalCode, 
										    String terminalAddr, 
										    Date applyDate, 
										    String applyType, 
										    int applicantId, 
										    int certType, 
										    String certCode, 
										    String serviceType, 
										    String organId, 
										    String causeId
									        )throws GenericException,Exception{

    	// Runs the same checks as the loan audit lock, but no source is exempt from the service
    	// type, applicant and organ checks. The applicant is checked before the service type here.
    	// The policy must also pass ValidateBaseBean's validity and pause checks.
    	DataValidate validate=new DataValidate();
    	
    	// check the source,terminal code,terminal address,outlets code.
    	validate.sourceValid( source, terminalCode, terminalAddr, bankOutletsCode);
    	// check appply date.
    	validate.loanApplyDateValid( applyDate, contract.getEndDate());
    	
    	// check the applicantID, applyType, certiType, certiCode
        validate.applicantValid( applicantId, applyType, certType, certCode);
		
		// checkout service type.
	    validate.serviceTypeValid( serviceType );
	    
		//check organization .
        validate.organValid( organId );
        
        //check the change cause
        validate.changeCauseValid( causeId );
        
        //check the policy is valid and not paused
        ValidateBaseBean vbb = new ValidateBaseBean(contract, pcBean, null);
        // Validity is checked before pause status. ValidateBaseBean is built with the pending
        // change model and a null third argument.
        vbb.isPolicyValid();
        vbb.isPolicyPause();
        
	}
    
    
    /**
     * check input parameters for the cs api-policyLoanDisposal.
     * @param bankNature
     * @param bankAccount
     * @param accountName
     * @param accountType
     * @param accCertType
     * @param accCertiCode
     * @param organId
     * @throws GenericException
     * @throws Exception
     */
    public void checkPlyLoanDisposalInputParam (String bankNature,
										    	String bankAccount, 
										    	String accountName, 
										    	String accountType,
										    	int accCertType,
                                                String accCertiCode,
									            String organId) 
    										throws GenericException,Exception{

    	// Validates only the bank account details and the organ for a loan disposal; no contract
    	// or channel is involved.
    	DataValidate validate=new DataValidate();
    	
    	//check the bank information.
    	validate.bankInfoValid( bankNature, bankAccount, accountName, accountType, accCertType, accCertiCode);
    	
		//check organization .
        validate.organValid( organId );

	}
    
    
    /**
     * CS confirm a policy loan PS.
     * @param changeId
     * @throws GenericException
     * @throws Exception
     */
    public void PSConfirm ( long changeId ) throws GenericException,Exception {
    	
        // The alteration is confirmed under a LifeUser built here from fixed values, so the
        // confirmation does not carry the caller's identity.
        PSEffectDealBean dealBean = new PSEffectDealBean() ;
        LifeUser lifeuser = new LifeUser(0,1,"root","root","1",null,null,null,null); 
        //Confirm PS
        dealBean.confirmAlteration(changeId , lifeuser);
    }
	
    /**
     * to check if there is any Policy loan PS.
     * @param policyId
     * @param changeId
     * @param serviceId
     * @return  true: has the policy loan ps in edit status.
     *          false:  has not the policy loan ps in edit status.
     */
    public boolean isPsPolicyLoanPly ( long policyId , long changeId,long serviceId) throws GenericException{
    	
        PolicyLoanDAO policyLoanDao = new PolicyLoanDAO();
        return policyLoanDao.isPsPolicyLoanPly ( policyId , changeId, serviceId) ;
    }
    
    /**
     * get settle time
     * @param changeId
     * @param accountId
     * @return
     * @throws GenericException
     */    
    public Date getSettleTime ( long changeId, String accountId) throws GenericException {
    	
        PolicyLoanDAO policyLoanDao = new PolicyLoanDAO();
        return policyLoanDao.getSettleTime ( changeId, accountId);
    }

    /**
     * get Loan Interest Rate
     * @param settled_time
     * @param create_time
     * @param account_id
     * @return
     * @throws GenericException
     */
    public BigDecimal getLoanRate ( Date settled_time, Date create_time, int account_id)  throws GenericException {
    	
        PolicyLoanDAO policyLoanDao = new PolicyLoanDAO();
        return policyLoanDao.getLoanRate ( settled_time, create_time, account_id );
    }
    
	/**
	 * Get the discharge capital and interest
	 * @param policyId
	 * @param changeId
	 * @param serviceId
	 * @return
	 * @throws GenericException
	 */
	public BigDecimal getDischargeCapitalInterest( long policyId,long changeId,long serviceId) 
	    	throws GenericException {
		
	 PolicyLoanDAO policyLoanDao = new PolicyLoanDAO();
	 return policyLoanDao.getDischargeCapitalInterest(policyId, changeId, serviceId);
	}

	
	public String getOtherCertiCode(String certiCode) throws GenericException{
        PolicyLoanDAO policyLoanDao = new PolicyLoanDAO();
		return policyLoanDao.getOtherCertiCode(certiCode);
	}
	

    /**
     * get the bank account information by bank number and bank account.
     * @param bankNature   --   bank nature.
     * @param bankAccount  --   bank account.
     * @return            --   BankAccountModel
     * @throws Exception
 	 */
	public BankAccountModel getBankAccountInfo ( String bankNature, String bankAccount)throws Exception{
		
        PolicyLoanDAO policyLoanDao = new PolicyLoanDAO();
        return policyLoanDao.getBankAccountInfo ( bankNature, bankAccount );
	}
	
/**
 * Two-argument form of the check above; the DAO is called without a service id.
 */
public boolean isPsPolicyLoanPly(long policyId, long changeId) throws GenericException{
        
        PolicyLoanDAO policyLoanDao = new PolicyLoanDAO();
        return policyLoanDao.isPsPolicyLoanPly(policyId, changeId);
    }

public void onlineConfirmFee ( long changeId) throws Exception {

  PolicyLoanDAO policyLoanDao = new PolicyLoanDAO();
   policyLoanDao.onlineConfirmFee ( changeId);
}

public void doPolicyUpdate ( long policyId ) throws GenericException {

PolicyLoanDAO policyLoanDao = new PolicyLoanDAO();
policyLoanDao.doPolicyUpdate ( policyId );
}

public void doPolicyUpdateByPolCode ( String policyCode ) throws GenericException {
   
PolicyLoanDAO policyLoanDao = new PolicyLoanDAO();
policyLoanDao.doPolicyUpdateByPolCode ( policyCode );
}

public void generatePSEffectMessage ( long changeId , long sendType ) throws Exception  {
  
  PolicyLoanDAO policyLoanDao = new PolicyLoanDAO();
  policyLoanDao.generatePSEffectMessage ( changeId, sendType);
}

public HashMap findAccountDesc(long changeID, long item_id)throws GenericException{
PolicyLoanDAO policyLoanDao = new PolicyLoanDAO();
return policyLoanDao.findAccountDesc(changeID, item_id);
}

public boolean validateBizChannel(int bizChannel) throws GenericException {
PolicyLoanDAO policyLoanDao = new PolicyLoanDAO();
return policyLoanDao.validateBizChannel(bizChannel);
}

/**
 * get product desc 
 * @param policyId
 * @param productNum
 * @param changeId
 * @param transDate
 * @return
 * @throws GenericException
 */
public HashMap getProductDesc(long policyId, long productNum, long changeId, java.sql.Date transDate)throws GenericException{
	PolicyLoanDAO policyLoanDao = new PolicyLoanDAO();
	return policyLoanDao.getProductDesc(policyId, productNum, changeId, transDate);
	}

/***
 * cs client interface, inquiry 
 * @param map
 * @return
 * @throws Exception
 */
public HashMap cancelPolicyFee(HashMap map) throws Exception {
	PolicyLoanDAO policyLoanDao = new PolicyLoanDAO();
	return policyLoanDao.cancelPolicyFee(map);
}

/***
 * cs client interface, confirm  wethrer possible charge.
 * @param map
 * @return
 * @throws Exception
 */
public HashMap autoConfirmFee(HashMap map) throws Exception {
	PolicyLoanDAO policyLoanDao = new PolicyLoanDAO();
	return policyLoanDao.autoConfirmFee(map);
}

/***
 * cs client interface, inquiry the internal processing time.
 * @param map
 * @return
 * @throws Exception
 */
public HashMap processLiquidateTime(HashMap map) throws Exception {
	PolicyLoanDAO policyLoanDao = new PolicyLoanDAO();
	return policyLoanDao.processLiquidateTime(map);
}

/***
 * cs client interface, indicate settle successfully. for write off.
 * @param map
 * @return
 * @throws Exception
 */
public HashMap successCharge(HashMap map) throws Exception {
	PolicyLoanDAO policyLoanDao = new PolicyLoanDAO();
	return policyLoanDao.successCharge(map);
}

/***
 * cs client interface, loan dispose.
 * @param policyCode
 * @param changeId
 * @param feeAmount
 * @return
 * @throws Exception
 */
public HashMap disposeLoanFee(String policyCode,String changeId,String feeAmount) throws Exception {
	// The policy code, change id and fee amount arrive as strings and are passed to the DAO
	// unparsed.
	PolicyLoanDAO policyLoanDao = new PolicyLoanDAO();
	return policyLoanDao.disposeLoanFee(policyCode, changeId, feeAmount);
}

/***
 * cs client interface, cancel loan disposal.
 * @param changeId
 * @param policyId
 * @throws Exception
 */
public void cancelPolicyLoanDisposal(long changeId,long policyId) throws Exception {
	PolicyLoanDAO policyLoanDao = new PolicyLoanDAO();
	 policyLoanDao.cancelPolicyLoanDisposal(changeId,policyId);
}

public String getPolicyIdByChangeId(String changeId) throws Exception {
	PolicyLoanDAO policyLoanDao = new PolicyLoanDAO();
    return policyLoanDao.getPolicyIdByChangeId(changeId);
}

public String getPolicyIdByFeeId(String feeId) throws Exception {
	PolicyLoanDAO policyLoanDao = new PolicyLoanDAO();
    return policyLoanDao.getPolicyIdByFeeId(feeId);
}

public BigDecimal getPeriodPrem(Date transDate,int serviceId,int bizChannel) throws GenericException{
	PolicyLoanDAO policyLoanDao = new PolicyLoanDAO();
	return policyLoanDao.getPeriodPrem(transDate, serviceId, bizChannel);
}

/**
 * Takes the same eight criteria as getCsOutLimitAmount. This method returns an int, while that one
 * returns a BigDecimal amount.
 */
public int getCsOutChannelPay(int serviceId,int bizChannel,String elecIdentity,
		String accountCheck,String contactWay,String payType,
		String limitType,String overDealType)
	throws Exception{
	PolicyLoanDAO policyLoanDao = new PolicyLoanDAO();
    return policyLoanDao.getCsOutChannelPay(serviceId, bizChannel, elecIdentity, accountCheck, contactWay, payType, limitType, overDealType);
}

public BigDecimal getCsOutLimitAmount(int serviceId,int bizChannel,String elecIdentity,
		String accountCheck,String contactWay,String payType,
		String limitType,String overDealType)
	throws Exception{
	PolicyLoanDAO policyLoanDao = new PolicyLoanDAO();
    return policyLoanDao.getCsOutLimitAmount(serviceId, bizChannel, elecIdentity, accountCheck, contactWay, payType, limitType, overDealType);
}


}
