/*
 * Holds attribute tables for custom graph and image views and for the Facebook widgets. Each int
 * array lists attribute resource ids. Each constant named Array_attr gives that attribute's
 * position in its array, which is how its value is read from a TypedArray obtained with that
 * array.
 */
package com.samsung.sidi.carriermatch;

public final class Styleable {
    /**
     * The BarGraph indexes run from 0 to 5 and must match the order of the R.attr entries in the
     * BarGraph array below. For example, BarGraph_orientation = 1 selects R.attr.orientation, the
     * second entry.
     */
    public static final int BarGraph_barAxisColor = 0;
    public static final int BarGraph_orientation = 1;
    public static final int BarGraph_barShowAxis = 2;
    public static final int BarGraph_barShowAxisLabel = 3;
    public static final int BarGraph_barShowText = 4;
    public static final int BarGraph_barShowPopup = 5;
    /**
     * The order of this array defines the indexes above. Inserting or moving an entry without
     * renumbering the constants would make reads return the wrong attribute.
     */
    public static final int[] BarGraph = {
		R.attr.barAxisColor, 
		R.attr.orientation, 
		R.attr.barShowAxis, 
		R.attr.barShowAxisLabel, 
		R.attr.barShowText, 
		R.attr.barShowPopup
    };
    /**
     * The CircularImageView indexes run from 0 to 3 and match border, border_width, border_color
     * and shadow in the array below.
     */
    public static final int CircularImageView_border = 0;
    public static final int CircularImageView_border_width = 1;
    public static final int CircularImageView_border_color = 2;
    public static final int CircularImageView_shadow = 3;
    public static final int[] CircularImageView = {
		R.attr.border, 
		R.attr.border_width, 
		R.attr.border_color, 
		R.attr.shadow
    };
    /**
     * The LineGraph indexes run from 0 to 5; LineGraph_lineUseDip = 4 points at R.attr.lineUseDip,
     * the fifth entry.
     */
    public static final int LineGraph_lineStrokeColor = 0;
    public static final int LineGraph_lineAxisColor = 1;
    public static final int LineGraph_lineStrokeWidth = 2;
    public static final int LineGraph_lineStrokeSpacing = 3;
    public static final int LineGraph_lineUseDip = 4;
    public static final int LineGraph_lineBackground = 5;
    public static final int[] LineGraph = {
		R.attr.lineStrokeColor, 
		R.attr.lineAxisColor, 
		R.attr.lineStrokeWidth, 
		R.attr.lineStrokeSpacing, 
		R.attr.lineUseDip, 
		R.attr.lineBackground
    };
    /**
     * PieGraph has two attributes, so its indexes are 0 and 1.
     */
    public static final int PieGraph_pieInnerCircleRatio = 0;
    public static final int PieGraph_pieSlicePadding = 1;
    public static final int[] PieGraph = {
		R.attr.pieInnerCircleRatio, 
		R.attr.pieSlicePadding
    };
    /**
     * This table has a single entry, so its only index is 0.
     */
    public static final int Theme_circularImageViewStyle = 0;
    public static final int[] Theme = {
		R.attr.circularImageViewStyle
    };
    /**
     * Single-entry table for the friend picker fragment; index 0 reads R.attr.multi_select.
     */
    public static final int com_facebook_friend_picker_fragment_multi_select = 0;
    public static final int[] com_facebook_friend_picker_fragment = {
		R.attr.multi_select
    };
    /**
     * The like view indexes run from 0 to 4 and follow the array order below.
     */
    public static final int com_facebook_like_view_foreground_color = 0;
    public static final int com_facebook_like_view_object_id = 1;
    public static final int com_facebook_like_view_style = 2;
    public static final int com_facebook_like_view_auxiliary_view_position = 3;
    public static final int com_facebook_like_view_horizontal_alignment = 4;
    public static final int[] com_facebook_like_view = {
		R.attr.foreground_color, 
		R.attr.object_id, 
		R.attr.style, 
		R.attr.auxiliary_view_position, 
		R.attr.horizontal_alignment
    };
    /**
     * The login view indexes run from 0 to 3 in array order, from confirm_logout to logout_text.
     */
    public static final int com_facebook_login_view_confirm_logout = 0;
    public static final int com_facebook_login_view_fetch_user_info = 1;
    public static final int com_facebook_login_view_login_text = 2;
    public static final int com_facebook_login_view_logout_text = 3;
    public static final int[] com_facebook_login_view = {
		R.attr.confirm_logout, 
		R.attr.fetch_user_info, 
		R.attr.login_text, 
		R.attr.logout_text
    };
    /**
     * The picker fragment has seven attributes, indexed 0 to 6 in array order, so
     * done_button_background is last at 6.
     */
    public static final int com_facebook_picker_fragment_show_pictures = 0;
    public static final int com_facebook_picker_fragment_extra_fields = 1;
    public static final int com_facebook_picker_fragment_show_title_bar = 2;
    public static final int com_facebook_picker_fragment_title_text = 3;
    public static final int com_facebook_picker_fragment_done_button_text = 4;
    public static final int com_facebook_picker_fragment_title_bar_background = 5;
    public static final int com_facebook_picker_fragment_done_button_background = 6;
    public static final int[] com_facebook_picker_fragment = {
		R.attr.show_pictures, 
		R.attr.extra_fields, 
		R.attr.show_title_bar, 
		R.attr.title_text, 
		R.attr.done_button_text, 
		R.attr.title_bar_background, 
		R.attr.done_button_background
    };
    /**
     * The place picker indexes run from 0 to 3 and follow the array order below.
     */
    public static final int com_facebook_place_picker_fragment_radius_in_meters = 0;
    public static final int com_facebook_place_picker_fragment_results_limit = 1;
    public static final int com_facebook_place_picker_fragment_search_text = 2;
    public static final int com_facebook_place_picker_fragment_show_search_box = 3;
    public static final int[] com_facebook_place_picker_fragment = {
		R.attr.radius_in_meters, 
		R.attr.results_limit, 
		R.attr.search_text, 
		R.attr.show_search_box
    };
    /**
     * Profile picture view indexes: preset_size is at 0 and is_cropped is at 1.
     */
    public static final int com_facebook_profile_picture_view_preset_size = 0;
    public static final int com_facebook_profile_picture_view_is_cropped = 1;
    public static final int[] com_facebook_profile_picture_view = {
		R.attr.preset_size, 
		R.attr.is_cropped
    };
}
