/*
 * Holds named public static final int constants, grouped by the prefixes compat_, fastscroll_,
 * item_touch_helper_ and notification_, with no methods. Most are assigned in their declarations
 * and are compile-time constants, so the compiler copies their values into the classes that use
 * them. The three fastscroll_ fields are assigned in the static initializer instead. That makes
 * them ordinary static finals that are read at run time and cannot be used as switch case labels.
 */
package app.res.support;

public final class SupportDimens {
    public static final int compat_button_inset_horizontal_material = 2131034138;
    public static final int compat_button_inset_vertical_material = 2131034139;
    public static final int compat_button_padding_horizontal_material = 2131034140;
    public static final int compat_button_padding_vertical_material = 2131034141;
    public static final int compat_control_corner_material = 2131034142;
    public static final int compat_notification_large_icon_max_height = 2131034143;
    public static final int compat_notification_large_icon_max_width = 2131034144;
    /**
     * A blank final, assigned once in the static block, so reading it triggers class
     * initialization.
     */
    public static final int fastscroll_default_thickness;
    public static final int fastscroll_margin;
    public static final int fastscroll_minimum_range;
    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131034166;
    public static final int item_touch_helper_swipe_escape_max_velocity = 2131034167;
    public static final int item_touch_helper_swipe_escape_velocity = 2131034168;
    public static final int notification_action_icon_size = 2131034246;
    public static final int notification_action_text_size = 2131034247;
    public static final int notification_big_circle_margin = 2131034248;
    public static final int notification_content_margin_start = 2131034249;
    public static final int notification_large_icon_height = 2131034250;
    public static final int notification_large_icon_width = 2131034251;
    public static final int notification_main_column_padding_top = 2131034252;
    public static final int notification_media_narrow_margin = 2131034253;
    public static final int notification_right_icon_size = 2131034254;
    public static final int notification_right_side_padding_top = 2131034255;
    public static final int notification_small_icon_background_padding = 2131034256;
    public static final int notification_small_icon_size_as_large = 2131034257;
    public static final int notification_subtext_size = 2131034258;
    public static final int notification_top_pad = 2131034259;
    public static final int notification_top_pad_large_text = 2131034260;

    static {
        // These assignments run when the class is first initialized. Each blank final must be
        // assigned exactly once here, or the class does not compile.
        fastscroll_default_thickness = 2131034161;
        fastscroll_margin = 2131034162;
        fastscroll_minimum_range = 2131034163;
    }
}
