package com.talnenia.fox;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int app_icon=0x7f020000;
    }
    public static final class string {
        public static final int SDK_init_fail=0x7f030000;
        public static final int app_name=0x7f03000c;
        public static final int charge_fail=0x7f030005;
        public static final int login_success=0x7f030002;
        public static final int login_wait=0x7f030001;
        public static final int logintimeout=0x7f030007;
        public static final int network_fail=0x7f030006;
        public static final int switch_success=0x7f030003;
        public static final int update_content=0x7f030009;
        public static final int update_imme=0x7f03000a;
        public static final int update_later=0x7f03000b;
        public static final int update_title=0x7f030008;
        public static final int version_check_fail=0x7f030004;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f040000;
        public static final int AppTheme=0x7f040001;
        public static final int UnityThemeSelector=0x7f040002;
    }
}
