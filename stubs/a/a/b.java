// Stands in for the rating dialog UI library, which the registries don't serve.
package a.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

public class b {

	public interface a_2 {
		void a(int rating);
	}

	// Asks for stars; a rating at or above the threshold is sent to the store message, a lower one is thanked.
	public static void a(final Context context, String title, String message, String rateButton,
			final String storeMessage, final String storeLinkText, String cancelButton,
			final String thanksMessage, int colour, final int threshold, final a_2 listener) {
		final RatingBar ratingBar = new RatingBar(context);
		ratingBar.setNumStars(5);
		ratingBar.setStepSize(1);
		ratingBar.setProgressTintList(ColorStateList.valueOf(colour));
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER);
		layout.addView(ratingBar);
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setView(layout)
				.setPositiveButton(rateButton, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int rating = (int) ratingBar.getRating();
						listener.a(rating);
						if (rating >= threshold)
							new AlertDialog.Builder(context).setMessage(storeMessage)
									.setPositiveButton(storeLinkText, null).show();
						else
							Toast.makeText(context, thanksMessage, Toast.LENGTH_SHORT).show();
					}
				}).setNegativeButton(cancelButton, null).show();
	}
}
