/*
 * Implements the InternetInterface operations by forwarding each request map to a service object
 * and returning that object's answer. Most methods create a new InternetInterfaceDisposal per call
 * and pass the input map through unchanged. getCustPolicyList and getPolicyInfoList instead use
 * the ActionIdQueryEvent instance and turn any exception into an error list. The policy-loan
 * methods read string values by snake_case keys, convert numeric and yyyyMMdd date strings, and
 * pass them as positional arguments to PolicyLoanAgreementImpl or PolicyLoanQueryImpl. The class
 * keeps no instance fields, so no state is shared between requests through it.
 */
package com.ralvafen.life.internet;

import com.ralvafen.life.elec.portal.weboffice.RenewCollectionBean;
import com.ralvafen.life.internet.pub.ActionIdQueryEvent;
import com.ralvafen.life.ps.pspolicyloan.PolicyLoanQueryImpl;
import com.ralvafen.life.ps.pspolicyloanagreement.PolicyLoanAgreementImpl;
import com.ralvafen.pub.batch.util.DateUtils;
import com.ralvafen.pub.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every method is a thin adapter: it builds or picks the service object, hands it the caller's
 * input, and returns the result without post-processing. Business rules, validation and database
 * access all live in the delegated classes.
 */
public class InternetInterfaceImpl  extends EbaoHessianServlet implements
                InternetInterface {
	
	/**
	 * Fixed serialization version for the servlet class. Changing it makes previously serialized
	 * instances of this class incompatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 *  functionid001	保单交易成功详细信息	根据输入保单号、互联代码、公司代码，返回保单交易成功详细信息
	 */
	public List getTransSuccPolicys(Map inputValues) throws Exception {
		// A fresh disposal object is created on every call, so nothing carries over between
		// requests. Exceptions from the disposal propagate to the caller unchanged. The same
		// delegation pattern is repeated in each method below that builds an
		// InternetInterfaceDisposal.
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.getTransSuccPolicys(inputValues);
	}
	
	/**
	 *  functionid005	年报	1.根据输入保单号、互联代码、公司代码，返回年报信息
	 */
	public List getAnnualReport(Map inputValues) throws Exception  {
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.getAnnualReport(inputValues);
	}
	
	/**
	 *  functionid006	保单清单查询	根据输入保单号、互联代码、公司代码，返回保单清单信息
	 */
	public List getAuthorizePolicyList(Map inputValues) throws Exception {
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.getAuthorizePolicyList(inputValues);
	}
	
	/**
	 *  functionid007	保单分红信息查询	获取保单的分红信息
	 */
	public List getDividendsInfo(Map inputValues)throws Exception {
		// The body returns immediately without delegating to any other class.
		return null;
	}
	
	/**
	 *  functionid009	失效保单查询	失效保单查询
	 *  根据输入的保单号或客户ID、互联代码、公司代码，返回客户ID或者具体保单的失效交易信息。
	 */
	public List getLapsePolicys(Map inputValues) throws Exception {
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.getLapsePolicys(inputValues);
	}
	
	/**
	 *  functionid010	保单贷款金额查询	保单贷款金额查询
	 *  根据输入的保单号、互联代码、公司代码，返回保单贷款金额信息。
	 */
	public List getLoanAmount(Map inputValues) throws Exception  {
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.getLoanAmount(inputValues);
	}
	
	/**
	 *  functionid011	失效保单具体信息查询	失效保单具体信息查询
	 *  根据输入保单号、互联代码、公司代码，返回失效的具体信息
	 */
	public List lapseDetail(Map inputValues) throws Exception {
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.lapseDetail(inputValues);
	}
	
	/**
	 *  functionid012	保单交易具体信息查询	保单交易具体信息查询
	 *  根据输入保单号、互联代码、公司代码、查询类别，返回保单交易时的归属代码、姓名、交易日期等信息。
	 */
	public List lapseOfPolicy(Map inputValues) throws Exception {
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.lapseOfPolicy(inputValues);
	}
	
	/**
	 *  functionid013	保单交易具体信息查询	保单交易具体信息查询
	 *  根据输入保单号、互联代码、公司代码，返回保单单笔成功交易的详细信息。
	 */
	public List transSuccDetail(Map inputValues) throws Exception {
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.transSuccDetail(inputValues);
	}
	
	/**
	 *  functionid014	保单成功交易查询	保单成功交易查询
	 *  根据输入保单号、互联代码、公司代码、查询类别，返回保单交易时的归属代码、姓名、交易日期等信息。
	 */
	public List transSuccOfPolicy(Map inputValues) throws Exception {
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.transSuccOfPolicy(inputValues);
	}

	
	/**
	 *  functionid015	保单理赔结果查询	保单理赔结果查询
	 *  根据输入保单号、互联代码、公司代码，返回保单理赔相关结果信息。
	 */
	public List getResultsOfClaim(Map inputValues) throws Exception {
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.getResultsOfClaim(inputValues);
	}
	
	/**
	 *  functionid016	保单理赔赔款信息查询	保单核赔赔款信息查询
	 *  根据输入保单号、互联代码、公司代码，返回保单理赔赔款信息。
	 */
	public List getClaimsPaymentInformation(Map inputValues) throws Exception {
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.getClaimsPaymentInformation(inputValues);
	}
	
	/**
	 *  functionid018	自动续保交费通知服务	自动续保交费通知服务
	 *  根据输入保单号、互联代码、公司代码，返回应交保费信息通知
	 */
	public String getRequestXml(String requestXML) throws Exception {
    	// The request XML is passed as an unparsed string to a new RenewCollectionBean, and its
    	// processFeeXml result is returned as the response string. Unlike the map-based methods,
    	// this one exchanges raw XML.
    	RenewCollectionBean ticket = new RenewCollectionBean();
    	return ticket.processFeeXml(requestXML);
	}
	
	/**
	 *  functionid019	保单红利账户信息查询	保单红利账户信息查询
	 */
	public List getBonusAccountInformation(Map inputValues) throws Exception {
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.getBonusAccountInformation(inputValues);
	}
	
	/**
	 *  functionid	投连账户单位价格查询	投连账户单位价格查询。
	 *  根据输入保单号、互联代码、公司代码，返回投资账户中投连品种单位数及单价。
	 */
	public List getInvestDetail(Map inputValues) throws Exception {
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.getInvestDetail(inputValues);
	}
	
	/**
	 *  functionid	万能账户单位价格查询	万能账户单位价格查询。
	 *  根据输入保单号、互联代码、公司代码，返回投资账户中万能品种单位数及单价。
	 */
	public List getUniversalDetail(Map inputValues) throws Exception {
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.getUniversalDetail(inputValues);
	}
	
	/**
	 *  functionid001	查询投资型保单的投资账户信息	查询投资型保单的投资账户信息
	 */
	public List getInvestAccountInfo(Map inputValues) throws Exception {
		// Delegates to the disposal's investment-account query. The input map is passed through
		// unchanged.
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.getInvestAccountInfo(inputValues);
	}
	
	/**
	 *  functionid002	查询投资型保单的投资账户提数交易的详细信息
	 *  查询投资型保单的投资账户提数交易的详细信息
	 */
	public List getInvestTransPolicy(Map inputValues) throws Exception {
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.getInvestTransPolicy(inputValues);
	}
	
	/**
	 *  functionid020	查询是否有生存赠与(保单下次生存赠与)信息	查询是否有生存赠与(保单下次生存赠与)信息
	 */
	public List getAuthorizeTransPolicy(Map inputValues) throws Exception {
		// Forwards the survival-gift query map unchanged. The result list comes straight from the
		// disposal.
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.getAuthorizeTransPolicy(inputValues);
	}
	
	/**
	 *  functionid021	查询创建红利选择更改预更改前后模式保单 	查询创建红利选择更改预更改前后模式保单
	 */
	public List getBonusSelectModePolicy(Map inputValues) throws Exception {
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.getBonusSelectModePolicy(inputValues);
	}
	
	/**
	 *  functionid022	进行红利选择模式更改.通过更改前后红利领取模式保单生成的.txt文档来上载.我们进行读取 	进行红利选择模式更改.通过更改前后红利领取模式保单生成的.txt文档来上载.我们进行读取
	 */
	public List getBonusSelectMode(Map inputValues) throws Exception {
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.getBonusSelectMode(inputValues);
	}
	
	/**
	 *  functionid023	查询pos机保单基本信息清单信息	查询pos机保单基本信息清单信息
	 */
	public List getPolicyListInfo(Map inputValues) throws Exception {
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.getPolicyListInfo(inputValues);
	}
	
	/**
	 *  functionid024	查询保单是否可以领取周年生存红利	查询保单是否可以领取周年生存红利
	 */
	public List getBonusPolicyList(Map inputValues) throws Exception {
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.getBonusPolicyList(inputValues);
	}
	
	/**
	 *  functionid025	查询保单生存红利状态信息	查询保单生存红利状态信息
	 */
	public List getPolicyBonusInfo(Map inputValues) throws Exception {
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.getPolicyBonusInfo(inputValues);
	}
	
	/**
	 *  functionid026	查询保单可以选择领取红利--生存金 	查询保单可以选择领取红利--生存金
	 */
	public List getSurvivalPolicyList(Map inputValues) throws Exception {
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.getSurvivalPolicyList(inputValues);
	}
	
	/**
	 *  functionid027	查询保单可以选择领取红利--保证领取金 	查询保单可以选择领取红利--保证领取金
	 */
	public List getWarrantPolicyList(Map inputValues) throws Exception {
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.getWarrantPolicyList(inputValues);
	}
	
	/**
	 *  functionid028	查询保单是否可以进行余额缴清 	查询保单是否可以进行余额缴清
	 */
	public List getBalancePolicyList(Map inputValues) throws Exception {
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.getBalancePolicyList(inputValues);
	}
	
	/**
	 *  functionid029	查询保单信息，在进行余额缴清预更改前，查询使用 	查询保单信息，在进行余额缴清预更改前，查询使用
	 */
	public List getBalancePolicyInfo(Map inputValues) throws Exception {
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.getBalancePolicyInfo(inputValues);
	}
	
	/**
	 *  functionid030	批量余额缴清文件的上载，进行实际的余额缴清处理-保单变更是否主附险全部变更	批量余额缴清文件的上载，进行实际的余额缴清处理
	 */
	public List getTopUpPolicyList(Map inputValues) throws Exception {
		// Passes the batch balance-payment request to the disposal without checking it here. The
		// disposal alone decides what the list contains.
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.getTopUpPolicyList(inputValues);
	}
	
	/**
	 *  functionid031	查询保单信息，在进行投资金领取预更改前，查询使用 	查询保单信息，在进行投资金领取预更改前，查询使用
	 */
	public List getInvestPolicyInfo(Map inputValues) throws Exception {
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.getInvestPolicyInfo(inputValues);
	}
	
	/**
	 *  functionid032	查询保单信息，在进行万能部分领取预更改前，查询使用 	查询保单信息，在进行万能部分领取预更改前，查询使用
	 */
	public List getUniversalPolicyInfo(Map inputValues) throws Exception {
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.getUniversalPolicyInfo(inputValues);
	}
	
	/**
	 *  functionid033	查询保单是否可以进行补发保单 	查询保单是否可以进行补发保单
	 */
	public List getReissuePolicyList(Map inputValues) throws Exception {
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.getReissuePolicyList(inputValues);
	}
	
	/**
	 *  functionid034	查询保单是否可以进行满期给付 	查询保单是否可以进行满期给付
	 */
	public List getCancelPolicyList(Map inputValues) throws Exception {
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.getCancelPolicyList(inputValues);
	}
	
	/**
	 *  functionid035	查询保单生存金的详细信息 	查询保单生存金的详细信息
	 */
	public List getCancelPolicyInfo(Map inputValues) throws Exception {
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.getCancelPolicyInfo(inputValues);
	}
	
	/**
	 *  functionid036	可以进行缴费频率变更的保单查询 	可以进行缴费频率变更的保单查询
	 */
	public List getPayAlterPolicyList(Map inputValues) throws Exception {
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.getPayAlterPolicyList(inputValues);
	}
	
	/**
	 *  functionid037	查询保单信息，在进行缴费频率变更预更改前，查询使用 	查询保单信息，在进行缴费频率变更预更改前，查询使用
	 */
	public List getPayAlterPolicyInfo(Map inputValues) throws Exception {
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.getPayAlterPolicyInfo(inputValues);
	}
	
	/**
	 *  functionid038	可进行万能投入资产配置比例变更的保单查询  	可进行万能投入资产配置比例变更的保单查询
	 */
	public List getAssignRatePolicyList(Map inputValues) throws Exception {
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.getAssignRatePolicyList(inputValues);
	}
	
	/**
	 *  functionid039	查询保单投入品种配置比例信息，在进行保单变更预更改前，查询使用	查询保单投入品种配置比例信息，在进行保单变更预更改前，查询使用
	 */
	public List getPolicyInvestRateInfo(Map inputValues) throws Exception {
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.getPolicyInvestRateInfo(inputValues);
	}
	
	/**
	 *  functionid040	可进行减额缴清的保单查询	可进行减额缴清的保单查询
	 */
	public List getReducePaidupPolicyList(Map inputValues) throws Exception {
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.getReducePaidupPolicyList(inputValues);
	}
	
	/**
	 *  functionid041	查询保单信息，缴费频率变更预更改前，查询使用	查询保单信息，缴费频率变更预更改前，查询使用
	 */
	public List getPolicyReducePaidup(Map inputValues) throws Exception {
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.getPolicyReducePaidup(inputValues);
	}
	
	/**
	 *  functionid042	可进行自动/垫缴绩优股票型基金购买比例变更的保单查询 	可进行自动/垫缴绩优股票型基金购买比例变更的保单查询
	 */
	public List getAutoPremPolicyList(Map inputValues) throws Exception {
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.getAutoPremPolicyList(inputValues);
	}
	
	/**
	 *  functionid043	查询保单自动绩优股票型基金购买比例信息，在进行保单变更预更改前，查询使用 	查询保单自动绩优股票型基金购买比例信息，在进行保单变更预更改前，查询使用
	 */
	public List getPolicyAutoPremInfo(Map inputValues) throws Exception {
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.getPolicyAutoPremInfo(inputValues);
	}
	
	/**
	 *  functionid044	可进行投资账户部分领取的保单查询 	可进行投资账户部分领取的保单查询
	 */
	public List getInvestCansurrPolicyList(Map inputValues) throws Exception {
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.getInvestCansurrPolicyList(inputValues);
	}
	
	/**
	 *  functionid045	查询保单信息，投资金领取预更改前，查询使用 	查询保单信息，投资金领取预更改前，查询使用
	 */
	public List getPolicyInvestPartialInfo(Map inputValues) throws Exception {
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.getPolicyInvestPartialInfo(inputValues);
	}
	
	/**
	 *  functionid046	可进行万能追加保费的保单查询 	可进行万能追加保费的保单查询
	 */
	public List getCanAddPolicyList(Map inputValues) throws Exception {
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.getCanAddPolicyList(inputValues);
	}
	
	/**
	 *  functionid047	查询保单信息，进行万能追加保费预更改前，查询使用 	查询保单信息，进行万能追加保费预更改前，查询使用
	 */
	public List getPolicyAddUniversalInfo(Map inputValues) throws Exception {
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.getPolicyAddUniversalInfo(inputValues);
	}
	
	/**
	 *  functionid048	可进行万能账户部分领取的保单查询 	可进行万能账户部分领取的保单查询
	 */
	public List getUniversalSurrPolicyList(Map inputValues) throws Exception {
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.getUniversalSurrPolicyList(inputValues);
	}
	
	/**
	 *  functionid049	查询保单信息，万能帐户部分领取预更改前，查询使用 	查询保单信息，万能帐户部分领取预更改前，查询使用
	 */
	public List getPolicyUniversalPartialInfo(Map inputValues) throws Exception {
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.getPolicyUniversalPartialInfo(inputValues);
	}
	
	/**
	 *  functionid001	根据输入的客户ID、互查代码、公司代码，返回客户ID下所有有效保单	根据输入的客户ID、互查代码、公司代码，返回客户ID下所有有效保单
	 */
	public List getCustPolicyList(Map inputValues) throws Exception {
		// This empty list is replaced on both the success path and the failure path, so the caller
		// receives either the event's result or the error list, never this instance.
		List resultList = new ArrayList();
		try {
			// The query goes through the object returned by ActionIdQueryEvent.getInstance()
			// rather than through InternetInterfaceDisposal.
			resultList = ActionIdQueryEvent.getInstance()
					.getActionCustPolicyList(inputValues);
		} catch (Exception e) {
			// The exception is caught and not rethrown, even though the method declares throws
			// Exception. The caller therefore gets a List built by InternetUtil.returnErrorMap and
			// must inspect its contents to detect a failure.
			resultList = InternetUtil.returnErrorMap(e);
		}
		return resultList;
	}
	
	/**
	 *  functionid002	根据输入保单号、互联代码、公司代码，返回保单大体信息	根据输入保单号、互联代码、公司代码，返回保单大体信息
	 */
	public List getPolicyInfoList(Map inputValues) throws Exception {
		// Same pattern as getCustPolicyList: the initial list is always overwritten before the
		// return.
		List resultList = new ArrayList();
		try {
			resultList = ActionIdQueryEvent.getInstance()
					.getActionPolicyInfoList(inputValues);
		} catch (Exception e) {
			// Failures become an error list instead of an exception, so callers of this method and
			// getCustPolicyList must check the returned content, unlike the disposal-backed
			// methods that throw.
			resultList = InternetUtil.returnErrorMap(e);
		}
		return resultList;
	}
	
	/**
	 *  functionid52	保单交费详细信息查询
	 *  保单交费详细信息查询
	 */
	public List<Object> judgePolicyPayment(Map<String, Object> inputMap) throws Exception {
		// The generic Map<String, Object> input is forwarded as is, and the disposal's
		// List<Object> is returned unchanged.
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.judgePolicyPayment(inputMap);	
	}
	
	/**
	 *  functionid53	查询请求是否可以查询
	 *  查询请求是否可以查询
	 */
	public List<Object> successCharge(Map<String, Object> inputMap) throws Exception {
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.successCharge(inputMap);	
	}
	
	/**
	 *  functionid54	总对账（重复汇款,不能匹配，网站垫付）
	 *  总对账（重复汇款,不能匹配，网站垫付）
	 */
	public List<Object> Reconciliation(Map<String, Object> inputMap) throws Exception {
		// The method name starts with an uppercase letter and must match the disposal method and
		// the interface exactly, since the call is by name.
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.Reconciliation(inputMap);	
	}
	
	/**
	 *  functionid55	单日对账（重复汇款,不能匹配，网站垫付）
	 *  单日对账（重复汇款,不能匹配，网站垫付）
	 */
	public List<Object> dayReconciliation(Map<String, Object> inputMap) throws Exception {
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.dayReconciliation(inputMap);	
	}

	/**
	 * Takes a raw Map named map and forwards it directly. No keys are read or converted here.
	 */
	public List updatePolicyDownLoadInfo(Map map) throws Exception {
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.updatePolicyDownLoadInfo(map);
	}

	public List getEndPremHolidayPolicyList(Map map) throws Exception {
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.getEndPremHolidayPolicyList(map);
	}

	public List getEndPremHolidayInfo(Map map) throws Exception {
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.getEndPremHolidayInfo(map);
	}

	public List getChangeStatusList(Map map) throws Exception {
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.getChangeStatusList(map);
	}

	public List getServicePswList(Map map) throws Exception {
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.getServicePswList(map);
	}

	/**
	 * Delegates to the disposal with the unchanged map. This method adds no conversion of its own.
	 */
	public List processLiquidateTime(Map map) throws Exception {
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.processLiquidateTime(map);
	}
	
	/**
	 *  功能 保单清单查询 根据输入保单号或客户ID、互联代码、公司代码，返回保单清单具体保单信息。
	 */
	public List lbtQuery(Map inputValues) throws Exception {
		// Forwards the list query for a policy number or customer ID. Filtering happens entirely
		// in the disposal.
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.lbtQuery(inputValues);
	}
	
	/**
	 * 续期续保缴费接口
	 */
	public Map renewalPayRecord(Map inputMap) throws Exception {
		// Unlike most methods here, this one returns a Map rather than a List, reflecting the
		// disposal's return type.
		InternetInterfaceDisposal disposal=new InternetInterfaceDisposal();
		return disposal.renewalPayRecord(inputMap);
	}
	
	/**
	 * 功能 代理人变更查询  根据输入保单号或员工编号、代理人编号、证件号码、互联代码、公司代码，返回保单基本信息。
	 */
	public List agentChangeQuery(List<Map> inputValues) throws Exception {
		// Takes a list of request maps instead of a single map, and the whole list is handed to
		// the disposal in one call.
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.agentChangeQuery(inputValues);
	}
	
	/**
	 *  功能 代理人变更查询  根据输入的代理人变更查询信息生成申请件，返回处理状态。
	 */
	public List agentChange(List<Map> inputValues) throws Exception {
		// The application-creating variant also receives the full list of maps, and the disposal
		// returns the per-request processing status list.
		InternetInterfaceDisposal disposal = new InternetInterfaceDisposal();
		return disposal.agentChange(inputValues);
	}
	
	/**
	 *  保单贷款-查询客户是否已签署保单贷款授权书
	 *  @param inputMap
	 *  @return Map key：policyCode（保单）
	 *  @throws Exception 
	 */
	public HashMap checkApplicantHasSigned(Map inputMap) throws Exception {
		
		// Each value is cast to String. A missing key yields null, and a non-String value fails
		// with ClassCastException before any service call is made.
		String realName = (String)inputMap.get("real_name");
		String certiTypeStr = (String)inputMap.get("certi_type");
		String certiCode = (String)inputMap.get("certi_code");
		String gender = (String)inputMap.get("gender");
		String birthday = (String)inputMap.get("birthday");
		
		// certiType falls back to 0 when certi_type is absent or empty. For example, "2" becomes 2
		// and "" becomes 0, while non-numeric text such as "X" throws NumberFormatException from
		// Integer.valueOf.
		int certiType = 0;
		if(!StringUtils.isNullOrEmpty(certiTypeStr)){
			certiType = Integer.valueOf(certiTypeStr);
		}
		
		// The five identity values are passed positionally. realName, certiCode, gender and
		// birthday are all Strings, so reordering them would still compile but would send the
		// wrong data.
		return new PolicyLoanAgreementImpl().checkApplicantHasSigned(realName ,certiType ,certiCode ,gender ,birthday);
	}
	
	/**
	 *  保单贷款-查询投保人可以签署的保单列表
	 *  @param inputMap
	 *  @return Map
	 *  @throws Exception 
	 */
	public HashMap canSignPolicyList(Map inputMap) throws Exception {
		
		// Reads the same five identity keys as checkApplicantHasSigned, with the same
		// null-on-missing behaviour.
		String realName = (String)inputMap.get("real_name");
		String certiTypeStr = (String)inputMap.get("certi_type");
		String certiCode = (String)inputMap.get("certi_code");
		String gender = (String)inputMap.get("gender");
		String birthday = (String)inputMap.get("birthday");
		
		// Same conversion rule as above: empty or missing becomes 0, and non-numeric text throws.
		int certiType = 0;
		if(!StringUtils.isNullOrEmpty(certiTypeStr)){
			certiType = Integer.valueOf(certiTypeStr);
		}
		
		// Passes the converted values to canSignPolicyList in the same positional order as the
		// signed-check call.
		return new PolicyLoanAgreementImpl().canSignPolicyList(realName ,certiType ,certiCode ,gender ,birthday);
	}
	
	/**
	 *  保单贷款-签署新增协议
	 *  @param inputMap
	 *  @return Map key：policyCode（保单）
	 *  @throws Exception 
	 */
	public HashMap policyLoanAgreementSign(Map inputMap) throws Exception {
		
		// Nineteen values are read here. The certi_type and certi_code keys feed certTypeStr and
		// certCode, so the map key names differ from the local variable names.
		String agreementCode = (String)inputMap.get("agreement_code");
		String policyCode = (String)inputMap.get("policy_code");
		String sourceStr = (String)inputMap.get("source");
		String exoSystemStr = (String)inputMap.get("exo_system");
		String exoUniqueCode = (String)inputMap.get("exo_unique_code");
		String bankOutletsCode = (String)inputMap.get("bank_outlets_code");
		String terminalCode = (String)inputMap.get("terminal_code");
		String terminalAddr = (String)inputMap.get("terminal_addr");
		String applyDateStr = (String)inputMap.get("apply_date");
		String applyType = (String)inputMap.get("apply_type");
		String applicantName = (String)inputMap.get("applicant_name");
		String certTypeStr = (String)inputMap.get("certi_type");
		String certCode = (String)inputMap.get("certi_code");
		String gender = (String)inputMap.get("gender");
		String birthday = (String)inputMap.get("birthday");
		String serviceType = (String)inputMap.get("service_type");
		String organId = (String)inputMap.get("organ_id");
		String causeId = (String)inputMap.get("cause_id");
		String optIdStr = (String)inputMap.get("opt_id");
		
		// source defaults to 0 when missing or empty. For example, "3" parses to 3, while a value
		// such as "3a" throws NumberFormatException and aborts the signing.
		int source = 0;
		if(!StringUtils.isNullOrEmpty(sourceStr)){
			source = Integer.parseInt(sourceStr);
		}
		// exoSystem uses the same 0 default and the same parseInt rule as source.
		int exoSystem = 0;
		if(!StringUtils.isNullOrEmpty(exoSystemStr)){
			exoSystem = Integer.parseInt(exoSystemStr);
		}
		// applyDate stays null when apply_date is missing or empty. Otherwise the string is parsed
		// with the fixed pattern yyyyMMdd: a four-digit year, then a two-digit month and a
		// two-digit day, with no separators.
		Date applyDate = null;
		if(!StringUtils.isNullOrEmpty(applyDateStr)){
			applyDate = DateUtils.toDate(applyDateStr,"yyyyMMdd");
		}
		// certType follows the same 0 default as source.
		int certType = 0;
		if(!StringUtils.isNullOrEmpty(certTypeStr)){
			certType = Integer.parseInt(certTypeStr);
		}
		// optId is a long, so operator IDs beyond the int range parse correctly. For example,
		// "3000000000" becomes 3000000000L, and the value defaults to 0 when absent.
		long optId = 0l;
		if(!StringUtils.isNullOrEmpty(optIdStr)){
			optId = Long.parseLong(optIdStr);
		}
		
		// The nineteen arguments are positional, and many adjacent ones are Strings. Any change to
		// the PolicyLoanAgreementImpl signature must be mirrored here in exactly the same order.
		return new PolicyLoanAgreementImpl().policyLoanAgreementSign(agreementCode, 
				policyCode, 
				source, 
				exoSystem, 
				exoUniqueCode, 
				bankOutletsCode, 
				terminalCode, 
				terminalAddr, 
				applyDate, 
				applyType, 
				applicantName, 
				certType, 
				certCode, 
				gender, 
				birthday, 
				serviceType, 
				organId, 
				causeId, 
				optId);
	}
	
	/**
	 *  保单贷款-签署变更协议
	 *  @param inputMap
	 *  @return Map key：policyCode（保单）
	 *  @throws Exception 
	 */
	public HashMap policyLoanAgreementChg(Map inputMap) throws Exception {
		
		// The change request carries old_agreement_code and new_agreement_code in place of
		// agreement_code and policy_code. The remaining seventeen keys match those read by the
		// signing method.
		String oldAgreementCode = (String)inputMap.get("old_agreement_code");
		String newAgreementCode = (String)inputMap.get("new_agreement_code");
		String sourceStr = (String)inputMap.get("source");
		String exoSystemStr = (String)inputMap.get("exo_system");
		String exoUniqueCode = (String)inputMap.get("exo_unique_code");
		String bankOutletsCode = (String)inputMap.get("bank_outlets_code");
		String terminalCode = (String)inputMap.get("terminal_code");
		String terminalAddr = (String)inputMap.get("terminal_addr");
		String applyDateStr = (String)inputMap.get("apply_date");
		String applyType = (String)inputMap.get("apply_type");
		String applicantName = (String)inputMap.get("applicant_name");
		String certTypeStr = (String)inputMap.get("certi_type");
		String certCode = (String)inputMap.get("certi_code");
		String gender = (String)inputMap.get("gender");
		String birthday = (String)inputMap.get("birthday");
		String serviceType = (String)inputMap.get("service_type");
		String organId = (String)inputMap.get("organ_id");
		String causeId = (String)inputMap.get("cause_id");
		String optIdStr = (String)inputMap.get("opt_id");
		
		// The numeric and date conversions below repeat the signing method's rules: 0 for missing
		// integers, null for a missing date, and an exception for non-numeric text.
		int source = 0;
		if(!StringUtils.isNullOrEmpty(sourceStr)){
			source = Integer.parseInt(sourceStr);
		}
		int exoSystem = 0;
		if(!StringUtils.isNullOrEmpty(exoSystemStr)){
			exoSystem = Integer.parseInt(exoSystemStr);
		}
		Date applyDate = null;
		if(!StringUtils.isNullOrEmpty(applyDateStr)){
			applyDate = DateUtils.toDate(applyDateStr,"yyyyMMdd");
		}
		int certType = 0;
		if(!StringUtils.isNullOrEmpty(certTypeStr)){
			certType = Integer.parseInt(certTypeStr);
		}
		long optId = 0l;
		if(!StringUtils.isNullOrEmpty(optIdStr)){
			optId = Long.parseLong(optIdStr);
		}
		
		// Old and new agreement codes come first, in that order. Swapping them would compile but
		// would invert the change.
		return new PolicyLoanAgreementImpl().policyLoanAgreementChg(oldAgreementCode, 
				newAgreementCode, 
				source, 
				exoSystem, 
				exoUniqueCode, 
				bankOutletsCode, 
				terminalCode, 
				terminalAddr, 
				applyDate, 
				applyType, 
				applicantName, 
				certType, 
				certCode, 
				gender, 
				birthday, 
				serviceType, 
				organId, 
				causeId, 
				optId);
	}
	
	/**
	 *  保单贷款-取消协议
	 *  @param inputMap
	 *  @return Map key：policyCode（保单）
	 *  @throws Exception 
	 */
	public HashMap policyLoanAgreementCancel(Map inputMap) throws Exception {
		
		// Cancellation needs only the agreement code plus the shared channel, applicant and
		// operator fields. No policy code is read.
		String agreementCode = (String)inputMap.get("agreement_code");
		String sourceStr = (String)inputMap.get("source");
		String exoSystemStr = (String)inputMap.get("exo_system");
		String exoUniqueCode = (String)inputMap.get("exo_unique_code");
		String bankOutletsCode = (String)inputMap.get("bank_outlets_code");
		String terminalCode = (String)inputMap.get("terminal_code");
		String terminalAddr = (String)inputMap.get("terminal_addr");
		String applyDateStr = (String)inputMap.get("apply_date");
		String applyType = (String)inputMap.get("apply_type");
		String applicantName = (String)inputMap.get("applicant_name");
		String certTypeStr = (String)inputMap.get("certi_type");
		String certCode = (String)inputMap.get("certi_code");
		String gender = (String)inputMap.get("gender");
		String birthday = (String)inputMap.get("birthday");
		String serviceType = (String)inputMap.get("service_type");
		String organId = (String)inputMap.get("organ_id");
		String causeId = (String)inputMap.get("cause_id");
		String optIdStr = (String)inputMap.get("opt_id");
		
		// The same defaults apply here: missing or empty numeric values become 0, and malformed
		// numbers throw before the cancel call is made.
		int source = 0;
		if(!StringUtils.isNullOrEmpty(sourceStr)){
			source = Integer.parseInt(sourceStr);
		}
		int exoSystem = 0;
		if(!StringUtils.isNullOrEmpty(exoSystemStr)){
			exoSystem = Integer.parseInt(exoSystemStr);
		}
		Date applyDate = null;
		if(!StringUtils.isNullOrEmpty(applyDateStr)){
			applyDate = DateUtils.toDate(applyDateStr,"yyyyMMdd");
		}
		int certType = 0;
		if(!StringUtils.isNullOrEmpty(certTypeStr)){
			certType = Integer.parseInt(certTypeStr);
		}
		long optId = 0l;
		if(!StringUtils.isNullOrEmpty(optIdStr)){
			optId = Long.parseLong(optIdStr);
		}
		
		// Eighteen positional arguments are passed. The list is the signing call's list without
		// policyCode.
		return new PolicyLoanAgreementImpl().policyLoanAgreementCancel(agreementCode, 
				source, 
				exoSystem, 
				exoUniqueCode, 
				bankOutletsCode, 
				terminalCode, 
				terminalAddr, 
				applyDate,
				applyType,
				applicantName, 
				certType, 
				certCode, 
				gender, 
				birthday, 
				serviceType, 
				organId, 
				causeId, 
				optId);
	}
	
	/**
	 *  保单贷款-回滚协议
	 *  @param inputMap
	 *  @return Map key：policyCode（保单）
	 *  @throws Exception 
	 */
	public HashMap doAgreeementRollBack(Map inputMap) throws Exception {
		
		// Rollback identifies the earlier request only by external system, external unique code
		// and change id.
		String exoSystemStr = (String)inputMap.get("exo_system");
		String exoUniqueCode = (String)inputMap.get("exo_unique_code");
		String changeIdStr = (String)inputMap.get("change_id");
		
		int exoSystem = 0;
		if(!StringUtils.isNullOrEmpty(exoSystemStr)){
			exoSystem = Integer.parseInt(exoSystemStr);
		}
		// changeId is a Long object left null when absent, unlike the int fields that default to
		// 0. This lets the callee tell a missing id apart from a zero id.
		Long changeId = null;
		if(!StringUtils.isNullOrEmpty(changeIdStr)){
			changeId = Long.parseLong(changeIdStr);
		}
		
		return new PolicyLoanAgreementImpl().doAgreeementRollBack(exoSystem, exoUniqueCode, changeId);
	}
	
	/**
	 *  保单贷款-试算保单贷款
	 *  @return Map key：policyCode（保单）
	 *  @throws Exception 
	 */
	public HashMap checkPolicyloan(Map inputMap) throws Exception{
		
		// Only the policy id and calculation date are read for the trial loan calculation.
		String policyIdStr = (String)inputMap.get("policy_id");
		String calcDateStr = (String)inputMap.get("calc_date");
		
		// policyId remains null when absent. Non-numeric text throws NumberFormatException from
		// Long.valueOf.
		Long policyId = null;
		if(!StringUtils.isNullOrEmpty(policyIdStr)){
			policyId = Long.valueOf(policyIdStr);
		}
		// calcDate is parsed with the same yyyyMMdd pattern as apply_date and stays null when
		// missing or empty.
		Date calcDate = null;
		if(!StringUtils.isNullOrEmpty(calcDateStr)){
			calcDate = DateUtils.toDate(calcDateStr,"yyyyMMdd");
		}
		
		// Instead of forwarding inputMap, a new map is built with camelCase keys policyId and
		// calcDate holding converted types. Null values are stored as-is, which HashMap permits.
		Map map = new HashMap();
		map.put("policyId",policyId);
		map.put("calcDate",calcDate);
		
		// A new PolicyLoanQueryImpl performs the trial calculation and returns its HashMap
		// directly.
		return new PolicyLoanQueryImpl().checkPolicyloan(map);
	}

	/**
	 *  保单贷款-根据条件获取投保人的保单贷款协议列表
	 *  @param inputMap
	 *  @return Map key：policyCode（保单）
	 *  @throws Exception 
	 */
	public HashMap policyLoanAgreementQuery(Map inputMap) throws Exception{
		
		// The agreement query reads the agreement code alongside the five identity keys used by
		// the earlier policy-loan checks.
		String agreementCode = (String)inputMap.get("agreement_code");
		String realName = (String)inputMap.get("real_name");
		String certiTypeStr = (String)inputMap.get("certi_type");
		String certiCode = (String)inputMap.get("certi_code");
		String gender = (String)inputMap.get("gender");
		String birthday = (String)inputMap.get("birthday");
		
		// certiType defaults to 0 when missing or empty, with the same valueOf rule as
		// checkApplicantHasSigned.
		int certiType = 0;
		if(!StringUtils.isNullOrEmpty(certiTypeStr)){
			certiType = Integer.valueOf(certiTypeStr);
		}
		
		// agreementCode is the first argument, followed by the identity fields in the same order
		// used by the other agreement queries.
		return new PolicyLoanAgreementImpl().policyLoanAgreementQuery(agreementCode, 
				realName, 
				certiType, 
				certiCode, 
				gender, 
				birthday);
	}
	
	/**
	 * 对季缴累积/年缴中止单申请进行处理，使之进入“正常缴费”状态。
	 *  @param inputMap
	 *  @return Map key：policyCode（保单）
	 *  @throws Exception 
	 */
	public HashMap renewSuspendCommon(Map inputMap) throws Exception{
		// The whole input map goes to the disposal, which performs the status change. Its HashMap
		// is returned unchanged.
		return new InternetInterfaceDisposal().renewSuspendCommon(inputMap);
	}
	
	public HashMap renewSuspendSearch(Map inputMap) throws Exception {
		// Search counterpart of renewSuspendCommon. It also creates a fresh disposal and returns
		// its HashMap unchanged.
		return new InternetInterfaceDisposal().renewSuspendSearch(inputMap);
	}
	
	/**
	 * 电子发票信息.
	 * @param inputMap
	 * key: policyCodes[保单号], startDate[开始日期], endDate[结束日期]
	 * @return
	 * @throws Exception
	 */
	public List queryInvoiceInfo(Map inputMap) throws Exception{
		// The documented keys policyCodes, startDate and endDate are not read here. The disposal
		// interprets the map.
		return new InternetInterfaceDisposal().queryInvoiceInfo(inputMap);
	}
	
	/**
	 * 查询发票打印状态.
	 * @param inputMap
	 * key: invoiceCode[发票号]
	 * @return
	 * @throws Exception
	 */
	public Map queryInvoiceStatus(Map inputMap) throws Exception{
		// Forwards the invoice number map. The print status map comes back unchanged.
		return new InternetInterfaceDisposal().queryInvoiceStatus(inputMap);
	}
	
	public Map renewTurnReal(Map inputMap) throws Exception{
		// Delegates to the disposal without reading any keys from the map.
		return new InternetInterfaceDisposal().renewTurnReal(inputMap);
	}
	
	public List<Map> getAccoBind(Map map) throws Exception{
		// Forwards to the disposal method getNogetAccoBindrmalCancel, whose name differs from this
		// method's. The result is returned as a List of maps.
		return new InternetInterfaceDisposal().getNogetAccoBindrmalCancel(map);
	}
	
	/**
	 * 保单正常退保及退保试算接口.
	 * 
	 * @param inputMap
	 * @return
	 * @throws Exception
	 */

	public Map getNormalCancel(Map inputMap) throws Exception {
		// Both the actual surrender and the trial calculation go through this single disposal
		// call. The input map determines which one runs.
		return new InternetInterfaceDisposal().getNormalCancel(inputMap);
	}
	
	/**
	 * 
	 * 获取保单所有批单通知方式是
	 * 
	 * @param inputMap
	 * @return
	 * @throws Exception
	 */

	public List getPolicyNoticeWayStatus(Map inputMap) throws Exception{
		// Returns the disposal's list of notification-method records for the policy endorsements,
		// unchanged.
		return new InternetInterfaceDisposal().getPolicyNoticeWayStatus(inputMap);	
	} 
	
	

}
