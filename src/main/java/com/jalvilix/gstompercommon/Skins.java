/*
 * Maps field names to the file names of bitmap assets. Each value is a path relative to the assets
 * root: the rknob images carry the "rknob/" folder prefix, and every other value is a bare file
 * name. The class holds no state and has no methods, so all it offers is the exact text of each
 * value, which whatever reads these images must resolve against the assets root. Every field is a
 * public static final String set from a literal, so Java treats it as a compile-time constant and
 * copies its text into each class that reads it; a changed value only reaches those classes after
 * they are recompiled. Dashed comment lines split the constants into groups that share a name
 * prefix, such as rbutton, rseek, rvumeter or rled, and each field's name is its file name without
 * the folder and extension.
 */
package com.jalvilix.gstompercommon;

/** Various constants related to bitmap resources directly from the assets folder. */
public final class Skins {

	//------------------------------------------------------------------------------
	/** assets/rknob/rknob_disabled.png
	 */
	public static final String rknob_disabled = "rknob/rknob_disabled.png";
	/** assets/rknob/rknob_bg.png
	 */
	public static final String rknob_bg = "rknob/rknob_bg.png";
	/** assets/rknob/rknob_1004.png
	 */
	public static final String rknob_1004 = "rknob/rknob_1004.png";
	/** assets/rknob/rknob_1005.png
	 */
	public static final String rknob_1005 = "rknob/rknob_1005.png";
	/** assets/rknob/rknob_1006.png
	 */
	public static final String rknob_1006 = "rknob/rknob_1006.png";
	/** assets/rknob/rknob_1007.png
	 */
	public static final String rknob_1007 = "rknob/rknob_1007.png";
	/** assets/rknob/rknob_1008.png
	 */
	public static final String rknob_1008 = "rknob/rknob_1008.png";
	/** assets/rknob/rknob_1009.png
	 */
	public static final String rknob_1009 = "rknob/rknob_1009.png";
	/** assets/rknob/rknob_1010.png
	 */
	public static final String rknob_1010 = "rknob/rknob_1010.png";
	/** assets/rknob/rknob_1011.png
	 */
	public static final String rknob_1011 = "rknob/rknob_1011.png";
	/** assets/rknob/rknob_1012.png
	 */
	public static final String rknob_1012 = "rknob/rknob_1012.png";
	/** assets/rknob/rknob_1013.png
	 */
	public static final String rknob_1013 = "rknob/rknob_1013.png";
	/** assets/rknob/rknob_1014.png
	 */
	public static final String rknob_1014 = "rknob/rknob_1014.png";
	/** assets/rknob/rknob_1015.png
	 */
	public static final String rknob_1015 = "rknob/rknob_1015.png";
	/** assets/rknob/rknob_1016.png
	 */
	public static final String rknob_1016 = "rknob/rknob_1016.png";
	/** assets/rknob/rknob_1017.png
	 */
	public static final String rknob_1017 = "rknob/rknob_1017.png";
	/** assets/rknob/rknob_1018.png
	 */
	public static final String rknob_1018 = "rknob/rknob_1018.png";
	/** assets/rknob/rknob_1019.png
	 */
	public static final String rknob_1019 = "rknob/rknob_1019.png";
	/** assets/rknob/rknob_1020.png
	 */
	public static final String rknob_1020 = "rknob/rknob_1020.png";
	/** assets/rknob/rknob_1021.png
	 */
	public static final String rknob_1021 = "rknob/rknob_1021.png";
	/** assets/rknob/rknob_1022.png
	 */
	public static final String rknob_1022 = "rknob/rknob_1022.png";
	/** assets/rknob/rknob_1023.png
	 */
	public static final String rknob_1023 = "rknob/rknob_1023.png";
	/** assets/rknob/rknob_1024.png
	 */
	public static final String rknob_1024 = "rknob/rknob_1024.png";
	/** assets/rknob/rknob_1025.png
	 */
	public static final String rknob_1025 = "rknob/rknob_1025.png";
	/** assets/rknob/rknob_1026.png
	 */
	public static final String rknob_1026 = "rknob/rknob_1026.png";
	/** assets/rknob/rknob_1027.png
	 */
	public static final String rknob_1027 = "rknob/rknob_1027.png";
	/** assets/rknob/rknob_1028.png
	 */
	public static final String rknob_1028 = "rknob/rknob_1028.png";
	/** assets/rknob/rknob_1029.png
	 */
	public static final String rknob_1029 = "rknob/rknob_1029.png";
	/** assets/rknob/rknob_1030.png
	 */
	public static final String rknob_1030 = "rknob/rknob_1030.png";
	/** assets/rknob/rknob_1031.png
	 */
	public static final String rknob_1031 = "rknob/rknob_1031.png";
	/** assets/rknob/rknob_1032.png
	 */
	public static final String rknob_1032 = "rknob/rknob_1032.png";
	/** assets/rknob/rknob_1033.png
	 */
	public static final String rknob_1033 = "rknob/rknob_1033.png";
	/** assets/rknob/rknob_1034.png
	 */
	public static final String rknob_1034 = "rknob/rknob_1034.png";
	/** assets/rknob/rknob_1035.png
	 */
	public static final String rknob_1035 = "rknob/rknob_1035.png";
	/** assets/rknob/rknob_1036.png
	 */
	public static final String rknob_1036 = "rknob/rknob_1036.png";
	/** assets/rknob/rknob_1037.png
	 */
	public static final String rknob_1037 = "rknob/rknob_1037.png";
	/** assets/rknob/rknob_1038.png
	 */
	public static final String rknob_1038 = "rknob/rknob_1038.png";
	/** assets/rknob/rknob_1039.png
	 */
	public static final String rknob_1039 = "rknob/rknob_1039.png";
	/** assets/rknob/rknob_1040.png
	 */
	public static final String rknob_1040 = "rknob/rknob_1040.png";
	/** assets/rknob/rknob_1041.png
	 */
	public static final String rknob_1041 = "rknob/rknob_1041.png";
	/** assets/rknob/rknob_1042.png
	 */
	public static final String rknob_1042 = "rknob/rknob_1042.png";
	/** assets/rknob/rknob_1043.png
	 */
	public static final String rknob_1043 = "rknob/rknob_1043.png";
	/** assets/rknob/rknob_1044.png
	 */
	public static final String rknob_1044 = "rknob/rknob_1044.png";
	/** assets/rknob/rknob_1045.png
	 */
	public static final String rknob_1045 = "rknob/rknob_1045.png";
	/** assets/rknob/rknob_1046.png
	 */
	public static final String rknob_1046 = "rknob/rknob_1046.png";
	/** assets/rknob/rknob_1047.png
	 */
	public static final String rknob_1047 = "rknob/rknob_1047.png";
	/** assets/rknob/rknob_1048.png
	 */
	public static final String rknob_1048 = "rknob/rknob_1048.png";
	/** assets/rknob/rknob_1049.png
	 */
	public static final String rknob_1049 = "rknob/rknob_1049.png";
	/** assets/rknob/rknob_1050.png
	 */
	public static final String rknob_1050 = "rknob/rknob_1050.png";
	/** assets/rknob/rknob_1051.png
	 */
	public static final String rknob_1051 = "rknob/rknob_1051.png";
	/** assets/rknob/rknob_1052.png
	 */
	public static final String rknob_1052 = "rknob/rknob_1052.png";
	/** assets/rknob/rknob_1053.png
	 */
	public static final String rknob_1053 = "rknob/rknob_1053.png";
	/** assets/rknob/rknob_1054.png
	 */
	public static final String rknob_1054 = "rknob/rknob_1054.png";
	/** assets/rknob/rknob_1055.png
	 */
	public static final String rknob_1055 = "rknob/rknob_1055.png";
	/** assets/rknob/rknob_1056.png
	 */
	public static final String rknob_1056 = "rknob/rknob_1056.png";
	/** assets/rknob/rknob_1057.png
	 */
	public static final String rknob_1057 = "rknob/rknob_1057.png";
	/** assets/rknob/rknob_1058.png
	 */
	public static final String rknob_1058 = "rknob/rknob_1058.png";
	/** assets/rknob/rknob_1059.png
	 */
	public static final String rknob_1059 = "rknob/rknob_1059.png";
	/** assets/rknob/rknob_1060.png
	 */
	public static final String rknob_1060 = "rknob/rknob_1060.png";
	/** assets/rknob/rknob_1061.png
	 */
	public static final String rknob_1061 = "rknob/rknob_1061.png";
	/** assets/rknob/rknob_1062.png
	 */
	public static final String rknob_1062 = "rknob/rknob_1062.png";
	/** assets/rknob/rknob_1063.png
	 */
	public static final String rknob_1063 = "rknob/rknob_1063.png";
	/** assets/rknob/rknob_1064.png
	 */
	public static final String rknob_1064 = "rknob/rknob_1064.png";
	/** assets/rknob/rknob_1065.png
	 */
	public static final String rknob_1065 = "rknob/rknob_1065.png";
	/** assets/rknob/rknob_1066.png
	 */
	public static final String rknob_1066 = "rknob/rknob_1066.png";
	/** assets/rknob/rknob_1067.png
	 */
	public static final String rknob_1067 = "rknob/rknob_1067.png";
	/** assets/rknob/rknob_1068.png
	 */
	public static final String rknob_1068 = "rknob/rknob_1068.png";
	/** assets/rknob/rknob_1069.png
	 */
	public static final String rknob_1069 = "rknob/rknob_1069.png";
	/** assets/rknob/rknob_1070.png
	 */
	public static final String rknob_1070 = "rknob/rknob_1070.png";
	/** assets/rknob/rknob_1071.png
	 */
	public static final String rknob_1071 = "rknob/rknob_1071.png";
	/** assets/rknob/rknob_1072.png
	 */
	public static final String rknob_1072 = "rknob/rknob_1072.png";
	/** assets/rknob/rknob_1073.png
	 */
	public static final String rknob_1073 = "rknob/rknob_1073.png";
	/** assets/rknob/rknob_1074.png
	 */
	public static final String rknob_1074 = "rknob/rknob_1074.png";
	/** assets/rknob/rknob_1075.png
	 */
	public static final String rknob_1075 = "rknob/rknob_1075.png";
	/** assets/rknob/rknob_1076.png
	 */
	public static final String rknob_1076 = "rknob/rknob_1076.png";
	/** assets/rknob/rknob_1077.png
	 */
	public static final String rknob_1077 = "rknob/rknob_1077.png";
	/** assets/rknob/rknob_1078.png
	 */
	public static final String rknob_1078 = "rknob/rknob_1078.png";
	/** assets/rknob/rknob_1079.png
	 */
	public static final String rknob_1079 = "rknob/rknob_1079.png";
	/** assets/rknob/rknob_1080.png
	 */
	public static final String rknob_1080 = "rknob/rknob_1080.png";
	/** assets/rknob/rknob_1081.png
	 */
	public static final String rknob_1081 = "rknob/rknob_1081.png";
	/** assets/rknob/rknob_1082.png
	 */
	public static final String rknob_1082 = "rknob/rknob_1082.png";
	/** assets/rknob/rknob_1083.png
	 */
	public static final String rknob_1083 = "rknob/rknob_1083.png";
	/** assets/rknob/rknob_1084.png
	 */
	public static final String rknob_1084 = "rknob/rknob_1084.png";
	/** assets/rknob/rknob_1085.png
	 */
	public static final String rknob_1085 = "rknob/rknob_1085.png";
	/** assets/rknob/rknob_1086.png
	 */
	public static final String rknob_1086 = "rknob/rknob_1086.png";
	/** assets/rknob/rknob_1087.png
	 */
	public static final String rknob_1087 = "rknob/rknob_1087.png";
	/** assets/rknob/rknob_1088.png
	 */
	public static final String rknob_1088 = "rknob/rknob_1088.png";
	/** assets/rknob/rknob_1089.png
	 */
	public static final String rknob_1089 = "rknob/rknob_1089.png";
	/** assets/rknob/rknob_1090.png
	 */
	public static final String rknob_1090 = "rknob/rknob_1090.png";
	/** assets/rknob/rknob_1091.png
	 */
	public static final String rknob_1091 = "rknob/rknob_1091.png";
	/** assets/rknob/rknob_1092.png
	 */
	public static final String rknob_1092 = "rknob/rknob_1092.png";
	/** assets/rknob/rknob_1093.png
	 */
	public static final String rknob_1093 = "rknob/rknob_1093.png";
	/** assets/rknob/rknob_1094.png
	 */
	public static final String rknob_1094 = "rknob/rknob_1094.png";
	/** assets/rknob/rknob_1095.png
	 */
	public static final String rknob_1095 = "rknob/rknob_1095.png";
	/** assets/rknob/rknob_1096.png
	 */
	public static final String rknob_1096 = "rknob/rknob_1096.png";
	/** assets/rknob/rknob_1097.png
	 */
	public static final String rknob_1097 = "rknob/rknob_1097.png";
	/** assets/rknob/rknob_1098.png
	 */
	public static final String rknob_1098 = "rknob/rknob_1098.png";
	/** assets/rknob/rknob_1099.png
	 */
	public static final String rknob_1099 = "rknob/rknob_1099.png";
	/** assets/rknob/rknob_1100.png
	 */
	public static final String rknob_1100 = "rknob/rknob_1100.png";
	/** assets/rknob/rknob_1101.png
	 */
	public static final String rknob_1101 = "rknob/rknob_1101.png";
	/** assets/rknob/rknob_1102.png
	 */
	public static final String rknob_1102 = "rknob/rknob_1102.png";
	/** assets/rknob/rknob_1103.png
	 */
	public static final String rknob_1103 = "rknob/rknob_1103.png";
	/** assets/rknob/rknob_1104.png
	 */
	public static final String rknob_1104 = "rknob/rknob_1104.png";
	/** assets/rknob/rknob_1105.png
	 */
	public static final String rknob_1105 = "rknob/rknob_1105.png";
	/** assets/rknob/rknob_1106.png
	 */
	public static final String rknob_1106 = "rknob/rknob_1106.png";
	/** assets/rknob/rknob_1107.png
	 */
	public static final String rknob_1107 = "rknob/rknob_1107.png";
	/** assets/rknob/rknob_1108.png
	 */
	public static final String rknob_1108 = "rknob/rknob_1108.png";
	/** assets/rknob/rknob_1109.png
	 */
	public static final String rknob_1109 = "rknob/rknob_1109.png";
	/** assets/rknob/rknob_1110.png
	 */
	public static final String rknob_1110 = "rknob/rknob_1110.png";
	/** assets/rknob/rknob_1111.png
	 */
	public static final String rknob_1111 = "rknob/rknob_1111.png";
	/** assets/rknob/rknob_1112.png
	 */
	public static final String rknob_1112 = "rknob/rknob_1112.png";
	/** assets/rknob/rknob_1113.png
	 */
	public static final String rknob_1113 = "rknob/rknob_1113.png";
	/** assets/rknob/rknob_1114.png
	 */
	public static final String rknob_1114 = "rknob/rknob_1114.png";
	/** assets/rknob/rknob_1115.png
	 */
	public static final String rknob_1115 = "rknob/rknob_1115.png";
	/** assets/rknob/rknob_1116.png
	 */
	public static final String rknob_1116 = "rknob/rknob_1116.png";
	/** assets/rknob/rknob_1117.png
	 */
	public static final String rknob_1117 = "rknob/rknob_1117.png";
	/** assets/rknob/rknob_1118.png
	 */
	public static final String rknob_1118 = "rknob/rknob_1118.png";
	/** assets/rknob/rknob_1119.png
	 */
	public static final String rknob_1119 = "rknob/rknob_1119.png";
	/** assets/rknob/rknob_1120.png
	 */
	public static final String rknob_1120 = "rknob/rknob_1120.png";
	/** assets/rknob/rknob_1121.png
	 */
	public static final String rknob_1121 = "rknob/rknob_1121.png";
	/** assets/rknob/rknob_1122.png
	 */
	public static final String rknob_1122 = "rknob/rknob_1122.png";
	/** assets/rknob/rknob_1123.png
	 */
	public static final String rknob_1123 = "rknob/rknob_1123.png";
	/** assets/rknob/rknob_1124.png
	 */
	public static final String rknob_1124 = "rknob/rknob_1124.png";
	/** assets/rknob/rknob_1125.png
	 */
	public static final String rknob_1125 = "rknob/rknob_1125.png";

	//------------------------------------------------------------------------------
	/** assets/rennab_gprd.jpg
	 */
	public static final String rennab_gprd = "rennab_gprd.jpg";
	/** assets/rennab_gss.jpg
	 */
	public static final String rennab_gss = "rennab_gss.jpg";
	/** assets/rennab_gsr.jpg
	 */
	public static final String rennab_gsr = "rennab_gsr.jpg";
	/** assets/rennab_vab.jpg
	 */
	public static final String rennab_vab = "rennab_vab.jpg";

	//------------------------------------------------------------------------------
	/** assets/fallback_*.png
	 */
	public static final String fallback_drumpads = "fallback_drumpads.png";
	/**
	 * A doc comment attaches only to the declaration right after it. So in this group only
	 * fallback_drumpads carries the "assets/fallback_*.png" note, and this field and the rest
	 * through fallback_synth_demo have no doc comment of their own, though their values fit that
	 * wildcard. The value "fallback_drumpadskey.png" differs from fallback_drumpads only by the
	 * "key" ending before the extension, so the two names are easy to swap by mistake when one
	 * asset is replaced.
	 */
	public static final String fallback_drumpadskey = "fallback_drumpadskey.png";
	/**
	 * "fallback_faders.png" pairs with the next field, whose value adds only "_demo" before
	 * ".png". The producer and synth entries below repeat that base-and-demo pairing, but drumpads
	 * has no "_demo" entry in this group.
	 */
	public static final String fallback_faders = "fallback_faders.png";
	/**
	 * The demo variant is its own constant holding the full name "fallback_faders_demo.png".
	 * Nothing in this class derives it from fallback_faders by appending "_demo", so each of the
	 * two files is reached only through its own field.
	 */
	public static final String fallback_faders_demo = "fallback_faders_demo.png";
	/**
	 * Plain ".png", with no ".9" before the extension, unlike ctrl_frame and the rbutton skins
	 * further down. The suffix is part of the stored name, so a lookup must match it exactly.
	 */
	public static final String fallback_producer = "fallback_producer.png";
	/**
	 * Demo twin of fallback_producer, built the same way as the faders pair: base name
	 * "fallback_producer", then "_demo", then ".png".
	 */
	public static final String fallback_producer_demo = "fallback_producer_demo.png";
	/**
	 * Base entry of the last fallback pair. Like the other fallback values it sits at the assets
	 * root, with no folder prefix, unlike the rknob names above.
	 */
	public static final String fallback_synth = "fallback_synth.png";
	/**
	 * Last field of the fallback group. The dashed line after it starts the group of frame, mask
	 * and label box names, most of which end in ".9.png" instead of ".png".
	 */
	public static final String fallback_synth_demo = "fallback_synth_demo.png";

	//------------------------------------------------------------------------------
	/** assets/ctrl_frame.9.png
	 */
	public static final String ctrl_frame = "ctrl_frame.9.png";
	/** assets/generic_glow_mask.9.png
	 */
	public static final String generic_glow_mask = "generic_glow_mask.9.png";
	/** assets/background.jpg
	 */

	public static final String background = "background.jpg";
	/** assets/labelbox_left.9.png
	 */
	public static final String labelbox_left = "labelbox_left.9.png";
	/** assets/labelbox_bottom.9.png
	 */
	public static final String labelbox_bottom = "labelbox_bottom.9.png";
	/** assets/track_labelbox_bottom.9.png
	 */
	public static final String track_labelbox_bottom = "track_labelbox_bottom.9.png";
	/** assets/track_labelbox_left.9.png
	 */
	public static final String track_labelbox_left = "track_labelbox_left.9.png";
	/** assets/track_labelbox_middle.9.png
	 */
	public static final String track_labelbox_middle = "track_labelbox_middle.9.png";
	/** assets/track_labelbox_off_bottom.9.png
	 */
	public static final String track_labelbox_off_bottom = "track_labelbox_off_bottom.9.png";
	/** assets/track_labelbox_off_left.9.png
	 */
	public static final String track_labelbox_off_left = "track_labelbox_off_left.9.png";
	/** assets/track_labelbox_off_middle.9.png
	 */
	public static final String track_labelbox_off_middle = "track_labelbox_off_middle.9.png";

	//------------------------------------------------------------------------------
	/** assets/rinit_bg.jpg
	 */
	public static final String rinit_bg = "rinit_bg.jpg";
	/** assets/rinit_bg_add_producer.png
	 */
	public static final String rinit_bg_add_producer = "rinit_bg_add_producer.png";
	/** assets/rinit_bg_add_rhythm.png
	 */
	public static final String rinit_bg_add_rhythm = "rinit_bg_add_rhythm.png";
	/** assets/rinit_bg_add_studio.png
	 */
	public static final String rinit_bg_add_studio = "rinit_bg_add_studio.png";
	/** assets/rinit_bg_add_vabeast.png
	 */
	public static final String rinit_bg_add_vabeast = "rinit_bg_add_vabeast.png";
	/** assets/rinit_bg_main.png
	 */
	public static final String rinit_bg_main = "rinit_bg_main.png";

	//------------------------------------------------------------------------------
	/** assets/rbutton_disabled.9.png
	 */
	public static final String rbutton_disabled = "rbutton_disabled.9.png";
	/** assets/rbutton_off.9.png
	 */
	public static final String rbutton_off = "rbutton_off.9.png";
	/** assets/rbutton_on.9.png
	 */
	public static final String rbutton_on = "rbutton_on.9.png";
	/** assets/rbutton_on2.9.png
	 */
	public static final String rbutton_on2 = "rbutton_on2.9.png";
	/** assets/rbutton_on3.9.png
	 */
	public static final String rbutton_on3 = "rbutton_on3.9.png";
	/** assets/rbutton_mute.9.png
	 */
	public static final String rbutton_mute = "rbutton_mute.9.png";
	/** assets/rbutton_solo.9.png
	 */
	public static final String rbutton_solo = "rbutton_solo.9.png";
	/** assets/rbutton_on_and_mute.9.png
	 */
	public static final String rbutton_on_and_mute = "rbutton_on_and_mute.9.png";
	/** assets/rbutton_on_and_solo.9.png
	 */
	public static final String rbutton_on_and_solo = "rbutton_on_and_solo.9.png";
	/** assets/rbutton_playsound.9.png
	 */
	public static final String rbutton_playsound = "rbutton_playsound.9.png";
	/** assets/rbutton_screen_h.9.png
	 */
	public static final String rbutton_screen_h = "rbutton_screen_h.9.png";
	/** assets/rbutton_screen_h_disabled.9.png
	 */
	public static final String rbutton_screen_h_disabled = "rbutton_screen_h_disabled.9.png";
	/** assets/rbutton_screen_n.9.png
	 */
	public static final String rbutton_screen_n = "rbutton_screen_n.9.png";
	/** assets/rbutton_screen_n_disabled.9.png
	 */
	public static final String rbutton_screen_n_disabled = "rbutton_screen_n_disabled.9.png";
	/** assets/rbutton_screen_v.9.png
	 */
	public static final String rbutton_screen_v = "rbutton_screen_v.9.png";
	/** assets/rbutton_screen_v_disabled.9.png
	 */
	public static final String rbutton_screen_v_disabled = "rbutton_screen_v_disabled.9.png";
	/** assets/rbutton_scrollarea_h.9.png
	 */
	public static final String rbutton_scrollarea_h = "rbutton_scrollarea_h.9.png";
	/** assets/rbutton_scrollarea_h_mask.9.png
	 */
	public static final String rbutton_scrollarea_h_mask = "rbutton_scrollarea_h_mask.9.png";
	/** assets/rbutton_scrollarea_v.9.png
	 */
	public static final String rbutton_scrollarea_v = "rbutton_scrollarea_v.9.png";
	/** assets/rbutton_scrollarea_v_mask.9.png
	 */
	public static final String rbutton_scrollarea_v_mask = "rbutton_scrollarea_v_mask.9.png";
	/** assets/rbutton_small_off.9.png
	 */
	public static final String rbutton_small_off = "rbutton_small_off.9.png";
	/** assets/rbutton_small_on.9.png
	 */
	public static final String rbutton_small_on = "rbutton_small_on.9.png";
	/** assets/rbutton_small_disabled.9.png
	 */
	public static final String rbutton_small_disabled = "rbutton_small_disabled.9.png";
	/** assets/rbutton_lc_mask.9.png
	 */
	public static final String rbutton_lc_mask = "rbutton_lc_mask.9.png";
	/** assets/rbutton_lc_lcsel_mask.9.png
	 */
	public static final String rbutton_lc_lcsel_mask = "rbutton_lc_lcsel_mask.9.png";
	/** assets/rbutton_off_lc.9.png
	 */
	public static final String rbutton_off_lc = "rbutton_off_lc.9.png";
	/** assets/rbutton_on_lc.9.png
	 */
	public static final String rbutton_on_lc = "rbutton_on_lc.9.png";
	/** assets/rbutton_on2_lc.9.png
	 */
	public static final String rbutton_on2_lc = "rbutton_on2_lc.9.png";
	/** assets/rbutton_on3_lc.9.png
	 */
	public static final String rbutton_on3_lc = "rbutton_on3_lc.9.png";
	/** assets/rbutton_mute_lc.9.png
	 */
	public static final String rbutton_mute_lc = "rbutton_mute_lc.9.png";
	/** assets/rbutton_solo_lc.9.png
	 */
	public static final String rbutton_solo_lc = "rbutton_solo_lc.9.png";
	/** assets/rbutton_on_and_mute_lc.9.png
	 */
	public static final String rbutton_on_and_mute_lc = "rbutton_on_and_mute_lc.9.png";
	/** assets/rbutton_on_and_solo_lc.9.png
	 */
	public static final String rbutton_on_and_solo_lc = "rbutton_on_and_solo_lc.9.png";
	/** assets/rbutton_pslot_eobkp_lc.9.png
	 */
	public static final String rbutton_pslot_eobkp_lc = "rbutton_pslot_eobkp_lc.9.png";
	/** assets/rbutton_pslot_eop_lc.9.png
	 */
	public static final String rbutton_pslot_eop_lc = "rbutton_pslot_eop_lc.9.png";
	/** assets/rbutton_pslot_eob_lc.9.png
	 */
	public static final String rbutton_pslot_eob_lc = "rbutton_pslot_eob_lc.9.png";
	/** assets/rbutton_disabled_lc.9.png
	 */
	public static final String rbutton_disabled_lc = "rbutton_disabled_lc.9.png";
	/** assets/rbutton_off_lcsel.9.png
	 */
	public static final String rbutton_off_lcsel = "rbutton_off_lcsel.9.png";
	/** assets/rbutton_on_lcsel.9.png
	 */
	public static final String rbutton_on_lcsel = "rbutton_on_lcsel.9.png";
	/** assets/rbutton_on3_lc_lcsel.9.png
	 */
	public static final String rbutton_on3_lc_lcsel = "rbutton_on3_lc_lcsel.9.png";
	/** assets/rbutton_on2_lc_lcsel.9.png
	 */
	public static final String rbutton_on2_lc_lcsel = "rbutton_on2_lc_lcsel.9.png";
	/** assets/rbutton_off_lc_lcsel.9.png
	 */
	public static final String rbutton_off_lc_lcsel = "rbutton_off_lc_lcsel.9.png";
	/** assets/rbutton_on_lc_lcsel.9.png
	 */
	public static final String rbutton_on_lc_lcsel = "rbutton_on_lc_lcsel.9.png";

	//------------------------------------------------------------------------------
	/** assets/rbutton_cmnland_tplay.png
	 */
	public static final String rbutton_cmnland_tplay = "rbutton_cmnland_tplay.png";
	/** assets/rbutton_cmnland_tstop.png
	 */
	public static final String rbutton_cmnland_tstop = "rbutton_cmnland_tstop.png";
	/** assets/rbutton_cmnland_tchainptchng.png
	 */
	public static final String rbutton_cmnland_tchainptchng = "rbutton_cmnland_tchainptchng.png";
	/** assets/rbutton_cmnland_ttimmsr.png
	 */
	public static final String rbutton_cmnland_ttimmsr = "rbutton_cmnland_ttimmsr.png";
	/** assets/rbutton_cmnland_tback.png
	 */
	public static final String rbutton_cmnland_tback = "rbutton_cmnland_tback.png";
	/** assets/rbutton_cmnland_texit.png
	 */
	public static final String rbutton_cmnland_texit = "rbutton_cmnland_texit.png";
	/** assets/rbutton_cmnland_tmenu.png
	 */
	public static final String rbutton_cmnland_tmenu = "rbutton_cmnland_tmenu.png";
	/** assets/rbutton_cmnland_trec.png
	 */
	public static final String rbutton_cmnland_trec = "rbutton_cmnland_trec.png";
	/** assets/rbutton_cmnland_tpanic.png
	 */
	public static final String rbutton_cmnland_tpanic = "rbutton_cmnland_tpanic.png";
	/** assets/rbutton_cmnland_tpianokeys.png
	 */
	public static final String rbutton_cmnland_tpianokeys = "rbutton_cmnland_tpianokeys.png";
	/** assets/rbutton_cmnland_tcopy.png
	 */
	public static final String rbutton_cmnland_tcopy = "rbutton_cmnland_tcopy.png";
	/** assets/rbutton_cmnland_tmixer.png
	 */
	public static final String rbutton_cmnland_tmixer = "rbutton_cmnland_tmixer.png";
	/** assets/rbutton_cmnland_tlockmaster.png
	 */
	public static final String rbutton_cmnland_tlockmaster = "rbutton_cmnland_tlockmaster.png";
	/** assets/rbutton_cmnland_taddonpk.png
	 */
	public static final String rbutton_cmnland_taddonpk = "rbutton_cmnland_taddonpk.png";
	/** assets/rbutton_cmnland_tarrowleft.png
	 */
	public static final String rbutton_cmnland_tarrowleft = "rbutton_cmnland_tarrowleft.png";

	//------------------------------------------------------------------------------
	/** assets/rbutton_mainland_tenvlin.png
	 */
	public static final String rbutton_mainland_tenvlin = "rbutton_mainland_tenvlin.png";
	/** assets/rbutton_mainland_tenvexp.png
	 */
	public static final String rbutton_mainland_tenvexp = "rbutton_mainland_tenvexp.png";
	/** assets/rbutton_mainland_tsine.png
	 */
	public static final String rbutton_mainland_tsine = "rbutton_mainland_tsine.png";
	/** assets/rbutton_mainland_tsaw.png
	 */
	public static final String rbutton_mainland_tsaw = "rbutton_mainland_tsaw.png";
	/** assets/rbutton_mainland_ttriangle.png
	 */
	public static final String rbutton_mainland_ttriangle = "rbutton_mainland_ttriangle.png";
	/** assets/rbutton_mainland_tpulse.png
	 */
	public static final String rbutton_mainland_tpulse = "rbutton_mainland_tpulse.png";
	/** assets/rbutton_mainland_ttriplepeak.png
	 */
	public static final String rbutton_mainland_ttriplepeak = "rbutton_mainland_ttriplepeak.png";
	/** assets/rbutton_mainland_trandom.png
	 */
	public static final String rbutton_mainland_trandom = "rbutton_mainland_trandom.png";
	/** assets/rbutton_mainland_trandomsmooth.png
	 */
	public static final String rbutton_mainland_trandomsmooth = "rbutton_mainland_trandomsmooth.png";

	//------------------------------------------------------------------------------
	/** assets/rbutton_synthland_tsine.png
	 */
	public static final String rbutton_synthland_tsine = "rbutton_synthland_tsine.png";
	/** assets/rbutton_synthland_tsaw.png
	 */
	public static final String rbutton_synthland_tsaw = "rbutton_synthland_tsaw.png";
	/** assets/rbutton_synthland_ttriangle.png
	 */
	public static final String rbutton_synthland_ttriangle = "rbutton_synthland_ttriangle.png";
	/** assets/rbutton_synthland_tpulse.png
	 */
	public static final String rbutton_synthland_tpulse = "rbutton_synthland_tpulse.png";
	/** assets/rbutton_synthland_tclose.png
	 */
	public static final String rbutton_synthland_tclose = "rbutton_synthland_tclose.png";
	/** assets/rbutton_synthland_ttriplepeak.png
	 */
	public static final String rbutton_synthland_ttriplepeak = "rbutton_synthland_ttriplepeak.png";
	/** assets/rbutton_synthland_tnoise.png
	 */
	public static final String rbutton_synthland_tnoise = "rbutton_synthland_tnoise.png";
	/** assets/rbutton_synthland_tdualsine.png
	 */
	public static final String rbutton_synthland_tdualsine = "rbutton_synthland_tdualsine.png";

	//------------------------------------------------------------------------------
	/** assets/rbutton_synthland_tatkexp.png
	 */
	public static final String rbutton_synthland_tatkexp = "rbutton_synthland_tatkexp.png";
	/** assets/rbutton_synthland_tatklin.png
	 */
	public static final String rbutton_synthland_tatklin = "rbutton_synthland_tatklin.png";
	/** assets/rbutton_synthland_tatkoffset.png
	 */
	public static final String rbutton_synthland_tatkoffset = "rbutton_synthland_tatkoffset.png";
	/** assets/rbutton_synthland_trandom.png
	 */
	public static final String rbutton_synthland_trandom = "rbutton_synthland_trandom.png";
	/** assets/rbutton_synthland_trandomsmooth.png
	 */
	public static final String rbutton_synthland_trandomsmooth = "rbutton_synthland_trandomsmooth.png";

	//------------------------------------------------------------------------------
	/** assets/rbutton_cmnland_tcombo[left|right].png
	 */
	public static final String rbutton_cmnland_tcomboleft = "rbutton_cmnland_tcomboleft.png";
	/**
	 * The doc comment "rbutton_cmnland_tcombo[left|right].png" attaches only to
	 * rbutton_cmnland_tcomboleft. This field is the "right" choice in its brackets: its value
	 * differs from tcomboleft only in that word, and it has no doc comment of its own.
	 */
	public static final String rbutton_cmnland_tcomboright = "rbutton_cmnland_tcomboright.png";
	/** assets/rbutton_cmnland_tplayrunning.png
	 */
	public static final String rbutton_cmnland_tplayrunning = "rbutton_cmnland_tplayrunning.png";
	/** assets/rbutton_cmnland_tptrnset.png
	 */
	public static final String rbutton_cmnland_tptrnset = "rbutton_cmnland_tptrnset.png";
	/** assets/rbutton_cmnland_tdown.png
	 */
	public static final String rbutton_cmnland_tdown = "rbutton_cmnland_tdown.png";
	/** assets/rbutton_cmnland_tup.png
	 */
	public static final String rbutton_cmnland_tup = "rbutton_cmnland_tup.png";
	/** assets/rbutton_cmnland_tmultimute.png
	 */
	public static final String rbutton_cmnland_tmultimute = "rbutton_cmnland_tmultimute.png";
	/** assets/rbutton_cmnland_tarrowright.png
	 */
	public static final String rbutton_cmnland_tarrowright = "rbutton_cmnland_tarrowright.png";
	/** assets/rbutton_cmnland_tselectview.png
	 */
	public static final String rbutton_cmnland_tselectview = "rbutton_cmnland_tselectview.png";
	/** assets/rbutton_cmnland_tedit.png
	 */
	public static final String rbutton_cmnland_tedit = "rbutton_cmnland_tedit.png";
	/** assets/rbutton_cmnland_tleft.png
	 */
	public static final String rbutton_cmnland_tleft = "rbutton_cmnland_tleft.png";
	/** assets/rbutton_cmnland_tright.png
	 */
	public static final String rbutton_cmnland_tright = "rbutton_cmnland_tright.png";
	/** assets/rbutton_cmnland_tsongmode.png
	 */
	public static final String rbutton_cmnland_tsongmode = "rbutton_cmnland_tsongmode.png";
	/** assets/rbutton_cmnland_tefx[1|2|3].png
	 */
	public static final String rbutton_cmnland_tefx1 = "rbutton_cmnland_tefx1.png";
	/**
	 * Second of the three names spelled out by "tefx[1|2|3]" in the doc comment on
	 * rbutton_cmnland_tefx1. The digit is part of the file name, so "rbutton_cmnland_tefx2.png" is
	 * a separate file, not a position inside a shared image.
	 */
	public static final String rbutton_cmnland_tefx2 = "rbutton_cmnland_tefx2.png";
	/**
	 * Third and last of the tefx set. Nothing here builds these names from a number, so a further
	 * variant would need its own constant and its own file under the same pattern, such as
	 * "rbutton_cmnland_tefx4.png".
	 */
	public static final String rbutton_cmnland_tefx3 = "rbutton_cmnland_tefx3.png";
	/** assets/rbutton_cmnland_tefxchn[23|12|123|off].png
	 */
	public static final String rbutton_cmnland_tefxchn23 = "rbutton_cmnland_tefxchn23.png";
	/**
	 * Second member of the "tefxchn[23|12|123|off]" set, whose doc comment covers only tefxchn23.
	 * The fields are declared in the same order as the bracketed choices: 23, 12, 123, then off.
	 */
	public static final String rbutton_cmnland_tefxchn12 = "rbutton_cmnland_tefxchn12.png";
	/**
	 * "rbutton_cmnland_tefxchn123.png" begins with the same characters as the tefxchn12 value
	 * above, up to "12". Only a comparison of whole strings tells the two apart; matching on a
	 * leading part of the name would confuse them.
	 */
	public static final String rbutton_cmnland_tefxchn123 = "rbutton_cmnland_tefxchn123.png";
	/**
	 * The "off" member of the set. Its suffix after "tefxchn" is a word rather than digits, so
	 * code that treats that suffix as a number would not cover this entry.
	 */
	public static final String rbutton_cmnland_tefxchnoff = "rbutton_cmnland_tefxchnoff.png";

	/** assets/rbutton_cmnland_tefxedit.png
	 */
	public static final String rbutton_cmnland_tefxedit = "rbutton_cmnland_tefxedit.png";
	/** assets/rbutton_cmnland_tefxnone.png
	 */
	public static final String rbutton_cmnland_tefxnone = "rbutton_cmnland_tefxnone.png";

	/** assets/rbutton_ppansmall_t*.png
	 */
	public static final String rbutton_ppansmall_tleft = "rbutton_ppansmall_tleft.png";
	/**
	 * The doc comment "rbutton_ppansmall_t*.png" attaches only to rbutton_ppansmall_tleft. This
	 * field and the next two complete a left, right, down, up set, each value being the field name
	 * plus ".png".
	 */
	public static final String rbutton_ppansmall_tright = "rbutton_ppansmall_tright.png";
	/**
	 * Same pattern as its siblings: "rbutton_ppansmall_" followed by a direction word prefixed
	 * with "t". Here the word is "tdown".
	 */
	public static final String rbutton_ppansmall_tdown = "rbutton_ppansmall_tdown.png";
	/**
	 * Last of the ppansmall direction set. The cmnland group above also has "tup" and "tdown"
	 * names, but each prefix makes the file distinct, so "rbutton_ppansmall_tup.png" and
	 * "rbutton_cmnland_tup.png" are separate assets.
	 */
	public static final String rbutton_ppansmall_tup = "rbutton_ppansmall_tup.png";

	/** assets/rbutton_efxland_tsine.png
	 */
	public static final String rbutton_efxland_tsine = "rbutton_efxland_tsine.png";
	/** assets/rbutton_efxland_tsaw.png
	 */
	public static final String rbutton_efxland_tsaw = "rbutton_efxland_tsaw.png";
	/** assets/rbutton_efxland_ttriangle.png
	 */
	public static final String rbutton_efxland_ttriangle = "rbutton_efxland_ttriangle.png";
	/** assets/rbutton_efxland_tpulse.png
	 */
	public static final String rbutton_efxland_tpulse = "rbutton_efxland_tpulse.png";
	/** assets/rbutton_efxland_ttriplepeak.png
	 */
	public static final String rbutton_efxland_ttriplepeak = "rbutton_efxland_ttriplepeak.png";
	/** assets/rbutton_efxland_trandom.png
	 */
	public static final String rbutton_efxland_trandom = "rbutton_efxland_trandom.png";
	/** assets/rbutton_efxland_trandomsmooth.png
	 */
	public static final String rbutton_efxland_trandomsmooth = "rbutton_efxland_trandomsmooth.png";

	/** assets/rbutton_small_tarrowleft.png
	 */
	public static final String rbutton_small_tarrowleft = "rbutton_small_tarrowleft.png";

	/** assets/rbutton_smallwide_tarrowsplit.png
	 */
	public static final String rbutton_smallwide_tarrowsplit = "rbutton_smallwide_tarrowsplit.png";
	/** assets/rbutton_wide_t*.png
	 */
	public static final String rbutton_wide_tleft = "rbutton_wide_tleft.png";
	/**
	 * The "rbutton_wide_t*.png" doc comment covers only tleft. This value,
	 * "rbutton_wide_tleftleft.png", starts with the tleft name, so only a full-string comparison
	 * keeps the two apart.
	 */
	public static final String rbutton_wide_tleftleft = "rbutton_wide_tleftleft.png";
	/**
	 * Right-hand counterpart of rbutton_wide_tleft, following the same field-name-plus-".png"
	 * pattern.
	 */
	public static final String rbutton_wide_tright = "rbutton_wide_tright.png";
	/**
	 * Mirrors tleftleft on the right side. Of the wide names, "rbutton_wide_trightright.png" is
	 * the longest and begins with the whole text of the tright name.
	 */
	public static final String rbutton_wide_trightright = "rbutton_wide_trightright.png";

	//------------------------------------------------------------------------------
	public static final String rbutton_step_disabled = "rbutton_step_disabled.9.png";
	/**
	 * The step-button group, from rbutton_step_disabled onward, has no doc comments. Its values
	 * still follow the pattern used elsewhere here: the field name plus ".9.png".
	 */
	public static final String rbutton_step_off = "rbutton_step_off.9.png";
	/**
	 * "rbutton_step_acc.9.png" is a state of its own, beside off and on. The next two lines
	 * combine it with "on".
	 */
	public static final String rbutton_step_acc = "rbutton_step_acc.9.png";
	/**
	 * The on state of the step button, paired with rbutton_step_off above in the same way that
	 * rbutton_on pairs with rbutton_off in the main rbutton group.
	 */
	public static final String rbutton_step_on = "rbutton_step_on.9.png";
    /**
     * A combined state name: "on_and_acc" joins the names of the two fields above, just as
     * rbutton_on_and_mute and rbutton_on_and_solo join on with mute and solo. A further
     * combination would need its own constant and file, since no name here is built from its
     * parts.
     */
    public static final String rbutton_step_on_and_acc = "rbutton_step_on_and_acc.9.png";

	/**
	 * A blank line sets these apart from the state names above. "noteed" and "steped" are used
	 * exactly as spelled, and the stored value must match the file name character for character.
	 */
	public static final String rbutton_step_noteed = "rbutton_step_noteed.9.png";
	/**
	 * Companion to rbutton_step_noteed, differing only in the word before ".9.png".
	 */
	public static final String rbutton_step_steped = "rbutton_step_steped.9.png";
	/**
	 * obmask_off and the next field, obmask_on, form an off and on pair, like rbutton_step_off and
	 * rbutton_step_on.
	 */
	public static final String rbutton_step_obmask_off = "rbutton_step_obmask_off.9.png";
	/**
	 * The on member of the obmask pair. Its value is "rbutton_step_obmask_on.9.png", and only the
	 * last word differs from the line above.
	 */
	public static final String rbutton_step_obmask_on = "rbutton_step_obmask_on.9.png";
	/**
	 * Stands alone in this subgroup: halftone_mask has no off or on twin, and its value is
	 * "rbutton_step_halftone_mask.9.png".
	 */
	public static final String rbutton_step_halftone_mask = "rbutton_step_halftone_mask.9.png";

	//------------------------------------------------------------------------------
	public static final String grid_fullnote_off = "grid_fullnote_off.9.png";
	/**
	 * In the grid group, fullnote_off and halfnote_off have no "_on" partners. The pkey group
	 * below has both off and on for each.
	 */
	public static final String grid_halfnote_off = "grid_halfnote_off.9.png";
	/**
	 * grid_note and grid_note2 are the first of four base-and-"2" pairs in this group: note,
	 * note_sel, trig and acc. Each "2" name differs from its base only by the digit before
	 * ".9.png".
	 */
	public static final String grid_note = "grid_note.9.png";
	/**
	 * The "2" twin of grid_note. As with the tefx numbers above, the digit is part of the file
	 * name and is not worked out by any code in this class.
	 */
	public static final String grid_note2 = "grid_note2.9.png";
	/**
	 * The missing space before "=" affects only layout. The value still equals the field name plus
	 * ".9.png".
	 */
	public static final String grid_note_sel= "grid_note_sel.9.png";
	/**
	 * The "2" twin of grid_note_sel, second of the four pairs.
	 */
	public static final String grid_note_sel2 = "grid_note_sel2.9.png";
	/**
	 * grid_trig, base of the third pair. Its value, "grid_trig.9.png", keeps the group's ".9.png"
	 * suffix.
	 */
	public static final String grid_trig = "grid_trig.9.png";
	/**
	 * The "2" twin of grid_trig.
	 */
	public static final String grid_trig2 = "grid_trig2.9.png";
	/**
	 * grid_acc, base of the fourth pair. The step-button group above also has an "acc" name, but
	 * the "grid_" prefix keeps the file distinct from "rbutton_step_acc.9.png".
	 */
	public static final String grid_acc = "grid_acc.9.png";
	/**
	 * The "2" twin of grid_acc and the last of the four pairs.
	 */
	public static final String grid_acc2 = "grid_acc2.9.png";

	/**
	 * Set off by a blank line, grid_activerow has no numbered twin and no off or on variant.
	 */
	public static final String grid_activerow = "grid_activerow.9.png";

	//------------------------------------------------------------------------------
	public static final String pkey_fullnote_off = "pkey_fullnote_off.9.png";
	/**
	 * The pkey group has an on form for each off form. This line is the on partner of
	 * pkey_fullnote_off, with the value "pkey_fullnote_on.9.png".
	 */
	public static final String pkey_fullnote_on = "pkey_fullnote_on.9.png";
	/**
	 * Half-note off state. Its name mirrors grid_halfnote_off, but "pkey_halfnote_off.9.png" is a
	 * separate file from the grid one.
	 */
	public static final String pkey_halfnote_off = "pkey_halfnote_off.9.png";
	/**
	 * On partner of pkey_halfnote_off. It completes the group's two-by-two set of full and half
	 * notes, each in an off and an on state.
	 */
	public static final String pkey_halfnote_on = "pkey_halfnote_on.9.png";

	//------------------------------------------------------------------------------
	/** assets/rwheel_v.9.png
	 */
	public static final String rwheel_v = "rwheel_v.9.png";
	/** assets/rwheel_v_mask.9.png
	 */
	public static final String rwheel_v_mask = "rwheel_v_mask.9.png";
	/** assets/rwheel_v_center.9.png
	 */
	public static final String rwheel_v_center = "rwheel_v_center.9.png";

	//------------------------------------------------------------------------------
	/** assets/rseek_bgskin.9.png
	 */
	public static final String rseek_bgskin = "rseek_bgskin.9.png";

	/** assets/rseek_h_bg.9.png
	 */
	public static final String rseek_h_bg = "rseek_h_bg.9.png";
	/** assets/rseek_h_black_single.9.png
	 */
	public static final String rseek_h_black_single = "rseek_h_black_single.9.png";
	/** assets/rseek_h_prim_single.9.png
	 */
	public static final String rseek_h_prim_single = "rseek_h_prim_single.9.png";
	/** assets/rseek_h_sec_single.9.png
	 */
	public static final String rseek_h_sec_single = "rseek_h_sec_single.9.png";
	/** assets/rseek_h_thumb_prim.png
	 */
	public static final String rseek_h_thumb_prim = "rseek_h_thumb_prim.png";
	/** assets/rseek_h_thumb_sec.png
	 */
	public static final String rseek_h_thumb_sec = "rseek_h_thumb_sec.png";
	/** assets/rseek_h_thumb_disabled.png
	 */
	public static final String rseek_h_thumb_disabled = "rseek_h_thumb_disabled.png";
	/** assets/rseek_h_transp.9.png
	 */
	public static final String rseek_h_transp = "rseek_h_transp.9.png";

	/** assets/rseek_v_bg.9.png
	 */
	public static final String rseek_v_bg = "rseek_v_bg.9.png";
	/** assets/rseek_v_prim_dual.9.png
	 */
	public static final String rseek_v_prim_dual = "rseek_v_prim_dual.9.png";
	/** assets/rseek_v_sec_dual.9.png
	 */
	public static final String rseek_v_sec_dual = "rseek_v_sec_dual.9.png";
	/** assets/rseek_v_prim_single.9.png
	 */
	public static final String rseek_v_prim_single = "rseek_v_prim_single.9.png";
	/** assets/rseek_v_sec_single.9.png
	 */
	public static final String rseek_v_sec_single = "rseek_v_sec_single.9.png";
	/** assets/rseek_v_thumb_prim.png
	 */
	public static final String rseek_v_thumb_prim = "rseek_v_thumb_prim.png";
	/** assets/rseek_v_thumb_sec.png
	 */
	public static final String rseek_v_thumb_sec = "rseek_v_thumb_sec.png";
	/** assets/rseek_v_thumb_disabled.png
	 */
	public static final String rseek_v_thumb_disabled = "rseek_v_thumb_disabled.png";
	/** assets/rseek_v_transp.9.png
	 */
	public static final String rseek_v_transp = "rseek_v_transp.9.png";

	//------------------------------------------------------------------------------
	/** assets/rxypad_thumb_prim.png
	 */
	public static final String rxypad_thumb_prim = "rxypad_thumb_prim.png";
	/** assets/rxypad_thumb_sec.png
	 */
	public static final String rxypad_thumb_sec = "rxypad_thumb_sec.png";

	//------------------------------------------------------------------------------
	/** assets/rprogress_h_bg.9.png
	 */
	public static final String rprogress_h_bg = "rprogress_h_bg.9.png";
	/** assets/rprogress_h_neutral.9.png
	 */
	public static final String rprogress_h_neutral = "rprogress_h_neutral.9.png";
	/** assets/rprogress_h_prim.9.png
	 */
	public static final String rprogress_h_prim = "rprogress_h_prim.9.png";
	/** assets/rprogress_h_sec.9.png
	 */
	public static final String rprogress_h_sec = "rprogress_h_sec.9.png";

	//------------------------------------------------------------------------------
	/** assets/rprogress_splash.9.png
	 */
	public static final String rprogress_splash = "rprogress_splash.9.png";

	//------------------------------------------------------------------------------
	/** assets/rvumeter_h_bg.png
	 */
	public static final String rvumeter_h_bg = "rvumeter_h_bg.png";
	/** assets/rvumeter_h_left.png
	 */
	public static final String rvumeter_h_left = "rvumeter_h_left.png";
	/** assets/rvumeter_h_right.png
	 */
	public static final String rvumeter_h_right = "rvumeter_h_right.png";

	/** assets/rvumetersmall_h_bg.png
	 */
	public static final String rvumetersmall_h_bg = "rvumetersmall_h_bg.png";
	/** assets/rvumetersmall_h_left.png
	 */
	public static final String rvumetersmall_h_left = "rvumetersmall_h_left.png";
	/** assets/rvumetersmall_h_right.png
	 */
	public static final String rvumetersmall_h_right = "rvumetersmall_h_right.png";

	/** assets/rvumeter_v_bg.png
	 */
	public static final String rvumeter_v_bg = "rvumeter_v_bg.png";
	/** assets/rvumeter_v_left.png
	 */
	public static final String rvumeter_v_left = "rvumeter_v_left.png";
	/** assets/rvumeter_v_right.png
	 */
	public static final String rvumeter_v_right = "rvumeter_v_right.png";

	/** assets/rvumeterhalf_v_bg.png
	 */
	public static final String rvumeterhalf_v_bg = "rvumeterhalf_v_bg.png";
	/** assets/rvumeterhalf_v_left.png
	 */
	public static final String rvumeterhalf_v_left = "rvumeterhalf_v_left.png";
	/** assets/rvumeterhalf_v_right.png
	 */
	public static final String rvumeterhalf_v_right = "rvumeterhalf_v_right.png";

	//------------------------------------------------------------------------------
	public static final String xypad_thumb_prim = "xypad_thumb_prim.9.png";
	/**
	 * xypad_thumb_sec is not the same asset as rxypad_thumb_sec above. That one has a leading "r"
	 * and ends in plain ".png", while this value is "xypad_thumb_sec.9.png". The same split holds
	 * for the prim thumbs, so picking the wrong field swaps both the file and its suffix.
	 */
	public static final String xypad_thumb_sec = "xypad_thumb_sec.9.png";
	/**
	 * "xypad_bgskin_grid.9.png" is named like rseek_bgskin but sits in the xypad group, and its
	 * value adds "_grid" after "bgskin".
	 */
	public static final String xypad_bgskin_grid = "xypad_bgskin_grid.9.png";
	/**
	 * Mask for the xypad group, following the same ".9.png" suffix as the other three xypad names.
	 */
	public static final String xypad_mask = "xypad_mask.9.png";

	//------------------------------------------------------------------------------
	public static final String ricon_file = "ricon_file.png";
	/**
	 * Folder icon. Like every ricon name it ends in plain ".png", with no ".9" before the
	 * extension.
	 */
	public static final String ricon_folder = "ricon_folder.png";
	/**
	 * "packed" variant of ricon_file. The next two lines add "loaded" and then both words
	 * together.
	 */
	public static final String ricon_file_packed = "ricon_file_packed.png";
	/**
	 * "loaded" variant of ricon_file. Its value is "ricon_file_loaded.png".
	 */
	public static final String ricon_file_loaded = "ricon_file_loaded.png";
	/**
	 * Combined variant: "packed_loaded" joins the two words above, in that order.
	 * "ricon_file_loaded_packed.png" would be a different name and is not declared here.
	 */
	public static final String ricon_file_packed_loaded = "ricon_file_packed_loaded.png";

	//------------------------------------------------------------------------------
	public static final String rled_off = "rled_off.png";
	/**
	 * Second name in this small rled group, after rled_off. Its value is "rled_mididin.png" and it
	 * has no "_on" or "_off" ending.
	 */
	public static final String rled_mididin = "rled_mididin.png";

	//------------------------------------------------------------------------------
	public static final String rled_red_on = "rled_red_on.png";
	/**
	 * Red LED off state. Red, yellow and purple each have an on and off pair in this group.
	 */
	public static final String rled_red_off = "rled_red_off.png";
	/**
	 * "rled_red_off_clone.png" is a third red name beside on and off. It holds a file name
	 * distinct from rled_red_off, so the two constants reach different files even though one name
	 * begins with the other.
	 */
	public static final String rled_red_off_clone = "rled_red_off_clone.png";
	/**
	 * Yellow on state. Unlike red, yellow has only this on and off pair and no third variant.
	 */
	public static final String rled_yellow_on = "rled_yellow_on.png";
	/**
	 * Off partner of rled_yellow_on, with the value "rled_yellow_off.png".
	 */
	public static final String rled_yellow_off = "rled_yellow_off.png";
	/**
	 * Purple on state. Like yellow, purple has exactly one on and off pair.
	 */
	public static final String rled_purple_on = "rled_purple_on.png";
	/**
	 * Off partner of rled_purple_on and the last constant of the class. Its value follows the same
	 * rule as the others: the field name plus ".png".
	 */
	public static final String rled_purple_off = "rled_purple_off.png";
}
