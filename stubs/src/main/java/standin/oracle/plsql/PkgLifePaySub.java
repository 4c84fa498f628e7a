package standin.oracle.plsql;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import org.h2.tools.SimpleResultSet;

/**
 * Stands in for the Oracle package PKG_LIFE_PAY_SUB of the larger system's database (a plain
 * stand-in): the benefits due on a product item.
 */
public final class PkgLifePaySub {

	private PkgLifePaySub() {
	}

	/**
	 * P_PAY_AMT_BY_ITEM(policyId, itemId, date, OUT 301, OUT 302, OUT 315, OUT 303, OUT 403): per
	 * liability, the pending (FEE_STATUS 0) T_PAY_DUE amounts of the item due by the date.
	 */
	public static ResultSet pPayAmtByItem(Connection conn, Long policyId, Long itemId, Timestamp date,
			BigDecimal amount301, BigDecimal amount302, BigDecimal amount315, BigDecimal amount303,
			BigDecimal amount403) throws SQLException {
		SimpleResultSet out = Sql.out(Types.BIGINT, Types.BIGINT, Types.TIMESTAMP, Types.DECIMAL, Types.DECIMAL,
				Types.DECIMAL, Types.DECIMAL, Types.DECIMAL);
		if (Sql.columnList(conn)) {
			return out;
		}
		Object[] due = Sql.row(conn,
				"SELECT SUM(CASE LIAB_ID WHEN 301 THEN FEE_AMOUNT END), SUM(CASE LIAB_ID WHEN 302 THEN FEE_AMOUNT END),"
						+ " SUM(CASE LIAB_ID WHEN 315 THEN FEE_AMOUNT END), SUM(CASE LIAB_ID WHEN 303 THEN FEE_AMOUNT END),"
						+ " SUM(CASE LIAB_ID WHEN 403 THEN FEE_AMOUNT END) FROM T_PAY_DUE"
						+ " WHERE POLICY_ID = ? AND ITEM_ID = ? AND FEE_STATUS = 0 AND PAY_DUE_DATE <= ?",
				policyId, itemId, date);
		out.addRow(policyId, itemId, date, due[0], due[1], due[2], due[3], due[4]);
		return out;
	}
}
