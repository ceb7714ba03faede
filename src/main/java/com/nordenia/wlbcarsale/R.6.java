package com.nordenia.wlbcarsale;

public final class R {
    public static final class string {
        public static final int BillFactory_msg_no_limit = 2131493424;

        public static final int BillParent_msg_aptotalmaxerror = 2131493413;

        public static final int BillParent_msg_entervtype = 2131493409;

        public static final int BillParent_sub_receipt = 2131493400;

        public static final int BillParent_sub_totalall = 2131493402;

        public static final int BillPrint_sub_fieldbfullname = 2131493375;

        public static final int BillPrint_sub_fielddate = 2131493373;

        public static final int BillPrint_sub_fielddfullname = 2131493379;

        public static final int BillPrint_sub_fieldefullname = 2131493380;

        public static final int BillPrint_sub_fieldsummary = 2131493381;

        public static final int BillPrint_sub_name = 2131493382;

        public static final int BillPrint_sub_operator = 2131493392;

        public static final int BillPrint_sub_printtime = 2131493395;

        public static final int BillPrint_sub_total = 2131493385;

        public static final int BillPrint_sub_totalAll = 2131493391;

        public static final int CtypeReceivableReportActivity_sub_artotaltotal = 2131493827;

        public static final int CtypeReceivableReportActivity_sub_preartotaltotal = 2131493828;

        public static final int MakeCollectionsBill_sub_emptytotal = 2131493421;

        public static final int ShortcutMenuSet_sub_fieldname = 2131493829;

        public static final int SigininReportCound_sub_title = 2131493786;

        public static final int abtn_overflowmenu_choiceall = 2131492919;

        public static final int addctype = 2131493190;

        public static final int autosign = 2131493732;

        public static final int baidu_neterror = 2131493182;

        public static final int baidu_unknowerror = 2131493183;

        public static final int baseclassinfo_title = 2131493971;

        public static final int basic_cangku = 2131493047;

        public static final int basic_gongyingshang = 2131493045;

        public static final int basic_kehu = 2131493044;

        public static final int billallot = 2131493853;

        public static final int billdate = 2131493547;

        public static final int billgathering = 2131493852;

        public static final int billlist = 2131493471;

        public static final int billnumber = 2131493548;

        public static final int billsale = 2131493849;

        public static final int billsaleback = 2131493851;

        public static final int billsalebyorder = 2131493850;

        public static final int billsaleorder = 2131493848;

        public static final int billtype = 2131493552;

        public static final int cancel = 2131493006;

        public static final int choosebill_choosenone = 2131493922;

        public static final int choosebill_getaddressremind = 2131493926;

        public static final int choosebill_orderqty = 2131493929;

        public static final int choosebill_searchhint = 2131493923;

        public static final int choosebill_undeliverqty = 2131493930;

        public static final int confirm = 2131493005;

        public static final int connect_error = 2131493012;

        public static final int ctype_manage = 2131493934;

        public static final int ctype_manage_add_ctype = 2131493936;

        public static final int ctype_manage_ctype_detail = 2131493937;

        public static final int ctype_receipt = 2131493935;

        public static final int delete_confirm_title = 2131493504;

        public static final int determine = 2131493003;

        public static final int errMsg = 2131492946;

        public static final int exit = 2131493007;

        public static final int exit_hint_message = 2131493708;

        public static final int field_afullname = 2131493887;

        public static final int field_artotal = 2131493883;

        public static final int field_atype = 2131493888;

        public static final int field_ausercode = 2131493886;

        public static final int field_balance = 2131493889;

        public static final int field_bcfullname = 2131492890;

        public static final int field_cfullname = 2131492887;

        public static final int field_ctype = 2131493882;

        public static final int field_cusercode = 2131492886;

        public static final int field_efullname = 2131493556;

        public static final int field_inputname = 2131493558;

        public static final int field_kfullname = 2131492892;

        public static final int field_preartotal = 2131493884;

        public static final int field_recordcount = 2131492904;

        public static final int field_sonnum = 2131492893;

        public static final int field_summary = 2131493560;

        public static final int field_total = 2131492900;

        public static final int field_vchcode = 2131493562;

        public static final int field_vchtype = 2131493563;

        public static final int file_wrong = 2131493255;

        public static final int information_salespromotioninfo = 2131493715;

        public static final int label_cancel = 2131492949;

        public static final int load_more = 2131492944;

        public static final int loading = 2131493712;

        public static final int loading_ischeckingupdate = 2131493218;

        public static final int menu_bills = 2131493864;

        public static final int menu_companyplatform = 2131493868;

        public static final int menu_detail_about = 2131493127;

        public static final int menu_detail_billpurchase = 2131493845;

        public static final int menu_detail_billpurchaseback = 2131493847;

        public static final int menu_detail_btype_manage = 2131493911;

        public static final int menu_detail_cancellation = 2131493128;

        public static final int menu_detail_changepssword = 2131493227;

        public static final int menu_detail_competingmanage = 2131493782;

        public static final int menu_detail_displaypromotionalproducts = 2131493781;

        public static final int menu_detail_logout = 2131493129;

        public static final int menu_detail_noticesinfo = 2131493920;

        public static final int menu_detail_photosearch = 2131493780;

        public static final int menu_detail_purchasesorder = 2131493846;

        public static final int menu_detail_recommendinfo = 2131493918;

        public static final int menu_detail_search_btype = 2131493910;

        public static final int menu_detail_search_draft = 2131493551;

        public static final int menu_detail_search_order = 2131493912;

        public static final int menu_detail_search_process = 2131493555;

        public static final int menu_detail_searchproject = 2131493516;

        public static final int menu_detail_signin = 2131493776;

        public static final int menu_detail_takephoto = 2131493779;

        public static final int menu_detail_userfreedback = 2131493126;

        public static final int menu_detail_userset = 2131493124;

        public static final int menu_nolimite = 2131493295;

        public static final int menu_report = 2131493866;

        public static final int menu_storemanagement = 2131493867;

        public static final int menu_sysmanagement = 2131493869;

        public static final int mulupload = 2131493873;

        public static final int network_error = 2131493023;

        public static final int no = 2131493204;

        public static final int noaddress = 2131493878;

        public static final int noctype = 2131493876;

        public static final int nodatafound = 2131493161;

        public static final int nophototype = 2131493877;

        public static final int nopic = 2131493875;

        public static final int ok = 2131493397;

        public static final int please_update_server = 2131493823;

        public static final int pleasechooseatype = 2131493349;

        public static final int plugin = 2131493157;

        public static final int query_condition_lastmonth = 2131493819;

        public static final int query_condition_month = 2131493818;

        public static final int query_condition_today = 2131493816;

        public static final int query_condition_yesterday = 2131493817;

        public static final int report_cashbank = 2131493881;

        public static final int report_csale = 2131493534;

        public static final int report_ctypear = 2131493880;

        public static final int report_dailysalereport = 2131493879;

        public static final int report_psale = 2131493518;

        public static final int report_stock = 2131493599;

        public static final int select_price = 2131493200;

        public static final int selectbluetooth = 2131493863;

        public static final int storemanagement_photomsg = 2131493841;

        public static final int sub_sumqty = 2131492907;

        public static final int sub_sumtotal = 2131492906;

        public static final int submit = 2131493202;

        public static final int submit_being_verified = 2131493842;

        public static final int submit_fail = 2131493189;

        public static final int submit_serverfail = 2131493590;

        public static final int submit_success = 2131493188;

        public static final int submiting = 2131493187;

        public static final int submitmore = 2131492995;

        public static final int submitsaleorder = 2131493854;

        public static final int submitserialno = 2131493017;

        public static final int sum_inspectedqty = 2131493616;

        public static final int sumbitnoticeright = 2131493154;

        public static final int sumbitnoticewrong = 2131493155;

        public static final int summary = 2131493833;

        public static final int summaryhint = 2131493834;

        public static final int takephoto_wrong = 2131493728;

        public static final int task_date_format = 2131493804;

        public static final int task_today_format = 2131493805;

        public static final int tax = 2131493432;

        public static final int tax_outofbounds = 2131493641;

        public static final int tax_total = 2131493435;

        public static final int taxprice = 2131493433;

        public static final int taxtotal = 2131493434;

        public static final int tc_area = 2131493058;

        public static final int tc_blockno = 2131493077;

        public static final int tc_blockno_custom1 = 2131493325;

        public static final int tc_blockno_custom2 = 2131493326;

        public static final int tc_blockno_kfullname = 2131493324;

        public static final int tc_blockno_prodate = 2131493323;

        public static final int tc_blockno_qty = 2131493327;

        public static final int tc_format = 2131493056;

        public static final int tc_pprice = 2131493060;

        public static final int tc_price = 2131493055;

        public static final int tc_qty = 2131493054;

        public static final int tc_rownum = 2131493073;

        public static final int tc_standard = 2131493074;

        public static final int tc_type = 2131493075;

        public static final int tc_typeforptype = 2131493057;

        public static final int tc_unitname = 2131493076;

        public static final int tel = 2131493197;

        public static final int temp_date = 2131493243;

        public static final int test = 2131493091;

        public static final int testfailorversionwrong = 2131493115;

        public static final int testlinkserver = 2131493089;

        public static final int testserver = 2131493080;

        public static final int testserver_changepassword_info = 2131493014;

        public static final int testserveraddress = 2131493090;

        public static final int text_space = 2131493059;

        public static final int title_activity_select_date = 2131493815;

        public static final int title_address = 2131493836;

        public static final int title_blockno = 2131493321;

        public static final int title_login = 2131493179;

        public static final int title_other_devices = 2131493224;

        public static final int title_paired_devices = 2131493223;

        public static final int title_phototype = 2131493835;

        public static final int title_receivecheck = 2131493972;

        public static final int toast_nocameraright = 2131493235;

        public static final int total = 2131493314;

        public static final int total_symbol = 2131492866;

        public static final int totalwithspace = 2131493315;

        public static final int trajectory = 2131493206;

        public static final int umeng_fb_back = 2131493258;

        public static final int umeng_fb_contact_info = 2131493261;

        public static final int umeng_fb_contact_info_hint = 2131493256;

        public static final int umeng_fb_contact_title = 2131493260;

        public static final int umeng_fb_contact_update_at = 2131493257;

        public static final int umeng_fb_notification_content_formatter_multiple_msg = 2131493269;

        public static final int umeng_fb_notification_content_formatter_single_msg = 2131493268;

        public static final int umeng_fb_notification_ticker_text = 2131493267;

        public static final int umeng_fb_powered_by = 2131493266;

        public static final int umeng_fb_reply_content_default = 2131493264;

        public static final int umeng_fb_reply_content_hint = 2131493262;

        public static final int umeng_fb_reply_date_default = 2131493265;

        public static final int umeng_fb_send = 2131493263;

        public static final int umeng_fb_title = 2131493259;

        public static final int unit = 2131493436;

        public static final int unuploadbillcannotbeprint = 2131493498;

        public static final int update = 2131493136;

        public static final int update_location = 2131493738;

        public static final int update_marker = 2131493739;

        public static final int updatefaile = 2131493307;

        public static final int updateserver = 2131493083;

        public static final int upload_ = 2131493874;

        public static final int uploading = 2131493522;

        public static final int uploading_xdpt = 2131492913;

        public static final int uploadright = 2131493008;

        public static final int uploadwrong = 2131493009;

        public static final int usercode = 2131493193;

        public static final int usercode_hint = 2131493305;

        public static final int userconfig_allowqrcodeforsalebill = 2131493661;

        public static final int userconfig_autoaddup = 2131493674;

        public static final int userconfig_autodeletesumbitbill = 2131493660;

        public static final int userconfig_autogetinfo = 2131493642;

        public static final int userconfig_autolinkbluetooth = 2131493675;

        public static final int userconfig_billconfig = 2131493664;

        public static final int userconfig_billdetaildefault = 2131493651;

        public static final int userconfig_billtitledefault = 2131493649;

        public static final int userconfig_defaultdriveplan = 2131493663;

        public static final int userconfig_defaultunit = 2131493652;

        public static final int userconfig_defaultusepulldown = 2131493656;

        public static final int userconfig_enableprintremote = 2131493635;

        public static final int userconfig_etype = 2131493665;

        public static final int userconfig_etypewithnospace = 2131493550;

        public static final int userconfig_getpicture = 2131493654;

        public static final int userconfig_inputqtyprice = 2131493650;

        public static final int userconfig_instock = 2131493667;

        public static final int userconfig_linkbluetooth = 2131493658;

        public static final int userconfig_minute = 2131493645;

        public static final int userconfig_notice = 2131493646;

        public static final int userconfig_other = 2131493662;

        public static final int userconfig_outstock = 2131493668;

        public static final int userconfig_payaccount = 2131493670;

        public static final int userconfig_previousblockno = 2131493659;

        public static final int userconfig_pricechange = 2131493655;

        public static final int userconfig_pricetrack = 2131493657;

        public static final int userconfig_printconfig = 2131493633;

        public static final int userconfig_printdefault = 2131493647;

        public static final int userconfig_printimmediately = 2131493637;

        public static final int userconfig_printpapersize = 2131493648;

        public static final int userconfig_printremote = 2131493634;

        public static final int userconfig_receiveaccount = 2131493669;

        public static final int userconfig_savecompanymsg = 2131493676;

        public static final int userconfig_selectedbill = 2131493671;

        public static final int userconfig_shortcutmenu = 2131493186;

        public static final int userconfig_spacetime = 2131493643;

        public static final int userconfig_spacetimehint = 2131493644;

        public static final int userconfig_timelyprice = 2131493653;

        public static final int userconfig_usediffupdate = 2131493677;

        public static final int userconfig_vendor = 2131493666;

        public static final int userdefined01 = 2131493343;

        public static final int userdefined02 = 2131493344;

        public static final int userdefined03 = 2131493345;

        public static final int userfeedback_no_phone = 2131493163;

        public static final int userfeedback_no_suggest = 2131493164;

        public static final int userfeedback_over_hint = 2131493165;

        public static final int userfreedback_phone = 2131493131;

        public static final int userfreedback_send = 2131493132;

        public static final int userfreedback_suggest = 2131493130;

        public static final int userid = 2131493299;

        public static final int userid_hint = 2131493303;

        public static final int usernamepswdnotnull = 2131492935;

        public static final int userpsw = 2131493300;

        public static final int userpsw_hint = 2131493304;

        public static final int vendorname = 2131493319;

        public static final int versionwrong = 2131493309;

        public static final int viewbill = 2131493470;

        public static final int warningtitle = 2131493697;

        public static final int whole_county = 2131493754;

        public static final int wipezerototal = 2131493340;

        public static final int wlb_searchdept_searchcondition = 2131493289;

        public static final int wlb_searchproject_searchcondition = 2131493288;

        public static final int wlb_searchstock_hint = 2131493290;

        public static final int wlbprocess = 2131492943;

        public static final int wlbshareduserId = 2131492942;

        public static final int xlistview_footer_hint_nomore = 2131492961;

        public static final int xlistview_footer_hint_normal = 2131492958;

        public static final int xlistview_footer_hint_ready = 2131492960;

        public static final int xlistview_footer_hint_reload = 2131492959;

        public static final int xlistview_header_hint_loading = 2131492956;

        public static final int xlistview_header_hint_normal = 2131492954;

        public static final int xlistview_header_hint_ready = 2131492955;

        public static final int xlistview_header_last_time = 2131492957;

        public static final int yes = 2131493203;

        public static final int yszt = 2131493178;

        public static final int zhdateformat = 2131493681;
    }
}
