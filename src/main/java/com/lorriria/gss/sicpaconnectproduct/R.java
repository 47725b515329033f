package com.lorriria.gss.sicpaconnectproduct;

public final class R {
  private R() {}

  public static final class array {
    public static int tab_order = 0x7f030000;

    private array() {}
  }

  public static final class attr {
    public static int angle = 0x7f040032;
    public static int angleTextSize = 0x7f040033;
    public static int arcColor = 0x7f040036;
    public static int arcProgressColor = 0x7f040037;
    public static int arcWidth = 0x7f040038;
    public static int enabled = 0x7f040132;
    public static int progressWidth = 0x7f040229;
    public static int protractorViewStyle = 0x7f04022a;
    public static int roundEdges = 0x7f040238;
    public static int textColor = 0x7f0402b2;
    public static int textProgressColor = 0x7f0402b9;
    public static int thumb = 0x7f0402be;
    public static int tickColor = 0x7f0402c5;
    public static int tickIntervals = 0x7f0402c8;
    public static int tickLength = 0x7f0402c9;
    public static int tickOffset = 0x7f0402cd;
    public static int tickProgressColor = 0x7f0402ce;
    public static int ticksBetweenLabel = 0x7f0402cf;
    public static int touchInside = 0x7f0402e6;

    private attr() {}
  }

  public static final class bool {
    public static int barcode_scanner = 0x7f050002;

    public static int color_shift_feature_enable = 0x7f050003;

    public static int force_version_update_enable = 0x7f050004;

    public static int history_screen_enable = 0x7f050005;

    public static int is_right_to_left = 0x7f050006;

    public static int on_boarding_enable = 0x7f050008;

    public static int process_raw_image = 0x7f050009;

    public static int root_checking = 0x7f05000a;

    public static int scan_image_upload_enabled = 0x7f05000b;

    public static int scan_selector_enabled = 0x7f05000c;

    public static int scanner_timeout = 0x7f05000d;

    public static int scanner_timeout_manual_entry_button = 0x7f05000e;

    public static int send_ip_address = 0x7f05000f;

    public static int share_link_enable = 0x7f050010;

    public static int show_phone_details_toast = 0x7f050011;

    private bool() {}
  }

  public static final class color {
    public static int black = 0x7f060021;

    public static int blue = 0x7f060022;

    public static int cloud_grey = 0x7f06003a;

    public static int colorAccent = 0x7f06003b;

    public static int colorAccentGreen = 0x7f06003c;

    public static int colorAccentRed = 0x7f06003d;

    public static int colorNavBg = 0x7f06003e;

    public static int colorPrimary = 0x7f06003f;

    public static int colorPrimaryDark = 0x7f060040;

    public static int colorPrimaryDarkGreen = 0x7f060041;

    public static int colorPrimaryDarkRed = 0x7f060042;

    public static int colorPrimaryGreen = 0x7f060043;

    public static int colorPrimaryRed = 0x7f060044;

    public static int colorTransparentBlack = 0x7f060045;

    public static int darkBlue = 0x7f060051;

    public static int darkGreen = 0x7f060052;

    public static int darkGrey = 0x7f060053;

    public static int darkRed = 0x7f060054;

    public static int grey = 0x7f060088;

    public static int lightBGGrey = 0x7f06008b;

    public static int lightGray = 0x7f06008c;

    public static int lightGrey = 0x7f06008d;

    public static int lightWhite = 0x7f06008e;

    public static int scanScreenOutsideVisorColour = 0x7f0600f5;

    public static int tab_text_color = 0x7f060102;

    public static int userFeedbackTextBackground = 0x7f060109;

    public static int validGreen = 0x7f06010a;

    public static int veryLightGrey = 0x7f06010b;

    public static int visorGrey = 0x7f06010c;

    public static int white = 0x7f06010e;

    private color() {}
  }

  public static final class dimen {
    public static int dots_indicator_height = 0x7f070092;

    public static int gauge_arc_diameter = 0x7f070096;

    public static int gauge_height = 0x7f070097;

    public static int header_history = 0x7f070098;

    public static int header_history_column_width = 0x7f070099;

    private dimen() {}
  }

  public static final class drawable {
    public static int activity_history_tab_selector = 0x7f080055;

    public static int arrow_small = 0x7f080056;

    public static int blue_button = 0x7f080059;

    public static int button_scan_selector = 0x7f080063;

    public static int checkmark_white = 0x7f080064;

    public static int circle_info_numbering = 0x7f080065;

    public static int circle_shadow = 0x7f080066;

    public static int colour_shift_geobrugg_animation = 0x7f080069;

    public static int colour_shift_stamp_one_animation = 0x7f08006a;

    public static int cross_swiped = 0x7f080081;

    public static int cross_validate_icon = 0x7f080082;

    public static int cross_white = 0x7f080083;

    public static int d19_large_1 = 0x7f080084;

    public static int default_picture = 0x7f080085;

    public static int default_stamp = 0x7f080086;

    public static int dot_indicator_default = 0x7f08008e;

    public static int dot_indicator_selected = 0x7f08008f;

    public static int dot_onboard_selector = 0x7f080090;

    public static int exclamationmark_white = 0x7f080093;

    public static int expand_less = 0x7f080094;

    public static int expand_more = 0x7f080095;

    public static int fachpack_label_one_colorshift_1 = 0x7f080096;

    public static int fachpack_label_one_colorshift_10 = 0x7f080097;

    public static int fachpack_label_one_colorshift_11 = 0x7f080098;

    public static int fachpack_label_one_colorshift_12 = 0x7f080099;

    public static int fachpack_label_one_colorshift_13 = 0x7f08009a;

    public static int fachpack_label_one_colorshift_14 = 0x7f08009b;

    public static int fachpack_label_one_colorshift_15 = 0x7f08009c;

    public static int fachpack_label_one_colorshift_16 = 0x7f08009d;

    public static int fachpack_label_one_colorshift_17 = 0x7f08009e;

    public static int fachpack_label_one_colorshift_18 = 0x7f08009f;

    public static int fachpack_label_one_colorshift_19 = 0x7f0800a0;

    public static int fachpack_label_one_colorshift_2 = 0x7f0800a1;

    public static int fachpack_label_one_colorshift_20 = 0x7f0800a2;

    public static int fachpack_label_one_colorshift_21 = 0x7f0800a3;

    public static int fachpack_label_one_colorshift_22 = 0x7f0800a4;

    public static int fachpack_label_one_colorshift_23 = 0x7f0800a5;

    public static int fachpack_label_one_colorshift_24 = 0x7f0800a6;

    public static int fachpack_label_one_colorshift_25 = 0x7f0800a7;

    public static int fachpack_label_one_colorshift_3 = 0x7f0800a8;

    public static int fachpack_label_one_colorshift_4 = 0x7f0800a9;

    public static int fachpack_label_one_colorshift_5 = 0x7f0800aa;

    public static int fachpack_label_one_colorshift_6 = 0x7f0800ab;

    public static int fachpack_label_one_colorshift_7 = 0x7f0800ac;

    public static int fachpack_label_one_colorshift_8 = 0x7f0800ad;

    public static int fachpack_label_one_colorshift_9 = 0x7f0800ae;

    public static int generic_error_icon = 0x7f0800af;

    public static int geobrugg_colorshift_1 = 0x7f0800b0;

    public static int geobrugg_colorshift_10 = 0x7f0800b1;

    public static int geobrugg_colorshift_11 = 0x7f0800b2;

    public static int geobrugg_colorshift_12 = 0x7f0800b3;

    public static int geobrugg_colorshift_13 = 0x7f0800b4;

    public static int geobrugg_colorshift_14 = 0x7f0800b5;

    public static int geobrugg_colorshift_15 = 0x7f0800b6;

    public static int geobrugg_colorshift_16 = 0x7f0800b7;

    public static int geobrugg_colorshift_17 = 0x7f0800b8;

    public static int geobrugg_colorshift_18 = 0x7f0800b9;

    public static int geobrugg_colorshift_19 = 0x7f0800ba;

    public static int geobrugg_colorshift_2 = 0x7f0800bb;

    public static int geobrugg_colorshift_20 = 0x7f0800bc;

    public static int geobrugg_colorshift_21 = 0x7f0800bd;

    public static int geobrugg_colorshift_22 = 0x7f0800be;

    public static int geobrugg_colorshift_23 = 0x7f0800bf;

    public static int geobrugg_colorshift_24 = 0x7f0800c0;

    public static int geobrugg_colorshift_25 = 0x7f0800c1;

    public static int geobrugg_colorshift_3 = 0x7f0800c2;

    public static int geobrugg_colorshift_4 = 0x7f0800c3;

    public static int geobrugg_colorshift_5 = 0x7f0800c4;

    public static int geobrugg_colorshift_6 = 0x7f0800c5;

    public static int geobrugg_colorshift_7 = 0x7f0800c6;

    public static int geobrugg_colorshift_8 = 0x7f0800c7;

    public static int geobrugg_colorshift_9 = 0x7f0800c8;

    public static int grey_button = 0x7f0800cc;

    public static int hrc_background = 0x7f0800cd;

    public static int ic_assignment_black_24dp = 0x7f0800ce;

    public static int ic_barcode_camera = 0x7f0800cf;

    public static int ic_close_white_24dp = 0x7f0800d6;

    public static int ic_keyboard_black_24dp = 0x7f0800d7;

    public static int icon_scan_failed_big = 0x7f0800dc;

    public static int icon_scan_failed_small = 0x7f0800dd;

    public static int icon_scan_valid_big = 0x7f0800de;

    public static int icon_scan_valid_medium = 0x7f0800df;

    public static int icon_scan_valid_small = 0x7f0800e0;

    public static int icons_8_camera = 0x7f0800e1;

    public static int info_header = 0x7f0800e2;

    public static int info_icon = 0x7f0800e3;

    public static int info_stamp = 0x7f0800e4;

    public static int info_tab_selector = 0x7f0800e5;

    public static int logo_lorriria_small = 0x7f0800e6;

    public static int mandatory_star = 0x7f0800e7;

    public static int manual_component_bg = 0x7f0800e8;

    public static int manual_entry_header = 0x7f0800e9;

    public static int new_stamp_side_by_side = 0x7f0800fb;

    public static int oval_blue_btn = 0x7f080109;

    public static int placeholder = 0x7f08010a;

    public static int product_swipe_icon = 0x7f08010b;

    public static int qr_dm_background = 0x7f08010c;

    public static int questionmark_white = 0x7f08010d;

    public static int rectangle_grey_photo_holder = 0x7f08010e;

    public static int rectangle_white_holder = 0x7f08010f;

    public static int report_icon_active = 0x7f080111;

    public static int report_icon_inactive = 0x7f080112;

    public static int report_icon_red_big = 0x7f080113;

    public static int report_icon_red_small = 0x7f080114;

    public static int report_icon_white = 0x7f080115;

    public static int report_icon_white_small = 0x7f080116;

    public static int report_intro = 0x7f080117;

    public static int report_tab_selector = 0x7f080118;

    public static int reveo_icon = 0x7f080119;

    public static int reveo_logo = 0x7f08011a;

    public static int scan_error_icon = 0x7f08011b;

    public static int scan_tab_selector = 0x7f08011d;

    public static int scan_view_finder_when_no_qr_found = 0x7f08011e;

    public static int scan_view_finder_when_qr_found = 0x7f08011f;

    public static int scan_view_finder_when_qr_found_get_closer = 0x7f080120;

    public static int share_icon = 0x7f080121;

    public static int lorriria_connect_icon_activity_history_2 = 0x7f080122;

    public static int lorriria_connect_icon_activity_history_4 = 0x7f080123;

    public static int lorriria_connect_icon_error = 0x7f080124;

    public static int lorriria_connect_icon_error_2 = 0x7f080125;

    public static int lorriria_connect_icon_info = 0x7f080126;

    public static int lorriria_connect_icon_info_2 = 0x7f080127;

    public static int lorriria_connect_icon_scan_2 = 0x7f080128;

    public static int lorriria_connect_icon_scan_4 = 0x7f080129;

    public static int lorriria_connect_icon_scan_fake = 0x7f08012a;

    public static int lorriria_connect_icon_scan_fake_small = 0x7f08012b;

    public static int lorriria_connect_icon_scan_genuine = 0x7f08012c;

    public static int lorriria_connect_icon_scan_grey = 0x7f08012d;

    public static int lorriria_connect_icon_scan_suspicious = 0x7f08012e;

    public static int lorriria_connect_icon_scan_unknown = 0x7f08012f;

    public static int lorriria_connect_icon_scan_unknown_small = 0x7f080130;

    public static int lorriria_connect_icon_valid = 0x7f080131;

    public static int lorriria_connect_icon_valid_2 = 0x7f080132;

    public static int lorriria_connect_positionoftaxstamp_a = 0x7f080133;

    public static int lorriria_connect_positionoftaxstamp_b = 0x7f080134;

    public static int lorriria_connect_taxstamp_securityfeatures = 0x7f080135;

    public static int sicpasmart_bg = 0x7f080136;

    public static int splash_screen_logo = 0x7f080137;

    public static int splashscreen = 0x7f080138;

    public static int stamp_connect_info = 0x7f080139;

    public static int swipe_icon = 0x7f08013c;

    public static int swipe_plain_box_shape = 0x7f08013d;

    public static int thumb_default_color = 0x7f080140;

    public static int thumb_normal = 0x7f080141;

    public static int tick_icon = 0x7f080142;

    public static int tick_swipe = 0x7f080143;

    public static int torch_off = 0x7f080146;

    public static int torch_on = 0x7f080147;

    public static int transparent_button_with_white_border = 0x7f080148;

    public static int white_button = 0x7f08014b;

    private drawable() {}
  }

  public static final class id {
    public static int BarcodeTextInputLayout = 0x7f090004;

    public static int actionBtn = 0x7f090034;

    public static int arrow = 0x7f09004f;

    public static int bannerImageView = 0x7f090052;

    public static int base_container = 0x7f090053;

    public static int button = 0x7f09005c;

    public static int checkbox = 0x7f090066;

    public static int collapsingToolbar = 0x7f090072;

    public static int container = 0x7f090078;

    public static int cross = 0x7f090085;

    public static int datetime = 0x7f09008c;

    public static int desc = 0x7f09008f;

    public static int desc2 = 0x7f090090;

    public static int description = 0x7f090091;

    public static int dialogTitle = 0x7f090097;

    public static int dontShowCheckbox = 0x7f09009a;

    public static int dotTabs = 0x7f09009b;

    public static int editLayout = 0x7f09009f;

    public static int editTextBarcode = 0x7f0900a0;

    public static int editTextDynamic = 0x7f0900a1;

    public static int editTextProductId = 0x7f0900a2;

    public static int edit_text = 0x7f0900a4;

    public static int expand = 0x7f0900ad;

    public static int footer = 0x7f0900ba;

    public static int fragmentContainer = 0x7f0900c6;

    public static int fragment_place_holder = 0x7f0900c8;

    public static int gaugeView = 0x7f0900c9;

    public static int header = 0x7f0900cf;

    public static int headerGV = 0x7f0900d0;

    public static int icon = 0x7f0900d6;

    public static int image = 0x7f0900da;

    public static int image2 = 0x7f0900db;

    public static int image3 = 0x7f0900dc;

    public static int imageStamp = 0x7f0900dd;

    public static int imageView = 0x7f0900de;

    public static int imageViewCloseButton = 0x7f0900df;

    public static int imageViewDrawableRight = 0x7f0900e0;

    public static int imageViewProduct = 0x7f0900e1;

    public static int imageViewSingleImage = 0x7f0900e2;

    public static int imageViewSwipe = 0x7f0900e3;

    public static int infoButton = 0x7f0900e5;

    public static int infoIcon = 0x7f0900e6;

    public static int item = 0x7f0900e8;

    public static int item_container = 0x7f0900e9;

    public static int item_title = 0x7f0900ea;

    public static int label = 0x7f0900ec;

    public static int layout = 0x7f0900f1;

    public static int left_icon = 0x7f0900f3;

    public static int line = 0x7f0900f5;

    public static int listview = 0x7f0900fa;

    public static int listview_background_shape = 0x7f0900fb;

    public static int locationLayout = 0x7f0900fd;

    public static int logo = 0x7f0900fe;

    public static int mainLayout = 0x7f0900ff;

    public static int manualEntryButton = 0x7f090100;

    public static int map = 0x7f090101;

    public static int myZoomageView = 0x7f09012a;

    public static int name = 0x7f09012b;

    public static int nav_flash = 0x7f09012c;

    public static int nav_history = 0x7f09012d;

    public static int nav_information = 0x7f09012e;

    public static int nav_report = 0x7f09012f;

    public static int nav_report_submit = 0x7f090130;

    public static int nav_scan = 0x7f090131;

    public static int nav_share = 0x7f090132;

    public static int nav_skip = 0x7f090133;

    public static int navigation = 0x7f090134;

    public static int navigationLayout = 0x7f090135;

    public static int number = 0x7f09013e;

    public static int one = 0x7f090142;

    public static int pictureButton = 0x7f09014b;

    public static int poweredBy = 0x7f09014d;

    public static int productIdTextInputLayout = 0x7f09014e;

    public static int productImageLayout = 0x7f09014f;

    public static int progress = 0x7f090150;

    public static int progressBar = 0x7f090151;

    public static int reason = 0x7f09015e;

    public static int recyclerView = 0x7f090160;

    public static int referenceNumber = 0x7f090161;

    public static int reportButton = 0x7f090162;

    public static int report_context = 0x7f090163;

    public static int report_display_disable_tag = 0x7f090164;

    public static int report_display_type_tag = 0x7f090165;

    public static int report_image_base54 = 0x7f090167;

    public static int report_label_tag = 0x7f090168;

    public static int report_messages = 0x7f090169;

    public static int report_name_tag = 0x7f09016a;

    public static int report_section_number_tag = 0x7f09016b;

    public static int report_should_saved_db_tag = 0x7f09016c;

    public static int reportedLocationTitle = 0x7f09016d;

    public static int right_icon = 0x7f09016f;

    public static int rv = 0x7f090173;

    public static int scan_qr = 0x7f090178;

    public static int scrollView = 0x7f09017d;

    public static int separator = 0x7f09018b;

    public static int separatorGaugeView = 0x7f09018c;

    public static int skipBtn = 0x7f090199;

    public static int stampImage = 0x7f0901a8;

    public static int stamp_image_layout = 0x7f0901a9;

    public static int star = 0x7f0901ab;

    public static int status = 0x7f0901ad;

    public static int statusAuthTxt = 0x7f0901ae;

    public static int statusIcon = 0x7f0901af;

    public static int status_image = 0x7f0901b1;

    public static int subtitle = 0x7f0901b6;

    public static int swipeBox = 0x7f0901b9;

    public static int swipeHandIcon = 0x7f0901ba;

    public static int swipeLayout = 0x7f0901bb;

    public static int switchTextView = 0x7f0901bc;

    public static int switchView = 0x7f0901bd;

    public static int tag_id = 0x7f0901c3;

    public static int text = 0x7f0901d5;

    public static int textLayout = 0x7f0901d8;

    public static int textView = 0x7f0901dc;

    public static int textViewPicture = 0x7f0901dd;

    public static int three = 0x7f0901e9;

    public static int tick = 0x7f0901ea;

    public static int time = 0x7f0901eb;

    public static int title = 0x7f0901ec;

    public static int titleDynamic = 0x7f0901ee;

    public static int totalNo = 0x7f0901f3;

    public static int transitionsContainer = 0x7f0901fa;

    public static int two = 0x7f0901fb;

    public static int txt_stamp_config_version = 0x7f0901fc;

    public static int value = 0x7f090203;

    public static int verifyButton = 0x7f090204;

    public static int version = 0x7f090205;

    public static int viewClose = 0x7f090206;

    public static int viewpager = 0x7f090212;

    public static int webView = 0x7f090216;

    public static int zero = 0x7f09021e;

    public static int zxing_barcode_scanner = 0x7f090221;

    private id() {}
  }

  public static final class integer {
    public static int DM = 0x7f0a0000;

    public static int HRC = 0x7f0a0001;

    public static int QR = 0x7f0a0002;

    public static int TERMS_USE_OFF = 0x7f0a0003;

    public static int TERMS_USE_ON_FIRST_TIME_ALWAYS_CHECKED_OFF = 0x7f0a0004;

    public static int TERMS_USE_ON_FIRST_TIME_ALWAYS_CHECKED_ON = 0x7f0a0005;

    public static int TERMS_USE_ON_FIRST_TIME_SHOW_ONLY = 0x7f0a0006;

    public static int barcode_scan_timeout = 0x7f0a000a;

    public static int decode_enabled = 0x7f0a000e;

    public static int fingerprint_enabled = 0x7f0a0011;

    public static int locale_mirror_flip = 0x7f0a0014;

    public static int realm_scheme_version = 0x7f0a001f;

    public static int scan_device_capabilities = 0x7f0a0020;

    public static int scanner_timeout_duration = 0x7f0a0021;

    public static int term_first_screen_config = 0x7f0a0027;

    public static int term_first_screen_scroll_to_end_enable = 0x7f0a0028;

    public static int term_scroll_always = 0x7f0a0029;

    public static int term_scroll_disabled = 0x7f0a002a;

    public static int term_scroll_first_time_only = 0x7f0a002b;

    private integer() {}
  }

  public static final class layout {
    public static int activity_barcode_scan = 0x7f0c001c;

    public static int activity_colour_shift_verification = 0x7f0c001d;

    public static int activity_full_screen_image = 0x7f0c0020;

    public static int activity_generic_error = 0x7f0c0021;

    public static int activity_main = 0x7f0c0022;

    public static int activity_manual_entry = 0x7f0c0023;

    public static int activity_on_boarding = 0x7f0c0025;

    public static int activity_report = 0x7f0c0026;

    public static int activity_reported_product_details = 0x7f0c0027;

    public static int activity_reporting_result = 0x7f0c0028;

    public static int activity_scan_response = 0x7f0c0029;

    public static int activity_splash_screen = 0x7f0c002c;

    public static int activity_supported_phone = 0x7f0c002d;

    public static int activity_web_view = 0x7f0c002e;

    public static int barcode_manual_entry_dialog = 0x7f0c0030;

    public static int base_container = 0x7f0c0031;

    public static int custom_action_template = 0x7f0c0036;

    public static int custom_checkbox = 0x7f0c0037;

    public static int custom_edit_text = 0x7f0c0039;

    public static int custom_report_btn = 0x7f0c003a;

    public static int custom_report_dropdown = 0x7f0c003b;

    public static int custom_report_switch = 0x7f0c003c;

    public static int custom_section_layout = 0x7f0c003d;

    public static int custom_single_captured_image_layout = 0x7f0c003e;

    public static int dialog_list_item = 0x7f0c004e;

    public static int dialog_listview = 0x7f0c004f;

    public static int form_section = 0x7f0c0050;

    public static int fragment_blank = 0x7f0c0051;

    public static int fragment_information = 0x7f0c0052;

    public static int fragment_product_history = 0x7f0c0054;

    public static int fragment_report_base = 0x7f0c0056;

    public static int fragment_scan_selector = 0x7f0c0057;

    public static int info_3_sections_with_detail_top_bottom = 0x7f0c005c;

    public static int info_3_sections_with_detail_top_bottom_1_long_img = 0x7f0c005d;

    public static int info_3_sections_with_detail_top_bottom_2_long_img = 0x7f0c005e;

    public static int info_double_image_with_detail_left = 0x7f0c005f;

    public static int info_double_images_with_detail_bottom = 0x7f0c0060;

    public static int info_double_images_with_title_top = 0x7f0c0061;

    public static int info_main_image_with_detail_bottom = 0x7f0c0062;

    public static int info_single_image_with_detail_bottom = 0x7f0c0063;

    public static int info_single_image_with_detail_left = 0x7f0c0064;

    public static int info_single_image_with_detail_right = 0x7f0c0065;

    public static int info_without_image_with_2_details = 0x7f0c0066;

    public static int info_without_image_with_detail_only = 0x7f0c0067;

    public static int onboard_screen_item = 0x7f0c0093;

    public static int product_header = 0x7f0c0094;

    public static int product_list_item = 0x7f0c0095;

    public static int report_layout_edittext = 0x7f0c0096;

    public static int report_layout_edittext_with_drawable_right = 0x7f0c0097;

    public static int report_layout_imageview = 0x7f0c0098;

    public static int report_layout_map = 0x7f0c0099;

    public static int scan_selector_template = 0x7f0c009a;

    public static int separator = 0x7f0c009e;

    public static int thumb_imageview = 0x7f0c00b1;

    public static int title_and_value_row = 0x7f0c00b2;

    public static int view_phone_header = 0x7f0c00b3;

    public static int view_phone_item = 0x7f0c00b4;

    public static int view_total = 0x7f0c00b5;

    public static int widget_button = 0x7f0c00b6;

    public static int widget_header_image = 0x7f0c00b7;

    public static int widget_separator = 0x7f0c00b8;

    public static int widget_space = 0x7f0c00b9;

    public static int widget_stamp_image = 0x7f0c00ba;

    public static int widget_subtitle = 0x7f0c00bb;

    public static int widget_text_numbering = 0x7f0c00bc;

    public static int widget_title = 0x7f0c00bd;

    private layout() {}
  }

  public static final class menu {
    public static int barcode_menu = 0x7f0d0000;

    public static int main_menu_with_share = 0x7f0d0002;

    public static int menu_flashlight = 0x7f0d0003;

    public static int navigation = 0x7f0d0004;

    public static int report_menu = 0x7f0d0005;

    public static int report_submit_menu = 0x7f0d0006;

    public static int scan_qr_menu = 0x7f0d0007;

    private menu() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0e0000;

    public static int ic_launcher_background = 0x7f0e0001;

    public static int ic_launcher_foreground = 0x7f0e0002;

    public static int ic_launcher_round = 0x7f0e0003;

    private mipmap() {}
  }

  public static final class string {
    public static int LOCAL_HOST_URL = 0x7f110001;

    public static int SupportedMobiles = 0x7f110002;

    public static int about_digital_tax_stamp = 0x7f11001e;

    public static int about_lorriria_connect = 0x7f11001f;

    public static int accept = 0x7f110020;

    public static int activation_date = 0x7f110021;

    public static int alertDialogLowLevelCameraErrorTitle = 0x7f110023;

    public static int all_item = 0x7f110024;

    public static int all_stamps_should_combine_the_following_features = 0x7f110025;

    public static int app_name = 0x7f110027;

    public static int arabic = 0x7f11002a;

    public static int barcode = 0x7f11002b;

    public static int can_you_see_the_colour_shift_effect = 0x7f110034;

    public static int cancel_btn = 0x7f110035;

    public static int capture_product_barcode = 0x7f110036;

    public static int check_out_your_app = 0x7f11003a;

    public static int close = 0x7f11003d;

    public static int code_not_accepted = 0x7f11003e;

    public static int code_not_found = 0x7f11003f;

    public static int code_set = 0x7f110040;

    public static int colour_shifting_validation = 0x7f110041;

    public static int company = 0x7f110054;

    public static int connection_error = 0x7f110055;

    public static int connection_unavailable = 0x7f110056;

    public static int continue_btn = 0x7f110057;

    public static int denied_camera_permission = 0x7f110063;

    public static int denied_location_permission = 0x7f110064;

    public static int desc_field_required = 0x7f110065;

    public static int description = 0x7f110066;

    public static int disable_check = 0x7f11006a;

    public static int dm_scan = 0x7f11006b;

    public static int don_t_show_again = 0x7f11006c;

    public static int done = 0x7f11006d;

    public static int email = 0x7f11006e;

    public static int empower_citizens_to_verify_tax_compliance = 0x7f110070;

    public static int enable_check = 0x7f110071;

    public static int english = 0x7f110072;

    public static int enter_code_manually_btn = 0x7f110073;

    public static int error_occurred = 0x7f110075;

    public static int exit_confirmation = 0x7f110076;

    public static int failed = 0x7f11007a;

    public static int google_maps_key = 0x7f110087;

    public static int hrc_scan = 0x7f110089;

    public static int human_readable_code = 0x7f11008a;

    public static int if_our_validation_is_different_from_what_you_have_n_please_send_us_a_u_report_here_u = 0x7f11008c;

    public static int image_upload_error = 0x7f11008f;

    public static int incident_number = 0x7f110090;

    public static int info_paragraph_1 = 0x7f110092;

    public static int info_paragraph_2 = 0x7f110093;

    public static int invalidEmailAddress = 0x7f110094;

    public static int invalid_missing_fields = 0x7f110095;

    public static int invalid_product = 0x7f110096;

    public static int issue = 0x7f110097;

    public static int issue_field_required = 0x7f110098;

    public static int language = 0x7f11009a;

    public static int lets_start = 0x7f11009b;

    public static int loading = 0x7f1100a5;

    public static int maintenance_mode_error = 0x7f1100a7;

    public static int manual_code_entry = 0x7f1100a8;

    public static int manual_entry_dialog_title = 0x7f1100a9;

    public static int no = 0x7f1100d3;

    public static int no_image_attached = 0x7f1100d4;

    public static int no_internet_connection = 0x7f1100d5;

    public static int no_internet_connection_error = 0x7f1100d6;

    public static int no_internet_connection_error_title = 0x7f1100d7;

    public static int no_product_been_stored = 0x7f1100d8;

    public static int no_product_yet = 0x7f1100d9;

    public static int not_supported_phone_msg = 0x7f1100dc;

    public static int permission_camera_rationale = 0x7f1100e9;

    public static int permission_location_rationale = 0x7f1100ea;

    public static int phone_compatibility_title = 0x7f1100eb;

    public static int picture = 0x7f1100ee;

    public static int please_retry_internet = 0x7f1100ef;

    public static int please_wait = 0x7f1100f0;

    public static int position_of_tax_stamps = 0x7f1100f1;

    public static int powered_by = 0x7f1100f2;

    public static int proceed = 0x7f1100f3;

    public static int product = 0x7f1100f4;

    public static int product_field_required = 0x7f1100f5;

    public static int product_id = 0x7f1100f6;

    public static int product_match = 0x7f1100f7;

    public static int product_name = 0x7f1100f8;

    public static int product_picture = 0x7f1100f9;

    public static int qr_code = 0x7f1100fa;

    public static int qr_scan = 0x7f1100fb;

    public static int report = 0x7f110100;

    public static int report_a_problem_title = 0x7f110101;

    public static int report_btn = 0x7f110102;

    public static int report_details = 0x7f110103;

    public static int report_intro_desc = 0x7f110104;

    public static int report_reference = 0x7f110105;

    public static int report_reference_id = 0x7f110106;

    public static int report_submit = 0x7f110107;

    public static int report_submitted = 0x7f110108;

    public static int reported_location = 0x7f110109;

    public static int reporterIndication = 0x7f11010a;

    public static int rescan = 0x7f11010b;

    public static int response_error = 0x7f11010c;

    public static int retry_btn = 0x7f11010d;

    public static int root_detection_error_occurred = 0x7f11010e;

    public static int sc_report_fake_damagedStamp = 0x7f11010f;

    public static int sc_report_fake_other = 0x7f110110;

    public static int sc_report_fake_productInfoMismatch = 0x7f110111;

    public static int sc_report_fake_suspiciousStamp = 0x7f110112;

    public static int sc_report_false_camera = 0x7f110113;

    public static int sc_report_false_enviroment = 0x7f110114;

    public static int sc_report_false_fake = 0x7f110115;

    public static int sc_report_genuine_damagedStamp = 0x7f110116;

    public static int sc_report_genuine_differentproduct = 0x7f110117;

    public static int sc_report_genuine_other = 0x7f110118;

    public static int sc_report_genuine_photomismatch = 0x7f110119;

    public static int sc_report_genuine_productInfoMismatch = 0x7f11011a;

    public static int sc_report_genuine_suspiciousStamp = 0x7f11011b;

    public static int sc_report_genuine_wrongproductid = 0x7f11011c;

    public static int sc_report_whistleblowing_damagedStamp = 0x7f11011d;

    public static int sc_report_whistleblowing_noStamp = 0x7f11011e;

    public static int sc_report_whistleblowing_other = 0x7f11011f;

    public static int sc_report_whistleblowing_scanNotPossible = 0x7f110120;

    public static int sc_report_whistleblowing_suspiciousPlace = 0x7f110121;

    public static int sc_report_whistleblowing_suspiciousStamp = 0x7f110122;

    public static int scan = 0x7f110123;

    public static int scan_again = 0x7f110124;

    public static int scan_error = 0x7f110125;

    public static int scroll_down_terms_condition = 0x7f110126;

    public static int select_language = 0x7f110128;

    public static int server_down = 0x7f110129;

    public static int server_error = 0x7f11012a;

    public static int server_error_title = 0x7f11012b;

    public static int setting = 0x7f11012c;

    public static int share_app_link = 0x7f11012d;

    public static int share_app_url = 0x7f11012e;

    public static int sicpaoasis_gold_to_green_color_shift_effect = 0x7f11012f;

    public static int sicpasmart_scan = 0x7f110130;

    public static int sicpastar_pink_to_green_color_shift_effect = 0x7f110131;

    public static int skip = 0x7f110147;

    public static int submit_report = 0x7f110149;

    public static int success = 0x7f11014a;

    public static int take_a_picture = 0x7f11014b;

    public static int term_of_use_file = 0x7f11014f;

    public static int terms_and_conditions = 0x7f110150;

    public static int terms_of_use = 0x7f110151;

    public static int thank_you_for_you_reporting_to_us_n_your_report_has_been_registered_anonymously_under_the_following_reference_code = 0x7f110152;

    public static int there_are_multiple_security_checks_and_one_of_it_did_not_pass = 0x7f110153;

    public static int timeout = 0x7f110155;

    public static int timeout_details_msg = 0x7f110156;

    public static int timeout_title = 0x7f110157;

    public static int title_activity = 0x7f110158;

    public static int title_info = 0x7f110160;

    public static int title_report = 0x7f110161;

    public static int title_scan = 0x7f110162;

    public static int unknown_phone_msg = 0x7f110164;

    public static int unknownhost = 0x7f110165;

    public static int upload_failed_due_to_no_internet = 0x7f110166;

    public static int upload_images = 0x7f110167;

    public static int user_current_location = 0x7f110168;

    public static int user_guidance_hold_still = 0x7f11016d;

    public static int user_guidance_low_dynamic = 0x7f110171;

    public static int user_guidance_missing_diy_area = 0x7f110172;

    public static int user_guidance_missing_hrc_area = 0x7f110173;

    public static int user_guidance_modules_too_flashy = 0x7f110174;

    public static int user_guidance_no_code = 0x7f110175;

    public static int user_guidance_no_hrc = 0x7f110176;

    public static int user_guidance_not_flat = 0x7f11017a;

    public static int user_guidance_overexposed = 0x7f11017b;

    public static int user_guidance_too_blurry = 0x7f11017d;

    public static int user_guidance_too_close = 0x7f11017e;

    public static int user_guidance_too_far = 0x7f11017f;

    public static int user_guidance_underexposed = 0x7f110180;

    public static int user_guidance_unknown_code = 0x7f110181;

    public static int user_guidance_wait_while_processing = 0x7f110182;

    public static int user_name = 0x7f110183;

    public static int valid_scan = 0x7f110185;

    public static int validation_error = 0x7f110186;

    public static int verification_failed = 0x7f110187;

    public static int verify = 0x7f110188;

    public static int verifying_the_stamp = 0x7f11018a;

    public static int version = 0x7f11018b;

    public static int visual_effect = 0x7f11018c;

    public static int we_are_sorry = 0x7f11018d;

    public static int yes = 0x7f11018e;

    private string() {}
  }

  public static final class style {
    public static int AppThemeBlue = 0x7f120008;

    public static int AppThemeBlue_WhiteAccentProgressbar = 0x7f120009;

    public static int AppThemeDark = 0x7f12000a;

    public static int AppThemeGreen = 0x7f12000b;

    public static int AppThemeRed = 0x7f12000c;

    public static int BottomNavigation = 0x7f1200e5;

    public static int EditTextNameGrayStyle = 0x7f1200e9;

    public static int EditTextValueGrayStyle = 0x7f1200ea;

    public static int PopupMenuStyle = 0x7f120104;

    public static int ReferenceCodeGrayStyle = 0x7f120105;

    public static int ScanningUserGuidanceStyle = 0x7f120117;

    public static int SingleButtonStyle = 0x7f12012f;

    public static int SingleButtonWithIconStyle = 0x7f120130;

    public static int TextHintLabelMaterial = 0x7f120194;

    public static int TextHintMaterial = 0x7f120195;

    public static int TextViewGrayStyle = 0x7f120196;

    public static int TextViewLabelGrayStyle = 0x7f120197;

    public static int TextViewValueGrayStyle = 0x7f120198;

    public static int Theme_Transparent = 0x7f1201e6;

    private style() {}
  }

  public static final class styleable {
    public static int GaugeView_angle = 0x00000000;

    public static int GaugeView_angleTextSize = 0x00000001;

    public static int GaugeView_arcColor = 0x00000002;

    public static int GaugeView_arcProgressColor = 0x00000003;

    public static int GaugeView_arcWidth = 0x00000004;

    public static int GaugeView_enabled = 0x00000005;

    public static int GaugeView_progressWidth = 0x00000006;

    public static int GaugeView_roundEdges = 0x00000007;

    public static int GaugeView_textColor = 0x00000008;

    public static int GaugeView_textProgressColor = 0x00000009;

    public static int GaugeView_thumb = 0x0000000a;

    public static int GaugeView_tickColor = 0x0000000b;

    public static int GaugeView_tickIntervals = 0x0000000c;

    public static int GaugeView_tickLength = 0x0000000d;

    public static int GaugeView_tickOffset = 0x0000000e;

    public static int GaugeView_tickProgressColor = 0x0000000f;

    public static int GaugeView_ticksBetweenLabel = 0x00000010;

    public static int GaugeView_touchInside = 0x00000011;

    public static int ProtractorViewTheme_protractorViewStyle = 0x00000000;

    public static int[] GaugeView = { 0x7f040032, 0x7f040033, 0x7f040036, 0x7f040037, 0x7f040038, 0x7f040132,
            0x7f040229, 0x7f040238, 0x7f0402b2, 0x7f0402b9, 0x7f0402be, 0x7f0402c5, 0x7f0402c8, 0x7f0402c9,
            0x7f0402cd, 0x7f0402ce, 0x7f0402cf, 0x7f0402e6 };

    public static int[] ProtractorViewTheme = { 0x7f04022a };

    private styleable() {}
  }
}
