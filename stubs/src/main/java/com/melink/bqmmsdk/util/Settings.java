package com.melink.bqmmsdk.util;

import android.content.Context;

/**
 * Stand-in for the outside sticker-keyboard core's settings: an access token with its expiry, and
 * the look the host app sets by resource name (a color or an integer resource), else the core's
 * own default.
 */
public class Settings {
    private static Context context;

    public final String accessToken;
    public final long expiresIn;

    public Settings(String accessToken, long expiresIn) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }

    public static void init(Context ctx) {
        context = ctx;
    }

    /** The core's own message tip colours, unless the host sets them. */
    public static int getColor(String name) {
        switch (name) {
        case "bqmm_message_tip_background_color":
            return getColorOrDefault(name, 0xffcbcbcb);
        case "bqmm_message_tip_text_color_2":
            return getColorOrDefault(name, 0xffff0066);
        default:
            return getColorOrDefault(name, 0xffffffff);
        }
    }

    public static int getColorOrDefault(String name, int fallback) {
        int id = resource(name, "color");
        return id == 0 ? fallback : context.getResources().getColor(id, null);
    }

    public static int getSizeOrDefault(String name, int fallback) {
        int id = resource(name, "integer");
        return id == 0 ? fallback : context.getResources().getInteger(id);
    }

    private static int resource(String name, String type) {
        return context == null ? 0 : context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
