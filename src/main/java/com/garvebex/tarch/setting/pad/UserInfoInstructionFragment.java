/*
 * Shows an introductory screen inside PadSettingActivity with a link to the user-info settings. A
 * tap on the link stores, through AppInfo, that the instruction no longer needs to be shown, then
 * asks the host activity to switch to the user-info screen. The host is fetched by a cast in
 * initParams, so it must be a PadSettingActivity.
 */
package com.garvebex.tarch.setting.pad;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvebex.tarch.R;
import com.garvebex.tarch.entity.AppInfo;
import com.garvebex.tarch.util.FirebaseUtils;

public class UserInfoInstructionFragment extends Fragment {
    private TextView toUserInfo;
    private AppInfo appInfo;
    private PadSettingActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_info_instruction_fragment, container, false);
        initParams();
        initViews(view);
        initEventListners();
        FirebaseUtils.initFireBase(getActivity());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports this screen's label through FirebaseUtils each time it becomes visible.
        FirebaseUtils.sendFireBase(getActivity(), "TabletStartInputInfoActivity");
    }

    private void initViews(View view) {
        toUserInfo = view.findViewById(R.id.tv_user_info);
    }

    private void initParams() {
        activity = (PadSettingActivity) getActivity();
        appInfo = new AppInfo(activity);
    }

    private void initEventListners() {
        toUserInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the flag before switching, so the host can skip this screen next time.
                appInfo.setToInstruction(false);
                activity.showUserInfo();
            }
        });
    }

}
