/*
 * getQueryType returns QUERY_DETAIL (1) for any descriptor and ignores its fields.
 */
package com.belvolix.health.database.record_detail;

public class QueryDetailRecordType {
    public final static int QUERY_DETAIL = 1;

    public static int getQueryType(QueryDetailRecordInfo detailRecordInfo) {
        return QUERY_DETAIL;
    }
}
