package com.ralvafen.life.ps.common.helper;

import com.ralvafen.life.bean.pub.common.GenericException;

/**
 * Helper of 保单基本信息变更 (service 104).
 */
public class PolicyBaseinfoAlterHelper extends GenericServiceHelper {
	/**
	 * Receipt of a change of the mailing address alone: the policy and the values the change
	 * altered on the policy's own row.
	 * @param changeId the change
	 * @return the receipt text
	 * @throws GenericException
	 */
	public String getInternetChangeRecord(long changeId) throws GenericException {
		StringBuffer record = getRecordHead(changeId);
		appendAlteration(record, changeId, CONTRACT_LOG);
		return record.toString();
	}
}
