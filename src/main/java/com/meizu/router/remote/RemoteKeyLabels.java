/*
 * Holds a fixed lookup from remote-control key codes to the string resource ids used as their
 * labels. The entries fall into an unmarked first group followed by the Fan and Air groups. Still,
 * it is one table shared by every device type, so each key code has exactly one label wherever it
 * is shown.
 */
package com.meizu.router.remote;

import com.google.common.collect.ImmutableMap;
import com.meizu.meijia.R;
import com.meizu.meijia.irc.KeyCode;

import java.util.Map;

/**
 * Only a holder for the static table, with no instance state or methods.
 */
public class RemoteKeyLabels {

	/**
	 * Built once at class initialisation with Guava's ImmutableMap, which keeps insertion order
	 * for iteration and rejects null keys and values. Its build throws IllegalArgumentException on
	 * a duplicate key, and the map rejects later put calls. Listing a KeyCode twice therefore
	 * makes class loading fail. get returns null for any KeyCode not listed, so callers that unbox
	 * the result to int must check first. For example, POWER yields the home_remote_tv_switch
	 * string id, which is then resolved through a Context's getString.
	 */
	public final static Map<KeyCode, Integer> keyLabelIds = ImmutableMap.<KeyCode, Integer>builder()
			.put(KeyCode.POWER, R.string.home_remote_tv_switch)
			.put(KeyCode.NUM_1, R.string.home_remote_tv_num_1)
			.put(KeyCode.NUM_2, R.string.home_remote_tv_num_2)
			.put(KeyCode.NUM_3, R.string.home_remote_tv_num_3)
			.put(KeyCode.NUM_4, R.string.home_remote_tv_num_4)
			.put(KeyCode.NUM_5, R.string.home_remote_tv_num_5)
			.put(KeyCode.NUM_6, R.string.home_remote_tv_num_6)
			.put(KeyCode.NUM_7, R.string.home_remote_tv_num_7)
			.put(KeyCode.NUM_8, R.string.home_remote_tv_num_8)
			.put(KeyCode.NUM_9, R.string.home_remote_tv_num_9)
			.put(KeyCode.MUTE, R.string.home_remote_check_mute)
			.put(KeyCode.DIGITAL, R.string.home_remote_tv_digital)
			.put(KeyCode.D_ZOOM_UP, R.string.home_remote_tv_zoom_up)
			.put(KeyCode.D_ZOOM_DOWN, R.string.home_remote_tv_zoom_down)
			.put(KeyCode.PREVIOUS, R.string.home_remote_tv_previous)
			.put(KeyCode.NEXT, R.string.home_remote_tv_next)
			.put(KeyCode.TOP, R.string.home_remote_tv_top)
			.put(KeyCode.BOTTOM, R.string.home_remote_tv_bottom)
			.put(KeyCode.VIDEO, R.string.home_remote_tv_video)
			.put(KeyCode.RESET, R.string.home_remote_tv_reset)
			.put(KeyCode.DUAL_SCREEN, R.string.home_remote_tv_dual_screen)
			.put(KeyCode.CONTINUE_UP, R.string.home_Remote_tv_continue_up)
			.put(KeyCode.CONTINUE_DOWN, R.string.home_remote_tv_continue_down)
			.put(KeyCode.CONTINUE_LEFT, R.string.home_remote_tv_continue_left)
			.put(KeyCode.CONTINUE_RIGHT, R.string.home_remote_tv_continue_right)
			.put(KeyCode.HOME, R.string.home_remote_tv_home)
			.put(KeyCode.MEMORY_KEY, R.string.home_remote_tv_memory)
			.put(KeyCode.SETTING, R.string.home_remote_tv_setting)
			.put(KeyCode.SCREEN, R.string.home_remote_tv_screen)
			.put(KeyCode.PC, R.string.home_remote_tv_pc)
			.put(KeyCode.FORWARD, R.string.home_remote_tv_forward)
			.put(KeyCode.REWIND, R.string.home_remote_tv_rewind)
			.put(KeyCode.PLAY_PAUSE, R.string.home_remote_tv_play_pause)
			.put(KeyCode.STOP, R.string.home_remote_tv_stop)
			.put(KeyCode.STANDARD, R.string.home_remote_tv_standard)
			//Fan
			.put(KeyCode.WIND_AMOUNT, R.string.home_remote_fan_wind_amount)
			.put(KeyCode.WIND_CLASS, R.string.home_remote_fan_wind_class)
			.put(KeyCode.WIND_VELOCITY, R.string.home_remote_fan_wind_velocity)
			.put(KeyCode.HEAD_SHAKING, R.string.home_remote_fan_swing)
			.put(KeyCode.AIR_TIME, R.string.home_remote_fan_time)
			.put(KeyCode.MODE, R.string.home_remote_fan_mode)
			.put(KeyCode.AIR_LIGHT, R.string.home_remote_fan_light)
			.put(KeyCode.AIR_SLEEP, R.string.home_remote_fan_sleep)
			.put(KeyCode.AIR_ANION, R.string.home_remote_fan_anion)
			.put(KeyCode.COOL_WIND, R.string.home_remote_fan_cool_wind)
			//Air
			.put(KeyCode.AIR_QUICK_COOL, R.string.home_remote_air_quick_cool)
			.put(KeyCode.AIR_QUICK_HOT, R.string.home_remote_air_quick_hot)
			.put(KeyCode.AIR_WIND_DIRECT, R.string.home_remote_air_wind_direction_choice)
			.put(KeyCode.AIR_SUPER, R.string.home_remote_air_super)
			.put(KeyCode.AIR_FLASH_AIR, R.string.home_remote_air_flash_air)
			.put(KeyCode.AIR_AID_HOT, R.string.home_remote_air_aid_hot)
			.put(KeyCode.AIR_WET, R.string.home_remote_air_wet_choice)
			.put(KeyCode.AIR_POWER_SAVING, R.string.home_remote_air_power_saving)
			.put(KeyCode.AIR_COMFORT, R.string.home_remote_air_comfort)
			.put(KeyCode.AIR_TEMP_DISPLAY, R.string.home_remote_air_temp_display)
			.put(KeyCode.WIND_HORIZONTAL, R.string.home_remote_air_wind_horizontal)
			.put(KeyCode.WIND_VERTICAL, R.string.home_remote_air_wind_vertical)
			.put(KeyCode.INFORMATION, R.string.home_remote_air_information)
			.build();
	
	
	
}
