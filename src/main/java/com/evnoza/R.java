package com.evnoza;

public final class R {
    public static final class anim {
        public static final int slide_in_left = 0x7f040000;
        public static final int slide_in_right = 0x7f040001;
        public static final int slide_out_left = 0x7f040002;
        public static final int slide_out_right = 0x7f040003;
    }
    public static final class array {
        public static final int interstitial_ad_counts = 0x7f0c0000;
    }
    public static final class attr {
        public static final int adSize = 0x7f010012;
        public static final int adSizes = 0x7f010013;
        public static final int adUnitId = 0x7f010014;
        public static final int cameraBearing = 0x7f010016;
        public static final int cameraTargetLat = 0x7f010017;
        public static final int cameraTargetLng = 0x7f010018;
        public static final int cameraTilt = 0x7f010019;
        public static final int cameraZoom = 0x7f01001a;
        public static final int cols = 0x7f010023;
        public static final int layout_ColEnd = 0x7f010026;
        public static final int layout_ColStart = 0x7f010025;
        public static final int layout_RowEnd = 0x7f010028;
        public static final int layout_RowStart = 0x7f010027;
        public static final int mapType = 0x7f010015;
        public static final int rows = 0x7f010024;
        public static final int uiCompass = 0x7f01001b;
        public static final int uiRotateGestures = 0x7f01001c;
        public static final int uiScrollGestures = 0x7f01001d;
        public static final int uiTiltGestures = 0x7f01001e;
        public static final int uiZoomControls = 0x7f01001f;
        public static final int uiZoomGestures = 0x7f010020;
        public static final int useViewLifecycle = 0x7f010021;
        public static final int zOrderOnTop = 0x7f010022;
    }
    public static final class bool {
        public static final int use_aarki = 0x7f0b0000;
        public static final int use_flurry_analytics = 0x7f0b0001;
        public static final int use_google_analytics = 0x7f0b0002;
    }
    public static final class color {
        public static final int black = 0x7f070012;
        public static final int common_action_bar_splitter = 0x7f070010;
        public static final int common_signin_btn_dark_text_default = 0x7f070007;
        public static final int common_signin_btn_dark_text_disabled = 0x7f070009;
        public static final int common_signin_btn_dark_text_focused = 0x7f07000a;
        public static final int common_signin_btn_dark_text_pressed = 0x7f070008;
        public static final int common_signin_btn_default_background = 0x7f07000f;
        public static final int common_signin_btn_light_text_default = 0x7f07000b;
        public static final int common_signin_btn_light_text_disabled = 0x7f07000d;
        public static final int common_signin_btn_light_text_focused = 0x7f07000e;
        public static final int common_signin_btn_light_text_pressed = 0x7f07000c;
        public static final int common_signin_btn_text_dark = 0x7f070035;
        public static final int common_signin_btn_text_light = 0x7f070036;
        public static final int contact_rate_dialog_alpha_black = 0x7f07001c;
        public static final int contact_rate_dialog_alpha_white = 0x7f07001b;
        public static final int contact_rate_dialog_error = 0x7f070019;
        public static final int contact_rate_dialog_feild = 0x7f070017;
        public static final int contact_rate_dialog_hint = 0x7f070018;
        public static final int contact_rate_dialog_main = 0x7f070013;
        public static final int contact_rate_dialog_primary = 0x7f070014;
        public static final int contact_rate_dialog_secondary = 0x7f070015;
        public static final int contact_rate_dialog_tertiary = 0x7f070016;
        public static final int contact_rate_dialog_white = 0x7f07001a;
        public static final int review_mgr_dialog_alpha_white = 0x7f070021;
        public static final int review_mgr_dialog_main = 0x7f07001d;
        public static final int review_mgr_dialog_primary = 0x7f07001e;
        public static final int review_mgr_dialog_secondary = 0x7f07001f;
        public static final int review_mgr_dialog_tertiary = 0x7f070020;
        public static final int subscription_btn_selected_background_bottom = 0x7f070029;
        public static final int subscription_btn_selected_background_top = 0x7f070028;
        public static final int subscription_btn_selected_txt = 0x7f07002a;
        public static final int subscription_btn_txt = 0x7f070027;
        public static final int subscription_main_bg_bottom = 0x7f070024;
        public static final int subscription_main_bg_top = 0x7f070023;
        public static final int subscription_secondary_bg_bottom = 0x7f070026;
        public static final int subscription_secondary_bg_top = 0x7f070025;
        public static final int subscription_txt = 0x7f070022;
        public static final int white = 0x7f070011;
    }
    public static final class dimen {
        public static final int btn_corners = 0x7f06001a;
        public static final int btn_corners_bottom_left = 0x7f06001c;
        public static final int btn_corners_bottom_right = 0x7f06001b;
        public static final int btn_h_space = 0x7f060017;
        public static final int btn_height = 0x7f060019;
        public static final int btn_padding = 0x7f06001e;
        public static final int btn_small_padding = 0x7f06001d;
        public static final int btn_v_space = 0x7f060016;
        public static final int btn_width = 0x7f060018;
        public static final int dialog_corners = 0x7f060020;
        public static final int dialog_small_space = 0x7f06001f;
        public static final int dialog_width = 0x7f060021;
        public static final int large_txt = 0x7f060014;
        public static final int medium_txt = 0x7f060013;
        public static final int micro_txt = 0x7f060011;
        public static final int none = 0x7f060010;
        public static final int small_space = 0x7f06000f;
        public static final int small_txt = 0x7f060012;
        public static final int space = 0x7f06000d;
        public static final int stroke_size = 0x7f06000e;
        public static final int text_v_space = 0x7f060015;
    }
    public static final class drawable {
        public static final int bg_subscribe_activity = 0x7f020075;
        public static final int bg_subscribe_activity_content = 0x7f020076;
        public static final int bg_subscribe_activity_neg_btn = 0x7f020077;
        public static final int bg_subscribe_activity_pos_btn = 0x7f020078;
        public static final int box_pressed_top_shadow = 0x7f02007b;
        public static final int box_top_shadow = 0x7f02007c;
        public static final int btn_back_light = 0x7f02007d;
        public static final int common_signin_btn_icon_dark = 0x7f0200a5;
        public static final int common_signin_btn_icon_disabled_dark = 0x7f0200a6;
        public static final int common_signin_btn_icon_disabled_focus_dark = 0x7f0200a7;
        public static final int common_signin_btn_icon_disabled_focus_light = 0x7f0200a8;
        public static final int common_signin_btn_icon_disabled_light = 0x7f0200a9;
        public static final int common_signin_btn_icon_focus_dark = 0x7f0200aa;
        public static final int common_signin_btn_icon_focus_light = 0x7f0200ab;
        public static final int common_signin_btn_icon_light = 0x7f0200ac;
        public static final int common_signin_btn_icon_normal_dark = 0x7f0200ad;
        public static final int common_signin_btn_icon_normal_light = 0x7f0200ae;
        public static final int common_signin_btn_icon_pressed_dark = 0x7f0200af;
        public static final int common_signin_btn_icon_pressed_light = 0x7f0200b0;
        public static final int common_signin_btn_text_dark = 0x7f0200b1;
        public static final int common_signin_btn_text_disabled_dark = 0x7f0200b2;
        public static final int common_signin_btn_text_disabled_focus_dark = 0x7f0200b3;
        public static final int common_signin_btn_text_disabled_focus_light = 0x7f0200b4;
        public static final int common_signin_btn_text_disabled_light = 0x7f0200b5;
        public static final int common_signin_btn_text_focus_dark = 0x7f0200b6;
        public static final int common_signin_btn_text_focus_light = 0x7f0200b7;
        public static final int common_signin_btn_text_light = 0x7f0200b8;
        public static final int common_signin_btn_text_normal_dark = 0x7f0200b9;
        public static final int common_signin_btn_text_normal_light = 0x7f0200ba;
        public static final int common_signin_btn_text_pressed_dark = 0x7f0200bb;
        public static final int common_signin_btn_text_pressed_light = 0x7f0200bc;
        public static final int ic_launcher = 0x7f0200cd;
        public static final int ic_plusone_medium_off_client = 0x7f0200ce;
        public static final int ic_plusone_small_off_client = 0x7f0200cf;
        public static final int ic_plusone_standard_off_client = 0x7f0200d0;
        public static final int ic_plusone_tall_off_client = 0x7f0200d1;
        public static final int rate_contact_box = 0x7f0200d9;
        public static final int rate_contact_btn_bg = 0x7f0200da;
        public static final int rate_contact_edit_text_white_drop = 0x7f0200db;
        public static final int review_mgr_box = 0x7f0200e2;
        public static final int review_mgr_btn_bg = 0x7f0200e3;
        public static final int selector_bottom_box = 0x7f0200e4;
        public static final int splash_screen = 0x7f0200e6;
        public static final int window_overlay = 0x7f0200e7;
    }
    public static final class id {
        public static final int btnCancel = 0x7f050098;
        public static final int btnFiveStar = 0x7f0500a8;
        public static final int btnNever = 0x7f0500a6;
        public static final int btnNotFiveStar = 0x7f0500a7;
        public static final int btnSave = 0x7f050099;
        public static final int btns = 0x7f050091;
        public static final int button1 = 0x7f0500ae;
        public static final int button2 = 0x7f0500af;
        public static final int button3 = 0x7f0500b0;
        public static final int button4 = 0x7f0500b1;
        public static final int contactContent = 0x7f050093;
        public static final int contactEmail = 0x7f050096;
        public static final int contactMessage = 0x7f050097;
        public static final int contactPrompt = 0x7f050095;
        public static final int contactVerify = 0x7f05009a;
        public static final int content = 0x7f05003d;
        public static final int custom_notification = 0x7f05008a;
        public static final int description = 0x7f050071;
        public static final int disclaimer = 0x7f050072;
        public static final int errorMessage = 0x7f050094;
        public static final int faqs = 0x7f05003f;
        public static final int faqsContent = 0x7f050040;
        public static final int faqs_back = 0x7f050041;
        public static final int faqs_back_ic = 0x7f050042;
        public static final int faqs_back_txt = 0x7f050043;
        public static final int hybrid = 0x7f050006;
        public static final int message = 0x7f050090;
        public static final int negativeBtn = 0x7f050074;
        public static final int neutralBtn = 0x7f050092;
        public static final int neverButton = 0x7f0500a2;
        public static final int noButton = 0x7f0500a1;
        public static final int none = 0x7f050003;
        public static final int normal = 0x7f050001;
        public static final int notes = 0x7f050073;
        public static final int notification_image = 0x7f05008b;
        public static final int notification_text = 0x7f05008d;
        public static final int notification_title = 0x7f05008c;
        public static final int positiveBtn = 0x7f050070;
        public static final int progress = 0x7f050046;
        public static final int reviewManagerContent = 0x7f0500a3;
        public static final int reviewManagerIncentive = 0x7f0500a4;
        public static final int reviewManagerPrompt = 0x7f0500a5;
        public static final int satellite = 0x7f050004;
        public static final int scrollView = 0x7f05006f;
        public static final int status = 0x7f050047;
        public static final int subscribePage = 0x7f05006e;
        public static final int table1 = 0x7f05009e;
        public static final int tableRow1 = 0x7f05009f;
        public static final int terrain = 0x7f050005;
        public static final int title = 0x7f050016;
        public static final int titleDivDark = 0x7f05008e;
        public static final int titleDivLight = 0x7f05008f;
        public static final int view = 0x7f05003e;
        public static final int wait = 0x7f05006d;
        public static final int yesButton = 0x7f0500a0;
    }
    public static final class integer {
        public static final int google_play_services_version = 0x7f0a0000;
        public static final int review_mgr_first_appear = 0x7f0a0002;
        public static final int review_mgr_frequency = 0x7f0a0001;
    }
    public static final class layout {
        public static final int activity_faqs = 0x7f030017;
        public static final int activity_splash = 0x7f03001b;
        public static final int activity_subscribe = 0x7f03001c;
        public static final int custom_notification = 0x7f03002b;
        public static final int dialog_custom_message = 0x7f03002c;
        public static final int dialog_rate_contact_us = 0x7f03002d;
        public static final int dialog_rate_contact_us_send = 0x7f03002e;
        public static final int dialog_review = 0x7f030030;
        public static final int dialog_review_manager = 0x7f030031;
        public static final int image_text_test = 0x7f030035;
        public static final int widget_audiorecorder = 0x7f03003e;
    }
    public static final class string {
        public static final int aarki_key = 0x7f080033;
        public static final int aarki_tag = 0x7f080034;
        public static final int app_name = 0x7f08003a;
        public static final int auth_client_needs_enabling_title = 0x7f08002e;
        public static final int auth_client_needs_installation_title = 0x7f08002f;
        public static final int auth_client_needs_update_title = 0x7f080030;
        public static final int auth_client_play_services_err_notification_msg = 0x7f080031;
        public static final int auth_client_requested_by_msg = 0x7f080032;
        public static final int auth_client_using_bad_version_title = 0x7f08002d;
        public static final int billing_version = 0x7f08003d;
        public static final int common_google_play_services_enable_button = 0x7f08001f;
        public static final int common_google_play_services_enable_text = 0x7f08001e;
        public static final int common_google_play_services_enable_title = 0x7f08001d;
        public static final int common_google_play_services_install_button = 0x7f08001c;
        public static final int common_google_play_services_install_text_phone = 0x7f08001a;
        public static final int common_google_play_services_install_text_tablet = 0x7f08001b;
        public static final int common_google_play_services_install_title = 0x7f080019;
        public static final int common_google_play_services_invalid_account_text = 0x7f080025;
        public static final int common_google_play_services_invalid_account_title = 0x7f080024;
        public static final int common_google_play_services_network_error_text = 0x7f080023;
        public static final int common_google_play_services_network_error_title = 0x7f080022;
        public static final int common_google_play_services_unknown_issue = 0x7f080026;
        public static final int common_google_play_services_unsupported_date_text = 0x7f080029;
        public static final int common_google_play_services_unsupported_text = 0x7f080028;
        public static final int common_google_play_services_unsupported_title = 0x7f080027;
        public static final int common_google_play_services_update_button = 0x7f08002a;
        public static final int common_google_play_services_update_text = 0x7f080021;
        public static final int common_google_play_services_update_title = 0x7f080020;
        public static final int common_signin_button_text = 0x7f08002b;
        public static final int common_signin_button_text_long = 0x7f08002c;
        public static final int contact_rate_cancel = 0x7f080049;
        public static final int contact_rate_comments_hint = 0x7f080046;
        public static final int contact_rate_continue = 0x7f080048;
        public static final int contact_rate_email_hint = 0x7f080045;
        public static final int contact_rate_error = 0x7f080044;
        public static final int contact_rate_prompt = 0x7f080043;
        public static final int contact_rate_send = 0x7f08004a;
        public static final int contact_rate_send_error = 0x7f08004c;
        public static final int contact_rate_send_error_email = 0x7f08004d;
        public static final int contact_rate_thank_you = 0x7f08004b;
        public static final int contact_rate_verify_message = 0x7f080047;
        public static final int done = 0x7f08003b;
        public static final int flurry_analytics_id = 0x7f080037;
        public static final int google_analytics_id = 0x7f080038;
        public static final int interstitial_ad_id = 0x7f080039;
        public static final int privacy_policy = 0x7f08003c;
        public static final int review_mgr_five_star_no = 0x7f080041;
        public static final int review_mgr_five_star_yes = 0x7f080040;
        public static final int review_mgr_incentive = 0x7f08003f;
        public static final int review_mgr_message = 0x7f08003e;
        public static final int review_mgr_never = 0x7f080042;
        public static final int subscribe_load = 0x7f080054;
        public static final int subscription_description = 0x7f08004f;
        public static final int subscription_disclaimer = 0x7f080050;
        public static final int subscription_negbtn = 0x7f080053;
        public static final int subscription_notes = 0x7f080051;
        public static final int subscription_posbtn = 0x7f080052;
        public static final int subscription_title = 0x7f08004e;
        public static final int tapjoy_id = 0x7f080035;
        public static final int tapjoy_key = 0x7f080036;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f090002;
        public static final int AppDialog = 0x7f090007;
        public static final int AppReviewManagerDialog = 0x7f090006;
        public static final int AppTheme = 0x7f090003;
        public static final int NotificationText = 0x7f090004;
        public static final int NotificationTitle = 0x7f090005;
    }
    public static final class styleable {
        /** Attributes that can be used with a AdsAttrs
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <tr><th>Attribute</th></tr>
           <tr><td><code>{@link #AdsAttrs_adSize com.evnoza:adSize}</code></td></tr>
           <tr><td><code>{@link #AdsAttrs_adSizes com.evnoza:adSizes}</code></td></tr>
           <tr><td><code>{@link #AdsAttrs_adUnitId com.evnoza:adUnitId}</code></td></tr>
           </table>
           @see #AdsAttrs_adSize
           @see #AdsAttrs_adSizes
           @see #AdsAttrs_adUnitId
         */
        public static final int[] AdsAttrs = { 0x7f010012, 0x7f010013, 0x7f010014 };
        /**
          <p>This symbol is the offset where the {@link com.evnoza.R.attr#adSize}
          attribute's value can be found in the {@link #AdsAttrs} array.
          @see #AdsAttrs
         */
        public static final int AdsAttrs_adSize = 0x00000000;
        /**
          <p>This symbol is the offset where the {@link com.evnoza.R.attr#adSizes}
          attribute's value can be found in the {@link #AdsAttrs} array.
          @see #AdsAttrs
         */
        public static final int AdsAttrs_adSizes = 0x00000001;
        /**
          <p>This symbol is the offset where the {@link com.evnoza.R.attr#adUnitId}
          attribute's value can be found in the {@link #AdsAttrs} array.
          @see #AdsAttrs
         */
        public static final int AdsAttrs_adUnitId = 0x00000002;
        /** Attributes that can be used with a Gridlayout
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <tr><th>Attribute</th></tr>
           <tr><td><code>{@link #Gridlayout_cols com.evnoza:cols}</code></td></tr>
           <tr><td><code>{@link #Gridlayout_rows com.evnoza:rows}</code></td></tr>
           </table>
           @see #Gridlayout_cols
           @see #Gridlayout_rows
         */
        public static final int[] Gridlayout = { 0x7f010023, 0x7f010024 };
        /**
          <p>This symbol is the offset where the {@link com.evnoza.R.attr#cols}
          attribute's value can be found in the {@link #Gridlayout} array.
          @see #Gridlayout
         */
        public static final int Gridlayout_cols = 0x00000000;
        /**
          <p>This symbol is the offset where the {@link com.evnoza.R.attr#rows}
          attribute's value can be found in the {@link #Gridlayout} array.
          @see #Gridlayout
         */
        public static final int Gridlayout_rows = 0x00000001;
        /** Attributes that can be used with a Gridlayout_Layout
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <tr><th>Attribute</th></tr>
           <tr><td><code>{@link #Gridlayout_Layout_layout_ColEnd com.evnoza:layout_ColEnd}</code></td></tr>
           <tr><td><code>{@link #Gridlayout_Layout_layout_ColStart com.evnoza:layout_ColStart}</code></td></tr>
           <tr><td><code>{@link #Gridlayout_Layout_layout_RowEnd com.evnoza:layout_RowEnd}</code></td></tr>
           <tr><td><code>{@link #Gridlayout_Layout_layout_RowStart com.evnoza:layout_RowStart}</code></td></tr>
           </table>
           @see #Gridlayout_Layout_layout_ColEnd
           @see #Gridlayout_Layout_layout_ColStart
           @see #Gridlayout_Layout_layout_RowEnd
           @see #Gridlayout_Layout_layout_RowStart
         */
        public static final int[] Gridlayout_Layout = { 0x7f010025, 0x7f010026, 0x7f010027, 0x7f010028 };
        /**
          <p>This symbol is the offset where the {@link com.evnoza.R.attr#layout_ColEnd}
          attribute's value can be found in the {@link #Gridlayout_Layout} array.
          @see #Gridlayout_Layout
         */
        public static final int Gridlayout_Layout_layout_ColEnd = 0x00000001;
        /**
          <p>This symbol is the offset where the {@link com.evnoza.R.attr#layout_ColStart}
          attribute's value can be found in the {@link #Gridlayout_Layout} array.
          @see #Gridlayout_Layout
         */
        public static final int Gridlayout_Layout_layout_ColStart = 0x00000000;
        /**
          <p>This symbol is the offset where the {@link com.evnoza.R.attr#layout_RowEnd}
          attribute's value can be found in the {@link #Gridlayout_Layout} array.
          @see #Gridlayout_Layout
         */
        public static final int Gridlayout_Layout_layout_RowEnd = 0x00000003;
        /**
          <p>This symbol is the offset where the {@link com.evnoza.R.attr#layout_RowStart}
          attribute's value can be found in the {@link #Gridlayout_Layout} array.
          @see #Gridlayout_Layout
         */
        public static final int Gridlayout_Layout_layout_RowStart = 0x00000002;
        /** Attributes that can be used with a MapAttrs
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <tr><th>Attribute</th></tr>
           <tr><td><code>{@link #MapAttrs_cameraBearing com.evnoza:cameraBearing}</code></td></tr>
           <tr><td><code>{@link #MapAttrs_cameraTargetLat com.evnoza:cameraTargetLat}</code></td></tr>
           <tr><td><code>{@link #MapAttrs_cameraTargetLng com.evnoza:cameraTargetLng}</code></td></tr>
           <tr><td><code>{@link #MapAttrs_cameraTilt com.evnoza:cameraTilt}</code></td></tr>
           <tr><td><code>{@link #MapAttrs_cameraZoom com.evnoza:cameraZoom}</code></td></tr>
           <tr><td><code>{@link #MapAttrs_mapType com.evnoza:mapType}</code></td></tr>
           <tr><td><code>{@link #MapAttrs_uiCompass com.evnoza:uiCompass}</code></td></tr>
           <tr><td><code>{@link #MapAttrs_uiRotateGestures com.evnoza:uiRotateGestures}</code></td></tr>
           <tr><td><code>{@link #MapAttrs_uiScrollGestures com.evnoza:uiScrollGestures}</code></td></tr>
           <tr><td><code>{@link #MapAttrs_uiTiltGestures com.evnoza:uiTiltGestures}</code></td></tr>
           <tr><td><code>{@link #MapAttrs_uiZoomControls com.evnoza:uiZoomControls}</code></td></tr>
           <tr><td><code>{@link #MapAttrs_uiZoomGestures com.evnoza:uiZoomGestures}</code></td></tr>
           <tr><td><code>{@link #MapAttrs_useViewLifecycle com.evnoza:useViewLifecycle}</code></td></tr>
           <tr><td><code>{@link #MapAttrs_zOrderOnTop com.evnoza:zOrderOnTop}</code></td></tr>
           </table>
           @see #MapAttrs_cameraBearing
           @see #MapAttrs_cameraTargetLat
           @see #MapAttrs_cameraTargetLng
           @see #MapAttrs_cameraTilt
           @see #MapAttrs_cameraZoom
           @see #MapAttrs_mapType
           @see #MapAttrs_uiCompass
           @see #MapAttrs_uiRotateGestures
           @see #MapAttrs_uiScrollGestures
           @see #MapAttrs_uiTiltGestures
           @see #MapAttrs_uiZoomControls
           @see #MapAttrs_uiZoomGestures
           @see #MapAttrs_useViewLifecycle
           @see #MapAttrs_zOrderOnTop
         */
        public static final int[] MapAttrs = { 0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022 };
        /**
          <p>This symbol is the offset where the {@link com.evnoza.R.attr#cameraBearing}
          attribute's value can be found in the {@link #MapAttrs} array.
          @see #MapAttrs
         */
        public static final int MapAttrs_cameraBearing = 0x00000001;
        /**
          <p>This symbol is the offset where the {@link com.evnoza.R.attr#cameraTargetLat}
          attribute's value can be found in the {@link #MapAttrs} array.
          @see #MapAttrs
         */
        public static final int MapAttrs_cameraTargetLat = 0x00000002;
        /**
          <p>This symbol is the offset where the {@link com.evnoza.R.attr#cameraTargetLng}
          attribute's value can be found in the {@link #MapAttrs} array.
          @see #MapAttrs
         */
        public static final int MapAttrs_cameraTargetLng = 0x00000003;
        /**
          <p>This symbol is the offset where the {@link com.evnoza.R.attr#cameraTilt}
          attribute's value can be found in the {@link #MapAttrs} array.
          @see #MapAttrs
         */
        public static final int MapAttrs_cameraTilt = 0x00000004;
        /**
          <p>This symbol is the offset where the {@link com.evnoza.R.attr#cameraZoom}
          attribute's value can be found in the {@link #MapAttrs} array.
          @see #MapAttrs
         */
        public static final int MapAttrs_cameraZoom = 0x00000005;
        /**
          <p>This symbol is the offset where the {@link com.evnoza.R.attr#mapType}
          attribute's value can be found in the {@link #MapAttrs} array.
          @see #MapAttrs
         */
        public static final int MapAttrs_mapType = 0x00000000;
        /**
          <p>This symbol is the offset where the {@link com.evnoza.R.attr#uiCompass}
          attribute's value can be found in the {@link #MapAttrs} array.
          @see #MapAttrs
         */
        public static final int MapAttrs_uiCompass = 0x00000006;
        /**
          <p>This symbol is the offset where the {@link com.evnoza.R.attr#uiRotateGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
          @see #MapAttrs
         */
        public static final int MapAttrs_uiRotateGestures = 0x00000007;
        /**
          <p>This symbol is the offset where the {@link com.evnoza.R.attr#uiScrollGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
          @see #MapAttrs
         */
        public static final int MapAttrs_uiScrollGestures = 0x00000008;
        /**
          <p>This symbol is the offset where the {@link com.evnoza.R.attr#uiTiltGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
          @see #MapAttrs
         */
        public static final int MapAttrs_uiTiltGestures = 0x00000009;
        /**
          <p>This symbol is the offset where the {@link com.evnoza.R.attr#uiZoomControls}
          attribute's value can be found in the {@link #MapAttrs} array.
          @see #MapAttrs
         */
        public static final int MapAttrs_uiZoomControls = 0x0000000a;
        /**
          <p>This symbol is the offset where the {@link com.evnoza.R.attr#uiZoomGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
          @see #MapAttrs
         */
        public static final int MapAttrs_uiZoomGestures = 0x0000000b;
        /**
          <p>This symbol is the offset where the {@link com.evnoza.R.attr#useViewLifecycle}
          attribute's value can be found in the {@link #MapAttrs} array.
          @see #MapAttrs
         */
        public static final int MapAttrs_useViewLifecycle = 0x0000000c;
        /**
          <p>This symbol is the offset where the {@link com.evnoza.R.attr#zOrderOnTop}
          attribute's value can be found in the {@link #MapAttrs} array.
          @see #MapAttrs
         */
        public static final int MapAttrs_zOrderOnTop = 0x0000000d;
    };
}
