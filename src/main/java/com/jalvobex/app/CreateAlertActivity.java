/*
 * Lets the user create an alert for the search text passed in the intent extra "query", which is
 * shown as the title, by entering an email and ticking a terms row. Sending starts from two paths,
 * the keyboard's search action on the email field and onClickSendAlert, and both need validaCampos
 * to return 0 and the terms flag to be set; otherwise a dialog asks the user to accept the terms.
 * SendAlertHelper sends the alert and reports back through onSendAlertchanged, which shows a toast
 * and closes the screen.
 */
package com.jalvobex.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvobex.app.commons.Constants;
import com.jalvobex.app.forms.CreateAlertValidator;
import com.jalvobex.app.helpers.SendAlertHelper;
import com.jalvobex.app.listeners.SendAlertListener;
import com.jalvobex.app.utils.DialogOneChoice;

public class CreateAlertActivity extends ActionBarActivity implements SendAlertListener{

	private TextView title_alert;
	private String query;

	private EditText edEmail;
	private SendAlertHelper sendAlertHelper;
	private CreateAlertValidator validator;
	private Activity activity;
	
	// views action bar
	private LayoutInflater mInflater;
	private View mCustomView;
	private ImageView back;
	
	// views
	private RelativeLayout item_relative_layout;
	private ImageView ic_uncheck;
	/**
	 * Starts false, so a send is refused until the terms row has been tapped an odd number of
	 * times.
	 */
	private boolean terms = false;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.create_alarm);
		
		validator = new CreateAlertValidator(this);
		sendAlertHelper = new SendAlertHelper(this);
		// Registers this activity so the helper can call onSendAlertchanged once the alert is
		// created.
		sendAlertHelper.setSendAlertListener(this);
		
		title_alert = (TextView) findViewById(R.id.title_alert);
		item_relative_layout = (RelativeLayout) findViewById(R.id.item_relative_layout);
		ic_uncheck = (ImageView) findViewById(R.id.ic_unckeck);
		item_relative_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Each tap flips the flag and swaps the icon, so the icon's image and enabled
				// state always match terms.
				if(!terms){
					terms = true;
					final Drawable image = activity.getResources().getDrawable(R.drawable.ic_check);
					ic_uncheck.setImageDrawable(image);
					ic_uncheck.setEnabled(true);
				}
				else{
					terms = false;
					final Drawable image = activity.getResources().getDrawable(R.drawable.ic_uncheck);
					ic_uncheck.setImageDrawable(image);
					ic_uncheck.setEnabled(false);
				}
			}
		});
		// Without the extra, query stays null, the title keeps its layout text, and null is what
		// sendAlert receives.
		if (getIntent().getStringExtra("query") != null) {
			query = getIntent().getStringExtra("query");
			title_alert.setText(query);
		}
		
		// The toggle and editor listeners read this field, and it is set before any of them can
		// run because clicks are only delivered after onCreate returns.
		activity = this;
		
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F2F2F2")));
		
		mInflater = LayoutInflater.from(this);
		// Inflated with no parent and attached as the action bar's custom view at the end of
		// onCreate; its back arrow just finishes the activity.
		mCustomView = mInflater.inflate(R.layout.custom_action_layout_filter_list, null);
		back = (ImageView)mCustomView.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// email
		edEmail = (EditText) findViewById(R.id.edMail);
		edEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        // Only the search key is handled; returning false for other actions leaves them to
		        // the default handling.
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		        	InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edEmail.getWindowToken(), 0);
		        	// The keyboard is hidden before validation so any error or terms dialog is not
		        	// covered by it.
		        	if(validator.validaCampos() == 0){
		        		if(terms){
		        			sendAlertHelper.sendAlert(query, Constants.SEARCH_TEXT, edEmail.getText().toString());
		        		}
		        		else{
		        			DialogOneChoice dialogSimple = new DialogOneChoice(activity,getString(R.string.txt_title_sorry),getString(R.string.txt_title_sorry_message_accept_terms),getString(R.string.txt_title_aceptar));
		        			dialogSimple.show();
		        		}
		        	}
	                // The action is consumed even when validation fails or the terms dialog is
	                // shown.
	                return true;
		        }
		        return false;
		    }
		});
		
		// custom action bar
		getSupportActionBar().setCustomView(mCustomView);
	}
	
	public void onClickSendAlert(View v){
		// The feedback is requested even if the user has turned haptic feedback off system-wide.
		v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);		
		// Same checks and order as the keyboard path: fields first, then terms, then send.
		if(validator.validaCampos() == 0){
    		if(terms){
    			sendAlertHelper.sendAlert(query, Constants.SEARCH_TEXT, edEmail.getText().toString());
    		}
    		else{
    			DialogOneChoice dialogSimple = new DialogOneChoice(activity,getString(R.string.txt_title_sorry),getString(R.string.txt_title_sorry_message_accept_terms),getString(R.string.txt_title_aceptar));
    			dialogSimple.show();
    		}
    	}
	}
	
	public void onClickCancel(View v){
		finish();
	}

	@Override
	public void onSendAlertchanged() {
		// Centered long toast; finish then closes the screen, so each successful send ends the
		// activity.
		Toast t = Toast.makeText(getApplicationContext(),R.string.txt_alert_created,Toast.LENGTH_LONG);
		t.setGravity(Gravity.CENTER,  0,  0);
		t.show();
		// cerramos la acitivty
		finish();
	}
}
