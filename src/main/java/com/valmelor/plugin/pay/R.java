package com.valmelor.plugin.pay;

/**
 * AUTO-GENERATED FILE.  DO NOT MODIFY.
 */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int layer_list_progress_bar=0x7f020000;
        public static final int shape_pay_background=0x7f020001;
    }
    public static final class id {
        public static final int closePay=0x7f070001;
        public static final int progressBar=0x7f070003;
        public static final int textView2=0x7f070000;
        public static final int webView=0x7f070002;
    }
    public static final class integer {
        public static final int pay_center_size=0x7f050000;
        public static final int pay_empty_size=0x7f050001;
    }
    public static final class layout {
        public static final int act_pay=0x7f040000;
    }
    public static final class mipmap {
        public static final int com_valmelor_realsdk_close=0x7f030000;
    }
    public static final class style {

        public static final int ActivityAnimation=0x7f060000;

        /**  Activity Theme
         *
         */
        public static final int LightTheme=0x7f060001;

        /**  Activity Theme
         *
         */
        public static final int TranslucentTheme=0x7f060002;
    }
}
