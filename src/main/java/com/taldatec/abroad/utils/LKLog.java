package com.taldatec.abroad.utils;

import com.taltevel.helper.utils.Logger;

/**
 * The account SDK's log: the same as the platform's Logger.
 */
public class LKLog extends Logger {
}
