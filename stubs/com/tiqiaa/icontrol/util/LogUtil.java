// Stand-in for the IR SDK's log switch (outside code not served by any registry).
package com.tiqiaa.icontrol.util;

public final class LogUtil {

    private LogUtil() {}

    public static void setAllLogOff() {
        // The stand-in SDK writes no logs, so there is nothing to switch off.
    }
}
