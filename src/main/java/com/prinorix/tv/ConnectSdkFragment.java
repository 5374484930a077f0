/*
 * Base fragment that drives a cast button from ConnectSDKManager state. onCreate reads whether
 * casting is enabled and builds the device picker and pairing dialogs. While the fragment is
 * started it listens to the manager and changes the button's drawable for opening, open and closed
 * states. Subclasses must pass the button to setUpButtonNext before onStart, because onStart and
 * every callback use it when casting is enabled.
 */
package com.prinorix.tv;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.event.GlobalRadioButtonEvent;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.ui.base.BaseFragment;
import com.connectsdk.discovery.DiscoveryManager;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class ConnectSdkFragment extends BaseFragment implements ConnectSDKManager.OnConnectionStateListener {


	private AlertDialog pairingAlertDialog;
	private AlertDialog pairingCodeDialog;

	private ImageView buttonChromeCast;
	private Dialog dialog;

    //region Properties

	private boolean castEnabled;

	//endregion

	//region Lifecycle

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Casting counts as disabled when the constants are absent; then no dialogs or listener
		// are set up.
		castEnabled = constants.map(Constants::isCastEnabled).orElse(false);

		setupPicker();
	}


	/**
	 * Hides the button when casting is disabled or the app runs on a TV, but the click handler is
	 * attached in both cases.
	 */
	protected void setUpButtonNext(ImageView buttonNext){

		this.buttonChromeCast  = buttonNext;

		if(!castEnabled || Common.isTV()) {
			buttonChromeCast.setVisibility(View.GONE);
		}

		buttonChromeCast.setOnClickListener(view -> {
			// Ignores clicks once the fragment is detached, since the handler needs the activity
			// for dialogs.
			if (isAdded()) {
				onChromeCastButtonClicked();
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();

		if(castEnabled) {

			ConnectSDKManager connectSDKManager = App.graph().connectSDKManager();
			if (connectSDKManager.isConnected()) {
				buttonChromeCast.setBackgroundResource(R.drawable.cast_on);
			} else {
				buttonChromeCast.setBackgroundResource(R.drawable.cast_off);
			}

			// Registered only between onStart and onStop, so events that happen while stopped do
			// not reach the button.
			connectSDKManager.addOnConnectionStateListener(this);
		}

	}

	@Override
	public void onStop() {
		super.onStop();

		if(castEnabled) {
			App.graph().connectSDKManager().removeOnConnectionStateListener(this);
		}
	}

	//endregion

	//region Public Methods

	public void setupPicker() {

		if(!castEnabled) {
			Timber.w("casting disabled");
			return;
		}

		//Check if discovery manager is null and re-create if needed
		try {
			// When getInstance throws, the manager is initialised with the application and the
			// picker is built on the new instance.
			DiscoveryManager.getInstance();
		} catch (Error err) {

			// Returning here leaves dialog null; onChromeCastButtonClicked calls setupPicker again
			// later.
			if(getActivity() == null || getActivity().getApplication() == null) {
				Timber.e( "DiscoveryManager null on Picker Setup");
				return;
			}

			DiscoveryManager.init(getActivity().getApplication());
			Timber.i( "DiscoveryManager null on Picker Setup, Re-creating");
		}

		ConnectSDKManager connectSDKManager = App.graph().connectSDKManager();

		dialog = connectSDKManager.getPickerDialog(getActivity(), R.string.connect_message);
		// Any dismissal stops discovery, whether a device was picked or the picker was closed.
		dialog.setOnDismissListener(di -> connectSDKManager.stopDiscovery());

		pairingAlertDialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.pairing_tv_dialog_title)
				.setMessage(R.string.pairing_tv_dialog_description)
				.setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
					// Cancelling pairing then calls onChromeCastButtonClicked, which shows the
					// stop prompt or the picker depending on whether the manager still holds a
					// device.
					connectSDKManager.cancelPairing();
					onChromeCastButtonClicked();
				})
				.create();

		final EditText pinEditText = new EditText(getActivity());
		pinEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

		pairingCodeDialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.pairing_code_dialog_title)
				.setView(pinEditText)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> {
					// Trimmed but not validated, so an empty entry is sent as an empty pairing
					// key.
					String pin = pinEditText.getText().toString().trim();
					connectSDKManager.sendPair(pin);
				})
				.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
					connectSDKManager.cancelPairing();
					onChromeCastButtonClicked();
				})
				.create();
	}

	//endregion

	//region OnConnectionStateListener Methods

	@Override
	public void onRegisterSuccess() {
		Timber.d("onRegisterSuccess");
		// Closes the confirm-on-TV alert once the device is ready.
		if(pairingAlertDialog.isShowing()) pairingAlertDialog.dismiss();
		onConnectionOpened();
	}

	@Override
	public void onConnectionRequested() {
		onConnectionOpening();
	}

	@Override
	public void onConnectionFailed() {
		Timber.d("onConnectionFailed");
		// Only a failure shows the toast; an ordinary end does not.
		onConnectionClosed(true);
	}

	@Override
	public void onConnectionEnded() {
		Timber.d("onConnectionEnded");
		if(pairingAlertDialog.isShowing()) pairingAlertDialog.dismiss();
		onConnectionClosed(false);
	}

	@Override
	public void onPairAlertRequested() {
		pairingAlertDialog.show();
	}

	@Override
	public void onPairCodeRequested() {
		pairingCodeDialog.show();
	}

	//endregion

	//region Connection Methods

	public void onChromeCastButtonClicked() {
		Timber.d("onChromeCastButtonClicked");
		ConnectSDKManager connectSDKManager = App.graph().connectSDKManager();
		// True while connecting as well, so a click during an attempt asks to stop instead of
		// opening the picker.
		if (connectSDKManager.hasDevice()) {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());
			alertbox.setMessage(R.string.confirm_stop_casting);
			alertbox.setPositiveButton(android.R.string.yes, (dialogInterface, which) -> {
				Timber.d("unregistered connection");
				App.graph().connectSDKManager().disconnect();
				// Updates the button at once, because the manager reports onConnectionEnded only
				// after its delayed teardown runs.
				onConnectionClosed(false);
			});
			alertbox.setNegativeButton("No", (dialogInterface, which) -> dialogInterface.cancel());
			alertbox.setCancelable(false);
			alertbox.create().show();
		} else {
			Timber.d("opening connection");
			connectSDKManager.startDiscovery();
			//if there's no dialog and the tv discovery manager was destroyed
			if(dialog == null) {
				setupPicker();
			}
			if(dialog != null) {
				dialog.show();
			}
			// Starts the opening animation while the picker is shown; only a later listener
			// callback changes it again.
			onConnectionOpening();
		}
	}

	public void onConnectionOpened() {
		buttonChromeCast.setBackgroundResource(R.drawable.cast_on);
	}

	public void onConnectionClosed(boolean showFailureMessage) {
		buttonChromeCast.setBackgroundResource(R.drawable.cast_off);
		// Posts a GlobalRadioButtonEvent(false) on every close, whether it failed or not.
		EventBus.getDefault().post(new GlobalRadioButtonEvent(false));
		if(showFailureMessage) {
			Toast.makeText(getContext(),"Connection failed", Toast.LENGTH_SHORT).show();
		}
	}

	public void onConnectionOpening() {
		// The opening drawable must be an animation list, because its background is cast to
		// AnimationDrawable to start it.
		buttonChromeCast.setBackgroundResource(R.drawable.cast_openning);
		((AnimationDrawable) buttonChromeCast.getBackground()).start();
	}

	//endregion

}
