package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Stand-in for a dialog library, built on the platform's AlertDialog: a custom view, or a title,
 * a text and two buttons. The negative button dismisses.
 */
public class AppDialog extends AlertDialog {

	private View customView;

	protected AppDialog(Context context) {
		super(context);
	}

	public View getCustomView() {
		return customView;
	}

	public View getView() {
		return getWindow().getDecorView();
	}

	public interface ButtonCallback {
		void onClick(AppDialog dialog, DialogButton which);
	}

	public static class Builder {

		private final Context context;
		private int customLayout;
		private CharSequence title;
		private CharSequence content;
		private CharSequence positiveText;
		private CharSequence negativeText;
		private ButtonCallback onPositive;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder customView(int layout, boolean wrapInScrollView) {
			customLayout = layout;
			return this;
		}

		public Builder title(int title) {
			this.title = context.getString(title);
			return this;
		}

		public Builder content(String content) {
			this.content = content;
			return this;
		}

		public Builder positiveText(String text) {
			positiveText = text;
			return this;
		}

		public Builder negativeText(int text) {
			negativeText = context.getString(text);
			return this;
		}

		public Builder onPositive(ButtonCallback callback) {
			onPositive = callback;
			return this;
		}

		public AppDialog build() {
			final AppDialog dialog = new AppDialog(context);
			if (customLayout != 0) {
				dialog.customView = LayoutInflater.from(context).inflate(customLayout, null);
				dialog.setView(dialog.customView);
			}
			dialog.setTitle(title);
			dialog.setMessage(content);
			if (positiveText != null) {
				dialog.setButton(BUTTON_POSITIVE, positiveText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						onPositive.onClick(dialog, DialogButton.POSITIVE);
					}
				});
			}
			if (negativeText != null) {
				dialog.setButton(BUTTON_NEGATIVE, negativeText, (DialogInterface.OnClickListener) null);
			}
			// Lays out the dialog now, so that getView() finds its views before show().
			dialog.create();
			return dialog;
		}
	}
}
