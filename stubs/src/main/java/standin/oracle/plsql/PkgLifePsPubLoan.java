package standin.oracle.plsql;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import org.h2.tools.SimpleResultSet;

/**
 * Stands in for the Oracle package PKG_LIFE_PS_PUB_LOAN of the larger system's database (a plain
 * stand-in): what the loans of a policy amount to on a date. A loan account (T_LOAN_ACCOUNT,
 * ACCOUNT_TYPE 1 = policy loan) owes its CAPITAL_BALANCE, and as interest its INTEREST_BALANCE plus
 * simple interest on the capital from BALANCE_DATE (else CREATE_TIME) to the date, days / 365, at
 * the account's latest valid rate in T_LOAN_RATE_HISTORY set by then, else its LOAN_RATE; the
 * interest of the accounts is rounded to the cent.
 */
public final class PkgLifePsPubLoan {

	private PkgLifePsPubLoan() {
	}

	/**
	 * P_GET_BDT_ACCOUNT_INST(policyId, calcDate, OUT capital, OUT interest): the policy loans of
	 * the policy.
	 */
	public static ResultSet pGetBdtAccountInst(Connection conn, Long policyId, Timestamp calcDate,
			BigDecimal capital, BigDecimal interest) throws SQLException {
		SimpleResultSet out = Sql.out(Types.BIGINT, Types.TIMESTAMP, Types.DECIMAL, Types.DECIMAL);
		if (Sql.columnList(conn)) {
			return out;
		}
		BigDecimal[] owed = loans(conn, calcDate, "A.POLICY_ID = ? AND A.ACCOUNT_TYPE = 1", policyId);
		out.addRow(policyId, calcDate, owed[0], owed[1]);
		return out;
	}

	/**
	 * P_GET_BDT_ACCOUNT_INST(itemId, calcDate, OUT capital, OUT interest, OUT capital + interest):
	 * the policy loans on the product item.
	 */
	public static ResultSet pGetBdtAccountInst(Connection conn, Long itemId, Timestamp calcDate,
			BigDecimal capital, BigDecimal interest, BigDecimal total) throws SQLException {
		SimpleResultSet out = Sql.out(Types.BIGINT, Types.TIMESTAMP, Types.DECIMAL, Types.DECIMAL,
				Types.DECIMAL);
		if (Sql.columnList(conn)) {
			return out;
		}
		BigDecimal[] owed = loans(conn, calcDate, "A.ITEM_ID = ? AND A.ACCOUNT_TYPE = 1", itemId);
		out.addRow(itemId, calcDate, owed[0], owed[1], owed[0].add(owed[1]));
		return out;
	}

	/**
	 * P_QUERY_LOAN_CALCULATE(accountId, calcDate, calcType, OUT capital, OUT interest, OUT pure
	 * capital, OUT capital + interest): what repays the loan account on the date. The capital to
	 * repay is the pure capital; calcType (1 at the call site) does not change the figures.
	 */
	public static ResultSet pQueryLoanCalculate(Connection conn, Long accountId, Timestamp calcDate,
			Long calcType, BigDecimal capital, BigDecimal interest, BigDecimal pureCapital,
			BigDecimal total) throws SQLException {
		SimpleResultSet out = Sql.out(Types.BIGINT, Types.TIMESTAMP, Types.BIGINT, Types.DECIMAL,
				Types.DECIMAL, Types.DECIMAL, Types.DECIMAL);
		if (Sql.columnList(conn)) {
			return out;
		}
		BigDecimal[] owed = loans(conn, calcDate, "A.ACCOUNT_ID = ?", accountId);
		out.addRow(accountId, calcDate, calcType, owed[0], owed[1], owed[0], owed[0].add(owed[1]));
		return out;
	}

	/**
	 * IS_POLICY_HAS_LOAN(policyId): 1 when a loan account of the policy still owes capital, else 0.
	 */
	public static Integer isPolicyHasLoan(Connection conn, Long policyId) throws SQLException {
		Number count = (Number) Sql.row(conn,
				"SELECT COUNT(*) FROM T_LOAN_ACCOUNT WHERE POLICY_ID = ? AND CAPITAL_BALANCE > 0",
				policyId)[0];
		return Integer.valueOf(count.intValue() > 0 ? 1 : 0);
	}

	/**
	 * F_POLICY_CAPI_INST(policyId, date, loanType): capital plus interest of the policy's loan
	 * accounts of that ACCOUNT_TYPE on the date; of all its loan accounts when loanType is null.
	 */
	public static BigDecimal fPolicyCapiInst(Connection conn, Long policyId, Timestamp date, Long loanType)
			throws SQLException {
		BigDecimal[] owed = loanType == null ? loans(conn, date, "A.POLICY_ID = ?", policyId)
				: loans(conn, date, "A.POLICY_ID = ? AND A.ACCOUNT_TYPE = ?", policyId, loanType);
		return owed[0].add(owed[1]);
	}

	/**
	 * F_LOAN_POLICY_HIGHER_GRADE(policyId, date): the loan limit of the policy, the surrender values
	 * on the date of its items in force whose product permits loans.
	 */
	public static BigDecimal fLoanPolicyHigherGrade(Connection conn, Long policyId, Timestamp date)
			throws SQLException {
		return (BigDecimal) Sql.row(conn,
				"SELECT NVL(SUM(PKG_LIFE_PS_PUBLIC_PROD_HELP.F_GET_PRODUCT_SURR_VAL(P.ITEM_ID, CAST(? AS TIMESTAMP))), 0)"
						+ " FROM T_CONTRACT_PRODUCT P, T_PRODUCT_LIFE L WHERE P.PRODUCT_ID = L.PRODUCT_ID"
						+ " AND P.POLICY_ID = ? AND P.LIABILITY_STATE = 1 AND L.LOAN_PERMIT = 'Y'",
				date, policyId)[0];
	}

	/**
	 * Capital and interest owed on the date by the loan accounts A the condition selects.
	 */
	static BigDecimal[] loans(Connection conn, Timestamp date, String condition, Object... params)
			throws SQLException {
		Object[] binds = new Object[params.length + 2];
		binds[0] = date;
		binds[1] = date;
		System.arraycopy(params, 0, binds, 2, params.length);
		Object[] row = Sql.row(conn,
				"SELECT NVL(SUM(A.CAPITAL_BALANCE), 0), NVL(ROUND(SUM(NVL(A.INTEREST_BALANCE, 0) + A.CAPITAL_BALANCE * NVL(NVL("
						+ "(SELECT H.LOAN_RATE FROM T_LOAN_RATE_HISTORY H WHERE H.ACCOUNT_ID = A.ACCOUNT_ID"
						+ " AND H.LOAN_RATE_STATUS = 1 AND H.SETTLE_TIME <= CAST(? AS TIMESTAMP)"
						+ " ORDER BY H.SETTLE_TIME DESC, H.HISTORY_ID DESC FETCH FIRST ROW ONLY), A.LOAN_RATE), 0)"
						+ " * GREATEST(DATEDIFF('DAY', NVL(A.BALANCE_DATE, A.CREATE_TIME), CAST(? AS TIMESTAMP)), 0) / 365), 2), 0)"
						+ " FROM T_LOAN_ACCOUNT A WHERE " + condition,
				binds);
		return new BigDecimal[] { (BigDecimal) row[0], (BigDecimal) row[1] };
	}
}
