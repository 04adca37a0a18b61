/*
 * Turns the outcome of an OkHttp call into HttpListener callbacks that carry either a JSONObject
 * or an error code and message. A successful HTTP response is read on the network thread, then
 * posted through a Handler to the thread that built this object, where the body is sorted into one
 * of three cases: empty, a bare number, or a JSON object with a result field. Non-2xx responses do
 * not use the Handler and report from the network thread. Local error codes and texts come from
 * Config and server error texts from ErrorCode, so ErrorCode.init must have run before any failure
 * is logged.
 */
package com.taldatec.http;

import android.os.Handler;
import android.text.TextUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CallBackImpl implements Callback {

    private Handler mHandler;
    private HttpListener mHttpListener;

    public CallBackImpl(Object object, HttpListener httpListener) {
        mHttpListener = httpListener;
        // A no-argument Handler binds to the Looper of the thread that calls this constructor, so
        // that thread must have a Looper; the work posted in onResponse runs there.
        mHandler = new Handler();
    }

    /**
     * Runs on OkHttp's network thread and calls the listener directly, not through mHandler. Every
     * failure reaches the listener.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        // A connect or read timeout maps to -1002; any other IOException is reported under -1004,
        // the parse-error code.
        if (e instanceof SocketTimeoutException) {
            mHttpListener.onFailure(Config.ERROR_TIMEOUT_CODE, Config.ERROR_TIMEOUTL_MSG);
        } else {
            mHttpListener.onFailure(Config.ERROR_PARSER_CODE, Config.ERROR_PARSER_MSG);
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            // The body is read here, on the network thread, because string() blocks and consumes
            // the body; only the resulting String is handed to the Handler thread.
            final String result = response.body().string();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A body that holds only whitespace counts as empty and is reported as -1003.
                    if (TextUtils.isEmpty(result.trim())) {
                        mHttpListener.onFailure(Config.ERROR_NULL_CODE, Config.ERROR_NULL_MSG);
                    } else {
                        // The number test below uses matches() on the untrimmed body, so a padded
                        // value such as " 1" is not a number; it goes on to JSON parsing, fails
                        // there and is reported as -1004.
                        LogUtils.i("原始报文: " + result);

                        // 匹配所有的数字，包括负数和小数
                        if (Pattern.compile("-?[0-9]+(\\.[0-9]+)?").matcher(result).matches()) {
                            //当返回结果是数字的时候
                            if (TextUtils.equals("1", result) || TextUtils.equals("-1472", result)) {
                                //返回1或-1472（订单号重复）时视为成功
                                JSONObject jsonObject = new JSONObject();
                                // Only "1" and "-1472" reach this point, and both become the same
                                // {"result":1}, so the listener sees one success shape. Any other
                                // number, such as "0" or "2.5", gets the fixed code -999.
                                try {
                                    jsonObject.put("result", 1);
                                    mHttpListener.onSuccess(jsonObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                mHttpListener.onFailure(-999, "支付认证失败");
                            }
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(result.trim());
                                // optInt returns 0 when result is missing or not numeric, so such
                                // a body is reported as a failure with code 0.
                                int resultCode = jsonObject.optInt("result");
                                JSONObject data = jsonObject.optJSONObject("data");
                                // thirdInfo only matters for -1407: a -1407 response that carries
                                // thirdInfo is a failure.
                                JSONObject thirdInfo = jsonObject.optJSONObject("thirdInfo");
                                if (resultCode == 1) {
                                    mHttpListener.onSuccess(jsonObject);
                                } else if (resultCode == -1407 && thirdInfo == null) {
                                    //已经注册且没有thirdInfo数据时按成功处理
                                    LogUtils.i("已注册：" + ErrorCode.getErrorMsg(resultCode));
                                    mHttpListener.onSuccess(jsonObject);
                                } else {
                                    LogUtils.i("错误信息：" + ErrorCode.getErrorMsg(resultCode));
                                    // getErrorMsg returns null for a code that init did not add,
                                    // so the listener can receive a null message.
                                    mHttpListener.onFailure(resultCode, ErrorCode.getErrorMsg(resultCode));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtils.i("解析异常");
                                mHttpListener.onFailure(Config.ERROR_PARSER_CODE, Config.ERROR_PARSER_MSG);
                            }
                        }
                    }
                }
            });
        } else {
            // This branch runs on the network thread. It expects the error body to be JSON with
            // status and error fields.
            String errorMsg = response.body().string();
            LogUtils.i("原始报文: " + errorMsg);
            try {
                //当返回400时，关键点 ，所有程序还走onResponse
                JSONObject jsonObject = new JSONObject(errorMsg.trim());
                // getInt and getString throw JSONException when either field is missing, which
                // sends control to the catch and reports -1004.
                LogUtils.i("错误码:" + jsonObject.getInt("status") + "，失败原因：" + jsonObject.getString("error"));
                mHttpListener.onFailure(jsonObject.getInt("status"), jsonObject.getString("error"));
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.i("解析异常");
                mHttpListener.onFailure(Config.ERROR_PARSER_CODE, Config.ERROR_PARSER_MSG);
            }
        }
    }
}
