package com.huawei.dsm.mail.crypto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.huawei.dsm.mail.mail.Message;

/**
 * 
 * 类说明 ：CryptoProvider抽象类，定义各种操作的抽象方法
 *
 */
public abstract class CryptoProvider {

    static final long serialVersionUID = 554111540L;

    /**
     * 描述： 是否加密
     * @param message 邮件内容
     * @return boolean 类型 
     */
    public abstract boolean isEncrypted(Message message);

    /**
     * 描述： 是否签名
     * @param message 邮件内容
     * @return boolean 类型 
     */
    public abstract boolean isSigned(Message message);

    /**
     * 描述： 解密
     * @param activity 上下文窗口
     * @param data 解密数据
     * @param pgpData 邮件内容
     * @return boolean 类型 
     */
    public abstract boolean decrypt(Activity activity, String data, PgpData pgpData);

    /**
     * 描述： 加密
     * @param activity 上下文窗口
     * @param data 加密数据
     * @param pgpData 邮件内容
     * @return boolean 类型 
     */
    public abstract boolean encrypt(Activity activity, String data, PgpData pgpData);

    /**
     * 描述： 测试
     * @param context 上下文
     * @return boolean 类型 
     */
    public abstract boolean test(Context context);

    /**
     * 描述： 接收启动Activity结果
     * @param activity 上下文窗口
     * @param requestCode 请求码
     * @param resultCode  回码
     * @param data 数据
     * @param pgpData pgp数据
     * @return boolean 类型 
     */
    public abstract boolean onActivityResult(Activity activity, int requestCode, int resultCode,
            Intent data, PgpData pgpData);

    /**
     * 描述： 创建实例对象，这个crypto类型可设置，如果没有设置则新建一个None类，即不加密和解密
     * @param cryptoProvider 密码类型
     * @return CryptoProvider 类型 
     */
    public static CryptoProvider createInstance(String cryptoProvider) {
        // Matching is exact and case-sensitive. A null or any other value falls through to None,
        // so this method never returns null.
        if ("apg".equals(cryptoProvider)) {
            return Apg.createInstance();
        } else {
            return None.createInstance();
        }
    }

    /**
     * Get the name of the crypto provider
     * @return the unique name
     */
    public abstract String getName();

    /**
     * Checks to see if the crypto provide is available. The provider may
     * not be available if a specified crypto provider application isn't
     * installed, or if the API is too low to support the specified provider.
     * @param context the application context
     * @return Whether the specified crypto provider is available
     */
    public abstract boolean isAvailable(Context context);

    /**
     * Returns the secret key ids associated with a given email address
     * @param context current context
     * @param emailAddress the email address to look up the key id
     * @return a list of matching key ids, null if none
     */
    public abstract long[] getSecretKeyIdsFromEmail(Context context, String emailAddress);

    /**
     * Returns the crypto provider user id associated with a given key id
     * @param context the application context
     * @param keyId the key id to look up the user id
     * @return the user id
     */
    public abstract String getUserId(Context context, long keyId);

    /**
     * If key id missing, pick one, perhaps from a cached rememberance
     * @param activity the current activity
     * @param pgpData pgp data
     * @return if a key id was selected
     */
    public abstract boolean selectSecretKey(Activity activity, PgpData pgpData);

    /**
     * Pick keys for encryption, perhaps from a cached recipient list
     * @param activity the current activity
     * @param emails the recipient list
     * @param data pgp data
     * @return if keys selected
     */
    public abstract boolean selectEncryptionKeys(Activity activity, String emails, PgpData data);

    /**
     * Implemented per provider, like the key lookups above.
     */
    public abstract boolean hasPublicKeyForEmail(Context context, String emailAddress);
}
