/*
 * Loads one customer's contact details from T_CUSTOMER into a mutable object: home and work
 * address, postcode and phone parts. findByPrimaryKey reads the row through a DBean on the
 * thread's connection and closes it in finally. It turns any failure, a missing customer included,
 * into a GenericException. The setters change only this object; nothing in this class writes a
 * value back to the table.
 */
package com.ralvafen.life.bean.pub.dao;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.ejb.ObjectNotFoundException;

/**
 * Customer record (T_CUSTOMER): the contact details a customer information change alters.
 */
public class Customer {
	/**
	 * Has a getter but no setter, unlike every other field, so it keeps the id the record was
	 * loaded by.
	 */
	private long customerId;
	private String tel1; // 家庭电话
	private String celler; // 移动电话
	private String email; // EMAIL
	private String address1; // 家庭住址
	private String zip1; // 家庭邮编
	/**
	 * The four district fields are filled from DISTRICT_1 through DISTRICT_4, whose column names
	 * lack the ADDRESS_1 part the field names carry.
	 */
	private String address1District1; // 家庭住址省/自治区/直辖市
	private String address1District2; // 家庭住址市
	private String address1District3; // 家庭住址区/县
	private String address1District4; // 家庭住址详细地址
	private String areaCode; // 家庭电话区号
	private String fixedTelExt; // 家庭电话局号
	private String jobAddress; // 工作住址
	private String jobZip; // 工作邮编
	private String jobTel; // 工作电话
	private String jobAddressDistrict1; // 工作住址省/自治区/直辖市
	private String jobAddressDistrict2; // 工作住址市
	private String jobAddressDistrict3; // 工作住址区/县
	private String jobAddressDistrict4; // 工作住址详细地址
	private String jobTelAreaCode; // 工作电话区号
	private String jobTelFixedTelExt; // 工作电话局号

	/**
	 * @param customerId customer id
	 * @return the customer's record
	 * @throws GenericException also when the customer does not exist
	 */
	public static Customer findByPrimaryKey(long customerId) throws GenericException {
		// The DBean joins the thread's shared connection. Inside a running transaction this read
		// therefore sees that transaction's own uncommitted changes, and closing the DBean does
		// not close the connection.
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			// The column list and the assignments below go by name, not position. A column added
			// here needs its own field and getString line before it shows on the object.
			ps = db.getConnection().prepareStatement("SELECT TEL_1, CELLER, EMAIL, ADDRESS_1, ZIP_1,"
					+ " DISTRICT_1, DISTRICT_2, DISTRICT_3, DISTRICT_4, AREA_CODE, FIXED_TEL_EXT, JOB_ADDRESS, JOB_ZIP,"
					+ " JOB_TEL, JOB_ADDRESS_DISTRICT1, JOB_ADDRESS_DISTRICT2, JOB_ADDRESS_DISTRICT3,"
					+ " JOB_ADDRESS_DISTRICT4, JOB_TEL_AREA_CODE, JOB_TEL_FIXED_TEL_EXT"
					+ " FROM T_CUSTOMER WHERE CUSTOMER_ID = ?");
			ps.setLong(1, customerId);
			rs = ps.executeQuery();
			// A missing customer raises ObjectNotFoundException, which ExceptionFactory.parse
			// wraps in a SysException with the system error code rather than returning null.
			if (!rs.next()) {
				throw new ObjectNotFoundException("T_CUSTOMER CUSTOMER_ID = " + customerId);
			}
			Customer customer = new Customer();
			// Set from the argument, because the SELECT does not return CUSTOMER_ID.
			customer.customerId = customerId;
			// getString gives null for SQL NULL, so any contact field may be null; a customer with
			// no mobile number has getCeller() == null.
			customer.tel1 = rs.getString("TEL_1");
			customer.celler = rs.getString("CELLER");
			customer.email = rs.getString("EMAIL");
			customer.address1 = rs.getString("ADDRESS_1");
			customer.zip1 = rs.getString("ZIP_1");
			customer.address1District1 = rs.getString("DISTRICT_1");
			customer.address1District2 = rs.getString("DISTRICT_2");
			customer.address1District3 = rs.getString("DISTRICT_3");
			customer.address1District4 = rs.getString("DISTRICT_4");
			customer.areaCode = rs.getString("AREA_CODE");
			customer.fixedTelExt = rs.getString("FIXED_TEL_EXT");
			customer.jobAddress = rs.getString("JOB_ADDRESS");
			customer.jobZip = rs.getString("JOB_ZIP");
			customer.jobTel = rs.getString("JOB_TEL");
			customer.jobAddressDistrict1 = rs.getString("JOB_ADDRESS_DISTRICT1");
			customer.jobAddressDistrict2 = rs.getString("JOB_ADDRESS_DISTRICT2");
			customer.jobAddressDistrict3 = rs.getString("JOB_ADDRESS_DISTRICT3");
			customer.jobAddressDistrict4 = rs.getString("JOB_ADDRESS_DISTRICT4");
			customer.jobTelAreaCode = rs.getString("JOB_TEL_AREA_CODE");
			customer.jobTelFixedTelExt = rs.getString("JOB_TEL_FIXED_TEL_EXT");
			return customer;
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, ps, db);
		}
	}

	public long getCustomerId() {
		return customerId;
	}

	public String getTel1() {
		return tel1;
	}

	/**
	 * Changes only this object; no method here stores the value in the table.
	 */
	public void setTel1(String tel1) {
		this.tel1 = tel1;
	}

	public String getCeller() {
		return celler;
	}

	public void setCeller(String celler) {
		this.celler = celler;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAddress1() {
		return address1;
	}

	/**
	 * Setting address1 leaves the four home district fields as they were; nothing here keeps them
	 * consistent with each other.
	 */
	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public String getZip1() {
		return zip1;
	}

	public void setZip1(String zip1) {
		this.zip1 = zip1;
	}

	public String getAddress1District1() {
		return address1District1;
	}

	public void setAddress1District1(String address1District1) {
		this.address1District1 = address1District1;
	}

	public String getAddress1District2() {
		return address1District2;
	}

	public void setAddress1District2(String address1District2) {
		this.address1District2 = address1District2;
	}

	public String getAddress1District3() {
		return address1District3;
	}

	public void setAddress1District3(String address1District3) {
		this.address1District3 = address1District3;
	}

	public String getAddress1District4() {
		return address1District4;
	}

	public void setAddress1District4(String address1District4) {
		this.address1District4 = address1District4;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getFixedTelExt() {
		return fixedTelExt;
	}

	public void setFixedTelExt(String fixedTelExt) {
		this.fixedTelExt = fixedTelExt;
	}

	public String getJobAddress() {
		return jobAddress;
	}

	/**
	 * Setting jobAddress does not touch jobAddressDistrict1 to jobAddressDistrict4.
	 */
	public void setJobAddress(String jobAddress) {
		this.jobAddress = jobAddress;
	}

	public String getJobZip() {
		return jobZip;
	}

	public void setJobZip(String jobZip) {
		this.jobZip = jobZip;
	}

	public String getJobTel() {
		return jobTel;
	}

	/**
	 * The work phone is held in three independent fields: jobTel, jobTelAreaCode and
	 * jobTelFixedTelExt. Changing one does not update the others.
	 */
	public void setJobTel(String jobTel) {
		this.jobTel = jobTel;
	}

	public String getJobAddressDistrict1() {
		return jobAddressDistrict1;
	}

	public void setJobAddressDistrict1(String jobAddressDistrict1) {
		this.jobAddressDistrict1 = jobAddressDistrict1;
	}

	public String getJobAddressDistrict2() {
		return jobAddressDistrict2;
	}

	public void setJobAddressDistrict2(String jobAddressDistrict2) {
		this.jobAddressDistrict2 = jobAddressDistrict2;
	}

	public String getJobAddressDistrict3() {
		return jobAddressDistrict3;
	}

	public void setJobAddressDistrict3(String jobAddressDistrict3) {
		this.jobAddressDistrict3 = jobAddressDistrict3;
	}

	public String getJobAddressDistrict4() {
		return jobAddressDistrict4;
	}

	public void setJobAddressDistrict4(String jobAddressDistrict4) {
		this.jobAddressDistrict4 = jobAddressDistrict4;
	}

	public String getJobTelAreaCode() {
		return jobTelAreaCode;
	}

	public void setJobTelAreaCode(String jobTelAreaCode) {
		this.jobTelAreaCode = jobTelAreaCode;
	}

	public String getJobTelFixedTelExt() {
		return jobTelFixedTelExt;
	}

	public void setJobTelFixedTelExt(String jobTelFixedTelExt) {
		this.jobTelFixedTelExt = jobTelFixedTelExt;
	}
}
