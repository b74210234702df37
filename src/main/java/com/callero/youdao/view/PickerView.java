/*
 * Reads a province, city and district tree from a JSON asset on a worker thread, and lets the user
 * pick one region from three wheels in a dialog. A message to mHandler runs loadData on the main
 * thread. The worker parses the file and posts either the list or a failure back through the same
 * handler, so provinces and loading are only read and written on the main looper. showPickerView
 * starts a load instead of opening while no list is present. Otherwise it seeds the wheels from
 * the TextView's text and chains them, so changing a province or a city refills the wheels below
 * it.
 */
package com.callero.youdao.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Province / city / district picker (a helper, not a View). Sending MSG_LOAD_DATA (1) to mHandler
 * reads the regions from assets/region.json on a worker thread; showPickerView then shows three
 * wheels in a dialog and writes the choice as "省 市 区" (e.g. "广东省 深圳市 南山区").
 */
public class PickerView {

    private static final String TAG = "PickerView";
    private static final String REGION_FILE = "region.json";
    private static final int MSG_LOAD_DATA = 1;
    private static final int MSG_LOAD_SUCCESS = 2;
    private static final int MSG_LOAD_FAILED = 3;

    /**
     * The application context, not the activity, is what the worker thread uses to open the asset.
     */
    private final Context appContext;
    /** Null until loaded; only read and written on the main thread. */
    private List<Province> provinces;
    /**
     * True from the start of a load until its success or failure message is handled; with a
     * non-null provinces it keeps loadData from starting a second thread.
     */
    private boolean loading = false;

    /**
     * Bound to the main looper, so every case below runs on the main thread even when the worker
     * thread sends the message.
     */
    public final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        @SuppressWarnings("unchecked")
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA:
                    loadData();
                    return true;
                case MSG_LOAD_SUCCESS:
                    loading = false;
                    // msg.obj is the list that parse built on the worker; that thread does nothing
                    // more with it after sending.
                    provinces = (List<Province>) msg.obj;
                    return true;
                case MSG_LOAD_FAILED:
                    // provinces stays null, so the next showPickerView starts another load.
                    loading = false;
                    return true;
                default:
                    // Returning false hands other message codes on to the Handler's own
                    // handleMessage.
                    return false;
            }
        }
    });

    public PickerView(Activity activity) {
        appContext = activity.getApplicationContext();
    }

    private void loadData() {
        // Called only from the handler and from showPickerView, both on the main thread, so this
        // check and the flag set below need no lock.
        if (provinces != null || loading) {
            return;
        }
        loading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both outcomes are posted back through mHandler rather than written here, so
                    // the fields change only on the main looper.
                    List<Province> result = parse(readRegionFile());
                    mHandler.obtainMessage(MSG_LOAD_SUCCESS, result).sendToTarget();
                } catch (IOException | JSONException e) {
                    Log.e(TAG, "cannot read " + REGION_FILE, e);
                    mHandler.sendEmptyMessage(MSG_LOAD_FAILED);
                }
            }
        }).start();
    }

    private String readRegionFile() throws IOException {
        InputStream in = appContext.getAssets().open(REGION_FILE);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the stream; until then each chunk of n bytes is
            // appended, for example 4096, 4096 and then 1808 for a 10000-byte file.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoding happens once the whole file is in memory, so a multi-byte UTF-8 character
            // split across two reads still decodes correctly.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /** [{"name":"广东省","city":[{"name":"深圳市","area":["南山区",…]},…]},…] */
    private static List<Province> parse(String json) throws JSONException {
        List<Province> result = new ArrayList<>();
        // A malformed file, or a province or city without "name", throws JSONException, which
        // loadData turns into a failure message.
        JSONArray provinceArray = new JSONArray(json);
        for (int i = 0; i < provinceArray.length(); i++) {
            JSONObject provinceObject = provinceArray.getJSONObject(i);
            Province province = new Province(provinceObject.getString("name"));
            // "city" and "area" may be missing: that gives a province with no cities or a city
            // with no districts, not an error.
            JSONArray cityArray = provinceObject.optJSONArray("city");
            for (int j = 0; cityArray != null && j < cityArray.length(); j++) {
                JSONObject cityObject = cityArray.getJSONObject(j);
                // A city name and its district list are appended together, so districts.get(j)
                // belongs to cities.get(j).
                province.cities.add(cityObject.getString("name"));
                List<String> districts = new ArrayList<>();
                JSONArray areaArray = cityObject.optJSONArray("area");
                for (int k = 0; areaArray != null && k < areaArray.length(); k++) {
                    districts.add(areaArray.getString(k));
                }
                province.districts.add(districts);
            }
            result.add(province);
        }
        return result;
    }

    /**
     * Shows the picker, starting at the region already in {@code textView} when it names one, and
     * on "确定" writes the chosen region into it.
     */
    public void showPickerView(Activity activity, final TextView textView) {
        // An empty but non-null list shows the toast, but loadData returns at once because
        // provinces is not null, so no new load starts.
        if (provinces == null || provinces.isEmpty()) {
            Toast.makeText(activity, "地区数据加载中，请稍后再试", Toast.LENGTH_SHORT).show();
            loadData();
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hides the soft keyboard from the activity's window before the dialog appears.
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
        final NumberPicker provincePicker = createPicker(activity);
        final NumberPicker cityPicker = createPicker(activity);
        final NumberPicker districtPicker = createPicker(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // Width 0 with weight 1 gives each of the three wheels a third of the row.
        layout.addView(provincePicker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(cityPicker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(districtPicker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        List<String> provinceNames = new ArrayList<>();
        for (Province province : provinces) {
            provinceNames.add(province.name);
        }
        // "广东省 深圳市 南山区" splits into three parts; empty text gives one empty string, which matches
        // no province.
        String[] current = textView.getText().toString().trim().split(" ");
        // indexOf gives -1 for an unknown name, and Math.max turns that into the first entry. The
        // city and district lookups below do the same.
        int p = Math.max(provinceNames.indexOf(current[0]), 0);
        setValues(provincePicker, provinceNames, p);
        // The city is looked up within the province chosen at p, so "广东省 unknown" selects that
        // province's first city.
        int c = current.length > 1 ? Math.max(provinces.get(p).cities.indexOf(current[1]), 0) : 0;
        setValues(cityPicker, provinces.get(p).cities, c);
        // For a city index with no district list, districtsOf gives an empty list, and setValues
        // then shows one empty entry.
        int d = current.length > 2 ? Math.max(provinces.get(p).districtsOf(c).indexOf(current[2]), 0) : 0;
        setValues(districtPicker, provinces.get(p).districtsOf(c), d);

        provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // A new province resets the city and district wheels to the first city of that
                // province and its districts.
                setValues(cityPicker, provinces.get(newVal).cities, 0);
                setValues(districtPicker, provinces.get(newVal).districtsOf(0), 0);
            }
        });
        cityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Reads the province wheel's current value, so the districts come from the
                // province now shown and not the one chosen when the dialog opened.
                setValues(districtPicker, provinces.get(provincePicker.getValue()).districtsOf(newVal), 0);
            }
        });

        new AlertDialog.Builder(activity)
                .setTitle("选择地区")
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StringBuilder text = new StringBuilder();
                        for (NumberPicker picker : new NumberPicker[]{provincePicker, cityPicker, districtPicker}) {
                            // Indexing the displayed values by getValue holds because setValues
                            // keeps the range at 0 to array length minus one.
                            String value = picker.getDisplayedValues()[picker.getValue()];
                            // Empty placeholder entries are skipped, so a city with no districts
                            // gives "广东省 深圳市" with no trailing space.
                            if (!value.isEmpty()) {
                                text.append(text.length() > 0 ? " " : "").append(value);
                            }
                        }
                        textView.setText(text.toString());
                    }
                })
                .show();
    }

    private static NumberPicker createPicker(Context context) {
        NumberPicker picker = new NumberPicker(context);
        // The wheels are for scrolling only; no keyboard editing of the values.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }

    /** Replaces the picker's values (one empty entry if there are none) and selects {@code index}. */
    private static void setValues(NumberPicker picker, List<String> values, int index) {
        // An empty list becomes {""}, so the wheel keeps one value and its maximum is 0 rather
        // than -1.
        String[] array = values.isEmpty() ? new String[]{""} : values.toArray(new String[values.size()]);
        // Cleared first, so the new range is never checked against the old, shorter array.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        // For example, three cities give the range 0 to 2.
        picker.setMaxValue(array.length - 1);
        picker.setDisplayedValues(array);
        // An index past the end is clamped to the last entry.
        picker.setValue(Math.min(index, array.length - 1));
        // Stops the wheel from looping from its last value back to the first.
        picker.setWrapSelectorWheel(false);
    }

    /** One province of region.json: its cities, and for each city its districts. */
    private static class Province {
        final String name;
        final List<String> cities = new ArrayList<>();
        /**
         * districts.get(i) holds the districts of cities.get(i); the two lists always have the
         * same length.
         */
        final List<List<String>> districts = new ArrayList<>();

        Province(String name) {
            this.name = name;
        }

        List<String> districtsOf(int city) {
            // A city index with no district list gives an empty list instead of throwing.
            return city < districts.size() ? districts.get(city) : Collections.<String>emptyList();
        }
    }
}
