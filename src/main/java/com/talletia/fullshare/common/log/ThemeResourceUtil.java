/*
 * Looks up platform resources by field name through reflection on android.R, so no compile-time
 * reference to them is needed. Each lookup falls back to a default when the field or resource is
 * missing: getStyleId gives 0 and the theme check gives false.
 */
package com.talletia.fullshare.common.log;

import android.R;
import android.content.Context;

import java.lang.reflect.Field;

/**
 * 判断是否需要设置主题
 */
public class ThemeResourceUtil {

	/**
	 * 根据属性名获取资源的ID
	 * @param name 属性名
	 * @return 所对应的属性值
	 */
	public static int getStyleId(String name){
		int styleId = 0;
		try {
			// getField finds only public fields, and a missing name throws. In that case styleId
			// stays 0, which BasicActivity then passes to setTheme.
			Field field = R.style.class.getField(name);  
			styleId=field.getInt(null);  
		} catch (Exception e) {
		}
		return styleId;
    }  
	  
	/**
	 * 判断是否支持操作系统的主题
	 * @param context 上下文
	 * @return 判断是否支持操作系统的主题
	 */
	public static boolean isZteThemeEnabled(Context context) {
		boolean bEnable = false;
		try {
			// Reading the static field's id and then the resource are separate steps, and either
			// one may throw; any failure leaves bEnable false.
			Field field = R.bool.class.getField("enable_theme_zte"); 
			int id = field.getInt(null);  
			bEnable = context.getResources().getBoolean(id); 
		} catch (Exception e) {
		}
		
		return bEnable;
	}
	
}
