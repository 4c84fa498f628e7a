package com.ralvafen.life.ps.alter.healthupgrade;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;

import java.sql.PreparedStatement;

/**
 * 保全健康升级: the health upgrades recorded for a policy change (T_CS_HEALTH_UPGRADE).
 */
public class HealthUpgradeBean {

	/**
	 * 取消保全变更对应的保全健康升级信息: deletes the health upgrades of the change.
	 * @param changeId 变更ID
	 * @throws GenericException
	 */
	public static void cancelHealthUpgrade(long changeId) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("DELETE FROM T_CS_HEALTH_UPGRADE WHERE CHANGE_ID = ?");
			ps.setLong(1, changeId);
			ps.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
	}
}
