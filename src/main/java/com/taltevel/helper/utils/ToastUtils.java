/*
 * Shows short toasts through the application context, reusing one Toast placed 64 dp above the
 * bottom edge; nothing is shown while no application instance exists.
 */
package com.taltevel.helper.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.taltevel.helper.BaseApplication;

public class ToastUtils {
	
	private static Toast toast; 
	
	public static void showToast(String content){
		if( BaseApplication.getBaseApplication() != null ){
			if ( toast == null ){
				toast = Toast.makeText(BaseApplication.getBaseApplication(), content, Toast.LENGTH_SHORT);
			}else{
				toast.setText(content);
			}
			toast.setGravity(Gravity.BOTTOM, 0, dip2px(BaseApplication.getBaseApplication(), 64));
			
			toast.show();
		}
		
	}
	
	private static int dip2px(Context context, float dpValue) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    // Adding 0.5 rounds to nearest: 3 dp at density 1.5 gives 5 px, not 4.
	    return (int) (dpValue * scale + 0.5f);
	}
}
