package me.leo.ui;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int commonui_popup_bg = 2131230871;

        private drawable() {
        }
    }

    public static final class id {
        public static final int toast_text = 2131296877;

        private id() {
        }
    }

    public static final class layout {
        public static final int commonui_tip_toast = 2131492944;

        private layout() {
        }
    }

    public static final class string {
        public static final int commonui_close = 2131755084;

        private string() {
        }
    }

    public static final class style {
        public static final int CommonUI = 2131820784;
        public static final int CommonUI_Compat = 2131820785;
        public static final int CommonUI_Compat_NoActionBar = 2131820786;
        public static final int CommonUI_DropDownListViewStyle = 2131820788;
        public static final int CommonUI_Listpopstyle = 2131820789;
        public static final int CommonUI_NoActionBar = 2131820787;

        private style() {
        }
    }
}
