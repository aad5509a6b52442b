/*
 * A dialog with a title, a message and one accept button, whose texts are passed to the
 * constructor. The texts are applied in onCreate, because the views exist only after
 * setContentView. Tapping accept gives haptic feedback and dismisses the dialog, and the back key
 * also closes it.
 */
package com.jalvobex.app.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvobex.app.R;

public class DialogOneChoice extends Dialog implements View.OnClickListener {

    public Context ctx;
    private String main_title;
    private String msg;
    private String yes_title;

    public DialogOneChoice(Context ctx, String main_title, String msg,
                           String yes_title) {
        super(ctx);
        this.ctx = ctx;
        this.main_title = main_title;
        this.msg = msg;
        this.yes_title = yes_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog_simple);
        // Taps outside no longer close the dialog. The back key alone would not cancel it either,
        // which is why onBackPressed dismisses explicitly.
        setCancelable(false);
        RelativeLayout relative_dialog = (RelativeLayout) findViewById(R.id.relative_dialog);
        // The white background is set in code over whatever the layout's root declares.
        relative_dialog.setBackgroundColor(ctx.getResources().getColor(
                R.color.blanco_total));

        TextView tv_title = (TextView) findViewById(R.id.txt_title_sorry);
        tv_title.setText(main_title);
        TextView tv_msg = (TextView) findViewById(R.id.txt_title_sorry_message_results_not_found);
        tv_msg.setText(msg);

        TextView yes = (TextView) findViewById(R.id.accept);
        yes.setText(yes_title);
        yes.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.accept:
                // FLAG_IGNORE_GLOBAL_SETTING makes the button vibrate even when haptic feedback is
                // turned off system-wide.
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);

                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // With the dialog set as not cancelable, the super call does not close it, so this dismiss
        // is what closes the dialog on back.
        dismiss();
    }


    @Override
    public void cancel() {
        super.cancel();
        dismiss();
    }
}
