/*
 * Shows a cancelable single-choice dialog of four date format presets. DateFormatItemListener
 * copies the picked preset into the superimpose text field, and DateFormatCancelListener closes
 * the dialog.
 */
package com.solmero.camerax;

import android.app.AlertDialog;
import android.view.View;

final class DateFormatDialogListener implements View.OnClickListener {
	final SettingsViewSaveActivity owner;

	DateFormatDialogListener(SettingsViewSaveActivity settingsViewSaveActivity)
	{
		this.owner = settingsViewSaveActivity;
	}

	@Override
	public final void onClick(View v)
	{
		String[] items = {
							"@y-@m-@d @H:@M:@S", 
							"@y-@m-@d", 
							"@d-@m-@y @H:@M:@S", 
							"@d-@m-@y"
						};

		AlertDialog.Builder builder = new AlertDialog.Builder(this.owner);
		builder.setCancelable(true);
		builder.setTitle(this.owner.getResources().getString(R.string.set_save_superimposetext));
		// -1 starts the list with no item checked, so any tap counts as a new pick.
		builder.setSingleChoiceItems(items, -1, 
						new DateFormatItemListener(this, items))
						.setNegativeButton(this.owner.getResources().getString(R.string.gen_cancel), 
								new DateFormatCancelListener(this));
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
