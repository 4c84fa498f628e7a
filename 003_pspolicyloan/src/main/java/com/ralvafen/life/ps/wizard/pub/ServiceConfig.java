package com.ralvafen.life.ps.wizard.pub;

/**
 * Service ids (T_POLICY_CHANGE.SERVICE_ID) of the policy services named in code.
 */
public class ServiceConfig {
	/** 减额缴清 */
	public static final long REDUCE_PAIDUP = 112L;
	/** 保单贷款 */
	public static final long POLICY_LOAN = 204L;
	/** 红利领取 */
	public static final long BONUS_ENCASHMENT = 205L;
	/** 保单贷款还款 */
	public static final long DISCHARGE_LOAN = 302L;
	/** 万能险部分领取 */
	public static final long OMNI_PARTIAL_SURRENDER = 307L;
}
