package com.ralvafen.life.ps.common.helper;

/**
 * Helper of 投连险账户分配比例变更 (service 122): checks and receipt as GenericServiceHelper.
 */
public class InvestLinkAssignRateHelper extends GenericServiceHelper {
}
