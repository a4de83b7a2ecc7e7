/*
 * Edits the current session's selected image as a FaceCrop, which this fragment shares with an
 * EditImageView. onViewCreated builds or restores that FaceCrop and shows either the whole source
 * image or its cropped bitmap, depending on the view's full mode. It then wires the mode, zoom,
 * rotate and deselect buttons to onClick. update() keeps the deselect button and mode icon in line
 * with the view's state. The OK menu item saves the crop to disk and into the session, posts a
 * fragment result and navigates away. check() lets a caller ask whether unsaved changes should
 * trigger a save prompt.
 */
package com.calroren.facemorphing;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import app.animation.FaceCrop;
import app.animation.ImageViewCallbackAdapter;
import app.animation.ImageZoomController;
import app.animation.MorphDocument;
import app.animation.SaveConfirmListener;
import app.animation.DiscardChangesListener;
import app.animation.SessionHolder;
import app.animation.Updatable;
import app.animation.ValidityCheck;
import app.animation.BitmapCache;

import java.io.File;
import java.io.FileOutputStream;

public final class EditFragment extends Fragment implements View.OnClickListener, ValidityCheck, Updatable {

    public FaceCrop morphImage;
    public EditImageView editImageView;
    public ImageButton cropFaceButton;
    public ImageButton zoomInButton;
    public ImageButton zoomOutButton;
    public ImageButton rotateLeftButton;
    public ImageButton rotateRightButton;
    public ImageButton deselectButton;


    /**
     * The modified and incomplete flags are cleared before the early return, so they are reset
     * even when no image is selected. The JPEG is written only when a cropped bitmap loads, but
     * the session entry is replaced and saved either way.
     */
    public void saveEditedImage() {
        try {
            BitmapCache.clearPool();
            if (morphImage != null) {
                morphImage.modified = false;
            }
            if (morphImage != null) {
                morphImage.incomplete = false;
            }
            final MorphDocument currentSession = SessionHolder.currentSession;
            // A selectedImage of -1 is treated as "nothing selected", so nothing is written.
            if (currentSession.selectedImage == -1 || morphImage == null) {
                return;
            }
            morphImage.modified = false;
            final Bitmap croppedBitmap = morphImage.loadCroppedBitmap();
            if (null != croppedBitmap) {
                // try-with-resources closes the stream even if compress throws. The file at
                // filePath is overwritten with quality 85 on JPEG's 0–100 scale.
                try (FileOutputStream out = new FileOutputStream(new File(morphImage.filePath))) {
                    croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                }
            }
            // Replaces the list entry at the selected index in place, so its position in the
            // session is kept before save() persists it.
            currentSession.images.set(currentSession.selectedImage, morphImage);
            currentSession.save();
        } catch (Throwable thrown) {
            // Any failure, including a checked IOException from the stream, reaches the caller as
            // its original type rather than wrapped.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void update() {
        // Called before the view exists, this does nothing.
        if (editImageView == null)
            return;
        if (deselectButton != null) {
            final FaceCrop editedImage = editImageView.morphImage;
            // Show the deselect button only while something is selected.
            boolean hasSelection;
            // Full mode tracks selection with the pending flag, and crop mode by a non-null
            // activePart. Deselect clears both for that reason.
            if (editImageView.fullMode) {
                hasSelection = editedImage.pending;
            } else {
                hasSelection = editedImage != null && editedImage.activePart != null;
            }
            deselectButton.setVisibility(hasSelection ? View.VISIBLE : View.INVISIBLE);
        }
        // The crop button's icon follows the current mode: the face icon in full mode, the crop
        // icon otherwise.
        if (editImageView != null) {
            if (editImageView.getMFullMode()) {
                if (cropFaceButton != null) {
                    cropFaceButton.setImageResource(R.drawable.ic_face_black_24dp);
                }
            } else {
                if (cropFaceButton != null) {
                    cropFaceButton.setImageResource(R.drawable.ic_crop_black_24dp);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Only the OK item is handled. The image is saved first, then the result "saved" is posted
        // under key "editImage" to the parent fragment manager before navigating back to the first
        // fragment.
        if (item.getItemId() == R.id.id_ok) {
            saveEditedImage();
            Bundle result = new Bundle();
            result.putString("result", "saved");
            getParentFragmentManager().setFragmentResult("editImage", result);
            NavHostFragment.findNavController(this).navigate(R.id.action_EditFragment_to_FirstFragment);
        }
        // Returning false even after handling lets normal menu processing continue.
        return false;
    }

    @Override
    public void onClick(View view) {
        // Boxing the id lets a null view yield null, which fails every comparison below and
        // reaches the final return. Each nested level tests one button id, like a switch.
        Integer id = view != null ? view.getId() : null;
        if (id == null || id != R.id.crop_face) {
            if (id == null || id != R.id.zoom_in) {
                if (id == null || id != R.id.zoom_out) {
                    if (id == null || id != R.id.rotate_left) {
                        if (id == null || id != R.id.rotate_right) {
                            if (id == null || id != R.id.deselect) {
                                return;
                            }
                            // After pending and activePart are cleared, the redraw removes the
                            // selection, and the updateButtons callback lets update() hide this
                            // button.
                            if (editImageView != null) {
                                if (editImageView.morphImage != null) {
                                    editImageView.morphImage.activePart = null;
                                    editImageView.morphImage.pending = false;
                                }
                                editImageView.postInvalidate();
                                if (editImageView.updateButtons != null)
                                    editImageView.updateButtons.update();
                            }
                            return;
                        }
                        if (editImageView != null) {
                            // Rotate right passes +1 and rotate left passes −1 to the same method.
                            editImageView.rotateFeatures(1);
                        }
                        return;
                    }
                    if (editImageView != null) {
                        editImageView.rotateFeatures(-1);
                    }
                    return;
                }
                if (editImageView != null) {
                    if (editImageView.morphImage != null) {
                        // Zoom out scales by 0.97 and zoom in by 1.03, in the current mode. Steps
                        // do not cancel exactly: 1.03 × 0.97 = 0.9991, and two zoom-ins give
                        // 1.0609.
                        editImageView.morphImage.scale(1.0f - 0.03f, editImageView.fullMode, true);
                    }
                    editImageView.postInvalidate();
                    return;
                }
                return;
            }
            if (editImageView != null) {
                if (editImageView.morphImage != null) {
                    editImageView.morphImage.scale(1.0f + 0.03f, editImageView.fullMode, true);
                }
                editImageView.postInvalidate();
                return;
            }
            return;
        }
        if (editImageView != null) {
            // The crop_face button switches between full-image and crop mode.
            editImageView.toggleFullMode();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the OK item from menu_edit never
        // appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_edit, menu);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.fragment_edit, container, false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Before the view is created nothing is stored, so a later restore finds neither key.
        // getBoolean then defaults fullMode to false, and morphImage comes back null.
        if (editImageView == null) return;
        outState.putBoolean("fullMode", editImageView.getMFullMode());
        // putSerializable takes a Serializable, so FaceCrop must stay serializable for state
        // restore to compile and work.
        outState.putSerializable("morphImage", morphImage);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Bitmap workingImage;
        editImageView = view.findViewById(R.id.imageView);
        // On restore, the mode is set before the bitmap choice below, because that choice depends
        // on it. A fresh start builds a new FaceCrop from the session's selected image.
        if (savedInstanceState != null) {
            assert editImageView != null;
            editImageView.setMFullMode(savedInstanceState.getBoolean("fullMode"));
            morphImage = (FaceCrop) savedInstanceState.getSerializable("morphImage");
        } else
            morphImage = new FaceCrop(SessionHolder.currentSession.getImage(SessionHolder.currentSession.selectedImage));
        // A null image (for example, state saved before the view existed) leaves the screen
        // instead of editing nothing.
        if (morphImage == null) {
            if (getActivity() != null)
                getActivity().onBackPressed();
            return;
        }
        BitmapCache.clearPool();
        assert editImageView != null;
        // Full mode shows the undecoded source from imagePath, while crop mode shows only the
        // cropped region.
        if (editImageView.getMFullMode()) {
            workingImage = BitmapFactory.decodeFile(morphImage.imagePath);
        } else {
            workingImage = morphImage.loadCroppedBitmap();
        }
        // A missing or undecodable file backs out rather than showing an empty editor.
        if (workingImage == null) {
            if (getActivity() != null)
                getActivity().onBackPressed();
            return;
        }
        if (editImageView != null) {
            editImageView.setImageBitmap(workingImage);
        }
        if (editImageView != null) {
            editImageView.setMImage(morphImage);
        }
        if (editImageView != null) {
            editImageView.setUpdateBtn(this);
        }
        // Each button is looked up and wired only if present in the layout. onClick tells them
        // apart by view id.
        cropFaceButton = view.findViewById(R.id.crop_face);
        zoomInButton = view.findViewById(R.id.zoom_in);
        zoomOutButton = view.findViewById(R.id.zoom_out);
        rotateLeftButton = view.findViewById(R.id.rotate_left);
        rotateRightButton = view.findViewById(R.id.rotate_right);
        deselectButton = view.findViewById(R.id.deselect);
        if (cropFaceButton != null) {
            cropFaceButton.setOnClickListener(this);
        }
        if (zoomInButton != null) {
            zoomInButton.setOnClickListener(this);
        }
        if (zoomOutButton != null) {
            zoomOutButton.setOnClickListener(this);
        }
        if (rotateLeftButton != null) {
            rotateLeftButton.setOnClickListener(this);
        }
        if (rotateRightButton != null) {
            rotateRightButton.setOnClickListener(this);
        }
        if (deselectButton != null) {
            deselectButton.setOnClickListener(this);
        }
        ImageViewCallbackAdapter imageViewCallback = new ImageViewCallbackAdapter();
        ViewGroup container = view.findViewById(R.id.root);
        DecelerateInterpolator interpolator = ImageZoomController.DECELERATE_INTERPOLATOR;
        assert editImageView != null;
        // The controller drives zoom on editImageView within the root container, and the view
        // itself receives user gesture and scale events.
        ImageZoomController zoomController = new ImageZoomController(editImageView, container);
        zoomController.listener = imageViewCallback;
        zoomController.userGestureListener = editImageView;
        zoomController.userScaleListener = editImageView;
        // An incomplete image starts in the opposite mode from the one just loaded. The view's
        // toggle handles the switch, and saveEditedImage later clears the flag.
        if (morphImage.incomplete) {
            if (editImageView != null) {
                editImageView.toggleFullMode();
            }
        }
        // Sets the deselect button and mode icon for the initial state.
        update();
    }

    @Override
    public boolean check() {
        if (morphImage == null) return false;
        if (!morphImage.modified) {
            return false;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        String string = requireContext().getString(R.string.ask_save_edit);
        builder.setMessage(string);
        builder.setPositiveButton(requireContext().getString(R.string.yes), new SaveConfirmListener(this));
        builder.setNegativeButton(requireContext().getString(R.string.no), new DiscardChangesListener(this));
        builder.show();
        return true;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so no throws clause is needed. The
        // method never returns; its return type only lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }

    public static final int DEFAULT_MODE = 0;
}
