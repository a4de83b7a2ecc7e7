/*
 * Adapter for the image strip of the current session: it reads the image count, thumbnails and
 * selection from SessionHolder.currentSession on every query, so that session must be set before
 * the list is shown. Moves from the drag callback swap two images in the session and save it,
 * swipes ask for confirmation before any delete, and taps are forwarded as positions to an
 * ItemDeleteListener.
 */
package com.calroren.facemorphing;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;

import app.animation.ChoiceClickListener;
import app.animation.DeleteItemListener;
import morph.DragSelectionListener;
import app.animation.StripChangeListener;
import app.animation.MorphDocument;
import app.animation.SessionHolder;
import app.animation.SwipeCallback;

public final class MorphItemAdapter extends RecyclerView.Adapter implements SwipeCallback {

    public final LayoutInflater inflater;
    public final StripChangeListener changeListener;
    /**
     * Set by the owner; while null, taps on items and on close buttons do nothing.
     */
    public ItemDeleteListener listener;

    public MorphItemAdapter(Context context, StripChangeListener changeListener){
        this.inflater = LayoutInflater.from(context);
        this.changeListener = changeListener;
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        MorphDocument sess = SessionHolder.currentSession;
        // Swaps only the two given positions and saves at once: moving [A, B, C] from 0 to 1 gives
        // [B, A, C] in the saved session. notifyItemMoved must follow so the list matches the
        // session.
        Collections.swap(sess.images, fromPosition, toPosition);
        sess.save();
        // notify the adapter observers about the moved item
        notifyItemMoved(fromPosition, toPosition);
        changeListener.onItemMoved(toPosition);
    }

    @Override
    public void onItemClear(Context context, int position) {
        // The same position goes to the listeners of both buttons; this method changes nothing
        // itself.
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setMessage(context.getString(R.string.ask_delete_image));
        adb.setPositiveButton(context.getString(android.R.string.ok), new DeleteItemListener(this, position));
        adb.setNegativeButton(context.getString(android.R.string.cancel), new ChoiceClickListener(this, position));
        adb.show();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.morph_item, parent, false);
        return new ItemViewHolder(view);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        // Background and highlight are reset on each bind, because recycled holders keep the look
        // of their last item.
        holder.thumbnail.setBackgroundColor(Color.TRANSPARENT);
        // The file is decoded at full size on every bind; nothing is cached here.
        holder.thumbnail.setImageBitmap(BitmapFactory.decodeFile(SessionHolder.currentSession.getImage(position).filePath));
        if (SessionHolder.currentSession.selectedImage == position) {
            holder.itemView.setBackground(holder.itemView.getContext().getDrawable(R.drawable.item_sel_background));
        } else {
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }
        // A new long-click listener is attached on each bind so that a drag starts with this
        // holder.
        holder.itemView.setOnLongClickListener(new ItemLongClickListener(this, holder, position));
    }

    @Override
    public int getItemCount(){
        return SessionHolder.currentSession.getCount();
    }

    public final class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DragSelectionListener {

        public static final int VIEW_TYPE = 0;

        public final ImageView thumbnail;

        @Override
        public void refreshSelection(){
            if (getAdapterPosition() == SessionHolder.currentSession.selectedImage){
                itemView.setBackground(itemView.getContext().getDrawable(R.drawable.item_drag_sel_background));
            } else {
                itemView.setBackgroundColor(Color.LTGRAY);
            }
        }

        @Override
        public void clearSelection(){
            itemView.setBackgroundColor(0);
        }

        public ItemViewHolder(View view){
            super(view);
            thumbnail = view.findViewById(R.id.imageView);
            // A tap on the item and a tap on the close button both call onDelete with getAdapterPosition().
            view.setOnClickListener(this);
            ImageButton close = view.findViewById(R.id.close);
            close.setOnClickListener(n -> {
                if (listener != null) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the holder is
                    // being removed; the value is passed on unchecked.
                    listener.onDelete(getAdapterPosition());
                }
            });
        }

        @Override
        public void onClick(View view){
            if (listener != null) {
                listener.onDelete(getAdapterPosition());
            }
        }
    }

    public interface ItemDeleteListener {
        public void onDelete(int position);
    }
}
