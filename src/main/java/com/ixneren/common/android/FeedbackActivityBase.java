/*
 * Collects feedback in two steps: a menu of category buttons, then either a rating prompt or a
 * message form. A category click slides the buttons off to the side and the chosen section up into
 * view, and the matching setModeX call finishes the switch by hiding the buttons and wiring that
 * section. On recreation the saved mode is replayed through the same setModeX methods without
 * animation. Views come from the ids in Config, and a message goes to RemoteLogger with an
 * optional reply address. onCreate(Config, Bundle) calls super.onCreate itself, so it takes the
 * place of that call.
 */
package com.ixneren.common.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Activity for getting feedback from the user
 *
 */
public class FeedbackActivityBase extends Activity{
	private static final String TAG = "ixneren.Feedback";
	
	/**
	 * The mode picks which section onCreate rebuilds after a restart.
	 */
	private static final int MODE_MENU = 0;
	private static final int MODE_LOVE = 1;
	private static final int MODE_BUG = 2;
	private static final int MODE_IDEA = 3;

	private static final String BUNDLE_KEY_TEXT = "t";
	private static final String BUNDLE_KEY_MODE = "m";
	private static final String BUNDLE_KEY_SEND_EMAIL_CHECKED = "e";
	
	private static final int ANIMATION_TIME_CATEGORY_SELECT = 500;
	
	public static class Config {
		public int layoutId;
		public int checkboxIdIncludeEmail;
		public int buttonIdSend;
		public int buttonIdLove;
		public int buttonIdBug;
		public int buttonIdIdea;
		public int buttonIdRate;
		public int buttonIdLater;
		public int stringIdTitle;
		public int stringIdLoveThisApp;
		public int stringIdSomethingWrong;
		public int stringIdHaveSuggestion;
		public int stringIdWhatIsWrong;
		public int stringIdWhatIsYourIdea;
		public int stringIdIncludeEmail;
		public int stringIdFeedbackSent;
		public int viewIdSectionLove;
		public int viewIdSectionMessage;
		public int viewIdMessageTitle;
		public int viewIdMessage;
		/**
		 * When false the love button is hidden, leaving only the bug and idea categories.
		 */
		public boolean enableLove = true;
		public BarsHelper.ResIdProvider barsHelperIdProvider;
	}
	

	private int mode;
	private String userEmail;
	RemoteLogger.MessageType messageType;
	private BarsHelper barsHelper;
	
	private Config config;
	
	private Button buttonLove;
	private Button buttonBug;
	private Button buttonIdea;
	private Button buttonSend;
	private EditText editMessage;
	private CheckBox includeEmailCheckBox;
			
	public void onCreate(Config config, Bundle bundle) {
		this.config = config;
		super.onCreate(bundle);
		// requestWindowFeature must come before setContentView; the window title bar is dropped
		// when a BarsHelper shows the title instead.
		if (config.barsHelperIdProvider != null) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
        setContentView(config.layoutId);
        if (config.barsHelperIdProvider != null) {
        	barsHelper = new BarsHelper(config.barsHelperIdProvider, this);
        }
        // Goes through the setTitle override below, so the BarsHelper made just above receives it
        // when present.
        setTitle(config.stringIdTitle);
        
        buttonLove = (Button)findViewById(config.buttonIdLove);
        buttonBug = (Button)findViewById(config.buttonIdBug);
        buttonIdea = (Button)findViewById(config.buttonIdIdea);
        
        if (!config.enableLove) {
        	buttonLove.setVisibility(View.GONE);
        }
        
        userEmail = null;
        mode = MODE_MENU;
        if (bundle != null) {
        	mode = bundle.getInt(BUNDLE_KEY_MODE, MODE_MENU);
        }
        // The setModeX calls rebuild their section without animation; MODE_MENU only wires the
        // category buttons.
        switch(mode) {
        case MODE_MENU: setModeMenu(); break;
        case MODE_IDEA: setModeIdea(); break;
        case MODE_BUG: setModeBug(); break;
        case MODE_LOVE: setModeLove(); break;
        }
        
        // This must follow the switch: editMessage, includeEmailCheckBox and buttonSend are set
        // only once setModeBug or setModeIdea has run startComposeMode.
        if (bundle != null) {
        	if (mode == MODE_BUG || mode == MODE_IDEA) {
            	editMessage.setText(bundle.getString(BUNDLE_KEY_TEXT));
            	// A missing value counts as checked, matching startComposeMode's default.
            	includeEmailCheckBox.setChecked(bundle.getBoolean(BUNDLE_KEY_SEND_EMAIL_CHECKED, true));
            	buttonSend.setEnabled(editMessage.getText().length() > 0);
            }
        }
    }
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(BUNDLE_KEY_MODE, mode);
		// editMessage is still null while the bug or idea slide-in runs, since mode is set before
		// the animation and the form is wired at its end.
		if ((mode == MODE_BUG || mode == MODE_IDEA) && editMessage != null) {
			outState.putString(BUNDLE_KEY_TEXT, editMessage.getText().toString());
			outState.putBoolean(BUNDLE_KEY_SEND_EMAIL_CHECKED, includeEmailCheckBox.isChecked());
		}
	}


	private void setModeMenu() {
	       buttonLove.setOnClickListener(new View.OnClickListener() {

				@Override
	            public void onClick(View v) {
	            	transitionToModeLove();
	            }
	        });
	        
	        buttonBug.setOnClickListener(new View.OnClickListener() {

				@Override
	            public void onClick(View v) {
	            	transitionToModeBug();
	            }
	        });
	        
	        buttonIdea.setOnClickListener(new View.OnClickListener() {

				@Override
	            public void onClick(View v) {
	            	transitionToModeIdea();
	            }
	        });

	}
	
	private void hideMenuButtons() {
		buttonLove.setVisibility(View.GONE);
		buttonBug.setVisibility(View.GONE);
		buttonIdea.setVisibility(View.GONE);
	}
	
	private void transitionToModeLove() {
		// Factors are in screen widths, so all three buttons leave in the same 500 ms at different
		// speeds; here love goes farthest, 1.6 widths.
		animateButtonsOut(1.6f, 1.3f, 1f);
		
		View decorView = getWindow().getDecorView();
		int screenHeight = decorView.getHeight();
		int dY = buttonIdea.getBottom();
		
		ViewGroup section = (ViewGroup) findViewById(config.viewIdSectionLove);
		section.setVisibility(View.VISIBLE);
		
		// The section slides up from one screen height below its place to dY above it, dY being
		// the idea button's bottom edge.
		TranslateAnimation anim = new TranslateAnimation(0, 0, screenHeight, -dY);
		anim.setDuration(ANIMATION_TIME_CATEGORY_SELECT);
		section.startAnimation(anim);
		
		// mode becomes MODE_LOVE only when setModeLove runs here, so state saved mid-animation
		// still holds MODE_MENU.
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				setModeLove();
			}
		});
	}
	
	private void setModeLove() {
		mode = MODE_LOVE;
		hideMenuButtons();
		setTitle(config.stringIdLoveThisApp);
		ViewGroup section = (ViewGroup) findViewById(config.viewIdSectionLove);
		section.setVisibility(View.VISIBLE);
		Button buttonLater = (Button)findViewById(config.buttonIdLater);
		buttonLater.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        Button buttonRate = (Button)findViewById(config.buttonIdRate);
        buttonRate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FeedbackActivityBase.this);
                SharedPreferences.Editor preferencesEditor = preferences.edit();

                preferencesEditor.putBoolean("dont_show_rate", true);
                // commit writes the dont_show_rate flag synchronously, before the store page for
                // this package opens.
                preferencesEditor.commit();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                startActivity(intent);
                finish();
            }
        });
	}
	
	private void transitionToModeBug() {
		// Unlike love, bug and idea set mode right away, while the form itself is wired only when
		// the slide ends.
		mode = MODE_BUG;
		animateButtonsOut(1f, 1.5f, 1f);
		showMessageSection(true, true);
	}
	
	private void setModeBug() {
		mode = MODE_BUG;
		showMessageSection(true, false);
	}
	
	private void transitionToModeIdea() {
		mode = MODE_IDEA;
		animateButtonsOut(1f, 1.3f, 1.6f);
		showMessageSection(false, true);
	}
	
	private void setModeIdea() {
		mode = MODE_IDEA;
		showMessageSection(false, false);
	}
	
	private void animateButtonsOut(float leftBar, float MiddleBar, float RightBar) {
		View decorView = getWindow().getDecorView();
		int screenWidth = decorView.getWidth();
		
		TranslateAnimation anim = new TranslateAnimation(0, screenWidth * leftBar, 0, 0);
		anim.setDuration(500);
		buttonLove.startAnimation(anim);
		
		anim = new TranslateAnimation(0, screenWidth * MiddleBar, 0, 0);
		anim.setDuration(500);
		buttonBug.startAnimation(anim);
		
		anim = new TranslateAnimation(0, screenWidth * RightBar, 0, 0);
		anim.setDuration(500);
		buttonIdea.startAnimation(anim);
	}
	
	/**
	 * isBug selects the labels and the message type; with animate false the buttons are hidden and
	 * the form wired at once, otherwise when the slide-in ends.
	 */
	private void showMessageSection(final boolean isBug, boolean animate) {
		TextView messageTitle = (TextView) findViewById(config.viewIdMessageTitle);
		messageTitle.setText(isBug ? config.stringIdWhatIsWrong : config.stringIdWhatIsYourIdea);
		// sendMessage reads this field, so it is set before the form can be used.
		messageType = isBug ? RemoteLogger.MessageType.BUG : RemoteLogger.MessageType.IDEA;
		
		View decorView = getWindow().getDecorView();
		int screenHeight = decorView.getHeight();
		int dY = buttonIdea.getBottom();
		
		ViewGroup section = (ViewGroup) findViewById(config.viewIdSectionMessage);
		section.setVisibility(View.VISIBLE);
		TranslateAnimation anim = new TranslateAnimation(0, 0, screenHeight, -dY);
		
		if (animate) {
			anim.setDuration(ANIMATION_TIME_CATEGORY_SELECT);
			section.startAnimation(anim);
			
			anim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					hideMenuButtons();
					setTitle(isBug ? config.stringIdSomethingWrong : config.stringIdHaveSuggestion);
					startComposeMode();
				}
			});
		} else {
			hideMenuButtons();
			setTitle(isBug ? config.stringIdSomethingWrong : config.stringIdHaveSuggestion);
			startComposeMode();
		}
	}
	
	private void startComposeMode() {
		buttonSend = (Button)findViewById(config.buttonIdSend);
		// Send starts disabled, and the watcher below enables it only while the message is not
		// empty.
		buttonSend.setEnabled(false);
		buttonSend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendMessage();
            }
        });
		
		editMessage = (EditText)findViewById(config.viewIdMessage);
		editMessage.requestFocus();
		
		editMessage.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable arg0) {
				buttonSend.setEnabled(editMessage.getText().length() > 0);
			}
		});
		
		
		
		includeEmailCheckBox = (CheckBox)findViewById(config.checkboxIdIncludeEmail);
		// Any failure while reading the address leaves userEmail null.
		try {
			userEmail = AndroidUtil.getPrimaryEmail(this);
		} catch (Exception e) {}
		// Without an address the checkbox is hidden; with one it shows the address and starts
		// checked.
		if (userEmail == null) {
			includeEmailCheckBox.setVisibility(View.GONE);
		} else {
			includeEmailCheckBox.setText(getString(config.stringIdIncludeEmail, userEmail));
			includeEmailCheckBox.setChecked(true);
		}
	}
	
	private void sendMessage() {
		final String message = editMessage.getText().toString();
		RemoteLogger.MessageType type = messageType;
		String replyMail = null;
		// When the checkbox is hidden, userEmail is null, so replyMail stays null whatever the
		// box's state.
		if (includeEmailCheckBox.isChecked()) {
			replyMail = userEmail;
		}
		RemoteLogger.sendUserFeedback(getPackageName(), type, message, replyMail);
		Toast.makeText(this, config.stringIdFeedbackSent, Toast.LENGTH_LONG).show();
		finish();
	}
	
	@Override
	public void setTitle(int title) {
		// Each title change in this class comes here, going to the BarsHelper when onCreate made
		// one and to the window otherwise.
		if (barsHelper != null) {
			barsHelper.setTitle(title);
		} else {
			super.setTitle(title);
		}
	}
}
