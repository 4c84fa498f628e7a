package com.ralvafen.life.ps.common.helper;

/**
 * Helper of 生存金领取 (service 421): checks and receipt as GenericServiceHelper.
 */
public class PayingCollectionHelper extends GenericServiceHelper {
}
