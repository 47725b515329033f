/*
 * Callbacks for the version check's cancel step and for the promotion id that comes with it.
 */
package com.lorriria.gss.sicpaconnectproduct.ui;

import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

public interface VersionCheckListener {
    void onCancel(SweetAlertDialog sweetAlertDialog);

    void promotionIdExisted(String id);
}
