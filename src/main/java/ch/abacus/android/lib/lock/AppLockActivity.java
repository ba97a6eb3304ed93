/*
 * Screen that asks the user to confirm the device credential, either to unlock the app or, when
 * started with the enabling extra, to turn the app lock on. On each resume it starts the system
 * confirmation, unless a confirmation was just in flight; in that case it shows a prompt whose
 * link starts the confirmation again. Results arrive through the OnActivityResult handlers, which
 * update AppLockState and AppLockConfig and finish. The checking flag is saved and restored so
 * that this distinction survives recreation of the activity.
 */
package ch.abacus.android.lib.lock;

import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.activity.BaseActivity;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.annotation.OnActivityResult;

import javax.inject.Inject;

@InjectContent(R.layout.activity_app_lock)
public class AppLockActivity extends BaseActivity {

	public static final String EXTRA_ENABLING = "enabling";
	public static final String EXTRA_CHECKING = "checking";

	private static final int REQUEST_CODE_ENABLE = 1;
	private static final int REQUEST_CODE_UNLOCK = 2;

	@BindView(R.id.dialogLink)
	TextView dialogLink;
	@BindView(R.id.dialogMessage)
	TextView dialogMessage;

	@Inject
	AppLockConfig appLockConfig;
	@Inject
	AppLockState appLockState;

	/**
	 * True from the moment the confirmation screen is launched until the next onResume consumes
	 * it.
	 */
	private boolean checking;

	private View.OnClickListener onClickContinue = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			check();
		}
	};
	private View.OnClickListener onClickOpenSecuritySettings = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
		}
	};

	private void check() {
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		// A missing keyguard service and a device without a configured lock screen each leave this
		// screen showing a message and a link to the security settings instead of a confirmation.
		if (keyguardManager == null) {
			showDeviceCredentialsNotSupported();
		} else {
			Intent intent = keyguardManager.createConfirmDeviceCredentialIntent(null, null);
			if (intent == null) {
				showDeviceCredentialsNotConfigured();
			} else {
				// The request code records why the check was started, to enable the lock or to
				// unlock, and routes the result to the matching handler.
				startActivityForResult(intent, getIntent().getBooleanExtra(EXTRA_ENABLING, false) ? REQUEST_CODE_ENABLE : REQUEST_CODE_UNLOCK);
				checking = true;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Toolbar toolbar = findViewById(R.id.activity_toolbar);
		setSupportActionBar(toolbar);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After the confirmation screen returns, this branch shows the continue prompt instead of
		// launching the confirmation again at once, so a cancelled unlock leaves the user on this
		// screen.
		if (checking) {
			showDeviceCredentialsRequired();
			checking = false;
		} else {
			check();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		checking = savedInstanceState.getBoolean(EXTRA_CHECKING);
	}

	@OnActivityResult(REQUEST_CODE_ENABLE)
	public void onResultEnable(int resultCode, Intent data) {
		// The lock is enabled only on RESULT_OK, but the state is marked unlocked and the screen
		// closes either way.
		appLockConfig.setEnabled(resultCode == RESULT_OK);
		appLockState.onUnlock();
		finish();
	}

	@OnActivityResult(REQUEST_CODE_UNLOCK)
	public void onResultUnlock(int resultCode, Intent data) {
		// A failed or cancelled unlock keeps the activity open, and onResume then shows the
		// continue prompt.
		if (resultCode == RESULT_OK) {
			appLockState.onUnlock();
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(EXTRA_CHECKING, checking);
	}

	private void showDeviceCredentialsNotConfigured() {
		dialogLink.setOnClickListener(onClickOpenSecuritySettings);
		dialogLink.setText(R.string.link_open_security_settings);
		dialogMessage.setText(R.string.dialog_message_device_credentials_not_configured);
	}

	private void showDeviceCredentialsNotSupported() {
		dialogLink.setOnClickListener(onClickOpenSecuritySettings);
		dialogLink.setText(R.string.link_open_security_settings);
		dialogMessage.setText(R.string.dialog_message_device_credentials_not_supported);
	}

	private void showDeviceCredentialsRequired() {
		dialogLink.setOnClickListener(onClickContinue);
		dialogLink.setText(R.string.link_continue);
		dialogMessage.setText(R.string.dialog_message_device_credentials_required);
	}
}
