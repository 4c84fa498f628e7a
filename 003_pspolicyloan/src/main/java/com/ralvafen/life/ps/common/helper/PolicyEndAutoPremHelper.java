package com.ralvafen.life.ps.common.helper;

/**
 * Helper of 终止自动垫缴 (service 197): checks and receipt as GenericServiceHelper.
 */
public class PolicyEndAutoPremHelper extends GenericServiceHelper {
}
