package app.animation;

import android.view.View;

import com.calroren.facemorphing.FirstFragment;
import com.calroren.facemorphing.R;

/**
 * On click, navigates from `FirstFragment` to the edit screen using the navigation action defined
 * for that route in the nav graph.
 */
public final class OpenEditListener implements View.OnClickListener {
    public final FirstFragment fragment;

    public OpenEditListener(FirstFragment firstFragment) {
        this.fragment = firstFragment;
    }

    @Override
    public final void onClick(View view) {
        androidx.navigation.fragment.NavHostFragment.findNavController(fragment).navigate(R.id.action_FirstFragment_to_EditFragment);
    }
}
