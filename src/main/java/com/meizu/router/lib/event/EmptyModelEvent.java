/*
 * An event marker type that carries no data.
 */
package com.meizu.router.lib.event;

import com.meizu.router.lib.base.Marker;

public class EmptyModelEvent implements Marker {
}
