package kr.ixlaren.gwiro;

public final class R {
    private R() {}
    public static final class color {
        public static int gw_accent=0x7f020004;
        public static int gw_bg=0x7f020005;
        public static int gw_grad_end=0x7f020006;
        public static int gw_grad_start=0x7f020007;
        public static int gw_icon_bg=0x7f020008;
        public static int gw_ink=0x7f020009;
        public static int gw_ink2=0x7f02000a;
        public static int gw_ink3=0x7f02000b;
        public static int gw_lav=0x7f02000c;
        public static int gw_line=0x7f02000d;
        public static int gw_mint=0x7f02000e;
        public static int gw_sky=0x7f02000f;
        public static int gw_soft_end=0x7f020010;
        public static int gw_soft_start=0x7f020011;
        private color() {}
    }
    public static final class drawable {
        public static int ic_a11y=0x7f040002;
        public static int ic_arrow_right=0x7f040003;
        public static int ic_check=0x7f04000a;
        public static int ic_chevron_down=0x7f04000b;
        public static int ic_chevron_right=0x7f04000c;
        public static int ic_chevron_up=0x7f04000d;
        public static int ic_close=0x7f04000e;
        public static int ic_ear=0x7f04000f;
        public static int ic_globe=0x7f040010;
        public static int ic_launcher_background=0x7f040011;
        public static int ic_launcher_foreground=0x7f040012;
        public static int ic_launcher_monochrome=0x7f040013;
        public static int ic_lines=0x7f040014;
        public static int ic_mic=0x7f040015;
        public static int ic_overlay=0x7f040016;
        public static int ic_pause=0x7f040017;
        public static int ic_play=0x7f040018;
        public static int ic_shield=0x7f040019;
        public static int ic_speed=0x7f04001a;
        public static int ic_stop=0x7f04001b;
        public static int ic_volume=0x7f04001c;
        public static int ic_wave=0x7f04001d;
        public static int mascot=0x7f04001e;
        public static int mascot_white=0x7f04001f;
        private drawable() {}
    }
    public static final class mipmap {
        public static int ic_launcher=0x7f080000;
        public static int ic_launcher_round=0x7f080001;
        private mipmap() {}
    }
    public static final class string {
        public static int a11y_description=0x7f090000;
        public static int a11y_disagree=0x7f090001;
        public static int a11y_hero=0x7f090002;
        public static int a11y_off=0x7f090003;
        public static int a11y_reads=0x7f090004;
        public static int a11y_restricted=0x7f090005;
        public static int a11y_restricted_toast=0x7f090006;
        public static int a11y_settings_hint=0x7f090007;
        public static int a11y_settings_toast=0x7f090008;
        public static int a11y_summary=0x7f090009;
        public static int a11y_where=0x7f09000a;
        public static int a11y_why=0x7f09000b;
        public static int ai_auto=0x7f09000c;
        public static int ai_notice_title=0x7f09000d;
        public static int ai_title=0x7f09000e;
        public static int app_name=0x7f090010;
        public static int bubble_desc=0x7f090011;
        public static int mic_needed=0x7f090019;
        public static int notif_channel_notice=0x7f09001a;
        public static int notif_title=0x7f09001b;
        public static int panel_title=0x7f09001c;
        public static int power_off_sub=0x7f09001d;
        public static int power_off_title=0x7f09001e;
        public static int power_on_title=0x7f09001f;
        public static int privacy_intro=0x7f090020;
        public static int setup_title=0x7f090021;
        public static int turned_off=0x7f090023;
        public static int version_line=0x7f090024;
        private string() {}
    }
    public static final class style {
        public static int Theme_Gwiro=0x7f0a0005;
        public static int Theme_Gwiro_Transparent=0x7f0a0006;
        private style() {}
    }
    public static final class xml {
        public static int accessibility_config=0x7f0c0000;
        private xml() {}
    }
}
