package com.belravel.common.integration.util;

/**
 * Turns a link into the screen that it names.
 */
public interface URLResolver {

    enum LaunchType {
        /** Start the screen on top of the current one. */
        PUSH_TOP,
        /** Only build the Intent; the caller starts it. */
        DO_NOT_LAUNCH
    }
}
