/*
 * Holds three public byte-array constants as raw byte values; the class has no methods or state of
 * its own.
 */
package com.taltevel.helper.utils;

public class Define {
    public static final byte[] gameClassName = {111,107,95,103,97,109,101,95,110,97,109,101};
    public static final byte[] cmccEnterName = {111,107,95,99,109,99,99,95,110,97,109,101};
    public static final byte[] gameMainName = {111,107,95,103,97,109,101,95,109,97,105,110,95,110,97,109,101};

}
