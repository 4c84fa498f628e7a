/*
 * Runs the database lookups and stored-procedure calls behind an internet service interface:
 * policy change status, trade password and customer lookups, SMS verification codes, e-service
 * signing and user checks. Each public method opens its own DBean connection, binds its
 * parameters, runs one query or procedure call, and in a finally block destroys the connection and
 * clears the statement, result set and DBean, so no state carries over between calls. Most methods
 * return a List whose first element is a header map with RETURN_FLAG, RETURN_MESSAGE and
 * CHANGE_ID, followed by detail maps; error branches return a single header with a non-zero flag.
 * Procedure-based methods and checkBankCode convert exceptions through ExceptionFactory.parse,
 * while the other plain queries rethrow them unchanged.
 */
package com.ralvafen.life.internet;

import com.ralvafen.framework.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Log;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.ps.alter.privilege.manage.PrivilegeConfigDAO;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class InternetInterfaceDao {

  /**
   * Looks up each policy change id with its status code and the description from T_CHANGE_STATUS;
   * the scalar subquery yields a null STATUS_NAME when a status has no description row, and rows
   * are converted by InternetUtil.transRowRsToList.
   */
  public List getPolicyChangeStatus(String changeList) throws Exception {
		List pol_change_rtn = new ArrayList();
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			db.connect();
			Connection conn = db.getConnection();
			StringBuilder sql  = new StringBuilder();
			sql.append("SELECT A.CHANGE_ID,A.CHANGE_STATUS,");
			sql.append("       (SELECT T.STATUS_DESC");
			sql.append("          FROM T_CHANGE_STATUS T");
			sql.append("         WHERE T.CHANGE_STATUS = A.CHANGE_STATUS) STATUS_NAME");
			sql.append("  FROM T_POLICY_CHANGE A");
			// one bind placeholder per comma-separated change id
			String[] ids = (changeList == null ? "" : changeList).split(",");
			StringBuilder marks = new StringBuilder();
			for (int i = 0; i < ids.length; i++) {
				marks.append(i == 0 ? "?" : ",?");
			}
			// Only placeholders are concatenated into the SQL, never the ids themselves; three ids
			// give "IN (?,?,?)".
			sql.append(" WHERE A.CHANGE_ID IN ("+marks+")");
			
			ps = conn.prepareStatement(sql.toString());
			for (int i = 0; i < ids.length; i++) {
				// Each id is trimmed and then stripped of single quotes at both ends, so input
				// "'C1', 'C2'" binds C1 and C2; the index is i + 1 because JDBC parameters are
				// 1-based and must line up with the marks built above.
				ps.setString(i + 1, StringUtils.strip(ids[i].trim(), "'"));
			}
			rs = ps.executeQuery();
			
			pol_change_rtn = InternetUtil.transRowRsToList(rs);	
		}catch (Exception e) {
		  	throw e;
		}finally {
			// The connection teardown and Tools.clear run whether the query succeeded or threw;
			// every method below ends with the same pair.
			DBean.destroyConnection();
			Tools.clear(rs, ps, db);
		}
		return pol_change_rtn;
	}

  
  /**
   * Reports whether customerId has a stored non-null trade password, optionally requiring it to
   * equal trans_pwd, giving one detail row per CUSTOMER_ID and PHONE_NUM pair.
   */
  public List getServiceTradePwd(long customerId,String trans_pwd) throws Exception {
		List queryResultList = new ArrayList();
		List mapList =new ArrayList();
		Map mapBasic = new HashMap();
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String query_result="";
		try {
			db.connect();
			Connection conn = db.getConnection();
			StringBuilder sql  = new StringBuilder();
			sql.append("SELECT CASE");
			sql.append("         WHEN COUNT(*) > 0 THEN");
			sql.append("          'Y'");
			sql.append("         ELSE");
			sql.append("          'N'");
			sql.append("       END QUERY_RESULT,  T.CUSTOMER_ID, T.PHONE_NUM");
			sql.append("  FROM T_INSUR_SERV_TRAN_REPO T");
			sql.append(" WHERE T.CUSTOMER_ID = ?");
			sql.append("   AND T.TRANS_PWD IS NOT NULL");
			// This condition and the bind of index 2 further down must stay paired: when trans_pwd
			// is null or empty, the SQL has one placeholder and only index 1 is bound.
			if(null!=trans_pwd && !"".equals(trans_pwd)){
				sql.append("   AND T.TRANS_PWD = ?");
			}
			// Because of the GROUP BY, a customer with no matching row produces no group at all,
			// so the list then holds only the header map; every returned group counts at least one
			// row.
			sql.append(" GROUP BY T.CUSTOMER_ID, T.PHONE_NUM");
			
			ps = conn.prepareStatement(sql.toString());
			ps.setLong(1,customerId);
			if(null!=trans_pwd && !"".equals(trans_pwd)){
				ps.setString(2,trans_pwd);
			}
			
			rs = ps.executeQuery();
			long phone_num =0;
			
			while(rs.next()) {
				Map map = new HashMap();		
				query_result = rs.getString("QUERY_RESULT");
				// getLong gives 0 for a NULL phone number, so such a row reports PHONE_NUM as "0".
				phone_num = rs.getLong("PHONE_NUM");
				map.put("QUERY_RESULT",query_result);
				map.put("PHONE_NUM",String.valueOf(phone_num));
				mapList.add(map);
			}
			
			// The header is always the success flag "0" once the query runs; detail maps follow it
			// in result-set order.
			mapBasic.put("RETURN_FLAG", "0");
			mapBasic.put("RETURN_MESSAGE", "");
			mapBasic.put("CHANGE_ID", "");

			queryResultList.add(mapBasic);
			queryResultList.addAll(mapList);
			
		}catch (Exception e) {
		  	throw e;
		}finally {
			DBean.destroyConnection();
			Tools.clear(rs, ps, db);
		}
		return queryResultList;
	}
  
  
  /**
   * Returns true when T_CERTI_TYPE has at least one row with this TYPE_ID; COUNT(*) always returns
   * exactly one row, so the loop body runs once.
   */
  public boolean checkCertiType(long certiType) throws Exception {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean result = false;
		try {
			db.connect();
			Connection conn = db.getConnection();
			StringBuilder sql  = new StringBuilder();
			sql.append("SELECT COUNT(*) COUNTER FROM T_CERTI_TYPE A WHERE A.TYPE_ID = ?");
			
			ps = conn.prepareStatement(sql.toString());
			ps.setLong(1, certiType);
			rs =  ps.executeQuery(); 
			
			while( rs.next()) {	
				 result = rs.getInt("COUNTER")>0;
			}
		}catch (Exception e) {
		  	throw e;
		}finally {
			DBean.destroyConnection();
			Tools.clear(rs, ps, db);
		}
		return result;
	}
  
  
  /**
   * Finds the customer with STATUS '1' matching all five identity fields and returns its
   * CUSTOMER_ID, read through the alias COUNTER, as a string; returns "" when nothing matches, and
   * the last row read wins if several match.
   */
  public String getCustomerID(String customer_name,String certi_type,String certi_code,String gender,String birthday) throws Exception {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String result = "";
		try {
			db.connect();
			Connection conn = db.getConnection();
			StringBuilder sql  = new StringBuilder();
			sql.append("SELECT T.CUSTOMER_ID COUNTER FROM T_CUSTOMER T WHERE T.REAL_NAME = ? AND T.GENDER = ? ");
			sql.append("AND T.BIRTHDAY = ? AND T.CERTI_TYPE = ? AND T.CERTI_CODE = ? AND T.STATUS = '1'");
			ps = conn.prepareStatement(sql.toString());
			ps.setString(1, customer_name);
			ps.setString(2, gender);
			// birthday is converted by Tools.toDate before binding, and certi_type must be numeric
			// or Long.parseLong throws NumberFormatException, which the catch rethrows unchanged.
			ps.setDate(3,new java.sql.Date(Tools.toDate(birthday).getTime()));
			ps.setLong(4, Long.parseLong(certi_type));
			ps.setString(5, certi_code);
			
			rs =  ps.executeQuery(); 
			
			while( rs.next()) {	
				 result = rs.getString("COUNTER");
			}
		}catch (Exception e) {
		  	throw e;
		}finally {
			DBean.destroyConnection();
			Tools.clear(rs, ps, db);
		}
		return result;
	}
  
  /**
   * Calls P_QUERY_USER to find the service-trade user for the given identity fields and trade
   * password, returning either one error header or a success header plus one detail map with
   * customer number, registered name, card number, bound phone, password grade and
   * initial-password flag.
   */
  public List getServicePwsInfoList(Map map) throws GenericException{
		// Every listed key must be present with a non-null value; otherwise toString throws
		// NullPointerException here, outside the try, so it is not passed through
		// ExceptionFactory.parse.
		String customer_name = map.get("CUSTOMER_NAME").toString().trim();
		String certi_type = map.get("CERTI_TYPE").toString().trim();
		String certi_code = map.get("CERTI_CODE").toString().trim();
		String gender = map.get("GENDER").toString().trim();
		String birthday = map.get("BIRTHDAY").toString().trim();
		String trade_password = map.get("TRADE_PASSWORD").toString().trim();
		String biz_channel = map.get("BIZ_CHANNEL").toString().trim();
		
		List allPwsInfoList = new ArrayList();
		List detailPwsInfoList =new ArrayList();
		Map mapBasic = new HashMap();
		DBean db = new DBean();
		Connection conn = null;
		CallableStatement   ps = null;
		
		try{
			db.connect();
			conn = db.getConnection();
		   	ps=conn.prepareCall("{CALL PKG_LIFE_SERVICE_TRADE.P_QUERY_USER(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
		   	ps.setString(1,customer_name); //--客户名称
			// Blank certi_type, birthday and biz_channel are bound as SQL null; non-blank values
			// must parse as numbers, or through Tools.toDate for the birthday, and any resulting
			// exception is converted by ExceptionFactory.parse.
			ps.setBigDecimal(2,StringUtils.isBlank(certi_type)?null:new BigDecimal(certi_type)); //.NUMBER, --证件类型，可空
			ps.setString(3,certi_code); //--证件号码
			ps.setString(4,gender); //--性别
			ps.setDate(5,StringUtils.isBlank(birthday)?null:new java.sql.Date(Tools.toDate(birthday).getTime())); //--生日日期，可空
			ps.setString(6,trade_password);// --用户密码
			ps.setBigDecimal(7,StringUtils.isBlank(biz_channel)?null:new BigDecimal(biz_channel)); //--业务渠道，可空
			
			// OUT parameters must be registered before execute, and indexes 8 to 15 must match the
			// fifteen placeholders in the call string.
			ps.registerOutParameter(8, Types.NUMERIC);// OUT ,//--客户号
			ps.registerOutParameter(9, Types.VARCHAR);// OUT ,//--注册姓名
			ps.registerOutParameter(10, Types.VARCHAR);// OUT ,//--联名卡号
			ps.registerOutParameter(11, Types.NUMERIC);// OUT ,//--绑定手机号
			ps.registerOutParameter(12, Types.VARCHAR);// OUT ,//--密码级别
			ps.registerOutParameter(13, Types.VARCHAR);// OUT ,//--是否初始密码
			ps.registerOutParameter(14, Types.VARCHAR);// OUT ,//--错误代码
			ps.registerOutParameter(15, Types.VARCHAR);// OUT //--错误信息描述
			ps.execute();
		   
			String errCode = ps.getString(14);
			Log.info(InternetInterfaceDao.class, "dev.user ===>>>errCode:"+errCode+",errMsg:"+ps.getString(15));
			
			// A non-blank error code means failure: 160247 is passed through as RETURN_FLAG so
			// callers can tell it apart, every other code becomes "1", and both carry the
			// procedure's message from parameter 15.
			if(!StringUtils.isBlank(errCode)){
				Map errMap = new HashMap();
				if("160247".equals(errCode)){
					errMap.put("RETURN_FLAG", "160247");
					errMap.put("RETURN_MESSAGE", ps.getString(15));
					errMap.put("CHANGE_ID", "");
				}else{
					errMap.put("RETURN_FLAG", "1");
					errMap.put("RETURN_MESSAGE", ps.getString(15));
					errMap.put("CHANGE_ID", "");
				}
				allPwsInfoList.add(errMap);
			}else{
				Map map_object = new HashMap();
				map_object.put("CUSTOMER_ID",String.valueOf(ps.getLong(8)));
				map_object.put("REGISTER_NAME",StringUtils.isBlank(ps.getString(9))?"":ps.getString(9));
				map_object.put("UNICARD_NO",StringUtils.isBlank(ps.getString(10))?"":ps.getString(10));
				// getLong returns 0 for a NULL phone, so a missing phone becomes "" rather than
				// "0"; any other value is rendered as its digits.
				map_object.put("BOUND_PHONE_NO",String.valueOf(ps.getLong(11)==0?"":ps.getLong(11)));
				map_object.put("PWD_GRADE_ID",StringUtils.isBlank(ps.getString(12))?"":ps.getString(12));
				map_object.put("IS_INITIAL_PWD",StringUtils.isBlank(ps.getNString(13))?"":ps.getString(13).trim());
				if("160261".equals(errCode)){
					map_object.put("HAS_PSW", "1");
				}else{
					map_object.put("HAS_PSW", "0");
				}
				detailPwsInfoList.add(map_object);
				
				//服务头
				mapBasic.put("RETURN_FLAG", "0");
				mapBasic.put("RETURN_MESSAGE", "");
				mapBasic.put("CHANGE_ID", "");
				// The header is added before the detail map so callers always find it at index 0.
				allPwsInfoList.add(mapBasic);
				allPwsInfoList.addAll(detailPwsInfoList);
			}
			
		}catch(Exception e){
			throw ExceptionFactory.parse(e);
		}finally{
			db.destroyConnection();
			Tools.clear(null, ps,db);
		}
		return allPwsInfoList;
	}
  
  /**
   * Calls P_SEND_E_SERVICE_U for an operator user name and channel type, returning a success
   * header plus one map with the procedure's numeric resultCode and its resultMsg.
   */
  public List sendSmsValCodeForOper(Map map) throws GenericException{
		String userName = map.get("userName").toString().trim();
		String userCate = map.get("userCate").toString().trim();
		
		List allSmsInfoList = new ArrayList();
		List detailSmsInfoList =new ArrayList();
		Map mapBasic = new HashMap();
		DBean db = new DBean();
		Connection conn = null;
		CallableStatement   ps = null;
		
		try{
			db.connect();
			conn = db.getConnection();
		   	ps=conn.prepareCall("{CALL PKG_LIFE_FOR_INTERNET.P_SEND_E_SERVICE_U(?,?,?,?)}");
		   	ps.setString(1,userName);
			ps.setString(2,userCate);//,//--渠道类型
			ps.registerOutParameter(3, Types.NUMERIC);// OUT ,//--错误代码
			ps.registerOutParameter(4, Types.VARCHAR);// OUT //--错误信息描述
		   
		   	ps.execute();
		   
			// getLong reads a NULL error code as 0, so resultCode is then "0".
			long errCode = ps.getLong(3);
			Log.info(InternetInterfaceDao.class, "dev.user ===>>>errCode:"+errCode+",errMsg:"+ps.getString(4));
			
			Map map_object = new HashMap();
			// The procedure's outcome is reported only through resultCode; the header flag stays
			// "0" whenever the call itself completes, so callers must inspect resultCode.
			map_object.put("resultCode", String.valueOf(errCode));
			map_object.put("resultMsg", StringUtils.isBlank(ps.getString(4))?"":ps.getString(4));
			detailSmsInfoList.add(map_object);
			
			//服务头
			mapBasic.put("RETURN_FLAG", "0");
			mapBasic.put("RETURN_MESSAGE", "");
			mapBasic.put("CHANGE_ID", "");
			allSmsInfoList.add(mapBasic);
			allSmsInfoList.addAll(detailSmsInfoList);
			
		}catch(Exception e){
			throw ExceptionFactory.parse(e);
		}finally{
			db.destroyConnection();
			Tools.clear(null, ps,db);
		}
		return allSmsInfoList;
	}
  
  /**
   * Checks an operator's SMS code through P_CHECK_E_SERVICE_U; on success it also loads the
   * operator's roles and menus from PrivilegeConfigDAO and returns them with the customer name and
   * signing flag.
   */
  public List checkSmsValCodeForOper(Map map) throws GenericException{
		String userName = map.get("userName").toString().trim();
		String userCate = map.get("userCate").toString().trim();
		String smsCode = map.get("smsCode").toString().trim();
		
		List allCheckInfoList = new ArrayList();
		List detailCheckInfoList =new ArrayList();
		Map mapBasic = new HashMap();
		DBean db = new DBean();
		Connection conn = null;
		CallableStatement   ps = null;
		
		try{
			db.connect();
			conn = db.getConnection();
		   	ps=conn.prepareCall("{CALL PKG_LIFE_FOR_INTERNET.P_CHECK_E_SERVICE_U(?,?,?,?,?,?,?)}");
		   	ps.setString(1,userName); //--服务中心客户名
			ps.setString(2,userCate); //--渠道类型
			ps.setString(3,smsCode);//--短信验证码
			
			ps.registerOutParameter(4, Types.NUMERIC);// OUT ,//--错误代码
			ps.registerOutParameter(5, Types.VARCHAR);// OUT,//--错误信息描述
			ps.registerOutParameter(6, Types.VARCHAR);// OUT,//--客户名
			ps.registerOutParameter(7, Types.CHAR);// OUT //--签约标志
		   
		   	ps.execute();
		   
			long errCode = ps.getLong(4);
			Log.info(InternetInterfaceDao.class, "dev.user ===>>>errCode:"+errCode+",errMsg:"+ps.getString(5));
			
			// Only error code 1 counts as failure; any other value, including a NULL code read as
			// 0, takes the success branch.
			if(errCode==1L){
				Map errMap = new HashMap();
				errMap.put("RETURN_FLAG", "1");
				errMap.put("RETURN_MESSAGE", ps.getString(5));
				errMap.put("CHANGE_ID", "");
				allCheckInfoList.add(errMap);
			}else{
				PrivilegeConfigDAO ld = new PrivilegeConfigDAO();
				// Roles and menus are looked up with the same userName and userCate passed to the
				// procedure, not with the name it returns in parameter 6.
				List oloRole = ld.getRoleInfo(userName, userCate);
				List oloMen = ld.getMenuInfo(userName, userCate);
				Map map_object = new HashMap();
				map_object.put("userName", StringUtils.isBlank(ps.getString(6))?"":ps.getString(6).trim());
				map_object.put("isSign", StringUtils.isBlank(ps.getString(7))?"":ps.getString(7).trim());
				map_object.put("RoleBO", oloRole);
				map_object.put("MenuBO", oloMen);
				detailCheckInfoList.add(map_object);
				
				//服务头
				mapBasic.put("RETURN_FLAG", "0");
				mapBasic.put("RETURN_MESSAGE", "");
				mapBasic.put("CHANGE_ID", "");
				allCheckInfoList.add(mapBasic);
				allCheckInfoList.addAll(detailCheckInfoList);
			}
		}catch(Exception e){
			throw ExceptionFactory.parse(e);
		}finally{
			db.destroyConnection();
			Tools.clear(null, ps,db);
		}
		return allCheckInfoList;
	}
  
  
  /**
   * Sends an SMS code to a customer through P_SEND_E_SERVICE_C; the result has the same shape as
   * sendSmsValCodeForOper, with the outcome only in resultCode.
   */
  public List sendSmsValCodeForCust(Map map) throws GenericException{
		String customerId = map.get("customerId").toString().trim();
		String userName = map.get("userName").toString().trim();
		String subCSName = map.get("subCSName").toString().trim();
		
		List allSmsInfoList = new ArrayList();
		List detailSmsInfoList =new ArrayList();
		Map mapBasic = new HashMap();
		DBean db = new DBean();
		Connection conn = null;
		CallableStatement   ps = null;
		
		try{
			db.connect();
			conn = db.getConnection();
		   	ps=conn.prepareCall("{CALL PKG_LIFE_FOR_INTERNET.P_SEND_E_SERVICE_C(?,?,?,?,?)}");
		   	// A blank customerId is bound as -1, not SQL null; a non-numeric one makes
		   	// Long.valueOf throw, and the exception is converted by ExceptionFactory.parse.
		   	ps.setLong(1,StringUtils.isBlank(customerId)?-1L:Long.valueOf(customerId)); //.NUMBER, --客户号，可空
			ps.setString(2,userName);// --服务中心客户名
			ps.setString(3,subCSName);//,//--个险中心客户名
			ps.registerOutParameter(4, Types.NUMERIC);// OUT ,//--错误代码
			ps.registerOutParameter(5, Types.VARCHAR);// OUT //--错误信息描述
		   
		   	ps.execute();
		   
			long errCode = ps.getLong(4);
			Log.info(InternetInterfaceDao.class, "dev.user ===>>>errCode:"+errCode+",errMsg:"+ps.getString(5));
			
			Map map_object = new HashMap();
			map_object.put("resultCode", String.valueOf(errCode));
			map_object.put("resultMsg", StringUtils.isBlank(ps.getString(5))?"":ps.getString(5));
			detailSmsInfoList.add(map_object);
			
			//服务头
			mapBasic.put("RETURN_FLAG", "0");
			mapBasic.put("RETURN_MESSAGE", "");
			mapBasic.put("CHANGE_ID", "");
			allSmsInfoList.add(mapBasic);
			allSmsInfoList.addAll(detailSmsInfoList);
			
		}catch(Exception e){
			throw ExceptionFactory.parse(e);
		}finally{
			db.destroyConnection();
			Tools.clear(null, ps,db);
		}
		return allSmsInfoList;
	}
  
  /**
   * Checks a customer's SMS code through P_CHECK_E_SERVICE_C; unlike the operator check, a failure
   * is not turned into an error header, so the outcome lives only in resultCode.
   */
  public List checkSmsValCodeForCust(Map map) throws GenericException{
		String customerId = map.get("customerId").toString().trim();
		String userName = map.get("userName").toString().trim();
		String smsCode = map.get("smsCode").toString().trim();
		
		List allCheckInfoList = new ArrayList();
		List detailCheckInfoList =new ArrayList();
		Map mapBasic = new HashMap();
		DBean db = new DBean();
		Connection conn = null;
		CallableStatement   ps = null;
		
		try{
			db.connect();
			conn = db.getConnection();
		   	ps=conn.prepareCall("{CALL PKG_LIFE_FOR_INTERNET.P_CHECK_E_SERVICE_C(?,?,?,?,?)}");
		   	// Same rule as the customer send: blank customerId becomes -1.
		   	ps.setLong(1,StringUtils.isBlank(customerId)?-1L:Long.valueOf(customerId)); //.NUMBER, --客户号，可空
			ps.setString(2,userName);// --服务中心客户名
			ps.setString(3,smsCode);//,//--短信验证码
			ps.registerOutParameter(4, Types.NUMERIC);// OUT ,//--错误代码
			ps.registerOutParameter(5, Types.VARCHAR);// OUT //--错误信息描述
		   
		   	ps.execute();
		   
			long errCode = ps.getLong(4);
			Log.info(InternetInterfaceDao.class, "dev.user ===>>>errCode:"+errCode+",errMsg:"+ps.getString(5));
			
			Map map_object = new HashMap();
			map_object.put("resultCode", String.valueOf(errCode));
			map_object.put("resultMsg", StringUtils.isBlank(ps.getString(5))?"":ps.getString(5));
			detailCheckInfoList.add(map_object);
			
			//服务头
			mapBasic.put("RETURN_FLAG", "0");
			mapBasic.put("RETURN_MESSAGE", "");
			mapBasic.put("CHANGE_ID", "");
			allCheckInfoList.add(mapBasic);
			allCheckInfoList.addAll(detailCheckInfoList);
			
		}catch(Exception e){
			throw ExceptionFactory.parse(e);
		}finally{
			db.destroyConnection();
			Tools.clear(null, ps,db);
		}
		return allCheckInfoList;
	}
  
  
  
  
  /**
   * Calls P_E_SERVICE_SIGN for the operator and channel type; the header is always "0" and the
   * outcome is carried in resultCode and resultMsg.
   */
  public List easyServiceSign(Map map) throws GenericException{
		String userName = map.get("userName").toString().trim();
		String userCate = map.get("userCate").toString().trim();
		List allSignInfoList = new ArrayList();
		List detailSignInfoList =new ArrayList();
		Map mapBasic = new HashMap();
		DBean db = new DBean();
		Connection conn = null;
		CallableStatement   ps = null;
		
		try{
			db.connect();
			conn = db.getConnection();
		   	ps=conn.prepareCall("{CALL PKG_LIFE_FOR_INTERNET.P_E_SERVICE_SIGN(?,?,?,?)}");
		   	ps.setString(1,userName); //--服务中心客户名
			ps.setString(2,userCate);//,//--渠道类型
			ps.registerOutParameter(3, Types.NUMERIC);// OUT ,//--错误代码
			ps.registerOutParameter(4, Types.VARCHAR);// OUT //--错误信息描述
		   
		   	ps.execute();
		   
			long errCode = ps.getLong(3);
			Log.info(InternetInterfaceDao.class, "dev.user ===>>>errCode:"+errCode+",errMsg:"+ps.getString(4));
			
			Map map_object = new HashMap();
			map_object.put("resultCode", String.valueOf(errCode));
			map_object.put("resultMsg", StringUtils.isBlank(ps.getString(4))?"":ps.getString(4));
			detailSignInfoList.add(map_object);
			
			//服务头
			mapBasic.put("RETURN_FLAG", "0");
			mapBasic.put("RETURN_MESSAGE", "");
			mapBasic.put("CHANGE_ID", "");
			allSignInfoList.add(mapBasic);
			allSignInfoList.addAll(detailSignInfoList);
			
		}catch(Exception e){
			throw ExceptionFactory.parse(e);
		}finally{
			db.destroyConnection();
			Tools.clear(null, ps,db);
		}
		return allSignInfoList;
	}
  
  
  /**
   * Runs P_CHECK_USER_FOR_CC for a customer and returns an empty list when the procedure reports
   * no error code, otherwise a single header map.
   */
  public List checkProcess(Long customerId) throws GenericException{
		List checkList = new ArrayList();
		DBean db = new DBean();
		Connection conn = null;
		CallableStatement   ps = null;
		try{
			db.connect();
			conn = db.getConnection();
		   	ps=conn.prepareCall("{CALL PKG_LIFE_FOR_INTERNET.P_CHECK_USER_FOR_CC(?,?,?)}");
		   	// A null customerId fails on unboxing here, and the NullPointerException is converted
		   	// by ExceptionFactory.parse.
		   	ps.setLong(1,customerId); //.NUMBER, --客户号
			ps.registerOutParameter(2, Types.VARCHAR);// OUT //--错误代码
			ps.registerOutParameter(3, Types.VARCHAR);// OUT //--错误信息描述
		   
		   	ps.execute();
		   
			String errCode = ps.getString(2);
			Log.info(InternetInterfaceDao.class, "dev.user ===>>>errCode:"+errCode+",errMsg:"+ps.getString(3));
			
			// Code 160260_2 maps to RETURN_FLAG "2" and every other non-blank code to "1"; callers
			// recognise success by an empty list, not by a "0" header.
			if(!StringUtils.isBlank(errCode)){
				if("160260_2".equals(errCode)){
					Map errMap = new HashMap();
					errMap.put("RETURN_FLAG", "2");
					errMap.put("RETURN_MESSAGE", ps.getString(3));
					errMap.put("CHANGE_ID", "");
					checkList.add(errMap);
				}else{
					Map errMap = new HashMap();
					errMap.put("RETURN_FLAG", "1");
					errMap.put("RETURN_MESSAGE", ps.getString(3));
					errMap.put("CHANGE_ID", "");
					checkList.add(errMap);
				}
				
			}
			
		}catch(Exception e){
			throw ExceptionFactory.parse(e);
		}finally{
			db.destroyConnection();
			Tools.clear(null, ps,db);
		}
		return checkList;
	}
  
  /**
	 *判断输入的银行代码是否存在
	 */
	public boolean checkBankCode(String code) throws Exception {
		DBean db = new DBean();
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean result = false;
		try {
			db.connect();
			Connection conn = db.getConnection();
			StringBuffer sql = new StringBuffer();
			// Counts only rows with status '1', so a bank code that exists but is not active
			// yields false; COUNT(1) returns one row, so the loop runs once.
			sql.append("SELECT COUNT(1) FROM t_bank t where t.bank_code=? AND t.status='1' ");
			ps = conn.prepareStatement(sql.toString());
			ps.setString(1, code);
			rs = ps.executeQuery();
			while (rs.next()) {
				result =rs.getInt(1)>0;
			}
		} catch (Exception e) {
			// Unlike the other plain queries, failures here go through ExceptionFactory.parse
			// rather than being rethrown unchanged.
			throw ExceptionFactory.parse(e);
		} finally {
			DBean.destroyConnection();
			Tools.clear(rs, ps, db);
		}
		return result;
	}
}
