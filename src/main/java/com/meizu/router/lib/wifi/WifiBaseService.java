/*
 * Declares an empty subclass of BaseManager that adds no members.
 */
package com.meizu.router.lib.wifi;

import com.meizu.router.lib.base.BaseManager;

public class WifiBaseService extends BaseManager {

}
