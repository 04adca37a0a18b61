/*
 * Stand-in for the upload library's (S.O.S, com.campmobile.core.sos) server environment, which no
 * registry serves. Here an environment is only its name: every one uploads to the community
 * stand-in server (see core.SOS).
 */
package com.campmobile.core.sos.library.model;

public class Environment {
    private final String name;

    public Environment(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
