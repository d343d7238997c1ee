/*
 * SQLite helper for two tables: sportpager holds one row per forecast record, and dispositivo
 * holds the device token pair. Records arrive as JSONObjects and are mapped column by column into
 * ContentValues. Reading works the other way: a JSONObject is rebuilt for each row and wrapped in
 * a SportPager. Aplicacion drives everything through one static instance, and actualizarTipoPorId
 * raises Aplicacion's refresh flag after a successful update. Each method opens the database
 * itself through getWritableDatabase or getReadableDatabase and keeps no handle in a field.
 */
package com.lanlatec.sportpager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatosSQLite extends SQLiteOpenHelper {

    private static final String TAG = "JCDBG";

    public DatosSQLite(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * SQLiteOpenHelper runs this only when the database file has no schema yet. The DROP
     * statements mean a rerun starts from empty tables. The resultado column is not filled by
     * insertarSP and stays NULL until actualizarTipoPorId sets it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql_stat;

        sql_stat = "DROP TABLE IF EXISTS sportpager";
        db.execSQL(sql_stat);
        sql_stat = "CREATE TABLE IF NOT EXISTS sportpager (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "tipo TEXT, fechaPronostico INTEGER, fechaPronosticoString TEXT, fechaAviso INTEGER, " +
                "fechaAvisoString TEXT, tempMin INTEGER, tempMax INTEGER, probLluviaMin INTEGER, " +
                "probLluviaMax INTEGER, velVientoMin INTEGER, velVientoMax INTEGER, dirViento TEXT, " +
                "sinNubes INTEGER, ParcialmenteNublado INTEGER, Nublado INTEGER, latitud REAL, " +
                "longitud REAL, lugar TEXT, resultado TEXT)";
        db.execSQL(sql_stat);

        sql_stat = "DROP TABLE IF EXISTS dispositivo";
        db.execSQL(sql_stat);
        sql_stat = "CREATE TABLE IF NOT EXISTS dispositivo (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "deviceID TEXT, deviceIDold TEXT)";
        db.execSQL(sql_stat);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Sets tipo and resultado on the row whose _id equals id. It returns false when no row
     * matched. On any match it raises Aplicacion's refresh flag, so the page's next
     * nuevosSPDisponibles poll returns 1.
     */
    public boolean actualizarTipoPorId(String id, String tipo, String resultado) {
        SQLiteDatabase db = this.getWritableDatabase();
        boolean ret = true;

        ContentValues updateValues = new ContentValues();
        updateValues.put("tipo", tipo);
        updateValues.put("resultado", resultado);
        String whereClause = "_id = ?";
        if (db.update("sportpager", updateValues, whereClause, new String[]{String.valueOf(id)}) == 0) {
            ret = false;
        } else {
            Aplicacion.setActualizarRecibidos(true);
        }
        return (ret);
    }

    /**
     * Empties dispositivo; Aplicacion.DispositivoID calls this before inserting the new pair, so
     * only one row remains.
     */
    public void borrarDispositivoIDs() {
        SQLiteDatabase db = this.getWritableDatabase();
        String sql_stat = "delete from 'dispositivo'";
        db.execSQL(sql_stat);
    }

    /**
     * Always inserts a new row rather than updating one. SQLiteDatabase.insert returns -1 on
     * failure, and that maps to false here.
     */
    public boolean actualizarDispositivoIDs(String id, String old) {
        SQLiteDatabase db = this.getWritableDatabase();
        boolean ret = true;

        ContentValues insertValues = new ContentValues();
        insertValues.put("deviceID", id);
        insertValues.put("deviceIDold", old);
        if (db.insert("dispositivo", null, insertValues) < 0) {
            ret = false;
        }
        return (ret);
    }

    /**
     * Counts dispositivo rows by running a full select and reading the cursor size; Aplicacion
     * treats 0 as the first registration.
     */
    public int contarIDs() {
        String sql_stat = "SELECT * FROM 'dispositivo'";
        SQLiteDatabase db = this.getWritableDatabase();
        int ret;
        Cursor cursor = db.rawQuery(sql_stat, null);
        ret = cursor.getCount();
        cursor.close();
        return ret;
    }

    /**
     * Reads deviceID from the first row after one moveToNext. The table must hold at least one
     * row, so callers check contarIDs first, as DispositivoID does.
     */
    public String getDeviceId() {
        String sql_stat = "SELECT * FROM 'dispositivo'";
        SQLiteDatabase db = this.getWritableDatabase();
        String ret;
        Cursor cursor = db.rawQuery(sql_stat, null);
        cursor.moveToNext();
        ret = cursor.getString(cursor.getColumnIndex("deviceID"));
        cursor.close();
        return ret;
    }

    /**
     * Does the same first-row read as getDeviceId for the previous-token column, and has the same
     * non-empty precondition.
     */
    public String getDeviceIdOld() {
        String sql_stat = "SELECT * FROM 'dispositivo'";
        SQLiteDatabase db = this.getWritableDatabase();
        String ret;
        Cursor cursor = db.rawQuery(sql_stat, null);
        cursor.moveToNext();
        ret = cursor.getString(cursor.getColumnIndex("deviceIDold"));
        cursor.close();
        return ret;
    }

    /**
     * Maps each JSON field one to one onto a sportpager column and inserts the row. tipo comes
     * from the caller, not from the JSON. Returns the new _id, or -1 when the insert fails;
     * Navegador uses that value to decide whether to notify the server.
     */
    public long insertarSP(JSONObject sp, String tipo) {
        long rowID;
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues insertValues = new ContentValues();
        try {
            insertValues.put("tipo", tipo);
            insertValues.put("fechaPronostico", sp.getLong("fechaPronostico"));
            insertValues.put("fechaPronosticoString", sp.getString("fechaPronosticoString"));
            insertValues.put("fechaAviso", sp.getLong("fechaAviso"));
            insertValues.put("fechaAvisoString", sp.getString("fechaAvisoString"));
            insertValues.put("tempMin", sp.getLong("tempMin"));
            insertValues.put("tempMax", sp.getLong("tempMax"));
            insertValues.put("probLluviaMin", sp.getLong("probLluviaMin"));
            insertValues.put("probLluviaMax", sp.getLong("probLluviaMax"));
            insertValues.put("velVientoMin", sp.getLong("velVientoMin"));
            insertValues.put("velVientoMax", sp.getLong("velVientoMax"));
            insertValues.put("dirViento", sp.getString("dirViento"));
            insertValues.put("sinNubes", sp.getInt("sinNubes"));
            insertValues.put("ParcialmenteNublado", sp.getInt("ParcialmenteNublado"));
            insertValues.put("Nublado", sp.getInt("Nublado"));
            insertValues.put("latitud", sp.getDouble("latitud"));
            insertValues.put("longitud", sp.getDouble("longitud"));
            insertValues.put("lugar", sp.getString("lugar"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        rowID = db.insert("sportpager", null, insertValues);

        return rowID;
    }

    /**
     * Returns the smallest _id, or -1 when the table is empty. With AUTOINCREMENT that is the
     * earliest-inserted row still present; for example, rows 4, 7 and 9 give 4.
     */
    public int getIdRegistroMasAntiguo(){

        int result = -1;
        String sql_stat = "SELECT _id FROM sportpager ORDER BY _id ASC LIMIT 1";

        SQLiteDatabase Db = this.getReadableDatabase();
        Cursor cursorConteo = Db.rawQuery(sql_stat, null);
        if(cursorConteo != null) {
            if (cursorConteo.getCount() == 1) {
                cursorConteo.moveToNext();
                result = cursorConteo.getInt(0);
            } else {
                result = -1;
            }
            cursorConteo.close();
        }
        return result;
    }

    /**
     * Returns true only when exactly one row was removed; an id with no matching row deletes 0
     * rows and returns false.
     */
    public boolean borrarRegistro(int id) {

        boolean result;

        SQLiteDatabase db = this.getWritableDatabase();
        int cantidad_borrados = db.delete("sportpager", "_id=" + id, null);
        if (cantidad_borrados == 1)
            result = true;
        else
            result = false;

        return result;
    }

    /**
     * Removes the sportpager rows and returns the count that delete reports.
     */
    public int borrarTodosLosRegistrosDeLaBase() {
        int cantidad_borrados = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        cantidad_borrados = db.delete("sportpager", "", null);
        return cantidad_borrados;
    }

    /**
     * Appends one SportPager to spa for every stored row, whatever its tipo. Unlike
     * ObtenerSportPagers, the rebuilt objects carry no rowId.
     */
    public void ObtenerArraySportPagers(JSONArray spa) {
        String sql_stat = "SELECT * FROM 'sportpager'";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursorSP = db.rawQuery(sql_stat, null);
        int countSP = cursorSP.getCount();
        // The loop runs getCount times and advances the cursor once per pass, so each row is read
        // once, in query order.
        for (int i = 0; i < countSP; i++) {
            JSONObject JSONsp = new JSONObject();
            cursorSP.moveToNext();
            try {
                JSONsp.put("tipo", cursorSP.getString(cursorSP.getColumnIndex("tipo")));
                JSONsp.put("fechaPronostico", cursorSP.getLong(cursorSP.getColumnIndex("fechaPronostico")));
                JSONsp.put("fechaPronosticoString", cursorSP.getString(cursorSP.getColumnIndex("fechaPronosticoString")));
                JSONsp.put("fechaAviso", cursorSP.getLong(cursorSP.getColumnIndex("fechaAviso")));
                JSONsp.put("fechaAvisoString", cursorSP.getString(cursorSP.getColumnIndex("fechaAvisoString")));
                JSONsp.put("tempMin", cursorSP.getLong(cursorSP.getColumnIndex("tempMin")));
                JSONsp.put("tempMax", cursorSP.getLong(cursorSP.getColumnIndex("tempMax")));
                JSONsp.put("probLluviaMin", cursorSP.getLong(cursorSP.getColumnIndex("probLluviaMin")));
                JSONsp.put("probLluviaMax", cursorSP.getLong(cursorSP.getColumnIndex("probLluviaMax")));
                JSONsp.put("velVientoMin", cursorSP.getLong(cursorSP.getColumnIndex("velVientoMin")));
                JSONsp.put("velVientoMax", cursorSP.getLong(cursorSP.getColumnIndex("velVientoMax")));
                JSONsp.put("dirViento", cursorSP.getString(cursorSP.getColumnIndex("dirViento")));
                JSONsp.put("sinNubes", cursorSP.getLong(cursorSP.getColumnIndex("sinNubes")));
                JSONsp.put("ParcialmenteNublado", cursorSP.getLong(cursorSP.getColumnIndex("ParcialmenteNublado")));
                JSONsp.put("Nublado", cursorSP.getLong(cursorSP.getColumnIndex("Nublado")));
                JSONsp.put("latitud", cursorSP.getDouble(cursorSP.getColumnIndex("latitud")));
                JSONsp.put("longitud", cursorSP.getDouble(cursorSP.getColumnIndex("longitud")));
                JSONsp.put("lugar", cursorSP.getString(cursorSP.getColumnIndex("lugar")));
                JSONsp.put("resultado", cursorSP.getString(cursorSP.getColumnIndex("resultado")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SportPager sp = new SportPager(JSONsp);
            spa.put(sp);
        }
        cursorSP.close();
    }

    /**
     * Selects the rows whose tipo equals the argument, which is bound as a parameter. Each rebuilt
     * object carries the local _id as rowId, and the page later passes that value back to
     * eliminarSP.
     */
    public void ObtenerSportPagers(Vector<SportPager> spv, String tipo) {
        SQLiteDatabase db = this.getWritableDatabase();
        String sql_stat = "SELECT * FROM 'sportpager' WHERE tipo = ?";
        Cursor cursorSP = db.rawQuery(sql_stat, new String[]{String.valueOf(tipo)});
        int countSP = cursorSP.getCount();
        for (int i = 0; i < countSP; i++) {
            JSONObject JSONsp = new JSONObject();
            cursorSP.moveToNext();
            try {
                JSONsp.put("rowId", cursorSP.getInt(cursorSP.getColumnIndex("_id")));
                JSONsp.put("tipo", cursorSP.getString(cursorSP.getColumnIndex("tipo")));
                JSONsp.put("fechaPronostico", cursorSP.getLong(cursorSP.getColumnIndex("fechaPronostico")));
                JSONsp.put("fechaPronosticoString", cursorSP.getString(cursorSP.getColumnIndex("fechaPronosticoString")));
                JSONsp.put("fechaAviso", cursorSP.getLong(cursorSP.getColumnIndex("fechaAviso")));
                JSONsp.put("fechaAvisoString", cursorSP.getString(cursorSP.getColumnIndex("fechaAvisoString")));
                JSONsp.put("tempMin", cursorSP.getLong(cursorSP.getColumnIndex("tempMin")));
                JSONsp.put("tempMax", cursorSP.getLong(cursorSP.getColumnIndex("tempMax")));
                JSONsp.put("probLluviaMin", cursorSP.getLong(cursorSP.getColumnIndex("probLluviaMin")));
                JSONsp.put("probLluviaMax", cursorSP.getLong(cursorSP.getColumnIndex("probLluviaMax")));
                JSONsp.put("velVientoMin", cursorSP.getLong(cursorSP.getColumnIndex("velVientoMin")));
                JSONsp.put("velVientoMax", cursorSP.getLong(cursorSP.getColumnIndex("velVientoMax")));
                JSONsp.put("dirViento", cursorSP.getString(cursorSP.getColumnIndex("dirViento")));
                JSONsp.put("sinNubes", cursorSP.getLong(cursorSP.getColumnIndex("sinNubes")));
                JSONsp.put("ParcialmenteNublado", cursorSP.getLong(cursorSP.getColumnIndex("ParcialmenteNublado")));
                JSONsp.put("Nublado", cursorSP.getLong(cursorSP.getColumnIndex("Nublado")));
                JSONsp.put("latitud", cursorSP.getDouble(cursorSP.getColumnIndex("latitud")));
                JSONsp.put("longitud", cursorSP.getDouble(cursorSP.getColumnIndex("longitud")));
                JSONsp.put("lugar", cursorSP.getString(cursorSP.getColumnIndex("lugar")));
                JSONsp.put("resultado", cursorSP.getString(cursorSP.getColumnIndex("resultado")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Rows go into Aplicacion's static vector through addSportPager, not into spv.
            // cargarSportPagerVector passes that same vector and clears it first; without the
            // clear, rows from earlier loads would accumulate.
            Aplicacion.addSportPager(JSONsp);
        }
        cursorSP.close();
    }

    /**
     * Deletes the row with the given _id and reports true only when exactly one row was deleted.
     * If delete throws, the exception is logged and count stays 0, so the method returns false
     * instead of throwing.
     */
    public boolean eliminarSP(int rowId) {
        SQLiteDatabase db = this.getWritableDatabase();
        boolean ret = false;
        int count = 0;

        String whereClause = "_id = '" + rowId + "'";
        try {
            count = db.delete("sportpager", whereClause, null);
        } catch (Exception e) {
            Log.d(TAG, "eliminarSP NOK: " + e.toString());
        }
        if (count == 1) {
            ret = true;
            Log.d(TAG, "eliminarSP OK");
        } else {
            Log.d(TAG, "eliminarSP falló delete. rows = " + count);
        }
        return (ret);
    }
}
