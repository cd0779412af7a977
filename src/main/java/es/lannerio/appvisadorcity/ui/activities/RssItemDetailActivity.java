/*
 * Reads a parcelable RssItem and a calendar flag from the intent. The flag picks the screen title,
 * which date is shown and whether the place row is visible. A missing logo hides the image view.
 * The link button opens the in-app web screen, titled with the item's title.
 */
package es.lannerio.appvisadorcity.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import es.lannerio.appvisadorcity.R;
import es.lannerio.appvisadorcity.models.RssItem;
import es.lannerio.appvisadorcity.utils.PCTUtils;

/**
 * Detail of a news or agenda item: title, date (start date and place for the agenda), image,
 * description and a button to its link.
 */
public class RssItemDetailActivity extends BaseChildActivity {

	/**
	 * Only start() sets these two keys, so it and onCreate must stay in step.
	 */
	private static final String ARG_ITEM = "digital.ajuntament.castelloli:RssItem";
	private static final String ARG_IS_CALENDAR = "digital.ajuntament.castelloli:IsCalendar";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rss_item_detail);

		final RssItem item = getIntent().getParcelableExtra(ARG_ITEM);
		// The flag defaults to false, so an intent without it shows the news variant.
		final boolean isCalendar = getIntent().getBooleanExtra(ARG_IS_CALENDAR, false);
		setTitle(isCalendar ? R.string.title_calendar : R.string.title_news);

		final TextView txtTitle = findViewById(R.id.txtTitle);
		final TextView txtDate = findViewById(R.id.txtDate);
		final TextView txtPlace = findViewById(R.id.txtPlace);
		final ImageView imgLogo = findViewById(R.id.imgLogo);
		final TextView txtDescription = findViewById(R.id.txtDescription);

		txtTitle.setText(item.getTitle());
		if (isCalendar) {
			txtDate.setText(item.cellStartDateString());
			txtPlace.setText(item.getPlace());
		} else {
			txtDate.setText(item.cellPubDateString());
			// News items have no place, and GONE also frees the row's space in the layout.
			txtPlace.setVisibility(View.GONE);
		}

		if (item.getLogo() != null) {
			Picasso.get().load(item.getLogo()).into(imgLogo);
		} else {
			// GONE rather than INVISIBLE, so no empty gap is left where the image would be.
			imgLogo.setVisibility(View.GONE);
		}

		// The full description when the feed has one, else the short one.
		final String description = item.getDescriptionText() != null ? item.getDescriptionText() : item.getShortDescriptionText();
		// When both descriptions are null, the view keeps its layout text.
		if (description != null) {
			txtDescription.setText(PCTUtils.getHtml(description));
		}

		findViewById(R.id.btnLink).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				ContainerActivity.startWeb(RssItemDetailActivity.this, item.getTitle(), item.getLink());
			}
		});
	}

	public static void start(final Context context, final RssItem item, final boolean isCalendar) {
		final Intent intent = new Intent(context, RssItemDetailActivity.class);
		intent.putExtra(ARG_ITEM, item);
		intent.putExtra(ARG_IS_CALENDAR, isCalendar);
		context.startActivity(intent);
	}
}
