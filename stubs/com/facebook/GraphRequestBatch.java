// Stand-in for the Facebook Android SDK's com.facebook.GraphRequestBatch.
package com.facebook;

import java.util.Arrays;
import java.util.List;

public final class GraphRequestBatch {
    final List<GraphRequest> requests;

    public GraphRequestBatch(GraphRequest... requests) {
        this.requests = Arrays.asList(requests);
    }
}
