package com.welsalia.wifi.view.dialog;

/**
 * 窗口返回按钮点击事件回调
 *
 */
public interface IDialogBackClickListener
{
	/**
	 * 返回按钮的点击回调
	 */
	public void onBackClick();
}
