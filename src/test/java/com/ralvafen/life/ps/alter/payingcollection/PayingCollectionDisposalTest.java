package com.ralvafen.life.ps.alter.payingcollection;

import static org.junit.Assert.assertEquals;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.ps.alter.normalcancel.NormalCancelDAO;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;

import org.junit.Test;

/**
 * 生存金领取: a bonus account is paid out under the change as a payable of it, and the draw
 * counts as bonus drawn from the product for other changes.
 */
public class PayingCollectionDisposalTest {

	private static String sql(String text) throws Exception {
		DBean db = new DBean();
		db.connect();
		Statement st = db.getConnection().createStatement();
		String value = null;
		if (st.execute(text)) {
			ResultSet rs = st.getResultSet();
			rs.next();
			value = rs.getString(1);
		}
		st.close();
		db.close();
		return value;
	}

	@Test
	public void bonusAccountIsPaidOutAndCountsAsDrawn() throws Exception {
		sql("INSERT INTO T_CONTRACT_MASTER (POLICY_ID, POLICY_CODE, MONEY_ID, PAY_MODE) VALUES (950301, 'P950301', 1, 3)");
		sql("INSERT INTO T_CUST_DEPOSIT (POLICY_ID, ITEM_ID, ACCOUNT_CODE, DEPOSIT_TYPE, INTEREST_CAPITAL) VALUES (950301, 950311, 'A950311', 10, 80)");
		sql("INSERT INTO T_CUST_DEPOSIT (POLICY_ID, ITEM_ID, ACCOUNT_CODE, DEPOSIT_TYPE, INTEREST_CAPITAL) VALUES (950301, 950311, 'U950311', 13, 500)");

		new PayingCollectionDisposal(null).doDisposeAmount(950321L, 950301L, 10, 0L, 80.5);
		assertEquals("0", sql("SELECT INTEREST_CAPITAL FROM T_CUST_DEPOSIT WHERE ACCOUNT_CODE = 'A950311'"));
		assertEquals("500", sql("SELECT INTEREST_CAPITAL FROM T_CUST_DEPOSIT WHERE ACCOUNT_CODE = 'U950311'"));
		assertEquals("1", sql("SELECT COUNT(*) FROM T_POLICY_FEE_LOG WHERE CHANGE_ID = 950321 AND OLD_NEW = '2' AND FEE_TYPE = 152 AND FEE_AMOUNT = 80.5 AND MONEY_ID = 1 AND PAY_MODE = 3"));

		Timestamp now = new Timestamp(System.currentTimeMillis() + 1000);
		assertEquals(0, new BigDecimal(80).compareTo((BigDecimal) NormalCancelDAO.getAllBonus(0L, 950311L, now).get("bonus")));
		assertEquals(0, ((BigDecimal) NormalCancelDAO.getAllBonus(950321L, 950311L, now).get("bonus")).signum());
	}
}
