/*
 * Declares policy-loan operations that each return a HashMap, taking either a policy id with an
 * activity id, a long list of positional fields, or a map of request values. Methods without a
 * throws clause cannot throw checked exceptions, so failures there must surface some other way.
 */
package com.ralvafen.life.ps.pspolicyloan;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 保單質借。 <p>
 *
 */
public interface PolicyLoanInterface {

    public HashMap policyLoanPSConfirm(long policyId, long activityId)throws Exception;

    /**
     * Eight of the fourteen parameters are Strings, so swapped arguments still compile; applyDate
     * is a Date while loanDate is a String.
     */
    public HashMap policyDischargeLoanApplyAuditLock(long policyId, double transAmount,
                    int loanType, String agentLoanReason, String transCurrency, String payeeName,
                    Date applyDate, String receiptNo, int remainingLoanDay, int transItemId,
                    String loanDate, String transMethod, String pymtReason, String agentId);

    public HashMap policyDischargeLoanDisposal(long policyId, long activityId,
                    String chqInfoList, String tableName, String refId, String chqDate,
                    int totalPymtAmt, String chequeStatus, String accountInfoList,
                    int pymtable);

    /**
     * Cancel Service
     *
     * @param params
     * @return
     */
    public HashMap cancelPolicyLoanDisposal(Map params);

    /**
     * 保單貸款、自動墊繳、解約金給付
     *
     * @param policyId
     * @param activityId
     * @return
     * @throws Exception
     */
    public HashMap policyLoanConfirmFeeDisposal(long policyId, long activityId)
                    throws Exception;

    /** 退票処理 */
    public HashMap cancelPolicyFee(HashMap params);

    /**
     * This method and the three below require a HashMap rather than any Map, so a caller holding
     * another Map type must copy it into a HashMap first.
     */
    public HashMap autoConfirmFee(HashMap params);

    public HashMap processLiquidateTime(HashMap param);

    public HashMap successCharge(HashMap param);

    public HashMap disposeLoanFee(HashMap params);

    /**
     * 保單質借
     *
     * @param requestMap
     * @return
     */
    public HashMap applyPolicyLoan(Map requestMap);

    /**
     * 保單違約金質借
     *
     * @param requestMap
     * @return
     */
    public HashMap applyPolicyDischargeLoan(Map requestMap);
}
