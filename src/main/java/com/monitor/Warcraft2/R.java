package com.monitor.Warcraft2;

public final class R {
    public static final class array {
        public static final int palindromos=0x7f060000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int add_new=0x7f020000;
        public static final int auto_refresh_time=0x7f020001;
        public static final int delete=0x7f020002;
        public static final int disabled=0x7f020003;
        public static final int enabled=0x7f020004;
        public static final int icono=0x7f020005;
        public static final int off=0x7f020006;
        public static final int off2=0x7f020007;
        public static final int on=0x7f020008;
        public static final int play=0x7f020009;
        public static final int pressure=0x7f02000a;
        public static final int pressure2=0x7f02000b;
        public static final int refresh=0x7f02000c;
        public static final int tab1=0x7f02000d;
        public static final int tab2=0x7f02000e;
        public static final int tab3=0x7f02000f;
        public static final int text_size0=0x7f020010;
        public static final int text_size1=0x7f020011;
        public static final int text_size2=0x7f020012;
        public static final int text_size3=0x7f020013;
        public static final int text_size4=0x7f020014;
        public static final int text_size5=0x7f020015;
        public static final int warcraft=0x7f020016;
    }
    public static final class id {
        public static final int pantalla=0x7f070000;
        public static final int rowLayout=0x7f070002;
        public static final int textView=0x7f070001;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int list_item_layout=0x7f030001;
        public static final int new_item_spinner_layout=0x7f030002;
        public static final int spinner_layout=0x7f030003;
    }
    public static final class raw {
        public static final int building=0x7f050000;
        public static final int building_explosion=0x7f050001;
        public static final int burning=0x7f050002;
        public static final int click1=0x7f050003;
        public static final int click2=0x7f050004;
        public static final int error=0x7f050005;
        public static final int eye_of_killrog=0x7f050006;
        public static final int eye_of_killrog_move=0x7f050007;
        public static final int firehit=0x7f050008;
        public static final int human_capture=0x7f050009;
        public static final int human_rescue=0x7f05000a;
        public static final int orc_capture=0x7f05000b;
        public static final int orc_rescue=0x7f05000c;
        public static final int pig=0x7f05000d;
        public static final int pig_pissed=0x7f05000e;
        public static final int raise_dead=0x7f05000f;
        public static final int runes=0x7f050010;
        public static final int seal=0x7f050011;
        public static final int seal_pissed=0x7f050012;
        public static final int sheep=0x7f050013;
        public static final int sheep_pissed=0x7f050014;
        public static final int skeleton_death=0x7f050015;
        public static final int skeleton_move=0x7f050016;
        public static final int warthog=0x7f050017;
        public static final int warthog_pissed=0x7f050018;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
    }
}
