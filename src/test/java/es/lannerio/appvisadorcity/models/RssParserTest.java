/*
 * Feeds RSS text to RssParser.parseXML and checks the fields of the resulting RssItem objects. The
 * text comes both from the server's feed paths and from an inline document. A second test checks
 * how RssItem formats its publication and start dates for list cells. The feed checks depend on
 * the server's content, whose dates are relative to today through NewsTest.day.
 */
package es.lannerio.appvisadorcity.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import es.lannerio.appvisadorcity.AppHost;
import es.lannerio.appvisadorcity.NewsTest;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RssParserTest {

    /**
     * Base url returned by AppHost.setUp; it is used both to fetch feeds and to build the expected
     * logo url.
     */
    private String base;

    @Before
    public void setUp() {
        base = AppHost.setUp();
    }

    /** Rule: parseXML reads title, link, pubDate, enclosure logo, startDate, place (lloc/location) and picks description vs encoded. */
    @Test
    public void parsesFeeds() throws Exception {
        List<RssItem> news = RssParser.parseXML(get("/feed/"));
        // The third news item, at index 2.
        RssItem item = news.get(2);
        assertEquals("Casals d'estiu", item.getTitle());
        assertEquals("https://www.city-portal.example/casals/", item.getLink());
        // The time follows the date with a dot between hours and minutes and a trailing h, as in
        // 08.15 h.
        assertEquals(NewsTest.day(-6) + " 08.15 h", item.cellPubDateString());
        assertEquals(base + "/images/news3.png", item.getLogo());
        assertEquals("<p>Inscripcions obertes.</p>", item.getShortDescriptionText());
        // This feed item carries a description but no encoded content, so the description fills
        // the short text and the long text stays null.
        assertNull(item.getDescriptionText());

        List<RssItem> agenda = RssParser.parseXML(get("/category/agenda/feed/"));
        item = agenda.get(3);
        assertEquals(NewsTest.day(32) + " 21.30 h", item.cellStartDateString());
        assertEquals("Parc Municipal", item.getPlace());

        // This inline item has both description and content:encoded. The description becomes the
        // short text, the CDATA inside encoded becomes the long text, and location fills place.
        item = RssParser.parseXML("<rss><channel><title>x</title><item><title>Fira</title><description>curt</description>"
                + "<content:encoded xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"><![CDATA[<b>llarg</b>]]></content:encoded>"
                + "<location>Pavelló</location></item></channel></rss>").get(0);
        assertEquals("Fira", item.getTitle());
        assertEquals("curt", item.getShortDescriptionText());
        assertEquals("<b>llarg</b>", item.getDescriptionText());
        assertEquals("Pavelló", item.getPlace());
    }

    /** Rule: date texts: pubDate with time, date only at midnight, raw text when unparseable; startDate from epoch seconds. */
    @Test
    public void dateTexts() {
        // RFC 822-style pattern in the US locale, the form RSS pubDate uses, so the item gets a
        // date in feed format.
        SimpleDateFormat rfc = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        RssItem item = new RssItem();
        // GregorianCalendar months count from zero, so 2 is March, which gives 05/03/2024 14.30 h.
        item.setPubDate(rfc.format(new GregorianCalendar(2024, 2, 5, 14, 30).getTime()));
        assertEquals("05/03/2024 14.30 h", item.cellPubDateString());
        // A time of exactly midnight gives the date alone, with no time part.
        item.setPubDate(rfc.format(new GregorianCalendar(2024, 2, 5).getTime()));
        assertEquals("05/03/2024", item.cellPubDateString());
        // Text that cannot be parsed is returned unchanged.
        item.setPubDate("dimarts al matí");
        assertEquals("dimarts al matí", item.cellPubDateString());
        // startDate holds epoch seconds, so the millis are divided by 1000; month 10 is November.
        item.setStartDate(String.valueOf(new GregorianCalendar(2024, 10, 20, 19, 0).getTimeInMillis() / 1000));
        assertEquals("20/11/2024 19.00 h", item.cellStartDateString());
    }

    /**
     * Reads the whole response body at base plus path as UTF-8 text.
     */
    private String get(String path) throws Exception {
        try (InputStream in = new URL(base + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
