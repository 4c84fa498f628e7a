package com.ralvafen.life.ps.common.helper;

/**
 * Helper of 增加万能险 (service 467): checks and receipt as GenericServiceHelper.
 */
public class AddUniversalHelper extends GenericServiceHelper {
}
