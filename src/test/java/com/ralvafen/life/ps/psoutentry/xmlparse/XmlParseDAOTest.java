package com.ralvafen.life.ps.psoutentry.xmlparse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ralvafen.life.bean.pub.common.GenericException;

import org.junit.Test;

/**
 * The operator the interface jobs run as.
 */
public class XmlParseDAOTest {

	@Test
	public void interfaceOperatorIsAnEmployee() throws Exception {
		assertEquals(0, new XmlParseDAO().getLifeUser("0").getEmpId());
		try {
			new XmlParseDAO().getLifeUser("939999");
			fail();
		} catch (GenericException e) {
			// no such employee
		}
	}
}
