/*
 * Serializable banner entry with an id, a type, photo and link URLs and an integer rank.
 */
package com.veldelin.app.entity;

import java.io.Serializable;

public class IndexBanner implements Serializable {

    private static final long serialVersionUID = 1L;
    public int id;
    public String type;
    public String photoUrl;
    public String linkurl;
    public int rank;
}
