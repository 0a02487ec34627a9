/*
 * Final step of adding a remote: the user names the matched remote, and it is then recorded on the
 * current device. newInstance passes the remote id in the "model" argument, onCreate loads that
 * remote from IrDataModel, and the TextWatcher caps the name at 32 UTF-8 bytes. finishAddRemote
 * saves the remote and posts the updated remote_ids list before exiting, and an EmptyRouterEvent
 * pops this fragment off the back stack.
 */
package com.meizu.router.home;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import com.meizu.meijia.R;
import com.meizu.meijia.irc.IrDataModel;
import com.meizu.meijia.irc.RemoteDevice;
import com.meizu.router.lib.device.RemoteInfo;
import com.meizu.router.lib.event.EmptyRouterEvent;
import com.meizu.router.lib.event.TripleTextCtrlEvent;
import com.meizu.router.lib.net.DensityUtil;
import com.meizu.router.lib.net.DialogUtil;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.ToastUtil;
import com.meizu.router.lib.widget.TitleBarLayout;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class HomeRemoteAddDoneFragment extends RouterBaseFragment implements TextWatcher {
    @Bind(R.id.homeRemoteDoneEditText)
    EditText mEditText;
    private RemoteDevice remoteModel;

    public static HomeRemoteAddDoneFragment newInstance(String remoteId) {
        Bundle args = new Bundle();
        args.putString("model", remoteId);
        HomeRemoteAddDoneFragment fragment = new HomeRemoteAddDoneFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home_remote_done, container, false);
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        mEditText.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // When the name exceeds 32 UTF-8 bytes, its last character is removed and the cursor moves
        // to the end. setText fires this watcher again, so trimming repeats until the text fits.
        // Example: 11 three-byte CJK characters make 33 bytes, so one is dropped, leaving 30
        // bytes.
        if (mEditText.getText().toString().getBytes(Charset.forName("UTF-8")).length > 32) {
            String d = mEditText.getText().toString();
            mEditText.setText(d.substring(0, d.length() - 1));
            mEditText.setSelection(mEditText.getText().toString().length());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String str = getArguments().getString("model");
        remoteModel = IrDataModel.getInstance().getOrLoadRemote(str);
    }

    @OnClick(R.id.homeRemoteDoneButton)
    void finishAddRemote() {
        RemoteInfo remoteInfo = (RemoteInfo) DeviceManager.getInstance().getCurrentDevice();
        // Nothing happens without a current device. If the id is already in remote_ids, a hint
        // toast is shown and the activity exits without saving.
        if (remoteInfo != null) {
            List originalRemoteIds = remoteInfo.getRemoteIds();
            if (!originalRemoteIds.contains(remoteModel.getId())) {
                String str = mEditText.getText().toString();
                // An empty field falls back to the brand's name for the duplicate-name check; a
                // clash shows a dialog and keeps the user on this screen.
                String remoteName = TextUtils.isEmpty(str) ? remoteModel.getBrand().getName() : str;
                if (isNameUsed(remoteModel.getId(), remoteName)) {
                    DialogUtil.showMessageDialog(getActivity(), getString(R.string.home_remote_add_device_same_name), new DialogUtil.DialogListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                    return;
                }
                remoteModel.setName(str);
                IrDataModel.getInstance().saveById(remoteModel.getId());

                // The new list is a copy of the original ids with this id appended. It is sent as
                // JSON under "remote_ids" in a TripleTextCtrlEvent addressed by device id, so the
                // RemoteInfo's own list is not changed here.
                List newRemoteIds = new ArrayList(originalRemoteIds);
                newRemoteIds.add(remoteModel.getId());
                EventBus.post(new TripleTextCtrlEvent(remoteInfo.getDeviceId(), "remote_ids", RemoteInfo.toJson(newRemoteIds)));
                getBaseActivity().exit();

            } else {
                ToastUtil.show(getActivity(), getString(R.string.home_remote_add_done_hint));
                getBaseActivity().exit();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TitleBarLayout titleBar = getTitleBar();
        titleBar.setTitleBackground(0x000000c0);
        titleBar.setTitleText(getString(R.string.home_remote_match_success));
        titleBar.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setTitleStartButtonDrawable(null);
        titleBar.refreshLayout();
        titleBar.setTitleStartButtonVisibility(View.VISIBLE);
        titleBar.setTitleEndButtonVisibility(View.INVISIBLE);
        // The keyboard opens on each resume so the name can be typed at once.
        DensityUtil.showKeyboard(mEditText);
    }

    public void onEventMainThread(EmptyRouterEvent event) {
        getFragmentManager().popBackStack();
    }
}
