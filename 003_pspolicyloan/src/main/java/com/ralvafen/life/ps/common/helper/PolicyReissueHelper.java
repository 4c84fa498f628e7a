package com.ralvafen.life.ps.common.helper;

/**
 * Helper of 补发保单 (service 115): checks and receipt as GenericServiceHelper.
 */
public class PolicyReissueHelper extends GenericServiceHelper {
}
