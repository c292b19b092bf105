/*
 * Drives a RecyclerView of saved filter presets, each a pair whose key is the row label and whose
 * value maps filter names to their chosen values. onBindViewHolder writes each key into its row,
 * and a row tap passes that pair's map and the shown label to the OnPresetSelected listener.
 * Removal goes through the listener first, then tells the RecyclerView which row left. The adapter
 * keeps the caller's list reference rather than a copy, so the caller and the adapter see the same
 * entries.
 */
package com.belravel.nba.mobile.media.video.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belravel.nba.mobile.media.video.data.VideoKeyValuePair;
import com.belravel.nfl.bears.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class PresetAdapter extends RecyclerView.Adapter<PresetAdapter.ViewHolder> {

    /**
     * Set by setOnPresetSelectedListener; row taps do nothing while it is null.
     */
    private OnPresetSelected mListener;

    public interface OnPresetSelected {
        void selected(HashMap<String, LinkedList<String>> appliedFilters, boolean addPreset, String presetName);

        void remove(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.filter_video_preset_list_row_text);
            itemView.setOnClickListener(this);
            // Tagging the row with its label view lets onClick read the preset name from the
            // clicked view itself.
            itemView.setTag(textView);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // A row being removed or laid out has no position yet.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            VideoKeyValuePair<HashMap<String, LinkedList<String>>> pair = presets.get(position);
            if (mListener != null && view.getTag() != null && view.getTag() instanceof TextView) {
                // The name passed on is the row text, which onBindViewHolder set from the pair
                // key, and addPreset is always true from here.
                mListener.selected(pair.getValue(), true, ((TextView) view.getTag()).getText().toString());
            }
        }
    }

    private ArrayList<VideoKeyValuePair<HashMap<String, LinkedList<String>>>> presets;
    private Context mContext;

    public PresetAdapter(Context context, ArrayList<VideoKeyValuePair<HashMap<String, LinkedList<String>>>> presets) {
        this.presets = presets;
        mContext = context;
    }

    @Override
    public PresetAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(mContext, R.layout.filter_video_preset_row, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PresetAdapter.ViewHolder holder, int position) {
        VideoKeyValuePair<HashMap<String, LinkedList<String>>> pair = presets.get(position);
        holder.textView.setText(pair.getKey());
    }

    @Override
    public int getItemCount() {
        return presets.size();
    }

    /**
     * Swaps in a new list reference only; rows change on screen once a notify call follows.
     */
    public void updatePresets(ArrayList<VideoKeyValuePair<HashMap<String, LinkedList<String>>>> presets) {
        this.presets = presets;
    }

    public void remove(int position) {
        VideoKeyValuePair<HashMap<String, LinkedList<String>>> pair = presets.get(position);
        if (presets.contains(pair)) {
            // notifyItemRemoved needs getItemCount to be one lower than before, so the entry must
            // be gone from the shared list by the time it runs, and only the listener call here
            // can remove it.
            mListener.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void setOnPresetSelectedListener(OnPresetSelected listener) {
        mListener = listener;
    }


}
