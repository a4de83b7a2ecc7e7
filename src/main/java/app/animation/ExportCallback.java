package app.animation;

import com.calroren.facemorphing.MorphItemAdapter;

/**
 * Callbacks for an export run: progress as an int, each result holder, and completion.
 */
public interface ExportCallback {
    void onDone();

    void onProgress(int imageIndex);

    void onResult(MorphItemAdapter.ItemViewHolder itemViewHolder);
}
