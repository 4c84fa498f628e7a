/*
 * Runs read-only Oracle queries about renewal premium collections and lapsed policies, and returns
 * each result as a list built by InternetUtil.transRowRsToList. Every public method follows the
 * same sequence: open a DBean connection, build the SQL in a StringBuffer, prepare it, bind the
 * parameters in the order their placeholders were appended, execute, then release the result set,
 * statement and DBean in finally. The two per-customer queries accept a comma-separated id string.
 * splitIds turns that string into individual values, and placeholders emits a matching run of "?"
 * markers, so each id is bound rather than concatenated into the SQL. The per-policy queries add
 * optional start and end date filters and bind them with a running index.
 */
package com.ralvafen.life.internet;

import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.Log;
import com.ralvafen.life.bean.pub.common.Tools;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InternetInterfaceDao {


		ServicePub sPub = new ServicePub();

		/**
		 * Splits a comma-separated id string into trimmed values, stripping one pair of
		 * surrounding single quotes. For example, " 'A', B ,'' ," becomes [A, B]: the quoted empty
		 * item and the trailing blank are dropped. A null input gives an empty list, not an
		 * exception.
		 */
		private static List splitIds(String ids) {
			List result = new ArrayList();
			if (ids == null) return result;
			String[] parts = ids.split(",");
			for (int i = 0; i < parts.length; i++) {
				String p = parts[i].trim();
				// The length check of more than 1 keeps a lone "'" from being stripped to nothing.
				// It stays as the literal value "'". Only quotes at both ends are removed, so "'A"
				// keeps its quote.
				if (p.length() > 1 && p.startsWith("'") && p.endsWith("'"))
					p = p.substring(1, p.length() - 1).trim();
				// Items that are empty after trimming and unquoting are skipped, so the list never
				// holds "" and the placeholder count matches the real ids.
				if (p.length() > 0) result.add(p);
			}
			return result;
		}

		/**
		 * Builds the placeholder list for an SQL IN clause, one "?" per id, joined by ", ". Three
		 * ids give "?, ?, ?".
		 */
		private static String placeholders(List ids) {
			// With no ids the clause becomes IN ( NULL ), which is still valid SQL but matches no
			// rows. The caller's bind loop then runs zero times, so the query returns an empty
			// list instead of failing to prepare.
			if (ids.isEmpty()) return "NULL";
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < ids.size(); i++) {
				if (i > 0) sb.append(", ");
				sb.append("?");
			}
			return sb.toString();
		}
		/**
		 * 获取转账缴费成功的保单，根据客户号
		 * @param customerId
		 * @return
		 * @throws Exception
		 */
		public List getTransSuccPolicys(String customerId) throws Exception{
			List list = new ArrayList();
			DBean db=new DBean();
			PreparedStatement pst = null;
			ResultSet rs = null;
			StringBuffer buff = new StringBuffer();
			Log.debug("customerId>>>>>>>: "+customerId);
			Map map = new HashMap();
			// The ids are computed once, before the SQL is built. The same list then drives both
			// the placeholder count and the bind loop, so the two can't disagree.
			List ids = splitIds(customerId);
			try {
				db.connect();
				Connection con = db.getConnection();
				
				buff.append(
						"             SELECT DISTINCT T.POLICY_CODE POLICY_CODE,      \n"+
						"             TO_CHAR(T.APPLICANT_ID) CUSTOMER_ID,      \n"+
						"             (SELECT C.REAL_NAME      \n"+
						"             			FROM T_CUSTOMER C      \n"+
						"             WHERE C.CUSTOMER_ID = TIF.INSURED_ID) INSURED_NAME,      \n"+
						"             TO_CHAR(T.VALIDATE_DATE, 'yyyy-mm-dd') VALIDATE_DATE,     \n"+
						"             (SELECT TO_CHAR(MAX(TPP.DUE_TIME), 'yyyy-mm-dd')      \n"+
						"             FROM T_POLICY_PREM TPP WHERE TPP.PREM_ID = TPF.PREM_ID) DUE_TIME   \n"+
						"             FROM T_CONTRACT_MASTER T, T_POLICY_FEE TPF ,T_INSURED_FIRST TIF     \n"+
						"             WHERE 1 = 1      \n");
				// Matches policies whose applicant is one of the ids, whose fee is confirmed
				// FEE_TYPE 21 in one of the listed pay modes with a positive amount, and whose
				// insured is INSURED_NUM 1. The next clause keeps only the fee row with the latest
				// FINISH_TIME among that policy's qualifying fees. If several fees share that
				// time, DISTINCT collapses rows whose selected columns are identical. DUE_TIME is
				// the latest due time of the premium tied to that fee.
				buff.append(				
						"             AND T.APPLICANT_ID in ( "+placeholders(ids)+" )                  \n"+
						"             AND T.POLICY_ID = TPF.POLICY_ID   and TPF.POLICY_ID = TIF.POLICY_ID AND TIF.INSURED_NUM = 1  \n"+  
						
						"             AND TPF.FEE_TYPE = 21  AND TPF.FEE_STATUS = 1    \n"+ //续期收费 费用已确认
                        "             AND TPF.PAY_MODE IN (3, 41, 40, 51)   AND TPF.FEE_AMOUNT > 0   \n");
				// 最近一次转账成功的续期收费
				buff.append(
						"             AND TPF.FINISH_TIME = (SELECT MAX(A.FINISH_TIME)      \n"+
						"             FROM T_POLICY_FEE A     WHERE A.FEE_TYPE = 21  \n"+
						"             AND A.FEE_STATUS = 1  AND A.POLICY_ID = T.POLICY_ID   \n"+
						"             AND A.PAY_MODE IN (3, 41, 40, 51) AND A.FEE_AMOUNT > 0)      \n");
        
				pst = con.prepareStatement(buff.toString());
				// The IN placeholders are the only parameters in this statement, so the id at list
				// position i binds to parameter i + 1.
				for (int i = 0; i < ids.size(); i++) {
					pst.setString(i + 1, (String) ids.get(i));
				}
				// The logged SQL still contains "?" markers, so the bound values are logged
				// separately.
				Log.debug("getTransSuccPolicys.sql>>>>>>>>>>>>>>>>>>>>>>: "+buff.toString());
				Log.debug("getTransSuccPolicys.customerId>>>>>>>>>>>>>>>: "+customerId);
				rs = pst.executeQuery();
				list = InternetUtil.transRowRsToList(rs);
				Log.debug("list>>>>>>>>>>: "+list.toString());
			}catch(Exception e){
				throw e;
			}finally{
				// The result set, statement and DBean are passed to Tools.clear whether the query
				// succeeded or threw. The catch above rethrows the exception unchanged, so callers
				// see the original failure.
				Tools.clear(rs,pst,db);
			}
			return list;
		}
		
		/**
		 * 单个保单的成功缴交明细，根据保单号，起始日期，截止日期
		 * @param policyCode
		 * @param startDate
		 * @param endDate
		 * @return
		 * @throws Exception
		 */
		public List transSuccOfPolicy(String policyCode,String startDate,String endDate) throws Exception{
			List list = new ArrayList();
			Map  map = null;
			DBean db=new DBean();
			PreparedStatement pst = null;
			ResultSet rs = null;
			StringBuffer buff = new StringBuffer();
			try {
				db.connect();
				Connection con = db.getConnection();
				// Lists one policy's confirmed FEE_TYPE 21 collections in the listed pay modes
				// with positive amounts. Each row carries the due date and a frequency name taken
				// from the lowest RENEWAL_TYPE among the policy's products. Parameter 1 is always
				// the policy code.
				buff.append(
				"  SELECT DISTINCT A.POLICY_CODE, --保单号 											      	\n"+
				"                  (SELECT PKG_PUB_MULTI_LANG.F_GET_CODE_DESC('T_CHARGE_MODE',                         	\n"+
				"                                                             MIN(TCP.RENEWAL_TYPE))              	\n"+
				"                     FROM T_CONTRACT_PRODUCT TCP                                                 	\n"+
				"                    WHERE TCP.POLICY_ID = A.POLICY_ID) RENEWAL_NAME, --交费频率                  		\n"+
				"                  B.DUE_TIME --应缴日期                                                           \n"+
				"    FROM T_POLICY_FEE T, T_CONTRACT_MASTER A, T_POLICY_PREM B                                    	\n"+
				"   WHERE A.POLICY_ID = T.POLICY_ID                                                               	\n"+
				"     AND A.POLICY_CODE = ?                                                  					\n"+
				"     AND T.PREM_ID = B.PREM_ID                                                                   	\n"+
				"     AND T.FEE_TYPE = 21 --续期收费                                                               	\n"+
				"     AND T.FEE_STATUS = 1 --费用确认的费用                                                        \n");
				// The start filter is appended only for a non-null, non-empty date, so a blank
				// start date means no lower bound.
				if(startDate != null && !"".equals(startDate))
					buff.append(
				"     AND T.FINISH_TIME >= TO_DATE(?, 'yyyy-MM-dd')              				\n");
				// Adding 1 day to the end date makes the bound inclusive of that whole day. With
				// end date D, a fee finished at any time on D passes, and one at midnight after D
				// doesn't.
				if(endDate != null && !"".equals(endDate))
					buff.append(
				"     AND T.FINISH_TIME < TO_DATE(?, 'yyyy-MM-dd') + 1             				\n");
				// Results are ordered by due date, so the list reads chronologically.
				buff.append(
				"     AND T.POLICY_ID = T.POLICY_ID                                                               \n"+
				"     AND T.PAY_MODE IN (3, 41, 40, 51) --转账                                                   	\n"+
				"     AND T.FEE_AMOUNT > 0                                                                        	\n"+
				"   ORDER BY B.DUE_TIME                                                                           	\n");
				pst = con.prepareStatement(buff.toString());
				pst.setString(1, policyCode);
				// 日期条件按拼接顺序依次绑定
				int index = 2;
				if(startDate != null && !"".equals(startDate))
					pst.setString(index++, startDate);
				if(endDate != null && !"".equals(endDate))
					pst.setString(index++, endDate);
				
				Log.debug("transSuccOfPolicy.sql>>>>>>>>>>>>>>>>>>>>>>: "+buff.toString());
				Log.debug("transSuccOfPolicy.policyCode>>>>>>>>>>>>>>>: "+policyCode);
				Log.debug("transSuccOfPolicy.startDate>>>>>>>>>>>>>>>>: "+startDate);
				Log.debug("transSuccOfPolicy.endDate>>>>>>>>>>>>>>>>>>: "+endDate);
				rs = pst.executeQuery();
				list = InternetUtil.transRowRsToList(rs);
			}catch(Exception e){
				throw e;
			}finally{
				Tools.clear(rs,pst,db);
			}
			return list;
		}
		/**
		 * 单个成功缴交明细核查，根据客户ID，保单号，应缴日期
		 * @param customerId
		 * @param policyCode
		 * @param dueTime
		 * @return
		 * @throws Exception
		 */
		public List transSuccDetail(String customerId,String policyCode,String dueTime) throws Exception{
			// Returns the detail of the transfer collection for one customer, policy and due date.
			// The inner subquery picks the matching FEE_IDs, and the outer query adds display
			// columns. Because of the (+) outer join on T_BANK, a fee whose bank code has no
			// T_BANK row still appears, with BANK_NAME null.
			List list = new ArrayList();
			Map  map = null;
			DBean db=new DBean();
			PreparedStatement pst = null;
			ResultSet rs = null;
			StringBuffer buff = new StringBuffer();
			try {
				db.connect();
				Connection con = db.getConnection();
				// PREMIUM_PAID_TO_DATE adds months to the due date according to the policy's
				// lowest RENEWAL_TYPE (1→12, 2→6, 3→3, 4→1, anything else→0) and subtracts one
				// day. Type 2 therefore yields the day before the due date six months later, and
				// an unknown type yields the day before the due date itself. FEE_AMOUNT is rounded
				// to two decimals with a forced leading zero, so 0.5 shows as "0.50"; TRIM drops
				// the space TO_CHAR reserves for the sign. TELEPHONE is just the number when
				// AREA_CODE is null, otherwise "(area)number".
				buff.append(
				"  SELECT DISTINCT TPP.DUE_TIME DUE_TIME, --应缴日期										\n"+
				"                  (SELECT TC.REAL_NAME                                                         \n"+
				"                     FROM T_CUSTOMER TC, T_CONTRACT_MASTER TCM                                 \n"+
				"                    WHERE TC.CUSTOMER_ID = TCM.APPLICANT_ID                                    \n"+
				"                      AND TCM.POLICY_ID = TPF.POLICY_ID) REAL_NAME, --客户姓名                 \n"+
				"                  (SELECT TCM.POLICY_CODE                                                      \n"+
				"                     FROM T_CONTRACT_MASTER TCM                                                \n"+
				"                    WHERE TCM.POLICY_ID = TPF.POLICY_ID) POLICY_CODE, --保单号 		        	\n"+
				"                  TO_CHAR(ADD_MONTHS(TPP.DUE_TIME,                                             \n"+
				"                                     DECODE((SELECT MIN(TCP.RENEWAL_TYPE)                      \n"+
				"                                              FROM T_CONTRACT_PRODUCT TCP                      \n"+
				"                                             WHERE TCP.POLICY_ID = TPF.POLICY_ID),1,12,2,6,3,3,4,1,0)) - 1,    \n"+
				"                                                   'yyyy-MM-dd') PREMIUM_PAID_TO_DATE, --保费缴至日期   				\n"+
				"                  TPF.CHECK_ENTER_TIME CHECK_ENTER_TIME, --实际扣款日期 				        \n"+
				"                  TRIM(TO_CHAR(ROUND(TPF.FEE_AMOUNT, 2), '999999999990.00')) FEE_AMOUNT, --实际扣款金额   	    \n"+
				"                  TPF.BANK_ACCOUNT BANK_ACCOUNT, --扣款账号                                     \n"+
				"                  TB.ABBR_NAME AS BANK_NAME, --开户银行                                         \n"+
				"                  (SELECT T.CHARGE_NAME                                                        \n"+
				"                      FROM T_CHARGE_MODE T                                                     \n"+
				"                     WHERE T.CHARGE_TYPE IN                                                    \n"+
				"                           (SELECT MIN(TCP.RENEWAL_TYPE)                                       \n"+
				"                              FROM T_CONTRACT_PRODUCT TCP                                      \n"+
				"                             WHERE TCP.POLICY_ID = TPF.POLICY_ID)) CHARGE_TYPE, --缴别        \n"+
				"                  (SELECT DECODE(TCO.AREA_CODE,                                                \n"+
				"                                 NULL,                                                         \n"+
				"                                 TCO.TELEPHONE,                                                \n"+
				"                                 ('(' || TCO.AREA_CODE || ')' || TCO.TELEPHONE))               \n"+
				"                     FROM T_COMPANY_ORGAN TCO, T_CONTRACT_MASTER T                             \n"+
				"                    WHERE TCO.ORGAN_ID = T.ORGAN_ID                                            \n"+
				"                      AND T.POLICY_ID = TPF.POLICY_ID) TELEPHONE, --联系电话                   		\n"+
				"                  (SELECT TCO.ABBR_NAME                                                        \n"+
				"                     FROM T_COMPANY_ORGAN TCO, T_CONTRACT_MASTER T                             \n"+
				"                    WHERE TCO.ORGAN_ID = T.ORGAN_ID                                            \n"+
				"                      AND T.POLICY_ID = TPF.POLICY_ID) ABBR_NAME  --机构名称                   		\n"+
				"    FROM T_POLICY_FEE TPF, T_POLICY_PREM TPP, T_BANK TB                                        \n"+
				"   WHERE TPP.PREM_ID = TPF.PREM_ID                                                             \n"+
				"     AND TPF.BANK_CODE = TB.BANK_CODE(+)                                                       \n"+
				"     AND TPF.FEE_TYPE = 21                                                                     \n"+
				"     AND TPF.FEE_ID IN                                                                         \n"+
				"         (SELECT T.FEE_ID                                                                      \n"+
				"            FROM T_POLICY_FEE T, T_CONTRACT_MASTER A, T_POLICY_PREM B                          \n"+
				"           WHERE A.POLICY_ID = T.POLICY_ID                                                     \n"+
				"             AND A.POLICY_CODE = ? --保单号                                                  						\n"+
				"             AND T.PREM_ID = B.PREM_ID                                                         \n"+
				"             AND T.FEE_TYPE = 21 --续期收费                                                   			\n"+
				"             AND T.FEE_STATUS = 1 --费用确认的费用                                                     	\n"+
				"             AND TRUNC(B.DUE_TIME) = TRUNC(to_date(?,'yyyy-MM-dd')) --应缴日期                 			\n"+
				"             AND A.APPLICANT_ID = ? --客户ID                                                 	    \n"+
				"             AND T.POLICY_ID = T.POLICY_ID                                                     \n"+
				"             AND T.PAY_MODE IN (3, 41, 40, 51) --转账                                              		\n"+
				"             AND T.FEE_AMOUNT > 0)                                                             \n");
				// The three parameters follow their order in the SQL: policy code, due date as
				// yyyy-MM-dd, then customer id. The due date is compared with TRUNC on both sides,
				// so any time-of-day part of the stored DUE_TIME is ignored.
				pst = con.prepareStatement(buff.toString());
				pst.setString(1, policyCode);
				pst.setString(2, dueTime);
				pst.setString(3, customerId);
				
				Log.debug("transSuccDetail.sql>>>>>>>>>>>>>>>>>>>>>>: "+buff.toString());
				Log.debug("transSuccDetail.customerId>>>>>>>>>>>>>>>: "+customerId);
				Log.debug("transSuccDetail.policyCode>>>>>>>>>>>>>>>: "+policyCode);
				Log.debug("transSuccDetail.dueTime>>>>>>>>>>>>>>>>>>: "+dueTime);
				rs = pst.executeQuery();
				list = InternetUtil.transRowRsToList(rs);
				Log.debug("list>>>>>>>>>: "+list.toString());
			}catch(Exception e){
				throw e;
			}finally{
				Tools.clear(rs,pst,db);
			}
			return list;
		}
		/**
		 * 失效保单查询，根据客户号
		 * @param customerId
		 * @return
		 * @throws Exception
		 */
		public List getLapsePolicys(String customerId) throws Exception{
			List list = new ArrayList();
			Map  map = null;
			// The same id splitting as getTransSuccPolicys applies here. Null or blank input gives
			// IN ( NULL ) and an empty result.
			List ids = splitIds(customerId);
			DBean db=new DBean();
			PreparedStatement pst = null;
			ResultSet rs = null;
			StringBuffer buff = new StringBuffer();
			try {
				db.connect();
				Connection con = db.getConnection();
				// Finds policies of the given applicants that have a T_POLICY_PROBLEM row in
				// category 140102 with a batch id and TREAT_STATUS above 1, using the first
				// insured. It joins the letter record by ITEM_ID and keeps only the problem row
				// whose ITEM_ID equals the highest letter ITEM_ID for that policy code in that
				// category. The letter's END_DATE and the problem's insert date come from that one
				// latest letter.
				buff.append(
				"  SELECT DISTINCT B.POLICY_CODE POLICY_CODE,									\n"+
				"  (SELECT TC.REAL_NAME															\n"+
				"   FROM T_CUSTOMER TC															\n"+
				"  WHERE TC.CUSTOMER_ID = C.INSURED_ID) INSURED_NAME,        					\n"+
				"  TO_CHAR(B.VALIDATE_DATE, 'yyyy-mm-dd') VALIDATE_DATE,       					\n"+
				"  TO_CHAR(A.INSERT_TIME, 'yyyy-mm-dd') CREATE_DATE,       						\n"+
				"  TO_CHAR(D.END_DATE, 'yyyy-mm-dd') END_DATE       							\n"+
				"   FROM T_POLICY_PROBLEM    A,      											\n"+  
				"   T_CONTRACT_MASTER   B,      												\n"+
				"   T_INSURED_FIRST     C,       												\n"+
				"   T_LETTER_PRINT_MAIN D      												\n"+
				"   WHERE A.POLICY_ID = B.POLICY_ID     										\n"+ 
				"   AND B.POLICY_ID = C.POLICY_ID      											\n"+
				"   AND A.ITEM_ID = D.ITEM_ID      												\n"+
				"   AND C.INSURED_NUM = 1      													\n"+
				"   AND A.CATEGORY_ID = 140102      											\n"+
				"   AND A.BATCH_ID IS NOT NULL      											\n"+
				"   AND A.TREAT_STATUS > 1      												\n"+
				"   AND B.APPLICANT_ID IN ("+placeholders(ids)+")     									\n"+
				"   AND A.ITEM_ID = (SELECT MAX(TLPM.ITEM_ID)      								\n"+
				"   FROM T_LETTER_PRINT_MAIN TLPM      											\n"+
				"   WHERE TLPM.POLICY_CODE = B.POLICY_CODE      								\n"+
				"   AND TLPM.CATEGORY_ID = 140102)      										\n");
				pst = con.prepareStatement(buff.toString());
				// Only the IN list has parameters here, so binding is positional from 1 in list
				// order.
				for (int i = 0; i < ids.size(); i++) {
					pst.setString(i + 1, (String) ids.get(i));
				}
				Log.debug("getLapsePolicys.sql>>>>>>>>>>>>>>>>>>>>>>: "+buff.toString());
				Log.debug("getLapsePolicys.customerId>>>>>>>>>>>>>>>: "+customerId);
				rs = pst.executeQuery();
				list = InternetUtil.transRowRsToList(rs);
			}catch(Exception e){
				throw e;
			}finally{
				Tools.clear(rs,pst,db);
			}
			return list;
		}
		
		/**
		 * 单个保单查询失效明细查询
		 * @param policyCode
		 * @param startDate
		 * @param endDate
		 * @return
		 * @throws Exception
		 */
		public List lapseOfPolicy(String policyCode,String startDate,String endDate) throws Exception{
			List list = new ArrayList();
			Map  map = null;
			DBean db=new DBean();
			PreparedStatement pst = null;
			ResultSet rs = null;
			StringBuffer buff = new StringBuffer();
			try {
				db.connect();
				Connection con = db.getConnection();
				// Returns each matching problem record's policy code and INSERT_TIME for one
				// policy code, using the same category, batch and status filters as
				// getLapsePolicys but without the letter join. A policy with several such records
				// yields several rows, with no DISTINCT or ORDER BY.
				buff.append(
				"  SELECT B.POLICY_CODE, A.INSERT_TIME 				    				 		  	\n"+  
				"    FROM T_POLICY_PROBLEM A, T_CONTRACT_MASTER B                             		\n"+
				"   WHERE A.POLICY_ID = B.POLICY_ID                                           		\n"+
				"     AND A.CATEGORY_ID = 140102                                              		\n"+
				"     AND A.BATCH_ID IS NOT NULL                                              		\n"+
				"     AND A.TREAT_STATUS > 1                                                  		\n"+
				"     AND B.POLICY_CODE = ?                                   				\n");
				// Both dates are truncated to midnight. The start date is an inclusive lower
				// bound; the end date gets +1 day, so records inserted any time on the end date
				// are included. A blank or null date leaves that side open.
				if(startDate != null && !"".equals(startDate))
					buff.append(
				"     AND A.INSERT_TIME >= TRUNC(TO_DATE(?, 'yyyy-MM-dd'))    		\n");
				if(endDate != null && !"".equals(endDate))
					buff.append(
				"     AND A.INSERT_TIME < TRUNC(TO_DATE(?, 'yyyy-MM-dd')) + 1   		\n");
				pst = con.prepareStatement(buff.toString());
				pst.setString(1, policyCode);
				// 日期条件按拼接顺序依次绑定
				int index = 2;
				if(startDate != null && !"".equals(startDate))
					pst.setString(index++, startDate);
				if(endDate != null && !"".equals(endDate))
					pst.setString(index++, endDate);
				Log.debug("transSuccOfPolicy.sql>>>>>>>>>>>>>>>>>>>>>>: "+buff.toString());
				Log.debug("transSuccOfPolicy.policyCode>>>>>>>>>>>>>>>: "+policyCode);
				Log.debug("transSuccOfPolicy.startDate>>>>>>>>>>>>>>>>: "+startDate);
				Log.debug("transSuccOfPolicy.endDate>>>>>>>>>>>>>>>>>>: "+endDate);
				rs = pst.executeQuery();
				list = InternetUtil.transRowRsToList(rs);
			}catch(Exception e){
				throw e;
			}finally{
				Tools.clear(rs,pst,db);
			}
			return list;
		}
		
}
