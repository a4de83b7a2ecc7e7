package app.animation;

import android.app.AlertDialog;
import android.view.View;

import com.calroren.facemorphing.FirstFragment;
import com.calroren.facemorphing.R;

import java.io.File;
import java.io.IOException;

import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Opens a single-choice dialog of bundled audio assets for the current session.
 */
public final class AudioPickerClickListener implements View.OnClickListener {
    public final FirstFragment fragment;

    public AudioPickerClickListener(FirstFragment firstFragment) {
        this.fragment = firstFragment;
    }

    @Override
    public final void onClick(View view) {
        String[] list;
        try {
            list = fragment.requireActivity().getAssets().list("Audio");
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
        // If the asset folder cannot be listed, no dialog is shown.
        if (list != null) {
            fragment.initialSelection = -1;
            // Item layout: "none" at 0, assets at 1..n, "load" at n+1. Example: 3 assets give 5
            // items, with "load" at index 4.
            CharSequence[] charSequenceArr = new CharSequence[(list.length + 2)];
            for (int i2 = 0; i2 < charSequenceArr.length; i2++) {
                charSequenceArr[i2] = "";
            }
            String label = SessionHolder.currentSession.label;
            String string = fragment.requireActivity().getString(R.string.none);
            Intrinsics.checkNotNullExpressionValue(string, "requireActivity().getString(R.string.none)");
            charSequenceArr[0] = string;
            int length = list.length;
            int i3 = 0;
            while (i3 < length) {
                String part = list[i3];
                i3++;
                charSequenceArr[i3] = FilesKt.getNameWithoutExtension(new File(part));
                // Matches the session label against the raw asset name, not against the display
                // name.
                if (part.compareTo(label) == 0) {
                    fragment.initialSelection = i3;
                }
            }
            int length2 = list.length + 1;
            String string2 = fragment.requireActivity().getString(R.string.load);
            Intrinsics.checkNotNullExpressionValue(string2, "requireActivity().getString(R.string.load)");
            charSequenceArr[length2] = string2;
            // With no match, an empty label selects "none". A non-empty label that is not an asset
            // is taken to be a loaded file, so "load" is preselected.
            if (fragment.initialSelection == -1) {
                if (label.length() == 0) {
                    fragment.initialSelection = 0;
                } else {
                    fragment.initialSelection = list.length + 1;
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
            String string3 = fragment.requireActivity().getString(R.string.audio);
            Intrinsics.checkNotNullExpressionValue(string3, "requireActivity().getString(R.string.audio)");
            builder.setTitle(string3);
            // The item listener only records the clicked index. AudioChoiceListener applies it
            // when OK is pressed.
            builder.setSingleChoiceItems(charSequenceArr, fragment.initialSelection, new MultiActionDialogListener(0, fragment));
            builder.setPositiveButton(fragment.requireContext().getString(android.R.string.ok), new AudioChoiceListener(fragment, list));
            builder.show();
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
