/*
 * Shows one plug device's reading for a single scene (light, humidity, temperature or power) as a
 * current value with an experience text and a vernier gauge, plus a line chart of its history. The
 * scene code and a device snapshot arrive as fragment arguments: onCreate rebuilds the device,
 * onViewCreated configures the chart and gauges, and a handler message then fills in the current
 * value. History requests are posted on the event bus from onResume and switchPeriod.
 * ValueNotification events fill the shared dataList with high and low values, and updateChart then
 * averages each pair and replots. Device list events replace the device and refresh the displayed
 * value, and the day/week toggle is shown only for the power scene.
 */
package com.meizu.router.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.meizu.meijia.R;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.event.HomeGetDeviceListModelEvent;
import com.meizu.router.lib.event.FlaggedRequestEvent;
import com.meizu.router.lib.event.ValueNotification;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.device.HomeDevice.DeviceSnapshot;
import com.meizu.router.lib.device.PlugData;
import com.meizu.router.lib.device.Vector3;
import com.meizu.router.lib.net.DateUtil;
import com.meizu.router.lib.net.DensityUtil;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.HexUtil;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.widget.TitleBarLayout;
import com.meizu.router.lib.widget.VernierView;
import com.meizu.router.widget.ChartMarkerView;
import com.meizu.router.widget.UnitValueFormatter;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Registered as the chart's value-selection listener, but both callbacks below do nothing.
 */
public class SceneChartFragment extends BaseFragment implements OnChartValueSelectedListener {
    private static final String TAG = "HomeSceneChartFragment";
    private static final String ARG_TYPE = "type";
    private static final String ARG_DEVICE = "device_data";
    /**
     * Scene codes used by configureAxis, getSceneTitleRes and updateSceneValues and compared with
     * ValueNotification.type; any other code leaves the axis, title and gauges unconfigured.
     */
    private static final int SCENE_ATMOSPHERE_LIGHT = 2;
    private static final int SCENE_ATMOSPHERE_HUMIDITY = 3;
    private static final int SCENE_ATMOSPHERE_TEMPERATURE = 4;
    private static final int SCENE_ATMOSPHERE_POWER = 5;
    private LineChart chart;  
    private TextView sceneTextView;
    private TextView experienceTextView;
    private ImageView outsideImageView;
    private TextView insideTextView;
    private TextView outsideTextView;
    private VernierView powerVernier;
    private VernierView temperatureVernier;
    private VernierView brightnessVernier;
    private VernierView humidityVernier;
    private RadioButton dayRadioButton;
    private RadioButton weekRadioButton;
    private LinearLayout chartTitleLayout;
    private RadioGroup sensorRadioGroup;
    private int sceneType;
    /**
     * Package-visible handler; message 16 makes it call updateSceneValues for the current scene.
     */
    RefreshHandler refreshHandler;
    /**
     * Current device, replaced whenever a device list event carries a snapshot with the same id;
     * stays null when no snapshot argument was given.
     */
    private PlugData device;
    // Per period: x high, y low, z their average (the plotted value).
    private List<Vector3> dataList;

    /**
     * Packs the scene code and a parcelable snapshot into the arguments, which onCreate reads back
     * under ARG_TYPE and ARG_DEVICE.
     */
    public static SceneChartFragment newInstance(int sceneType, DeviceSnapshot deviceSnapshot) {
        SceneChartFragment fragment = new SceneChartFragment();
        Bundle bundle= new Bundle();
        bundle.putInt(ARG_TYPE, sceneType);
        bundle.putParcelable(ARG_DEVICE, deviceSnapshot);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The handler must exist before onViewCreated, which queues the first refresh on it.
        refreshHandler = new RefreshHandler(this);
        sceneType = getArguments().getInt(ARG_TYPE);
        DeviceSnapshot deviceSnapshot = getArguments().getParcelable(ARG_DEVICE);
        if (deviceSnapshot != null) {
            // The result of fromSnapshot is cast to PlugData, so a snapshot that yields another
            // HomeDevice subtype throws ClassCastException here.
            device = (PlugData) HomeDevice.fromSnapshot(deviceSnapshot);
        }
        if (Log.DEBUG) {
            Log.LOGGER.debug(TAG, "mDevice getAddress" + device.getDeviceId());
        }
    }

    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home_scene_chart, container, false);
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        TitleBarLayout titleBar = getTitleBar();
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setTitleBackground(192);
        titleBar.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
        // Created before configureAxis runs below because each marker view is handed this list;
        // assigning it later would pass null to the marker.
        dataList = new ArrayList<Vector3>();

        dayRadioButton = (RadioButton) view.findViewById(R.id.dayRadioButton);
        weekRadioButton = (RadioButton) view.findViewById(R.id.weekRadioButton);
        sensorRadioGroup = (RadioGroup) view.findViewById(R.id.sensorRadioGroup);
        // Only the power scene shows this group. A checked button whose tag is "0" selects the day
        // view, and any other tag, including none, selects the week view.
        sensorRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int id = group.getCheckedRadioButtonId();
                RadioButton rd = (RadioButton) getActivity().findViewById(id);
                String tag = (String) rd.getTag();
                if (TextUtils.equals(tag, "0")) {
                    switchPeriod(true);
                } else {
                    switchPeriod(false);
                }
            }
        });
        chart = (LineChart) view.findViewById(R.id.chart);
        // Sets up interaction and hides the description text; the legend is disabled further down
        // and only the left Y axis is drawn, with dashed grid lines.
        chart.setOnChartValueSelectedListener(this);
        chart.setDrawGridBackground(false);
        chart.setHighlightEnabled(true);
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setPinchZoom(true);
        chart.setDescription("");
        chart.setHighlightEnabled(false);
        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGridColor(getResources().getColor(R.color.transparent_background));
        YAxis axisLeft = chart.getAxisLeft();
        // Requests seven labels without forcing that exact count.
        axisLeft.setLabelCount(7, false);
        // Sets the range and marker for the scene and returns its unit, which goes to
        // UnitValueFormatter for the Y labels; an unknown scene yields an empty unit.
        final String unit = configureAxis(sceneType, axisLeft);
        axisLeft.setValueFormatter(new UnitValueFormatter(unit));
        // Keeps the minimum set in configureAxis instead of forcing the axis to begin at zero.
        axisLeft.setStartAtZero(false);
        axisLeft.enableGridDashedLine(5f, 5f, 0f);
        axisLeft.setAxisLineColor(getResources().getColor(R.color.transparent_background));
        YAxis rightYAxis = chart.getAxisRight();
        rightYAxis.setEnabled(false);
        // Animates the X axis over 2500 ms with ease-in-out quartic easing.
        chart.animateX(2500, Easing.EasingOption.EaseInOutQuart);

        Legend l = chart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setEnabled(false);
        chart.invalidate();
        sceneTextView = (TextView) view.findViewById(R.id.scenceTextView);
        experienceTextView = (TextView) view.findViewById(R.id.experienceTextView);
        temperatureVernier = (VernierView) view.findViewById(R.id.sceneTemperatureVernierView);
        brightnessVernier = (VernierView) view.findViewById(R.id.sceneBrightnessVernierView);
        humidityVernier = (VernierView) view.findViewById(R.id.sceneHumidityVernierView);
        powerVernier = (VernierView) view.findViewById(R.id.scenePowerVernierView);
        // Default gauge state, which getSceneTitleRes overwrites once the scene is known.
        temperatureVernier.setVisibility(View.GONE);
        brightnessVernier.setVisibility(View.VISIBLE);
        humidityVernier.setVisibility(View.GONE);
        powerVernier.setVisibility(View.GONE);
        //内外温度湿度箭头图标
        chartTitleLayout = (LinearLayout) view.findViewById(R.id.chartTitleLayout);
        outsideImageView = (ImageView) view.findViewById(R.id.outsideImageView);
        insideTextView = (TextView) view.findViewById(R.id.insideTextView);
        outsideTextView = (TextView) view.findViewById(R.id.outsideTextView);

        // getSceneTitleRes also decides which gauge and whether the day/week group is visible, so
        // it must run after those views are looked up above.
        titleBar.setTitleText(getString(getSceneTitleRes(sceneType)));
        // Queues message 16 for RefreshHandler, which fills in the current value through
        // updateSceneValues once the views exist.
        refreshHandler.sendEmptyMessageAtTime(16, 300);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is only created in onViewCreated, hence the null check; emptying it keeps old
        // history values from mixing with values that arrive afterwards.
        if (dataList != null) {
            dataList.clear();
        }
        // Requests history with the flag false, the same flag switchPeriod sends for the day view.
        EventBus.post(new FlaggedRequestEvent(device.getDeviceId(), sceneType, false));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
    }

    @Override
    public void onNothingSelected() {
    }

    /**
     * Per scene, sets the left axis range (light 0–200, humidity 0–100, temperature −60–60, power
     * 0–10) and a ChartMarkerView built with the unit, the scene code and dataList. For power,
     * switchPeriod later replaces the range with 0–10 or 0–50. An unknown code returns "" and
     * changes nothing. The chart must already be looked up, since the marker is set on it.
     */
    public final String configureAxis(int sceneType, YAxis mAxisLeft) {
        String axis = "";
        switch (sceneType) {
            case SCENE_ATMOSPHERE_LIGHT:
                axis = getString(R.string.home_detail_socket_light_unit);
                mAxisLeft.setAxisMaxValue(200f);
                mAxisLeft.setAxisMinValue(0f);
                ChartMarkerView lightMarkerView = new ChartMarkerView(getActivity(), R.layout.home_custom_marker_view, axis,SCENE_ATMOSPHERE_LIGHT,dataList);
                chart.setMarkerView(lightMarkerView);
                break;
            case SCENE_ATMOSPHERE_HUMIDITY:
                axis = getString(R.string.home_detail_socket_humidity_unit);
                mAxisLeft.setAxisMaxValue(100f);
                mAxisLeft.setAxisMinValue(0f);
                ChartMarkerView humidityMarkerView = new ChartMarkerView(getActivity(), R.layout.home_custom_marker_view, axis,SCENE_ATMOSPHERE_HUMIDITY,dataList);
                chart.setMarkerView(humidityMarkerView);
                break;
            case SCENE_ATMOSPHERE_TEMPERATURE:
                axis = getString(R.string.home_detail_socket_temperature_unit);
                mAxisLeft.setAxisMaxValue(60f);
                mAxisLeft.setAxisMinValue(-60f);
                mAxisLeft.setStartAtZero(false);
                ChartMarkerView temperatureMarkerView = new ChartMarkerView(getActivity(), R.layout.home_custom_marker_view, axis,SCENE_ATMOSPHERE_TEMPERATURE,dataList);
                chart.setMarkerView(temperatureMarkerView);
                break;
            case SCENE_ATMOSPHERE_POWER:
                axis = getString(R.string.home_detail_socket_energy_unit);
                mAxisLeft.setAxisMaxValue(10f);
                mAxisLeft.setAxisMinValue(0f);
                ChartMarkerView markerView = new ChartMarkerView(getActivity(), R.layout.home_custom_marker_view, axis,SCENE_ATMOSPHERE_POWER,dataList);
                chart.setMarkerView(markerView);
                break;
        }
        return axis;
    }

    /**
     * Returns the title string resource and, as a side effect, shows only the gauge for this
     * scene; the sensor group is visible for power alone. An unknown code returns 0 and leaves all
     * visibilities as they were.
     */
    public final int getSceneTitleRes(int sceneType) {
        int titleRes = 0;
        switch (sceneType) {
            case SCENE_ATMOSPHERE_LIGHT:
                sensorRadioGroup.setVisibility(View.GONE);
                temperatureVernier.setVisibility(View.GONE);
                brightnessVernier.setVisibility(View.VISIBLE);
                humidityVernier.setVisibility(View.GONE);
                powerVernier.setVisibility(View.GONE);
                titleRes = R.string.home_device_scene_light;
                break;
            case SCENE_ATMOSPHERE_HUMIDITY:
                sensorRadioGroup.setVisibility(View.GONE);
                temperatureVernier.setVisibility(View.GONE);
                brightnessVernier.setVisibility(View.GONE);
                humidityVernier.setVisibility(View.VISIBLE);
                powerVernier.setVisibility(View.GONE);
                titleRes = R.string.home_device_scene_humidity;
                break;
            case SCENE_ATMOSPHERE_TEMPERATURE:
                sensorRadioGroup.setVisibility(View.GONE);
                temperatureVernier.setVisibility(View.VISIBLE);
                brightnessVernier.setVisibility(View.GONE);
                humidityVernier.setVisibility(View.GONE);
                powerVernier.setVisibility(View.GONE);
                titleRes = R.string.home_device_scene_temperature;
                break;
            case SCENE_ATMOSPHERE_POWER:
                sensorRadioGroup.setVisibility(View.VISIBLE);
                temperatureVernier.setVisibility(View.GONE);
                brightnessVernier.setVisibility(View.GONE);
                humidityVernier.setVisibility(View.GONE);
                powerVernier.setVisibility(View.VISIBLE);
                titleRes = R.string.home_device_scene_power;
                break;
        }
        return titleRes;
    }

    /**
     * Formats the device's current reading, writes it with its unit into sceneTextView, picks an
     * experience text by band, and rescales the reading piecewise onto the gauge so each band
     * starts at a fixed position. A null formatted string leaves every view untouched. Called from
     * the handler's first message and after each matching device list update, so the views must
     * already exist.
     */
    public final void updateSceneValues(int sceneType) {
        switch (sceneType) {
            case SCENE_ATMOSPHERE_LIGHT:
                chartTitleLayout.setVisibility(View.GONE);
                // The brightness is turned into a formatted string and parsed back with toInt, so
                // the band checks below use whole numbers.
                String light = HexUtil.formatValue(String.valueOf(device.getBrightness()),true);
                if (light != null) {
                    int lightLevel = DensityUtil.toInt(light);
                    sceneTextView.setText(HexUtil.buildValueText(getActivity(), R.string.home_scene_value,
                            light, getString(R.string.home_detail_socket_light_unit), getResources()
                                    .getDimension(R.dimen.home_text_big_size)));
                    // Bands are tested in order, so each later lower bound only restates the
                    // previous upper bound. Readings up to 15 go to the gauge unchanged.
                    if (lightLevel <= 15) {
                        experienceTextView.setText(HexUtil.buildExperienceText(getActivity(), R.string.home_scene_experience,
                                R.color.home_text_color_light_blue, getString(R.string.home_device_scene_light_dusky), getString(R.string.home_scene_light_dusky_tips),
                                getResources().getDimension(R.dimen.font_normal)));
                    } else if (15 < lightLevel && lightLevel <= 20) {
                        experienceTextView.setText(HexUtil.buildExperienceText(getActivity(), R.string.home_scene_experience,
                                R.color.home_text_color_light_blue, getString(R.string.home_scene_dark), getString(R.string.home_scene_light_dark_tips),
                                getResources().getDimension(R.dimen.font_normal)));
                        // 16 to 20 maps onto 24 to 40; for example, 18 gives 20 + 3 × 4 = 32.
                        lightLevel = 20 + (lightLevel - 15) * 4;
                    } else if (20 < lightLevel && lightLevel <= 50) {
                        experienceTextView.setText(HexUtil.buildExperienceText(getActivity(), R.string.home_scene_experience,
                                R.color.home_text_color_light_blue, getString(R.string.home_scene_common), getString(R.string.home_scene_light_dark_tips),
                                getResources().getDimension(R.dimen.font_normal)));
                        // Integer arithmetic multiplies before dividing, so 35 gives 40 + 30 / 3 =
                        // 50, and 50 gives exactly 60.
                        lightLevel = 40 + (lightLevel - 20) * 2 / 3;
                    } else if (50 < lightLevel && lightLevel <= 150) {
                        experienceTextView.setText(HexUtil.buildExperienceText(getActivity(), R.string.home_scene_experience,
                                R.color.home_text_color_light_blue, getString(R.string.home_scene_light), getString(R.string.home_scene_light_light_tips),
                                getResources().getDimension(R.dimen.font_normal)));
                        // 100 gives 60 + 50 / 5 = 70, and 150 gives 80.
                        lightLevel = 60 + (lightLevel - 50) / 5;
                    } else {
                        experienceTextView.setText(HexUtil.buildExperienceText(getActivity(), R.string.home_scene_experience,
                                R.color.home_text_color_light_blue, getString(R.string.home_device_scene_light_bright), getString(R.string.home_scene_light_bright_tips),
                                getResources().getDimension(R.dimen.font_normal)));
                        // 151 gives 80 + 1 × 3 / 2 = 81 after integer division, and 160 gives 80 +
                        // 10 × 3 / 2 = 95.
                        lightLevel = 80 + ((lightLevel - 150) * 3 / 2);
                    }
                    brightnessVernier.setValue(lightLevel);
                }
                break;
            case SCENE_ATMOSPHERE_HUMIDITY:
                // Only humidity shows the inside/outside title row; light and power hide it.
                chartTitleLayout.setVisibility(View.VISIBLE);
                insideTextView.setText(getString(R.string.home_scene_inside_humidity));
                outsideTextView.setText(getString(R.string.home_scene_outside_humidity));
                String humidity = HexUtil.formatHumidity(String.valueOf(device.getHumidity()),true);
                if (humidity != null) {
                    int fahrenheitHumidity = DensityUtil.toInt(humidity);
                    sceneTextView.setText(HexUtil.buildValueText(getActivity(), R.string.home_scene_value,
                            humidity, getString(R.string.home_detail_socket_humidity_unit), getResources()
                                    .getDimension(R.dimen.home_text_big_size)));
                    if (fahrenheitHumidity <= 40) {
                        experienceTextView.setText(HexUtil.buildExperienceText(getActivity(), R.string.home_scene_experience,
                                R.color.home_text_orange_color, getString(R.string.home_device_scene_humidity_dry), getString(R.string.home_scene_humidity_dry_tips),
                                getResources().getDimension(R.dimen.font_normal)));
                        // 0 to 40 spans 0 to about 33; for example, 20 gives 20 / 40 × 33.3 =
                        // 16.65, truncated to 16.
                        fahrenheitHumidity = (int) (fahrenheitHumidity / 40f * 33.3f);
                    } else if (40 < fahrenheitHumidity && fahrenheitHumidity <= 60) {
                        experienceTextView.setText(HexUtil.buildExperienceText(getActivity(), R.string.home_scene_experience,
                                R.color.home_text_grass_green_color, getString(R.string.home_device_scene_humidity_comfortable), getString(R.string.home_scene_humidity_comfortable_tips),
                                getResources().getDimension(R.dimen.font_normal)));
                        // 50 gives 33.3 + 10 / 20 × 33.3 = 49.95, truncated to 49, and 60 gives
                        // 66.6, truncated to 66.
                        fahrenheitHumidity = (int) (33.3 + (fahrenheitHumidity - 40) / 20.0 * 33.3);
                    } else {
                        experienceTextView.setText(HexUtil.buildExperienceText(getActivity(), R.string.home_scene_experience,
                                R.color.home_text_color_light_blue, getString(R.string.home_device_scene_humidity_damp), getString(R.string.home_scene_humidity_damp_tips),
                                getResources().getDimension(R.dimen.font_normal)));
                        // Above 60, the position rises one step per percent from 66.6; 70 gives
                        // 76.6, truncated to 76.
                        fahrenheitHumidity = (int) (66.6 + fahrenheitHumidity - 60.0);
                    }
                    humidityVernier.setValue(fahrenheitHumidity);
                }
                break;
            case SCENE_ATMOSPHERE_TEMPERATURE:
                insideTextView.setText(getString(R.string.home_scene_inside_temperature));
                outsideTextView.setText(getString(R.string.home_scene_outside_temperature));
                // Parsed as a float, so fractional degrees keep their place within a band until
                // the final cast.
                String temperature = HexUtil.formatTemperature(String.valueOf(device.getTemperature()), false);
                if (temperature != null) {
                    float fahrenheitTemperature = DensityUtil.toFloat(temperature);
                    sceneTextView.setText(HexUtil.buildValueText(getActivity(), R.string.home_scene_value,
                            temperature, getString(R.string.home_detail_socket_temperature_unit), getResources()
                                    .getDimension(R.dimen.home_text_big_size)));
                    if (fahrenheitTemperature <= 8) {
                        experienceTextView.setText(HexUtil.buildExperienceText(getActivity(), R.string.home_scene_experience,
                                R.color.home_text_color_light_blue, getString(R.string.home_device_scene_temperature_extreme_cold), getString(R.string.home_scene_temperature_extreme_cold_tips),
                                getResources().getDimension(R.dimen.font_normal)));
                        // 5 gives 10, and readings below zero give negative positions.
                        fahrenheitTemperature = fahrenheitTemperature * 2;
                    } else if (8 < fahrenheitTemperature && fahrenheitTemperature <= 20) {
                        experienceTextView.setText(HexUtil.buildExperienceText(getActivity(), R.string.home_scene_experience,
                                R.color.home_text_light_green_color, getString(R.string.home_scene_cold), getString(R.string.home_scene_temperature_cold_tips),
                                getResources().getDimension(R.dimen.font_normal)));
                        // 14 gives 20 + 6 × 5 / 3 = 30.
                        fahrenheitTemperature = 20.0f + (fahrenheitTemperature - 8.0f) * 5.0f / 3.0f;
                    } else if (20 < fahrenheitTemperature && fahrenheitTemperature <= 26) {
                        experienceTextView.setText(HexUtil.buildExperienceText(getActivity(), R.string.home_scene_experience,
                                R.color.home_text_grass_green_color, getString(R.string.home_scene_comfortable), getString(R.string.home_scene_temperature_comfortable_tips),
                                getResources().getDimension(R.dimen.font_normal)));
                        // 23 gives 40 + 3 × 10 / 3 = 50.
                        fahrenheitTemperature = 40.0f + (fahrenheitTemperature - 20.0f) * 10.0f / 3.0f;
                    } else if (26 < fahrenheitTemperature && fahrenheitTemperature <= 36) {
                        experienceTextView.setText(HexUtil.buildExperienceText(getActivity(), R.string.home_scene_experience,
                                R.color.home_text_orange_color, getString(R.string.home_scene_hot), getString(R.string.home_scene_temperature_hot_tips),
                                getResources().getDimension(R.dimen.font_normal)));
                        // 31 gives 60 + 5 × 2 = 70.
                        fahrenheitTemperature = 60.0f + (fahrenheitTemperature - 26.0f) * 2.0f;
                    } else {
                        // Above 36, the position moves one step per degree; 40 gives 84.
                        fahrenheitTemperature = 80.0f + fahrenheitTemperature - 36.0f;
                        experienceTextView.setText(HexUtil.buildExperienceText(getActivity(), R.string.home_scene_experience,
                                R.color.home_text_light_red_color, getString(R.string.home_device_scene_temperature_extreme_hot), getString(R.string.home_scene_temperature_extreme_hot_tips),
                                getResources().getDimension(R.dimen.font_normal)));
                    }
                    // The cast truncates toward zero, so 29.9 shows as 29.
                    temperatureVernier.setValue((int) fahrenheitTemperature);
                }
                break;
            case SCENE_ATMOSPHERE_POWER:
                chartTitleLayout.setVisibility(View.GONE);
                String power = HexUtil.formatValue(String.valueOf(device.getPower()),false);
                if (power != null) {
                    float powerLevel = DensityUtil.toFloat(power);
                    sceneTextView.setText(HexUtil.buildValueText(getActivity(), R.string.home_scene_value,
                            power, getString(R.string.home_detail_socket_power_unit), getResources()
                                    .getDimension(R.dimen.home_text_big_size)));
                    // 2200 is the band boundary: 1100 gives 1100 / 2200 × 67 = 33.5, shown as 33,
                    // and 2200 gives 67.
                    if (powerLevel <= 2200) {
                        experienceTextView.setText(HexUtil.buildExperienceText(getActivity(), R.string.home_scene_experience,
                                R.color.home_text_color_light_blue, getString(R.string.home_scene_safety), getString(R.string.home_scene_power_safety_tips),
                                getResources().getDimension(R.dimen.font_normal)));
                        powerLevel = powerLevel / 2200 * 67.0f;
                    } else {
                        experienceTextView.setText(HexUtil.buildExperienceText(getActivity(), R.string.home_scene_experience,
                                R.color.home_text_red_color, getString(R.string.home_device_scene_power_overload), getString(R.string.home_scene_power_overload_tips),
                                getResources().getDimension(R.dimen.font_normal)));
                        // Beyond 2200, each further 2200 adds 30; 4400 gives 67 + 1 × 30 = 97.
                        powerLevel = 67.0f + (powerLevel / 2200 - 1.0f) * 30;
                    }
                    powerVernier.setValue((int) powerLevel);
                }
                break;
        }
    }

    /**
     * 一天或一周切换
     */
    public final void switchPeriod(boolean isDay) {
        // Changes only the left axis limits, replacing the 0–10 range that configureAxis set for
        // power: day uses 0–10 and week uses 0–50.
        YAxis axisLeft = chart.getAxisLeft();
        if (isDay) {
            axisLeft.setAxisMaxValue(10f);
            axisLeft.setAxisMinValue(0f);
            dayRadioButton.setBackgroundColor(getResources().getColor(R.color.white));
            dayRadioButton.setTextColor(getResources().getColor(R.color.home_record_title_online_color));
            weekRadioButton.setBackgroundColor(getResources().getColor(R.color.home_sensor_gray_color));
            weekRadioButton.setTextColor(getResources().getColor(R.color.home_sensor_text_color));
            // Clearing and then redrawing shows an empty chart with padded date labels until new
            // values arrive.
            dataList.clear();
            updateChart(!isDay);
            // The flag sent is true for week and false for day, matching the day request sent from
            // onResume.
            EventBus.post(new FlaggedRequestEvent(device.getDeviceId(), sceneType, isDay ? false : true));
        } else {
            axisLeft.setAxisMaxValue(50f);
            axisLeft.setAxisMinValue(0f);
            dayRadioButton.setBackgroundColor(getResources().getColor(R.color.home_sensor_gray_color));
            dayRadioButton.setTextColor(getResources().getColor(R.color.home_sensor_text_color));
            weekRadioButton.setBackgroundColor(getResources().getColor(R.color.white));
            weekRadioButton.setTextColor(getResources().getColor(R.color.home_record_title_online_color));
            dataList.clear();
            updateChart(!isDay);
            EventBus.post(new FlaggedRequestEvent(device.getDeviceId(), sceneType, isDay ? false : true));
        }
    }

    /**
     * Builds the X labels and one entry per dataList element, then replaces the chart data. isWeek
     * selects week-range labels instead of single dates.
     */
    private void updateChart(boolean isWeek) {
        ArrayList<String> xVals = new ArrayList<String>();
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
        int count = dataList.size();

        // The last element is labelled today or current week, and earlier ones count back. With
        // count 7 in day mode, index 0 is six days ago and index 5 is yesterday. In week mode,
        // index i passes the offset count − i − 1 to DateUtil, for example 6 for the oldest.
        for (int i = 0; i < count; i++) {
            if (i == count - 1) {
                if (isWeek) {
                    xVals.add(getString(R.string.home_device_date_current_week));
                } else {
                    xVals.add(getString(R.string.home_device_date_today));
                }
            } else {
                if (isWeek) {
                    xVals.add(getString(R.string.home_device_date_week, new Object[]{DateUtil.formatWeekStart(count - i - 1),
                            DateUtil.formatWeekEnd(count - i - 1)}));
                } else {
                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.DATE, i - count + 1);
                    xVals.add(sdf.format(c.getTime()));
                }
            }
        }
        //数据不足
        if (xVals.size() < 7) {
            // Pads to seven labels when fewer exist. For days, the extra slots continue forward:
            // with count 3, labels read two days ago, yesterday, today, then tomorrow through four
            // days ahead. Week padding passes offsets −1, −2 and so on.
            for (int i = 0, missing = 7 - xVals.size(); i < missing; i++) {
                if (i == xVals.size()) {
                    if (isWeek) {
                        xVals.add(getString(R.string.home_device_date_current_week));
                    } else {
                        xVals.add(getString(R.string.home_device_date_today));
                    }
                } else {
                    if (isWeek) {
                        xVals.add(getString(R.string.home_device_date_week, new Object[]{DateUtil.formatWeekStart(-i - 1),
                                DateUtil.formatWeekEnd(-i - 1)}));
                    } else {
                        Calendar c = Calendar.getInstance();
                        c.add(Calendar.DATE, i + 1);
                        xVals.add(sdf.format(c.getTime()));
                    }
                }
            }
        }
        ArrayList<Entry> valsComp1 = new ArrayList<Entry>();
        // Stores the midpoint of high (x) and low (y) as z and plots it at index i; for example,
        // high 30 and low 20 plot 25. z is written back into the shared list.
        for (int i = 0; i < count; i++) {
            float value = dataList.get(i).getX();
            float value1 = dataList.get(i).getY();
            dataList.get(i).setZ((value+value1)/2);
            valsComp1.add(new Entry(dataList.get(i).getZ(), i));
        }
        int color1 = getResources().getColor(R.color.home_line_blue_color);
        getResources().getColor(R.color.home_line_purple_color);
        // The empty label matches the disabled legend.
        LineDataSet setComp1 = new LineDataSet(valsComp1, "");
        setComp1.setDrawValues(false);
        setComp1.setColor(color1);
        setComp1.setCircleColor(color1);
        setComp1.setLineWidth(1f);
        setComp1.setCircleSize(3f);
        setComp1.setDrawCircleHole(false);
        setComp1.setValueTextSize(9f);
        // Fill alpha 0x41 is 65 out of 255.
        setComp1.setFillAlpha(0x41);
        setComp1.setFillColor(color1);

        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(setComp1);
        LineData data = new LineData(xVals, dataSets);
        data.setValueTextSize(2.0f);

        // setData followed by invalidate redraws at once; callers are switchPeriod and the
        // main-thread event handler.
        chart.setData(data);
        chart.invalidate();
    }

    /**
     * Runs on the main thread for each device list event. Only the first snapshot whose id matches
     * the current device is used, and with no device nothing is updated.
     */
    public void onEventMainThread(HomeGetDeviceListModelEvent event) {
        if (Log.DEBUG) {
            Log.LOGGER.debug(TAG, "HomeGetDeviceListModelEvent: " + event);
        }
        for (DeviceSnapshot ss : event.devices) {
            if (device != null && TextUtils.equals(ss.deviceId, device.getDeviceId())) {
                // Cast to PlugData as in onCreate, then the displayed value is refreshed from the
                // new object.
                device = (PlugData) HomeDevice.fromSnapshot(ss);
                updateSceneValues(sceneType);
                break;
            }
        }
    }

    /**
     * Merges one batch of history values into dataList: high batches set x and low batches set y,
     * matched by position. For power the write index starts after the existing entries; for other
     * scenes it starts at 0, so a high batch and a low batch fill the same elements in order. The
     * chart is redrawn even when the event's type does not match.
     */
    public void onEventMainThread(ValueNotification event) {
        if (Log.DEBUG) {
            Log.LOGGER.debug(TAG, "HomeGetSceneStatisticsModelEvent: " + event);
        }
        if (event.type == sceneType) {
            int starting = 0;
            if (event.type == SCENE_ATMOSPHERE_POWER) {
                starting = dataList.size();
            }
            if (event.isHigher) {
                for (int value : event.values) {
                    if (Log.DEBUG) {
                        Log.LOGGER.debug(TAG, "isHigher value" + value);
                    }
                    // Values equal to 255 are skipped and do not advance the index, so later
                    // values shift down; for example, 10, 255, 12 fill elements 0 and 1.
                    if (value != 255) {
                        // Existing elements are updated in place so the other half of each pair is
                        // kept; elements past the end are appended.
                        if (starting < dataList.size()) {
                            dataList.get(starting).setX(value);
                        } else {
                            final Vector3 vector3 = new Vector3();
                            vector3.setX(value);
                            dataList.add(vector3);
                        }
                        starting++;
                    }
                }
            } else {
                for (int value : event.values) {
                    if (Log.DEBUG) {
                        Log.LOGGER.debug(TAG, "isLower value" + value);
                    }
                    if (value != 255) {
                        if (starting < dataList.size()) {
                            dataList.get(starting).setY(value);
                        } else {
                            final Vector3 vector3 = new Vector3();
                            vector3.setY(value);
                            dataList.add(vector3);
                        }
                        starting++;
                    }
                }
            }
        }
        // Week labels are used only for power with the week button checked; every other case uses
        // day labels.
        if (sceneType == SCENE_ATMOSPHERE_POWER && weekRadioButton.isChecked()) {
            updateChart(true);
        } else {
            updateChart(false);
        }
    }

    /**
     * Static, and holds the fragment through a SoftReference, so queued messages do not keep it
     * strongly reachable; once it is collected, messages are dropped.
     */
    static class RefreshHandler extends Handler {
        SoftReference<SceneChartFragment> fragmentRef;
        public RefreshHandler(SceneChartFragment fragment) {
            this.fragmentRef = new SoftReference<SceneChartFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final SceneChartFragment fragment = this.fragmentRef.get();
            // Skips the update when the fragment is gone, detached or its activity is destroyed,
            // because updateSceneValues touches views and resources.
            if (fragment == null || fragment.isDetached() || fragment.getActivity().isDestroyed()) {
                return;
            }
            switch (msg.what) {
                // 16 is the only handled code and is queued by onViewCreated.
                case 16:
                    fragment.updateSceneValues(fragment.sceneType);
                    break;
            }
        }
    }
}
