package com.ralvafen.life.ps.pspolicyloan;

import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Log;
import com.ralvafen.pub.framework.AppException;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Query facade. Almost every method forwards to the one PolicyLoanQueryDao created in the
 * constructor. The two loan allowed amount methods use the PolicyLoanDAO of the alter.loan package
 * instead.
 */
public class PolicyLoanQueryBean  {

	PolicyLoanQueryDao dao = null;

	

	
	public PolicyLoanQueryBean() {
		super();
		dao = new PolicyLoanQueryDao();
	}

	/**
	 * 验证PolicyId是否存在
	 * @param policyId
	 * @return true: 存在, false 不在
	 * @throws GenericException
	 */
	public boolean checkPolicyId(Long policyId) 
		throws GenericException {
		return dao.checkPolicyId(policyId);
	}

	/**
	 * 验证PolicyId是否可以贷款
	 * @param policyId
	 * @return true: 可贷款, false 不可贷款
	 * @throws GenericException
	 */
	public boolean isLoanAllowed(Long policyId) 
		throws GenericException {
		return dao.isLoanAllowed(policyId);
	}
	
	/**
	 * 验证itemId是否可以贷款
	 * @param itemId
	 * @return true: 可贷款, false 不可贷款
	 * @throws GenericException
	 */
	public boolean isLoanAllowed4Item(Long itemId) 
		throws GenericException {
		return dao.isLoanAllowed4Item(itemId);
	}
	
	

	/**
	 * 保单贷款金额的计算
	 * @param policyId，查询时点
	 * @return 贷款可额+贷款利息（非常贷险的情况）
	 * @throws GenericException
	 */
	public BigDecimal policyLoanAllowedSum(Long policyId, Date calcDate) 
		throws GenericException {
		com.ralvafen.life.ps.alter.loan.PolicyLoanDAO plDao = new com.ralvafen.life.ps.alter.loan.PolicyLoanDAO();
		// calcDate must be non-null. It is passed as a java.sql.Date built from its millisecond
		// value.
		return plDao.getLoanPolicyAllowed(policyId, new java.sql.Date(calcDate.getTime()));
	}
	
	/**
	 * 保单贷款金额的计算
	 * @param policyId，查询时点
	 * @return 贷款可额+贷款利息（非常贷险的情况）
	 * @throws GenericException
	 */
	public BigDecimal getPolicyLoanAllowed(Long policyId, Date calcDate, Long checkFreeLookZero4LA) 
		throws GenericException {
		return com.ralvafen.life.ps.alter.loan.PolicyLoanDAO.getPolicyCaptialInterest(policyId,new Timestamp(calcDate.getTime()), checkFreeLookZero4LA);
	}
	
	/**
	 * 贷款利率的计算
	 * @param policyId，查询时点
	 * @param policyLoanAllowed
	 * @return 百分比对应的数值，乘以100就可以得到百分比对应的数值。
	 * @throws GenericException
	 */
	public BigDecimal getInterestRate(Long policyId, Date calcDate, BigDecimal policyLoanAllowed) 
		throws GenericException  {
		return dao.getInterestRate(policyId, calcDate, policyLoanAllowed);
	}
	
	/**
	 * 贷款偿还期限的计算
	 * @param policyId，查询时点
	 * @param policyLoanAllowed
	 * @return Date
	 * @throws GenericException
	 */
	public Date getExpiryDate(Long policyId, Date calcDate, BigDecimal policyLoanAllowed) 
		throws GenericException {
		return dao.getExpiryDate(policyId, calcDate, policyLoanAllowed);
	}
	
	/**
	 * 贷款本息
	 * @param policyId
	 * @param calcDate
	 * @param loanType
	 * @return
	 * @throws GenericException
	 */
	public BigDecimal getLoanCapiInst(Long policyId, Date calcDate, long loanType) throws GenericException {
		return dao.getLoanCapiInst(policyId, calcDate, loanType);
	}
	
	/**
	 * 姓名、证件类型、证件号码确定后的客户
	 * @param relaName 姓名
	 * @param gender 性别
	 * @param birth 出生年月
	 * @param certType 证件类型
	 * @param certCode 证件号码
	 * @return List<Long> 15位身份证添加成18位
	 * @throws GenericException
	 * @throws AppException
	 */
	public List getCustomerIds(String relaName, String gender, String birth, String certType
			, String certCode) 
		throws GenericException, AppException {
		// For certificate type "1", only codes of 15 or 18 characters after trimming are accepted;
		// any other length throws AppException 6. If the first lookup finds nothing, it is
		// repeated once with the code from getOtherCertiCode, and that second result is returned
		// even if it is empty. Other types get a single lookup. certType and certCode must be
		// non-null.
		List list = null;
		if ( certType.trim().equals("1")) {
			if (certCode.trim().length() == 15 ) {
				list = dao.getCustomerIds(relaName, gender, birth, certType, certCode);
				
				if (list == null || list.size() == 0) {
					certCode = PolicyLoanQueryDao.getOtherCertiCode(certCode);
					list = dao.getCustomerIds(relaName, gender, birth, certType, certCode);
				}
			} else if (certCode.trim().length() == 18 ) {
				list = dao.getCustomerIds(relaName, gender, birth, certType, certCode);
				
				if (list == null ||list.size() == 0) {
					certCode = PolicyLoanQueryDao.getOtherCertiCode(certCode);
					list = dao.getCustomerIds(relaName, gender, birth, certType, certCode);
				}
			} else {
				throw new AppException(6L, "身法证号码位数有误");
			}
			
		} else {
			list = dao.getCustomerIds(relaName, gender, birth, certType, certCode);
		}
		return list;
	} 
	
	/**
	 * 某個客戶有效的贷款信息和保单的详细信息
	 * @param customerIds
	 * @param startDate
	 * @param endDate
	 * @return
	 * @throws GenericException
	 */
	public List getCustomerLoanInfoQueryList(List customerIds, Date startDate, Date endDate) 
		throws GenericException {
		return dao.getCustomerLoanInfoQueryList(customerIds, startDate, endDate);
	}
	
	/**
	 * get Policy Capital And Interests Info
	 * 获取保单本利和Info
	 * @param policyId
	 * @param calcDate
	 * @return
	 * @throws GenericException
	 */
	public HashMap getPolicyCaptialIntsInfo(long policyId, Timestamp calcDate) throws GenericException{
		return dao.getPolicyCaptialIntsInfo( policyId , calcDate);
	}
	
	/**
		 * get Product Capital And Interests Info
		 * 获取affiliate product本利和Info
		 * @param itemId
		 * @param calcDate
		 * @return
		 * @throws GenericException
		 */
		public HashMap getProductCaptialIntsInfo(long itemId, Timestamp calcDate) throws GenericException{
			return dao.getProductCaptialIntsInfo( itemId , calcDate);
	}
	/**
	 * 附加产品贷款到期日计算
	 * @param itemId
	 * @return 
	 * @throws GenericException
	 */
	public Date getExpiryDate4Item(Long itemId) 
		throws GenericException {
		return dao.getExpiryDate4Item(itemId);
	}
	

	
	

	/**
	 * 验证保单下是否存在贷款余额
	 * @param policyId
	 * @return
	 * @throws GenericException
	 */
	public boolean hasLoanAccount(Long policyId) 
		throws GenericException {
		return dao.hasLoanAccount(policyId);
	}
	/**
	 * 查询贷款余额产品
	 * @param policyId
	 * @return
	 * @throws GenericException
	 */
	public List getProductList( long policyId) throws GenericException{
		return dao.getProductList(policyId);
	}
	/**
	 * 查询符合条件的最高利率和相应的利率计算日
	 * @param itemId
	 * @param changeId
	 * @param calcDate
	 * @param moneyId
	 * @param loanType
	 * @param specialLoanType
	 * @return
	 * @throws GenericException
	 */
	public Map getLoanRateProd(Long itemId, Long changeId, Date calcDate, 
			long moneyId,long loanType, Long specialLoanType) throws GenericException {
		return dao.getLoanRateProd(itemId, changeId, calcDate, moneyId, loanType,specialLoanType);
	}
	
	
	/**
	 * 验证itemId是否存在贷款余额
	 * @param itemId
	 * @return
	 * @throws GenericException
	 */
	public boolean hasLoanAccount4Item(Long itemId) 
		throws GenericException {
		return dao.hasLoanAccount4Item(itemId);
	}
	
		
	/**
	 * 插入调用参数记录，policyID为空时返回0。
	 * @param policyID
	 * @param className
	 * @param methodName
	 * @param map
	 */
	public long insertPARA(Long policyID, String className, String methodName, Map map){
		// A null policyID writes nothing and returns 0.
		if(policyID == null)
			return 0;
		
		String para_str = genParaString(map);
		
		long listId = 0;
		
		listId = dao.insertPARA(policyID, className, methodName, para_str);
		
		return listId;
	}
	
	/**
	 * 
	 * @param listId
	 * @param serviceId
	 * @param changeId
	 * @param bizChannel
	 * @param map
	 */
	public void updatePARA(Long listId,Long serviceId, Long changeId, Long bizChannel,Map map){
		
		String para_str = genParaString(map);
		dao.updatePARA(listId, serviceId, changeId, bizChannel, para_str);
		
	}
	
	/**
	 * get Account Capital And Interests Info
	 * 获取贷款本利和Info
	 * @param accountId
	 * @param changeId
	 * @param calcDate
	 * @return
	 * @throws GenericException
	 */
	public HashMap getAccountCaptialIntsInfo(long accountId, Long changeId,Date calcDate) throws GenericException{

		return dao.getAccountCaptialIntsInfo(accountId, changeId,calcDate);
	}
	
	public List getAccountInfo(long itemId) throws GenericException{
		return dao.getAccountInfo(itemId);
	}
	
	/**
	 * Serialises the map as one <key>value</key> line per entry, each ending in CRLF, in the map's
	 * iteration order; null values become empty. A List value must hold HashMaps. Their entries
	 * are written inside <key>...</key>, with a blank line after each element. For example, {a=1,
	 * b=null} gives "<a>1</a>\r\n<b></b>\r\n". The result is capped at 4000 UTF-8 bytes.
	 */
	private String genParaString(Map map){
		Set<Map.Entry<String, Object>> set = map.entrySet();
		String keyValue = null;
		String valValue = null;
		
		StringBuffer para_str=new StringBuffer();
		for (Iterator<Map.Entry<String, Object>> it = set.iterator(); it.hasNext();) {
			Map.Entry<String, Object> entry = it.next();
			keyValue = entry.getKey();
			valValue = entry.getValue()==null?"":entry.getValue().toString();
		    Object o=map.get(keyValue);
		    if(o instanceof List){
		        // The key is copied into title because the inner loop overwrites keyValue before
		        // the closing tag is written.
		        String title=keyValue;
		        para_str.append("<"+title+">\r\n");
		        List l=(List)o;
		        for(int i=0;i<l.size();i++){
		            HashMap m=(HashMap)l.get(i);
		            Set<Map.Entry<String, Object>> s=m.entrySet();
		            Iterator<Map.Entry<String, Object>> itt=s.iterator();
		            while(itt.hasNext()){
		                Map.Entry<String, Object> en=itt.next();
		                keyValue = en.getKey();
		                valValue = en.getValue()==null?"":en.getValue().toString();
		                para_str.append("<").append(keyValue).append(">")
		                    .append(valValue).append("</").append(keyValue).append(">\r\n");
		            }
		            para_str.append("\r\n");
		        }
		        para_str.append("</"+title+">\r\n");
		    }else{
		        para_str.append("<").append(keyValue).append(">")
		        .append(valValue).append("</").append(keyValue).append(">\r\n");
		    }
		}
		return getLimitLengthString(para_str.toString(),4000);
	}
	
	/**
	 * Returns str unchanged when its UTF-8 form fits in len bytes. Otherwise the result is decoded
	 * from the first len - 3 bytes; for example, with len 4000 a 4100-byte input keeps 3997 bytes.
	 * Any exception yields an empty string.
	 */
	private String getLimitLengthString( String str, int len)
	{
		try{
			int counterOfDoubleByte = 1;
			byte[] b = str.getBytes("UTF-8");
			if (b.length <= len){
				return str;
			}else{
				for(int i = 0; i < len; i++)
				{
					if (b[i] < 0)
						counterOfDoubleByte += 3;
				}
				if (counterOfDoubleByte % 3 == 0)
					return new String(b, 0, len, "UTF-8");
				else
				{
					return new String(b, 0, len - 3, "UTF-8");
				}
			}
		}catch(Exception ex){
			return "";
		}
	}	
	
	public BigDecimal getLoanLimitProdHigher(long policyId, java.sql.Date calcDate)throws GenericException{
		return dao.getLoanLimitProdHigher(policyId,calcDate);
	}
	
	/* 插入请求日志，返回记录ID，可通过 requestLogUpdate方法更新返回报文 */
	public long requestLogInsert( String policyID, String policyCode, String className, String methodName, Map map, String changeId) throws Exception
	{
		String para_str = genParaString( map );
		
		// A non-empty policyCode replaces the given policyID with the id looked up by that code.
		if( StringUtils.isNotEmpty( policyCode ) )
		{
			policyID = dao.getPolicyIdByPolicyCode( policyCode );
		}
		
		long listId = 0;
		Log.info("requestLogInsert:L policyID: "+policyID);
		// The returned id is what requestLogUpdate needs to attach the response to this log entry.
		listId =  dao.requestLogInsert(policyID, className, methodName, para_str, changeId);
		return listId;
	}

	/*
	 * 更新请求日志的返回报文
	 */
	public void requestLogUpdate( long listId, Map map )
	{
		String para_str = genParaString( map );
		dao.requestLogUpdate ( listId, para_str );
	}
}
