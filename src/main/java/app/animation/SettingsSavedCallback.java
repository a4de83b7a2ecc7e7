package app.animation;

/**
 * Called by `SaveParamsClickListener` after all export settings have been written.
 */
public interface SettingsSavedCallback {
    void onSaved();
}
