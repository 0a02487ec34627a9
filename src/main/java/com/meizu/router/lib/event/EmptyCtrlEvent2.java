/*
 * Marker class with no fields, told apart from others only by its type.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;

public class EmptyCtrlEvent2 implements Marker {
}
