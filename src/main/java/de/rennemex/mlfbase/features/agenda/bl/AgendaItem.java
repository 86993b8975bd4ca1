/*
 * An immutable value built once from strings that were already extracted. The constructor
 * normalises them: the type becomes an int, the times become Dates, and some texts become "" when
 * missing. The getters then return fixed values. Parsing never throws: a bad type gives 0 and a
 * bad time gives null. isValid is the check callers use before relying on the times. All date and
 * time text goes through the shared AgendaUtils formats, so output uses the same patterns as
 * parsing.
 */
package de.rennemex.mlfbase.features.agenda.bl;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

/**
 * One agenda entry, mapped from its JSON row by AgendaUtils with the fields the AgendaConfig
 * names. Type 1 is a presentation, type 2 an event; times are "dd.MM.yyyy HH:mm".
 */
public class AgendaItem {

    /**
     * Lower-case values that switch a per-item flag on.
     */
    public static final Collection<String> TRUE_VALUES = Arrays.asList("true", "1", "yes", "ja");

    /**
     * Only these two type codes pass isValid; 0 stands for a missing or unparseable type.
     */
    private static final int PRESENTATION = 1;
    private static final int EVENT = 2;

    private final int type;
    private final String listText2;
    private final String listText3;
    private final String listText;
    private final String room;
    private final Date startTime;
    private final Date endTime;
    private final String eventText1;
    private final String eventText2;
    private final String detailsEnabled;
    private final String detailsImageOrUrl;
    private final String askTheExpert;
    private final String articleGuid;
    private final String articleNumber;
    private final String sortValue;

    public AgendaItem(String type, String listText2, String listText3, String listText, String room,
                      String startDateTime, String endDateTime, String eventText1, String eventText2,
                      String detailsEnabled, String detailsImageOrUrl, String askTheExpert,
                      String articleGuid, String articleNumber, String sortValue) {
        this.type = parseType(type);
        // listText2, listText3 and detailsImageOrUrl are never null after construction; the other
        // texts may be.
        this.listText2 = listText2 == null ? "" : listText2;
        this.listText3 = listText3 == null ? "" : listText3;
        this.listText = listText;
        this.room = room;
        this.startTime = parseDate(startDateTime);
        this.endTime = parseDate(endDateTime);
        this.eventText1 = eventText1;
        this.eventText2 = eventText2;
        this.detailsEnabled = detailsEnabled;
        this.detailsImageOrUrl = detailsImageOrUrl == null ? "" : detailsImageOrUrl;
        this.askTheExpert = askTheExpert;
        this.articleGuid = articleGuid;
        this.articleNumber = articleNumber;
        this.sortValue = sortValue;
    }

    private static int parseType(String type) {
        try {
            // trim accepts padded values such as " 2 ". Null, empty or non-numeric input ends in
            // the catch and gives 0.
            return Integer.parseInt(type.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static Date parseDate(String dateTime) {
        if (dateTime == null) {
            return null;
        }
        try {
            // Text that does not fit DDMMYYYY_HHMM gives null, the same result as a missing value.
            return AgendaUtils.DDMMYYYY_HHMM.parse(dateTime);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Only presentations and events with both times are listed.
     */
    public boolean isValid() {
        // Type "2" with both times parsed is valid. Type "3", or a start time that failed to
        // parse, is not.
        return (type == PRESENTATION || type == EVENT) && startTime != null && endTime != null;
    }

    /**
     * The value of the ListSortField, or the start time (sortable) when the item has none.
     */
    public String getSortValue() {
        // Any configured sort value wins over the start time, even an empty string.
        if (sortValue != null) {
            return sortValue;
        }
        // Year first, then hour and minute, so plain string order follows time order. An item
        // without a start time sorts as "".
        return startTime == null ? "" : AgendaUtils.YYYYMMDD.format(startTime) + " " + AgendaUtils.HHMM.format(startTime);
    }

    public String getDateAsString() {
        // Gives only the date, which is the key that CalendarView and getItemsByDate compare on.
        // It needs a non-null start time, which isValid ensures.
        return AgendaUtils.DDMMYYYY.format(startTime);
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public String getStartTimeHHMM() {
        return AgendaUtils.HHMM.format(startTime);
    }

    public String getEndTimeHHMM() {
        return AgendaUtils.HHMM.format(endTime);
    }

    public int getType() {
        return type;
    }

    public boolean isPresentation() {
        return type == PRESENTATION;
    }

    /**
     * An item without a value in the DetailsEnabledField follows the module's DetailsEnabled alone.
     */
    public boolean isDetailsEnabled() {
        // The match ignores case, so "Yes", "JA" or "1" enable details. Any other text, such as
        // "no" or "", disables them; null counts as having no value for this item.
        return detailsEnabled == null || TRUE_VALUES.contains(detailsEnabled.toLowerCase());
    }

    public String getArticleNumber() {
        return articleNumber;
    }

    public String getArticleGuid() {
        return articleGuid;
    }

    public String getListText() {
        return listText;
    }

    public String getListText2() {
        return listText2;
    }

    public String getListText3() {
        return listText3;
    }

    public String getEventText1() {
        return eventText1;
    }

    public String getEventText2() {
        return eventText2;
    }

    public String getRoom() {
        return room;
    }

    public String getDetailsImageOrUrl() {
        return detailsImageOrUrl;
    }

    public String getAskTheExpert() {
        return askTheExpert;
    }
}
