/*
 * Adds nothing to BaseCrs, and its constructor sets neither proj_ nor trans_.
 */
package com.dorvara.mapview.gcs.crs;

public class EPSG_4326 extends BaseCrs {
}
