package com.evrizo.mobile.android.generated.callback;

/**
 * Click callback of the bindings: forwards a click to its handler together with the source id it
 * was built with, so one handleClick method can serve every button of a layout.
 */
public final class ClickListener implements android.view.View.OnClickListener {
    final ViewClickHandler mListener;
    final int mSourceId;

    public ClickListener(ViewClickHandler listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onClick(android.view.View callbackArg_0) {
        mListener.handleClick(mSourceId , callbackArg_0);
    }

    public interface ViewClickHandler {
        void handleClick(int sourceId , android.view.View callbackArg_0);
    }
}
