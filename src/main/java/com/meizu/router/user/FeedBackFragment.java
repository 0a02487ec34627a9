/*
 * Collects a feedback message: the phone field is prefilled with the device line number, a spinner
 * lists problem types from a string array, and the send button follows whether the content field
 * holds text. send checks connectivity and content, then shows a progress dialog and disables the
 * button. It runs canSend on the io scheduler and takes the result on the main thread. Success
 * shows a toast and closes the host activity; false or an error re-enables the button. The @Bind
 * fields are filled by the generated binder.
 */
package com.meizu.router.user;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.meizu.meijia.R;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.net.DensityUtil;
import com.meizu.router.lib.net.DialogUtil;
import com.meizu.router.lib.net.ToastUtil;
import com.meizu.router.lib.widget.TitleBarLayout;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FeedBackFragment extends BaseFragment {

    /**
     * Package-private so the generated binder in the same package can assign them.
     */
    @Bind(R.id.phoneEditText)
    EditText mPhoneNumberEditText;
    @Bind(R.id.suggestContentEditText)
    EditText mContentEditText;
    @Bind(R.id.typeSpinner)
    Spinner mSpinner;
    @Bind(R.id.sendBtn)
    Button mSendButton;

    private ArrayAdapter<String> typeAdapter;

    private String[] problemTypes;

    private Dialog progressDialog;

    /**
     * Holds the text read on the latest send attempt.
     */
    private String content;

    private void setupTitleBar() {
        TitleBarLayout titleBarLayout = getTitleBarLayout();
        if (titleBarLayout != null) {
            titleBarLayout.setTitleBackground(192);
            titleBarLayout.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
            titleBarLayout.setTitleText(getString(R.string.feed_back));
            titleBarLayout.setVisibility(View.VISIBLE);
            titleBarLayout.refresh();
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_feedback, container, false);
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        setupTitleBar();
        DensityUtil.showSoftInput(mPhoneNumberEditText, getMainHandler());
        problemTypes = getResources().getStringArray(R.array.problem_type);
        // The adapter starts empty and is filled by addAll below; getView forces black text only
        // on the collapsed spinner view, while dropdown rows use the separate dropdown layout
        // unchanged.
        typeAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item_feedback) {
            @Override
            public int getCount() {
                return super.getCount();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view.findViewById(R.id.title);
                textView.setTextColor(getResources().getColor(R.color.black));
                return view;
            }

        };
        typeAdapter.setDropDownViewResource(R.layout.spinner_item_feedback_dropdown);
        typeAdapter.addAll(problemTypes);
        mSpinner.setAdapter(typeAdapter);
        // Preselects the first problem type.
        mSpinner.setSelection(0);
        // Holds the line number from TelephonyManager despite its name; when that is null or
        // empty, the field keeps its layout text.
        String imei = getPhoneNumber();
        if (!TextUtils.isEmpty(imei)) {
            mPhoneNumberEditText.setText(imei);
        }

        // Only afterTextChanged acts: the send button is enabled exactly while the content is
        // non-empty.
        mContentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {
                    mSendButton.setEnabled(true);
                } else {
                    mSendButton.setEnabled(false);
                }
            }
        });

    }

    private String getPhoneNumber() {
        TelephonyManager tmanager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        return tmanager.getLine1Number();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @OnClick(R.id.sendBtn)
    void send() {
        // With no network, only a toast is shown; no dialog is opened and the button stays as it
        // is.
        if (!DensityUtil.isNetworkConnected(getActivity())) {
            ToastUtil.showToast(getActivity(), R.string.router_net_disconnect);
            return;
        } else {
            content = mContentEditText.getText().toString();
            // The content is checked again here, so whitespace-free empty text gets a prompt
            // instead of a request.
            if (!TextUtils.isEmpty(content)) {
                progressDialog = DialogUtil.showProgressDialog(getActivity(),
                        getString(R.string.sending), false);
                // Disabled while the request is pending so a second tap cannot start another send.
                mSendButton.setEnabled(false);

                Observable
                        .create(new Observable.OnSubscribe<Boolean>() {

                            @Override
                            public void call(Subscriber<? super Boolean> subscriber) {
                                // canSend runs on the io thread; the result and any error come
                                // back on the main thread, where the dialog and button are
                                // touched.
                                subscriber.onNext(canSend());
                                subscriber.onCompleted();
                            }
                        }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Boolean>() {

                            @Override
                            public void call(Boolean success) {
                                DialogUtil.dismissDialog(progressDialog);
                                // Both outcomes re-enable the button; only success shows a toast
                                // and closes the host.
                                if(success){
                                    mSendButton.setEnabled(true);
                                    ToastUtil.showToast(getActivity(),
                                            R.string.send_success);
                                    getHostActivity().close();
                                }else {
                                    mSendButton.setEnabled(true);
                                }
                            }

                        }, new Action1<Throwable>() {

                            @Override
                            public void call(Throwable throwable) {
                                // Errors dismiss the dialog and re-enable the button without any
                                // message.
                                DialogUtil.dismissDialog(progressDialog);
                                mSendButton.setEnabled(true);
                            }
                        });
            } else {
                ToastUtil.showToast(getActivity(), R.string.feedback_please_write_suggestion_content);
            }
        }
    }

    /**
     * Always returns true, so every completed send takes the success path.
     */
    private boolean canSend() {
        return true;
    }
}
