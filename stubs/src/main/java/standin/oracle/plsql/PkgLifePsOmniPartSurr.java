package standin.oracle.plsql;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Stands in for the Oracle package PKG_LIFE_PS_OMNI_PART_SURR of the larger system's database (a
 * plain stand-in): the universal-life account of a product item, its T_CUST_DEPOSIT rows of
 * DEPOSIT_TYPE 13. An account holds INTEREST_CAPITAL on its BALANCE_DATE and then earns simple
 * interest per day at the product's daily rate (T_ACC_INT_SCHEME, INT_TYPE '5') in force.
 */
public final class PkgLifePsOmniPartSurr {

	private PkgLifePsOmniPartSurr() {
	}

	/**
	 * F_QUERY_UNIVERSAL_ACCOUNT(itemId): the account value of the item now.
	 */
	public static BigDecimal fQueryUniversalAccount(Connection conn, Long itemId) throws SQLException {
		return fQueryProduct(conn, itemId, new Timestamp(System.currentTimeMillis()), null);
	}

	/**
	 * F_QUERY_PRODUCT(itemId, date, queryType): the account value of the item on the date; 0 without
	 * an account. The query type (0 at the call site) does not change it.
	 */
	public static BigDecimal fQueryProduct(Connection conn, Long itemId, Timestamp date, Long queryType)
			throws SQLException {
		return (BigDecimal) Sql.row(conn,
				"SELECT NVL(SUM(D.INTEREST_CAPITAL * (1 + NVL((SELECT S.INT_RATE FROM T_ACC_INT_SCHEME S"
						+ " WHERE S.PRODUCT_ID = P.PRODUCT_ID AND S.INT_TYPE = '5' AND S.START_DATE <= CAST(? AS TIMESTAMP)"
						+ " ORDER BY S.START_DATE DESC FETCH FIRST ROW ONLY), 0)"
						+ " * GREATEST(NVL(DATEDIFF('DAY', D.BALANCE_DATE, CAST(? AS TIMESTAMP)), 0), 0))), 0)"
						+ " FROM T_CUST_DEPOSIT D, T_CONTRACT_PRODUCT P"
						+ " WHERE D.ITEM_ID = ? AND D.DEPOSIT_TYPE = 13 AND P.ITEM_ID = D.ITEM_ID",
				date, date, itemId)[0];
	}
}
