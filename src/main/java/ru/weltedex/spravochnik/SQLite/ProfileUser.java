/*
 * Keeps a reference catalog in a local SQLite database opened through ProfileDB: disease groups,
 * diseases, diets, procedures, English procedures, content rows, saved JSON, analog hints and
 * posts. Each public method first takes a handle from dataBD, keeps it in readdb or writedb, runs
 * one or more queries and turns each cursor row into a Thing, Content, PostItem or pair. A Type
 * value picks the table through a switch repeated in many methods, and where that switch has a
 * default, an unsupported type ends the call early with null, an empty string, false or no write.
 * Favorites and history are not separate tables but the isFavorite and open_date columns on
 * catalog rows, while saved documents sit in Saves under a numeric type code. The constructor runs
 * first and close last; after close dataBD is null.
 */
package ru.weltedex.spravochnik.SQLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.Pair;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import ru.weltedex.spravochnik.HTTP.Config;
import ru.weltedex.spravochnik.Models.Content;
import ru.weltedex.spravochnik.Models.Posts.PostItem;
import ru.weltedex.spravochnik.Models.Thing;
import ru.weltedex.spravochnik.Models.Type;
import ru.weltedex.spravochnik.initLibs.AppLab;

/**
 * Methods share readdb and writedb without synchronization, and each call replaces whichever
 * handle field it uses, so the fields only point at the most recently fetched handle.
 */
public class ProfileUser {
    /**
     * Handle from the latest read-side call; closeRW is the only method that closes it.
     */
    private SQLiteDatabase readdb = null;
    /**
     * Handle from the latest write-side call; closed by closeRW, and also by saveAnalogHints once
     * its transaction ends.
     */
    private SQLiteDatabase writedb = null;
    /**
     * Projections for the catalog tables; rows are later read through getColumnIndex, so the order
     * inside each array does not matter.
     */
    private String[] groupsField = new String[]{"id", "name"};
    String[] diseasesFields = new String[]{"id", "name"};
    String[] dietFields = new String[]{"id", "name"};
    String[] procedureFields = new String[]{"id", "name"};
    /**
     * Same two columns in reverse order; getEngProcedures looks them up by name, so the swap has
     * no effect on its result.
     */
    private String[] engProcedureFields = new String[]{"name", "id"};
    /**
     * Created in the constructor and set to null by close; every query and write method
     * dereferences it first, so none of them may run after close.
     */
    public ProfileDB dataBD;

    /**
     * Sets up the database in a fixed order: construct ProfileDB, call createDataBase, then
     * openDataBase. An IOException from createDataBase is rethrown as an Error, so construction
     * fails outright and openDataBase is never reached.
     */
    public ProfileUser(Context context){
        if(dataBD==null)
        {
        dataBD = new ProfileDB(context);
        try {
            dataBD.createDataBase();
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }
        dataBD.openDataBase();
    }
    }

    /**
     * Closes both cached handles if they are open but keeps dataBD, so later calls can fetch new
     * handles and go on working.
     */
    public void closeRW()
    {
        if(readdb!=null&&readdb.isOpen())
            readdb.close();
        if(writedb!=null&&writedb.isOpen())
            writedb.close();
    }

    /**
     * Ends the instance: forgets both handles without closing them here, closes dataBD and nulls
     * it. A second call does nothing because of the null check.
     */
    public void close()
    {
        if(dataBD!=null) {
            readdb=null;
            writedb=null;
            dataBD.close();
            dataBD=null;
        }
    }

    /**
     * Reads every DiseaseGroupe row, unsorted, as (id, name) pairs; an empty table gives an empty
     * list.
     */
    public List<Pair<Integer,String>> getGroups()
    {
        readdb = dataBD.getReadableDatabase();
        List<Pair<Integer,String>> groups = new ArrayList<>();
        Cursor cursor = readdb.query("DiseaseGroupe",groupsField,null,null,null,null,null);
        // On an empty cursor moveToFirst fails and isAfterLast reports true, so the loop body
        // never runs; every read loop in this class relies on that.
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            Pair<Integer,String> group = new Pair<>(cursor.getInt(cursor.getColumnIndex("id")), cursor.getString(cursor.getColumnIndex("name")));
            groups.add(group);
            cursor.moveToNext();
        }
        cursor.close();
        return groups;
    }

    /**
     * Returns the name of the group with this id, or the empty string when no row matches.
     */
    public String getGroupName(int id)
    {
        String result = "";
        readdb = dataBD.getReadableDatabase();
        Cursor cursor = readdb.query("DiseaseGroupe",groupsField,"id = "+id,null,null,null,null);
        try {
            // With no matching row moveToFirst fails and getString throws; the catch logs it and
            // result keeps its empty default.
            cursor.moveToFirst();
            result = cursor.getString(cursor.getColumnIndex("name"));
        }
        catch (Exception e) {
            Log.e("getGroupName:", e.getMessage());
        }
        cursor.close();
        return result;
    }

    /** getAllDiseases
     *  is <code>public List<Thing> getAllDiseases()</code>
     *          return list of all diseases and procedure.
     */
    public ArrayList<Thing> getAllDiseases(){
        // Diseases are always read; which other tables follow depends on Config.cur_local,
        // compared as the exact strings ru and en.
        readdb = dataBD.getReadableDatabase();
        ArrayList<Thing> names = new ArrayList<>();
        try {
            Cursor c = readdb.query("disease", diseasesFields, null,null,null,null,null);
            c.moveToFirst();
            while(!c.isAfterLast()) {
                Thing thing = new Thing(
                        c.getString(c.getColumnIndex("name")),
                        c.getInt(c.getColumnIndex("id")),
                        Type.disease
                );
                names.add(thing);
                c.moveToNext();
            }
            c.close();

            // For ru the list also gets the diet and procedure tables; a locale other than ru or
            // en yields diseases only.
            if(Config.cur_local.equals("ru"))
            {
                c = readdb.query("diet", dietFields, null,null,null,null,null);
                c.moveToFirst();
                while(!c.isAfterLast()) {
                    Thing thing = new Thing(
                            c.getString(c.getColumnIndex("name")),
                            c.getInt(c.getColumnIndex("id")),
                            Type.diet
                    );
                    names.add(thing);
                    c.moveToNext();
                }
                c.close();

                c = readdb.query("procedure", procedureFields,null,null,null,null,null, null);
                c.moveToFirst();
                while(!c.isAfterLast()) {
                    Thing thing = new Thing(
                            c.getString(c.getColumnIndex("name")),
                            c.getInt(c.getColumnIndex("id")),
                            Type.procedure
                    );
                    names.add(thing);
                    c.moveToNext();
                }
                c.close();
            }
            else if(Config.cur_local.equals("en"))
            {
                // For en the English procedure rows are added, still tagged Type.procedure rather
                // than Type.enProcedure, and no diet rows are read.
                c = readdb.query("Eng_Procedures", procedureFields,null,null,null,null,null, null);
                c.moveToFirst();
                while(!c.isAfterLast()) {
                    Thing thing = new Thing(
                            c.getString(c.getColumnIndex("name")),
                            c.getInt(c.getColumnIndex("id")),
                            Type.procedure
                    );
                    names.add(thing);
                    c.moveToNext();
                }
                c.close();
            }


        }
        catch (Exception ignored) {

        }
        // Returns whatever was collected; because the catch is empty, a failure in a later table
        // still yields the earlier rows with no log entry.
        return names;
    }

    /**
     * Lists every disease ordered by name, tagged Type.disease; an error gives an empty or partial
     * list without logging.
     */
    public ArrayList<Thing> getDiseasesList()
    {
        readdb = dataBD.getReadableDatabase();
        ArrayList<Thing> names = new ArrayList<>();
        try {
            Cursor c = readdb.query("disease", diseasesFields, null,null,null,null,"name");
            c.moveToFirst();
            while(!c.isAfterLast()) {
                Thing thing = new Thing(
                        c.getString(c.getColumnIndex("name")),
                        c.getInt(c.getColumnIndex("id")),
                        Type.disease
                );
                names.add(thing);
                c.moveToNext();
            }
            c.close();
        }
        catch (Exception ignored) {

        }
        return names;
    }

    /** getDiseasesByGroupID
     *  is <code>public List<Thing> getDiseasesByGroupID(int groupID)</code>
     *          return list of things that has groupID equal to this
     *          int param.
     */
    public List<Thing> getDiseasesByGroupID(int groupID) {
        readdb = dataBD.getReadableDatabase();
        List<Thing> things = new ArrayList<>();
        // Filters on the groupID column, which addDisease fills; rows come back in table order,
        // and an unknown group gives an empty list.
        Cursor c = readdb.query("disease", diseasesFields, "groupID = " + groupID,null,null,null,null);
        c.moveToFirst();
        while(!c.isAfterLast())
        {
            Thing thing = new Thing(
                    c.getString(c.getColumnIndex("name")),
                    c.getInt(c.getColumnIndex("id")),
                    Type.disease
            );
            things.add(thing);
            c.moveToNext();
        }
        c.close();
        return things;
    }

    /** getRandomThings
     *  is <code>public List<Thing> getRandomThings(int count)</code>
     *          return up to {@code count} random Things objects in shuffled order,
     *          split evenly between diseases, procedures and diets; the
     *          remainder of the division goes to diets.
     */
    public List<Thing> getRandomThings(int count)
    {
        List<Thing> things = new ArrayList<>();
        try {
            // Example: count 10 gives limit 3 and remainder 1, so up to 3 diseases, 3 procedures
            // and 4 diets; count 2 gives limit 0, so only diets, up to 2.
            int remainder = (count%3);
            int limit = count/3;

            readdb = dataBD.getReadableDatabase();
            // ORDER BY RANDOM() with LIMIT lets SQLite pick the sample; a table with fewer rows
            // than the limit returns all of them, so the total can fall short of count.
            Cursor c = readdb.rawQuery("select * from disease ORDER BY RANDOM()" + " " + "LIMIT" + " " + limit, null);
            c.moveToFirst();
            while(!c.isAfterLast())
            {
                Thing thing = new Thing(
                        c.getString(c.getColumnIndex("name")),
                        c.getInt(c.getColumnIndex("id")),
                        Type.disease
                );
                things.add(thing);
                c.moveToNext();
            }
            c.close();
            c = readdb.rawQuery("select * from procedure ORDER BY RANDOM()" + " " + "LIMIT" + " " + limit, null);
            c.moveToFirst();
            while(!c.isAfterLast())
            {
                Thing thing = new Thing(
                        c.getString(c.getColumnIndex("name")),
                        c.getInt(c.getColumnIndex("id")),
                        Type.procedure
                );
                things.add(thing);
                c.moveToNext();
            }
            c.close();
            // The diet query carries limit plus remainder, so the three requests together ask for
            // exactly count rows.
            c = readdb.rawQuery("select * from diet ORDER BY RANDOM()" + " " + "LIMIT" + " " + (limit+remainder), null);
            c.moveToFirst();
            while(!c.isAfterLast())
            {
                Thing thing = new Thing(
                        c.getString(c.getColumnIndex("name")),
                        c.getInt(c.getColumnIndex("id")),
                        Type.diet
                );
                things.add(thing);
                c.moveToNext();
            }
            c.close();
        }
        catch (Exception e)
        {
            Log.e("getRandomThings:", e.getMessage());
        }
        // Shuffling mixes the three types, which were appended table by table; it also runs after
        // a logged failure, on the partial list.
        Collections.shuffle(things);
        return things;
    }

    /**
     * Random sample of up to count rows from the one table that matches type; returns null for a
     * type without a table, such as post, and an empty or partial list after a logged error.
     */
    public List<Thing> getRandomThings(int count, Type type)
    {
        List<Thing> things = new ArrayList<>();
        String table;
        switch (type)
        {
            case procedure:
                table = "procedure";
                break;
            case enProcedure:
                table = "Eng_Procedures";
                break;
            case disease:
                table = "disease";
                break;
            case diet:
                table = "diet";
                break;
            default:
                return null;
        }

        try {
            readdb = dataBD.getReadableDatabase();
            // count is appended as the LIMIT; in SQLite a negative LIMIT means no limit, so a
            // negative count returns the whole table in random order, and zero returns nothing.
            Cursor c = readdb.rawQuery("select * from " + table + " ORDER BY RANDOM()" + " " + "LIMIT" + " " + count, null);
            c.moveToFirst();
            while(!c.isAfterLast())
            {
                Thing thing = new Thing(
                        c.getString(c.getColumnIndex("name")),
                        c.getInt(c.getColumnIndex("id")),
                        type
                );
                things.add(thing);
                c.moveToNext();
            }
            c.close();
        }
        catch (Exception e)
        {
            Log.e("getRandomThings:", e.getMessage());
        }
        return things;
    }

    /** getContentByID
     *  is <code>public List<Content> getContentByID(int id, Type type)</code>
     *          return list of Content objects under {@code type} where {@code int} param is a
     *          unique id need to find content.
     */
    public List<Content> getContentByID(int id, Type type)
    {
        // Only procedure, disease and diet select a foreign-key column in Content; each matching
        // row becomes a Content tagged with the caller's id and type, not with the Content row's
        // own key.
        readdb = dataBD.getReadableDatabase();
        List<Content> contents = new ArrayList<>();
        try {
            String sql = "";
            switch (type) {
                case procedure:
                    sql = "SELECT * FROM Content WHERE procedure_id = " + id;
                    break;
                case disease:
                    sql = "SELECT * FROM Content WHERE disease_id = " + id;
                    break;
                case diet:
                    sql = "SELECT * FROM Content WHERE diet_id = " + id;
                    break;
            }
            Cursor c = readdb.rawQuery(sql, null);
            c.moveToFirst();
            while (!c.isAfterLast()) {
                // isImage is read as a string and passed on as read.
                Content content = new Content(
                        id,
                        c.getString(c.getColumnIndex("name")),
                        c.getString(c.getColumnIndex("description")),
                        c.getString(c.getColumnIndex("isImage")),
                        type
                );
                contents.add(content);
                c.moveToNext();
            }
            c.close();
        }
        catch (Exception e)
        {
            Log.e("getContentById:", e.getMessage());
        }
        return contents;
    }

    //Search
    public List<Thing> search(String entry)
    {
        // Searches procedure and diet only, not disease or the English table, and returns the hits
        // in random order.
        readdb = dataBD.getReadableDatabase();
        List<Thing> things = new ArrayList<>();

        try{
            // Matches names where a word starts with the entry
            String[] args = new String[]{"% " + entry + "%", entry + "%"};
            String sql = "Select * from procedure WHERE name LIKE ? OR name LIKE ?";
            Cursor c = readdb.rawQuery(sql, args);
            c.moveToFirst();
            while (!c.isAfterLast()) {
                Thing thing = new Thing(
                        c.getString(c.getColumnIndex("name")),
                        c.getInt(c.getColumnIndex("id")),
                        Type.procedure
                );
                things.add(thing);
                c.moveToNext();
            }
            c.close();

            // The same args array is reused for the diet query, so both tables apply identical
            // patterns.
            sql = "Select * from diet WHERE name LIKE ? OR name LIKE ?";
            c = readdb.rawQuery(sql, args);
            c.moveToFirst();
            while (!c.isAfterLast()) {
                Thing thing = new Thing(
                        c.getString(c.getColumnIndex("name")),
                        c.getInt(c.getColumnIndex("id")),
                        Type.diet
                );
                things.add(thing);
                c.moveToNext();
            }
            c.close();
            // The shuffle sits inside the try, so a failure in the diet query skips it and returns
            // the procedure rows unshuffled.
            Collections.shuffle(things);
        }
        catch (Exception e)
        {
            Log.e("search:", e.getMessage());
        }
        return things;
    }

    /**
     * Same two patterns against the one table chosen by type; an unsupported type returns null
     * before any event is sent.
     */
    public List<Thing> search(String entry, Type type)
    {
        readdb = dataBD.getReadableDatabase();
        List<Thing> things = new ArrayList<>();
        try{
            String table;
            switch (type)
            {
                case procedure:
                    table = "procedure";
                    break;
                case enProcedure:
                    table = "Eng_Procedures";
                    break;
                case disease:
                    table = "disease";
                    break;
                case diet:
                    table = "diet";
                    break;
                default:
                    return null;
            }
            String sql = "Select * from "+table+" WHERE name LIKE ? OR name LIKE ?";
            Cursor c = readdb.rawQuery(sql, new String[]{"% " + entry + "%", entry + "%"});
            c.moveToFirst();
            while (!c.isAfterLast()) {
                Thing thing = new Thing(
                        c.getString(c.getColumnIndex("name")),
                        c.getInt(c.getColumnIndex("id")),
                        type
                );
                things.add(thing);
                c.moveToNext();
            }
            c.close();
        }
        catch (Exception e)
        {
            Log.e("search:", e.getMessage());
        }
        // After the query, SEARCH is sent whenever AppLab.sAdverlaba is set, and UNSUCCESS_SEARCH
        // as well when nothing was found, which also covers a query that failed.
        if (AppLab.sAdverlaba!= null)
            AppLab.sAdverlaba.sendEvent("SEARCH");
        if(things.isEmpty())
        {
            if (AppLab.sAdverlaba!= null)
            AppLab.sAdverlaba.sendEvent("UNSUCCESS_SEARCH");
        }
        return things;
    }

    /**
     * Stamps open_date on one row; this is the column getHistory reads and sort parses, so the
     * pattern here, in updateDateDisease and in sort must stay identical. An unknown type returns
     * without writing, and an absent id updates nothing.
     */
    public void updateDate(int id, Type type, Date date)
    {
        writedb = dataBD.getWritableDatabase();
        // SimpleDateFormat built without a locale or time zone uses the device defaults, both for
        // formatting here and for parsing in sort.
        DateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        final String dateToString = df.format(date);
        String table;
        switch (type)
        {
            case procedure:
                table =  "procedure";
                break;
            case enProcedure:
                table = "Eng_Procedures";
                break;
            case disease:
                table = "disease";
                break;
            case diet:
                table = "diet";
                break;
            default:
                return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("open_date", dateToString);
        writedb.update(table, contentValues, "id = " + id, null);
    }

    /**
     * Records the opening of a disease that may not be stored yet; name is written too, so an
     * inserted row is usable by the list and history reads.
     */
    public void updateDateDisease(int id, String name, Date date, boolean isFavorite)
    {
        writedb = dataBD.getWritableDatabase();
        DateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        final String dateToString = df.format(date);
        ContentValues contentValues = new ContentValues();
        contentValues.put("open_date", dateToString);
        contentValues.put("id",id);
        contentValues.put("name",name);
        // isFavorite is only ever set to 1 here; passing false leaves an existing flag untouched
        // rather than clearing it.
        if(isFavorite)
        {
            contentValues.put("isFavorite", 1);
        }
        // An existing row is updated, so columns not put here, such as groupID, keep their values;
        // a disease not stored yet is inserted.
        if (writedb.update("disease", contentValues, "id = ?", new String[]{String.valueOf(id)}) == 0)
            writedb.insert("disease", null, contentValues);
    }

    /**
     * Collects every disease, diet and procedure row with a non-null open_date, then orders them
     * earliest first through sort. Eng_Procedures is not read, so dates written for enProcedure do
     * not appear here.
     */
    public List<Thing> getHistory()
    {
        readdb = dataBD.getReadableDatabase();

        List<Thing> things = new ArrayList<>();
        String sql = "SELECT * FROM " + "disease" + " WHERE "+"open_date is NOT NULL";
        Cursor c = readdb.rawQuery(sql, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            Thing thing = new Thing(
                    c.getString(c.getColumnIndex("name")),
                    c.getInt(c.getColumnIndex("id")),
                    Type.disease, c.getString(c.getColumnIndex("open_date"))
            );
            things.add(thing);
            c.moveToNext();
        }
        c.close();

        sql = "SELECT * FROM " + "diet" + " WHERE "+"open_date is NOT NULL";
        c = readdb.rawQuery(sql, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            Thing thing = new Thing(
                    c.getString(c.getColumnIndex("name")),
                    c.getInt(c.getColumnIndex("id")),
                    Type.diet, c.getString(c.getColumnIndex("open_date"))
            );
            things.add(thing);
            c.moveToNext();
        }
        c.close();

        sql = "SELECT * FROM " + "procedure" + " WHERE "+"open_date is NOT NULL";
        c = readdb.rawQuery(sql, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            Thing thing = new Thing(
                    c.getString(c.getColumnIndex("name")),
                    c.getInt(c.getColumnIndex("id")),
                    Type.procedure, c.getString(c.getColumnIndex("open_date"))
            );
            things.add(thing);
            c.moveToNext();
        }
        c.close();

        return sort(things);

    }

    /**
     * Bubble sort in place by parsed open date, earliest first. i walks adjacent pairs and wraps
     * to 0 at size-1; goodPairsCounter counts consecutive pairs already in order and resets on
     * each swap, so the loop ends only after size-1 ordered pairs in a row, that is a full pass
     * without a swap.
     */
    private List<Thing> sort(List<Thing> list)
    {
        // Lists of zero or one item are returned as they are; the loop below needs at least one
        // pair.
        if(list.size()>=2) {
            int i = 0;
            int goodPairsCounter = 0;
            try {
                do {
                    // The strings are parsed rather than compared as text because the month-first
                    // pattern would order by month before year.
                    DateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                    Date date1 = df.parse(list.get(i).getOpenDate());
                    Date date2 = df.parse(list.get(i + 1).getOpenDate());
                    // Example with dates A<B<C stored as [B, C, A]: B,C is kept (counter 1), C,A
                    // is swapped to [B, A, C] (counter 0), B,A is swapped to [A, B, C], then B,C
                    // and A,B are in order, counter reaches 2 = size-1 and the loop stops. Equal
                    // dates are never swapped.
                    if (date1.compareTo(date2) > 0) {
                        Thing q = list.get(i);
                        list.set(i, list.get(i + 1));
                        list.set(i + 1, q);
                        goodPairsCounter = 0;
                    } else {
                        goodPairsCounter++;
                    }
                    i++;
                    if(i==list.size()-1)
                    {
                        i=0;
                    }
                }
                while (goodPairsCounter != list.size() - 1);
            } catch (ParseException e) {
                // A date that fails to parse stops sorting, and the list is returned in whatever
                // order it had reached.
                Log.e("Sort:", e.getMessage());
            }
        }
        return list;
    }

    /**
     * Whole table for type, ordered by name; null for a type without a table, and an empty or
     * partial list after a logged error.
     */
    public List<Thing> getThingsListByType(Type type) {
        List<Thing> things = new ArrayList<>();
        String table;
        switch (type)
        {
            case procedure:
                table = "procedure";
                break;
            case enProcedure:
                table = "Eng_Procedures";
                break;
            case disease:
                table = "disease";
                break;
            case diet:
                table = "diet";
                break;
            default:
                return null;
        }
        try {
            readdb = dataBD.getReadableDatabase();
            Cursor c = readdb.rawQuery("select * from " + table + " order by name", null);
            c.moveToFirst();
            while (!c.isAfterLast()) {
                Thing thing = new Thing(
                        c.getString(c.getColumnIndex("name")),
                        c.getInt(c.getColumnIndex("id")),
                        type
                );
                things.add(thing);
                c.moveToNext();
            }
            c.close();
        }
        catch (Exception e)
        {
            Log.e("getThingsListByType:", e.getMessage());
        }
        return things;
    }

    /**
     * Returns the single row with this id as a Thing, or null when the type has no table, no row
     * matches or the query fails; callers can't tell these cases apart.
     */
    public Thing getThingByIDAndType(int id, Type type)
    {
        String table;
        switch (type)
        {
            case procedure:
                table = "procedure";
                break;
            case enProcedure:
                table = "Eng_Procedures";
                break;
            case disease:
                table = "disease";
                break;
            case diet:
                table = "diet";
                break;
            default:
                return null;
        }
        try {
            readdb = dataBD.getReadableDatabase();
            Cursor c = readdb.rawQuery("select * from " + table + " Where id = " + id, null);
            c.moveToFirst();
            // getCount guards the read: after a failed moveToFirst, getString would throw on the
            // empty result.
            if(c.getCount()>0) {
                Thing thing = new Thing(
                        c.getString(c.getColumnIndex("name")),
                        c.getInt(c.getColumnIndex("id")),
                        type);
                c.close();
                return thing;
            }
            c.close();
        }
        catch (Exception e)
        {
            Log.e("getThingByIDAndType:", e.getMessage());
        }
        return null;
    }

    /**
     * Sets isFavorite to 1 on the matching row; unlike the read methods it accepts post, which
     * maps to the Posts table filled by savePost.
     */
    public void addToFavorites(int id, Type type)
    {
        writedb = dataBD.getWritableDatabase();
        String table;
        switch (type)
        {
            case procedure:
                table =  "procedure";
                break;
            case enProcedure:
                table = "Eng_Procedures";
                break;
            case disease:
                table = "disease";
                break;
            case diet:
                table = "diet";
                break;
            case post:
                table = "Posts";
                break;
            default:
                return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("isFavorite", 1);
        writedb.update(table, contentValues, "id = " + id, null);
        // ADD_FAVORITES is sent after the update regardless of how many rows it changed.
        if (AppLab.sAdverlaba!= null)
            AppLab.sAdverlaba.sendEvent("ADD_FAVORITES");
    }

    /**
     * Clears the flag on one row and keeps the row itself; for post the stored JSON stays in Posts
     * until deletePost or clearJsons removes it.
     */
    public void deleteFromFavorites(int id, Type type)
    {
        writedb = dataBD.getWritableDatabase();
        String table;
        switch (type)
        {
            case procedure:
                table =  "procedure";
                break;
            case enProcedure:
                table = "Eng_Procedures";
                break;
            case disease:
                table = "disease";
                break;
            case diet:
                table = "diet";
                break;
            case post:
                table = "Posts";
                break;
            default:
                return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("isFavorite", 0);
        writedb.update(table, contentValues, "id = " + id, null);
    }

    /**
     * Clears isFavorite on every row of the chosen table.
     */
    public void deleteAllFavorites(Type type)
    {
        writedb = dataBD.getWritableDatabase();
        String table;
        switch (type)
        {
            case procedure:
                table =  "procedure";
                break;
            case enProcedure:
                table = "Eng_Procedures";
                break;
            case disease:
                table = "disease";
                break;
            case diet:
                table = "diet";
                break;
            case post:
                table = "Posts";
                break;
            default:
                return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("isFavorite", 0);
        writedb.update(table, contentValues, null, null);
        // For post the flag reset is followed by clearJsons, which deletes every Posts row, so the
        // saved post JSON is gone too, not only the favorite marks.
        if(type == Type.post)
        {
            clearJsons();
        }
    }

    /**
     * Null is returned for types without a catalog table, including post; favorite posts come from
     * getFavoritesPost instead.
     */
    @Nullable
    public List<Thing> getFavorites(Type type)
    {
        List<Thing> things = new ArrayList<>();
        String table;
        switch (type)
        {
            case procedure:
                table = "procedure";
                break;
            case enProcedure:
                table = "Eng_Procedures";
                break;
            case disease:
                table = "disease";
                break;
            case diet:
                table = "diet";
                break;
            default:
                return null;
        }
        try {
            readdb = dataBD.getReadableDatabase();
            Cursor c = readdb.rawQuery("select * from " + table + " Where isFavorite = 1", null);
            c.moveToFirst();
            while (!c.isAfterLast()) {
                Thing thing = new Thing(
                        c.getString(c.getColumnIndex("name")),
                        c.getInt(c.getColumnIndex("id")),
                        type
                );
                things.add(thing);
                c.moveToNext();
            }
            c.close();
        }
        catch (Exception e)
        {
            Log.e("getFavorite:",e.getMessage());
        }
        return things;
    }

    /**
     * Nulls open_date on every disease, diet and procedure row, the same three tables getHistory
     * reads; Eng_Procedures is left as it is.
     */
    public void clearHistory()
    {
        writedb = dataBD.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.putNull("open_date");
        writedb.update("disease", contentValues, null, null);
        writedb.update("diet", contentValues, null, null);
        writedb.update("procedure", contentValues, null, null);
    }

    /**
     * Removes one row from history by nulling its open_date; the row and its favorite flag stay.
     */
    public void deleteFromHistory(int id, Type type)
    {
        writedb = dataBD.getWritableDatabase();
        String table;
        switch (type)
        {
            case procedure:
                table = "procedure";
                break;
            case enProcedure:
                table = "Eng_Procedures";
                break;
            case disease:
                table = "disease";
                break;
            case diet:
                table = "diet";
                break;
            default:
                return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.putNull("open_date");
        writedb.update(table, contentValues, "id = " + id, null);
    }

    /**
     * Deletes all disease rows, and with them their open_date and isFavorite values, so disease
     * history and favorites are lost as well.
     */
    public void clearDiseases()
    {
        writedb = dataBD.getWritableDatabase();
        writedb.delete("disease",null,null);
    }

    /**
     * Inserts one disease with its group; insert returns -1 when the row is rejected, which yields
     * false, as does any exception, which is logged.
     */
    public boolean addDisease(int id, String name, int groupId)
    {
        boolean success = false;
        try {
            writedb = dataBD.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("id", id);
            contentValues.put("name", name);
            contentValues.put("groupID", groupId);
            long result = writedb.insert("disease", null, contentValues);
            if (result > 0) {
                success = true;
            }
        }
        catch (Exception e)
        {
            Log.e("addDisease:", e.getMessage());
        }
        return success;
    }

    /**
     * Same insert pattern for a disease group; true only when insert returns a positive row id.
     */
    public boolean addGroup(int id, String name)
    {
        boolean success = false;
        try {
            writedb = dataBD.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("id", id);
            contentValues.put("name", name);
            long result = writedb.insert("DiseaseGroupe", null, contentValues);
            if (result > 0) {
                success = true;
            }
        }
        catch (Exception e)
        {
            Log.e("addGroup:", e.getMessage());
        }
        return success;
    }

    /**
     * Inserts one diet by id and name with the same success rule as addDisease.
     */
    public boolean addDiet(int id, String name)
    {
        boolean success = false;
        try {
            writedb = dataBD.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("id", id);
            contentValues.put("name", name);
            long result = writedb.insert("diet", null, contentValues);
            if (result > 0) {
                success = true;
            }
        }
        catch (Exception e)
        {
            Log.e("addDiet:", e.getMessage());
        }
        return success;
    }

    /**
     * Inserts one procedure by id and name, with no group, and the same success rule as
     * addDisease.
     */
    public boolean addProcedure(int id, String name)
    {
        boolean success = false;
        try {
            writedb = dataBD.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("id", id);
            contentValues.put("name", name);
            long result = writedb.insert("procedure", null, contentValues);
            if (result > 0) {
                success = true;
            }
        }
        catch (Exception e)
        {
            Log.e("addProcedure:", e.getMessage());
        }
        return success;
    }

    /**
     * Stores one JSON document per (content id, type) pair in Saves, with type written as a code:
     * disease 0, diet 1, procedure 2, enProcedure 3. getSavedJson and deleteFromSaves use the same
     * mapping, so the three switches must change together.
     */
    public boolean addSave(int id, Type type, String json)
    {
        boolean success = false;
        try {
            writedb = dataBD.getWritableDatabase();

            int typeCode;
            switch (type)
            {
                case disease:
                    typeCode = 0;
                    break;
                case diet:
                    typeCode = 1;
                    break;
                case procedure:
                    typeCode = 2;
                    break;
                case enProcedure:
                    typeCode = 3;
                    break;
                default:
                    // Any other type returns false without touching Saves.
                    return false;
            }

            //Если уже существет, то перезаписываем
            try {
                readdb = dataBD.getReadableDatabase();
                Cursor c = readdb.rawQuery("select * from Saves Where content_id = " + id+" and type = "+typeCode, null);
                c.moveToFirst();
                if(c.getCount()>0) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("json", json);
                    // success follows the number of updated rows, so it is true when the existing
                    // save was rewritten.
                    success = writedb.update("Saves", contentValues, "content_id = " + id+" and type = "+typeCode, null) > 0;
                    c.close();
                }
                else {
                    c.close();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("content_id", id);
                    contentValues.put("type", typeCode);
                    contentValues.put("json", json);
                    long result = writedb.insert("Saves", null, contentValues);
                    if (result > 0) {
                        success = true;
                    }
                }
            }
            catch (Exception e)
            {
                Log.e("addSave:", e.getMessage());
            }
        }
        catch (Exception e)
        {
            Log.e("addSave:", e.getMessage());
        }
        return success;
    }

    /**
     * Returns the saved JSON for the pair, or the empty string when the type has no code or
     * nothing is saved.
     */
    public String getSavedJson(int id, Type type)
    {
        readdb = dataBD.getReadableDatabase();
        String result = "";
        int typeCode;
        switch (type)
        {
            case disease:
                typeCode = 0;
                break;
            case diet:
                typeCode = 1;
                break;
            case procedure:
                typeCode = 2;
                break;
            case enProcedure:
                typeCode = 3;
                break;
            default:
                return "";
        }
        Cursor c = readdb.rawQuery("select * from Saves Where content_id = " + id+" and type = "+typeCode, null);
        c.moveToFirst();
        if(c.getCount()>0)
        {
            // When several rows share the pair, only the first one the query returns is read.
            result = c.getString(c.getColumnIndex("json"));
        }
        c.close();
        return result;
    }

    /**
     * Deletes every Saves row for the pair; an unknown type or an absent row changes nothing.
     */
    public void deleteFromSaves(int id, Type type)
    {
        writedb = dataBD.getWritableDatabase();

        int typeCode;
        switch (type)
        {
            case disease:
                typeCode = 0;
                break;
            case diet:
                typeCode = 1;
                break;
            case procedure:
                typeCode = 2;
                break;
            case enProcedure:
                typeCode = 3;
                break;
            default:
                return;
        }
        writedb.delete("Saves", "content_id = " + id +" and type = "+typeCode, null);
    }

    /**
     * Inserts into Eng_Procedures with a groupID, unlike addProcedure; the success rule is the
     * same as for the other inserts.
     */
    public boolean addEngProcedures(int id, String name, int groupId)
    {
        boolean success = false;
        try {
            writedb = dataBD.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("id", id);
            contentValues.put("name", name);
            contentValues.put("groupID", groupId);
            long result = writedb.insert("Eng_Procedures", null, contentValues);
            if (result > 0) {
                success = true;
            }
        }
        catch (Exception e)
        {
            Log.e("addEngProcedure:", e.getMessage());
        }
        return success;
    }

    /**
     * Lists English procedures by name, tagged Type.procedure; with no try block, a query error
     * propagates to the caller.
     */
    public List<Thing> getEngProcedures()
    {
        readdb = dataBD.getReadableDatabase();
        ArrayList<Thing> names = new ArrayList<>();

        Cursor c = readdb.query("Eng_Procedures", engProcedureFields, null,null,null,null,"name");
        c.moveToFirst();
        while(!c.isAfterLast()) {
            Thing thing = new Thing(
                    c.getString(c.getColumnIndex("name")),
                    c.getInt(c.getColumnIndex("id")),
                    Type.procedure
            );
            names.add(thing);
            c.moveToNext();
        }
        c.close();
        return names;
    }

    /**
     * Inserts each name into Analogi_hints inside one transaction, which is committed even when
     * single inserts fail, because their exceptions are swallowed. Names are stored as given,
     * while isAnalogHint looks up a lowercased value.
     */
    public void saveAnalogHints(List<String> names)
    {
        // An empty list does nothing, so no transaction is opened and writedb is not closed.
        if(names.size()>=1) {
            writedb = dataBD.getWritableDatabase();
            writedb.beginTransaction();
            for (int i = 0; i < names.size(); i++) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("name", names.get(i));
                try {
                    writedb.insert("Analogi_hints", null, contentValues);
                } catch (Exception ignored) {
                }
            }
            writedb.setTransactionSuccessful();
            writedb.endTransaction();
            // The handle is closed after the commit; every other method reassigns writedb from
            // dataBD before use, so the closed field is not reused.
            writedb.close();
        }
    }

    /**
     * Removes all rows from Analogi_hints, so isAnalogHint answers false until saveAnalogHints
     * runs again.
     */
    public void clearAnalogHints()
    {
        writedb = dataBD.getWritableDatabase();
        writedb.delete("Analogi_hints", null, null);
    }

    /**
     * Lowercases the value with the default locale and checks for a row whose name equals it;
     * returns false on no match or on any logged error.
     */
    public boolean isAnalogHint(String value)
    {
        try {
            readdb = dataBD.getReadableDatabase();
            value = value.toLowerCase();
            Cursor c = readdb.query("Analogi_hints", new String[]{"id", "name"}, "name = ?", new String[]{value}, null, null, null);
            if (c != null) {
                c.moveToFirst();
                if (c.getCount() > 0) {
                    c.close();
                    return true;
                } else {
                    c.close();
                    return false;
                }
            }
        }
        catch (Exception e)
        {
            Log.e("isAnalogHint", e.getMessage());
        }
        return false;
    }

    /**
     * Inserts a post's JSON with the flag cleared; addToFavorites with Type.post sets it later,
     * and getFavoritesPost reads it back.
     */
    public boolean savePost(int id, String json)
    {
        boolean success = false;
        try {
            writedb = dataBD.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("id", id);
            contentValues.put("json", json);
            contentValues.put("isFavorite", 0);
            long result = writedb.insert("Posts", null, contentValues);
            if (result > 0) {
                success = true;
            }
        }
        catch (Exception e)
        {
           Log.e("savePost:", e.getMessage());
        }
        return success;
    }

    /**
     * Returns the stored JSON for the id, or the empty string when there is none.
     */
    public String getPostJson(int id)
    {
        readdb = dataBD.getReadableDatabase();
        String postJson = "";
        Cursor c = readdb.query("Posts", new String[]{"id", "json"}, "id = ?", new String[]{String.valueOf(id)},null,null,null);
        if (c != null) {
            c.moveToFirst();
            if (c.getCount() > 0) {
                postJson = c.getString(c.getColumnIndex("json"));
                c.close();
            } else {
                c.close();
                postJson="";
            }
        }
        return postJson;
    }

    /**
     * Deletes every Posts row, favorite or not; deleteAllFavorites calls it for Type.post.
     */
    public void clearJsons()
    {
        try {
            writedb = dataBD.getWritableDatabase();
            writedb.delete("Posts", null,null);
        }
        catch (Exception e)
        {
            Log.e("deletePost:", e.getMessage());
        }
    }

    /**
     * Deletes the one Posts row with this id; errors are logged and otherwise ignored.
     */
    public void deletePost(int id)
    {
        try {
            writedb = dataBD.getWritableDatabase();
            writedb.delete("Posts", "id = ?", new String[]{String.valueOf(id)});
        }
        catch (Exception e)
        {
            Log.e("deletePost:", e.getMessage());
        }
    }

    /**
     * Rebuilds PostItem objects from the JSON of every post flagged as favorite.
     */
    public List<PostItem> getFavoritesPost()
    {
        List<PostItem> things = new ArrayList<>();
        String table = "Posts";

        try {
            readdb = dataBD.getReadableDatabase();
            Cursor c = readdb.rawQuery("select * from " + table + " Where isFavorite = 1", null);
            c.moveToFirst();
            while (!c.isAfterLast()) {
                PostItem post = new PostItem();
                JSONObject json = new JSONObject(c.getString(c.getColumnIndex("json")));
                // article_id, likes_count and user_like are read with getInt, which throws when a
                // key is absent; the catch then returns the posts built so far. The string fields
                // use optString and fall back to the empty string.
                post.setId(json.getInt("article_id"));
                post.setLikeCount(json.getInt("likes_count"));
                // Like status is only ever set to true; a zero user_like leaves the PostItem
                // default.
                if(json.getInt("user_like")!=0)post.setLikeStatus(true);
                post.setImage_dir(json.optString("images_dir"));
                post.setHeader(json.optString("header"));
                post.setImage(json.optString("grand_image"));
                post.setDate(json.optString("date"));
                things.add(post);
                c.moveToNext();
            }
            c.close();
        }
        catch (Exception e)
        {
            Log.e("getFavorite:",e.getMessage());
        }
        return things;
    }
}
