package com.ralvafen.life.ps.common.helper;

/**
 * Helper of 终止保费假期 (service 181): checks and receipt as GenericServiceHelper.
 */
public class CancelPremiumHolidayHelper extends GenericServiceHelper {
}
