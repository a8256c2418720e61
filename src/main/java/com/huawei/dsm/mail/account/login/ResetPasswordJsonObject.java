/*
 * Holds the msg and returnCode fields mapped from the reset-password reply.
 */
package com.huawei.dsm.mail.account.login;

public class ResetPasswordJsonObject {

	public String msg;
	
	public String returnCode;
	
	@Override
	public String toString() {
		return new StringBuilder(String.valueOf(msg)).append(" ").append(returnCode).toString();
	}
	
}
