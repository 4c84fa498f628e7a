package com.ralvafen.life.ps.pspolicyloan;

import java.util.HashMap;
import java.util.Map;

/**
 * 保全申請共通主辦。 <p>
 *
 */
public interface PolicyLoanQueryInterface {

    /**
     *
     * polocyLoanCheckPolicyloan for polocy loan
     *
     * 1 param polId 2 result PolocyLoanCheckPolicyloanResult[needOperate,
     * vipFlag]
     *
     */
    public HashMap checkPolicyloan(Map params);

    /**
     *
     * undischargedLoanQuery for polocy loan
     *
     * 1 params customerId:保单客户的id 2 result PolicyLoanInfoDtoList[--PolicyLoanInfoDto
     * [policyNo, policyId, loanType, loanPayAmount, interestPayAmount]]
     */
    public HashMap undischargedLoanQuery(Map params);

    /**
     *
     * customerLoanInfoQueryList for polocy loan
     *
     * 1 params customerId:客户的id 2 result PolicyLoanInfoDtoList[--客户名下保单的解約金质押贷款等信息]
     */
    public HashMap customerLoanInfoQueryList(Map params);

    /**
     * The only method in this interface declaring a checked exception. All five arguments are
     * plain strings passed positionally, so swapping two compiles without error.
     */
    public HashMap cmbUnionQuery(String fun, String systemCode, String interFaceCode, String djhm, String hjhm) throws Exception;

}
