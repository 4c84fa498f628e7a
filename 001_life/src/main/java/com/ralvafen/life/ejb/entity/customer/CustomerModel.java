/*
 * Maps one row of a T_CUSTOMER query into a value object that has getters only. The constructor
 * reads every column from the row the caller has already positioned, and each getter returns the
 * stored value unchanged.
 */
package com.ralvafen.life.ejb.entity.customer;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * One T_CUSTOMER row: identity, contact and demographics of a customer.
 */
public class CustomerModel {
	private long customerId;
	private String realName;
	private String gender;
	private Timestamp birthday;
	private BigDecimal certiType;
	private String certiCode;
	private String countryCode;
	private String celler;
	private String email;
	private String address1;
	private String jobCode;
	private String marriageId;
	private String educationId;
	private BigDecimal policyTotalPointGb;

	/**
	 * Reads the current row of a query over T_CUSTOMER.
	 * @param rs result set positioned on the row
	 * @throws SQLException
	 */
	public CustomerModel(ResultSet rs) throws SQLException {
		// getLong turns a SQL NULL customer id into 0, whereas the BigDecimal, Timestamp and
		// String getters below yield null for NULL columns.
		customerId = rs.getLong("CUSTOMER_ID");
		realName = rs.getString("REAL_NAME");
		gender = rs.getString("GENDER");
		// The birthday is read as a Timestamp, so any time-of-day part stored in the column is
		// kept.
		birthday = rs.getTimestamp("BIRTHDAY");
		// The certificate type is kept numeric as a BigDecimal, while the certificate code next to
		// it stays text.
		certiType = rs.getBigDecimal("CERTI_TYPE");
		certiCode = rs.getString("CERTI_CODE");
		countryCode = rs.getString("COUNTRY_CODE");
		celler = rs.getString("CELLER");
		email = rs.getString("EMAIL");
		address1 = rs.getString("ADDRESS_1");
		jobCode = rs.getString("JOB_CODE");
		marriageId = rs.getString("MARRIAGE_ID");
		educationId = rs.getString("EDUCATION_ID");
		// The column read here is POLICY_TOTAL_POINTS_GB, plural, while the field and its getter
		// say Point.
		policyTotalPointGb = rs.getBigDecimal("POLICY_TOTAL_POINTS_GB");
	}

	public long getCustomerId() {
		return customerId;
	}

	public String getRealName() {
		return realName;
	}

	public String getGender() {
		return gender;
	}

	public Timestamp getBirthday() {
		return birthday;
	}

	public BigDecimal getCertiType() {
		return certiType;
	}

	public String getCertiCode() {
		return certiCode;
	}

	public String getCountryCode() {
		return countryCode;
	}

	/** Mobile number. */
	public String getCeller() {
		return celler;
	}

	public String getEmail() {
		return email;
	}

	public String getAddress1() {
		return address1;
	}

	public String getJobCode() {
		return jobCode;
	}

	public String getMarriageId() {
		return marriageId;
	}

	public String getEducationId() {
		return educationId;
	}

	public BigDecimal getPolicyTotalPointGb() {
		return policyTotalPointGb;
	}
}
