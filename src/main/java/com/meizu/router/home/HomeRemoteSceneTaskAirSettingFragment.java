/*
 * Lets the user pick a target temperature and an on/off-or-mode key for one air-conditioner step
 * of a scene, writing each choice straight into the Scene passed in the arguments. onCreate reads
 * that Scene together with the AirMode and AirTemp lists and a one-entry power list; onViewCreated
 * fills the temperature picker and key list from them, and onResume sets up the title bar. Two
 * expandable sections are toggled by their radio rows so that opening one closes the other. Which
 * Scene fields receive the values depends on getLevel(): level 1 uses reserveV, extra, reserveU
 * and startHour, any other level uses weekMask, endMinute, endHour and startMinute. Every
 * selection or clear re-runs updateTitleBar, which decides whether the save button shows.
 */
package com.meizu.router.home;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.meizu.meijia.R;
import com.meizu.meijia.irc.IrDataModel;
import com.meizu.meijia.irc.RemoteDevice;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.device.Scene;
import com.meizu.router.lib.net.DensityUtil;
import com.meizu.router.lib.net.HexUtil;
import com.meizu.router.lib.widget.PickerView;
import com.meizu.router.lib.widget.TitleBarLayout;
import com.meizu.router.remote.RemoteResources;
import com.tiqiaa.remote.entity.AirMode;
import com.tiqiaa.remote.entity.AirPower;
import com.tiqiaa.remote.entity.AirTemp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The fragment is also the key list's item click listener, so onItemClick is the only path that
 * records a key choice.
 */
public class HomeRemoteSceneTaskAirSettingFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    @Bind(R.id.remoteSceneAirTempChoice)
    RadioButton mRemoteSceneAirTempChoice;
    @Bind(R.id.remoteAirTempClearMark)
    TextView mRemoteAirTempClearMark;
    @Bind(R.id.remoteAirTempArrowMark)
    ImageView mRemoteAirTempArrowMark;

    @Bind(R.id.remoteAirTempChoiceLayout)
    LinearLayout mRemoteAirTempChoiceLayout;
    @Bind(R.id.remoteAirTempChoiceView)
    PickerView mRemoteAirTempChoiceView;
    @Bind(R.id.remoteAirTempUnit)
    ImageView mRemoteAirTempUnit;

    @Bind(R.id.remoteSceneAirKeyChoice)
    RadioButton mRemoteSceneAirKeyChoice;
    @Bind(R.id.remoteSceneAirKeyClearMark)
    TextView mRemoteSceneAirKeyClearMark;
    @Bind(R.id.remoteSceneAirArrowMark)
    ImageView mRemoteSceneAirArrowMark;

    @Bind(R.id.remoteSceneAirKeyChoiceLayout)
    LinearLayout mRemoteSceneAirKeyChoiceLayout;
    @Bind(R.id.remoteSceneAirKeyChoiceView)
    ListView mREmoteSceneAirKeyChoiceView;

    private List<AirMode> airModes;
    private List<AirTemp> airTemps;
    private List<AirPower> airPowers;
    /**
     * This array holds exactly one entry, so the key list has one power row before the mode rows.
     * That is why onItemClick maps row n ≥ 1 to airModes.get(n - 1); adding powers here would
     * shift that mapping.
     */
    private AirPower[] defaultPowers = new AirPower[]{AirPower.POWER_OFF};

    /**
     * Holds the text of the last picked temperature, or null when none is picked; updateTitleBar
     * reads it in the save check.
     */
    private String selectedTemp = null;
    /**
     * Set to -1 when no key is picked, otherwise an index into the adapter's labels.
     */
    private int selectedKeyIndex = -1;
    private AirKeyAdapter airKeyAdapter;

    /**
     * Selections are written into this object as soon as they are made; the fragment keeps no
     * other copy of them.
     */
    private Scene remoteScene;

    /**
     * Stores the scene under the same key that onCreate reads back. A fragment built any other way
     * has no arguments, and onCreate then fails on getArguments().
     */
    public static HomeRemoteSceneTaskAirSettingFragment newInstance(Scene scene) {
        HomeRemoteSceneTaskAirSettingFragment fragment = new HomeRemoteSceneTaskAirSettingFragment();
        Bundle args = new Bundle();
        args.putParcelable("remote_scene", scene);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets both radio rows to their not-set label and opens the temperature section by default. It
     * runs once, after the views are bound.
     */
    private void initChoiceTexts() {
        mRemoteSceneAirTempChoice.setText(HexUtil.buildStyledText(getActivity(),
                R.string.home_device_timer_setting,
                R.color.list_item_text_color_top,
                R.color.list_item_text_color_bottom,
                getString(R.string.home_remote_scene_air_temp),
                getString(R.string.home_device_not_setting),
                getResources().getDimension(R.dimen.font_normal),
                getResources().getDimension(R.dimen.font_small)));
        mRemoteAirTempChoiceLayout.setVisibility(View.VISIBLE);
        mRemoteAirTempUnit.setImageResource(R.drawable.remote_scene_temp_unit);

        mRemoteSceneAirKeyChoice.setText(HexUtil.buildStyledText(getActivity(),
                R.string.home_device_timer_setting,
                R.color.list_item_text_color_top,
                R.color.list_item_text_color_bottom,
                getString(R.string.home_remote_scene_air_key),
                getString(R.string.home_device_not_setting),
                getResources().getDimension(R.dimen.font_normal),
                getResources().getDimension(R.dimen.font_small)));
    }

    private void updateTitleBar() {
        // A level 1 scene keeps the remote's id in its description, any other level in its note.
        // The name of the loaded remote, or its display name when the name is empty, becomes the
        // title.
        RemoteDevice air = IrDataModel.getInstance().getOrLoadRemote(remoteScene.getLevel() == 1
                ? remoteScene.getDescription() : remoteScene.getNote());
        String name = air.getName();
        if (TextUtils.isEmpty(name)) {
            name = air.getDisplayName();
        }

        TitleBarLayout titleBar = getTitleBar();
        titleBar.setTitleBackground(192);
        titleBar.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
        titleBar.setTitleText(name);
        titleBar.refresh();

        // The save button is hidden only when reserveV and weekMask both differ from POWER_OFF and
        // either the temperature or the key is still unset; in every other case it shows. Example:
        // both values are not POWER_OFF, a temperature is picked, and selectedKeyIndex is still
        // -1, so the button is hidden.
        if (remoteScene.getReserveV() != AirPower.POWER_OFF.value()
                && remoteScene.getWeekMask() != AirPower.POWER_OFF.value()
                && (selectedTemp == null || selectedKeyIndex == -1)) {

            titleBar.setTitleEndButtonVisibility(View.GONE);
        } else {
            titleBar.setTitleEndButtonVisibility(View.VISIBLE);
            titleBar.setTitleEndButtonText(getString(R.string.home_remote_scene_save));
            titleBar.setTitleEndButtonTextColor(getResources().getColor(R.color.window_background_color_dark_blue));
            titleBar.setTitleEndButtonDrawable(getResources().getDrawable(R.drawable.icon_save));
            // The end button's listener only pops the back stack, because the selection handlers
            // have already written everything into the Scene.
            titleBar.setTitleEndButtonOnClickListener(clearTempListener);
        }

    }

    /**
     * Picker entries are the AirTemp values as decimal strings in enum order. onSelect later
     * parses the chosen text back to find the matching AirTemp.
     */
    private void fillTempPicker(PickerView timePicker) {
        List<String> months = new ArrayList<String>();

        for (AirTemp t : airTemps)
            months.add(String.valueOf(t.value()));
        timePicker.setData(months);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every pause also pops the back stack, so after the app returns to the foreground this
        // screen is no longer the current entry.
        getFragmentManager().popBackStack();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home_remote_scene_task_air_setting_layout,container,false);
    }

    @Override
    protected void onViewCreated(View view) {
        // Order matters here: the lists built in onCreate must exist before fillTempPicker and
        // populate run, and the adapter is filled before it is attached to the list.
        super.onViewCreated(view);
        fillTempPicker(mRemoteAirTempChoiceView);
        initChoiceTexts();
        mRemoteAirTempChoiceView.setOnSelectListener(tempSelectListener);
        airKeyAdapter = new AirKeyAdapter(getActivity());
        airKeyAdapter.populate(airPowers, airModes);
        mREmoteSceneAirKeyChoiceView.setAdapter(airKeyAdapter);
        mREmoteSceneAirKeyChoiceView.setOnItemClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        remoteScene = (Scene) getArguments().getParcelable("remote_scene");
        airModes = Arrays.asList(AirMode.values());
        airTemps = Arrays.asList(AirTemp.values());
        // Wraps defaultPowers, so the key list ends up with one power label followed by one label
        // per AirMode.
        airPowers = Arrays.asList(defaultPowers);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title depends on the remote loaded for the scene and on the current selections, so
        // it is rebuilt on every resume.
        updateTitleBar();
    }

    @OnClick(R.id.remoteSceneAirTempChoice)
    void onChooseAirTemp() {
        // isShown is true only if the layout and all its ancestors are visible. Opening this
        // section closes the key section and flips both arrow icons to match.
        if (mRemoteAirTempChoiceLayout.isShown()) {
            mRemoteAirTempChoiceLayout.setVisibility(View.GONE);
            mRemoteAirTempArrowMark.setImageResource(R.drawable.btn_arrow_down);
        } else {
            mRemoteAirTempChoiceLayout.setVisibility(View.VISIBLE);
            mRemoteAirTempUnit.setImageResource(R.drawable.remote_scene_temp_unit);

            mRemoteSceneAirKeyChoiceLayout.setVisibility(View.GONE);

            mRemoteAirTempArrowMark.setImageResource(R.drawable.btn_arrow_up);
            mRemoteSceneAirArrowMark.setImageResource(R.drawable.btn_arrow_down);
        }
    }

    @OnClick(R.id.remoteAirTempClearMark)
    void onClearAirTempData() {
        mRemoteSceneAirTempChoice.setText(HexUtil.buildStyledText(getActivity(),
                R.string.home_device_timer_setting,
                R.color.list_item_text_color_top,
                R.color.list_item_text_color_bottom,
                getString(R.string.home_remote_scene_air_temp),
                getString(R.string.home_device_not_setting),
                getResources().getDimension(R.dimen.font_normal),
                getResources().getDimension(R.dimen.font_small)));
        mRemoteAirTempClearMark.setVisibility(View.GONE);
        // The arrow comes back in place of the clear mark, the reverse of what onSelect does.
        mRemoteAirTempArrowMark.setVisibility(View.VISIBLE);
        selectedTemp = null;
        updateTitleBar();
    }

    @OnClick(R.id.remoteSceneAirKeyChoice)
    void onChooseAirKey() {
        // This mirrors onChooseAirTemp: opening the key section closes the temperature section.
        if (mRemoteSceneAirKeyChoiceLayout.isShown()) {
            mRemoteSceneAirKeyChoiceLayout.setVisibility(View.GONE);
            mRemoteSceneAirArrowMark.setImageResource(R.drawable.btn_arrow_down);
        } else {
            mRemoteSceneAirKeyChoiceLayout.setVisibility(View.VISIBLE);

            mRemoteAirTempChoiceLayout.setVisibility(View.GONE);

            mRemoteAirTempArrowMark.setImageResource(R.drawable.btn_arrow_down);
            mRemoteSceneAirArrowMark.setImageResource(R.drawable.btn_arrow_up);
        }
    }

    @OnClick(R.id.remoteSceneAirKeyClearMark)
    void onClearAirKeyData() {
        mRemoteSceneAirKeyChoice.setText(HexUtil.buildStyledText(getActivity(),
                R.string.home_device_timer_setting,
                R.color.list_item_text_color_top,
                R.color.list_item_text_color_bottom,
                getString(R.string.home_remote_scene_air_key),
                getString(R.string.home_device_not_setting),
                getResources().getDimension(R.dimen.font_normal),
                getResources().getDimension(R.dimen.font_small)));
        mRemoteSceneAirKeyClearMark.setVisibility(View.GONE);
        mRemoteSceneAirArrowMark.setVisibility(View.VISIBLE);
        selectedKeyIndex = -1;
        // -1 matches no row, so after the refresh getView draws every row without a tick.
        airKeyAdapter.setSelectedPosition(selectedKeyIndex);
        airKeyAdapter.notifyDataSetChanged();
        updateTitleBar();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Moves the tick to the clicked row; notifyDataSetChanged redraws all rows so the old tick
        // disappears.
        airKeyAdapter.setSelectedPosition(position);
        airKeyAdapter.notifyDataSetChanged();
        // The clicked row's label is reused as the value text on the key radio row.
        String key = airKeyAdapter.getLabel(position);

        mRemoteSceneAirArrowMark.setVisibility(View.GONE);
        mRemoteSceneAirKeyClearMark.setVisibility(View.VISIBLE);
        mRemoteSceneAirKeyChoice.setText(HexUtil.buildStyledText(getActivity(),
                R.string.home_device_timer_setting,
                R.color.list_item_text_color_top,
                R.color.list_item_text_color_bottom,
                getString(R.string.home_remote_scene_air_key),
                key,
                getResources().getDimension(R.dimen.font_normal),
                getResources().getDimension(R.dimen.font_small)
        ));

        // Position 0 is "power off"; the following positions map to the air modes.
        if (remoteScene.getLevel() == 1) {
            // Example: position 2 on a level 1 scene sets reserveV to POWER_ON's value and extra
            // to airModes.get(1).value(). Position 0 changes only reserveV and leaves extra as it
            // was.
            if (position == 0) {
                remoteScene.setReserveV(AirPower.POWER_OFF.value());
            } else {
                remoteScene.setReserveV(AirPower.POWER_ON.value());
                remoteScene.setExtra(airModes.get(position - 1).value());
            }
        } else {
            // Scenes of any other level get the same logic, using weekMask for power and endMinute
            // for the mode.
            if (position == 0) {
                remoteScene.setWeekMask(AirPower.POWER_OFF.value());
            } else {
                remoteScene.setWeekMask(AirPower.POWER_ON.value());
                remoteScene.setEndMinute(airModes.get(position - 1).value());
            }
        }
        // The raw row index is stored as well: in startHour for level 1, otherwise in startMinute.
        if (remoteScene.getLevel() == 1) remoteScene.setStartHour(position);
        else remoteScene.setStartMinute(position);

        // From here on the key side of the save check in updateTitleBar counts as set.
        selectedKeyIndex = position;

        updateTitleBar();
    }

    private PickerView.OnSelectListener tempSelectListener =
            new PickerView.OnSelectListener() {
                @Override
                public void onSelect(String text) {
                    // The picker passes the chosen entry's text, which is one of the strings built
                    // in fillTempPicker.
                    selectedTemp = text;
                    mRemoteAirTempArrowMark.setVisibility(View.GONE);
                    mRemoteAirTempClearMark.setVisibility(View.VISIBLE);
                    mRemoteSceneAirTempChoice.setText(HexUtil.buildStyledText(getActivity(),
                            R.string.home_device_timer_setting,
                            R.color.list_item_text_color_top,
                            R.color.list_item_text_color_bottom,
                            getString(R.string.home_remote_scene_air_temp),
                            text + getString(R.string.home_detail_socket_temperature_unit),
                            getResources().getDimension(R.dimen.font_normal),
                            getResources().getDimension(R.dimen.font_small)));

                    // The text is parsed and compared with each AirTemp value; the match goes to
                    // reserveU for level 1, or to endHour otherwise. If nothing matches, the Scene
                    // is unchanged but selectedTemp still holds the text.
                    for (AirTemp t : airTemps)
                        if (t.value() == DensityUtil.parseInt(text)) {
                            if (remoteScene.getLevel() == 1)
                                remoteScene.setReserveU(t.value());
                            else
                                remoteScene.setEndHour(t.value());
                        }
                    updateTitleBar();
                }
            };

    /**
     * Save button handler. It only closes the screen, since the selections were already written to
     * the Scene.
     */
    private View.OnClickListener clearTempListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getFragmentManager().popBackStack();
        }
    };

    /**
     * Holds the key labels as strings and a single selected position that getView marks with a
     * tick. Positions are label indices, the same numbering as the fragment's selectedKeyIndex.
     */
    private class AirKeyAdapter extends BaseAdapter {

        /**
         * Starts at -1, so no row is ticked until the user picks one.
         */
        private int selectedPosition = -1;
        private List<String> labels;
        private LayoutInflater inflater;

        private AirKeyAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            this.labels = new ArrayList<>();
        }

        private int getSelectedPosition() {
            return selectedPosition;
        }

        private void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public String getLabel(int position) {
            return labels.get(position);
        }

        /**
         * Appends to the existing labels rather than replacing them; onViewCreated calls it once.
         * Power labels come first, then mode labels.
         */
        public void populate(List<AirPower> powers,
                             List<AirMode> modes) {
            for (AirPower p : powers) {
                // airPowerTexts needs an entry for every listed power, because intValue() on a
                // missing entry throws.
                labels.add(getString(RemoteResources.airPowerTexts.get(p).intValue()));
            }
            for (AirMode m : modes) {
                // acModeStyles needs an entry for every AirMode, since textRes is read from the
                // value it returns.
                labels.add(getString(RemoteResources.acModeStyles.get(m).textRes));
            }
        }

        @Override
        public int getCount() {
            return labels.size();
        }

        @Override
        public Object getItem(int position) {
            return getLabel(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, matching the id onItemClick receives.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView and the ViewHolder in its tag to avoid repeated findViewById
            // calls.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.fragment_remote_scene_air_key_list_item, parent, false);
                holder.nameView = (TextView) convertView.findViewById(R.id.sceneRemoteKeyName);
                holder.markView = (ImageView) convertView.findViewById(R.id.sceneRemoteKeyMark);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.nameView.setText(labels.get(position));
            // Both branches set the mark's visibility and the text colour, because a recycled row
            // may still carry the previous row's ticked state.
            if (position == getSelectedPosition()) {
                holder.markView.setVisibility(View.VISIBLE);
                holder.markView.setImageResource(R.drawable.btn_tick_selected);
                holder.nameView.setTextColor(getResources().getColor(R.color.window_background_color_dark_blue));
            } else {
                holder.markView.setVisibility(View.GONE);
                holder.nameView.setTextColor(getResources().getColor(R.color.list_item_text_color_end));
            }
            return convertView;
        }

        /**
         * Caches the two child views of a row, stored in the row's tag when the row is first
         * inflated.
         */
        private class ViewHolder {
            TextView nameView;
            ImageView markView;
        }
    }
}
