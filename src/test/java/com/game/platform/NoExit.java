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

    /** Runs the action and answers the status it passed to System.exit; fails when it did not call it. */
    public static int statusOf(Runnable action) {
        // Installed only around the action and removed in finally, so exits outside it are not
        // intercepted.
        System.setSecurityManager(new NoExit());
        try {
            action.run();
        } catch (ExitCalled exit) {
            return exit.status;
        } finally {
            System.setSecurityManager(null);
        }
        // Reached only when the action returns normally.
        throw new AssertionError("System.exit not called");
    }

    @Override
    public void checkPermission(Permission permission) {
    }

    @Override
    public void checkExit(int status) {
        throw new ExitCalled(status);
    }
}
