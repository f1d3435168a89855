/*
 * Text input screen that returns the typed text to the activity that started it. Intent extras
 * supply the title, a text shown as the hint and a character limit. The save button returns the
 * text as the "value" extra with RESULT_OK, and back or a tap outside the content closes the
 * screen without that result. A Timer task raises the keyboard shortly after the views are set up,
 * and onDestroy cancels that timer.
 */
package com.sytalor.im.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sytalor.im.R;

import java.util.Timer;

public class ClassCreateInputInfoActivity extends BaseActivity implements View.OnClickListener{

	Button saveButton;
	EditText contentEditText;
	TextView leaveText;
	int maxWords;
	private Dialog loadingDialog;
	private String hint;
	private String title;
	private TextView titleText;
	private Timer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personal_info_update);
		// The caller's current value is shown only as a hint, so the field starts empty and saving
		// without typing returns an empty string.
		hint = getIntent().getStringExtra("content");
		title = getIntent().getStringExtra("title");
		// A value of 0, or a missing extra, means no limit.
		maxWords = getIntent().getIntExtra("words", 0);
		if (TextUtils.isEmpty(hint)) {
			hint = "";
		}
		if (TextUtils.isEmpty(title)) {
			title = "";
		}
		initViews();
	}

	public void initViews() {
		titleText = (TextView) findViewById(R.id.title);
		saveButton = (Button) findViewById(R.id.btn_right);
		saveButton.setText(R.string.save);
		saveButton.setVisibility(View.VISIBLE);
		
		contentEditText = (EditText) findViewById(R.id.content_editText);
		titleText.setText(title);
		contentEditText.setHint(hint);
		// A null listener still makes the view clickable, so taps inside the content are consumed
		// and do not reach root_view, where a tap closes the screen.
		this.findViewById(R.id.content_view).setOnClickListener(null);
		//返回按钮
		this.findViewById(R.id.root_view).setOnClickListener(this);
		
		contentEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		//edit
		contentEditText.addTextChangedListener(textWatcher);
		//save
		saveButton.setOnClickListener(this);
		//leave
		leaveText = (TextView)findViewById(R.id.leave_textView);
		// For example, words 10 makes the counter read "还可以输入10个字", and a LengthFilter caps the
		// text at 10 characters.
		if (maxWords<=0) {
			leaveText.setVisibility(View.GONE);
		}else{
			leaveText.setText("还可以输入"+maxWords+"个字");
			contentEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxWords)});
			leaveText.setVisibility(View.VISIBLE);
		}
		TextView subtitle = (TextView)findViewById(R.id.subtitle);
		if (subtitle!=null) {
			subtitle.setText(R.string.personal_info);
		}
		
		//弹出键盘
		contentEditText.requestFocus();
		final InputMethodManager inputManager =  
                (InputMethodManager) contentEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The timer is kept in a field so onDestroy can cancel a keyboard show that is still
        // pending.
        timer = new Timer();
        timer.schedule(new DelayShowKeyboardTask(this,inputManager), 100);
	}
	
	private TextWatcher textWatcher = new InputInfoTextWatcher(this);

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			onBackPressed();
			break;
		case R.id.btn_right:
			dismissDialog(loadingDialog);
			String content = contentEditText.getText().toString();
			Intent intent = new Intent();
			intent.putExtra("value", content);
			// Only this path sets RESULT_OK; closing any other way gives the caller's
			// onActivityResult nothing to apply.
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		case R.id.root_view:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	 @Override
		public void onBackPressed() {
			super.onBackPressed();
			overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
		}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
	
	 
}
