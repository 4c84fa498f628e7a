package com.ralvafen.life.ps.common.config.access;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Reads the service configuration (T_SERVICE_ORG_CFG_SUB).
 */
public class ServiceAccessDAO {

	/**
	 * @param headId head organisation
	 * @param serviceId the service
	 * @param bizChannel the channel
	 * @return the configuration; both flags null when the service has none there
	 * @throws GenericException
	 */
	public ServiceCfgModel getAServiceCfgModel(long headId, long serviceId, long bizChannel)
			throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("SELECT NEED_APPROVE, NEED_CHECK FROM T_SERVICE_ORG_CFG_SUB"
					+ " WHERE HEAD_ID = ? AND SERVICE_ID = ? AND BIZ_CHANNEL = ?");
			ps.setLong(1, headId);
			ps.setLong(2, serviceId);
			ps.setLong(3, bizChannel);
			rs = ps.executeQuery();
			if (rs.next()) {
				return new ServiceCfgModel(rs.getString("NEED_APPROVE"), rs.getString("NEED_CHECK"));
			}
			return new ServiceCfgModel(null, null);
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
	}
}
