package com.ralvafen.life.ps.alter.privilege.manage;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.internet.InternetUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

/**
 * The privileges of an e-service operator: the roles granted to him and their menus
 * (T_E_SERVICE_PRIVILEGE).
 */
public class PrivilegeConfigDAO {

	/**
	 * @param userName 服务中心客户名
	 * @param userCate 渠道类型
	 * @return a map {ROLE_CODE, ROLE_NAME} per role of the operator
	 * @throws GenericException
	 */
	public List getRoleInfo(String userName, String userCate) throws GenericException {
		return query("ROLE_CODE, ROLE_NAME", userName, userCate);
	}

	/**
	 * @param userName 服务中心客户名
	 * @param userCate 渠道类型
	 * @return a map {MENU_CODE, MENU_NAME} per menu of the operator's roles
	 * @throws GenericException
	 */
	public List getMenuInfo(String userName, String userCate) throws GenericException {
		return query("MENU_CODE, MENU_NAME", userName, userCate);
	}

	/**
	 * The distinct values of the columns over the operator's privileges, ordered by them.
	 */
	private List query(String columns, String userName, String userCate) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("SELECT DISTINCT " + columns
					+ " FROM T_E_SERVICE_PRIVILEGE WHERE USER_NAME = ? AND USER_CATE = ? ORDER BY " + columns);
			ps.setString(1, userName);
			ps.setString(2, userCate);
			rs = ps.executeQuery();
			return InternetUtil.transRowRsToList(rs);
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
	}
}
