package org.soltelin.handyconverter;

/**
 * Generated file, do not modify.
 */
public final class R {
    public static final class array {
        public static final int unit_categories=0x7f060000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_expand_arrow=0x7f020000;
        public static final int ic_menu_about=0x7f020001;
        public static final int ic_menu_search=0x7f020002;
        public static final int ic_menu_shortcut=0x7f020003;
        public static final int ic_search=0x7f020004;
        public static final int icon_handyconverter=0x7f020005;
        public static final int unit_attr_bg=0x7f020006;
        public static final int unit_shortcut_demo=0x7f020007;
    }
    public static final class id {
        public static final int unit_category=0x7f080004;
        public static final int unit_sci_nota=0x7f080001;
        public static final int unit_select_hint=0x7f080002;
        public static final int unit_show_all=0x7f080000;
        public static final int unit_value=0x7f080003;
    }
    public static final class layout {
        public static final int unit_activity_list=0x7f030000;
        public static final int unit_category_list_item=0x7f030001;
        public static final int unit_converter_option=0x7f030002;
        public static final int unit_invoke_search_item=0x7f030003;
        public static final int unit_list_item=0x7f030004;
        public static final int unit_search_list_item=0x7f030005;
        public static final int unit_shortcut_demo=0x7f030006;
    }
    public static final class raw {
        public static final int units2=0x7f050000;
    }
    public static final class string {
        public static final int handy_converter = 0x7f070000;
        public static final int unit_about = 0x7f07000f;
        public static final int unit_about_get = 0x7f070011;
        public static final int unit_about_message = 0x7f070010;
        public static final int unit_categories = 0x7f070006;
        public static final int unit_converter = 0x7f070001;
        public static final int unit_market_fail = 0x7f070012;
        public static final int unit_no_match_msg = 0x7f07000a;
        public static final int unit_no_match_title = 0x7f070009;
        public static final int unit_search = 0x7f070002;
        public static final int unit_search_hint = 0x7f070004;
        public static final int unit_search_invoke = 0x7f070005;
        public static final int unit_search_label = 0x7f070003;
        public static final int unit_searching = 0x7f070008;
        public static final int unit_shortcut = 0x7f07000b;
        public static final int unit_shortcut_hint = 0x7f07000c;
        public static final int unit_unavailable_message = 0x7f07000e;
        public static final int unit_unavailable_title = 0x7f07000d;
        public static final int unit_units = 0x7f070007;
    }
    public static final class xml {
        public static final int unit_searchable=0x7f040000;
    }
}
