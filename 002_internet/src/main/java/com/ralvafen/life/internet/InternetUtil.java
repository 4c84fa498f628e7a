package com.ralvafen.life.internet;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.ps.psoutentry.event.CSHttpServletRequest;
import com.ralvafen.pub.util.DateUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Helpers of the internet interface: parameter checks, result sets as lists of maps, the error
 * replies {RETURN_FLAG:"1", CHANGE_ID:"", RETURN_MESSAGE:text} and the application data of a
 * change.
 */
public class InternetUtil {

	/**
	 * @return true when the value is given: not null and not ""
	 */
	public static boolean checkIsNull(Object value) {
		return value != null && !"".equals(value);
	}

	/**
	 * @return the error reply of a missing or empty parameter
	 */
	public static List returnErrorMap() {
		List list = new ArrayList();
		list.add(errorMap("参数为空"));
		return list;
	}

	/**
	 * @return the error reply of the exception, as a list
	 */
	public static List returnErrorMap(Exception e) {
		List list = new ArrayList();
		list.add(returnErrorMap3(e));
		return list;
	}

	/**
	 * @return the error reply of the exception, as a map
	 */
	public static Map returnErrorMap2(Exception e) {
		return returnErrorMap3(e);
	}

	/**
	 * @return the error reply of the exception: a GenericException's description, else its
	 *         message
	 */
	public static HashMap returnErrorMap3(Exception e) {
		return errorMap(e instanceof GenericException ? ((GenericException) e)
				.getErrorDescription("211") : e.getMessage());
	}

	private static HashMap errorMap(String message) {
		HashMap map = new HashMap();
		map.put("RETURN_FLAG", "1");
		map.put("CHANGE_ID", "");
		map.put("RETURN_MESSAGE", message);
		return map;
	}

	/**
	 * Reads the result set to its end; rs is left open.
	 * @return one map per row, keyed by the column labels, values as text
	 */
	public static List transRowRsToList(ResultSet rs) throws SQLException {
		List list = new ArrayList();
		ResultSetMetaData meta = rs.getMetaData();
		while (rs.next()) {
			HashMap row = new HashMap();
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				row.put(meta.getColumnLabel(i), rs.getString(i));
			}
			list.add(row);
		}
		return list;
	}

	/**
	 * The request of an event built from a request map: the map's entries become attributes of
	 * the request, where the policy-service disposals read their input.
	 * @param request the servlet request, or null outside one (a CSHttpServletRequest is used)
	 * @return the request
	 */
	public static HttpServletRequest toRequest(HttpServletRequest request, Map map) {
		HttpServletRequest eventRequest = request == null ? new CSHttpServletRequest() : request;
		for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			eventRequest.setAttribute(String.valueOf(entry.getKey()), entry.getValue());
		}
		return eventRequest;
	}

	/**
	 * 保全信息落地: the application data of the change as checkCsApplyInfoPub checked it. A value
	 * not given (blanked by the channel's configuration) keeps the change's.
	 * @param changeId 变更ID
	 * @param applyInfo APPLY_TYPE, APPLICANT_NAME, CERTI_TYPE, CERTI_CODE, APPLY_WAY, MODIFY_CAUSE,
	 *            APPLY_DATE and VALIDATE_DATE (yyyy-MM-dd)
	 * @throws GenericException
	 */
	public void savePolicyChangeApplyInfo(long changeId, Map applyInfo) throws GenericException {
		DBean db = new DBean();
		PreparedStatement ps = null;
		try {
			db.connect();
			ps = db.getConnection().prepareStatement("UPDATE T_POLICY_CHANGE SET APPLY_TYPE = NVL(?, "
					+ "APPLY_TYPE), APPLY_NAME = NVL(?, APPLY_NAME), CERTI_TYPE = NVL(?, CERTI_TYPE), "
					+ "CERTI_CODE = NVL(?, CERTI_CODE), SERVICE_TYPE = NVL(?, SERVICE_TYPE), "
					+ "CHANGE_CAUSE = NVL(?, CHANGE_CAUSE), APPLY_TIME = NVL(?, APPLY_TIME), "
					+ "VALIDATE_TIME = NVL(?, VALIDATE_TIME) WHERE CHANGE_ID = ?");
			String[] keys = { "APPLY_TYPE", "APPLICANT_NAME", "CERTI_TYPE", "CERTI_CODE",
					"APPLY_WAY", "MODIFY_CAUSE", "APPLY_DATE", "VALIDATE_DATE" };
			for (int i = 0; i < keys.length; i++) {
				String value = Tools.emptyStringToNull(Tools.toString(applyInfo.get(keys[i])));
				if (keys[i].endsWith("_DATE")) {
					ps.setTimestamp(i + 1, value == null ? null : DateUtil.getTimestamp(value));
				} else {
					ps.setString(i + 1, value);
				}
			}
			ps.setLong(keys.length + 1, changeId);
			ps.executeUpdate();
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(null, ps, db);
		}
	}
}
