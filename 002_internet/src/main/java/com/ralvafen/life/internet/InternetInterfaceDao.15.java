/*
 * Reads customer, renewal-premium and loyalty-level data from the policy database and returns it
 * as plain lists and maps of strings. Every method follows the same pattern: create its own DBean,
 * connect, build SQL with bind placeholders, bind the inputs in placeholder order, read the
 * ResultSet into maps, and release the ResultSet, statement and DBean through Tools.clear in a
 * finally block. No state is shared between methods or calls, so they can be called in any order.
 * Failures are rethrown unchanged to the caller.
 */
package com.ralvafen.life.internet;
import com.ralvafen.life.bean.pub.common.DBean;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.pub.util.StringUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no fields; each method opens and closes its own connection, so one instance can serve any
 * number of calls.
 */
public class InternetInterfaceDao {
	
	/**
	 * Looks up one customer who is the applicant or first insured on a policy handled by the given
	 * agent and matches the supplied name, gender, birthday and certificate, and returns a
	 * one-element list holding a map of O_-prefixed fields. The map always has every key;
	 * O_ERROR_CODE is "0" when a row was found and "1" otherwise, and on "1" every other value is
	 * the empty string.
	 */
	public List lbtQuery(Map map) throws Exception {
		List list = new ArrayList();
		// The single result map; it is filled in the finally block so the keys are present no
		// matter how the try block ended.
		Map dateMap = new HashMap();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		StringBuffer buff = new StringBuffer();
		// Starts as "1" (not found) and is switched to "0" only after rs.next() succeeds.
		String o_error_code="1";
		String o_name="";
		String o_gender="";
		String o_birthday="";
		String o_marriage="";
		String o_nationality="";
		String o_smoking="";
		String o_certi_type="";
		String o_certi_no="";
		String o_certi_validate="";
		String o_seat_address="";
		String o_rela_address="";
		String o_rela_zip="";
		String o_address="";
		String o_zip="";
		String o_job_address="";
		String o_job_com="";
		String o_celler="";
		String o_tel="";
		String o_email="";
		String o_title="";
		String o_job_code="";
		String o_district_1="";
		String o_district_2="";
		String o_district_3="";
		String o_district_4="";
		String o_district_5="";
		String o_district_6="";
		String o_address_fee_district1="";
		String o_address_fee_district2="";
		String o_address_fee_district3="";
		String o_address_fee_district4="";
		String o_address_fee_district5="";
		String o_address_fee_district6="";
		String o_job_address_district1="";
		String o_job_address_district2="";
		String o_job_address_district3="";
		String o_job_address_district4="";
		String o_job_address_district5="";
		String o_job_address_district6="";
		try {
		// The connection belongs to db and is released by Tools.clear in the finally block, so it
		// is not closed here.
		db.connect();
        Connection con = db.getConnection();
        // The inner query sorts matches newest-first by accept_date and the outer rownum=1 keeps
        // only that first row; without the wrapper, rownum would be applied before the sort and
        // pick an arbitrary match.
        buff.append("  select * from   ( ");
        buff.append("   SELECT  TC.REAL_NAME, TC.GENDER, TC.BIRTHDAY, TC.MARRIAGE_ID, ");
        buff.append("           TC.NATIONALITY,TC.SMOKING,TC.CERTI_TYPE, TC.CERTI_CODE, ");
        buff.append("         TC.CERTI_VALIDATE, TC.SEAT_ADDRESS, TC.RELA_ADDRESS,  ");
        buff.append("         TC.RELA_ZIP,  TC.ZIP_1, TC.JOB_ADDRESS,   ");
        buff.append("         TC.JOB_COM, TC.CELLER, TC.TEL_1,TC.EMAIL, TC.TITLE,  TC.JOB_CODE,   ");
        buff.append("         TC.DISTRICT_1, TC.DISTRICT_2, TC.DISTRICT_3,TC.DISTRICT_4, TC.DISTRICT_5, TC.DISTRICT_6,   ");
        // The contract's ADDRESS_FEE is aliased ADDRESS_1, which is the label read into O_ADDRESS
        // below, while the zip comes from the customer's ZIP_1.
        buff.append("        T.ADDRESS_FEE ADDRESS_1,B.ADDRESS_FEE_DISTRICT1, B.ADDRESS_FEE_DISTRICT2,B.ADDRESS_FEE_DISTRICT3,     ");
        buff.append("       B.ADDRESS_FEE_DISTRICT4,B.ADDRESS_FEE_DISTRICT5,B.ADDRESS_FEE_DISTRICT6,        ");
        buff.append("      TC.JOB_ADDRESS_DISTRICT1,TC.JOB_ADDRESS_DISTRICT2,TC.JOB_ADDRESS_DISTRICT3,        ");
        buff.append("     TC.JOB_ADDRESS_DISTRICT4,TC.JOB_ADDRESS_DISTRICT5,TC.JOB_ADDRESS_DISTRICT6         ");
        buff.append("  FROM T_CONTRACT_MASTER        T,T_CONTRACT_MASTER_ATTACH B,T_CONTRACT_PRODUCT       TP,        ");
        buff.append("         T_CUSTOMER               TC WHERE T.LIABILITY_STATE = 1AND T.POLICY_ID = B.POLICY_ID      ");
        // The OR lets the customer match as either the applicant or the first insured, so one
        // policy can contribute a row for each role.
        buff.append("     AND (T.APPLICANT_ID = TC.CUSTOMER_ID OR TP.INSURED_1 = TC.CUSTOMER_ID)           ");
        buff.append("    AND T.POLICY_ID = TP.POLICY_ID  AND T.AGENT_ID = ?           ");
        buff.append("       AND T.LIABILITY_STATE = 1 AND TC.REAL_NAME = ?   AND TC.GENDER = ?          ");
        // I_BIRTHDAY must be text in YYYY-MM-DD form, for example "1980-05-17", because TO_DATE
        // parses it with that mask.
        buff.append("    AND TC.BIRTHDAY = TO_DATE(?, 'YYYY-MM-DD')  AND TC.CERTI_TYPE = ?   AND TC.CERTI_CODE = ?    order by t.accept_date desc ) where rownum=1       ");
        pst = con.prepareStatement(buff.toString());
        // I_AGENT_ID and I_CERTI_TYPE are parsed as longs, so a missing or non-numeric value
        // throws NumberFormatException before the query runs; the other inputs are bound as
        // strings, in the order of the six placeholders.
        pst.setLong(1,Long.parseLong((String)map.get("I_AGENT_ID")));
        pst.setString(2,(String)map.get("I_NAME"));
        pst.setString(3,(String)map.get("I_GENDER"));
        pst.setString(4,(String)map.get("I_BIRTHDAY"));
        pst.setLong(5,Long.parseLong((String)map.get("I_CERTI_TYPE")));
        pst.setString(6,(String)map.get("I_CERTI_NO"));
        rs = pst.executeQuery();
        
        // At most one row can come back because of rownum=1, so an if is enough.
        if(rs.next())
        {
   	     o_error_code="0";
   	     // getString returns null for SQL NULL columns, so after a match a field can be null
   	     // rather than the empty-string default.
   	     o_name = rs.getString("REAL_NAME");
   	     o_gender = rs.getString("GENDER");
   	     // BIRTHDAY is read as text without TO_CHAR, so its format is whatever the driver produces
   	     // for a date column.
   	     o_birthday = rs.getString("BIRTHDAY");
   	     o_marriage = rs.getString("MARRIAGE_ID");
   	     o_nationality = rs.getString("NATIONALITY");
   	     o_smoking = rs.getString("SMOKING");
   	     o_certi_type = rs.getString("CERTI_TYPE");
   	     o_certi_no = rs.getString("CERTI_CODE");
   	     o_certi_validate = rs.getString("CERTI_VALIDATE");
   	     o_seat_address = rs.getString("SEAT_ADDRESS");
   	     o_rela_address = rs.getString("RELA_ADDRESS");
   	     o_rela_zip = rs.getString("RELA_ZIP");
   	     o_address = rs.getString("ADDRESS_1");
   	     o_zip = rs.getString("ZIP_1");
   	     o_job_address = rs.getString("JOB_ADDRESS");
   	     o_job_com = rs.getString("JOB_COM");
   	     o_celler = rs.getString("CELLER");
   	     o_tel = rs.getString("TEL_1");
   	     o_email = rs.getString("EMAIL");
   	     o_title = rs.getString("TITLE");
   	     o_job_code = rs.getString("JOB_CODE");
   	     o_district_1 = rs.getString("DISTRICT_1");
   	     o_district_2 = rs.getString("DISTRICT_2");
   	     o_district_3 = rs.getString("DISTRICT_3");
   	     o_district_4 = rs.getString("DISTRICT_4");
   	     o_district_5 = rs.getString("DISTRICT_5");
   	     o_district_6 = rs.getString("DISTRICT_6");
   	     o_address_fee_district1 = rs.getString("ADDRESS_FEE_DISTRICT1");
   	     o_address_fee_district2 = rs.getString("ADDRESS_FEE_DISTRICT2");
   	     o_address_fee_district3 = rs.getString("ADDRESS_FEE_DISTRICT3");
   	     o_address_fee_district4 = rs.getString("ADDRESS_FEE_DISTRICT4");
   	     o_address_fee_district5 = rs.getString("ADDRESS_FEE_DISTRICT5");
   	     o_address_fee_district6 = rs.getString("ADDRESS_FEE_DISTRICT6");
   	     o_job_address_district1 = rs.getString("JOB_ADDRESS_DISTRICT1");
   	     o_job_address_district2 = rs.getString("JOB_ADDRESS_DISTRICT2");
   	     o_job_address_district3 = rs.getString("JOB_ADDRESS_DISTRICT3");
   	     o_job_address_district4 = rs.getString("JOB_ADDRESS_DISTRICT4");
   	     o_job_address_district5 = rs.getString("JOB_ADDRESS_DISTRICT5");
   	     o_job_address_district6 = rs.getString("JOB_ADDRESS_DISTRICT6");
        }
    } catch (Exception e) {
        // Rethrown unchanged; the finally block still runs, but the list is only returned on
        // success.
        throw e;
    } finally {
   	 // Runs on both success and failure, copying the current values (defaults or row data) into
   	 // the map under fixed O_ keys.
   	 dateMap.put("O_ERROR_CODE",o_error_code);
   	 dateMap.put("O_NAME",o_name);
   	 dateMap.put("O_GENDER",o_gender);
   	 dateMap.put("O_BIRTHDAY",o_birthday);
   	 dateMap.put("O_MARRIAGE",o_marriage);
   	 dateMap.put("O_NATIONALITY",o_nationality);
   	 dateMap.put("O_SMOKING",o_smoking);
   	 dateMap.put("O_CERTI_TYPE",o_certi_type);
   	 dateMap.put("O_CERTI_NO",o_certi_no);
   	 dateMap.put("O_CERTI_VALIDATE",o_certi_validate);
   	 dateMap.put("O_SEAT_ADDRESS",o_seat_address);
   	 dateMap.put("O_RELA_ADDRESS",o_rela_address);
   	 dateMap.put("O_RELA_ZIP",o_rela_zip);
   	 dateMap.put("O_ADDRESS",o_address);
   	 dateMap.put("O_ZIP",o_zip);
   	 dateMap.put("O_JOB_ADDRESS",o_job_address);
   	 dateMap.put("O_JOB_COM",o_job_com);
   	 dateMap.put("O_CELLER",o_celler);
   	 dateMap.put("O_TEL",o_tel);
   	 dateMap.put("O_EMAIL",o_email);
   	 dateMap.put("O_TITLE",o_title);
   	 dateMap.put("O_JOB_CODE",o_job_code);
   	 dateMap.put("O_DISTRICT_1",o_district_1);
   	 dateMap.put("O_DISTRICT_2",o_district_2);
   	 dateMap.put("O_DISTRICT_3",o_district_3);
   	 dateMap.put("O_DISTRICT_4",o_district_4);
   	 dateMap.put("O_DISTRICT_5",o_district_5);
   	 dateMap.put("O_DISTRICT_6",o_district_6);
   	 dateMap.put("O_ADDRESS_FEE_DISTRICT1",o_address_fee_district1);
   	 dateMap.put("O_ADDRESS_FEE_DISTRICT2",o_address_fee_district2);
   	 dateMap.put("O_ADDRESS_FEE_DISTRICT3",o_address_fee_district3);
   	 dateMap.put("O_ADDRESS_FEE_DISTRICT4",o_address_fee_district4);
   	 dateMap.put("O_ADDRESS_FEE_DISTRICT5",o_address_fee_district5);
   	 dateMap.put("O_ADDRESS_FEE_DISTRICT6",o_address_fee_district6);
   	 dateMap.put("O_JOB_ADDRESS_DISTRICT1",o_job_address_district1);
   	 dateMap.put("O_JOB_ADDRESS_DISTRICT2",o_job_address_district2);
   	 dateMap.put("O_JOB_ADDRESS_DISTRICT3",o_job_address_district3);
   	 dateMap.put("O_JOB_ADDRESS_DISTRICT4",o_job_address_district4);
   	 dateMap.put("O_JOB_ADDRESS_DISTRICT5",o_job_address_district5);
   	 dateMap.put("O_JOB_ADDRESS_DISTRICT6",o_job_address_district6);
   	 // The list always carries exactly this one map when returned.
   	 list.add(dateMap);
   	 // Releases the ResultSet, statement and connection; rs and pst may still be null if connect
   	 // or prepare failed.
   	 Tools.clear(rs, pst, db);
    }
		// Reached only when no exception was thrown.
		return list;
	}

	/**
	 * Returns the level name (as CUST_LEVEL) and CUST_POINTS_GB for each customer whose id appears
	 * in the comma-separated customerId, one row per matching customer, converted by
	 * InternetUtil.transRowRsToList.
	 */
	public List getCustPoints(String customerId)throws Exception{
		List list = new ArrayList();
		DBean db = new DBean();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
		db.connect();
        Connection con = db.getConnection();
		// Ids are bound as parameters rather than concatenated into the SQL, so the statement text
		// only varies with the number of ids.
		StringBuilder accum = new StringBuilder();

		accum.append("SELECT B.LEVEL_NAME CUST_LEVEL, A.CUST_POINTS_GB");
		accum.append("  FROM T_CUSTOMER A, T_CUST_LEVEL B");
		accum.append(" WHERE A.CUST_LEVEL = B.CUST_LEVEL");
		// The join to T_CUST_LEVEL drops customers whose CUST_LEVEL has no matching level row.
		accum.append("   AND A.CUSTOMER_ID IN (");
		// one bind variable per comma-separated customer id
		String[] customerIds = customerId == null ? new String[0] : customerId.split(",");
		// The first placeholder has no leading comma; for "12, 34" this appends "?, ?".
		for (int k = 0; k < customerIds.length; k++) {
			accum.append(k == 0 ? "?" : ", ?");
		}
		// Only a null customerId gives zero ids; "IN (NULL)" keeps the SQL valid and matches no
		// row, so an empty list results. An empty string still splits into one empty id.
		if (customerIds.length == 0) {
			accum.append("NULL");
		}
		accum.append(")");
		
		pst = con.prepareStatement(accum.toString());
		// Bind positions are 1-based and follow the split order; each id is trimmed, so "12, 34"
		// binds "12" and "34".
		for (int k = 0; k < customerIds.length; k++) {
			pst.setString(k + 1, customerIds[k].trim());
		}
		rs = pst.executeQuery();
		// Replaces the initially created empty list with the converted result.
		list = InternetUtil.transRowRsToList(rs);
		
		}catch (Exception e) {
            throw e;
        } finally {
          // Always releases resources; rs and pst may be null if an earlier step failed.
          Tools.clear(rs, pst, db);
       }
		
		return list;
	}

	
/**
 * Lists renewal premium records due by tomorrow for a fixed product line, optionally narrowed by
 * party number, fee status, organisation subtree, name and policy code; empty or null filter
 * arguments, as judged by StringUtil.isNotEmpty, add no condition. Returns a map whose
 * "recordInfo" key holds one map per premium row, each with a nested "recordInfoSub" list.
 */
public Map  renewalPayRecord(String organId,String realName,String policyCode,String partyNo,String feeStatus) throws Exception{
    
    List recordInfo = new ArrayList();
    Map returnMap = new HashMap();
    List recordInfoSub = new ArrayList(); 
    List list= new ArrayList(); 
    Map map =null;
    DBean db = new DBean();
    
    PreparedStatement sonpst = null;
    ResultSet sonrs = null;
    PreparedStatement pst = null;
    ResultSet rs = null;
    try{
          db.connect();
          Connection con = db.getConnection();
          StringBuilder sqlBuff = new StringBuilder();
          StringBuilder sqlBuffSub = new StringBuilder();
          // The columns selected here are the labels read back by rs.getString in the loop below,
          // so renaming an alias means changing both places.
          sqlBuff.append(" SELECT TPP.PREM_ID,                                                   ");
          sqlBuff.append("         CM.POLICY_CODE,                                               ");
          sqlBuff.append("         CM.LIABILITY_STATE,                                           ");
          sqlBuff.append("         TPF.PRODUCT_NAME,                                             ");
          sqlBuff.append("         TBR.REAL_NAME TBR_NAME,                                       ");
          sqlBuff.append("         TBR.CERTI_TYPE TBR_CERTI_TYPE,                                ");
          sqlBuff.append("         TBR.CERTI_CODE TBR_CERTI_CODE,                                ");
          sqlBuff.append("         BBR.REAL_NAME BBR_NAME,                                       ");
          sqlBuff.append("         CM.BANK_CODE,                                                 ");
          sqlBuff.append("         TBA.PROVINCE_CODE,                                            ");
          sqlBuff.append("         TBA.CITY_CODE,                                                ");
          sqlBuff.append("         CM.BANK_ACCOUNT,                                              ");
          sqlBuff.append("         TBA.ACCO_NAME,                                                ");
          sqlBuff.append("         TBR.CELLER,                                                   ");
          sqlBuff.append("         TPP.PERIOD_PREM,                                              ");
          // OFFSET_PREM is the part of the period premium not yet covered, for example PERIOD_PREM
          // 1000 and ACTUAL_PREM 800 give 200.
          sqlBuff.append("         (TPP.PERIOD_PREM - TPP.ACTUAL_PREM) OFFSET_PREM,              ");
          sqlBuff.append("         TPP.ACTUAL_PREM,                                              ");
          sqlBuff.append("         TO_CHAR(CM.VALIDATE_DATE, 'yyyy-MM-dd') VALIDATE_DATE,        ");
          sqlBuff.append("         TPP.DUE_TIME,                                                 ");
          sqlBuff.append("         TO_CHAR(TCP.PAIDUP_DATE, 'yyyy-MM-dd') PAIDUP_DATE,           ");
          sqlBuff.append("         TCM1.CHARGE_NAME,                                             ");
          sqlBuff.append("         TPP.POLICY_PERIOD,                                            ");
          sqlBuff.append("         TLS.STATUS_NAME,                                              ");
          sqlBuff.append("         TPP.FEE_STATUS,                                               ");
          sqlBuff.append("         TFS.STATUS_NAME ,                                             ");
          sqlBuff.append("         TPP.PREM_SOURCE,                                              ");
          // Correlated subquery: returns the source description for the row's PREM_SOURCE, or null
          // when no source row matches.
          sqlBuff.append("        (select source_desc  from t_prem_source  where  source_id=TPP.prem_source)  SOURCE_DESC ");
          sqlBuff.append("    FROM T_CONTRACT_MASTER  CM,                                        ");
          sqlBuff.append("         T_CONTRACT_PRODUCT TCP,                                       ");
          sqlBuff.append("         T_CUSTOMER         TBR,                                       ");
          sqlBuff.append("         T_CUSTOMER         BBR,                                       ");
          sqlBuff.append("         T_POLICY_PREM      TPP,                                       ");
          sqlBuff.append("         T_PRODUCT_LIFE     TPF,                                       ");
          sqlBuff.append("         T_CHARGE_MODE      TCM1,                                      ");
          sqlBuff.append("         T_LIABILITY_STATUS TLS,                                       ");
          sqlBuff.append("         T_BANK_ACCOUNT     TBA,                                       ");
          sqlBuff.append("         T_FEE_STATUS       TFS                                        ");
          sqlBuff.append("   WHERE CM.POLICY_ID = TCP.POLICY_ID                                  ");
          sqlBuff.append("     AND CM.APPLICANT_ID = TBR.CUSTOMER_ID                             ");
          sqlBuff.append("     AND TCP.INSURED_1 = BBR.CUSTOMER_ID                               ");
          sqlBuff.append("     AND CM.POLICY_ID = TPP.POLICY_ID                                  ");
          sqlBuff.append("     AND TCP.PRODUCT_ID = TPF.PRODUCT_ID                               ");
          sqlBuff.append("     AND TCP.RENEWAL_TYPE = TCM1.CHARGE_TYPE                           ");
          sqlBuff.append("     AND CM.LIABILITY_STATE = TLS.STATUS_ID                            ");
          // The (+) marks make the bank-account join outer, so policies with no matching account
          // row still appear, with null PROVINCE_CODE, CITY_CODE and ACCO_NAME.
          sqlBuff.append("     AND CM.BANK_CODE = TBA.BANK_CODE(+)                               ");
          sqlBuff.append("     AND CM.BANK_ACCOUNT = TBA.BANK_ACCOUNT(+)                         ");
          sqlBuff.append("     AND TPP.FEE_STATUS = TFS.STATUS_ID                                ");
          // These fixed conditions are always applied; DUE_TIME <= SYSDATE + 1 keeps premiums due
          // up to one day after the database's current time.
          sqlBuff.append("     AND TCP.PRODUCT_NUM = '100'                                       ");
          sqlBuff.append("     AND TPP.FEE_TYPE = 24                                             ");
          sqlBuff.append("     AND TPP.FEE_STATUS IN (0, 1, 3, 4, 6)                             ");
          sqlBuff.append("     AND TPP.DUE_TIME <= SYSDATE + 1                                   ");
          // Each optional filter appends its placeholders here in the same order as the binding
          // block below; the two blocks must be kept in step or values land in the wrong
          // positions.
          if(StringUtil.isNotEmpty(partyNo))
            {
          sqlBuff.append("     AND (TBR.PARTY_NO = ? OR BBR.PARTY_NO = ?)                        ");
            }
          if(StringUtil.isNotEmpty(feeStatus))
          {
          sqlBuff.append("     AND TPP.FEE_STATUS = ?                                            ");
          }
          // The organisation filter takes the given organ and every descendant via START WITH /
          // CONNECT BY over PARENT_ID.
          if(StringUtil.isNotEmpty(organId))
          {
          sqlBuff.append("     AND CM.ORGAN_ID IN                                            ");
          sqlBuff.append("         (SELECT CO.ORGAN_ID                                       ");
          sqlBuff.append("            FROM T_COMPANY_ORGAN CO                                ");
          sqlBuff.append("           START WITH CO.ORGAN_ID = ?                              ");
          sqlBuff.append("          CONNECT BY CO.PARENT_ID = PRIOR CO.ORGAN_ID)             ");
          }
          if(StringUtil.isNotEmpty(realName))
          {
          sqlBuff.append("     AND (TBR.REAL_NAME = ? OR BBR.REAL_NAME = ?)                  ");
          }
          if(StringUtil.isNotEmpty(policyCode))
          {
          sqlBuff.append("     AND CM.POLICY_CODE = ?                                        ");
          }
         
          pst = con.prepareStatement(sqlBuff.toString());
          // Running placeholder index. With partyNo and policyCode set and the rest empty, partyNo
          // goes to 1 and 2 and policyCode to 3.
          int i=1;
          // Party number and real name each fill two placeholders because they match either the
          // applicant (TBR) or the insured (BBR).
          if(StringUtil.isNotEmpty(partyNo))
          {
              pst.setString(i++,partyNo);
              pst.setString(i++,partyNo);
          }
          if(StringUtil.isNotEmpty(feeStatus))
          {
              pst.setString(i++,feeStatus);
          }
          if(StringUtil.isNotEmpty(organId))
          {
              pst.setString(i++,organId);
          }
          if(StringUtil.isNotEmpty(realName))
          {
              pst.setString(i++,realName);
              pst.setString(i++,realName);
          }
          if(StringUtil.isNotEmpty(policyCode))
          {
              pst.setString(i++,policyCode);
          }        
          rs = pst.executeQuery();
         
          // Each row becomes a new map of string values, so numeric and date columns arrive as
          // driver-formatted text.
          while (rs.next()) { 
              map = new  HashMap();
                  map.put("PREM_ID", rs.getString("PREM_ID"));
                  map.put("POLICY_CODE", rs.getString("POLICY_CODE"));
                  map.put("LIABILITY_STATE", rs.getString("LIABILITY_STATE"));
                  map.put("PRODUCT_NAME", rs.getString("PRODUCT_NAME"));
                  map.put("TBR_NAME", rs.getString("TBR_NAME"));
                  map.put("TBR_CERTI_TYPE", rs.getString("TBR_CERTI_TYPE"));
                  map.put("TBR_CERTI_CODE", rs.getString("TBR_CERTI_CODE"));
                  map.put("BBR_NAME", rs.getString("BBR_NAME"));
                  map.put("BANK_CODE", rs.getString("BANK_CODE"));
                  map.put("PROVINCE_CODE", rs.getString("PROVINCE_CODE"));
                  map.put("CITY_CODE", rs.getString("CITY_CODE"));
                  map.put("BANK_ACCOUNT", rs.getString("BANK_ACCOUNT"));
                  map.put("ACCO_NAME", rs.getString("ACCO_NAME"));
                  map.put("CELLER", rs.getString("CELLER"));
                  map.put("PERIOD_PREM", rs.getString("PERIOD_PREM"));
                  map.put("OFFSET_PREM", rs.getString("OFFSET_PREM"));
                  map.put("ACTUAL_PREM", rs.getString("ACTUAL_PREM"));
                  map.put("VALIDATE_DATE", rs.getString("VALIDATE_DATE"));
                  map.put("DUE_TIME", rs.getString("DUE_TIME"));
                  map.put("PAIDUP_DATE", rs.getString("PAIDUP_DATE"));
                  map.put("CHARGE_NAME", rs.getString("CHARGE_NAME"));
                  map.put("POLICY_PERIOD", rs.getString("POLICY_PERIOD"));
                  map.put("STATUS_NAME", rs.getString("STATUS_NAME"));
                  map.put("FEE_STATUS", rs.getString("FEE_STATUS"));
                  map.put("STATUS_NAME", rs.getString("STATUS_NAME"));
                  map.put("PREM_SOURCE", rs.getString("PREM_SOURCE"));
                  map.put("SOURCE_DESC", rs.getString("SOURCE_DESC"));
                  
                  // Calls the single-argument renewalPayRecord overload for this premium id while
                  // the outer ResultSet is still open, so every row costs an extra lookup; its
                  // "recordInfoSub" entry is stored on the row map.
                  Map sonmap =  renewalPayRecord(rs.getString("PREM_ID").toString());
                  recordInfoSub=(List) sonmap.get("recordInfoSub"); 
                  map.put("recordInfoSub", recordInfoSub);
                  recordInfo.add(map);
                  }        
          // When no rows match, "recordInfo" holds an empty list rather than being absent.
          returnMap.put("recordInfo", recordInfo);          
          return  returnMap;            
         }catch (Exception e) {
          throw e;
     } finally {
       // Releases the outer ResultSet, statement and connection after the return value has been
       // computed or an exception has been thrown.
       Tools.clear(rs, pst, db);
    }
    }

}
