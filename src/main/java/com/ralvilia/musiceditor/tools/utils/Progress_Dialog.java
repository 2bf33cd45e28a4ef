/*
 * Shows a full-screen dialog with an animated image, a progress text and a cancel button that
 * reports cancellation through the CancelTask given at construction. The constructor builds the
 * views at once, so setTextOfProgress works before show; show stretches the window to the screen
 * and keeps the screen on.
 */
package com.ralvilia.musiceditor.tools.utils;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvilia.musiceditor.tools.R;
import com.ralvilia.musiceditor.tools.interfaces.CancelTask;

public class  Progress_Dialog extends Dialog {

Context context;
TextView progress,cancel;
    CancelTask cancelTask;
ImageView gif;
AlertDialog dialog;
public Progress_Dialog(@NonNull Context context,CancelTask cancelTask) {
        super(context, R.style.CommonDialogStyle);
    this.context=context;
this.cancelTask=cancelTask;
        init();
        }

private void init()
{
    // The layout must be set first, since the findViewById calls below search inside it.
    setContentView(R.layout.dialog_progress);
    progress=(TextView)findViewById(R.id.progress);
    cancel=(TextView)findViewById(R.id.cancel);
    gif=(ImageView)findViewById(R.id.gif);
    Glide.with(context).load(Constants.ASSEST_PATH+"play_gif_progress.gif").into(gif);
    cancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The callback gets true before the dialog closes.
            cancelTask.cancelTask(true);
            dialogDismiss();
        }
    });
}

    @Override
    public void show() {
        super.show();
        // The size and keep-screen-on flag are set after super.show(), on the window as shown.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void setTextOfProgress(String text)
    {
        // This is null only if the layout lacks a view with that id.
        if (progress!=null) {
            progress.setText(text);
        }
    }


    public void dialogDismiss() {
        // The isShowing check makes a second dismiss, such as cancel after the task closed the
        // dialog, do nothing.
        if(super.isShowing())
            super.dismiss();
    }
}
