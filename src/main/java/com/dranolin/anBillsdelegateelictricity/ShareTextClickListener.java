/*
 * Shares the app name plus shareText as plain text through a system chooser, using the owner's
 * context; owner must be set before a click, and any failure goes to owner.showToast.
 */
package com.dranolin.anBillsdelegateelictricity;

import android.content.Intent;
import android.view.View;

class ShareTextClickListener implements View.OnClickListener {
	ActivityImagesCard owner;
	String shareText;

	@Override
	public void onClick(View v) {
		try {
			Intent sendIntent = new Intent();

			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, owner.context.getString(R.string.app_name) + "\n" +shareText);
			sendIntent.setType("text/plain");
			owner.context.startActivity(Intent.createChooser(sendIntent, "إرسال محتوى رسالة "+owner.context.getString(R.string.app_name)+" بواسطة"));
		} catch (Exception ex) {
			owner.showToast(ex.getMessage());
		}
	}

}
