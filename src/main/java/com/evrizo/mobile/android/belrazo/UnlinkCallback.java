/*
 * After unlinking succeeds, schedules UnlinkRetryTask 100 ms later to link again with the new
 * credentials. If unlinking fails, this is only logged and no relink is attempted.
 */
package com.evrizo.mobile.android.belrazo;

import android.os.Handler;

import com.belrazo.sdk.common.ApiCallback;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.belrazo.model.BelrazoCredentialsDTO;

class UnlinkCallback implements ApiCallback<Void>
{
	final BelrazoChatManager chatManager;
	final BelrazoCredentialsDTO dto;

	UnlinkCallback(BelrazoChatManager manager, BelrazoCredentialsDTO d)
	{
		chatManager = manager;
		dto = d;
	}

	@Override public void onCompleted(Void aVoid)
	{
		Logger2.debug(BelrazoChatManager.LOG_TAG, "Unlink successful");
		// new Handler() posts to the Looper of the thread that delivers this callback.
		Handler handler = new Handler();
		UnlinkRetryTask unlinkRetryTask = new UnlinkRetryTask(this);
		handler.postDelayed(unlinkRetryTask, 100);
	}

	@Override public void onError(int i, String s)
	{
		Logger2.debug(BelrazoChatManager.LOG_TAG, "Unlink failed : " + s);
	}

}
