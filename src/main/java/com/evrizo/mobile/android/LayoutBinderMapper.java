/*
 * Maps layout resource ids to their data-binding classes. getDataBinder turns a resource id into a
 * local case number through LAYOUT_IDS, checks the root view's tag against the one string that
 * layout carries, and only then builds the matching BindingImpl. getLayoutId does the reverse
 * lookup from tag string to resource id, and convertBrIdToString turns BR field ids into names.
 * Each of these three methods uses its own static table, and collectDependencies names the one
 * further mapper that covers layouts not listed here. A layout appears in LAYOUT_IDS, in one
 * switch case and in InnerLayoutIdLookup, and all three must agree.
 */
package com.evrizo.mobile.android;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.binding.AgentSelectDialogBindingImpl;
import com.evrizo.mobile.android.binding.AgentSelectItemBindingImpl;
import com.evrizo.mobile.android.binding.CallRecordingItemBindingImpl;
import com.evrizo.mobile.android.binding.ContactsListItemRx2BindingImpl;
import com.evrizo.mobile.android.binding.ContactsListItemRxBindingImpl;
import com.evrizo.mobile.android.binding.CreateEventFragmentBindingImpl;
import com.evrizo.mobile.android.binding.EventDetailsFragmentBindingImpl;
import com.evrizo.mobile.android.binding.EventItemHeaderBindingImpl;
import com.evrizo.mobile.android.binding.EventItemViewBindingImpl;
import com.evrizo.mobile.android.binding.FragmentEntryChipsBindingImpl;
import com.evrizo.mobile.android.binding.MeetNowEventFragmentBindingImpl;
import com.evrizo.mobile.android.binding.MeetingRecurrenceLayoutBindingImpl;
import com.evrizo.mobile.android.binding.ModalsBottomBarBindingImpl;
import com.evrizo.mobile.android.binding.ParticipantListItemBindingImpl;
import com.evrizo.mobile.android.binding.RoundedListFooterBindingImpl;
import com.evrizo.mobile.android.binding.UserActivityDataBindingBindingImpl;
import com.evrizo.mobile.android.binding.VoipActionbarBindingImpl;
import com.evrizo.mobile.android.binding.VoipCallBindingImpl;
import com.evrizo.mobile.android.binding.VoipCallRowBindingImpl;
import com.evrizo.mobile.android.binding.VoipDialerBindingImpl;
import com.evrizo.mobile.android.binding.VoipDialpadBindingImpl;
import com.evrizo.mobile.android.binding.VoipIncallBindingImpl;
import com.evrizo.mobile.android.binding.VoipSearchBindingImpl;
import com.evrizo.mobile.android.binding.VoipSearchRowBindingImpl;
import com.evrizo.mobile.android.binding.VoipSecondCallRowBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Extends the data-binding library's mapper type, so the library asks this class for binding
 * objects and lookups by layout id, tag and BR id.
 */
public class LayoutBinderMapper extends androidx.databinding.DataBinderMapper {

    /**
     * The local ids run from 1 to 25 without gaps. Zero is left unused because SparseIntArray.get
     * returns 0 for a key it does not hold, and getDataBinder treats 0 as "not one of ours".
     */
    private static final int LAYOUT_AGENT_SELECT_DIALOG = 1;

    private static final int LAYOUT_AGENT_SELECT_ITEM = 2;

    private static final int LAYOUT_CALL_RECORDING_ITEM = 3;

    private static final int LAYOUT_CONTACTS_LIST_ITEM_RX = 4;

    private static final int LAYOUT_CONTACTS_LIST_ITEM_RX2 = 5;

    private static final int LAYOUT_CREATE_EVENT_FRAGMENT = 6;

    private static final int LAYOUT_EVENT_DETAILS_FRAGMENT = 7;

    private static final int LAYOUT_EVENT_ITEM_HEADER = 8;

    private static final int LAYOUT_EVENT_ITEM_VIEW = 9;

    private static final int LAYOUT_FRAGMENTENTRYCHIPS = 10;

    private static final int LAYOUT_MEETNOWEVENTFRAGMENT = 11;

    private static final int LAYOUT_MEETINGRECURRENCELAYOUT = 12;

    private static final int LAYOUT_MODALSBOTTOMBAR = 13;

    private static final int LAYOUT_PARTICIPANTLISTITEM = 14;

    private static final int LAYOUT_ROUNDEDLISTFOOTER = 15;

    private static final int LAYOUT_USERACTIVITYDATABINDING = 16;

    private static final int LAYOUT_VOIPACTIONBAR = 17;

    private static final int LAYOUT_VOIPCALLROW = 18;

    /**
     * This constant belongs to R.layout.voip_control, and its switch case builds
     * VoipCallBindingImpl, not a class named after the layout.
     */
    private static final int LAYOUT_VOIPCONTROL = 19;

    private static final int LAYOUT_VOIPDIALER = 20;

    private static final int LAYOUT_VOIPDIALPAD = 21;

    private static final int LAYOUT_VOIPINCALL = 22;

    private static final int LAYOUT_VOIPSEARCH = 23;

    private static final int LAYOUT_VOIPSEARCHROW = 24;

    /**
     * The highest local id equals the number of layouts, 25, which is also the capacity given to
     * LAYOUT_IDS and InnerLayoutIdLookup.
     */
    private static final int LAYOUT_VOIPSECONDCALLROW = 25;

    /**
     * The key is the R.layout resource id and the value is the local id used by the switch in
     * getDataBinder.
     */
    private static final SparseIntArray LAYOUT_IDS = new SparseIntArray(25);

    /**
     * Runs once when the class loads, so the table is full before any getDataBinder call reads it.
     */
    static
    {
        // A new layout needs a line here, a constant above, a switch case and a tag entry in
        // InnerLayoutIdLookup; skipping this line makes getDataBinder return null for it.
        LAYOUT_IDS.put(R.layout.agent_select_dialog, LAYOUT_AGENT_SELECT_DIALOG);
        LAYOUT_IDS.put(R.layout.agent_select_item, LAYOUT_AGENT_SELECT_ITEM);
        LAYOUT_IDS.put(R.layout.call_recording_item, LAYOUT_CALL_RECORDING_ITEM);
        LAYOUT_IDS.put(R.layout.contacts_list_item_rx, LAYOUT_CONTACTS_LIST_ITEM_RX);
        LAYOUT_IDS.put(R.layout.contacts_list_item_rx2, LAYOUT_CONTACTS_LIST_ITEM_RX2);
        LAYOUT_IDS.put(R.layout.create_event_fragment, LAYOUT_CREATE_EVENT_FRAGMENT);
        LAYOUT_IDS.put(R.layout.event_details_fragment, LAYOUT_EVENT_DETAILS_FRAGMENT);
        LAYOUT_IDS.put(R.layout.event_item_header, LAYOUT_EVENT_ITEM_HEADER);
        LAYOUT_IDS.put(R.layout.event_item_view, LAYOUT_EVENT_ITEM_VIEW);
        LAYOUT_IDS.put(R.layout.fragment_entry_chips, LAYOUT_FRAGMENTENTRYCHIPS);
        LAYOUT_IDS.put(R.layout.meet_now_event_fragment, LAYOUT_MEETNOWEVENTFRAGMENT);
        LAYOUT_IDS.put(R.layout.meeting_recurrence_layout, LAYOUT_MEETINGRECURRENCELAYOUT);
        LAYOUT_IDS.put(R.layout.modals_bottom_bar, LAYOUT_MODALSBOTTOMBAR);
        LAYOUT_IDS.put(R.layout.participant_list_item, LAYOUT_PARTICIPANTLISTITEM);
        LAYOUT_IDS.put(R.layout.rounded_list_footer, LAYOUT_ROUNDEDLISTFOOTER);
        LAYOUT_IDS.put(R.layout.user_activity_data_binding, LAYOUT_USERACTIVITYDATABINDING);
        LAYOUT_IDS.put(R.layout.voip_actionbar, LAYOUT_VOIPACTIONBAR);
        LAYOUT_IDS.put(R.layout.voip_call_row, LAYOUT_VOIPCALLROW);
        LAYOUT_IDS.put(R.layout.voip_control, LAYOUT_VOIPCONTROL);
        LAYOUT_IDS.put(R.layout.voip_dialer, LAYOUT_VOIPDIALER);
        LAYOUT_IDS.put(R.layout.voip_dialpad, LAYOUT_VOIPDIALPAD);
        LAYOUT_IDS.put(R.layout.voip_incall, LAYOUT_VOIPINCALL);
        LAYOUT_IDS.put(R.layout.voip_search, LAYOUT_VOIPSEARCH);
        LAYOUT_IDS.put(R.layout.voip_search_row, LAYOUT_VOIPSEARCHROW);
        LAYOUT_IDS.put(R.layout.voip_second_call_row, LAYOUT_VOIPSECONDCALLROW);
    }

    /**
     * Builds the binding for a single-root layout. For example, R.layout.voip_dialer maps to local
     * id 20, the LAYOUT_VOIPDIALER case runs, and a root tagged "layout/voip_dialer_0" yields a
     * VoipDialerBindingImpl. Any other tag on that root throws.
     */
    @Override
    public ViewDataBinding getDataBinder(androidx.databinding.DataBindingComponent bindingComponent, View view, int layoutId) {
        // Unknown resource ids come back as 0 here, because SparseIntArray.get returns 0 for a
        // missing key.
        int localizedLayoutId = LAYOUT_IDS.get( layoutId);
        // Resource ids not in the table skip all checks and reach the final return null.
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            // An untagged root fails for every mapped layout, before the switch is reached.
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Each case compares the tag by exact, case-sensitive string equality, and a mismatch
            // throws an IllegalArgumentException that names both the layout and the tag it
            // received.
            switch(localizedLayoutId) {
                case  LAYOUT_AGENT_SELECT_DIALOG: {
                    // The literal is on the left, so a tag that is not a String simply fails
                    // equals and leads to the exception, not to a ClassCastException.
                    if("layout/agent_select_dialog_0".equals(tag)) {
                        return new AgentSelectDialogBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for agent_select_dialog is invalid. Received: " + tag);
                }
                case  LAYOUT_AGENT_SELECT_ITEM: {
                    if("layout/agent_select_item_0".equals(tag)) {
                        return new AgentSelectItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for agent_select_item is invalid. Received: " + tag);
                }
                case  LAYOUT_CALL_RECORDING_ITEM: {
                    if("layout/call_recording_item_0".equals(tag)) {
                        return new CallRecordingItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for call_recording_item is invalid. Received: " + tag);
                }
                case  LAYOUT_CONTACTS_LIST_ITEM_RX: {
                    if("layout/contacts_list_item_rx_0".equals(tag)) {
                        return new ContactsListItemRxBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for contacts_list_item_rx is invalid. Received: " + tag);
                }
                case  LAYOUT_CONTACTS_LIST_ITEM_RX2: {
                    if("layout/contacts_list_item_rx2_0".equals(tag)) {
                        return new ContactsListItemRx2BindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for contacts_list_item_rx2 is invalid. Received: " + tag);
                }
                case  LAYOUT_CREATE_EVENT_FRAGMENT: {
                    if("layout/create_event_fragment_0".equals(tag)) {
                        return new CreateEventFragmentBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for create_event_fragment is invalid. Received: " + tag);
                }
                case  LAYOUT_EVENT_DETAILS_FRAGMENT: {
                    if("layout/event_details_fragment_0".equals(tag)) {
                        return new EventDetailsFragmentBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for event_details_fragment is invalid. Received: " + tag);
                }
                case  LAYOUT_EVENT_ITEM_HEADER: {
                    if("layout/event_item_header_0".equals(tag)) {
                        return new EventItemHeaderBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for event_item_header is invalid. Received: " + tag);
                }
                case  LAYOUT_EVENT_ITEM_VIEW: {
                    if("layout/event_item_view_0".equals(tag)) {
                        return new EventItemViewBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for event_item_view is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTENTRYCHIPS: {
                    if("layout/fragment_entry_chips_0".equals(tag)) {
                        return new FragmentEntryChipsBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_entry_chips is invalid. Received: " + tag);
                }
                case  LAYOUT_MEETNOWEVENTFRAGMENT: {
                    if("layout/meet_now_event_fragment_0".equals(tag)) {
                        return new MeetNowEventFragmentBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for meet_now_event_fragment is invalid. Received: " + tag);
                }
                case  LAYOUT_MEETINGRECURRENCELAYOUT: {
                    if("layout/meeting_recurrence_layout_0".equals(tag)) {
                        return new MeetingRecurrenceLayoutBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for meeting_recurrence_layout is invalid. Received: " + tag);
                }
                case  LAYOUT_MODALSBOTTOMBAR: {
                    if("layout/modals_bottom_bar_0".equals(tag)) {
                        return new ModalsBottomBarBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for modals_bottom_bar is invalid. Received: " + tag);
                }
                case  LAYOUT_PARTICIPANTLISTITEM: {
                    if("layout/participant_list_item_0".equals(tag)) {
                        return new ParticipantListItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for participant_list_item is invalid. Received: " + tag);
                }
                case  LAYOUT_ROUNDEDLISTFOOTER: {
                    if("layout/rounded_list_footer_0".equals(tag)) {
                        return new RoundedListFooterBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for rounded_list_footer is invalid. Received: " + tag);
                }
                case  LAYOUT_USERACTIVITYDATABINDING: {
                    if("layout/user_activity_data_binding_0".equals(tag)) {
                        return new UserActivityDataBindingBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for user_activity_data_binding is invalid. Received: " + tag);
                }
                case  LAYOUT_VOIPACTIONBAR: {
                    if("layout/voip_actionbar_0".equals(tag)) {
                        return new VoipActionbarBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for voip_actionbar is invalid. Received: " + tag);
                }
                case  LAYOUT_VOIPCALLROW: {
                    if("layout/voip_call_row_0".equals(tag)) {
                        return new VoipCallRowBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for voip_call_row is invalid. Received: " + tag);
                }
                // This case expects the voip_control tag but returns a VoipCallBindingImpl,
                // matching the VoipCallBindingImpl import rather than a class named after the
                // layout.
                case  LAYOUT_VOIPCONTROL: {
                    if("layout/voip_control_0".equals(tag)) {
                        return new VoipCallBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for voip_control is invalid. Received: " + tag);
                }
                case  LAYOUT_VOIPDIALER: {
                    if("layout/voip_dialer_0".equals(tag)) {
                        return new VoipDialerBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for voip_dialer is invalid. Received: " + tag);
                }
                case  LAYOUT_VOIPDIALPAD: {
                    if("layout/voip_dialpad_0".equals(tag)) {
                        return new VoipDialpadBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for voip_dialpad is invalid. Received: " + tag);
                }
                case  LAYOUT_VOIPINCALL: {
                    if("layout/voip_incall_0".equals(tag)) {
                        return new VoipIncallBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for voip_incall is invalid. Received: " + tag);
                }
                case  LAYOUT_VOIPSEARCH: {
                    if("layout/voip_search_0".equals(tag)) {
                        return new VoipSearchBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for voip_search is invalid. Received: " + tag);
                }
                case  LAYOUT_VOIPSEARCHROW: {
                    if("layout/voip_search_row_0".equals(tag)) {
                        return new VoipSearchRowBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for voip_search_row is invalid. Received: " + tag);
                }
                // Every case either returns or throws, so no case falls through to the next one.
                case  LAYOUT_VOIPSECONDCALLROW: {
                    if("layout/voip_second_call_row_0".equals(tag)) {
                        return new VoipSecondCallRowBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for voip_second_call_row is invalid. Received: " + tag);
                }
            }
        }
        // Reached only for resource ids absent from LAYOUT_IDS.
        return null;
    }

    /**
     * Overload for layouts with several root views. Only the first view's tag is checked, and
     * since no layout here has a case, it returns null on every path that does not throw.
     */
    @Override
    public ViewDataBinding getDataBinder(androidx.databinding.DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // A null or empty array returns null before any lookup, so views[0] below is always in
        // range.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = LAYOUT_IDS.get( layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            // A mapped layout whose first root view has no tag throws, the same as the single-view
            // overload.
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    /**
     * Returns a list with one mapper from the library's base adapters package, sized 1 to hold
     * exactly that entry.
     */
    @Override
    public List<androidx.databinding.DataBinderMapper> collectDependencies() {
        ArrayList<androidx.databinding.DataBinderMapper> result = new ArrayList<androidx.databinding.DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /**
     * Reverse of the tag check in getDataBinder. For example, "layout/voip_dialer_0" gives
     * R.layout.voip_dialer, while a null or unlisted tag gives 0.
     */
    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        // The Integer is checked for null before unboxing, so an unknown tag gives 0 rather than a
        // NullPointerException.
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    /**
     * Looks the id up in InnerBrLookup; SparseArray.get returns null for an id that is not in the
     * table.
     */
    @Override
    public String convertBrIdToString(int localId) {
        String tmpVal = InnerBrLookup.sKeys.get(localId);
        return tmpVal;
    }

    /**
     * As a nested static class, its table is built only when convertBrIdToString first touches it,
     * not when LayoutBinderMapper loads.
     */
    private static class InnerBrLookup {
        /**
         * The capacity of 12 matches the twelve BR ids put below.
         */
        static final SparseArray<String> sKeys = new SparseArray<String>(12);

        static {
            // Keys are BR field ids and values are the names of those fields as written in code.
            sKeys.put(BR._all, "_all");
            sKeys.put(BR.leaveScreen, "leaveScreen");
            sKeys.put(BR.transferInProgress, "transferInProgress");
            sKeys.put(BR.callAvatar, "callAvatar");
            sKeys.put(BR.callControls, "callControls");
            sKeys.put(BR.viewModel, "viewModel");
            sKeys.put(BR.searchActive, "searchActive");
            sKeys.put(BR.dtmfDigit, "dtmfDigit");
            sKeys.put(BR.dismiss, "dismiss");
            sKeys.put(BR.call, "call");
            sKeys.put(BR.mute, "mute");
            sKeys.put(BR.anchorView, "anchorView");
        }
    }

    /**
     * Maps the root tag of each binding layout, "layout/name_0", to the layout's resource id.
     */
    private static class InnerLayoutIdLookup {
        /**
         * The capacity of 25 matches the number of layouts; the keys are the same strings
         * getDataBinder compares root tags against.
         */
        static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(25);

        static {
            // Each key must stay identical to the literal in the matching switch case, or
            // getLayoutId and getDataBinder will disagree about the same layout.
            sKeys.put("layout/agent_select_dialog_0", R.layout.agent_select_dialog);
            sKeys.put("layout/agent_select_item_0", R.layout.agent_select_item);
            sKeys.put("layout/call_recording_item_0", R.layout.call_recording_item);
            sKeys.put("layout/contacts_list_item_rx_0", R.layout.contacts_list_item_rx);
            sKeys.put("layout/contacts_list_item_rx2_0", R.layout.contacts_list_item_rx2);
            sKeys.put("layout/create_event_fragment_0", R.layout.create_event_fragment);
            sKeys.put("layout/event_details_fragment_0", R.layout.event_details_fragment);
            sKeys.put("layout/event_item_header_0", R.layout.event_item_header);
            sKeys.put("layout/event_item_view_0", R.layout.event_item_view);
            sKeys.put("layout/fragment_entry_chips_0", R.layout.fragment_entry_chips);
            sKeys.put("layout/meet_now_event_fragment_0", R.layout.meet_now_event_fragment);
            sKeys.put("layout/meeting_recurrence_layout_0", R.layout.meeting_recurrence_layout);
            sKeys.put("layout/modals_bottom_bar_0", R.layout.modals_bottom_bar);
            sKeys.put("layout/participant_list_item_0", R.layout.participant_list_item);
            sKeys.put("layout/rounded_list_footer_0", R.layout.rounded_list_footer);
            sKeys.put("layout/user_activity_data_binding_0", R.layout.user_activity_data_binding);
            sKeys.put("layout/voip_actionbar_0", R.layout.voip_actionbar);
            sKeys.put("layout/voip_call_row_0", R.layout.voip_call_row);
            sKeys.put("layout/voip_control_0", R.layout.voip_control);
            sKeys.put("layout/voip_dialer_0", R.layout.voip_dialer);
            sKeys.put("layout/voip_dialpad_0", R.layout.voip_dialpad);
            sKeys.put("layout/voip_incall_0", R.layout.voip_incall);
            sKeys.put("layout/voip_search_0", R.layout.voip_search);
            sKeys.put("layout/voip_search_row_0", R.layout.voip_search_row);
            sKeys.put("layout/voip_second_call_row_0", R.layout.voip_second_call_row);
        }
    }
}
