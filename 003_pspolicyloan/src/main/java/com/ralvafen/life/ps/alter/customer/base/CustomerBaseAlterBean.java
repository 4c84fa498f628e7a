package com.ralvafen.life.ps.alter.customer.base;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.bean.pub.dao.Customer;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * 客户基本信息变更: the contact details of a customer, changed under a change.
 */
public class CustomerBaseAlterBean {
	/**
	 * The T_CUSTOMER columns of the contact details, in the order saveCustomerModifyInfo reads
	 * them.
	 */
	private static final String COLUMNS = "TEL_1, CELLER, EMAIL, ADDRESS_1, ZIP_1, DISTRICT_1, "
			+ "DISTRICT_2, DISTRICT_3, DISTRICT_4, AREA_CODE, FIXED_TEL_EXT, JOB_ADDRESS, JOB_ZIP, "
			+ "JOB_TEL, JOB_ADDRESS_DISTRICT1, JOB_ADDRESS_DISTRICT2, JOB_ADDRESS_DISTRICT3, "
			+ "JOB_ADDRESS_DISTRICT4, JOB_TEL_AREA_CODE, JOB_TEL_FIXED_TEL_EXT";

	private long changeId;

	/**
	 * @param changeId 变更ID
	 */
	public CustomerBaseAlterBean(long changeId) {
		this.changeId = changeId;
	}

	/**
	 * Saves the customer's contact details as given, with the customer's details before ('1')
	 * and after ('2') the change in T_CUSTOMER_LOG.
	 * @param policyId 保单ID
	 * @param customer the customer with the changed details
	 * @param policyType 保单类型 (the details are the customer's whatever the policy's type)
	 * @throws GenericException
	 */
	public void saveCustomerModifyInfo(long policyId, Customer customer, String policyType)
			throws GenericException {
		String[] contact = { customer.getTel1(), customer.getCeller(), customer.getEmail(),
				customer.getAddress1(), customer.getZip1(), customer.getAddress1District1(),
				customer.getAddress1District2(), customer.getAddress1District3(),
				customer.getAddress1District4(), customer.getAreaCode(), customer.getFixedTelExt(),
				customer.getJobAddress(), customer.getJobZip(), customer.getJobTel(),
				customer.getJobAddressDistrict1(), customer.getJobAddressDistrict2(),
				customer.getJobAddressDistrict3(), customer.getJobAddressDistrict4(),
				customer.getJobTelAreaCode(), customer.getJobTelFixedTelExt() };
		String log = "INSERT INTO T_CUSTOMER_LOG (CHANGE_ID, POLICY_ID, OLD_NEW, CUSTOMER_ID, "
				+ COLUMNS + ") SELECT ?, ?, ?, CUSTOMER_ID, " + COLUMNS
				+ " FROM T_CUSTOMER WHERE CUSTOMER_ID = ?";
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			Connection conn = db.getConnection();
			ps = conn.prepareStatement(log);
			ps.setLong(1, changeId);
			ps.setLong(2, policyId);
			ps.setString(3, "1");
			ps.setLong(4, customer.getCustomerId());
			ps.executeUpdate();
			ps.close();
			ps = conn.prepareStatement("UPDATE T_CUSTOMER SET " + COLUMNS.replace(",", " = ?,")
					+ " = ?, UPDATE_TIME = SYSDATE WHERE CUSTOMER_ID = ?");
			for (int i = 0; i < contact.length; i++) {
				ps.setString(i + 1, contact[i]);
			}
			ps.setLong(contact.length + 1, customer.getCustomerId());
			ps.executeUpdate();
			ps.close();
			ps = conn.prepareStatement(log);
			ps.setLong(1, changeId);
			ps.setLong(2, policyId);
			ps.setString(3, "2");
			ps.setLong(4, customer.getCustomerId());
			ps.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
	}
}
