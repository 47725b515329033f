/*
 * Hands a colour-shift configuration from the main or manual-entry screen to a background image
 * download, then opens the verification screen. Both extension functions go through configure into
 * saveColorshiftImages. If the download reports success, the configuration is stored in Realm and
 * the screen opens with its id. Otherwise it opens with id 0 and the image of the saved product
 * type.
 */
package com.lorriria.gss.sicpaconnectproduct.utils

import android.content.Context
import com.lorriria.gss.sicpaconnectproduct.BaseApplication
import com.lorriria.gss.sicpaconnectproduct.database.RealmHelper
import com.lorriria.gss.sicpaconnectproduct.model.ColorshiftConfiguration
import com.lorriria.gss.sicpaconnectproduct.model.SelectorField
import com.lorriria.gss.sicpaconnectproduct.ui.MainActivity
import com.lorriria.gss.sicpaconnectproduct.ui.scan.ColourShiftVerificationActivity
import com.lorriria.gss.sicpaconnectproduct.ui.scan.ManualEntryActivity
import io.realm.Realm

fun ManualEntryActivity.onGetColorshiftConfiguration(
    context: Context,
    realmInstance: Realm,
    colorshift: ColorshiftConfiguration
) {
    configure(context, realmInstance, colorshift)
}
fun MainActivity.onGetColorshiftConfiguration(
    context: Context,
    realmInstance: Realm,
    colorshift: ColorshiftConfiguration
) {
    configure(context, realmInstance, colorshift)
}

private fun configure(
    context: Context,
    realmInstance: Realm,
    colorshift: ColorshiftConfiguration
) {

    saveColorshiftImages(colorshift, realmInstance, context)
}

fun saveColorshiftImages(response: ColorshiftConfiguration, realmInstance: Realm, context: Context) {
    // The callback runs on the main thread after the download loop ends; downloadSuccess is false
    // if any single image failed, so one bad image sends the whole flow to the default branch.
    val downloadImagesTask = DownloadImagesTask(
        BaseApplication.getInstance(),
    ) { colorshiftConfiguration, downloadSuccess ->
        if (downloadSuccess) {
            handleNewColorshift(colorshiftConfiguration, context, realmInstance)
        } else {
            handleDefaultColorshift(context)
        }
    }
    downloadImagesTask.execute(response)
}

private fun handleNewColorshift(
    colorshift: ColorshiftConfiguration,
    context: Context,
    realmInstance: Realm
) {
    // Stored only after the download, so the saved configuration carries the per-image file names
    // and the filePath set by DownloadImagesTask.
    RealmHelper.insertColorshiftConfigurations(realmInstance, colorshift)
    ColourShiftVerificationActivity.start(
        context,
        colorshift.id_colorshift,
        null
    )
}

private fun handleDefaultColorshift(context: Context) {
    // Reads the product type selected earlier from shared preferences and takes its colour-shift
    // image name, passed below with id 0 in place of a stored configuration id.
    val defaultImageName = SelectorField.fromJson(SharedPreferenceSDK.getProductTypeSelected(context)).colorShiftImage.colorShiftImage
    ColourShiftVerificationActivity.start(
        context,
        0,
        defaultImageName
    )
}
