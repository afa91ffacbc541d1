package com.lanlaren.huairen;

public final class R {
	//anim resources
    public static final class anim {
        public static final int popup_search_hide = 0x7f040000;
        public static final int popup_search_show = 0x7f040001;
        public static final int push_left_in = 0x7f040002;
        public static final int push_left_out = 0x7f040003;
        public static final int push_right_in = 0x7f040004;
        public static final int push_right_out = 0x7f040005;
        public static final int scale_enter_in = 0x7f040006;
        public static final int scale_exit_out = 0x7f040007;
        public static final int scale_exit_out_alpha_only = 0x7f040008;
        public static final int slide_in_down = 0x7f040009;
        public static final int slide_in_from_bottom = 0x7f04000a;
        public static final int slide_in_from_top = 0x7f04000b;
        public static final int slide_in_right = 0x7f04000c;
        public static final int slide_out_down = 0x7f04000d;
        public static final int slide_out_left = 0x7f04000e;
        public static final int slide_out_to_bottom = 0x7f04000f;
        public static final int slide_out_to_top = 0x7f040010;
    }

    //array resources
    public static final class array {
        /** 表情代码 */
        public static final int emoji_code = 0x7f0b0001;
        /** 表情资源 */
        public static final int emoji_res = 0x7f0b0000;
        public static final int array_date_header = 0x7f0b0002;
        /** 地区 */
        public static final int array_area = 0x7f0b0003;
        /** 商铺分类 */
        public static final int array_shop_cate1 = 0x7f0b0004;
        /** 黄页分类 */
        public static final int array_yellowpage_cate = 0x7f0b0005;
        public static final int array_dealusedgoods_cate = 0x7f0b0006;
        public static final int array_dealusedgoods_newoldpercent = 0x7f0b0007;
        public static final int array_dealusedgoods_kind = 0x7f0b0008;
        public static final int array_dealusedgoods_pricetype = 0x7f0b0009;
        public static final int array_dealhouse_cate = 0x7f0b000a;
        public static final int array_dealjob_cate = 0x7f0b000b;
        public static final int array_dealcarpool_cate = 0x7f0b000c;
        /** 论坛主题分类 */
        public static final int array_forum_cate = 0x7f0b000d;

        public static final int umeng_fb_contact_key_array = 0x7f0b000f;

        public static final int umeng_fb_contact_type_array = 0x7f0b000e;
    }


	//attr resources
    public static final class attr {

		public static final int defDrawable = 0x7f010002;
		public static final int minShortSideSize = 0x7f010000;
		public static final int shape = 0x7f010001;
		public static final int style = 0x7f010003;

		public static final int RCSideBuffer = 0x7f010004;

		public static final int RCActiveColor = 0x7f010005;

		public static final int RCInactiveColor = 0x7f010006;

		public static final int RCRadius = 0x7f010007;

		public static final int RCSpacing = 0x7f010008;

		public static final int RCCentered = 0x7f010009;

		public static final int RCFadeOut = 0x7f01000a;

		public static final int RCActiveType = 0x7f01000c;

		public static final int RCInactiveType = 0x7f01000b;

		public static final int RCSnap = 0x7f01000d;

		public static final int actionSheetBackground = 0x7f01000f;

		public static final int actionSheetStyle = 0x7f01000e;

		public static final int otherButtonTopBackground = 0x7f010011;

		public static final int otherButtonBottomBackground = 0x7f010013;

		public static final int otherButtonMiddleBackground = 0x7f010012;

		public static final int otherButtonSingleBackground = 0x7f010014;

		public static final int cancelButtonBackground = 0x7f010010;

		public static final int otherButtonTextColor = 0x7f010016;

		public static final int cancelButtonTextColor = 0x7f010015;

		public static final int otherButtonSpacing = 0x7f010018;

		public static final int actionSheetPadding = 0x7f010017;

		public static final int cancelButtonMarginTop = 0x7f010019;

		public static final int actionSheetTextSize = 0x7f01001a;

		public static final int bannerArrow = 0x7f01001b;
		public static final int bannerContent = 0x7f01001c;

		public static final int ptrDrawable = 0x7f010023;

		public static final int ptrDrawableBottom = 0x7f01002f;

		public static final int ptrDrawableEnd = 0x7f010025;

		public static final int ptrDrawableStart = 0x7f010024;

		public static final int ptrDrawableTop = 0x7f01002e;

		public static final int ptrOverScroll = 0x7f010026;

		public static final int ptrMode = 0x7f010021;

		public static final int ptrHeaderBackground = 0x7f01001e;
		public static final int ptrHeaderTextColor = 0x7f01001f;
		public static final int ptrHeaderSubTextColor = 0x7f010020;

		public static final int ptrShowIndicator = 0x7f010022;

		public static final int ptrHeaderTextAppearance = 0x7f010027;

		public static final int ptrSubHeaderTextAppearance = 0x7f010028;

		public static final int ptrAnimationStyle = 0x7f010029;

		public static final int ptrScrollingWhileRefreshingEnabled = 0x7f01002a;

		public static final int ptrListViewExtrasEnabled = 0x7f01002b;

		public static final int ptrAdapterViewBackground = 0x7f01002d;

		public static final int ptrRotateDrawableWhilePulling = 0x7f01002c;
		public static final int ptrRefreshableViewBackground = 0x7f01001d;

		//拖动排序
		public static final int collapsed_height = 0x7f010030;
	    public static final int drag_scroll_start = 0x7f010031;
	    public static final int max_drag_scroll_speed = 0x7f010032;
	    public static final int float_background_color = 0x7f010033;
	    public static final int remove_mode = 0x7f010034;
	    public static final int track_drag_sort = 0x7f010035;
	    public static final int float_alpha = 0x7f010036;
	    public static final int slide_shuffle_speed = 0x7f010037;
	    public static final int remove_animation_duration = 0x7f010038;
	    public static final int drop_animation_duration = 0x7f010039;
	    public static final int drag_enabled = 0x7f01003a;
	    public static final int sort_enabled = 0x7f01003b;
	    public static final int remove_enabled = 0x7f01003c;
	    public static final int drag_start_mode = 0x7f01003d;
	    public static final int drag_handle_id = 0x7f01003e;
	    public static final int fling_handle_id = 0x7f01003f;
	    public static final int click_remove_id = 0x7f010040;
	    public static final int use_default_controller = 0x7f010041;

    }

    //bool resources
    public static final class bool {
        public static final int rc_is_show_warning_notification = 0x7f090000;
    }


    //color resources
    public static final class color {
        public static final int color_network_no_exsit_tip_bg = 0x7f070010;

        public static final int clear_color = 0x7f070011;

        public static final int black_alpha_01 = 0x7f070012;
        public static final int black_alpha_02 = 0x7f070013;
        public static final int black_alpha_03 = 0x7f070014;
        public static final int black_alpha_04 = 0x7f070015;
        public static final int black_alpha_05 = 0x7f070016;
        public static final int black_alpha_06 = 0x7f070017;
        public static final int black_alpha_07 = 0x7f070018;
        public static final int black_alpha_08 = 0x7f070019;
        public static final int black_alpha_09 = 0x7f07001a;
        public static final int white_alpha_01 = 0x7f07001b;
        public static final int white_alpha_02 = 0x7f07001c;
        public static final int white_alpha_03 = 0x7f07001d;
        public static final int white_alpha_04 = 0x7f07001e;
        public static final int white_alpha_05 = 0x7f07001f;
        public static final int white_alpha_06 = 0x7f070020;
        public static final int white_alpha_07 = 0x7f070021;
        public static final int white_alpha_08 = 0x7f070022;
        public static final int white_alpha_09 = 0x7f070023;
        public static final int white_01 = 0x7f070024;
        public static final int white_02 = 0x7f070025;
        public static final int white_03 = 0x7f070026;
        public static final int white_04 = 0x7f070027;
        public static final int white_05 = 0x7f070028;
        public static final int white_06 = 0x7f070029;
        public static final int white_07 = 0x7f07002a;
        public static final int white_08 = 0x7f07002b;
        public static final int white_09 = 0x7f07002c;


        public static final int color_main_background = 0x7f07002d;
        public static final int maingroup_normal = 0x7f07002e;
        public static final int maingroup_highlight = 0x7f07002f;
        public static final int bg_main_white = 0x7f070030;
        public static final int bg_white_gray_color = 0x7f070031;
        public static final int bg_default_pic_gray_color = 0x7f070032;
        public static final int placeholder_color = 0x7f070034;
        public static final int cell_select_bg_white_color = 0x7f070033;
        public static final int my_gray_text_color = 0x7f070035;
        public static final int my_gray_text_light_color = 0x7f070036;
        public static final int home_left_side_bg_color = 0x7f070037;
        public static final int home_left_side_cell_select_color = 0x7f070038;
        public static final int home_left_side_cell_selected_color = 0x7f070039;

        /** 主题色 */
        public static final int theme_main_color = 0x7f07003a;
        /** 主题导航色 */
        public static final int theme_main_navi_color = 0x7f07003b;
        public static final int theme_article_color = 0x7f07003c;
        /** 天气配色 */
        public static final int theme_weather_color = 0x7f07003d;
        /** 地图配色 */
        public static final int theme_map_color = 0x7f07003e;
        public static final int theme_shop_home_color = 0x7f07003f;
        /** 二手商品配色 */
        public static final int theme_usedgoods_color = 0x7f070041;
        /** 二手商品选中配色 */
        public static final int theme_usedgoods_select_color = 0x7f070042;
        public static final int theme_house_color = 0x7f070043;
        public static final int theme_house_select_color = 0x7f070044;
        public static final int theme_job_color = 0x7f070045;
        public static final int theme_job_select_color = 0x7f070046;
        /** 拼车配色 */
        public static final int theme_carpool_color = 0x7f070047;
        /** 拼车---选中配色 */
        public static final int theme_carpool_select_color = 0x7f070048;
        public static final int theme_sale_color = 0x7f070049;
        /** 黄页配色 */
        public static final int theme_yellowpage_color = 0x7f07004a;
        /** 黄页选中配色 */
        public static final int theme_yellowpage_select_color = 0x7f07004b;
        public static final int theme_service_color = 0x7f07004c;
        public static final int theme_forum_color = 0x7f07004d;
        public static final int theme_convenience_color = 0x7f07004e;
        /** 新闻配色 */
        public static final int theme_news_color = 0x7f07004f;
        /** 政务配色 */
        public static final int theme_government_color = 0x7f070050;
        public static final int theme_club_color = 0x7f070051;
        //全局通用颜色
        public static final int white_color = 0x7f070052;
        public static final int black_color = 0x7f070053;
        public static final int flat_red_color = 0x7f070054;
        public static final int flat_yellow_color = 0x7f070055;
        public static final int flat_green_color = 0x7f070056;
        public static final int flat_black_color = 0x7f070057;
        public static final int flat_white_color = 0x7f070058;
        public static final int flat_gray_color = 0x7f070059;
        public static final int lbl_header_bg_color = 0x7f07005b;
        public static final int status_red_color = 0x7f070061;
        public static final int status_gray_color = 0x7f07005c;
        public static final int welfare_status_gray_color = 0x7f07005a;

        public static final int color_red = 0x7f07005d;
        public static final int color_green = 0x7f07005e;
        public static final int color_blue = 0x7f07005f;
        public static final int color_orange = 0x7f070060;

        public static final int button_disabled_bg_color = 0x7f070040;
        public static final int forum_level1_green_color = 0x7f070064;
        public static final int forum_level2_blue_color = 0x7f070065;
        public static final int forum_level3_orange_color = 0x7f070066;
        public static final int forum_level4_pink_color = 0x7f070067;
        public static final int forum_level5_red_color = 0x7f070068;
        public static final int forum_username_color = 0x7f070069;
        public static final int status_yellow_color = 0x7f070062;
        public static final int status_green_color = 0x7f070063;

        public static final int wc_tableview_seperator_line_color = 0x7f07006a;
        public static final int wc_light_gray_text_color = 0x7f07006b;
        public static final int wc_dark_gray_text_color = 0x7f07006c;


        public static final int rc_text_color_primary = 0x7f070000;
        public static final int rc_text_color_secondary = 0x7f070001;
        public static final int rc_text_color_tertiary = 0x7f070002;
        public static final int rc_text_color_primary_inverse = 0x7f070003;
        public static final int rc_normal_bg = 0x7f070004;
        public static final int rc_message_user_name = 0x7f070005;
        public static final int rc_notification_bg = 0x7f070006;
        public static final int rc_conversation_top_bg = 0x7f070007;
        public static final int rc_plugins_bg = 0x7f070008;
        public static final int rc_input_bg = 0x7f070009;
        public static final int rc_text_voice = 0x7f07000a;
        public static final int rc_notice_warning = 0x7f07000b;
        public static final int rc_notice_normal = 0x7f07000c;
        public static final int rc_notice_text = 0x7f07000d;
        public static final int rc_voice_color = 0x7f07000f;
        public static final int rc_draft_color = 0x7f07000e;
        /** background color */
        public static final int bg_color = 0x7f07006d;

        public static final int contents_text = 0x7f07006e;
        public static final int encode_view = 0x7f07006f;
        public static final int help_button_view = 0x7f070070;
        public static final int help_view = 0x7f070071;


		public static final int grgray = 0x7f070087;
		public static final int header = 0x7f070086;

		public static final int possible_result_points = 0x7f070072;
		public static final int result_image_border = 0x7f070073;
		public static final int result_minor_text = 0x7f070074;
		public static final int result_points = 0x7f070075;
		public static final int result_text = 0x7f070076;
		public static final int result_view = 0x7f070077;
		public static final int sbc_header_text = 0x7f070078;
		public static final int sbc_header_view = 0x7f070079;
		public static final int sbc_layout_view = 0x7f07007b;
		public static final int sbc_list_item = 0x7f07007a;
		public static final int sbc_page_number_text = 0x7f07007c;
		public static final int sbc_snippet_text = 0x7f07007d;
		public static final int share_text = 0x7f07007e;
		public static final int share_view = 0x7f07007f;
		public static final int status_text = 0x7f070081;
		public static final int status_view = 0x7f070080;
		public static final int transparent = 0x7f070082;


		public static final int viewfinder_frame = 0x7f070083;
		public static final int viewfinder_laser = 0x7f070084;
		public static final int viewfinder_mask = 0x7f070085;

		public static final int tb_munion_item_force = 0x7f070088;


		/**
		 * umeng
		 */
		public static final int umeng_fb_white = 0x7f07008d;
		public static final int umeng_fb_line = 0x7f07008b;
		public static final int umeng_fb_gray = 0x7f07008a;
		public static final int umeng_fb_secondary_text_light = 0x7f07008c;
		public static final int umeng_fb_lightblue = 0x7f070089;

		public static final int checkbox_textcolor = 0x7f07008e;

    }

	//dimen resources
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f0a0003;
        public static final int activity_vertical_margin = 0x7f0a0004;

        public static final int rc_conversation_item_name_size = 0x7f0a0000;
        public static final int rc_conversation_item_data_size = 0x7f0a0001;
        public static final int rc_message_send_status_image_size = 0x7f0a0002;

        public static final int header_footer_left_right_padding = 0x7f0a0008;
        public static final int header_footer_top_bottom_padding = 0x7f0a0009;
        public static final int indicator_corner_radius = 0x7f0a0006;
        public static final int indicator_internal_padding = 0x7f0a0007;
        public static final int indicator_right_padding = 0x7f0a0005;

        public static final int umeng_fb_item_content_size = 0x7f0a000b;

        public static final int umeng_fb_item_height = 0x7f0a000a;

        public static final int umeng_fb_item_time_size = 0x7f0a000c;

        public static final int umeng_fb_item_line_height = 0x7f0a000d;

        public static final int umeng_fb_spinner_padding_left = 0x7f0a000e;
    }


    public static final class drawable {
        public static final int actionsheet_bottom_normal = 0x7f020000;
        public static final int actionsheet_bottom_pressed = 0x7f020001;
        public static final int actionsheet_middle_normal = 0x7f020002;
        public static final int actionsheet_middle_pressed = 0x7f020003;
        public static final int actionsheet_single_normal = 0x7f020004;
        public static final int actionsheet_single_pressed = 0x7f020005;
        public static final int actionsheet_top_normal = 0x7f020006;
        public static final int actionsheet_top_pressed = 0x7f020007;

        public static final int address_choose_tip = 0x7f020008;

        public static final int as_bg_ios6 = 0x7f020009;
        /** 取消按钮背景 */
        public static final int as_cancel_bt_bg = 0x7f02000a;
        /** 其他按钮背景 */
        public static final int as_other_bt_bg = 0x7f02000b;
        public static final int auth_follow_cb_chd = 0x7f02000c;
        public static final int auth_follow_cb_unc = 0x7f02000d;

        public static final int auth_title_back = 0x7f02000e;

        public static final int bg_black_alpha04_corner71 = 0x7f02000f;
        public static final int bg_border_qr_code_input_field = 0x7f020010;
        public static final int bg_new_message = 0x7f020011;
        public static final int bg_welcome_register_content_bounds = 0x7f020012;
        public static final int bg_white_corner10 = 0x7f020013;
        public static final int bg_white_corner3 = 0x7f020014;
        public static final int bg_white_corner5 = 0x7f020015;
        public static final int bg_white_corner7 = 0x7f020016;
        public static final int bg_white_corner8 = 0x7f020017;
        //蓝点
        public static final int blue_point = 0x7f020018;

        public static final int border1_corner5_whitealpha05 = 0x7f020019;
        public static final int border1_corner8_bgblackalpha03 = 0x7f02001a;
        public static final int border3_corner5_white = 0x7f02001b;

        public static final int border_circle_forum_floor = 0x7f02001c;
        public static final int border_circle_new_message_count = 0x7f02001d;
        public static final int border_circle_white_120 = 0x7f02001e;
        public static final int border_circle_white_38 = 0x7f02001f;
        public static final int border_circle_white_82 = 0x7f020020;
        public static final int border_corner2_chat_forumcolor = 0x7f020021;
        public static final int border_corner2_flat_green = 0x7f020022;
        public static final int border_corner2_graycolor = 0x7f020023;
        public static final int border_corner2_status_red = 0x7f020024;
        public static final int border_corner2_status_yellowcolor = 0x7f020025;
        public static final int border_corner2_theme_club = 0x7f020026;
        public static final int bpush_gray_logo = 0x7f020027;
        public static final int bpush_list_item_bg = 0x7f020028;
        public static final int bpush_message_prompt = 0x7f020029;
        public static final int bpush_return_btn = 0x7f02002a;
        public static final int bpush_top_bg = 0x7f02002b;
        /** 返回按钮 */
        public static final int btn_back = 0x7f02002c;
        public static final int btn_back_nor = 0x7f02002d;
        public static final int btn_bg_settings_logout = 0x7f02002e;
        public static final int btn_bg_welcome_page2_do_login = 0x7f02002f;
        public static final int btn_bg_welcome_register_do_next_step = 0x7f020030;
        public static final int btn_bg_welcome_register_do_next_step_nol = 0x7f020031;
        public static final int btn_bg_welcome_register_do_register = 0x7f020032;
        public static final int btn_bg_welcome_register_do_register_dis = 0x7f020033;
        public static final int btn_bg_welcome_register_do_register_nol = 0x7f020034;
        public static final int btn_close_right = 0x7f020035;
        public static final int btn_down_to_next_page = 0x7f020036;
        public static final int cell_arrow = 0x7f020037;
        public static final int cell_icon_delete = 0x7f020038;
        public static final int cell_icon_drag = 0x7f020039;
        public static final int cell_is_top = 0x7f02003a;
        public static final int cell_selected_background_view = 0x7f02003b;

        //posttype 标签背景
        public static final int cell_type_bg_dealcarpool_corner3 = 0x7f02003c;
        public static final int cell_type_bg_dealhouse_corner3 = 0x7f02003d;
        public static final int cell_type_bg_dealjob_corner3 = 0x7f02003e;
        public static final int cell_type_bg_dealusedgoods_corner3 = 0x7f02003f;
        public static final int cell_type_bg_main_corner3 = 0x7f020040;
        public static final int cell_type_bg_yellowpage_corner3 = 0x7f020041;

        //checkbox
        public static final int checkbox_greencircle = 0x7f020042;
        public static final int checkbox_noselect = 0x7f020043;
        public static final int checkbox_selected = 0x7f020044;

        public static final int classic_platform_corners_bg = 0x7f020045;
        public static final int club_edit_notice_btn_bg_update = 0x7f020046;
        public static final int custom_info_bubble = 0x7f020047;

        public static final int d0 = 0x7f020048;
        public static final int d1 = 0x7f020049;
        public static final int d10 = 0x7f02004a;
        public static final int d11 = 0x7f02004b;
        public static final int d12 = 0x7f02004c;
        public static final int d13 = 0x7f02004d;
        public static final int d14 = 0x7f02004e;
        public static final int d15 = 0x7f02004f;
        public static final int d16 = 0x7f020050;
        public static final int d17 = 0x7f020051;
        public static final int d18 = 0x7f020052;
        public static final int d19 = 0x7f020053;
        public static final int d2 = 0x7f020054;
        public static final int d20 = 0x7f020055;
        public static final int d21 = 0x7f020056;
        public static final int d22 = 0x7f020057;
        public static final int d23 = 0x7f020058;
        public static final int d24 = 0x7f020059;
        public static final int d25 = 0x7f02005a;
        public static final int d26 = 0x7f02005b;
        public static final int d27 = 0x7f02005c;
        public static final int d28 = 0x7f02005d;
        public static final int d29 = 0x7f02005e;
        public static final int d3 = 0x7f02005f;
        public static final int d30 = 0x7f020060;
        public static final int d31 = 0x7f020061;
        public static final int d32 = 0x7f020062;
        public static final int d4 = 0x7f020063;
        public static final int d5 = 0x7f020064;
        public static final int d6 = 0x7f020065;
        public static final int d7 = 0x7f020066;
        public static final int d8 = 0x7f020067;
        public static final int d9 = 0x7f020068;

        public static final int dealcarpool_cell_starttime_background = 0x7f020069;
        public static final int dealcarpool_detail_bottom_tel_background = 0x7f02006a;
        public static final int dealcarpool_detail_btn_bg_update = 0x7f02006b;
        public static final int dealhouse_detail_bottom_tel_background = 0x7f02006c;
        public static final int dealjob_detail_bottom_tel_background = 0x7f02006d;
        public static final int dealusedgoods_detail_bottom_tel_background = 0x7f02006e;
        public static final int default_pic100b = 0x7f02006f;
        public static final int default_pic100b_circle = 0x7f020070;
        public static final int default_pic600400 = 0x7f020071;
        public static final int default_pic70 = 0x7f020072;
        public static final int default_ptr_flip = 0x7f020073;
        public static final int default_ptr_rotate = 0x7f020074;

       	public static final int deletelight_icon_article = 0x7f020075;
        public static final int deletelight_icon_car = 0x7f020076;
        public static final int deletelight_icon_forum = 0x7f020077;
        public static final int deletelight_icon_house = 0x7f020078;
        public static final int deletelight_icon_job = 0x7f020079;
        public static final int deletelight_icon_official = 0x7f02007a;
        public static final int deletelight_icon_shop = 0x7f02007b;
        public static final int deletelight_icon_ug = 0x7f02007c;
        public static final int deletelight_icon_yp = 0x7f02007d;
        public static final int detail_btn_bg_set_to_top = 0x7f02007e;
        public static final int edittext_back = 0x7f02007f;

        public static final int forum_detail_bottom_ib_favorite = 0x7f020080;
        public static final int forum_detail_bottom_ib_reverse = 0x7f020081;
        public static final int forum_detail_bottom_ib_support = 0x7f020082;


        public static final int gtoast_bg = 0x7f020083;
        public static final int gtoast_error = 0x7f020084;
        public static final int gtoast_good = 0x7f020085;

        public static final int gtoast_ok = 0x7f020086;
        public static final int gtoast_warning = 0x7f020087;

        public static final int home_banner_arrow = 0x7f020088;
        public static final int ic_launcher = 0x7f020089;
        public static final int icon_bottom_comment = 0x7f02008a;
        public static final int icon_bottom_report = 0x7f02008b;
        public static final int icon_bottom_tel_grey = 0x7f02008c;
        public static final int icon_carpool_end_place = 0x7f02008d;
        public static final int icon_carpool_start_place = 0x7f02008e;
        public static final int icon_cell_tel_blue = 0x7f02008f;
        public static final int icon_cell_tel_orange = 0x7f020090;
        public static final int icon_cell_tel_white = 0x7f020091;

    }
}
