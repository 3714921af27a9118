/*
 * Loads events from the events repository on an I/O thread, maps each one to an EventView, sorts
 * them by start time, interleaves date-header rows and publishes the list through a LiveData. It
 * also runs the delete, join and web-meeting actions for a row. Dialogs, navigation and the
 * loading indicator go through the Context and EventsFragment given by setContext and
 * setEventsView, so both must be set before loads or actions run. Each Rx subscription is added to
 * one CompositeDisposable, which onCleared clears before dropping those two references.
 */
package com.evrizo.mobile.android.ui.viewmodel;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.ContextThemeWrapper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.evrizo.mobile.android.AppPreferences;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.data.api.events.EventsRepository;
import com.evrizo.mobile.android.data.api.events.mapper.EventViewMapper;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.belrazo.BelrazoChatManager;
import com.evrizo.mobile.android.rx.services.events.model.Event;
import com.evrizo.mobile.android.rx.services.events.model.EventsList;
import com.evrizo.mobile.android.rx.services.events.model.RecurringType;
import com.evrizo.mobile.android.ui.ConferenceDialogs;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.adapter.EventView;
import com.evrizo.mobile.android.ui.fragments.EventDetailFragment;
import com.evrizo.mobile.android.ui.fragments.EventsFragment;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

public class EventsViewModel extends AndroidViewModel {
    private final String tag = EventsViewModel.class.getSimpleName();
    /**
     * Holds the rows shown on screen, headers included; each load replaces the whole list.
     */
    private MutableLiveData<ArrayList<EventView>> events = new MutableLiveData<>();
    private EventsFragment eventsView;
    private Context context;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public EventsViewModel(@NonNull Application application) {
        super(application);
    }

    @Override
    protected void onCleared() {
        // Clearing first disposes pending repository calls, so their callbacks cannot run after
        // eventsView and context are set to null below.
        disposables.clear();
        eventsView = null;
        context = null;
        super.onCleared();
    }

    /**
     * A null id means no filter, so refresh shows every event.
     */
    public void refresh() {
        loadEvents(null);
    }

    public MutableLiveData<ArrayList<EventView>> getEvents() {
        if (events == null) {
            events = new MutableLiveData<>();
            refresh();
        }
        return events;
    }

    public boolean isCollaborationEnabled() {
        return AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.FeatureCollaboration, false);
    }

    private void deleteEvent(@NonNull EventView event) {
        // The wait dialog cannot be dismissed by tapping outside and stays up until the delete
        // reports an error or completes.
        final ProgressDialog waitDialog = new ProgressDialog(context);
        waitDialog.setMessage(context.getString(com.evrizo.mobile.android.R.string.please_wait));
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.show();

        // The request runs on the Rx I/O scheduler and its results are delivered on the Android
        // main thread, where the dialog and fragment can be touched.
        EventsRepository.getInstance(EvrizoApplication.getInstance())
                .deleteEvent(event.getId())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept in the composite so onCleared can cancel a delete still in flight.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Object object) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        waitDialog.dismiss();
                        // On failure the list is left as it was and an error alert is shown.
                        EvrizoAlertsManager.getInstance().showError("conf", context.getString(R.string.could_not_delete), true);
                    }

                    @Override
                    public void onComplete() {
                        waitDialog.dismiss();
                        // A successful delete asks the fragment to reload, so the removed event
                        // disappears from the list.
                        eventsView.refreshList();
                    }
                });
    }

    private void joinBelrazoMeeting(EventView eventView) {
        BelrazoChatManager mgr = BelrazoChatManager.getInstance(EvrizoApplication.getInstance());
        // The context set through setContext must be a MainFragmentActivity here, or the cast
        // throws.
        MainFragmentActivity activity = (MainFragmentActivity) this.context;
        mgr.startWebMeet(eventView, activity, new BelrazoChatManager.MeetResultCallback() {
            @Override
            public void onSuccess() {
                //no-op
            }

            @Override
            public void onFailure() {
                // If the web meeting cannot start, the event's conference dialog is shown instead,
                // on the main thread.
                EvrizoApplication.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        ConferenceDialogs.getInstance().showEventDialog(context, eventView);
                    }
                });
            }
        });
    }

    /**
     * An empty or null id shows all events; any other id keeps only events whose event id equals
     * it. The answer is observed on the main thread, where the screen's loading indicator is hidden.
     */
    public void loadEvents(String id) {
        EventsRepository.getInstance(EvrizoApplication.getInstance())
                .getAllEvents()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<EventsList>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(EventsList eventsList) {
                        // The loading indicator is hidden here on success and in onError on
                        // failure, so it does not stay up once a result or an error arrives.
                        eventsView.hideLoading();
                        if (TextUtils.isEmpty(id)) {
                            showEvents(eventsList);
                        } else {
                            showFilteredEvents(eventsList, id);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        eventsView.hideLoading();
                        Logger2.error(tag, "getEventsList onError() : " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Asks the repository to start the web meeting for eventId and the user's address. A
     * successful answer is shown as the full unfiltered list, while an error falls back to loading
     * the events filtered to that one eventId.
     */
    public void startWebMeet(@NonNull final String eventId) {
        EventsRepository.getInstance(EvrizoApplication.getInstance())
                .startWebMeet(eventId, AppPreferences.getInstance().getUserAddress())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<EventsList>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                        Logger2.debug("dbg", "startWebMeet onSubscribe()");
                    }

                    @Override
                    public void onNext(EventsList eventsList) {
                        Logger2.debug("dbg", "startWebMeet onNext() : " + eventsList);
                        eventsView.hideLoading();
                        showEvents(eventsList);
                    }

                    @Override
                    public void onError(Throwable e) {
                        eventsView.hideLoading();
                        loadEvents(eventId);
                        Logger2.debug("dbg", "startWebMeet onError() : " + e);
                    }

                    @Override
                    public void onComplete() {
                        Logger2.debug("dbg", "startWebMeet onComplete()");
                    }
                });
    }

    private String getDateLabel(EventView eventView) {
        String dateKey = "";
        // Is today
        if (DateUtils.isToday(eventView.getStartDate().getTime())) {
            // Events starting today get the localized "today" string in upper case as their label;
            // all other days get the date text from formatDate.
            dateKey = EvrizoApplication.getInstance().getString(com.evrizo.mobile.android.R.string.today).toUpperCase(Locale.getDefault());
        } else {
            dateKey = formatDate(eventView.getStartDate());
        }
        return dateKey;
    }

    public boolean isStartingSoon(Date startDate) {
        // 10 × 60 × 1000 = 600000 ms.
        long timeCutOff = 10 * 60 * 1000; // 10 mins
        // True once the start is at most ten minutes away or already past. With now at 12:00, a
        // start of 12:05 gives 11:55 <= 12:00 and returns true, while 12:15 gives 12:05 and
        // returns false.
        if (startDate.getTime() - timeCutOff <= System.currentTimeMillis()) {
            return true;
        } else {
            return false;
        }
    }

    private String formatDate(Date eventStartDate) {
        Calendar eventStartDateCalendar = Calendar.getInstance();
        eventStartDateCalendar.setTime(eventStartDate);
        int eventStartDay = eventStartDateCalendar.get(Calendar.DATE);
        int eventStartYear = eventStartDateCalendar.get(Calendar.YEAR);
        // getMonths() is indexed by the 0-based Calendar.MONTH and getWeekdays() by the 1-based
        // DAY_OF_WEEK, so both lookups use the calendar fields directly.
        String displayMonthName = DateFormatSymbols.getInstance().getMonths()[eventStartDateCalendar.get(Calendar.MONTH)];
        String displayWeekDayName = DateFormatSymbols.getInstance().getWeekdays()[eventStartDateCalendar.get(Calendar.DAY_OF_WEEK)];
        // The day is zero-padded to two digits and the whole label is upper-cased in the app's
        // configured locale. In English, a Tuesday the 5th of March in year Y becomes "TUESDAY 05
        // MARCH, Y".
        return (displayWeekDayName + " " + (eventStartDay < 10 ? "0" : "") + eventStartDay + " " + displayMonthName + ", " + eventStartYear).toUpperCase(EvrizoApplication.getInstance().getResources().getConfiguration().locale);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void openEventDetail(EventView eventView) {
        Fragment fragment = new EventDetailFragment();
        Bundle args = new Bundle();
        // The whole EventView travels to the detail fragment as a Parcelable under the key
        // "eventViewObj".
        args.putParcelable("eventViewObj", eventView);
        fragment.setArguments(args);
        MainFragmentActivity mainFragmentActivity = (MainFragmentActivity) context;
        mainFragmentActivity.addDetailsFragment(fragment);
    }

    public void setEventsView(EventsFragment eventsView) {
        this.eventsView = eventsView;
    }

    private void showFilteredEvents(EventsList eventsList, String id) {
        ArrayList<EventView> evList = new ArrayList<>();
        for (Event newEvent : eventsList.getEvents()) {
            // Events the mapper returns as null are skipped. TextUtils.equals below compares
            // null-safely, so a row with no event id is dropped rather than throwing.
            EventView event = EventViewMapper.map(newEvent);
            if (event != null && TextUtils.equals(event.getEventId(), id)) {
                evList.add(event);
            }
        }
        // Sorting must come before addDateHeaders, which writes a header only at the first event
        // with each label. Events at Mon 9:00, Mon 14:00 and Tue 8:00 become [MON, e1, e2, TUE,
        // e3], whereas an unsorted Mon, Tue, Mon order would put the second Monday event under the
        // Tuesday header.
        sortByTime(evList);
        events.postValue(addDateHeaders(evList));
    }

    private void showEvents(EventsList eventsList) {
        ArrayList<EventView> evList = new ArrayList<>();
        for (Event newEvent : eventsList.getEvents()) {
            EventView event = EventViewMapper.map(newEvent);
            if (event != null) {
                evList.add(event);
            }
        }
        sortByTime(evList);
        events.postValue(addDateHeaders(evList));
    }

    private void sortByTime(ArrayList<EventView> evList) {
        Collections.sort(evList, new Comparator<EventView>() {
            @Override
            public int compare(EventView o1, EventView o2) {
                // Ascending by start time in epoch milliseconds, so the earliest event comes
                // first; equal start times keep their input order because Collections.sort is
                // stable.
                return Long.valueOf(o1.getStartDate().getTime()).compareTo(o2.getStartDate().getTime());
            }
        });
    }

    public void openEvent(EventView item) {
        // The fragment gets the row's section and whether it starts within ten minutes, as worked
        // out by isStartingSoon.
        this.eventsView.showEventSection(item.getSection(), isStartingSoon(item.getStartDate()));
    }

    private ArrayList<EventView> addDateHeaders(ArrayList<EventView> input) {
        // Labels that already have a header; a label is added once, at its first event.
        HashSet<String> dateLabels = new HashSet<>();
        ArrayList<EventView> output = new ArrayList<>();
        for (EventView event : input) {
            String dateKey = getDateLabel(event);
            if (!dateLabels.contains(dateKey)) {
                // A header row is a bare EventView carrying only the date label.
                EventView dateLabel = new EventView();
                dateLabel.setDateLabel(dateKey);
                output.add(dateLabel);
                dateLabels.add(dateKey);
            }
            output.add(event);
        }
        return output;
    }

    public void joinEvent(boolean isBelrazoControl, EventView event) {
        // With the Belrazo flag the web meeting is tried first, falling back to the conference
        // dialog on failure; without it the dialog is shown directly.
        if (isBelrazoControl) {
            joinBelrazoMeeting(event);
        } else {
            ConferenceDialogs.getInstance().showEventDialog(context, event);
        }
    }

    public void confirmDelete(@NonNull final EventView eventReminder) {
        String alertMessage = context.getString(R.string.delete_confirmation);
        // Recurring events get the delete-all string with a question mark appended instead of the
        // single-delete confirmation.
        if (eventReminder.getRecurringType() != RecurringType.NONE) {
            alertMessage = context.getString(R.string.schedule_item_menu_delete_all).concat("?");
        }
        // The dialog is built on an AppCompat light theme wrapped around the current context.
        final ContextThemeWrapper ctw = new ContextThemeWrapper(this.context, R.style.Theme_AppCompat_Light);
        final AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        builder.setTitle(eventReminder.getTitle());
        builder.setMessage(alertMessage);
        builder.setPositiveButton(context.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // The delete starts only after the user confirms; cancel just closes the dialog.
                deleteEvent(eventReminder);
            }
        });
        builder.setNegativeButton(context.getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
