/*
 * Names the buttons a remote can carry, pairing each integer code with one or more text aliases.
 * Lookup works both ways: fromCode scans the constants for a matching code, and fromName scans
 * every alias of every constant; both answer UNKNOWN when nothing matches. The first alias doubles
 * as the display text returned by toString, which RemoteKey uses when a key has no name of its
 * own.
 */
package com.meizu.meijia.irc;

import com.meizu.router.lib.net.HexUtil;

public enum KeyCode {

    UNKNOWN(-1),

    NUM_0(0, "zero", "0"),
    NUM_1(1, "one", "1"),
    NUM_2(2, "two", "2"),
    NUM_3(3, "three", "3"),
    NUM_4(4, "four", "4"),
    NUM_5(5, "five", "5"),
    NUM_6(6, "six", "6"),
    NUM_7(7, "seven", "7"),
    NUM_8(8, "eight", "8"),
    NUM_9(9, "nine", "9"),

    /**
     * POWER carries two Chinese aliases besides "power", so fromName resolves any of the three to
     * this constant.
     */
    POWER(800, "power", "电源", "开关"),
    SIGNAL(801, "signal", "信源"),
    INFORMATION(802, "information", "信息"),
    LOOK_BACK(803, "look_back", "回看"),
    MUTE(804, "mute", "静音"),
    DIGITAL(805, "digital", "数位"),
    BACK(806, "back", "返回"),
    CHANNEL_UP(807, "channel_up", "频道+"),
    CHANNEL_DOWN(808, "channel_down", "频道-"),
    VOL_UP(809, "vol_up", "音量+"),
    VOL_DOWN(810, "vol_down", "音量-"),
    D_ZOOM_UP(813),
    D_ZOOM_DOWN(814),
    MEMORY_KEY_ONE(815),
    MEMORY_KEY_TWO(816),
    MENU_OK(817, "menu_ok"),
    MENU_UP(818, "menu_up"),
    MENU_DOWN(819, "menu_down"),
    MENU_LEFT(820, "menu_left"),
    MENU_RIGHT(821, "menu_right"),
    MENU(822, "menu", "菜单"),
    MENU_EXIT(823, "menu_exit", "菜单退出"),
    FORWARD(824, "forward", "前进"),
    REWIND(825, "rewind", "后退"),
    PLAY_PAUSE(826, "play_pause", "暂停/播放"),
    STOP(827, "stop", "停止"),
    PREVIOUS(828, "previous", "上一个"),
    NEXT(829, "next", "下一个"),
    TOP(830, "top", "到顶"),
    BOTTOM(831, "bottom", "到底"),
    HEAD_SHAKING(836, "head_shaking", "摇头"),
    WIND_CLASS(837, "wind_class", "风类"),
    WIND_VELOCITY(838, "wind_velocity", "风速"),
    OPEN(839, "open"),
    TITLE(840, "title", "标题"),
    TEN_PLUS(841, "10+"),
    LANGUAGE(842, "language", "语言"),
    SCREEN(843, "screen", "屏幕"),
    SOUND_CHANNEL(844, "sound_channel", "声道"),
    STANDARD(845, "standard", "制式"),
    SUBTITLES(846, "subtitles", "字幕"),
    DUAL_SCREEN(847, "dual_screen", "双画面"),
    FREEZE(848, "freeze", "冻结"),
    RESET(849, "reset", "重置"),
    VIDEO(850, "video", "视频"),
    STEP_SLOW(851, "step_slow", "慢放"),
    SHUTTER_ONE(852),
    SHUTTER_TWO(853),
    CONTINUE_UP(854),
    CONTINUE_DOWN(855),
    CONTINUE_RIGHT(856),
    CONTINUE_LEFT(857),
    /**
     * Codes need not follow declaration order; fromCode compares values, so these entries are
     * found wherever they sit in the list.
     */
    TEMP_UP(811),
    TEMP_DOWN(812),
    MODE(832),
    WIND_AMOUNT(833),
    WIND_HORIZONTAL(834),
    WIND_VERTICAL(835),

    AIR_WIND_DIRECT(870),
    AIR_LIGHT(871),
    AIR_SUPER(872),
    AIR_SLEEP(873),
    AIR_FLASH_AIR(874),
    AIR_AID_HOT(875),
    AIR_TIME(876),
    AIR_WET(877),
    AIR_ANION(878),
    AIR_POWER_SAVING(879),
    AIR_COMFORT(880),
    AIR_TEMP_DISPLAY(881),
    AIR_QUICK_COOL(882),
    AIR_QUICK_HOT(883),

    AUTO(900),
    PJT_SIGNAL(901),
    BRIGHTNESS(902),
    PC(903),
    COOL_WIND(1000),
    HOME(1010),
    SETTING(1011),
    POP_MENU(1012),
    TOP_MENU(1013),

    POWER_SECOND(1800),

    BASE_ROUND(-100),
    BASE_OVAL(-99),
    BASE_SQUARE(-98),
    BASE_OVAL_RED(-97),
    BASE_OVAL_ORANGE(-96),
    BASE_OVAL_YELLOW(-95),
    BASE_OVAL_GREEN(-94),
    BASE_OVAL_BLUE(-93),
    BASE_OVAL_CYAN(-92),
    BASE_OVAL_PURPLE(-91),
    MEMORY_KEY(-90),

    FAVORITES(2001),
    NUMBERS(2002),
    CUSTOM(2003);


    public final int code;
    public final String[] aliases;

    /**
     * With no aliases given, the constant's own name becomes the only alias, so D_ZOOM_UP's
     * toString is "D_ZOOM_UP" while NUM_1's is "one".
     */
    KeyCode(int code, String... aliases) {
        this.code = code;
        if (aliases.length > 0) {
            this.aliases = aliases;
        } else {
            aliases = new String[] { name() };
            this.aliases = aliases;
        }
    }

    /**
     * Linear scan of values(); for example fromCode(809) yields VOL_UP and fromCode(999) yields
     * UNKNOWN.
     */
    public static KeyCode fromCode(int code) {
        for (KeyCode c : values()) {
            if (c.code == code) return c;
        }
        return UNKNOWN;
    }

    /**
     * Constants are tried in declaration order and the first whose alias satisfies HexUtil.matches
     * wins, so UNKNOWN, declared first, is checked against its alias "UNKNOWN" before any real
     * key.
     */
    public static KeyCode fromName(String name) {
        for (KeyCode c : values()) {
            for (String s : c.aliases) {
                if (HexUtil.matches((CharSequence) name, (CharSequence) s)) {
                    return c;
                }
            }
        }
        return UNKNOWN;
    }

    @Override
    public String toString() {
        return aliases[0];
    }
}
