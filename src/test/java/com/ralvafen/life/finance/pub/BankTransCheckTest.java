package com.ralvafen.life.finance.pub;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvafen.life.bean.pub.common.AppException;
import com.ralvafen.life.bean.pub.common.DBean;

import java.sql.Statement;

import org.junit.Test;

/**
 * Banks an organ opens to transfers, by transfer type and currency.
 */
public class BankTransCheckTest {

	@Test
	public void bankMustBeOpenToTheTransferAndCurrency() throws Exception {
		DBean db = new DBean();
		db.connect();
		Statement st = db.getConnection().createStatement();
		st.execute("INSERT INTO T_BANK_TRANS_CONFIG (ORGAN_ID, BANK_CODE, ACCOUNT_TYPE, TRANS_TYPE, MONEY_ID)"
				+ " VALUES (930401, '0004', 7, 1, 2)");
		st.close();
		db.close();
		BankTransCheck check = new BankTransCheck();
		assertTrue(check.checkExistTransBankNew("930401", "0004", "7", "1", "2"));
		assertFalse(check.checkExistTransBankNew("930401", "0004", "7", "1", "3"));
		assertFalse(check.checkExistTransBankNew("930401", "0004", "7", "0", "2"));
		check.checkExistTransBankWithGroup("930401", "0004", "7", null);
		try {
			check.checkExistTransBankWithGroup("930401", "0004", "8", null);
			fail();
		} catch (AppException e) {
			// account type 8 is not open
		}
	}
}
