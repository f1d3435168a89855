// Stand-in for com.umeng.fb.ContactActivity of the Umeng feedback SDK.
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.umeng.fb.model.Conversation;

/**
 * Stand-in for Umeng feedback's ContactActivity (com.umeng.fb), which no registry serves: the
 * SDK screen where the user leaves a contact (phone, QQ or e-mail) for the developer. Save keeps
 * it with the default conversation and closes; the screen shows the saved contact when reopened.
 */
public class ContactActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Conversation conversation = new FeedbackAgent(this).getDefaultConversation();
		final EditText contact = new EditText(this);
		contact.setId(android.R.id.edit);
		contact.setHint("手机号、QQ或邮箱");
		contact.setText(conversation.getContact());
		Button save = new Button(this);
		save.setId(android.R.id.button1);
		save.setText("保存");
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				conversation.setContact(contact.getText().toString().trim());
				finish();
			}
		});
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(contact);
		layout.addView(save);
		setContentView(layout);
	}
}
