package com.naver.plug.cafe.configure;

import android.content.Context;
import android.graphics.Point;

import com.naver.plug.cafe.login.LoginPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The community's settings, read once at start from assets/glink.properties: which cafe (the
 * domestic "glink" cafe or the global "plug" cafe), lounge mode, build environment and the
 * switches of the screens. The selected channel (a lounge, or -1 for the cafe) may change at
 * run time.
 */
public class CommunityConfig {
    public static final String SETTINGS_ASSET = "glink.properties";

    public static class Cafe {
        public final int id;

        Cafe(int id) {
            this.id = id;
        }
    }

    private final Context context;
    private final Properties settings;
    public final Cafe glinkCafe;
    public final Cafe plugCafe;
    private int loungeNo;

    public CommunityConfig(Context context) {
        // Holds the application context, so this object keeps no activity alive.
        this.context = context.getApplicationContext();
        settings = new Properties();
        // try-with-resources closes the asset stream even when loading fails.
        try (InputStream in = this.context.getAssets().open(SETTINGS_ASSET)) {
            settings.load(in);
        } catch (IOException missing) {
            // no settings file: the defaults below apply
        }
        // Read only after the settings load; an id of 0 or less counts as no cafe in hasCafe().
        glinkCafe = new Cafe(number("glinkCafeId", 0));
        plugCafe = new Cafe(number("plugCafeId", 0));
        // A lounge saved in LoginPreferences wins over the settings' loungeNo; -1 (the cafe) when
        // neither is set.
        loungeNo = LoginPreferences.getLoungeNo(this.context, number("loungeNo", -1));
    }

    /** A boolean switch of the settings (false when absent). */
    public boolean flag(String name) {
        // Only "true" in any letter case, after trimming, gives true; any other text gives false.
        return Boolean.parseBoolean(settings.getProperty(name, "false").trim());
    }

    public String value(String name, String defaultValue) {
        return settings.getProperty(name, defaultValue).trim();
    }

    public int number(String name, int defaultValue) {
        // The value, or the default, must parse as an int; otherwise Integer.parseInt throws
        // NumberFormatException.
        return Integer.parseInt(value(name, String.valueOf(defaultValue)));
    }

    public boolean isMoot() {
        return flag("moot");
    }

    public boolean isProfileRequestEnabled() {
        return flag("profileRequestEnabled");
    }

    /** The selected lounge, -1 while the cafe is the channel. */
    public int getLoungeNo() {
        return loungeNo;
    }

    public void setLoungeNo(int loungeNo) {
        // Changes the value in memory only; LoginPreferences.saveLoungeNo keeps it across starts.
        this.loungeNo = loungeNo;
    }

    /** The product's cafe exists (its id is set for the product's region). */
    public boolean hasCafe() {
        // "global" picks the plug cafe, otherwise the glink cafe.
        return (flag("global") ? plugCafe.id : glinkCafe.id) > 0;
    }

    /** The cafe is offered as the default channel next to the lounges. */
    public boolean hasDefaultChannel() {
        return hasCafe();
    }

    /** The cafe is the selected channel. */
    public boolean isCafeChannel() {
        return hasCafe() && loungeNo == -1;
    }

    /** Where the SDK's overlays (the self camera) stand on the screen: positionX/positionY. */
    public Point getPosition() {
        // Read anew on each call; a missing side gives 0.
        return new Point(number("positionX", 0), number("positionY", 0));
    }
}
