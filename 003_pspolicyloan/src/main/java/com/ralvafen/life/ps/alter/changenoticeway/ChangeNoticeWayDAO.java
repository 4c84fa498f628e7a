package com.ralvafen.life.ps.alter.changenoticeway;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;

import java.sql.PreparedStatement;

/**
 * 通知送达方式变更: the notice ways of a policy chosen under a change (T_POLICY_NOTICE_WAY_LOG).
 */
public class ChangeNoticeWayDAO {

	/**
	 * 清空原有通知方式日志: deletes the notice ways written under the change.
	 * @param changeId 变更ID
	 * @throws GenericException
	 */
	public void del_notice_way_log(long changeId) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement(
					"DELETE FROM T_POLICY_NOTICE_WAY_LOG WHERE CHANGE_ID = ?");
			ps.setLong(1, changeId);
			ps.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
	}

	/**
	 * 写入通知送达方式: the policy's notices of the type go the given way.
	 * @param policyId 保单ID
	 * @param changeId 变更ID
	 * @param noticeType 通知类型
	 * @param noticeWay 送达方式
	 * @throws GenericException
	 */
	public void change_notice_way(long policyId, long changeId, long noticeType, long noticeWay)
			throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("INSERT INTO T_POLICY_NOTICE_WAY_LOG "
					+ "(CHANGE_ID, POLICY_ID, NOTICE_TYPE, NOTICE_WAY) VALUES (?, ?, ?, ?)");
			ps.setLong(1, changeId);
			ps.setLong(2, policyId);
			ps.setLong(3, noticeType);
			ps.setLong(4, noticeWay);
			ps.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
	}
}
