/*
 * Stand-in for the realtime client library com.naver.kaleido (no registry serves it): the access list of a data type.
 */
package com.naver.kaleido;

public class KaleidoAcl {
    final PublicPermission permission;

    private KaleidoAcl(PublicPermission permission) {
        this.permission = permission;
    }

    public static KaleidoAcl create(PublicPermission permission) {
        return new KaleidoAcl(permission);
    }
}
