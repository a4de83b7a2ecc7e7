/*
 * Screen for editing the face regions of one image, picked by index from the shared MorphDoc. The
 * launching intent gives the image index, the starting edit mode and whether cropping is allowed.
 * Toolbar items either switch MorphImageView's mode or open cropping. Finishing, including by back
 * press, saves the document and returns the edited image to the caller.
 */
package com.calroren.facemorphing;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

public class EditFaceActivity extends com.calroren.facemorphing.ActivityWithAnalitics {


    MorphImageView mView;
    Toolbar mToolbar;
    int mIndex;
    /**
     * When true, the crop item is removed and done() passes the crop rectangle through
     * correctCropRect before returning.
     */
    boolean mNoEditCrop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_face);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setFBA("EditFaceActivity");
        mView = (MorphImageView) findViewById(R.id.imageView);
        mView.setActivity(this);

        Intent intent = getIntent();
        mIndex = intent.getIntExtra("image_index", 0);
        // If the what_edit extra is absent, getSerializableExtra yields null and the mode is left
        // null.
        mView.whatEdit = (MorphImageView.WHAT_EDIT)intent.getSerializableExtra("what_edit");
        mNoEditCrop = intent.getBooleanExtra("no_edit_crop", false);
        mView.setIndex(mIndex);

        mToolbar = (Toolbar) findViewById(R.id.editToolbar);
        mToolbar.inflateMenu(R.menu.menu_what_edit);
        if (mNoEditCrop){
            mToolbar.getMenu().removeItem(R.id.edit_crop);
        }
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                return processCommand(item.getItemId());
            }
        });

    }

    /**
     * Handles items from both the edit toolbar and the options menu. Only done returns true. Mode
     * changes and crop act and then return false, so when they come from the options menu they
     * still reach the superclass handler.
     */
    private boolean processCommand(final int aId){


        switch (aId){
            case R.id.edit_crop:
            {

                Intent intent = new Intent(this, CropActivity.class);

                intent.putExtra("image_index", mIndex);

                // onActivityResult matches request code 1312 and reloads the image after cropping.
                startActivityForResult(intent, 1312);

            }
            break;
            case R.id.edit_face_oval:
                mView.whatEdit = MorphImageView.WHAT_EDIT.EDIT_MODE_OVAL;
                // invalidate requests a redraw so the view shows the newly selected mode.
                mView.invalidate();
                break;
            case R.id.edit_lips:
                mView.whatEdit = MorphImageView.WHAT_EDIT.EDIT_MODE_LIPS;
                mView.invalidate();
                break;
            case R.id.edit_le:
                mView.whatEdit = MorphImageView.WHAT_EDIT.EDIT_MODE_LE;
                mView.invalidate();
                break;
            case R.id.edit_re:
                mView.whatEdit = MorphImageView.WHAT_EDIT.EDIT_MODE_RE;
                mView.invalidate();
                break;
            case R.id.edit_nose:
                mView.whatEdit = MorphImageView.WHAT_EDIT.EDIT_MODE_NOSE;
                mView.invalidate();
                break;
            case R.id.edit_whole_face:
                mView.whatEdit = MorphImageView.WHAT_EDIT.EDIT_MODE_WHOLE_FACE;
                mView.invalidate();
                break;
            case R.id.done:
                done();
                return  true;


        }

        return false;


    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_editface, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (processCommand(id)) return  true;

        return super.onOptionsItemSelected(item);
    }


    /**
     * Returns the current MorphImage, serialized, together with its index as RESULT_OK, then saves
     * the whole document before finishing. When crop editing is off, it first calls
     * correctCropRect(null, true) on the image.
     */
    private void done(){
        if (mNoEditCrop) {
            MorphImage mi = MorphDoc.getInstance().getMorphImage(mIndex);
            if (mi != null) {
                mi.correctCropRect(null, true);
            }
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable( "mi",MorphDoc.getInstance().getMorphImage(mIndex));
        bundle.putInt(  "index", mIndex);
        intent.putExtras(bundle);
        setResult(RESULT_OK,intent);
        MorphDoc.getInstance().save(this);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intentFace) {
        if (requestCode == 1312){
            if  (resultCode == RESULT_OK){


                // Sets the same index again so the view reloads the image after a successful crop;
                // a cancelled crop leaves the view unchanged.
                mView.setIndex(mIndex);

            }



        }
        super.onActivityResult(requestCode, resultCode, intentFace);
    }

    @Override
    public void onBackPressed() {

        // Back goes through done(), so leaving this way also saves and returns RESULT_OK.
        done();

    }
}
