/*
 * Shows the contact's ringtone as a row that stays visible and never shows the edit layout,
 * whatever the mode. An empty ringtone shows a default text. Otherwise the title comes from
 * RingtoneSetter. In edit mode a tap on the row opens the sound list activity with the current
 * ringtone, and setRingtone writes a new value into the bean.
 */
package com.mellenia.android.backup.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.mellenia.android.backup.bean.contact.ContactRingtoneBean;
import com.mellenia.android.backup.ui.activity.SoundListFragActivity;
import com.mellenia.android.ui.dialog.SpinnerDialog;
import com.mellenia.android.ui.dialog.SpinnerDialog.SpinnerResult;
import com.mellenia.android.ui.mgr.RingtoneSetter;

public class RingtoneView extends ContactItemView {

	public RingtoneView(Context context) {
		super(context);
	}
	
	@Override
	public boolean hasValue() {
		// Always true, so a ringtone row is never treated as empty.
		return true;
	}

	@Override
	protected void refreshView() {
		ContactRingtoneBean b = (ContactRingtoneBean)this.bean;
		String ringtone  = b.getRingtone();
		String defaultK = getRString("backup_ringtone_exclusive");
		// With no ringtone stored, the default text is shown instead of asking RingtoneSetter for
		// a title.
		String title = TextUtils.isEmpty(ringtone) ? defaultK : RingtoneSetter.getAudioTitle(this.getContext(), ringtone);
		
		line1View.setText(title);
		line1View.setSingleLine(false);
		
		line2View.setText(getRString("backup_contact_ringtone"));
		
		labelLayout.setVisibility(View.GONE);
		// Undoes the layout switch that setEditMode made just before, so the read row shows in
		// edit mode too.
		itemView.setVisibility(View.VISIBLE);
		editView.setVisibility(View.GONE);
		
		if(TextUtils.isEmpty(b.getRingtone())) {
			// An empty ringtone is grey while editing and takes a fixed colour otherwise.
			line1View.setTextColor(editing ? Color.GRAY : 0xFFD8000F);
		}else {
			line1View.setTextColor(Color.BLACK);
		}
	}
	
	@Override
	protected void setValue(String s) {
		((ContactRingtoneBean)this.bean).setRingtone(s);
	}

	@Override
	protected void onDialogOpen(SpinnerDialog dialog) {
		
	}

	@Override
	protected void onItemSelected(SpinnerResult result) {
		
	}

	@Override
	protected void onEditClick() {
		String defaultV = ((ContactRingtoneBean)this.bean).getRingtone();
		// Uses the activity given to bind, and passes the current ringtone as the default choice.
		SoundListFragActivity.start(activity, 0, 57585, defaultV);
	}

	/**
	 * Ignored until bind has set a bean.
	 */
	public void setRingtone(String ringtone) {
		if(this.bean != null) {
			((ContactRingtoneBean)this.bean).setRingtone(ringtone);
		}
	}
}
