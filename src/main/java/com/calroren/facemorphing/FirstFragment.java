package com.calroren.facemorphing;

import a8.i_2;
import a8.j;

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

import androidx.activity.z_2;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.b0_2;
import androidx.fragment.app.o_2;
import androidx.fragment.app.u;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.n_2;

import app.animation.AudioExtractTask;
import app.animation.AudioPickerClickListener;
import app.animation.CameraPermissionClickListener;
import app.animation.ExportCallback;
import app.animation.FragmentUpdateTask;
import app.animation.MorphDocument;
import app.animation.MultiActionClickListener;
import app.animation.OkClickListener;
import app.animation.OpenEditListener;
import app.animation.OpenProjectsListener;
import app.animation.PermissionHelper;
import app.animation.ProgressCallback;
import app.animation.ResetClickListener;
import app.animation.SessionHolder;
import app.animation.StoragePermissionRequest;
import app.animation.SwipeTouchCallback;
import app.animation.VideoParamsDialogHelper;
import app.animation.VideoPrefs;

import e6.x_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.WeakHashMap;

import s0.e0;
import s0.g_2;
import s0.l0_2;

import z7.p_2;

/**
 * Main screen: morph preview, image strip and toolbar. It also receives loading, export and
 * item-delete callbacks for the current session.
 */
public final class FirstFragment extends androidx.fragment.app.o_2
        implements ProgressCallback, MorphItemAdapter.ItemDeleteListener, ExportCallback {

    /**
     * Playback position in frames. Each image spans framesPerItem frames.
     */
    public int currentFrame;
    public AppCompatImageView imageView;
    public android.os.Handler handler;
    public androidx.recyclerview.widget.n_2 itemTouchHelper;


    public MediaPlayer mediaPlayer;
    public RecyclerView stripView;

    /**
     * Callers always get a non-null strip. Before p0 assigns it, the call ends in an exception.
     */
    public final RecyclerView getStripView() {
        RecyclerView recyclerView = this.stripView;
        if (recyclerView != null) {
            return recyclerView;
        }
        i_2.h("stripView");
        throw null;
    }

    public final int previewSize = 320;
    public final int framesPerItem = 20;
    public static final int startIndex = 0;
    public int initialSelection = -1;






    @Override
    public final void onDelete(int position) {
        MorphDocument morphDocument = SessionHolder.currentSession;
        int oldPos = morphDocument.selectedImage;
        morphDocument.selectedImage = position;
        // -1 means nothing was selected, so there is no old row to redraw.
        if (oldPos != -1) {
            RecyclerView.e_2 eVar = getStripView().getAdapter();
            if (eVar != null) {

                eVar.f(oldPos);
            }
        }
        RecyclerView.e_2 eVar = getStripView().getAdapter();
        if (eVar != null) {
            eVar.f(position);
        }
        // Jumps playback to the first frame of the chosen image, e.g. position 3 gives frame 60.
        currentFrame = framesPerItem * position;
        updatePreview();
    }

    public final void setSplashVisible(boolean show) {
        final View splashScreen;
        final View rootView = N;
        if (rootView != null) {
            splashScreen = rootView.findViewById(R.id.splash);
        } else {
            splashScreen = null;
        }
        if (splashScreen != null) {
            // INVISIBLE keeps the splash's layout space, so surrounding views do not shift.
            splashScreen.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
        if (N != null) {
            N.invalidate();
        }
    }

    public final Runnable playbackTask = new Runnable() {
        @Override
        public void run() {
            if (SessionHolder.currentSession.getCount() != 0) {
                updatePreview();
                currentFrame++;
                if (currentFrame >= SessionHolder.currentSession.getCount() * (framesPerItem - 1)) {
                    currentFrame = 0;
                }

                final Handler handler = FirstFragment.this.handler;
                i_2.b(handler);
                // 1000 / 20 gives a 50 ms delay, about 20 frames per second. The task keeps
                // reposting itself until stopPlayback removes it or the session becomes empty.
                handler.postDelayed(this, 1000 / framesPerItem);
                return;
            }
            stopPlayback();
        }
    };

    public final void stopPlayback() {
        View button2;
        // A non-null handler marks playback as running. Nulling it makes a second stopPlayback
        // call a no-op.
        if (handler != null) {
            handler.removeCallbacks(playbackTask);
            handler = null;

            View button1 = N;
            if (button1 != null) {
                button1 = button1.findViewById(R.id.play);
            } else {
                button1 = null;
            }
            if (button1 != null) {
                ((ImageButton) button1).setImageResource(R.drawable.ic_play_arrow_black_24dp);
            }

            final View view2 = N;
            if (view2 != null) {
                button2 = view2.findViewById(R.id.next);
            } else {
                button2 = null;
            }
            if (button2 != null) {
                // 0 is View.VISIBLE. Next and previous come back once playback stops.
                button2.setVisibility(0);
            }

            final View view3 = N;
            final View view3ImageButton;
            if (view3 != null) {
                view3ImageButton = view3.findViewById(R.id.prev);
            } else {
                view3ImageButton = null;
            }
            if (view3ImageButton != null) {
                view3ImageButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public static void applyDisabledTint(final ImageButton button) {
        Drawable d = button.getDrawable();
        i_2.d(d, "button.drawable");
        // Mutating first keeps the tint on this button's drawable and away from other users of the
        // same resource.
        d.mutate();
        // Callers must set the enabled state before calling, because the tint is derived from it.
        if (button.isEnabled()) {
            d.setColorFilter(null);
        } else {
            ColorMatrix matrix = new ColorMatrix();
            // Color channels stay unchanged and alpha is scaled to 30%, so a disabled button looks
            // faded.
            matrix.setScale(1f, 1f, 1f, 0.3f);
            d.setColorFilter(new ColorMatrixColorFilter(matrix));
        }
    }


    public final void updatePreview() {
        // An empty session clears the preview and the selection even while no view exists. The
        // view check below only guards the rendering.
        if (SessionHolder.currentSession.getCount() == 0) {
            AppCompatImageView appCompatImageView = imageView;
            i_2.b(appCompatImageView);
            appCompatImageView.setImageBitmap(null);
            AppCompatImageView appCompatImageView2 = imageView;
            i_2.b(appCompatImageView2);
            appCompatImageView2.invalidate();
            SessionHolder.currentSession.selectedImage = -1;
            return;
        }
        if (N() == null) {
            return;
        }

        AppCompatImageView appCompatImageView3 = imageView;
        i_2.b(appCompatImageView3);
        final MorphDocument currentSession = SessionHolder.currentSession;
        final float frame = (float) currentFrame;
        final int lastIndex = currentSession.getCount() - 1;
        final int frames = this.framesPerItem;
        // The morph position is a fraction of the whole sequence. With 4 images, lastIndex is 3
        // and the divisor is 60, so frame 30 renders halfway, 0.5.
        appCompatImageView3.setImageBitmap(currentSession.getMorphedBitmap(frame / (float) (lastIndex * frames), previewSize, false, false, VideoPrefs.getAspect(u0())));
        AppCompatImageView appCompatImageView4 = imageView;
        i_2.b(appCompatImageView4);
        appCompatImageView4.postInvalidate();



        final MorphDocument morphDocument = SessionHolder.currentSession;
        final int selectedImage = morphDocument.selectedImage;
        // Each image owns 20 frames, so frame 30 selects image 1. The strip is only refreshed when
        // this crosses into another image.
        morphDocument.selectedImage = currentFrame / framesPerItem;
        if (selectedImage != morphDocument.selectedImage) {
            t0().runOnUiThread(new FragmentUpdateTask(this, selectedImage, 0));
        }
    }

    public final void updateToolbar() {
        if (N == null) {
            return;
        }

        ImageButton nextButton = (ImageButton) v0().findViewById(R.id.next);
        ImageButton playButton = (ImageButton) v0().findViewById(R.id.play);
        ImageButton prevButton = (ImageButton) v0().findViewById(R.id.prev);
        ImageButton newButton = (ImageButton) v0().findViewById(R.id.new_project);
        ImageButton openButton = (ImageButton) v0().findViewById(R.id.project);
        ImageButton editButton = (ImageButton) v0().findViewById(R.id.edit);
        ImageButton audioButton = (ImageButton) v0().findViewById(R.id.audio);
        ImageButton playAudioButton = (ImageButton) v0().findViewById(R.id.play_audio);
        TextView audioFile = (TextView) v0().findViewById(R.id.audio_file);
        ImageView audioIcon = (ImageView) v0().findViewById(R.id.audio_icon);
        // No images: navigation, audio row and strip are hidden, actions that need a session are
        // disabled, and the splash is shown.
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
            // With one image the audio row and strip show, but there is nothing to step through,
            // and the splash stays up.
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
        final String string;
        // This runs after the count branches on purpose. An empty label hides the play-audio
        // button even when the branch above showed it.
        if (SessionHolder.currentSession.label.length() == 0) {
            playAudioButton.setVisibility(View.INVISIBLE);
            string = u0().getString(R.string.none);
        } else {
            playAudioButton.setVisibility(View.VISIBLE);
            string = y7.a.w(new File(SessionHolder.currentSession.label));
        }
        audioFile.setText(string);
    }

    @Override
    public final boolean i0(MenuItem item) {
        i_2.e(item, "item");
        final int itemId = item.getItemId();
        if (itemId != R.id.id_create_video) {
            if (itemId == R.id.id_video_settings) {
                final VideoParamsDialogHelper videoParamsDialogHelper = new VideoParamsDialogHelper();
                videoParamsDialogHelper.showVideoParamsDialog(t0(), null);
            }
        } else {
            stopPlayback();
            final int count = SessionHolder.currentSession.getCount();
            // A video needs at least two images. Fewer only shows the splash text as a toast.
            if (count < 2) {
                Toast.makeText(u0(), R.string.splash, Toast.LENGTH_LONG).show();

            } else {
                z_2.d(this).i(R.id.action_FirstFragment_to_VideoFragment);
            }
        }
        // Both menu actions report false.
        return false;
    }

    @Override
    public final void onCancelled() {
        final RecyclerView.e_2 adapter = getStripView().getAdapter();
        if (adapter != null) {
            adapter.e();
        }

        if (imageView != null) {
            final int count = SessionHolder.currentSession.getCount();
            // Selects the last image. In an empty session this gives -1, and updatePreview then
            // clears the preview.
            SessionHolder.currentSession.selectedImage = count - 1;
            // With framesPerItem 20, image 3 maps to frame 60.
            currentFrame = SessionHolder.currentSession.selectedImage * framesPerItem;
            updatePreview();
        }
        updateToolbar();
    }


    @Override
    public final void onFirstChoice() {
        z_2.d(this).i(R.id.action_FirstFragment_to_EditFragment);
    }

    @Override
    public final void onSecondChoice() {
        final int selectedImage = SessionHolder.currentSession.selectedImage;
        // The removal is reported to the strip before the face menu runs, so the list matches the
        // document when the menu reads it.
        SessionHolder.currentSession.removeImage(selectedImage);
        final RecyclerView.e_2 adapter = getStripView().getAdapter();
        if (adapter != null) {
            adapter.a.e(selectedImage);
        }
        SessionHolder.currentSession.showFaceMenu(u0(), this);
        final RecyclerView.e_2 adapter2 = getStripView().getAdapter();
        if (adapter2 != null) {
            // The selection may have changed during the face menu, so the new one is refreshed
            // separately.
            adapter2.a.e(SessionHolder.currentSession.selectedImage);
        }
        updatePreview();
    }

    @Override
    public final void onError() {
        final RecyclerView.e_2 adapter = getStripView().getAdapter();
        if (adapter != null) {
            adapter.e();
        }
        // onCancelled also reselects the last image and rebuilds the toolbar.
        onCancelled();
    }

    @Override
    public final void onDone() {
        updateToolbar();
        updatePreview();

    }
    public final void hideProgressBar() {
        View root2 = N;
        View progressView;
        if (root2 != null) {
            progressView = root2.findViewById(R.id.progressBar);
        } else {
            progressView = null;
        }
        if (progressView != null) {
            progressView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onFinished() {
        hideProgressBar();
        // The progress bar is hidden before the face menu appears.
        SessionHolder.currentSession.showFaceMenu(u0(), this);
    }

    @Override // androidx.fragment.app.o_2
    public final void Z(final Bundle bundle) {
        super.Z(bundle);

        z0();
    }

    @Override // androidx.fragment.app.o_2
    public final void a0(final Menu menu, final MenuInflater menuInflater) {
        i_2.e(menu, "menu");
        i_2.e(menuInflater, "inflater");
        menuInflater.inflate(R.menu.menu_first, menu);
    }

    @Override // androidx.fragment.app.o_2
    public final void j0() {

        L = true;
        if (mediaPlayer == null) {
            return;
        }
        // A playing player is stopped before release. Either way the field is nulled so a later
        // call does nothing.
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
    public final void p0(final View view, final Bundle bundle) {
        i_2.e(view, "view");
        // Reopens the session from a project picked in the projects screen
        final class ProjectResultListener extends j implements p_2 {
            @Override
            public final Object d(Object key, Object result) {
                String requestKey = (String) key;
                BaseBundle resultBundle = (Bundle) result;
                i_2.e(requestKey, "requestKey");
                i_2.e(resultBundle, "bundle");
                String projectPath = resultBundle.getString("projectPath");
                FirstFragment fragment = FirstFragment.this;
                if (projectPath != null) {
                    // The old session is closed before a new document replaces it.
                    SessionHolder.currentSession.close();
                    (SessionHolder.currentSession = new MorphDocument()).openProject(projectPath);
                    RecyclerView.e_2 adapter = fragment.getStripView().getAdapter();
                    if (adapter != null) {
                        adapter.e();
                    }
                    // An empty project leaves nothing selected. Otherwise the first image is
                    // selected and playback starts at frame 0.
                    if (SessionHolder.currentSession.getCount() > 0) {
                        SessionHolder.currentSession.selectedImage = 0;
                    } else {
                        SessionHolder.currentSession.selectedImage = -1;
                    }
                    fragment.currentFrame = 0;
                    fragment.updatePreview();
                    fragment.updateToolbar();
                }
                return q7.f.a;
            }

            public ProjectResultListener() {
                super(2);
            }
        }
        ProjectResultListener projectResultListener = new ProjectResultListener();
        P().b0("openProject", this, new b0_2(projectResultListener));
        final class EditResultListener extends j implements p_2 {
            @Override
            public final Object d(Object key, Object result) {
                String requestKey = (String) key;
                Bundle resultBundle = (Bundle) result;
                i_2.e(requestKey, "requestKey");
                i_2.e(resultBundle, "bundle");
                MorphDocument document = SessionHolder.currentSession;
                FirstFragment fragment = FirstFragment.this;
                document.showFaceMenu(fragment.u0(), fragment);
                return q7.f.a;
            }

            public EditResultListener() {
                super(2);
            }
        }
        EditResultListener editResultListener = new EditResultListener();
        P().b0("editImage", this, new b0_2(editResultListener));
        // Saved state is only present on recreation. The keys must match those written in m0.
        if (bundle != null) {
            currentFrame = bundle.getInt("curFrame");
            MorphDocument document = SessionHolder.currentSession;
            String docPath = bundle.getString("docPath");
            // Without a saved path the current session is kept as it is.
            if (docPath != null) {
                document.openProject(docPath);
            }
        }

        final ImageButton imageButton = view.findViewById(R.id.new_project);
        imageButton.setOnClickListener(new ResetClickListener(this));
        final ImageButton imageButton2 = view.findViewById(R.id.project);
        imageButton2.setOnClickListener(new OpenProjectsListener(this));
        final ImageButton imageButton3 = view.findViewById(R.id.edit);
        imageButton3.setOnClickListener(new OpenEditListener(this));
        final ImageButton imageButton4 = view.findViewById(R.id.audio);
        imageButton4.setOnClickListener(new AudioPickerClickListener(this));
        final View picture = view.findViewById(R.id.picture);
        final ImageButton imageButton5 = (ImageButton) picture;
        imageButton5.setOnClickListener(new com.google.android.material.datepicker.q(1, this));
        final ImageButton imageButton6 = view.findViewById(R.id.camera);
        imageButton6.setOnClickListener(new CameraPermissionClickListener(this));
        final View strip = view.findViewById(R.id.strip);
        i_2.d(strip, "view.findViewById<RecyclerView>(R.id.strip)");
        stripView = (RecyclerView) strip;
        N();
        final LinearLayoutManager layoutManager = new LinearLayoutManager(0);
        getStripView().setLayoutManager(layoutManager);
        final MorphItemAdapter adapter = new MorphItemAdapter(N(),this);
        adapter.listener = this;
        getStripView().setAdapter(adapter);
        final SwipeTouchCallback touchCallback = new SwipeTouchCallback(adapter);
        final n_2 itemTouchHelper = new n_2(touchCallback);
        this.itemTouchHelper = itemTouchHelper;
        // Attach the drag helper to the strip, detaching it from any previous view
        final RecyclerView recyclerView = getStripView();
        // Reattaching is skipped when the helper already serves this strip. Otherwise listeners,
        // animations, the velocity tracker and the gesture detector of the old view are released
        // before the helper binds to the new one.
        final RecyclerView previousView = itemTouchHelper.r;
        if (previousView != recyclerView) {
            RecyclerView.q itemTouchListener = itemTouchHelper.z;
            if (previousView != null) {
                previousView.W(itemTouchHelper);
                RecyclerView attachedView = itemTouchHelper.r;
                attachedView.v.remove(itemTouchListener);
                if (attachedView.w == itemTouchListener) {
                    attachedView.w = null;
                }
                ArrayList childListeners = itemTouchHelper.r.H;
                if (childListeners != null) {
                    childListeners.remove(itemTouchHelper);
                }
                ArrayList recoverAnimations = itemTouchHelper.p;
                int size = recoverAnimations.size();
                while (--size >= 0) {
                    n_2.f recoverAnimation = (n_2.f) recoverAnimations.get(0);
                    RecyclerView currentView = itemTouchHelper.r;
                    RecyclerView.b0_2 viewHolder = recoverAnimation.e;
                    itemTouchHelper.m.a(currentView, viewHolder);
                }
                recoverAnimations.clear();
                itemTouchHelper.w = null;
                VelocityTracker velocityTracker = itemTouchHelper.t;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    itemTouchHelper.t = null;
                }
                n_2.e_2 gestureListener = itemTouchHelper.y;
                if (gestureListener != null) {
                    gestureListener.h = false;
                    itemTouchHelper.y = null;
                }
                if (itemTouchHelper.x != null) {
                    itemTouchHelper.x = null;
                }
            }
            itemTouchHelper.r = recyclerView;
            Resources resources = recyclerView.getResources();
            // Swipe escape thresholds come from dimension resources, so they scale with screen
            // density.
            itemTouchHelper.f = resources.getDimension(R.dimen.item_touch_helper_swipe_escape_velocity);
            itemTouchHelper.g = resources.getDimension(R.dimen.item_touch_helper_swipe_escape_max_velocity);
            // Touch slop is read from the new view's context, because it can differ between
            // displays.
            itemTouchHelper.q = ViewConfiguration.get(itemTouchHelper.r.getContext()).getScaledTouchSlop();
            itemTouchHelper.r.g(itemTouchHelper);
            itemTouchHelper.r.v.add(itemTouchListener);
            RecyclerView attachedView = itemTouchHelper.r;
            if (attachedView.H == null) {
                attachedView.H = new ArrayList<>();
            }
            attachedView.H.add(itemTouchHelper);
            itemTouchHelper.y = itemTouchHelper.new e_2();
            Context context = itemTouchHelper.r.getContext();
            n_2.e_2 gestureListener = itemTouchHelper.y;
            itemTouchHelper.x = new g_2(context, gestureListener);
        }
        imageView = (AppCompatImageView) view.findViewById(R.id.imageView);
        final ImageButton imageButton7 = view.findViewById(R.id.play);
        imageButton7.setOnClickListener(new x_2(2, this));
        final ImageButton imageButton8 = view.findViewById(R.id.next);
        imageButton8.setOnClickListener(new l7.b_2(1, this));
        final ImageButton imageButton9 = view.findViewById(R.id.prev);
        imageButton9.setOnClickListener(new MultiActionClickListener(0, this));
        final android.widget.ImageButton imageButton10 = view.findViewById(R.id.play_audio);
        imageButton10.setOnClickListener(new y5.a(2, this));
        updateToolbar();
        updatePreview();

        if (L() != null) {
            final Intent intent = t0().getIntent();
            final Bundle extras = intent.getExtras();
            final String action = intent.getAction();
            intent.getType();
            // A single shared stream and a list of shared streams both end in one
            // StoragePermissionRequest. It is stored in PermissionHelper.callback, and k0 matches
            // it by request code.
            if ("android.intent.action.SEND".equals(action)) {
                boolean b = false;
                if (extras != null && extras.containsKey("android.intent.extra.STREAM")) {
                    b = true;
                }
                if (b) {
                    try {
                        final Uri uri = (Uri) extras.getParcelable("android.intent.extra.STREAM");
                        if (uri != null) {
                            final ArrayList<Uri> uris = new ArrayList<>();
                            uris.add(uri);
                            final View viewById = this.v0().findViewById(R.id.bottomToolbar);
                            PermissionHelper.callback = new StoragePermissionRequest(
                                    this, new String[]{
                                    "android.permission.WRITE_EXTERNAL_STORAGE",
                                    "android.permission.READ_EXTERNAL_STORAGE"
                            }, viewById, this, uris);
                        }
                    } catch (Throwable t) {
                    }
                }
            }
            if ("android.intent.action.SEND_MULTIPLE".equals(action)) {
                final ArrayList parcelableArrayListExtra = intent.getParcelableArrayListExtra("android.intent.extra.STREAM");
                // Null entries are dropped, so the request may carry fewer URIs than were shared.
                if (parcelableArrayListExtra != null && parcelableArrayListExtra.size() > 0) {
                    try {
                        final ArrayList uris = new ArrayList();
                        for (final Parcelable next : (ArrayList<Parcelable>) parcelableArrayListExtra) {
                            final Uri uri = (Uri) next;
                            if (uri != null) {
                                uris.add(uri);
                            }
                        }
                        final View viewById2 = this.v0().findViewById(R.id.bottomToolbar);
                        PermissionHelper.callback = new StoragePermissionRequest(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, viewById2, this, uris);
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    @Override
    public final void onProgress(int imageIndex) {
        SessionHolder.currentSession.selectedImage = imageIndex;
        // Moves playback to the first frame of the reported image.
        currentFrame = imageIndex * framesPerItem;
        updatePreview();
    }

    @Override
    public final void onResult(MorphItemAdapter.ItemViewHolder holder) {
        n_2 itemTouchHelper = this.itemTouchHelper;
        if (itemTouchHelper != null) {
            i_2.b(holder);
            // Start dragging the item, provided the callback allows dragging
            RecyclerView recyclerView = itemTouchHelper.r;
            int flags = itemTouchHelper.m.b(recyclerView);
            WeakHashMap<View, l0_2> animatorMap = e0.a_4;
            int layoutDirection = e0.e_2.d(recyclerView);
            // Relative START/END bits (0x10 and 0x20 in each byte) become absolute LEFT/RIGHT for
            // the strip's layout direction. Left-to-right shifts by two, so START 0x10 becomes
            // LEFT 0x04. Right-to-left shifts by one first, so START lands on RIGHT 0x08 and END
            // lands on LEFT.
            int relativeFlags = flags & 0x303030;
            if (relativeFlags != 0) {
                int absoluteFlags = flags & ~relativeFlags;
                int shiftedFlags;
                if (layoutDirection == 0) {
                    shiftedFlags = relativeFlags >> 2;
                } else {
                    int halfShifted = relativeFlags >> 1;
                    absoluteFlags |= ~0x303030 & halfShifted;
                    shiftedFlags = (halfShifted & 0x303030) >> 2;
                }
                flags = absoluteFlags | shiftedFlags;
            }
            String message;
            // Drag direction flags sit in the third byte. A callback that allows no drag direction
            // only gets logged, and no drag starts.
            if ((0xff0000 & flags) == 0) {
                message = "Start drag has been called but dragging is not enabled";
            } else {
                // Dragging can only start for a holder inside the strip this helper is attached
                // to. Otherwise the call is logged and ignored.
                if (holder.h.getParent() == itemTouchHelper.r) {
                    VelocityTracker velocityTracker = itemTouchHelper.t;
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                    }
                    // Each drag gets a fresh velocity tracker, so speed left over from an earlier
                    // gesture cannot carry into this one.
                    itemTouchHelper.t = VelocityTracker.obtain();
                    itemTouchHelper.i = 0.0F;
                    itemTouchHelper.h = 0.0F;
                    // Action state 2 is the drag state, as opposed to swipe.
                    itemTouchHelper.r(holder, 2);
                    return;
                }
                message = "Start drag has been called with a view holder which is not a child of the RecyclerView which is controlled by this ItemTouchHelper.";
            }
            Log.e("ItemTouchHelper", message);
        }
    }

    @Override
    public final void onProgress2(int projectedImage) {
        if (imageView == null) {
            return;
        }
        currentFrame = framesPerItem * projectedImage;
        updatePreview();
        final MorphDocument morphDocument = SessionHolder.currentSession;
        final int selectedImage = morphDocument.selectedImage;
        morphDocument.selectedImage = projectedImage;
        if (selectedImage != -1) {
            RecyclerView.e_2 eVar = getStripView().getAdapter();
            if (eVar != null) {

                eVar.f(selectedImage);
            }
        }
        RecyclerView.e_2 eVar = getStripView().getAdapter();
        if (eVar != null) {
            eVar.f(projectedImage);
        }
    }

    @Override
    public final void onDone2() {
        final View progressBar;
        View root = N;
        if (root != null) {
            progressBar = root.findViewById(R.id.progressBar);
        } else {
            progressBar = null;
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void X(int requestCode, int resultCode, Intent data) {

        do {
            // -1 is Activity.RESULT_OK. Any other result, or an unhandled request code, breaks out
            // to the superclass.
            if (resultCode != -1) {
                break;
            }
            if (requestCode != 1309) {
                if (requestCode != 1310) {
                    if (requestCode != 1311) {
                        break;
                    }

                    // Only the first clip item is used when several are returned.
                    if (data == null) {
                        return;
                    }
                    Uri uri;
                    if (data.getClipData() != null) {
                        ClipData clipData = data.getClipData();
                        if (clipData == null) {
                            return;
                        }
                        uri = clipData.getItemAt(0).getUri();
                        i_2.d(uri, "clipData.getItemAt(0).uri");
                    } else {
                        uri = data.getData();
                        if (uri == null) {
                            return;
                        }
                    }
                    MorphDocument morphDocument = SessionHolder.currentSession;
                    final u activity = t0();

                    View view = N;
                    View progressBar;
                    if (view != null) {
                        progressBar = view.findViewById(R.id.progressBar);

                    } else {
                        progressBar = null;
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    // Extraction runs off the UI thread with the progress bar shown. Its
                    // completion arrives through this fragment's callbacks.
                    new Thread(new AudioExtractTask(activity, uri, morphDocument, this)).start();
                    return;

                }
                final String msg = app.animation.AppUtils.pendingMessage;
                float angle = 0f;
                try {
                    // EXIF orientation 3, 6 and 8 map to 180, 90 and 270 degrees. Any other value,
                    // or an unreadable file, leaves the image unrotated.
                    final ExifInterface exif = new ExifInterface(msg);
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
                if (angle != 0f) {
                    final Bitmap decodeFile = BitmapFactory.decodeFile(msg);
                    if (decodeFile != null) {
                        try {
                            final Matrix matrix = new Matrix();
                            matrix.postRotate(angle, 0f, 0f);
                            final Bitmap bitmap = Bitmap.createBitmap(decodeFile, 0, 0, decodeFile.getWidth(), decodeFile.getHeight(), matrix, true);
                            i_2.d(bitmap, "createBitmap(bm, 0, 0, w, h, m, true)");
                            decodeFile.recycle();
                            // The file is overwritten in place as JPEG quality 75, so the later
                            // load reads upright pixels. Any failure, including running out of
                            // memory, leaves the file as it was, and it is still loaded.
                            final OutputStream stream = new FileOutputStream(new File(msg));
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream);
                            stream.close();
                        } catch (Exception ex2) {
                        } catch (OutOfMemoryError outOfMemoryError) {
                        }
                    }
                }
                final ArrayList<Uri> photoUris = new ArrayList<Uri>();
                photoUris.add(Uri.fromFile(new File(app.animation.AppUtils.pendingMessage)));
                SessionHolder.currentSession.loadImages(t0(), photoUris, this);
                return;

            }
            if (data == null) {
                return;
            }
            if (data.getClipData() != null) {
                final ClipData clipData2 = data.getClipData();
                if (clipData2 != null) {
                    final ArrayList<Uri> pickedUris = new ArrayList<Uri>();
                    // Every clip item is loaded, in the order it was returned.
                    for (int itemCount = clipData2.getItemCount(), i = 0; i < itemCount; ++i) {
                        final Uri uri2 = clipData2.getItemAt(i).getUri();
                        i_2.d(uri2, "item.uri");
                        pickedUris.add(uri2);
                    }
                    SessionHolder.currentSession.loadImages(t0(), pickedUris, this);
                }
                return;
            }
            final Uri pickedUri = data.getData();
            if (pickedUri != null) {
                final ArrayList<Uri> singleUri = new ArrayList<Uri>();
                singleUri.add(pickedUri);
                SessionHolder.currentSession.loadImages(t0(), singleUri, this);
            }
            return;

        } while (false);
        super.X(requestCode, resultCode, data);
    }


    @Override
    public final void k0(final int n, final String[] array, final int[] array2) {
        i_2.e(array, "permissions");
        PermissionHelper.PermissionRequest callback = PermissionHelper.callback;
        // Results for any other request code, or with no pending request, are ignored.
        if (callback != null && callback.requestCode == n) {
            final int length = array.length;
            int i = 0;
            boolean b = true;
            while (i < length) {
                // 0 is PERMISSION_GRANTED. One refusal is enough to show the no-permission dialog.
                // An empty result counts as all granted.
                if (array2[i] != 0) {
                    b = false;
                    break;
                }
                ++i;
            }
            if (b) {
                PermissionHelper.callback.onAllGrantedWithFragment(this);
            } else {
                final Activity activity = this.L();
                final OkClickListener okClickListener = new OkClickListener();
                new AlertDialog.Builder(activity)
                        .setTitle(activity.getTitle())
                        .setMessage(R.string.no_permission)
                        .setPositiveButton(android.R.string.ok, okClickListener).show();
            }
        }
    }

    @Override
    public final View b0(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        i_2.e(layoutInflater, "inflater");
        return layoutInflater.inflate(R.layout.fragment_first, viewGroup, false);
    }


    @Override
    public final void m0(final Bundle bundle) {
        // These keys must match the ones p0 reads back.
        bundle.putInt("curFrame", currentFrame);
        MorphDocument document = SessionHolder.currentSession;
        bundle.putString("docPath", document.docPath);
    }
}
