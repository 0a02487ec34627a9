/*
 * Holds one boolean, false by default, that subclasses set and anyone reads.
 */
package com.meizu.router.lib.base;

public abstract class FlagHolder {
    protected boolean flag = false;

    public boolean isFlagSet() { return flag; }
}
