/*
 * Background worker that turns a cached RSS feed response into parsed items for either the
 * calendar or the news list. The caller picks the feed through the serializable ARG_RSS_TYPE
 * extra. The raw XML is read from DataManager, parsed by RssParser, stored in the RssParser
 * singleton and then announced with a reload broadcast.
 */
package es.lannerio.appvisadorcity.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import es.lannerio.appvisadorcity.managers.DataManager;
import es.lannerio.appvisadorcity.models.RssItem;
import es.lannerio.appvisadorcity.models.RssParser;

import java.util.ArrayList;

public class RssParserService extends IntentService {

    private static final String RSSPARSERSERVICE_NAME = "digital.ajuntament.castelloli:RssParserService";
    public static final String ARG_RSS_TYPE = "digital.ajuntament.castelloli:RssType";

    public RssParserService() {
        super(RSSPARSERSERVICE_NAME);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Bundle bundle = intent.getExtras();
        if (bundle != null) {

            // An intent without extras, or with a type other than CALENDAR or NEWS, falls through
            // and does nothing. IntentService runs this method off the main thread, so parsing
            // does not block the UI.
            RssItem.RssType type = (RssItem.RssType) bundle.getSerializable(ARG_RSS_TYPE);

            if (type == RssItem.RssType.CALENDAR) {

                String calendarResponse = DataManager.getInstance().getCalendarResponse();

                ArrayList<RssItem> events = RssParser.parseXML(calendarResponse);
                // Items are stored before the broadcast, so receivers that reload on it already
                // read the new list.
                RssParser.getInstance().setCalendarItems(events);

                Intent calendarIntent = new Intent(RssParser.BROADCAST_RELOAD_CALENDAR);
                LocalBroadcastManager.getInstance(this).sendBroadcast(calendarIntent);

            } else if (type == RssItem.RssType.NEWS) {

                String newsResponse = DataManager.getInstance().getNewsResponse();

                ArrayList<RssItem> news = RssParser.parseXML(newsResponse);
                RssParser.getInstance().setNewsItems(news);

                Intent newsIntent = new Intent(RssParser.BROADCAST_RELOAD_NEWS);
                LocalBroadcastManager.getInstance(this).sendBroadcast(newsIntent);
            }
        }
    }
}
