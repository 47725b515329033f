/*
 * Builds a title-less, cancelable list dialog placed near an anchor view and passes the index of a
 * tapped row to a listener. The caller shows the dialog, and nothing here dismisses it when a row
 * is tapped.
 */
package com.lorriria.gss.sicpaconnectproduct.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorriria.gss.sicpaconnectproduct.R;

import java.util.ArrayList;

public class CustomDialog {

    public Dialog createDialog(final Context context, View view, ArrayList<String> listItems,
                               final DialogItemClickListener dialogItemClickListener) {

        final Dialog dialog = new Dialog(context);
        dialog.setCancelable(true);
        // The no-title feature must be requested before setContentView adds the layout.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();

        int[] location = new int[2];
        view.getLocationInWindow(location);
        // The dialog's top-left corner goes half the anchor's size up and left of the anchor's
        // window position. An anchor at (200, 300) measuring 100 by 40 puts the corner at (150,
        // 280); an unmeasured anchor has size 0, so the corner lands on its position.
        int x = location[0] - (view.getMeasuredWidth() / 2);
        int y = location[1] - (view.getMeasuredHeight() / 2);
        wmlp.gravity = Gravity.TOP | Gravity.LEFT;
        wmlp.x = x;   //x position
        wmlp.y = y;   //y position

        dialog.setContentView(R.layout.dialog_listview);
        ListView listView = dialog.findViewById(R.id.listview);
        ArrayAdapter<String> mDetailsAdapter = new ArrayAdapter<String>(context,
                R.layout.dialog_list_item, R.id.textView, listItems);

        listView.setAdapter(mDetailsAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialogItemClickListener.itemClicked(position);
            }
        });

        return dialog;
    }

    public interface DialogItemClickListener {
        void itemClicked(int position);
    }

}
