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
 * Opens a single-choice dialog listing the audio assets, with a "none" row first and a "load" row
 * last. The row that matches the session label is preselected. Taps are recorded in
 * `fragment.initialSelection` by `MultiActionDialogListener`, and OK hands that index to
 * `AudioChoiceListener`.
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
            // An `IOException` from listing assets escapes `onClick` unchecked instead of being
            // caught.
            throw sneakyThrow(e);
        }
        // A null asset list makes the click do nothing.
        if (list != null) {
            fragment.initialSelection = -1;
            // The array gets two more slots than assets: one for "none" at index 0 and one for
            // "load" at the end.
            CharSequence[] items = new CharSequence[(list.length + 2)];
            for (int i = 0; i < items.length; i++) {
                items[i] = "";
            }
            String label = SessionHolder.currentSession.label;
            String noneText = fragment.requireActivity().getString(R.string.none);
            Intrinsics.checkNotNullExpressionValue(noneText, "requireActivity().getString(R.string.none)");
            items[0] = noneText;
            int length = list.length;
            int i = 0;
            while (i < length) {
                String part = list[i];
                i++;
                items[i] = FilesKt.getNameWithoutExtension(new File(part));
                // The label is compared with the full asset file name, extension included. For
                // example, with assets ["a.m4a","b.m4a"] and label "b.m4a", the items are [none,
                // a, b, load] and the selection is 2.
                if (part.compareTo(label) == 0) {
                    fragment.initialSelection = i;
                }
            }
            int length2 = list.length + 1;
            String loadText = fragment.requireActivity().getString(R.string.load);
            Intrinsics.checkNotNullExpressionValue(loadText, "requireActivity().getString(R.string.load)");
            items[length2] = loadText;
            // With no asset match, an empty label selects "none" (0). A non-empty label that is
            // not an asset is taken as a loaded file and selects the load row: 3 in the two-asset
            // example.
            if (fragment.initialSelection == -1) {
                if (label.length() == 0) {
                    fragment.initialSelection = 0;
                } else {
                    fragment.initialSelection = list.length + 1;
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
            String title = fragment.requireActivity().getString(R.string.audio);
            Intrinsics.checkNotNullExpressionValue(title, "requireActivity().getString(R.string.audio)");
            builder.setTitle(title);
            builder.setSingleChoiceItems(items, fragment.initialSelection, new MultiActionDialogListener(0, fragment));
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
