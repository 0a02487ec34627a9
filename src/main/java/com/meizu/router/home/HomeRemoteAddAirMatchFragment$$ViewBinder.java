/*
 * Connects the air-match fragment to its layout: bind finds each required view in source by id,
 * casts it into the matching target field, and attaches click listeners that call the fragment's
 * download, right and left methods. unbind nulls the eight view fields and leaves the listeners on
 * the views.
 */
package com.meizu.router.home;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meizu.meijia.R;

public class HomeRemoteAddAirMatchFragment$$ViewBinder<T extends HomeRemoteAddAirMatchFragment> implements ButterKnife.ViewBinder<T> {

    /**
     * ButterKnife's findRequiredView throws when an id is absent, so the bound layout must contain
     * all ten ids looked up here or binding fails outright.
     */
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.mAirMatchCtrlHint = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.homeRemoteAirMatchHint, "field 'mAirMatchCtrlHint'"), R.id.homeRemoteAirMatchHint, "field 'mAirMatchCtrlHint'");
        target.mAirMatchIndicator = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.homeRemoteAirMatchIndicatorTextView, "field 'mAirMatchIndicator'"), R.id.homeRemoteAirMatchIndicatorTextView, "field 'mAirMatchIndicator'");
        target.mAirMatchKeyLayout = (GridView)finder.castView((View)finder.findRequiredView(source, R.id.homeRemoteAirCheckMoreKey, "field 'mAirMatchKeyLayout'"), R.id.homeRemoteAirCheckMoreKey, "field 'mAirMatchKeyLayout'");
        target.mBleWarn = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.homeRemoteBleWarnDisconnection, "field 'mBleWarn'"), R.id.homeRemoteBleWarnDisconnection, "field 'mBleWarn'");
        target.mNetWarn = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.homeRemoteNetWarnDisconnection, "field 'mNetWarn'"), R.id.homeRemoteNetWarnDisconnection, "field 'mNetWarn'");
        // This view backs both the mDownloadAirKey field and the downloadAirKey click, so it is
        // looked up once and the description string names both uses.
        View view = (View)finder.findRequiredView(source, R.id.homeRemoteDownload, "field 'mDownloadAirKey' and method 'downloadAirKey'");
        target.mDownloadAirKey = (Button)finder.castView(view, R.id.homeRemoteDownload, "field 'mDownloadAirKey'");
        // A DebouncingOnClickListener ignores clicks that follow too quickly after one it has
        // accepted, so a rapid double tap does not call downloadAirKey twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.downloadAirKey();
            }
        });
        target.mMatchLayout = (LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.homeRemoteMatchLayout, "field 'mMatchLayout'"), R.id.homeRemoteMatchLayout, "field 'mMatchLayout'");
        target.mSendKeyMark = (ImageView)finder.castView((View)finder.findRequiredView(source, R.id.homeRemoteAirSendMark, "field 'mSendKeyMark'"), R.id.homeRemoteAirSendMark, "field 'mSendKeyMark'");
        ((View)finder.findRequiredView(source, R.id.homeRemoteMatchRight, "method 'setToMatchRightKey'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.setToMatchRightKey();
            }
        });
        ((View)finder.findRequiredView(source, R.id.homeRemoteMatchLeft, "method 'setToMatchLeftKey'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.setToMatchLeftKey();
            }
        });
    }

    /**
     * Only fields are cleared; the left and right match views were never stored on the target, and
     * no listener is removed here.
     */
    @Override
    public void unbind(T target) {
        target.mAirMatchCtrlHint = null;
        target.mAirMatchIndicator = null;
        target.mAirMatchKeyLayout = null;
        target.mBleWarn = null;
        target.mNetWarn = null;
        target.mDownloadAirKey = null;
        target.mMatchLayout = null;
        target.mSendKeyMark = null;
    }
}
