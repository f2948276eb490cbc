/*
 * Holds one notification built by hand and exposes its title, body, type, JSON payload and a
 * relative date. There are no setters, so every value is fixed when the constructor runs.
 */
package net.cyveto.model;

import net.cyveto.utils.TimeFormatter;

import org.json.JSONObject;

public class Notification {
    private String title, body, type;
    private Long date;
    private JSONObject payload;

    public Notification(String linkTitle, int position, JSONObject payload, String type, Long date, String body, String title) {
        this.payload = payload;
        this.type = type;
        this.date = date;
        this.body = body;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public JSONObject getPayload() {
        return payload;
    }

    public String getType() {
        return type;
    }

    /**
     * Formats the stored date through TimeFormatter again on every call.
     */
    public String getFormattedDate(){
        return TimeFormatter.formatTimeAgo(date);
    }

    public String getBody(){
        return body;
    }
}
