/*
 * Wizard page that demonstrates the swipe-to-dial gesture: onCreateView inflates the layout and
 * keeps its image and two text views, and onViewCreated, which runs after it, fills them in and
 * starts a hand-movement animation and a fading dialing animation on two further images.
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

public class CallWizardFragment extends Fragment {
	private ImageView wizardImage;
	private TextView titleText;
	private TextView descriptionText;

	private Animation handAnimation;
	private ImageView handImage;

	private Animation dialingAnimation;
	private ImageView dialingImage;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_wizard_call,
				container, false);
		
		if (rootView != null) {
			wizardImage = (ImageView) rootView.findViewById(R.id.imageWizard);
			titleText = (TextView) rootView.findViewById(R.id.textTitleWizard);
			descriptionText = (TextView) rootView.findViewById(R.id.textWizard);
		}
		
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The fields found in onCreateView are used here, since onViewCreated follows it and
		// receives the same inflated view.
		wizardImage.setImageResource(R.drawable.wizard_base);
		titleText.setText(R.string.description_swipe_dial);
		descriptionText.setText(R.string.wizard_description_swipe_dial);
		
		// Each animation is loaded anew and started at once, so it replays whenever the page's
		// view is rebuilt.
		handAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.move_call);
		handImage = (ImageView) view.findViewById(R.id.imageHand);
		handImage.startAnimation(handAnimation);
		
		dialingAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.fade_dialing);
		dialingImage = (ImageView) view.findViewById(R.id.imageWizardDialing);
		dialingImage.startAnimation(dialingAnimation);
	}
}
