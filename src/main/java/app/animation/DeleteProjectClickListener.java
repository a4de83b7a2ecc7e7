/*
 * Confirms deleting a project. It removes the project's entry at index from the owner's list,
 * deletes its folder tree and tells the adapter. When the current session's folder is that same
 * path, it saves the session and replaces it with a new MorphDocument.
 */
package app.animation;

import android.content.DialogInterface;

import com.calroren.facemorphing.ProjectsFragment;

public final class DeleteProjectClickListener implements DialogInterface.OnClickListener {
    public final ProjectsFragment owner;
    public final int index;
    public final String projectPath;

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        owner.projects.remove(index);

        String proj = projectPath;

        AppUtils.deleteRecursively(proj);

        owner.adapter.notifyItemRemoved(index);
        final MorphDocument curSess = SessionHolder.currentSession;
        String folder = curSess.folder;
        // compareTo returns 0 only for exactly equal strings, and a null folder keeps the session
        // as it is.
        if (folder != null && proj.compareTo(folder) == 0) {
            curSess.save();
            SessionHolder.currentSession = new MorphDocument();
        }
    }

    public DeleteProjectClickListener(ProjectsFragment owner, int index, String projectPath) {
        this.owner = owner;
        this.index = index;
        this.projectPath = projectPath;
    }
}
