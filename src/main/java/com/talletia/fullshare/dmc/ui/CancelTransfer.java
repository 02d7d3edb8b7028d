/*
 * Asks the user to confirm cancelling the transfer whose notification id arrives in the launching
 * intent's extras. onCreate reads that id and then shows an InfoDialog with yes and no buttons and
 * a key listener, each built with this activity. cancelTask looks up the task by that id in the
 * TransferTaskManager singleton and cancels it only if one is found.
 */
package com.talletia.fullshare.dmc.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.talletia.fullshare.R;
import com.talletia.fullshare.common.ui.BasicActivity;
import com.talletia.fullshare.common.ui.InfoDialog;
import com.talletia.fullshare.dmc.logic.TransferTaskManager;
import com.talletia.fullshare.dmc.logic.TransferTask;

/**
 * Confirm the cancel transfer dialog.
 * 
 * 
 */
public class CancelTransfer extends BasicActivity
{
    private int notificationId = 65793;
    
    InfoDialog dialog = null;

    View.OnClickListener yesListener = new CancelTransferConfirmListener(this);

    View.OnClickListener noListener = new CancelTransferDismissListener(this);
    
    DialogInterface.OnKeyListener keyListener = new CancelTransferKeyListener(this);
    
    /**
     * 显示提示对话框
     */
    private void showDialog()
    {
        // A new dialog is built on every call and kept in dialog; its title is app_name and its
        // message is cancel_task.
        dialog = new InfoDialog(this, getString(R.string.app_name), getString(R.string.cancel_task));
        
        dialog.addButton(getString(R.string.btn_yes), yesListener);
        dialog.addButton(getString(R.string.btn_no), noListener);

        dialog.setOnKeyListener(keyListener);

        dialog.show();
    }
    
    /**
     * Cancels the transfer task belonging to this notification.
     */
    public void cancelTask()
    {
        // No matching task means nothing happens. A cancelled task stays in TransferTaskManager's list.
        TransferTask task = TransferTaskManager.getInstance().getTask(notificationId);

        if (task != null)
        {
            task.cancel();
        }
    }
    
    /**
     * Called when the activity is first created.
     * 
     * @param savedInstanceState
     *            savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.cancel);
        
        Bundle bundle = this.getIntent().getExtras();
        
        // Replaces the field's initial value with the extra; Bundle.getInt gives 0 when the key is
        // absent, so cancelTask would then look up id 0.
        notificationId = bundle.getInt("notificationId");
        
        showDialog();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
