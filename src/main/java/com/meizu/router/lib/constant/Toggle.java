/*
 * Two-valued YES/NO constant that holds no data of its own.
 */
package com.meizu.router.lib.constant;

public enum Toggle {
    YES,
    NO
}
