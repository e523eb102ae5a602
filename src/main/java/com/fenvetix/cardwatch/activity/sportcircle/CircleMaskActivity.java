/*
 * Shows an introduction image chosen by the "orig" intent extra and moves through further images
 * on each tap until the activity finishes. initContent reads the extra and shows the first image.
 * advanceStep uses the origin and step fields to pick the next image or to finish.
 */
package com.fenvetix.cardwatch.activity.sportcircle;

import android.content.Context;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.ImageView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.AppBaseActivity;

public class CircleMaskActivity extends AppBaseActivity {

    private Context context;
    private ImageView imageView;
    /**
     * Taken from "orig", defaulting to 0: 0 shows one image, 1 shows three and 2 shows two. Other
     * values show none.
     */
    private int origin = 0;
    /**
     * Counts taps handled so far. It goes up after each tap, even the tap that finishes.
     */
    private int step = 0;

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    private void updateImage() {
        if (origin == 0) {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.circle_introduce));
        } else if (origin == 1) {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.circle_create_intro_step_1));
        } else if (origin == 2) {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.circle_find_circle_intro));
        }
    }


    @Override
    protected final void initContent(Bundle savedInstanceState) {

        setContentView(R.layout.main_circle_mask_layout);
        context = this;
        hideNavigationBar();
        imageView = (ImageView) findViewById(R.id.circle_introduce);
        imageView.setOnClickListener(this);

        origin = getIntent().getIntExtra("orig", 0);
        updateImage();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.circle_introduce:
                advanceStep();
                break;


            default:

                break;
        }
    }

    /**
     * With origin 1, taps at steps 0 and 1 show images 2 and 3 and the tap at step 2 finishes.
     * With origin 0 the first tap finishes, and with an unknown origin taps only increase step.
     */
    private void advanceStep() {
        if (origin == 0) {
            finish();
        } else if (origin == 1) {
            if (step == 0) {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.circle_create_intro_step_2));
            } else if (step == 1) {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.circle_create_intro_step_3));
            } else if (step == 2) {
                finish();
            }
        } else if (origin == 2) {
            if (step == 0) {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.circle_find_circle_intro_2));
            } else if (step == 1) {
                finish();
            }
        }


        step++;
    }
}
