package com.ralvafen.life.ejb.entity.user;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * One staff user: a T_EMPLOYEE row.
 */
public class UserModel {
	private String userDisable;

	/**
	 * Reads the current row of a query over T_EMPLOYEE.
	 * @param rs result set positioned on the row
	 * @throws SQLException
	 */
	public UserModel(ResultSet rs) throws SQLException {
		userDisable = rs.getString("USER_DISABLE");
	}

	/** "Y" when the user may no longer work (left or locked). */
	public String getUserDisable() {
		return userDisable;
	}
}
