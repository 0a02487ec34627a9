/*
 * Holds read-only lookup tables that turn remote-control values into Android string and drawable
 * resource IDs, plus three small holder classes for entries that need more than one ID. The values
 * covered are air-conditioner wind amount, wind direction, mode and power state, TV/fan/AC key
 * codes, and device types. Every table is a Guava ImmutableMap filled when the class is first
 * loaded, so the tables share no mutable state and need no call order; callers just look a key up.
 * ImmutableMap.get returns null for an absent key, so a caller that unboxes the result into an int
 * gets a NullPointerException for a key the table lacks. Iteration follows the order of the put
 * calls, so any code that walks a table sees keys in the order written here.
 */
package com.meizu.router.remote;

import com.google.common.collect.ImmutableMap;
import com.meizu.meijia.R;
import com.meizu.meijia.irc.DeviceType;
import com.meizu.meijia.irc.KeyCode;
import com.tiqiaa.remote.entity.AirMode;
import com.tiqiaa.remote.entity.AirPower;
import com.tiqiaa.remote.entity.AirWindAmount;
import com.tiqiaa.remote.entity.AirWindDirection;

import java.util.Map;

/**
 * Keys come in three forms: enum constants, AirMode.value() in modeValueTexts, and DeviceType.code
 * in remoteTitleTexts, so a caller that holds only the stored int can still find a label. Guava's
 * builder throws IllegalArgumentException on a repeated key, so an entry whose key, value() or
 * code equals an existing one makes class initialization fail. Related tables do not cover the
 * same keys: windAmountIcons has LEVEL_4 but windAmountTexts does not, tvKeyStyles has WIND_CLASS
 * but tvKeyTexts does not, and remoteTitleTexts gives OTT_BOX box_remote_abbreviations where the
 * brand tables use box_remote.
 */
public class RemoteResources {

    /**
     * 风量对应的文字
     */
    public static final Map<AirWindAmount, Integer> windAmountTexts = ImmutableMap.<AirWindAmount, Integer>builder()
            .put(AirWindAmount.AUTO, R.string.home_remote_air_wind_auto)
            .put(AirWindAmount.LEVEL_1, R.string.home_remote_air_wind_small)
            .put(AirWindAmount.LEVEL_2, R.string.home_remote_air_wind_mid)
            .put(AirWindAmount.LEVEL_3, R.string.home_remote_air_wind_big)
            .build();

    /**
     * 风量对应的图标
     */
    public static final Map<AirWindAmount, Integer> windAmountIcons = ImmutableMap.<AirWindAmount, Integer>builder()
            .put(AirWindAmount.AUTO, R.drawable.air_wind_power_small)
            .put(AirWindAmount.LEVEL_1, R.drawable.air_wind_power_small)
            .put(AirWindAmount.LEVEL_2, R.drawable.air_wind_power_mid)
            .put(AirWindAmount.LEVEL_3, R.drawable.air_wind_power_big)
            .put(AirWindAmount.LEVEL_4, R.drawable.air_wind_power_big)
            .build();

    /**
     * 风向对应的文字
     */
    public static final Map<AirWindDirection, Integer> windDirectionTexts = ImmutableMap.<AirWindDirection, Integer>builder()
            .put(AirWindDirection.UP, R.string.home_remote_air_wind_direction_up)
            .put(AirWindDirection.MIDDLE, R.string.home_remote_air_wind_direction_middle)
            .put(AirWindDirection.DOWN, R.string.home_remote_air_wind_direction_down)
            .put(AirWindDirection.AUTO, R.string.home_remote_air_wind_direction_auto)
            .build();

    /**
     * 模式对应的模板
     */
    public static final Map<AirMode, ModeEntry> acModeStyles = ImmutableMap.<AirMode, ModeEntry>builder()
            .put(AirMode.AUTO, new ModeEntry(R.string.home_remote_air_auto_mode, R.drawable.ac_auto_nor_selector, R.drawable.ac_auto_select,0, R.drawable.air_mode_mark))
            .put(AirMode.COOL, new ModeEntry(R.string.home_remote_air_cold_mode, R.drawable.ac_cold_nor_selector,R.drawable.ac_cold_select, 0, R.drawable.air_mode_mark))
            .put(AirMode.DRY, new ModeEntry(R.string.home_remote_air_wet_mode, R.drawable.ac_wet_nor_selector, R.drawable.ac_wet_select,0, R.drawable.air_mode_mark))
            .put(AirMode.WIND, new ModeEntry(R.string.home_remote_air_wind_mode, R.drawable.ac_wind_nor_selector,R.drawable.ac_wind_select, 0, R.drawable.air_mode_mark))
            .put(AirMode.HOT, new ModeEntry(R.string.home_remote_air_hot_mode, R.drawable.ac_hot_nor_selector, R.drawable.ac_hot_select,0, R.drawable.air_mode_mark))
            .build();


    /**
     * 模式数值对应的模式名称
     */
    public static final Map<Integer, Integer> modeValueTexts = ImmutableMap.<Integer,Integer>builder()
            .put(AirMode.AUTO.value(), R.string.home_remote_air_auto_mode)
            .put(AirMode.COOL.value(), R.string.home_remote_air_cold_mode)
            .put(AirMode.DRY.value(), R.string.home_remote_air_wet_mode)
            .put(AirMode.WIND.value(), R.string.home_remote_air_wind_mode)
            .put(AirMode.HOT.value(), R.string.home_remote_air_hot_mode)
            .build();


    /**
     * 模式对应的文字
     */
    public static final Map<AirMode, Integer> acModeTexts = ImmutableMap.<AirMode, Integer>builder()
            .put(AirMode.AUTO, R.string.home_remote_air_auto)
            .put(AirMode.COOL, R.string.home_remote_air_cold)
            .put(AirMode.DRY, R.string.home_remote_air_wet)
            .put(AirMode.WIND, R.string.home_remote_air_wind)
            .put(AirMode.HOT, R.string.home_remote_air_hot)
            .build();

    /**
     * 开关机状态对应的文字
     */
    public static final Map<AirPower, Integer> airPowerTexts = ImmutableMap.<AirPower,Integer>builder()
            .put(AirPower.POWER_ON,R.string.home_remote_scene_key_power_on)
            .put(AirPower.POWER_OFF,R.string.home_remote_scene_key_power_off)
            .build();


    /**
     * 模式对应的图标
     */
    public static final Map<AirMode, Integer> acModeIcons = ImmutableMap.<AirMode, Integer>builder()
            .put(AirMode.AUTO, R.drawable.mode_auto)
            .put(AirMode.COOL, R.drawable.mode_cold)
            .put(AirMode.DRY, R.drawable.mode_wet)
            .put(AirMode.WIND, R.drawable.mode_wind)
            .put(AirMode.HOT, R.drawable.mode_hot)
            .build();

    /**
     * 电视按键对应的文字
     */
    public static final Map<KeyCode, Integer> tvKeyTexts = ImmutableMap.<KeyCode, Integer>builder()
            .put(KeyCode.POWER, R.string.home_remote_tv_switch)
            .put(KeyCode.MUTE, R.string.home_remote_tv_mute)
            .put(KeyCode.MENU, R.string.home_Remote_tv_menu)
            .put(KeyCode.SIGNAL, R.string.home_remote_tv_source)
            .put(KeyCode.VOL_UP, R.string.home_remote_check_vol_up)
            .put(KeyCode.VOL_DOWN, R.string.home_remote_check_vol_down)
            .put(KeyCode.CHANNEL_UP, R.string.home_remote_check_ch_up)
            .put(KeyCode.CHANNEL_DOWN, R.string.home_remote_check_ch_down)
            .put(KeyCode.MENU_OK, R.string.home_remote_tv_ok)
            .put(KeyCode.MENU_LEFT, R.string.home_remote_tv_left)
            .put(KeyCode.MENU_RIGHT, R.string.home_remote_tv_right)
            .put(KeyCode.MENU_UP, R.string.home_remote_tv_up)
            .put(KeyCode.MENU_DOWN, R.string.home_remote_tv_down)
            .put(KeyCode.BACK, R.string.home_remote_tv_back)
            .put(KeyCode.NUM_0, R.string.home_remote_tv_num_0)
            .put(KeyCode.NUM_1, R.string.home_remote_tv_num_1)
            .put(KeyCode.NUM_2, R.string.home_remote_tv_num_2)
            .put(KeyCode.NUM_3, R.string.home_remote_tv_num_3)
            .put(KeyCode.NUM_4, R.string.home_remote_tv_num_4)
            .put(KeyCode.NUM_5, R.string.home_remote_tv_num_5)
            .put(KeyCode.NUM_6, R.string.home_remote_tv_num_6)
            .put(KeyCode.NUM_7, R.string.home_remote_tv_num_7)
            .put(KeyCode.NUM_8, R.string.home_remote_tv_num_8)
            .put(KeyCode.NUM_9, R.string.home_remote_tv_num_9)
            .put(KeyCode.LOOK_BACK, R.string.home_remote_tv_review)
            .put(KeyCode.HEAD_SHAKING, R.string.home_remote_fan_swing)
            .put(KeyCode.WIND_VELOCITY, R.string.home_remote_fan_wind_velocity)
            .put(KeyCode.AIR_TIME, R.string.home_remote_fan_time)
            .build();

    /**
     * 电视按键对应的图标
     */
    public static final Map<KeyCode, KeyEntry> tvKeyStyles = ImmutableMap.<KeyCode, KeyEntry>builder()
            .put(KeyCode.POWER, new KeyEntry(R.string.home_remote_check_power, R.drawable.home_remote_check_power_selector))
            .put(KeyCode.VOL_UP, new KeyEntry(R.string.home_remote_check_vol_up, R.drawable.home_remote_check_vol_add_selector))
            .put(KeyCode.MUTE, new KeyEntry(R.string.home_remote_check_mute, R.drawable.home_remote_check_mute_selector))
            .put(KeyCode.MENU, new KeyEntry(R.string.home_remote_check_menu, R.drawable.home_remote_check_menu_selector))
            .put(KeyCode.CHANNEL_UP, new KeyEntry(R.string.home_remote_check_ch_up, R.drawable.home_remote_check_channel_add_selector))
            .put(KeyCode.NUM_1, new KeyEntry(R.string.home_remote_tv_num_1, R.drawable.home_remote_check_num1_selector))
            .put(KeyCode.BACK, new KeyEntry(R.string.home_remote_tv_back, R.drawable.home_remote_match_back_selector))
            .put(KeyCode.MENU_RIGHT, new KeyEntry(R.string.home_remote_tv_menu_right, R.drawable.home_remote_match_menu_right_selector))
            .put(KeyCode.HEAD_SHAKING, new KeyEntry(R.string.home_remote_fan_swing, R.drawable.home_remote_fan_swing_selector))
            .put(KeyCode.WIND_VELOCITY, new KeyEntry(R.string.home_remote_fan_wind_velocity,R.drawable.home_remote_fan_wind_velocity_selector))
            .put(KeyCode.WIND_CLASS, new KeyEntry(R.string.home_remote_fan_wind_class,R.drawable.fan_match_wind_class_selector))
            .build();

    /**
     * 空调按键对应的图标
     */
    public static final Map<KeyCode, Integer> acKeyIcons = ImmutableMap.<KeyCode, Integer>builder()
            .put(KeyCode.TEMP_UP, R.drawable.air_match_temp_add_selector)
            .put(KeyCode.TEMP_DOWN, R.drawable.air_match_temp_sub_selector)
            .put(KeyCode.MODE, R.drawable.air_match_mode_selector)
            .put(KeyCode.POWER, R.drawable.air_check_power_selector)
            .build();

    /**
     * 空调按键对应的文字
     */
    public static final Map<KeyCode, Integer> acKeyTexts = ImmutableMap.<KeyCode, Integer>builder()
            .put(KeyCode.TEMP_UP, R.string.home_remote_air_temp_up)
            .put(KeyCode.TEMP_DOWN, R.string.home_remote_air_temp_down)
            .put(KeyCode.MODE, R.string.home_remote_fan_mode)
            .put(KeyCode.POWER, R.string.home_remote_check_power)
            .build();


    /**
     * 遥控器对应的小图标
     */
    public static final Map<DeviceType, Integer> brandIcons = ImmutableMap.<DeviceType, Integer>builder()
            .put(DeviceType.TV, R.drawable.icon_tv)
            .put(DeviceType.AIR, R.drawable.icon_ac)
            .put(DeviceType.FAN, R.drawable.icon_fan)
            .put(DeviceType.STB, R.drawable.icon_tv_box)
            .put(DeviceType.OTT_BOX, R.drawable.icon_ott_box)
            .build();

    /**
     * 品牌对应的文字
     */
    public static final Map<DeviceType, Integer> brandTexts = ImmutableMap.<DeviceType, Integer>builder()
            .put(DeviceType.TV, R.string.tv_brand)
            .put(DeviceType.AIR, R.string.air_brand)
            .put(DeviceType.FAN, R.string.fan_brand)
            .put(DeviceType.STB, R.string.stb_brand)
            .put(DeviceType.OTT_BOX, R.string.box_brand)
            .build();

    /**
     * 遥控器对应的文字
     */
    public static final Map<Integer, Integer> remoteTitleTexts = ImmutableMap.<Integer, Integer>builder()
            .put(DeviceType.TV.code, R.string.tv_remote)
            .put(DeviceType.AIR.code, R.string.air_remote)
            .put(DeviceType.FAN.code, R.string.fan_remote)
            .put(DeviceType.STB.code, R.string.stb_remote)
            .put(DeviceType.OTT_BOX.code, R.string.box_remote_abbreviations)
            .build();



    /**
     * 遥控器品牌对应的图标和文字
     */
    public static final Map<DeviceType, BrandEntry> addBrandStyles = ImmutableMap.<DeviceType, BrandEntry>builder()
            .put(DeviceType.TV, new BrandEntry(R.drawable.add_tv, R.string.tv_remote, R.drawable.icon_tv))
            .put(DeviceType.AIR, new BrandEntry(R.drawable.add_ac, R.string.air_remote, R.drawable.icon_ac))
            .put(DeviceType.FAN, new BrandEntry(R.drawable.add_fan, R.string.fan_remote, R.drawable.icon_fan))
            .put(DeviceType.STB, new BrandEntry(R.drawable.add_tv_box, R.string.stb_remote, R.drawable.icon_tv_box))
            .put(DeviceType.OTT_BOX, new BrandEntry(R.drawable.add_ott_box, R.string.box_remote, R.drawable.icon_ott_box))
            .build();

    /**
     * 遥控器品牌对应的图标和文字
     */
    public static final Map<DeviceType, BrandEntry> brandStyles = ImmutableMap.<DeviceType, BrandEntry>builder()
            .put(DeviceType.TV, new BrandEntry(R.drawable.nor_tv, R.string.tv_remote, R.drawable.select_tv))
            .put(DeviceType.AIR, new BrandEntry(R.drawable.nor_ac, R.string.air_remote, R.drawable.select_ac))
            .put(DeviceType.FAN, new BrandEntry(R.drawable.nor_fan, R.string.fan_remote, R.drawable.select_fan))
            .put(DeviceType.STB, new BrandEntry(R.drawable.nor_tv_box, R.string.stb_remote, R.drawable.select_tv_box))
            .put(DeviceType.OTT_BOX, new BrandEntry(R.drawable.nor_ott_box, R.string.box_remote, R.drawable.select_ott_box))
            .build();

    /**
     * Groups three resource IDs for one device type; addBrandStyles and brandStyles are the tables
     * in this class that build it. In addBrandStyles the slots hold an add_* drawable, a *_remote
     * title and the same icon_* small icon that brandIcons gives. In brandStyles the first slot
     * holds a nor_* drawable and the third a select_* drawable, so what each field means depends
     * on which table the entry came from. Unlike the other two holders, this class is not final.
     */
    public static class BrandEntry {

        /**
         * In brandStyles this slot holds the nor_* drawable rather than an add_* one.
         */
        public final int addIconRes;
        /**
         * Both brand tables give the same *_remote string here for each device type, e.g. TV gets
         * tv_remote in each.
         */
        public final int titleRes;
        public final int iconRes;

        /**
         * Arguments are stored as given with no checks, so a positional swap at a call site goes
         * unnoticed here; all three are plain ints and the compiler cannot tell a string ID from a
         * drawable ID.
         */
        public BrandEntry(int addIconRes, int titleRes, int iconRes) {
            this.addIconRes = addIconRes;
            this.titleRes = titleRes;
            this.iconRes = iconRes;
        }
    }


    /**
     * Describes how one AirMode is drawn: its label, a normal and a selected drawable, a flag and
     * a mark drawable. In acModeStyles every entry has flag 0 and the same air_mode_mark mark. Its
     * textRes is the same *_mode string that modeValueTexts gives for that mode's value(), so a
     * label looked up by enum or by int matches.
     */
    public static final class ModeEntry {

        public final int textRes;
        public final int selectedIconRes;
        /**
         * Every acModeStyles entry passes 0 here.
         */
        public final int flag;
        public final int markIconRes;
        /**
         * Holds the first drawable argument, the *_nor_selector drawable in acModeStyles.
         */
        public final int normalIconRes;

        /**
         * Parameters come in the order text, normal icon, selected icon, flag, mark, which differs
         * from the field declaration order. The acModeStyles calls depend on this order, e.g. AUTO
         * passes ac_auto_nor_selector second and ac_auto_select third. The constructor is
         * package-private, so only code in com.meizu.router.remote can create entries.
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
     * Pairs a label and a drawable for one key in tvKeyStyles. Its textRes can differ from the
     * tvKeyTexts string for the same key: POWER gives home_remote_check_power here but
     * home_remote_tv_switch there, and MENU_RIGHT gives home_remote_tv_menu_right against
     * home_remote_tv_right.
     */
    public static final class KeyEntry {

        public final int textRes;
        public final int iconRes;

        /**
         * Stored as given; in every tvKeyStyles call the first argument is an R.string ID and the
         * second an R.drawable ID.
         */
        public KeyEntry(int textRes, int iconRes) {
            this.textRes = textRes;
            this.iconRes = iconRes;
        }
    }

}
