package com.ralvafen.life.ps.common.helper;

/**
 * Helper of 年金领取方式变更 (service 116): checks and receipt as GenericServiceHelper.
 */
public class AnnuityPayTypeAlterHelper extends GenericServiceHelper {
}
