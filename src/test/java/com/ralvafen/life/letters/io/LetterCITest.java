package com.ralvafen.life.letters.io;

import static org.junit.Assert.assertEquals;

import com.ralvafen.life.bean.pub.common.DBean;

import java.math.BigDecimal;
import java.sql.Statement;

import org.junit.Test;

/**
 * The medical check fee kept back when a policy is cancelled in the free-look period.
 */
public class LetterCITest {

	@Test
	public void onlyChecksOfTreatedProblemsCount() throws Exception {
		DBean db = new DBean();
		db.connect();
		Statement st = db.getConnection().createStatement();
		st.execute("INSERT INTO T_POLICY_PROBLEM (POLICY_ID, ITEM_ID, TREAT_STATUS) VALUES (930301, 930311, 4), (930301, 930312, 1)");
		st.execute("INSERT INTO T_POLICY_CHECK (ITEM_ID, CHARGE_SUM) VALUES (930311, 120), (930311, 30), (930312, 500)");
		st.close();
		db.close();
		assertEquals(0, new BigDecimal(150).compareTo(LetterCI.getCheckFeeAmount(new BigDecimal(930301))));
		assertEquals(0, BigDecimal.ZERO.compareTo(LetterCI.getCheckFeeAmount(new BigDecimal(939999))));
	}
}
