package com.lorriria.gss.sicpaconnectproduct.ui.report;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.lorriria.gss.sicpaconnectproduct.BaseApplication;
import com.lorriria.gss.sicpaconnectproduct.R;
import com.lorriria.gss.sicpaconnectproduct.event.ReportSchemaEvent;
import com.lorriria.gss.sicpaconnectproduct.job.GetReportSchemaJob;
import com.lorriria.gss.sicpaconnectproduct.ui.report.addReport.ReportActivity;
import com.lorriria.gss.sicpaconnectproduct.utils.Const;
import com.lorriria.gss.sicpaconnectproduct.utils.NetworkUtil;
import com.lorriria.gss.sicpaconnectproduct.utils.ProgressDialogUtil;
import com.lorriria.gss.sicpaconnectproduct.utils.SharedPreferenceStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The report tab: a report with no product (whistle-blowing). Online the schema is fetched, offline the one kept
 * from the last time is used.
 */
public class ReportFragment extends Fragment {

    public static final String CLASSNAME = "ReportFragment";

    public static ReportFragment newInstance() {
        return new ReportFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_base, container, false);
        view.findViewById(R.id.reportButton).setOnClickListener(v -> onReport());
        return view;
    }

    private void onReport() {
        if (NetworkUtil.hasInternet(getContext())) {
            ProgressDialogUtil.getInstance(getContext());
            ProgressDialogUtil.show(getContext());
            BaseApplication.addJobInBackground(new GetReportSchemaJob(false));
        } else if (!TextUtils.isEmpty(SharedPreferenceStore.getValue(getContext(), Const.SCHEMA_REPORT, ""))) {
            ReportActivity.start(getContext());
        } else {
            Toast.makeText(getContext(), getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetSchemaListener(ReportSchemaEvent.ReportSchemaSuccessEvent event) {
        if (!event.isFromScanScreenTimeOut()) {
            ProgressDialogUtil.dismiss();
            ReportActivity.start(getContext(), event.getReportSchema());
        }
    }
}
