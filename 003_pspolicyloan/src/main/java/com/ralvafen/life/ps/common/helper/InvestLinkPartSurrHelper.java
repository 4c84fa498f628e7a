package com.ralvafen.life.ps.common.helper;

/**
 * Helper of 投连险部分领取 (service 206): checks and receipt as GenericServiceHelper.
 */
public class InvestLinkPartSurrHelper extends GenericServiceHelper {
}
