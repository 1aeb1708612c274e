/*
 * Fills a grid with one inflated row per smart-home component UI, choosing the column count from
 * orientation and whether the device is a tablet. For each entry, the component UI builds its own
 * control, which is placed inside the row. The row then gets a name cut to 30 characters and an
 * icon chosen from the scenario icon index, the component icon index or the component type. Dimmer
 * and volume rows also get a percentage in the header, and every row gets a long-press favourite
 * toggle. Rows fill left to right and wrap to a new grid row after the last column.
 */
package com.belneria.spad.spadmobile.UI;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.belneria.spad.spadmobile.DataImport.SmartHomeImport;
import com.belneria.spad.spadmobile.DisplayUtils;
import com.belneria.spad.spadmobile.Enum.ComponentType;
import com.belneria.spad.spadmobile.R;
import com.belneria.spad.spadmobile.SPadMobile;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class ComponentList {

    /**
     * Every list entry is rendered. An empty list leaves the grid cleared, with its column and row
     * counts still set.
     */
    public static void FillLayout(Activity activity, List<IComponentUI> _componentUIList, GridLayout _gridLayout,
                                  boolean _startedByAppWidget, boolean IsOverride) {
        // Clearing first means repeated calls replace the rows instead of appending to them.
        _gridLayout.removeAllViews();

        int count = _componentUIList.size();
        float screenWidth = activity.getResources().getDisplayMetrics().widthPixels;

        int columns;
        final int orientation = activity.getResources().getConfiguration().orientation;
        // Portrait gives 1 column on phones and 2 on tablets; landscape gives 2 and 3.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            columns = DisplayUtils.isTablet(SPadMobile.getInstance()) ? 2 : 1;
        } else {
            columns = DisplayUtils.isTablet(SPadMobile.getInstance()) ? 3 : 2;
        }
        // Integer division rounds down, so one spare row is declared. For example, 5 items in 2
        // columns give rows = 2 and a row count of 3, which leaves room for item 5 in the third
        // row; 4 items give 2 full rows plus one empty row.
        final int rows = _componentUIList.size() / columns;
        _gridLayout.setColumnCount(columns);
        _gridLayout.setRowCount(rows+1);

        LayoutInflater li = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // Cursor for the next free cell. It wraps before each placement, so with 2 columns items 0
        // and 1 go to row 0 and items 2 and 3 go to row 1.
        int currentColumn = 0;
        int currentRow = 0;

        for (int i = 0; i < count; i++) {

            if (currentColumn == columns) {
                currentRow++;
                currentColumn = 0;
            }

            IComponentUI _tempComponentUI = _componentUIList.get(i);

            // Inflated with no parent; the layout params set at the end of the loop decide the
            // row's size and cell in the grid.
            View row = li.inflate(R.layout.smart_home_component_row, null);
            TextView tvComponentName = (TextView) row.findViewById(R.id.textViewComponentName);
            LinearLayout linearLayoutComponent = (LinearLayout) row.findViewById(R.id.linearLayoutComponent);
            ImageView imageViewIcon = (ImageView) row.findViewById(R.id.imageViewIcon);
            // The component UI builds its view against the ExtendedActionBarActivity instance, not
            // the activity passed in. Its getLayout() result is then centred inside this row.
            if (linearLayoutComponent != null) {
                linearLayoutComponent.removeAllViews();
                _tempComponentUI.FillLayout(ExtendedActionBarActivity.getInstance());
                linearLayoutComponent.addView(_tempComponentUI.getLayout());
                linearLayoutComponent.setGravity(Gravity.CENTER);
            }

            // Names longer than 30 characters show only their first 30; shorter names are shown
            // whole.
            if (tvComponentName != null) {
                String compName = _tempComponentUI.getRoomComponent().getName();
                if (compName.length() > 30) tvComponentName.setText(compName.substring(0, 30));
                else {
                    tvComponentName.setText(_tempComponentUI.getRoomComponent().getName());
                }
            }
            // A failed cast throws and is swallowed, which leaves isSenario false. On success, sc
            // holds the scenario view, and sc also decides how the favourite toggle saves.
            boolean isSenario = false;
            ScenariosComponent sc = null;
            try {
                 sc = (ScenariosComponent) _tempComponentUI;
                 isSenario = true;
            } catch (Exception e) {}

            if (!isSenario){
                // A positive icon index wins over the type. For example, index 7 looks up the
                // drawable named "smarthome7" by name in this package.
                if (_tempComponentUI.getRoomComponent().getIconIndex() > 0) {
                    imageViewIcon.setImageResource(SPadMobile.getInstance().getResources().getIdentifier("smarthome"+
                            _tempComponentUI.getRoomComponent().getIconIndex(), "drawable", SPadMobile.getInstance().getPackageName()));
                } else if (_tempComponentUI.getRoomComponent().getType() == ComponentType.ON_OFF.ordinal() || _tempComponentUI.getRoomComponent().getType() == ComponentType.DIM.ordinal()) {

                    // On/off and dim components get a separate icon when their id is a key in the
                    // ETS scenario map. If that static map is null or empty, it is filled from the
                    // JSON string in pref_etsScenarioCompList and then kept for later rows and
                    // calls.
                    boolean isEtsScenarioComponent = false;
                    Type type = new TypeToken<Map<Integer, Boolean>>() {}.getType();
                    if (SmartHomeImport.etsScenarioCompList == null || SmartHomeImport.etsScenarioCompList.isEmpty()) {
                        String json = SPadMobile.upCatcher.prefs.getString("pref_etsScenarioCompList", "");
                        if (json != null && !json.isEmpty()) {
                            SmartHomeImport.etsScenarioCompList = SPadMobile.gson.fromJson(json, type);
                        }
                    }

                    if (SmartHomeImport.etsScenarioCompList.containsKey(_tempComponentUI.getRoomComponent().getId())) {
                        isEtsScenarioComponent = true;
                    }

                    if (isEtsScenarioComponent) {
                        imageViewIcon.setImageResource(R.drawable.ets_scenario_header);
                    } else {
                        imageViewIcon.setImageResource(R.drawable.smarthome1);
                    }

                } else if (_tempComponentUI.getRoomComponent().getType() == ComponentType.ON_OFF_READ_ONLY.ordinal()) {
                    imageViewIcon.setImageResource(R.drawable.smarthome1);
                } else if (_tempComponentUI.getRoomComponent().getType() == ComponentType.BLIND_CONTROL.ordinal()
                        || _tempComponentUI.getRoomComponent().getType() == ComponentType.BLIND_ONLY_LONG_CONTROL.ordinal()) {
                    imageViewIcon.setImageResource(R.drawable.smarthome5);
                } else if (_tempComponentUI.getRoomComponent().getType() == ComponentType.FAN_CONTROL.ordinal())
                    imageViewIcon.setImageResource(R.drawable.smarthome9);
                else if (_tempComponentUI.getRoomComponent().getType() == ComponentType.TERMOSTAT_MODE.ordinal())
                    imageViewIcon.setImageResource(R.drawable.smarthome28);
                else if (_tempComponentUI.getRoomComponent().getType() == ComponentType.TERMOSTAT_CONTROL.ordinal())
                    imageViewIcon.setImageResource(R.drawable.smarthome7);
                else if (_tempComponentUI.getRoomComponent().getType() == ComponentType.HUMIDITY_CONTROL.ordinal())
                    imageViewIcon.setImageResource(R.drawable.smarthome25);
                else if (_tempComponentUI.getRoomComponent().getType() == ComponentType.TEMPERATURE_INFO_CONTROL.ordinal())
                    imageViewIcon.setImageResource(R.drawable.smarthome8);
                else if (_tempComponentUI.getRoomComponent().getType() == ComponentType.HUMIDITY_INFO.ordinal())
                    imageViewIcon.setImageResource(R.drawable.smarthome24);
                else if (_tempComponentUI.getRoomComponent().getType() == ComponentType.WIND_INFO.ordinal())
                    imageViewIcon.setImageResource(R.drawable.smarthome17);
                else if (_tempComponentUI.getRoomComponent().getType() == ComponentType.BRIGHNETSS_INFO.ordinal())
                    imageViewIcon.setImageResource(R.drawable.smarthome18);
                else if (_tempComponentUI.getRoomComponent().getType() == ComponentType.RAIN_INFO.ordinal())
                    imageViewIcon.setImageResource(R.drawable.smarthome19);
                else if (_tempComponentUI.getRoomComponent().getType() == ComponentType.FLOOR_HEATING.ordinal())
                    imageViewIcon.setImageResource(R.drawable.smarthome20);
                else if (_tempComponentUI.getRoomComponent().getType() == ComponentType.OUTPUT1.ordinal()
                        || _tempComponentUI.getRoomComponent().getType() == ComponentType.OUTPUT2.ordinal()
                        || _tempComponentUI.getRoomComponent().getType() == ComponentType.OUTPUT3.ordinal()
                        || _tempComponentUI.getRoomComponent().getType() == ComponentType.OUTPUT4.ordinal()
                        || _tempComponentUI.getRoomComponent().getType() == ComponentType.PUSH_PULL.ordinal()) {
                    imageViewIcon.setImageResource(R.drawable.smarthome4);

                } else if (_tempComponentUI.getRoomComponent().getType() == ComponentType.HEAT_COOL.ordinal())
                    imageViewIcon.setImageResource(R.drawable.smarthome27);
                else if (_tempComponentUI.getRoomComponent().getType() == ComponentType.MEDIA_CONTROL.ordinal())
                    imageViewIcon.setImageResource(R.drawable.smarthome15);
                else if (_tempComponentUI.getRoomComponent().getType() == ComponentType.VOLUME_CONTROL.ordinal())
                    imageViewIcon.setImageResource(R.drawable.smarthome16);
                else if (_tempComponentUI.getRoomComponent().getType() == ComponentType.SWING_CONTROL.ordinal())
                    imageViewIcon.setImageResource(R.drawable.smarthome21);
                else if (_tempComponentUI.getRoomComponent().getType() == ComponentType.CENTRAL_ON_OFF.ordinal())
                    imageViewIcon.setImageResource(R.drawable.smarthome22);
                else {
                    // Types with no icon mapping hide the icon and the space it takes.
                    imageViewIcon.setVisibility(View.GONE);
                }
            } else {
                // Scenario rows use the scenario's own icon index to look up "scenarioN". At index
                // 0 or below they fall back to the generic services icon.
                if (sc.GetScenario().getIconIndex() > 0) {
                    imageViewIcon.setImageResource(SPadMobile.getInstance().getResources().getIdentifier("scenario" +
                            sc.GetScenario().getIconIndex(), "drawable", SPadMobile.getInstance().getPackageName()));
                } else {
                    imageViewIcon.setImageResource(R.drawable.widget_services_icon);
                }
            }

            // Only DimComponent rows pass this cast. For any other row the exception is swallowed
            // and the plain name set above stays.
            try
            {
                DimComponent dim = (DimComponent) _tempComponentUI;
                if (dim != null) {
                    // The dimmer receives the header view before the percentage text is written
                    // into it.
                    dim.SetTextViewHeader(tvComponentName);

                    long filtered = 0;
                    if (dim.isIsdimFilter()){
                        // Filtered dimmers show a computed percentage clamped to 0..100, so 112.4
                        // becomes 100 and -3 becomes 0.
                        double value = dim.getCalculateValue((int)dim.getRoomComponent().getValue());
                        if (value < 0){
                            filtered = 0;
                        } else if (value > 100){
                            filtered = 100;
                        } else {
                            filtered = Math.round(value);
                        }
                    }
                    // Otherwise a raw 0..255 level shows as a percentage, for example 255 → 100 and
                    // 128 → round(50.2) = 50; the stored value stays raw either way, as UpdateScreen reads it.
                    long percent = dim.isIsdimFilter() ? filtered : Math.round(dim.getRoomComponent().getValue() / 2.55);
                    tvComponentName.setText(_tempComponentUI.getRoomComponent().getName() + " (%" + percent + ")");
                    // The seek bar is set to the same percentage shown in the header, so the bar's
                    // progress is treated as 0..100 here.
                    SeekBar sb = (SeekBar)dim.getView();
                    sb.setProgress((int) percent);
                    sb.refreshDrawableState();
                }
            }
            catch (Exception ex)
            {

            }

            try
            {
                // Volume rows get the same raw-to-percent header, for example value 51 →
                // round(20.0) = 20, but no seek bar update. Non-volume rows throw and are skipped.
                VolumeComponent volume = (VolumeComponent) _tempComponentUI;
                if (volume != null) {
                    volume.SetTextViewHeader(tvComponentName);
                    tvComponentName.setText(_tempComponentUI.getRoomComponent().getName() + " (%" + Math.round(_tempComponentUI.getRoomComponent().getValue() / 2.55) + ")");
                }
            }
            catch (Exception ex)
            {

            }

            // A long press on the row marks the component or scenario as a favourite, listed on
            // Home, or unmarks it; the mark is stored with it.
            final IComponentUI favoriteUI = _tempComponentUI;
            // Captured as finals for the listener; favoriteScenario stays null for non-scenario
            // rows.
            final ScenariosComponent favoriteScenario = sc;
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Flips the room component's flag. Scenario rows also set the flag on the
                    // scenario and save the scenario; other rows save the component.
                    boolean favorite = !favoriteUI.getRoomComponent().isFavorite();
                    favoriteUI.getRoomComponent().setFavorite(favorite);
                    if (favoriteScenario != null) {
                        favoriteScenario.GetScenario().setFavorite(favorite);
                        SPadMobile.getInstance().UpdateScenarioValue(favoriteScenario.GetScenario());
                    } else {
                        SPadMobile.getInstance().UpdateComponentValue(favoriteUI.getRoomComponent());
                    }
                    // The component UI is then added to or removed from the app's favourites.
                    // Returning true consumes the long press, so no click fires after it.
                    if (favorite)
                        SPadMobile.getInstance().AddFavoriteComponent(favoriteUI);
                    else
                        SPadMobile.getInstance().RemoveFavoriteComponent(favoriteUI);
                    Toast.makeText(v.getContext(), favorite ? R.string.favorite_added : R.string.favorite_removed, Toast.LENGTH_SHORT).show();
                    return true;
                }
            });

            GridLayout.LayoutParams componentItemParam = new GridLayout.LayoutParams();
            componentItemParam.height = GridLayout.LayoutParams.WRAP_CONTENT;
            // The cast binds to screenWidth before the division, so this is integer division and
            // then minus 80. For example, a 1080-pixel screen with 2 columns gives 540 − 80 = 460
            // pixels.
            componentItemParam.width = (int) screenWidth / columns - 80;
            componentItemParam.leftMargin = 5;
            componentItemParam.rightMargin = 5;
            componentItemParam.topMargin = 5;
            componentItemParam.setGravity(Gravity.CENTER);
            // Explicit specs put the row in the cursor's cell instead of leaving placement to
            // GridLayout.
            componentItemParam.columnSpec = GridLayout.spec(currentColumn);
            componentItemParam.rowSpec = GridLayout.spec(currentRow);

            row.setLayoutParams(componentItemParam);
            _gridLayout.addView(row);
            // Advances the cursor; wrapping to the next row happens at the top of the next
            // iteration.
            ++currentColumn;
        } //for liste
    }
}
