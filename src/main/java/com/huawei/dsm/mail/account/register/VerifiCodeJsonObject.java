/*
 * Holds a verification-code reply; toString joins the message, return code and dsmId with spaces.
 */
package com.huawei.dsm.mail.account.register;

public class VerifiCodeJsonObject {
    
    public String returnCode;
    
    public String msg;
    
    public String dsmId;
    
    public VerifiCodeJsonObject() {
        
    }
    
    @Override
    public String toString() {
        return msg + " " + returnCode + " " + dsmId;
    }
}
