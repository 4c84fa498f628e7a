package com.ralvafen.life.ps.common.helper;

/**
 * Helper of 退保 (service 202): checks and receipt as GenericServiceHelper.
 */
public class NormalCancelHelper extends GenericServiceHelper {
}
