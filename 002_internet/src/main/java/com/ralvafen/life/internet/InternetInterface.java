/*
 * Declares the remote operations of a policy service as one interface, mostly methods that take a
 * request Map and return a List; some return a Map or HashMap, agentChangeQuery and agentChange
 * take a List of Maps, and getRequestXml takes a serial string and returns a String. Parameter and
 * result maps are raw or loosely typed, so the keys each method needs are not fixed by these
 * signatures. When this interface is named to HessianTestServlet, only methods with a single Map
 * parameter can be reached, as it looks methods up with getMethod(name, Map.class); the
 * Map<String, Object> ones qualify because generics are erased.
 */
package com.ralvafen.life.internet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 中介公司（公共）接口类
 */
public interface InternetInterface {
    //保单状态变更查询:
    public List updatePolicyDownLoadInfo(Map reqMap) throws Exception;
    //保单投资项目状态明细查询:统一台帐查询,投资型查询：
    public List getInvestDetail(Map reqMap) throws Exception;
    //保单投资项目状态明细查询:
    public List getUniversalDetail(Map reqMap) throws Exception;
    //保单红利信息变更查询。
    public List getDividendsInfo(Map reqMap) throws Exception;
    //保单贷款状态
    public List getLoanAmount(Map reqMap) throws Exception;
    //查询转移或者保单被质押到其它机构的保单:
    public List getAuthorizePolicyList(Map reqMap) throws Exception;
    //保单退保查询。
    public List getAnnualReport(Map reqMap) throws Exception;
    //投资账户资金信息
    public List getInvestAccountInfo(Map reqMap) throws Exception;
    //保单投资转换查询：
    public List getInvestTransPolicy(Map reqMap) throws Exception;
    //保户投资银行或部门转换查询：
    public List getAuthorizeTransPolicy(Map reqMap) throws Exception;
    //红利选择查询
    public List getBonusSelectModePolicy(Map reqMap) throws Exception;

	 //领取红利选择查询:
    public List getBonusSelectMode(Map reqMap) throws Exception;
    //生存金选择查询
    public List getPolicyListInfo(Map reqMap) throws Exception;
    //保单赎回成功查询：取消整个赎回：
    public List getTransSuccPolicys(Map reqMap) throws Exception;
    //保单赎回成功查询：根据保单去交易记录。
    public List transSuccOfPolicy(Map reqMap) throws Exception;
    //保单赎回成功查询：根据保单交易记录去赎回明细。
    public List transSuccDetail(Map reqMap) throws Exception;
    //保单失效信息查询；
    public List getLapsePolicys(Map reqMap) throws Exception;
    //保单失效信息查询：根据归档请求，去保单明细：
    public List lapseOfPolicy(Map reqMap) throws Exception;
    //保单失效信息查询：根据保单，去失效项目
    public List lapseDetail(Map reqMap) throws Exception;
    //理赔结论查询
    public List getResultsOfClaim(Map reqMap) throws Exception;
    //保单理赔给付信息查询:
    public List getClaimsPaymentInformation(Map reqMap) throws Exception;  
    /**
     * The only member that takes a String instead of a request Map and returns a String;
     * HessianTestServlet's lookup for a single Map parameter cannot reach it.
     */
    public String getRequestXml(String serial) throws Exception;
    
    //红利领取账户
    public List getBonusAccountInformation(Map reqMap) throws Exception;
    //红利领取信息:红利领取单列表查询:
    public List getBonusPolicyList(Map reqMap) throws Exception;
    //保单红利明细:避免重复支付：
    public List getPolicyBonusInfo(Map reqMap) throws Exception;

    //保单生存金列表:
    public List getSurvivalPolicyList(Map reqMap) throws Exception;
    //保单祝寿金信息查询
    public List getWarrantPolicyList(Map reqMap) throws Exception;
    //查询保单结余红利可领取列表:
    public List getBalancePolicyList(Map reqMap) throws Exception;
    //查询保单结余红利信息:避免重复支付：
    public List getBalancePolicyInfo(Map reqMap) throws Exception;
    //保户可追加保费列表查询
    public List getTopUpPolicyList(Map reqMap) throws Exception;

    //保户投资型保单可部分领取明细查询:
    public List getInvestPolicyInfo(Map reqMap) throws Exception;
    //保户万能型保单可部分领取明细查询:
    public List getUniversalPolicyInfo(Map reqMap) throws Exception;

  //  保全信息查询保单变更单保单列表查询
    public List getReissuePolicyList(Map reqMap) throws Exception;
    
    //保单取消查询：保单取消可查询列表
    public List getCancelPolicyList(Map reqMap) throws Exception;
    
    //保线取消查詢請求：在處理取消前要查詢保單狀態：
    public List getCancelPolicyInfo(Map reqMap) throws Exception;
    
    //保单交费查询变更信息查询:收付费帐目变更单列表
    public List getPayAlterPolicyList(Map reqMap) throws Exception;
    
    //保单交费查询变更批改:原交费和现交费信息:
    public List getPayAlterPolicyInfo(Map reqMap) throws Exception;
    
    //保单分配比率变更可查询列表:
    public List getAssignRatePolicyList(Map reqMap) throws Exception;
    
    //保单分配比率变更申请:
    public List getPolicyInvestRateInfo(Map reqMap) throws Exception;
    
    //减额缴清保险单变更可查询列表:
    public List getReducePaidupPolicyList(Map reqMap) throws Exception;
    
    //减额缴清保险变更申请
    public List getPolicyReducePaidup(Map reqMap) throws Exception;
    
    //自动贷款可变更列表查询
    public List getAutoPremPolicyList(Map reqMap) throws Exception;
    
    //保单自动贷款变更申请：
    public List getPolicyAutoPremInfo(Map reqMap) throws Exception;
    
    //保单投资部分领取可查询列表:
    public List getInvestCansurrPolicyList(Map reqMap) throws Exception;
    
    //保单投资部分领取申请：
    public List getPolicyInvestPartialInfo(Map reqMap) throws Exception;
    
    //万能部分追加可申请保单列表:
    public List getCanAddPolicyList(Map reqMap) throws Exception;
    
    //万能部分追加申请：
    public List getPolicyAddUniversalInfo(Map reqMap) throws Exception;
    
    //万能部分领可申请保单
    public List getUniversalSurrPolicyList(Map reqMap) throws Exception;
    
    //万能险部分领取申请：
    public List getPolicyUniversalPartialInfo(Map reqMap) throws Exception;
    
    //保单查询返回XML
    public List getCustPolicyList(Map reqMap) throws Exception;
    
    //保单明细查询返回XML
    public List getPolicyInfoList(Map reqMap) throws Exception;

    //判断保单交费信息
	public List<Object> judgePolicyPayment(Map<String, Object> reqMap) throws Exception;
	
	//充值成功后records
	public List<Object> successCharge(Map<String, Object> reqMap) throws Exception;
	
	//对账
	public List<Object> Reconciliation(Map<String, Object> reqMap) throws Exception;
	
	//保单日结对账
	public List<Object> dayReconciliation(Map<String, Object> reqMap) throws Exception;
	
	//保費豁免保單列表查詢
	public List getEndPremHolidayPolicyList(Map reqMap) throws Exception;
	
	//保費豁免明細資訊
	public List getEndPremHolidayInfo(Map reqMap) throws Exception;
    
	/**
	 * Like most members it takes a raw Map and returns a raw List; called through
	 * HessianTestServlet.doBiz, a List result fails that servlet's cast to HashMap and is shown as
	 * the call's error text.
	 */
	public List getChangeStatusList(Map reqMap) throws Exception;

    public List getServicePswList(Map reqMap) throws Exception;

    public List processLiquidateTime(Map reqMap) throws Exception;
    
    public List lbtQuery(Map reqMap) throws Exception;
    
    /**
     * Returns a Map, so through HessianTestServlet.doBiz the call succeeds only when the value
     * Hessian delivers is a HashMap, which is then rendered entry by entry into re_map.
     */
    public Map renewalPayRecord(Map reqMap) throws Exception;
    
    //业务员变更查询
    public List agentChangeQuery(List<Map> list) throws Exception;
    
    //业务员变更批改:
    public List agentChange(List<Map> list) throws Exception;
    
    //检查投保人是否签署保单
    public HashMap checkApplicantHasSigned(Map reqMap) throws Exception;
    
    //可签名保单查询
    public HashMap canSignPolicyList(Map reqMap) throws Exception;
    
    //保单贷款变更签署
    public HashMap policyLoanAgreementSign(Map reqMap) throws Exception;
    
    //利息变更通知书签署
    public HashMap policyLoanAgreementChg(Map reqMap) throws Exception;
    
    //终止合约签署
    public HashMap policyLoanAgreementCancel(Map reqMap) throws Exception;
    
    //还原合约
    public HashMap doAgreeementRollBack(Map reqMap) throws Exception;
    
    //保单可贷款查询
    public HashMap checkPolicyloan(Map reqMap) throws Exception;
    
    //贷款合同查询
    public HashMap policyLoanAgreementQuery(Map reqMap) throws Exception;
    
    //暂记发票查询
    public List queryInvoiceInfo(Map reqMap) throws Exception;
    
    //获取发票状态
    public Map queryInvoiceStatus(Map reqMap) throws Exception;
    
    //续转实
    public Map renewTurnReal(Map reqMap) throws Exception;
    
    //签署成功后保单解冻，把批单回写XML返回给核心系统
    public HashMap renewSuspendCommon(Map reqMap) throws Exception;
    
    //保单解冻查询：根据PAYMENT_ID签署通道获取数据
    public HashMap renewSuspendSearch(Map reqMap) throws Exception;
    
    //保细账户绑定强险标识
	public List getAccoBind(Map reqMap) throws Exception;
	
	//endorsement_no查询回退选单
	public Map getNormalCancel(Map reqMap) throws Exception;
	
	//e-account B+接口
	public List getPolicyNoticeWayStatus(Map reqMap) throws Exception;
}
