/*
 * Holds the SQL for the library's five tables, each as a create-if-missing and drop-if-present
 * pair. DBHelper runs these pairs.
 */
package com.zentalia.statisticslibrary.utils;

public class SQLUtil {
    /**
     * Statistics rows: report content, date and type, all stored as text.
     */
    public final static String createStatisticsTable = "create table if not exists tb_statistics(id int auto_increment primary key,report_content text,report_date text,report_type text)";
    public final static String dropStatisticsTable = "drop table if exists tb_statistics";
    /**
     * Pending uploads: a file path plus its parameters as text.
     */
    public final static String createUploadTable = "create table if not exists tb_uploadnew(id int auto_increment primary key,upload_file_path text,upload_params text)";
    public final static String dropUploadTable = "drop table if exists tb_uploadnew";
    /**
     * tb_model and tb_model_direct share the same columns: module, level, payload and remarks.
     */
    public final static String createModelTable = "create table if not exists tb_model(id int auto_increment primary key,module text,level text,payload text,remarks text)";
    public final static String dropModelTable = "drop table if exists tb_model";
    /**
     * Device rows pair a uuid with an ssid.
     */
    public final static String createDeviceInfoTable = "create table if not exists tb_device_info(id int auto_increment primary key,uuid text,ssid text)";
    public final static String dropDeviceInfoTable = "drop table if exists tb_device_info";
    public final static String createModelDirectTable = "create table if not exists tb_model_direct(id int auto_increment primary key,module text,level text,payload text,remarks text)";
    public final static String dropModelDirectTable = "drop table if exists tb_model_direct";
}
