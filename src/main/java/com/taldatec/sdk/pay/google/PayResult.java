/*
 * Result codes for the payment flow and their English texts. PAY_SUCCESS is 0 and every failure is
 * a negative code between -1001 and -1026. getResultMessage turns a code into its message through
 * a single switch.
 */
package com.taldatec.sdk.pay.google;

public class PayResult {
    public static final int PAY_SUCCESS = 0;
    public static final int PAY_INIT_FAILED = -1001;
    public static final int PAY_OPEN_FAILED = -1002;
    public static final int PAY_GOOGLE_BILLING_SERVICE_UNAVAILABLE = -1003;
    public static final int PAY_GOOGLE_BILLING_CONNECTION_FAILED = -1004;
    /**
     * The numbering jumps from -1004 to -1010; no codes between them are defined here.
     */
    public static final int PAY_BILLING_CLIENT_NOT_READY = -1010;
    public static final int PAY_PREPAY_SIGN_FAILED = -1011;
    public static final int PYA_PREPAY_PAYMENTID_NULL = -1012;
    public static final int PYA_PREPAY_REQUEST_FAILED = -1013;
    public static final int PAY_GOOGLE_SKU_DETAILS_RESULT_NULL = -1014;
    public static final int PAY_GOOGLE_SKU_DETAILS_SKUDETAILS_NULL = -1015;
    public static final int PAY_GOOGLE_NOT_FIND_SKU = -1016;
    public static final int PAY_GOOGLE_SKU_DETAILS_RESULT_FAILED = -1017;
    public static final int PAY_GOOGLE_INITIATES_BILLING_FLOW_FAILED = -1018;
    public static final int PAY_PURCHASES_RESULT_NULL = -1019;
    public static final int PAY_PURCHASES_PURCHASE_LIST_NULL = -1020;
    public static final int PAY_GOOGLE_ITEM_ALREADY_OWNED = -1021;
    public static final int PAY_GOOGLE_USER_CANCEL = -1022;
    public static final int PAY_PURCHASES_BILLING_FAILED = -1023;
    public static final int PAY_CONSUME_REQUEST_FAILED = -1024;
    public static final int PAY_CONSUME_FAIL = -1025;
    public static final int PAY_QUERY_PRODUCT_FAILED = -1026;

    /**
     * Maps a code to its text; for example getResultMessage(-1022) returns "pay user cancel" and
     * getResultMessage(0) returns "success".
     */
    public static String getResultMessage(int resultCode){
        // Starts empty, so any code without a case, including values not defined here, yields an
        // empty string rather than null.
        String message = "";
        switch (resultCode) {
            case PAY_SUCCESS:
                message = "success";
                break;

            case PAY_INIT_FAILED:
                message = "google pay init failed";
                break;

            case PAY_OPEN_FAILED:
                message = "google pay open failed";
                break;

            case PAY_GOOGLE_BILLING_SERVICE_UNAVAILABLE:
                message = "pay google billing service unavailable";
                break;

            case PAY_GOOGLE_BILLING_CONNECTION_FAILED:
                message = "pay google billing connection failed";
                break;

            case PAY_BILLING_CLIENT_NOT_READY:
                message = "pay billing client not ready";
                break;

            case PAY_PREPAY_SIGN_FAILED:
                message = "pay prepay sign failed";
                break;

            case PYA_PREPAY_PAYMENTID_NULL:
                message = "prepay paymentid is null";
                break;

            case PYA_PREPAY_REQUEST_FAILED:
                message = "request platform prepay failed";
                break;

            case PAY_GOOGLE_SKU_DETAILS_RESULT_NULL:
                message = "pay google sku details result null";
                break;

            case PAY_GOOGLE_SKU_DETAILS_SKUDETAILS_NULL:
                // The only message that adds advice, pointing at checking SKU publication in the
                // Google Play Console.
                message = "pay google sku details result null Check to see if the SKUs you requested are correctly published in the Google Play Console";
                break;

            case PAY_GOOGLE_NOT_FIND_SKU:
                message = "pay google not find sku";
                break;

            case PAY_GOOGLE_SKU_DETAILS_RESULT_FAILED:
                message = "pay google sku details result failed";
                break;

            case PAY_GOOGLE_INITIATES_BILLING_FLOW_FAILED:
                message = "pay google initiates billing flow failed";
                break;

            case PAY_PURCHASES_RESULT_NULL:
                message = "purchases result null";
                break;

            case PAY_PURCHASES_PURCHASE_LIST_NULL:
                message = "purchases purchase list null";
                break;

            case PAY_GOOGLE_ITEM_ALREADY_OWNED:
                message = "pay google item already owned";
                break;

            case PAY_GOOGLE_USER_CANCEL:
                message = "pay user cancel";
                break;

            case PAY_PURCHASES_BILLING_FAILED:
                message = "pay purchases billing failed";
                break;

            // Case order does not affect matching, and each case breaks, so no text falls through
            // to the next case.
            case PAY_QUERY_PRODUCT_FAILED:
                message = "pay query product failed";
                break;

            case PAY_CONSUME_REQUEST_FAILED:
                message = "pay request platform consume failed";
                break;

            default:
                break;
        }
        return message;
    }
}
