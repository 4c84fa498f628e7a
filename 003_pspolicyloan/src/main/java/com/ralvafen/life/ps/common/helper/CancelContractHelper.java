package com.ralvafen.life.ps.common.helper;

import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.internet.InternetServiceDao;

/**
 * Helper of 撤销险种 (service 109).
 */
public class CancelContractHelper extends GenericServiceHelper {
	/**
	 * Records the change as applied for by the policyholder in person (service type "1"), as the
	 * surrenders of whole policies are.
	 * @param changeId the change
	 * @throws GenericException
	 */
	public void individualHandler(long changeId) throws GenericException {
		InternetServiceDao.updateServiceType(changeId, "1");
	}
}
