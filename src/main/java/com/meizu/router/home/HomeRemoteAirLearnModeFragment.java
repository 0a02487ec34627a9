/*
 * Lets the user label a captured infrared signal with an air-conditioner state and store it as a
 * key of a remote. The remote id and the raw IR bytes arrive in the arguments set by newInstance,
 * and onCreate reads them. Each of the four buttons records which field it stands for and opens a
 * bottom wheel dialog. Picking an item writes that value into learnConfig and sets a bit in
 * selectionCount. The title bar's save button runs saveClickListener, which stores the key only
 * once all four bits are set and then leaves the screen.
 */
package com.meizu.router.home;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.common.collect.ImmutableList;
import com.meizu.meijia.R;
import com.meizu.meijia.irc.AirStateCode;
import com.meizu.meijia.irc.IrDataModel;
import com.meizu.meijia.irc.KeyCode;
import com.meizu.meijia.irc.RemoteDevice;
import com.meizu.meijia.irc.RemoteKey;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.event.EmptyRouterEvent;
import com.meizu.router.lib.net.DialogUtil;
import com.meizu.router.lib.net.DensityUtil;
import com.meizu.router.lib.net.ToastUtil;
import com.meizu.router.lib.widget.BottomDialog;
import com.meizu.router.lib.widget.TitleBarLayout;
import com.meizu.router.remote.RemoteResources;
import com.meizu.router.widget.WheelScrollView;
import com.tiqiaa.remote.entity.AirMode;
import com.tiqiaa.remote.entity.AirTemp;
import com.tiqiaa.remote.entity.AirWindAmount;
import com.tiqiaa.remote.entity.AirWindDirection;
import com.tiqiaa.remote.entity.Infrared;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeRemoteAirLearnModeFragment extends BaseFragment{

    @Bind(R.id.btn_air_learn_mode)
    TextView btnLearnMode;
    @Bind(R.id.btn_air_learn_temp)
    TextView btnLearnTemp;
    @Bind(R.id.btn_air_learn_wind)
    TextView btnLearnWind;
    @Bind(R.id.btn_air_learn_direction)
    TextView btnLearnDirection;
    /**
     * Id passed to IrDataModel.getOrLoadRemote on save, to find the remote that receives the
     * learned key.
     */
    private String remoteId;
    /**
     * Raw infrared bytes that are placed in the Infrared of the saved key.
     */
    private byte[] irCodes;
    /**
     * Kept so that a second tap while the wheel dialog is still showing does not open another one.
     */
    private Dialog dialog;
    /**
     * Set by each button's click method just before showWheelDialog, which reads it to choose the
     * list, the title and the listener.
     */
    private int selectedButtonId;
    /**
     * Bit mask of chosen fields: 1 is mode, 2 is temperature, 4 is wind amount and 8 is direction,
     * so 15 means all four are chosen.
     */
    private int selectionCount = 0;

    /**
     * Collects the chosen values. Its toString becomes the saved key's name and is what
     * saveClickListener matches against existing key names.
     */
    private AirStateCode learnConfig;
    private static final AirMode[] airModes = AirMode.values();
    private static final AirTemp[] airTemps = AirTemp.values();
    /**
     * Only these four wind amounts are offered, in this order, so wheel positions map into this
     * array and not into AirWindAmount.values(). For example, a selected index of 4 gives LEVEL_3.
     */
    private static final AirWindAmount[] airWindAmounts = new AirWindAmount[] {
            AirWindAmount.AUTO,AirWindAmount.LEVEL_1,AirWindAmount.LEVEL_2,AirWindAmount.LEVEL_3 };
    private static final AirWindDirection[] airWindDirections = AirWindDirection.values();

    /**
     * The arguments travel in the Bundle so that onCreate can read them back under the same keys,
     * remote_id and codes.
     */
    public static HomeRemoteAirLearnModeFragment newInstance(String remoteId, byte[] irCodes) {
        Bundle bundle = new Bundle();
        bundle.putString("remote_id", remoteId);
        bundle.putByteArray("codes", irCodes);
        HomeRemoteAirLearnModeFragment fragment = new HomeRemoteAirLearnModeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home_remote_air_learn_mode, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Depends on the fragment having been made through newInstance, since getArguments is
        // dereferenced without a null check.
        remoteId = getArguments().getString("remote_id");
        irCodes = getArguments().getByteArray("codes");
        // A fresh state for each fragment instance, so nothing chosen on an earlier visit carries
        // over.
        learnConfig=new AirStateCode();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title bar is set up again on every resume, so the title and the save button are
        // reapplied after coming back from another screen.
        TitleBarLayout barLayout = getTitleBar();
        barLayout.setTitleBackground(192);
        barLayout.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
        barLayout.setVisibility(View.VISIBLE);
        barLayout.setTitleText(getString(R.string.home_remote_air_mode_create));

        barLayout.setTitleEndButtonText(getString(R.string.remote_learn_save));
        barLayout.setTitleEndButtonTextColor(getResources().getColor(R.color.window_background_color_dark_blue));
        barLayout.setTitleEndButtonDrawable(getResources().getDrawable(R.drawable.icon_save));
        barLayout.setTitleEndButtonVisibility(View.VISIBLE);
        // Wires the end button to saveClickListener, which is the only place where a learned key
        // is stored.
        barLayout.setTitleEndButtonOnClickListener(saveClickListener);
    }

    /**
     * On an EmptyRouterEvent, asks the user to confirm leaving. Confirming pops the back stack and
     * drops the unsaved choices, and cancelling leaves the screen as it is.
     */
    public void onEventMainThread(EmptyRouterEvent event) {
        DialogUtil.showConfirmDialog(getActivity(), getString(R.string.home_remote_back_hint), getString(R.string.home_remote_back_hint_no), getString(R.string.home_remote_back_hint_confirm), new DialogUtil.DialogListener(){
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        }, new DialogUtil.CancelListener(){
            @Override
            public void onClick(View v) {
            }
        });
    }

    @OnClick(R.id.btn_air_learn_direction)
    void selectAirDirection(){
        // Records which field the wheel is for before opening it, and the other three click
        // methods follow the same pattern.
        selectedButtonId=R.id.btn_air_learn_direction;
        showWheelDialog();
    }

    @OnClick(R.id.btn_air_learn_mode)
    void selectAirMode(){
        selectedButtonId=R.id.btn_air_learn_mode;
        showWheelDialog();
    }
    @OnClick(R.id.btn_air_learn_temp)
    void selectAirTemp(){
        selectedButtonId=R.id.btn_air_learn_temp;
        showWheelDialog();
    }
    @OnClick(R.id.btn_air_learn_wind)
    void selectAirWind(){
        selectedButtonId=R.id.btn_air_learn_wind;
        showWheelDialog();
    }

    private void showWheelDialog(){
        // A tap while the dialog is showing is ignored, so the open dialog's listener keeps
        // writing to its own field.
        if (dialog == null || !dialog.isShowing()) {
            dialog = BottomDialog.create(getActivity(), R.string.home_remote_back_hint_confirm, getResources().getColor(R.color.window_background_color_dark_blue),
                    DensityUtil.pxToSp(getActivity(), getResources().getDimension(R.dimen.home_remote_bottomDialog_text_size)), Color.WHITE);
            dialog.setContentView(R.layout.remote_air_learn_mode_dialog);
            dialog.show();
            WheelScrollView start_wheel = (WheelScrollView) dialog.getWindow().findViewById(R.id.air_remote_mode_list);
            // The listeners below treat the selected index as one-based, matching this offset of
            // one, so an index of 1 picks element 0 of the values array.
            start_wheel.setOffset(1);
            start_wheel.setSelection(1);
            TextView mbtn_title = (TextView) dialog.getWindow().findViewById(R.id.air_remote_bottom_title);
            if (selectedButtonId == R.id.btn_air_learn_mode) {
                // Each field sets its own bit once a value is chosen. Save needs all four bits.
                mbtn_title.setText(getString(R.string.remote_learn_mode_select));
                List<String> mode_item = new ArrayList<>();
                // Labels are added in the order of airModes, so wheel positions and array indexes
                // line up. For example, the third item gives selectedIndex 3 and airModes[2].
                for (AirMode model : airModes)
                    mode_item.add(getString(RemoteResources.acModeStyles.get(model).textRes));
                start_wheel.setItems(mode_item);
                start_wheel.setOnWheelViewListener(new WheelScrollView.OnWheelViewListener() {
                    public void onSelected(int selectedIndex, String item) {
                        super.onSelected(selectedIndex, item);
                        AirMode selectedModel=airModes[selectedIndex-1];
                        learnConfig.setMode(selectedModel);
                        // OR keeps the earlier bits, so picking the mode again leaves the mask as
                        // it was after the first pick.
                        selectionCount |= 1;
                        // The button now shows the chosen label, restyled as black bold text at
                        // size 16.
                        btnLearnMode.setText(item);
                        btnLearnMode.setTextColor(getResources().getColor(R.color.black));
                        btnLearnMode.setTextSize(16);
                        btnLearnMode.getPaint().setFakeBoldText(true);
                    }
                });
            } else if (selectedButtonId == R.id.btn_air_learn_temp) {
                mbtn_title.setText(getString(R.string.remote_learn_temp_select));
                List<String> temp_item = new ArrayList<>();
                // Each label is the temperature's numeric value followed by the Celsius sign, one
                // label for each AirTemp value.
                for (AirTemp temp : airTemps)
                    temp_item.add(String.valueOf(temp.value()) + "℃");
                start_wheel.setItems(temp_item);
                start_wheel.setOnWheelViewListener(new WheelScrollView.OnWheelViewListener() {
                    public void onSelected(int selectedIndex, String item) {
                        super.onSelected(selectedIndex, item);
                        AirTemp selectedTemp=airTemps[selectedIndex-1];
                        learnConfig.setTemp(selectedTemp);
                        // If the mode was already chosen, the mask becomes 1 | 2 = 3.
                        selectionCount |= 2;
                        btnLearnTemp.setText(item);
                        btnLearnTemp.setTextColor(getResources().getColor(R.color.black));
                        btnLearnTemp.setTextSize(16);
                        btnLearnTemp.getPaint().setFakeBoldText(true);
                    }
                });
            } else if (selectedButtonId == R.id.btn_air_learn_wind) {
                mbtn_title.setText(getString(R.string.remote_learn_wind_power_select));
                List<String> windAmount_item = new ArrayList<>();
                for (AirWindAmount amount : airWindAmounts)
                    windAmount_item.add(getString(RemoteResources.windAmountTexts.get(amount)));
                start_wheel.setItems(windAmount_item);
                start_wheel.setOnWheelViewListener(new WheelScrollView.OnWheelViewListener() {
                    public void onSelected(int selectedIndex, String item) {
                        super.onSelected(selectedIndex, item);
                        AirWindAmount selectedAmount=airWindAmounts[selectedIndex-1];
                        learnConfig.setWindAmount(selectedAmount);
                        // With mode, temperature and wind chosen the mask is 7, which still fails
                        // the save check.
                        selectionCount |= 4;
                        btnLearnWind.setText(item);
                        btnLearnWind.setTextColor(getResources().getColor(R.color.black));
                        btnLearnWind.setTextSize(16);
                        btnLearnWind.getPaint().setFakeBoldText(true);
                    }
                });
            } else if (selectedButtonId == R.id.btn_air_learn_direction) {
                mbtn_title.setText(getString(R.string.remote_learn_wind_direction_select));
                List<String> windDirection_items = new ArrayList<>();
                for (AirWindDirection direction : airWindDirections)
                    windDirection_items.add(getString(RemoteResources.windDirectionTexts.get(direction)));
                start_wheel.setItems(windDirection_items);
                start_wheel.setOnWheelViewListener(new WheelScrollView.OnWheelViewListener() {
                    public void onSelected(int selectedIndex, String item) {
                        super.onSelected(selectedIndex, item);
                        AirWindDirection selectedDirection=airWindDirections[selectedIndex-1];
                        learnConfig.setWindDirection(selectedDirection);
                        // Direction sets the last bit, so after all four picks the mask is 1 + 2 +
                        // 4 + 8 = 15.
                        selectionCount |= 8;
                        btnLearnDirection.setText(item);
                        btnLearnDirection.setTextColor(getResources().getColor(R.color.black));
                        btnLearnDirection.setTextSize(16);
                        btnLearnDirection.getPaint().setFakeBoldText(true);
                    }
                });
            }
        }
    }

    /**
     * Created along with the fragment, and it reads the fragment's fields when clicked rather than
     * when created.
     */
    public final View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The name is the current state text. It is computed before the check but used only
            // when saving.
            String keyName=learnConfig.toString();
            // Until all four fields are chosen, only a hint toast is shown and nothing is stored.
            if (selectionCount == 15){
                // 读取遥控器数据，设置用户学习的按钮数据
                IrDataModel irDataModel = IrDataModel.getInstance();
                // Loads the remote through the shared IrDataModel instance. The chosen key object
                // is changed directly, and the key array is written back below.
                RemoteDevice currentAirRemote = irDataModel.getOrLoadRemote(remoteId);
                RemoteKey currentUseKey = null;
                RemoteKey[] remoteKeys = currentAirRemote.getKeys();

                // 找到同名按钮或首个空白按钮
                for (RemoteKey key : remoteKeys) {
                    // A key with the same name wins. Otherwise the first key with no name and an
                    // UNKNOWN code is used.
                    if (TextUtils.equals(keyName, key.getDisplayName())) {
                        currentUseKey = key;
                        break;
                    }
                    // Only the first blank key is kept, because later blank keys do not replace
                    // it, but a later name match still does.
                    if (currentUseKey == null
                            && TextUtils.isEmpty(key.getDisplayName()) && key.getKeyCode() == KeyCode.UNKNOWN) {
                        currentUseKey = key;
                    }
                }
                if (currentUseKey == null) {
                    // 没有可用按钮，创建新按钮
                    currentUseKey = new RemoteKey(KeyCode.UNKNOWN);
                    // With no match and no blank key, a new UNKNOWN key goes at the end of a copy
                    // that is one element longer. For example, 10 keys become 11 with the new key
                    // last.
                    remoteKeys = Arrays.copyOf(remoteKeys, remoteKeys.length + 1);
                    remoteKeys[remoteKeys.length - 1] = currentUseKey;
                }

                // 设置学习的按钮数据，按钮名为当前空调状态
                Infrared infrared = new Infrared();
                infrared.setData(irCodes);
                currentUseKey.setName(keyName);
                // Replaces any infrared data the key had with a single Infrared holding irCodes,
                // so relearning the same state overwrites the old data instead of adding to it.
                currentUseKey.setInfrareds(ImmutableList.of(infrared));

                // Needed when a key was appended, since the copy is a new array; otherwise the
                // same array is written back.
                currentAirRemote.setKeys(remoteKeys);
                getFragmentManager().popBackStack();
                // Clears the chosen fields so the next save needs all four chosen again.
                selectionCount=0;
            }else {
                // Shown whenever the mask is below 15, for example 7 when only the direction is
                // still missing.
                ToastUtil.show(getActivity(),getString(R.string.home_remote_learn_air_save_hint));
            }
        }
    };
}
