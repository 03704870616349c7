package com.talririo.lib;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int divider_drawable = 2130969009;
        public static int divider_height = 2130969010;
        public static int layoutType = 2130969292;
        public static int loadmoreEnable = 2130969392;
        public static int refreshEnable = 2130969618;

        private attr() {
        }
    }

    public static final class dimen {
        public static int header_footer_left_right_padding = 2131165364;
        public static int header_footer_top_bottom_padding = 2131165365;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int indicator_arrow = 2131231165;
        public static int pulltorefresh_down_arrow = 2131231248;
        public static int shape_divider_dotted = 2131231265;

        private drawable() {
        }
    }

    public static final class id {
        public static int headerAniImgV = 2131362111;
        public static int load_more_pb = 2131362199;
        public static int pull_to_refresh_image = 2131362347;
        public static int pull_to_refresh_progress = 2131362348;
        public static int pull_to_refresh_text = 2131362349;
        public static int pull_to_refresh_updated_at = 2131362350;
        public static int rView = 2131362351;
        public static int recyclerView = 2131362362;
        public static int srLayout = 2131362535;
        public static int test_tv = 2131362571;

        private id() {
        }
    }

    public static final class layout {
        public static int layout_exrecyclerview = 2131558507;
        public static int layout_list_empty_loading = 2131558508;
        public static int layout_list_empty_view = 2131558509;
        public static int layout_list_load_more = 2131558510;
        public static int layout_refresh_header = 2131558511;
        public static int main = 2131558519;
        public static int test_item = 2131558603;

        private layout() {
        }
    }

    public static final class string {
        public static int app_name = 2131951651;
        public static int loosenToRefresh = 2131951739;
        public static int pullToRefresh = 2131951922;
        public static int refreshing = 2131951923;

        private string() {
        }
    }

    public static final class styleable {
        public static int DividerLinearLayout_divider_drawable = 0x00000000;
        public static int DividerLinearLayout_divider_height = 0x00000001;
        public static int ExRecyclerView_layoutType = 0x00000000;
        public static int ExRecyclerView_loadmoreEnable = 0x00000001;
        public static int ExRecyclerView_refreshEnable = 0x00000002;
        public static int[] DividerLinearLayout = {2130969009, 2130969010};
        public static int[] ExRecyclerView = {2130969292, 2130969392, 2130969618};

        private styleable() {
        }
    }
}
