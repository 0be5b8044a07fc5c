/*
 * Builds the practice list from two parallel lists filled by addItem and addSeparatorItem, each
 * position holding a level number and its row type. These two calls do not notify, so rows added
 * after the adapter is shown appear on the next refresh, such as one caused by a setter. Each
 * level row filters the full word list for its level and hands the result, with its lock state, to
 * a nested horizontal ListWordAdapter. Level and separator taps go to OnLevelClick with a level
 * range and a flag that tells separators from single levels.
 */
package com.almevik.kanjiquiz.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.almevik.kanjiquiz.R;
import com.almevik.kanjiquiz.model.Wordinfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The practice list: a row for each level with its words, and separator rows that open the levels
 * before them together.
 */
public class LessonListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_LEVEL = 0;
    private static final int TYPE_SEPARATOR = 1;

    private final Context context;
    /**
     * Parallel to viewTypes: position i shows level levels.get(i) as row type viewTypes.get(i), so
     * both lists must grow together.
     */
    private final List<Integer> levels = new ArrayList<>();
    private final List<Integer> viewTypes = new ArrayList<>();
    /**
     * Every word of every level; each bound level row scans all of it for its own words.
     */
    private ArrayList<Wordinfo> wordinfos;
    /**
     * Starts empty, so until setUnlockLevels is called a level opens only through ads removal or a
     * subscription.
     */
    private ArrayList<Integer> unlockLevels = new ArrayList<>();
    private boolean checkRemoveAds;
    private boolean subscribed;
    private final OnLevelClick onLevelClick;
    private final ListWordAdapter.OnWordClickListener onWordClickListener;
    private OnLoadMoreListener onLoadMoreListener;

    public LessonListAdapter(Context context, ArrayList<Wordinfo> wordinfos, boolean checkRemoveAds,
                             OnLevelClick onLevelClick, ListWordAdapter.OnWordClickListener onWordClickListener) {
        this.context = context;
        this.wordinfos = wordinfos;
        this.checkRemoveAds = checkRemoveAds;
        this.onLevelClick = onLevelClick;
        this.onWordClickListener = onWordClickListener;
    }

    public void addItem(int level) {
        levels.add(level);
        viewTypes.add(TYPE_LEVEL);
    }

    /** A separator after the given level; it opens that level and the six before it. */
    public void addSeparatorItem(int level) {
        levels.add(level);
        viewTypes.add(TYPE_SEPARATOR);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setWordinfos(ArrayList<Wordinfo> wordinfos) {
        this.wordinfos = wordinfos;
        notifyDataSetChanged();
    }

    /** The purchased levels, whose words show no lock. */
    public void setUnlockLevels(ArrayList<Integer> unlockLevels) {
        this.unlockLevels = unlockLevels;
        notifyDataSetChanged();
    }

    /** True when ads are removed, which unlocks every level. */
    public void setCheckRemoveAds(boolean checkRemoveAds) {
        this.checkRemoveAds = checkRemoveAds;
        notifyDataSetChanged();
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return levels.size();
    }

    @Override
    public int getItemViewType(int position) {
        return viewTypes.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_SEPARATOR) {
            return new SeparatorViewHolder(inflater.inflate(R.layout.item_separator, parent, false));
        }
        return new LevelViewHolder(inflater.inflate(R.layout.item_level, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int level = levels.get(position);
        if (holder instanceof SeparatorViewHolder) {
            ((SeparatorViewHolder) holder).tvSeparator.setText(context.getString(R.string.levels_review, level - 6, level));
            holder.itemView.setOnClickListener(view -> onLevelClick.onLevelClick(level - 6, level, true));
            return;
        }
        LevelViewHolder levelHolder = (LevelViewHolder) holder;
        levelHolder.tvLevel.setText(context.getString(R.string.level, level));
        // Only the level title takes this click, and it asks for the single level with isRate
        // false; taps on words go to the nested adapter.
        levelHolder.tvLevel.setOnClickListener(view -> onLevelClick.onLevelClick(level, level, false));
        List<Wordinfo> levelWords = new ArrayList<>();
        // Keeps the words whose lesson equals this level, in the order of the word list.
        for (Wordinfo wordinfo : wordinfos) {
            if (wordinfo.getLesson() == level) {
                levelWords.add(wordinfo);
            }
        }
        // Locked only when the level is not purchased, ads are not removed and there is no
        // subscription: with unlockLevels [3], level 3 is open while level 4 stays locked unless
        // ads are removed or the user subscribes.
        boolean locked = !unlockLevels.contains(level) && !checkRemoveAds && !subscribed;
        // A new nested adapter on every bind, so a changed lock state or word list shows after any
        // notify.
        levelHolder.rcvWords.setAdapter(new ListWordAdapter(context, levelWords, locked, onWordClickListener));
    }

    static class LevelViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_level)
        TextView tvLevel;
        @BindView(R.id.rcv_words)
        RecyclerView rcvWords;

        LevelViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Set once per holder, so a recycled holder keeps its horizontal layout and only swaps
            // adapters.
            rcvWords.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        }
    }

    static class SeparatorViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_separator)
        TextView tvSeparator;

        SeparatorViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public interface OnLevelClick {
        void onLevelClick(int slv, int flv, boolean isRate);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
