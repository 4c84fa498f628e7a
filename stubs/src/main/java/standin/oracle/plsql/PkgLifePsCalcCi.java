package standin.oracle.plsql;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import org.h2.tools.SimpleResultSet;

/**
 * Stands in for the Oracle package PKG_LIFE_PS_CALC_CI of the larger system's database (a plain
 * stand-in): the loan rate, reduced paid-up and automatic-premium-loan figures of a product item.
 */
public final class PkgLifePsCalcCi {

	private PkgLifePsCalcCi() {
	}

	/**
	 * P_GET_LOAN_RATE_FOR_CALC(itemId, changeId, calcDate, moneyId, loanType, specialLoanType, OUT
	 * rate, OUT settleTime): the settle time is the latest SETTLED_TIME of the item's loan accounts
	 * of that type and special type that still owe capital, else calcDate for a new loan; the rate is
	 * the loan rate (T_SERVICE_RATE, RATE_TYPE 2) of the currency in force on the settle time.
	 */
	public static ResultSet pGetLoanRateForCalc(Connection conn, Long itemId, BigDecimal changeId,
			Timestamp calcDate, Long moneyId, Long loanType, BigDecimal specialLoanType, BigDecimal rate,
			Timestamp settleTime) throws SQLException {
		SimpleResultSet out = Sql.out(Types.BIGINT, Types.DECIMAL, Types.TIMESTAMP, Types.BIGINT,
				Types.BIGINT, Types.DECIMAL, Types.DECIMAL, Types.TIMESTAMP);
		if (Sql.columnList(conn)) {
			return out;
		}
		Timestamp settled = (Timestamp) Sql.row(conn,
				"SELECT MAX(SETTLED_TIME) FROM T_LOAN_ACCOUNT WHERE ITEM_ID = ? AND ACCOUNT_TYPE = ?"
						+ " AND NVL(SPECIAL_LOAN_TYPE, -1) = NVL(CAST(? AS NUMBER(10)), -1) AND CAPITAL_BALANCE > 0",
				itemId, loanType, specialLoanType)[0];
		if (settled == null) {
			settled = calcDate;
		}
		Object[] found = Sql.row(conn,
				"SELECT INTEREST_RATE FROM T_SERVICE_RATE WHERE RATE_TYPE = 2 AND MONEY_ID = ?"
						+ " AND START_DATE <= ? ORDER BY START_DATE DESC FETCH FIRST ROW ONLY",
				moneyId, settled);
		out.addRow(itemId, changeId, calcDate, moneyId, loanType, specialLoanType,
				found == null ? null : found[0], settled);
		return out;
	}

	/**
	 * P_REDUCE_PAIDUP(itemId, date, empId, OUT sumAssured): the sum assured kept when premiums stop,
	 * AMOUNT times the share of the premium term (VALIDATE_DATE to PAIDUP_DATE, in months) paid up
	 * to PAY_TO_DATE.
	 */
	public static ResultSet pReducePaidup(Connection conn, Long itemId, Timestamp date, Long empId,
			BigDecimal sumAssured) throws SQLException {
		SimpleResultSet out = Sql.out(Types.BIGINT, Types.TIMESTAMP, Types.BIGINT, Types.DECIMAL);
		if (Sql.columnList(conn)) {
			return out;
		}
		Object[] reduced = Sql.row(conn,
				"SELECT CASE WHEN PAIDUP_DATE > VALIDATE_DATE THEN AMOUNT"
						+ " * LEAST(GREATEST(DATEDIFF('MONTH', VALIDATE_DATE, PAY_TO_DATE), 0), DATEDIFF('MONTH', VALIDATE_DATE, PAIDUP_DATE))"
						+ " / DATEDIFF('MONTH', VALIDATE_DATE, PAIDUP_DATE) ELSE AMOUNT END"
						+ " FROM T_CONTRACT_PRODUCT WHERE ITEM_ID = ?",
				itemId);
		out.addRow(itemId, date, empId, reduced == null ? null : reduced[0]);
		return out;
	}

	/**
	 * P_END_AUTO_PREM_NEW(itemId, date, OUT amount): what ends the automatic premium loans of the
	 * item on the date, capital plus interest of its loan accounts of ACCOUNT_TYPE 2.
	 */
	public static ResultSet pEndAutoPremNew(Connection conn, Long itemId, Timestamp date, BigDecimal amount)
			throws SQLException {
		SimpleResultSet out = Sql.out(Types.BIGINT, Types.TIMESTAMP, Types.DECIMAL);
		if (Sql.columnList(conn)) {
			return out;
		}
		BigDecimal[] owed = PkgLifePsPubLoan.loans(conn, date, "A.ITEM_ID = ? AND A.ACCOUNT_TYPE = 2", itemId);
		out.addRow(itemId, date, owed[0].add(owed[1]));
		return out;
	}
}
