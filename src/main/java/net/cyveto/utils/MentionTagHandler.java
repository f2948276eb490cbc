/*
 * Handles custom user tags during Html parsing. The opening tag leaves a zero-width grey mark, and
 * the closing tag turns it into a grey span over the enclosed text, plus a MentionSpan for another
 * member's id. Attributes are read by reflection from the parser's internal fields into a map that
 * each opening tag clears and addUserSpan later reads.
 */
package net.cyveto.utils;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.HashMap;

import net.cyveto.ui.spans.MentionSpan;

import org.xml.sax.XMLReader;

public class MentionTagHandler implements Html.TagHandler {

    private Context context;
    final HashMap<String, String> attributes = new HashMap<>();

    public MentionTagHandler(Context context) {
        this.context = context;
    }

    /**
     * Scans from the end of the span array and returns the last span whose flags are exactly
     * SPAN_MARK_MARK, the still-open mark; finished spans carry 0 and are skipped, so the
     * innermost open tag closes first.
     */
    private Object getLastSpan(Editable text, Class kind) {
        Object[] spans = text.getSpans(0, text.length(), kind);
        if (spans.length == 0)
            return null;
        for (int i=spans.length; i>0; i--)
            if(text.getSpanFlags(spans[i-1]) == Spannable.SPAN_MARK_MARK)
                return spans[i-1];
        return null;
    }

    private void addUserSpan(Editable output, int start, int end) {
        // A missing or non-numeric data-user-id names no member, so the text gets no mention span.
        int userId;
        try {
            userId = Integer.parseInt(attributes.get("data-user-id"));
        } catch (NumberFormatException e) {
            return;
        }
        // With no stored id the default 0 is used, so any other id gets a span; the member's own
        // id stays grey with no span.
        int myUserId = PrefsHelper.getInt("user_id", 0);
        if(userId != myUserId)
            output.setSpan(new MentionSpan(context, userId, myUserId), start, end, 0);
    }

    // Reads the attributes of the current element from the parser's private fields
    private void readAttributes(XMLReader xmlReader) {
        try {
            // A missing field throws before any entry is added, and the exception is only logged.
            Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
            elementField.setAccessible(true);
            Object element = elementField.get(xmlReader);
            Field attsField = element.getClass().getDeclaredField("theAtts");
            attsField.setAccessible(true);
            Object atts = attsField.get(element);
            Field dataField = atts.getClass().getDeclaredField("data");
            dataField.setAccessible(true);
            String[] data = (String[])dataField.get(atts);
            Field lengthField = atts.getClass().getDeclaredField("length");
            lengthField.setAccessible(true);
            int len = (Integer)lengthField.get(atts);

            for(int i = 0; i < len; i++) {
                // Each attribute takes five slots, read as name at offset 1 and value at offset 4,
                // so the third attribute reads data[11] and data[14].
                attributes.put(data[i*5 + 1], data[i*5 + 4]);
            }
        } catch (Exception e) {
            Log.d("MentionTagHandler", "Exception: " + e);
        }
    }

    private void toggleUserHighlight(boolean starting, Editable output){
        int len = output.length();
        if(starting) {
            output.setSpan(new ForegroundColorSpan(0xFF5C5C5C), len, len, Spannable.SPAN_MARK_MARK);
        } else {
            Object obj = getLastSpan(output, ForegroundColorSpan.class);
            int where = output.getSpanStart(obj);
            output.removeSpan(obj);
            // An empty element leaves where equal to len, so the mark is dropped and no span is
            // added.
            if(where < len) {
                output.setSpan(new ForegroundColorSpan(0xFF5C5C5C), where, len, 0);
                addUserSpan(output, where, len);
            }
        }
    }

    @Override
    public void handleTag(boolean start, String tag, Editable output, XMLReader xmlReader) {
        if(tag.equalsIgnoreCase("user")) {
            // Each element starts from an empty map, so no id is left over from an earlier tag.
            if (start) {
                attributes.clear();
            }
            readAttributes(xmlReader);
            toggleUserHighlight(start, output);
        }
    }
}
