/*
 * Maps a device's MAC address to a drawable resource id for a brand icon. One static map, built
 * from string-array resources, is keyed by the first eight characters of a MAC and holds an icon
 * drawable for each key. getBrandIcon trims the incoming address to that prefix and looks it up,
 * returning 0 when nothing matches. The map is filled when the class is first loaded, so the
 * application context must already be available at that point.
 */
package com.meizu.router.remote;

import android.content.res.Resources;

import com.meizu.meijia.R;
import com.meizu.router.lib.base.AppContext;
import com.meizu.router.lib.net.Log;

import java.util.HashMap;
import java.util.Map;

public class BrandIconUtils {

    /**
     * Shared prefix-to-icon table. It is created during static initialisation, and getBrandIcon
     * rebuilds it under the class lock if it is ever found null.
     */
    private static Map<String, Integer> brandIconMap = createBrandMap();

    /**
     * Returns 0 for null, for any string of eight characters or fewer, and for any prefix absent
     * from the table. Matching is an exact, case-sensitive string comparison, so the prefix must
     * be written exactly as the resource entries are. For example, "00:11:22:33:44:55" is cut to
     * "00:11:22" before the lookup.
     */
    public static int getBrandIcon(String mac){
        int iconId = 0;
        
        // The length must exceed 8, so a string that is exactly a bare eight-character prefix
        // returns 0 and is never looked up.
        if(mac != null && mac.length() > 8){
        	// vendor prefix of the MAC address
        	mac = mac.substring(0, 8);
        	
        	// The null check and the rebuild run under the class monitor, so concurrent callers
        	// that see a null map rebuild it at most once. The lookup below reads the field
        	// outside the lock.
        	synchronized (BrandIconUtils.class) {
        		if(brandIconMap == null){
        			brandIconMap = createBrandMap();
        			if(Log.enabled) Log.logger.log("BrandUtils", "brandMap is null: INIT DATA");
        		}
        	}
        	
        	
        	// Calling containsKey before get avoids unboxing a null Integer into the int result,
        	// which would throw.
        	if(brandIconMap.containsKey(mac)){
        		iconId = brandIconMap.get(mac);
        	}
        }
        return iconId;
    }
    

    /**
     * Builds the table from one string array per brand and maps every entry of each array to that
     * brand's drawable. The arrays are read in a fixed order and HashMap.put overwrites, so a
     * prefix listed in two arrays gets the icon of the brand read later. getStringArray throws if
     * a referenced array resource does not exist.
     */
    private static Map<String, Integer> createBrandMap() {
        Resources res = AppContext.getInstance().getResources();

        Map<String, Integer> brandMap = new HashMap<String, Integer>();

        String[] appleMacs = res.getStringArray(R.array.brand_apple_mac);
        for (String s : appleMacs) {
            brandMap.put(s, R.drawable.brnd_icon_apple);
        }

        String[] zteMacs = res.getStringArray(R.array.brand_zte_mac);
        for (String s : zteMacs) {
            brandMap.put(s, R.drawable.brnd_icon_zte);
        }

        String[] samsungMacs = res.getStringArray(R.array.brand_samsung_mac);
        for (String s : samsungMacs) {
            brandMap.put(s, R.drawable.brnd_icon_samsung);
        }

        String[] lgMacs = res.getStringArray(R.array.brand_lg_mac);
        for (String s : lgMacs) {
            brandMap.put(s, R.drawable.brnd_icon_lg);
        }

        String[] sonyMacs = res.getStringArray(R.array.brand_sony_mac);
        for (String s : sonyMacs) {
            brandMap.put(s, R.drawable.brnd_icon_sony);
        }

        String[] huaweiMacs = res.getStringArray(R.array.brand_huawei_mac);
        for (String s : huaweiMacs) {
            brandMap.put(s, R.drawable.brnd_icon_huawei);
        }


        String[] xiaomiMacs = res.getStringArray(R.array.brand_xiaomi_mac);
        for (String s : xiaomiMacs) {
            brandMap.put(s, R.drawable.brnd_icon_mi);
        }

        String[] googleMacs = res.getStringArray(R.array.brand_google_mac);
        for (String s : googleMacs) {
            brandMap.put(s, R.drawable.brnd_icon_gogle);
        }

        String[] oneplusMacs = res.getStringArray(R.array.brand_oneplus_mac);
        for (String s : oneplusMacs) {
            brandMap.put(s, R.drawable.brnd_icon_onepls);
        }

        String[] vivoMacs = res.getStringArray(R.array.brand_vivo_mac);
        for (String s : vivoMacs) {
            brandMap.put(s, R.drawable.brnd_icon_vivo);
        }

        String[] hammerMacs = res.getStringArray(R.array.brand_hammer_mac);
        for (String s : hammerMacs) {
            brandMap.put(s, R.drawable.brnd_icon_hammer);
        }

        String[] lenovoMacs = res.getStringArray(R.array.brand_lenovo_mac);
        for (String s : lenovoMacs) {
            brandMap.put(s, R.drawable.brnd_icon_lenovo);
        }

        String[] microsoftMacs = res.getStringArray(R.array.brand_microsoft_mac);
        for (String s : microsoftMacs) {
            brandMap.put(s, R.drawable.brnd_icon_win);
        }

        String[] htcMacs = res.getStringArray(R.array.brand_htc_mac);
        for (String s : htcMacs) {
            brandMap.put(s, R.drawable.brnd_icon_htc);
        }

        String[] coolpadMacs = res.getStringArray(R.array.brand_coolpad_mac);
        for (String s : coolpadMacs) {
            brandMap.put(s, R.drawable.brnd_icon_coolpad);
        }

        String[] qikuMacs = res.getStringArray(R.array.brand_qiku_mac);
        for (String s : qikuMacs) {
            brandMap.put(s, R.drawable.brnd_icon_qiku);
        }

        String[] tclMacs = res.getStringArray(R.array.brand_tcl_mac);
        for (String s : tclMacs) {
            brandMap.put(s, R.drawable.brnd_icon_tcl);
        }

        String[] dellMacs = res.getStringArray(R.array.brand_dell_mac);
        for (String s : dellMacs) {
            brandMap.put(s, R.drawable.brnd_icon_dell);
        }

        String[] acerMacs = res.getStringArray(R.array.brand_acer_mac);
        for (String s : acerMacs) {
            brandMap.put(s, R.drawable.brnd_icon_acer);
        }

        String[] aliMacs = res.getStringArray(R.array.brand_alibaba_mac);
        for (String s : aliMacs) {
            brandMap.put(s, R.drawable.brnd_icon_tmall);
        }

        String[] dlinkMacs = res.getStringArray(R.array.brand_dlink_mac);
        for (String s : dlinkMacs) {
            brandMap.put(s, R.drawable.brnd_icon_dlink);
        }

        String[] tplinkMacs = res.getStringArray(R.array.brand_tplink_mac);
        for (String s : tplinkMacs) {
            brandMap.put(s, R.drawable.brnd_icon_tplink);
        }

        String[] bbkMacs = res.getStringArray(R.array.brand_bbk_mac);
        for (String s : bbkMacs) {
            brandMap.put(s, R.drawable.brnd_icon_bbk);
        }

        String[] asusMacs = res.getStringArray(R.array.brand_asus_mac);
        for (String s : asusMacs) {
            brandMap.put(s, R.drawable.brnd_icon_asus);
        }

        String[] meizuMacs = res.getStringArray(R.array.brand_meizu_mac);
        for (String s : meizuMacs) {
            brandMap.put(s, R.drawable.brnd_icon_meizu);
        }


        // The returned HashMap is mutable and unsynchronised. The shown code writes to it only
        // during this build.
        return brandMap;
    }
}
