package me.leo.recyclerviewadaper;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int default_loading_progress = 2131230877;
        public static final int footer_progress = 2131230924;

        private drawable() {
        }
    }

    public static final class layout {
        public static final int loadmore_loading_row = 2131493046;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131755038;

        private string() {
        }
    }
}
