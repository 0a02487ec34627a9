/*
 * Gives the library package one place to reach the app's generated resource ids, so that code
 * under com.meizu.router.lib can name layouts, views, strings, styleables and a raw file without
 * importing the app's R directly. Each nested holder groups one kind of resource, and a caller
 * picks the set by the holder's exact name. The class holds no state beyond these static fields,
 * needs no set-up and has no call order.
 */
package com.meizu.router.lib;

import com.meizu.meijia.R;

/**
 * The app R under the class names the lib code uses. Every field is the R field of the same name;
 * Id, id and Ids all hold ids, Layout, layout and Layouts all hold layouts.
 */
public final class AppResources {

    /**
     * Private so the outer class is never instantiated; it only serves as a namespace, and every
     * access goes through the static nested classes.
     */
    private AppResources() {
    }

    /**
     * Animation resource ids; they are only meaningful where an anim resource is expected, and a
     * layout or view lookup with one of them would resolve the wrong resource type.
     */
    public static final class Anim {
        public static final int dock_hold = R.anim.dock_hold;
        public static final int dock_right_enter = R.anim.dock_right_enter;
    }

    /**
     * Theme attribute ids from R.attr, resolved against a theme or passed as a default style
     * attribute; unlike the int fields of StyleableAttrs they are not indices into a TypedArray.
     */
    public static final class Attrs {
        public static final int mzszStateDot = R.attr.mzszStateDot;
        public static final int numberPickerStyle = R.attr.numberPickerStyle;
    }

    /**
     * Color resource ids, not ARGB values; a colour or colour list must still be fetched through
     * Resources before it can be drawn.
     */
    public static final class Colors {
        public static final int text_center_color = R.color.text_center_color;
        public static final int text_edge_color = R.color.text_edge_color;
    }

    /**
     * Drawable resource id, turned into a Drawable by a Resources lookup.
     */
    public static final class Drawables {
        public static final int icon_triangle = R.drawable.icon_triangle;
    }

    /**
     * View ids used by the shared page frame: the title bar buttons, the bottom bar, the content
     * container and a dialog input field.
     */
    public static final class Id {
        public static final int titleStartButton = R.id.titleStartButton;
        public static final int titleLeftButton = R.id.titleLeftButton;
        public static final int titleRightButton = R.id.titleRightButton;
        public static final int titleEndButton = R.id.titleEndButton;
        public static final int bottomBarFrame = R.id.bottomBarFrame;
        public static final int bottomContainer = R.id.bottomContainer;
        /**
         * BaseFragment.startFragment replaces the content of this container and adds the step to
         * the back stack, so every pushed page lands in the view with this id.
         */
        public static final int fragment_container = R.id.fragment_container;
        public static final int titleBarFrame = R.id.titleBarFrame;
        public static final int dialogInput = R.id.dialogInput;
    }

    /**
     * Lower-case twin of Id; Java names are case-sensitive, so this is a separate class and a
     * reference must use this exact case to reach these picker and row ids.
     */
    public static final class id {
        public static final int hourPicker = R.id.hourPicker;
        public static final int leftRowView = R.id.leftRowView;
        public static final int minutePicker = R.id.minutePicker;
        public static final int np__numberpicker_input = R.id.np__numberpicker_input;
        public static final int rightRowView = R.id.rightRowView;
    }

    /**
     * View ids inside the common settings list item layout, found on each inflated row.
     */
    public static final class Ids {
        public static final int commontSettingDetail = R.id.commontSettingDetail;
        public static final int commontSettingGetInto = R.id.commontSettingGetInto;
        public static final int commontSettingRight = R.id.commontSettingRight;
        public static final int commontSettingSwitchButton = R.id.commontSettingSwitchButton;
        public static final int commontSettingTitle = R.id.commontSettingTitle;
        public static final int line1 = R.id.line1;
        public static final int line2 = R.id.line2;
    }

    /**
     * Layout resource ids, inflated through LayoutInflater; this holder, layout and Layouts differ
     * only in which layouts they carry.
     */
    public static final class Layout {
        public static final int activity_base_fragment = R.layout.activity_base_fragment;
    }

    public static final class layout {
        public static final int m_timerpicker = R.layout.m_timerpicker;
    }

    public static final class Layouts {
        public static final int common_settings_list_item = R.layout.common_settings_list_item;
    }

    /**
     * String resource ids looked up with getString; they fall into router model names, WAN
     * connection types, past-time phrases and 12 or 24 hour time formats, and the format strings
     * may take arguments at lookup.
     */
    public static final class string {
        public static final int router_info_mode_r13 = R.string.router_info_mode_r13;
        public static final int router_info_mode_r13pro = R.string.router_info_mode_r13pro;
        public static final int router_info_mode_r18 = R.string.router_info_mode_r18;
        public static final int router_info_mode_r18s = R.string.router_info_mode_r18s;
        public static final int router_info_wan_type_apclient = R.string.router_info_wan_type_apclient;
        public static final int router_info_wan_type_dhcp = R.string.router_info_wan_type_dhcp;
        public static final int router_info_wan_type_pppoe = R.string.router_info_wan_type_pppoe;
        public static final int router_info_wan_type_static = R.string.router_info_wan_type_static;
        public static final int util_date_past_day_hour_min = R.string.util_date_past_day_hour_min;
        public static final int util_date_past_hour = R.string.util_date_past_hour;
        public static final int util_date_past_hour_min = R.string.util_date_past_hour_min;
        public static final int util_date_past_min = R.string.util_date_past_min;
        public static final int util_time_format_12 = R.string.util_time_format_12;
        public static final int util_time_format_24 = R.string.util_time_format_24;
    }

    /**
     * Each int[] is an attribute set handed to obtainStyledAttributes, and each int named
     * Set_attribute is the position of that attribute in the returned TypedArray; for example
     * CommentSettingItem_titleText indexes the array obtained with CommentSettingItem.
     */
    public static final class StyleableAttrs {
        /**
         * An array field refers to the same array object as the R.styleable field, not a copy, so
         * writing into it would change the array that R holds as well; treat it as read-only.
         */
        public static final int[] CommentSettingItem = R.styleable.CommentSettingItem;
        public static final int CommentSettingItem_detailText = R.styleable.CommentSettingItem_detailText;
        public static final int CommentSettingItem_rightStyle = R.styleable.CommentSettingItem_rightStyle;
        public static final int CommentSettingItem_rightText = R.styleable.CommentSettingItem_rightText;
        public static final int CommentSettingItem_titleText = R.styleable.CommentSettingItem_titleText;
        public static final int[] ListItemAppearance = R.styleable.ListItemAppearance;
        public static final int ListItemAppearance_mzszIconBottom = R.styleable.ListItemAppearance_mzszIconBottom;
        public static final int ListItemAppearance_mzszIconEnd = R.styleable.ListItemAppearance_mzszIconEnd;
        public static final int ListItemAppearance_mzszIconStart = R.styleable.ListItemAppearance_mzszIconStart;
        public static final int ListItemAppearance_mzszIconTop = R.styleable.ListItemAppearance_mzszIconTop;
        public static final int ListItemAppearance_mzszProgressImage = R.styleable.ListItemAppearance_mzszProgressImage;
        public static final int ListItemAppearance_mzszProgressPaddingBottom = R.styleable.ListItemAppearance_mzszProgressPaddingBottom;
        public static final int ListItemAppearance_mzszProgressPaddingLeft = R.styleable.ListItemAppearance_mzszProgressPaddingLeft;
        public static final int ListItemAppearance_mzszProgressPaddingRight = R.styleable.ListItemAppearance_mzszProgressPaddingRight;
        public static final int ListItemAppearance_mzszProgressPaddingTop = R.styleable.ListItemAppearance_mzszProgressPaddingTop;
        public static final int ListItemAppearance_mzszTextBottom = R.styleable.ListItemAppearance_mzszTextBottom;
        public static final int ListItemAppearance_mzszTextEnd = R.styleable.ListItemAppearance_mzszTextEnd;
        public static final int ListItemAppearance_mzszTextStart = R.styleable.ListItemAppearance_mzszTextStart;
        public static final int ListItemAppearance_mzszTextTop = R.styleable.ListItemAppearance_mzszTextTop;
        public static final int[] NumberSelector = R.styleable.NumberSelector;
        public static final int NumberSelector_numberInternalMaxHeight = R.styleable.NumberSelector_numberInternalMaxHeight;
        public static final int NumberSelector_numberInternalMaxWidth = R.styleable.NumberSelector_numberInternalMaxWidth;
        public static final int NumberSelector_numberInternalMinHeight = R.styleable.NumberSelector_numberInternalMinHeight;
        public static final int NumberSelector_numberInternalMinWidth = R.styleable.NumberSelector_numberInternalMinWidth;
        public static final int NumberSelector_numberSelectTextSize = R.styleable.NumberSelector_numberSelectTextSize;
        public static final int NumberSelector_numberSelectionDivider = R.styleable.NumberSelector_numberSelectionDivider;
        public static final int NumberSelector_numberSelectionDividerHeight = R.styleable.NumberSelector_numberSelectionDividerHeight;
        public static final int NumberSelector_numberSelectionDividersDistance = R.styleable.NumberSelector_numberSelectionDividersDistance;
        public static final int NumberSelector_numberSelectorWheelItemCount = R.styleable.NumberSelector_numberSelectorWheelItemCount;
        public static final int NumberSelector_numberSolidColor = R.styleable.NumberSelector_numberSolidColor;
        public static final int NumberSelector_number_center_color = R.styleable.NumberSelector_number_center_color;
        public static final int NumberSelector_number_edge_color = R.styleable.NumberSelector_number_edge_color;
        public static final int[] ProgressButton = R.styleable.ProgressButton;
        public static final int ProgressButton_progressDone = R.styleable.ProgressButton_progressDone;
        public static final int ProgressButton_progressUndone = R.styleable.ProgressButton_progressUndone;
        public static final int[] RoundValueBar = R.styleable.RoundValueBar;
        public static final int RoundValueBar_maxValue = R.styleable.RoundValueBar_maxValue;
        public static final int[] VernierView = R.styleable.VernierView;
        public static final int VernierView_VernierMaxValue = R.styleable.VernierView_VernierMaxValue;
        public static final int VernierView_vernierLayout = R.styleable.VernierView_vernierLayout;
    }

    /**
     * Raw resource id; the file is opened as a stream through Resources and is not read or checked
     * here.
     */
    public static final class ResourceIds {
        public static final int mplus = R.raw.mplus;
    }
}
