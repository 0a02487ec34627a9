/*
 * Narrows a brand list to the brands named in a resource array chosen by device type, and supplies
 * a letter-to-icon table. The filter keeps the input list's order and tests each item against
 * every configured name. It returns an empty list for device types it does not handle.
 */
package com.meizu.router.remote;

import android.content.res.Resources;

import com.google.common.collect.ImmutableMap;
import com.meizu.meijia.R;
import com.meizu.meijia.irc.BrandItem;
import com.meizu.meijia.irc.DeviceType;
import com.meizu.router.lib.base.AppContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PopularBrands {

	/**
	 * Read once at class load from the application context, which must exist by then.
	 */
	static Resources resources = AppContext.getInstance().getResources();
	
	/**
	 * An item is added once for each array entry it matches. Under AIR, for example, one entry
	 * equal to its pinyin and another equal to its English name add it twice. A null pinyin throws
	 * on equals. Under AIR and FAN, a null English name also throws when the pinyin does not
	 * match.
	 */
	public static List<BrandItem> filterPopularBrands(List<BrandItem> list, DeviceType deviceType){
		List<BrandItem> popularBrands = new ArrayList<BrandItem>();
		
		// TV and OTT_BOX match on pinyin only, while AIR and FAN also accept the English brand
		// name.
		if(deviceType == DeviceType.TV){
			String[] array = resources.getStringArray(R.array.tv_brand_popular);
			for(BrandItem item : list){
				for(String brand : array){
					if(item.getBrand().getPinyin().equals(brand)){
						popularBrands.add(item);
					}
				}
			}
		}else if(deviceType == DeviceType.AIR){
			String[] array = resources.getStringArray(R.array.air_brand_popular);
			for(BrandItem item : list){
				for(String brand : array){
					if(item.getBrand().getPinyin().equals(brand) || item.getBrand().getBrand_en().equals(brand)){
						popularBrands.add(item);
					}
				}
			}
		}else if(deviceType == DeviceType.FAN){
			String[] array = resources.getStringArray(R.array.fan_brand_popular);
			for(BrandItem item : list){
				for(String brand : array){
					if(item.getBrand().getPinyin().equals(brand) || item.getBrand().getBrand_en().equals(brand)){
						popularBrands.add(item);
					}
				}
			}
		}else if(deviceType == DeviceType.OTT_BOX){
			String[] array = resources.getStringArray(R.array.ott_box_brand_popular);
			for(BrandItem item : list){
				for(String brand : array){
					if(item.getBrand().getPinyin().equals(brand)){
						popularBrands.add(item);
					}
				}
			}
		}
		return popularBrands;
	}
	
	/**
	 * Uppercase A to Z each map to their own drawable, and every digit shares one drawable.
	 * Lowercase letters and other characters get null from get. The Guava map is immutable, and
	 * its builder rejects duplicate keys when the class loads.
	 */
	public final static Map<String, Integer> letterIcons = ImmutableMap.<String, Integer>builder()
			.put("A", R.drawable.number_a).put("B", R.drawable.number_b)
			.put("C", R.drawable.number_c).put("D", R.drawable.number_d)
			.put("E", R.drawable.number_e).put("F", R.drawable.number_f).put("G", R.drawable.number_g)
	.put("H", R.drawable.number_h).put("I", R.drawable.number_i).put("J", R.drawable.number_j).put("K", R.drawable.number_k)
	.put("L", R.drawable.number_l).put("M", R.drawable.number_m).put("N", R.drawable.number_n).put("O", R.drawable.number_o)
	.put("P", R.drawable.number_p).put("Q", R.drawable.number_q).put("R", R.drawable.number_r).put("S", R.drawable.number_s)
	.put("T", R.drawable.number_t).put("U", R.drawable.number_u).put("V", R.drawable.number_v).put("W", R.drawable.number_w)
	.put("X", R.drawable.number_x).put("Y", R.drawable.number_y).put("Z", R.drawable.number_z)
	.put("1", R.drawable.number_other).put("2", R.drawable.number_other).put("3", R.drawable.number_other).put("4", R.drawable.number_other)
	.put("5", R.drawable.number_other).put("6", R.drawable.number_other).put("7", R.drawable.number_other).put("8", R.drawable.number_other)
	.put("9", R.drawable.number_other).put("0", R.drawable.number_other)
	.build();
}
