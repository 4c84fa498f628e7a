package com.ralvafen.life.ps.common.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.ejb.entity.contractmaster.ContractMasterDAOFactory;
import com.ralvafen.life.ejb.entity.contractproduct.ContractProductModel;
import com.ralvafen.life.ejb.entity.policychange.PolicyChangeDAOFactory;
import com.ralvafen.life.ejb.entity.policychange.PolicyChangeModel;
import com.ralvafen.life.ejb.entity.policyfeelog.PolicyFeeLogModel;

import java.math.BigDecimal;
import java.sql.Statement;
import java.sql.Timestamp;

import org.junit.Test;

/**
 * The rows the policy services work on: a change from its creation to its withdrawal, the policy,
 * its products, the fees of a change and the configuration of an invest product.
 */
public class UnitsDataTest {

	private static void sql(String text) throws Exception {
		DBean db = new DBean();
		db.connect();
		Statement st = db.getConnection().createStatement();
		st.execute(text);
		st.close();
		db.close();
	}

	@Test
	public void changeIsCreatedStoredAndWithdrawn() throws Exception {
		PolicyChangeModel model = new PolicyChangeModel();
		model.setPolicyId(new BigDecimal(930001));
		model.setServiceId(new BigDecimal(204));
		model.setChangeStatus("0");
		model.setBizChannel("9");
		model.setPolicyLoanAmt(new BigDecimal("1000.50"));
		model.setApplyTime(Timestamp.valueOf("2024-03-01 10:00:00"));
		long changeId = PolicyChangeDAOFactory.getDAO().create(model).getChangeId();

		PolicyChangeModel loaded = UnitsData.getPolicyChangeModel(changeId);
		assertEquals(Long.valueOf(changeId), loaded.getChangeId());
		assertEquals(new BigDecimal(204), loaded.getServiceId());
		assertEquals("9", loaded.getBizChannel());
		assertEquals(new BigDecimal("1000.50"), loaded.getPolicyLoanAmt());
		assertEquals(Timestamp.valueOf("2024-03-01 10:00:00"), loaded.getApplyTime());
		loaded.setChangeRecord("receipt");
		UnitsData.storePolicyChangeModel(loaded);
		assertEquals("receipt", UnitsData.getPolicyChangeModelForUpdate(changeId).getChangeRecord());

		UnitsData.setPolicyChangeStatus(changeId, "-1", 7);
		PolicyChangeModel withdrawn = UnitsData.getPolicyChangeModel(changeId);
		assertEquals("-1", withdrawn.getChangeStatus());
		assertEquals(new BigDecimal(7), withdrawn.getHandlerId());
		assertEquals("receipt", withdrawn.getChangeRecord());
		try {
			UnitsData.getPolicyChangeModel(939999);
			fail();
		} catch (GenericException e) {
			// no such change
		}
	}

	@Test
	public void policyIsFoundByIdCodeOrSendCode() throws Exception {
		sql("INSERT INTO T_CONTRACT_MASTER (POLICY_ID, POLICY_CODE, SEND_CODE, HEAD_ID, MONEY_ID)"
				+ " VALUES (930002, 'P930002', 'S930002', 86, 1)");
		assertEquals("P930002", UnitsData.getContractMasterModel(930002).getPolicyCode());
		assertEquals(930002, ContractMasterDAOFactory.getDAO().findModelBySendCode("S930002").getPolicyId());
		assertEquals(86, ContractMasterDAOFactory.getDAO().findModelByPolicyCode("P930002").getHeadId());
		try {
			ContractMasterDAOFactory.getDAO().findModelByPolicyCode("P939999");
			fail();
		} catch (GenericException e) {
			// callers report a missing policy
		}
	}

	@Test
	public void ridersFollowTheirMainProduct() throws Exception {
		sql("INSERT INTO T_CONTRACT_PRODUCT (ITEM_ID, POLICY_ID, MASTER_ID, PRODUCT_ID, LIABILITY_STATE)"
				+ " VALUES (930012, 930010, 930011, 2, 3), (930011, 930010, NULL, 1, 1)");
		ContractProductModel[] products = UnitsData.getContractProductModelByPolicyID(930010);
		assertEquals(930011, products[0].getItemId());
		assertEquals(930012, products[1].getItemId());
		assertEquals(new BigDecimal(3), products[1].getLiabilityState());
		assertEquals(930011, UnitsData.getMasterProductModelByPolicyID(930010).getItemId());
		assertNull(UnitsData.getContractProductModel(939999));
	}

	@Test
	public void newFeesAreReadAndTheirPaymentStored() throws Exception {
		sql("INSERT INTO T_POLICY_FEE_LOG (FEE_ID, CHANGE_ID, OLD_NEW, FEE_TYPE, PAY_MODE) VALUES"
				+ " (930021, 930020, '2', 38, 1), (930022, 930020, '1', 38, 1), (930023, 930020, '2', 146, 1)");
		PolicyFeeLogModel[] fees = UnitsData.getPolicyUnitFeeLogModelByChangeId(930020, "2", null);
		assertEquals(2, fees.length);
		assertEquals(1, UnitsData.getPolicyUnitFeeLogModelByChangeId(930020, "2", new BigDecimal(146)).length);
		fees[0].setPayMode(new BigDecimal(3));
		fees[0].setBankCode("0004");
		fees[0].setBankAccount("6222001");
		UnitsData.storePolicyFeeLogModel(fees[0]);
		fees = UnitsData.getPolicyUnitFeeLogModelByChangeId(930020, "2", null);
		assertEquals(new BigDecimal(3), fees[0].getPayMode());
		assertEquals("6222001", fees[0].getBankAccount());
		assertEquals(new BigDecimal(1), fees[1].getPayMode());
	}

	@Test
	public void productConfigIsTheRowWithoutFund() throws Exception {
		sql("INSERT INTO T_CS_PROD_OPER_CFG (PRODUCT_ID, FUND_CODE, MIN_REMAIN_UNITS, IS_LAST_VALID)"
				+ " VALUES (93003, 'F930', 100, 'N'), (93003, NULL, 0, 'Y')");
		BigDecimal productId = new BigDecimal(93003);
		assertEquals("Y", UnitsData.getCsProdOperCfgModelByProductIdAndFundCode(productId, null).getIsLastValid());
		assertEquals(0, new BigDecimal(100).compareTo(
				UnitsData.getCsProdOperCfgModelByProductIdAndFundCode(productId, "F930").getMinRemainUnits()));
	}
}
