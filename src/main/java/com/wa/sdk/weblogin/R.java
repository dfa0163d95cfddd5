package com.wa.sdk.weblogin;

public final class R {
    private R() {
    }

    public static final class layout {
        private layout() {
        }

        public static int wa_sdk_activity_web_login = 0x7F0B0144;
    }

    public static final class string {
        private string() {
        }

        public static int wa_sdk_web_login_login = 0x7F1002AD;
        public static int wa_sdk_web_login_confirm_exit = 0x7F1002AC;
        public static int wa_sdk_web_login_notice = 0x7F1002AE;
        public static int wa_custom_tab_scheme = 0x7F1001C7;
    }

    public static final class id {
        private id() {
        }

        public static int wa_pb_progress = 0x7F0804B6;
        public static int wa_wv_login = 0x7F080543;
        public static int wa_web_login_title = 0x7F08053F;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_CustomTabLogin_Transparent = 0x7F110271;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int wa_web_login_back = 0x7F0702B3;
        public static int wa_web_login_close = 0x7F0702B4;
        public static int wa_web_login_progress_bar_drawable = 0x7F0702B5;
    }
}
