/*
 * Reads and writes five SQLite tables through a database handle the caller supplies: upload
 * records, local statistics events, two module/level/payload tables, and device info keyed by
 * uuid. Each method runs one parameterized statement or query. The exceptions are saveUploadLog
 * and saveDeviceInfo, which first query for an existing row and then insert or update. Query
 * methods copy the cursor rows into a new list and close the cursor before returning, giving an
 * empty list or "" when no rows match. No tables are created here; they and their columns must
 * already exist.
 */
package com.zentalia.statisticslibrary.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zentalia.statisticslibrary.bean.ActionMoudleBean;
import com.zentalia.statisticslibrary.bean.BLEConnectModel;
import com.zentalia.statisticslibrary.bean.LocalEventData;
import com.zentalia.statisticslibrary.bean.UploadLogData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatisticsDBHelper {

    /**
     * Not opened or closed by this class; it must be open whenever a method runs.
     */
    SQLiteDatabase database;

    public StatisticsDBHelper(
            SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * 获取上传日志列表
     *
     * @return
     */
    public List<UploadLogData> getUploadLogs() {
        java.util.List<UploadLogData> logList = new java.util.ArrayList<>();
        Cursor cursor = database.rawQuery("select * from tb_uploadnew ",
                null);
        while (cursor.moveToNext()) {
            UploadLogData logData = new UploadLogData();
            // getColumnIndex returns -1 for a missing column, which makes getString throw, so the
            // table must have both columns.
            logData.setUpload_file_path(cursor.getString(cursor.getColumnIndex("upload_file_path")));
            // The upload_params column is exposed as the bean's content.
            logData.setContent(cursor.getString(cursor.getColumnIndex("upload_params")));
            logList.add(logData);
        }
        cursor.close();
        return logList;
    }

    /**
     * 获取本地日志列表根据类型
     *
     * @param reportType
     * @return
     */
    public List<LocalEventData> getLocalEvents(
            String reportType) {
        java.util.List<LocalEventData> localEventDataList = new java.util.ArrayList<>();
        Cursor cursor = database.rawQuery("select * from tb_statistics where report_type=?",
                new String[]{reportType});
        while (cursor.moveToNext()) {
            LocalEventData localEventData = new LocalEventData();
            // report_content maps to the bean's content, and the other two columns keep their
            // names.
            localEventData.setContent(cursor.getString(cursor.getColumnIndex("report_content")));
            localEventData.setReport_date(cursor.getString(cursor.getColumnIndex("report_date")));
            localEventData.setReport_type(cursor.getString(cursor.getColumnIndex("report_type")));
            localEventDataList.add(localEventData);
        }
        cursor.close();
        return localEventDataList;
    }

    /**
     * 新增一条命令日志
     *
     * @param actionMoudleBean
     */
    public void insertActionModule(
            ActionMoudleBean actionMoudleBean) {
        // The bean's action is stored in the module column, and getActionModules reads it back
        // from there into setAction.
        database.execSQL("insert into tb_model_direct(module,level,payload)" +
                        "values(" +
                        "?,?,?)",
                new Object[]{actionMoudleBean.getAction(),
                        actionMoudleBean.getLevel(),
                        actionMoudleBean.getPayload()});
    }

    /**
     * insert a new bleModel
     *
     * @param bleConnectModel
     */
    public void insertBleModel(
            BLEConnectModel bleConnectModel) {
        // Uses the same column mapping as insertActionModule but writes to tb_model; getBleModels
        // and getLatestBleModule read it back.
        database.execSQL("insert into tb_model(module,level,payload)" +
                "values(" +
                "?,?,?)", new Object[]{bleConnectModel.getAction(), bleConnectModel.getLevel(), bleConnectModel.getPayload()});
    }

    /**
     * 新增一条本地日志
     *
     * @param localEventData
     */
    public void insertLocalEvent(
            LocalEventData localEventData) {
        // Rows are added with no duplicate check; deleteEventsByDate and deleteEventsByType remove
        // them.
        database.execSQL("insert into tb_statistics(report_content,report_date,report_type)" +
                "values(" +
                "?,?,?)", new Object[]{localEventData.getContent(), localEventData.getReport_date(), localEventData.getReport_type()});
    }

    /**
     * insert or update to device info
     *
     * @param params
     */
    public void saveDeviceInfo(
            Map<String, Object> params) {
        // Upsert keyed on uuid: an existing row has only its ssid changed, and otherwise a new row
        // is added. params must hold a "uuid" key, because hasDeviceInfo calls toString on it.
        if (hasDeviceInfo(params)) {
            updateDeviceInfo(params);
        } else {
            database.execSQL("insert into tb_device_info(uuid,ssid)" +
                            "values(" +
                            "?,?)",
                    new Object[]{params.get("uuid"),
                            params.get("ssid")});
        }
    }

    /**
     * search Uploadlog whether is exists
     *
     * @param uploadLogData
     * @return
     */
    public boolean hasUploadLog(
            UploadLogData uploadLogData) {
        boolean isExists = false;
        // Only the row count matters, so just id is selected; any count above zero, duplicates
        // included, reports true.
        Cursor cursor = database.rawQuery("select id from tb_uploadnew where upload_file_path=?",
                new String[]{uploadLogData.getUpload_file_path()});
        if (cursor.getCount() !=
                0) {
            isExists = true;
        }
        cursor.close();
        return (isExists);
    }

    /**
     * get bleModel List
     *
     * @return
     */
    public List<BLEConnectModel> getBleModels() {
        java.util.List<BLEConnectModel> modelList = new java.util.ArrayList<>();
        Cursor cursor = database.rawQuery("select * from tb_model",
                null);
        while (cursor.moveToNext()) {
            BLEConnectModel bleConnectModel = new BLEConnectModel();
            // module is read back into action, mirroring insertBleModel.
            bleConnectModel.setLevel(cursor.getString(cursor.getColumnIndex("level")));
            bleConnectModel.setAction(cursor.getString(cursor.getColumnIndex("module")));
            bleConnectModel.setPayload(cursor.getString(cursor.getColumnIndex("payload")));
            modelList.add(bleConnectModel);
        }
        cursor.close();
        return (modelList);
    }

    /**
     * save upload log if it does not exist yet
     *
     * @param uploadLogData
     */
    public void saveUploadLog(
            UploadLogData uploadLogData) {
        // Treats upload_file_path as a unique key. A second save with the same path is ignored
        // even if its content differs, so the stored params are not updated.
        boolean isExists = hasUploadLog(uploadLogData);
        if (!isExists) {
            database.execSQL("insert into tb_uploadnew(upload_file_path,upload_params)" +
                            "values(" +
                            "?,?)",
                    new Object[]{uploadLogData.getUpload_file_path(),
                            uploadLogData.getContent()});
        }
    }

    /**
     * 按照时间删除本地日志
     *
     * @param createtime
     */
    public void deleteEventsByDate(
            String createtime) {
        // Matches report_date as an exact string, so only events stored with identical text are
        // removed, not a range of dates.
        database.execSQL("delete from tb_statistics where report_date=?",
                new Object[]{createtime});
    }

    /**
     * search device info whether is exists
     *
     * @param params
     * @return
     */
    public boolean hasDeviceInfo(
            Map<String, Object> params) {
        boolean isExists = false;
        // A missing "uuid" key makes toString throw NullPointerException before any query runs.
        Cursor cursor = database.rawQuery("select id from tb_device_info where uuid=?",
                new String[]{params.get("uuid").toString()});
        if (cursor.getCount() !=
                0) {
            isExists = true;
        }
        cursor.close();
        return (isExists);
    }

    /**
     * get bleModel level List
     *
     * @return
     */
    public List<String> getBleModelLevels() {
        java.util.List<String> levelList = new java.util.ArrayList<>();
        Cursor cursor = database.rawQuery("select * from tb_model",
                null);
        while (cursor.moveToNext()) {
            // One entry per row in the table's scan order, duplicates included.
            levelList.add(cursor.getString(cursor.getColumnIndex("level")));
        }
        cursor.close();
        return (levelList);
    }

    /**
     * 按照type删除本地日志
     *
     * @param type
     */
    public void deleteEventsByType(
            String type) {
        database.execSQL("delete from tb_statistics where report_type=?",
                new Object[]{type});
    }

    /**
     * update device info
     *
     * @param params
     */
    public void updateDeviceInfo(
            Map<String, Object> params) {
        // uuid is set to the same value it is matched on, so only ssid changes, in every row with
        // that uuid.
        database.execSQL("update tb_device_info set uuid=?,ssid=? where uuid=?",
                new Object[]{params.get("uuid"),
                        params.get("ssid"),
                        params.get("uuid")});
    }

    /**
     * get module of the latest bleModel
     *
     * @return
     */
    public String getLatestBleModule() {
        String module = "";
        // Ordering by rowid descending with LIMIT 0,1 returns at most the highest-rowid row, so
        // the loop runs once or not at all, and an empty table leaves "".
        Cursor cursor = database.rawQuery("select * from tb_model  order by rowid desc limit 0,1",
                null);
        while (cursor.moveToNext()) {
            module = cursor.getString(cursor.getColumnIndex("module"));
        }
        //关闭游标
        cursor.close();
        return (module);
    }

    /**
     * delete upload log
     *
     * @param uploadFileName
     */
    public void deleteUploadLog(
            String uploadFileName) {
        // The argument is matched against upload_file_path, the same column that hasUploadLog and
        // saveUploadLog key on.
        database.execSQL("delete from tb_uploadnew where upload_file_path=?",
                new Object[]{uploadFileName});
    }

    /**
     * clear bleModel List
     */
    public void clearBleModels() {
        // Removes every row of tb_model, with no condition.
        database.execSQL("delete from tb_model");
    }

    /**
     * delete device info
     *
     * @param uuid
     */
    public void deleteDeviceInfo(
            String uuid) {
        database.execSQL("delete from tb_device_info where uuid=?",
                new Object[]{uuid});
    }

    /**
     * get ActionMoudle List
     *
     * @return
     */
    public List<ActionMoudleBean> getActionModules() {
        java.util.List<ActionMoudleBean> modelList = new java.util.ArrayList<>();
        Cursor cursor = database.rawQuery("select * from tb_model_direct",
                null);
        while (cursor.moveToNext()) {
            ActionMoudleBean actionMoudleBean = new ActionMoudleBean();
            actionMoudleBean.setLevel(cursor.getString(cursor.getColumnIndex("level")));
            actionMoudleBean.setAction(cursor.getString(cursor.getColumnIndex("module")));
            actionMoudleBean.setPayload(cursor.getString(cursor.getColumnIndex("payload")));
            modelList.add(actionMoudleBean);
        }
        cursor.close();
        return (modelList);
    }

    /**
     * get ActionModule level List
     *
     * @return
     */
    public List<String> getActionModuleLevels() {
        java.util.List<String> levelList = new java.util.ArrayList<>();
        Cursor cursor = database.rawQuery("select * from tb_model_direct",
                null);
        while (cursor.moveToNext()) {
            levelList.add(cursor.getString(cursor.getColumnIndex("level")));
        }
        cursor.close();
        return (levelList);
    }

    /**
     * get module of the latest ActionModule
     *
     * @return
     */
    public String getLatestActionModule() {
        String module = "";
        // Same latest-row lookup as getLatestBleModule, run on tb_model_direct.
        Cursor cursor = database.rawQuery("select * from tb_model_direct  order by rowid desc limit 0,1",
                null);
        while (cursor.moveToNext()) {
            module = cursor.getString(cursor.getColumnIndex("module"));
        }
        cursor.close();
        return (module);
    }

    /**
     * clear ActionModule List
     */
    public void clearActionModules() {
        database.execSQL("delete from tb_model_direct");
    }

    /**
     * get Device info List
     *
     * @return
     */
    public List<Map<String, Object>> getDeviceInfos() {
        java.util.List<Map<String, Object>> deviceInfoList = new java.util.ArrayList<>();
        Cursor cursor = database.rawQuery("select * from tb_device_info",
                null);
        while (cursor.moveToNext()) {
            // Each row gets a fresh map with the "uuid" and "ssid" keys that saveDeviceInfo reads,
            // so an entry can be passed back to it unchanged.
            Map<String, Object> params = new HashMap<>();
            params.put("uuid",
                    cursor.getString(cursor.getColumnIndex("uuid")));
            params.put("ssid",
                    cursor.getString(cursor.getColumnIndex("ssid")));
            deviceInfoList.add(params);
        }
        cursor.close();
        return (deviceInfoList);
    }

    /**
     * clear Device info
     */
    public void clearDeviceInfo() {
        // Removes every device row; deleteDeviceInfo removes only the rows with one uuid.
        database.execSQL("delete from tb_device_info");
    }
}
