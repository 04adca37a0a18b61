package com.game.platform;

import java.security.Permission;

/** Turns the code's System.exit into an exception a test can catch (surefire allows a security manager). */
public class NoExit extends SecurityManager {

    public static class ExitCalled extends SecurityException {
        public final int status;

        ExitCalled(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }

    public static NoExit install() {
        NoExit manager = new NoExit();
        System.setSecurityManager(manager);
        return manager;
    }

    public void uninstall() {
        System.setSecurityManager(null);
    }

    @Override
    public void checkPermission(Permission permission) {
    }

    @Override
    public void checkExit(int status) {
        throw new ExitCalled(status);
    }
}
