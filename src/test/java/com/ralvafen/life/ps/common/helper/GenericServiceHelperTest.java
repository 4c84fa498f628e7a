package com.ralvafen.life.ps.common.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.ps.common.framework.UnitsData;

import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The change receipt every change job returns as RETURN_MESSAGE, and the check of a change just
 * applied for.
 */
public class GenericServiceHelperTest {

	private static void sql(String text) throws Exception {
		DBean db = new DBean();
		db.connect();
		Statement st = db.getConnection().createStatement();
		st.execute(text);
		st.close();
		db.close();
	}

	@BeforeClass
	public static void rows() throws Exception {
		sql("INSERT INTO T_CONTRACT_MASTER (POLICY_ID, POLICY_CODE) VALUES (920001, 'P920001')");
		sql("INSERT INTO T_POLICY_CHANGE (CHANGE_ID, POLICY_ID, SERVICE_ID, CHANGE_STATUS) VALUES (920011, 920001, 104, '0')");
		sql("INSERT INTO T_POLICY_CHANGE (CHANGE_ID, POLICY_ID, SERVICE_ID, CHANGE_STATUS) VALUES (920012, 920001, 204, '3')");
		sql("INSERT INTO T_CONTRACT_LOG (CHANGE_ID, POLICY_ID, OLD_NEW, ADDRESS_FEE, BALANCE_PREM) VALUES (920011, 920001, '1', 'A', 5)");
		sql("INSERT INTO T_CONTRACT_LOG (CHANGE_ID, POLICY_ID, OLD_NEW, ADDRESS_FEE, BALANCE_PREM) VALUES (920011, 920001, '2', 'B', 5)");
		sql("INSERT INTO T_LOAN_ACCOUNT_LOG (CHANGE_ID, ACCOUNT_ID, OLD_NEW, CAPITAL_BALANCE) VALUES (920012, 7, '1', 0)");
		sql("INSERT INTO T_LOAN_ACCOUNT_LOG (CHANGE_ID, ACCOUNT_ID, OLD_NEW, CAPITAL_BALANCE) VALUES (920012, 7, '2', 5000)");
		sql("INSERT INTO T_LOAN_ACCOUNT_LOG (CHANGE_ID, ACCOUNT_ID, OLD_NEW, CAPITAL_BALANCE) VALUES (920012, 8, '2', 100)");
		sql("INSERT INTO T_POLICY_FEE_LOG (CHANGE_ID, POLICY_ID, OLD_NEW, FEE_TYPE, FEE_AMOUNT) VALUES (920012, 920001, '2', 38, 3000)");
		sql("INSERT INTO T_POLICY_FEE_LOG (CHANGE_ID, POLICY_ID, OLD_NEW, FEE_TYPE, FEE_AMOUNT) VALUES (920012, 920001, '2', 38, 2000)");
		sql("INSERT INTO T_POLICY_FEE_LOG (CHANGE_ID, POLICY_ID, OLD_NEW, FEE_TYPE, FEE_AMOUNT) VALUES (920012, 920001, '1', 146, 7)");
	}

	@Test
	public void receiptShowsAlteredValuesAndNewFees() throws Exception {
		assertEquals("保单号P920001 变更项目保单基本信息变更: ADDRESS_FEE 原A 新B",
				new GenericServiceHelper().getChangeRecord(920011L, 1));
		assertEquals("保单号P920001 变更项目保单基本信息变更: ADDRESS_FEE 原A 新B",
				new PolicyBaseinfoAlterHelper().getInternetChangeRecord(920011L));
		// Account 8 has no old image, and the old fee log is not part of the receipt.
		assertEquals("保单号P920001 变更项目保单贷款: 贷款账户7 CAPITAL_BALANCE 原0 新5000 费用类型38 金额5000.00",
				ServiceHelperFactory.getServiceHelper(204L).getChangeRecord(920012L, 1));
		try {
			new GenericServiceHelper().getChangeRecord(920099L, 1);
			fail();
		} catch (GenericException e) {
			assertEquals(1000043L, e.getErrorCode());
		}
	}

	@Test
	public void checkServiceNeedsTheChangeOfThePolicyInEntry() throws Exception {
		GenericServiceHelper helper = new GenericServiceHelper();
		helper.checkService(UnitsData.getContractMasterModel(920001L),
				UnitsData.getPolicyChangeModel(920011L), null);
		try {
			helper.checkService(UnitsData.getContractMasterModel(920001L),
					UnitsData.getPolicyChangeModel(920012L), null);
			fail();
		} catch (GenericException e) {
			assertEquals("校验不通过(保全变更不在录入状态)", e.getErrorDescription("211"));
		}
	}
}
