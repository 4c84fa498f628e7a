package com.ralvafen.life.ps.common.helper;

/**
 * Helper of 万能险部分领取 (service 307): checks and receipt as GenericServiceHelper.
 */
public class OmniPartialSurrenderHelper extends GenericServiceHelper {
}
