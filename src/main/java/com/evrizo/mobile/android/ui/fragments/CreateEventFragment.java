package com.evrizo.mobile.android.ui.fragments;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.codetroopers.betterpickers.timezonepicker.TimeZoneInfo;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.binding.CreateEventFragmentBinding;
import com.evrizo.mobile.android.data.api.events.EventsRepository;
import com.evrizo.mobile.android.rx.services.events.model.Event;
import com.evrizo.mobile.android.rx.services.events.model.RecurrenceEndType;
import com.evrizo.mobile.android.rx.services.events.model.RecurringType;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.viewmodel.CreateEventViewModel;
import com.evrizo.mobile.android.ui.viewmodel.RecurrenceViewModel;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The meeting form (create_event_fragment over CreateEventViewModel) with the save footer
 * (rounded_list_footer): name, start and end, time zone, repeat (meeting_recurrence_layout over
 * RecurrenceViewModel), reminder and note; a new meeting, or the one given as argument "event"
 * in its own time zone. Saving checks CreateEventViewModel.isEventValid and creates (or updates)
 * the meeting through the events repository, then returns to the screen it came from.
 */
public class CreateEventFragment extends Fragment implements CreateEventViewModel.EventChangeListener {

    private Event event;
    private CreateEventFragmentBinding binding;
    private CreateEventViewModel viewModel;
    private RecurrenceViewModel recurrenceViewModel;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        binding = DataBindingUtil.inflate(inflater, R.layout.create_event_fragment, root, false);
        root.addView(binding.getRoot(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        ViewDataBinding footer = DataBindingUtil.inflate(inflater, R.layout.rounded_list_footer, root, true);
        Button save = footer.getRoot().findViewById(R.id.footer_button);
        save.setText(R.string.event_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        Event existing = getArguments() != null ? (Event) getArguments().getParcelable("event") : null;
        event = existing != null ? existing : new Event();
        TimeZone zone = event.getTimeZone() != null ? TimeZone.getTimeZone(event.getTimeZone()) : TimeZone.getDefault();
        TimeZoneInfo zoneInfo = new TimeZoneInfo(zone, null);
        zoneInfo.mDisplayName = zone.getDisplayName();
        event.setTimeZone(zone.getID());
        // a new meeting gets no series and no reminder (the getters' NONE and 0); an existing one keeps its own
        event.setRecurringType(event.getRecurringType());
        event.setMinutesBeforeMeetingReminder(event.getMinutesBeforeMeetingReminder());

        viewModel = new ViewModelProvider(this).get(CreateEventViewModel.class);
        recurrenceViewModel = new ViewModelProvider(this).get(RecurrenceViewModel.class);
        viewModel.init(requireActivity(), this);
        viewModel.setBinding(binding);
        viewModel.setTimeZone(zoneInfo, zone.getID());
        if (existing != null) {
            // an existing meeting may keep a start that already lies in the past
            viewModel.setFixedDate(AppUtils.parseIsoDate(existing.getDateTimeStart()));
        }
        binding.setEvent(event);
        binding.setViewModel(viewModel);
        binding.executePendingBindings();
        viewModel.refreshTimes();

        binding.recurrenceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRecurrenceDialog();
            }
        });
        binding.reminderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReminderDialog();
            }
        });
        return root;
    }

    @Override
    public void onScheduleChanged() {
    }

    @Override
    public void onNoteChanged() {
    }

    private void save() {
        if (!viewModel.isEventValid()) {
            EvrizoAlertsManager.getInstance().showToastRes(R.string.event_invalid, Toast.LENGTH_LONG);
            return;
        }
        EventsRepository repository = EventsRepository.getInstance(EvrizoApplication.getInstance());
        (event.getId() != null ? repository.updateEvent(event.getId(), event.toJson()) : repository.createEvent(event.toJson()))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<JSONObject>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }

                    @Override
                    public void onNext(JSONObject created) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        EvrizoAlertsManager.getInstance().showToastRes(R.string.event_not_saved, Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onComplete() {
                        if (isAdded()) {
                            ((MainFragmentActivity) requireActivity()).popBackStackEntry();
                        }
                    }
                });
    }

    private void showReminderDialog() {
        new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.event_reminder)
                .setItems(viewModel.getReminderOptions(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // the entries are none, then 5 to 30 minutes before, in steps of 5
                        event.setMinutesBeforeMeetingReminder(which * 5);
                        binding.setEvent(event);
                        binding.executePendingBindings();
                    }
                })
                .show();
    }

    /**
     * The repeat form: frequency, interval, week days (weekly), and the end of the series (never,
     * after a number of occurrences, or on a date).
     */
    private void showRecurrenceDialog() {
        ViewDataBinding form = DataBindingUtil.inflate(getLayoutInflater(), R.layout.meeting_recurrence_layout, null, false);
        final View view = form.getRoot();
        final Spinner frequency = view.findViewById(R.id.recurrence_frequency);
        final EditText interval = view.findViewById(R.id.recurrence_interval);
        final TextView period = view.findViewById(R.id.recurrence_period);
        final LinearLayout days = view.findViewById(R.id.recurrence_days);
        final RadioGroup end = view.findViewById(R.id.recurrence_end);
        final EditText count = view.findViewById(R.id.recurrence_count);
        final TextView endDateText = view.findViewById(R.id.recurrence_end_date_text);
        final Calendar endDate = Calendar.getInstance();
        endDate.setTime(viewModel.getStartCalendar().getTime());
        endDate.add(Calendar.MONTH, 1);
        // the event's series is read back: frequency, interval, days, end
        if (event.getRecurrenceRangeType() == RecurrenceEndType.END_DATE) {
            endDate.setTime(recurrenceViewModel.parseDate(event.getEndDate(), event.getTimeZone()));
            end.check(R.id.recurrence_end_date);
        } else if (event.getRecurrenceRangeType() == RecurrenceEndType.NUMBERED) {
            count.setText(String.valueOf(event.getNumberOfOccurrences()));
            end.check(R.id.recurrence_end_count);
        }
        endDateText.setText(recurrenceViewModel.formatDate(endDate.getTime()));

        frequency.setAdapter(new ArrayAdapter<String>(requireActivity(), android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.recurrence_frequencies)));
        frequency.setSelection(Math.max(0, Arrays.asList(RecurringType.NONE, RecurringType.DAILY, RecurringType.WEEKLY,
                RecurringType.MONTHLY, RecurringType.YEARLY).indexOf(event.getRecurringType())));
        if (event.getInterval() > 0) {
            interval.setText(String.valueOf(event.getInterval()));
        }
        // Sunday first, as the week day picker lists them (RecurrenceDay lists it last); the
        // event's days are checked, else the start's day
        List<Integer> eventDays = new ArrayList<>();
        for (String code : event.getDaysOfWeek()) {
            eventDays.add(recurrenceViewModel.parseDay(code).ordinal() % 7);
        }
        List<String> dayNames = recurrenceViewModel.getWeekDayItems();
        int startDay = viewModel.getStartCalendar().get(Calendar.DAY_OF_WEEK) - 1;
        for (int i = 0; i < dayNames.size(); i++) {
            CheckBox day = new CheckBox(requireActivity());
            day.setText(dayNames.get(i));
            day.setChecked(eventDays.isEmpty() ? i == startDay : eventDays.contains(i));
            days.addView(day);
        }
        frequency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                boolean repeats = position > 0;
                RecurrenceOptions.Frequency f = repeats ? RecurrenceOptions.Frequency.values()[position - 1] : RecurrenceOptions.Frequency.DAILY;
                interval.setFilters(recurrenceViewModel.createInputFilters(f));
                period.setText(recurrenceViewModel.getPeriodLabels(2).get(f.ordinal()));
                days.setVisibility(f == RecurrenceOptions.Frequency.WEEKLY && repeats ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        endDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(requireActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker picker, int year, int month, int day) {
                        endDate.set(year, month, day);
                        endDateText.setText(recurrenceViewModel.formatDate(endDate.getTime()));
                        end.check(R.id.recurrence_end_date);
                    }
                }, endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), endDate.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.event_repeat)
                .setView(view)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int position = frequency.getSelectedItemPosition();
                        List<String> codes = new ArrayList<>();
                        for (int i = 0; i < days.getChildCount(); i++) {
                            if (((CheckBox) days.getChildAt(i)).isChecked()) {
                                codes.addAll(recurrenceViewModel.toWeekDayCodes(
                                        RecurrenceOptions.RecurrenceDay.values()[i == 0 ? RecurrenceOptions.RecurrenceDay.SUNDAY.ordinal() : i]));
                            }
                        }
                        int every = recurrenceViewModel.parseIntOrZero(recurrenceViewModel.defaultIfBlank(interval.getText().toString()));
                        int occurrences = recurrenceViewModel.parseIntOrZero(recurrenceViewModel.defaultIfBlank(count.getText().toString()));
                        applyRecurrence(position == 0 ? null : RecurrenceOptions.Frequency.values()[position - 1], every, codes,
                                end.getCheckedRadioButtonId(), occurrences, endDate);
                    }
                })
                .setNegativeButton(R.string.button_cancel, null)
                .show();
    }

    /**
     * Sets the series on the event (frequency null: no repeat) and shows it; a numbered series
     * gets the day of its last occurrence as end date.
     */
    private void applyRecurrence(RecurrenceOptions.Frequency frequency, int interval, List<String> weekDays,
                                 int endChoice, int occurrences, Calendar endDate) {
        Calendar start = viewModel.getStartCalendar();
        event.setNumberOfOccurrences(null);
        event.setEndDate(null);
        event.setDaysOfWeek(null);
        event.setDayOfMonth(null);
        event.setMonthOfYear(null);
        if (frequency == null) {
            event.setRecurringType(RecurringType.NONE);
            event.setRecurrenceRangeType(RecurrenceEndType.NONE);
            event.setInterval(null);
        } else {
            event.setInterval(Math.max(recurrenceViewModel.getMinInterval(), interval));
            switch (frequency) {
                case DAILY:
                    event.setRecurringType(RecurringType.DAILY);
                    break;
                case WEEKLY:
                    event.setRecurringType(RecurringType.WEEKLY);
                    event.setDaysOfWeek(weekDays);
                    break;
                case MONTHLY:
                    event.setRecurringType(RecurringType.MONTHLY);
                    event.setDayOfMonth(start.get(Calendar.DAY_OF_MONTH));
                    break;
                case YEARLY:
                    event.setRecurringType(RecurringType.YEARLY);
                    event.setDayOfMonth(start.get(Calendar.DAY_OF_MONTH));
                    event.setMonthOfYear(start.get(Calendar.MONTH) + 1);
                    break;
            }
            if (endChoice == R.id.recurrence_end_count) {
                event.setRecurrenceRangeType(RecurrenceEndType.NUMBERED);
                event.setNumberOfOccurrences(Math.min(Math.max(1, occurrences), recurrenceViewModel.maxCount(frequency)));
                viewModel.setEndDateToLastOccurrence(event);
            } else if (endChoice == R.id.recurrence_end_date) {
                event.setRecurrenceRangeType(RecurrenceEndType.END_DATE);
                Calendar day = (Calendar) endDate.clone();
                AppUtils.clearTimeOfDay(day);
                event.setEndDate(AppUtils.formatIsoDate(day.getTime()));
                viewModel.syncEventTimes(event);
            } else {
                event.setRecurrenceRangeType(RecurrenceEndType.NONE);
            }
        }
        binding.recurrenceText.setText(viewModel.describeRecurrence());
    }
}
