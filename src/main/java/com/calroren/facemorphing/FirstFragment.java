/*
 * Drives the main morphing screen: a preview image, a horizontal strip of the session's images, a
 * toolbar, frame playback, and imports from the picker, the camera, audio picks and share intents.
 * Every method reads and writes the shared document in SessionHolder.currentSession, whose
 * selectedImage is kept in step with currentFrame: image i starts at frame i * framesPerItem.
 * updatePreview renders the frame and derives the selection from it, and updateToolbar shows or
 * enables controls by image count. onViewCreated must run first, because it assigns stripView and
 * imageView, which later callbacks dereference. A non-null handler marks running playback, and
 * stopPlayback clears it.
 */
package com.calroren.facemorphing;

import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import app.animation.AudioExtractTask;
import app.animation.AudioPickerClickListener;
import app.animation.CameraPermissionClickListener;
import app.animation.StripChangeListener;
import app.animation.FragmentUpdateTask;
import app.animation.MorphDocument;
import app.animation.MultiActionClickListener;
import app.animation.OkClickListener;
import app.animation.OpenEditListener;
import app.animation.OpenProjectsListener;
import app.animation.PlayAudioClickListener;
import app.animation.PermissionHelper;
import app.animation.ProgressCallback;
import app.animation.ResetClickListener;
import app.animation.SessionHolder;
import app.animation.StoragePermissionRequest;
import app.animation.SwipeTouchCallback;
import app.animation.VideoParamsDialogHelper;
import app.animation.VideoPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.WeakHashMap;

public final class FirstFragment extends Fragment
        implements ProgressCallback, MorphItemAdapter.ItemDeleteListener, StripChangeListener {

    /**
     * Position on the morph timeline in frames. With framesPerItem 20, frame 45 lies a quarter of
     * the way from image 2 to image 3, and updatePreview selects image 45 / 20 = 2.
     */
    public int currentFrame;
    /**
     * Preview target, assigned in onViewCreated. updatePreview asserts it is non-null, so
     * onCancelled and onSelectImage check it first.
     */
    public AppCompatImageView imageView;
    /**
     * Non-null only while playback runs. The play button uses it as its on/off state, and
     * stopPlayback removes the posted task and clears it.
     */
    public android.os.Handler handler;
    /**
     * Kept so that onStartDrag can begin a drag on a strip row.
     */
    public ItemTouchHelper itemTouchHelper;


    /**
     * onPause stops it if it is playing, then releases it and sets it to null.
     */
    public MediaPlayer mediaPlayer;
    public RecyclerView stripView;

    /**
     * Callers always get a non-null strip. Before onViewCreated assigns it, the call ends in an exception.
     */
    public final RecyclerView getStripView() {
        RecyclerView recyclerView = this.stripView;
        if (recyclerView != null) {
            return recyclerView;
        }
        // The Kotlin intrinsic always throws, so the following throw is never reached; it only
        // gives the method a path that ends without a return.
        Intrinsics.throwUninitializedPropertyAccessException("stripView");
        throw null;
    }

    /**
     * Size argument handed to getMorphedBitmap for the on-screen preview.
     */
    public final int previewSize = 320;
    /**
     * Frames per transition between two neighbouring images. It also sets the playback speed: 1000
     * / 20 = 50 ms per frame, so one transition lasts a second.
     */
    public final int framesPerItem = 20;
    public static final int startIndex = 0;
    public int initialSelection = -1;






    /**
     * Selects the image at position: redraws the previously selected row and the new row so the
     * highlight moves, then jumps to that image's first frame. For example, position 3 gives frame
     * 60.
     */
    @Override
    public final void onDelete(int position) {
        MorphDocument morphDocument = SessionHolder.currentSession;
        int oldPos = morphDocument.selectedImage;
        morphDocument.selectedImage = position;
        // -1 means nothing was selected, so there is no old row to redraw.
        if (oldPos != -1) {
            RecyclerView.Adapter adapter = getStripView().getAdapter();
            if (adapter != null) {

                adapter.notifyItemChanged(oldPos);
            }
        }
        RecyclerView.Adapter adapter = getStripView().getAdapter();
        if (adapter != null) {
            adapter.notifyItemChanged(position);
        }
        currentFrame = framesPerItem * position;
        updatePreview();
    }

    /**
     * Uses INVISIBLE rather than GONE, so the splash keeps its layout space; with no view
     * attached, it does nothing.
     */
    public final void setSplashVisible(boolean show) {
        final View splashScreen;
        final View rootView = getView();
        if (rootView != null) {
            splashScreen = rootView.findViewById(R.id.splash);
        } else {
            splashScreen = null;
        }
        if (splashScreen != null) {
            splashScreen.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
        if (getView() != null) {
            getView().invalidate();
        }
    }

    /**
     * One playback step: draw the current frame, advance, wrap after the last transition, and
     * repost itself 50 ms later on the same handler. With 3 images, frames 0..39 play, and
     * reaching 40 resets to 0.
     */
    public final Runnable playbackTask = new Runnable() {
        @Override
        public void run() {
            // An emptied document ends playback instead of rescheduling.
            if (SessionHolder.currentSession.getCount() != 0) {
                updatePreview();
                currentFrame++;
                // With a single image the limit is 0, so the frame resets to 0 on every step.
                if (currentFrame >= (SessionHolder.currentSession.getCount() - 1) * framesPerItem) {
                    currentFrame = 0;
                }

                final Handler handler = FirstFragment.this.handler;
                // Asserts that playback is still running; stopPlayback nulls this field after
                // removing pending posts.
                Intrinsics.checkNotNull(handler);
                handler.postDelayed(this, 1000 / framesPerItem);
                return;
            }
            stopPlayback();
        }
    };

    /**
     * Acts only while playing. It removes pending posts of playbackTask so no more frames are
     * drawn, clears handler, restores the play icon, and shows next and prev again. Each view
     * lookup tolerates a missing view, so it can run from onDestroyView.
     */
    public final void stopPlayback() {
        View nextButton;
        if (handler != null) {
            handler.removeCallbacks(playbackTask);
            // A null handler is what the play button reads as stopped on its next click.
            handler = null;

            View playButton = getView();
            if (playButton != null) {
                playButton = playButton.findViewById(R.id.play);
            } else {
                playButton = null;
            }
            if (playButton != null) {
                ((ImageButton) playButton).setImageResource(R.drawable.ic_play_arrow_black_24dp);
            }

            final View nextRoot = getView();
            if (nextRoot != null) {
                nextButton = nextRoot.findViewById(R.id.next);
            } else {
                nextButton = null;
            }
            if (nextButton != null) {
                // Next and previous come back once playback stops.
                nextButton.setVisibility(View.VISIBLE);
            }

            final View prevRoot = getView();
            final View prevButton;
            if (prevRoot != null) {
                prevButton = prevRoot.findViewById(R.id.prev);
            } else {
                prevButton = null;
            }
            if (prevButton != null) {
                prevButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fades a disabled button's icon and clears the fade when enabled. mutate gives this drawable
     * its own state, so the filter does not spread to other buttons that share the same icon
     * resource.
     */
    public static void applyDisabledTint(final ImageButton button) {
        Drawable d = button.getDrawable();
        Intrinsics.checkNotNullExpressionValue(d, "button.drawable");
        d.mutate();
        if (button.isEnabled()) {
            d.setColorFilter(null);
        } else {
            ColorMatrix matrix = new ColorMatrix();
            // Keeps red, green and blue, and multiplies alpha by 0.3.
            matrix.setScale(1f, 1f, 1f, 0.3f);
            d.setColorFilter(new ColorMatrixColorFilter(matrix));
        }
    }


    /**
     * Renders the morph at currentFrame into imageView and moves the selection to the image that
     * the frame falls in. An empty document clears the preview and sets the selection to -1.
     */
    public final void updatePreview() {
        if (SessionHolder.currentSession.getCount() == 0) {
            Intrinsics.checkNotNull(imageView);
            imageView.setImageBitmap(null);
            imageView.invalidate();
            SessionHolder.currentSession.selectedImage = -1;
            return;
        }
        // Without a context, requireContext in the aspect lookup below would throw.
        if (getContext() == null) {
            return;
        }

        Intrinsics.checkNotNull(imageView);
        final MorphDocument currentSession = SessionHolder.currentSession;
        // The fraction is frame / ((count - 1) * framesPerItem): 0 at the first image and 1 at the
        // last. With 3 images, frame 30 gives 30 / 40 = 0.75.
        final float frame = (float) currentFrame;
        final int lastIndex = currentSession.getCount() - 1;
        final int frames = this.framesPerItem;
        imageView.setImageBitmap(currentSession.getMorphedBitmap(frame / (float) (lastIndex * frames), previewSize, false, false, VideoPrefs.getAspect(requireContext())));
        imageView.postInvalidate();



        final MorphDocument morphDocument = SessionHolder.currentSession;
        final int selectedImage = morphDocument.selectedImage;
        // Integer division maps a frame to the image whose transition it is in. For example, frame
        // 59 gives image 2.
        morphDocument.selectedImage = currentFrame / framesPerItem;
        // Only a change of selection posts the update, passing the previous index. runOnUiThread
        // runs it at once when already on the UI thread.
        if (selectedImage != morphDocument.selectedImage) {
            requireActivity().runOnUiThread(new FragmentUpdateTask(this, selectedImage, 0));
        }
    }

    /**
     * Sets the toolbar for three cases of image count. With 0 images, navigation, audio and the
     * strip are hidden, new/edit/audio are disabled, and the splash shows. With 1 image, the strip
     * and audio show, but play, next and prev stay hidden because there is no transition, and the
     * splash still shows. With 2 or more, everything shows and the splash hides.
     */
    public final void updateToolbar() {
        // Returns before the requireView calls below, which would throw without a view.
        if (getView() == null) {
            return;
        }

        ImageButton nextButton = (ImageButton) requireView().findViewById(R.id.next);
        ImageButton playButton = (ImageButton) requireView().findViewById(R.id.play);
        ImageButton prevButton = (ImageButton) requireView().findViewById(R.id.prev);
        ImageButton newButton = (ImageButton) requireView().findViewById(R.id.new_project);
        ImageButton openButton = (ImageButton) requireView().findViewById(R.id.project);
        ImageButton editButton = (ImageButton) requireView().findViewById(R.id.edit);
        ImageButton audioButton = (ImageButton) requireView().findViewById(R.id.audio);
        ImageButton playAudioButton = (ImageButton) requireView().findViewById(R.id.play_audio);
        TextView audioFile = (TextView) requireView().findViewById(R.id.audio_file);
        ImageView audioIcon = (ImageView) requireView().findViewById(R.id.audio_icon);
        if (SessionHolder.currentSession.getCount() == 0) {
            nextButton.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.INVISIBLE);
            prevButton.setVisibility(View.INVISIBLE);
            playAudioButton.setVisibility(View.INVISIBLE);
            audioFile.setVisibility(View.INVISIBLE);
            audioIcon.setVisibility(View.INVISIBLE);
            getStripView().setVisibility(View.INVISIBLE);

            newButton.setEnabled(false);
            applyDisabledTint(newButton);

            editButton.setEnabled(false);
            applyDisabledTint(editButton);

            audioButton.setEnabled(false);
            applyDisabledTint(audioButton);

            setSplashVisible(true);

        } else if (SessionHolder.currentSession.getCount() >= 2) {
            nextButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
            prevButton.setVisibility(View.VISIBLE);
            playAudioButton.setVisibility(View.VISIBLE);
            audioFile.setVisibility(View.VISIBLE);
            audioIcon.setVisibility(View.VISIBLE);
            getStripView().setVisibility(View.VISIBLE);

            newButton.setEnabled(true);
            applyDisabledTint(newButton);

            editButton.setEnabled(true);
            applyDisabledTint(editButton);

            audioButton.setEnabled(true);
            applyDisabledTint(audioButton);

            setSplashVisible(false);
        } else {
            nextButton.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.INVISIBLE);
            prevButton.setVisibility(View.INVISIBLE);
            playAudioButton.setVisibility(View.VISIBLE);
            audioFile.setVisibility(View.VISIBLE);
            audioIcon.setVisibility(View.VISIBLE);
            getStripView().setVisibility(View.VISIBLE);

            newButton.setEnabled(true);
            applyDisabledTint(newButton);

            editButton.setEnabled(true);
            applyDisabledTint(editButton);

            audioButton.setEnabled(true);
            applyDisabledTint(audioButton);

            setSplashVisible(true);
        }
        final String audioName;
        // label holds the audio file path, and empty means no audio. This overrides the play-audio
        // visibility set above, and the text shows the file name without extension, so
        // "/music/song.mp3" shows as "song".
        if (SessionHolder.currentSession.label.length() == 0) {
            playAudioButton.setVisibility(View.INVISIBLE);
            audioName = requireContext().getString(R.string.none);
        } else {
            playAudioButton.setVisibility(View.VISIBLE);
            audioName = kotlin.io.FilesKt.getNameWithoutExtension(new File(SessionHolder.currentSession.label));
        }
        audioFile.setText(audioName);
    }

    /**
     * Create-video stops playback, then needs at least two images; otherwise it shows the splash
     * text as a toast. Video settings opens the parameters dialog. Every path returns false.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        final int itemId = item.getItemId();
        if (itemId != R.id.id_create_video) {
            if (itemId == R.id.id_video_settings) {
                final VideoParamsDialogHelper videoParamsDialogHelper = new VideoParamsDialogHelper();
                videoParamsDialogHelper.showVideoParamsDialog(requireActivity(), null);
            }
        } else {
            stopPlayback();
            final int count = SessionHolder.currentSession.getCount();
            if (count < 2) {
                Toast.makeText(requireContext(), R.string.splash, Toast.LENGTH_LONG).show();

            } else {
                NavHostFragment.findNavController(this).navigate(R.id.action_FirstFragment_to_VideoFragment);
            }
        }
        return false;
    }

    /**
     * Called when loading ends without the normal finish. It reloads the strip, selects the last
     * image and jumps to its first frame: with 4 images, the selection becomes 3 and the frame 60.
     * It then refreshes the toolbar for the new count.
     */
    @Override
    public final void onCancelled() {
        final RecyclerView.Adapter adapter = getStripView().getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (imageView != null) {
            final int count = SessionHolder.currentSession.getCount();
            SessionHolder.currentSession.selectedImage = count - 1;
            currentFrame = SessionHolder.currentSession.selectedImage * framesPerItem;
            updatePreview();
        }
        updateToolbar();
    }


    /**
     * The first choice of the face menu opens the editor screen.
     */
    @Override
    public final void onFirstChoice() {
        NavHostFragment.findNavController(this).navigate(R.id.action_FirstFragment_to_EditFragment);
    }

    /**
     * Removes the selected image and tells the strip, shows the face menu again for the document,
     * signals a removal at the selection the document now holds, and redraws the preview.
     */
    @Override
    public final void onSecondChoice() {
        final int selectedImage = SessionHolder.currentSession.selectedImage;
        SessionHolder.currentSession.removeImage(selectedImage);
        final RecyclerView.Adapter adapter = getStripView().getAdapter();
        if (adapter != null) {
            adapter.notifyItemRemoved(selectedImage);
        }
        SessionHolder.currentSession.showFaceMenu(requireContext(), this);
        final RecyclerView.Adapter adapter2 = getStripView().getAdapter();
        if (adapter2 != null) {
            adapter2.notifyItemRemoved(SessionHolder.currentSession.selectedImage);
        }
        updatePreview();
    }

    /**
     * Reloads the strip, then shares onCancelled's reset of the selection and toolbar.
     */
    @Override
    public final void onError() {
        final RecyclerView.Adapter adapter = getStripView().getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        onCancelled();
    }

    /**
     * Refreshes the toolbar first, because a removal can drop the count below 2 or to 0.
     */
    @Override
    public final void onItemRemoved() {
        updateToolbar();
        // updatePreview takes the selection from the frame, so the frame follows the selection that
        // removeImage moved; removing the selected first image stays on frame 0.
        currentFrame = Math.max(SessionHolder.currentSession.selectedImage, 0) * framesPerItem;
        updatePreview();

    }
    /**
     * Lookup tolerates a missing view, as in onImportStarted.
     */
    public final void hideProgressBar() {
        View root = getView();
        View progressView;
        if (root != null) {
            progressView = root.findViewById(R.id.progressBar);
        } else {
            progressView = null;
        }
        if (progressView != null) {
            progressView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Import done: hides the progress bar shown by onImportStarted or the audio branch of
     * onActivityResult, and opens the face menu with this as its callback.
     */
    @Override
    public final void onFinished() {
        hideProgressBar();
        SessionHolder.currentSession.showFaceMenu(requireContext(), this);
    }

    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public final void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        Intrinsics.checkNotNullParameter(menuInflater, "inflater");
        menuInflater.inflate(R.menu.menu_first, menu);
    }

    @Override
    public final void onPause() {

        super.onPause();
        // Release happens in both branches; stop is called only while playing. The field is then
        // nulled.
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        } else {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Playback holds this fragment through its handler; it ends with the view it draws into.
        stopPlayback();
    }

    /**
     * Registers result listeners, restores saved state, wires each button, builds the strip with
     * its adapter and drag helper, refreshes the toolbar and preview, then imports any streams
     * shared into the activity's intent.
     */
    @Override
    public final void onViewCreated(final View view, final Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        // Reopens the session from a project picked in the projects screen
        getParentFragmentManager().setFragmentResultListener("openProject", this, (key, result) -> {
                String requestKey = (String) key;
                BaseBundle resultBundle = (Bundle) result;
                Intrinsics.checkNotNullParameter(requestKey, "requestKey");
                Intrinsics.checkNotNullParameter(resultBundle, "bundle");
                String projectPath = resultBundle.getString("projectPath");
                FirstFragment fragment = FirstFragment.this;
                if (projectPath != null) {
                    // Saves the current document before replacing it with a fresh one opened from
                    // the chosen path, then reloads the whole strip.
                    SessionHolder.currentSession.save();
                    (SessionHolder.currentSession = new MorphDocument()).openProject(projectPath);
                    RecyclerView.Adapter adapter = fragment.getStripView().getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // Frame 0 matches selection 0, and -1 marks an empty project.
                    if (SessionHolder.currentSession.getCount() > 0) {
                        SessionHolder.currentSession.selectedImage = 0;
                    } else {
                        SessionHolder.currentSession.selectedImage = -1;
                    }
                    fragment.currentFrame = 0;
                    fragment.updatePreview();
                    fragment.updateToolbar();
                }
        });
        // Returning from the editor reopens the face menu on the current document.
        getParentFragmentManager().setFragmentResultListener("editImage", this, (key, result) -> {
                String requestKey = (String) key;
                Bundle resultBundle = (Bundle) result;
                Intrinsics.checkNotNullParameter(requestKey, "requestKey");
                Intrinsics.checkNotNullParameter(resultBundle, "bundle");
                MorphDocument document = SessionHolder.currentSession;
                FirstFragment fragment = FirstFragment.this;
                document.showFaceMenu(fragment.requireContext(), fragment);
        });
        // Saved state is only present on recreation. The keys must match those written in onSaveInstanceState.
        if (bundle != null) {
            currentFrame = bundle.getInt("curFrame");
            MorphDocument document = SessionHolder.currentSession;
            String docPath = bundle.getString("docPath");
            if (docPath != null) {
                // Reopens the saved project folder into the current document.
                document.openProject(docPath);
            }
        }

        final ImageButton newButton = view.findViewById(R.id.new_project);
        newButton.setOnClickListener(new ResetClickListener(this));
        final ImageButton openButton = view.findViewById(R.id.project);
        openButton.setOnClickListener(new OpenProjectsListener(this));
        final ImageButton editButton = view.findViewById(R.id.edit);
        editButton.setOnClickListener(new OpenEditListener(this));
        final ImageButton audioButton = view.findViewById(R.id.audio);
        audioButton.setOnClickListener(new AudioPickerClickListener(this));
        final View picture = view.findViewById(R.id.picture);
        final ImageButton pictureButton = (ImageButton) picture;
        pictureButton.setOnClickListener(v -> {
            // Pick several images; the result comes back to this fragment's onActivityResult
            final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            intent.setType("image/*");
            // Request code 1309 is handled by the last part of onActivityResult, which loads each
            // picked image.
            startActivityForResult(intent, 1309);
        });
        final ImageButton cameraButton = view.findViewById(R.id.camera);
        cameraButton.setOnClickListener(new CameraPermissionClickListener(this));
        final View strip = view.findViewById(R.id.strip);
        Intrinsics.checkNotNullExpressionValue(strip, "view.findViewById<RecyclerView>(R.id.strip)");
        stripView = (RecyclerView) strip;
        // Horizontal and not reversed, so index 0 sits at the left.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        getStripView().setLayoutManager(layoutManager);
        final MorphItemAdapter adapter = new MorphItemAdapter(getContext(),this);
        // The adapter reports delete, select, move and drag-start back to this fragment.
        adapter.listener = this;
        getStripView().setAdapter(adapter);
        // Drags and swipes on strip rows go through this callback to the adapter.
        final SwipeTouchCallback touchCallback = new SwipeTouchCallback(adapter);
        final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(touchCallback);
        this.itemTouchHelper = itemTouchHelper;
        // Attach the drag helper to the strip, detaching it from any previous view
        itemTouchHelper.attachToRecyclerView(getStripView());
        imageView = (AppCompatImageView) view.findViewById(R.id.imageView);
        final ImageButton playButton = view.findViewById(R.id.play);
        playButton.setOnClickListener(v -> {
            // A running playback stops; otherwise it starts, and next/prev hide until it stops
            if (handler != null) {
                stopPlayback();
                return;
            }
            // Posts on the main looper, because playbackTask redraws views.
            handler = new Handler(android.os.Looper.getMainLooper());
            handler.post(playbackTask);
            playButton.setImageResource(R.drawable.ic_baseline_pause_24);
            view.findViewById(R.id.next).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.prev).setVisibility(View.INVISIBLE);
        });
        final ImageButton nextButton = view.findViewById(R.id.next);
        nextButton.setOnClickListener(v -> {
            // Step one frame forward, wrapping around to the first frame
            currentFrame++;
            // Wraps after frame (count - 1) * framesPerItem - 1, the same last frame as playback.
            // With 3 images, one step forward from 39 gives 0.
            if (currentFrame > (SessionHolder.currentSession.getCount() - 1) * framesPerItem - 1) {
                currentFrame = 0;
            }
            updatePreview();
        });
        final ImageButton prevButton = view.findViewById(R.id.prev);
        prevButton.setOnClickListener(new MultiActionClickListener(0, this));
        final android.widget.ImageButton playAudioButton = view.findViewById(R.id.play_audio);
        playAudioButton.setOnClickListener(new PlayAudioClickListener(this));
        // Toolbar first, then the preview, both read from the document as restored above.
        updateToolbar();
        updatePreview();

        if (getActivity() != null) {
            final Intent intent = requireActivity().getIntent();
            final Bundle extras = intent.getExtras();
            final String action = intent.getAction();
            intent.getType();
            // A single shared stream and a list of shared streams both end in one
            // StoragePermissionRequest. It is stored in PermissionHelper.callback, and onRequestPermissionsResult matches
            // it by request code.
            if ("android.intent.action.SEND".equals(action)) {
                boolean hasStream = false;
                // Only a SEND that carries a stream extra leads to an import.
                if (extras != null && extras.containsKey("android.intent.extra.STREAM")) {
                    hasStream = true;
                }
                if (hasStream) {
                    try {
                        // Any failure reading the extra, such as a value that is not a Uri, drops
                        // the share without a message.
                        final Uri uri = (Uri) extras.getParcelable("android.intent.extra.STREAM");
                        if (uri != null) {
                            final ArrayList<Uri> uris = new ArrayList<>();
                            uris.add(uri);
                            final View bottomToolbar = this.requireView().findViewById(R.id.bottomToolbar);
                            PermissionHelper.callback = new StoragePermissionRequest(
                                    this, new String[]{
                                    "android.permission.WRITE_EXTERNAL_STORAGE",
                                    "android.permission.READ_EXTERNAL_STORAGE"
                            }, bottomToolbar, this, uris);
                        }
                    } catch (Throwable t) {
                    }
                }
            }
            if ("android.intent.action.SEND_MULTIPLE".equals(action)) {
                // Null entries in the shared list are skipped; an empty or missing list does
                // nothing.
                final ArrayList streams = intent.getParcelableArrayListExtra("android.intent.extra.STREAM");
                if (streams != null && streams.size() > 0) {
                    try {
                        final ArrayList uris = new ArrayList();
                        for (final Parcelable next : (ArrayList<Parcelable>) streams) {
                            final Uri uri = (Uri) next;
                            if (uri != null) {
                                uris.add(uri);
                            }
                        }
                        final View bottomToolbar = this.requireView().findViewById(R.id.bottomToolbar);
                        PermissionHelper.callback = new StoragePermissionRequest(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, bottomToolbar, this, uris);
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    /**
     * After a drag, the selection follows the moved item and the preview jumps to its first frame.
     */
    @Override
    public final void onItemMoved(int imageIndex) {
        SessionHolder.currentSession.selectedImage = imageIndex;
        currentFrame = imageIndex * framesPerItem;
        updatePreview();
    }

    @Override
    public final void onStartDrag(MorphItemAdapter.ItemViewHolder holder) {
        // Drags are ignored until onViewCreated has created the helper.
        if (itemTouchHelper != null) {
            Intrinsics.checkNotNull(holder);
            // Start dragging the item, provided the callback allows dragging
            itemTouchHelper.startDrag(holder);
        }
    }

    /**
     * Sets the frame first, so updatePreview selects the image through the frame, then stores
     * projectedImage as the selection and redraws the rows involved.
     */
    @Override
    public final void onSelectImage(int projectedImage) {
        if (imageView == null) {
            return;
        }
        currentFrame = framesPerItem * projectedImage;
        updatePreview();
        final MorphDocument morphDocument = SessionHolder.currentSession;
        final int selectedImage = morphDocument.selectedImage;
        morphDocument.selectedImage = projectedImage;
        if (selectedImage != -1) {
            RecyclerView.Adapter adapter = getStripView().getAdapter();
            if (adapter != null) {

                adapter.notifyItemChanged(selectedImage);
            }
        }
        RecyclerView.Adapter adapter = getStripView().getAdapter();
        if (adapter != null) {
            adapter.notifyItemChanged(projectedImage);
        }
    }

    /**
     * Shows the progress bar while images load; hideProgressBar hides it again.
     */
    @Override
    public final void onImportStarted() {
        final View progressBar;
        View root = getView();
        if (root != null) {
            progressBar = root.findViewById(R.id.progressBar);
        } else {
            progressBar = null;
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * resultCode -1 is Activity.RESULT_OK. Code 1309 takes picked images, 1310 takes a photo file
     * at AppUtils.pendingMessage, and 1311 takes an audio URI. Any other code, or a result that is
     * not OK, goes to super.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The do/while(false) lets break jump to the super call, while handled results return
        // early.
        do {
            if (resultCode != -1) {
                break;
            }
            if (requestCode != 1309) {
                if (requestCode != 1310) {
                    if (requestCode != 1311) {
                        break;
                    }

                    if (data == null) {
                        return;
                    }
                    Uri uri;
                    // Only the first item of a multi-item audio result is used.
                    if (data.getClipData() != null) {
                        ClipData clipData = data.getClipData();
                        if (clipData == null) {
                            return;
                        }
                        uri = clipData.getItemAt(0).getUri();
                        Intrinsics.checkNotNullExpressionValue(uri, "clipData.getItemAt(0).uri");
                    } else {
                        uri = data.getData();
                        if (uri == null) {
                            return;
                        }
                    }
                    MorphDocument morphDocument = SessionHolder.currentSession;
                    final FragmentActivity activity = requireActivity();

                    View view = getView();
                    View progressBar;
                    if (view != null) {
                        progressBar = view.findViewById(R.id.progressBar);

                    } else {
                        progressBar = null;
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    // Extraction runs on a new thread after the progress bar shows, and reports
                    // back through this fragment as its callback.
                    new Thread(new AudioExtractTask(activity, uri, morphDocument, this)).start();
                    return;

                }
                final String photoPath = app.animation.AppUtils.pendingMessage;
                float angle = 0f;
                try {
                    final ExifInterface exif = new ExifInterface(photoPath);
                    // EXIF orientation 3 is upside down, 6 needs a 90-degree turn and 8 a
                    // 270-degree turn. The default 1, or a failed read, leaves the angle at 0.
                    final int orientation = exif.getAttributeInt("Orientation", 1);
                    if (orientation == 3) {
                        angle = 180f;

                    } else if (orientation == 6) {
                        angle = 90f;

                    } else if (orientation == 8) {
                        angle = 270f;

                    }
                } catch (Exception ex) {
                }
                // The file is rewritten only when a rotation is needed, so that later loads see
                // the photo upright. Any exception or OutOfMemoryError leaves the file as taken.
                if (angle != 0f) {
                    final Bitmap photo = BitmapFactory.decodeFile(photoPath);
                    if (photo != null) {
                        try {
                            final Matrix matrix = new Matrix();
                            matrix.postRotate(angle, 0f, 0f);
                            final Bitmap bitmap = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
                            Intrinsics.checkNotNullExpressionValue(bitmap, "createBitmap(bm, 0, 0, w, h, m, true)");
                            photo.recycle();
                            final OutputStream stream = new FileOutputStream(new File(photoPath));
                            // Re-encodes as JPEG at quality 75 over the original path.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream);
                            stream.close();
                        } catch (Exception ex2) {
                        } catch (OutOfMemoryError outOfMemoryError) {
                        }
                    }
                }
                // Loads the photo through the same path as picked images, with this as the
                // progress callback.
                final ArrayList<Uri> photoUris = new ArrayList<Uri>();
                photoUris.add(Uri.fromFile(new File(app.animation.AppUtils.pendingMessage)));
                SessionHolder.currentSession.loadImages(requireActivity(), photoUris, this);
                return;

            }
            if (data == null) {
                return;
            }
            // A multiple selection arrives as ClipData, and a single pick as getData.
            if (data.getClipData() != null) {
                final ClipData clipData = data.getClipData();
                if (clipData != null) {
                    final ArrayList<Uri> pickedUris = new ArrayList<Uri>();
                    for (int itemCount = clipData.getItemCount(), i = 0; i < itemCount; ++i) {
                        final Uri itemUri = clipData.getItemAt(i).getUri();
                        Intrinsics.checkNotNullExpressionValue(itemUri, "item.uri");
                        pickedUris.add(itemUri);
                    }
                    SessionHolder.currentSession.loadImages(requireActivity(), pickedUris, this);
                }
                return;
            }
            final Uri pickedUri = data.getData();
            if (pickedUri != null) {
                final ArrayList<Uri> singleUri = new ArrayList<Uri>();
                singleUri.add(pickedUri);
                SessionHolder.currentSession.loadImages(requireActivity(), singleUri, this);
            }
            return;

        } while (false);
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Finishes the pending request stored in PermissionHelper.callback. It proceeds only if every
     * permission was granted; otherwise it shows a dialog saying permission is missing.
     */
    @Override
    public final void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        PermissionHelper.PermissionRequest callback = PermissionHelper.callback;
        // Results for any other request code, with no pending request, or empty (an interrupted
        // request) are ignored.
        if (callback != null && callback.requestCode == requestCode && grantResults.length != 0) {
            final int length = permissions.length;
            int i = 0;
            boolean allGranted = true;
            // Loops over permissions.length, assuming grantResults has at least as many entries.
            while (i < length) {
                // 0 is PERMISSION_GRANTED. One refusal is enough to show the no-permission dialog.
                if (grantResults[i] != 0) {
                    allGranted = false;
                    break;
                }
                ++i;
            }
            if (allGranted) {
                PermissionHelper.callback.onAllGrantedWithFragment(this);
            } else {
                final Activity activity = this.getActivity();
                final OkClickListener okClickListener = new OkClickListener();
                new AlertDialog.Builder(activity)
                        .setTitle(activity.getTitle())
                        .setMessage(R.string.no_permission)
                        .setPositiveButton(android.R.string.ok, okClickListener).show();
            }
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        // Not attached here; the fragment manager adds the returned view to its container.
        return layoutInflater.inflate(R.layout.fragment_first, viewGroup, false);
    }


    @Override
    public final void onSaveInstanceState(final Bundle bundle) {
        // These keys must match the ones onViewCreated reads back.
        bundle.putInt("curFrame", currentFrame);
        // Only the frame and the document folder are saved; onViewCreated reopens the folder into
        // the current document.
        MorphDocument document = SessionHolder.currentSession;
        bundle.putString("docPath", document.folder);
    }
}
