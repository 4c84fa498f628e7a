/*
 * Stand-in for the web-office renewal-collection service of the larger system's e-commerce module
 * (functionid018, 自动续保交费通知服务). The request names the policy in POLICY_CODE under its root
 * element; the answer (RESPONSE) gives RETURN_FLAG 0 and a PREM element (PREM_ID, DUE_TIME
 * yyyy-mm-dd, PERIOD_PREM) for each renewal premium of the policy still due (T_POLICY_PREM,
 * FEE_TYPE 24, FEE_STATUS 0), or RETURN_FLAG 1 and RETURN_MESSAGE when there is no such policy.
 */
package com.ralvafen.life.elec.portal.weboffice;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.Tools;

import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * 续期收费.
 */
public class RenewCollectionBean {

	/**
	 * @param requestXml the request
	 * @return the answer
	 * @throws Exception when the request is no XML
	 */
	public String processFeeXml(String requestXml) throws Exception {
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		String policyCode = builder.build(new StringReader(requestXml)).getRootElement()
				.getChildTextTrim("POLICY_CODE");
		Element answer = new Element("RESPONSE");
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("SELECT P.PREM_ID, TO_CHAR(P.DUE_TIME, 'yyyy-mm-dd'),"
					+ " P.PERIOD_PREM FROM T_CONTRACT_MASTER M LEFT JOIN T_POLICY_PREM P ON P.POLICY_ID = M.POLICY_ID"
					+ " AND P.FEE_TYPE = 24 AND P.FEE_STATUS = 0 WHERE M.POLICY_CODE = ? ORDER BY P.DUE_TIME");
			ps.setString(1, policyCode);
			rs = ps.executeQuery();
			boolean found = false;
			while (rs.next()) {
				found = true;
				if (rs.getString(1) != null) {
					answer.addContent(new Element("PREM")
							.addContent(new Element("PREM_ID").setText(rs.getString(1)))
							.addContent(new Element("DUE_TIME").setText(rs.getString(2)))
							.addContent(new Element("PERIOD_PREM").setText(rs.getString(3))));
				}
			}
			answer.addContent(0, new Element("RETURN_FLAG").setText(found ? "0" : "1"));
			if (!found) {
				answer.addContent(new Element("RETURN_MESSAGE").setText("保单号不存在"));
			}
		} finally {
			Tools.clear(rs, ps, db);
		}
		return new XMLOutputter().outputString(new Document(answer));
	}
}
