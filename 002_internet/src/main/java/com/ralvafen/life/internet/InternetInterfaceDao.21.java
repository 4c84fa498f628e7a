/*
 * Looks up policy, channel, product, certificate-type and account-binding data through DBean
 * connections, and filters product and policy value maps by channel display settings. Each query
 * method opens its own DBean, binds parameters on a PreparedStatement and releases the result set,
 * statement and bean through Tools.clear in a finally block. No state is shared between calls. The
 * two display helpers take channel configuration rows carrying item_symbol and IF_DISPLAY, and
 * either blank a value with "" or keep it as it is.
 */
package com.ralvafen.life.internet;

import com.ralvafen.framework.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Log;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.ps.pspolicyloan.PolicyLoanDAO;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Database lookups for policies, business channels, products, certificate types
 * and account bindings, along with helpers that filter channel display settings.
 */
public class InternetInterfaceDao {

	/**
	 * 返回产品对应的是否显示判断Map
	 * @param productlist
	 * @param channelCfgList
	 * @return
	 * @throws Exception
	 */
	public List getCheckChannelCfg(List productlist, List channelCfgList) throws Exception {
		// Returns null, not an empty list, when either input is null; an empty productlist gives
		// an empty list.
		List list = null;
		if (productlist == null || channelCfgList == null)
			return null;

		list = new ArrayList();
		HashMap map = new HashMap();

		// The product maps are changed in place, so the returned list holds the caller's own map
		// objects, not copies.
		for (int i = 0; i < productlist.size(); i++) {
			map = (HashMap) productlist.get(i);
			// PRODUCT_NUM and the two surrender values are read once, before the config loop. A
			// later "Y" row can therefore restore a value that an earlier "N" row blanked: with
			// rows N then Y, PRODUCT_NUM ends as its original value.
			String PRODUCT_NUM = (String) map.get("PRODUCT_NUM");
			BigDecimal SURR_VALUE = (BigDecimal) map.get("SURR_VALUE");
			BigDecimal OTHER_SURR_VALUE = (BigDecimal) map.get("OTHER_SURR_VALUE"); // 其他渠道退保时现金价值

			for (int j = 0; j < channelCfgList.size(); j++) {

				HashMap map2 = (HashMap) channelCfgList.get(j);
				String name = (String) map2.get("item_symbol");
				String flag = (String) map2.get("IF_DISPLAY");
				if (map2 != null) {
					if ("PRODUCT_NUM".equals(name)) {
						if ("Y".equals(flag))
							map.put("PRODUCT_NUM", PRODUCT_NUM);

						else if ("N".equals(flag))
							map.put("PRODUCT_NUM", "");

					}

					// PRODUCT_ID, PRODUCT_NAME, DRAWED_BONUS and LIA_STATE_NAME are re-read from
					// the map itself, so once an "N" row sets them to "", a later "Y" keeps "". A
					// config row for any other item rewrites the current value, and that adds a
					// null entry if the key was missing.
					if ("PRODUCT_ID".equals(name)) {
						if ("Y".equals(flag)) {
							map.put("PRODUCT_ID", map.get("PRODUCT_ID"));
							map.put("PRODUCT_NAME", map.get("PRODUCT_NAME"));
						} else if ("N".equals(flag)) {
							map.put("PRODUCT_ID", "");
							map.put("PRODUCT_NAME", "");
						}
					} else {
						map.put("PRODUCT_ID", map.get("PRODUCT_ID"));
						map.put("PRODUCT_NAME", map.get("PRODUCT_NAME"));
					}

					if ("DRAWED_BONUS".equals(name)) {
						if ("Y".equals(flag))
							map.put("DRAWED_BONUS", map.get("DRAWED_BONUS"));
						else if ("N".equals(flag))
							map.put("DRAWED_BONUS", "");
					} else {
						map.put("DRAWED_BONUS", map.get("DRAWED_BONUS"));
					}

					if ("LIA_STATE_NAME".equals(name)) {
						if ("Y".equals(flag))
							map.put("LIA_STATE_NAME", map.get("LIA_STATE_NAME"));
						else if ("N".equals(flag))
							map.put("LIA_STATE_NAME", "");
					} else {
						map.put("LIA_STATE_NAME", map.get("LIA_STATE_NAME"));
					}

					//退保额(其他渠道)
					if ("OTHER_SURRENDERS".equals(name)) {
						if ("Y".equals(flag))
							map.put("OTHER_SURR_VALUE", OTHER_SURR_VALUE);
						else if ("N".equals(flag))
							map.put("OTHER_SURR_VALUE", "");
					}

					if ("SURR_VALUE".equals(name)) {
						if ("Y".equals(flag))
							map.put("SURR_VALUE", SURR_VALUE);
						else if ("N".equals(flag))
							map.put("SURR_VALUE", "");
					}
				}
			}
			// A map is added even when channelCfgList is empty, and then it is unchanged.
			list.add(map);
		}
		return list;
	}

	/**
	 * 判断是否显示保单的Map
	 * @param map
	 * @param channelCfgList
	 * @return
	 */
	public HashMap getCheckChannelCfgMap(Map map, List channelCfgList) {
		// Builds a new map holding only the values that have a config row flagged "Y" or "N".
		// Items with no row, or with any other flag, are left out of the result entirely, unlike
		// the per-product helper. The config symbols T_BONUS_BALANCE and C_SURVIVAL_VALUE map to
		// the keys TERMINAL_BONUS_BALANCE and CANCEL_SURVIVAL_VALUE. If one item has more than one
		// row, the last row decides.
		HashMap hash = new HashMap();
		BigDecimal TOTAL_CANCEL = (BigDecimal) map.get("TOTAL_CANCEL");
		BigDecimal CANCEL_SURVIVAL_VALUE = (BigDecimal) map.get("CANCEL_SURVIVAL_VALUE");
		BigDecimal TERMINAL_BONUS_BALANCE = (BigDecimal) map.get("TERMINAL_BONUS_BALANCE");
		BigDecimal BONUS_BALANCE = (BigDecimal) map.get("BONUS_BALANCE");// 红利余额
		BigDecimal CANCEL_PRODUCT = (BigDecimal) map.get("CANCEL_PRODUCT");
		for (int i = 0; i < channelCfgList.size(); i++) {

			HashMap map2 = (HashMap) channelCfgList.get(i);
			String name = (String) map2.get("item_symbol");
			String flag = (String) map2.get("IF_DISPLAY");

			if ("TOTAL_CANCEL".equals(name)) {
				if ("Y".equals(flag))
					hash.put("TOTAL_CANCEL", TOTAL_CANCEL);
				else if ("N".equals(flag))
					hash.put("TOTAL_CANCEL", "");
			}

			if ("BONUS_BALANCE".equals(name)) {
				if ("Y".equals(flag))
					hash.put("BONUS_BALANCE", BONUS_BALANCE);
				else if ("N".equals(flag))
					hash.put("BONUS_BALANCE", "");
			}

			if ("T_BONUS_BALANCE".equals(name)) {
				if ("Y".equals(flag))
					hash.put("TERMINAL_BONUS_BALANCE", TERMINAL_BONUS_BALANCE);
				else if ("N".equals(flag))
					hash.put("TERMINAL_BONUS_BALANCE", "");
			}

			if ("C_SURVIVAL_VALUE".equals(name)) {
				if ("Y".equals(flag))
					hash.put("CANCEL_SURVIVAL_VALUE", CANCEL_SURVIVAL_VALUE);
				else if ("N".equals(flag))
					hash.put("CANCEL_SURVIVAL_VALUE", "");
			}

			if ("CANCEL_PRODUCT".equals(name)) {
				if ("Y".equals(flag))
					hash.put("CANCEL_PRODUCT", CANCEL_PRODUCT);
				else if ("N".equals(flag))
					hash.put("CANCEL_PRODUCT", "");
			}
		}

		return hash;
	}
	
	/**
	 * 判断银行账号绑定信息是否为空
	 * @param realname
	 * @param birthday
	 * @param crtitype
	 * @param ceticode
	 * @param gender
	 * @return
	 * @throws Exception
	 */
	public boolean checkAccoBind(String realname, String birthday,
			String crtitype, String ceticode, String gender) throws Exception {
		boolean flag = false;
		DBean db = new DBean();
		PreparedStatement pst = null;
		PreparedStatement pst1 = null;
		ResultSet rs = null;
		ResultSet rs1 = null;
		StringBuffer sql = new StringBuffer();
		StringBuffer sql1 = new StringBuffer();
		BigDecimal invoiceId = null;
		int index = 1;
		int index1 = 1;
		int count = 0;
		int count1 = 0;
		String regender=null;
		// Gender "1" maps to "M" and every other value, null included, maps to "F". This mapped
		// code is used only for T_CUSTOMER; the T_ACCO_BIND query binds the raw gender argument.
		if ("1".equals(gender)){
		 regender="M";
		}else{
		 regender="F";	
		}
		
		SimpleDateFormat bartDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd");
		// The birthday must be yyyy-MM-dd. A parse failure is thrown before any connection is
		// opened.
		java.util.Date date = bartDateFormat.parse(birthday);
		java.sql.Date sqlDate = new java.sql.Date(date.getTime());
		try {
			db.connect();
			Connection con = db.getConnection();
			sql.append(" SELECT COUNT(T.CUSTOMER_ID)");
			sql.append("  FROM T_CUSTOMER T");
			sql.append(" WHERE T.REAL_NAME = ?");
			sql.append("   AND T.BIRTHDAY = ?");
			sql.append("   AND T.CERTI_TYPE = ?");
			sql.append("   AND T.CERTI_CODE = ?");
			// regender can only be "M" or "F", so the literal inserted into the SQL is limited to
			// those two values.
			sql.append("   AND T.GENDER = '"+regender+"'");
			sql.append("   AND T.STATUS = 1");

			pst = con.prepareStatement(sql.toString());
			pst.setString(index++, realname);
			pst.setDate(index++, sqlDate);
			pst.setString(index++, crtitype);
			pst.setString(index++, ceticode);
			
			rs = pst.executeQuery();
			
			if(rs.next()) {
				count = rs.getInt(1);
			}
			
			// Both counts run on the same connection, one after the other, before any resources
			// are released.
			sql1.append(" SELECT COUNT(T.LIST_ID)");
			sql1.append("  FROM T_ACCO_BIND T");
			sql1.append(" WHERE T.REAL_NAME = ?");
			sql1.append("   AND T.BIRTHDAY = ?");
			sql1.append("   AND T.CERTI_TYPE = ?");
			sql1.append("   AND T.CERTI_CODE = ?");
			sql1.append("   AND T.GENDER = ?");
			sql1.append("   AND T.ACCOUNT_STATUS = 1");

			pst1 = con.prepareStatement(sql1.toString());
			pst1.setString(index1++, realname);
			pst1.setDate(index1++, sqlDate);
			pst1.setString(index1++, crtitype);
			pst1.setString(index1++, ceticode);
			pst1.setString(index1++, gender);
			rs1 = pst1.executeQuery();
			if(rs1.next()) {
				count1 = rs1.getInt(1);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
			Tools.clear(rs1, pst1, db);
		}
		// Returns true when there is no active customer (STATUS 1) or no active binding
		// (ACCOUNT_STATUS 1) for these identity details. It returns false only when both counts
		// are non-zero.
		if( count == 0 || count1 == 0 ){
			flag = true;
		}
		return flag;
	}
	
	/**
	 * 获取银行账号绑定信息
	 * @param realname
	 * @param birthday
	 * @param crtitype
	 * @param ceticode
	 * @param gender
	 * @return
	 * @throws Exception
	 */
	public List getAccoBindList(String realname, String birthday,
			String crtitype, String ceticode, String gender) throws Exception {
		List<Map> list = new ArrayList<Map>(); 
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer();
		Map<String,Object> map = new HashMap<String,Object>();
		BigDecimal invoiceId = null;
		int index = 1;
		SimpleDateFormat bartDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd");
		// The birthday is parsed before the try block, so a bad date never opens a connection.
		java.util.Date date = bartDateFormat.parse(birthday);
		java.sql.Date sqlDate = new java.sql.Date(date.getTime());
		try {
			db.connect();
			Connection con = db.getConnection();
			sql.append("SELECT T.REAL_NAME,");
			sql.append("       T.GENDER,");
			sql.append("       T.BIRTHDAY,");
			sql.append("       T.CERTI_TYPE,");
			sql.append("       T.CERTI_CODE,");
			sql.append("       T.CUSTOMER_ID,");
			sql.append("       T.CELLER,");
			sql.append("       T.BIZ_CHANNEL,");
			sql.append("       T.BANK_CODE,");
			sql.append("       T.BANK_ACCOUNT,");
			sql.append("       T.ACCO_NAME,");
			sql.append("       T.ACCO_CERTI_TYPE,");
			sql.append("       T.ACCO_CERTI_CODE,");
			sql.append("       T.ACCOUNT_STATUS,");
			sql.append("       T.ACCOUNT_GRADE,");
			sql.append("       T.E_IDENTITY_GRADE,");
			sql.append("       T.CONTRACT_WAY_GRADE");
			sql.append(" FROM T_ACCO_BIND T");
			sql.append(" WHERE T.REAL_NAME = ?");
			sql.append("   AND T.BIRTHDAY = ?");
			sql.append("   AND T.CERTI_TYPE = ?");
			sql.append("   AND T.CERTI_CODE = ?");
			sql.append("   AND T.GENDER = ?");
			sql.append("   AND T.ACCOUNT_STATUS = 1");

			pst = con.prepareStatement(sql.toString());
			pst.setString(index++, realname);
			pst.setDate(index++, sqlDate);
			pst.setString(index++, crtitype);
			pst.setString(index++, ceticode);
			pst.setString(index++, gender);
			rs = pst.executeQuery();

			// Only the account and customer columns are copied into each row map, as strings; the
			// identity columns that were selected are not. If nothing matches, an empty list is
			// returned.
			while (rs.next()) {
				map = new HashMap<String,Object>();
				map.put("CUSTOMER_ID", rs.getString("CUSTOMER_ID"));
				map.put("CELLER", rs.getString("CELLER"));
				map.put("BIZ_CHANNEL", rs.getString("BIZ_CHANNEL"));
				map.put("BANK_CODE", rs.getString("BANK_CODE"));
				map.put("BANK_ACCOUNT", rs.getString("BANK_ACCOUNT"));
				map.put("ACCO_NAME", rs.getString("ACCO_NAME"));
				map.put("ACCO_CERTI_TYPE", rs.getString("ACCO_CERTI_TYPE"));
				map.put("ACCO_CERTI_CODE", rs.getString("ACCO_CERTI_CODE"));
				map.put("ACCOUNT_GRADE", rs.getString("ACCOUNT_GRADE"));
				map.put("E_IDENTITY_GRADE", rs.getString("E_IDENTITY_GRADE"));
				map.put("CONTRACT_WAY_GRADE", rs.getString("CONTRACT_WAY_GRADE"));
				list.add(map);
			}
			return list;

		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
	}
	
	/**
	 * 判断这个保单号是否存在
	 * @param policyCode 保单号
	 * @return
	 */
	public boolean policyIsExit(String policyCode) throws com.ralvafen.framework.GenericException {
		DBean dbean = new DBean();
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean flag = false;
		String sql = " select * from T_CONTRACT_MASTER A WHERE A.POLICY_CODE = ? ";
		try {
			dbean.connect();
			con = dbean.getConnection();
			pstmt = con.prepareStatement(sql);
			pstmt.setString(1, policyCode);

			rs = pstmt.executeQuery();
			// The loop reads every matching row, but one row is enough to return true. Any failure
			// is rethrown through ExceptionFactory.parse.
			while (rs.next()) {
				flag = true;
			}

		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, pstmt, dbean);
		}
		return flag;
	}
	
	/**
	 * 判断这个渠道号是否存在
	 * @param bizChannel 渠道号
	 * @return
	 */
	public boolean bizChannlIsExit(String bizChannel) throws com.ralvafen.framework.GenericException {
		DBean dbean = new DBean();
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean flag = false;
		String sql = " select * from t_cs_biz_channel biz WHERE biz.biz_channel  = ?   ";
		try {
			dbean.connect();
			con = dbean.getConnection();
			pstmt = con.prepareStatement(sql);
			pstmt.setString(1, bizChannel);

			rs = pstmt.executeQuery();
			// Returns true if the channel code matches at least one row.
			while (rs.next()) {
				flag = true;
			}

		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, pstmt, dbean);
		}
		return flag;
	}
	
	/**
	 * 根据产品id查产品名称
	 * @param productid
	 * @return
	 * @throws SQLException
	 * @throws GenericException
	 */
	public String getProductNameById(BigDecimal productid) throws SQLException, GenericException {
		DBean dbean = new DBean();
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String str = "";
		String sql = " select a.product_abbr from t_product_life a where a.product_id = ? ";
		try {
			dbean.connect();
			con = dbean.getConnection();
			pstmt = con.prepareStatement(sql);
			pstmt.setBigDecimal(1, productid);

			rs = pstmt.executeQuery();
			// If more than one row matches, the last row's product_abbr wins. With no match the
			// result stays "".
			while (rs.next()) {
				str = rs.getString("product_abbr");
			}

		} catch (Exception e) {
			throw ExceptionFactory.parse(e);
		} finally {
			Tools.clear(rs, pstmt, dbean);
		}
		Log.debug(InternetInterfaceDisposal.class,
				"====>>>>getNormalCancel():str= " + str);
		return str;
	}
	
	/**
	 * 判断证件类型是否存在
	 * @return
	 * @throws Exception
	 */
	public boolean checkAuthCertiType(String authCertiType)
			throws Exception {
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		String sql = "";
		try {
			db.connect();
			Connection con = db.getConnection();
			sql = " select count(*) cut from T_CERTI_TYPE where TYPE_ID = ? ";
			pst = con.prepareStatement(sql);
			// A non-numeric authCertiType makes the BigDecimal constructor throw inside the try
			// block, and that exception is rethrown to the caller.
			pst.setBigDecimal(1,new BigDecimal(authCertiType));
			rs = pst.executeQuery();
			if(rs.next()){
				int cut = rs.getInt("cut");
				// The return statements inside the try still run the finally block, so resources
				// are released on every path.
				if(cut <= 0){
					return false; // 表里面没这种证件类型
				}
			}else{
				return false; // 没结果
			}
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, pst, db);
		}
		return true;
	}
	
	/**
	 * Picks one lookup, in priority order: by policy code; then by comma-separated applicant IDs
	 * when no policy code is given; then, only when both are empty and count is 0, by customer
	 * identity details. Every path keeps only notice-way rows with is_suspend = 'Y'. The returned
	 * list always starts with a header map (RETURN_FLAG "0", CHANGE_ID ""), followed by one map
	 * per matching row, so callers must skip index 0 to reach the data.
	 */
	public List getPolicyNoticeWayStatus(String customerIds, String customerName,
			String authCertiType, String authCertiCode,String customerSex,
			String birthday,String policyCode, int count)
			throws Exception {
		DBean db = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection conn = null;
		String sql = "";  
        String authCertiCode1 = ""; // 证件号码转存
        Map resultMap = new HashMap();
        Map headMap = new HashMap();
		List resultList = new ArrayList();
		List list = new ArrayList();
		PolicyLoanDAO loanDao = new PolicyLoanDAO(); 
		try {
			db = new DBean();
			db.connect();
			conn = db.getConnection();
			// 保单号
			if(!"".equals(Tools.msNull(policyCode))){
				sql = " SELECT tc.applicant_id,tc.policy_code,tc.policy_id,tc.address_fee,tc.zip_link FROM t_policy_notice_way t,t_contract_master tc  WHERE t.policy_id = tc.policy_id and t.is_suspend = 'Y' and tc.policy_code = ? ";
				ps = conn.prepareStatement(sql);
				ps.setString(1, policyCode);
			}
			if("".equals(Tools.msNull(policyCode)) && !"".equals(Tools.msNull(customerIds))){
				//客户id，逐个绑定为参数
				String[] ids = customerIds.split(",");
				StringBuilder marks = new StringBuilder();
				for (int i = 0; i < ids.length; i++) {
					marks.append(i == 0 ? "?" : ",?");
				}
				sql = new StringBuilder( "")
				.append("SELECT tc.applicant_id,   \n")
				.append("       tc.policy_code,   \t \n")
				.append("       tc.policy_id,   \t \n")
				.append("       tc.address_fee,   \t \n")
				.append("       tc.zip_link          \n")
				.append("  FROM t_policy_notice_way t, t_contract_master tc    \n")
				 .append(" WHERE t.policy_id = tc.policy_id                     \n")
				 .append("   and t.is_suspend = 'Y'                             \n")
				 .append("   and tc.applicant_id in (")
				 		.append(marks).append(")                   ").toString();
				ps = conn.prepareStatement(sql);
				for (int i = 0; i < ids.length; i++) {
					ps.setString(i + 1, ids[i].trim().replace("'", ""));
				}
			}
			if("".equals(Tools.msNull(policyCode)) && 
					"".equals(Tools.msNull(customerIds)) && count == 0){
				//证件信息
				SimpleDateFormat bartDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd");
				// The birthday is parsed only on this identity path and must be yyyy-MM-dd.
				java.util.Date date = bartDateFormat.parse(birthday);
				java.sql.Date sqlDate = new java.sql.Date(date.getTime());
				sql = new StringBuilder( "")
				 .append("SELECT tcm.applicant_id,  \n")
				 .append("       tcm.policy_code,  \n")
				 .append("       tcm.policy_id,  \n")
				 .append("       tcm.address_fee,  \n")
				 .append("       tcm.zip_link  \n")
				 .append("  FROM t_policy_notice_way t, t_contract_master tcm,t_customer tc  \n")
				 .append(" WHERE t.policy_id = tcm.policy_id  \n")
				 .append(" and tcm.applicant_id = tc.customer_id  \n")
				 .append(" and t.is_suspend = 'Y'  \n")
				 .append(" and tc.real_name = ?  \n")
				 .append(" and tc.gender = ?  \n")
				 .append(" and tc.certi_type = ?  \n")
				 .append(" and tc.birthday = ?   \n").toString();
				// For certificate type "1", PolicyLoanDAO.getOtherCertiCode supplies a second
				// code, and either code may match.
				if("1".equals(authCertiType)){
					// 可能是15位或18位，
					// 这种情况下就要同时判断这两种情况
					authCertiCode1 = loanDao.getOtherCertiCode(authCertiCode);
					 sql = new StringBuilder(sql)
					 .append(" and (tc.certi_code = ?  \n")
					 .append(" or tc.certi_code = ? )  ").toString();
				}else{
					 sql = new StringBuilder(sql)
					 .append(" and tc.certi_code = ?  " ).toString(); }
					 // The parameter order must follow the SQL: name, sex, type, birthday, then
					 // one code, or two codes for type "1".
					 ps = conn.prepareStatement(sql);
					 ps.setString(1, customerName);
					 ps.setString(2, customerSex);
					 ps.setString(3, authCertiType);
					 ps.setDate(4, sqlDate);
					 ps.setString(5, authCertiCode);
					 if("1".equals(authCertiType)){
						 ps.setString(6, authCertiCode1);}
			  }
			rs = ps.executeQuery();
			while (rs.next()) {
				resultMap = new HashMap();
				resultMap.put("APPLICANT_ID", rs.getString("applicant_id"));
				resultMap.put("POLICY_CODE", rs.getString("policy_code"));
				resultMap.put("POLICY_ID", rs.getString("policy_id"));
				resultMap.put("ADDRESS_FEE", rs.getString("address_fee"));
				resultMap.put("ZIP_LINK", rs.getString("zip_link"));
				resultList.add(resultMap);
			}
			headMap.put("RETURN_FLAG", "0");
			headMap.put("RETURN_MESSAGE", "成功");
			headMap.put("CHANGE_ID", "");
			list.add(headMap);
			// The row maps come after the header, in result-set order.
			list.addAll(resultList);
		 return list;
		} catch (Exception e) {
			throw e;
		} finally {
			Tools.clear(rs, ps, db);
		}
	}
}
