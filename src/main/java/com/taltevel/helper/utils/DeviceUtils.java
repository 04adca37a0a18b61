/*
 * Produces a per-installation identifier that stays the same across calls and restarts: the first
 * call writes a value to a private file, and later calls return the cached or stored text. Also
 * exposes the current epoch time in milliseconds.
 */
package com.taltevel.helper.utils;

import android.content.Context;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class DeviceUtils {

	//获取设备唯一标识
    public synchronized static String id(Context context) {
        // The result is cached in sID. Synchronization keeps two concurrent first calls from both
        // writing the file. Any I/O failure surfaces as an unchecked RuntimeException.
        if (sID == null) {  
            File installation = new File(context.getFilesDir(), INSTALLATION);
            try {
                if (!installation.exists())
                    writeInstallationFile(context,installation);
                sID = readInstallationFile(installation);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return sID;
    }

    //当前时间(毫秒)
    public static long getNowTime() {
        return System.currentTimeMillis();
    }

    private static String sID = null;
    private static final String INSTALLATION = "INSTALLATION";

    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        // Reads the whole file in one go and decodes it with the platform default charset.
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    private static void writeInstallationFile(Context context,File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        String androidID = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
        Logger.d("androidID is " + androidID);
        // 获取不到androidID时，使用UUID随机生成一个 保存起来 下次调用的时候使用即可
        if(androidID == null){
        	androidID = UUID.randomUUID().toString();
        }else{
            // 有的手机返回一个固定值 这时还是用UUID随机生成一个
            if("9774d56d682e549c".equals(androidID)){
                androidID = UUID.randomUUID().toString();
            }
        }
        out.write(androidID.getBytes());
        out.close();
    }
}
