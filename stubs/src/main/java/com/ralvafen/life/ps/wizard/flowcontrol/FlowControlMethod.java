/*
 * Stand-in for the workflow routing of the change wizard of the larger system's policy service
 * module. A change waiting for approval (2) goes on to take effect (10); any other goes to
 * approval (2) when the head organisation's configuration of its service on its channel asks for
 * approval or checking (T_SERVICE_ORG_CFG_SUB), else to take effect (10).
 */
package com.ralvafen.life.ps.wizard.flowcontrol;

import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.ejb.entity.policychange.PolicyChangeModel;
import com.ralvafen.life.ps.common.config.access.ServiceAccessDAO;
import com.ralvafen.life.ps.common.config.access.ServiceCfgModel;
import com.ralvafen.life.ps.common.framework.UnitsData;

/**
 * 流程控制.
 */
public class FlowControlMethod {

	/**
	 * @param changeId 变更ID
	 * @param headId the head organisation of the operator
	 * @return the change's next status: 2 approval, 10 effect
	 * @throws GenericException
	 */
	public int getNextChangeStatus(long changeId, long headId) throws GenericException {
		PolicyChangeModel model = UnitsData.getPolicyChangeModel(changeId);
		if ("2".equals(model.getChangeStatus())) {
			return 10;
		}
		ServiceCfgModel cfg = new ServiceAccessDAO().getAServiceCfgModel(headId,
				model.getServiceId().longValue(), Tools.toLong(model.getBizChannel()));
		return "Y".equals(cfg.getNeedApprove()) || "Y".equals(cfg.getNeedCheck()) ? 2 : 10;
	}
}
