package com.ralvafen.life.ps.common.helper;

/**
 * Helper of 减额缴清 (service 112): checks and receipt as GenericServiceHelper.
 */
public class ReducePaidUpHelper extends GenericServiceHelper {
}
