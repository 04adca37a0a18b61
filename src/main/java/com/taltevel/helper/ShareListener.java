package com.taltevel.helper;

/**
 * Result of a Facebook share started with PluginInterface.TALTEVELFacebookShare.
 */
public interface ShareListener {
    void onShareSuccess();
    /**
     * Carries no reason, so a listener cannot tell why the share failed.
     */
    void onShareFailed();
}
