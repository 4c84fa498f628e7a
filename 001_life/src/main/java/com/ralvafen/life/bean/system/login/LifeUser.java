package com.ralvafen.life.bean.system.login;

/**
 * The operator a request runs for.
 */
public class LifeUser {
	private final long empId;
	private final long headId;

	/**
	 * Only the ids are kept; the names and the login objects belong to the login module of the
	 * larger system, which nothing here reads.
	 * @param empId employee id of the operator
	 * @param headId head office (organ) id of the operator
	 * @param userName login name
	 * @param realName real name
	 * @param organId organ id as text
	 * @param login1 login object
	 * @param login2 login object
	 * @param login3 login object
	 * @param login4 login object
	 */
	public LifeUser(long empId, long headId, String userName, String realName, String organId,
			Object login1, Object login2, Object login3, Object login4) {
		this.empId = empId;
		this.headId = headId;
	}

	public long getEmpId() {
		return empId;
	}

	public long getHeadId() {
		return headId;
	}
}
