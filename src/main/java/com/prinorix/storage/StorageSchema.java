/*
 * Table and column names shared by the ORMLite entity annotations and the query builders in
 * ObjectStorage, so mapping and filtering use the same strings.
 */
package com.prinorix.storage;

public final class StorageSchema {

  /**
   * Columns of stored_objects. ObjectStorage filters on list_type and object_id and sorts by
   * created_at.
   */
  static final class StoredCodesObject {

    static final String TABLE_NAME = "stored_objects";

    static final String LIST_TYPE = "list_type";

    static final String CREATED_AT = "created_at";

    static final String OBJECT_ID = "object_id";

    static final String OBJECT_TYPE = "object_type";
  }

  static final class StoredContent {

    static final String TABLE_NAME = "stored_content";

    static final String CONTENT_ID = "content_id";

    static final String DOWNLOAD_ID = "download_id";

    static final String BYTES_DOWNLOADED = "bytes_downloaded";

    static final String BYTES_TOTAL = "bytes_total";

    static final String COMPLETED = "completed";

    static final String STATUS = "status";

    static final String REASON = "reason";

    static final String TIMESTAMP = "timestamp";
  }
}
