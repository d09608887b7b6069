package com.system.cd_android;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static final int an1=0x7f020000;
        public static final int an2=0x7f020001;
        public static final int an3=0x7f020002;
        public static final int an4=0x7f020003;
        public static final int an5=0x7f020004;
        public static final int an6=0x7f020005;
        public static final int an7=0x7f020006;
        public static final int an8=0x7f020007;
        public static final int bg1=0x7f020008;
        public static final int bg2=0x7f020009;
        public static final int bg3=0x7f02000a;
        public static final int down=0x7f02000b;
        public static final int f1=0x7f02000c;
        public static final int f2=0x7f02000d;
        public static final int f3=0x7f02000e;
        public static final int f4=0x7f02000f;
        public static final int f5=0x7f020010;
        public static final int ic_launcher=0x7f020011;
        public static final int mainicon=0x7f020012;
    }
    public static final class id {
		public static final int EditText01 = 2131230757;
		public static final int Button01 = 2131230766;
		public static final int Button02 = 2131230767;
		public static final int TextView15 = 2131230759;
		public static final int editText15 = 2131230760;
        public static final int DanDetail=0x7f080048;
        public static final int TextView01=0x7f080012;
        public static final int TextView02=0x7f080014;
        public static final int TextView03=0x7f080017;
        public static final int TextView04=0x7f080019;
        public static final int TextView05=0x7f080020;
        public static final int TextView06=0x7f080023;
        public static final int TextView07=0x7f08000a;
        public static final int TextView08=0x7f080007;
        public static final int action_settings=0x7f08004f;
        public static final int btnSearch=0x7f080045;
        public static final int button1=0x7f080004;
        public static final int button2=0x7f080005;
        public static final int button3=0x7f08002b;
        public static final int button4=0x7f08002c;
        public static final int button5=0x7f08002d;
        public static final int button6=0x7f080030;
        public static final int button7=0x7f080041;
        public static final int button8=0x7f080042;
        public static final int edit1=0x7f080032;
        public static final int edit10=0x7f08003f;
        public static final int edit11=0x7f080040;
        public static final int edit2=0x7f080033;
        public static final int edit3=0x7f080035;
        public static final int edit4=0x7f080037;
        public static final int edit5=0x7f080038;
        public static final int edit6=0x7f08003a;
        public static final int edit7=0x7f08003b;
        public static final int edit8=0x7f08003d;
        public static final int edit9=0x7f08003e;
        public static final int etKeyword=0x7f080044;
        public static final int imageView=0x7f080000;
        public static final int lvSearchResult=0x7f080046;
        public static final int progressBar1=0x7f080001;
        public static final int txt1=0x7f080002;
        public static final int uploadImageResult=0x7f080003;
        
        public static final int editText1=0x7f080008;
        public static final int editText2=0x7f08000b;
        public static final int editText3=0x7f08000d;
        public static final int editText4=0x7f080010;
        public static final int editText5=0x7f080013;
        public static final int editText6=0x7f080015;
        public static final int editText7=0x7f080018;
        public static final int editText8=0x7f08001a;
        public static final int editText9=0x7f080024;
        public static final int editText10=0x7f080021;
        public static final int editText11=0x7f080022;
        public static final int linearLayout1=0x7f080006;
        public static final int linearLayout2=0x7f080011;
        public static final int linearLayout3=0x7f08001e;
        public static final int linearLayout4=0x7f08001b;
        public static final int linearLayout5=0x7f08001f;
        public static final int linearLayout6=0x7f080016;
        public static final int linearLayout7=0x7f080009;
        public static final int linearLayout8=0x7f08000e;
        public static final int linearLayout9=0x7f08001c;
        public static final int linearLayout11=0x7f080026;
        
        public static final int textView1=0x7f080043;
        public static final int textView2=0x7f08000c;
        public static final int textView3=0x7f08000f;
        public static final int textView4=0x7f08001d;
        
        public static final int radio1=0x7f080047;
        public static final int radio2=0x7f08004a;
        public static final int myGroup=0x7f080049;
        public static final int widget0=0x7f080031;
		public static final int widget34 = 2131230795;
		public static final int widget35 = 2131230772;
		public static final int widget37 = 2131230774;
		public static final int widget38 = 2131230796;
		public static final int widget41 = 2131230777;
		public static final int widget44 = 2131230797;
		public static final int widget47 = 2131230780;
		public static final int widget48 = 2131230798;
		public static final int widget53 = 2131230761;
        public static final int SysTitle=0x7f08002a;
    }
    public static final class layout {
        public static final int activity_file_image=0x7f030000;
        public static final int activity_good_info=0x7f030001;
        public static final int activity_main=0x7f030002;
        public static final int activity_master=0x7f030003;
        public static final int activity_masterlist=0x7f030004;
        public static final int activity_out_store=0x7f030005;
        public static final int activity_server_set=0x7f030006;
        public static final int activity_shuo_ming=0x7f030007;
        public static final int activity_sys_reg=0x7f030008;
        public static final int activity_syslogin=0x7f030009;
        public static final int activity_system_set=0x7f03000a;
        public static final int activity_view_prop=0x7f03000b;
    }
    public static final class menu {
        public static final int good_info=0x7f070000;
        public static final int main=0x7f070001;
        public static final int master=0x7f070002;
        public static final int masterlist=0x7f070003;
        public static final int out_store=0x7f070004;
        public static final int server_set=0x7f070005;
        public static final int shuo_ming=0x7f070006;
        public static final int sys_reg=0x7f070007;
        public static final int syslogin=0x7f070008;
        public static final int system_set=0x7f070009;
        public static final int view_prop=0x7f07000a;
    }
    public static final class string {
        public static final int action_settings=0x7f050001;
        public static final int app_name=0x7f050000;
        public static final int hello_world=0x7f050002;
        public static final int title_activity_good_info=0x7f050007;
        public static final int title_activity_main=0x7f050003;
        public static final int title_activity_master=0x7f050004;
        public static final int title_activity_masterlist=0x7f050006;
        public static final int title_activity_out_store=0x7f050008;
        public static final int title_activity_server_set=0x7f05000a;
        public static final int title_activity_shuo_ming=0x7f05000b;
        public static final int title_activity_sys_reg=0x7f05000c;
        public static final int title_activity_system_set=0x7f050009;
        public static final int title_activity_view_prop=0x7f050005;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
