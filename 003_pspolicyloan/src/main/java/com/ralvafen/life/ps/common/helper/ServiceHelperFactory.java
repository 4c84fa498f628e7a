package com.ralvafen.life.ps.common.helper;

import com.ralvafen.life.ps.wizard.pub.ServiceConfig;

/**
 * Gives the helper of a service.
 */
public class ServiceHelperFactory {
	/**
	 * @param serviceId the service
	 * @return the loan helpers for the loan services, whose checks differ; GenericServiceHelper
	 *         for every other service
	 */
	public static GenericServiceHelper getServiceHelper(long serviceId) {
		if (serviceId == ServiceConfig.POLICY_LOAN) {
			return new PolicyLoanHelper();
		}
		if (serviceId == ServiceConfig.DISCHARGE_LOAN) {
			return new DischargeLoanHelper();
		}
		return new GenericServiceHelper();
	}
}
