package com.ralvafen.life.ejb.entity.user;

/**
 * Primary key of a staff user: the employee id.
 */
public class UserPK {
	private long userId;

	public UserPK(long userId) {
		this.userId = userId;
	}

	public long getUserId() {
		return userId;
	}
}
