package com.nordenia.wlbcarsale;

public final class R {
    public static final class anim {
        
        /** Activity转换时跳转所展示的动画 */
        public static final int activity_in = 0x7f040000;

        public static final int activity_out = 0x7f040001;
        
        public static final int delete_btn_hide = 0x7f040002;
        public static final int delete_btn_show = 0x7f040003;
        public static final int disappear = 0x7f040004;
        public static final int grow_from_bottom = 0x7f040005;
        public static final int grow_from_bottomleft_to_topright = 0x7f040006;
        public static final int grow_from_bottomright_to_topleft = 0x7f040007;
        public static final int grow_from_top = 0x7f040008;
        public static final int grow_from_topleft_to_bottomright = 0x7f040009;
        public static final int grow_from_topright_to_bottomleft = 0x7f04000a;
        public static final int hide = 0x7f04000b;
        public static final int kb_hide = 0x7f04000c;
        public static final int kb_show = 0x7f04000d;
        public static final int popuwindow_dimiss = 0x7f04000e;
        public static final int popuwindow_show = 0x7f04000f;
        public static final int pump_bottom = 0x7f040010;
        public static final int pump_top = 0x7f040011;
        public static final int push_bottom_in = 0x7f040012;
        public static final int push_bottom_out = 0x7f040013;
        public static final int show = 0x7f040014;
        public static final int shrink_from_bottom = 0x7f040015;
        public static final int shrink_from_bottomleft_to_topright = 0x7f040016;
        public static final int shrink_from_bottomright_to_topleft = 0x7f040017;
        public static final int shrink_from_top = 0x7f040018;
        public static final int shrink_from_topleft_to_bottomright = 0x7f040019;
        public static final int shrink_from_topright_to_bottomleft = 0x7f04001a;
        public static final int slide_in_left = 0x7f04001b;
        public static final int slide_in_right = 0x7f04001c;
    }

    public static final class array {

        public static final int t_base_vchtype = 0x7f070000;

        public static final int t_base_vchconfig = 0x7f070001;

        public static final int t_base_vchconfigdetail = 0x7f070002;

        public static final int baseinfo = 0x7f070004;

        public static final int infodialog = 0x7f070003;

        public static final int billstatus = 0x7f070005;

        public static final int defaultunit = 0x7f070006;

        public static final int defaultunit1 = 0x7f070007;

        public static final int wholesale = 0x7f070008;

        public static final int fileEndingImage = 0x7f070009;

        public static final int fileEndingAudio = 0x7f07000a;

        public static final int fileEndingVideo = 0x7f07000b;

        public static final int fileEndingPackage = 0x7f07000c;

        public static final int fileEndingWebText = 0x7f07000d;

        public static final int fileEndingText = 0x7f07000e;

        public static final int fileEndingWord = 0x7f07000f;

        public static final int fileEndingExcel = 0x7f070010;

        public static final int fileEndingPPT = 0x7f070011;

        public static final int fileEndingPdf = 0x7f070012;

        public static final int t_base_vchtypeconfig = 0x7f070013;

        public static final int day = 0x7f070014;
    }

    public static final class attr {

        public static final int hpdWidth = 0x7f010000;

        public static final int hdpHeight = 0x7f010001;

        public static final int hpdGravity = 0x7f010002;

        public static final int hdpWeight = 0x7f010003;

        public static final int imgWidth = 0x7f010004;

        public static final int imgHeight = 0x7f010005;

        public static final int imgScaleType = 0x7f010006;

        public static final int btnWidth = 0x7f010007;

        public static final int btnHeight = 0x7f010008;

        public static final int activeColor = 0x7f010009;

        public static final int inactiveColor = 0x7f01000a;

        public static final int radius = 0x7f01000b;

        public static final int centered = 0x7f01000c;

        public static final int fadeOut = 0x7f01000d;

        public static final int inactiveType = 0x7f01000e;

        public static final int activeType = 0x7f01000f;

        public static final int circleSeparation = 0x7f010010;

        public static final int activeRadius = 0x7f010011;

        public static final int sidebuffer = 0x7f010012;

        public static final int border_width = 0x7f010013;

        public static final int border_color = 0x7f010014;

        public static final int border_overlay = 0x7f010015;

        public static final int pstsIndicatorColor = 0x7f010016;

        public static final int pstsUnderlineColor = 0x7f010017;

        public static final int pstsDividerColor = 0x7f010018;

        public static final int pstsIndicatorHeight = 0x7f010019;

        public static final int pstsUnderlineHeight = 0x7f01001a;

        public static final int pstsDividerPadding = 0x7f01001b;

        public static final int pstsTabPaddingLeftRight = 0x7f01001c;

        public static final int pstsScrollOffset = 0x7f01001d;

        public static final int pstsTabBackground = 0x7f01001e;

        public static final int pstsShouldExpand = 0x7f01001f;

        public static final int pstsTextAllCaps = 0x7f010020;

        public static final int pstsSetSelectedText = 0x7f010021;
    }

    public static final class color {

        public static final int chart_grid = 0x7f080074;

        public static final int lightpurple = 0x7f08007a;

        public static final int crimson = 0x7f080023;

        public static final int lightcoral = 0x7f080027;

        public static final int indianred = 0x7f080028;

        public static final int mistyrose = 0x7f080029;

        public static final int firebrick = 0x7f08002b;

        public static final int brulywood = 0x7f08002a;

        public static final int palevioletred = 0x7f08002c;

        public static final int lavenderblush = 0x7f08002d;

        public static final int dimgray = 0x7f08002e;

        public static final int deepdimgray = 0x7f08002f;

        public static final int deepgray = 0x7f080030;

        public static final int deepcolor = 0x7f080053;

        public static final int divide_gray = 0x7f080081;

        public static final int cb_color_grey = 0x7f080032;

        public static final int tv_color_pblue = 0x7f080031;

        public static final int darkblue = 0x7f08001f;

        public static final int darkgrey = 0x7f080020;

        public static final int darkgray = 0x7f08003a;

        public static final int dateGreyColor = 0x7f080026;

        public static final int deepwhite = 0x7f080024;

        public static final int common_textcolor = 0x7f080022;

        public static final int bigred = 0x7f080025;

        public static final int red = 0x7f080048;

        public static final int gold = 0x7f080045;

        public static final int background = 0x7f080056;

        public static final int blue = 0x7f08003e;

        public static final int dark_blue = 0x7f080077;

        public static final int basic_color = 0x7f08001b;

        public static final int deepskyblue = 0x7f080018;

        public static final int headerback = 0x7f08001a;

        public static final int whites = 0x7f08003f;

        public static final int gray = 0x7f080051;

        public static final int grays = 0x7f080040;

        public static final int gray_font = 0x7f080041;

        public static final int orange_yellow = 0x7f080057;

        public static final int row_background = 0x7f080038;

        public static final int tv_color_grey = 0x7f080036;

        public static final int tv_color_mulblue = 0x7f080037;

        public static final int btn_textColor = 0x7f080035;

        public static final int black = 0x7f080043;

        public static final int wlb_background_tab_pressed = 0x7f080006;

        public static final int wlb_actionbar_bg_darkblue = 0x7f080009;

        public static final int wlb_background_all = 0x7f080008;

        public static final int gallery_background = 0x7f080061;

        public static final int wlb_drawer_gray = 0x7f08000d;

        public static final int wlb_mainpage_bg = 0x7f08000c;

        public static final int wlb_actionbar_fastcode_bg_darkblue = 0x7f08000a;

        public static final int wlb_actionmode = 0x7f08000b;

        public static final int wlb_divider_lightblue_color = 0x7f080012;

        public static final int devide_line = 0x7f08003d;

        public static final int light_gray = 0x7f08003c;

        public static final int dark_gray = 0x7f08003b;

        public static final int lightgrey = 0x7f080021;

        public static final int refresh_head_bg = 0x7f080047;

        public static final int transparent = 0x7f080046;

        public static final int pull_refresh_textview = 0x7f080044;

        public static final int common_title = 0x7f080042;

        public static final int gallery_dark_gray = 0x7f080060;

        public static final int gallery_separation = 0x7f080062;

        public static final int gallery_red = 0x7f08006b;

        public static final int wtransparent = 0x7f080058;

        public static final int remote_connect_text = 0x7f080059;

        public static final int remote_disconnect_text = 0x7f08005a;

        public static final int possible_result_points = 0x7f08004f;

        public static final int result_view = 0x7f080050;

        public static final int viewfinder_mask = 0x7f08004e;

        public static final int defaultTextColor = 0x7f08004c;

        public static final int viewfinder_frame = 0x7f08004d;

        public static final int orange = 0x7f080052;

        public static final int shadowcolor = 0x7f080054;

        public static final int naming = 0x7f080055;

        public static final int detail_bgColor = 0x7f08004b;

        public static final int notice_theme_color = 0x7f08007b;

        public static final int backColor = 0x7f08004a;

        public static final int choosebill_textblackcolor = 0x7f08005b;

        public static final int choosebill_textgraycolor = 0x7f08005c;

        public static final int choosebill_dividercolor = 0x7f08005e;

        public static final int choosebill_childitemcolor = 0x7f08005d;

        public static final int gallery_folder_bg = 0x7f080065;

        public static final int blue_text_color = 0x7f080083;

        public static final int login_bg = 0x7f080001;

        public static final int theme_color = 0x7f080039;

        public static final int bg_chart = 0x7f080078;

        public static final int remind_color = 0x7f080070;

        public static final int color_lightred = 0x7f080071;

        public static final int color1 = 0x7f080072;

        public static final int busireport_top10_search_bg = 0x7f080073;

        public static final int tab_normal_color = 0x7f080075;

        public static final int actionbarbg = 0x7f08007c;

        public static final int deepgrey2 = 0x7f080076;

        public static final int gallery_black = 0x7f080067;

        public static final int gallery_blue = 0x7f080069;

        public static final int gallery_green = 0x7f080068;

        public static final int gallery_orange = 0x7f08006c;

        public static final int gallery_photo_mask = 0x7f08005f;

        public static final int gallery_text_black = 0x7f080064;

        public static final int gallery_text_gray = 0x7f080063;

        public static final int gallery_white = 0x7f080066;

        public static final int gallery_yellow = 0x7f08006a;

        public static final int imgbg_lightblack = 0x7f080000;

        public static final int input_gray = 0x7f080082;

        public static final int lightdark_gray = 0x7f080080;

        public static final int ll_background = 0x7f080034;

        public static final int login_layout_bg = 0x7f080003;

        public static final int login_text_normoal = 0x7f080002;

        public static final int main_text_color = 0x7f08001c;

        public static final int oa_basebg_grey = 0x7f080004;

        public static final int storeresult_address_open = 0x7f08007e;

        public static final int storeresult_foot = 0x7f08007d;

        public static final int storeresult_name = 0x7f08007f;

        public static final int table_foot_total = 0x7f080079;

        public static final int textcolor = 0x7f08006d;

        public static final int tv_color = 0x7f080033;

        public static final int umeng_fb_color_btn_normal = 0x7f08006f;

        public static final int umeng_fb_color_btn_pressed = 0x7f08006e;

        public static final int viewfinder_laser = 0x7f08001d;

        public static final int waste_red = 0x7f080049;

        public static final int weekblue = 0x7f080019;

        public static final int white = 0x7f08001e;

        public static final int wlb_bo_actionbar_bg_darkblue = 0x7f080007;

        public static final int wlb_footnote_lightgrey = 0x7f080016;

        public static final int wlb_lightblack = 0x7f080010;

        public static final int wlb_lightgray = 0x7f08000f;

        public static final int wlb_moneyamount_blue = 0x7f08000e;

        public static final int wlb_offlinemap_tabtitle = 0x7f080017;

        public static final int wlb_table_divider_lightgray = 0x7f080005;

        public static final int wlb_tableheader_lightshiningblue = 0x7f080013;

        public static final int wlb_titlealert_blue = 0x7f080014;

        public static final int wlb_titlealert_yellow = 0x7f080015;

        public static final int wlb_white_color = 0x7f080011;
    }
}
