/*
 * Wizard page that demonstrates contact sync: it shows the check image with the sync-contact title
 * and description and starts a hand-movement animation. The same setup is applied in onCreateView
 * and again in onViewCreated, which receives that same inflated view, so the texts, image and
 * animation end up as set by the second pass.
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

public class SyncContactFragment extends Fragment {
	private ImageView wizardImage;
	private TextView titleText;
	private TextView descriptionText;

	private Animation handAnimation;
	private ImageView handImage;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView;

		rootView = inflater.inflate(R.layout.fragment_wizard_sync_contact,
				container, false);
		
		if(rootView!=null) {
			wizardImage = (ImageView) rootView.findViewById(R.id.imageWizard);
			titleText = (TextView) rootView.findViewById(R.id.textTitleWizard);
			descriptionText = (TextView) rootView.findViewById(R.id.textWizard);
			
			// wizard_base_check is the image this page uses, where the call page uses wizard_base.
			wizardImage.setImageResource(R.drawable.wizard_base_check);
			titleText.setText(R.string.description_sync_contact);
			descriptionText.setText(R.string.wizard_description_sync_contact);
			
			handAnimation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.move_sync_contact);
			handImage = (ImageView) rootView.findViewById(R.id.imageHand);
			handImage.startAnimation(handAnimation);
		}
		
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		wizardImage.setImageResource(R.drawable.wizard_base_check);
		titleText.setText(R.string.description_sync_contact);
		descriptionText.setText(R.string.wizard_description_sync_contact);
		
		// Loads a new animation and starts it on the hand image, replacing the one started during
		// onCreateView.
		handAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.move_sync_contact);
		handImage = (ImageView) view.findViewById(R.id.imageHand);
		handImage.startAnimation(handAnimation);
	}
}
