/*
 * Stores, soft-deletes and lists Hessian test configurations in table T_HESSIAN_TEST, reading its
 * inputs straight from HTTP request parameters. Each method opens its own DBean connection, runs
 * one prepared statement and releases resources through Tools.clear in a finally block, so no
 * connection is kept between calls. Any failure, including a write that touches other than one
 * row, is rethrown through ExceptionFactory.parse. getUserIP supplies the caller address that both
 * write methods record and use to look up the operator name in ebao_tp_staff.
 */
package com.ralvafen.life.internet;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.ExceptionFactory;
import com.ralvafen.life.bean.pub.common.Tools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.CreateException;
import javax.servlet.http.HttpServletRequest;

/**
 * 
 *测试DAO类
 *
 */
public class HessianTestDao {

	/**
	 * 数据存盘
	 * @param Req
	 * @throws Exception
	 */
	public void confirmConfig(HttpServletRequest Req) throws Exception {
		DBean db = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		String sql = null;
		try {

			db = new DBean();
			db.connect();
			Connection con = db.getConnection();

			// CONFIG_ID comes from the sequence and OPERATE_TIME from sysdate, so only six
			// placeholders remain; OPERATOR_NAME is a scalar subquery on ebao_tp_staff by IP,
			// which yields NULL when no staff row has that IP and makes the insert fail when more
			// than one does.
			sql = " insert into T_HESSIAN_TEST                "
					+ "  (  CONFIG_ID,                                            "
					+ "		  CONFIG_NAME,                                         "
					+ "		  HESSIAN_URL,                                         "
					+ "		  HESSIAN_INTERFACE,                                   "
					+ "		  METHOD_NAME,                                         "
					+ "		  OPERATOR_IP,                                         "
					+ "		  OPERATOR_NAME,                                       "
					+ "		  OPERATE_TIME)                                        "
					+ "		values                                                     "
					+ " (   S_HESSIAN_TEST__CONFIG_ID.nextval,                   "
					+ "	    ?,                                                   "
					+ "	    ?,                                                   "
					+ "	    ?,                                                   "
					+ "	    ?,                                                   "
					+ "	    ?,                                                   "
				    + "	    (SELECT t.emp_name FROM ebao_tp_staff t WHERE t.ip = ?),                 "
					+ "	    sysdate )                            ";
			System.out.println("*****Insert config sql is ****\n" + sql);
			pst = con.prepareStatement(sql);
			// The same caller IP is bound twice, at positions 5 and 6: once as OPERATOR_IP and
			// once as the subquery key for OPERATOR_NAME, so the pos counter must follow the
			// placeholder order of the SQL above.
			String userIP = this.getUserIP(Req);
			int pos = 1;
			
			// Only config_name passes through Tools.toGB; the URL, interface and method name are
			// stored exactly as received.
			pst.setString(pos++, Tools.toGB(Req.getParameter("config_name")));
			pst.setString(pos++, Req.getParameter("hessian_url"));
			pst.setString(pos++, Req.getParameter("hessian_interface"));
			pst.setString(pos++, Req.getParameter("method_name"));
			pst.setString(pos++, userIP);
			pst.setString(pos++, userIP);
			
			int nRow = pst.executeUpdate();
			// An insert that reports any count other than one becomes a CreateException, which the
			// catch below passes through ExceptionFactory.parse like any SQL error.
			if (nRow != 1) {
				String error = "insert T_HESSIAN_TEST data error !";
				throw new CreateException(error);
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);

		} finally {
			Tools.clear(rs, pst, db);
		}

	}
	
	
	/**
	 * 删除数据
	 * @param Req
	 * @throws Exception
	 */
	public void deleteConfig(HttpServletRequest Req) throws Exception {
		DBean db = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		String sql = null;
		try {

			db = new DBean();
			db.connect();
			Connection con = db.getConnection();

			// Deletion is logical: the row stays and is marked IS_DELETE = 'Y' with the deleting
			// IP, name and time, and getConfigList filters such rows out.
			sql = " update T_HESSIAN_TEST             " +
				  "	  set                               " +
				  "	  IS_DELETE = ?,                    " +
				  "	  DELETE_IP = ?,                    " +
				  "	  DELETE_NAME = (SELECT t.emp_name FROM ebao_tp_staff t WHERE t.ip = ?),                  " +
				  "	  DELETE_TIME = sysdate             " +
				  " where                             " +
				  "	  CONFIG_ID = ?                     " ;
			pst = con.prepareStatement(sql);
			String userIP = this.getUserIP(Req);
			int pos = 1;
			pst.setString(pos++,"Y");
			pst.setString(pos++,userIP);
			pst.setString(pos++,userIP);
			// config_id is bound as a string; if it matches no row, nRow is 0 and the update is
			// reported as an error rather than ignored.
			pst.setString(pos++,Req.getParameter("config_id"));
			int nRow = pst.executeUpdate();
			if (nRow != 1) {
				String error = "update T_HESSIAN_TEST data error !";
				throw new CreateException(error);
			}
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);

		} finally {
			Tools.clear(rs, pst, db);
		}

	}
	
	
	
	
	/**
	 * select config
	 * @throws Exception
	 */
	public List getConfigList() throws Exception {
		DBean db = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		String sql = null;
		// Each row becomes a String[5] in fixed order (id, name, URL, interface, method name); the
		// list is empty, not null, when no row qualifies.
		List configList = new ArrayList();
		try {
			// 初始化数据库连接
			db = new DBean();
			db.connect();
			Connection con = db.getConnection();

			sql = "  select CONFIG_ID ,              " +
				  "		CONFIG_NAME ,               " +
				  "		HESSIAN_URL ,               " +
				  "		HESSIAN_INTERFACE ,         " +
				  "		METHOD_NAME                 " +
				  " from                            " +
				  "		T_HESSIAN_TEST              " +
				  " where                           " +
				  "		IS_DELETE <> 'Y'            " ;

			pst = con.prepareStatement(sql);
			System.out.println("***Alex*** config select sql is\n" + sql);
			rs=pst.executeQuery();
			while(rs.next())
			{
				String[] config = {rs.getString("CONFIG_ID")
									,rs.getString("CONFIG_NAME")
									,rs.getString("HESSIAN_URL")
									,rs.getString("HESSIAN_INTERFACE")
									,rs.getString("METHOD_NAME")};
				configList.add(config);
			}
			
		} catch (Exception e) {
			throw ExceptionFactory.parse(e);

		} finally {
			Tools.clear(rs, pst, db);
		}
		System.out.println("***Alex*** before get select return is \n"+configList);
		return configList;
	}
	
	
	
	
	/**
	 * 获取访问用户的IP地址
	 * @param request
	 */
	public String getUserIP(HttpServletRequest request){
		// Checks x-forwarded-for, then Proxy-Client-IP, then WL-Proxy-Client-IP, skipping any
		// header that is absent, empty or 'unknown' in any case, and falls back to the socket
		// address. A header value is returned as is, so an x-forwarded-for list such as 'a, b' is
		// kept whole.
		String ip = request.getHeader("x-forwarded-for");
		if(ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip))
		 {
		 ip = request.getHeader("Proxy-Client-IP"); 
		 }
		if(ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) 
		{
		 ip = request.getHeader("WL-Proxy-Client-IP"); 
		}
		if(ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) 
		{
		ip = request.getRemoteAddr();
		}
		return ip;
	}
}
