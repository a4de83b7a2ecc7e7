/*
 * Builds its list once, in the constructor, from the folders that ProjectDirectoryFilter accepts,
 * sorted by NewestFirstComparator. Each bind opens the project's document again and decodes its
 * first image at full size on the UI thread. Item clicks, long clicks and the delete button report
 * the project path at the holder's current adapter position to the listener, which decides what
 * happens next.
 */
package com.calroren.facemorphing;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import app.animation.FaceCrop;
import app.animation.MorphDocument;
import app.animation.NewestFirstComparator;
import app.animation.ProjectDirectoryFilter;

/**
 * The saved projects: folders under Documents/Projects that hold a doc.dat, newest first. Each
 * item shows the project's name and its first image.
 */
public final class ProjectsAdapter extends RecyclerView.Adapter<ProjectsAdapter.ProjectViewHolder> {

    public interface OnProjectListener {
        void onProjectOpen(String project);

        void onProjectLongClick(String project);

        void onProjectDelete(String project);
    }

    public final LayoutInflater inflater;
    public final OnProjectListener listener;
    /**
     * Project folder paths, shared with the projects screen, which removes deleted ones.
     */
    public final ArrayList<String> projects = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public ProjectsAdapter(Context context, OnProjectListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        File projectsDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Projects");
        File[] folders = projectsDir.listFiles(new ProjectDirectoryFilter());
        // listFiles returns null when the folder is missing or unreadable, and the list then stays
        // empty.
        if (folders != null) {
            for (File folder : folders) {
                projects.add(folder.getPath());
            }
        }
        Collections.sort(projects, new NewestFirstComparator());
    }

    @NonNull
    @Override
    public ProjectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ProjectViewHolder(inflater.inflate(R.layout.project_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ProjectViewHolder holder, int position) {
        String project = projects.get(position);
        // The name shown is the last component of the folder path.
        holder.name.setText(new File(project).getName());
        MorphDocument document = new MorphDocument();
        // A fresh MorphDocument is made on each bind, so every rebind reads the project's data
        // again.
        document.openProject(project);
        FaceCrop first = document.getImage(0);
        // getImage(0) is null for a project without images; the thumbnail is then cleared, so a
        // recycled holder does not keep another project's picture.
        holder.thumbnail.setImageBitmap(first == null ? null : BitmapFactory.decodeFile(first.filePath));
    }

    @Override
    public int getItemCount() {
        return projects.size();
    }

    public final class ProjectViewHolder extends RecyclerView.ViewHolder {
        public final ImageView thumbnail;
        public final TextView name;

        public ProjectViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.project_image);
            name = view.findViewById(R.id.project_name);
            ImageButton delete = view.findViewById(R.id.project_delete);
            // getAdapterPosition is read at click time, so a holder reused after removals reports
            // its current item.
            view.setOnClickListener(v -> listener.onProjectOpen(projects.get(getAdapterPosition())));
            view.setOnLongClickListener(v -> {
                listener.onProjectLongClick(projects.get(getAdapterPosition()));
                return true;
            });
            delete.setOnClickListener(v -> listener.onProjectDelete(projects.get(getAdapterPosition())));
        }
    }
}
