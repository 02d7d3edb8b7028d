/*
 * Cancel button of TabRender's confirmation dialog. It only dismisses the dialog and leaves
 * TabRender.confirmDialog set.
 */
package com.talletia.fullshare.dmc.ui;

import android.view.View;

class TabRenderDialogDismissClickListener implements View.OnClickListener {
    final TabRender tabRender;

    TabRenderDialogDismissClickListener(TabRender tabRender) {
        this.tabRender = tabRender;
    }

    @Override
    public void onClick(View view) {
        this.tabRender.confirmDialog.dismiss();
    }
}
