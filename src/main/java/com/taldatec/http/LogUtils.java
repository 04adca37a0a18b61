package com.taldatec.http;

import com.taltevel.helper.utils.Logger;

/**
 * The HTTP layer's log: the same as the platform's Logger.
 */
public class LogUtils extends Logger {
}
