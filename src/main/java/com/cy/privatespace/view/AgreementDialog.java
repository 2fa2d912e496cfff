/*
 * Shows a centered, wrap-content agreement dialog whose body text comes from a string resource,
 * with two agreement titles inside it turned into tappable, recolored links. initView sizes the
 * window, allows closing by an outside touch, then builds the link text and wires the two buttons.
 * Tapping a title opens the matching agreement screen through ModeSwitcher. The confirm button
 * notifies the AgreementListener, if one is set, before closing, while the cancel button only
 * closes.
 */
package com.cy.privatespace.view;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.moying.hipdeap.R;

import unnamed.AppInfoUtils;
import unnamed.BaseDialog;
import unnamed.ModeSwitcher;

public class AgreementDialog extends BaseDialog implements View.OnClickListener {
    public Context context;
    public TextView confirmButton;
    public TextView cancelButton;
    public AgreementListener listener;

    public interface AgreementListener{
        void  onAgree();
    }

    public void setListener(AgreementListener listener) {
        this.listener = listener;
    }

    /**
     * The context is kept in a field because the agreement string is loaded from it and the link
     * clicks open agreement screens with it.
     */
    public AgreementDialog(Context context) {
        super(context, R.style.DialogTheme);
        this.context = context;
    }


    public final void onReady() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_agreement;
    }

    @Override
    public void initView() {
        setupWindow();
        setCanceledOnTouchOutside(true);
        setupAgreementText();
        onReady();
    }


    @Override
    public AnimatorSet getEnterAnimator() {
        return null;
    }

    @Override
    public AnimatorSet getExitAnimator() {
        return null;
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Wrap-content in both directions plus center gravity keeps the dialog at its layout's natural
     * size in the middle of the screen.
     */
    public final void setupWindow() {
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
    }

    public final void setupAgreementText() {
        // These ids must exist in dialog_agreement; otherwise findViewById returns null and the
        // later setText or setOnClickListener calls throw.
        TextView agreementView = findViewById(R.id.j_01);
        final String agreementText = context.getResources().getString(R.string.agreement_text);
        SpannableString spannableString = new SpannableString(agreementText);
        // The user agreement title passes type 2 and the member agreement title passes type 3;
        // applyClickSpan sends type 3 to a screen of its own.
        applyClickSpan(context, spannableString, agreementText, "《用户协议》", 2);
        applyClickSpan(context, spannableString, agreementText, "《会员服务协议》", 3);
        agreementView.setText(spannableString);
        // 配置给TextView
        agreementView.setMovementMethod(LinkMovementMethod.getInstance());
        cancelButton = findViewById(R.id.btn_cancel);
        confirmButton = findViewById(R.id.btn_return);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * 将文本中的协议标题设置为可点击的链接
     */
    public final void applyClickSpan(Context context, SpannableString spannableString, String input, String title, final int type) {
        // The spans cover the title found by AppInfoUtils.ordinalIndexOf, with an exclusive end;
        // e.g. a six-character title found at index 10 gives the range 10 to 16.
        int start = AppInfoUtils.ordinalIndexOf(input, title, 1);
        int end = start + title.length();
        // Both spans share one range, and SPAN_EXCLUSIVE_EXCLUSIVE keeps them from growing when
        // text is inserted at either edge.
        final StyleSpan styleSpan = new StyleSpan(Typeface.NORMAL);
        spannableString.setSpan(styleSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                // 添加点击事件
                if (type == 3) {
                    // Type 3 goes to the member agreement screen; every other type is handed to
                    // openAgreement unchanged.
                    ModeSwitcher.openMemberAgreement(context);
                } else {
                    ModeSwitcher.openAgreement(context, type);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Calling super first keeps the default link styling, so the two settings below
                // override only the underline and the color.
                super.updateDrawState(ds);
                ds.setUnderlineText(false);// 去除下划线
                ds.setColor(Color.parseColor("#FAAD01"));// 重新设置文本颜色

            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void onClick(View view) {
        // Only the confirm button calls the listener, and it does so before dismiss, so the
        // callback runs while the dialog is still showing; with no listener set, both buttons
        // simply close.
        if (view.getId() == R.id.btn_cancel) {
            this.dismiss();
        } else if (view.getId() == R.id.btn_return) {
            if(listener!=null){
                listener.onAgree();
            }
            this.dismiss();
        }
    }
}
