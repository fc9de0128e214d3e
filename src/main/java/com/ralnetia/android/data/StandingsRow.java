/*
 * Models one item of a standings list: a card header, a row of table cells keyed by column name,
 * or a footer of promotion descriptions, with the kind fixed by which constructor is used. Row
 * items carry the column keys used to read their cells. The footer builds idIndexMap from its
 * promotion ids so each promotion gets a display index. getUpdatedDate turns the header's
 * timestamp into a short local display string.
 */
package com.ralnetia.android.data;

import com.crashlytics.android.Crashlytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;

public class StandingsRow {

    /*
    * StandingsRow does not necessarily represent a standings table row - it can be used for identifying
    * the season/competition.
    * If isHeader() true it should be used as card header for card which will later be filled with table rows,
    * if isFooter() it serves to describe the promotion info at the end of the table.
    * If isHeader() and isFooter() are both false, it serves to display the inner table content.
    * */
    private String tableName;
    private String sportSlug;
    private String updatedAt;
    /**
     * Cell values of one row keyed by column name; teamStatus reads its "id" entry.
     */
    private HashMap<String, String> table;
    private ArrayList<String> keys;
    private ArrayList<String> tableHeaderKeys;

    private boolean isHeader, isFooter, isMain, live;
    private int promotionId;

    public static final int COLUMN_COUNT = 9;
    private String promotionName;
    /**
     * Filled only by the footer constructor; maps each promotion id to a display index.
     */
    public HashMap<Integer, Integer> idIndexMap = new HashMap<Integer, Integer>();
    public HashMap<Integer, String> promotionDescription;

    private int respectiveFooterPosition;

    /**
     * Plain header with isMain false, no table name and an empty updatedAt, so getUpdatedDate
     * returns "".
     */
    public StandingsRow(){
        isHeader = true;
        isMain = false;
        isFooter = false;
        promotionId = -1;
        this.promotionDescription = new HashMap<Integer, String>();
        this.updatedAt = "";
        this.live = false;
    }

    /**
     * Main header carrying the table name and the timestamp shown by getUpdatedDate.
     */
    public StandingsRow(String s, String updatedAt){
        tableName = s;
        isHeader = true;
        isMain = true;
        isFooter = false;
        promotionId = -1;
        this.promotionDescription = new HashMap<Integer, String>();
        this.updatedAt = updatedAt;
        this.live = false;
    }

    public StandingsRow(String tableName, String sportSlug, HashMap<String, String> currentRow, ArrayList<String> headerKeys, ArrayList<String> tableHeaderKeys, String promotionName, int promotionId, boolean live){
        this.tableName = tableName;
        this.sportSlug = sportSlug;
        this.table = currentRow;
        this.keys = headerKeys;
        this.tableHeaderKeys = tableHeaderKeys;
        isHeader = false;
        isFooter = false;
        this.promotionId = promotionId;
        this.promotionName = promotionName;
        this.promotionDescription = new HashMap<Integer, String>();
        this.updatedAt = "";
        this.live = live;
    }

    /**
     * Footer item; isHeader and isMain stay false and promotionId stays 0 because they keep Java
     * defaults. The index map is built once here, so later changes to the passed map do not reach
     * idIndexMap.
     */
    public StandingsRow(HashMap<Integer, String> promotionDescription){
        isFooter = true;
        this.promotionDescription = promotionDescription;
        mapPromotionIdWithIndex();
        this.updatedAt = "";
        this.live = false;
    }

    public String getTableName(){
        return tableName;
    }

    public String getSportSlug() {
        return sportSlug;
    }

    public HashMap<String, String> getTable(){
        return table;
    }

    /**
     * Caps the visible column count at 12, so a row with 15 keys reports 12; keys is set only by
     * the row constructor, so header and footer items must not call this.
     */
    public int getKeysCount(){
        return (keys.size() <= 12) ? keys.size() : 12;
    }

    /**
     * Same cap for the column-header list, at 9.
     */
    public int getHeaderKeysCount() {
        return (tableHeaderKeys.size() <= 9) ? tableHeaderKeys.size() : 9;
    }

    public String getKey(int index, boolean isHeaderList){
        if (isHeaderList) {
            return tableHeaderKeys.get(index);
        }
        return keys.get(index);
    }

    /**
     * Compares this row's team id with the match's two teams and returns a style key name. The
     * "id" cell must hold an integer string. A team equal to both ids resolves to home, because
     * home is checked first.
     */
    public String teamStatus(int hostId, int awayId){
        int currentId = Integer.valueOf(this.table.get("id"));
        return (currentId == hostId)? "standings_home" : (currentId ==  awayId)? "standings_away" : "standings_neutral";
    }

    public boolean isHeader(){
        return isHeader;
    }

    public boolean isMain(){
        return isMain;
    }

    public boolean isFooter(){
        return isFooter;
    }

    public int getPromotionId(){
        return promotionId;
    }

    public String getPromotionName() {
        return promotionName;
    }

    /**
     * Id 7 gets the fixed index 7 and ids 8 and 28 get 6; every other id receives the next counter
     * value starting at 1, in the key set's iteration order. For ids visited as 1, 8, 3 the result
     * is 1→1, 8→6, 3→2.
     */
    private void mapPromotionIdWithIndex(){

        int promotionIndexCounter = 1;

        Iterator<Integer> iterator = promotionDescription.keySet().iterator();
        while(iterator.hasNext()){
            int id = iterator.next();

            if(id == 7){
                idIndexMap.put(id, 7);
                continue;
            }
            if ((id == 8) || (id == 28)){
                idIndexMap.put(id, 6);
                continue;
            }

            if(!idIndexMap.containsKey(id)){
                idIndexMap.put(id, promotionIndexCounter);
                promotionIndexCounter++;
            }

        }

    }

    public void setRespectiveFooterPosition(int pos){
        respectiveFooterPosition = pos;
    }

    public int getRespectiveFooterPosition(){
        return respectiveFooterPosition;
    }

    /**
     * Rebuilds the timestamp from its parts, dropping seconds and anything after '+', and parses
     * it as local time. It then adds the device zone's offset and formats the result as day, short
     * month and time. With a +2h offset, a stored time of 10:30 is shown as 12:30 h. Input without
     * 'T', or a parse failure, yields "".
     */
    public String getUpdatedDate() {
        String updatedDate = "";
        if ((updatedAt != null) && (updatedAt != "") && (updatedAt.contains("T"))) {

            updatedDate = updatedAt.split("T")[0];
            String year = updatedDate.split("-")[0];
            String month = updatedDate.split("-")[1];
            String day = updatedDate.split("-")[2];
            String updatedTime = updatedAt.split("T")[1];
            String time = updatedTime.split("\\+")[0];
            String hour = time.split(":")[0];
            String min = time.split(":")[1];
            TimeZone tz = TimeZone.getDefault();

            String dateString = day + "." + month + "." + year
                    + " " + hour + ":" + min;
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                Date mDate = sdf.parse(dateString);
                long timeInMilliseconds = mDate.getTime();
                // The offset is taken for the parsed date, not for the current instant.
                timeInMilliseconds = timeInMilliseconds + tz.getOffset(timeInMilliseconds);
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(timeInMilliseconds);

                SimpleDateFormat df = new SimpleDateFormat("dd MMM (HH:mm 'h')");
                updatedDate = String.valueOf(df.format(cal.getTime()));

            } catch (ParseException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
                updatedDate = "";
            }
        }

        return updatedDate;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }
    /**
     * True when any column key contains "pctTotal" or "pointsTotal", meaning the table has a
     * points or percentage column.
     */
    public boolean hasPoints(){
        boolean hasPoints = false;
        for(String key : keys){
            if(key.contains("pctTotal") || key.contains("pointsTotal")){
                hasPoints = true;
                break;
            }
        }
        return hasPoints;
    }

}
