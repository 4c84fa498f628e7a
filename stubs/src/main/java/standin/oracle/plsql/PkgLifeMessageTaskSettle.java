package standin.oracle.plsql;

/**
 * Stands in for the Oracle package PKG_LIFE_MESSAGE_TASK_SETTLE of the larger system's database (a
 * plain stand-in): the short messages sent to customers.
 */
public final class PkgLifeMessageTaskSettle {

	private PkgLifeMessageTaskSettle() {
	}

	/**
	 * F_CHECK_CELLPHONE_NO(phone): "1" when the number is a mainland mobile number (11 digits starting
	 * with 1), else "0".
	 */
	public static String fCheckCellphoneNo(String phone) {
		return phone != null && phone.matches("1\\d{10}") ? "1" : "0";
	}
}
