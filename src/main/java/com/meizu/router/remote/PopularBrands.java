package com.meizu.router.remote;

import android.content.res.Resources;

import com.a.a.b.t;
import com.meizu.meijia.R;
import com.meizu.meijia.irc.BrandItem;
import com.meizu.meijia.irc.DeviceType;
import com.meizu.router.lib.base.AppContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Picks the popular brands for one device type out of a full brand list.
 */
public class PopularBrands {

	/**
	 * Read once when the class loads, so AppContext.getInstance() must already work by then.
	 */
	static Resources resources = AppContext.getInstance().getResources();
	
	/**
	 * The result keeps the input list's order, not the array's. Device types other than the four
	 * below, including null, give an empty list, and a null list throws. An item is added once per
	 * matching array entry, so it can appear twice.
	 */
	public static List<BrandItem> filterPopularBrands(List<BrandItem> list, DeviceType deviceType){
		List<BrandItem> popularBrands = new ArrayList<BrandItem>();
		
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
					// Air and fan entries may match the English name as well as the pinyin. TV and
					// OTT box entries match pinyin only.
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
	 * Keys are single uppercase letters and digits. Every digit shares number_other, and lowercase
	 * letters have no entry.
	 */
	public final static Map<String, Integer> letterIcons = t.<String, Integer>j()
			.a("A", R.drawable.number_a).a("B", R.drawable.number_b)
			.a("C", R.drawable.number_c).a("D", R.drawable.number_d)
			.a("E", R.drawable.number_e).a("F", R.drawable.number_f).a("G", R.drawable.number_g)
	.a("H", R.drawable.number_h).a("I", R.drawable.number_i).a("J", R.drawable.number_j).a("K", R.drawable.number_k)
	.a("L", R.drawable.number_l).a("M", R.drawable.number_m).a("N", R.drawable.number_n).a("O", R.drawable.number_o)
	.a("P", R.drawable.number_p).a("Q", R.drawable.number_q).a("R", R.drawable.number_r).a("S", R.drawable.number_s)
	.a("T", R.drawable.number_t).a("U", R.drawable.number_u).a("V", R.drawable.number_v).a("W", R.drawable.number_w)
	.a("X", R.drawable.number_x).a("Y", R.drawable.number_y).a("Z", R.drawable.number_z)
	.a("1", R.drawable.number_other).a("2", R.drawable.number_other).a("3", R.drawable.number_other).a("4", R.drawable.number_other)
	.a("5", R.drawable.number_other).a("6", R.drawable.number_other).a("7", R.drawable.number_other).a("8", R.drawable.number_other)
	.a("9", R.drawable.number_other).a("0", R.drawable.number_other)
	.a();
}
