package com.meizu.router.remote;

import com.a.a.b.t;
import com.meizu.meijia.R;
import com.meizu.meijia.irc.KeyCode;

import java.util.Map;

/**
 * String resource ids for remote key captions, keyed by KeyCode.
 */
public class RemoteKeyLabels {

	/**
	 * One entry per KeyCode serves every device type. Shared keys such as POWER, MUTE and MODE
	 * therefore show the same caption on a TV, fan or air remote, and MODE uses the fan string.
	 * Several fan captions sit on AIR_-prefixed codes: AIR_TIME, AIR_LIGHT, AIR_SLEEP and
	 * AIR_ANION. A KeyCode that is not listed has no entry, so a lookup returns null, and unboxing
	 * that into an int throws.
	 */
	public final static Map<KeyCode, Integer> keyLabelIds = t.<KeyCode, Integer>j()
			.a(KeyCode.POWER, R.string.home_remote_tv_switch)
			.a(KeyCode.NUM_1, R.string.home_remote_tv_num_1)
			.a(KeyCode.NUM_2, R.string.home_remote_tv_num_2)
			.a(KeyCode.NUM_3, R.string.home_remote_tv_num_3)
			.a(KeyCode.NUM_4, R.string.home_remote_tv_num_4)
			.a(KeyCode.NUM_5, R.string.home_remote_tv_num_5)
			.a(KeyCode.NUM_6, R.string.home_remote_tv_num_6)
			.a(KeyCode.NUM_7, R.string.home_remote_tv_num_7)
			.a(KeyCode.NUM_8, R.string.home_remote_tv_num_8)
			.a(KeyCode.NUM_9, R.string.home_remote_tv_num_9)
			.a(KeyCode.MUTE, R.string.home_remote_check_mute)
			.a(KeyCode.DIGITAL, R.string.home_remote_tv_digital)
			.a(KeyCode.D_ZOOM_UP, R.string.home_remote_tv_zoom_up)
			.a(KeyCode.D_ZOOM_DOWN, R.string.home_remote_tv_zoom_down)
			.a(KeyCode.PREVIOUS, R.string.home_remote_tv_previous)
			.a(KeyCode.NEXT, R.string.home_remote_tv_next)
			.a(KeyCode.TOP, R.string.home_remote_tv_top)
			.a(KeyCode.BOTTOM, R.string.home_remote_tv_bottom)
			.a(KeyCode.VIDEO, R.string.home_remote_tv_video)
			.a(KeyCode.RESET, R.string.home_remote_tv_reset)
			.a(KeyCode.DUAL_SCREEN, R.string.home_remote_tv_dual_screen)
			.a(KeyCode.CONTINUE_UP, R.string.home_Remote_tv_continue_up)
			.a(KeyCode.CONTINUE_DOWN, R.string.home_remote_tv_continue_down)
			.a(KeyCode.CONTINUE_LEFT, R.string.home_remote_tv_continue_left)
			.a(KeyCode.CONTINUE_RIGHT, R.string.home_remote_tv_continue_right)
			.a(KeyCode.HOME, R.string.home_remote_tv_home)
			.a(KeyCode.MEMORY_KEY, R.string.home_remote_tv_memory)
			.a(KeyCode.SETTING, R.string.home_remote_tv_setting)
			.a(KeyCode.SCREEN, R.string.home_remote_tv_screen)
			.a(KeyCode.PC, R.string.home_remote_tv_pc)
			.a(KeyCode.FORWARD, R.string.home_remote_tv_forward)
			.a(KeyCode.REWIND, R.string.home_remote_tv_rewind)
			.a(KeyCode.PLAY_PAUSE, R.string.home_remote_tv_play_pause)
			.a(KeyCode.STOP, R.string.home_remote_tv_stop)
			.a(KeyCode.STANDARD, R.string.home_remote_tv_standard)
			//Fan
			.a(KeyCode.WIND_AMOUNT, R.string.home_remote_fan_wind_amount)
			.a(KeyCode.WIND_CLASS, R.string.home_remote_fan_wind_class)
			.a(KeyCode.WIND_VELOCITY, R.string.home_remote_fan_wind_velocity)
			.a(KeyCode.HEAD_SHAKING, R.string.home_remote_fan_swing)
			.a(KeyCode.AIR_TIME, R.string.home_remote_fan_time)
			.a(KeyCode.MODE, R.string.home_remote_fan_mode)
			.a(KeyCode.AIR_LIGHT, R.string.home_remote_fan_light)
			.a(KeyCode.AIR_SLEEP, R.string.home_remote_fan_sleep)
			.a(KeyCode.AIR_ANION, R.string.home_remote_fan_anion)
			.a(KeyCode.COOL_WIND, R.string.home_remote_fan_cool_wind)
			//Air
			.a(KeyCode.AIR_QUICK_COOL, R.string.home_remote_air_quick_cool)
			.a(KeyCode.AIR_QUICK_HOT, R.string.home_remote_air_quick_hot)
			.a(KeyCode.AIR_WIND_DIRECT, R.string.home_remote_air_wind_direction_choice)
			.a(KeyCode.AIR_SUPER, R.string.home_remote_air_super)
			.a(KeyCode.AIR_FLASH_AIR, R.string.home_remote_air_flash_air)
			.a(KeyCode.AIR_AID_HOT, R.string.home_remote_air_aid_hot)
			.a(KeyCode.AIR_WET, R.string.home_remote_air_wet_choice)
			.a(KeyCode.AIR_POWER_SAVING, R.string.home_remote_air_power_saving)
			.a(KeyCode.AIR_COMFORT, R.string.home_remote_air_comfort)
			.a(KeyCode.AIR_TEMP_DISPLAY, R.string.home_remote_air_temp_display)
			.a(KeyCode.WIND_HORIZONTAL, R.string.home_remote_air_wind_horizontal)
			.a(KeyCode.WIND_VERTICAL, R.string.home_remote_air_wind_vertical)
			.a(KeyCode.INFORMATION, R.string.home_remote_air_information)
			.a();
	
	
	
}
