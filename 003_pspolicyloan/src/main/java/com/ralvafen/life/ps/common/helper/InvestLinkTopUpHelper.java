package com.ralvafen.life.ps.common.helper;

/**
 * Helper of 追加保费 (service 131): checks and receipt as GenericServiceHelper.
 */
public class InvestLinkTopUpHelper extends GenericServiceHelper {
}
