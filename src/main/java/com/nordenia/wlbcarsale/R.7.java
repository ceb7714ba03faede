package com.nordenia.wlbcarsale;

public final class R {

    public static final class style {
        /**
         * Theme:主题（相同风格的组件集合）
         * ActionBar,InputMehod,Scrollbars等都属于Theme
         */
        /**
         * WLB常用风格
         */
        public static final int WLB_Theme_Widget = 2131361915;
        public static final int WLB_PopuMenu = 2131361916;
        public static final int WLB_ActionBar = 2131361919;
        public static final int WLB_ActionBar_BO = 2131361918;
        public static final int WLB_Widget_TitleText = 2131361922;
        public static final int WLB_BO_Widget_TitleText = 2131361921;
        public static final int WLB_Widget_ActionBar_actionMenuTextAppearance = 2131361920;
        public static final int WLB_Widget_TextView_Default = 2131361923;
        public static final int WLB_Widget_Button = 2131361924;
        public static final int WLB_Widget_Spinner = 2131361926;
        public static final int WLB_Widget_EditText = 2131361925;
        public static final int WLB_Widget_RadioButton = 2131361928;
        public static final int WLB_Widget_CheckBox = 2131361927;
        public static final int WLB_Widget_ListView = 2131361929;

        /**
         * 动画风格
         */
        public static final int Animations_PopUpMenu_Right = 2131361952;
        public static final int Animations_PopUpMenu_Center = 2131361950;
        public static final int Animations_PopUpMenu_Reflect = 2131361953;
        public static final int Animations_PopUpMenu_Left = 2131361951;
        public static final int Animations_PopUpMenu = 2131361949;
        public static final int Animations_PopDownMenu_Reflect = 2131361948;
        public static final int Animations_PopDownMenu_Right = 2131361947;
        public static final int Animations_PopDownMenu_Center = 2131361945;
        public static final int Animations_PopDownMenu_Left = 2131361946;
        public static final int Animations_PopDownMenu = 2131361944;
        public static final int Animations = 2131361943;
        public static final int AnimationActivity = 2131361831;
        public static final int PopupAnimation = 2131361869;

        public static final int kb_anim_style = 2131361824;
        public static final int passwordStyle = 2131361870;
        public static final int edit_inforeport = 2131361866;
        public static final int et_projectsearch_eachrow = 2131361865;
        public static final int tv_searchbtype_eachrow = 2131361867;
        public static final int tv_searchbtype_eachrowhint = 2131361868;
        public static final int ll_projectsearch_basefile_eachrow = 2131361864;
        public static final int tc_select_date = 2131361863;
        public static final int tc_select_text = 2131361862;
        public static final int tc_text = 2131361861;
        public static final int image_leftmenu_left = 2131361814;
        public static final int image_leftmenu_right = 2131361815;
        public static final int txt_leftmenu = 2131361813;
        public static final int rl_leftmenu = 2131361812;
        public static final int wrap_content_parent = 2131361811;
        public static final int style_wrap = 2131361931;
        public static final int style_wrap_match = 2131361933;
        public static final int style_match_wrap = 2131361934;
        public static final int style_match = 2131361932;
        public static final int wlb_default_gray_style = 2131361878;
        public static final int wlb_big_lightblue_style = 2131361879;
        public static final int wlb_middle_lightblack_style = 2131361880;
        public static final int wlb_billlist_eachline = 2131361881;
        public static final int wlb_billlist_filedtitle = 2131361882;
        public static final int wlb_billlist_textfiled = 2131361883;
        public static final int wlb_billlist_edittext = 2131361884;
        public static final int wlb_detail_eachline = 2131361885;
        public static final int wlb_detail_filedtitle = 2131361886;
        public static final int wlb_detail_edittext = 2131361887;
        public static final int wlb_detail_textfiled = 2131361888;
        public static final int wlb_textview_widthinweight3 = 2131361889;
        public static final int wlb_moneyamount_style_light_blue = 2131361890;
        public static final int wlb_background_all = 2131361891;
        public static final int wlb_companyplatform_title = 2131361892;
        public static final int wlb_noticelist_title = 2131361893;
        public static final int wlb_notice_title = 2131361894;
        public static final int wlb_notice_image_title = 2131361897;
        public static final int wlb_notice_replyauthor = 2131361896;
        public static final int wlb_notice_author = 2131361895;
        public static final int wlb_notice_subtitle = 2131361898;
        public static final int wlb_notice_content = 2131361899;
        public static final int wlb_notice_footnote = 2131361900;
        public static final int wlb_notice_footnote_alert = 2131361901;
        public static final int wlb_userconfig_eachtitle = 2131361902;
        public static final int wlb_userconfig_eachline = 2131361903;
        public static final int wlb_userconfig_filedtitle = 2131361904;
        public static final int wlb_searchbtn_special = 2131361907;
        public static final int wlb_searchinfo_textview = 2131361905;
        public static final int wlb_clearbtn_small = 2131361906;
        public static final int wlb_textcolor_normal = 2131361908;

        public final static int wlb_img_bill_config =  2131361978 ;
        public static final int wlb_txt_bill_config = 2131361972;
        //配置单据-all-
        public final static int wlb_rl_bill_config =  2131361976 ;
        //未设置默认单据
        public static final int wlb_txt_bill_config_default_create = 2131361973;
        //已经设置默认单据
        public static final int wlb_txt_bill_config_default_create_selected = 2131361977;

        public static final int Theme_Holo_WLB_FastCode = 2131361911;
        public static final int Theme_Holo_WLB_Light = 2131361913;
        public static final int Theme_Holo_WLB_BO = 2131361917;
        public static final int Theme_Holo_WLB = 2131361910;
        public static final int WLB_PopumenuText = 2131361914;
        public static final int WLB_ActionBar_FastCode = 2131361912;
        public static final int MMListCatalog = 2131361954;
        public static final int MMListItem = 2131361955;
        public static final int MMFontTitleInList = 2131361956;
        public static final int oa_portrait = 2131361909;
        public static final int oa_pulltorefresh = 2131361874;
        public static final int oa_basebg_style = 2131361872;
        public static final int oa_basebgwithpadding_style = 2131361871;
        public static final int Theme_IndustryTrade_NoTitleBar = 2131361876;
        public static final int Theme_IndustryTrade = 2131361875;
        public static final int IndustryTrade = 2131361847;
        public static final int IndustryTrade_TextAppearance = 2131361854;
        public static final int IndustryTrade_TextAppearance_WindowTitle = 2131361855;
        public static final int IndustryTrade_Widget_Button = 2131361848;
        public static final int IndustryTrade_Widget_EditText = 2131361849;
        public static final int IndustryTrade_Widget_ListView = 2131361850;
        public static final int IndustryTrade_Widget_TabWidget = 2131361852;
        public static final int IndustryTrade_Widget_TextView_ListSeparator = 2131361856;
        public static final int IndustryTrade_WindowTitle = 2131361851;
        public static final int IndustryTrade_WindowTitleBackground = 2131361853;
        public static final int CustomTabPageIndicator_Text =  2131361930;

        public static final int style_btn_print = 2131361958;
        public static final int style_btn_bill = 2131361957;
        public static final int edit_label_style = 2131361974;
        public static final int edit_layout_style = 2131361971;
        public static final int Theme_Holo_WLB_OA = 2131361804;
        public static final int Theme_Holo_WLB_OA_OAMain = 2131361809;
        public static final int TabText = 2131361877;

        public static final int Theme_FlatThemes_NoTitleBar = 2131361803;
        public static final int Theme_FlatThemes = 2131361802;
        public static final int Theme_OA_Light = 2131361805;
        public static final int AppBaseTheme = 2131361817;
        public static final int text03 = 2131361830;
        public static final int text02 = 2131361829;
        public static final int text01 = 2131361828;
        public static final int AnimBottom = 2131361820;
        public static final int FlatThemes_Widget_Button = 2131361793;
        public static final int FlatThemes_WindowTitle = 2131361796;
        public static final int FlatThemes_WindowTitleBackground = 2131361798;
        public static final int FlatThemes = 2131361792;
        public static final int KdCheckBox = 2131361832;
        public static final int DialogStyleBottom = 2131361821;
        public static final int FlatThemes_Widget_ListView = 2131361795;
        public static final int FlatThemes_Widget_TextView_ListSeparator = 2131361801;
        public static final int FlatThemes_Widget_TabWidget = 2131361797;
        public static final int textview_title1 = 2131361827;
        public static final int textview_title = 2131361826;
        public static final int muledittext = 2131361825;
        public static final int OA_ActionDropDown = 2131361806;
        public static final int mypopwindow_anim_style = 2131361823;
        public static final int msg = 2131361822;
        public static final int FlatThemes_Widget_EditText = 2131361794;
        public static final int FlatThemes_TextAppearance_WindowTitle = 2131361800;
        public static final int FlatThemes_TextAppearance = 2131361799;
        public static final int dialog = 2131361819;
        public static final int popwindow_delete_btn_anim_style = 2131361816;
        public static final int OA_PopupMenu = 2131361808;
        public static final int OA_TextAppearance_Widget_PopupMenu = 2131361807;
        public static final int text_noreply = 2131361873;
        public final static int style_ll_base =  2131361939 ;
        public static final int style_ll_base_inner =  2131361940 ;
        public final static int style_btn_base_wrap_match =  2131361936 ;
        public final static int style_btn_base_wrap =  2131361935 ;
        public final static int style_btn_base_match_wrap =  2131361937 ;
        public final static int style_btn_overlay =  2131361942 ;
        public final static int style_btn_locationoverlay =  2131361941 ;
        public final static int style_tv_customer_name =  2131361938 ;
        public static final int AppTheme = 2131361818;
        public static final int homepage_submenu_parent_gridview_style = 2131361843;
        public static final int gd_ll_style = 2131361842;
        /**
         * 搜索条件
         */
        public static final int query_condition_item = 2131361962;

        public static final int dividerViewStyle = 2131361963;
        /**
         * 密码输入线
         */
        public static final int password_divide_line = 2131361961;
        public static final int second_right_gd_ll_style = 2131361841;
        public static final int menu_btn = 2131361840;
        public static final int mcs_menu_btn_style3 = 2131361839;
        public static final int mcs_menu_btn_style4 = 2131361838;
        public static final int mcs_menu_btn_style2 = 2131361837;
        public static final int mcs_menu_btn_style1 = 2131361836;
        public static final int metro_menu_btn_style = 2131361835;
        public static final int metro_menu_style = 2131361834;
        public static final int metro_bg_style = 2131361833;
        public static final int WLB_ActionBar_OA = 2131361810;
        public static final int style_btn_order = 2131361960;
        public static final int style_tv_order = 2131361959;
        public static final int information_tab_bottom = 2131361857;
        public static final int wlb_edit_style = 2131361975;
        /**
         * FloatWindow
         */
        public static final int floatwindow_item_id = 2131361859;
        public static final int floatwindow_item_param = 2131361860;
        public static final int floatwindow_item_text = 2131361858;

        public static final int homepage_submenu_textview_style =  2131361845 ;
        public static final int homepage_submenu_imageview_style =  2131361844 ;
        public static final int txt_blue_color_style =  2131361968 ;
        public  static final int wlb_horizontal_dividing_line =  2131361970 ;
        public static final int wlb_vertical_dividing_line =  2131361969 ;
        public static final int label_eachline =  2131361966 ;
        public static final int icon_select_more =  2131361965 ;

        public static final int style_item_recomendimage =  2131361964 ;

        public static final int content_eachline =  2131361967 ;
        public static final int homepage_submenu_parent_linearlayout_style =  2131361846 ;
    }

    public static final class styleable {
        public static final int[] CircleFlowIndicator = new int[]{2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984, 2130771985};
        public static final int CircleFlowIndicator_activeColor = 0;
        public static final int CircleFlowIndicator_inactiveColor = 1;
        public static final int CircleFlowIndicator_radius = 2;
        public static final int CircleFlowIndicator_centered = 3;
        public static final int CircleFlowIndicator_fadeOut = 4;
        public static final int CircleFlowIndicator_inactiveType = 5;
        public static final int CircleFlowIndicator_activeType = 6;
        public static final int CircleFlowIndicator_circleSeparation = 7;
        public static final int CircleFlowIndicator_activeRadius = 8;
        public static final int[] CircleImageView = new int[]{2130771987, 2130771988, 2130771989};
        public static final int CircleImageView_border_width = 0;
        public static final int CircleImageView_border_color = 1;
        public static final int CircleImageView_border_overlay = 2;
        public static final int[] PagerSlidingTabStrip = new int[]{2130771990, 2130771991, 2130771992, 2130771993, 2130771994, 2130771995, 2130771996, 2130771997, 2130771998, 2130771999, 2130772000, 2130772001};
        public static final int PagerSlidingTabStrip_pstsIndicatorColor = 0;
        public static final int PagerSlidingTabStrip_pstsUnderlineColor = 1;
        public static final int PagerSlidingTabStrip_pstsDividerColor = 2;
        public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 3;
        public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 4;
        public static final int PagerSlidingTabStrip_pstsDividerPadding = 5;
        public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 6;
        public static final int PagerSlidingTabStrip_pstsScrollOffset = 7;
        public static final int PagerSlidingTabStrip_pstsTabBackground = 8;
        public static final int PagerSlidingTabStrip_pstsShouldExpand = 9;
        public static final int PagerSlidingTabStrip_pstsTextAllCaps = 10;
        public static final int PagerSlidingTabStrip_pstsSetSelectedText = 11;
        public static final int[] ViewFlow = new int[]{2130771986};
        public static final int ViewFlow_sidebuffer = 0;
        public static final int[] horizontalPhotoDisplay = new int[]{2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976};
        public static final int horizontalPhotoDisplay_hpdWidth = 0;
        public static final int horizontalPhotoDisplay_hdpHeight = 1;
        public static final int horizontalPhotoDisplay_hpdGravity = 2;
        public static final int horizontalPhotoDisplay_hdpWeight = 3;
        public static final int horizontalPhotoDisplay_imgWidth = 4;
        public static final int horizontalPhotoDisplay_imgHeight = 5;
        public static final int horizontalPhotoDisplay_imgScaleType = 6;
        public static final int horizontalPhotoDisplay_btnWidth = 7;
        public static final int horizontalPhotoDisplay_btnHeight = 8;
    }

    /**
     * 各种文件,文件夹路径
     */
    public static final class xml {
        public static final int filepaths = 2131034112;
        public static final int symbols = 2131034113;
    }
}
