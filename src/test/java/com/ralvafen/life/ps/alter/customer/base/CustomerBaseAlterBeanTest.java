package com.ralvafen.life.ps.alter.customer.base;

import static org.junit.Assert.assertEquals;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.dao.Customer;

import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

/**
 * 客户基本资料变更: the customer takes the contact details given, logged before and after the
 * change.
 */
public class CustomerBaseAlterBeanTest {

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
	public void customerTakesTheDetailsGiven() throws Exception {
		sql("INSERT INTO T_CUSTOMER (CUSTOMER_ID, CELLER, EMAIL, JOB_ZIP) VALUES (950501, '13800000000', 'a@b.c', '100000')");
		Customer customer = Customer.findByPrimaryKey(950501L);
		customer.setCeller("13900000000");
		customer.setJobZip(null);

		new CustomerBaseAlterBean(950521L).saveCustomerModifyInfo(950511L, customer, "1");
		assertEquals("13900000000 a@b.c ", sql("SELECT CELLER || ' ' || EMAIL || ' ' || JOB_ZIP FROM T_CUSTOMER WHERE CUSTOMER_ID = 950501"));
		assertEquals("13800000000 100000", sql("SELECT CELLER || ' ' || JOB_ZIP FROM T_CUSTOMER_LOG WHERE CHANGE_ID = 950521 AND POLICY_ID = 950511 AND OLD_NEW = '1'"));
		assertEquals("13900000000", sql("SELECT CELLER FROM T_CUSTOMER_LOG WHERE CHANGE_ID = 950521 AND OLD_NEW = '2'"));
	}
}
