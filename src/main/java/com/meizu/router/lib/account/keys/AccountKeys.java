/*
 * Holds a key-name constant whose default value is null.
 */
package com.meizu.router.lib.account.keys;

public class AccountKeys
{
    public static abstract interface KeyNames
    {
        public static final String DEFAULT_KEY = null;
    }
}
