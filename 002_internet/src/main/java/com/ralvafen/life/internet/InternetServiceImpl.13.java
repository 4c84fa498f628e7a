package com.ralvafen.life.internet;

import com.ralvafen.life.bean.pub.code.IDCard;
import com.ralvafen.life.bean.pub.common.AppException;
import com.ralvafen.life.bean.pub.common.GenericException;
import com.ralvafen.life.bean.pub.common.Tools;
import com.ralvafen.life.ejb.entity.contractmaster.ContractMasterModel;
import com.ralvafen.life.ps.alter.policybase.singlealter.PolicyBaseinfoAlterBean;
import com.ralvafen.life.ps.alter.policybase.singlealter.PolicyBaseinfoAlterEvent;
import com.ralvafen.life.ps.common.framework.UnitsData;
import com.ralvafen.pub.util.StringUtils;

import java.math.BigDecimal;
import java.util.Map;

public class InternetServiceImpl  extends EbaoHessianServlet implements InternetService {

    ServicePub csPub = new ServicePub();
    InternetServiceDao dao = new InternetServiceDao();

    /**
     * Validates a policy base-info change held in the map and stops at the first failed rule with
     * AppException code 1000043. It returns normally only when PAY_MODE is present and every check
     * passes.
     */
    public void policyBaseChangeBizCheck(Map map) throws GenericException {
        PolicyBaseinfoAlterBean pb = new PolicyBaseinfoAlterBean();
        PolicyBaseinfoAlterEvent event = new PolicyBaseinfoAlterEvent(null, null);
        event.setAddressFee(Tools.toString(map.get("ADDRESS_FEE")));
        event.setLinkTel(Tools.toString(map.get("LINK_TEL")));
        event.setLinkCeller(Tools.toString(map.get("LINK_CELLER")));
        event.setLittleMobile(Tools.toString(map.get("LITTLE_MOBILE")));//小灵通
        event.setCertiCode(Tools.toString(map.get("ACCOUNT_OWNER_CERTI_CODE")));
        event.setAccountDeduct(Tools.toString(map.get("ACCOUNT_DEDUCT")));
        event.setDeductTimeType(Tools.toString(map.get("DEDUCTTIMETYPE")));
        event.setZipLink(Tools.toString(map.get("ZIP_LINK")));
        event.setBankCode(Tools.toString(map.get("BANK_CODE")));
        event.setBankAccount(Tools.toString(map.get("BANK_ACCOUNT")));
        event.setAccountOwner(Tools.toString(map.get("ACCO_OWNER_NAME")));
        event.setAccountType(Tools.toString(map.get("ACCOUNT_TYPE")));
        event.setbankOrganId(Tools.toString(map.get("ORGAN_ID")));
        // A missing or empty certificate type becomes 0, so the ID-card check near the end is
        // skipped.
        if(null !=  map.get("ACCOUNT_OWNER_CERTI_TYPE")
                && !"".equals(map.get("ACCOUNT_OWNER_CERTI_TYPE"))){
            event.setCertiType(new BigDecimal(Tools.toString(map.get("ACCOUNT_OWNER_CERTI_TYPE"))));
        }else{
            event.setCertiType(new BigDecimal("0"));
        }
        // CHANGE_ID must be a String here, or the cast fails.
        event.setChangeID(Tools.toLong((String) map.get("CHANGE_ID")));
        if(null != map.get("PAY_MODE") && !"".equals(map.get("PAY_MODE"))) {
            event.setPayMode(new BigDecimal((String) map.get("PAY_MODE")));
            // PAY_MODE must be a whole number, since parseInt would throw on a value such as
            // "3.5".
            int payMode = Integer.parseInt(event.getPayMode().toString());
            // Bank fields are checked before the allowed-mode rule below, so modes 3 and 41 report
            // a missing bank field first.
            if (payMode == 3 || payMode == 41) {
                if (StringUtils.isNullOrEmpty(event.getBankCode())) {
                    throw new AppException(1000043L, "当付款方式为3/41时,开户银行必填");
                }
                if (StringUtils.isNullOrEmpty(event.getBankAccount())) {
                    throw new AppException(1000043L, "当付款方式为3/41时,银行账号必填");
                }
                if (StringUtils.isNullOrEmpty(event.getAccountType())) {
                    throw new AppException(1000043L, "当付款方式为3/41时,账户类型必填");
                }
                if (StringUtils.isNullOrEmpty(event.getBankOrganId())) {
                    throw new AppException(1000043L, "当付款方式为3/41时,账户所属机构必填");
                }
            }

            if (StringUtils.isNullOrEmpty(event.getLinkCeller()) && StringUtils.isNullOrEmpty(event.getLinkTel())) {
                throw new AppException(1000043L, "联系电话和移动电话两者必录其一");
            }

            if (payMode != 1 && payMode != 2 && payMode != 3 && payMode != 41) {
                throw new AppException(1000043L, "付款方式必须为1、2、3或41");
            }

            // Account type is optional, but if it is given it must be 7 or 8.
            if (!StringUtils.isNullOrEmpty(event.getAccountType()) && (!"7".equals(event.getAccountType()) && !"8".equals(event.getAccountType()))) {
                throw new AppException(1000043L, "账号类型必须为7-普通卡或8-信用卡");
            }

            if (!StringUtils.isNullOrEmpty(event.getAccountOwner())) {
                if (csPub.String_length(event.getAccountOwner()) < 4) {
                    throw new AppException(1000043L, "账户所有人姓名必须大于等于4个字节");
                }

                // The zip code is checked only when an account owner name is given.
                if (!StringUtils.isNullOrEmpty(event.getZipLink())
                        && (!StringUtils.isNumber(event.getZipLink()) || event.getZipLink().length() != 6)) {
                    throw new AppException(1000043L, "保单收费邮编必须为6位数字");
                }

            }
            // The stored contract is loaded so the contact phone is format-checked only when it
            // differs from the stored value.
            ContractMasterModel oldData = UnitsData.getContractMasterModel(ServicePub.getPolicyId((String) map.get("POLICY_CODE")));

            if (!StringUtils.isNullOrEmpty(event.getLinkTel()) && !event.getLinkTel().equals(oldData.getLinkTel())) {

                // For example, "010-12345678" splits into a 3-character area code and an
                // 8-character number. Only lengths are checked here, not digits.
                String[] linArray = event.getLinkTel().split("-");
                if (linArray.length != 2) {
                    throw new AppException(1000043L, "联系电话格式必须为“区号＋1位半角“-”＋电话号码”");
                }

                if (linArray[0].length() < 3 || linArray[0].length() > 4) {
                    throw new AppException(1000043L, "联系电话区号必须为3位或4位数字");
                }

                if (linArray[1].length() < 7 || linArray[1].length() > 8) {
                    throw new AppException(1000043L, "联系电话电话号码必须为7位或8位数字");
                }
            }


            if (!StringUtils.isNullOrEmpty(event.getLinkCeller()) 
                    && !dao.checkCellphoneNo(event.getLinkCeller())) {
                throw new AppException(1000043L, "移动电话非法");
            }


            //若开户银行为农行（0004），银行账号录入15位是不允许的
            if ("0004".equals(event.getBankCode())) {
                // An 18-character account such as "12-123456789012345" splits into a 2-character
                // area code and 15 characters.
                if ((event.getBankAccount().length()) == 15) {
                    throw new AppException(1000043L, "开户银行为农行（0004），则银行账号不允许录入15位");
                } else if ((event.getBankAccount().length()) == 18) {
                    String[] bankCodeArray = event.getBankAccount().split("-");
                    if (bankCodeArray.length != 2) {
                        throw new AppException(1000043L, "开户银行为农行（0004），且银行账号录入的是18位，则格式必须为“2位区域码＋1位半角“-”＋15位账号”");
                    }
                    if (bankCodeArray[0].length() != 2) {
                        throw new AppException(1000043L, "开户银行为农行（0004），且银行账号录入的是18位，则格式必须为“2位区域码＋1位半角“-”＋15位账号”");
                    }
                    if (bankCodeArray[1].length() != 15) {
                        throw new AppException(1000043L, "开户银行为农行（0004），且银行账号录入的是18位，则格式必须为“2位区域码＋1位半角“-”＋15位账号”");
                    }
                }
            }

            // Mode 41 needs channel "5", a cooperating bank and account type 8.
            if (payMode == 41) {
                if (!"5".equals(map.get("BIZ_CHANNEL"))) {
                    throw new AppException(1000043L, "非多元信用卡中心项目保单，收付方式不允许为41-信用卡转账");
                }
                // The bank code is parsed as an integer, so "0004" becomes 4. For mode 41 it is
                // non-empty because of the earlier check, but it must be numeric.
                if (!dao.checkIsCooprationBank(Integer.parseInt(event.getBankCode()))) {
                    throw new AppException(1000043L, "多元信用卡中心项目保单，且付款方式为41，其开户银行必须为该保单的合作协议对应的信用卡银行");
                }
                if (!"8".equals(event.getAccountType())) {
                    throw new AppException(1000043L, "多元信用卡中心项目保单，且付款方式为41，不允许普通卡转帐");
                }

            }
            // This is the mirror of the rule for mode 41: mode 3 must not use a cooperating bank.
            if (payMode == 3 && dao.checkIsCooprationBank(Integer.parseInt(event.getBankCode()))) {
                throw new AppException(1000043L, "若付款方式为3-客户银行转账，则开户银行不能录入信用卡中心的银行");
            }
            if ("3".equals(map.get("PAY_MODE")) || "31".equals(map.get("PAY_MODE")) || "33".equals(map.get("PAY_MODE")) || "41".equals(map.get("PAY_MODE"))) {
                if (!dao.checkIsExistTransBank(event.getBankOrganId(), event.getBankCode(), event.getAccountType(), 9)) {
                    throw new AppException(1000043L, "该银行信息与转帐格式开通情况配置清单不匹配");
                }
            }

            Map unMap = dao.getItemsByProductNums(ServicePub.
                    getPolicyId((String) map.get("POLICY_CODE")));

            // If the product allows deduction ("Y"), the request must keep "Y". If it does not
            // ("N"), the deduction time type must stay unchanged. Any other value skips both
            // rules.
            if ("Y".equals(unMap.get("account_deduct"))) {
                if (!event.getAccountDeduct().equals(unMap.get("account_deduct"))) {
                    throw new AppException(1000043L, "该保单支持万能账户抵缴保费，则是否支持万能账户抵缴保费字段不允许修改为否");
                }
            }
            if ("N".equals(unMap.get("account_deduct"))) {
                if (!event.getDeductTimeType().equals(unMap.get("deduct_time_type"))) {
                    throw new AppException(1000043L, "该保单不支持万能账户抵缴保费，则万能账户抵缴时间字段不允许修改");
                }
            }
            if ("1".equals(event.getCertiType().toPlainString())) {
                if (!IDCard.checkID(event.getCertiCode())) {
                    throw new AppException(1000043L, "当证件类型为身份证时，证件号码必须正确有效的身份证号");
                }
            }
            return;
        }else{
            throw new AppException(1000043L, "付款方式为必填");
        }
    }

    /**
     * Returns true for null, for an empty string or for "0".
     */
    public boolean checkZero(String val) throws Exception {
        if ("0".equals(val) || "".equals(val) || val == null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Map<String, Object> doHesitateCancelNew(Map map) throws Exception {
        return null;
    }
}
