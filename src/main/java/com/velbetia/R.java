package com.velbetia;

public final class R {
    public static final class array {
        public static final int nav_drawer_icons=0x7f070000;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int counter_text_bg=0x7f040004;
        public static final int counter_text_color=0x7f040005;
        public static final int list_background=0x7f040001;
        public static final int list_background_pressed=0x7f040002;
        public static final int list_divider=0x7f040003;
        public static final int list_item_title=0x7f040000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
    }
    public static final class drawable {
        public static final int accage=0x7f020000;
        public static final int adnace_search_i=0x7f020001;
        public static final int all_chart=0x7f020002;
        public static final int counter_bg=0x7f020003;
        public static final int custom_btn=0x7f020004;
        public static final int custom_edit=0x7f020005;
        public static final int dashicon=0x7f020006;
        public static final int debitacc=0x7f020007;
        public static final int ic_drawer=0x7f020008;
        public static final int ic_home=0x7f020009;
        public static final int ic_launcher=0x7f02000a;
        public static final int list_item_bg_normal=0x7f02000b;
        public static final int list_item_bg_pressed=0x7f02000c;
        public static final int list_selector=0x7f02000d;
        public static final int logo=0x7f02000e;
        public static final int total=0x7f02000f;
    }
    public static final class id {
        public static final int LinearLayout1=0x7f0a0000;
        public static final int Port=0x7f0a001d;
        public static final int TableLayout1=0x7f0a0024;
        public static final int TextView01=0x7f0a001e;
        public static final int TextView02=0x7f0a0020;
        public static final int action_settings=0x7f0a002e;
        public static final int cancelDisplay=0x7f0a0016;
        public static final int db_active=0x7f0a0026;
        public static final int db_check=0x7f0a002a;
        public static final int db_customize_btn=0x7f0a0022;
        public static final int db_list=0x7f0a000b;
        public static final int db_refresh_btn=0x7f0a000c;
        public static final int db_save_btn=0x7f0a000d;
        public static final int db_text=0x7f0a0027;
        public static final int downloadBtn=0x7f0a0023;
        public static final int drawer_layout=0x7f0a0008;
        public static final int editInstanse=0x7f0a001c;
        public static final int editLocalIP=0x7f0a0019;
        public static final int editPass=0x7f0a0005;
        public static final int editUser=0x7f0a0004;
        public static final int edit_sql_pass=0x7f0a0021;
        public static final int edit_sql_user=0x7f0a001f;
        public static final int frame_container=0x7f0a0009;
        public static final int icon=0x7f0a002b;
        public static final int imageView1=0x7f0a0001;
        public static final int instanseBlock=0x7f0a001a;
        public static final int interval_edit=0x7f0a0013;
        public static final int list_slidermenu=0x7f0a000a;
        public static final int localBlock=0x7f0a0017;
        public static final int logBtn=0x7f0a0006;
        public static final int mnrpass_edit=0x7f0a0029;
        public static final int mnruser_edit=0x7f0a0028;
        public static final int radar=0x7f0a0011;
        public static final int raden=0x7f0a0010;
        public static final int radfr=0x7f0a0012;
        public static final int radlang=0x7f0a000f;
        public static final int refresh=0x7f0a002f;
        public static final int saveDisplay=0x7f0a0015;
        public static final int tableRow1=0x7f0a0025;
        public static final int textView1=0x7f0a0002;
        public static final int textView2=0x7f0a0003;
        public static final int textView3=0x7f0a000e;
        public static final int textView4=0x7f0a0014;
        public static final int textinstanse=0x7f0a001b;
        public static final int textlocalIP=0x7f0a0018;
        public static final int title=0x7f0a002c;
        public static final int userSetBtn=0x7f0a0007;
        public static final int webView1=0x7f0a002d;
    }
    public static final class layout {
        public static final int activity_first=0x7f030000;
        public static final int activity_main=0x7f030001;
        public static final int activity_mnrdata_base=0x7f030002;
        public static final int activity_setting=0x7f030003;
        public static final int activity_user_setting=0x7f030004;
        public static final int db_custom_list=0x7f030005;
        public static final int drawer_list_item=0x7f030006;
        public static final int fragment_accage=0x7f030007;
        public static final int fragment_all=0x7f030008;
        public static final int fragment_debitacc=0x7f030009;
        public static final int fragment_totalprofit=0x7f03000a;
    }
    public static final class menu {
        public static final int first=0x7f090000;
        public static final int main=0x7f090001;
        public static final int mnrdata_base=0x7f090002;
        public static final int setting=0x7f090003;
        public static final int user_setting=0x7f090004;
    }
    public static final class string {
        public static final int action_settings=0x7f060001;
        public static final int allchart_text=0x7f06003d;
        public static final int app_name=0x7f060000;
        public static final int app_version=0x7f060045;
        public static final int app_version_num=0x7f060046;
        public static final int apr_text=0x7f06002a;
        public static final int aug_text=0x7f06002e;
        public static final int day_text=0x7f060037;
        public static final int db_check_btn=0x7f060040;
        public static final int db_customize_btn_title=0x7f060044;
        public static final int db_refresh_btn_title=0x7f060042;
        public static final int db_save_btn_title=0x7f060043;
        public static final int dec_text=0x7f060032;
        public static final int display_cancel_btn=0x7f060023;
        public static final int display_language=0x7f060021;
        public static final int display_save_btn=0x7f060022;
        public static final int drawer_close=0x7f06003c;
        public static final int drawer_open=0x7f06003b;
        public static final int feb_text=0x7f060028;
        public static final int first_login=0x7f060009;
        public static final int first_login_btn=0x7f060007;
        public static final int first_pass=0x7f060006;
        public static final int first_user_name=0x7f060005;
        public static final int first_user_setting_btn=0x7f060008;
        public static final int half_text=0x7f060035;
        public static final int hello_world=0x7f060002;
        public static final int jan_text=0x7f060027;
        public static final int jul_text=0x7f06002d;
        public static final int jun_text=0x7f06002c;
        public static final int mar_text=0x7f060029;
        public static final int may_text=0x7f06002b;
        public static final int mnrpass_title=0x7f06003f;
        public static final int mnruser_title=0x7f06003e;
        public static final int more_text=0x7f060038;
        public static final int nov_text=0x7f060031;
        public static final int oct_text=0x7f060030;
        public static final int prfchart_text=0x7f06003a;
        public static final int profit_text=0x7f060039;
        public static final int qur_text=0x7f060034;
        public static final int refresh_btn=0x7f060026;
        public static final int rep_accagerep=0x7f06001f;
        public static final int rep_accbyrep=0x7f06001b;
        public static final int rep_age_per=0x7f06001e;
        public static final int rep_age_val=0x7f06001d;
        public static final int rep_balance=0x7f06001a;
        public static final int rep_credit=0x7f060019;
        public static final int rep_debit=0x7f060018;
        public static final int rep_value=0x7f06001c;
        public static final int sep_text=0x7f06002f;
        public static final int setting_db=0x7f060010;
        public static final int setting_fetch_err=0x7f060017;
        public static final int setting_fetch_msg=0x7f060016;
        public static final int setting_invalid=0x7f060015;
        public static final int setting_manara_user=0x7f060014;
        public static final int setting_minutes=0x7f060025;
        public static final int setting_refresh=0x7f060024;
        public static final int setting_save_btn=0x7f060011;
        public static final int setting_server_instanse=0x7f060048;
        public static final int setting_server_ip=0x7f06000f;
        public static final int setting_sql_pass=0x7f060013;
        public static final int setting_sql_user=0x7f060012;
        public static final int title_activity_main=0x7f060004;
        public static final int title_activity_mnrdata_base=0x7f060041;
        public static final int title_activity_setting=0x7f060020;
        public static final int title_activity_user_setting=0x7f060003;
        public static final int user_pass_dup_err=0x7f060047;
        public static final int user_setting_deviceid=0x7f06000c;
        public static final int user_setting_download_btn=0x7f06000e;
        public static final int user_setting_mainpass=0x7f06000d;
        public static final int user_setting_port=0x7f06000b;
        public static final int user_setting_server=0x7f06000a;
        public static final int week_text=0x7f060033;
        public static final int year_text=0x7f060036;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
        public static final int btnStyle=0x7f080002;
        public static final int editStyle=0x7f080003;
    }
}
