package com.lanlaren.huairen;

public final class R {
    public static final class string {
        /**  友盟APP自动更新 */
        public static final int UMAppUpdate = 2131493328;
        /**  断网提示 */
        public static final int UMBreak_Network = 2131493320;
        /**  安装APK对话框 */
        public static final int UMDialog_InstallAPK = 2131493332;
        /**  移动网络提示 */
        public static final int UMGprsCondition = 2131493326;
        /**  更新对话框忽略按钮 */
        public static final int UMIgnore = 2131493330;
        /**  更新提示 */
        public static final int UMNewVersion = 2131493322;
        /**  更新对话框暂不按钮 */
        public static final int UMNotNow = 2131493329;
        /**  目标版本大小前缀 */
        public static final int UMTargetSize = 2131493325;
        /**  正在更新Toast */
        public static final int UMToast_IsUpdating = 2131493331;
        /**  更新检查 */
        public static final int UMUpdateCheck = 2131493333;
        /**  更新提示 */
        public static final int UMUpdateContent = 2131493323;
        /**  更新按钮 */
        public static final int UMUpdateNow = 2131493327;
        /**  更新大小前缀 */
        public static final int UMUpdateSize = 2131493324;
        /**  友盟更新标题 */
        public static final int UMUpdateTitle = 2131493321;
        public static final int action_settings = 2131493078;
        /**  支付宝 */
        public static final int alipay = 2131493066;
        public static final int alipay_client_inavailable = 2131493018;
        public static final int app_name = 2131493074;
        public static final int app_version = 2131493077;
        public static final int baidutieba = 2131493063;
        public static final int baidutieba_client_inavailable = 2131493016;
        public static final int bluetooth = 2131493053;
        public static final int cancel = 2131492964;
        public static final int douban = 2131493034;
        public static final int dropbox = 2131493044;
        /**  邮件分享 */
        public static final int email = 2131493029;
        public static final int evernote = 2131493036;
        public static final int facebook = 2131493025;
        public static final int facebookmessenger = 2131493062;
        public static final int finish = 2131492965;
        public static final int flickr = 2131493042;
        public static final int foursquare = 2131493039;
        public static final int google_plus_client_inavailable = 2131493007;
        public static final int googleplus = 2131493038;
        public static final int hello_world = 2131493079;
        public static final int image_content_desc = 2131493080;
        public static final int instagram = 2131493046;
        public static final int instagram_client_inavailable = 2131493010;
        public static final int instapager_email_or_password_incorrect = 2131493061;
        public static final int instapaper = 2131493056;
        /**  instapaper 邮箱输入框 */
        public static final int instapaper_email = 2131493057;
        /**  instapaper 登录按钮 */
        public static final int instapaper_login = 2131493059;
        /**  instapaper 登录进度框 */
        public static final int instapaper_logining = 2131493060;
        /**  instapaper密码输入框 */
        public static final int instapaper_pwd = 2131493058;
        /**  登录页html */
        public static final int instapager_login_html = 2131492963;
        /**  开心网 */
        public static final int kaixin = 2131493028;
        /**  KakaoStory */
        public static final int kakaostory = 2131493051;
        public static final int kakaostory_client_inavailable = 2131493014;
        /**  KakaoTalk */
        public static final int kakaotalk = 2131493050;
        public static final int kakaotalk_client_inavailable = 2131493013;
        /**  laiwang朋友 */
        public static final int laiwang = 2131493064;
        public static final int laiwang_client_inavailable = 2131493017;
        /**  laiwang动态 */
        public static final int laiwangmoments = 2131493065;
        /**  Line */
        public static final int line = 2131493052;
        public static final int line_client_inavailable = 2131493012;
        public static final int linkedin = 2131493037;
        /**  好友列表 */
        public static final int list_friends = 2131492973;
        public static final int listview_no_data_tip_text = 2131493248;
        public static final int main_navi_right_weather_default_text = 2131493081;
        /**  明道 */
        public static final int mingdao = 2131493049;
        public static final int mingdao_share_content = 2131493070;
        public static final int multi_share = 2131492969;
        public static final int neteasemicroblog = 2131493033;
        public static final int network_error_no_data_tip_text = 2131493246;
        public static final int network_no_exsit_detail_text = 2131493247;
        public static final int network_no_exsit_tip_text = 2131493245;
        /**  个人中心navi title text */
        public static final int personal_navi_title_title_text = 2131493184;
        public static final int pinterest = 2131493041;
        public static final int pinterest_client_inavailable = 2131493009;
        public static final int pocket = 2131493055;
        public static final int pull_to_refresh = 2131492975;
        public static final int pull_to_refresh_pull_label = 2131492980;
        public static final int pull_to_refresh_from_bottom_pull_label = 2131492983;
        public static final int pull_to_refresh_release_label = 2131492981;
        public static final int pull_to_refresh_from_bottom_release_label = 2131492984;
        public static final int pull_to_refresh_refreshing_label = 2131492982;
        public static final int pull_to_refresh_from_bottom_refreshing_label = 2131492985;
        public static final int qq = 2131493040;
        public static final int qq_client_inavailable = 2131493008;
        public static final int qzone = 2131493021;
        public static final int rc_called_accept = 2131492956;
        public static final int rc_called_is_calling = 2131492952;
        public static final int rc_called_not_accept = 2131492955;
        public static final int rc_called_on_hook = 2131492951;
        public static final int rc_dialog_cancel = 2131492912;
        public static final int rc_dialog_item_message_copy = 2131492899;
        public static final int rc_dialog_item_message_delete = 2131492898;
        public static final int rc_dialog_ok = 2131492913;
        public static final int rc_discussion_nt_msg_for_add = 2131492870;
        public static final int rc_discussion_nt_msg_for_added = 2131492869;
        public static final int rc_discussion_nt_msg_for_exit = 2131492871;
        public static final int rc_discussion_nt_msg_for_is_open_invite_close = 2131492876;
        public static final int rc_discussion_nt_msg_for_is_open_invite_open = 2131492875;
        public static final int rc_discussion_nt_msg_for_removed = 2131492872;
        public static final int rc_discussion_nt_msg_for_rename = 2131492868;
        public static final int rc_discussion_nt_msg_for_who_removed = 2131492873;
        public static final int rc_discussion_nt_msg_for_you = 2131492874;
        public static final int rc_exit_calling = 2131492953;
        public static final int rc_file_not_exist = 2131492947;
        public static final int rc_group_List_operation_failure = 2131492890;
        public static final int rc_group_list_app_public_service = 2131492883;
        public static final int rc_group_list_default_discussion_name = 2131492891;
        public static final int rc_group_list_dialog_cancel_top = 2131492886;
        public static final int rc_group_list_dialog_remove = 2131492887;
        /**  设置会话置顶对话框 */
        public static final int rc_group_list_dialog_set_top = 2131492885;
        public static final int rc_group_list_empty_prompt = 2131492892;
        public static final int rc_group_list_my_chatroom = 2131492880;
        public static final int rc_group_list_my_customer_service = 2131492881;
        public static final int rc_group_list_my_discussion = 2131492879;
        public static final int rc_group_list_my_group = 2131492878;
        public static final int rc_group_list_my_private_conversation = 2131492877;
        public static final int rc_group_list_popup_cancel_top = 2131492889;
        public static final int rc_group_list_popup_set_top = 2131492888;
        public static final int rc_group_list_public_service = 2131492884;
        public static final int rc_group_list_system_conversation = 2131492882;
        /**  没有在聊天室中 */
        public static final int rc_info_not_in_chatroom = 2131492942;
        /**  没有在讨论组中 */
        public static final int rc_info_not_in_discussion = 2131492940;
        /**  没有在群组中 */
        public static final int rc_info_not_in_group = 2131492941;
        public static final int rc_input_send = 2131492914;
        public static final int rc_input_voice = 2131492901;
        public static final int rc_message_content_draft = 2131492897;
        public static final int rc_message_content_image = 2131492893;
        public static final int rc_message_content_location = 2131492896;
        public static final int rc_message_content_rich_text = 2131492895;
        public static final int rc_message_content_voice = 2131492894;
        /**  未定义消息 */
        public static final int rc_message_unknown = 2131492939;
        public static final int rc_message_unread_count = 2131492900;
        public static final int rc_name = 2131492864;
        public static final int rc_network_error = 2131492949;
        public static final int rc_network_exception = 2131492950;
        public static final int rc_network_is_busy = 2131492948;
        public static final int rc_notice_connecting = 2131492930;
        public static final int rc_notice_create_discussion = 2131492931;
        public static final int rc_notice_create_discussion_fail = 2131492932;
        /**  加载时toast */
        public static final int rc_notice_data_is_loading = 2131492935;
        public static final int rc_notice_disconnect = 2131492928;
        public static final int rc_notice_download_fail = 2131492937;
        public static final int rc_notice_enter_chatroom = 2131492933;
        public static final int rc_notice_input_conversation_error = 2131492934;
        public static final int rc_notice_load_data_fail = 2131492936;
        public static final int rc_notice_network_unavailable = 2131492927;
        public static final int rc_notice_select_one_picture_at_last = 2131492938;
        public static final int rc_notice_tick = 2131492929;
        public static final int rc_notification_contact = 2131492961;
        public static final int rc_notification_msg = 2131492960;
        public static final int rc_notification_send = 2131492959;
        public static final int rc_notification_ticker_text = 2131492962;
        public static final int rc_plugins_camera = 2131492917;
        public static final int rc_plugins_image = 2131492916;
        public static final int rc_plugins_location = 2131492915;
        public static final int rc_plugins_voip = 2131492957;
        public static final int rc_pub_service_info_account = 2131492926;
        public static final int rc_pub_service_info_description = 2131492922;
        public static final int rc_pub_service_info_enter = 2131492923;
        public static final int rc_pub_service_info_follow = 2131492924;
        public static final int rc_pub_service_info_unfollow = 2131492925;
        public static final int rc_read_all = 2131492958;
        public static final int rc_rejected_by_blacklist_prompt = 2131492943;
        public static final int rc_send_format = 2131492944;
        public static final int rc_setting_clear_msg_fail = 2131492905;
        public static final int rc_setting_clear_msg_name = 2131492904;
        public static final int rc_setting_clear_msg_prompt = 2131492903;
        public static final int rc_setting_clear_msg_success = 2131492906;
        public static final int rc_setting_conversation_notify = 2131492909;
        public static final int rc_setting_conversation_notify_fail = 2131492910;
        public static final int rc_setting_get_conversation_notify_fail = 2131492911;
        public static final int rc_setting_name = 2131492902;
        public static final int rc_setting_set_top = 2131492907;
        public static final int rc_setting_set_top_fail = 2131492908;
        public static final int rc_voice_cancel = 2131492919;
        /**  语音对话框 */
        public static final int rc_voice_dialog_cancel_send = 2131492866;
        public static final int rc_voice_dialog_swipe = 2131492865;
        public static final int rc_voice_dialog_time_short = 2131492867;
        public static final int rc_voice_failure = 2131492921;
        /**  录音 */
        public static final int rc_voice_rec = 2131492918;
        public static final int rc_voice_short = 2131492920;
        public static final int rc_waiting = 2131492946;
        public static final int rc_yes = 2131492954;
        public static final int rc_yesterday_format = 2131492945;
        public static final int refreshing = 2131492977;
        public static final int release_to_refresh = 2131492976;
        public static final int renren = 2131493027;
        public static final int select_a_friend = 2131492979;
        public static final int select_one_plat_at_least = 2131492972;
        public static final int shake2share = 2131492978;
        public static final int share = 2131492968;
        public static final int share_canceled = 2131492971;
        public static final int share_completed = 2131492970;
        public static final int share_failed = 2131492974;
        public static final int share_to = 2131492967;
        public static final int share_to_baidutieba = 2131493067;
        public static final int share_to_mingdao = 2131493071;
        public static final int share_to_qq = 2131493069;
        public static final int share_to_qzone = 2131493068;
        public static final int share_to_qzone_default = 2131493072;
        public static final int sharing = 2131492966;
        public static final int shortmessage = 2131493030;
        public static final int sinaweibo = 2131493019;
        public static final int sohumicroblog = 2131493031;
        public static final int sohusuishenkan = 2131493032;
        public static final int ssdk_recomm_app_friends_title = 2131492987;
        public static final int ssdk_recomm_click_for_more = 2131492999;
        public static final int ssdk_recomm_close = 2131492998;
        public static final int ssdk_recomm_download = 2131492988;
        public static final int ssdk_recomm_friends_sharing = 2131492990;
        public static final int ssdk_recomm_share_before_date = 2131492994;
        public static final int ssdk_recomm_share_before_hour = 2131492993;
        public static final int ssdk_recomm_share_before_minute = 2131492992;
        public static final int ssdk_recomm_share_before_second = 2131492991;
        /**  分享完成 */
        public static final int ssdk_recomm_share_completed = 2131493001;
        public static final int ssdk_recomm_share_failed = 2131493002;
        public static final int ssdk_recomm_share_msg_link = 2131492996;
        /**  分享到另外的应用 */
        public static final int ssdk_recomm_share_share_to_another_plats = 2131492986;
        public static final int ssdk_recomm_share_to = 2131492995;
        public static final int ssdk_recomm_today_news = 2131492997;
        /**  查看次数 */
        public static final int ssdk_recomm_view_count = 2131492989;
        public static final int ssdk_recomm_webpage_def_title = 2131493000;
        public static final int tb_munion_tip_download_prefix = 2131493277;
        public static final int tencentweibo = 2131493020;
        public static final int text_btn_set_to_top = 2131493202;
        public static final int text_btn_update = 2131493203;
        public static final int text_carpool_endplace_header = 2131493206;
        public static final int text_carpool_startplace_header = 2131493205;
        public static final int text_cell_is_top = 2131493122;
        public static final int text_club_detail_bottombar_create_event_tip = 2131493276;
        public static final int text_club_detail_bottombar_create_forum_tip = 2131493275;
        public static final int text_club_detail_bottombar_join_club_tip = 2131493274;
        public static final int text_club_home_header_tip_event_head = 2131493266;
        public static final int text_club_home_header_tip_event_more = 2131493267;
        public static final int text_club_home_header_tip_hotclub_head = 2131493264;
        public static final int text_club_home_header_tip_hotclub_more = 2131493265;
        public static final int text_club_my_list_item_my_apply = 2131493263;
        public static final int text_club_my_list_item_my_club_list = 2131493260;
        public static final int text_club_my_list_item_my_create_event = 2131493261;
        public static final int text_club_my_list_item_my_join_event = 2131493262;
        public static final int text_clublist_bottombutton_tip = 2131493269;
        public static final int text_create_address_header = 2131493236;
        public static final int text_create_address_hint = 2131493237;
        public static final int text_create_area_header = 2131493230;
        public static final int text_create_area_hint = 2131493231;
        public static final int text_create_btn_docreate = 2131493240;
        public static final int text_create_btn_doupdate = 2131493241;
        public static final int text_create_deal_hint_contact_person = 2131493242;
        public static final int text_create_deal_hint_contact_phone = 2131493243;
        public static final int text_create_desc_header = 2131493234;
        public static final int text_create_desc_hint_yellowpage = 2131493235;
        public static final int text_create_kind_header = 2131493232;
        public static final int text_create_kind_hint = 2131493233;
        public static final int text_create_phone_header = 2131493238;
        public static final int text_create_phone_hint = 2131493239;
        public static final int text_create_title_header_yellowpage = 2131493228;
        public static final int text_create_title_hint_yellowpage = 2131493229;
        public static final int text_edit_personal_info_button_tip = 2131493256;
        public static final int text_event_detail_forum_count_head_tip = 2131493272;
        public static final int text_event_detail_from_club_tip = 2131493270;
        public static final int text_event_detail_member_count_head_tip = 2131493273;
        public static final int text_event_detail_userinfo_head_tip = 2131493271;
        public static final int text_head_club = 2131493252;
        public static final int text_head_event_create = 2131493253;
        public static final int text_head_event_join = 2131493254;
        public static final int text_head_followed = 2131493250;
        public static final int text_head_following = 2131493249;
        public static final int text_head_forum = 2131493251;
        public static final int text_listview_event_item_membercount_head = 2131493268;
        public static final int text_make_call_text = 2131493201;
        public static final int text_map_select_latlong_bottom_tip = 2131493244;
        public static final int text_myhomepage_chat_button_tip = 2131493257;
        public static final int text_myhomepage_header_visitorstip = 2131493255;
        public static final int text_myhomepage_none_visitorstip = 2131493258;
        public static final int text_mypersontag_bottombutton_tip = 2131493259;
        public static final int text_no_net_tip = 2131493117;
        public static final int text_no_net_tip_settings = 2131493118;
        public static final int text_personal_btn_cover_tip = 2131493183;
        public static final int text_personal_btn_modify_personal_info = 2131493182;
        public static final int text_personal_choose_avatar_tip = 2131493190;
        public static final int text_personal_et_customlocation_hint = 2131493189;
        public static final int text_personal_et_profile_hint = 2131493188;
        public static final int text_personal_header_followed = 2131493186;
        public static final int text_personal_header_following = 2131493185;
        public static final int text_personal_module_title_1 = 2131493193;
        public static final int text_personal_module_title_2 = 2131493194;
        public static final int text_personal_module_title_3 = 2131493195;
        public static final int text_personal_module_title_4 = 2131493196;
        public static final int text_personal_module_title_5 = 2131493197;
        public static final int text_personal_module_title_6 = 2131493198;
        public static final int text_personal_module_title_7 = 2131493199;
        public static final int text_personal_module_title_8 = 2131493200;
        public static final int text_personal_sex_female = 2131493191;
        public static final int text_personal_sex_male = 2131493192;
        public static final int text_personal_tv_area_hint = 2131493187;
        public static final int text_pick_title_cancel = 2131493174;
        public static final int text_pick_title_ok = 2131493175;
        public static final int text_pick_ymd_date_cancel = 2131493172;
        public static final int text_pick_ymd_date_ok = 2131493173;
        public static final int text_quxiao = 2131493116;
        public static final int text_report_create_btn_docreate = 2131493170;
        public static final int text_report_create_content_hint = 2131493169;
        public static final int text_report_tip_btn_text = 2131493207;
        public static final int text_report_tip_content = 2131493208;
        public static final int text_report_tip_title = 2131493075;
        public static final int text_set_to_top_tip_content = 2131493204;
        public static final int text_settings_checkversion = 2131493113;
        public static final int text_settings_clearcache = 2131493110;
        public static final int text_settings_feedback = 2131493111;
        public static final int text_settings_introduce = 2131493112;
        public static final int text_settings_logout = 2131493114;
        public static final int text_settings_myscore = 2131493106;
        public static final int text_settings_recommend = 2131493108;
        public static final int text_settings_supportus = 2131493109;
        public static final int text_settings_updatepwd = 2131493105;
        public static final int text_settings_useridentify = 2131493107;
        public static final int text_shop_create_btn_docreate = 2131493225;
        public static final int text_shop_create_btn_doupdate = 2131493226;
        public static final int text_shop_create_shop_address_header = 2131493217;
        public static final int text_shop_create_shop_address_hint = 2131493218;
        public static final int text_shop_create_shop_avatar_tip = 2131493209;
        public static final int text_shop_create_shop_brief_header = 2131493219;
        public static final int text_shop_create_shop_brief_hint = 2131493220;
        public static final int text_shop_create_shop_businesshour_header = 2131493215;
        public static final int text_shop_create_shop_businesshour_hint = 2131493216;
        public static final int text_shop_create_shop_category_header = 2131493211;
        public static final int text_shop_create_shop_category_hint = 2131493212;
        public static final int text_shop_create_shop_contacts_header = 2131493213;
        public static final int text_shop_create_shop_contacts_hint = 2131493214;
        public static final int text_shop_create_shop_desc_header = 2131493221;
        public static final int text_shop_create_shop_desc_hint = 2131493222;
        public static final int text_shop_create_shop_hasentity_hint = 2131493224;
        public static final int text_shop_create_shop_isboss_hint = 2131493223;
        public static final int text_shop_create_shop_name_hint = 2131493210;
        public static final int text_shop_detail_btn_manage_shop_album = 2131493119;
        public static final int text_shop_detail_btn_modify_shop_info = 2131493125;
        public static final int text_shop_detail_module_baseinfo_address = 2131493142;
        public static final int text_shop_detail_module_baseinfo_businesshour = 2131493139;
        public static final int text_shop_detail_module_baseinfo_contacts = 2131493140;
        public static final int text_shop_detail_module_baseinfo_desc = 2131493141;
        public static final int text_shop_detail_module_baseinfo_license = 2131493143;
        public static final int text_shop_detail_module_baseinfo_manage = 2131493137;
        public static final int text_shop_detail_module_baseinfo_title = 2131493138;
        public static final int text_shop_detail_module_evaluate_allitems = 2131493146;
        public static final int text_shop_detail_module_evaluate_no_evaluate = 2131493145;
        public static final int text_shop_detail_module_evaluate_title = 2131493144;
        public static final int text_shop_detail_module_items_create = 2131493133;
        public static final int text_shop_detail_module_items_manage = 2131493135;
        public static final int text_shop_detail_module_items_no_item = 2131493136;
        public static final int text_shop_detail_module_items_title = 2131493132;
        public static final int text_shop_detail_module_notice_manage = 2131493127;
        public static final int text_shop_detail_module_notice_title = 2131493126;
        public static final int text_shop_detail_module_sales_manage = 2131493129;
        public static final int text_shop_detail_module_sales_title = 2131493128;
        public static final int text_shop_detail_shop_license_status_no = 2131493124;
        public static final int text_shop_detail_shop_license_status_yes = 2131493123;
        public static final int text_shop_evaluate_create_btn_docreate = 2131493148;
        public static final int text_shop_evaluate_create_content_hint = 2131493147;
        public static final int text_shop_identify_content_hint = 2131493160;
        public static final int text_shop_identify_photo1_tip = 2131493162;
        public static final int text_shop_identify_photo2_tip = 2131493163;
        public static final int text_shop_identify_take_photo_tip = 2131493161;
        public static final int text_shop_item_create_btn_docreate = 2131493134;
        public static final int text_shop_item_create_item_end_time_header = 2131493157;
        public static final int text_shop_item_create_item_end_time_hint = 2131493159;
        public static final int text_shop_item_create_item_origin_price_header = 2131493153;
        public static final int text_shop_item_create_item_origin_price_hint = 2131493155;
        public static final int text_shop_item_create_item_price_header = 2131493152;
    }
    public static final class raw {
        public static final int beep = 2131034112;
    }
}
