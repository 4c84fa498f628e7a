package com.ralvafen.life.ejb.entity.user;

import com.ralvafen.life.bean.pub.common.GenericException;

public interface UserDAO {
	/**
	 * Loads the user; throws when there is no such user.
	 */
	UserModel load(UserPK pk) throws GenericException;
}
