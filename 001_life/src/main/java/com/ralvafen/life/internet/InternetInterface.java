package com.ralvafen.life.internet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every method takes and returns untyped Map, List or HashMap, so request and result keys are
 * agreed only between callers and the implementation. Renaming a key on one side still compiles
 * but breaks at run time. Most methods declare throws Exception, so callers must catch broadly.
 * processLiquidateTime and successCharge also exist in PolicyLoanInterface with HashMap
 * parameters. A class implementing both gets overloads chosen by the argument's static type: a
 * variable declared as HashMap selects the HashMap version. checkPolicyloan has the same signature
 * as in PolicyLoanQueryInterface, where no checked exception is declared. An implementation of
 * both may therefore throw no checked exception from it.
 */
public interface InternetInterface {

    /**
     * update the policy's downloadinfo
     *
     * @param hashMap
     * @return
     * @throws Exception
     */
    List updatePolicyDownLoadInfo(Map hashMap) throws Exception;

    /**
     * get the policy's investDetail
     *
     * @param param
     * @return
     * @throws Exception
     */
    List getInvestDetail(Map param) throws Exception;

    /**
     * get the policy's universalDetail
     *
     * @param param
     * @return
     * @throws Exception
     */
    List getUniversalDetail(Map param) throws Exception;

    /**
     * get the policy's bonusPayInfo
     *
     * @param param
     * @return
     * @throws Exception
     */
    List getDividendsInfo(Map param) throws Exception;

    /**
     * get the policy's loanInfo
     *
     * @param param
     * @return
     * @throws Exception
     */
    List getLoanAmount(Map param) throws Exception;

    /**
     * get the policyList which aplicantClientId can authorize
     *
     * @param param
     * @return
     */
    List getAuthorizePolicyList(Map param) throws Exception;

    /**
     * get the reportYear's report
     *
     * @param param
     * @return
     * @throws Exception
     */
    List getAnnualReport(Map param) throws Exception;

    /**
     * get the policy's accountInfo
     *
     * @param param
     * @return
     * @throws Exception
     */
    List getInvestAccountInfo(Map param) throws Exception;

    /**
     * get the policyList which can do investTransaction
     *
     * @param param
     * @return
     * @throws Exception
     */
    List getInvestTransPolicy(Map param) throws Exception;

    /**
     * get the policyList which can do authorizeTransaction
     *
     * @param param
     * @return
     * @throws Exception
     */
    List getAuthorizeTransPolicy(Map param) throws Exception;

    /**
     * get the policyList which can choose the bonusPayWay
     *
     * @param param
     * @return
     * @throws Exception
     */
    List getBonusSelectModePolicy(Map param) throws Exception;

    /**
     * get the policy's bonusPayWay
     *
     * @param param
     * @return
     * @throws Exception
     */
    List getBonusSelectMode(Map param) throws Exception;

    /**
     * get the policy's policyInfo
     *
     * @param param
     * @return
     */
    List getPolicyListInfo(Map param) throws Exception;

    /**
     * Returns a List like its neighbours. Element and key layout are fixed by the implementation,
     * not by this signature.
     */
    List getTransSuccPolicys(Map param) throws Exception;

    /**
     * get the policy's transSuccInfo
     *
     * @param param
     * @return
     * @throws Exception
     */
    List transSuccOfPolicy(Map param) throws Exception;

    /**
     * get the transSuccDetail
     *
     * @param param
     * @return
     */
    List transSuccDetail(Map param) throws Exception;

    /**
     * get the ownerList which lose effective
     *
     * @param param
     * @return
     * @throws Exception
     */
    List getLapsePolicys(Map param) throws Exception;

    /**
     * get the policy's laspeInfo
     *
     * @param param
     * @return
     * @throws Exception
     */
    List lapseOfPolicy(Map param) throws Exception;

    /**
     * get the lapseDetail
     *
     * @param param
     * @return
     * @throws Exception
     */
    List lapseDetail(Map param) throws Exception;

    /**
     * get the policy's claimListInfo
     *
     * @param param
     * @return
     * @throws Exception
     */
    List getResultsOfClaim(Map param) throws Exception;

    /**
     * get the claimsPaymentInfo of the policy
     *
     * @param param
     * @return
     * @throws Exception
     */
    List getClaimsPaymentInformation(Map param) throws Exception;

    /**
     * get requestXml
     *
     * @param xml
     * @return
     * @throws Exception
     */
    String getRequestXml(String xml) throws Exception;

    /**
     * get bonusAccount information
     *
     * @param param
     * @return
     */
    List getBonusAccountInformation(Map param) throws Exception;

    /**
     * get can do bonusPay's policyList
     *
     * @param param
     * @return
     */
    List getBonusPolicyList(Map param) throws Exception;

    /**
     * get the policy's policyBonusInfo
     *
     * @param param
     * @return
     */
    List getPolicyBonusInfo(Map param) throws Exception;

    /**
     * get the survivalPolicyList of customer
     *
     * @param param
     * @return
     */
    List getSurvivalPolicyList(Map param) throws Exception;

    /**
     * get the warrantPolicyList of customer
     * <p>
     *
     * @param param
     * @return
     */
    List getWarrantPolicyList(Map param) throws Exception;

    /**
     * get the balancePremPolicyList of balancePremiums pay
     *
     * @param param
     * @return
     */
    List getBalancePolicyList(Map param) throws Exception;

    /**
     * get the policy's balancePremInfo
     *
     * @param param
     * @return
     */
    List getBalancePolicyInfo(Map param) throws Exception;

    /**
     * get the topUpPolicyList
     *
     * @param param
     * @return
     */
    List getTopUpPolicyList(Map param) throws Exception;

    /**
     * get the investTopUpInfo of the policy
     *
     * @param param
     * @return
     */
    List getInvestPolicyInfo(Map param) throws Exception;

    /**
     * get the universalTopUpInfo of the policy
     *
     * @param param
     * @return
     */
    List getUniversalPolicyInfo(Map param) throws Exception;

    /**
     * get the reissuePolicyList of customer
     *
     * @param param
     * @return
     */
    List getReissuePolicyList(Map param) throws Exception;

    /**
     * get the cancelPolicyList of policy can bookingCancel
     *
     * @param param
     * @return
     */
    List getCancelPolicyList(Map param) throws Exception;

    /**
     * get the policy's cancelInfo
     *
     * @param param
     * @return
     * @throws Exception
     */
    List getCancelPolicyInfo(Map param) throws Exception;

    /**
     * get the policyList which can do payWayAlter
     *
     * @param param
     * @return
     * @throws Exception
     */
    List getPayAlterPolicyList(Map param) throws Exception;

    /**
     * get the payWayAlterInfo of the policy
     *
     * @param param
     * @return
     * @throws Exception
     */
    List getPayAlterPolicyInfo(Map param) throws Exception;

    /**
     * get the policyList which can assigned investRate
     *
     * @param param
     * @return
     * @throws Exception
     */
    List getAssignRatePolicyList(Map param) throws Exception;

    /**
     * get the assignInvestRateInfo of the policy
     *
     * @param param
     * @return
     * @throws Exception
     */
    List getPolicyInvestRateInfo(Map param) throws Exception;

    /**
     * get the policyList which can do reducePaidup
     *
     * @param param
     * @return
     * @throws Exception
     */
    List getReducePaidupPolicyList(Map param) throws Exception;

    /**
     * get the reducePaidupInfo of the policy
     *
     * @param param
     * @return
     * @throws Exception
     */
    List getPolicyReducePaidup(Map param) throws Exception;

    /**
     * get the policyList whichend autopremium
     *
     * @param param
     * @return
     * @throws Exception
     */
    List getAutoPremPolicyList(Map param) throws Exception;

    /**
     * get the Info of the policy whichend autopremium
     *
     * @param param
     * @return
     * @throws Exception
     */
    List getPolicyAutoPremInfo(Map param) throws Exception;

    /**
     * get the policyList which can do investParticalCancel
     *
     * @param param
     * @return
     * @throws Exception
     */
    List getInvestCansurrPolicyList(Map param) throws Exception;

    /**
     * get the investPartialSurrenderInfo of the policy
     *
     * @param param
     * @return
     * @throws Exception
     */
    List getPolicyInvestPartialInfo(Map param) throws Exception;

    /**
     * get the policyList which can addUniversal
     *
     * @param param
     * @return
     * @throws Exception
     */
    List getCanAddPolicyList(Map param) throws Exception;

    /**
     * get the addUniversalInfo of the policy
     *
     * @param param
     * @return
     * @throws Exception
     */
    List getPolicyAddUniversalInfo(Map param) throws Exception;

    /**
     * get the policyList which can universalSurrender
     *
     * @param param
     * @return
     * @throws Exception
     */
    List getUniversalSurrPolicyList(Map param) throws Exception;

    /**
     * get the universalSurrenderInfo of the policy
     *
     * @param param
     * @return
     * @throws Exception
     */
    List getPolicyUniversalPartialInfo(Map param) throws Exception;

    /**
     * get the customerPolicyList
     *
     * @param param
     * @return
     * @throws Exception
     */
    List getCustPolicyList(Map param) throws Exception;

    /**
     * get the polcicyListInfo
     *
     * @param param
     * @return
     * @throws Exception
     */
    List getPolicyInfoList(Map param) throws Exception;

    /**
     * judgePolicyPayment
     *
     * @param param
     * @return
     * @throws Exception
     */
    List<Object> judgePolicyPayment(Map<String, Object> param) throws Exception;

    /**
     * successCharge
     *
     * @param param
     * @return
     * @throws Exception
     */
    List<Object> successCharge(Map<String, Object> param) throws Exception;

    /**
     * Reconciliation
     *
     * @param param
     * @return
     * @throws Exception
     */
    List<Object> Reconciliation(Map<String, Object> param) throws Exception;

    /**
     * dayReconciliation
     *
     * @param param
     * @return
     * @throws Exception
     */
    List<Object> dayReconciliation(Map<String, Object> param) throws Exception;

    /**
     * getEndPremHolidayPolicyList
     *
     * @param param
     * @return
     * @throws Exception
     */
    List getEndPremHolidayPolicyList(Map param) throws Exception;

    /**
     * getEndPremHolidayInfo
     *
     * @param param
     * @return
     * @throws Exception
     */
    List getEndPremHolidayInfo(Map param) throws Exception;

    /**
     * this method can get the investment account transfer status change
     * policies
     *
     * @param param
     * @return
     * @throws Exception
     */
    List getChangeStatusList(Map param) throws Exception;

    /**
     * getServicePswList
     *
     * @param param
     * @return
     * @throws Exception
     */
    List getServicePswList(Map param) throws Exception;

    /**
     * policy liquidatetime processing
     *
     * @param param
     * @return
     * @throws Exception
     */
    List processLiquidateTime(Map param) throws Exception;

    /**
     * renewalPayRecord
     *
     * @param param
     * @return
     * @throws Exception
     */
    Map renewalPayRecord(Map param) throws Exception;

    /**
     * lbtQuery
     *
     * @param param
     *            批量转账查询
     * @return
     * @throws Exception
     */
    List lbtQuery(Map param) throws Exception;

    /**
     * 異動轉入檢查
     * @param applicationList
     * @return
     * @throws Exception
     */
    List agentChangeQuery(List<Map> applicationList) throws Exception;

    /**
     * 異動轉入檢查(查詢+實際異動)
     *
     * @param applicationList
     * @return
     * @throws Exception
     */
    List agentChange(List<Map> applicationList) throws Exception;

    /**
     * checkApplicantHasSigned for polocy loan
     *
     * @param params
     * @return
     */
    HashMap checkApplicantHasSigned(Map params) throws Exception;

    /**
     * canSignPolicyList for polocy loan
     */
    HashMap canSignPolicyList(Map params) throws Exception;

    /**
     * policyLoanAgreementSign for polocy loan
     */
    HashMap policyLoanAgreementSign(Map params) throws Exception;

    /**
     * policyLoanAgreementChg for polocy loan
     */
    HashMap policyLoanAgreementChg(Map params) throws Exception;

    /**
     * policyLoanAgreementCancel for polocy loan
     */
    HashMap policyLoanAgreementCancel(Map params) throws Exception;

    /**
     * doAgreeementRollBack for polocy loan
     */
    HashMap doAgreeementRollBack(Map params) throws Exception;

    /**
     * checkPolicyloan for polocy loan
     */
    HashMap checkPolicyloan(Map params) throws Exception;

    /**
     * policyLoanAgreementQuery
     *
     * @param params
     * @return
     * @throws Exception
     */
    HashMap policyLoanAgreementQuery(Map params) throws Exception;

    /**
     * Both renewSuspend methods declare the concrete HashMap as their return type, so an
     * implementation must return a HashMap or a subclass, not any other Map.
     */
    HashMap renewSuspendCommon(Map params) throws Exception;

    HashMap renewSuspendSearch(Map params) throws Exception;

    /**
     * queryInvoiceInfo
     */
    List queryInvoiceInfo(Map params) throws Exception;

    /*
     * queryInvoiceStatus
     */
    Map queryInvoiceStatus(Map params) throws Exception;

    /*
     * renewTurnReal
     */
    Map renewTurnReal(Map params) throws Exception;

    /**
     * getAccoBind 保單銀行帳戶綁定
     *
     * @param params
     * @return
     * @throws Exception
     */
    List getAccoBind(Map params) throws Exception;

    /**
     * getNormalCancel 正常回復
     *
     * @param params
     * @return
     * @throws Exception
     */
    Map getNormalCancel(Map params) throws Exception;

}
