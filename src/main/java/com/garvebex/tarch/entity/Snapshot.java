/*
 * Holds one snapshot record whose equality depends only on its file name.
 */
package com.garvebex.tarch.entity;

public class Snapshot {
    public String aroId;
    public String generateTime;
    public String fileName;
    public int type;

    /**
     * Two snapshots are equal when fileName matches, whatever their other fields hold.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof Snapshot) {
            Snapshot snapshot = (Snapshot) other;
            return fileName.equals(snapshot.fileName);
        }
        return false;
    }
}
