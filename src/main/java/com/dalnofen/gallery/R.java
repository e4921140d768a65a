package com.dalnofen.gallery;

public final class R {

    public static final class style {
        public static final int ActionBar_Transparent_TMessages_Item = 2131296398;
        public static final int Dialog = 2131296468;
        public static final int PopupAnimation = 2131296480;
        public static final int Theme_TMessages = 2131296550;
        public static final int Theme_TMessages_ListView = 2131296551;
        public static final int bottom_menu_animation = 2131296636;
        public static final int dialog_custom = 2131296637;
        public static final int sdw_79351b = 2131296639;
        public static final int sdw_white = 2131296640;
        public static final int text_15_666666_sdw = 2131296641;
        public static final int text_15_ffffff_sdw = 2131296642;
        public static final int text_16_666666 = 2131296643;
        public static final int text_18_ffffff = 2131296644;
    }

    public static final class string {
        public static final int Album = 2131165203;
        public static final int AllPhotos = 2131165204;
        public static final int AllVideo = 2131165205;
        public static final int AttachPhoto = 2131165206;
        public static final int Cancel = 2131165207;
        public static final int ClearButton = 2131165208;
        public static final int ClearSearch = 2131165209;
        public static final int Crop = 2131165210;
        public static final int MostSelect = 2131165211;
        public static final int NoPhotos = 2131165212;
        public static final int NoRecentGIFs = 2131165213;
        public static final int NoRecentPhotos = 2131165214;
        public static final int NoResult = 2131165215;
        public static final int NoVideo = 2131165216;
        public static final int Of = 2131165217;
        public static final int PickerPhotos = 2131165218;
        public static final int PickerVideo = 2131165219;
        public static final int Preview = 2131165220;
        public static final int SearchGifs = 2131165221;
        public static final int SearchGifsTitle = 2131165222;
        public static final int SearchImages = 2131165223;
        public static final int SearchImagesInfo = 2131165224;
        public static final int SearchImagesTitle = 2131165225;
        public static final int Send = 2131165226;
        public static final int Set = 2131165227;
        public static final int album_read_fail = 2131165228;
        public static final int app_name = 2131165247;
        public static final int capture_video_size_in_kb = 2131165229;
        public static final int capture_video_size_in_mb = 2131165230;
        public static final int is_send_video = 2131165231;
        public static final int over_video_size_in_kb = 2131165232;
        public static final int over_video_size_in_mb = 2131165233;
    }

    public static final class layout {
        public static final int activity_gallery = 2130968614;
        public static final int dialog_layout = 2130968646;
        public static final int layout_dialog_base = 2130968672;
        public static final int layout_media_loading = 2130968673;
    }

    public static final class id {
        public static final int dialog_cancel = 2131558691;
        public static final int dialog_sure = 2131558692;
        public static final int dialog_text = 2131558690;
        public static final int fl_btn_panel = 2131558723;
        public static final int fl_container = 2131558722;
        public static final int iv_close = 2131558724;
        public static final int mian = 2131558634;
        public static final int view_dialog_content = 2131558721;
    }

    public static final class drawable {
        public static final int bar_selector_style = 2130837608;
        public static final int camera_btn = 2130837622;
        public static final int camera_revert1 = 2130837623;
        public static final int camera_revert2 = 2130837624;
        public static final int checkbig = 2130837625;
        public static final int dialog_center_background = 2130837633;
        public static final int dialog_text_background = 2130837634;
        public static final int dialog_text_bottom_background = 2130837635;
        public static final int flash_auto = 2130837637;
        public static final int flash_off = 2130837638;
        public static final int flash_on = 2130837639;
        public static final int header_shadow = 2130837646;
        public static final int ic_ab_back = 2130837652;
        public static final int ic_ab_other = 2130837653;
        public static final int ic_ab_search = 2130837654;
        public static final int ic_arrow_drop_down = 2130837656;
        public static final int ic_close_white = 2130837660;
        public static final int ic_done = 2130837661;
        public static final int layer_shadow = 2130837678;
        public static final int list_selector = 2130837679;
        public static final int nophotos = 2130837685;
        public static final int photo_crop = 2130837704;
        public static final int photobadge = 2130837705;
        public static final int photobadge_new = 2130837706;
        public static final int photoview_placeholder = 2130837707;
        public static final int popup_fixed = 2130837708;
        public static final int search_carret = 2130837739;
        public static final int search_gif = 2130837740;
        public static final int search_web = 2130837741;
        public static final int selectphoto_large = 2130837747;
        public static final int system = 2130837768;
        public static final int tool_rotate = 2130837777;
        public static final int transparent = 2130837795;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131231157;
        public static final int activity_vertical_margin = 2131231217;
    }

    public static final class color {
        public static final int clr_000000 = 2131427377;
        public static final int divider = 2131427433;
    }

    public static final class bool {
        public static final int isTablet = 2131361801;
    }

    public static final class anim {
        public static final int bottom_menu_enter = 2131034124;
        public static final int bottom_menu_exit = 2131034125;
        public static final int icon_anim_fade_in = 2131034129;
        public static final int icon_anim_fade_out = 2131034130;
        public static final int no_animation = 2131034131;
        public static final int popup_in = 2131034134;
        public static final int popup_out = 2131034135;
    }
}
