/*
 * Holds one notice record: an ID, date, title, details, notes, a response with its time, an
 * optional bitmap and four state flags (done, shown, cancel, progress), each flag paired with its
 * own time string. Fields start at -1, empty strings, null and false, and ClearData restores
 * exactly those values so one instance can be refilled. NoticeList reads the getters to build each
 * row, and GetImgBase64 turns the bitmap into text.
 */
package com.dranolin.anBillsdelegateelictricity;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class Notice {

    /**
     * -1 marks a notice with no ID yet; NoticeList displays it as is, and its getItemId returns it
     * too.
     */
    private long ID = -1;
    private String theDate = "";
    private String noticeTitle = "";
    private String noticeDetails = "";
    private String notes = "";
    private String doneTime = "";
    private String showTime = "";
    private String cancelTime = "";
    private String response = "";
    private String responseTime = "";
    private String progressTime = "";
    private Bitmap img;
    /**
     * Package-private, so classes in this package can read and write the four flags without the
     * accessors.
     */
    boolean done;
    boolean shown;
    boolean cancel;
    boolean progress;

    /**
     * Must reset every field to its initializer value; a field added to the class but left out
     * here would carry over from the previous notice into the next.
     */
    public void ClearData() {
        this.ID = -1;
        this.theDate = "";
        this.noticeTitle = "";
        this.noticeDetails = "";
        this.notes = "";
        this.doneTime = "";
        this.showTime = "";
        this.cancelTime = "";
        this.response = "";
        this.responseTime = "";
        this.progressTime = "";
        this.img = null;
        this.done = false;
        this.shown = false;
        this.cancel = false;
        this.progress = false;
    }

    /**
     * Returns "" rather than null when there is no bitmap. Otherwise it compresses to PNG, where
     * the quality argument 100 has no effect because PNG is lossless, and encodes with NO_WRAP so
     * the result is a single line with no line breaks.
     */
    public String GetImgBase64() {
        if (this.img == null)
            return "";
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        getImg().compress(Bitmap.CompressFormat.PNG, 100, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
    }

    public boolean isDone() {
        return done;
    }

    public boolean isShown() {
        return shown;
    }

    public boolean isCancel() {
        return cancel;
    }

    public boolean isProgress() {
        return progress;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public void setProgress(boolean progress) {
        this.progress = progress;
    }

    public String getCancelTime() {
        return cancelTime;
    }

    public String getDoneTime() {
        return doneTime;
    }

    public long getID() {
        return ID;
    }

    public Bitmap getImg() {
        return img;
    }

    public String getNotes() {
        return notes;
    }

    public String getNoticeDetails() {
        return noticeDetails;
    }

    public String getNoticeTitle() {
        return noticeTitle;
    }

    public String getProgressTime() {
        return progressTime;
    }

    public String getResponse() {
        return response;
    }

    public String getResponseTime() {
        return responseTime;
    }

    public String getShowTime() {
        return showTime;
    }

    public String getTheDate() {
        return theDate;
    }

    public void setCancelTime(String cancelTime) {
        this.cancelTime = cancelTime;
    }

    public void setDoneTime(String doneTime) {
        this.doneTime = doneTime;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public void setImg(Bitmap img) {
        this.img = img;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setNoticeDetails(String noticeDetails) {
        this.noticeDetails = noticeDetails;
    }

    public void setNoticeTitle(String noticeTitle) {
        this.noticeTitle = noticeTitle;
    }

    public void setProgressTime(String progressTime) {
        this.progressTime = progressTime;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setResponseTime(String responseTime) {
        this.responseTime = responseTime;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public void setTheDate(String theDate) {
        this.theDate = theDate;
    }
}
