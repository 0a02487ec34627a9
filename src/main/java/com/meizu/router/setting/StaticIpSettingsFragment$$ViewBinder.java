/*
 * Looks up the OK button and the five address fields of the static-IP layout and stores them in
 * StaticIpSettingsFragment; unbind nulls the same six fields. Every view is required, so a layout
 * missing any of these ids fails at bind time. No click listener is bound here; the fragment sets
 * the OK listener itself in onViewCreated.
 */
package com.meizu.router.setting;

import android.view.View;

import butterknife.ButterKnife;

import com.meizu.meijia.R;

/**
 * Generated class from Butter Knife.
 */
public class StaticIpSettingsFragment$$ViewBinder<T extends StaticIpSettingsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.okBtn, "field 'mOkBtn'");
    target.mOkBtn = finder.castView(view, R.id.okBtn, "field 'mOkBtn'");
    view = finder.findRequiredView(source, R.id.ip, "field 'mIPEditText'");
    target.mIPEditText = finder.castView(view, R.id.ip, "field 'mIPEditText'");
    view = finder.findRequiredView(source, R.id.mask, "field 'mMaskEditText'");
    target.mMaskEditText = finder.castView(view, R.id.mask, "field 'mMaskEditText'");
    view = finder.findRequiredView(source, R.id.gateway, "field 'mGatewayEditText'");
    target.mGatewayEditText = finder.castView(view, R.id.gateway, "field 'mGatewayEditText'");
    view = finder.findRequiredView(source, R.id.dns0, "field 'mDNS0EditText'");
    target.mDNS0EditText = finder.castView(view, R.id.dns0, "field 'mDNS0EditText'");
    view = finder.findRequiredView(source, R.id.dns1, "field 'mDNS1EditText'");
    target.mDNS1EditText = finder.castView(view, R.id.dns1, "field 'mDNS1EditText'");
  }

  @Override public void unbind(T target) {
    target.mOkBtn = null;
    target.mIPEditText = null;
    target.mMaskEditText = null;
    target.mGatewayEditText = null;
    target.mDNS0EditText = null;
    target.mDNS1EditText = null;
  }
}
