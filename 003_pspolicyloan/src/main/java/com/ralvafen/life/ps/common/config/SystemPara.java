package com.ralvafen.life.ps.common.config;

import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.system.paraadmin.entity.ParaDAOImpl;

/**
 * System parameters of the policy services.
 */
public class SystemPara {
	/** Id of the parameter 犹豫期天数 in T_PARA_DEFINE. */
	private static final int HESITATE_PERIOD = 1002;

	/**
	 * @return the free-look (犹豫期) period in days
	 * @throws GenericException when the parameter is not defined
	 */
	public static int getHesitatePeriod() throws GenericException {
		return Integer.parseInt(new ParaDAOImpl().getValue(HESITATE_PERIOD).getParaValue());
	}
}
