/*
 * Routes leveled log lines to Android's console log, to a file, or to both, depending on a static
 * mode that defaults to both. File output goes through a Handler that appends each line to
 * taltevel.log under TALTEVEL, on external storage or, when that is not mounted, in the app cache
 * directory. init must run before any file logging, since it supplies the Context and creates that
 * Handler. The file is emptied whenever the Handler is created and again when it first opens its
 * stream.
 */
package com.taltevel.helper.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 日志类，可打印日志到Console或File，或既打印到Console又打印到File
 *
 */
public class Logger {

    private static final String TAG = "LK_Platform";

    private static Context mContext;
    //日志消息时间格式
    private static SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yy-MM-dd HH:mm:ss", Locale.CHINA);

    /**
     * 只在Console打印，不打印在文件
     */
    private static final int PRINT_CANSOLE = 1;
    /**
     * 只打印在文件，不打印在Console
     */
    private static final int PRINT_FILE = 2;
    /**
     * 既打印在文件，又打印在Console
     */
    private static final int PRINT_BOTH = 3;

    //默认为既打印在Console也打印在本地一份.
    private static int PRINT_TYPE = PRINT_BOTH;

    /**
     * 设置日志打印方式。
     *
     * @param logMode
     */
    public static void setLogMode(int logMode) {
        // Only 1, 2 and 3 produce output; any other value makes every log call a no-op.
        PRINT_TYPE = logMode ;
    }

    /**
     * 获取log打印方式
     *
     * @return
     */
    public static int getLogMode(){
        return PRINT_TYPE ;
    }

    /**
     * Handler that writes log lines to the log file.
     */
    private static FileLogHandler logHandler;

    private static class FileLogHandler extends Handler {

        private File logFile;
        private FileOutputStream logOutput;

        /**
         * Created with no Looper argument, this handler performs file writes on the Looper of
         * whichever thread calls init.
         */
        public FileLogHandler() {
            try {
                logFile = getLogFile();
                if (logFile.exists()) {
                    logFile.delete();
                    logFile.createNewFile();
                } else {
                    logFile.createNewFile();
                }
            } catch (IOException e) {
                Log.d(TAG, "Create taltevel.log file exception.");
            }
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // Each message is written as UTF-8 with a trailing newline, in the order messages
                // arrive.
                byte[] log = ((String) msg.obj + "\n").getBytes("utf-8");
                FileOutputStream fos = getOutputStream();
                if (fos != null)
                    fos.write(log, 0, log.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        FileOutputStream getOutputStream() throws FileNotFoundException {
            // The stream is opened lazily once and then reused. If opening fails it stays null,
            // handleMessage skips the write, and the next message tries again.
            if (logOutput == null) {
                synchronized (FileLogHandler.class) {
                    try {
                        if (logFile.exists()) {
                            logFile.delete();
                            logFile.createNewFile();
                        } else {
                            logFile.createNewFile();
                        }
                    } catch (IOException e) {
                        Log.d(TAG, "Create taltevel.log file exception.");
                    }

                    try {
                        Log.d(TAG, "create FileOutputStream");
                        logOutput = new FileOutputStream(logFile, true);
                    } catch (Exception e) {
                    }
                }
            }
            return logOutput;
        }
    }

    public static final void i(String message) {
        i(TAG, message);
    }

    public static final void i(String tag, String message) {
        log('I', tag, message);
    }

    public static final void d(String message) {
        d(TAG, message);
    }

    public static final void d(String tag, String message) {
        log('D', tag, message);
    }

    public static final void w(String message) {
        w(TAG, message);
    }

    public static final void w(String tag, String message) {
        log('W', tag, message);
    }

    public static final void e(String message) {
        e(TAG, message);
    }

    public static final void e(String tag, String message) {
        log('E', tag, message);
    }

    private static void log(char level, String tag, String message) {
        switch ( PRINT_TYPE ){
            case PRINT_CANSOLE:
                printConsole(level, tag, message);
                break;

            case PRINT_FILE:
                // A file line looks like "yy-MM-dd HH:mm:ss: D/LK_Platform: message", with the
                // call's level letter and tag.
                String fullMsg = TIME_FORMAT.format(System.currentTimeMillis())
                        + ": " + level + "/" + tag + ": " + message;
                printFile(fullMsg);
                break;

            case PRINT_BOTH:
                printConsole(level, tag, message);

                String msg = TIME_FORMAT.format(System.currentTimeMillis())
                        + ": " + level + "/" + tag + ": " + message;
                printFile(msg);
                break;
            default:
                break;
        }
    }

    private static void printConsole(char level, String tag, String message){

        switch (level) {
            case 'I':
                Log.i(tag, message);
                break;
            case 'E':
                Log.e(tag, message);
                break;
            case 'W':
                Log.w(tag, message);
                break;
            case 'D':
                Log.d(tag, message);
                break;
            // Level 'V' is written twice, as verbose and as info; unknown level letters fall back
            // to verbose.
            case 'V':
                Log.v(tag, message);
                Log.i(tag, message);
                break;
            default:
                Log.v(tag, message);
                break;
        }
    }

    private static void printFile(String msg){
        // Sending a message hands the write to the handler's thread; logHandler stays null until
        // init runs.
        Message message = logHandler.obtainMessage();
        message.obj = msg;
        logHandler.sendMessage(message);
    }

    public static boolean hasExternalStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
    }

    private static File getLogFile() {
        return new File(getExternalRootDir(), "taltevel.log");
    }

    private static File getExternalRootDir() {
        File dir = null;
        if (hasExternalStorage()) {
            dir = new File(Environment.getExternalStorageDirectory(), "TALTEVEL");
        } else {
            // mContext is set by init, so without external storage the directory cannot be
            // resolved before init is called.
            dir = new File(mContext.getCacheDir(), "TALTEVEL");
        }
        if (!dir.exists())
            dir.mkdirs();

        return dir;
    }

    public static void init(Context context) {
        Logger.mContext = context;
        Logger.logHandler = new FileLogHandler();
    }
}
