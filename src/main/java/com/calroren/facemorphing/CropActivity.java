/*
 * Screen that hosts a CropView for one image of the MorphDoc singleton and hands that image back
 * to the caller. onCreate reads the image index and the only_crop flag from the launching intent
 * and passes them to the view. The done menu item returns the image and its index as the activity
 * result and closes the screen.
 */
package com.calroren.facemorphing;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

public class CropActivity extends ActivityWithAnalitics {
    CropView mView;

    int mIndex;
    boolean mOnlyCrop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setFBA("CropActivity");
        mView = findViewById(R.id.imageView);
        mView.setActivity(this);
        Intent intent = getIntent();
        mIndex = intent.getIntExtra("image_index", 0);
        // A missing only_crop extra defaults to true, and a missing image_index defaults to 0, the
        // first image.
        mOnlyCrop = intent.getBooleanExtra("only_crop", true);

        mView.setIndex(mIndex);
        mView.setOnlyCrop(mOnlyCrop);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_editface, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (processCommand(item.getItemId()))
            return true;

        return super.onOptionsItemSelected(item);
    }

    private boolean processCommand(int res) {
        switch(res) {
            case R.id.done:
                done();
                return true;
        }
        return false;
    }

    private void done(){
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        // The image travels as a Serializable under mi, with its index under index, so the
        // receiver knows which image the result belongs to.
        bundle.putSerializable("mi", MorphDoc.getInstance().getMorphImage(mIndex));
        bundle.putInt("index", mIndex);
        data.putExtras(bundle);
        setResult(RESULT_OK, data);
        finish();
    }
}
