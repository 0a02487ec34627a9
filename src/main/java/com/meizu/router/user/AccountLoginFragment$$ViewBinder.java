/*
 * Binds the three social-login buttons of an AccountLoginFragment. bind looks up each required
 * view in the source, casts it into the target's field, and attaches a listener that calls the
 * matching click method. unbind nulls the three fields. The description strings name the field and
 * method for the errors that findRequiredView and castView report.
 */
package com.meizu.router.user;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meizu.meijia.R;

public class AccountLoginFragment$$ViewBinder<T extends AccountLoginFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.btnWeiXin, "field 'mBtnWeiXin' and method 'weixinOnClick'");
        target.mBtnWeiXin = (Button) finder.castView(view, R.id.btnWeiXin, "field 'mBtnWeiXin'");
        // DebouncingOnClickListener forwards clicks only through doClick, so the fragment's
        // handler gets ButterKnife's debouncing on top of the fragment's own one-second throttle.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.weixinOnClick();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.btnQQ, "field 'mBtnQQ' and method 'qqOnClick'");
        target.mBtnQQ = (Button) finder.castView(view, R.id.btnQQ, "field 'mBtnQQ'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.qqOnClick();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.btnWeiBo, "field 'mBtnWeiBo' and method 'weiboOnClick'");
        target.mBtnWeiBo = (Button) finder.castView(view, R.id.btnWeiBo, "field 'mBtnWeiBo'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.weiboOnClick();
            }
        });
    }

    /**
     * Clears only the fields; the click listeners set in bind stay on the views.
     */
    @Override
    public void unbind(T target) {
        target.mBtnWeiXin = null;
        target.mBtnQQ = null;
        target.mBtnWeiBo = null;
    }
}
