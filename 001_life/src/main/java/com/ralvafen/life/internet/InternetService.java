/*
 * Declares the operations that take requests from an outside entry point, most taking a map of
 * request values and returning a map of results; checkCsChannelPub returns a String instead. Most
 * signatures use Map<String, Object>, but several older ones use a raw Map or List, so their keys
 * and elements are not checked at compile time. Most declare Exception, while checkCsChannelPub,
 * checkCsApplyInfoPub and getSurvivalPayingInfo narrow this to GenericException
 * (checkCsApplyInfoPub adds ParseException).
 */
package com.ralvafen.life.internet;

import com.ralvafen.life.bean.pub.common.GenericException;

import java.text.ParseException;
import java.util.List;
import java.util.Map;

/**
 * 契約變更接收外部入口的Services定義。 <p>
 *
 */
public interface InternetService {
    public Map<String, Object> updateCustomerBasicInfo(Map<String, Object> parameterInfo)
                    throws Exception;

    public Map<String, Object> updatePolicyBasicInfo(Map<String, Object> parameterInfo)throws Exception;

    public Map<String, Object> updateAuthorizeTrans(Map<String, Object> parameterInfo)throws Exception;

    public Map<String, Object> updateBonusSelectMode(Map<String, Object> parameterInfo)throws Exception;

    public Map<String, Object> transAccount(Map<String, Object> parameterInfo)throws Exception;

    public Map<String, Object> updateNoticeWay(Map<String, Object> parameterInfo)throws Exception;

    public Map<String, Object> updateOverdueApproach(Map<String, Object> parameterInfo)throws Exception;

    public Map<String, Object> bonusPay(Map<String, Object> parameterInfo)throws Exception;

    public Map<String, Object> survivalPayingCollection(Map<String, Object> parameterInfo)
                    throws Exception;

    public Map<String, Object> payingWarrant(Map<String, Object> policyChgMap)throws Exception;

    public Map<String, Object> balancePremPaying(Map<String, Object> parameterInfo)throws Exception;

    public Map<String, Object> investTopUp(Map<String, Object> parameterInfo)throws Exception;

    public Map<String, Object> universalTopUp(Map<String, Object> parameterInfo)throws Exception;

    public Map<String, Object> policyReissue(Map<String, Object> parameterInfo)throws Exception;

    public Map<String, Object> policyCancelBooking(Map<String, Object> parameterInfo)throws Exception;

    public Map<String, Object> policyPayAlter(Map<String, Object> parameterInfo)throws Exception;

    public Map<String, Object> assignInvestRate(Map<String, Object> parameterInfo)throws Exception;

    public Map<String, Object> reducePaidup(Map<String, Object> parameterInfo)throws Exception;

    /**
     * Raw Map in and out: assigning the result to a Map<String, Object> compiles only with an
     * unchecked warning, and nothing checks the key types callers put in.
     */
    public Map applyFlowCheckChange(Map parameterInfo)throws Exception;

    public Map<String, Object> endAutoPrem(Map<String, Object> parameterInfo)throws Exception;

    public Map<String, Object> investPartialSurrender(Map<String, Object> parameterInfo)
                    throws Exception;

    public Map<String, Object> addUniversal(Map<String, Object> parameterInfo)throws Exception;

    public Map<String, Object> universalPartialSurrender(Map<String, Object> parameterInfo)
                    throws Exception;

    public Map doCsProcess(Map param) throws Exception;

    public Map finalConfirm(Map param) throws Exception;

    public Map<String, Object> endPremHoliday(Map<String, Object> parameterInfo)throws Exception;

    public Map<String, Object> reconciliationDeal(Map<String, Object> parameterInfo)
                    throws Exception;

    /**
     * Takes a raw List, unlike the map-based methods, so any element type compiles, and
     * implementations must check what each element holds.
     */
    public Map polBatchReprint(List polIdList)throws Exception;

    public Map modifyPolicyNoticeWay(Map parameterInfo)throws Exception;

    /**
     * Because only the checked GenericException is declared, an implementation cannot throw any
     * other checked exception, and callers need catch only that one.
     */
    public String checkCsChannelPub(Map parameterInfo)throws GenericException;

    /**
     * Callers must handle ParseException as well as GenericException, and implementations may
     * throw no other checked exception.
     */
    public Map checkCsApplyInfoPub(Map applyInfo)throws GenericException, ParseException;

    public Map checkCsFeeInfoPub(Map parameterInfo)throws Exception;

    // single-payment bancassurance cancel policy
    public Map<String, Object> normalCancel(Map parameterInfo)throws Exception;


    public Map getSurvivalPayingInfo(Map parameterInfo)throws GenericException;
    
	/**
	 * 保單銀行帳戶綁定
	 */
    public Map<String, Object>  modifyAccoBind(Map<String, Object> parameterInfo) throws Exception;

}
