package com.evrizo.mobile.android;

/**
 * Ids of the bindable properties and layout variables, passed to notifyPropertyChanged and
 * reported to Observable.OnPropertyChangedCallback. The values are fixed: the bindings and view
 * models use them as literals.
 */
public class BR {
    /** Every property of the observable. */
    public static final int _all = 0;

    /** CallController.refreshAudio: the call screen is left. */
    public static final int leaveScreen = 2;

    /** CallTransferViewModel.isTransferInProgress. */
    public static final int transferInProgress = 5;

    public static final int callAvatar = 6;

    public static final int callControls = 11;

    public static final int viewModel = 12;

    /** CallController.getSearchActive. */
    public static final int searchActive = 13;

    /** CallController.getDtmfDigit. */
    public static final int dtmfDigit = 18;

    /** CallController.refreshCallState: the call screen is dismissed. */
    public static final int dismiss = 19;

    public static final int call = 21;

    /** CallController.isMute. */
    public static final int mute = 22;

    public static final int anchorView = 25;
}
