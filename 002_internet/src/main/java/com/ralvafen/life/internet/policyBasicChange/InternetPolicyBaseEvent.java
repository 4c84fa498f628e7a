package com.ralvafen.life.internet.policyBasicChange;

import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.bean.system.login.LifeUser;
import com.ralvafen.life.ps.alter.policybase.singlealter.PolicyBaseinfoAlterEvent;

import java.math.BigDecimal;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 保单基本信息变更 of the internet channel: the policy's new mailing address and bank account as
 * the request map gives them. The account owner is the applicant, whose certificate
 * (CERTI_TYPE, CERTI_CODE) the map carries.
 */
public class InternetPolicyBaseEvent extends PolicyBaseinfoAlterEvent {

	/**
	 * @param request the servlet request
	 * @param lifeUser the operator
	 * @param map the request map with the change's id as change_id
	 */
	public InternetPolicyBaseEvent(HttpServletRequest request, LifeUser lifeUser,
			Map<String, Object> map) {
		super(request, lifeUser);
		setChangeID(Tools.toLong(Tools.toString(map.get("change_id"))));
		setAddressFee(Tools.toString(map.get("ADDRESS_FEE")));
		setZipLink(Tools.toString(map.get("ZIP_LINK")));
		setBankCode(Tools.toString(map.get("BANK_CODE")));
		setBankAccount(Tools.toString(map.get("BANK_ACCOUNT")));
		setAccountOwner(Tools.toString(map.get("ACCO_OWNER_NAME")));
		setAccountType(Tools.toString(map.get("ACCOUNT_TYPE")));
		setbankOrganId(Tools.toString(map.get("ORGAN_ID")));
		if (map.get("CERTI_TYPE") != null) {
			setCertiType(new BigDecimal(Tools.toString(map.get("CERTI_TYPE"))));
		}
		setCertiCode(Tools.toString(map.get("CERTI_CODE")));
	}
}
