package com.ralvafen.life.ps.common.helper;

/**
 * Helper of 红利领取 (service 205): checks and receipt as GenericServiceHelper.
 */
public class BonusEncashmentHelper extends GenericServiceHelper {
}
