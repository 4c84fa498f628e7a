package standin.oracle.plsql;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Stands in for the Oracle package PKG_LIFE_PS_PUBLIC_PROD_HELP of the larger system's database (a
 * plain stand-in): product values of an item. The stand-in keeps an item's cash value in
 * T_CONTRACT_PRODUCT.CASH_VALUE.
 */
public final class PkgLifePsPublicProdHelp {

	private PkgLifePsPublicProdHelp() {
	}

	/**
	 * F_GET_PRODUCT_SURR_VAL(itemId, date): the surrender value of the item, its cash value; 0 when
	 * it has none.
	 */
	public static BigDecimal fGetProductSurrVal(Connection conn, Long itemId, Timestamp date) throws SQLException {
		return (BigDecimal) Sql.row(conn, "SELECT NVL(MAX(CASH_VALUE), 0) FROM T_CONTRACT_PRODUCT WHERE ITEM_ID = ?",
				itemId)[0];
	}
}
