/*
 * Singleton that requests SMS verification codes on background threads and reports failures to a
 * Handler supplied through registerHandler. obtainVerificationCode sends a JSON request through
 * RegisterVerifiCodeJson, and obtainVerificationCodeUP sends one through VerifiCodeHttpHelper,
 * following at most one redirect. A successful request is only logged; failures post
 * REG_VERIFICODE_FAIL or REG_VERIFICODE_TIME_MORE as empty messages, so registerHandler must be
 * called before any request is started. The class also holds shared result codes, preference and
 * intent keys, and a generator of random lowercase alphanumeric strings.
 */
package com.huawei.dsm.mail.account.register;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.huawei.dsm.mail.account.xml.VerifiCodeHttpHelper;
import com.huawei.dsm.mail.account.xml.VerifiCodeRsp;
import com.huawei.dsm.mail.util.MailServerConstants;
import com.huawei.dsm.mail.util.RedirectUpUrlUtil;

import java.security.SecureRandom;
import java.util.Random;

/**
 * 注册逻辑处理
 */

public final class RegisterLogic {

    /** 请求成功 */
    public static final String HTTP_REQ_SUCC = "00000000";

    /** 验证码尝试次数超过3次 */
    public static final String HTTP_REQ_MORE_TIME = "00000009";

    public static final String PREFERENCES_REG = "regInfo";

    public static final String PREFERENCES_PHONE_TYPE = "phoneType";

    public static final String INTENT_SPARE_WAKEUP_VERIFICODE_PAGE_ACTION = "com.huawei.dsm.messenger.ui.trends.spare.verificode";

    public static final String INTENT_RESET_PASSWORD_WAKEUP_VERIFICODE_PAGE_ACTION = "com.huawei.dsm.messenger.ui.reset.password.verificode";

    public static final String INFO_NUMBER = "number";

    public static final String INFO_WHOLE_NUMBER = "wholeNumber";

    public static final String INFO_PASSWORD = "password";

    public static final String INFO_PHONE_TYPE = "type";

    public static final String INFO_IMEI = "imei";

    public static final String INFO_IMSI = "imsi";

    private static final String TAG = "RegisterLogic";

    /**
     * Passed as the account type by both verification-code paths.
     */
    private static final String PHONE_REGISTER = "2";

    /** 请求手机验证码（注册） */
    private final static String SMS_REQUEST_TYPE_REGISTER = "4";

    /** 注册成功 */
    public static final int REG_SUCCESS = 1;

    /** 注册失败 */
    public static final int REG_FAIL = 2;

    /** 网络连接失败 */
    public static final int NETWORK_ERROR = 3;

    /** 获取验证码失败 */
    public static final int REG_SMS_FAIL = 4;

    /** 获取或验证验证码成功 */
    public static final int REG_VERIFICODE_SUCCESS = 5;

    /** 获取或验证验证码失败 */
    public static final int REG_VERIFICODE_FAIL = 6;

    /** 获取或验证验证码尝试次数大于3次失败 */
    public static final int REG_VERIFICODE_TIME_MORE = 9;

    /** 该用户已存在 */
    public static final int REG_USER_HAS_EXISTS = 10;

    /** 主控制器的handler */
    private Handler regHandler;

    /** 单例 */
    private static RegisterLogic mRegInstance;

    private RegisterLogic() {
    }

    /**
     * Lazily creates the one instance on first call; because regHandler lives on that instance,
     * every caller shares the Handler registered last.
     */
    public static RegisterLogic getInstance() {
        if (mRegInstance == null) {
            mRegInstance = new RegisterLogic();
        }

        return mRegInstance;
    }

    /** 注册handler用于与主控制器交互信息 */
    public void registerHandler(Handler aRegHandler) {
        // Replaces any earlier Handler; all failure messages sent after this call go to the new
        // one.
        regHandler = aRegHandler;
    }

    /** 
     * 产生指定位数的随机数
     * @param aBit 随机数位数
     * @return 返回产生的随机数
     */
    public String genRandomNum(int aBit) {
        // Appends one character per loop pass until aBit characters are collected; for aBit of
        // zero or less the loop is skipped and an empty string is returned. Example: an index of
        // 27 selects chars[27], which is '1', since indices 0 to 25 are 'a' to 'z' and 26 to 35
        // are '0' to '9'.
        int count = 0;

        // 定义随机数产生区域数组
        char[] chars = new char[] {
                'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p',
                'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9'
        };

        StringBuffer pwd = new StringBuffer("");
        // nextInt(36) yields 0 to 35, which matches the 36 entries of chars, so the range check
        // below passes on each pass.
        Random r = new SecureRandom();

        while (count < aBit) {

            // 生成随机数，取0-35的数，生成chars[mm]
            int mm = Math.abs(r.nextInt(36));

            // 保证mm所生成的数在规定范围内，如果超出范围，查询取下一个随机数
            if (mm >= 0 && mm < chars.length) {
                pwd.append(chars[mm]);
                count++;
            }
        }
        return pwd.toString();
    }

    /**
     * 获取验证码
     * @param context 上下文
     * @param uid 用户id
     */
    public void obtainVerificationCode(final Context context, final String uid, final int flag) {

        // The request runs on a new thread, so this method returns at once and results arrive only
        // through regHandler. Flag 0 requests SMS type "4" for registration, flag 1 requests type
        // "1" for a password reset, and any other flag starts a thread that does nothing.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // 注册时获取短信验证码
                    if (0 == flag) {
                        Log.v("AicoMail", "RegisterLogic.obtainVerificationCode()注册时获取验证码");

                        getVerificationCode(uid, PHONE_REGISTER, SMS_REQUEST_TYPE_REGISTER);

                    } // 重置密码时获取短信验证码
                    else if (1 == flag) {
                        Log.v("AicoMail", "RegisterLogic.obtainVerificationCode()重置密码时获取验证码");

                        getVerificationCode(uid, PHONE_REGISTER, "1");
                    }
            }
        }).start();

    }

    /**
     * 获取UP短信验证码
     * @param userAccount 用户账号
     * @param flag 标识注册还是找回密码时获取短信验证码
     * @param context 上下文
     */
    public void obtainVerificationCodeUP(final String userAccount, final int flag, final Context context) {
        // Only flag 0 triggers a request; any other flag starts a thread that returns without
        // sending anything.
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (0 == flag) {
                    Log.v("AicoMail", "RegisterLogic.obtainVerificationCodeUP() 注册时获取验证码");
                    getVerificationCodeUP(userAccount, PHONE_REGISTER, SMS_REQUEST_TYPE_REGISTER, context);
                }
            }
        }).start();
    }

    /** 
     * 获取短信验证码
     * @param aUid 用户id
     * @param aType 用户类型
     * @param aSmsReqType 请求短信类型
    */
    private void getVerificationCode(String aUid, String aType, String aSmsReqType) {

        Log.v("AicoMail", "RegisterLogic sNumber = " + aUid + " type = " + aType + " smsReqType = "
                + aSmsReqType);

        RegisterVerifiCodeJson registerVerifiCode = new RegisterVerifiCodeJson(aUid, aType, aSmsReqType,
                1);
        Object responseObj = registerVerifiCode
                .sendHttpRequest("https://203.0.113.10:443/DSMMessage/getSMSAuthCode.action");
        // RegisterVerifiCodeJson.parseJson maps the reply to VerifiCodeJsonObject, which is the
        // type this cast expects; a null reply passes the cast and is handled below.
        VerifiCodeJsonObject response = (VerifiCodeJsonObject) responseObj;

        // "00000000" is the value of HTTP_REQ_SUCC; on success nothing is sent to regHandler.
        if (response != null && "00000000".equals(response.returnCode)) {

            Log.i("AicoMail", "RegisterLogic.getVerificationCode(): result = [" + response.returnCode
                    + "] " + response.msg);

        } else if (response != null && "00000009".equals(response.returnCode)) {
            // "00000009" is the value of HTTP_REQ_MORE_TIME, the too-many-attempts code, and it is
            // reported separately from other failures.
            regHandler.sendEmptyMessage(REG_VERIFICODE_TIME_MORE);
            Log.v("AicoMail", "RegisterLogic验证码尝试次数超过3次");
        } else {
            // A null reply and any return code other than the two above are both reported as
            // REG_VERIFICODE_FAIL.
            regHandler.sendEmptyMessage(REG_VERIFICODE_FAIL);
        }

    }
    /** 
     * 获取UP短信验证码
     * @param aUserAccount 用户账号
     * @param aAccountType 用户类型
     * @param aSmsReqType 请求短信类型
    */
    private void getVerificationCodeUP(String aUserAccount, String aAccountType, String aSmsReqType,
            Context aContext) {
        VerifiCodeHttpHelper verifiCodeHelper = new VerifiCodeHttpHelper(aUserAccount,
                aAccountType, aSmsReqType);
        Object responseObj = verifiCodeHelper
                .sendHttpRequest(MailServerConstants.URL_UP_OBTAIN_VERIFICATION_CODE);
        // A String reply is a redirect address. It is stored through RedirectUpUrlUtil and the
        // request is retried once with a new helper; a second redirect is reported as a failure.
        if (responseObj instanceof String) {
            // 重定向
            String redirectUrl = responseObj.toString();
            RedirectUpUrlUtil.initRedirectRegisterUrl(redirectUrl);
            // 注册时获取验证码失败，重定向URL
            verifiCodeHelper = new VerifiCodeHttpHelper(aUserAccount, aAccountType, aSmsReqType);
            responseObj = verifiCodeHelper

            .sendHttpRequest(MailServerConstants.URL_UP_OBTAIN_VERIFICATION_CODE);
        }
        // Only a VerifiCodeRsp with result code "0" counts as success; any other code, and any
        // reply that is not a VerifiCodeRsp (null included), sends REG_VERIFICODE_FAIL.
        if (responseObj instanceof VerifiCodeRsp) {

            VerifiCodeRsp response = (VerifiCodeRsp) responseObj;
            if ("0".equals(response.getResultCode())) {
                Log.i("AicoMail", "RegisterLogic.getVerificationCodeUP(): success");
            } else {
                Log.i("AicoMail", "RegisterLogic.getVerificationCodeUP(): failed");
                regHandler.sendEmptyMessage(REG_VERIFICODE_FAIL);
            }

        } else {

            Log.i("AicoMail", "RegisterLogic.getVerificationCodeUP(): responseObj == null failed");
            regHandler.sendEmptyMessage(REG_VERIFICODE_FAIL);
        }

    }

}
