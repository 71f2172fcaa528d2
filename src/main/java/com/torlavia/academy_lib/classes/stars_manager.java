/*
 * Shows a video's rating as five star icons, red for filled and gray for empty. The constructor
 * finds the five star views once inside the given container. updateUI rounds the video's current
 * vote and sets each icon. Call updateUI again after the vote or the video changes, because
 * nothing here refreshes on its own.
 */
package com.torlavia.academy_lib.classes;

import android.view.View;
import android.widget.ImageView;

import com.torlavia.academy_lib.R;

public class stars_manager {

    private View container;
    private ImageView stella_1;
    private ImageView stella_2;
    private ImageView stella_3;
    private ImageView stella_4;
    private ImageView stella_5;
    /**
     * This field is only read and written through its accessors here.
     */
    private View button_vota;
    /**
     * The vote is read from this object on every updateUI call, not cached.
     */
    private video video;

    /**
     * The container must hold views with the five star ids, because updateUI uses them directly.
     */
    public stars_manager(View container,video video){

        this.container = container;
        this.video=video;

        stella_1 = container.findViewById(R.id.icon_stella_1);
        stella_2 = container.findViewById(R.id.icon_stella_2);
        stella_3 = container.findViewById(R.id.icon_stella_3);
        stella_4 = container.findViewById(R.id.icon_stella_4);
        stella_5 = container.findViewById(R.id.icon_stella_5);

    }

    /**
     * Math.round rounds halves up: 2.5 becomes 3 and 2.4 becomes 2. The rounded value is the
     * number of red stars, counted from the first.
     */
    public void updateUI(){

        /* UPADTE VOTE */

        int voteRounded = Math.round(video.getVote());

        switch (voteRounded) {
            // Votes from -0.5 up to below 0.5 round to 0, so every star is gray.
            case 0:

                stella_1.setImageResource(R.drawable.icn_vote_point_gray3x);
                stella_2.setImageResource(R.drawable.icn_vote_point_gray3x);
                stella_3.setImageResource(R.drawable.icn_vote_point_gray3x);
                stella_4.setImageResource(R.drawable.icn_vote_point_gray3x);
                stella_5.setImageResource(R.drawable.icn_vote_point_gray3x);

                break;

            case 1:

                stella_1.setImageResource(R.drawable.icn_vote_point_red3x);
                stella_2.setImageResource(R.drawable.icn_vote_point_gray3x);
                stella_3.setImageResource(R.drawable.icn_vote_point_gray3x);
                stella_4.setImageResource(R.drawable.icn_vote_point_gray3x);
                stella_5.setImageResource(R.drawable.icn_vote_point_gray3x);

                break;

            case 2:

                stella_1.setImageResource(R.drawable.icn_vote_point_red3x);
                stella_2.setImageResource(R.drawable.icn_vote_point_red3x);
                stella_3.setImageResource(R.drawable.icn_vote_point_gray3x);
                stella_4.setImageResource(R.drawable.icn_vote_point_gray3x);
                stella_5.setImageResource(R.drawable.icn_vote_point_gray3x);

                break;

            case 3:

                stella_1.setImageResource(R.drawable.icn_vote_point_red3x);
                stella_2.setImageResource(R.drawable.icn_vote_point_red3x);
                stella_3.setImageResource(R.drawable.icn_vote_point_red3x);
                stella_4.setImageResource(R.drawable.icn_vote_point_gray3x);
                stella_5.setImageResource(R.drawable.icn_vote_point_gray3x);

                break;



            case 4:

                stella_1.setImageResource(R.drawable.icn_vote_point_red3x);
                stella_2.setImageResource(R.drawable.icn_vote_point_red3x);
                stella_3.setImageResource(R.drawable.icn_vote_point_red3x);
                stella_4.setImageResource(R.drawable.icn_vote_point_red3x);
                stella_5.setImageResource(R.drawable.icn_vote_point_gray3x);

                break;

            case 5:

                stella_1.setImageResource(R.drawable.icn_vote_point_red3x);
                stella_2.setImageResource(R.drawable.icn_vote_point_red3x);
                stella_3.setImageResource(R.drawable.icn_vote_point_red3x);
                stella_4.setImageResource(R.drawable.icn_vote_point_red3x);
                stella_5.setImageResource(R.drawable.icn_vote_point_red3x);

                break;

            // Rounded votes below 0 or above 5 show all stars gray, the same as a vote of 0.
            default:

                stella_1.setImageResource(R.drawable.icn_vote_point_gray3x);
                stella_2.setImageResource(R.drawable.icn_vote_point_gray3x);
                stella_3.setImageResource(R.drawable.icn_vote_point_gray3x);
                stella_4.setImageResource(R.drawable.icn_vote_point_gray3x);
                stella_5.setImageResource(R.drawable.icn_vote_point_gray3x);

                break;



        }
    }


    public View getContainer() {
        return container;
    }

    /**
     * Replacing the container does not repeat the lookups. The star views stay the ones found in
     * the constructor.
     */
    public void setContainer(View container) {
        this.container = container;
    }

    public View getButton_vota() {
        return button_vota;
    }

    public void setButton_vota(View button_vota) {
        this.button_vota = button_vota;
    }

    public com.torlavia.academy_lib.classes.video getVideo() {
        return video;
    }

    /**
     * The next updateUI call reads the vote from the new video.
     */
    public void setVideo(com.torlavia.academy_lib.classes.video video) {
        this.video = video;
    }
}
