/*
 * Stand-in for the realtime client library com.naver.kaleido (no registry serves it): the options a data type is created with.
 */
package com.naver.kaleido;

public class DataTypeOptions {
    final KaleidoAcl acl;
    final int maxPullOperationSize;

    private DataTypeOptions(KaleidoAcl acl, int maxPullOperationSize) {
        this.acl = acl;
        this.maxPullOperationSize = maxPullOperationSize;
    }

    public static class Builder {
        private KaleidoAcl acl = KaleidoAcl.create(PublicPermission.ALL_READ_LOGIN_READ_WRITE);
        private int maxPullOperationSize = 10;

        public Builder setAcl(KaleidoAcl acl) {
            this.acl = acl;
            return this;
        }

        public Builder setMaxPullOperationSize(int size) {
            this.maxPullOperationSize = size;
            return this;
        }

        public DataTypeOptions build() {
            return new DataTypeOptions(acl, maxPullOperationSize);
        }
    }
}
