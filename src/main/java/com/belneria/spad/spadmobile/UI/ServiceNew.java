/*
 * Android activity for requesting a service: it loads the Service row whose id arrives in the
 * ServiceId intent extra, shows its title, image and unit, and lets the user pick a unit count, a
 * date, a start slot and an optional sub-type before sending the request through SPadMobile. The
 * chosen date, the unit count and the service's ServiceWorkHour rows drive fillTimeSpinner, which
 * is rebuilt whenever the count or the date changes. The send handler turns the picked date and
 * slot into start and end Date values and passes this activity as listener, so the reply arrives
 * in MessageReceived. Views, the service and the chosen date sit in static fields that all these
 * handlers share.
 */
package com.belneria.spad.spadmobile.UI;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.belneria.spad.spadmobile.Database.DbHelper;
import com.belneria.spad.spadmobile.Database.Service;
import com.belneria.spad.spadmobile.Database.ServiceSubType;
import com.belneria.spad.spadmobile.Database.ServiceWorkHour;
import com.belneria.spad.spadmobile.DateTimeUtils;
import com.belneria.spad.spadmobile.IMessageListener;
import com.belneria.spad.spadmobile.Message;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements IMessageListener so the request sent from the send handler can report back through
 * MessageReceived.
 */
public class ServiceNew extends ExtendedActionBarActivity implements IMessageListener {
    private static final String TAG = "SPM_ServiceNew";
    private static DatePickerDialog dateDlg;
    /**
     * The views and the chosen date are static, so they are shared by every instance and point at
     * the views of the most recently created screen.
     */
    static Button buttonSend;
    static ImageView serviceImage;
    static EditText editTextDate;
    static EditText editTextUnit;
    static EditText editTextDescription;
    static TextView textViewUnitLabel;
    static Spinner spinnerTime;
    static Spinner spinnerSubType;
    static View relativeLayoutDateTime;
    /**
     * Day picked for the appointment; the send handler and fillTimeSpinner read only its year,
     * month and day.
     */
    static Time chosenDate;

    /**
     * Loaded once in onCreate and then read by every handler, dialog and spinner-filling method
     * below.
     */
    private static Service service;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_new);
        RelativeLayout rlLayout = (RelativeLayout) findViewById(R.id.rl_parent);

        if (SPadMobile.isEliteMode) {
            rlLayout.setBackground(getResources().getDrawable(R.drawable.appbg_elite));
        }
        DbHelper db = new DbHelper(SPadMobile.getInstance());
        // Missing extra gives 0, and only a positive id triggers the database lookup.
        int serviceId = getIntent().getIntExtra("ServiceId", 0);

        if (serviceId > 0) {
            service = db.getServiceRuntimeDao().queryForId(serviceId);
        }

        setTitle(service.getTitle());

        buttonSend = (Button) findViewById(R.id.buttonSend);
        final Button buttonSend = (Button) findViewById(R.id.buttonSend);

        if (SPadMobile.isEliteMode) {
            buttonSend.setBackground(getResources().getDrawable(R.drawable.home_action_button_drawable));
        }

        editTextDescription = (EditText) findViewById(R.id.editTextDescription);
        editTextUnit = (EditText) findViewById(R.id.editTextUnit);
        editTextDate = (EditText) findViewById(R.id.editTextDate);
        textViewUnitLabel = (TextView) findViewById(R.id.textViewUnitLabel);
        spinnerTime = (Spinner) findViewById(R.id.spinnerTime);
        spinnerSubType = (Spinner) findViewById(R.id.spinnerSubType);
        relativeLayoutDateTime = findViewById(R.id.relativeLayoutDateTime);
        serviceImage = (ImageView) findViewById(R.id.imageViewService);

        // The date and time block is shown only for services that need an appointment; the send
        // handler repeats this check before rejecting past times.
        if (service.isAppointmentRequired()) {
            relativeLayoutDateTime.setVisibility(View.VISIBLE);
        } else {
            relativeLayoutDateTime.setVisibility(View.GONE);
        }

        // The stored image bytes are decoded as a bitmap; without them a fixed icon is used.
        if (service.getImage() != null) {
            serviceImage.setImageBitmap(BitmapFactory.decodeByteArray(service.getImage(), 0, service.getImage().length));
        } else {
            serviceImage.setImageResource(R.drawable.widget_services_icon);
        }

        // Starts the count at 1, matching the fillTimeSpinner(1) call below.
        editTextUnit.setText("1");
        textViewUnitLabel.setText(service.getUnit());
        // With no input type the keyboard does not open, so the date can change only through the
        // date dialog opened by the click handler.
        editTextDate.setInputType(InputType.TYPE_NULL);
        editTextDate.requestFocus();

        findViewById(R.id.buttonMinus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The count never drops below 1: if subtracting one would give 0, the text
                        // stays as it is. An empty field counts as 1, as the send handler takes it.
                        int value = Integer.valueOf(editTextUnit.getText().toString().isEmpty() ? "1" : editTextUnit.getText().toString()) - 1;
                        if (value != 0)
                            editTextUnit.setText(String.valueOf(value));
                    }
                });
            }
        });

        findViewById(R.id.buttonPlus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty field counts as 1, so pressing plus on an empty field shows 2.
                        int value = Integer.valueOf(editTextUnit.getText().toString().isEmpty() ? "1" : editTextUnit.getText().toString()) + 1;
                        editTextUnit.setText(String.valueOf(value));
                    }
                });
            }
        });

        // chosenDate must be set before fillTimeSpinner runs, because that method reads its year,
        // month and day.
        chosenDate = new Time();
        chosenDate.setToNow();
        editTextDate.setText(DateFormat.format("dd-MM-yyyy", chosenDate.toMillis(true)));
        fillTimeSpinner(1);
        fillSubTypeSpinner(service.getId());

        // Date action handler
        editTextDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog gets a copy, so chosenDate is replaced only when the picked day
                // passes the weekday check.
                showDateDlg(new Time(chosenDate));
            }
        });

        editTextUnit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only for services with unit id 1 does the count change the slot length; any
                // other unit keeps one-hour slots.
                int unit = 1;
                if (service.getUnitId() == 1 && !editTextUnit.getText().toString().isEmpty()) {
                    unit = Integer.valueOf(editTextUnit.getText().toString());
                }
                fillTimeSpinner(unit);
            }
        });

        // Send Button handler
        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // duration is the number of hours the slot lasts and unit the count that is sent;
                // for unit id other than 1 a count of 4 still sends unit 4 but books 1 hour.
                int duration = 1;
                int unit = 1;
                if (!editTextUnit.getText().toString().isEmpty()) {
                    duration = unit = Integer.valueOf(editTextUnit.getText().toString());
                    if (service.getUnitId() != 1) {
                        duration = 1;
                    }
                }

                Date endDate = new Date();
                Date startDate = new Date();

                // Sets seconds, minutes and hours to 0, so the date points at the start of that
                // day and the slot offset below is added from midnight.
                chosenDate.set(0, 0, 0, chosenDate.monthDay, chosenDate.month, chosenDate.year);

                boolean now = false;
                long milliSeconds = 0;
                if (spinnerTime.getSelectedItem() != null) {
                    TimeSpinnerItem timeItem = (TimeSpinnerItem) spinnerTime.getSelectedItem();
                    // The first spinner entry has id 0 and means an immediate request instead of a
                    // timed slot.
                    now = timeItem.id == 0 ? true : false;

                    // Offset from midnight, e.g. a 14:30 slot gives 14*3600000 + 30*60000 =
                    // 52,200,000 ms.
                    int hourMilliSeconds = timeItem.hour * 3600 * 1000;
                    int minuteMilliSeconds = timeItem.minute * 60 * 1000;

                    milliSeconds = hourMilliSeconds + minuteMilliSeconds;
                }

                // Stays 0 when the sub-type spinner has no adapter or selection.
                int subTypeId = 0;
                if (spinnerSubType.getSelectedItem() != null) {
                    SpinnerItem subTypeItem = (SpinnerItem) spinnerSubType.getSelectedItem();
                    if (subTypeItem != null) {
                        subTypeId = subTypeItem.id;
                    }
                }

                startDate.setTime(chosenDate.toMillis(true) + milliSeconds);
                // End is start plus duration hours, e.g. 2 hours adds 7,200,000 ms, giving 16:30
                // for a 14:30 start.
                endDate.setTime(chosenDate.toMillis(true) + milliSeconds + (duration * 60 * 60 * 1000));

                Time currentDateTime = new Time();
                currentDateTime.setToNow();

                // An immediate request uses the current time for both ends, ignoring the picked
                // date and duration.
                if(now) {
                    startDate.setTime(currentDateTime.toMillis(true));
                    endDate.setTime(currentDateTime.toMillis(true));
                }

                // Past start times are rejected only for appointment services and only when a
                // timed slot was chosen.
                if (service.isAppointmentRequired() && startDate.getTime() < currentDateTime.toMillis(true) && !now) {
                    Toast.makeText(ExtendedActionBarActivity.getInstance(), SPadMobile.getInstance().getResources().getString(R.string.past_due_date_can_not_be_requested), Toast.LENGTH_SHORT).show();
                } else {
                    Log.i(TAG, "onCreate buttonSend.onClick()->ShowCustomProgressDialog()");
                    // The progress dialog stays up until MessageReceived hides it on timeout or
                    // failure.
                    ExtendedActionBarActivity.getInstance().ShowCustomProgressDialog(ExtendedActionBarActivity.getInstance(), ExtendedActionBarActivity.GetComponentValueTimeout);

                    Log.i(TAG, "onCreate buttonSend.onClick()->AddSmartHomeDataChangeListenerSchedule()");
                    SPadMobile.getInstance().AddSmartHomeDataChangeListenerSchedule();
                    SPadMobile.getInstance().SendNewServiceAppointment(
                            service.getServiceid(),
                            subTypeId,
                            editTextDescription.getText().toString(),
                            now,
                            startDate,
                            endDate,
                            unit,
                            ServiceNew.this);
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void showDateDlg(final Time date) {
        dateDlg = new DatePickerDialog(ExtendedActionBarActivity.getInstance(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Time.set with three arguments takes day, month, year and clears the time of day,
                // so milliseconds is midnight of the picked day.
                date.set(dayOfMonth, monthOfYear, year);
                long milliseconds = date.toMillis(true);

                DbHelper db = new DbHelper(SPadMobile.getInstance().getApplicationContext());
                RuntimeExceptionDao<ServiceWorkHour, Integer> dao = db.getServiceWorkHourRuntimeDao();

                List<ServiceWorkHour> list;
                try {
                    // The picked day is accepted only if some work-hour row of this service has
                    // the same weekday; Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for
                    // Saturday.
                    list = dao.queryBuilder().where().eq("serviceid", service.getId()).query();
                    boolean isOK = false;
                    Calendar c = Calendar.getInstance();
                    if(list != null) {
                        c.set(year, monthOfYear, dayOfMonth);
                        for (ServiceWorkHour item: list) {
                            if(item.getWeekDay() == c.get(Calendar.DAY_OF_WEEK)) {
                                isOK = true;
                                break;
                            }
                        }
                    }

                    // A rejected day leaves chosenDate, the text field and the time spinner
                    // unchanged and shows a message naming the day.
                    if(!isOK) {
                        String dayName = c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
                        Toast.makeText(ExtendedActionBarActivity.getInstance(), dayName + " Günleri hizmet verilmemektedir", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Time currentDateTime = new Time();
                        currentDateTime.setToNow();

                        // c keeps the current clock time on the picked day, so this check compares
                        // the picked day at the current time with now; the date is still taken
                        // afterwards.
                        if(c.getTime().getTime() < currentDateTime.toMillis(true)) {
                            Toast.makeText(ExtendedActionBarActivity.getInstance(), SPadMobile.getInstance().getResources().getString(R.string.past_due_date_can_not_be_requested), Toast.LENGTH_SHORT).show();
                        }

                        CharSequence dateString = DateFormat.format("dd-MM-yyyy", milliseconds);
                        editTextDate.setText(dateString);
                        // Replacing chosenDate before refilling is needed, since fillTimeSpinner
                        // builds slots for chosenDate's weekday.
                        chosenDate = date;

                        int unit = 1;
                        if (service.getUnitId() == 1 && !editTextUnit.getText().toString().isEmpty()) {
                            unit = Integer.valueOf(editTextUnit.getText().toString());
                        }

                        fillTimeSpinner(unit);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }, date.year, date.month, date.monthDay);
        dateDlg.show();
    }

    /**
     * Builds the start-time choices for chosenDate: the immediate entry first, then :00 and :30
     * slots of each hour whose whole span, duration hours long, falls inside one of the service's
     * work-hour rows for that weekday.
     */
    private void fillTimeSpinner(int duration) {
        List<TimeSpinnerItem> list = new ArrayList<TimeSpinnerItem>();

        // Removes any selection listener before the adapter is replaced.
        spinnerTime.setOnItemSelectedListener(null);
        List<ServiceWorkHour> listServiceWorkHours = null;
        DbHelper db = new DbHelper(SPadMobile.getInstance().getApplicationContext());
        RuntimeExceptionDao<ServiceWorkHour, Integer> dao = db.getServiceWorkHourRuntimeDao();
        try {
            listServiceWorkHours = dao.queryBuilder().where().eq("serviceid", service.getId()).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        Calendar c = Calendar.getInstance();
        // Read before the adapter is swapped, so the same hour and minute can be selected again in
        // the new list.
        TimeSpinnerItem timeSpinnerItem = (TimeSpinnerItem) ServiceNew.spinnerTime.getSelectedItem();

        int selectedPosition = -1;
        // Always the first entry, id 0, which the send handler treats as an immediate request.
        list.add(new TimeSpinnerItem(0, "Hemen", 0, 0));

        if (listServiceWorkHours != null) {
            for (int i = 0; i < 24; i++) {
                // Each hour is tested against every work-hour row whose weekday matches
                // chosenDate's weekday, so a day with two rows can offer slots from both.
                c.set(chosenDate.year, chosenDate.month, chosenDate.monthDay);
                for (ServiceWorkHour serviceWorkHour : listServiceWorkHours) {

                    if (serviceWorkHour.getWeekDay() == c.get(Calendar.DAY_OF_WEEK)) {

                        Calendar startCalendar = Calendar.getInstance();
                        Calendar endCalendar = Calendar.getInstance();
                        Calendar now = Calendar.getInstance();
                        Calendar calendarNowPlusDuration = Calendar.getInstance();
                        startCalendar.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), serviceWorkHour.getStartHour(), serviceWorkHour.getStartMinute());
                        endCalendar.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), serviceWorkHour.getEndHour(), serviceWorkHour.getEndMinute());
                        // A slot at hour i is offered when both i:01 and (i+duration-1):59 lie in
                        // the work range as judged by DateTimeUtils.getTimeOnRange; for duration 2
                        // and i=9 that tests 09:01 and 10:59.
                        now.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), i, 1);
                        calendarNowPlusDuration.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), i + duration - 1, 59);

                        if (DateTimeUtils.getTimeOnRange(startCalendar.getTime(), endCalendar.getTime(), now.getTime())
                                && DateTimeUtils.getTimeOnRange(startCalendar.getTime(), endCalendar.getTime(), calendarNowPlusDuration.getTime())
                                && !list.contains(new TimeSpinnerItem(i, String.format("%02d", i) + ":00", i, 0))) {
                            if (timeSpinnerItem != null && i == timeSpinnerItem.hour && timeSpinnerItem.minute == 0) {
                                // list.size() before the add is the index the new item gets, so
                                // the previous selection is found by position.
                                selectedPosition = list.size();
                            }
                            // Ids come from list size plus one, so the first slot after the
                            // immediate entry gets id 2 and none reuses id 0.
                            list.add(new TimeSpinnerItem(list.size() + 1, String.format("%02d", i) + ":00", i, 0));
                        }

                        // The half-hour slot tests i:31 and (i+duration):29; for duration 2 and
                        // i=9 that is 09:31 and 11:29, covering 09:30 to 11:30.
                        now.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), i, 31);
                        calendarNowPlusDuration.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), i + duration, 29);

                        // Add 30 minutes time space
                        if (DateTimeUtils.getTimeOnRange(startCalendar.getTime(), endCalendar.getTime(), now.getTime())
                                && DateTimeUtils.getTimeOnRange(startCalendar.getTime(), endCalendar.getTime(), calendarNowPlusDuration.getTime())
                                && !list.contains(new TimeSpinnerItem(i, String.format("%02d", i) + ":30", i, 30))) {
                            if (timeSpinnerItem != null && i == timeSpinnerItem.hour && timeSpinnerItem.minute == 30) {
                                selectedPosition = list.size();
                            }
                            list.add(new TimeSpinnerItem(list.size() + 1, String.format("%02d", i) + ":30", i, 30));
                        }
                    }
                }
            }
        }

        ArrayAdapter adapter = new ArrayAdapter(getInstance(), R.layout.contact_spinner_item, list);
        spinnerTime.setAdapter(adapter);

        // When the previous hour and minute were not found, the position passed stays -1.
        spinnerTime.setSelection(selectedPosition);

        // Warns only when a slot had been chosen before, it no longer fits, and the service's
        // count sets the duration.
        if (timeSpinnerItem != null && selectedPosition == -1 && service.getUnitId() == 1) {
            Toast.makeText(ExtendedActionBarActivity.getInstance(), SPadMobile.getInstance().getResources().getString(R.string.please_select_your_appointment_time_again), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Fills the sub-type spinner with the service's ServiceSubType rows, using each row's OltpId
     * as the item id that the send handler sends; the sub-type block is hidden when there are
     * none.
     */
    private void fillSubTypeSpinner(int serviceId) {
        List<SpinnerItem> list = new ArrayList<SpinnerItem>();

        List<ServiceSubType> listServiceSubTypes = null;
        DbHelper db = new DbHelper(SPadMobile.getInstance().getApplicationContext());
        RuntimeExceptionDao<ServiceSubType, Integer> dao = db.getServiceSubTypeRuntimeDao();
        try {
            listServiceSubTypes = dao.queryBuilder().where().eq("serviceid", serviceId).query();
            // A null result hides the block and clears the adapter, so the send handler finds no
            // selected item and sends sub-type 0.
            if (listServiceSubTypes == null) {
                spinnerSubType.setAdapter(null);
                findViewById(R.id.relativeLayoutSubType).setVisibility(View.GONE);
                return;
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (listServiceSubTypes.size() > 0) {
            findViewById(R.id.relativeLayoutSubType).setVisibility(View.VISIBLE);
            for (int i = 0; i < listServiceSubTypes.size(); i++)
                list.add(new SpinnerItem(listServiceSubTypes.get(i).getOltpId(), listServiceSubTypes.get(i).getTitle()));

            ArrayAdapter adapter = new ArrayAdapter(getInstance(), R.layout.contact_spinner_item, list);
            spinnerSubType.setAdapter(adapter);
        } else {
            findViewById(R.id.relativeLayoutSubType).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_service_new, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles the reply to SendNewServiceAppointment; every branch removes the
     * ResponseNewServiceAppointment key, and any other command is ignored.
     */
    @Override
    public void MessageReceived(Message message) {
        try {
            // Only the logging is guarded, so a message without a command still reaches the checks
            // below.
            Log.i(TAG, "MessageReceived(message.command.command: " + message.getCommand().getCommand() + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (message.getCommand().getCommand().equals("ResponseTimeout")) {
            SPadMobile.getInstance().getCommunicationManager().RemoveKey("ResponseNewServiceAppointment");
            // UI changes go through runOnUiThread so this method can be called from any thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ExtendedActionBarActivity.getInstance(), "Talep Gönderilemedi", Toast.LENGTH_LONG).show();
                    ExtendedActionBarActivity.getInstance().HideProgressDialog();
                }
            });
        } else if (message.getCommand().getCommand().equals("ResponseNewServiceAppointment")) {
            // Only the value Ok counts as success; any other value is handled as a failed request.
            if (message.getCommand().getValue().equals("Ok")) {
                SPadMobile.getInstance().getCommunicationManager().RemoveKey("ResponseNewServiceAppointment");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ExtendedActionBarActivity.getInstance(), "Talep Gönderildi", Toast.LENGTH_SHORT).show();
                        // On success the appointments list is opened and this screen closes.
                        Intent i = new Intent(ServiceNew.this, ServiceAppointmentsActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ExtendedActionBarActivity.getInstance().startActivity(i);
                    }
                });
                finish();
            } else {
                // The failure path also closes this screen after the message.
                SPadMobile.getInstance().getCommunicationManager().RemoveKey("ResponseNewServiceAppointment");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ExtendedActionBarActivity.getInstance(), "Talep Gönderilemedi", Toast.LENGTH_LONG).show();
                        ExtendedActionBarActivity.getInstance().HideProgressDialog();
                    }
                });
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back goes to Home in a new, cleared task, so the screens opened before this one are not
        // returned to.
        Intent i = new Intent(ServiceNew.this, Home.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.startActivity(i);
        this.finish();
    }
}
