/*
 * Screen listing saved projects in a grid. ProjectsAdapter supplies the project paths, and the
 * fragment keeps a reference to the same list to find a project's index. Opening a project hands
 * its path to the next screen as a fragment result and then navigates; deleting asks for
 * confirmation first.
 */
package com.calroren.facemorphing;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.animation.DeleteProjectClickListener;

public final class ProjectsFragment extends Fragment implements ProjectsAdapter.OnProjectListener {

    public RecyclerView recyclerView;
    public ProjectsAdapter adapter;
    public ArrayList<String> projects;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_projects, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.docs_list);
        // A screen wider than tall gives three columns, otherwise two. The new view is not
        // measured yet, so the display's size is compared.
        boolean landscape = getResources().getDisplayMetrics().widthPixels > getResources().getDisplayMetrics().heightPixels;
        GridLayoutManager glm = new GridLayoutManager(getContext(), landscape ? 3 : 2);
        if (recyclerView != null) {
            recyclerView.setLayoutManager(glm);
        }
        adapter = new ProjectsAdapter(getActivity(), this);
        // The same list object as the adapter's, not a copy, so indexOf sees the adapter's current
        // entries.
        projects = adapter.projects;
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onProjectOpen(String project) {
        final Bundle arg = new Bundle();
        // The result is stored under the key "openProject" before navigating, so the destination
        // receives it once it registers a listener for that key.
        arg.putString("projectPath", project);
        getParentFragmentManager().setFragmentResult("openProject", arg);
        NavHostFragment.findNavController(this).navigate(R.id.action_ProjectsFragment_to_FirstFragment);
    }

    @Override
    public void onProjectLongClick(String project) {
    }

    /**
     * indexOf gives -1 for a path not in the list; that index is passed to the delete listener as
     * is.
     */
    @Override
    public void onProjectDelete(String project) {
        // Asks first; DeleteProjectClickListener removes the project on OK.
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.ask_delete_project)
                .setPositiveButton(android.R.string.ok, new DeleteProjectClickListener(this, projects.indexOf(project), project))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
