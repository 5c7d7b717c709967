/*
 * Fills one tutorial page from two arguments: arg_position picks the page and challenge_mode picks
 * between the regular help set and the challenge set, each with four pages numbered 0 to 3. Each
 * page sets a title, a description, a background colour for the image frame and an image. A
 * position outside 0 to 3 matches no case, so the views keep whatever the layout gives them.
 */
package word.search.lexicon.sanity.fund.daily;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import word.search.lexicon.sanity.fund.R;

public class TutoPageFragment extends Fragment {

    /**
     * Page index, 0 unless arg_position is present.
     */
    private int position;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is dereferenced, so the fragment must be created with an arguments bundle.
        if (getArguments().containsKey("arg_position")) {
            position = getArguments().getInt("arg_position");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_tuto, container, false);

        TextView tuto_title_tv = (TextView ) rootView.findViewById(R.id.tuto_tile_tv);
        View tuto_bg_fl = rootView.findViewById(R.id.background_image_tuto_fl);
        ImageView tuto_image_iv = (ImageView) rootView.findViewById(R.id.image_tuto_iv);
        TextView tuto_desc_tv = (TextView) rootView.findViewById(R.id.explain_tuto_tv);

        // Read again here because onCreate keeps only the position.
        Bundle args = this.getArguments();
        // A missing challenge_mode key reads as false, selecting the regular help pages.
        boolean challengemode = args.getBoolean("challenge_mode");
        if(!challengemode) {
            // Regular pages are offset by one from their resources: position 0 shows the
            // help_page2 strings and ic_tuto_2, position 3 shows help_page5 and ic_tuto_5. Only
            // the first page uses the game background; the others use the main background.
            switch (position){
                case 0:
                    tuto_title_tv.setText(getString(R.string.help_page2_title));
                    tuto_desc_tv.setText(getString(R.string.help_page2_content));
                    tuto_bg_fl.setBackgroundColor(getResources().getColor(R.color.game_bg));
                    tuto_image_iv.setImageResource(R.drawable.ic_tuto_2);
                    break;
                case 1:
                    tuto_title_tv.setText(getString(R.string.help_page3_title));
                    tuto_desc_tv.setText(getString(R.string.help_page3_content));
                    tuto_bg_fl.setBackgroundColor(getResources().getColor(R.color.main_background));
                    tuto_image_iv.setImageResource(R.drawable.ic_tuto_3);
                    break;
                case 2:
                    tuto_title_tv.setText(getString(R.string.help_page4_title));
                    tuto_desc_tv.setText(getString(R.string.help_page4_content));
                    tuto_bg_fl.setBackgroundColor(getResources().getColor(R.color.main_background));
                    tuto_image_iv.setImageResource(R.drawable.ic_tuto_4);
                    break;
                case 3:
                    tuto_title_tv.setText(getString(R.string.help_page5_title));
                    tuto_desc_tv.setText(getString(R.string.help_page5_content));
                    tuto_bg_fl.setBackgroundColor(getResources().getColor(R.color.main_background));
                    tuto_image_iv.setImageResource(R.drawable.ic_tuto_5);
                    break;
            }
        }
        else {
            // Challenge pages map position n to challenge_tuto_(n+1) and regle_(n+1), so position
            // 2 shows challenge_tuto_3 and regle_3, all on the game background.
            switch (position) {
                case 0:
                    tuto_title_tv.setText(getString(R.string.challenge_tuto_1_title));
                    tuto_desc_tv.setText(getString(R.string.challenge_tuto_1_desc));
                    tuto_bg_fl.setBackgroundColor(getResources().getColor(R.color.game_bg));
                    tuto_image_iv.setImageResource(R.drawable.regle_1);
                    break;
                case 1:
                    tuto_title_tv.setText(getString(R.string.challenge_tuto_2_title));
                    tuto_desc_tv.setText(getString(R.string.challenge_tuto_2_desc));
                    tuto_bg_fl.setBackgroundColor(getResources().getColor(R.color.game_bg));
                    tuto_image_iv.setImageResource(R.drawable.regle_2);
                    break;
                case 2:
                    tuto_title_tv.setText(getString(R.string.challenge_tuto_3_title));
                    tuto_desc_tv.setText(getString(R.string.challenge_tuto_3_desc));
                    tuto_bg_fl.setBackgroundColor(getResources().getColor(R.color.game_bg));
                    tuto_image_iv.setImageResource(R.drawable.regle_3);
                    break;
                case 3:
                    tuto_title_tv.setText(getString(R.string.challenge_tuto_4_title));
                    tuto_desc_tv.setText(getString(R.string.challenge_tuto_4_desc));
                    tuto_bg_fl.setBackgroundColor(getResources().getColor(R.color.game_bg));
                    tuto_image_iv.setImageResource(R.drawable.regle_4);
                    break;
            }
        }
        return rootView;
    }
}
