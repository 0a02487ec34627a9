/*
 * Declares no methods; it only gives implementing classes a shared type.
 */
package com.meizu.router.lib.base;

public interface Marker {
}
