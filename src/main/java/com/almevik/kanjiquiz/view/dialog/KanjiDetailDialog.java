/*
 * Fills the dialog's three text views from the word given at construction, once ButterKnife has
 * bound them. The play button calls the optional view listener and then dismisses, and every
 * dismissal, by the button or otherwise, calls the close listener, so a tap on play triggers both,
 * in that order.
 */
package com.almevik.kanjiquiz.view.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.almevik.core.BaseDialog;
import com.almevik.kanjiquiz.R;
import com.almevik.kanjiquiz.model.Wordinfo;

/**
 * Shows one word. The play button calls the listener set with setOnViewClickListener; closing the
 * dialog calls the one given to the constructor.
 */
public class KanjiDetailDialog extends BaseDialog {
    private final Wordinfo wordinfo;
    private final OnViewClickListener onCloseListener;

    @BindView(R.id.tv_kanji)
    TextView tvKanji;
    @BindView(R.id.tv_reading)
    TextView tvReading;
    @BindView(R.id.tv_meaning)
    TextView tvMeaning;

    public KanjiDetailDialog(Wordinfo wordinfo, OnViewClickListener onCloseListener) {
        this.wordinfo = wordinfo;
        this.onCloseListener = onCloseListener;
    }

    @Override
    protected int getContentView() {
        return R.layout.dialog_kanji_detail;
    }

    @Override
    protected void initView(View view) {
        tvKanji.setText(wordinfo.getKanji());
        tvReading.setText(wordinfo.getReading());
        tvMeaning.setText(wordinfo.getMeaning());
    }

    @OnClick(R.id.btn_play)
    void onClickPlay(View view) {
        if (onViewClickListener != null) onViewClickListener.onViewClicked(view);
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // getView() is passed as the view, so the close listener receives the dialog's root view
        // rather than a clicked one.
        onCloseListener.onViewClicked(getView());
    }
}
