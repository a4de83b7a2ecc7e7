package com.calroren.facemorphing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.z_2;
import androidx.fragment.app.o_2;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import u4.n8_2;

public final class ProjectsFragment extends o_2 implements ProjectsAdapter.OnProjectListener {

    public RecyclerView recyclerView;

    @Override
    public View b0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_projects, container, false);
    }

    @Override
    public void p0(View view, Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.docs_list);
        N();
        // Wider than tall gives three columns, otherwise two. An unmeasured view has width and
        // height both 0, which gives two.
        boolean f2 = view.getWidth() > view.getHeight();
        GridLayoutManager glm = new GridLayoutManager(f2 ? 3 : 2);
        // findViewById returns null when the layout lacks docs_list, so both uses are guarded.
        if (recyclerView != null) {
            recyclerView.setLayoutManager(glm);
        }
        ProjectsAdapter ia = new ProjectsAdapter(L(), this);
        if (recyclerView != null) {
            recyclerView.setAdapter(ia);
        }
    }

    @Override
    public void onProjectOpen(String project) {
        // The path is stored under "projectPath". The bundle is passed with the key "openProject"
        // before the navigation action runs.
        final Bundle arg = o0.e_2.a(new q7.b_2<>("projectPath", project));
        n8_2.d(this, "openProject", arg);
        z_2.d(this).i(R.id.action_ProjectsFragment_to_FirstFragment);
    }

    @Override
    public void onProjectLongClick(String project) {
    }

    @Override
    public void onProjectDelete(String project) {
    }
}
