/*
 * Shows the list of supported phones. On creation, if the device has internet, it shows a progress
 * dialog and queues a PhoneListJob in the background. Otherwise it shows a non-cancelable error
 * alert, and dismissing that alert leaves the screen. Results arrive as EventBus events handled on
 * the main thread, and each handler dismisses the progress dialog first. A PhonePlatform fills the
 * adapter, a VersionCheckingResponse is passed to onVersionCheckingDialog, and an ExceptionEvent
 * with job id 6 shows a toast.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.supportPhone

import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog
import com.lorriria.gss.sicpaconnectproduct.BaseApplication
import com.lorriria.gss.sicpaconnectproduct.R
import com.lorriria.gss.sicpaconnectproduct.event.ExceptionEvent
import com.lorriria.gss.sicpaconnectproduct.job.PhoneListJob
import com.lorriria.gss.sicpaconnectproduct.model.Android
import com.lorriria.gss.sicpaconnectproduct.model.PhonePlatform
import com.lorriria.gss.sicpaconnectproduct.model.VersionCheckingResponse
import com.lorriria.gss.sicpaconnectproduct.ui.BaseActivity
import com.lorriria.gss.sicpaconnectproduct.utils.NetworkUtil
import com.lorriria.gss.sicpaconnectproduct.utils.ProgressDialogUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SupportedPhoneActivity : BaseActivity() {

    lateinit var recyclerView: RecyclerView
    lateinit var adapter: PhoneListAdapter<Any>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_supported_phone)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        if (NetworkUtil.hasInternet(this)) {
            ProgressDialogUtil.getInstance(this)
            ProgressDialogUtil.show(this, getString(R.string.loading), "", false, 5)
            BaseApplication.addJobInBackground(PhoneListJob())
        } else {
            val pDialog = SweetAlertDialog(this)
            pDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE)
            pDialog.setTitleText(getString(R.string.no_internet_connection))
            pDialog.setCancelable(false)
            // Dismissing the alert closes the activity through onBackPressed, because the list
            // cannot load without a connection.
            pDialog.setOnDismissListener { dialogInterface ->
                pDialog.cancel()
                onBackPressed()
            }
            pDialog.show()
        }

        // The `!!` throws if the layout has no view with id rv.
        recyclerView = findViewById<RecyclerView>(R.id.rv)!!
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = PhoneListAdapter()
        recyclerView.adapter = adapter
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(phonePlatform: PhonePlatform) {
        ProgressDialogUtil.dismiss()
        // This call order builds the sections: an "Android" header, the Android phones, an "iOS"
        // header, then the iOS phones. Both headers are Android objects with isHeader set to true.
        adapter.updateItem(Android(true, "Android"))
        adapter.updateList(phonePlatform.android.toMutableList())
        adapter.updateItem(Android(true, "iOS"))
        adapter.updateList(phonePlatform.ios.toMutableList())
        // Removes the sticky copy so that a later sticky delivery does not append the same phones
        // a second time.
        EventBus.getDefault().removeStickyEvent(phonePlatform)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(versionCheckingResponse: VersionCheckingResponse?) {
        ProgressDialogUtil.dismiss()
        onVersionCheckingDialog(versionCheckingResponse, this, null)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ExceptionEvent) {
        // Only failures tagged with job id 6 are handled here, and all others are ignored. The
        // toast falls back to a generic message when descriptionMessage is null.
        if (event.jobId == 6) {
            ProgressDialogUtil.dismiss()
            Toast.makeText(this, event.descriptionMessage ?: getString(R.string.error_occurred), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The action bar's up arrow behaves like the Back button.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }
}
