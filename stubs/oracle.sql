-- Stand-in for Oracle's database-side functions that the DAOs' SQL calls, as H2 source aliases
-- (H2 in Oracle mode stands in for the Oracle database here).
create schema if not exists utl_raw;
-- utl_raw.cast_to_raw: the text's raw bytes
create alias if not exists utl_raw.cast_to_raw as $$
byte[] castToRaw(String text) throws Exception {
    return text == null ? null : text.getBytes("UTF-8");
}
$$;
-- date_to_num: a date as the number yyyyMMddHHmmss
create alias if not exists date_to_num as $$
Long dateToNum(java.sql.Timestamp date) {
    return date == null ? null : Long.valueOf(new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(date));
}
$$;
