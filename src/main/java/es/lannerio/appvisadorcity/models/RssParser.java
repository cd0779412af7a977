/*
 * Fetches two RSS feeds, news and calendar, through Volley and turns feed XML into lists of
 * RssItem. retrieveRss queues both requests. Each success stores the raw body in DataManager and
 * starts RssParserService with only the feed type in the intent. parseXML is a static, stateless
 * pull parser that works on any XML string it is given. The singleton also holds the parsed news
 * and calendar lists, which stay null until their setters are called.
 */
package es.lannerio.appvisadorcity.models;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import es.lannerio.appvisadorcity.managers.DataManager;
import es.lannerio.appvisadorcity.managers.NetworkManager;
import es.lannerio.appvisadorcity.services.RssParserService;
import es.lannerio.appvisadorcity.utils.PCTUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import timber.log.Timber;

public final class RssParser {

    /**
     * Created lazily by getInstance and never reset.
     */
    private static RssParser mInstance;

    /**
     * Broadcast action names built from one shared prefix plus the event name.
     */
    public static final String BROADCAST_RELOAD_NEWS = "digital.ajuntament.castelloli:" + "BROADCAST_RELOAD_NEWS";
    public static final String BROADCAST_RELOAD_CALENDAR = "digital.ajuntament.castelloli:" + "BROADCAST_RELOAD_CALENDAR";

    /**
     * Both lists are null until set. The getters hand out the stored list itself, so every caller
     * shares it and can change it.
     */
    private ArrayList<RssItem> newsItems;
    private ArrayList<RssItem> calendarItems;

    public ArrayList<RssItem> getNewsItems() {
        return newsItems;
    }

    public ArrayList<RssItem> getCalendarItems() {
        return calendarItems;
    }

    public void setNewsItems(ArrayList<RssItem> newsItems) {
        this.newsItems = newsItems;
    }

    public void setCalendarItems(ArrayList<RssItem> calendarItems) {
        this.calendarItems = calendarItems;
    }

    /// <summary>
    /// definimos los parametros con los que se extraera la informacion, las etiquetas
    /// </summary>
    private static final String RSS_TITLE = "title";
    /**
     * Matched case-insensitively against local element names. Because the parser is
     * namespace-aware, a prefixed tag such as content:encoded is seen as encoded, and
     * media:content as content.
     */
    private static final String RSS_LINK = "link";
    private static final String RSS_DESCRIPTION = "fullDescription";
    private static final String RSS_ALTERNATE_DESCRIPTION = "encoded";
    private static final String RSS_SHORT_DESCRIPT = "description";
    private static final String RSS_GUID = "guid";
    private static final String RSS_PUBDATE = "pubDate";
    private static final String RSS_STARTDATE = "startDate";
    /**
     * Both lloc and location end up in the same place field.
     */
    private static final String RSS_PLACE = "lloc";
    private static final String RSS_ENDATE = "endDate";
    private static final String RSS_LOCATION = "location";
    private static final String RSS_IMAGE = "content";
    private static final String RSS_IMG_ENCLOSURE = "enclosure";
    private static final String RSS_ITEM = "item";

    /**
     * Shared by both feed requests. A failed fetch is only logged, so for that feed no response is
     * stored and no service is started.
     */
    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Timber.e(error);
        }
    };

    private RssParser() {
    }

    /**
     * synchronized stops two threads from each creating an instance on first access.
     */
    public static synchronized RssParser getInstance()  {
        if (mInstance == null) {
            mInstance = new RssParser();
        }
        return mInstance;
    }

    /**
     * The two requests are independent and may finish in either order. Each one triggers its own
     * service start, so a full refresh starts the service twice.
     */
    public void retrieveRss(final Context context) {
        StringRequest newsRequest = new StringRequest("https://www.city-portal.example/feed/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The body is stored before the service starts, since the intent carries only the
                // type and not the XML.
                DataManager.getInstance().setNewsResponse(response);
                parseSuccessByType(RssItem.RssType.NEWS, context);
            }
        }, errorListener);
        NetworkManager.getInstance(context).addToRequestQueue(context, newsRequest);

        StringRequest calendarRequest = new StringRequest("https://www.city-portal.example/category/agenda/feed/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DataManager.getInstance().setCalendarResponse(response);
                parseSuccessByType(RssItem.RssType.CALENDAR, context);
            }
        }, errorListener);
        NetworkManager.getInstance(context).addToRequestQueue(context, calendarRequest);
    }

    /**
     * Starting an already running service delivers the new intent to that instance instead of
     * creating a second one.
     */
    private void parseSuccessByType(RssItem.RssType rssType, Context context) {
        Intent intent = new Intent(context, RssParserService.class);
        intent.putExtra(RssParserService.ARG_RSS_TYPE, rssType);
        context.startService(intent);
    }

    /**
     * Builds one RssItem per item element and appends it when the item's end tag is seen. It never
     * returns null. On malformed XML or a read error, the failure is logged and the items
     * completed before it are returned; for example, a feed that breaks inside its third item
     * yields two. A null response throws from StringReader and is not caught.
     */
    public static ArrayList<RssItem> parseXML(final String response) {

        ArrayList<RssItem> resultItems = new ArrayList<>();
        // Non-null only between an item start tag and its end tag, so tags outside items, such as
        // the channel title, are skipped.
        RssItem item = null;
        // Tag whose text is expected next
        String text = null;

        try  {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(response));

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = null;
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        Timber.d("Start XML");
                        break;
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        Timber.d(name);
                        if (name.equalsIgnoreCase(RSS_ITEM)) {
                            // A nested or unclosed item start replaces the current item, and the
                            // old one is dropped without being added.
                            item = new RssItem();
                        } else if (item != null){
                            if (name.equalsIgnoreCase(RSS_TITLE)){
                                text = RSS_TITLE;
                            } else if (name.equalsIgnoreCase(RSS_LINK)) {
                                text = RSS_LINK;
                            } else if (name.equalsIgnoreCase(RSS_DESCRIPTION)){
                                text = RSS_DESCRIPTION;
                            } else if (name.equalsIgnoreCase(RSS_ALTERNATE_DESCRIPTION)){
                                text = RSS_ALTERNATE_DESCRIPTION;
                            } else if (name.equalsIgnoreCase(RSS_SHORT_DESCRIPT)){
                                text = RSS_SHORT_DESCRIPT;
                            } else if (name.equalsIgnoreCase(RSS_GUID)){
                                text = RSS_GUID;
                            } else if (name.equalsIgnoreCase(RSS_PUBDATE)){
                                text = RSS_PUBDATE;
                            } else if (name.equalsIgnoreCase(RSS_IMAGE)){
                                // For content and enclosure, the image URL comes from the url
                                // attribute, and if both appear the later one wins. Their marker
                                // has no TEXT branch, so the next text event only clears it.
                                item.setLogo(parser.getAttributeValue(null, "url"));
                                text = RSS_IMAGE;
                            } else if (name.equalsIgnoreCase(RSS_IMG_ENCLOSURE)) {
                                item.setLogo(parser.getAttributeValue(null, "url"));
                                text = RSS_IMG_ENCLOSURE;
                            }  else if (name.equalsIgnoreCase(RSS_STARTDATE)) {
                                text = RSS_STARTDATE;
                            } else if (name.equalsIgnoreCase(RSS_PLACE)) {
                                text = RSS_PLACE;
                            } else if (name.equalsIgnoreCase(RSS_LOCATION)) {
                                text = RSS_LOCATION;
                            } else if (name.equalsIgnoreCase(RSS_ENDATE)) {
                                text = RSS_ENDATE;
                            }
                        }
                        break;
                    case XmlPullParser.TEXT:
                        String value = parser.getText();
                        // Only the first text event after a recognised start tag is used, because
                        // the marker is cleared right after it. Text inside unlisted tags is
                        // ignored because the marker is null there.
                        if (item != null && text != null) {
                            if (text.equalsIgnoreCase(RSS_TITLE)){
                                // Title, link, guid and the date and place fields go through
                                // PCTUtils.getHtml and are flattened with toString. The two
                                // description fields keep the raw text.
                                item.setTitle(PCTUtils.getHtml(value).toString());
                            } else if (text.equalsIgnoreCase(RSS_LINK)) {
                                item.setLink(PCTUtils.getHtml(value).toString());
                            } else if (text.equalsIgnoreCase(RSS_DESCRIPTION)){
                                // fullDescription and encoded write the same field, so whichever
                                // comes later in the item wins.
                                item.setDescriptionText(value);
                            } else if (text.equalsIgnoreCase(RSS_ALTERNATE_DESCRIPTION)){
                                item.setDescriptionText(value);
                            } else if (text.equalsIgnoreCase(RSS_SHORT_DESCRIPT)){
                                item.setShortDescriptionText(value);
                            } else if (text.equalsIgnoreCase(RSS_GUID)){
                                item.setGuid(PCTUtils.getHtml(value).toString());
                            } else if (text.equalsIgnoreCase(RSS_PUBDATE)){
                                item.setPubDate(PCTUtils.getHtml(value).toString());
                            } else if (text.equalsIgnoreCase(RSS_STARTDATE)){
                                item.setStartDate(PCTUtils.getHtml(value).toString());
                            } else if (text.equalsIgnoreCase(RSS_PLACE) || text.equalsIgnoreCase(RSS_LOCATION)) {
                                item.setPlace(PCTUtils.getHtml(value).toString());
                            } else if (text.equalsIgnoreCase(RSS_ENDATE)) {
                                item.setEndDate(PCTUtils.getHtml(value).toString());
                            }
                            text = null;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        if (name.equalsIgnoreCase(RSS_ITEM)) {
                            if (item != null) {
                                // Clearing both markers keeps anything from leaking into the next
                                // item.
                                resultItems.add(item);
                                text = null;
                                item = null;
                            }
                        }
                        break;
                }
                // The loop advances only here, once per pass, and stops at END_DOCUMENT.
                eventType = parser.next();
            }

        } catch (XmlPullParserException | IOException e) {
            Timber.e(e);
        }
        return resultItems;
    }
}
