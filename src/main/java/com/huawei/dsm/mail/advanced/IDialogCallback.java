package com.huawei.dsm.mail.advanced;

/**
 * Callback for a two-button dialog: confirm may carry a value, cancel carries none.
 */
public interface IDialogCallback {
	/**
	 * when yes pressed
	 * 
	 * @param obj
	 *            value passed by the dialog, may be null
	 */
	public void onConfirm(Object obj);
	/**
	 *  when cancel pressed
	 */
	public void onCancel();
}
