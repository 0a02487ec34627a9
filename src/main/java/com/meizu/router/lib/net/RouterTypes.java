/*
 * Groups router enums: a Wi-Fi band with its text label, a request origin with its string value,
 * and an API version.
 */
package com.meizu.router.lib.net;

public class RouterTypes {
    public enum WifiBand {
        WIFI_2G("2.4G"), WIFI_5G("5G"), WIRED("wire"), UNKNOWN("unknown");

        public final String label;

        WifiBand(String label) {
            this.label = label;
        }

        /**
         * Compares labels with HexUtil.isEqual. Any label that matches no band yields UNKNOWN, so
         * the result is never null.
         */
        public static WifiBand fromLabel(String label) {
            WifiBand[] values = WifiBand.values();
            for (WifiBand band : values) {
                if (HexUtil.isEqual((CharSequence) band.label, (CharSequence) label)) {
                    return band;
                }
            }

            return UNKNOWN;
        }

        public boolean isKnown() {
            return this != UNKNOWN;
        }
    }

    public enum RequestType {
        APP("app_request"), JS("js_request");
        public final String value;

        RequestType(String value) {
            this.value = value;
        }
    }

    public enum ApiVersion {
        API1, API2
    }

}
