package com.ralvafen.life.ps.common.helper;

/**
 * Helper of 犹豫期退保 (service 201): checks and receipt as GenericServiceHelper.
 */
public class HesitateCancelHelper extends GenericServiceHelper {
}
