/*
 * Holds the fixed catalogue of supported Bluetooth health devices and gateways, plus the lookups
 * that resolve a device name, manufacturer ID or stored model code to catalogue entries. Each
 * device-specific HealthDeviceModel constant packs a category, brand and model index into one int.
 * It also carries its name filter, GATT service and characteristic strings, pairing flags and the
 * parse, request and post callbacks for that model. FindHealthDeviceModel checks a name prefix and
 * manufacturer ID against all constants, while FindHealthDeviceModel_ByModel, GetDevUserList and
 * GetMaxMulSelUserCount work from a stored model code. HtDeviceModel does the same for gateways
 * and crosses a Parcel as its name filter alone. DevCategoryToHealth and HealthSurveyType bridge
 * device categories to the health-data codes.
 */
package com.belvolix.health.common;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.belvolix.health.R;
import com.belvolix.health.entity.DevUser;
import com.belvolix.health.pojo.BlueDev;

import java.util.ArrayList;
import java.util.UUID;

public class DeviceModel {
	
	/**
	 * Category codes are final, so DevCategoryToHealth can use them as switch labels. They fill
	 * the top byte of every device model code, from bit 24 upward.
	 */
	public static final int HTC_HDEV_CATEGORY_DYNAMOMETER			= 0x01;		/* 握力器 */
	public static final int HTC_HDEV_CATEGORY_THERMOMETER			= 0x02;		/* 温度计 */
	public static final int HTC_HDEV_CATEGORY_BLOOD_PRESSURE		= 0x03;		/* 血压计 */
	public static final int HTC_HDEV_CATEGORY_GLUCOMETER			= 0x04;		/* 血糖仪 */
	public static final int HTC_HDEV_CATEGORY_BLOOD_OXYGEN			= 0x05;		/* 血氧 */
	public static final int HTC_HDEV_CATEGORY_BODY_SCALE			= 0x06;		/* 体脂 */
	public static final int HTC_HDEV_CATEGORY_CHOLESTEROL			= 0x07;		/* 胆固醇 */
	public static final int HTC_HDEV_CATEGORY_URIC_ACID				= 0x08;		/* 尿酸 */
	public static final int HTC_HDEV_CATEGORY_ROPE_SKIP				= 0x09;		/* 跳绳 */
	public static final int HTC_HDEV_CATEGORY_BLOOD_FAT				= 0x0A;		/* 血脂 */

	/* 上位机数据类型 */
	public static final int HTC_NET_HEALTH_BLOOD_PRESSURE			= 0x01;		/* 血压 */
	public static final int HTC_NET_HEALTH_BLOOD_GLUCOSE			= 0x02;		/* 血糖 */
	public static final int HTC_NET_HEALTH_BLOOD_OXYGEN				= 0x03;		/* 血氧 */
	public static final int HTC_NET_HEALTH_HEART_RATE				= 0x04;		/* 心率 */
	public static final int HTC_NET_HEALTH_TEMPERATURE				= 0x05;		/* 体温 */
	public static final int HTC_NET_HEALTH_DYNAMOMETER				= 0x06;		/* 握力 */
	public static final int HTC_NET_HEALTH_STETHOSCOPE				= 0x07;		/* 听诊 */
	public static final int HTC_NET_HEALTH_ELECTROCARDIOGRAM		= 0x08;		/* 心电 */
	public static final int HTC_NET_HEALTH_BODY_SCALE				= 0x09;		/* 体脂 */
	public static final int HTC_NET_HEALTH_CHOLESTEROL				= 0x0A;		/* 胆固醇 */
	public static final int HTC_NET_HEALTH_URIC_ACID				= 0x0B;		/* 尿酸 */
	public static final int HTC_NET_HEALTH_ROPE_SKIP				= 0x0C;		/* 跳绳 */
	public static final int HTC_NET_HEALTH_BLOOD_FAT				= 0x0D;		/* 血脂 */
	
	/* 健康调查类型 */
	public enum HealthSurveyType{
		/**
		 * Each constant pairs a health-data code from the HTC_NET_HEALTH set with its display
		 * string and icon. FindHealthSurveyType resolves a code back to its constant by comparing
		 * that value.
		 */
		HTC_HEALTHSURVEYTYPE_BLOOD_PRESSURE		(HTC_NET_HEALTH_BLOOD_PRESSURE, 	R.string.bloodpressure, 		R.mipmap.bloodpressure),
		HTC_HEALTHSURVEYTYPE_BLOOD_GLUCOSE		(HTC_NET_HEALTH_BLOOD_GLUCOSE, 		R.string.bloodsugar, 			R.mipmap.bloodsugar),
		HTC_HEALTHSURVEYTYPE_BLOOD_OXYGEN		(HTC_NET_HEALTH_BLOOD_OXYGEN, 		R.string.bloodoxygen, 			R.mipmap.bloodoxygen),
		HTC_HEALTHSURVEYTYPE_HEART_RATE			(HTC_NET_HEALTH_HEART_RATE, 		R.string.heartrate, 			R.mipmap.heartrate),
		HTC_HEALTHSURVEYTYPE_TEMPERATURE		(HTC_NET_HEALTH_TEMPERATURE, 		R.string.temperature, 			R.mipmap.temperature),
		HTC_HEALTHSURVEYTYPE_DYNAMOMETER		(HTC_NET_HEALTH_DYNAMOMETER, 		R.string.grip, 					R.mipmap.grip),
		HTC_HEALTHSURVEYTYPE_STETHOSCOPE		(HTC_NET_HEALTH_STETHOSCOPE, 		R.string.stethoscope, 			R.mipmap.stethoscope),
		HTC_HEALTHSURVEYTYPE_ELECTROCARDIOGRAM	(HTC_NET_HEALTH_ELECTROCARDIOGRAM, 	R.string.electrocardiogram, 	R.mipmap.electrocardiogram),
		HTC_HEALTHSURVEYTYPE_BODY_SCALE			(HTC_NET_HEALTH_BODY_SCALE, 		R.string.weight, 				R.mipmap.weight),
		HTC_HEALTHSURVEYTYPE_CHOLESTEROL		(HTC_NET_HEALTH_CHOLESTEROL, 		R.string.cholesterol,		 	R.mipmap.cholesterol),
		HTC_HEALTHSURVEYTYPE_URIC_ACID			(HTC_NET_HEALTH_URIC_ACID, 			R.string.uricacid, 				R.mipmap.uricacid),
		HTC_HEALTHSURVEYTYPE_ROPE_SKIP			(HTC_NET_HEALTH_ROPE_SKIP, 			R.string.rope, 					R.mipmap.ropeskip),
		HTC_HEALTHSURVEYTYPE_BLOOD_FAT			(HTC_NET_HEALTH_BLOOD_FAT, 			R.string.bloodfat, 				R.mipmap.bloodfat);

		private int nType;						/* 类型 */
		private int typeNameRes;				/* 类型名 */
		private int nResourceID;				/* 类型资源 */

		private HealthSurveyType(int nType, int typeNameRes, int nResourceID) {
			this.nType = nType;
			this.typeNameRes = typeNameRes;
			this.nResourceID = nResourceID;
		}
		
		public int GetHealthSurveyTypeValue() {
			return this.nType;
		}
		
		public int GetHealthSurveyTypeNameRes() {
			return this.typeNameRes;
		}
		
		public int GetHealthSurveyTypeResourceID() {
			return this.nResourceID;
		}
	}

	/* 健康数据调查接口 */
	public static interface SurveyBleRequest{
		/**
		 * A HealthDeviceModel constant holds one optional implementation of each of these three
		 * callbacks and returns it through its getters. Many constants pass null for some or all
		 * of them.
		 */
		void onRequest(Context context, BlueDev blueDev);
	}
	public static interface SurveyBleParse{
		void onParse(Context context, BlueDev blueDev, UUID characteristic, UUID inCharacteristic);
	}
	public static interface SurveyBlePost{
		void onPost(Context context, BlueDev blueDev);
	}

	/**
	 * These are plain mutable statics rather than final constants, so they cannot appear as switch
	 * labels. Their values are copied into each HealthDeviceModel when that enum is initialised.
	 */
	public static int HTC_BLUEADDRESSTYPE_PUBLIC					= 0;		/* 蓝牙public地址 */
	public static int HTC_BLUEADDRESSTYPE_RANDOM					= 1;		/* 蓝牙random地址 */

	/**
	 * Brand codes are shifted into bits 12 to 23 of a model code, so they must stay below 4096 to
	 * keep clear of the category byte. All nineteen values shown are distinct.
	 */
	public static int HTC_HDEV_BRAND_HT								= 1;
	public static int HTC_HDEV_BRAND_YUWELL							= 2;		/* 鱼跃 */
	public static int HTC_HDEV_BRAND_OMRON							= 3;		/* 欧姆龙 */
	public static int HTC_HDEV_BRAND_XIAOMI							= 4;		/* 小米 */
	public static int HTC_HDEV_BRAND_SINOCARE						= 5;		/* 三诺 */
	public static int HTC_HDEV_BRAND_ROCHE							= 6;		/* 罗氏 */
	public static int HTC_HDEV_BRAND_JOHNSON						= 7;		/* 强生 */
	public static int HTC_HDEV_BRAND_RAYCOME						= 8;
	public static int HTC_HDEV_BRAND_CEM							= 9;
	public static int HTC_HDEV_BRAND_TIDA							= 10;
	public static int HTC_HDEV_BRAND_MEDXING						= 11;
	public static int HTC_HDEV_BRAND_CREATIVE						= 12;
	public static int HTC_HDEV_BRAND_PICOOC							= 13;		/* PICOOC */
	public static int HTC_HDEV_BRAND_LIFESENSE						= 14;
	public static int HTC_HDEV_BRAND_LEPU							= 15;		/* 乐普 */
	public static int HTC_HDEV_BRAND_YUNMAI							= 16;		/* 云麦 */
	public static int HTC_HDEV_BRAND_BENECHECK						= 17;		/* BeneCheck */
	public static int HTC_HDEV_BRAND_MMC							= 18;		/* MMC */
	public static int HTC_HDEV_BRAND_URITEST						= 19;

	/**
	 * Example code for HT-GRIP: (0x01<<24)|(1<<12)|1 = 0x01001001 = 16781313. The last term
	 * separates models that share a brand, as the three Yuwell blood-pressure entries do with 1, 2
	 * and 3.
	 */
	public enum HealthDeviceModel {
		/* 握力器 */
		HTC_HDM_HP_HT_GRIP			((HTC_HDEV_CATEGORY_DYNAMOMETER<<24) | (HTC_HDEV_BRAND_HT<<12) | 1, "HT-GRIP", 			R.string.hp_ht_grip, 				"", HTC_BLUEADDRESSTYPE_RANDOM, R.mipmap.hp_ht_grip, "0000ffe0", new String[]{"0000ffe1"}, null, "", SurveyDevDataParse.surveyBleParse_HP_HT_GRIP, null, null, 5, 0, false, false, ""),
		/* 温度计 */
		HTC_HDM_TH_DT_8806			((HTC_HDEV_CATEGORY_THERMOMETER<<24) | (HTC_HDEV_BRAND_CEM<<12) | 1, "8806_", 		R.string.th_dt_8806, 				"", HTC_BLUEADDRESSTYPE_PUBLIC, R.mipmap.th_dt_8806, "0000fff0", new String[]{"0000fff1"}, null, "", SurveyDevDataParse.surveyBleParse_TH_DT_8806, null, null, 0, 0, false, false, ""),
		HTC_HDM_TH_MX_IRT			((HTC_HDEV_CATEGORY_THERMOMETER<<24) | (HTC_HDEV_BRAND_MEDXING<<12) | 1, "MEDXING-IRT", R.string.th_mx_irt, 	"", HTC_BLUEADDRESSTYPE_RANDOM, R.mipmap.th_mx_irt, "0000ffb0", new String[]{"0000ffb2"}, null, "", SurveyDevDataParse.surveyBleParse_TH_MX_IRT, null, null, 0, 0, false, false, ""),
		HTC_HDM_TH_TD_133			((HTC_HDEV_CATEGORY_THERMOMETER<<24) | (HTC_HDEV_BRAND_TIDA<<12) | 1, "Bluetooth BP", R.string.th_td_133, 		"", HTC_BLUEADDRESSTYPE_PUBLIC, R.mipmap.th_td_133, "0000fff0", new String[]{"0000fff1"}, null, "", SurveyDevDataParse.surveyBleParse_TH_TD_133, null, null, 0, 0, false, false, ""),
		HTC_HDM_TH_MMC_T201			((HTC_HDEV_CATEGORY_THERMOMETER<<24) | (HTC_HDEV_BRAND_MMC<<12) | 1, "MMC-T201", R.string.th_mmc_t201, 		"", HTC_BLUEADDRESSTYPE_PUBLIC, R.mipmap.mmct201, "00001809", new String[]{"00002a1e"}, null, "", SurveyDevDataParse.surveyBleParse_mmct201, null, SurveyDevDataParse.surveyBlePost_thermometer, 0, 0, false, false, ""),
		/* 体脂 */
		HTC_HDM_BF_PICCOC_CQ		((HTC_HDEV_CATEGORY_BODY_SCALE<<24) | (HTC_HDEV_BRAND_PICOOC<<12) | 1, "PICOOC-CQ", 	R.string.bf_piccoc_cq, 				"", HTC_BLUEADDRESSTYPE_PUBLIC, R.mipmap.bf_piccoc_cq, "0000fff0", new String[]{""}, new String[]{"0000fff1"}, "0000fff2", SurveyDevDataParse.surveyBleParse_BF_PICCOC_CQ, null, null, 0, 0, false, false, ""),
		HTC_HDM_BF_XM_BP2			((HTC_HDEV_CATEGORY_BODY_SCALE<<24) | (HTC_HDEV_BRAND_XIAOMI<<12) | 1, "MIBFS", 		R.string.bf_xm_bp2, 				"", HTC_BLUEADDRESSTYPE_PUBLIC, R.mipmap.bf_xm_bp2, "0000181b", new String[]{"00002a9c"}, null, "", SurveyDevDataParse.surveyBleParse_BF_XM_BP2, null, null, 0, 0, false, false, ""),
		/**
		 * This is the only entry with a manufacturer ID and no name filter.
		 * FindHealthDeviceModel("", ...) with ID "377F" matches it, because an empty name filter
		 * lets the name check pass and the case-insensitive ID match sets bMatch.
		 */
		HTC_HDM_BF_YM_MINI2S		((HTC_HDEV_CATEGORY_BODY_SCALE<<24) | (HTC_HDEV_BRAND_YUNMAI<<12) | 1, "", 			R.string.bf_ym_mini2s, 				"377F", HTC_BLUEADDRESSTYPE_PUBLIC, R.mipmap.bf_ym_mini2s, "", new String[]{""}, null, "", SurveyDevDataParse.surveyBleParse_BF_YM_MINI2S, null, null, 0, 0, false, false, ""),
		/* 血压 */
		HTC_HDM_BP_YUWELL_8900A		((HTC_HDEV_CATEGORY_BLOOD_PRESSURE<<24) | (HTC_HDEV_BRAND_YUWELL<<12) | 1, "Yuwell BP-YE8900A", R.string.bp_yuwell_8900a, 	"", HTC_BLUEADDRESSTYPE_PUBLIC, R.mipmap.bp_yuwell_8900a, "00001810", new String[]{""}, new String[]{"00002a35"}, "", SurveyDevDataParse.surveyBleParse_BloodPressure_Gatt, null, null, 0, 0, false, false, ""),
		HTC_HDM_BP_YUWELL_680A		((HTC_HDEV_CATEGORY_BLOOD_PRESSURE<<24) | (HTC_HDEV_BRAND_YUWELL<<12) | 2, "Yuwell BP-YE680A", R.string.bp_yuwell_680a, 		"", HTC_BLUEADDRESSTYPE_PUBLIC, R.mipmap.bp_yuwell_680a, "00001810", new String[]{""}, new String[]{"00002a35"}, "", SurveyDevDataParse.surveyBleParse_BloodPressure_Gatt, null, null, 0, 0, false, false, ""),
		HTC_HDM_BP_YUWELL_660D		((HTC_HDEV_CATEGORY_BLOOD_PRESSURE<<24) | (HTC_HDEV_BRAND_YUWELL<<12) | 3, "Yuwell BP-YE660D", R.string.bp_yuwell_660d, 		"", HTC_BLUEADDRESSTYPE_PUBLIC, R.mipmap.bp_yuwell_660d, "00001810", new String[]{""}, new String[]{"00002a35"}, "", SurveyDevDataParse.surveyBleParse_BloodPressure_Gatt, null, null, 0, 0, false, false, ""),
		/**
		 * The blood-pressure entries above share the same service, indicate characteristic and
		 * parser. This one differs by needing pairing and by having a post callback.
		 */
		HTC_HDM_BP_OMRON_J732		((HTC_HDEV_CATEGORY_BLOOD_PRESSURE<<24) | (HTC_HDEV_BRAND_OMRON<<12) | 1, "BLESmart_", 	R.string.bp_omron_j732, 			"", HTC_BLUEADDRESSTYPE_PUBLIC, R.mipmap.bp_omron_j732, "00001810", new String[]{""}, new String[]{"00002a35"}, "", SurveyDevDataParse.surveyBleParse_BloodPressure_Gatt, null, SurveyDevDataParse.surveyBlePost_blood_pressure_omron_j732, 0, 0, true, false, ""),
		HTC_HDM_BP_RAYCOME_BP27B	((HTC_HDEV_CATEGORY_BLOOD_PRESSURE<<24) | (HTC_HDEV_BRAND_RAYCOME<<12) | 1, "BP0282A", 	R.string.bp_raycome_bp27b, 			"", HTC_BLUEADDRESSTYPE_PUBLIC, R.mipmap.bp_raycome_bp27b, "0000fff0", new String[]{"0000fff1"}, null, "", SurveyDevDataParse.surveyBleParse_BP_RAYCOME_BP27B, null, null, 0, 0, false, false, ""),
		HTC_HDM_BP_LS_818B			((HTC_HDEV_CATEGORY_BLOOD_PRESSURE<<24) | (HTC_HDEV_BRAND_LIFESENSE<<12) | 1, "LS818-B", R.string.bp_ls_818b, 					"", HTC_BLUEADDRESSTYPE_PUBLIC, R.mipmap.bp_ls_818b, "0000a610", new String[]{"0000a621", "0000a625"}, new String[]{"0000a620"}, "0000a624", SurveyDevDataParse.surveyBleParse_BP_LS_818B, null, null, 0, 0, false, false, ""),
		/* 血糖 */
		HTC_HDM_BG_OMRON_HGM125T	((HTC_HDEV_CATEGORY_GLUCOMETER<<24) | (HTC_HDEV_BRAND_OMRON<<12) | 1, "BLEsmart_", 	R.string.bg_omron_hgm125t, 			"", HTC_BLUEADDRESSTYPE_PUBLIC, R.mipmap.bg_omron_hgm125t, "00001808", new String[]{"00002a18"}, new String[]{"00002a52"}, "00002a52", SurveyDevDataParse.surveyBleParse_blood_glucose_gatt, SurveyDevDataParse.surveyBleRequest_RACP, null, 0, 0, true, true, ""),
		/**
		 * The glucose entries share one parser. Only entries whose indicate array is set also
		 * supply a request callback, with requestUUID equal to that indicate characteristic, as
		 * the Roche entry below shows too.
		 */
		HTC_HDM_BG_YUWELL_590B		((HTC_HDEV_CATEGORY_GLUCOMETER<<24) | (HTC_HDEV_BRAND_YUWELL<<12) | 1, "Yuwell Glucose", R.string.bg_yuwell_590b, 		"", HTC_BLUEADDRESSTYPE_PUBLIC, R.mipmap.bg_yuwell_590b, "00001808", new String[]{"00002a18"}, null, "", SurveyDevDataParse.surveyBleParse_blood_glucose_gatt, null, null, 0, 0, false, false, ""),
		HTC_HDM_BG_SINOCARE_AIR		((HTC_HDEV_CATEGORY_GLUCOMETER<<24) | (HTC_HDEV_BRAND_SINOCARE<<12) | 1, "BDE_WEIXIN_TTM", 	R.string.bg_sinocare_air, 		"", HTC_BLUEADDRESSTYPE_PUBLIC, R.mipmap.bg_sinocare_air, "0000ffb0", new String[]{"0000ffb2"}, null, "", SurveyDevDataParse.surveyBleParse_blood_glucose_sinocare_air, null, null, 0, 0, false, false, ""),
		/**
		 * This entry shares its name filter with the entry above, so a name search returns both
		 * models together.
		 */
		HTC_HDM_BG_SINOCARE_UG11AIR	((HTC_HDEV_CATEGORY_GLUCOMETER<<24) | (HTC_HDEV_BRAND_SINOCARE<<12) | 2, "BDE_WEIXIN_TTM", 	R.string.bg_sinocare_ug11air, 	"", HTC_BLUEADDRESSTYPE_PUBLIC, R.mipmap.ug_11air, "0000ffb0", new String[]{"0000ffb2"}, null, "", SurveyDevDataParse.surveyBleParse_blood_glucose_sinocare_air, null, null, 0, 0, false, false, ""),
		HTC_HDM_BG_ROCHE_ACCU		((HTC_HDEV_CATEGORY_GLUCOMETER<<24) | (HTC_HDEV_BRAND_ROCHE<<12) | 1, "Accu-Chek", 	R.string.bg_roche_accu, 			"", HTC_BLUEADDRESSTYPE_PUBLIC, R.mipmap.bg_roche_accu, "00001808", new String[]{"00002a18", "00002a34"}, new String[]{"00002a52"}, "00002a52", SurveyDevDataParse.surveyBleParse_blood_glucose_gatt, SurveyDevDataParse.surveyBleRequest_RACP, null, 0, 0, false, false, ""),
		HTC_HDM_BGCU_BENECHECK		((HTC_HDEV_CATEGORY_GLUCOMETER<<24) | (HTC_HDEV_BRAND_BENECHECK<<12) | 1, "BeneCheck", R.string.bgcu_benecheck, 					"", HTC_BLUEADDRESSTYPE_RANDOM, R.mipmap.bg_bencheck, "00001808", new String[]{"00002a18"}, null, "", SurveyDevDataParse.surveyBleParse_blood_glucose_gatt, null, null, 0, 0, false, false, ""),
		/* 血氧 */
		HTC_HDM_BO_PRINCE_100NW		((HTC_HDEV_CATEGORY_BLOOD_OXYGEN<<24) | (HTC_HDEV_BRAND_CREATIVE<<12) | 1, "PC-60", 	R.string.bo_prince_100nw, 			"", HTC_BLUEADDRESSTYPE_RANDOM, R.mipmap.bo_prince_100nw, "6e400001", new String[]{"6e400003"}, null, "", SurveyDevDataParse.surveyBleParse_blood_oxygen_prince_100nw, null, SurveyDevDataParse.surveyBlePost_BloodOxygen, 0, 0, false, false, ""),
		/**
		 * This is the only entry with a non-zero checkConnDelay. WearO2 below has the same
		 * service, characteristics and callbacks but leaves it at 0.
		 */
		HTC_HDM_BO_LEPU_O2RING		((HTC_HDEV_CATEGORY_BLOOD_OXYGEN<<24) | (HTC_HDEV_BRAND_LEPU<<12) | 1, "o2ring", 	    R.string.bo_lepu_o2ring, 			"", HTC_BLUEADDRESSTYPE_RANDOM, R.mipmap.bo_lepu_o2ring, "14839ac4", new String[]{"0734594a"}, null, "8b00ace7", SurveyDevDataParse.surveyBleParse_blood_oxygen_o2ring, SurveyDevDataParse.surveyBleRequest_O2Ring, SurveyDevDataParse.surveyBlePost_BloodOxygen, 0, 15, false, false, ""),
		HTC_HDM_BO_LEPU_WEARO2		((HTC_HDEV_CATEGORY_BLOOD_OXYGEN<<24) | (HTC_HDEV_BRAND_LEPU<<12) | 2, "WearO2", 	    R.string.bo_lepu_wearo2, 			"", HTC_BLUEADDRESSTYPE_RANDOM, R.mipmap.bo_lepu_wearo2, "14839ac4", new String[]{"0734594a"}, null, "8b00ace7", SurveyDevDataParse.surveyBleParse_blood_oxygen_o2ring, SurveyDevDataParse.surveyBleRequest_O2Ring, SurveyDevDataParse.surveyBlePost_BloodOxygen, 0, 0, false, false, ""),
		/**
		 * This entry shares the "PC-60" filter with the earlier oximeter, so that name yields both
		 * entries.
		 */
		HTC_HDM_BO_LEPU_PC60FW		((HTC_HDEV_CATEGORY_BLOOD_OXYGEN<<24) | (HTC_HDEV_BRAND_LEPU<<12) | 3, "PC-60", 	    R.string.bo_lepu_pc60fw, 			"", HTC_BLUEADDRESSTYPE_RANDOM, R.mipmap.bo_lepu_pc60fw, "6e400001", new String[]{"6e400003"}, null, "", SurveyDevDataParse.surveyBleParse_blood_oxygen_prince_100nw, null, SurveyDevDataParse.surveyBlePost_BloodOxygen, 0, 0, false, false, ""),
		/**
		 * All three callbacks are null here, so getSurveyBleParse, getSurveyBleRequest and
		 * getSurveyBlePost return null for this model.
		 */
		HTC_HDM_BO_HT_BO1			((HTC_HDEV_CATEGORY_BLOOD_OXYGEN<<24) | (HTC_HDEV_BRAND_HT<<12) | 1, "HT-BO-", 	        R.string.ht_b01, 			        "", HTC_BLUEADDRESSTYPE_PUBLIC, R.mipmap.bo_lepu_pc60fw, "", new String[]{""}, null, "", null, null, null, 0, 0, false, false, ""),
		/* 胆固醇 */
		HTC_HDM_BC_BENECHECK		((HTC_HDEV_CATEGORY_CHOLESTEROL<<24) | (HTC_HDEV_BRAND_BENECHECK<<12) | 1, "", R.string.bc_benecheck,		 	"", HTC_BLUEADDRESSTYPE_RANDOM, R.mipmap.bg_bencheck, "", new String[]{""}, null, "", SurveyDevDataParse.surveyBleParse_blood_glucose_gatt, null, null, 0, 0, false, false, ""),
		/* 尿酸 */
		HTC_HDM_BU_BENECHECK		((HTC_HDEV_CATEGORY_URIC_ACID<<24) | (HTC_HDEV_BRAND_BENECHECK<<12) | 1, "", R.string.bu_benecheck,		 	"", HTC_BLUEADDRESSTYPE_RANDOM, R.mipmap.bg_bencheck, "", new String[]{""}, null, "", SurveyDevDataParse.surveyBleParse_blood_glucose_gatt, null, null, 0, 0, false, false, ""),
		/**
		 * The name filter and manufacturer ID are both empty, as in the two BeneCheck entries
		 * above. FindHealthDeviceModel can therefore select this model only when its exact code is
		 * passed as value.
		 */
		HTC_HDM_BU_SINOCARE_UG11AIR	((HTC_HDEV_CATEGORY_URIC_ACID<<24) | (HTC_HDEV_BRAND_SINOCARE<<12) | 2, "", 	    R.string.bu_sinocare_ug11air, 	    "", HTC_BLUEADDRESSTYPE_PUBLIC, R.mipmap.ug_11air, "", new String[]{""}, null, "", SurveyDevDataParse.surveyBleParse_blood_glucose_sinocare_air, null, null, 0, 0, false, false, ""),
		/* 跳绳 */
		HTC_HDM_RS_YM_SJR1			((HTC_HDEV_CATEGORY_ROPE_SKIP<<24) | (HTC_HDEV_BRAND_YUNMAI<<12) | 1, "YM-SJR1", 	R.string.rs_ym_sjr1, 				"", HTC_BLUEADDRESSTYPE_PUBLIC, R.mipmap.ym_sjr1_a2336b, "0000ff00", new String[]{"0000ff02"}, null, "0000ff02", SurveyDevDataParse.surveyBleParse_sr_ymsr_p701, SurveyDevDataParse.surveyBleRequest_YMSR_P701, null, 122, 0, false, false, ""),
		/* 血脂 */
		HTC_HDM_BF_URITEST_PFS30	((HTC_HDEV_CATEGORY_BLOOD_FAT<<24) | (HTC_HDEV_BRAND_URITEST<<12) | 1, "PFS-30", 	R.string.uritest_pfs30, 			"", HTC_BLUEADDRESSTYPE_PUBLIC, R.mipmap.uritest_pfs30, "", new String[]{""}, null, "", null, null, null, 0, 0, false, false, ""),
		
		/* 健康数据类型 */
		HTC_HDM_BLOOD_PRESSURE		(HTC_NET_HEALTH_BLOOD_PRESSURE, "", R.string.bloodpressure, "", HTC_BLUEADDRESSTYPE_PUBLIC, R.mipmap.bloodpressure, "", new String[]{""}, null, "", null, null, null, 0, 0, false, false, ""),
		/**
		 * The health-data entries from the blood-pressure one onward store the bare code, 1 to 13,
		 * with no category shift. That keeps them below 1<<24, so they can never equal a device
		 * code. For them GetMaxMulSelUserCount sees category 0 and returns 1.
		 */
		HTC_HDM_BLOOD_GLUCOSE		(HTC_NET_HEALTH_BLOOD_GLUCOSE, 	"", R.string.bloodsugar, 	   "", HTC_BLUEADDRESSTYPE_PUBLIC, R.mipmap.bloodsugar, "", new String[]{""}, null, "", null, null, null, 0, 0, false, false, ""),
		HTC_HDM_BLOOD_OXYGEN		(HTC_NET_HEALTH_BLOOD_OXYGEN, 	"", R.string.bloodoxygen, 	   "", HTC_BLUEADDRESSTYPE_PUBLIC, R.mipmap.bloodoxygen, "", new String[]{""}, null, "", null, null, null, 0, 0, false, false, ""),
		HTC_HDM_HEART_RATE			(HTC_NET_HEALTH_HEART_RATE, 	"", R.string.heartrate, 	   "", HTC_BLUEADDRESSTYPE_PUBLIC, R.mipmap.heartrate, "", new String[]{""}, null, "", null, null, null, 0, 0, false, false, ""),
		HTC_HDM_TEMPERATURE			(HTC_NET_HEALTH_TEMPERATURE, 	"", R.string.temperature, 	   "", HTC_BLUEADDRESSTYPE_PUBLIC, R.mipmap.temperature, "", new String[]{""}, null, "", null, null, null, 0, 0, false, false, ""),
		HTC_HDM_DYNAMOMETER			(HTC_NET_HEALTH_DYNAMOMETER, 	"", R.string.grip, 			   "", HTC_BLUEADDRESSTYPE_PUBLIC, R.mipmap.grip, "", new String[]{""}, null, "", null, null, null, 0, 0, false, false, ""),
		HTC_HDM_STETHOSCOPE			(HTC_NET_HEALTH_STETHOSCOPE, 	"", R.string.stethoscope, 	   "", HTC_BLUEADDRESSTYPE_PUBLIC, R.mipmap.stethoscope, "", new String[]{""}, null, "", null, null, null, 0, 0, false, false, ""),
		HTC_HDM_ELECTROCARDIOGRAM	(HTC_NET_HEALTH_ELECTROCARDIOGRAM, "", R.string.electrocardiogram, "", HTC_BLUEADDRESSTYPE_PUBLIC, R.mipmap.electrocardiogram, "", new String[]{""}, null, "", null, null, null, 0, 0, false, false, ""),
		HTC_HDM_BODY_SCALE			(HTC_NET_HEALTH_BODY_SCALE, 	"", R.string.weight, 		   "", HTC_BLUEADDRESSTYPE_PUBLIC, R.mipmap.weight, "", new String[]{""}, null, "", null, null, null, 0, 0, false, false, ""),
		HTC_HDM_CHOLESTEROL			(HTC_NET_HEALTH_CHOLESTEROL, 	"", R.string.cholesterol, 	   "", HTC_BLUEADDRESSTYPE_PUBLIC, R.mipmap.cholesterol, "", new String[]{""}, null, "", null, null, null, 0, 0, false, false, ""),
		HTC_HDM_URIC_ACID			(HTC_NET_HEALTH_URIC_ACID, 		"", R.string.uricacid, 		   "", HTC_BLUEADDRESSTYPE_PUBLIC, R.mipmap.uricacid, "", new String[]{""}, null, "", null, null, null, 0, 0, false, false, ""),
		HTC_HDM_SKIP_ROPE			(HTC_NET_HEALTH_ROPE_SKIP, 		"", R.string.rope, 			   "", HTC_BLUEADDRESSTYPE_PUBLIC, R.mipmap.ropeskip, "", new String[]{""}, null, "", null, null, null, 0, 0, false, false, ""),
		HTC_HDM_BLOOD_FAT			(HTC_NET_HEALTH_BLOOD_FAT, 		"", R.string.bloodfat, 		   "", HTC_BLUEADDRESSTYPE_PUBLIC, R.mipmap.bloodfat, "", new String[]{""}, null, "", null, null, null, 0, 0, false, false, "");

		/**
		 * Bits 24 and up hold the category, bits 12 to 23 the brand and bits 0 to 11 the model
		 * index. GetMaxMulSelUserCount recovers the category by shifting right by 24.
		 */
		private int  nDeviceModel;									/* 设备类型 */
		private int  nDeviceModelRes;								/* 设备名称资源 */
		/**
		 * FindHealthDeviceModel compares this ignoring case. An empty string means the entry never
		 * matches by ID.
		 */
		private String manufacturerId;								/* 生产商ID */
		/**
		 * This is a name prefix that FindHealthDeviceModel compares in lower case. An empty filter
		 * can match a name only after a code match.
		 */
		private String szFilter;									/* 发现设备参数 */
		private int nAddressType;									/* 蓝牙地址类型 */
		private int nResourceID;									/* 类型资源 */
		private String gattSvcUuid;									/* gatt服务 */
		/**
		 * The notify array is never null in the table but often holds one empty string. The
		 * indicate array is null on most entries, so readers must handle both forms.
		 */
		private String[] notifyCharUuid;								/* notify特征 */
		private String[] indicateCharUuid;							/* indicate特征 */
		private String requestUUID;									/* 请求特征 */
		/**
		 * Any of the three callbacks may be null, as on the health-data entries and some devices.
		 */
		private SurveyBleParse surveyBleParse;					   	/* 健康数据解析(蓝牙) */
		private SurveyBleRequest surveyBleRequest;					/* 健康数据请求 */
		private SurveyBlePost surveyBlePost;						/* Gatt操作完成后续操作 */
		/**
		 * The unit is not stated here. Most entries use 0, the grip uses 5 and the rope skip 122.
		 */
		private int connDelay;										/* 连接延时 */
		private int checkConnDelay;									/* 重新检测延时 */
		private boolean needPair;									/* 是否需要配对 */
		private boolean inputPair;									/* 是否需要输入配对码 */
		private String devGuide;									/* 设备指南 */

		/**
		 * The parameters are not in field order: the filter comes second and the name resource
		 * third, so new entries must follow this signature, not the field list.
		 */
		private HealthDeviceModel(int nDeviceModel, String szFilter, int nDeviceModelRes, String manufacturerId, int nAddressType, int nResourceID,
				String gattSvcUuid, String[] notifyCharUuid, String[] indicateCharUuid, String requestUUID, SurveyBleParse surveyBleParse, SurveyBleRequest surveyBleRequest, SurveyBlePost surveyBlePost,
				int connDelay, int checkConnDelay, boolean needPair, boolean inputPair, String devGuide) {
			this.nDeviceModel = nDeviceModel;
			this.szFilter = szFilter;
			this.nDeviceModelRes = nDeviceModelRes;
			this.manufacturerId = manufacturerId;
			this.nAddressType = nAddressType;
			this.nResourceID = nResourceID;
			this.gattSvcUuid = gattSvcUuid;
			this.notifyCharUuid = notifyCharUuid;
			this.indicateCharUuid = indicateCharUuid;
			this.requestUUID = requestUUID;
			this.surveyBleParse = surveyBleParse;
			this.surveyBleRequest = surveyBleRequest;
			this.surveyBlePost = surveyBlePost;
			this.connDelay = connDelay;
			this.checkConnDelay = checkConnDelay;
			this.needPair = needPair;
			this.inputPair = inputPair;
			this.devGuide = devGuide;
		}
		
		public int GetDeviceModelValue() {
			return this.nDeviceModel;
		}

		public String GetDeviceModelFilter() {
			return this.szFilter;
		}

		public int GetDeviceModelNameRes() {
			return this.nDeviceModelRes;
		}

		public String getManufacturerId() {
			return manufacturerId;
		}

		public int GetAddressType() {
			return this.nAddressType;
		}
		
		public int GetResourceID() {
			return this.nResourceID;
		}

		public String getGattSvcUuid() {
			return gattSvcUuid;
		}

		/**
		 * The enum's own array is returned, so a change made through it alters this constant for
		 * every later caller.
		 */
		public String[] getNotifyCharUuid() {
			return notifyCharUuid;
		}

		public String[] getIndicateCharUuid() {
			return indicateCharUuid;
		}

		public String getRequestUUID() {
			return requestUUID;
		}

		public SurveyBleParse getSurveyBleParse() {
			return surveyBleParse;
		}

		public SurveyBleRequest getSurveyBleRequest() {
			return surveyBleRequest;
		}

		public SurveyBlePost getSurveyBlePost() {
			return surveyBlePost;
		}

		public int getConnDelay() {
			return connDelay;
		}

		public int getCheckConnDelay() {
			return checkConnDelay;
		}

		public boolean isNeedPair() {
			return needPair;
		}

		public boolean isInputPair() {
			return inputPair;
		}

		public String getDevGuide() {
			return devGuide;
		}
	}
	
	/* 网关类型 */
	public enum HtDeviceModel implements Parcelable{
		/**
		 * Both gateways share the name resource, manufacturer ID and icon. Only nameFilter
		 * differs, and it is the key used to write and read them through a Parcel.
		 */
		HTC_DEVMODEL_GW1		(R.string.hthealthgateway, "HT-HGW",   "5448", R.mipmap.health_gw),
		HTC_DEVMODEL_GW2		(R.string.hthealthgateway, "HT-BHG01", "5448", R.mipmap.health_gw);

		private int deviceModelRes;		/* 网关名称 */
		private String nameFilter;		/* 名称过滤 */
		private String manufacturerId;	/* 制造商ID */
		private int resourceID;			/* 网关资源 */
		
		private HtDeviceModel(int deviceModelRes, String nameFilter, String manufacturerId, int resourceID) {
			this.deviceModelRes = deviceModelRes;
			this.nameFilter = nameFilter;
			this.manufacturerId = manufacturerId;
			this.resourceID = resourceID;
		}
		
		public int getDeviceModelRes() {
			return this.deviceModelRes;
		}
		
		public String getNameFilter() {
			return this.nameFilter;
		}
		
		public String getManufacturerId() {
			return manufacturerId;
		}

		public int getResourceID() {
			return this.resourceID;
		}
		
		@Override
		public int describeContents() { return 0; }

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Only the name filter is written. createFromParcel looks it up by exact match, and
			// because the two filters are distinct, a round trip returns the same constant.
			dest.writeString(this.nameFilter);
		}

		public static final Creator<HtDeviceModel> CREATOR = new Creator<HtDeviceModel>() {

			@Override
			public HtDeviceModel createFromParcel(Parcel source) {
				return FindHtDeviceModelByDevName(source.readString());
			}

			@Override
			public HtDeviceModel[] newArray(int size) {
				return new HtDeviceModel[size];
			}
		};
	}

	/* 根据设备类型查找类型 */
	public static HealthSurveyType FindHealthSurveyType(int nType) {
		// This is a linear scan that returns null for a code outside the thirteen constants.
		for (HealthSurveyType type : HealthSurveyType.values()) {
			if (type.GetHealthSurveyTypeValue() == nType)
				return type;
		}
		return null;
	}
	
	/* 按照参数查找设备类型 */
	public static ArrayList<HealthDeviceModel> FindHealthDeviceModel(int value, String szFilter, String manufacturerId) {
		// Both strings must be non-null because their lengths are read directly. Several models
		// can come back, and an empty list means no match.
		Log.d("FindHealthDeviceModel", "1,szFilter=" + szFilter + ",manufacturerId=" + manufacturerId);
		ArrayList<HealthDeviceModel> listModel = new ArrayList<>();
		for (HealthDeviceModel model : HealthDeviceModel.values()) {
			boolean bValue = false;
			boolean bMatch = false;		/* 至少有一个条件匹配 */
			boolean bFilter = false;
			// This flag starts true, so an empty manufacturerId argument adds no constraint.
			boolean bManufacturerId = true;
			// A value of 0 accepts every code. A non-zero value that differs from this model's
			// code clears bValue and excludes the model whatever the other checks find.
			if (value != 0) {
				if (value == model.GetDeviceModelValue()) {
					bValue = true;
					bMatch = true;
				}
			} else {
				bValue = true;
			}
			// Example: "BLESMART_1234" lowercases to "blesmart_1234", which starts with both
			// "blesmart_" filters, so both Omron models are returned.
			if (szFilter.length() > 0) {
				String modelFilterLower = model.GetDeviceModelFilter().toLowerCase();
				String szFilterLower = szFilter.toLowerCase();
				if (modelFilterLower.length() > 0 && szFilterLower.startsWith(modelFilterLower)) {
					bMatch = true;
					bFilter = true;
				} else if (model.GetDeviceModelFilter().length() == 0 && bMatch) {
					bFilter = true;
				}
			} else {
				bFilter = true;
			}
			if (manufacturerId.length() > 0) {
				// A case-insensitive ID match sets bMatch and leaves bManufacturerId true. This is
				// how a model with an empty name filter can match when the name argument is empty.
				if (model.getManufacturerId().length() > 0 && manufacturerId.equalsIgnoreCase(model.getManufacturerId())) {
					bMatch = true;
				} else if (model.getManufacturerId().length() == 0 && bMatch) {
					bManufacturerId = true;
				} else {
					// A model with a different non-empty ID is excluded even if its name matched.
					// For example, ID "1234" drops the "377F" entry.
					bManufacturerId = false;
				}
			}
			// bMatch demands at least one positive hit, so passing 0, "" and "" returns an empty
			// list, not the whole table.
			if (bValue && bFilter && bManufacturerId && bMatch) {
				listModel.add(model);
			}
		}
		return listModel;
	}

	public static HealthDeviceModel FindHealthDeviceModel_ByModel(int nDeviceModel) {
		// The device codes in the table are distinct, so the first hit is the only one. Unknown
		// codes return null.
		for (HealthDeviceModel model : HealthDeviceModel.values()) {
			if (model.GetDeviceModelValue() == nDeviceModel)
				return model;
		}
		return null;
	}

	/* 用户列表 */
	public static void GetDevUserList(Context context, int nDeviceModel, ArrayList<DevUser> userl, boolean bSingle) {
		// Entries are appended to userl, which is never cleared here, so callers pass an empty
		// list to get just this model's users.
		if (HealthDeviceModel.HTC_HDM_HP_HT_GRIP.GetDeviceModelValue() == nDeviceModel) {/* HT-GRIP握力计 */
			// i runs from 1 to 19, giving 19 users whose index and ID run from 0 to 18 and whose
			// names end in 1 to 19.
			for (int i = 1; i < 20; i++) {
				DevUser user = new DevUser();
				user.setUserIndex(i-1);
				user.setUserID(i-1);
				user.setUserName(context.getString(R.string.user)+i);
				userl.add(user);
			}
		} else if (HealthDeviceModel.HTC_HDM_BP_OMRON_J732.GetDeviceModelValue() == nDeviceModel) {
			DevUser user = new DevUser();/* 血压计 */
			user.setUserIndex(0);
			user.setUserID(1);
			user.setUserName(context.getString(R.string.mainaccount));
			userl.add(user);
			if (bSingle) {
				user = new DevUser();
				user.setUserIndex(1);
				user.setUserID(2);
				user.setUserName(context.getString(R.string.subaccount));
				userl.add(user);
			}
		} else if (HealthDeviceModel.HTC_HDM_BP_YUWELL_680A.GetDeviceModelValue() == nDeviceModel) {/* BP-YE680A血压计 */
			DevUser user = new DevUser();
			user.setUserIndex(0);
			user.setUserID(0);
			user.setUserName(context.getString(R.string.user)+"A");
			userl.add(user);
			user = new DevUser();
			user.setUserIndex(1);
			user.setUserID(1);
			user.setUserName(context.getString(R.string.user)+"B");
			userl.add(user);
		} else if (HealthDeviceModel.HTC_HDM_BP_LS_818B.GetDeviceModelValue() == nDeviceModel) {/* LS818-B血压计 */
			DevUser user = new DevUser();
			user.setUserIndex(0);
			user.setUserID(1);
			user.setUserName(context.getString(R.string.user)+"1");
			userl.add(user);
			user = new DevUser();
			user.setUserIndex(1);
			user.setUserID(2);
			user.setUserName(context.getString(R.string.user)+"2");
			userl.add(user);
		} else {
			// For any other code, including health-data codes, IDs match indexes (0 and 1) and the
			// second user depends on bSingle.
			DevUser user = new DevUser();/* 其他 */
			user.setUserIndex(0);
			user.setUserID(0);
			user.setUserName(context.getString(R.string.mainaccount));
			userl.add(user);
			if (bSingle) {
				user = new DevUser();
				user.setUserIndex(1);
				user.setUserID(1);
				user.setUserName(context.getString(R.string.subaccount));
				userl.add(user);
			}
		}
	}

	/* 获取可多选的最大用户数 */
	public static int GetMaxMulSelUserCount(int nDeviceModel) {
		// Example: the Xiaomi scale code (0x06<<24)|(4<<12)|1 shifts down to 6, the body-scale
		// category, so 100 users can be selected. Every other category gives 1.
		int nDevCategory = (nDeviceModel >> 24);
		if (nDevCategory == HTC_HDEV_CATEGORY_BODY_SCALE)
			return 100;
		else
			return 1;
	}
	
	/* 查找网关类型 */
	public static HtDeviceModel FindHtDeviceModelByDevName(String devName) {
		for (HtDeviceModel model : HtDeviceModel.values()) {
			// This is an exact, case-sensitive equality on the whole name, stricter than the
			// prefix test in FindHtDeviceModel. An empty name always returns null.
			if (devName.length() > 0 && model.getNameFilter() != null && model.getNameFilter().length() > 0 && devName.equals(model.getNameFilter())) {
				return model;
			}
		}
		return null;
	}
	
	/* 搜索的设备类型 */
	public static HtDeviceModel FindHtDeviceModel(String szFilter, String manufacturerId) {
		// Constants are tried in declaration order, all by name prefix first and only then by exact
		// manufacturer ID. Both gateways use 5448, so a device whose name matches no filter but
		// reports 5448 resolves to HTC_DEVMODEL_GW1.
		for (HtDeviceModel model : HtDeviceModel.values()) {
			// This prefix test is case-sensitive. "HT-HGW-01" matches the first gateway, while
			// "ht-hgw" matches neither.
			if (szFilter.length() > 0 && model.getNameFilter().length() > 0 && szFilter.startsWith(model.getNameFilter())) {
				return model;
			}
		}
		for (HtDeviceModel model : HtDeviceModel.values()) {
			if (manufacturerId.length() > 0 && model.getManufacturerId().length() > 0 && manufacturerId.equals(model.getManufacturerId())) {
				return model;
			}
		}
		return null;
	}

	/**
	 * This maps a category code to a health-data code, and the numbers differ. For example, blood
	 * pressure 0x03 maps to 0x01 and body scale 0x06 maps to 0x09. Any code outside the ten
	 * categories returns 0.
	 */
	public static int DevCategoryToHealth(int nDevCategory) {
		switch(nDevCategory) {
			case HTC_HDEV_CATEGORY_BLOOD_PRESSURE	  : return HTC_NET_HEALTH_BLOOD_PRESSURE;
			case HTC_HDEV_CATEGORY_ROPE_SKIP          : return HTC_NET_HEALTH_ROPE_SKIP;
			case HTC_HDEV_CATEGORY_DYNAMOMETER        : return HTC_NET_HEALTH_DYNAMOMETER;
			case HTC_HDEV_CATEGORY_THERMOMETER        : return HTC_NET_HEALTH_TEMPERATURE;
			case HTC_HDEV_CATEGORY_BODY_SCALE         : return HTC_NET_HEALTH_BODY_SCALE;
			case HTC_HDEV_CATEGORY_GLUCOMETER         : return HTC_NET_HEALTH_BLOOD_GLUCOSE;
			case HTC_HDEV_CATEGORY_URIC_ACID          : return HTC_NET_HEALTH_URIC_ACID;
			case HTC_HDEV_CATEGORY_BLOOD_OXYGEN       : return HTC_NET_HEALTH_BLOOD_OXYGEN;
			case HTC_HDEV_CATEGORY_CHOLESTEROL        : return HTC_NET_HEALTH_CHOLESTEROL;
			case HTC_HDEV_CATEGORY_BLOOD_FAT          : return HTC_NET_HEALTH_BLOOD_FAT;
		}
		return 0;
	}
}
