/*
 * Shows one level's words in a row that LessonListAdapter creates anew on each bind, so the word
 * list and lock state stay fixed for this adapter's life. Taps go to the OnWordClickListener
 * shared by the whole practice list.
 */
package com.almevik.kanjiquiz.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.almevik.kanjiquiz.R;
import com.almevik.kanjiquiz.model.Wordinfo;

import java.util.List;

/**
 * The words of one level. A tap on a word calls onWordClick; in a locked level each word also shows
 * a lock, whose tap calls onUnlockWordClick.
 */
public class ListWordAdapter extends RecyclerView.Adapter<ListWordAdapter.WordViewHolder> {
    private final Context context;
    private final List<Wordinfo> wordinfos;
    private final boolean locked;
    private final OnWordClickListener onWordClickListener;

    public ListWordAdapter(Context context, List<Wordinfo> wordinfos, boolean locked, OnWordClickListener onWordClickListener) {
        this.context = context;
        this.wordinfos = wordinfos;
        this.locked = locked;
        this.onWordClickListener = onWordClickListener;
    }

    @Override
    public int getItemCount() {
        return wordinfos.size();
    }

    @Override
    public WordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WordViewHolder(LayoutInflater.from(context).inflate(R.layout.item_word, parent, false));
    }

    @Override
    public void onBindViewHolder(WordViewHolder holder, int position) {
        Wordinfo wordinfo = wordinfos.get(position);
        holder.tvKanji.setText(wordinfo.getKanji());
        // The whole item responds whether or not the level is locked; the lock is a separate
        // target.
        holder.itemView.setOnClickListener(view -> onWordClickListener.onWordClick(wordinfo));
        // The lock's listener is set in both cases, but a GONE view takes no taps, so only locked
        // levels reach onUnlockWordClick.
        holder.tvLock.setVisibility(locked ? View.VISIBLE : View.GONE);
        holder.tvLock.setOnClickListener(view -> onWordClickListener.onUnlockWordClick(wordinfo));
    }

    /**
     * Fields are bound by ButterKnife, so item_word must contain tv_kanji and tv_lock.
     */
    static class WordViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_kanji)
        TextView tvKanji;
        @BindView(R.id.tv_lock)
        TextView tvLock;

        WordViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public interface OnWordClickListener {
        void onWordClick(Wordinfo wordinfo);

        void onUnlockWordClick(Wordinfo wordinfo);
    }
}
