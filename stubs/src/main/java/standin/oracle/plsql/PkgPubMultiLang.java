package standin.oracle.plsql;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Map;

/**
 * Stands in for the Oracle package PKG_PUB_MULTI_LANG of the larger system's database (a plain
 * stand-in): the descriptions of codes.
 */
public final class PkgPubMultiLang {

	/** The query of a code's description, per code table the callers name. */
	private static final Map<String, String> DESCRIPTIONS = Collections.singletonMap("T_CHARGE_MODE",
			"SELECT MAX(CHARGE_NAME) FROM T_CHARGE_MODE WHERE CHARGE_TYPE = ?");

	private PkgPubMultiLang() {
	}

	/**
	 * F_GET_CODE_DESC(tableName, code): the description of the code in that code table; null for a
	 * code or table it does not know.
	 */
	public static String fGetCodeDesc(Connection conn, String tableName, String code) throws SQLException {
		String sql = tableName == null ? null : DESCRIPTIONS.get(tableName.toUpperCase());
		return sql == null ? null : (String) Sql.row(conn, sql, code)[0];
	}
}
