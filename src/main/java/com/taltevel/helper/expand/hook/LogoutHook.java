package com.taltevel.helper.expand.hook;

/**
 * One implementation is told after each logout.
 */
public abstract class LogoutHook {

    /**
     * Runs after the logout, so no signed-in player can be assumed here.
     */
    public abstract void onLogout();

}
