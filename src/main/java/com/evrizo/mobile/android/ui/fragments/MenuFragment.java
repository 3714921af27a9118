package com.evrizo.mobile.android.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.evrizo.mobile.android.AppPreferences;
import com.evrizo.mobile.android.AppPreferences.PrefKey;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.UserConfigManager;
import com.evrizo.mobile.android.ui.SlideMenuItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The left menu: the tabs 0-13 and the web pages 20-22 (analytics portal, legal, privacy) of
 * the mobile config. The host hides and shows the feature tabs (showItem/hideItem) by the
 * Feature* preferences; a web page shows while the config gives its URL. A click selects the
 * item and asks the MenuListener to show its tab.
 */
public class MenuFragment extends Fragment {

    public interface MenuListener {
        void showTab(int tabPosition);
    }

    /** Tab positions in the order the menu lists them. */
    private static final int[] ORDER = {0, 2, 1, 3, 4, 12, 7, 11, 10, 13, 8, 9, 5, 6, 20, 21, 22};

    private static final int DEFAULT_POSITION = 0;

    private final HashSet<Integer> hiddenItems = new HashSet<Integer>();
    private int currentPosition = -1;
    private MenuListener listener;
    private ListView listView;
    private ArrayAdapter<SlideMenuItem> adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MenuListener) {
            listener = (MenuListener) context;
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        listView = (ListView) view.findViewById(R.id.menu_list);
        adapter = new ArrayAdapter<SlideMenuItem>(requireContext(), android.R.layout.simple_list_item_activated_1,
                new ArrayList<SlideMenuItem>());
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
                int position = adapter.getItem(index).getPosition();
                selectItem(position);
                if (listener != null) {
                    listener.showTab(position);
                }
            }
        });
        refreshItems();
        return view;
    }

    @Override
    public void onDestroyView() {
        listView = null;
        adapter = null;
        super.onDestroyView();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public int getDefaultPosition() {
        return DEFAULT_POSITION;
    }

    public boolean hasDefaultItem() {
        return true;
    }

    public String getItemTitle(int position) {
        SlideMenuItem item = createItem(position);
        return item != null ? item.getTitle() : null;
    }

    /**
     * @return the item of a tab, or null for an unknown position and for a web page without URL
     */
    public SlideMenuItem getItem(int position) {
        SlideMenuItem item = createItem(position);
        if (item == null || (position >= 20 && TextUtils.isEmpty(item.getWebViewURL()))) {
            return null;
        }
        return item;
    }

    /**
     * Marks the item as the current one; the tab itself is shown by the caller.
     */
    public void selectItem(int position) {
        currentPosition = position;
        updateChecked();
    }

    public void showItem(int position) {
        if (hiddenItems.remove(position)) {
            refreshItems();
        }
    }

    public void hideItem(int position) {
        if (hiddenItems.add(position)) {
            refreshItems();
        }
    }

    /**
     * Nothing of the menu depends on whether it is open, so it keeps no such state.
     */
    public void setOpen(boolean open) {
    }

    /**
     * The web pages follow the latest config, so the list is built again each time the menu
     * opens.
     */
    public void onMenuOpened() {
        refreshItems();
    }

    private void refreshItems() {
        if (adapter == null) {
            return;
        }
        List<SlideMenuItem> items = new ArrayList<SlideMenuItem>();
        for (int position : ORDER) {
            SlideMenuItem item = getItem(position);
            if (item != null && !hiddenItems.contains(position)) {
                items.add(item);
            }
        }
        adapter.clear();
        adapter.addAll(items);
        updateChecked();
    }

    private void updateChecked() {
        if (adapter == null) {
            return;
        }
        listView.clearChoices();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).getPosition() == currentPosition) {
                listView.setItemChecked(i, true);
            }
        }
    }

    private SlideMenuItem createItem(int position) {
        Context context = getContext() != null ? getContext() : EvrizoApplication.getInstance();
        switch (position) {
            case 0:
                return new SlideMenuItem(position, context.getString(R.string.tab_home), null);
            case 1:
                return new SlideMenuItem(position, context.getString(R.string.tab_groups), null);
            case 2:
                return new SlideMenuItem(position, context.getString(R.string.tab_contacts), null);
            case 3:
                return new SlideMenuItem(position, context.getString(R.string.tab_dialer), null);
            case 4:
                return new SlideMenuItem(position, context.getString(R.string.tab_history), null);
            case 5:
                return new SlideMenuItem(position, context.getString(R.string.tab_settings), null);
            case 6:
                return new SlideMenuItem(position, context.getString(R.string.tab_about), null);
            case 7:
                return new SlideMenuItem(position, context.getString(R.string.tab_messages), null);
            case 8:
                return new SlideMenuItem(position, context.getString(R.string.tab_presence_settings), null);
            case 9:
                return new SlideMenuItem(position, context.getString(R.string.tab_activity_diversion), null);
            case 10:
                // The tab opens the meetings with FeatureConferenceEnhanced, else the conferences.
                boolean enhanced = AppPreferences.getInstance().getBoolean(PrefKey.FeatureConferenceEnhanced, false);
                return new SlideMenuItem(position, context.getString(enhanced ? R.string.tab_meetings : R.string.tab_conferences), null);
            case 11:
                return new SlideMenuItem(position, context.getString(R.string.tab_collaboration), null);
            case 12:
                return new SlideMenuItem(position, context.getString(R.string.tab_voicemail), null);
            case 13:
                return new SlideMenuItem(position, context.getString(R.string.tab_call_recording), null);
            case 20:
                return new SlideMenuItem(position, context.getString(R.string.web_analytics),
                        AppPreferences.getInstance().getString(PrefKey.AnalyticsPortalUrl, ""));
            case 21:
                return new SlideMenuItem(position, context.getString(R.string.web_legal),
                        UserConfigManager.getInstance().getLegalUrl());
            case 22:
                return new SlideMenuItem(position, context.getString(R.string.web_privacy),
                        UserConfigManager.getInstance().getPrivacyUrl());
            default:
                return null;
        }
    }
}
