package com.meizu.router.remote;

import com.a.a.b.t;
import com.meizu.meijia.R;
import com.meizu.meijia.irc.DeviceType;
import com.meizu.meijia.irc.KeyCode;
import com.tiqiaa.remote.entity.AirMode;
import com.tiqiaa.remote.entity.AirPower;
import com.tiqiaa.remote.entity.AirWindAmount;
import com.tiqiaa.remote.entity.AirWindDirection;

import java.util.Map;

/**
 * Lookup tables from remote-control keys, air-conditioner states and device types to Android
 * resource ids, all built once when the class loads and shared as static state. Values are
 * resource ids, not text or images, so they must go through a Context's resources before display.
 * remoteTitleTexts and modeValueTexts are keyed by Integer (DeviceType.code, AirMode.value()).
 * Because Map.get takes Object, passing the enum itself still compiles but never matches a key.
 * Each table lists its own keys: windAmountIcons covers LEVEL_4 while windAmountTexts does not,
 * and tvKeyStyles includes WIND_CLASS, which tvKeyTexts lacks. Check the specific table before
 * assuming a key is present.
 */
public class RemoteResources {

    /**
     * 风量对应的文字
     */
    public static final Map<AirWindAmount, Integer> windAmountTexts = t.<AirWindAmount, Integer>j()
            .a(AirWindAmount.AUTO, R.string.home_remote_air_wind_auto)
            .a(AirWindAmount.LEVEL_1, R.string.home_remote_air_wind_small)
            .a(AirWindAmount.LEVEL_2, R.string.home_remote_air_wind_mid)
            .a(AirWindAmount.LEVEL_3, R.string.home_remote_air_wind_big)
            .a();

    /**
     * 风量对应的图标
     */
    public static final Map<AirWindAmount, Integer> windAmountIcons = t.<AirWindAmount, Integer>j()
            .a(AirWindAmount.AUTO, R.drawable.air_wind_power_small)
            .a(AirWindAmount.LEVEL_1, R.drawable.air_wind_power_small)
            .a(AirWindAmount.LEVEL_2, R.drawable.air_wind_power_mid)
            .a(AirWindAmount.LEVEL_3, R.drawable.air_wind_power_big)
            .a(AirWindAmount.LEVEL_4, R.drawable.air_wind_power_big)
            .a();

    /**
     * 风向对应的文字
     */
    public static final Map<AirWindDirection, Integer> windDirectionTexts = t.<AirWindDirection, Integer>j()
            .a(AirWindDirection.UP, R.string.home_remote_air_wind_direction_up)
            .a(AirWindDirection.MIDDLE, R.string.home_remote_air_wind_direction_middle)
            .a(AirWindDirection.DOWN, R.string.home_remote_air_wind_direction_down)
            .a(AirWindDirection.AUTO, R.string.home_remote_air_wind_direction_auto)
            .a();

    /**
     * 模式对应的模板
     */
    public static final Map<AirMode, ModeEntry> acModeStyles = t.<AirMode, ModeEntry>j()
            .a(AirMode.AUTO, new ModeEntry(R.string.home_remote_air_auto_mode, R.drawable.ac_auto_nor_selector, R.drawable.ac_auto_select,0, R.drawable.air_mode_mark))
            .a(AirMode.COOL, new ModeEntry(R.string.home_remote_air_cold_mode, R.drawable.ac_cold_nor_selector,R.drawable.ac_cold_select, 0, R.drawable.air_mode_mark))
            .a(AirMode.DRY, new ModeEntry(R.string.home_remote_air_wet_mode, R.drawable.ac_wet_nor_selector, R.drawable.ac_wet_select,0, R.drawable.air_mode_mark))
            .a(AirMode.WIND, new ModeEntry(R.string.home_remote_air_wind_mode, R.drawable.ac_wind_nor_selector,R.drawable.ac_wind_select, 0, R.drawable.air_mode_mark))
            .a(AirMode.HOT, new ModeEntry(R.string.home_remote_air_hot_mode, R.drawable.ac_hot_nor_selector, R.drawable.ac_hot_select,0, R.drawable.air_mode_mark))
            .a();


    /**
     * 模式数值对应的模式名称
     */
    public static final Map<Integer, Integer> modeValueTexts = t.<Integer,Integer>j()
            .a(AirMode.AUTO.value(), R.string.home_remote_air_cold_mode)
            .a(AirMode.COOL.value(), R.string.home_remote_air_wet_mode)
            .a(AirMode.DRY.value(), R.string.home_remote_air_hot_mode)
            .a(AirMode.WIND.value(), R.string.home_remote_air_auto_mode)
            .a(AirMode.HOT.value(), R.string.home_remote_air_wind_mode)
            .a();


    /**
     * 模式对应的文字
     */
    public static final Map<AirMode, Integer> acModeTexts = t.<AirMode, Integer>j()
            .a(AirMode.AUTO, R.string.home_remote_air_auto)
            .a(AirMode.COOL, R.string.home_remote_air_cold)
            .a(AirMode.DRY, R.string.home_remote_air_wet)
            .a(AirMode.WIND, R.string.home_remote_air_wind)
            .a(AirMode.HOT, R.string.home_remote_air_hot)
            .a();

    /**
     * 开关机状态对应的文字
     */
    public static final Map<AirPower, Integer> airPowerTexts = t.<AirPower,Integer>j()
            .a(AirPower.POWER_ON,R.string.home_remote_scene_key_power_on)
            .a(AirPower.POWER_OFF,R.string.home_remote_scene_key_power_off)
            .a();


    /**
     * 模式对应的图标
     */
    public static final Map<AirMode, Integer> acModeIcons = t.<AirMode, Integer>j()
            .a(AirMode.AUTO, R.drawable.mode_auto)
            .a(AirMode.COOL, R.drawable.mode_cold)
            .a(AirMode.DRY, R.drawable.mode_wet)
            .a(AirMode.WIND, R.drawable.mode_wind)
            .a(AirMode.HOT, R.drawable.mode_hot)
            .a();

    /**
     * 电视按键对应的文字
     */
    public static final Map<KeyCode, Integer> tvKeyTexts = t.<KeyCode, Integer>j()
            .a(KeyCode.POWER, R.string.home_remote_tv_switch)
            .a(KeyCode.MUTE, R.string.home_remote_tv_mute)
            .a(KeyCode.MENU, R.string.home_Remote_tv_menu)
            .a(KeyCode.SIGNAL, R.string.home_remote_tv_source)
            .a(KeyCode.VOL_UP, R.string.home_remote_check_vol_up)
            .a(KeyCode.VOL_DOWN, R.string.home_remote_check_vol_down)
            .a(KeyCode.CHANNEL_UP, R.string.home_remote_check_ch_up)
            .a(KeyCode.CHANNEL_DOWN, R.string.home_remote_check_ch_down)
            .a(KeyCode.MENU_OK, R.string.home_remote_tv_ok)
            .a(KeyCode.MENU_LEFT, R.string.home_remote_tv_left)
            .a(KeyCode.MENU_RIGHT, R.string.home_remote_tv_right)
            .a(KeyCode.MENU_UP, R.string.home_remote_tv_up)
            .a(KeyCode.MENU_DOWN, R.string.home_remote_tv_down)
            .a(KeyCode.BACK, R.string.home_remote_tv_back)
            .a(KeyCode.NUM_0, R.string.home_remote_tv_num_0)
            .a(KeyCode.NUM_1, R.string.home_remote_tv_num_1)
            .a(KeyCode.NUM_2, R.string.home_remote_tv_num_2)
            .a(KeyCode.NUM_3, R.string.home_remote_tv_num_3)
            .a(KeyCode.NUM_4, R.string.home_remote_tv_num_4)
            .a(KeyCode.NUM_5, R.string.home_remote_tv_num_5)
            .a(KeyCode.NUM_6, R.string.home_remote_tv_num_6)
            .a(KeyCode.NUM_7, R.string.home_remote_tv_num_7)
            .a(KeyCode.NUM_8, R.string.home_remote_tv_num_8)
            .a(KeyCode.NUM_9, R.string.home_remote_tv_num_9)
            .a(KeyCode.LOOK_BACK, R.string.home_remote_tv_review)
            .a(KeyCode.HEAD_SHAKING, R.string.home_remote_fan_swing)
            .a(KeyCode.WIND_VELOCITY, R.string.home_remote_fan_wind_velocity)
            .a(KeyCode.AIR_TIME, R.string.home_remote_fan_time)
            .a();

    /**
     * 电视按键对应的图标
     */
    public static final Map<KeyCode, KeyEntry> tvKeyStyles = t.<KeyCode, KeyEntry>j()
            .a(KeyCode.POWER, new KeyEntry(R.string.home_remote_check_power, R.drawable.home_remote_check_power_selector))
            .a(KeyCode.VOL_UP, new KeyEntry(R.string.home_remote_check_vol_up, R.drawable.home_remote_check_vol_add_selector))
            .a(KeyCode.MUTE, new KeyEntry(R.string.home_remote_check_mute, R.drawable.home_remote_check_mute_selector))
            .a(KeyCode.MENU, new KeyEntry(R.string.home_remote_check_menu, R.drawable.home_remote_check_menu_selector))
            .a(KeyCode.CHANNEL_UP, new KeyEntry(R.string.home_remote_check_ch_up, R.drawable.home_remote_check_channel_add_selector))
            .a(KeyCode.NUM_1, new KeyEntry(R.string.home_remote_tv_num_1, R.drawable.home_remote_check_num1_selector))
            .a(KeyCode.BACK, new KeyEntry(R.string.home_remote_tv_back, R.drawable.home_remote_match_back_selector))
            .a(KeyCode.MENU_RIGHT, new KeyEntry(R.string.home_remote_tv_menu_right, R.drawable.home_remote_match_menu_right_selector))
            .a(KeyCode.HEAD_SHAKING, new KeyEntry(R.string.home_remote_fan_swing, R.drawable.home_remote_fan_swing_selector))
            .a(KeyCode.WIND_VELOCITY, new KeyEntry(R.string.home_remote_fan_wind_velocity,R.drawable.home_remote_fan_wind_velocity_selector))
            .a(KeyCode.WIND_CLASS, new KeyEntry(R.string.home_remote_fan_wind_class,R.drawable.fan_match_wind_class_selector))
            .a();

    /**
     * 空调按键对应的图标
     */
    public static final Map<KeyCode, Integer> acKeyIcons = t.<KeyCode, Integer>j()
            .a(KeyCode.TEMP_UP, R.drawable.air_match_temp_add_selector)
            .a(KeyCode.TEMP_DOWN, R.drawable.air_match_temp_sub_selector)
            .a(KeyCode.MODE, R.drawable.air_match_mode_selector)
            .a(KeyCode.POWER, R.drawable.air_check_power_selector)
            .a();


    /**
     * 遥控器对应的小图标
     */
    public static final Map<DeviceType, Integer> brandIcons = t.<DeviceType, Integer>j()
            .a(DeviceType.TV, R.drawable.icon_tv)
            .a(DeviceType.AIR, R.drawable.icon_ac)
            .a(DeviceType.FAN, R.drawable.icon_fan)
            .a(DeviceType.STB, R.drawable.icon_tv_box)
            .a(DeviceType.OTT_BOX, R.drawable.icon_ott_box)
            .a();

    /**
     * 品牌对应的文字
     */
    public static final Map<DeviceType, Integer> brandTexts = t.<DeviceType, Integer>j()
            .a(DeviceType.TV, R.string.tv_brand)
            .a(DeviceType.AIR, R.string.air_brand)
            .a(DeviceType.FAN, R.string.fan_brand)
            .a(DeviceType.STB, R.string.stb_brand)
            .a(DeviceType.OTT_BOX, R.string.box_brand)
            .a();

    /**
     * 遥控器对应的文字
     */
    public static final Map<Integer, Integer> remoteTitleTexts = t.<Integer, Integer>j()
            .a(DeviceType.TV.code, R.string.tv_remote)
            .a(DeviceType.AIR.code, R.string.air_remote)
            .a(DeviceType.FAN.code, R.string.fan_remote)
            .a(DeviceType.STB.code, R.string.stb_remote)
            .a(DeviceType.OTT_BOX.code, R.string.box_remote_abbreviations)
            .a();



    /**
     * 遥控器品牌对应的图标和文字
     */
    public static final Map<DeviceType, BrandEntry> addBrandStyles = t.<DeviceType, BrandEntry>j()
            .a(DeviceType.TV, new BrandEntry(R.drawable.add_tv, R.string.tv_remote, R.drawable.icon_tv))
            .a(DeviceType.AIR, new BrandEntry(R.drawable.add_ac, R.string.air_remote, R.drawable.icon_ac))
            .a(DeviceType.FAN, new BrandEntry(R.drawable.add_fan, R.string.fan_remote, R.drawable.icon_fan))
            .a(DeviceType.STB, new BrandEntry(R.drawable.add_tv_box, R.string.stb_remote, R.drawable.icon_tv_box))
            .a(DeviceType.OTT_BOX, new BrandEntry(R.drawable.add_ott_box, R.string.box_remote, R.drawable.icon_ott_box))
            .a();

    /**
     * 遥控器品牌对应的图标和文字
     */
    public static final Map<DeviceType, BrandEntry> brandStyles = t.<DeviceType, BrandEntry>j()
            .a(DeviceType.TV, new BrandEntry(R.drawable.nor_tv, R.string.tv_remote, R.drawable.select_tv))
            .a(DeviceType.AIR, new BrandEntry(R.drawable.nor_ac, R.string.air_remote, R.drawable.select_ac))
            .a(DeviceType.FAN, new BrandEntry(R.drawable.nor_fan, R.string.fan_remote, R.drawable.select_fan))
            .a(DeviceType.STB, new BrandEntry(R.drawable.nor_tv_box, R.string.stb_remote, R.drawable.select_tv_box))
            .a(DeviceType.OTT_BOX, new BrandEntry(R.drawable.nor_ott_box, R.string.box_remote, R.drawable.select_ott_box))
            .a();

    /**
     * One icon/title/icon triple per device type, shared by addBrandStyles and brandStyles. The
     * field names fit addBrandStyles (add_* drawable, small icon_* drawable). In brandStyles the
     * same slots hold the normal-state nor_* drawable and the selected-state select_* drawable.
     */
    public static class BrandEntry {

        /**
         * First drawable: add_* in addBrandStyles, nor_* in brandStyles.
         */
        public final int addIconRes;
        /**
         * Both tables use the full *_remote strings here. Only remoteTitleTexts uses the
         * abbreviated string for OTT_BOX.
         */
        public final int titleRes;
        /**
         * Third drawable: small icon_* in addBrandStyles, select_* in brandStyles.
         */
        public final int iconRes;

        public BrandEntry(int addIconRes, int titleRes, int iconRes) {
            this.addIconRes = addIconRes;
            this.titleRes = titleRes;
            this.iconRes = iconRes;
        }
    }


    /**
     * Per-mode styling used by acModeStyles. Its label strings (*_mode) are separate from the
     * shorter ones in acModeTexts, so renaming a mode means updating both tables.
     */
    public static final class ModeEntry {

        public final int textRes;
        public final int selectedIconRes;
        /**
         * Every shown entry passes 0 here.
         */
        public final int flag;
        /**
         * Every shown mode uses the same air_mode_mark drawable.
         */
        public final int markIconRes;
        public final int normalIconRes;

        /**
         * Arguments run text, normal icon, selected icon, flag, mark. That order differs from the
         * field declaration order, and every argument is an int. Swapping the two icon arguments
         * still compiles and silently shows the wrong state. The constructor is package-private,
         * so entries can only be built from this package.
         */
        ModeEntry(int textRes, int norMalIconRes, int selectedtIconRes, int flag, int markIconRes) {
            this.textRes = textRes;
            this.normalIconRes = norMalIconRes;
            this.selectedIconRes = selectedtIconRes;
            this.flag = flag;
            this.markIconRes = markIconRes;
        }
    }

    /**
     * Label and selector drawable for one key on the matching screens, used by tvKeyStyles. The
     * label can differ from tvKeyTexts for the same key. For POWER, this entry uses
     * home_remote_check_power, while tvKeyTexts uses home_remote_tv_switch.
     */
    public static final class KeyEntry {

        public final int textRes;
        public final int iconRes;

        /**
         * Text comes first, then icon. Both are ints, so the compiler cannot catch them being
         * swapped.
         */
        public KeyEntry(int textRes, int iconRes) {
            this.textRes = textRes;
            this.iconRes = iconRes;
        }
    }

}
