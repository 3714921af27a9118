/*
 * Links again with the stored credentials unless a link attempt is already running.
 */
package com.evrizo.mobile.android.belrazo;

class UnlinkRetryTask implements Runnable
{
	final UnlinkCallback unlinkCallback;

	UnlinkRetryTask(UnlinkCallback u)
	{
		unlinkCallback = u;
	}

	@Override
	public void run()
	{
		if (!unlinkCallback.chatManager.linking)
		{
			unlinkCallback.chatManager.linkAccount(unlinkCallback.dto);
		}
	}

}
