/*
 * Declares an empty marker interface with no members.
 */
package com.meizu.router.lib.transport;

public interface Marker {
}
