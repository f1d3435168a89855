/*
 * Screen for a timed chat schedule: an on/off switch, a start and an end time, and a set of
 * weekdays. onCreate binds the views and both time pickers, then starts ChatSettingLoader. The
 * data fields are drawn by refreshView, which switch and weekday taps reach by posting MSG_REFRESH
 * to the handler. Each such edit sets changed, and onBackPressed uses that flag to choose one of
 * three paths: leave at once, start SaveChatSettingTask and leave, or warn that there is no
 * network.
 */
package com.sytalor.im.ui;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.sdk.image3.TaskExecutor;
import com.sytalor.im.util.ActivityNavigator;

import java.util.HashSet;

public class ChatSettingActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Message codes handled by ChatSettingHandler: MSG_REFRESH redraws from the data fields, and
	 * MSG_LOAD_ERROR shows a toast and leaves through onBackPressed.
	 */
	static final int MSG_REFRESH 		= 1;
	static final int MSG_LOAD_ERROR 	= 2;
	
	/**
	 * Default hour for the start picker; the end picker opens at this plus 14, so 6 + 14 = 20,
	 * which matches the defaults in startTime and endTime.
	 */
	private final int startHourDefault = 6;
	private final int hoursPerDay = 24;
	private final int minutesStep = 30;
	
	ImageView switchImage;
	TextView startTimeText;
	TextView endTimeText;
	TextView[] weekdayViews;
	//view color
	int selectedColor;
	int unselectedColor;
	//time setting views
	View detailSettingView;
	View startTimeIndicator;
	View endTimeIndicator;
	View startTimeLayout;
	View endTimeLayout;
	//data fields
	boolean enabled = false; //是否启用定时
	/**
	 * Times are held as two-digit hour and minute strings, e.g. {"06","00"}. refreshView joins
	 * them as "06:00", and onClick parses them back with Integer.parseInt to seed the pickers, so
	 * each entry must stay numeric.
	 */
	String[] startTime = new String[]{"06", "00"};
	String[] endTime = new String[]{"20", "00"};
	/**
	 * Weekday numbers from 1 (Monday) to 7 (Sunday); number n colours weekdayViews[n - 1], and
	 * refreshView skips values outside 1..7.
	 */
	HashSet<Integer> selectedDays = new HashSet<Integer>(7);
	TimePickerDialog startTimePicker;
	TimePickerDialog endTimePicker;
	/**
	 * Set by every toggle of the switch or of a weekday, and onBackPressed saves only when it is
	 * true. Toggling a day twice restores the set but leaves this true.
	 */
	boolean changed = false;
	
	SafeHandler handler = new ChatSettingHandler(this);

	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		
		setContentView(R.layout.chat_setting);
		
		switchImage = (ImageView)findViewById(R.id.chat_time_switch);
		startTimeText = (TextView)findViewById(R.id.start_time);
		endTimeText = (TextView)findViewById(R.id.end_time);
		findViewById(R.id.back_layout).setOnClickListener(this);
		weekdayViews = new TextView[7];
		weekdayViews[0] = (TextView)findViewById(R.id.mon);
		weekdayViews[1] = (TextView)findViewById(R.id.tue);
		weekdayViews[2] = (TextView)findViewById(R.id.wed);
		weekdayViews[3] = (TextView)findViewById(R.id.thu);
		weekdayViews[4] = (TextView)findViewById(R.id.fri);
		weekdayViews[5] = (TextView)findViewById(R.id.sat);
		weekdayViews[6] = (TextView)findViewById(R.id.sun);
		
		selectedColor = getResources().getColor(R.color.color_20a9c6);
		unselectedColor = getResources().getColor(R.color.color_c9caca);
		
		detailSettingView = findViewById(R.id.detail_setting);
		startTimeIndicator = findViewById(R.id.start_time_indicator);
		endTimeIndicator = findViewById(R.id.end_time_indicator);
		startTimeLayout = findViewById(R.id.start_time_layout);
		endTimeLayout = findViewById(R.id.end_time_layout);
		// The listener fields used here are already set, because field initializers run when the
		// activity is constructed, before onCreate.
		startTimePicker = new TimePickerDialog(this, startTimeListener, 
				startHourDefault, 0, true); //6am - 8pm
		endTimePicker = new TimePickerDialog(this, endTimeListener, 
				startHourDefault + 14, 0, true);
		
		// The switch gets its click listener only in refreshView, so it cannot be toggled until a
		// refresh has run.
		new ChatSettingLoader(this).start();
	}
	
	private TimePickerDialog.OnTimeSetListener endTimeListener = new ChatTimePickListener(this);
	private TimePickerDialog.OnTimeSetListener startTimeListener = new ChatSettingTimeListener(this);
	
	/* static innner class */
	static class ChatSettingHandler extends SafeHandler<ChatSettingActivity> {
		public ChatSettingHandler(ChatSettingActivity host) {
			super(host);
		}

		@Override
		public void onMessage(ChatSettingActivity host, Message msg) {
			switch(msg.what) {
			case MSG_REFRESH:
				host.refreshView();
				break;
			case MSG_LOAD_ERROR:
				ActivityNavigator.showToast("加载数据失败");
				host.onBackPressed();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Pads a single digit with a leading zero: 5 gives "05", and 12 gives "12".
	 */
	static String formatTwoDigits(int num) {
		return num >= 10 ? String.valueOf(num) : "0" + String.valueOf(num);
	}
	
	/**
	 * Redraws the screen from enabled, startTime, endTime and selectedDays. It attaches or
	 * detaches click listeners so that the time rows and weekdays can be edited only while the
	 * schedule is on.
	 */
	private void refreshView() {
		switchImage.setOnClickListener(this);
		if(enabled) { //开启
			switchImage.setImageResource(R.drawable.switch_on);
			
			//显示内容
			detailSettingView.setVisibility(View.VISIBLE);
			startTimeText.setText(startTime[0] + ":" + startTime[1]);
			endTimeText.setText(endTime[0] + ":" + endTime[1]);
			// Every day is reset to unselected first, so a day removed from selectedDays loses its
			// highlight.
			for(TextView textView : weekdayViews) {
				textView.setTextColor(unselectedColor);
				textView.setOnClickListener(this);
			}
			for(int index : selectedDays) {
				if(index >= 1 && index <= 7) {
					weekdayViews[index - 1].setTextColor(selectedColor);
				}
			}
			
			//显示时间选择控件
			startTimeIndicator.setVisibility(View.VISIBLE);
			endTimeIndicator.setVisibility(View.VISIBLE);
			startTimeLayout.setOnClickListener(this);
			endTimeLayout.setOnClickListener(this);
			
		} else { //关闭
			// When off, the fields keep their values and only the text and listeners are cleared,
			// so turning the switch back on shows the earlier times and days again.
			switchImage.setImageResource(R.drawable.switch_off);
			
			//隐藏内容
			detailSettingView.setVisibility(View.GONE);
			startTimeText.setText("");
			endTimeText.setText("");
			
			//隐藏时间选择控件
			startTimeIndicator.setVisibility(View.INVISIBLE);
			endTimeIndicator.setVisibility(View.INVISIBLE);
			startTimeLayout.setOnClickListener(null);
			endTimeLayout.setOnClickListener(null);
			
			for(TextView textView : weekdayViews) {
				textView.setTextColor(unselectedColor);
				textView.setOnClickListener(null);
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.back_layout:
			onBackPressed();
			break;
		case R.id.chat_time_switch:
			enabled = !enabled;
			changed = true;
			handler.sendEmptyMessage(MSG_REFRESH);
			break;
		case R.id.start_time_layout:
			// The dialog is seeded with the stored time so it opens at the current value rather
			// than at its construction default.
			startTimePicker.updateTime(Integer.parseInt(startTime[0]), 
					Integer.parseInt(startTime[1]));
			startTimePicker.show();
			break;
		case R.id.end_time_layout:
			endTimePicker.updateTime(Integer.parseInt(endTime[0]), 
					Integer.parseInt(endTime[1]));
			endTimePicker.show();
			break;
		case R.id.mon:
			// Each weekday case toggles its own number: it removes the number if present and adds
			// it if absent. For example, tapping Monday with {1,3} leaves {3}.
			if(selectedDays.contains(1)) {
				selectedDays.remove(1);
			} else {
				selectedDays.add(1);
			}
			changed = true;
			handler.sendEmptyMessage(MSG_REFRESH);
			break;
		case R.id.tue:
			if(selectedDays.contains(2)) {
				selectedDays.remove(2);
			} else {
				selectedDays.add(2);
			}
			changed = true;
			handler.sendEmptyMessage(MSG_REFRESH);
			break;
		case R.id.wed:
			if(selectedDays.contains(3)) {
				selectedDays.remove(3);
			} else {
				selectedDays.add(3);
			}
			changed = true;
			handler.sendEmptyMessage(MSG_REFRESH);
			break;
		case R.id.thu:
			if(selectedDays.contains(4)) {
				selectedDays.remove(4);
			} else {
				selectedDays.add(4);
			}
			changed = true;
			handler.sendEmptyMessage(MSG_REFRESH);
			break;
		case R.id.fri:
			if(selectedDays.contains(5)) {
				selectedDays.remove(5);
			} else {
				selectedDays.add(5);
			}
			changed = true;
			handler.sendEmptyMessage(MSG_REFRESH);
			break;
		case R.id.sat:
			if(selectedDays.contains(6)) {
				selectedDays.remove(6);
			} else {
				selectedDays.add(6);
			}
			changed = true;
			handler.sendEmptyMessage(MSG_REFRESH);
			break;
		case R.id.sun:
			if(selectedDays.contains(7)) {
				selectedDays.remove(7);
			} else {
				selectedDays.add(7);
			}
			changed = true;
			handler.sendEmptyMessage(MSG_REFRESH);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Nothing was edited, so the activity closes without saving.
		if(!changed) {
			finish();
			overridePendingTransition(
					R.anim.stay, R.anim.push_right_out);
			return;
		}

		//有网络，保存设置
		if(NetworkUtil.isNetworkAvailable()) {
			// The save task is started and the activity finishes straight away, without waiting
			// for the task's outcome.
			new SaveChatSettingTask(this).start();
			finish();
			overridePendingTransition(
					R.anim.stay, R.anim.push_right_out);
			return;
		}
		
		//没网络给出提醒
		TaskExecutor.createDialogBuilder(this)
				.setMessage("暂无网络连接，更改将不会生效！")
				.setPositiveButton(R.string.confirm, new ChatSettingFinishClickListener(this))
				.setNegativeButton(R.string.cancel, new ChatSettingNoOpClickListener(this))
				.create().show();
	}
	
}
