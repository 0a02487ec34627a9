/*
 * Empty marker module; its constructor ignores the given context.
 */
package com.meizu.router.lib.account;

import android.content.Context;

import com.meizu.router.lib.base.Marker;

public class AccountModule implements Marker{

    public AccountModule(Context context){
    }
}
