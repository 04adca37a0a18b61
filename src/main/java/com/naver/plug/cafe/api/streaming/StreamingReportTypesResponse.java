/*
 * The report choices offered for a streaming and for a single chat message, with the reporting
 * user's masked id.
 */
package com.naver.plug.cafe.api.streaming;

import com.naver.plug.core.api.Response;

import java.util.ArrayList;
import java.util.List;

public class StreamingReportTypesResponse extends Response {
    public String maskedUserId;
    /**
     * Both lists start empty, so a response that lacks them can still be iterated without a null
     * check.
     */
    public List<ReportType> reportTypes = new ArrayList<>();
    public List<ReportType> messageReportTypes = new ArrayList<>();

    /**
     * reason tells whether this type asks for a written reason.
     */
    public static class ReportType {
        public String code;
        public String text;
        public boolean reason;
    }
}
