/*
 * Gathers channel helpers: showing the asset channel_splash.png as a splash screen, form-encoded
 * HTTP POSTs for login and pre-payment, network and config lookups, and MD5 hex hashing. The POST
 * methods report back through listener interfaces. They share serializeParams for the request body
 * and run on a new thread, so their listeners are called off the UI thread. Config values come
 * from the asset ok_config.cfg or from manifest meta-data. MD5 backs the signing done by LoginInfo
 * and PrePayInfo.
 */
package com.taltevel.helper.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

public class Helper {

	private static final String URL_ENCODING = "utf-8";

	/**
	 * 显示渠道启动画面，且显示一段时间后隐藏
	 * @param context
	 * @param splashTime
	 */
	public static void showChannelSplash(Context context, long splashTime){
		// If the asset is missing, a warning is logged and the empty layout is still shown for the
		// full splashTime.
		RelativeLayout splashLayout = new RelativeLayout(context);
		try {
			InputStream ins = context.getAssets().open("channel_splash.png");
			BitmapDrawable res = new BitmapDrawable(ins);
			splashLayout.setBackground(res);
		} catch (IOException e) {
			Logger.w("IOException: not find channel_splash.png picture !");
		}

		final Dialog splashdlg = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		splashdlg.setContentView(splashLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		splashdlg.show();
		
		// new Handler() binds to the calling thread's Looper, so this must be called from a thread
		// that has one. The dismissal then runs on that thread after splashTime milliseconds.
		final Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
			@Override
			public void run()
			{
				splashdlg.dismiss();
			}
		}, splashTime);
	}

	/**
	 * 将渠道启动图设为SplashView的背景，返回图片方向（0横向，1竖向，-1000未找到图片）
	 * @param context
	 * @param splasView
	 */
	public static int loadSplasView(Context context, SplashView splasView){
		InputStream ins = null;
		try {
			ins = context.getAssets().open("channel_splash.png");
			if (ins == null) {
				return -1000;
			}
			BitmapFactory.Options ops = new BitmapFactory.Options();
			Bitmap bitmap = BitmapFactory.decodeStream(ins, null, ops);
			BitmapDrawable res = new BitmapDrawable(bitmap);
			splasView.setBackground(res);
			// Orientation comes from the decoded size: 1920x1080 gives 0, while 1080x1920 or a
			// square image gives 1.
			if(ops.outWidth>ops.outHeight){
				return 0;
			}
			return 1;
		} catch (IOException e) {
			Logger.w("IOException: not find channel_splash.png image");
			return -1000;
		}
	}

	/**
	 * 将drawable中的渠道启动图设置到SplashView上，返回图片方向（0横向，1竖向，-1000未找到图片）
	 * @param context
	 * @param splasView
	 */
	public static int setImageRes(Context context, SplashView splasView) {
		InputStream ins = null;
		try {
			ins = context.getAssets().open("channel_splash.png");
			if (ins == null) {
				return -1000;
			}
			// The asset is decoded only to measure its size. The picture actually shown is the
			// drawable resource named channel_splash, and getIdentifier returns 0 when no such
			// drawable exists.
			BitmapFactory.Options ops = new BitmapFactory.Options();
			Bitmap bitmap = BitmapFactory.decodeStream(ins, null, ops);
			BitmapDrawable  res = new BitmapDrawable(bitmap);

			splasView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			Resources resources = context.getResources();
			int resourceId = 0;
			resourceId = resources.getIdentifier("channel_splash", "drawable",
					context.getPackageName());

			splasView.setImageResource(resourceId);
			if(ops.outWidth>ops.outHeight){
				return 0;
			}
			return 1;
		} catch (IOException e) {
			Logger.w("IOException: not find channel_splash.png image");
			return -1000;
		}
	}

	/**
	 * Posts the form-encoded reqParams to preLoginUrl on a new thread, with a 15 s connect timeout
	 * and a 10 s read timeout. onLoginSuccess receives the UTF-8 response body only for HTTP 200.
	 * Any exception raised inside the thread is passed to onloginFailed as its message. Both
	 * callbacks run on the worker thread.
	 */
	public static void LoginAuth(final String preLoginUrl, final Map<String,String> reqParams, final LoginAuthListener listener) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(preLoginUrl);
					HttpURLConnection conn = (HttpURLConnection)url.openConnection();
					conn.setReadTimeout(10*1000); //设置读取时间
					conn.setConnectTimeout(15*1000);//设置连接时间
					conn.setRequestMethod("POST");

					conn.setRequestProperty("Charset","UTF-8");
					conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded;charset="+URL_ENCODING);
					conn.setDoOutput(true);
					conn.setDoInput(true);
					String reqParams_str = serializeParams(reqParams);

					Logger.i("POST");
					Logger.i("POST URL : " + preLoginUrl);
					DataOutputStream out = new  DataOutputStream(conn.getOutputStream());
					out.write(reqParams_str.getBytes(URL_ENCODING));
					out.flush();

					int respCode = conn.getResponseCode();
					Logger.i("The responseCode is: " + respCode);

					InputStream readStream = null;
					String result = "";
					if(respCode == HttpURLConnection.HTTP_OK){
						readStream = conn.getInputStream();
						ByteArrayOutputStream byteArrayOutputStream =new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						int len = 0;
						// Copies the body in 1024-byte chunks until read reports the end of the
						// stream.
						while( (len = readStream.read(buffer)) > 0 ){
							byteArrayOutputStream.write(buffer, 0, len);
						}

						byte[] data = byteArrayOutputStream.toByteArray();
						result = new String(data, URL_ENCODING);
						Logger.d("result=" + result);

						//回调函数执行接口中的方法
						listener.onLoginSuccess(result);

					}

					conn.disconnect();
					readStream.close();
					out.close();

				} catch (Exception ex) {
					ex.printStackTrace();
					listener.onloginFailed(ex.getMessage());
				}
			}
		}).start();
	}


	/**
	 * 序列话参数 ,预支付和登录上报数据格式一致
	 * @param reqParams
	 * @return
	 */
	public static String serializeParams(Map<String,String> reqParams){

		// Every pair is followed by '&', including the last, so {a="x y"} becomes "a=x+y&". Keys
		// are written as given and only values are URL-encoded. A null value becomes an empty one,
		// and pair order follows the map's own iteration order.
		StringBuffer params = new StringBuffer();

		for ( Map.Entry<String,String> m : reqParams.entrySet() ){
			params.append(m.getKey());
			params.append("=");
			String value = m.getValue() == null ? "" : m.getValue();

			try {
				params.append( URLEncoder.encode(value, URL_ENCODING) );

			} catch (Exception e) {
				e.printStackTrace();
			}
			params.append("&");
		}
		String reqParams_str = params.toString() ;

		Logger.d("reqParams:"+reqParams_str);
		return reqParams_str;
	}

	/**
	 * 发送支付接口，获取预支付订单
	 * @param prePayUrl 预支付提交的服务器地址
	 * @param reqParams 提交的数据
	 */
	public static void prePayRequestWithJava(final String prePayUrl, final Map<String,String> reqParams, final PrePayWithJavaListener listener) {

		// Same POST flow as LoginAuth, but an HTTP 200 body must parse as JSON before
		// onPrePayFinish is called with its re-serialized text. Any exception, including bad JSON,
		// is only printed and the listener is not told.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(prePayUrl);
					HttpURLConnection conn = (HttpURLConnection)url.openConnection();
					conn.setReadTimeout(10*1000); //设置读取时间
					conn.setConnectTimeout(15*1000);//设置连接时间
					conn.setRequestMethod("POST");

					conn.setRequestProperty("Charset","UTF-8");
					conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded;charset="+URL_ENCODING);
					conn.setDoOutput(true);
					conn.setDoInput(true);
					String reqParams_str = serializeParams(reqParams);

					Logger.i("POST");
					Logger.i("POST URL : " + prePayUrl);
					DataOutputStream out = new  DataOutputStream(conn.getOutputStream());
					out.write(reqParams_str.getBytes(URL_ENCODING));
					out.flush();

					int respCode = conn.getResponseCode();
					Logger.i("The responseCode is: " + respCode);

					InputStream readStream = null;
					String result = "";
					if(respCode == HttpURLConnection.HTTP_OK){
						readStream = conn.getInputStream();
						ByteArrayOutputStream byteArrayOutputStream =new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						int len = 0;
						while( (len = readStream.read(buffer)) > 0 ){
							byteArrayOutputStream.write(buffer, 0, len);
						}

						byte[] data = byteArrayOutputStream.toByteArray();
						result = new String( data, URL_ENCODING);
						Logger.d("------------"+result);

						//解析result数据
						JSONObject obj = new JSONObject(result);
						Logger.i(obj.toString());
						//回调函数执行接口中的方法
						listener.onPrePayFinish(obj.toString());
					}

					conn.disconnect();
					readStream.close();
					out.close();

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 判断网络是否可用
	 * @param context
	 * @return
	 */
    public static boolean isNetworkAvailable(Context context) {

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivity == null) {
            return false ;
        } else {

            // Returns true as soon as any reported network is in the CONNECTED state; a null
            // service or a null list gives false.
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0;i < info.length; i++){
                    if (info[i].getState() == NetworkInfo.State.CONNECTED){
                        return true;
                    }
                }
            }
        }
        return false ;
    }
    

    /**
     * 订单号生成，18位
     *
     * @return
     */
    @Deprecated
    public static String getOrderId() {
    	String orderId = "";
    	 SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMddHHmmss",Locale.getDefault());//年月日时分秒
    	// Math.random()*9000 truncates to 0..8999, so adding 1000 always gives four digits. With
    	// the 14-digit timestamp the id is 18 characters on the first pass, e.g. a timestamp
    	// followed by 4821.
    	while(true){
			String mNumber=String.valueOf((int)(Math.random()*(9999-1000+1))+1000);
			
			orderId =dataFormat.format(System.currentTimeMillis())+mNumber;
			if(orderId.length()>=18){
				break;
			}
		}
        return orderId;
    }

	/**
	 * Receives the re-serialized JSON response from prePayRequestWithJava on its worker thread.
	 */
	public interface PrePayWithJavaListener{
		public void onPrePayFinish(String result);
	}

    @Deprecated
    public interface PrePayListener{
		 public void onPrePayFinish(String result);
	}

	public interface LoginAuthListener{
		public void onLoginSuccess(String result);
		public void onloginFailed(String msg);
	}

	/**
	 * 显示自定义的消息
	 * @param context
	 * @param msg
	 */
	public static void showToast(final Activity context, final String msg) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}

		});
	}

	/**
	 * 从assets目录下中获取自定义的key对应的value值
	 * @param ctx
	 * @param key
	 * @return
	 */
	public static String getAssetsDataByKey(Context ctx, String key) {
		// Reloads ok_config.cfg on every call. When the file or the key is missing, getProperty
		// returns null rather than the empty default.
		Properties properties = new Properties();
		try {
			properties.load(ctx.getAssets().open("ok_config.cfg"));
		} catch (IOException e) {
			Logger.e("not find ok_config.cfg file on assets dir !");
			e.printStackTrace();
		}
		String value = "";

		try {
			value = properties.getProperty(key);
		} catch (Exception e) {
			Logger.e("Exception: not find " + key + " on ok_config.cfg file !");
		}
		return value;
	}

	/**
	 * 获取AndroidManifest.xml中渠道name-value
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getMeteDataByKey(Context context ,String key){

		try {
			// Non-string meta-data values, such as numbers, come back through toString. A leading
			// "<a>" is stripped, so "<a>123" yields "123". A missing key or bundle yields "".
			ApplicationInfo appInfo = context.getApplicationContext().getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = appInfo.metaData;
			if (bundle != null){
				Object value = bundle.get(key);
				if (value!=null ){
					String v = value.toString();
					//如果value以<a>开头，就把开头的<a>去掉
					if (v.startsWith("<a>")){
						v=v.substring(3);
					}
					return v;
				}
			}

		} catch (PackageManager.NameNotFoundException e) {
			Logger.e("Not find "+key+"in manifest.");
		}
		return "";
	}
    /**
     * getHash hashes the string's bytes in the platform default charset and returns 32 lowercase
     * hex characters. If MD5 is unavailable, the input itself is returned unhashed.
     */
    public static class MD5 {
        
        private static final char HEX_DIGITS[] = {'0','1','2','3','4','5','6','7','8','9','a', 'b','c','d','e','f'};
        
        public static final String getMD5(String s){
            return getHash(s);
        }
         
        public static String getHash(String s) {
            
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(s.getBytes());
                return toHexString(digest.digest());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return s;
            }
             
        }
        
        public static String toHexString(byte[] d) {
            
            StringBuilder sb = new StringBuilder(d.length * 2);
    
            for (int i = 0; i < d.length; i++) {
                // Each byte becomes two characters, high nibble first, so 0x3F becomes "3f".
                // Masking with 0xf0 before the shift keeps negative bytes from sign-extending into
                // a bad index.
                sb.append(HEX_DIGITS[(d[i] & 0xf0) >>> 4]);
                sb.append(HEX_DIGITS[d[i] & 0x0f]);
            }
            return sb.toString();
        }
    }
}
