/*
 * Shows the wizard page that demonstrates tapping a contact: a base image, a title and a
 * description, plus a moving hand and a fading-in dialog image. onCreateView inflates the layout
 * and finds the base image and both texts. onViewCreated then fills them and starts both
 * animations, so the two methods must run in that order.
 */
package com.samsung.sidi.carriermatch.helpwizard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.sidi.carriermatch.R;

public class WizardTapContactFragment extends Fragment {
    private ImageView wizardImage;
    private ImageView handImage;
    private ImageView dialogImage;
    private TextView titleText;
    private TextView descriptionText;
    private Animation moveAnimation;
    private Animation fadeAnimation;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_wizard_tap_contact, container, false);

        if (rootView != null) {
            wizardImage    = (ImageView) rootView.findViewById(R.id.imageWizard);
            titleText      = (TextView) rootView.findViewById(R.id.textTitleWizard);
            descriptionText = (TextView) rootView.findViewById(R.id.textWizard);

        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Relies on the fields assigned in onCreateView; a null root there would leave them null.
        wizardImage.setImageResource(R.drawable.wizard_base);
        titleText.setText(R.string.description_tap_contact);
        descriptionText.setText(R.string.wizard_description_tap_contact);

        // start animation for hand
        moveAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.move_tap_contact);
        // The animations are loaded and started each time the view is created, so the hand moves
        // and the dialog fades in every time the page is built again.
        handImage = (ImageView)view.findViewById(R.id.imageHand);
        handImage.startAnimation(moveAnimation);

        // start animation for dialog
        fadeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        dialogImage = (ImageView)view.findViewById(R.id.imageDialog);
        dialogImage.startAnimation(fadeAnimation);
    }
}
